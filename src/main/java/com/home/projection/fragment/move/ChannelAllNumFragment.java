/*
 * Shows all streams of a ChannelEntity passed under "channel_stream", next to an ad area and back
 * controls. For the 电视剧 resType they appear as a four-column grid, and for any other as a
 * single-column list. initViews creates the presenters and reads the argument; initData then
 * builds the adapter from the fields it set, requests the ad and wires the listeners. A tap
 * highlights the row and goes to playStream, which either opens ProjectionPopWindow to choose a
 * device or pushes the stream URL as video. onShow and onHide toggle the ad area, and onDestroy
 * releases the ad.
 */
package com.home.projection.fragment.move;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.StreamNumberAdapter;
import com.home.projection.adapter.StreamOtherAdapter;
import com.home.projection.base.BaseFragment;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.StreamEntity;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.popwindow.ProjectionPopWindow;
import com.home.projection.presenter.GDTPresenter;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.view.ZView.MoveGridView;
import com.home.projection.view.overlay.OverlayView;
import com.home.projection.view.overlay.VisibilityListener;
import com.hpplay.link.HpplayLinkControl;

import java.util.List;

public class ChannelAllNumFragment extends BaseFragment implements OverlayView, VisibilityListener {

    @BindView(R.id.iv_all_channel_back)
    ImageView mAllBackImageView;

    @BindView(R.id.tv_all_channel)
    TextView mAllNumberTextView;

    @BindView(R.id.gv_all_channel_number)
    MoveGridView mMoveGridView;

    @BindView(R.id.layout_move_all_ad)
    FrameLayout mChannelAllAdLayout;

    @BindView(R.id.layout_parent)
    LinearLayout mPopWindowView;

    /**
     * Stays null when the argument or its resType is missing; setupAdapter then skips building any
     * adapter.
     */
    private List<StreamEntity> streams;
    /**
     * Only one of numberAdapter and streamAdapter is created, chosen by resType in setupAdapter;
     * the other stays null.
     */
    private StreamNumberAdapter numberAdapter;
    private String resType;
    private ChannelEntity channel;
    private ProjectionPresenter player;
    private CastDeviceManager projectionManager;
    private HpplayLinkControl linkControl;
    private StreamOtherAdapter streamAdapter;
    private ProjectionPopWindow popWindow;
    private GDTPresenter adPresenter;

    /**
     * The key must match the one initViews reads back with getSerializable.
     */
    public static ChannelAllNumFragment newInstance(ChannelEntity entity) {

        Bundle args = new Bundle();
        args.putSerializable("channel_stream", entity);

        ChannelAllNumFragment fragment = new ChannelAllNumFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no selected device, a picker opens for this channel and position and nothing is cast.
     */
    private void playStream(int position) {

        // The URL is read before the device check, so position must already be a valid index into
        // streams even when the picker opens.
        String url = streams.get(position).getUrl();

        // No device selected yet: let the user pick one
        if (projectionManager.getSelectedDevice() == null) {

            popWindow = new ProjectionPopWindow(getMainActivity(), this);

            popWindow.setChannel(channel, position);

            popWindow.setWindowAlpha(0.5f);

            popWindow.showAtLocation(mPopWindowView, Gravity.BOTTOM, 0, 0);

            return;

        }

        // A null URL only skips the cast.
        if (url == null) {
            return;
        }

        player.castMedia(linkControl, url, HpplayLinkControl.PUSH_VIDEO);

    }

    /**
     * Loads an ad for a fixed position id; getContainer exposes mChannelAllAdLayout through
     * OverlayView.
     */
    private void startAd() {
        adPresenter.loadAd("YOUR_ALL_CHANNEL_AD_POSITION_ID");
    }

    private void setupAdapter() {

        if (streams == null) {
            return;
        }

        // Calling equals on the literal keeps a null resType from throwing; it falls through to
        // the list layout.
        if ("电视剧".equals(resType)) {

            setupNumberAdapter();

        } else {

            setupStreamAdapter();

        }
    }

    private void setupNumberAdapter() {

        numberAdapter = new StreamNumberAdapter(streams, context);

        // Four columns: twelve entries, for example, form three rows.
        mMoveGridView.setNumColumns(4);

        mMoveGridView.setAdapter(numberAdapter);

    }

    private void setupStreamAdapter() {

        streamAdapter = new StreamOtherAdapter(streams, context);

        mMoveGridView.setNumColumns(1);

        mMoveGridView.setBackgroundColor(context.getResources().getColor(R.color.move_background));

        // Spacing is in pixels; with the move_background colour set on the grid, the gaps between
        // rows show that colour.
        mMoveGridView.setHorizontalSpacing(2);

        mMoveGridView.setVerticalSpacing(2);

        mMoveGridView.setAdapter(streamAdapter);

    }

    private void bindListeners() {

        mAllBackImageView.setOnClickListener(backClickListener);

        mAllNumberTextView.setOnClickListener(backClickListener);

        mMoveGridView.setOnItemClickListener(itemClickListener);

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Must branch the same way as setupAdapter, since only the adapter built there is
            // non-null.
            if ("电视剧".equals(resType)) {

                numberAdapter.setSelectedPosition(position);

                numberAdapter.notifyDataSetChanged();

            } else {

                streamAdapter.setSelectedPosition(position);

                streamAdapter.notifyDataSetChanged();

            }

            // Called after the highlight changes, so the row stays selected even when the picker
            // opens or the URL is null and nothing is cast.
            playStream(position);

        }
    };

    /**
     * Returns early on a missing argument or resType, leaving channel-derived fields null, but the
     * presenters and linkControl are always set first.
     */
    @Override
    protected void initViews() {

        player = new ProjectionPresenter(this);

        adPresenter = new GDTPresenter(this, context);

        projectionManager = CastDeviceManager.getInstance();

        linkControl = projectionManager.getLinkControl();

        channel = (ChannelEntity) getArguments().getSerializable("channel_stream");

        if (channel == null) {
            return;
        }

        resType = channel.getResType();

        if (resType == null) {
            return;
        }

        streams = channel.getStreams();

    }

    /**
     * Expects the fields set by initViews: setupAdapter reads streams and resType, and startAd
     * uses adPresenter.
     */
    @Override
    protected void initData() {

        setupAdapter();

        startAd();

        bindListeners();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_channel_number;
    }

    @Override
    public void onShow() {

        // The null check covers calls that arrive while the ad layout field is not bound.
        if (mChannelAllAdLayout != null) {
            mChannelAllAdLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Status bar styling runs on every visibility change and only on API 19 (KitKat) or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(), Color.WHITE);

        }

    }

    /**
     * The VisibilityListener enter and exit callbacks are empty here.
     */
    @Override
    public void onEnter() {

    }

    @Override
    public void onHide() {

        if (mChannelAllAdLayout != null) {
            mChannelAllAdLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public FrameLayout getContainer() {
        return mChannelAllAdLayout;
    }

    /**
     * Releases the ad requested in startAd.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        adPresenter.destroyAd();
    }
}
