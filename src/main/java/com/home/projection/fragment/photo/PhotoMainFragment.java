/*
 * Lists local photo folders in a grid and opens a folder's photo screen through the parent
 * MainFragment. initViews reads the size-filter setting, attaches an empty adapter and registers a
 * receiver for the scan screen's photo broadcast. initData then starts an ImageLoader whose
 * callback either shows the no-photo layout or feeds the folders to the adapter and stores them in
 * bucketList. Each broadcast creates a new loader with the broadcast's minimum size and reloads
 * the same way, passing true to execute instead of false. Grid positions index bucketList, which
 * is replaced only when a load returns folders.
 */
package com.home.projection.fragment.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.PhotoGridViewAdapter;
import com.home.projection.base.BaseMainFragment;
import com.home.projection.fragment.MainFragment;
import com.home.projection.fragment.user.ScanFragment;
import com.home.projection.util.ScanSettings;
import com.home.projection.util.media.ImageBucket;
import com.home.projection.util.media.ImageLoader;
import com.home.projection.view.ZView.MoveGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理照片模块
 */

public class PhotoMainFragment extends BaseMainFragment {

    /**
     * Holds the same list last given to the adapter, so click positions match the folders shown.
     */
    private List<ImageBucket> bucketList;                                           //加载的目录列表
    private List<ImageBucket> scannedBuckets;                                       //扫描得到的图片目录列表
    private PhotoGridViewAdapter photoAdapter;                                      //照片适配器
    private ImageLoader photoLoader;                                                //照片加载器
    /**
     * When true, loadPhotos uses a minimum size of 0 instead of ScanFragment.DEFAULT_PHOTO_SIZE.
     */
    private boolean isPhotoSizeOn;                                                  //是否大小过滤状态

    @BindView(R.id.fragment_photo_gv) MoveGridView mPhotoGridView;                             //GridView,显示图片
    @BindView(R.id.layout_no_photo) LinearLayout mNoPhotoLayout;                    //没有图片的layout

    public static PhotoMainFragment newInstance() {
        return new PhotoMainFragment();
    }

    public PhotoMainFragment() {
        isPhotoSizeOn = false;
    }

    /**
     * 用于监测photo界面发送的广播
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives a minimum size of 0.
            long imageSize = intent.getLongExtra(ScanFragment.EXTRA_PHOTO_SIZE, 0);
            // A new loader is made for each broadcast rather than reusing the one from loadPhotos.
            photoLoader = ImageLoader.newInstance();
            photoLoader.init(getContext());
            photoLoader.setMinSize(imageSize);
            // bucketList is null only before loadPhotos sets it, so a broadcast arriving earlier
            // stops here after configuring the loader.
            if (bucketList == null) return;
            scannedBuckets = new ArrayList<>();
            photoLoader.setCallback(new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImagesLoaded(List<ImageBucket> images) {
                    // A null or empty result shows the no-photo layout but leaves bucketList and
                    // the adapter's folders as they were.
                    if (images == null || images.size() <= 0) {
                        showNoPhotoLayout();
                    } else {
                        showPhotoList();
                        photoAdapter.setDirectories(images);
                        photoAdapter.notifyDataSetChanged();
                        // Storing the list the adapter received keeps click positions aligned with
                        // the grid.
                        bucketList = images;
                    }
                }
            });
            photoLoader.execute(true);
        }
    };

    /**
     * GridView图片类别点击监听事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes bucketList, and the cast below requires the parent fragment to be a
            // MainFragment.
            ImageBucket item = bucketList.get(position);
            if (item != null) {
                ((MainFragment)getParentFragment()).showFragment(PhotoItemFragment.newInstance(item));
            }
        }
    };

    /**
     * 设置自定义监听器
     */
    private void setupListeners() {
        mPhotoGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 加载图片
     */
    private void loadPhotos() {
        photoLoader = ImageLoader.newInstance();                       //获取图片加载器实例
        photoLoader.init(getContext());                                //初始化图片加载器
        // Example: with photo size filtering on the minimum is 0; with it off DEFAULT_PHOTO_SIZE
        // applies.
        long sizeLimit = isPhotoSizeOn ? 0 : ScanFragment.DEFAULT_PHOTO_SIZE;
        photoLoader.setMinSize(sizeLimit);                             //设置过滤
        // Starts non-null so later broadcasts pass their null check before the first load result
        // arrives.
        bucketList = new ArrayList<>();                                //初始化图片目录列表
        photoLoader.setCallback(new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImagesLoaded(List<ImageBucket> images) {
                if (images == null || images.size() <= 0) {
                    showNoPhotoLayout();
                    return;
                } else {
                    showPhotoList();
                    photoAdapter.setDirectories(images);
                    photoAdapter.notifyDataSetChanged();
                    bucketList = images;
                }
            }
        });
        // Results reach the grid only through the callback set above.
        photoLoader.execute(false);                                     //正式加载图片
    }

    /**
     * 显示照片目录列表
     */
    private void showPhotoList() {
        // The layout field is checked because this runs from loader callbacks, not only during
        // setup.
        if (mNoPhotoLayout != null)
            mNoPhotoLayout.setVisibility(View.GONE);
    }

    /**
     * 显示未获取到本地图片视图界面
     */
    private void showNoPhotoLayout() {
        if (mNoPhotoLayout != null)
            mNoPhotoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        // loadPhotos reads this flag to choose the minimum size.
        isPhotoSizeOn = ScanSettings.getInstance().isScanPhotoSize();
        photoAdapter = new PhotoGridViewAdapter(context);
        mPhotoGridView.setAdapter(photoAdapter);
        IntentFilter photoFilter = new IntentFilter(ScanFragment.SCAN_PHOTO_ACTION);
        // Registered on the fragment's context; onDestroy unregisters it from the same context.
        context.registerReceiver(refreshReceiver, photoFilter);
    }

    @Override
    protected void initData() {
        loadPhotos();
        setupListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the receiver does not outlive the fragment.
        context.unregisterReceiver(refreshReceiver);
    }
}
