/*
 * Holds one receiver's address, ports, identity strings and an optional DLNA device, and moves
 * between Android components as a Parcelable. Two instances are equal when their link name and IP
 * match, whatever their ports or domain, so sets and maps treat a re-discovered receiver as the
 * same entry. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and the DLNA device travels as a Java-serialised object.
 */
package com.hpplay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lebodlna.dlna.service.DlnaDevice;

import java.util.Objects;

/**
 * One receiver: a command-channel device found over mDNS (non-empty domain) or a DLNA renderer.
 */
public class CastDeviceInfo implements Parcelable {
    private int version;
    private int width;
    private int height;
    private int raopPort;
    private int hpplayPort;
    private int remotePort;
    private int lelinkPort;
    private int mirrorPort;
    private int features;
    private String channel;
    private String packageName;
    private String tvMac;
    private String hpplayLinkName;
    private String deviceIp;
    private String domain;
    /**
     * Stays null unless the DLNA constructor or setDLNADevice sets it.
     */
    private DlnaDevice dlnaDevice;

    /**
     * Fields start as 0 or null until the discoverer's setters fill them.
     */
    public CastDeviceInfo() {
    }

    /**
     * Only the DLNA device is set, so equals compares a null name and IP, and any two such
     * instances compare equal until those setters run.
     */
    public CastDeviceInfo(DlnaDevice device) {
        dlnaDevice = device;
    }

    /**
     * Must read the same types in the same order as writeToParcel: nine ints, six strings, then
     * the serialisable DLNA device; changing one side without the other shifts every later field.
     */
    protected CastDeviceInfo(Parcel in) {
        version = in.readInt();
        width = in.readInt();
        height = in.readInt();
        raopPort = in.readInt();
        hpplayPort = in.readInt();
        remotePort = in.readInt();
        lelinkPort = in.readInt();
        mirrorPort = in.readInt();
        features = in.readInt();
        channel = in.readString();
        packageName = in.readString();
        tvMac = in.readString();
        hpplayLinkName = in.readString();
        deviceIp = in.readString();
        domain = in.readString();
        dlnaDevice = (DlnaDevice) in.readSerializable();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRaopPort() {
        return raopPort;
    }

    public void setRaopPort(int raopPort) {
        this.raopPort = raopPort;
    }

    public int getHpplayPort() {
        return hpplayPort;
    }

    public void setHpplayPort(int hpplayPort) {
        this.hpplayPort = hpplayPort;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getLelinkPort() {
        return lelinkPort;
    }

    public void setLelinkPort(int lelinkPort) {
        this.lelinkPort = lelinkPort;
    }

    public int getMirrorPort() {
        return mirrorPort;
    }

    public void setMirrorPort(int mirrorPort) {
        this.mirrorPort = mirrorPort;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTvMac() {
        return tvMac;
    }

    public void setTvMac(String tvMac) {
        this.tvMac = tvMac;
    }

    public String getHpplayLinkName() {
        return hpplayLinkName;
    }

    public void setHpplayLinkName(String hpplayLinkName) {
        this.hpplayLinkName = hpplayLinkName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public DlnaDevice getDLNADevice() {
        return dlnaDevice;
    }

    public void setDLNADevice(DlnaDevice device) {
        dlnaDevice = device;
    }

    /** The same receiver: same name at the same address. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CastDeviceInfo)) return false;
        CastDeviceInfo other = (CastDeviceInfo) o;
        // Objects.equals lets a null name or IP match only another null, without throwing.
        return Objects.equals(hpplayLinkName, other.hpplayLinkName) && Objects.equals(deviceIp, other.deviceIp);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal objects always share a hash code.
        return Objects.hash(hpplayLinkName, deviceIp);
    }

    @Override
    public String toString() {
        // width, height, packageName, mirrorPort and the DLNA device are left out of this text.
        return "CastDeviceInfo{name=" + hpplayLinkName + ", ip=" + deviceIp + ", domain=" + domain + ", version=" + version
                + ", channel=" + channel + ", lelinkPort=" + lelinkPort + ", hpplayPort=" + hpplayPort + ", raopPort=" + raopPort
                + ", remotePort=" + remotePort + ", features=" + features + ", tvMac=" + tvMac + "}";
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(raopPort);
        dest.writeInt(hpplayPort);
        dest.writeInt(remotePort);
        dest.writeInt(lelinkPort);
        dest.writeInt(mirrorPort);
        dest.writeInt(features);
        dest.writeString(channel);
        dest.writeString(packageName);
        dest.writeString(tvMac);
        dest.writeString(hpplayLinkName);
        dest.writeString(deviceIp);
        dest.writeString(domain);
        // writeSerializable takes only Serializable values, so DlnaDevice must implement it; a
        // null device is written and read back as null.
        dest.writeSerializable(dlnaDevice);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances, and arrays through
     * newArray.
     */
    public static final Creator<CastDeviceInfo> CREATOR = new Creator<CastDeviceInfo>() {
        @Override
        public CastDeviceInfo createFromParcel(Parcel in) {
            return new CastDeviceInfo(in);
        }

        @Override
        public CastDeviceInfo[] newArray(int size) {
            return new CastDeviceInfo[size];
        }
    };
}
