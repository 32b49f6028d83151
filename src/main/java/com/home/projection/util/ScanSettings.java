/*
 * Keeps three boolean scan options in a preference store named "utd_id", reached through a single
 * shared instance. init must run before any getter or setter, because prefs stays null until then.
 * Each setter and its matching getter use the same key.
 */
package com.home.projection.util;

import android.content.Context;

import com.home.projection.util.storage.PreferenceHelper;

public class ScanSettings {
    /**
     * Created when the class loads, so getInstance returns this object and the null branch there
     * does not run.
     */
    private static ScanSettings instance = new ScanSettings();
    private PreferenceHelper prefs;
    private String tag = "";

    private ScanSettings(){
        super();
    }

    public static ScanSettings getInstance(){
        if (instance == null){
            synchronized (ScanSettings.class) {
                if (instance == null){
                    instance = new ScanSettings();
                }
            }
        }

        return instance;
    }

    public void init(Context context){
        // A later call replaces the helper with one built from the new context.
        prefs = new PreferenceHelper(context,"utd_id");
    }

    public void setScanMusicTime(boolean b){
        prefs.putBoolean("scan_music_time",b);
    }

    public void setScanMusicSize(boolean b){
        prefs.putBoolean("scan_music_size",b);
    }

    public boolean isScanMusicTime(){
        return prefs.getBoolean("scan_music_time");
    }

    public void setScanPhotoSize(boolean b){
        prefs.putBoolean("scan_photo_size", b);
    }

    public boolean isScanMusicSize(){
        return prefs.getBoolean("scan_music_size");
    }

    public boolean isScanPhotoSize(){
        return prefs.getBoolean("scan_photo_size");
    }

}
