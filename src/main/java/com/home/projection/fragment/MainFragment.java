/*
 * Hosts the main screen, where four tab fragments share the main_content container and a bottom
 * bar of four tab layouts switches between them. A separate TV icon opens the projection popup
 * anchored to that bar. Tab indices 0 to 3 map to move, photo, music and user in the fragments
 * list, both icon arrays and tabLayouts alike, so all four must keep the same order. initViews
 * fetches the cast manager, which onSupportVisible and onDestroy later use to clear or disconnect
 * the selected device. initData builds the fragments and then the tabs.
 */
package com.home.projection.fragment;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.fragment.move.MoveFragment;
import com.home.projection.fragment.music.MusicFragment;
import com.home.projection.fragment.photo.PhotoMainFragment;
import com.home.projection.fragment.user.UserFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.popwindow.ProjectionPopWindow;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.iv_bottom_tab_move) ImageView mTabMoveImageView;
    @BindView(R.id.iv_bottom_tab_photo) ImageView mTabPhotoImageView;
    @BindView(R.id.iv_bottom_tab_device_tv) ImageView mTabDeviceTvImageView;
    @BindView(R.id.iv_bottom_tab_music) ImageView mTabMusicImageView;
    @BindView(R.id.iv_bottom_tab_game) ImageView mTabGameImageView;
    @BindView(R.id.ll_bottom) LinearLayout mPopWindowView;
    @BindView(R.id.layout_move) LinearLayout mMoveLayout;
    @BindView(R.id.layout_photo) LinearLayout mPhotoLayout;
    @BindView(R.id.layout_music) LinearLayout mMusicLayout;
    @BindView(R.id.layout_user) LinearLayout mUserLayout;

    private CastDeviceManager castManager;
    private ProjectionPopWindow popWindow;
    /**
     * Tracks the shown tab fragment so switchFragment knows which one to hide. It starts as the
     * move fragment.
     */
    private SupportFragment currentFragment;
    private LinearLayout[] tabLayouts = null;
    private MoveFragment moveFragment;
    private PhotoMainFragment photoFragment;
    private MusicFragment musicFragment;
    private UserFragment userFragment;
    private List<SupportFragment> fragments;

    /**
     * Indexed in parallel with tabLightIcons and tabLayouts, and its length drives selectTab's
     * loop.
     */
    private static int tabNormalIcons[] = {
            R.drawable.tabbar_movie_normal,
            R.drawable.tabbar_photo_normal,
            R.drawable.tabbar_music_normal,
            R.drawable.tabbar_user_normal
    };

    private static int tabLightIcons[] = {
            R.drawable.tabbar_movie_light,
            R.drawable.tabbar_photo_light,
            R.drawable.tabbar_music_light,
            R.drawable.tabbar_user_light
    };

    /**
     * Gives the tab at index its light icon and the main color, and every other tab its normal
     * icon and the third_text_hui color; for index 2, only the music tab lights up. Each tab
     * layout must hold an ImageView at child 0 and a TextView at child 1, or the casts throw.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabNormalIcons.length; i++) {
            if (i == index) {
                ((ImageView) tabLayouts[i].getChildAt(0)).setImageResource(tabLightIcons[i]);
                ((TextView) tabLayouts[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.color_main));
            } else {
                ((ImageView) tabLayouts[i].getChildAt(0)).setImageResource(tabNormalIcons[i]);
                ((TextView) tabLayouts[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.third_text_hui));
            }
        }
    }

    private void switchFragment(int index) {
        // Shows the chosen fragment and hides the current one. Going from move to photo (index 1)
        // shows photoFragment, hides moveFragment and makes photo current. Tapping the current tab
        // passes the same fragment as both arguments and leaves currentFragment unchanged.
        showHideFragment(this.fragments.get(index), this.currentFragment);
        if (this.currentFragment != this.fragments.get(index)) {
            this.currentFragment = this.fragments.get(index);
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    private void initFragments() {
        // The add order below fixes the tab indices that switchFragment and onClick rely on.
        this.fragments = new ArrayList<>();
        this.moveFragment = MoveFragment.newInstance();
        this.photoFragment = PhotoMainFragment.newInstance();
        this.musicFragment = MusicFragment.newInstance();
        this.userFragment = UserFragment.newInstance();
        this.currentFragment = this.moveFragment;
        this.fragments.add(this.moveFragment);
        this.fragments.add(this.photoFragment);
        this.fragments.add(this.musicFragment);
        this.fragments.add(this.userFragment);
        // Show position 0 makes the move fragment appear first, matching currentFragment and the
        // selectTab(0) call in initTabs.
        loadMultipleRootFragment(R.id.main_content, 0,
                this.moveFragment,
                this.photoFragment,
                this.musicFragment,
                this.userFragment);
    }

    private void initTabs() {
        this.tabLayouts = new LinearLayout[] {
                mMoveLayout, mPhotoLayout, mMusicLayout, mUserLayout
        };
        // tabLayouts must be filled before selectTab runs, because selectTab indexes into it.
        this.selectTab(0);
        this.mMoveLayout.setOnClickListener(this);
        this.mPhotoLayout.setOnClickListener(this);
        this.mMusicLayout.setOnClickListener(this);
        this.mUserLayout.setOnClickListener(this);
        this.mTabDeviceTvImageView.setOnClickListener(this.deviceTvClickListener);
    }

    @Override
    protected void initViews() {
        castManager = CastDeviceManager.getInstance();
    }

    public void showFragment(SupportFragment fragment) {
        // Pushes the given fragment as a new page through start rather than as a tab.
        start(fragment);
    }

    @Override
    protected void initData() {
        initFragments();
        initTabs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Passes false here, unlike true on the help page, and uses the main color instead of
            // white.
            StatusBarHelper.getInstance().setStatusBarLightMode(MainFragment.this.getActivity().getWindow(), false);
            StatusBarHelper.getInstance().setStatusBarColor(MainFragment.this.getActivity().getWindow(), context.getResources().getColor(R.color.color_main));
        }
        // When the manager reports no device list at all, any selected device is cleared; an empty
        // but non-null list leaves the selection as it is.
        if (castManager.getDevices() == null) {
            castManager.setSelectedDevice(null);
        }
    }

    @Override
    public void onClick(View v) {
        // An id other than the four tab layouts would keep 0 and select the move tab, but only
        // those four layouts register this listener here.
        int index = 0;
        switch (v.getId()) {
            case R.id.layout_move:
                index = 0;
                break;
            case R.id.layout_photo:
                index = 1;
                break;
            case R.id.layout_music:
                index = 2;
                break;
            case R.id.layout_user:
                index = 3;
                break;
        }
        this.selectTab(index);
        this.switchFragment(index);
    }

    private View.OnClickListener deviceTvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the help page, the popup's host here is this fragment itself, and the popup
            // anchors to the bottom bar.
            MainFragment.this.popWindow = new ProjectionPopWindow(MainFragment.this.getMainActivity(), MainFragment.this);
            MainFragment.this.popWindow.setWindowAlpha(0.5f);
            MainFragment.this.popWindow.showAtLocation(MainFragment.this.mPopWindowView, Gravity.BOTTOM, 0, 0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the cast link before clearing the selection when the main screen is
        // destroyed.
        this.castManager.getLinkControl().castDisconnectDevice();
        this.castManager.setSelectedDevice(null);
    }
}
