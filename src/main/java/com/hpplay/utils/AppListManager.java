/*
 * Queries a device at its IP and remote port over HTTP for its installed apps, then asks it to
 * download a package taken from a server-side update list. startAppSync runs the flow on a new
 * thread. First loadDeviceApps refreshes appList from the device, then getUpdatePackages fetches
 * the package list once and caches it. The first entry of type -1 supplies the url and icon that
 * downloadOtherApp sends back to the device. containsApp later reads whatever appList that load
 * left behind.
 */
package com.hpplay.utils;

import android.content.Context;
import android.util.Base64;

import com.hpplay.ServerEnv;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.LeboAppInfo;
import com.hpplay.bean.UpdatePackageInfo;
import com.hpplay.net.NativeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListManager {
    private final static String TAG = "e";

    private static AppListManager instance;

    public static boolean ready = false;
    public static boolean browsing = false;
    public static int status = -1;

    /**
     * Replaced by a new list on every loadDeviceApps call, even one that returns early, so a
     * skipped or failed load leaves it empty rather than stale.
     */
    private List<LeboAppInfo> appList = null;

    private List<CastDeviceInfo> castDevices;
    private List<CastDeviceInfo> remoteDevices;
    private List<CastDeviceInfo> idleDevices;

    /**
     * Once set it is never refetched, even when the fetch produced an empty list.
     */
    private List<UpdatePackageInfo> updatePackages = null;

    public static AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    public AppListManager() {
        castDevices = new ArrayList<>();
        remoteDevices = new ArrayList<>();
        idleDevices = new ArrayList<>();
    }

    /**
     * Parses the update package list from the server response
     */
    private List<UpdatePackageInfo> parseUpdatePackages(String response) {
        // A parse error ends the loop, so the list keeps the entries read before the bad one; a
        // null response gives an empty list.
        List<UpdatePackageInfo> list = new ArrayList<>();
        if (response != null) {
            try {
                JSONObject jo = new JSONObject(response);
                JSONArray updateAppArray = (JSONArray) jo.get("list");
                for (int i = 0; i < updateAppArray.length(); i++) {
                    JSONObject update = (JSONObject) updateAppArray.get(i);
                    UpdatePackageInfo packageInfo = new UpdatePackageInfo();
                    packageInfo.setPackagename(update.getString("package_name"));
                    packageInfo.setUpdateurl(update.getString("url"));
                    packageInfo.setActivity(update.getString("activity"));
                    packageInfo.setVersioncode(update.getInt("version_code"));
                    packageInfo.setIcon(update.getString("package_icon"));
                    packageInfo.setType(update.getInt("type"));
                    list.add(packageInfo);
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        return list;
    }

    /**
     * @return 0--No app list or empty list 1--Not found 2--Found
     */
    public int containsApp(String pkgName, int versionCode) {
        // While DeviceUtils.isRunning() is true the answer is 0 whatever appList holds.
        if (!DeviceUtils.isRunning()) {
            if (appList == null)
                return 0;

            int result = 0;
            LeLog.d(TAG, versionCode + "~~~~~~~~~~~~~" + pkgName);
            // A match returns 2 at once, a non-empty list with no match ends at 1, and an empty
            // list stays at 0. Example: for list [a, b] and pkgName b, the result is 1 after a,
            // then 2 at b.
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).getPackageName().equals(pkgName)) {
                    result = 2;
                    LeLog.d(TAG, "---isContainsApp---");
                    break;
                } else {
                    LeLog.d(TAG, "Not---isContainsApp---");
                    result = 1;
                }
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Installation package URL
     */
    public List<UpdatePackageInfo> getUpdatePackages(Context context) {
        if (updatePackages != null) return updatePackages;
        // The system property hpplay.apps.url, when set, replaces the built-in address. A failed
        // request yields null, which parses to an empty list that is then cached.
        String response = ServerEnv.isTestEnv() ?
                HttpUtil.httpPost(context, System.getProperty("hpplay.apps.url", "http://api.castvendor.example:8088/?a=lebo_apk"))
                : HttpUtil.httpPost(context, System.getProperty("hpplay.apps.url", "http://api.castvendor.example/?a=lebo_apk"));
        updatePackages = parseUpdatePackages(response);
        return updatePackages;
    }

    /**
     * Delete this device
     */
    public synchronized void removeCastDevice(int idx) {
        // An out-of-range index throws inside remove; the exception is logged and the list is
        // unchanged.
        try {
            castDevices.remove(idx);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Onekey installation
     */
    public void startAppSync(final Context context, final CastDeviceInfo info) {
        // Returns at once without a context or while DeviceUtils.isRunning() is true. The worker
        // checks isRunning again because the state can change before the thread runs.
        if (context == null) return;
        if (DeviceUtils.isRunning()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!DeviceUtils.isRunning()) {
                        loadDeviceApps(context, info);
                        String updateUrl = null;
                        String updateIcon = null;
                        List<UpdatePackageInfo> updatePackageInfos = getUpdatePackages(context);
                        // Takes the first package whose type is -1. If none matches, url and icon
                        // stay null, and the request in downloadOtherApp throws on icon and is
                        // only logged.
                        for (int j = 0; j < updatePackageInfos.size(); j++) {
                            UpdatePackageInfo updatePackageInfo = updatePackageInfos.get(j);
                            if (updatePackageInfo.getType() == -1) {
                                updateUrl = updatePackageInfo.getUpdateurl();
                                updateIcon = updatePackageInfo.getIcon();
                                break;
                            }
                        }
                        LeLog.d(TAG, "-----setLeBoAppsList~~~~~~~" + 1);
                        downloadOtherApp(context, info, updateUrl, updateIcon);
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }).start();
    }

    public void downloadOtherApp(final Context context, final CastDeviceInfo info, final String url, final String icon) {
        new NativeRunnable(null, 0) {
            @Override
            public Object doInBackground() {
                try {
                    LeLog.d(TAG, "---downOtherApp---");
                    // The path carries the package url, a fixed callback of 123 and the icon
                    // string Base64-encoded with Base64.DEFAULT.
                    String cmd = "http://" + info.getDeviceIp() + ":" + info.getRemotePort() + "/www.castvendor.example/tv/app/Download=" + url + "&callback=123" + "&apkname=" + new String(Base64.encode(icon.getBytes(), Base64.DEFAULT));
                    HttpUtil.httpPost(context, cmd);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                return null;
            }
        };
    }

    public List<CastDeviceInfo> getCastDevices() {
        return castDevices;
    }

    public synchronized void loadDeviceApps(Context context, CastDeviceInfo info) {
        this.appList = new ArrayList<>();

        // A missing info or a remote port below 1 skips the query and leaves appList empty.
        if (info == null || info.getRemotePort() < 1) return;

        String search = "http://" + info.getDeviceIp() + ":" + info.getRemotePort() + "/www.castvendor.example/tv/app/SearchInst?callback=123";
        String appsJson=null;
        if ((appsJson = HttpUtil.httpGet(context, search)) != null) {
            // Strip the callback wrapper around the JSON body
            int len = appsJson.length();
            // Drops the first four characters and the last one, e.g. 123({...}) becomes {...}.
            String appsdata = appsJson.substring(4, len - 1);

            try {

                JSONObject jo = new JSONObject(appsdata);
                JSONArray appsarray = (JSONArray) jo.get("apps");

                for (int i = 0; i < appsarray.length(); i++) {

                    JSONObject apps = (JSONObject) appsarray.get(i);
                    LeboAppInfo appInfo = new LeboAppInfo();

                    // Each entry needs package, ver, usr, flag and icon. A missing key throws and
                    // ends parsing, keeping the apps already added.
                    appInfo.setPackageName(apps.getString("package"));
                    appInfo.setVersionCode(apps.getInt("ver"));
                    appInfo.setUserServer(apps.getString("usr"));
                    appInfo.setFlag(apps.getString("flag"));
                    appInfo.setIcon(apps.getString("icon"));

                    appList.add(appInfo);
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }

        }
    }

    public List<CastDeviceInfo> getRemoteDevices() {
        return remoteDevices;
    }

    public List<CastDeviceInfo> getIdleDevices() {
        return idleDevices;
    }

}
