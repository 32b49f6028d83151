/*
 * Runs a device picker for casting, with a video-push page and a screen-mirror page. onCreate
 * calls initData, initViews, initFragments and initCasting in that order, and each step uses
 * fields set by the steps before it. Discovery results pass through showDevices and
 * refreshDeviceList into both fragments. A pick in a fragment comes back through deviceCallback to
 * connectDevice, which either pushes at once through setupPushResource or shows an install dialog.
 * The main-thread handler carries the UI work as integer messages. Mirror state reaches the
 * activity either through MirrorStateListener or through a broadcast receiver, is kept in
 * mirrorState, and is forwarded by message -3.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.happly.link.R;
import com.hpplay.report.ReportManager;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.UpdatePackageInfo;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.callback.HpplayListDeviceCallBack;
import com.hpplay.callback.HpplayWindowPlayCallBack;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.net.NativeRunnable;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.LeLog;
import com.hpplay.utils.ScreenUtils;
import com.hpplay.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HpplayLinkActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "HpplayLinkActivity";
    /**
     * Public and static, so any code in the process can reach it. initCasting sets it to finish
     * this activity unless the activity is already finishing, and onDestroy clears it.
     */
    public static FinishCallback finishCallback;
    private HpplayLinkControl control;
    private Activity activity;
    private HpplayWrapContentHeightViewPager viewPager;
    /**
     * Built in initCasting only when Wi-Fi is connected or the hotspot is on, so it can stay null.
     * Many paths treat a null handler as "skip the UI work". onDestroy nulls it, which also makes
     * connectDevice stop discovery and return.
     */
    private Handler handler = null;
    private DevicePagerAdapter pagerAdapter;
    /**
     * The activity's own copy of the device list. It is replaced as a whole by showDevices or by
     * the cached list, and this same list object is handed to both fragments.
     */
    private List<CastDeviceInfo> deviceList = new ArrayList<CastDeviceInfo>();

    private View searchingLayout;
    private View searchedLayout;
    private View notSearchedLayout;

    private LinearLayout devicePopLayout;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Set by deviceCallback when the user picks a device. It is read by connectDevice, by the play
     * message, by the install dialog and by the pendingInstall IP match.
     */
    private CastDeviceInfo selectedDevice;
    private int screenWidth;
    private int screenHeight;
    private int windowHeight;

    private HpplayListDeviceCallBack deviceCallback;
    private HpplayWindowPlayCallBack playCallback;
    private ConnectStateCallback connectCallback;
    private DeviceSwitchListener switchListener;

    private String playUrl;
    /**
     * 1 after a mirror connects, 2 after a disconnect, and 0 after a failure, as set by
     * MirrorStateListener and MirrorStatusReceiver. Message -3 passes it to the mirror fragment.
     */
    private int mirrorState;
    private int mediaType;
    /**
     * Both values are filled in by connectDevice's package scan, and the install button acts only
     * when both are non-null.
     */
    private String updateUrl = null;
    private String packageName = null;
    private TextView notSearchText;
    private ImageView mirrorImg;
    private ImageView videoImg;
    private TextView videoTx;
    private TextView mirrorTx;

    private MirrorStateListener mirrorCallback;
    private HpplayMirrorFragment mirrorFragment;
    private HpplayVideoFragment videoFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private BroadcastReceiver receiver;
    private CastDeviceServiceCallback serviceCallback;
    /**
     * Read from the start_position extra, defaulting to 0. Only a value above 0 selects the
     * castStartMediaPlay overload that takes a position.
     */
    private int playPosition = 0;
    private boolean wifiConnected;
    /**
     * Set when the user starts a download from the install dialog. The next device list that
     * contains the selected device's IP clears it and retries the push.
     */
    private boolean pendingInstall;
    /**
     * The intent's push mode, defaulting to ALL_PUSH. Only ALL_PUSH shows the tab bar; any other
     * value is forced onto control by updateTitleBar.
     */
    private int pushType;
    private SharedPreferences preferences;

    /**
     * 指示器显示状态切换
     */
    private void updateTabs(int value) {
        // The value 1 highlights the video tab and dims the mirror tab. Any other value, in
        // practice 2, does the reverse.
        try {
            if (value == 1) {
                //视频
                videoImg.setSelected(true);
                videoTx.setTextColor(getResources().getColor(R.color.hpplay_tx_title));
                mirrorImg.setSelected(false);
                mirrorTx.setTextColor(getResources().getColor(R.color.aplha_back_50));
            } else {
                //镜像
                mirrorImg.setSelected(true);
                mirrorTx.setTextColor(getResources().getColor(R.color.hpplay_tx_title));
                videoImg.setSelected(false);
                videoTx.setTextColor(getResources().getColor(R.color.aplha_back_50));
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    private void showToast(String text) {
        try {
            // activity is assigned in initData, so a toast requested before that is dropped. The
            // toast uses the application context and is centred on screen.
            if (activity == null)
                return;
            Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    interface FinishCallback {
        void onFinish();
    }

    /**
     * @return void
     * @Title: showDeviceView
     * @Description: 设备列表回调的设备数据
     */
    private synchronized void showDevices(List<CastDeviceInfo> deviceList) {
        try {
            // The parameter shadows the field. A null argument throws at the size call, before the
            // clear, so the shown list stays as it was and the exception is only logged.
            LeLog.d(TAG, (handler != null) + "----showDeviceView-----" + deviceList.size());
            this.deviceList.clear();
            this.deviceList.addAll(deviceList);
            refreshDeviceList();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * 派送wifi环境和大屏连接状态初始化
     */
    private void initCasting() {
        try {
            // Wi-Fi is checked again here, because initViews ran before it.
            wifiConnected = DeviceUtils.isWifiConnected(getApplicationContext());
            // This is assigned before the network check below, so the activity can be closed
            // through finishCallback even when it returns early.
            finishCallback = new FinishCallback() {
                @Override
                public void onFinish() {
                    try {
                        if (!isFinishing()) {
                            finish();
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
            };
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With no Wi-Fi and the hotspot off, this shows the no-device view and returns from
            // the whole method. handler then stays null, and neither the receiver nor discovery is
            // set up. If notSearchText is null, the check is skipped and setup goes on.
            if ((!wifiConnected) && notSearchText != null) {
                if (!DeviceUtils.isWifiApEnabled(wifiManager)) {
                    if (searchedLayout != null && notSearchedLayout != null) {
                        searchedLayout.setVisibility(View.GONE);
                        notSearchedLayout.setVisibility(View.VISIBLE);
                    }
                    notSearchText.setText(getString(R.string.device_nosearch));
                    return;
                }
            }
            LeLog.d(TAG, screenHeight + "----------------" + screenWidth);

            if (Looper.getMainLooper() != null) {
                // Bound to the main looper, so messages sent from discovery or connection
                // callbacks run their view updates on the UI thread.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 显示搜索到的设备列表
                            case 9:
                                try {
                                    if (searchingLayout != null && devicePopLayout != null) {
                                        LeLog.d(TAG, "------SEARCH_PUSH_DEVICE_POPWINDOW-------" + control.getBrowseDeviceList().size());
                                        devicePopLayout.setVisibility(View.VISIBLE);
                                        searchingLayout.setVisibility(View.GONE);
                                    }
                                    if (videoFragment != null) {

                                        videoFragment.updateDeviceList(deviceList, false);
                                        mirrorFragment.updateDeviceList(deviceList, false);
                                    }
                                    if (pagerAdapter != null)
                                        pagerAdapter.notifyDataSetChanged();
                                    // The pending-install retry runs once: the flag is cleared
                                    // whether or not the selected device's IP is found in the new
                                    // list.
                                    if (pendingInstall) {
                                        pendingInstall = false;
                                        for (CastDeviceInfo element : deviceList) {
                                            if (element.getDeviceIp().equals(selectedDevice.getDeviceIp())) {
                                                setupPushResource();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LeLog.w(TAG, e);
                                }
                                break;
                            // 显示安装对话框
                            case -5:
                                showInstallDialog();
                                break;
                            // 关闭对话框
                            case -6:
                                // Dismisses the popup and drops the reference, so
                                // showInstallDialog builds a fresh popup next time.
                                try {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                        popupWindow = null;
                                    }
                                } catch (Exception e) {
                                    LeLog.w(TAG, e);
                                }
                                break;
                            // 未搜索到设备
                            case -4:
                                if (searchedLayout != null && notSearchedLayout != null) {
                                    searchedLayout.setVisibility(View.GONE);
                                    notSearchedLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            // 更新镜像连接状态
                            case -3:
                                if (mirrorFragment != null)
                                    mirrorFragment.notifyConnectState(mirrorState);
                                break;
                            // 播放地址错误
                            case 8:
                                showToast(getString(R.string.video_url_error));
                                break;
                            // 推送视频
                            case 7:
                                // Connects first and then starts playback. For example, a
                                // start_position extra of 15 takes the first call with the
                                // position, while 0 or a negative value takes the call without
                                // one.
                                LeLog.d(TAG, "----PUSH_VIDEO_TV----" + control.getPushType());
                                try {
                                    control.castConnectDevice(selectedDevice, connectCallback);
                                    if (playPosition > 0) {
                                        control.castStartMediaPlay(new ExecuteResultCallBack() {
                                            @Override
                                            public void onResultDate(Object data, int status) {
                                                // The result is unboxed as a boolean. true gives the
                                                // video page state 1 and false gives 0, and the same
                                                // flag is then reported to playCallback.
                                                boolean isSuccess = (boolean) data;
                                                int connect_state = 1;
                                                if (!isSuccess) {
                                                    connect_state = 0;
                                                }
                                                if (videoFragment != null)
                                                    videoFragment.notifyConnectState(connect_state);
                                                try {
                                                    if (playCallback != null) {
                                                        playCallback.onIsPlaySuccess(isSuccess);
                                                    }
                                                } catch (Exception e) {
                                                    LeLog.w(TAG, e);
                                                }
                                            }
                                        }, 0, playUrl, playPosition, mediaType);
                                    } else {
                                        control.castStartMediaPlay(new ExecuteResultCallBack() {
                                            @Override
                                            public void onResultDate(Object data, int status) {
                                                boolean isSuccess = (boolean) data;
                                                int connect_state = 1;
                                                if (!isSuccess) {
                                                    connect_state = 0;
                                                }
                                                if (videoFragment != null)
                                                    videoFragment.notifyConnectState(connect_state);
                                                try {
                                                    if (playCallback != null) {
                                                        playCallback.onIsPlaySuccess(isSuccess);
                                                    }
                                                } catch (Exception e) {
                                                    LeLog.w(TAG, e);
                                                }
                                            }
                                        }, 0, playUrl, mediaType);
                                    }

                                } catch (Exception e) {
                                    LeLog.w(TAG, e);
                                }

                                break;
                        }
                    }
                };
            }

        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        // The presence of a host play callback decides where mirror state comes from. With a
        // callback, a listener object is passed to castStartMirror. Without one, the two broadcast
        // actions are watched instead, and that receiver is what onDestroy unregisters.
        if (playCallback != null) {
            mirrorCallback = new MirrorStateListener();
        } else {
            receiver = new MirrorStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hpplaysdk.happycast.mirrorsconnected");
            filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
            registerReceiver(receiver, filter);
        }

        try {
            LeLog.d(TAG, "----mBrowsing----" + AppListManager.browsing);
            // The ready flag is raised before the browsing check, on both branches.
            AppListManager.ready = true;
            // When AppListManager is not browsing a fresh discovery is started. Otherwise its
            // cached device list is shown at once, and an empty cache goes straight to the "no
            // device" view.
            if (!AppListManager.browsing) {
                serviceCallback = new CastDeviceServiceCallback() {
                    @Override
                    public void onCastDeviceServiceAvailable(final List<CastDeviceInfo> castDeviceList) {
                        LeLog.i(TAG, "onCastDeviceServiceAvailable castDeviceList size-->" + (castDeviceList == null ? 0 : castDeviceList.size()));
                        // Moves to the UI thread, because showDevices changes views and fragment
                        // lists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LeLog.d(TAG, "onCastDeviceServiceAvailable-->" + castDeviceList);
                                showDevices(castDeviceList);
                            }
                        });
                    }

                    @Override
                    public void onNoneCastDeviceService() {
                        LeLog.d(TAG, "-----onNoneCastDeviceService------");
                        // With no handler, the no-device view is never shown on this path.
                        if (handler != null) {
                            handler.sendEmptyMessage(-4);
                        }
                    }

                };
                control.castServiceDiscovery(getApplicationContext(), serviceCallback);
            } else {
                deviceList.clear();
                // Shows the cached devices at once. Here devicePopLayout and searchingLayout are
                // used without null checks, so a missing view throws and is caught below.
                deviceList.addAll(AppListManager.getInstance().getCastDevices());
                if (!deviceList.isEmpty()) {
                    LeLog.w(TAG, "----initshowDeviceView-----" + deviceList.size());
                    devicePopLayout.setVisibility(View.VISIBLE);
                    searchingLayout.setVisibility(View.GONE);
                    if (videoFragment != null) {
                        videoFragment.updateDeviceList(deviceList, false);
                        mirrorFragment.updateDeviceList(deviceList, false);
                    }
                    if (pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                } else if (searchedLayout != null && notSearchedLayout != null) {
                    searchedLayout.setVisibility(View.GONE);
                    notSearchedLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run before the other init steps. control, preferences and activity are read by
        // initViews, initFragments and initCasting.
        connectCallback = new ConnectStateHandler();
        preferences = getSharedPreferences("hpplay_link", Context.MODE_PRIVATE);
        control = HpplayLinkControl.getInstance();
        playCallback = control.getHpplayWindowPlayCallBack();
        activity = this;
        // The shared status is reset to -1 on entry, and onDestroy resets it again.
        AppListManager.status = -1;

        // playUrl may be null. A video push then ends in message 8, which shows the URL error
        // toast instead of playing.
        playUrl = getIntent().getStringExtra("playurl");
        mediaType = getIntent().getIntExtra("mediaType", HpplayLinkControl.PUSH_VIDEO);
        pushType = getIntent().getIntExtra("pushType", HpplayLinkControl.ALL_PUSH);
        playPosition = getIntent().getIntExtra("start_position", 0);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // windowHeight starts at the screen height. showInstallDialog reads it again before
        // placing the popup.
        windowHeight = screenHeight;
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        LeLog.d(TAG, "---initFragment-----");
        try {
            fragments.clear();
            deviceCallback = new HpplayListDeviceCallBack() {
                @Override
                public void onHpplayDevice(CastDeviceInfo info, int type) {
                    // A pick of type 1 sets control to video-only push, and any other type sets
                    // mirror-only. This choice later decides the branch in connectDevice and
                    // setupPushResource.
                    control.setPushType(type == 1 ? HpplayLinkControl.ONY_PUSH_VIDEO : HpplayLinkControl.ONLY_MIRROR);
                    selectedDevice = info;
                    connectDevice();
                }

                @Override
                public void onHpplayDeviceList(List<CastDeviceInfo> deviceList) {

                }
            };

            switchListener = new DeviceSwitchListener() {
                @Override
                public void onDeviceSwitch(CastDeviceInfo device, boolean isDLNASwitchSucess) {

                    if(videoFragment != null)
                      videoFragment.notifyConnectState(isDLNASwitchSucess ? 1 : 0);

                    // Only a successful DLNA switch shows the toast and goes on as a video pick:
                    // the device is connected and the address pushed. The video page gets state 1
                    // or 0 either way.
                    if(isDLNASwitchSucess){
                        LeLog.i(TAG,"DLNA NAME-->"+device.getDLNADevice().nameString+"---");
                        Toast.makeText(activity,device.getHpplayLinkName()+"连接成功",Toast.LENGTH_SHORT).show();
                        deviceCallback.onHpplayDevice(device, 1);
                    }
                    LeLog.i(TAG,"isDLNASwitchSucess-->"+isDLNASwitchSucess);
                }
            };
            // The current SSID is compared with the one saved under "wifiname". For example, a
            // stored "" against a current "Home" saves "Home" at once with commit, and both
            // fragments are told the network changed.
            String netName =DeviceUtils.getWifiSsid(this);
            boolean netChange = false;
            if (!preferences.getString("wifiname", "").equals(netName)) {
                preferences.edit().putString("wifiname", netName).commit();
                netChange = true;
            }

            // The list order fixes the page indexes: 0 is video and 1 is mirror. setCurrentItem,
            // updateTabs and onClick rely on this order.
            videoFragment = HpplayVideoFragment.newInstance();
            mirrorFragment = HpplayMirrorFragment.newInstance();
            fragments.add(videoFragment);
            fragments.add(mirrorFragment);
            videoFragment.setHpplayDeviceCallBack(deviceCallback, netChange);
            // Only the video fragment gets the connect callback and the DLNA switch listener; the
            // mirror fragment gets the device callback alone.
            videoFragment.setConnectStateCallback(connectCallback);
            videoFragment.setDlnaCallback(switchListener);
            mirrorFragment.setHpplayDeviceCallBack(deviceCallback, netChange);
            pagerAdapter = new DevicePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);

            // The starting page follows control's push type. Only ONLY_MIRROR opens on the mirror
            // page.
            if (control.getPushType() != HpplayLinkControl.ONLY_MIRROR)
                viewPager.setCurrentItem(0);
            else {
                viewPager.setCurrentItem(1);
            }
            pagerAdapter.notifyDataSetChanged();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Views标签初始化
     */
    private synchronized void initViews() {
        try {
            // Reports the opening of the built-in search screen before any view is looked up.
            ReportManager.reportMap("打开自带界面搜索", null);
            wifiConnected = DeviceUtils.isWifiConnected(getApplicationContext());
            devicePopLayout = (LinearLayout) findViewById(R.id.hpplay_window_device_layout);

            findViewById(R.id.content_layout).setOnClickListener(this);
            viewPager = (HpplayWrapContentHeightViewPager) findViewById(R.id.hpplay_listview_viewpager);
            searchingLayout = findViewById(R.id.seaching_device_layout);
            searchedLayout = findViewById(R.id.seacher_device_layout);
            notSearchedLayout = findViewById(R.id.not_seach_device_layout);
            notSearchText = (TextView) findViewById(R.id.not_seach_device_tx);
            // The screen starts in the searching state. The device area stays hidden until a list
            // arrives.
            devicePopLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.hpplay_push_cusre_bt).setOnClickListener(this);
            mirrorImg = (ImageView) findViewById(R.id.hpplay_mirror_img);
            videoImg = (ImageView) findViewById(R.id.hpplay_video_img);
            videoTx = (TextView) findViewById(R.id.hpplay_video_tx);
            mirrorTx = (TextView) findViewById(R.id.hpplay_mirror_tx);
            findViewById(R.id.hpplay_positivebutton).setOnClickListener(this);
            findViewById(R.id.hpplay_back_view).setOnClickListener(this);
            // The pager's type follows the page: 1 for video at index 0 and 2 for mirror at index
            // 1. The listener below keeps it in step after swipes.
            viewPager.setType(1);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pos) {
                    LeLog.i(TAG,"onPageSelected-->"+pos);
                    switch (pos) {
                        case 0:
                            viewPager.setType(1);
                            break;
                        case 1:
                            viewPager.setType(2);
                            break;
                        default:
                            break;
                    }
                }
            });


            LeLog.d(TAG, pushType + "---PushType--" + control.getPushType());
            // Reads control, which initData must already have set. Otherwise the call throws and
            // the exception is only logged.
            updateTitleBar();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    private void showInstallDialog() {
        try {
            if (activity.isFinishing())
                return;
            // If a popup is already showing, it is made non-touchable and the method returns
            // instead of building a second one.
            if (popupView != null && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.setTouchable(false);
                popupWindow.setOutsideTouchable(false);
                return;
            }

            // The width shrinks with the screen: 2560 becomes 2160, 1080 becomes 880, and 720
            // becomes 620. The height (popupWidth / 54) * 32 uses integer division, so 880 gives
            // 16 * 32 = 512.
            int popupWidth = ScreenUtils.getScreenWidth(activity);
            if (popupWidth > 1920) {
                popupWidth -= 400;
            } else if (popupWidth > 1000) {
                popupWidth -= 200;
            } else {
                popupWidth -= 100;
            }
            popupView = View.inflate(activity, R.layout.hpplay_dialog_full_layout, null);
            View install = popupView.findViewById(R.id.hpplay_install_layuot);
            TextView buttonTx = (TextView) popupView.findViewById(R.id.hpplay_dialog_bt_tx);
            int hpplayVersion = selectedDevice.getVersion();
            // Below 30, only an acknowledge button is shown and install is hidden. From 30 to 49,
            // a cancel button is shown and install is enabled. At 50 or above, both are left as
            // the layout inflates them.
            if (selectedDevice.getVersion() < 30) {
                buttonTx.setText(getString(R.string.i_know));
                install.setVisibility(View.GONE);
            } else {
                if (hpplayVersion >= 30 && hpplayVersion < 50) {
                    buttonTx.setText(getString(R.string.cancel));
                    install.setVisibility(View.VISIBLE);
                    install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LeLog.d(TAG, "--OnClickListener----hpplay_install_layuot----------");
                            // The click needs updateUrl and packageName from connectDevice's scan.
                            // Setting pendingInstall makes the next device list retry the push
                            // once the device is listed again.
                            if (selectedDevice != null && updateUrl != null && packageName != null) {
                                AppListManager.getInstance().downloadOtherApp(activity, selectedDevice, updateUrl, packageName);
                                pendingInstall = true;

                            }
                            if (popupWindow != null)
                                popupWindow.dismiss();
                        }
                    });
                }
            }
            buttonTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LeLog.d(TAG, "--OnClickListener----hpplay_dialog_bt_tx----------");
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });


            popupWindow = new PopupWindow(popupView, popupWidth, (popupWidth / 54) * 32);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            windowHeight = ScreenUtils.getScreenHeight(activity);
            // The popup is raised by half the gap between the screen height and the decor view
            // height. For example, 1920 and 1800 give a y offset of -60.
            int mViewHeight = getWindow().getDecorView().getHeight();
            if (!activity.isFinishing())
                popupWindow.showAtLocation(devicePopLayout, Gravity.CENTER, 0, -(windowHeight - mViewHeight) / 2);

            // Clearing both fields on dismiss lets the next call pass the already-showing check
            // and build a new popup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    popupView = null;
                }
            });
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * @return void
     * @Title: connectDevice
     * @Description: 连接即投屏设备并更新连接状态
     */
    private synchronized void connectDevice() {

        // The connect decision runs in a NativeRunnable's doInBackground and reports back to the
        // UI only through handler messages.
        new NativeRunnable(null, 0) {
            @Override
            public Object doInBackground() {
                try {
                    // A null handler means initCasting returned early or onDestroy has run, so
                    // discovery is stopped and nothing is connected.
                    if (handler == null) {
                        control.castServiceStopDiscovery();
                        return null;
                    }
                    // A channel containing "APK" skips the package check entirely: the device is
                    // connected and the push goes ahead.
                    if (selectedDevice.getChannel() != null && selectedDevice.getChannel().contains("APK")) {
                        control.castConnectDevice(selectedDevice, connectCallback);
                        LeLog.d(TAG, "1~~~~~~~setLeboRemote~~~~~~" + control.getPushType());
                        setupPushResource();
                        return null;
                    }
                    LeLog.d(TAG, "----PUSH_VIDEO_TV--INSTALL_DEVICE--");
                    AppListManager appListManager = AppListManager.getInstance();
                    appListManager.loadDeviceApps(getApplicationContext(), selectedDevice);
                    List<UpdatePackageInfo> list = appListManager.getUpdatePackages(getApplicationContext());
                    // Stays -1 when no usable type -1 entry exists, which leads straight to
                    // setupPushResource below.
                    int status = -1;
                    // Only entries of type -1 count, and the last usable one wins: an entry with
                    // a null address or package name is skipped and leaves updateUrl and
                    // packageName as they were.
                    for (int i = 0; i < list.size(); i++) {
                        UpdatePackageInfo info = list.get(i);
                        if (info.getType() == -1) {
                            if (info.getUpdateurl() == null || info.getPackagename() == null) {
                                continue;
                            }
                            updateUrl = info.getUpdateurl();
                            packageName = info.getPackagename();
                            status = appListManager.containsApp(packageName, info.getVersioncode());
                        }
                    }
                    LeLog.d(TAG, control.getPushType() + "----PUSH_VIDEO_TV--INSTALL_DEVICE~~~~" + status);
                    // For example, if containsApp returns 1 for the last usable entry in
                    // video-only mode, message -5 opens the install dialog. In mirror-only mode,
                    // mirroring starts directly. Any other status pushes at once.
                    if (status != 1) {
                        setupPushResource();
                    } else {
                        if (control.getPushType() == HpplayLinkControl.ONY_PUSH_VIDEO || control.getPushType() == HpplayLinkControl.ALL_PUSH) {
                            if (handler != null)
                                handler.sendEmptyMessage(-5);
                        } else {
                            control.castStartMirror(HpplayLinkActivity.this, mirrorCallback);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while loading apps or packages stops discovery as well as
                    // logging the error.
                    control.castServiceStopDiscovery();
                    LeLog.w(TAG, e);
                }
                return null;
            }
        };
    }

    /**
     * @return void
     * @Title: setupPushResource
     * @Description: 处理apk连接成功后的动作
     */
    private void setupPushResource() {
        try {
            LeLog.d(TAG, "-----setPushResource--------" + control.getPushType());
            // Discovery is stopped before either branch. This method is called from connectDevice
            // and from the pending-install retry.
            control.castServiceStopDiscovery();
            if (control.getPushType() == HpplayLinkControl.ONY_PUSH_VIDEO || control.getPushType() == HpplayLinkControl.ALL_PUSH) {
                LeLog.d(TAG, "-----setPushResource--------" + (handler == null));

                if (handler == null)
                    return;
                // Video or all mode only posts a message, so the actual connect and play happen
                // later on the main thread, in message 7.
                if (playUrl == null || TextUtils.isEmpty(playUrl)) {
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(7);
                }

            } else {
                LeLog.d(TAG, "-----setPushResource--------" + "castStartMirror");
                // mirrorCallback is null when there is no host play callback. Mirror state then
                // arrives only through the broadcast receiver.
                control.castStartMirror(HpplayLinkActivity.this, mirrorCallback);
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    public void updateTitleBar() {
        try {
            // In ALL_PUSH mode, the tab bar is shown, the tab matching control's current type is
            // highlighted, and tab clicks are wired. In any other mode, the intent's type
            // overrides control, the bar is hidden, and tab clicks are never wired.
            if (pushType == HpplayLinkControl.ALL_PUSH) {
                findViewById(R.id.hpplay_window_title_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.hpplay_window_title_line).setVisibility(View.VISIBLE);
                if (control.getPushType() == HpplayLinkControl.ONY_PUSH_VIDEO || control.getPushType() == HpplayLinkControl.ALL_PUSH) {
                    updateTabs(1);
                } else if (control.getPushType() == HpplayLinkControl.ONLY_MIRROR) {
                    updateTabs(2);
                }

                findViewById(R.id.hpplay_video_layout).setOnClickListener(this);
                findViewById(R.id.hpplay_mirror_layout).setOnClickListener(this);
            } else {
                control.setPushType(pushType);
                findViewById(R.id.hpplay_window_title_layout).setVisibility(View.GONE);
                findViewById(R.id.hpplay_window_title_line).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Given only to the video fragment, which reports whether a DLNA switch to a device worked.
     */
    public interface DeviceSwitchListener {
        void onDeviceSwitch(CastDeviceInfo device, boolean isDLNASwitchSucess);
    }

    private class MirrorStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in initCasting reach this receiver, so every other
            // action is the disconnect action and sets state 2.
            if ("com.hpplaysdk.happycast.mirrorsconnected".equals(intent.getAction())) {
                if (handler != null)
                    handler.sendEmptyMessage(-3);
                mirrorState = 1;
            } else {
                if (handler != null)
                    handler.sendEmptyMessage(-3);
                mirrorState = 2;
            }
        }

    }

    /**
     * Maps mirror events to mirrorState (1 for connected, 2 for disconnected, 0 for failed) and
     * reports success or failure to the host. The starting event is ignored.
     */
    private class MirrorStateListener implements MirrorStateCallback {

        @Override
        public void onMirrorStarting() {
        }

        @Override
        public void onMirrorConnected() {
            if (handler != null)
                handler.sendEmptyMessage(-3);
            mirrorState = 1;
            if (playCallback != null) {
                playCallback.onIsPlaySuccess(true);
            }
        }

        @Override
        public void onMirrorDisconnected() {
            if (handler != null)
                handler.sendEmptyMessage(-3);
            mirrorState = 2;
            if (playCallback != null) {
                playCallback.onIsPlaySuccess(false);
            }
        }

        @Override
        public void onMirrorFailed() {
            if (handler != null)
                handler.sendEmptyMessage(-3);
            mirrorState = 0;
            if (playCallback != null) {
                playCallback.onIsPlaySuccess(false);
            }
        }

    }

    /**
     * Passes connection results to the host as true or false. Disconnect and connect error both
     * count as not connected, and busy is ignored.
     */
    private class ConnectStateHandler implements ConnectStateCallback {
        @Override
        public void onConnected() {
            if (playCallback != null) {
                playCallback.onIsConnect(true);
            }
        }

        @Override
        public void onDisConnect() {
            if (playCallback != null) {
                playCallback.onIsConnect(false);
            }
        }

        @Override
        public void onConnectError() {
            if (playCallback != null) {
                playCallback.onIsConnect(false);
            }
        }

        @Override
        public void onConnectionBusy() {
        }
    }

    /**
     * 刷新设备列表的显示
     */
    public void refreshDeviceList() {
        try {
            // Swaps the searching view for the device area. It then refreshes both fragments, but
            // only when both exist.
            if (searchingLayout != null && devicePopLayout != null) {
                LeLog.d(TAG, "------SEARCH_PUSH_DEVICE_POPWINDOW-------" + control.getBrowseDeviceList().size());
                devicePopLayout.setVisibility(View.VISIBLE);
                searchingLayout.setVisibility(View.GONE);
            }
            if (videoFragment != null && mirrorFragment != null) {

                videoFragment.updateDeviceList(deviceList, false);
                mirrorFragment.updateDeviceList(deviceList, false);
            }
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
            if (pendingInstall) {
                pendingInstall = false;
                // Retries the push once after an install was started. The flag is cleared even
                // when the selected device's IP is absent, so a later list does not retry.
                for (CastDeviceInfo element : deviceList) {
                    if (element.getDeviceIp().equals(selectedDevice.getDeviceIp())) {
                        setupPushResource();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to control first, whatever its request code, before the
        // default handling.
        control.castStartMirrorResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view and the positive button both just close the activity. The remaining button
        // opens HpplayCusreActivty and closes this one.
        if (id == R.id.hpplay_back_view || id == R.id.hpplay_positivebutton) {
            finish();
        } else if (id == R.id.hpplay_push_cusre_bt) {
            Intent intent = new Intent();
            intent.setClass(this, HpplayCusreActivty.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.hpplay_video_layout) {
            // Tapping the tab already shown does nothing. Otherwise the page switches, and only
            // the newly shown fragment gets true in updateDeviceList.
            if (viewPager != null && viewPager.getCurrentItem() == 0)
                return;
            updateTabs(1);
            viewPager.setCurrentItem(0);
            if (videoFragment != null) {
                videoFragment.updateDeviceList(deviceList, true);
                mirrorFragment.updateDeviceList(deviceList, false);
            }
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        } else if (id == R.id.hpplay_mirror_layout) {
            if (viewPager != null && viewPager.getCurrentItem() == 1)
                return;
            updateTabs(2);
            viewPager.setCurrentItem(1);
            if (videoFragment != null) {
                videoFragment.updateDeviceList(deviceList, false);
                mirrorFragment.updateDeviceList(deviceList, true);
            }
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the inflated layout and later getString
        // calls use it.
        DeviceUtils.initLocale();
        if(DeviceUtils.getLocale()!=null) {
            DeviceUtils.applyLocale(getResources());
        }

        setContentView(R.layout.hpplay_link_main_layout);
        // The order matters: initViews needs control from initData, and initCasting needs the
        // views and fragments made by the two steps before it.
        initData();
        initViews();
        initFragments();
        initCasting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LeLog.d(TAG, "-----onDestroy-------");
        // The host is told the window closed through its callback when one exists. Otherwise a
        // dismiss broadcast is sent.
        if (playCallback != null) {
            playCallback.onHpplayWindowDismiss();
            playCallback = null;
        } else {
            DeviceUtils.sendBroadcast("com.hpplay.window.dismiss");
        }
        // The receiver is registered only when there is no play callback, so it is unregistered
        // only in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        DeviceUtils.setMirrorStateCallback(null);
        AppListManager.status = -1;
        if (control.getHpplayLinkConnectControl() != null)
            control.getHpplayLinkConnectControl().releaseResources();
        connectCallback = null;
        finishCallback = null;
        deviceCallback = null;
        serviceCallback = null;
        mirrorCallback = null;
        fragments = null;
        mirrorFragment = null;
        videoFragment = null;
        try {
            if (handler != null) {
                // Pending messages are dropped so that a queued play or state message cannot run
                // after teardown. The null handler also makes a later connectDevice stop early.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        try {
            LeLog.d(TAG, "onDestroy castServiceStopDiscovery");
            // Discovery is stopped last among the casting calls. A failure here is logged and does
            // not prevent the popup from being dismissed below.
            control.castServiceStopDiscovery();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        try {
            if (popupWindow != null)
                popupWindow.dismiss();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }
}
