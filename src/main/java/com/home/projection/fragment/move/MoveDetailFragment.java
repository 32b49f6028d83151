/*
 * Shows the detail page for one MoveEntity, passed as the "moveEntity" argument. The page holds
 * the title, a blurred poster, grade, country and date, type, cast, introduction, a short preview
 * grid of streams and an ad. allStreams holds every stream, while displayStreams holds exactly the
 * streams the grid shows, in grid order, so a tapped position maps to the right url. The
 * projection button uses position 0 the same way. The enter-all link opens MoveAllNumFragment with
 * the same entity for the full list. Casting uses the shared link control only when a device is
 * selected; otherwise a device picker opens.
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

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MoveDetailFragment extends BaseFragment implements OverlayView, VisibilityListener {

    @BindView(R.id.iv_movie_back)
    ImageView mMovieBackImageView;
    @BindView(R.id.tv_movie_name)
    TextView mMovieNameTextView;
    @BindView(R.id.iv_bv)
    ImageView mBackGroundImageView;
    @BindView(R.id.tv_grade)
    TextView mGradeTextView;
    @BindView(R.id.tv_all_movie_number)
    TextView mEnterAllTextView;
    @BindView(R.id.layout_click_projection)
    LinearLayout mClickProjection;
    @BindView(R.id.tv_country_date)
    TextView mCountryDateTextView;
    @BindView(R.id.tv_type)
    TextView mTypeTextView;
    @BindView(R.id.tv_protagonist)
    TextView mProtagonistTextView;
    @BindView(R.id.tv_introduce)
    TextView mIntroduceTextView;
    @BindView(R.id.gv_movie_number)
    MoveGridView mMoveGridView;
    @BindView(R.id.layout_movie_number)
    LinearLayout mNumberLayout;
    @BindView(R.id.layout_parent)
    LinearLayout mPopWindowView;
    @BindView(R.id.layout_projection)
    FrameLayout mProjectionLayout;
    @BindView(R.id.layout_move_ad)
    FrameLayout mMoveAdLayout;

    private MoveEntity moveEntity;
    private CastDeviceManager manager;
    private HpplayLinkControl linkControl;
    private ProjectionPopWindow popWindow;
    private ProjectionPresenter projector;
    private StreamNumberAdapter tvSeriesAdapter;
    private StreamOtherAdapter streamAdapter;
    private Handler handler;
    private GDTPresenter adTracker;
    /**
     * Every stream of the entity; loadStreams replaces it with the entity's own list.
     */
    private List<StreamEntity> allStreams = new ArrayList<>();
    /**
     * Only ever appended to and never cleared, so it must be filled once per view creation to stay
     * aligned with the grid.
     */
    private List<StreamEntity> displayStreams = new ArrayList<>();
    private String url;
    private String categoryName;

    public static MoveDetailFragment newInstance(MoveEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("moveEntity", entity);
        MoveDetailFragment fragment = new MoveDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no device selected, a half-dimmed device picker opens at the bottom with the entity and
     * position, and nothing is cast. With a device, the position is checked against
     * displayStreams, so playStream(0) on an empty list does nothing. For example, the fourth cell
     * of a series grid casts displayStreams.get(3).
     */
    private void playStream(int position){
        if (manager.getSelectedDevice() == null) {
            popWindow = new ProjectionPopWindow(getMainActivity(), this);
            popWindow.setMove(moveEntity, position);
            popWindow.setWindowAlpha(0.5f);
            popWindow.showAtLocation(mPopWindowView, Gravity.BOTTOM, 0, 0);
        }else {
            if (displayStreams == null || position >= displayStreams.size()) return;
            url = displayStreams.get(position).getUrl();
            if (url == null) return;
            projector.castMedia(linkControl, url, HpplayLinkControl.PUSH_VIDEO);
        }
    }

    /**
     * The parameter is the displayStreams field itself, so these adds fill the playable list. Past
     * five streams only the first five are kept; seven streams give a five-row list and five
     * playable entries.
     */
    private void showStreamGrid(List<StreamEntity> displayStreams){
        if (allStreams.size() > 5) {
            for (int i = 0; i < 5; i++) {
                displayStreams.add(allStreams.get(i));
            }
            streamAdapter = new StreamOtherAdapter(displayStreams, context);
        }else {
            // keep the playable list in step with the grid
            displayStreams.addAll(allStreams);
            // Built on allStreams, which here holds the same items in the same order as
            // displayStreams.
            streamAdapter = new StreamOtherAdapter(allStreams, context);
        }
        mMoveGridView.setNumColumns(1);
        mMoveGridView.setBackgroundColor(context.getResources().getColor(R.color.move_background));
        mMoveGridView.setHorizontalSpacing(2);
        mMoveGridView.setVerticalSpacing(2);
        mMoveGridView.setAdapter(streamAdapter);
    }

    private void showTvSeriesGrid(List<StreamEntity> displayStreams){
        // Series show at most eight episodes. Twelve episodes give the first eight in two rows of
        // four, and the rest are reached through the enter-all link.
        if (allStreams.size() > 8) {
            for (int i = 0; i < 8; i++) {
                displayStreams.add(allStreams.get(i));
            }
            tvSeriesAdapter = new StreamNumberAdapter(displayStreams, context);
        }else {
            // keep the playable list in step with the grid
            displayStreams.addAll(allStreams);
            tvSeriesAdapter = new StreamNumberAdapter(allStreams, context);
        }
        mMoveGridView.setNumColumns(4);
        mMoveGridView.setAdapter(tvSeriesAdapter);
    }

    private void bindClickListeners() {
        mMovieBackImageView.setOnClickListener(backClickListener);
        mMovieNameTextView.setOnClickListener(backClickListener);
        mClickProjection.setOnClickListener(projectionClickListener);
        mEnterAllTextView.setOnClickListener(enterAllClickListener);
        mMoveGridView.setOnItemClickListener(itemClickListener);
    }

    private void startAd(){
        adTracker.loadAd("MOVE_DETAIL_AD_POSITION_ID");
    }

    /**
     * Every field except the introduction is required. If any of them is null, the whole block is
     * skipped, leaving the layout defaults and no background image.
     */
    private void bindMovieInfo() {
        String grade = moveEntity.getGrade();
        String country = moveEntity.getCountry();
        String type = moveEntity.getType();
        String protagonist = moveEntity.getProtagonist();
        String showDate = moveEntity.getShowDate();
        String introduce = moveEntity.getIntroduce();
        String iconUrl = moveEntity.getChannelIcon();
        if (grade == null || country == null || type == null || 
                showDate == null || iconUrl == null || protagonist == null) return;
        // A blur of radius 25 over the centre-cropped channel icon makes the backdrop; the
        // placeholder shows until loading finishes.
        Glide.with(context).load(moveEntity.getChannelIcon()).centerCrop()
                .placeholder(R.drawable.ic_movie_projection_default_bg)
                .bitmapTransform(new Transformation[]{new BlurTransformation(context, 25)})
                .into(mBackGroundImageView);
        mGradeTextView.setText(grade);
        // Country and date share one view, joined by a bar, as "A|B".
        mCountryDateTextView.setText(country + "|" + showDate);
        mTypeTextView.setText(type);
        mProtagonistTextView.setText(protagonist);
        mIntroduceTextView.setText(introduce);
    }

    /**
     * Zero streams hide the number section. One stream hides it too but still becomes the only
     * playable entry, so the projection button casts it. Two or more streams build the grid for
     * the category.
     */
    private void loadStreams() {
        allStreams = moveEntity.getStreams();
        if (allStreams.size() == 0) {
            mNumberLayout.setVisibility(View.GONE);
            return;
        }
        if (allStreams.size() > 1) {
            if ("电视剧".equals(categoryName)) {
                showTvSeriesGrid(displayStreams);
            }else {
                showStreamGrid(displayStreams);
            }
        }else {
            mNumberLayout.setVisibility(View.GONE);
            displayStreams.addAll(allStreams);
        }
    }

    @Override
    protected void initViews() {
        // The presenters and the link control must exist before initData, since startAd and
        // playStream use them.
        projector = new ProjectionPresenter(this);
        adTracker = new GDTPresenter(this, context);
        manager = CastDeviceManager.getInstance();
        linkControl = manager.getLinkControl();
        handler = new Handler(Looper.getMainLooper());
        Bundle bundle = getArguments();
        moveEntity = (MoveEntity) bundle.getSerializable("moveEntity");
        // Stops at the first missing value, so the title is set only when the entity, category and
        // channel name are all present.
        if (moveEntity == null) return;
        categoryName = moveEntity.getCategoryName();
        if (categoryName == null) return;
        String channelName = moveEntity.getChannelName();
        if (channelName == null) return;
        mMovieNameTextView.setText(channelName);
    }

    @Override
    protected void initData() {
        // bindMovieInfo and loadStreams read the moveEntity set in initViews. Listeners are bound
        // last, after the grid and its adapter are built.
        bindMovieInfo();
        startAd();
        loadStreams();
        bindClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_move_detail;
    }

    @Override
    public void onShow() {
        if (mMoveAdLayout != null) {
            mMoveAdLayout.setVisibility(View.VISIBLE);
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
        if (mMoveAdLayout != null) {
            mMoveAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public FrameLayout getContainer() {
        // Returns the ad layout as this view's container; adTracker got this fragment in
        // initViews.
        return mMoveAdLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adTracker.destroyAd();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pop();
        }
    };

    private View.OnClickListener projectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Always the first playable entry, so displayStreams.get(0) once a device is selected.
            playStream(0);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Same category test as loadStreams, so the selection goes to the adapter that was
            // actually built; the tapped index then feeds playStream.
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

    private View.OnClickListener enterAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the full stream list for this entity on top of the detail page.
            start(MoveAllNumFragment.newInstance(moveEntity));
        }
    };

}
