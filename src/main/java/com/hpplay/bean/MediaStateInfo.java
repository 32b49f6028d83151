/*
 * Plain mutable holder for one receiver's play-state report, filled through a setter per field and
 * read back through matching getters. Int fields (sessionID, duration, position, volumemax,
 * currentvolume, currno) read 0 and string fields read null until set, so a reader cannot tell an
 * unset int from a reported zero. No validation or conversion happens here: values are stored
 * exactly as given.
 */
package com.hpplay.bean;

/**
 * Play state reported by a receiver; the host reads it in CastDeviceCallback.
 */
public class MediaStateInfo {
    /**
     * String fields hold whatever text their setter was given, with null meaning it was never set.
     */
    private String category;
    private int sessionID;
    private String state;
    /**
     * duration and position are plain ints with no unit conversion in this class.
     */
    private int duration;
    private String vdlist;
    private String vdnumber;
    private int position;
    private String reason;
    private String packagename;
    private String vdeid;
    private String stoptype;
    /**
     * volumemax and currentvolume are stored independently; nothing here keeps currentvolume
     * within volumemax.
     */
    private int volumemax;
    private int currentvolume;
    private int currno;
    private String currentpageurl;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVdlist(String vdlist) {
        this.vdlist = vdlist;
    }

    public void setVdnumber(String vdnumber) {
        this.vdnumber = vdnumber;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setVdeid(String vdeid) {
        this.vdeid = vdeid;
    }

    public void setStoptype(String stoptype) {
        this.stoptype = stoptype;
    }

    public void setVolumemax(int volumemax) {
        this.volumemax = volumemax;
    }

    public void setCurrentvolume(int currentvolume) {
        this.currentvolume = currentvolume;
    }

    public void setCurrno(int currno) {
        this.currno = currno;
    }

    public void setCurrentpageurl(String currentpageurl) {
        this.currentpageurl = currentpageurl;
    }

    /**
     * Getters return the last value set; as all fields are strings or ints, callers cannot change
     * the stored report through them.
     */
    public String getCategory() {
        return category;
    }

    public int getSessionID() {
        return sessionID;
    }

    public String getState() {
        return state;
    }

    public int getDuration() {
        return duration;
    }

    public String getVdlist() {
        return vdlist;
    }

    public String getVdnumber() {
        return vdnumber;
    }

    public int getPosition() {
        return position;
    }

    public String getReason() {
        return reason;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getVdeid() {
        return vdeid;
    }

    public String getStoptype() {
        return stoptype;
    }

    public int getVolumemax() {
        return volumemax;
    }

    public int getCurrentvolume() {
        return currentvolume;
    }

    public int getCurrno() {
        return currno;
    }

    public String getCurrentpageurl() {
        return currentpageurl;
    }
}
