/*
 * Keeps the shared list of cast devices in step with the network and with which receivers can
 * actually be reached. On start it registers a receiver on the link control's context for
 * connectivity changes and for device-list check requests. Both paths post what-codes to
 * mDeviceHandler instead of doing the work inline. The handler turns those codes into search or
 * exit-browse broadcasts, or into a device check. Each check rebuilds AppListManager's cast
 * devices from its remote devices, broadcasts an update when the list changed, and queues the next
 * check 30 seconds later.
 */
package com.hpplay.device;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.net.NativeRunnable;
import com.hpplay.utils.LeLog;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台操作类 处理断开连接等问题
 *
 */
public class NetworkStateService extends Service {

    private static final String TAG = NetworkStateService.class.getSimpleName();
    protected BroadcastReceiver myMessageEvtReceiver = null;
    /**
     * Starts true, so a broadcast that finds a usable network only starts DMC until a disconnect
     * has first set this false; while AppListManager is not ready it pairs each loss with exactly
     * one reset on the next reconnect.
     */
    private boolean bNetworkOK = true; // 网络是否连接
    /**
     * Message what-codes for mDeviceHandler; every send is preceded by a remove loop, which keeps
     * at most one message of each code pending.
     */
    private static final int STARTBROWSEMSG = 66;
    private static final int STOPBROWSEMSG = 67;
    private static final int CHECKDEVICEEXISTSMSG = 68;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is only used as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        LeLog.d(TAG, "-------onCreate--- "
                + (HpplayLinkControl.getInstance().getContext() == null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LeLog.d(TAG,
                "-------onDestroy--- "
                        + (HpplayLinkControl.getInstance().getContext() == null));

        // Dropping all pending messages ends the 30-second check cycle and any delayed browse
        // broadcast once the service is gone.
        if (mDeviceHandler != null) {
            mDeviceHandler.removeCallbacksAndMessages(null);
            mDeviceHandler = null;
        }

        // The receiver was registered on the link control's context, not on the service, so it is
        // unregistered through that same context.
        if (HpplayLinkControl.getInstance().getContext() != null) {
            if (myMessageEvtReceiver != null) {
                HpplayLinkControl.getInstance().getContext()
                        .unregisterReceiver(myMessageEvtReceiver);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LeLog.d(TAG, "-------onStart--- "
                + (HpplayLinkControl.getInstance().getContext() == null)
                + "-------" + (myMessageEvtReceiver == null));

        // Reached on every start, because super.onStartCommand calls onStart; the null check on
        // myMessageEvtReceiver stops repeated starts from registering a second receiver, and
        // nothing is registered while the link control has no context.
        if (HpplayLinkControl.getInstance().getContext() != null
                && myMessageEvtReceiver == null) {

            myMessageEvtReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals("com.hpplaysdk.happycast.checkdevicelist")) {
                        // Debounces check requests: a queued check is dropped and a new one is
                        // queued 100 ms out, so three requests 40 ms apart yield one check 100 ms
                        // after the last.
                        while (mDeviceHandler
                                .hasMessages(CHECKDEVICEEXISTSMSG)) {
                            mDeviceHandler.removeMessages(CHECKDEVICEEXISTSMSG);
                        }
                        mDeviceHandler
                                .sendEmptyMessageDelayed(CHECKDEVICEEXISTSMSG,
                                        100);

                    } else if (action
                            .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // Availability is read from the active network when the broadcast arrives,
                        // not from the intent's extras.
                        ConnectivityManager manager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nw_info = manager.getActiveNetworkInfo();
                        if (nw_info != null && nw_info.isAvailable()) {
                            LeLog.i(TAG, "CONNECTIVITY startDMCService");
                            // DMC is started on every broadcast that finds a usable network,
                            // whatever bNetworkOK holds.
                            DLNACastDevice.getInstance().startDMCService(
                                    NetworkStateService.this);
                            // This branch runs once after each loss recorded in the else branch
                            // below, and only while AppListManager is not ready.
                            if (!AppListManager.ready && !bNetworkOK) {
                                bNetworkOK = true;
                                // Emptying the list here means the immediate check compares
                                // against zero entries, so any non-empty result counts as a change
                                // and triggers an update broadcast.
                                AppListManager.getInstance().getCastDevices()
                                        .clear();
                                while (mDeviceHandler
                                        .hasMessages(CHECKDEVICEEXISTSMSG)) {
                                    mDeviceHandler
                                            .removeMessages(CHECKDEVICEEXISTSMSG);
                                }

                                // On mobile data, browsing is told to exit after 1 s; on any other
                                // network type a search is requested after 1 s.
                                if (nw_info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    AppListManager.getInstance()
                                            .getCastDevices().clear();
                                    while (mDeviceHandler
                                            .hasMessages(STOPBROWSEMSG)) {
                                        mDeviceHandler
                                                .removeMessages(STOPBROWSEMSG);
                                    }
                                    mDeviceHandler.sendEmptyMessageDelayed(
                                            STOPBROWSEMSG, 1000);
                                    LeLog.i(TAG, "Network connected TYPE_MOBILE");
                                } else {
                                    while (mDeviceHandler
                                            .hasMessages(STARTBROWSEMSG)) {
                                        mDeviceHandler
                                                .removeMessages(STARTBROWSEMSG);
                                    }
                                    mDeviceHandler.sendEmptyMessageDelayed(
                                            STARTBROWSEMSG, 1000);
                                    LeLog.i(TAG, "Network connected");
                                }
                                // The check runs at once, ahead of the 1 s browse message, and
                                // then re-arms its own 30-second cycle.
                                mDeviceHandler
                                        .sendEmptyMessage(CHECKDEVICEEXISTSMSG);
                            }
                        } else {
                            LeLog.i(TAG, "CONNECTIVITY stopDMCService");
                            // DMC is stopped on every loss; the list reset and the check
                            // cancellation only happen while AppListManager is not ready.
                            DLNACastDevice.getInstance().stopDMCService();
                            if (!AppListManager.ready) {
                                bNetworkOK = false;
                                // Cancelling the pending check halts the 30-second cycle until a
                                // reconnect or a check request queues another.
                                while (mDeviceHandler
                                        .hasMessages(CHECKDEVICEEXISTSMSG)) {
                                    mDeviceHandler
                                            .removeMessages(CHECKDEVICEEXISTSMSG);
                                }
                                AppListManager.getInstance().getCastDevices()
                                        .clear();

                                LeLog.i(TAG, "Network disconnected");
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.hpplaysdk.happycast.checkdevicelist");
            HpplayLinkControl.getInstance().getContext()
                    .registerReceiver(myMessageEvtReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the super call
        // is what reaches onStart and its receiver registration.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private void checkDevice() {
        // Runs checkDeviceExists from a NativeRunnable's doInBackground override instead of
        // directly in handleMessage, since a check can block on several 5 s socket connects;
        // exceptions are logged and swallowed and the result is always null.
        new NativeRunnable(null, 1) {
            @Override
            public Object doInBackground() {
                try {
                    checkDeviceExists();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                return null;
            }
        };
    }

    /**
     * 检查设备和命令socket
     */

    private boolean canConnected(CastDeviceInfo deviceInfo) {
        Socket socket = null;
        try {
            socket = new Socket();
            // Reachability is a plain TCP connect to the device IP and RAOP port with a 5 s
            // timeout. Any exception, such as a refused connection or a timeout, gives false. The
            // socket is closed in both outcomes because only the connect matters.
            socket.connect(
                    new InetSocketAddress(deviceInfo.getDeviceIp(),
                            deviceInfo.getRaopPort()), 5000);
            LeLog.i(TAG, "----OK----");
            return true;
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (socket != null) {
                try {

                    socket.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }
        }
        return false;
    }

    /**
     * Filters the remote devices down to reachable, non-duplicate entries, then writes them into
     * the shared cast list. Only if the list changed does it notify listeners and drop the
     * connection when the current device has gone. It ends by scheduling itself again.
     */
    private void checkDeviceExists() {
        LeLog.d(TAG, "checkDeviceExists");
        // The phone's own address, used below so it never lists itself as a receiver.
        String ip = DeviceUtils.getLocalIp();
        try {
            List<CastDeviceInfo> deviceListAll = AppListManager
                    .getInstance().getRemoteDevices();
            List<CastDeviceInfo> deviceList = new ArrayList<CastDeviceInfo>();
            deviceList.clear();
            for (CastDeviceInfo deviceInfo : deviceListAll) {
                boolean add = true;
                LeLog.i(TAG,
                        "DeviceName="
                                + deviceInfo.getHpplayLinkName()
                                + ",IP="
                                + deviceInfo.getDeviceIp()
                                + ",RaopPort="
                                + deviceInfo.getRaopPort());
                // Entries with a domain, or with no DLNA device, must pass a TCP probe; a
                // DLNA-only entry (empty domain, DLNA device present) is kept without probing.
                // Each failed probe can cost up to 5 s, so a check's duration grows with the
                // number of unreachable entries.
                if (!TextUtils.isEmpty(deviceInfo.getDomain()) || deviceInfo.getDLNADevice() == null) {
                    boolean reachable = canConnected(deviceInfo);
                    // An entry advertising the phone's own IP is dropped even when its probe
                    // succeeded; the probe still runs first.
                    if (!TextUtils.isEmpty(ip) && deviceInfo.getDeviceIp() != null && ip.equals(deviceInfo.getDeviceIp())) { // 排除当前IP
                        reachable = false;
                    }
                    add = reachable;
                }
                // Duplicates are judged against entries already accepted in this pass, so the
                // first one wins. Example: two probed entries both named TV with domain d1 keep
                // only the first. An accepted DLNA entry matches a later DLNA entry on name alone.
                if (add) { // 排除重复
                    boolean duplicate = false;
                    for (CastDeviceInfo d2 : deviceList) {
                        if (d2.getDLNADevice() != null) {
                            if (deviceInfo.getDLNADevice() != null && deviceInfo.getHpplayLinkName().equals(d2.getHpplayLinkName())) {
                                duplicate = true;
                                break;
                            }
                        } else if (deviceInfo.getHpplayLinkName() != null && deviceInfo.getDomain() != null && d2.getHpplayLinkName() != null && d2.getDomain() != null) {
                            if (deviceInfo.getHpplayLinkName().equals(d2.getHpplayLinkName()) && deviceInfo.getDomain().equals(d2.getDomain())) {
                                duplicate = true;
                                break;
                            }
                        }
                    }
                    if (!duplicate) {
                        deviceList.add(deviceInfo);
                    }
                }
            }

            // reAll records whether the new list differs from the stored one; differing sizes
            // always count as a change.
            boolean reAll = false;
            if (deviceList.size() == AppListManager.getInstance().getCastDevices()
                    .size()) {
                for (int n = 0; n < deviceList.size(); n++) {
                    // Index n is compared only when both names and both domains are non-null, so
                    // an entry with a null field cannot by itself mark a change. Matching is
                    // positional. Example: stored [A/d1, B/d2] against new [B/d2, A/d1] has equal
                    // sizes, but index 0 differs, so reAll is true.
                    if (deviceList.get(n).getHpplayLinkName() != null
                            && AppListManager.getInstance()
                            .getCastDevices().get(n).getHpplayLinkName() != null
                            && deviceList.get(n).getDomain() != null && AppListManager.getInstance()
                            .getCastDevices().get(n).getDomain() != null
                            && (!deviceList
                            .get(n).getHpplayLinkName()
                            .equals(AppListManager.getInstance()
                                    .getCastDevices().get(n)
                                    .getHpplayLinkName()) || !deviceList.get(n).getDomain()
                            .equals(AppListManager.getInstance()
                                    .getCastDevices().get(n)
                                    .getDomain()))) {
                        reAll = true;
                        break;
                    }
                }
            } else {
                reAll = true;
            }
            // The shared list is refilled in place, even when reAll is false, so holders of the
            // AppListManager list see the new contents.
            AppListManager.getInstance().getCastDevices().clear();
            AppListManager.getInstance().getCastDevices().addAll(deviceList);
            if (reAll) {
                // Listeners are told only when reAll found a change; an unchanged list is
                // rewritten silently.
                DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.updatedevicelist");
                // The currently connected device must match some new entry by both name and
                // domain. If none matches, the connect-state callback's onDisConnect fires; that
                // includes the case where the current device has a null name or domain.
                if (DeviceUtils.getCastDeviceInfo() != null) {
                    boolean isOK = false;
                    for (int n = 0; n < deviceList.size(); n++) {
                        CastDeviceInfo deviceInfo = deviceList.get(n);
                        if (DeviceUtils.getCastDeviceInfo() != null
                                && (deviceInfo != null) && DeviceUtils
                                .getCastDeviceInfo().getHpplayLinkName() != null
                                && DeviceUtils.getCastDeviceInfo().getDomain() != null && deviceInfo.getHpplayLinkName() != null && deviceInfo
                                .getDomain() != null
                                && deviceInfo
                                .getHpplayLinkName()
                                .equals(DeviceUtils.getCastDeviceInfo()
                                        .getHpplayLinkName())
                                && deviceInfo
                                .getDomain()
                                .equals(DeviceUtils.getCastDeviceInfo()
                                        .getDomain())) {
                            isOK = true;
                            break;
                        }
                    }
                    if (!isOK) {
                        LeLog.w(TAG, "CurrCastDevice does not exist!!!!");
                        if (LeLinkConnection.getInstance().getConnectStateCallback() != null) {
                            LeLinkConnection.getInstance().getConnectStateCallback().onDisConnect();
                        }
                    }
                }
            }
            //每隔30s钟check一次
            while (mDeviceHandler.hasMessages(CHECKDEVICEEXISTSMSG)) {
                mDeviceHandler.removeMessages(CHECKDEVICEEXISTSMSG);
            }
            // This sits inside the try, so an exception earlier in the method leaves no next check
            // queued until a broadcast or a reconnect posts one.
            mDeviceHandler.sendEmptyMessageDelayed(CHECKDEVICEEXISTSMSG, 30 * 1000);
            LeLog.i(TAG, "send CHECKDEVICEEXISTSMSG");

        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the service, and handleMessage runs there.
     */
    private Handler mDeviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what-code falls through the switch and is ignored.
            switch (msg.what) {
                case STARTBROWSEMSG: // startBrowse
                    DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.searchdevice");
                    LeLog.i(TAG, "message --> startBrowse");
                    break;
                case STOPBROWSEMSG: // stopBrowse
                    DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.exitbrowse");
                    LeLog.i(TAG, "message --> stopBrowse");
                    break;
                case CHECKDEVICEEXISTSMSG: // checkDevice
                    checkDevice();
                    LeLog.i(TAG, "message --> checkDevice");
                    break;

            }
        }
    };

}
