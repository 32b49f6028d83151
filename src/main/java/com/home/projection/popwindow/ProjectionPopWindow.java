/*
 * Shows a full-screen popup that lists cast devices, lets the user pick one to connect to, and
 * offers help, back and return-to-playback actions. The constructor inflates the layout, binds the
 * views and wires the listeners. After 100 ms it loads the banner and builds the device adapter.
 * The device data and the current selection live in the shared CastDeviceManager: the saved
 * selection is shown at once, and the manager's full list replaces it 5 seconds later. Callers set
 * the source type and a movie or channel with its play position before the user taps. Dismissing
 * restores the activity window alpha to 1.0.
 */
package com.home.projection.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.home.projection.R;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.adapter.HpplayDeviceListAdapter;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.MoveEntity;
import com.home.projection.fragment.HelpProjectFragment;
import com.home.projection.fragment.MainFragment;
import com.home.projection.fragment.move.PlayChannelFragment;
import com.home.projection.fragment.move.PlayMoveFragment;
import com.home.projection.util.network.NetworkUtil;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.link.HpplayLinkControl;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 展示可连接设备pop window
 */
public class ProjectionPopWindow extends PopupWindow {

    @BindView(R.id.layout_ad_banner)
    LinearLayout mBannerLayout;
    @BindView(R.id.layout_projection)
    LinearLayout mProjectionParent;
    @BindView(R.id.lv_pop_hpplay_device)
    ListView mListView;
    @BindView(R.id.iv_help_image)
    ImageView mHelpImageView;
    @BindView(R.id.iv_back)
    ImageView mBackImageView;
    @BindView(R.id.layout_phone_info)
    LinearLayout mPhoneInfoLayout;
    @BindView(R.id.tv_phone_name)
    TextView mPhoneNameTextView;

    /**
     * Created only in the delayed init, so it and linkControl stay null for the first 100 ms after
     * construction.
     */
    private HpplayDeviceListAdapter adapter;
    /**
     * Reused buffer that each refresh clears and refills; the delayed runnable reads whatever it
     * holds when it runs.
     */
    private List<CastDeviceInfo> deviceList = new ArrayList<>();
    private CastDeviceInfo selectedDevice;
    private HpplayLinkControl linkControl;
    private CastDeviceManager deviceManager;
    private Handler handler;
    private LayoutInflater inflater;
    private Activity activity;
    private SupportFragment fragment;
    private MoveEntity moveEntity;
    private ChannelEntity channelEntity;
    /**
     * Shared by setChannel and setMove, so the later call's position wins.
     */
    private int playPosition;
    /**
     * A value of 1 routes the help page through the parent MainFragment; any other value starts it
     * from the hosting fragment.
     */
    private int sourceType;

    public ProjectionPopWindow(Activity activity, SupportFragment fragment) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
        // Bound to the main looper so every delayed post touches views on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.deviceManager = CastDeviceManager.getInstance();
        initView(activity);
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        View contentView = inflater.inflate(R.layout.popwindow_projection_device, null);
        contentView.setFocusable(true);
        setContentView(contentView);
        // Fills the @BindView fields, so it must run before setPhoneName and bindListeners, which
        // use them.
        ButterKnife.bind(this, contentView);
        setFocusable(true);
        setClippingEnabled(false);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A fully transparent background drawable, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(dismissListener);
        setAnimationStyle(R.style.ScreenPopWindow);
        setPhoneName();
        bindListeners();
        // Banner and device list are deferred 100 ms and run on the main thread after the window
        // setup finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
                initDeviceList();
            }
        }, 100);
    }

    /**
     * 初始化设备列表
     */
    private void initDeviceList() {
        // Connections go through the manager's shared link control rather than a new one.
        linkControl = deviceManager.getLinkControl();
        adapter = new HpplayDeviceListAdapter(activity);
        mListView.setAdapter(adapter);
        refreshDeviceList();
    }

    /**
     * 设置手机名称
     */
    private void setPhoneName() {
        String phoneName = NetworkUtil.getPhoneName();
        // On a null name the text view keeps whatever the layout gives it.
        if (phoneName == null) {
            return;
        }
        mPhoneNameTextView.setText(phoneName);
    }

    /**
     * load banner ad
     */
    private void loadBannerAd() {
        BannerView ad = new BannerView(activity, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID"); // 新建 banner
        ad.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                Log.e("ProjectionPopWindow", "onADReceiv");
                // The container is only made visible once an ad arrives; on failure it stays as
                // the layout left it and only the error code is logged.
                mBannerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e("ProjectionPopWindow", "onNoAD" + adError.getErrorCode());
            }
        });
        ad.setRefresh(30);
        ad.loadAD();
        // The banner is added at once, before any ad is received, so it is in place when one
        // arrives.
        mBannerLayout.addView(ad); // 将它添加到 View 结构中去
    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        mHelpImageView.setOnClickListener(helpClickListener);
        mListView.setOnItemClickListener(itemClickListener);
        mBackImageView.setOnClickListener(backClickListener);
        mPhoneInfoLayout.setOnClickListener(phoneInfoClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The list position maps straight to the adapter's rows (the devices on screen), so an
            // empty list has nothing to connect to.
            if (adapter.getCount() == 0) {
                return;
            }
            selectedDevice = (CastDeviceInfo) adapter.getItem(i);
            // Stored in the manager so later refreshes, and other screens using the manager, can
            // find the current selection.
            deviceManager.setSelectedDevice(selectedDevice);
            linkControl.castConnectDevice(selectedDevice, null);
            // Highlights the tapped row; the connection result is not awaited.
            adapter.setSelectedPosition(i);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 刷新设备列表
     */
    public void refreshDeviceList() {
        deviceList.clear();
        // With a saved selection, the list first shows just that one device, highlighted at size -
        // 1 = 0.
        if (deviceManager.getSelectedDevice() != null) {
            deviceList.add(deviceManager.getSelectedDevice());
            if (deviceList.size() != 0) {
                adapter.setDevices(deviceList);
                adapter.setSelectedPosition(deviceList.size() - 1);
                adapter.notifyDataSetChanged();
            }
        }
        // Replaced by a snapshot of the manager's known devices, which the adapter shows only when
        // the delayed post runs.
        deviceList.clear();
        deviceList.addAll(deviceManager.getDevices());
        // After 5000 ms a non-empty list replaces the adapter data. For example, with devices [A,
        // B, C] and B selected, indexOf gives position 1; with no selection, or one missing from
        // the list, it gives -1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceList.size() > 0) {
                    adapter.setDevices(deviceList);
                    adapter.setSelectedPosition(deviceList.indexOf(deviceManager.getSelectedDevice()));
                    adapter.notifyDataSetChanged();
                }
            }
        }, 5000);
    }

    /**
     * 窗口关闭回调
     */
    private OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // Undoes any dimming the caller applied to the activity window while the popup was
            // shown.
            setWindowAlpha(1.0f);
        }
    };

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window, not to the popup.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // Source type 1 requires the parent fragment to be a MainFragment, or the cast fails.
            if (sourceType == 1) {
                ((MainFragment) fragment.getParentFragment()).showFragment(HelpProjectFragment.newInstance());
                return;
            }
            fragment.start(HelpProjectFragment.newInstance());
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            setWindowAlpha(1.0f);
        }
    };

    private View.OnClickListener phoneInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // The checks are independent: if both a movie and a channel were set, both play
            // fragments are started, movie first.
            if (moveEntity != null) {
                fragment.start(PlayMoveFragment.newInstance(moveEntity, playPosition));
            }
            if (channelEntity != null) {
                fragment.start(PlayChannelFragment.newInstance(channelEntity, playPosition));
            }
        }
    };

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Does not clear moveEntity, so an earlier setMove still takes effect on the phone-info tap.
     */
    public void setChannel(ChannelEntity channel, int playPosition) {
        channelEntity = channel;
        this.playPosition = playPosition;
    }

    public void setMove(MoveEntity move, int playPosition) {
        moveEntity = move;
        this.playPosition = playPosition;
    }
}
