/*
 * Shows a help page that reports the phone's current WiFi network and offers three actions: open
 * the system WiFi settings, go back, or pop this page and open a projection popup. The WiFi text
 * is set in initData and set again each time the page becomes visible. The back and settings
 * clicks are wired in initData, and the re-search click in onLazyInitView. Each time the page
 * becomes visible it also switches the status bar to light mode with a white color.
 */
package com.home.projection.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.popwindow.ProjectionPopWindow;
import com.home.projection.util.network.NetworkUtil;

import me.yokeyword.fragmentation.SupportFragment;

public class HelpProjectFragment extends BaseFragment {
    @BindView(R.id.btn_switch_wifi) Button mSwitchWiFiBtn;
    @BindView(R.id.btn_research_device) Button mReSearchBtn;
    @BindView(R.id.iv_help_search_back) ImageView mHelpBackImageView;
    @BindView(R.id.tv_wifi_state) TextView mWiFiStateTextView;
    @BindView(R.id.layout_parent) LinearLayout mPopWindowView;
    /**
     * Replaced by a new popup on each re-search click, so only the latest one is kept.
     */
    private ProjectionPopWindow popWindow;

    public static HelpProjectFragment newInstance() {
        return new HelpProjectFragment();
    }

    /**
     * Picks one of two fixed messages, and only the first one embeds the SSID.
     */
    private void updateWifiState() {
        String ssid = NetworkUtil.getWifiSsid(this.context);
        // A null SSID and the platform's "<unknown ssid>" value both fall through to the
        // not-connected message below.
        if (ssid != null && !"<unknown ssid>".equals(ssid)) {
            mWiFiStateTextView.setText("\u8bf7\u786e\u4fdd\u60a8\u7684\u624b\u673a\u548c\u8bbe\u5907\u8fde\u63a5\u7684\u662f\u300c\u540c\u4e00\u4e2a\u300dWiFi\uff0c\u60a8\u5f53\u524d\u8fde\u63a5\u7684WIFI\u662f\uff1a"
                    + ssid + "\u3002");
            // Returning here keeps the connected message from being overwritten by the one below.
            return;
        }
        mWiFiStateTextView.setText("\u8bf7\u786e\u4fdd\u60a8\u7684\u624b\u673a\u548c\u8bbe\u5907\u8fde\u63a5\u7684\u662f\u300c\u540c\u4e00\u4e2a\u300dWiFi\uff0c\u60a8\u5f53\u524d\u6ca1\u6709\u8fde\u63a5WIFI\u3002");
    }

    private void bindClickListeners() {
        mSwitchWiFiBtn.setOnClickListener(wifiSettingsListener);
        mHelpBackImageView.setOnClickListener(backClickListener);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mReSearchBtn.setOnClickListener(reSearchListener);
    }

    @Override
    protected void initData() {
        updateWifiState();
        bindClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_help;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        updateWifiState();
        // The status bar calls run only on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper.getInstance().setStatusBarLightMode(HelpProjectFragment.this.getActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(HelpProjectFragment.this.getActivity().getWindow(), Color.WHITE);
        }
    }

    /**
     * Listener fields are set when the fragment is constructed, so they are non-null by the time
     * initData or onLazyInitView attaches them.
     */
    private View.OnClickListener wifiSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system WiFi screen.
            HelpProjectFragment.this.context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    };
    private View.OnClickListener reSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new popup's host is the fragment beneath this page (the last one hidden in its
            // manager), which is shown again once this page is popped.
            SupportFragment host = null;
            for (Fragment fragment : HelpProjectFragment.this.getFragmentManager().getFragments()) {
                // If no fragment is hidden, host stays null and null is passed to the popup. A
                // hidden fragment that is not a SupportFragment makes this cast throw.
                if (fragment.isHidden()) host = (SupportFragment) fragment;
            }
            // pop() is called before the popup is built, and the popup still anchors to this
            // page's mPopWindowView below.
            HelpProjectFragment.this.pop();
            HelpProjectFragment.this.popWindow = new ProjectionPopWindow(HelpProjectFragment.this.getMainActivity(), host);
            HelpProjectFragment.this.popWindow.setWindowAlpha(0.5f);
            // The popup sits at the bottom of mPopWindowView's window with no offset.
            HelpProjectFragment.this.popWindow.showAtLocation(HelpProjectFragment.this.mPopWindowView, Gravity.BOTTOM, 0, 0);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only pops this page, and unlike re-search it opens no popup.
            HelpProjectFragment.this.pop();
        }
    };
}
