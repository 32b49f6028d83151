/*
 * Holds the SDK's shared state as volatile statics, each read and written on its own, with no lock
 * tying fields together. Every method that takes a Context calls keep first. Until one has run
 * there is no context, so the Wi-Fi getters return their fallbacks and sendBroadcast does nothing.
 * The mirror session, projection and mirroring flag kept here are the ones ScreenCastService reads
 * and clears.
 */
package com.hpplay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.ClientInfo;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.mirr.mirr.MirrorSession;

import java.util.Locale;

/**
 * Process-wide SDK state and phone facts. The application context is kept from the first call
 * that passes one (initHpplayLink's isOwnPackage), for broadcasts and Wi-Fi reads.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static final String KEY_SALT = "hpplay-link-key";

    /**
     * Only ever an application context, so holding it statically keeps no activity alive.
     */
    private static volatile Context sContext;
    private static volatile int castState;
    private static volatile ClientInfo clientInfo;
    // set when the receiver's /server-info reply asks for an encrypted transport
    private static volatile boolean transportEncrypted;
    private static volatile String transportKey;
    private static volatile String transportIvSeed;
    private static volatile CastDeviceInfo castDeviceInfo;
    private static volatile boolean ownApp;
    private static volatile String sessionName;
    private static volatile String deviceId;
    private static volatile boolean forceMode;
    private static volatile boolean mirroring;
    private static volatile Locale locale;
    // the host's "use the microphone for mirror audio" flag
    private static volatile boolean mirrorUseMic;
    private static volatile MirrorStateCallback mirrorStateCallback;
    private static volatile String mediaUrl;
    private static volatile int screenDensity;
    private static volatile int screenHeight;
    private static volatile int screenWidth;
    private static volatile boolean paused;
    /**
     * ScreenCastService replaces this on each start, and a session's quit listener sets it to null
     * only while it still holds that session.
     */
    private static volatile MirrorSession mirrorSession;
    private static volatile MediaProjection mediaProjection;
    private static volatile MediaProjectionManager projectionManager;
    private static volatile boolean running;

    private static void keep(Context context) {
        // A null argument leaves the kept context unchanged.
        if (context != null) sContext = context.getApplicationContext();
    }

    public static void setCastState(int state) {
        castState = state;
    }

    public static ClientInfo getClientInfo() {
        return clientInfo;
    }

    public static String md5Hex(String text) {
        return CryptoUtil.md5(text);
    }

    /**
     * Same hash as md5Hex, but over the text with KEY_SALT appended after it.
     */
    public static String md5WithKey(String text) {
        return CryptoUtil.md5(text + KEY_SALT);
    }

    public static void setTransportEncrypted(boolean value) {
        transportEncrypted = value;
    }

    public static boolean isTransportEncrypted() {
        return transportEncrypted;
    }

    private static WifiInfo wifiInfo() {
        Context c = sContext;
        // With no kept context there is nothing to ask, so each caller falls back to its default.
        if (c == null) return null;
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** Wi-Fi MAC, colon form. */
    public static String getMacAddress() {
        WifiInfo info = wifiInfo();
        String mac = info == null ? null : info.getMacAddress();
        // A null WifiInfo or MAC gives a fixed fallback string instead of null, so callers such as
        // buildSessionName always get colon text.
        return mac == null ? "02:00:00:00:00:00" : mac;
    }

    /** The phone's Wi-Fi IPv4 address as text. */
    public static String getLocalIp() {
        WifiInfo info = wifiInfo();
        // The int holds the first octet in its low byte: 0x0100A8C0 gives 192.168.0.1. No Wi-Fi
        // info gives 0, which prints as 0.0.0.0.
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    public static void setTransportKey(String key) {
        transportKey = key;
    }

    public static String getTransportKey() {
        return transportKey;
    }

    public static void setTransportIvSeed(String value) {
        transportIvSeed = value;
    }

    public static String getTransportIvSeed() {
        return transportIvSeed;
    }

    /** The host is one of the SDK maker's own apps. */
    public static boolean isOwnPackage(Context context) {
        keep(context);
        // keep runs before the null check, so the context is stored even when the result is false.
        // This is a prefix match, so any package under com.hpplay. counts.
        return context != null && context.getPackageName().startsWith("com.hpplay.");
    }

    public static void setCastDeviceInfo(CastDeviceInfo info) {
        castDeviceInfo = info;
    }

    public static CastDeviceInfo getCastDeviceInfo() {
        return castDeviceInfo;
    }

    /** Key text of the form k=v, several joined by '&'. */
    public static boolean isParsable(String text) {
        if (text == null || text.isEmpty()) return false;
        for (String pair : text.split("&")) {
            // Each '&'-separated pair needs '=' after at least one character: 'a=1&b=' passes,
            // while '=1' and 'a' fail. split drops trailing empty strings, so 'a=1&' passes but
            // 'a=1&&b=2' fails.
            if (pair.indexOf('=') < 1) return false;
        }
        return true;
    }

    public static void sendBroadcast(String action, int code) {
        Context c = sContext;
        // Does nothing until some method has kept a context; the code goes out as the int extra
        // named code.
        if (c != null) c.sendBroadcast(new Intent(action).putExtra("code", code));
    }

    public static void sendBroadcast(String action) {
        Context c = sContext;
        if (c != null) c.sendBroadcast(new Intent(action));
    }

    public static void setOwnApp(boolean value) {
        ownApp = value;
    }

    public static boolean isOwnApp() {
        return ownApp;
    }

    public static String buildSessionName(Context context) {
        keep(context);
        // Removes the colons and prefixes 0x: aa:bb:cc:dd:ee:ff gives 0xaabbccddeeff.
        return "0x" + getMacAddress().replace(":", "");
    }

    public static void setSessionName(String name) {
        sessionName = name;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setForceMode(boolean value) {
        forceMode = value;
    }

    public static boolean isMirroring() {
        return mirroring;
    }

    public static void setMirroring(boolean value) {
        mirroring = value;
    }

    public static void setLocale(Locale value) {
        locale = value;
    }

    public static Locale getLocale() {
        return locale;
    }

    /** The locale stays the one the host set with setLanguage; none is chosen here. */
    public static void initLocale() {
    }

    public static void applyLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        // Replaces the configuration's locale with the one stored by setLocale and applies it to
        // these resources.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setMirrorUseMic(boolean value) {
        mirrorUseMic = value;
    }

    public static boolean isMirrorUseMic() {
        return mirrorUseMic;
    }

    public static boolean isWifiConnected(Context context) {
        keep(context);
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for an active network that is connected and of Wi-Fi type; mobile data or no
        // active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            // Looked up by reflection because isWifiApEnabled is not public API. Any failure,
            // including a missing method, a null manager or a null result, is logged and read as
            // false.
            return (Boolean) wifiManager.getClass().getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return false;
        }
    }

    /** SSID without quotes, "" when unknown. */
    public static String getWifiSsid(Context context) {
        keep(context);
        WifiInfo info = wifiInfo();
        String ssid = info == null ? null : info.getSSID();
        // getSSID wraps names in double quotes, and every quote character is removed, including
        // any inside the name itself.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static void setMirrorStateCallback(MirrorStateCallback callback) {
        mirrorStateCallback = callback;
    }

    public static MirrorStateCallback getMirrorStateCallback() {
        return mirrorStateCallback;
    }

    public static void setMediaUrl(String url) {
        mediaUrl = url;
    }

    public static String getMediaUrl() {
        return mediaUrl;
    }

    public static void setScreenDensity(int density) {
        screenDensity = density;
    }

    public static int getScreenDensity() {
        return screenDensity;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static MirrorSession getMirrorSession() {
        return mirrorSession;
    }

    public static void setMirrorSession(MirrorSession session) {
        mirrorSession = session;
    }

    public static MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public static void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
    }

    public static MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public static void setProjectionManager(MediaProjectionManager manager) {
        projectionManager = manager;
    }

    public static boolean isSystemApp(Context context) {
        keep(context);
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Root capture needs nothing prepared beyond what the native readers open themselves. */
    public static void prepareRootEnvironment() {
        // Only logs the model name, and that line appears only while LeLog tracing is on.
        LeLog.i(TAG, "root environment on " + Build.MODEL);
    }

    /** A new mirror session starts without the last one's name, id and pause. */
    public static void initData() {
        // Resets only these three; the transport key, device info and mirror state keep their
        // values.
        sessionName = null;
        deviceId = null;
        paused = false;
    }

    public static boolean isAtLeastLollipop() {
        // Lollipop is API level 21, the first level with MediaProjection screen capture.
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isRunning() {
        return running;
    }
}
