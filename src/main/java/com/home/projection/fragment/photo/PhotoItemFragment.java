/*
 * Shows one folder's photos in a grid and opens the detail screen for a tapped photo. initData
 * reads the folder from the arguments, sets its name as the title, copies its items into
 * imageItems and attaches a grid adapter over that list, then wires the grid click, grid scroll
 * and back listeners. Grid positions index imageItems, and the tapped item is passed together with
 * the whole folder to PhotoDetailFragment. The scroll listener takes no action in any scroll
 * state.
 */
package com.home.projection.fragment.photo;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.PhotoItemGridViewAdapter;
import com.home.projection.base.BaseBackFragment;
import com.home.projection.util.media.ImageBucket;
import com.home.projection.util.media.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理照片详情信息
 */

public class PhotoItemFragment extends BaseBackFragment {

    private ImageBucket imageBucket;                                                   //本地存储图片类别
    private List<ImageItem> imageItems;                                                //图片详细信息列表
    private PhotoItemGridViewAdapter gridAdapter;                                      //图片详细信息适配器

    @BindView(R.id.iv_item_back) ImageView mItemBackImageView;                         //返回按钮
    @BindView(R.id.fragment_photo_item_gv) GridView mPhotoItemGridView;                //加载照片详情信息
    @BindView(R.id.tv_item_photo) TextView mItemPhotoNameTextView;                     //图片文件夹名称

    /**
     * 创建新实例,传入相关参数
     */
    public static PhotoItemFragment newInstance(ImageBucket imageBucket) {
        PhotoItemFragment fragment = new PhotoItemFragment();
        Bundle bundle = new Bundle();
        // The folder travels as a Serializable argument under a key that loadImages reads back.
        bundle.putSerializable("image_list", imageBucket);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PhotoItemFragment() {
        // The list exists before loadImages fills it, so it is empty rather than null when the
        // folder has no items.
        imageItems = new ArrayList<>();

    }

    /**
     * gridView子项点击事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes imageItems, the same list the adapter shows; null entries are
            // ignored.
            ImageItem item = imageItems.get(position);
            if (item != null) {
                // The whole folder goes along so the detail screen can page through every photo in
                // it.
                start(PhotoDetailFragment.newInstance(item, imageBucket));
            }
        }
    };

    /**
     * 返回按钮点击监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    /**
     * gridView滚动事件监听
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every state falls through to a single break, so no state triggers any work.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:           //滚屏
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:    //触屏
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:            //空闲
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * 设置监听器
     */
    private void setupListeners() {
        mPhotoItemGridView.setOnItemClickListener(itemClickListener);
        mPhotoItemGridView.setOnScrollListener(scrollListener);
        mItemBackImageView.setOnClickListener(backClickListener);
    }

    /**
     * 加载每个目录下的图片
     */
    private void loadImages() {
        Bundle bundle = getArguments();
        imageBucket = (ImageBucket) bundle.getSerializable("image_list");
        mItemPhotoNameTextView.setText(imageBucket.name);
        if (imageBucket == null) {
            return;
        }
        List<ImageItem> items = imageBucket.getItems();
        // A folder with null items leaves the grid without an adapter and imageItems empty.
        if (items == null) {
            return;
        }
        // Items are copied, so the adapter and click listener share imageItems rather than the
        // folder's own list.
        imageItems.addAll(items);
        gridAdapter = new PhotoItemGridViewAdapter(context);
        gridAdapter.setItems(imageItems);
        mPhotoItemGridView.setAdapter(gridAdapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // Loads first so the grid has its adapter before the listeners are attached.
        loadImages();
        setupListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_item;
    }
}
