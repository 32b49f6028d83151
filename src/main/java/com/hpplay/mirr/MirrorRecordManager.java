/*
 * Runs the lifecycle of screen mirroring. Creating the manager starts ScreenCastService and
 * registers a receiver for the occupy, forbidden and disconnect actions, each of which stops
 * mirroring on a new thread. On rooted or system-app devices it also prepares a root environment
 * in the background. openRecord picks the capture path by API level: on Lollipop and later it
 * requests MediaProjection consent with request code 1, whose result must be passed to
 * onActivityResult; otherwise it uses the root path. Session, projection and callback live in
 * DeviceUtils and are shared with stopMirror and closeRecord.
 */
package com.hpplay.mirr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.mirr.mirr.ScreenCastService;
import com.hpplay.mirr.root.RootUtils;
import com.hpplay.report.ReportManager;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

public class MirrorRecordManager {

	/**
	 * Kept so closeRecord can stop the same service; set to null once stopped.
	 */
	private Intent serviceIntent;
	private static final String TAG = "a";
	/**
	 * Non-null from initMirrorService until closeRecord, which treats null as nothing to
	 * unregister.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Application context from HpplayLinkControl, used for the service, the receiver and
	 * system-service lookups.
	 */
	private Context context;

	/**
	 * Keeps whatever screen dimensions DeviceUtils already holds.
	 */
	public MirrorRecordManager() {
		initMirrorService();
	}

	// 初始化参数
	public MirrorRecordManager(int screenHeight, int screenWidth, int density) {
		super();
		// Without a link context or connected device info, nothing is set up: no service, no
		// receiver, and the dimensions are left unchanged.
		if (HpplayLinkControl.getInstance().getContext() == null)
			return;
		if (LeLinkConnection.getInstance().getDeviceInfo() == null)
			return;
		context = HpplayLinkControl.getInstance().getContext();
		// Non-positive arguments keep the stored value; for example (0, 1080, 0) changes only the
		// width.
		if (density > 0)
			DeviceUtils.setScreenDensity(density);
		if (screenHeight > 0)
			DeviceUtils.setScreenHeight(screenHeight);
		if (screenWidth > 0)
			DeviceUtils.setScreenWidth(screenWidth);
		initMirrorService();
	}

	/**
	 * Root path used below Lollipop. It writes all three dimensions unconditionally and starts
	 * only if the device is rooted and on API 19 or later, broadcasting start-mirror at once
	 * without user consent. Otherwise it reports connect_error_302 and fires no callback.
	 */
	private void startMirrorWithRoot(int density, int screenHeight, int screenWidth) {
		if (HpplayLinkControl.getInstance().getCastDeviceInfo() == null)
			return;
		DeviceUtils.setScreenDensity(density);
		DeviceUtils.setScreenHeight(screenHeight);
		DeviceUtils.setScreenWidth(screenWidth);
		LeLog.i(TAG, "StartMirror4 ------" + Build.VERSION.SDK_INT);
		if (RootUtils.isRooted() && Build.VERSION.SDK_INT >= 19) {
			LeLog.i(TAG, "StartMirror4 rooted");
			DeviceUtils.setPaused(true);
			DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.startmirror");
			if (DeviceUtils.getMirrorStateCallback() != null) {
				DeviceUtils.getMirrorStateCallback().onMirrorStarting();
			}
		} else {
			ReportManager.reportMap("connect_error_302", null);
			LeLog.i(TAG, "StartMirror4 no rooted");
		}
	}

	/**
	 * Consent path used on Lollipop and later. It applies the positive dimensions and announces
	 * onMirrorStarting. It quits any previous session and projection so that new consent yields a
	 * fresh projection, then opens the system dialog. The answer arrives later through
	 * onActivityResult.
	 */
	@SuppressLint("InlinedApi")
	private void requestScreenCapture(Activity activity, int density, int screenHeight, int screenWidth) {
		if (HpplayLinkControl.getInstance().getCastDeviceInfo() == null)
			return;

		if (density > 0)
			DeviceUtils.setScreenDensity(density);

		if (screenHeight > 0)
			DeviceUtils.setScreenHeight(screenHeight);
		if (screenWidth > 0)
			DeviceUtils.setScreenWidth(screenWidth);
		if (DeviceUtils.getMirrorStateCallback() != null) {
			DeviceUtils.getMirrorStateCallback().onMirrorStarting();
		}
		try {
			if (DeviceUtils.getMirrorSession() != null) {
				DeviceUtils.getMirrorSession().quit();
				LeLog.d(TAG, "---prepareMirror---quitCast");
				DeviceUtils.setMirrorSession(null);
			}
			if (DeviceUtils.getMediaProjection() != null) {
				DeviceUtils.getMediaProjection().stop();
				DeviceUtils.setMediaProjection(null);
			}
			LeLog.d(TAG, "Util.screencast is null " + (DeviceUtils.getMirrorSession() == null));
			if (DeviceUtils.getMirrorSession() == null) {
				// Created once and cached in DeviceUtils, so onActivityResult can turn the consent
				// result into a projection.
				if (DeviceUtils.getProjectionManager() == null) {
					DeviceUtils.setProjectionManager((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
				}
				// 请求用户授权录屏
				Intent intent = DeviceUtils.getProjectionManager().createScreenCaptureIntent();
				activity.startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			// Any exception in teardown or launch reports connect_error_301. It tells the window
			// callback playback failed, then calls onMirrorFailed, or sends the connect-fail
			// broadcast if no state callback is set.
			LeLog.w(TAG, e);
			ReportManager.reportMap("connect_error_301", null);
			if (HpplayLinkControl.getInstance().getHpplayWindowPlayCallBack() != null) {
				HpplayLinkControl.getInstance().getHpplayWindowPlayCallBack().onIsPlaySuccess(false);
			}
			if (DeviceUtils.getMirrorStateCallback() == null) {
				DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.connectfail");
			} else {
				DeviceUtils.getMirrorStateCallback().onMirrorFailed();
			}
		}
	}

	// 初始化，注册广播
	@SuppressWarnings("unused")
	private void initMirrorService() {
		// Returns while a mirror session exists, so a second manager does not restart the service
		// or add another receiver.
		if (DeviceUtils.getMirrorSession() != null)
			return;
		if (HpplayLinkControl.getInstance().getContext() == null) {
			return;
		}
		context = HpplayLinkControl.getInstance().getContext();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				LeLog.d(TAG, "action=" + action);
				if ("com.hpplaysdk.happycast.connectoccupy".equals(action)
						|| "com.hpplaysdk.happycast.disconnectdevice".equals(action)
						|| "com.hpplaysdk.happycast.forbidden".equals(action)) {
					// Stopping runs off the receiver's thread because stopMirror is synchronized
					// and sleeps 100 ms.
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopMirror();
						}
					}).start();
				}
			}
		};
		initDeviceInfo();
		try {
			if (receiver != null)
				context.unregisterReceiver(receiver);
		} catch (Exception e) {
			LeLog.w(TAG, e);
		}
		serviceIntent = new Intent();
		serviceIntent.setClass(context, ScreenCastService.class);
		// The service is started before the receiver is registered; closeRecord stops it through
		// serviceIntent.
		context.startService(serviceIntent);
		// Only rooted devices or system apps on API 19 and later prepare the root environment, on
		// a background thread whose failures are just logged.
		if (RootUtils.isRooted() || DeviceUtils.isSystemApp(context)) {
			if (Build.VERSION.SDK_INT >= 19) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DeviceUtils.prepareRootEnvironment();
						} catch (Exception e) {
							LeLog.w(TAG, e);
						}
					}
				}).start();
			}
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.hpplaysdk.happycast.connectoccupy");
			filter.addAction("com.hpplaysdk.happycast.forbidden");
			filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
			context.registerReceiver(receiver, filter);
			LeLog.d(TAG, "~~~~~~~~~~~messageEvtReceiver~~~~~~~~~~~~" + (HpplayLinkControl.getInstance().getContext() == null));
		} catch (Exception e) {
			LeLog.d(TAG, "~~~~~~~~~~~e~~~~~~~~~~~~" + (HpplayLinkControl.getInstance().getContext() == null));
			// If registration fails, everything started so far is torn down. The receiver was never
			// registered, so closeRecord skips it and still stops the service.
			receiver = null;
			closeRecord();
			LeLog.w(TAG, e);
			return;
		}

	}

	// 初始化设备信息
	private void initDeviceInfo() {
		try {
			LeLog.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~" + (HpplayLinkControl.getInstance().getContext() == null));
			DeviceUtils.initData();
			// Without Wi-Fi, DeviceUtils is initialised but the session name and device id stay
			// unset.
			if (!DeviceUtils.isWifiConnected(context))
				return;
			// For example, MAC aa:bb:cc:dd:ee:ff gives session name 0xaabbccddeeff.
			DeviceUtils.setSessionName("0x" + DeviceUtils.getMacAddress().replace(":", ""));
			DeviceUtils.setDeviceId(Build.MANUFACTURER + " " + Build.MODEL);
		} catch (Exception e) {
			LeLog.w(TAG, e);
		}

	}

	/**
	 * Full teardown: stops capture, then unregisters the receiver and stops the service. Each is
	 * nulled, so a second call skips both.
	 */
	public synchronized void closeRecord() {
		stopMirror();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
			serviceIntent = null;
		}
		LeLog.d(TAG, "~~~~~~~~~~~closeRecord~~~~~~~~~~~~" + (HpplayLinkControl.getInstance().getContext() == null));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户同意录屏
		LeLog.d(TAG, "requestCode: " + requestCode + "  resultCode: " + resultCode);
		// Only request code 1 with RESULT_OK creates a projection. A cancelled dialog or any other
		// code takes the failure path and reports connect_error_302.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Uses the manager cached by requestScreenCapture and stores the projection before the
			// start-mirror broadcast goes out.
			DeviceUtils.setMediaProjection(DeviceUtils.getProjectionManager().getMediaProjection(resultCode, data));
			DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.startmirror");
			if (DeviceUtils.getMirrorStateCallback() != null) {
				DeviceUtils.getMirrorStateCallback().onMirrorStarting();
			}
		} else {
			LeLog.w(TAG, "Unknown request code: " + requestCode);
			ReportManager.reportMap("connect_error_302", null);
			// 告诉用户朕拒绝了你的请求
			if (HpplayLinkControl.getInstance().getHpplayWindowPlayCallBack() != null) {
				HpplayLinkControl.getInstance().getHpplayWindowPlayCallBack().onIsPlaySuccess(false);
			}
			if (DeviceUtils.getMirrorStateCallback() == null) {
				DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.connectfail");
			} else {
				DeviceUtils.getMirrorStateCallback().onMirrorFailed();
			}
		}
	}

	/**
	 * Sets cast state 2 before any check, so the state changes even when a null activity or device
	 * info ends the call. It stores the callback and reports the cast using the link's current
	 * device MAC and name, ignoring failures. Then it takes the consent path on Lollipop and later
	 * or the root path below that.
	 */
	@SuppressLint("NewApi")
	public synchronized void openRecord(Activity activity, CastDeviceInfo castDeviceInfo, MirrorStateCallback callback) {
		LeLog.d(TAG, "openRecord");
		DeviceUtils.setCastState(2);
		if (activity == null) {
			return;
		}
		LeLog.d(TAG, "-------openRecord----1-------");
		if (castDeviceInfo == null) {
			return;
		}
		LeLog.d(TAG, "-------openRecord----2-------");
		DeviceUtils.setMirrorStateCallback(callback);
		try {
			ReportManager.reportCast("mirr", null,
					HpplayLinkControl.getInstance().getCastDeviceInfo().getTvMac(),
					HpplayLinkControl.getInstance().getCastDeviceInfo().getHpplayLinkName(), null);
		} catch (Exception ignored) {
			LeLog.w(TAG, ignored);
		}
		LeLog.d(TAG, "-------openRecord-----------");
		try {
			if (DeviceUtils.isAtLeastLollipop()) {
				requestScreenCapture(activity, DeviceUtils.getScreenDensity(), DeviceUtils.getScreenHeight(),
						DeviceUtils.getScreenWidth());
			} else {
				startMirrorWithRoot(DeviceUtils.getScreenDensity(), DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
			}
		} catch (Exception e) {
			LeLog.w(TAG, e);
		}
	}

	/**
	 * Clears the mirroring flag and releases the session and projection if present. It then
	 * reports the end and sets cast state -1. It is safe to repeat because each resource is
	 * checked for null first.
	 */
	public synchronized void stopMirror() {
		DeviceUtils.setMirroring(false);
		LeLog.d(TAG, (DeviceUtils.getMediaProjection() != null) + "~~~~~~~~~~~castStopMirror~~~~~~~~~~~~"
				+ (DeviceUtils.getMirrorSession() == null));
		if (DeviceUtils.getMirrorSession() != null) {
			DeviceUtils.getMirrorSession().quit();
			DeviceUtils.setMirrorSession(null);
		}
		if (DeviceUtils.getMediaProjection() != null) {
			DeviceUtils.getMediaProjection().stop();
			DeviceUtils.setMediaProjection(null);
		}
		ReportManager.reportEnd("mirr");
		DeviceUtils.setCastState(-1);
		try {
			// The 100 ms pause holds the lock, so a concurrent openRecord or closeRecord waits at
			// least that long. Interruption is only logged.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			LeLog.w(TAG, e);
		}
	}
}
