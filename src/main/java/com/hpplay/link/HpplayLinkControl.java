/*
 * Acts as a process-wide facade that an app uses to find cast receivers, connect to one, push
 * media, photos and on-screen comments, and mirror the screen. initHpplayLink must run first. It
 * stores the application context and compares the app key with a digest of the package name, and
 * until that check passes most public methods return early or return null or false. After a
 * receiver is chosen with castConnectDevice, the shared mCastDeviceInfo decides where each later
 * call goes: a receiver with an empty domain and a DLNA device goes to DLNACastDevice, while
 * others go to the LeLinkConnection, to AirplayController for photos, or to MirrorRecordManager
 * for mirroring. Starting media playback stops any mirror or photo, starting a photo stops a
 * mirror, and starting a mirror stops a photo.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.ServerEnv;
import com.hpplay.airplay.AirplayController;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.NetWarningCallBack;
import com.hpplay.bean.WebPushInfo;
import com.hpplay.callback.AuthorizationCodeCallBack;
import com.hpplay.callback.CastDeviceCallback;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.callback.HpplayWindowPlayCallBack;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.callback.ScreenCodeCallBack;
import com.hpplay.callback.TransportCallBack;
import com.hpplay.callback.YPHDAdCallBack;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.device.HpplayCastDevice;
import com.hpplay.device.NetworkStateService;
import com.hpplay.mirr.MirrorRecordManager;
import com.hpplay.net.NativeRunnable;
import com.hpplay.report.ReportManager;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.HttpsUtil;
import com.hpplay.utils.LeLog;
import com.hpplay.utils.NativeLibLoader;
import com.hpplay.utils.NetworkUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HpplayLinkControl {
    private static final String TAG = HpplayLinkControl.class.getSimpleName();
    public static final int WATERMARK_LEFT = 0;

    public static final int WATERMARK_RIGHT = 1;
    /**
     * The single shared instance. Whichever getInstance overload runs first creates it, and that
     * overload's constructor decides which of the connection or the screen-code callback is filled
     * in.
     */
    private static HpplayLinkControl mHpplayLinkControl;
    /**
     * Gets connection refusals and authorization-code requests. It is only set when the instance
     * was created through getInstance(ScreenCodeCallBack), so otherwise connectRefuse and
     * sendScreenCode do nothing.
     */
    private ScreenCodeCallBack mScreenCodeCallBack;
    /**
     * The connection behind the non-DLNA control commands. The no-argument constructor fills it
     * and castConnectDevice fills it lazily when it is still null. The forwarding methods return
     * without effect while it is null.
     */
    private LeLinkConnection mHpplayLinkConnectControl;
    /**
     * Mirror recorder, created on demand by castStartMirror. castStopMirror clears it, so the next
     * start builds a new one with that call's size arguments.
     */
    private MirrorRecordManager mHpplayCast;
    /**
     * Which kinds of casting are offered, ALL_PUSH by default. castServiceDiscovery skips starting
     * the DLNA controller service when this is ONLY_MIRROR.
     */
    private int mTypePush = ALL_PUSH;
    private Context mContext;
    /**
     * Intent used to start NetworkStateService, kept after initHpplayLink returns.
     */
    private Intent mIntent;

    /**
     * Returns null while the key is not accepted, even though initHpplayLink has already stored a
     * context by then.
     */
    public Context getContext() {
        if (isKeyNotOpen)
            return null;
        return mContext;
    }


    /**
     * The mirroring flag comes from DeviceUtils rather than from mHpplayCast. The disconnect,
     * media and photo paths use it to decide whether a mirror must be stopped first.
     */
    public boolean getMirrorState() {
        return DeviceUtils.isMirroring();
    }


    /**
     * Photo sender for receivers that do not take the DLNA route. The photo methods build it
     * lazily from mCastDeviceInfo, and quitPhotoPlay releases and clears it.
     */
    private AirplayController mPhotoCast;
    /**
     * The currently selected receiver. It is set on connect and by the mirror start that takes a
     * device, and cleared by castDisconnectDevice. Its domain and DLNA device choose the route of
     * later media, photo and status calls.
     */
    private CastDeviceInfo mCastDeviceInfo;
    /**
     * Starts true so that calls made before initHpplayLink are ignored. It only turns false when
     * the app key matches the package digest.
     */
    private boolean isKeyNotOpen = true;
    /**
     * Set when a non-DLNA photo push begins and cleared by stop or quit. Media start, mirror start
     * and disconnect read it to take a showing photo down first.
     */
    private boolean isStartImage = false;
    /**
     * Discovery helper that is reused across castServiceDiscovery calls until
     * castServiceStopDiscovery stops and drops it.
     */
    private HpplayCastDevice mHpplayCastDevice;

    /**
     * Ignored while the key is not accepted or no connection exists. The callback is then held by
     * the connection, not by this class.
     */
    public synchronized void setTransportCallBack(final TransportCallBack transportCallBack) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setTransportCallback(transportCallBack);
    }


    /**
     * Window callback stored by showHpplayWindow, exposed through getHpplayWindowPlayCallBack, and
     * set to null by castDisconnectDevice.
     */
    private HpplayWindowPlayCallBack mHpplayWindowPlayCallBack;


    /**
     * The ONY_PUSH_VIDEO, ONLY_MIRROR and ALL_PUSH values are what showHpplayWindow puts in the
     * "pushType" extra, and they can also be stored through setPushType.
     */
    public static final int ONY_PUSH_VIDEO = 1;

    public static final int ONLY_MIRROR = 2;
    public static final int ALL_PUSH = -1;


    /**
     * Media type codes for castStartMediaPlay. Only PUSH_MUSIC gets its own branch there, and any
     * other value is played as video.
     */
    public static final int PUSH_PHOTO = 3;
    public static final int PUSH_VIDEO = 4;
    public static final int PUSH_MUSIC = 5;


    public int getPushType() {
        return mTypePush;
    }

    /**
     * Stores any int without checking it. castServiceDiscovery only compares it against
     * ONLY_MIRROR.
     */
    public void setPushType(int mTypePush) {
        this.mTypePush = mTypePush;
    }

    /**
     * Used by getInstance(ScreenCodeCallBack). It leaves the connection null until
     * castConnectDevice fetches LeLinkConnection.
     */
    private HpplayLinkControl(ScreenCodeCallBack screenCodeCallBack) {
        mScreenCodeCallBack = screenCodeCallBack;
    }

    /**
     * Used by the no-argument getInstance. It grabs the shared LeLinkConnection at once but stores
     * no screen-code callback.
     */
    private HpplayLinkControl() {
        mHpplayLinkConnectControl = LeLinkConnection.getInstance();
    }

    /**
     * Double-checked creation under the class lock. Once an instance exists, both overloads return
     * it unchanged.
     */
    public static HpplayLinkControl getInstance() {
        if (mHpplayLinkControl == null) {
            synchronized (HpplayLinkControl.class) {
                if (mHpplayLinkControl == null) {
                    mHpplayLinkControl = new HpplayLinkControl();
                }
            }
        }
        return mHpplayLinkControl;
    }

    /**
     * If the no-argument overload ran first, the callback passed here is dropped and the existing
     * instance is returned.
     */
    public static HpplayLinkControl getInstance(ScreenCodeCallBack screenCodeCallBack) {
        if (mHpplayLinkControl == null) {
            synchronized (HpplayLinkControl.class) {
                if (mHpplayLinkControl == null) {
                    mHpplayLinkControl = new HpplayLinkControl(screenCodeCallBack);
                }

            }
        }
        return mHpplayLinkControl;
    }


    public LeLinkConnection getHpplayLinkConnectControl() {
        return mHpplayLinkConnectControl;
    }

    /**
     * Must run before anything else. It sets the key state, the own-app flag, reporting, the
     * session name, the network service and the force-mode lookup. It can run again, and each run
     * re-checks the key and starts the service and background work again.
     */
    public synchronized void initHpplayLink(Context context, String appKey) {
        if (context == null) {
            throw new RuntimeException("initHapplayLink param context not be null");
        }
        // Only the application context is kept, so the singleton holds no reference to an
        // activity.
        mContext = context.getApplicationContext();
        NativeLibLoader.copyNativeLibs(context);
        // A null or empty key leaves the SDK locked. The context was already checked above, so
        // that part of the test cannot trigger here.
        if (appKey == null || TextUtils.isEmpty(appKey) || context == null) {
            isKeyNotOpen = true;
        } else {
            try {
                // The key is accepted only when it equals DeviceUtils.md5WithKey of this app's
                // package name. An exception from the digest also leaves the SDK locked.
                if (appKey.equals(DeviceUtils.md5WithKey(context.getPackageName()))) {
                    isKeyNotOpen = false;
                } else {
                    isKeyNotOpen = true;
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
                isKeyNotOpen = true;
            }
        }
        // The own-app flag lifts the SDK-level gates in the mirror methods.
        if (mContext != null) {
            // The own-app flag is set when DeviceUtils recognises the package, or when the package
            // name equals one fixed name. Neither branch ever sets the flag back to false.
            if (DeviceUtils.isOwnPackage(mContext)) {
                DeviceUtils.setOwnApp(true);
            }

            if ("com.hpplay.lebo".equals(mContext.getPackageName())) {
                DeviceUtils.setOwnApp(true);
            }
        }
        // Reporting is only set up with an accepted key, so a locked SDK sends no reports.
        if (!isKeyNotOpen)
            ReportManager.init(mContext, appKey);
        // The session name is built inside a NativeRunnable. A failure there is only logged, and
        // no session name is set by this call.
        new NativeRunnable(null, 1) {
            @Override
            public Object doInBackground() {
                try {
                    DeviceUtils.setSessionName(DeviceUtils.buildSessionName(mContext));
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                return null;
            }
        };

        if (mContext != null) {
            // The network-state service is started each time init runs, using an explicit intent
            // to NetworkStateService.
            mIntent = new Intent();
            mIntent.setClass(context, NetworkStateService.class);
            mContext.startService(mIntent);
        }


        // devices whose fingerprint matches a remote config entry switch on force mode
        new NativeRunnable(null, 101) {
            @Override
            public Object doInBackground() {
                String ret = null;
                try {
                    // The config address can be overridden with the system property
                    // "hpplay.config.url". The reply is parsed as a JSON object whose "data" array
                    // holds entries with a "kv" string. The first entry whose kv occurs inside
                    // Build.FINGERPRINT turns force mode on and ends the loop. Example: an entry
                    // with kv "abc" matches a fingerprint containing "abc/def". A network error, a
                    // bad reply or a missing "data" array throws inside the try and is only
                    // logged, so force mode is not turned on.
                    ret = HttpsUtil.fetch(System.getProperty("hpplay.config.url", "http://203.0.113.10:81/phoneapi/andconf"), null);
                    JSONObject jo = new JSONObject(ret);
                    JSONArray ja = jo.optJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject item = (JSONObject) ja.get(i);
                        String kv = item.getString("kv");
                        if (Build.FINGERPRINT.contains(kv)) {
                            DeviceUtils.setForceMode(true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                return ret;
            }
        };

    }


    /**
     * Returns null while the key is not accepted, even if a receiver was stored earlier.
     */
    public CastDeviceInfo getCastDeviceInfo() {
        if (isKeyNotOpen)
            return null;
        return mCastDeviceInfo;
    }


    public HpplayWindowPlayCallBack getHpplayWindowPlayCallBack() {
        return mHpplayWindowPlayCallBack;
    }


    /**
     * method for connect device
     *
     * @param castDeviceInfo  the device to connect
     * @param connectCallBack the connect callback by player
     */
    public synchronized void castConnectDevice(final CastDeviceInfo castDeviceInfo, ConnectStateCallback connectCallBack) {
        // Returns quietly when the key is not accepted or no receiver is given, and the callback
        // is not called in either case.
        if (isKeyNotOpen)
            return;
        if (castDeviceInfo == null)
            return;
        LeLog.i(TAG, "castConnectDevice");
        // Tears down the current session before connecting: it stops discovery, stops a running
        // mirror, quits a photo, clears mCastDeviceInfo and the window callback, and releases the
        // connection's resources.
        castDisconnectDevice();

        // DLNA devices without a domain are connected through a DMR switch
        if(!TextUtils.isEmpty(castDeviceInfo.getDomain())
                || castDeviceInfo.getDLNADevice() == null) {
            LeLog.d(TAG, "castConnectDevice not dlna");

            castDisconnectDevice();
            if (mCastDeviceInfo != null
                    && mCastDeviceInfo.getDeviceIp().equals(castDeviceInfo.getDeviceIp())
                    && mCastDeviceInfo.getHpplayLinkName().equals(castDeviceInfo.getHpplayLinkName())) {
                return;
            }
            // The connection may be null when the instance was built with a screen-code callback,
            // so it is fetched here before use.
            if (mHpplayLinkConnectControl == null)
                mHpplayLinkConnectControl = LeLinkConnection.getInstance();
            // The receiver is stored before connecting, so commands issued while the connection is
            // still being made already take the non-DLNA route.
            mCastDeviceInfo = castDeviceInfo;
            mHpplayLinkConnectControl.castConnectDevice(mContext, castDeviceInfo, connectCallBack);
        } else {
            // For DLNA-only receivers the connection is made inside the switch listener, after
            // DLNACastDevice reports the switch. The listener ignores the switched flag and
            // connects with the info it is given, which becomes mCastDeviceInfo.
            DLNACastDevice.getInstance().switchDMRDevice(castDeviceInfo, new HpplayLinkActivity.DeviceSwitchListener() {
                @Override
                public void onDeviceSwitch(final CastDeviceInfo info, boolean switched) {
                    // The session is torn down again inside the listener, right before the new
                    // receiver is stored and connected.
                    castDisconnectDevice();
                    if (mHpplayLinkConnectControl == null)
                        mHpplayLinkConnectControl = LeLinkConnection.getInstance();
                    mCastDeviceInfo = info;
                    mHpplayLinkConnectControl.castConnectDevice(mContext, mCastDeviceInfo, connectCallBack);
                }
            });
        }
    }


    /**
     * method for disconnect device that is connected
     */
    public synchronized void castDisconnectDevice() {
        if (isKeyNotOpen)
            return;
        LeLog.i(TAG, "castDisconnectDevice");
        // Discovery is stopped on disconnect unless a context exists and DeviceUtils recognises it
        // as the own package.
        if (mContext == null || !DeviceUtils.isOwnPackage(mContext))
            castServiceStopDiscovery();


        // The mirror is stopped while mCastDeviceInfo is still set, because castStopMirror returns
        // early when it is null. Clearing the receiver first would leave the mirror running.
        if (mCastDeviceInfo != null && getMirrorState())
            castStopMirror();
        // A photo is quit when a controller exists or a photo is flagged as showing. No callback
        // is passed, so the result is not reported.
        if (mPhotoCast != null || isStartImage)
            quitPhotoPlay(null, 0);

        mCastDeviceInfo = null;

        mHpplayWindowPlayCallBack = null;

        // Only the connection's resources are released. The connection object is kept for the next
        // castConnectDevice.
        if (mHpplayLinkConnectControl != null)
            mHpplayLinkConnectControl.releaseResources();
    }


    /**
     * method for get current device info
     * update current device play ,such as play or pause,progress,duration,volume
     */
    public synchronized void castDeviceCallback(CastDeviceCallback castDeviceCallback) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // A DLNA receiver (empty domain with a DLNA device) has its status asked from
        // DLNACastDevice.getMediaInfo. Any other receiver, or no receiver, registers the callback
        // on the connection.
        if(mCastDeviceInfo != null
                && TextUtils.isEmpty(mCastDeviceInfo.getDomain())
                && mCastDeviceInfo.getDLNADevice() != null) {
            DLNACastDevice.getInstance().getMediaInfo(castDeviceCallback);
        } else {
            mHpplayLinkConnectControl.setCastDeviceCallback(castDeviceCallback);
        }
    }


    /**
     * method for start HappyCast page
     *
     * @param activity the activity that starts the page
     */
    public synchronized void showHpplayWindow(Activity activity, HpplayWindowPlayCallBack hpplayWindowPlayCallBack) {
        // Opens the window in mirror-only mode with media type -1 and no URL. A null activity or a
        // locked SDK means nothing opens and the callback is not stored.
        if (!isKeyNotOpen && activity != null) {
            mHpplayWindowPlayCallBack = hpplayWindowPlayCallBack;
            Intent intent = new Intent(activity, HpplayLinkActivity.class);
            intent.putExtra("pushType", ONLY_MIRROR);
            intent.putExtra("mediaType", -1);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the window for one video URL, passing the start position and ONY_PUSH_VIDEO as the
     * push type.
     */
    public synchronized void showHpplayWindow(Activity activity, String media_url, int startTime, HpplayWindowPlayCallBack hpplayWindowPlayCallBack, int mediaType) {
        if (!isKeyNotOpen && activity != null) {
            mHpplayWindowPlayCallBack = hpplayWindowPlayCallBack;
            Intent intent = new Intent(activity, HpplayLinkActivity.class);
            intent.putExtra("playurl", media_url);
            intent.putExtra("start_position", startTime);
            intent.putExtra("pushType", ONY_PUSH_VIDEO);
            intent.putExtra("mediaType", mediaType);
            activity.startActivity(intent);
        }

    }

    /**
     * Opens the window for a URL with ALL_PUSH and no start position extra.
     */
    public synchronized void showHpplayWindow(Activity activity, String media_url, HpplayWindowPlayCallBack hpplayWindowPlayCallBack, int mediaType) {
        if (!isKeyNotOpen && activity != null) {
            mHpplayWindowPlayCallBack = hpplayWindowPlayCallBack;
            Intent intent = new Intent(activity, HpplayLinkActivity.class);
            intent.putExtra("playurl", media_url);
            intent.putExtra("mediaType", mediaType);
            intent.putExtra("pushType", ALL_PUSH);
            activity.startActivity(intent);

        }

    }


    /**
     * method for sending info about the next media to play
     *
     * @param executeResultCallBack      the callback for the next video
     * @param executeResultCallBackCount the count of method call
     */
    public synchronized void castMediaPlayIsNext(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, String mime, String extra) {
        // Logs before the key check, so the call is logged even when it is then ignored.
        LeLog.i(TAG, "castMediaPlayIsNext");
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;


        mHpplayLinkConnectControl.sendVideoInfo(executeResultCallBack, executeResultCallBackCount, mime, extra);
    }


    /**
     * method for starting media play from the beginning
     *
     * @param executeResultCallBack      the callback for media play
     * @param executeResultCallBackCount the count of method call
     */
    public void castStartMediaPlay(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount,
                                                final String url, final int type) {
        // Starts from the beginning by passing position 0 to the full overload.
        castStartMediaPlay(executeResultCallBack, executeResultCallBackCount, url, 0, type);
    }


    public synchronized void castStartMediaPlay(final ExecuteResultCallBack executeResultCallBack, final int executeResultCallBackCount,
                                                final String url, final int position, final int type) {
        LeLog.i(TAG, "castStartMediaPlay");
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;

        // A running mirror and a showing photo are stopped first, so only the new media occupies
        // the receiver. The photo stop is given no callback.
        if (getMirrorState())
            castStopMirror();
        if (isStartImage)
            stopPhotoPlay(null, 0);

        // Music example: on a DLNA receiver (empty domain with a DLNA device) playMusic is called
        // alone. On any other receiver it is played only if the connection reports music push
        // support, followed by background play.
        if (type == HpplayLinkControl.PUSH_MUSIC) {
            if(mCastDeviceInfo != null
                    && TextUtils.isEmpty(mCastDeviceInfo.getDomain())
                    && mCastDeviceInfo.getDLNADevice() != null) {
                mHpplayLinkConnectControl.playMusic(executeResultCallBack, executeResultCallBackCount, url, position);
                return;
            }

            // Without music push support the call ends here, and neither playMusic nor the
            // callback is invoked.
            if (!mHpplayLinkConnectControl.isHasMusicPush()) {
                return;
            } else {
                mHpplayLinkConnectControl.playMusic(executeResultCallBack, executeResultCallBackCount, url, position);
                // Background play is then switched on with the same callback and the fixed count
                // 9.
                mHpplayLinkConnectControl.setBackgroundPlay(executeResultCallBack, 9, true);
                return;
            }
        } else {
            // Any non-music type is played as video. The DLNA route skips the background-play step
            // that the other route adds.
            if(mCastDeviceInfo != null
                    && TextUtils.isEmpty(mCastDeviceInfo.getDomain())
                    && mCastDeviceInfo.getDLNADevice() != null) {
                mHpplayLinkConnectControl.playVideo(executeResultCallBack, executeResultCallBackCount, url, position);
                return;
            }

            mHpplayLinkConnectControl.playVideo(executeResultCallBack, executeResultCallBackCount, url, position);
            mHpplayLinkConnectControl.setBackgroundPlay(executeResultCallBack, 9, true);
        }
    }


    /**
     * method for device volume
     *
     * @param executeResultCallBack      the callback for  volume control
     * @param executeResultCallBackCount the count of method call
     */
    public void castDeviceVolume(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int volume) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The absolute volume is forwarded unchanged. No range check is made here, and this
        // overload is not synchronized.
        mHpplayLinkConnectControl.setVolume(executeResultCallBack, executeResultCallBackCount, volume);
    }


    /**
     * method for control device volume
     *
     * @param executeResultCallBack      the callback for device volume control
     * @param executeResultCallBackCount the count of method call
     */
    public synchronized void castDeviceVolume(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isIncrease) {
        LeLog.i(TAG, "castDeviceVolume");
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Sends a single up or down step instead of an absolute level.
        mHpplayLinkConnectControl.adjustVolume(executeResultCallBack, executeResultCallBackCount, isIncrease);
    }


    /**
     * method for set device play or pause
     *
     * @param executeResultCallBack      the callback for play control
     * @param executeResultCallBackCount the count of method call
     */

    public synchronized void castPlayControl(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isVideoPlay) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The flag is forwarded as-is to the connection's setPlayPause, which decides whether to
        // play or pause.
        mHpplayLinkConnectControl.setPlayPause(executeResultCallBack, executeResultCallBackCount, isVideoPlay);
    }


    public void sendIFYPYBHD(final ExecuteResultCallBack executeResultCallBack, final int executeResultCallBackCount) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Forwarded to the connection's requestAd with the caller's callback and count.
        mHpplayLinkConnectControl.requestAd(executeResultCallBack, executeResultCallBackCount);
    }


    public void sendYPHDAction(final ExecuteResultCallBack executeResultCallBack, final int executeResultCallBackCount, final String action) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Passes the caller's action string to the connection's sendAdPassway.
        mHpplayLinkConnectControl.sendAdPassway(executeResultCallBack, executeResultCallBackCount, action);
    }


    public synchronized void setYPHDAdCallBack(YPHDAdCallBack yPHDAdCallBack) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Stored on the connection. It is ignored while the key is not accepted or no connection
        // exists.
        mHpplayLinkConnectControl.setYPHDAdCallback(yPHDAdCallBack);
    }


    public synchronized void sendUserBeantoJSon(final ExecuteResultCallBack executeResultCallBack,
                                                final int executeResultCallBackCount,
                                                final List<WebPushInfo> beanList,
                                                final int type) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The "User" methods forward to the connection's self-comment calls and the "Other"
        // methods to the plain comment calls. The list and single versions differ only in payload,
        // and the type is passed on unchanged.
        mHpplayLinkConnectControl.sendSelfDanmuList(executeResultCallBack, executeResultCallBackCount, beanList, type);
    }

    public synchronized void sendUserSingleBeantoJSon(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, WebPushInfo bean, int type) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.sendSelfDanmu(executeResultCallBack, executeResultCallBackCount, bean, type);
    }


    public synchronized void sendOtherBeantoJSon(ExecuteResultCallBack executeResultCallBack,
                                                 int executeResultCallBackCount,
                                                 List<WebPushInfo> beanList,
                                                 int type) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.sendDanmuList(executeResultCallBack, executeResultCallBackCount, beanList, type);
    }


    public synchronized void sendOtherSingleBeantoJSon(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, WebPushInfo bean, int type) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.sendDanmu(executeResultCallBack, executeResultCallBackCount, bean, type);
    }


    /**
     * method for control device progress
     *
     * @param executeResultCallBack      the callback for progress control
     * @param executeResultCallBackCount the count of method call
     */
    public synchronized void castSeek(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int progress) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The progress value is forwarded as given. Its unit and range are decided by the
        // connection.
        mHpplayLinkConnectControl.seekTo(executeResultCallBack, executeResultCallBackCount, progress);
    }


    /**
     * method for stop device play
     *
     * @param executeResultCallBack      the callback for stop play
     * @param executeResultCallBackCount the count of method call
     */
    public synchronized void stopPlay(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount) {
        LeLog.i(TAG, "stopPlay");
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Stops playback through the connection only. Mirror and photo state are left alone.
        mHpplayLinkConnectControl.stopPlay(executeResultCallBack, executeResultCallBackCount);
    }

    public synchronized void setWebPushVisibility(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isVisibility) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // Shows or hides pushed comments through the connection's setDanmuShow.
        mHpplayLinkConnectControl.setDanmuShow(executeResultCallBack, executeResultCallBackCount, isVisibility);
    }

    public synchronized void setNetWarningCallBack(NetWarningCallBack mNetWarningCallBack) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The warning callback is held by the connection and is ignored while locked or without a
        // connection.
        mHpplayLinkConnectControl.setNetWarningCallback(mNetWarningCallBack);

    }

    /**
     * Only English and Chinese are kept, and anything else falls back to the system default. A
     * Chinese locale with no country becomes simplified Chinese. Examples: fr becomes the default
     * locale, zh becomes zh_CN, and en_US is kept. A default locale of bare zh also ends up as
     * zh_CN.
     */
    public void setLanguage(Locale locale) {
        if (locale == null || (!locale.getLanguage().equals("en") && !locale.getLanguage().equals("zh"))) {
            locale = Locale.getDefault();
        }
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        DeviceUtils.setLocale(locale);

    }

    public synchronized void setRemoteControl(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, String action) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The action string is passed to the connection's sendRemoteControl unchanged.
        mHpplayLinkConnectControl.sendRemoteControl(executeResultCallBack, executeResultCallBackCount, action);
    }

    public void setWatermarkLocation(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int location) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The location is forwarded without checking its range, and this method is not
        // synchronized.
        mHpplayLinkConnectControl.setWatermark(executeResultCallBack, executeResultCallBackCount, location);
    }

    public synchronized void setWebPushAlpha(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int alpha) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The comment-layer settings below forward one value each to the matching connection
        // setter, without any range check here.
        mHpplayLinkConnectControl.setDanmuAlpha(executeResultCallBack, executeResultCallBackCount, alpha);
    }


    public synchronized void setWebPushIsBottom(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isBootm) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setDanmuBottom(executeResultCallBack, executeResultCallBackCount, isBootm);
    }

    public synchronized void setWebPushMaxLine(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int maxline) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setDanmuMaxLines(executeResultCallBack, executeResultCallBackCount, maxline);
    }


    public synchronized void setWebPushOverlap(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isOverlap) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setDanmuOverlap(executeResultCallBack, executeResultCallBackCount, isOverlap);
    }

    public synchronized void setWebPushPlay(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isPlay) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The flag goes straight to setDanmuPause with the same value.
        mHpplayLinkConnectControl.setDanmuPause(executeResultCallBack, executeResultCallBackCount, isPlay);
    }

    public synchronized void setWebPushSize(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, int size) {

        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setDanmuFontSize(executeResultCallBack, executeResultCallBackCount, size);
    }

    public synchronized void setWebPushSpeed(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, float speed) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        mHpplayLinkConnectControl.setDanmuSpeed(executeResultCallBack, executeResultCallBackCount, speed);
    }

    public void setIsBackgroundPlay(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount, boolean isPlay) {
        if (isKeyNotOpen)
            return;
        if (mHpplayLinkConnectControl == null)
            return;
        // The same call that castStartMediaPlay makes after starting non-DLNA playback, here with
        // the caller's count and flag.
        mHpplayLinkConnectControl.setBackgroundPlay(executeResultCallBack, executeResultCallBackCount, isPlay);
    }

    /**
     * Switches both log tracing and the server environment's debug mode, and works even before
     * init.
     */
    public void setDebug(boolean debug) {
        LeLog.enableTrace(debug);
        ServerEnv.setDebug(debug);
    }

    public boolean isConnect() {
        if (isKeyNotOpen)
            return false;
        if (mHpplayLinkConnectControl == null)
            return false;
        // False while locked or without a connection. Otherwise the connection's own state is
        // returned.
        return mHpplayLinkConnectControl.isConnected();
    }

    public boolean isHasWebPush() {
        if (isKeyNotOpen)
            return false;
        if (mHpplayLinkConnectControl == null)
            return false;
        // Reports the connection's video-push support, which is used here as the comment-push
        // capability.
        return mHpplayLinkConnectControl.isHasVideoPush();
    }

    /**
     * @param photoUrl 不是路径而是url
     */
    public synchronized void startPhotoPlay(final ExecuteResultCallBack executeResultCallBack, final int executeResultCallBackCount, final String photoUrl) {

        // DLNA receivers get the URL pushed directly through DLNACastDevice with the caller's
        // callback.
        if(mCastDeviceInfo != null
                && TextUtils.isEmpty(mCastDeviceInfo.getDomain())
                && mCastDeviceInfo.getDLNADevice() != null) {
            LeLog.i(TAG, "DLNA setPlayImage-->" + photoUrl);
            DLNACastDevice.getInstance().pushDLNAImage(photoUrl, executeResultCallBack, executeResultCallBackCount);
            return;
        }

        // Work runs in the NativeRunnable's doInBackground, whose return value goes with the
        // caller's callback and count. A null or empty URL, or having no receiver to build a
        // controller from, yields false.
        new NativeRunnable(executeResultCallBack, executeResultCallBackCount) {
            @Override
            public Object doInBackground() {
                if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
                    if (mPhotoCast == null) {
                        if (mCastDeviceInfo == null)
                            return false;
                        mPhotoCast = new AirplayController(mCastDeviceInfo);
                    }
                    // The mirror is stopped before the photo is shown, so the two do not compete
                    // for the receiver.
                    if (getMirrorState()) {
                        castStopMirror();
                    }
                    // The flag is set before showPhotoUrl runs, so it stays true even if showing
                    // fails, until a stop or quit clears it.
                    isStartImage = true;
                    return mPhotoCast.showPhotoUrl(photoUrl);
                }
                return false;
            }
        };
    }

    public synchronized void stopPhotoPlay(ExecuteResultCallBack executeResultCallBack, int executeResultCallBackCount) {

        if(mCastDeviceInfo != null
                && TextUtils.isEmpty(mCastDeviceInfo.getDomain())
                && mCastDeviceInfo.getDLNADevice() != null) {
            // On a DLNA receiver the stop goes to DLNACastDevice and the photo flag is left
            // unchanged.
            DLNACastDevice.getInstance().stop(executeResultCallBack, executeResultCallBackCount);
            return;
        }

        new NativeRunnable(executeResultCallBack, executeResultCallBackCount) {
            @Override
            public Object doInBackground() {
                // A controller is built if needed so that stopPlayback can be sent. The flag is
                // cleared before the result is known.
                if (mPhotoCast == null) {
                    if (mCastDeviceInfo == null)
                        return false;
                    mPhotoCast = new AirplayController(mCastDeviceInfo);
                }
                isStartImage = false;
                return mPhotoCast.stopPlayback();
            }
        };
    }

    public synchronized void quitPhotoPlay(final ExecuteResultCallBack executeResultCallBack, final int executeResultCallBackCount) {

        // Stops a showing photo, releases the controller and clears it, so the next photo builds a
        // new one. The result is the value returned by release.
        new NativeRunnable(executeResultCallBack, executeResultCallBackCount) {
            @Override
            public Object doInBackground() {
                if (mPhotoCast == null) {
                    if (mCastDeviceInfo == null)
                        return false;
                    mPhotoCast = new AirplayController(mCastDeviceInfo);
                }
                if (isStartImage)
                    mPhotoCast.stopPlayback();
                isStartImage = false;
                boolean ret = mPhotoCast.release();
                mPhotoCast = null;
                return ret;
            }
        };
    }


    /**
     * method for opening mirror to capture everything on screen
     */
    public synchronized void castStartMirror(Activity activity, MirrorStateCallback mirrorStateCallback) {
        // When locked, this overload reports onMirrorFailed, while the other mirror overloads
        // return silently.
        if (isKeyNotOpen) {
            if (mirrorStateCallback != null)
                mirrorStateCallback.onMirrorFailed();
            return;
        }
        LeLog.i(TAG, "sdk int-->" + Build.VERSION.SDK_INT);
        // Apps that are not flagged as their own face an SDK gate. The first test only changes
        // which message is logged, so any SDK below 21 fails. Example: SDK 19 fails through either
        // branch, and SDK 21 goes on.
        if (!DeviceUtils.isOwnApp()) {
            LeLog.i(TAG, "!Util.isHpplayTV()-->true");
            if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < 20) {
                LeLog.i(TAG, "Build.MODEL.contains(\"HUAWEI\") && Build.VERSION.SDK_INT < 20");
                if (mirrorStateCallback != null)
                    mirrorStateCallback.onMirrorFailed();
                return;
            } else if (Build.VERSION.SDK_INT < 21) {
                LeLog.i(TAG, "Build.VERSION.SDK_INT < 21");
                if (mirrorStateCallback != null)
                    mirrorStateCallback.onMirrorFailed();
                return;
            }
        }
        LeLog.d(TAG, "castStartMirror =---");
        // Already mirroring, or having no receiver, ends the call silently without calling the
        // callback.
        if (DeviceUtils.isMirroring())
            return;
        if (mCastDeviceInfo == null)
            return;
        if (isStartImage)
            stopPhotoPlay(null, 0);
        // An existing recorder is reused, so it keeps the size settings it was built with.
        if (mHpplayCast == null) {
            mHpplayCast = new MirrorRecordManager();
        }
        // Recording is opened against the stored receiver. Its outcome is reported through the
        // mirror callback, not through this method.
        mHpplayCast.openRecord(activity, mCastDeviceInfo, mirrorStateCallback);
        LeLog.i(TAG, "openRecord after");
    }

    public synchronized void castStartMirror(Activity activity, MirrorStateCallback mirrorStateCallback, int width, int height, int desity) {
        // Unlike the first overload, a locked SDK, an old SDK, an existing mirror or a missing
        // receiver all return without calling the callback.
        if (isKeyNotOpen) {
            return;
        }
        if (!DeviceUtils.isOwnApp()) {
            if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < 20) {
                return;
            } else if (Build.VERSION.SDK_INT < 21) {
                return;
            }
        }
        if (DeviceUtils.isMirroring())
            return;
        if (mCastDeviceInfo == null)
            return;
        if (isStartImage)
            stopPhotoPlay(null, 0);
        // The width, height and density only take effect when no recorder exists yet. If one
        // survived from an earlier start, they are ignored.
        if (mHpplayCast == null) {
            mHpplayCast = new MirrorRecordManager(height, width, desity);
        }
        mHpplayCast.openRecord(activity, mCastDeviceInfo, mirrorStateCallback);
    }

    public synchronized void castStartMirror(Activity activity, MirrorStateCallback mirrorStateCallback, CastDeviceInfo castDeviceInfo, ConnectStateCallback connectStateCallback) {
        if (isKeyNotOpen) {
            return;
        }
        // Same SDK gate as the other mirror starts, failing silently for apps not flagged as their
        // own.
        if (!DeviceUtils.isOwnApp()) {
            if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < 20) {
                return;
            } else if (Build.VERSION.SDK_INT < 21) {
                return;
            }
        }
        // This overload takes its receiver from the caller and does not check whether a mirror is
        // already running.
        if (castDeviceInfo == null)
            return;
        if (isStartImage)
            stopPhotoPlay(null, 0);
        // Both branches below store the given receiver, connect to it when a connection and
        // context exist, and open recording. Recording is opened even when the connect step is
        // skipped.
        if (mHpplayCast == null) {
            mHpplayCast = new MirrorRecordManager();
        }
        //判断当前是否已经实列化了
        if (mCastDeviceInfo == null) {
            mCastDeviceInfo = castDeviceInfo;
            if (mHpplayLinkConnectControl != null && mContext != null) {
                mHpplayLinkConnectControl.castConnectDevice(mContext, castDeviceInfo, connectStateCallback);
            }
            mHpplayCast.openRecord(activity, castDeviceInfo, mirrorStateCallback);
        } else {
            mCastDeviceInfo = castDeviceInfo;
            if (mHpplayLinkConnectControl != null && mContext != null) {
                mHpplayLinkConnectControl.castConnectDevice(mContext, castDeviceInfo, connectStateCallback);
            }
            mHpplayCast.openRecord(activity, castDeviceInfo, mirrorStateCallback);
        }
    }


    /**
     * method for passing the screen capture permission result to the mirror
     */
    public synchronized void castStartMirrorResult(int requestCode, int resultCode, Intent data) {
        // Hands the result of the screen-capture permission request to the recorder. The key, SDK
        // gate and a stored receiver are required.
        if (isKeyNotOpen)
            return;
        if (!DeviceUtils.isOwnApp()) {
            if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < 20) {
                return;
            } else if (Build.VERSION.SDK_INT < 21) {
                return;
            }
        }
        if (mCastDeviceInfo == null)
            return;
        // Only request code 1 with RESULT_OK and non-null data reach the recorder. For example, a
        // cancelled request arrives with RESULT_CANCELED and is dropped without any callback from
        // here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (mHpplayCast != null && data != null)
                mHpplayCast.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * method for release mirror connection and close it
     */
    public synchronized void castStopMirror() {
        if (isKeyNotOpen)
            return;
        if (!DeviceUtils.isOwnApp()) {
            if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < 20) {
                return;
            } else if (Build.VERSION.SDK_INT < 21) {
                return;
            }
        }
        // Nothing happens without a stored receiver or an active mirror. This is why
        // castDisconnectDevice stops the mirror before clearing the receiver.
        if (mCastDeviceInfo == null)
            return;
        if (!getMirrorState())
            return;
        // closeRecord is called on the existing recorder, or on a new one if none is held. The
        // field is then cleared so the next start constructs a fresh recorder.
        if (mHpplayCast == null) {
            mHpplayCast = new MirrorRecordManager();
        }
        mHpplayCast.closeRecord();
        mHpplayCast = null;
    }


    /**
     * method for set the mirror audio is use mic
     */
    public void setMirrorUseMic(boolean isUseMic) {
        // The setting is stored in DeviceUtils with no key check.
        DeviceUtils.setMirrorUseMic(isUseMic);
    }


    public synchronized void dismissHpplayWindow() {
        // Closes the window through HpplayLinkActivity's static finish callback. Any exception
        // from that call, including one from a null callback, is caught and logged.
        if (isKeyNotOpen && HpplayLinkActivity.finishCallback == null)
            return;
        try {
            HpplayLinkActivity.finishCallback.onFinish();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }


    /**
     * Stops and drops the discovery helper. The next castServiceDiscovery then builds a new helper
     * with its own callback.
     */
    public synchronized void castServiceStopDiscovery() {
        if (isKeyNotOpen)
            return;
        LeLog.w(TAG, "castServiceStopDiscovery mHpplayCastDevice=" + mHpplayCastDevice + "HpplayLinkUtil.mBrowsing=" + AppListManager.browsing);
        if (mHpplayCastDevice == null)
            return;
        LeLog.w(TAG, "castServiceStopDiscovery mHpplayCastDevice.stopBrowse()");
        mHpplayCastDevice.stopBrowse();
        mHpplayCastDevice = null;
        LeLog.w(TAG, "castServiceStopDiscovery mHpplayCastDevice = null");
    }

    /**
     * When AppListManager.browsing is set, this answers from the cached lists instead of browsing.
     * It prefers cast devices, falls back to idle devices, and reports none when both are empty.
     * Without a callback it broadcasts one of two actions instead.
     */
    public synchronized void castServiceDiscovery(Context context, CastDeviceServiceCallback castDeviceServiceCallback) {
        if (context == null)
            return;
        if (isKeyNotOpen)
            return;
        // The stored context is replaced with this call's application context.
        this.mContext = context.getApplicationContext();
        LeLog.w(TAG, "castServiceDiscovery HpplayLinkUtil.mBrowsing=" + AppListManager.browsing);
        if (AppListManager.browsing) {
            if (castDeviceServiceCallback != null) {
                List<CastDeviceInfo> list = null;
                if (AppListManager.getInstance().getCastDevices().size() > 0) {
                    list = AppListManager.getInstance().getCastDevices();
                } else {
                    list = AppListManager.getInstance().getIdleDevices();
                    if (list == null || list.isEmpty()) {
                        castDeviceServiceCallback.onNoneCastDeviceService();
                        return;
                    }
                }
                castDeviceServiceCallback.onCastDeviceServiceAvailable(list);
            } else {
                DeviceUtils.sendBroadcast(AppListManager.getInstance().getCastDevices().size() > 0 ?
                        "com.hpplaysdk.happycast.UPDATE_DEVICE" : "com.hpplaysdk.happycast.notedevice");
            }
            return;
        }
        LeLog.w(TAG, "castServiceDiscovery mHpplayCastDevice=" + mHpplayCastDevice);
        // An existing helper is reused, so a callback passed in a later call is ignored until
        // discovery has been stopped.
        if (mHpplayCastDevice == null) {
            mHpplayCastDevice = new HpplayCastDevice(context, castDeviceServiceCallback);
        }
        // The DLNA controller service is started only when the push type is not ONLY_MIRROR and
        // the network is available. getInstance() here returns this same singleton.
        if (getInstance().getPushType() != ONLY_MIRROR && NetworkUtils.isAvailable(mContext))
            DLNACastDevice.getInstance().startDMCService(context);
        mHpplayCastDevice.startBrowse();
        LeLog.w(TAG, "castServiceDiscovery mHpplayCastDevice.startBrowse()");
    }


    public List<CastDeviceInfo> getBrowseDeviceList() {
        // Returns null while locked. Otherwise it returns the cast-device list held by
        // AppListManager.
        if (isKeyNotOpen)
            return null;
        return AppListManager.getInstance().getCastDevices();
    }

    /**
     * Has no key check and simply forwards the refusal code to the screen-code callback when one
     * was given at creation.
     */
    public synchronized void connectRefuse(int code) {
        if (mScreenCodeCallBack != null)
            mScreenCodeCallBack.onConnectRefuse(code);
    }

    /**
     * Passes the authorization-code callback on to the screen-code callback, and does nothing if
     * the instance was created without one.
     */
    public synchronized void sendScreenCode(AuthorizationCodeCallBack authorizationCodeCallBack) {
        if (mScreenCodeCallBack != null)
            mScreenCodeCallBack.onAuthorizationCode(authorizationCodeCallBack);
    }


}
