/*
 * Lists every stream of one MoveEntity, passed as the "move_stream" argument, and casts the stream
 * the user taps. initViews reads the entity, its category name and its streams, and sets up the
 * projection presenter, the ad presenter and the device link. initData then fills the grid, loads
 * an ad and wires the clicks. The category picks the layout: the fixed series label gives a
 * four-column grid, and anything else a one-column list. The ad layout is shown or hidden by
 * onShow and onHide, handed out through getContainer, and the ad is destroyed in onDestroy.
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
import com.home.projection.presenter.GDTPresenter;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.entity.MoveEntity;
import com.home.projection.entity.StreamEntity;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.popwindow.ProjectionPopWindow;
import com.home.projection.view.ZView.MoveGridView;
import com.home.projection.view.overlay.OverlayView;
import com.home.projection.view.overlay.VisibilityListener;
import com.hpplay.link.HpplayLinkControl;

import java.util.List;

public class MoveAllNumFragment extends BaseFragment implements OverlayView, VisibilityListener {

    @BindView(R.id.iv_all_channel_back)
    ImageView mAllBackImageView;
    @BindView(R.id.tv_all_channel)
    TextView mAllNumberTextView;
    @BindView(R.id.gv_all_channel_number)
    MoveGridView mMoveGridView;
    @BindView(R.id.layout_parent)
    LinearLayout mPopWindowView;
    @BindView(R.id.layout_move_all_ad)
    FrameLayout mMoveAllAdLayout;

    private MoveEntity moveEntity;
    private CastDeviceManager manager;
    private HpplayLinkControl linkControl;
    private ProjectionPopWindow popWindow;
    private ProjectionPresenter projector;
    private GDTPresenter adTracker;
    private List<StreamEntity> streams;
    private String categoryName;
    private StreamNumberAdapter tvSeriesAdapter;
    private StreamOtherAdapter streamAdapter;

    public static MoveAllNumFragment newInstance(MoveEntity moveEntity) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("move_stream", moveEntity);
        MoveAllNumFragment fragment = new MoveAllNumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The position indexes streams directly, because both grid adapters are built on that same
     * list. With no selected device, a half-dimmed device picker opens at the bottom with the
     * entity and position. The cast below still runs whenever the url is not null.
     */
    private void playStream(int position){
        String url = streams.get(position).getUrl();
        if (manager.getSelectedDevice() == null) {
            popWindow = new ProjectionPopWindow(getMainActivity(), this);
            popWindow.setMove(moveEntity, position);
            popWindow.setWindowAlpha(0.5f);
            popWindow.showAtLocation(mPopWindowView, Gravity.BOTTOM, 0, 0);
        }
        if (url == null) return;
        // Cast as a video, as on the detail screen.
        projector.castMedia(linkControl, url, HpplayLinkControl.PUSH_VIDEO);
    }

    private void startAd(){
        // The string is the ad position key for this screen.
        adTracker.loadAd("MOVE_ALL_AD_POSITION_ID");
    }

    private void loadContent(){
        // streams stays null when initViews stopped early on a missing entity or category, and the
        // grid is then left empty.
        if (streams == null) return;
        // The category is compared as an exact string. The item click listener repeats the same
        // test to pick the adapter that gets the selection, so the two tests must stay in step.
        if ("电视剧".equals(categoryName)) {
            showTvSeriesGrid();
        }else {
            showStreamGrid();
        }
    }

    /**
     * Four columns with the grid's default spacing and background.
     */
    private void showTvSeriesGrid(){
        tvSeriesAdapter = new StreamNumberAdapter(streams, context);
        mMoveGridView.setNumColumns(4);
        mMoveGridView.setAdapter(tvSeriesAdapter);
    }

    private void showStreamGrid(){
        // One column with two-pixel spacing over the move background colour draws the items as
        // separated rows.
        mMoveGridView.setNumColumns(1);
        mMoveGridView.setBackgroundColor(context.getResources().getColor(R.color.move_background));
        mMoveGridView.setHorizontalSpacing(2);
        mMoveGridView.setVerticalSpacing(2);
        streamAdapter = new StreamOtherAdapter(streams, context);
        mMoveGridView.setAdapter(streamAdapter);
    }

    private void bindClickListeners() {
        mAllBackImageView.setOnClickListener(backClickListener);
        mAllNumberTextView.setOnClickListener(backClickListener);
        mMoveGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initViews() {
        projector = new ProjectionPresenter(this);
        adTracker = new GDTPresenter(this, context);
        // The device manager is a shared singleton, and linkControl is taken from it once here.
        manager = CastDeviceManager.getInstance();
        linkControl = manager.getLinkControl();
        Bundle bundle = getArguments();
        moveEntity = (MoveEntity) bundle.getSerializable("move_stream");
        // Each early return leaves streams null, which loadContent treats as nothing to show.
        if (moveEntity == null) return;
        categoryName = moveEntity.getCategoryName();
        if (categoryName == null) return;
        streams = moveEntity.getStreams();
    }

    @Override
    protected void initData() {
        loadContent();
        startAd();
        bindClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_channel_number;
    }

    @Override
    public void onShow() {
        if (mMoveAllAdLayout != null) {
            mMoveAllAdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(), Color.WHITE);
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onHide() {
        if (mMoveAllAdLayout != null) {
            mMoveAllAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public FrameLayout getContainer() {
        // Returns the ad layout as this view's container; adTracker was built with this fragment.
        return mMoveAllAdLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad requested in startAd after the base teardown.
        adTracker.destroyAd();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pop();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tapped index is marked in the adapter for the category, the grid is redrawn, and
            // then the stream is cast. For example, tapping the third cell marks position 2 and
            // plays streams.get(2).
            if ("电视剧".equals(categoryName)) {
                tvSeriesAdapter.setSelectedPosition(i);
                tvSeriesAdapter.notifyDataSetChanged();
            }else {
                streamAdapter.setSelectedPosition(i);
                streamAdapter.notifyDataSetChanged();
            }
            playStream(i);
        }
    };

}
