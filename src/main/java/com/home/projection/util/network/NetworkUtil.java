package com.home.projection.util.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.hpplay.utils.DeviceUtils;

public class NetworkUtil {

    /**
     * The Wi-Fi name without quotes; null without Wi-Fi, "<unknown ssid>" when the system hides it.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null) return null;
        return info.getSSID().replace("\"", "");
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    /**
     * This phone's Wi-Fi IPv4 address, the one the cast SDK gives receivers; null when unknown.
     */
    public static String getIpAddress() {
        String ip = DeviceUtils.getLocalIp();
        return "0.0.0.0".equals(ip) ? null : ip;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
