/*
 * Discovers cast receivers on the local network through an embedded mDNS responder and keeps the
 * shared device lists in AppListManager up to date. startBrowse holds a multicast lock and starts
 * the responder. Its onStart callback runs ready, which opens a Browse for "_leboremote._tcp".
 * Each found service goes through a Resolve (host, port, TXT record) and then a Query for its
 * address record, ending in Resolve.doResolved, which builds a CastDeviceInfo and reports it. The
 * AppListManager.browsing flag is shared state that tells every instance whether a search is
 * already running, and a broadcast receiver lets other components stop, restart or refresh the
 * search.
 */
package com.hpplay.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;
import com.hpplay.report.ReportManager;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class HpplayCastDevice {
    private static final String TAG = HpplayCastDevice.class.getSimpleName();
    /**
     * Application context. releaseBrowse and exitBrowse set it to null, and ready and onEnd read
     * null as "this instance has been torn down".
     */
    private Context mContext;
    private Browse mBrowseLebo;
    private WifiManager.MulticastLock lock;
    private CastDeviceServiceCallback mHpplayDeviceCallBack;
    /**
     * Set once doResolved accepts a device; it stops the ten-second check in mHandler from
     * reporting that no device was found.
     */
    private boolean isFindDevice;
    private Handler mHandler;
    /** Ends still to come from responders that a network change replaced: the search goes on. */
    private final AtomicInteger replacedEnds = new AtomicInteger();

    /**
     * If a search is already running (AppListManager.browsing), the current cast device list is
     * reported at once and no receiver or handler is set up. The search itself is started later by
     * startBrowse, not here.
     */
    public HpplayCastDevice(Context context, CastDeviceServiceCallback mHpplayDeviceCallBack) {
        this.mContext = context.getApplicationContext();
        this.mHpplayDeviceCallBack = mHpplayDeviceCallBack;
        LeLog.d(TAG, "HpplayCastDevice constructor,current browsing status:" + AppListManager.browsing);
        // The shared browsing flag means one running search serves every HpplayCastDevice
        // instance.
        if (AppListManager.browsing) {
            if (mHpplayDeviceCallBack == null) {
                DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                this.mHpplayDeviceCallBack.onCastDeviceServiceAvailable(AppListManager.getInstance().getCastDevices());
            }
        } else {
            // Only the instance built while no search is running registers the receiver and the
            // no-device timer.
            init();
        }

    }

    /**
     * 创建并持有组播锁。
     */
    private synchronized void acquireLock() {
        // Returns quietly once the instance has been torn down, so no lock is taken for a dead
        // search.
        if (mContext == null) {
            return;
        }
        WifiManager wm = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // The old lock is dropped first, so calling this again (as a restart does) never leaves
        // more than one lock held.
        releaseLock();
        lock = wm.createMulticastLock("MDNS");
        // With reference counting, each acquire needs its own release; releaseLock performs
        // exactly one release per created lock.
        lock.setReferenceCounted(true);
        lock.acquire();
    }

    protected BroadcastReceiver mMyMessageEvtReceiver = null;

    /**
     * Starts the embedded responder. Its listener drives the rest: onStart creates the Browse,
     * onEnd and onError clear the shared browsing flag.
     */
    private void doBrowse() {
        LeLog.d(TAG, "EmbededMDNS doBrowse HpplayLinkUtil.mBrowsing="
                + AppListManager.browsing);
        acquireLock();
        // Listeners from an earlier run are dropped so that only the one registered below gets the
        // start and end events.
        if (DNSSDEmbedded.getListeners() != null) {
            DNSSDEmbedded.getListeners().clear();
        }
        // The callbacks arrive asynchronously after init, so the Browse cannot be built until
        // onStart has fired.
        DNSSDEmbedded.init(new DNSSDEmbedded.Listener() {
            @Override
            public void onStart() {
                LeLog.d(TAG, "EmbededMDNS onStart");
                LeLog.d(TAG, "onStart HpplayLinkUtil.mBrowsing="
                        + AppListManager.browsing);
                ready();
            }

            @Override
            public void onEnd() {
                LeLog.d(TAG,
                        "EmbededMDNS onEnd DNSSDEmbedded.listeners.clear() " +
                                "and set  mBrowsing = false");
                // An end caused by a "searchdevice" restart uses up one pending count and returns,
                // so the restarted search keeps its listener and its browsing flag. For example,
                // two quick restarts give a count of 2, and the first two onEnd calls both return
                // here.
                if (replacedEnds.get() > 0) {
                    replacedEnds.decrementAndGet();
                    return;
                }
                if (DNSSDEmbedded.getListeners() != null) {
                    DNSSDEmbedded.getListeners().clear();
                }
                // A real end clears the flag, so the next startBrowse will start a new search
                // instead of only re-reporting the list.
                AppListManager.browsing = false;
                LeLog.i(TAG, "onEnd mContext ="
                        + mContext);
                // A null context means exitBrowse or releaseBrowse has already run, so the rest of
                // the cleanup is finished here.
                if (mContext == null) {
                    releaseBrowse();
                }
            }

            @Override
            public void onError() {
                LeLog.d(TAG, "EmbededMDNS onError mBrowsing = false");
                AppListManager.browsing = false;
            }
        });
    }

    /**
     * Full shutdown in a fixed order: stop the responder, release the multicast lock, pause half a
     * second, then unregister the receiver, cancel the timer and stop the Browse. Every exception
     * is caught and logged, so stopBrowse never throws.
     */
    private synchronized void exitBrowse() {
        try {
            ReportManager.reportMap("退出搜索设备", null);
            DNSSDEmbedded.exit();
            LeLog.d(TAG, "exitBrowse HpplayLinkUtil.mBrowsing="
                    + AppListManager.browsing);
            releaseLock();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                LeLog.w(TAG, e1);
            }
            LeLog.d(TAG, "onEnd has return  HpplayLinkUtil.mBrowsing= false" +
                    " and not releaseBrowse()");
            releaseBrowse();
            // Clearing the context marks the instance as finished for ready and onEnd, which may
            // still be called by the responder later.
            mContext = null;
            LeLog.d(TAG, "EmbededMDNS exitBrowse");
        } catch (Exception e1) {
            LeLog.w(TAG, e1);
        }

    }


    /**
     * Registers the receiver for the five control actions and arms a ten-second timer on the main
     * looper. Both are undone by releaseBrowse.
     */
    private void init() {
        LeLog.d(TAG, "begin to initial mdns device discovery!!");
        mMyMessageEvtReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LeLog.i(TAG, "action=" + action);
                // Disconnecting and exiting both lead to the same full shutdown through
                // stopBrowse.
                if (action.equals("com.hpplaysdk.happycast.disconnectdevice")
                        || action.equals("com.hpplaysdk.happycast.exitbrowse")) {
                    stopBrowse();
                } else if (action.equals("com.hpplaysdk.happycast.searchdevice")) {
                    // Restart: the lock is released and the pending-end count is raised before
                    // exit, so the onEnd that exit causes is recognised as replaced. doBrowse then
                    // takes a new lock and starts again.
                    releaseLock();
                    replacedEnds.incrementAndGet();
                    DNSSDEmbedded.exit();
                    doBrowse();
                } else if (action.equals("com.hpplaysdk.happycast.updatemirrorport")) {
                    // Falls back to 7100 when the intent carries no "mirrorport" extra. The port
                    // is set on every device already in the cast list.
                    int port = intent.getIntExtra("mirrorport", 7100);
                    for (int i = 0; i < AppListManager.getInstance().getCastDevices().size(); i++) {
                        AppListManager.getInstance().getCastDevices().get(i).setMirrorPort(port);
                    }
                } else if (action.equals("com.hpplaysdk.happycast.updatedevicelist")) {
                    // Without a callback this action does nothing. If the cast list is empty, the
                    // idle devices are reported instead, so the callback can receive an empty list
                    // only when both lists are empty.
                    if (mHpplayDeviceCallBack != null) {
                        if (!AppListManager.getInstance().getCastDevices().isEmpty()) {
                            LeLog.i(TAG, "Const.UPDATEDEVICELIST getCastDeviceList-->" + AppListManager.getInstance().getCastDevices().toString());
                            mHpplayDeviceCallBack.onCastDeviceServiceAvailable(AppListManager.getInstance().getCastDevices());
                        } else {
                            LeLog.i(TAG, "Const.UPDATEDEVICELIST getDLNACastDevice-->" + AppListManager.getInstance().getIdleDevices().toString());
                            mHpplayDeviceCallBack.onCastDeviceServiceAvailable(AppListManager.getInstance().getIdleDevices());
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        filter.addAction("com.hpplaysdk.happycast.exitbrowse");
        filter.addAction("com.hpplaysdk.happycast.searchdevice");
        filter.addAction("com.hpplaysdk.happycast.updatemirrorport");
        filter.addAction("com.hpplaysdk.happycast.updatedevicelist");
        mContext.registerReceiver(mMyMessageEvtReceiver,filter);
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            // The handler runs on the main thread, so the no-device callback or broadcast is sent
            // from there.
            mHandler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    // Reports "no device" only if, when the timer fires, both device lists are
                    // empty and doResolved has never accepted a device.
                    if (AppListManager.getInstance().getCastDevices().isEmpty()
                            && AppListManager.getInstance().getIdleDevices().isEmpty()
                            && !isFindDevice) {
                        LeLog.d(TAG, "~~~~~~~~~~~SEARCH_NOT_DEVICE~~~~~~~~~~~~~~");
                        if (null == mHpplayDeviceCallBack) {
                            DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.notedevice");
                        } else {
                            mHpplayDeviceCallBack.onNoneCastDeviceService();
                        }
                    }
                }
            };
            // The delayed post carries no runnable, so the message goes to handleMessage above
            // about ten seconds after init.
            mHandler.postDelayed(null, 1000 * 10);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    private void releaseLock() {
        // Safe to call when nothing is held. acquireLock, exitBrowse and the restart path all call
        // it before or instead of a new acquire.
        if (lock != null) {
            lock.release();
            lock = null;
        }
    }

    /**
     * Returns the shared list from AppListManager, not a copy, so later changes by the search show
     * up in it.
     */
    public List<CastDeviceInfo> getDeviceList() {
        return AppListManager.getInstance().getCastDevices();
    }

    /**
     * Called from the responder's onStart. The cast list is cleared first, so results from an
     * earlier run are not mixed with the new one.
     */
    protected void ready() {
        if (AppListManager.getInstance().getCastDevices() != null) {
            AppListManager.getInstance().getCastDevices().clear();
            LeLog.i(TAG, "doBrowse mLastcastdevice.clear");
        }
        LeLog.i(TAG, "ready mContext ="
                + mContext + "HpplayLinkUtil.mBrowsing" + AppListManager.browsing);
        // If the instance was torn down before the responder started, no Browse is made and the
        // flag is cleared, so a later startBrowse can search again.
        if (mContext != null) {
            String LEBO_SERVICETYPE = "_leboremote._tcp";
            // Any earlier Browse is stopped and its resolve keys cleared, so a restart resolves
            // every service again.
            if (mBrowseLebo != null) {
                mBrowseLebo.release();
            }
            mBrowseLebo = new Browse(LEBO_SERVICETYPE, true);
        } else {
            AppListManager.browsing = false;
        }
    }

    /**
     * Undoes what init and ready set up. Each step is guarded and nulls its field, so a second
     * call (for example from onEnd after exitBrowse) finds nothing to undo. It does not stop the
     * responder or the lock; exitBrowse does that.
     */
    public void releaseBrowse() {
        LeLog.d(TAG, "releaseBrowse");
        try {
            if (mMyMessageEvtReceiver != null) {
                // Unregistering with a null context throws. The catch keeps the handler and Browse
                // cleanup below running anyway.
                mContext.unregisterReceiver(mMyMessageEvtReceiver);
                mMyMessageEvtReceiver = null;
            }
        } catch (Exception e1) {
            LeLog.w(TAG, e1);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mBrowseLebo != null) {
            mBrowseLebo.release();
            LeLog.w(TAG, "exitBrowse mBrowseLebo.release()");
            mBrowseLebo = null;
            LeLog.w(TAG, "exitBrowse mBrowseLebo = null");
        }
        // After this the instance cannot be used again; ready and onEnd treat the null context as
        // finished.
        mContext = null;
    }

    /**
     * Starts a search only when this instance has no Browse and no search is running anywhere.
     * Otherwise it only reports the current cast list, through the callback or, with no callback,
     * the UPDATE_DEVICE broadcast.
     */
    public void startBrowse() {
        LeLog.d(TAG, "startBrowse begin");
        LeLog.w(TAG, "startBrowse mBrowseLebo=" + mBrowseLebo
                + ",HpplayLinkUtil.mBrowsing=" + AppListManager.browsing);
        // The flag is set before doBrowse, so a second call made before onStart goes to the report
        // branch instead of starting the responder twice.
        if (mBrowseLebo == null && !AppListManager.browsing) {
            AppListManager.browsing = true;// 标记为正在搜索。状态
            ReportManager.reportMap("搜索设备", null);
            doBrowse();
            LeLog.d(TAG, "startBrowse searching");
        } else {
            LeLog.d(TAG, "startBrowse update");
            if (mHpplayDeviceCallBack == null) {
                DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                LeLog.w(TAG, "startBrowse onCastDeviceServiceAvailable mBrowseLebo="
                        + mBrowseLebo
                        + ",HpplayLinkUtil.mBrowsing="
                        + AppListManager.browsing);
                mHpplayDeviceCallBack.onCastDeviceServiceAvailable(AppListManager.getInstance().getCastDevices());
            }
        }
        LeLog.d(TAG, "startBrowse end");
    }

    /**
     * Public entry for shutdown, also used by the disconnect and exit broadcasts.
     */
    public void stopBrowse() {
        try {
            exitBrowse();
            LeLog.w(TAG, "stopBrowse exitBrowse");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }


    /**
     * Browses for one service type. For each found service it creates a Resolve, and it keeps
     * resolveSet so that each name, address and port is reported only once.
     */
    class Browse implements BrowseListener {
        DNSSDService mDNSSDService;
        /**
         * Keys are built as service name + IP + port in doResolved. The set is synchronized
         * because Resolve callbacks add to it while serviceLost removes from it.
         */
        Set<String> resolveSet;
        int flags;
        int ifIndex;
        String serviceName;
        String regType;
        String domain;
        String serviceType;

        /**
         * The browse starts inside the constructor. shouldResolve is not read; every found service
         * is resolved.
         */
        public Browse(String type, boolean shouldResolve) {
            super();
            this.serviceType = type;
            this.resolveSet = Collections.synchronizedSet(new HashSet<String>());
            operate();
        }

        /**
         * A running browse is stopped first, so calling this again never leaves two browses
         * running.
         */
        public void operate() {
            stop();
            try {
                mDNSSDService = DNSSD.browse(serviceType, this);
            } catch (DNSSDException e) {
                LeLog.w(TAG, e);
            }
        }

        public void operationFailed(DNSSDService service, int errorCode) {
            LeLog.d(TAG, "operationFailed " + service
                    + "(" + errorCode + ")");
        }

        /**
         * The fields are overwritten for each found service. This is only safe because the Resolve
         * constructor copies them before this method returns.
         */
        public void serviceFound(DNSSDService browser, int flags,
                                 int ifIndex, String serviceName, String regType,
                                 String domain) {
            LeLog.d(TAG, "serviceFound   " + serviceName + "("
                    + ifIndex + ")" + domain + " time-->" + System.currentTimeMillis());
            this.flags = flags;
            this.ifIndex = ifIndex;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;
            // The Resolve is not stored here. It stays alive through the DNSSD resolve call it
            // starts and then hands off to a Query.
            new Resolve(this);
        }

        /**
         * Called from ready and releaseBrowse. Clearing the keys means a later Browse treats every
         * service as new.
         */
        public void release() {
            LeLog.w(TAG, "HpplayCastDevice release stop()");
            stop();
            resolveSet.clear();
        }

        /**
         * Drops the lost service's resolve keys so that it is accepted again if it comes back. It
         * then removes at most one cast device with the same name and reports the shorter list.
         */
        public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                                String serviceName, String regType, String domain) {
            LeLog.d(TAG, "serviceLost   " + serviceName
                    + "(" + ifIndex + ")" + domain);
            // A synchronizedSet must be locked by hand while iterating, or a concurrent add from
            // doResolved could break the iterator.
            synchronized (resolveSet) {
                // its keys (name, address and port): the service back resolves again
                for (Iterator<String> keys = resolveSet.iterator(); keys.hasNext(); ) {
                    if (keys.next().startsWith(serviceName)) {
                        keys.remove();
                    }
                }
            }
            // Stops after the first match, so only one entry with this name is removed even if the
            // list holds more than one.
            for (int i = 0; i < AppListManager.getInstance().getCastDevices().size(); i++) {
                if (AppListManager.getInstance().getCastDevices()
                        .get(i).getHpplayLinkName().equals(serviceName)) {
                    AppListManager.getInstance().removeCastDevice(i);
                    if (mHpplayDeviceCallBack == null) {
                        DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.UPDATE_DEVICE");
                    } else {
                        mHpplayDeviceCallBack.onCastDeviceServiceAvailable(AppListManager.getInstance().getCastDevices());
                    }
                    break;
                }
            }
        }

        /**
         * Also called by operate before each new browse. The field is nulled, so a second stop
         * does nothing.
         */
        public void stop() {
            if (mDNSSDService != null) {
                LeLog.w(TAG, "HpplayCastDevice stop mDNSSDService.stop()");
                mDNSSDService.stop();
                mDNSSDService = null;
                LeLog.w(TAG, "HpplayCastDevice stop mDNSSDService = null");
            }
        }

    }

    /**
     * Resolves one found service to its host, port and TXT record, then hands off to a Query for
     * the host's address. doResolved then turns the result into a CastDeviceInfo.
     */
    class Resolve implements ResolveListener {

        int flags;
        int ifIndex;
        String serviceName;
        String regType;
        String domain;
        String fullName;
        String hostName;
        int port;
        TXTRecord txtRecord;
        Browse browse;

        public Browse getBrowse() {
            return browse;
        }

        /**
         * Copies the Browse's most recent serviceFound values before starting the resolve, so a
         * later serviceFound cannot change what this object resolves.
         */
        public Resolve(Browse browse) {
            super();
            this.browse = browse;
            this.flags = this.browse.flags;
            this.ifIndex = this.browse.ifIndex;
            this.serviceName = this.browse.serviceName;
            this.regType = this.browse.regType;
            this.domain = this.browse.domain;
            operate();
        }

        public void operate() {
            try {
                DNSSD.resolve(flags, ifIndex, serviceName, regType, domain,
                        this);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }

        public void operationFailed(DNSSDService service, int errorCode) {
        }

        /**
         * Builds the device from TXT record values by position. Index 1 is the version, 2 to 12
         * hold size, ports, MAC, channel, features and package name. Only devices with version 30
         * or more are reported.
         */
        public void doResolved(InetAddress ipAddress, Resolve resolve) {
            String name = serviceName + ipAddress.getHostAddress()
                    + resolve.port;
            // The key is added before the empty-name check, so a service with an empty name is
            // recorded but never reported.
            if (getBrowse().resolveSet.add(name) && !serviceName.equals("")) {
                CastDeviceInfo castdevice = new CastDeviceInfo();
                try {
                    // Dots are removed before parsing: "3.0" becomes 30 and passes the filter,
                    // "2.9" becomes 29 and is dropped. If parsing fails, the version stays at
                    // CastDeviceInfo's default.
                    castdevice.setVersion(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(1).replace(".", "")));
                } catch (Exception e1) {
                    LeLog.w(TAG, e1);
                }
                try {
                    // One try covers all these fields. A bad value stops the remaining fields in
                    // this block, but the MAC and name steps below still run.
                    castdevice.setWidth(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(2)));
                    castdevice.setHeight(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(3)));
                    castdevice.setRaopPort(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(4)));
                    castdevice.setHpplayPort(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(5)));
                    castdevice.setRemotePort(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(6)));
                    castdevice.setLelinkPort(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(7)));
                    castdevice.setMirrorPort(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(9)));
                    castdevice.setChannel(resolve.txtRecord
                            .getValueAsString(10));
                    castdevice.setFeatures(Integer.valueOf(resolve.txtRecord
                            .getValueAsString(11)));
                    castdevice.setPackageName(resolve.txtRecord
                            .getValueAsString(12));
                } catch (Exception e1) {
                    LeLog.w(TAG, e1);
                }
                try {
                    // The MAC at index 8 is read on its own, so it is kept even when an earlier
                    // field failed to parse.
                    castdevice.setTvMac(resolve.txtRecord.getValueAsString(8));
                } catch (Exception e1) {
                    LeLog.w(TAG, e1);
                }

                try {
                    castdevice.setHpplayLinkName(serviceName);
                    castdevice.setDeviceIp(ipAddress.getHostAddress());
                    castdevice.setDomain(hostName);
                    LeLog.i(TAG, "lelink castdevice--->" + castdevice.toString());
                    LeLog.i(TAG, "castDevicename-->"
                            + castdevice.getHpplayLinkName());

                    LeLog.d(TAG, "mdns_device version:"
                            + castdevice.getVersion() + ",mdns device name:"
                            + castdevice.getHpplayLinkName());
                    // Devices below version 30 are built but neither added nor broadcast, and they
                    // do not set isFindDevice.
                    if (castdevice.getVersion() >= 30) {
                        boolean isFilter = false;
                        // Looks only at the first remote device with the same IP. A new device
                        // whose channel does not contain "APK" is filtered out, and a stored
                        // device whose channel does not contain "APK" is removed.
                        for (int i = 0; i < AppListManager.getInstance().getRemoteDevices().size(); i++) {
                            if (AppListManager.getInstance().getRemoteDevices().get(i).getDeviceIp().equals(castdevice.getDeviceIp())) {
                                if (castdevice.getChannel() != null && !castdevice.getChannel().contains("APK")) {
                                    isFilter = true;
                                }
                                if (AppListManager.getInstance().getRemoteDevices().get(i).getChannel() != null
                                        && !AppListManager.getInstance().getRemoteDevices().get(i).getChannel().contains("APK")) {
                                    AppListManager.getInstance().getRemoteDevices().remove(i);
                                }
                                break;
                            }
                        }
                        // A filtered device is not added; it is only removed from the remote list
                        // by equality, in case it is there.
                        if (isFilter) {
                            AppListManager.getInstance().getRemoteDevices().remove(castdevice);
                        } else {
                            List<CastDeviceInfo> tempList = AppListManager.getInstance().getRemoteDevices();
                            if (tempList != null) {
                                // Iterates over a copy so that entries can be removed from the
                                // real list during the loop. Because && binds tighter than ||, an
                                // entry goes if its name matches, or if its MAC matches while its
                                // name differs. Either way, any entry with the same name or the
                                // same MAC is replaced.
                                for (CastDeviceInfo remote : new ArrayList<CastDeviceInfo>(tempList)) {
                                    if (remote.getHpplayLinkName().equals(castdevice.getHpplayLinkName())
                                            || remote.getTvMac().equals(castdevice.getTvMac())
                                            && !remote.getHpplayLinkName().equals(castdevice.getHpplayLinkName())) {
                                        AppListManager.getInstance().getRemoteDevices().remove(remote);// 移除同名或同 MAC 的旧设备
                                    }
                                }
                            }
                            // The new device is added after any old entries with the same name or
                            // MAC have been removed.
                            AppListManager.getInstance().getRemoteDevices().add(castdevice);
                        }
                        // Set even when the device was filtered out above, so the ten-second timer
                        // will not report "no device".
                        isFindDevice = true;
                        DeviceUtils.sendBroadcast(mHpplayDeviceCallBack == null ?
                                "com.hpplaysdk.happycast.UPDATE_DEVICE" : "com.hpplaysdk.happycast.checkdevicelist");
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }

        /**
         * The first answer is enough: the resolver is stopped, and ifIndex is updated to the
         * interface that answered before the address query uses it.
         */
        public void serviceResolved(DNSSDService resolver, int flags,
                                    int ifIndex, String fullName, String hostName, int port,
                                    TXTRecord txtRecord) {
            resolver.stop();
            this.ifIndex = ifIndex;
            this.fullName = fullName;
            this.hostName = hostName;
            this.port = port;
            this.txtRecord = txtRecord;
            // The Query is not stored; it starts its own DNSSD query and calls back into this
            // Resolve.
            new Query(this);
        }

    }

    /**
     * Looks up the address record for the resolved host name on the resolving interface, then
     * passes the address back to Resolve.doResolved.
     */
    class Query implements QueryListener {
        DNSSDService mDNSSDService;
        Resolve mResolve;

        public Query(Resolve resolve) {
            super();
            this.mResolve = resolve;
            operate();
        }

        public void operate() {
            try {
                // 记录类型 A (1)，类别 IN (1)
                mDNSSDService = DNSSD.queryRecord(0, mResolve.ifIndex,
                        mResolve.hostName, 1, 1, this);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }

        public void operationFailed(DNSSDService service, int errorCode) {
        }

        public void queryAnswered(DNSSDService query, int flags, int ifIndex,
                                  String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
            // Only the first answer is used. Stopping the query first means a host with several
            // address answers is reported once per resolve.
            query.stop();
            try {
                // getByAddress accepts raw address bytes of IPv4 or IPv6 length. Any other length
                // throws UnknownHostException, which is logged, and the device is not reported.
                InetAddress ipAddress = InetAddress.getByAddress(rdata);
                mResolve.doResolved(ipAddress, mResolve);
            } catch (UnknownHostException e) {
                LeLog.w(TAG, e);
            }
        }
    }
}
