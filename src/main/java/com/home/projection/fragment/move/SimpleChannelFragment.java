/*
 * Shows the channels of one CategoryEntity in a grid and, on a tap, asks the parent fragment to
 * open a ChannelDetailFragment for that channel. The category comes in through the arguments and
 * is read in initViews; setupGrid builds a ChannelGridAdapter over its channel list, and the item
 * listener indexes that same list, so grid positions map directly to entries.
 */
package com.home.projection.fragment.move;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.ChannelGridAdapter;
import com.home.projection.base.BaseFragment;
import com.home.projection.entity.CategoryEntity;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.view.ZView.MoveGridView;

import java.util.ArrayList;
import java.util.List;

public class SimpleChannelFragment extends BaseFragment {

    @BindView(R.id.gv_channel_simple)
    MoveGridView mSimpleGridView;

    private ChannelGridAdapter gridAdapter;
    private List<ChannelEntity> channels = new ArrayList<>();
    /**
     * Read from the arguments only while still null, so a recreated view keeps the category loaded
     * the first time.
     */
    private CategoryEntity category;

    public static SimpleChannelFragment newInstance(CategoryEntity category) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_type", category);
        SimpleChannelFragment simpleFragment = new SimpleChannelFragment();
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    private void setupGrid() {
        channels = category.getChannels();
        // A null or empty list leaves the grid without an adapter; bindItemClick still attaches
        // the listener, which then has no items to fire for.
        if (channels == null) return;
        if (channels.size() == 0) return;
        gridAdapter = new ChannelGridAdapter(channels, context);
        mSimpleGridView.setAdapter(gridAdapter);
    }

    /**
     * 设置Grid各视频点击事件
     */
    private void bindItemClick() {
        mSimpleGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initViews() {
        // getArguments is used without a null check, so the fragment needs to come from
        // newInstance.
        Bundle bundle = getArguments();
        if (category == null)
            category = (CategoryEntity) bundle.getSerializable("category_type");
    }

    @Override
    protected void initData() {
        setupGrid();
        bindItemClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_channel;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i comes from the grid built over channels, so it indexes that same list; a
            // channel lacking a source or a URL is ignored.
            String channelFrom = channels.get(i).getChannelFrom();
            String channelUrl = channels.get(i).getChannelUrl();

            ChannelEntity channel = channels.get(i);

            if (channelFrom == null) return;
            if (channelUrl == null) return;
            if (channel == null) return;

            // The tap is passed up: the parent must be a BaseFragment, and its start pushes the
            // detail page.
            BaseFragment channelFragment = (BaseFragment) getParentFragment();//向上传递
            channelFragment.start(ChannelDetailFragment.newInstance(channel));
        }
    };
}
