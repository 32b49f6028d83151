/*
 * Shows the category tabs for one resource type, passed in as the "res_type" argument and also
 * shown as the title. initViews makes the presenter and reads the type, then initData chooses
 * network or cache loading and wires the back controls. The pager is built only in onDismiss. It
 * reads the presenter repository's content map for that type, takes the categories of the matching
 * entry and makes one SimpleChannelFragment page per category. onShow and onHide toggle the
 * loading view, an auth result forces a network load, and onPause clears the presenter cache.
 */
package com.home.projection.fragment.move;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.home.projection.R;
import com.home.projection.adapter.ChannelTabFragmentAdapter;
import com.home.projection.base.BaseFragment;
import com.home.projection.presenter.ChannelPresenter;
import com.home.projection.entity.CategoryEntity;
import com.home.projection.entity.ContentEntity;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.util.NetworkUtils;
import com.home.projection.view.overlay.ProjectionAuthListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment implements ProjectionAuthListener {
    @BindView(R.id.iv_channel_list_back)
    ImageView mBackImageView;
    @BindView(R.id.tv_channel_list)
    TextView mChannelTextView;
    @BindView(R.id.layout_channel_list_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.vp_channel_list_tab)
    ViewPager mViewPager;
    @BindView(R.id.loadingView)
    LinearLayout mLoadingView;

    private ChannelTabFragmentAdapter tabAdapter;
    private String[] tabTitles;
    private List<CategoryEntity> categories = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    private ChannelPresenter presenter;
    private String resType;

    /**
     * Stores the type under "res_type", the key initViews reads back.
     */
    public static ChannelFragment newInstance(String resType){
        Bundle bundle = new Bundle();
        bundle.putString("res_type", resType);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Online with no cache, the channels load from the network. Online with a cache, or offline in
     * any case, they load from the cache. The branch depends only on the network check and
     * presenter.hasCache(), and onPause calls presenter.clearCache().
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(context)){
            if (!presenter.hasCache()) {
                presenter.loadChannels();
            }else {
                presenter.loadFromCache();
            }
        }else {
            presenter.loadFromCache();
        }
    }

    private void bindClickListeners() {
        mBackImageView.setOnClickListener(clickListener);
        mChannelTextView.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews() {
        // The presenter must exist before initData runs, since loadData and onDismiss both use it.
        presenter = new ChannelPresenter(this, context);
        Bundle bundle = getArguments();
        // The type is read from the arguments only while unset, so a repeated initViews keeps the
        // first value and does not set the title again.
        if (resType == null) {
            resType = bundle.getString("res_type");
            mChannelTextView.setText(resType);
        }
    }

    @Override
    public void onAuthResult(String resCode, String resMsg) {
        presenter.loadChannels();
    }

    @Override
    protected void initData() {
        loadData();
        bindClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_channel;
    }

    @Override
    public void onShow() {
        // The null check covers calls made while the views are not bound.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Dark status bar icons on a white bar are applied only from KitKat up; older devices keep
        // the base setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(), Color.WHITE);
        }
    }

    @Override
    public void onHide() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss() {
        // Returns with the pager untouched when there is no content map, no entry for this type,
        // or no categories.
        if (presenter.getRepository().getContentMap() == null) return;
        List<ContentEntity> entities = presenter.getRepository().getContentMap().get(resType);
        if (entities == null || entities.size() == 0) return;
        // The loop does not break, so when several entries carry the type label, the last one's
        // categories win. If none match, categories keeps its earlier value.
        for (ContentEntity entity:entities) {
            if ("类型".equals(entity.getContentType())) {
                categories = entity.getCategories();
            }
        }
        if (categories == null || categories.size() == 0) return;
        // Pages and titles are index-aligned: three categories give three SimpleChannelFragment
        // pages with titles at positions 0 to 2. A later call starts a new page list.
        fragments = new ArrayList<>();
        tabTitles = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            SimpleChannelFragment channelFragment = SimpleChannelFragment.newInstance(categories.get(i));
            fragments.add(channelFragment);
            tabTitles[i] = categories.get(i).getCategory();
        }
        if (tabTitles == null) return;
        // Pages are nested in this fragment, so the adapter uses the child fragment manager.
        tabAdapter = new ChannelTabFragmentAdapter(getChildFragmentManager(), fragments, tabTitles);
        mViewPager.setAdapter(tabAdapter);
        // Up to five pages on each side of the current one stay alive instead of being recreated
        // on swipe.
        mViewPager.setOffscreenPageLimit(5);
        // The tab strip gets the same titles array as the adapter, so tab i and page i match.
        mTabLayout.setViewPager(mViewPager, tabTitles);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause(), so every pause drops the cache that loadData checks with
        // hasCache().
        presenter.clearCache();
    }

    /**
     * Shared by the back icon and the title; both pop this fragment off the stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pop();
        }
    };
}
