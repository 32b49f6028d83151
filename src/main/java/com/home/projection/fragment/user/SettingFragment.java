/*
 * Settings screen with rows that open ScanFragment, sign out, or go back. initViews builds the
 * sign-out Intent and reads the access token object once, and every onResume check reuses that
 * same object. Tapping sign-out only broadcasts signout_intent and pops this screen; this class
 * clears no token itself.
 */
package com.home.projection.fragment.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.manager.WeiboAuthManager;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Opens the scan settings and offers sign-out. The sign-out row is shown only while
 * mAccessTokenStore.isSessionValid() returns true.
 */
public class SettingFragment extends BaseFragment {

    @BindView(R.id.layout_scan)
    LinearLayout mScanLayout;

    @BindView(R.id.iv_item_back)
    ImageView mBackImageView;

    @BindView(R.id.layout_signout)
    LinearLayout mSignOutLayout;

    private WeiboAuthManager mAccountManager;
    /**
     * Assigned in initViews and dereferenced in onResume, so initViews must have run before the
     * first resume.
     */
    private Oauth2AccessToken mAccessTokenStore;
    private Intent mSignOutIntent;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private View.OnClickListener mScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pushes ScanFragment on top of this screen; this screen stays beneath it.
            start(ScanFragment.newInstance());
        }
    };

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    private View.OnClickListener mSignOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Receivers get the action signout_intent with the extra signout_flag set to flag.
            // pop() then closes settings straight away.
            mSignOutIntent.putExtra("signout_flag", "flag");
            context.sendBroadcast(mSignOutIntent);
            pop();
        }
    };

    private void bindListeners() {
        mScanLayout.setOnClickListener(mScanClickListener);
        mBackImageView.setOnClickListener(mBackClickListener);
        mSignOutLayout.setOnClickListener(mSignOutClickListener);
    }

    @Override
    protected void initViews() {
        mSignOutIntent = new Intent("signout_intent");
        mAccountManager = WeiboAuthManager.getInstance();
        mAccessTokenStore = AccessTokenKeeper.readAccessToken(context);
    }

    @Override
    protected void initData() {
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * Public, so other code can toggle the row; the next onResume sets it again from the token.
     */
    public void hideSignOut() {
        mSignOutLayout.setVisibility(View.GONE);
    }

    public void showSignOut() {
        mSignOutLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // The sign-out row's visibility is worked out again from mAccessTokenStore.isSessionValid()
        // on every resume.
        super.onResume();
        if (mAccessTokenStore.isSessionValid()) {
            showSignOut();
        }
        else {
            hideSignOut();
        }
    }
}
