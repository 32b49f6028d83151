/*
 * Shows the detail page of a ChannelEntity passed under "channelEntity": a blurred poster
 * background, rating and other text, a favorite toggle, an ad area and a short preview of its
 * streams. A link opens ChannelAllNumFragment for the full list. initViews creates the presenters
 * and reads the argument, and initData then fills the text, requests the ad, sets the favorite
 * icon, builds the preview and wires the listeners. Both the project button and preview taps go
 * through playStream, which indexes displayStreams, the preview subset, rather than the full
 * streams list.
 */
package com.home.projection.fragment.move;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.home.projection.R;
import com.home.projection.adapter.StreamNumberAdapter;
import com.home.projection.adapter.StreamOtherAdapter;
import com.home.projection.base.BaseFragment;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.StreamEntity;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.popwindow.ProjectionPopWindow;
import com.home.projection.presenter.FavoritePresenter;
import com.home.projection.presenter.GDTPresenter;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.view.ZView.MoveGridView;
import com.home.projection.view.overlay.OverlayView;
import com.home.projection.view.overlay.ViewHost;
import com.home.projection.view.overlay.VisibilityListener;
import com.hpplay.link.HpplayLinkControl;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ChannelDetailFragment extends BaseFragment implements OverlayView, ViewHost, VisibilityListener {

    @BindView(R.id.layout_projection)
    FrameLayout mProjectionLayout;

    @BindView(R.id.iv_movie_back)
    ImageView mMovieBackImageView;

    @BindView(R.id.tv_movie_name)
    TextView mMovieNameTextView;

    @BindView(R.id.iv_bv)
    ImageView mBackGroundImageView;

    @BindView(R.id.layout_click_projection)
    LinearLayout mClickProjection;

    @BindView(R.id.tv_grade)
    TextView mGradeTextView;

    @BindView(R.id.tv_country_date)
    TextView mCountryDateTextView;

    @BindView(R.id.tv_type)
    TextView mTypeTextView;

    @BindView(R.id.tv_protagonist)
    TextView mProtagonistTextView;

    @BindView(R.id.tv_introduce)
    TextView mIntroduceTextView;

    @BindView(R.id.layout_parent)
    LinearLayout mPopWindowView;

    @BindView(R.id.layout_movie_number)
    LinearLayout mNumberLayout;

    @BindView(R.id.gv_movie_number)
    MoveGridView mMoveGridView;

    @BindView(R.id.tv_all_movie_number)
    TextView mEnterAllTextView;

    @BindView(R.id.iv_favorite)
    ImageView mFavoriteImageView;

    @BindView(R.id.layout_favorite)
    LinearLayout mFavoriteLayout;

    @BindView(R.id.layout_channel_ad)
    FrameLayout mChannelAdLayout;

    private StreamNumberAdapter numberAdapter;
    private ChannelEntity channel;
    private String resType;

    private ProjectionPresenter player;
    private String currentUrl;
    private ProjectionPopWindow popWindow;
    private CastDeviceManager projectionManager;
    private StreamOtherAdapter streamAdapter;
    private Handler handler;
    private GDTPresenter adPresenter;
    private FavoritePresenter favoritePresenter;
    private HpplayLinkControl linkControl;

    /**
     * The full list from the channel; loadStreams replaces this initial empty list.
     */
    private List<StreamEntity> streams = new ArrayList<>();
    /**
     * The entries the preview shows, in grid order, so grid position i and displayStreams index i
     * refer to the same stream; playStream relies on this.
     */
    private List<StreamEntity> displayStreams = new ArrayList<>();

    public static ChannelDetailFragment newInstance(ChannelEntity entity) {

        Bundle args = new Bundle();

        args.putSerializable("channelEntity", entity);

        ChannelDetailFragment fragment = new ChannelDetailFragment();

        fragment.setArguments(args);

        return fragment;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    private View.OnClickListener projectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Position 0 is the first preview entry; with a single stream that entry is the one
            // loadStreams copied in while hiding the grid.
            playStream(0);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Same branch as loadStreams, so the adapter touched is the one that was built; the
            // other stays null.
            if ("电视剧".equals(resType)) {

                numberAdapter.setSelectedPosition(position);

                numberAdapter.notifyDataSetChanged();

            } else {

                streamAdapter.setSelectedPosition(position);

                streamAdapter.notifyDataSetChanged();

            }

            playStream(position);

        }
    };

    private View.OnClickListener allClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Passes the whole channel, so the next page lists every stream rather than the five-
            // or eight-entry preview.
            start(ChannelAllNumFragment.newInstance(channel));

        }
    };

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This listener itself does not touch the icon, which changes only through
            // showFavorite or showNotFavorite.
            favoritePresenter.toggleFavorite(channel);

        }
    };

    /**
     * The device check comes before the bounds check, so the picker opens even for a channel with
     * no streams. Once a device is selected, a position past displayStreams, such as 0 on an empty
     * list, returns without casting.
     */
    private void playStream(int position) {

        // No device selected yet: let the user pick one
        if (projectionManager.getSelectedDevice() == null) {

            popWindow = new ProjectionPopWindow(getMainActivity(), this);

            popWindow.setChannel(channel, position);

            popWindow.setWindowAlpha(0.5f);

            popWindow.showAtLocation(mPopWindowView, Gravity.BOTTOM, 0, 0);

            return;
        }

        // A channel without streams has nothing to cast.
        if (displayStreams == null || position >= displayStreams.size()) {

            return;

        }

        currentUrl = displayStreams.get(position).getUrl();

        if (currentUrl == null) {

            return;

        }

        player.castMedia(linkControl, currentUrl, HpplayLinkControl.PUSH_VIDEO);

    }

    /**
     * Appends to list, which is expected to be empty. With seven streams, list gets indexes 0 to 4
     * and the adapter shows those five. With three, list gets all three and the adapter wraps
     * streams itself, holding the same entries in the same order.
     */
    private void setupStreamAdapter(List<StreamEntity> list) {

        // Only the first five streams are shown on this page
        if (streams.size() > 5) {

            for (int i = 0; i < 5; i++) {

                list.add(streams.get(i));

            }

            streamAdapter = new StreamOtherAdapter(list, context);

        } else {

            list.addAll(streams);

            streamAdapter = new StreamOtherAdapter(streams, context);

        }

        mMoveGridView.setNumColumns(1);

        // Pixel spacing over the move_background colour leaves thin coloured gaps between the
        // single-column rows.
        mMoveGridView.setBackgroundColor(context.getResources().getColor(R.color.move_background));

        mMoveGridView.setHorizontalSpacing(2);

        mMoveGridView.setVerticalSpacing(2);

        mMoveGridView.setAdapter(streamAdapter);

    }

    /**
     * Same rule as setupStreamAdapter with a cap of eight: twelve episodes leave list with indexes
     * 0 to 7.
     */
    private void setupNumberAdapter(List<StreamEntity> list) {

        // Only the first eight episodes are shown on this page
        if (streams.size() > 8) {

            for (int i = 0; i < 8; i++) {

                list.add(streams.get(i));

            }

            numberAdapter = new StreamNumberAdapter(list, context);

        } else {

            list.addAll(streams);

            numberAdapter = new StreamNumberAdapter(streams, context);

        }

        // Eight entries in four columns fill exactly two rows.
        mMoveGridView.setNumColumns(4);

        mMoveGridView.setAdapter(numberAdapter);

    }

    private void bindListeners() {

        mMovieBackImageView.setOnClickListener(backClickListener);

        mMovieNameTextView.setOnClickListener(backClickListener);

        mClickProjection.setOnClickListener(projectClickListener);

        mEnterAllTextView.setOnClickListener(allClickListener);

        mFavoriteLayout.setOnClickListener(favoriteClickListener);

        mMoveGridView.setOnItemClickListener(itemClickListener);

    }

    private void startAd() {

        adPresenter.loadAd("YOUR_CHANNEL_DETAIL_AD_POSITION_ID");

    }

    /**
     * Fills nothing at all, not even the background, when any of grade, country, type, showDate,
     * channelIcon or protagonist is null. Only introduce may be null, which a TextView shows as
     * empty text.
     */
    private void bindChannelInfo() {

        String grade = channel.getGrade();
        String country = channel.getCountry();
        String type = channel.getType();
        String showDate = channel.getShowDate();
        String channelIcon = channel.getChannelIcon();
        String protagonist = channel.getProtagonist();
        String introduce = channel.getIntroduce();

        if (grade == null || country == null || type == null ||
                showDate == null || channelIcon == null) {
            return;
        }

        if (protagonist == null) {
            return;
        }

        // Glide shows the placeholder while loading, then the icon centre-cropped and blurred with
        // radius 25.
        Glide.with(context).load(channel.getChannelIcon())
                .centerCrop()
                .placeholder(R.drawable.ic_movie_projection_default_bg)
                .bitmapTransform(new Transformation[]{new BlurTransformation(context, 25)})
                .into(mBackGroundImageView);

        mGradeTextView.setText(grade);

        // Country and date share one view: "A" and "B", for example, display as "A|B".
        mCountryDateTextView.setText(country + "|" + showDate);
        mTypeTextView.setText(type);
        mProtagonistTextView.setText(protagonist);
        mIntroduceTextView.setText(introduce);

    }

    /**
     * Three cases apply. No streams hides the preview and leaves displayStreams empty, and more
     * than one builds a preview by resType. Exactly one also hides the preview but copies that
     * stream into displayStreams so the project button can still cast it.
     */
    private void loadStreams() {

        streams = channel.getStreams();

        if (streams.size() == 0) {

            mNumberLayout.setVisibility(View.GONE);

            return;

        } else if (streams.size() > 1) {

            if ("电视剧".equals(resType)) {

                setupNumberAdapter(displayStreams);

            } else {

                setupStreamAdapter(displayStreams);

            }

        } else {

            mNumberLayout.setVisibility(View.GONE);

            displayStreams.addAll(streams);

        }

    }

    /**
     * The presenters, linkControl and handler are created before any early return; a missing
     * argument or resType leaves the title untouched.
     */
    @Override
    protected void initViews() {

        player = new ProjectionPresenter(this);

        adPresenter = new GDTPresenter(this, context);

        favoritePresenter = new FavoritePresenter(this);

        projectionManager = CastDeviceManager.getInstance();

        linkControl = projectionManager.getLinkControl();

        handler = new Handler(Looper.getMainLooper());

        channel = (ChannelEntity) getArguments().getSerializable("channelEntity");

        if (channel == null) {
            return;
        }

        resType = channel.getResType();

        if (resType == null) {
            return;
        }

        String channelName = channel.getChannelName();

        if (channelName != null) {
            mMovieNameTextView.setText(channelName);
        }

    }

    /**
     * Does nothing for null; otherwise picks the icon from the entity's isFavorite flag.
     */
    public void updateFavorite(ChannelEntity channelEntity) {

        if (channelEntity == null) {
            return;
        }

        if (channelEntity.isFavorite()) {
            showFavorite();
        } else {
            showNotFavorite();
        }

    }

    /**
     * Listeners are wired last, after loadStreams has chosen and built the grid's adapter.
     */
    @Override
    protected void initData() {

        bindChannelInfo();

        startAd();

        updateFavorite(channel);

        loadStreams();

        bindListeners();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_channel_detail;
    }

    @Override
    public void onShow() {

        // The null check covers calls that arrive while the ad layout is not bound.
        if (mChannelAdLayout != null) {
            mChannelAdLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Re-reads the favorite flag on each visibility change, so the icon reflects the flag at
        // that moment, not only at initData.
        updateFavorite(channel);

        // Status bar styling applies only on API 19 (KitKat) or newer.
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

        if (mChannelAdLayout != null) {

            mChannelAdLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void onExit() {

    }

    /**
     * Exposes the ad layout through OverlayView; onShow and onHide toggle the same view.
     */
    @Override
    public FrameLayout getContainer() {

        return mChannelAdLayout;

    }

    /**
     * Interface callbacks that swap the favorite icon; updateFavorite uses them for the initial
     * and refreshed state.
     */
    @Override
    public void showFavorite() {

        mFavoriteImageView.setImageResource(R.drawable.ic_favorite);

    }

    @Override
    public void showNotFavorite() {

        mFavoriteImageView.setImageResource(R.drawable.ic_favorite_normal);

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
