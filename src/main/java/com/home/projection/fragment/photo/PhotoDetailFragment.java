/*
 * Shows a folder's photos in a swipeable banner opened at the tapped photo and casts the visible
 * photo through the shared link control. initViews fetches the link control; initData then reads
 * the item and folder from the arguments, starts casting the opened photo, builds the banner and
 * wires the buttons, so linkControl must be set before loadImageArguments runs. Each page change
 * quits the current photo cast and starts one for the new page's path. Only the first cast reports
 * back: its callback posts SUCCESS or FAILURE to a main-looper handler that updates the status
 * text. A switch toggles auto-turning every 3500 ms with looping and an accordion page transition.
 */
package com.home.projection.fragment.photo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.home.projection.R;
import com.home.projection.base.BaseBackFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.util.media.ImageBucket;
import com.home.projection.util.media.ImageHolderCreator;
import com.home.projection.util.media.ImageItem;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.link.HpplayLinkControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片详细介绍Fragment
 */

public class PhotoDetailFragment extends BaseBackFragment {

    /**
     * Message codes sent from projectionCallback to resultHandler; only their being distinct
     * matters.
     */
    private static final int SUCCESS = 2;                                               //投影成功消息
    private static final int FAILURE = 3;                                               //投影失败消息

    /**
     * Filled only in setupBanner with the folder's non-null paths; banner page positions index
     * into it.
     */
    private List<String> imagePaths;                                                    //轮播图路径列表
    private ImageItem currentItem;                                                      //当前图片项
    private ImageBucket imageBucket;                                                    //当前图片目录
    private HpplayLinkControl linkControl;                                              //乐播Link

    private String currentPath;                                                         //当前投屏图片路径
    /**
     * Page the banner opens at; stays 0 unless the opened photo's path is found in the folder.
     */
    private int currentIndex;                                                           //当前投影图片索引

    /**
     * Starts false, so the banner opens without auto-turning until the switch is tapped.
     */
    private boolean isSlideShow;                                                        //是否是轮播状态

    @BindView(R.id.tv_image_on_projection) TextView mOnProjectionTextView;             //投影状态文本
    @BindView(R.id.iv_switch_slide) ImageView mSwitchSlideImageView;                    //轮播开启关闭按钮
    @BindView(R.id.iv_item_back) ImageView mItemBackImageView;                          //返回按钮
    @BindView(R.id.convenient_banner_image) ConvenientBanner mConvenientBanner;         //轮播图页

    public static PhotoDetailFragment newInstance(ImageItem item, ImageBucket imageBucket) {
        // Both objects travel as Serializable arguments under fixed keys that loadImageArguments
        // reads back.
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_image_list",item);
        bundle.putSerializable("bucket_image_list", imageBucket);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PhotoDetailFragment() {
        // Defaults are set here so a new instance starts with an empty path list and the first
        // page.
        isSlideShow = false;
        imagePaths = new ArrayList<>();
        currentPath = null;
        currentIndex = 0;
    }

    /**
     * 设置PageTransformer
     */
    private void setPageTransformer() {
        // The class is loaded by a name built from the accordion transformer's package and simple
        // name, creating a new instance on every call; any failure, such as a missing class or no
        // public no-argument constructor, is printed and the banner keeps its current transformer.
        try {
            //加载ViewPager的特效
            Class transformerClass = Class.forName("com.ToxicBakery.viewpager.transforms" + "." + AccordionTransformer.class.getSimpleName());
            AccordionTransformer transformer = (AccordionTransformer) transformerClass.newInstance();
            mConvenientBanner.getViewPager().setPageTransformer(true, transformer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置轮播图
     */
    private void setupBanner() {
        // Null paths are skipped, so currentIndex is the opened photo's banner page, the last
        // path added; with no opened path it stays at the first page.
        for (int i = 0; i < imageBucket.getItems().size(); i++) {
            String imagePath = imageBucket.getItems().get(i).getPath();
            if (imagePath != null)
                imagePaths.add(imagePath);
            if (currentPath != null && currentPath.equals(imagePath)) {
                currentIndex = imagePaths.size() - 1;
            }
        }
        // The banner's pages are backed by imagePaths, so onPageSelected positions map straight to
        // paths.
        mConvenientBanner.setPages(new ImageHolderCreator(),imagePaths).setOnPageChangeListener(pageChangeListener).setcurrentitem(currentIndex);
        // Looping is off after setup, so swiping stops at the first and last photo until the
        // slideshow switch turns it on.
        mConvenientBanner.setCanLoop(false);
    }

    /**
     * 设置点击监听器
     */
    private void setupClickListeners() {
        mItemBackImageView.setOnClickListener(backClickListener);
        mSwitchSlideImageView.setOnClickListener(slideSwitchListener);
    }

    /**
     * 获取需要携带的信息
     */
    private void loadImageArguments() {
        Bundle arguments = getArguments();
        currentItem = (ImageItem) arguments.getSerializable("item_image_list");
        // The folder is read before the item check, so setupBanner gets it even when no item was
        // passed.
        imageBucket = (ImageBucket) arguments.getSerializable("bucket_image_list");
        // With no item, currentPath stays null, no cast starts and the banner opens at page 0.
        if (currentItem == null) return;
        currentPath = currentItem.getPath();
        if (currentPath != null) {
            // Only this first cast passes projectionCallback; later casts from page changes pass
            // null, so the status text reflects only this one.
            linkControl.startPhotoPlay(projectionCallback, 1, currentPath);
        }
    }

    /**
     * 轮播图滚动事件监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // The previous photo cast is quit before the new page's path is cast with the same
            // second argument of 1.
            linkControl.quitPhotoPlay(null, 1);
            linkControl.startPhotoPlay(null, 1, imagePaths.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Link回调接口
     */
    private ExecuteResultCallBack projectionCallback = new ExecuteResultCallBack() {
        @Override
        public void onResultDate(Object o, int i) {
            // The result object is cast to boolean; each message is posted 5 ms later after
            // removing any pending one of the same kind, so rapid repeats collapse into one text
            // update.
            if ((boolean) o) {
                resultHandler.removeMessages(SUCCESS);
                resultHandler.sendEmptyMessageDelayed(SUCCESS, 5);
            } else {
                resultHandler.removeMessages(FAILURE);
                resultHandler.sendEmptyMessageDelayed(FAILURE, 5);
            }
        }
    };

    /**
     * 轮播开关点击事件监听
     */
    private View.OnClickListener slideSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning off stops auto-turning and looping; turning on starts a 3500 ms turn
            // interval, enables looping and reapplies the page transformer.
            if (isSlideShow) {
                mSwitchSlideImageView.setImageResource(R.drawable.ic_slide_close);
                mConvenientBanner.stopTurning();
                mConvenientBanner.setCanLoop(false);
                isSlideShow = false;
            } else {
                mSwitchSlideImageView.setImageResource(R.drawable.ic_slide_open);
                Toast.makeText(context, R.string.string_start_player_tv, Toast.LENGTH_SHORT).show();
                mConvenientBanner.startTurning(3500);
                mConvenientBanner.setCanLoop(true);
                setPageTransformer();
                isSlideShow = true;
            }
        }
    };

    /**
     * 返回按钮点击事件监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    /**
     * handle投影状态返回值
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper, so the TextView is updated on the UI thread whichever
            // thread the link callback uses.
            if (msg.what == SUCCESS) {
                mOnProjectionTextView.setText(R.string.string_success_projection);
            } else if (msg.what == FAILURE) {
                mOnProjectionTextView.setText(R.string.string_failure_projection);
            }
        }
    };

    @Override
    protected void initViews() {
        // loadImageArguments casts through this control, so it has to be set before initData.
        linkControl = CastDeviceManager.getInstance().getLinkControl();
    }

    @Override
    protected void initData() {
        // Arguments come first because setupBanner needs imageBucket and currentPath to find the
        // start page.
        loadImageArguments();
        setupBanner();
        setupClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_detail;
    }
}
