/*
 * Shows photo folders through a BaseAdapter, where each cell shows a folder's name, its image
 * count in parentheses and a center-cropped thumbnail of the folder's first image. Cells are
 * inflated once with their child views cached in a holder tag. On every recycle they are refilled
 * from the bucket at that position.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.util.media.ImageBucket;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<ImageBucket> directories;
    private LayoutInflater inflater;

    public PhotoGridViewAdapter(Context context){
        this.context = context;
        // Starts as an empty list rather than null, so there are zero cells before setDirectories
        // is called.
        directories = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    public void setDirectories(List<ImageBucket> directories) {
        // Does not call notifyDataSetChanged, so the new folders appear only after the caller
        // triggers a refresh; null is allowed and gives zero cells.
        this.directories = directories;
    }

    @Override
    public int getCount() {
        if(directories == null)
            return 0;
        else
            return directories.size();
    }

    @Override
    public Object getItem(int i) {
        return directories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PhotoGridViewHolder holder;
        if(view == null){
            holder = new PhotoGridViewHolder();
            view = inflater.inflate(R.layout.item_photo_grid_view, viewGroup, false);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_item_photo);
            holder.dirName = (TextView) view.findViewById(R.id.tv_photo_dir_name);
            holder.countText = (TextView) view.findViewById(R.id.tv_photo_count);

            view.setTag(holder);
        }else {
            holder = (PhotoGridViewHolder) view.getTag();
        }

        ImageBucket bucket = directories.get(i);
        holder.dirName.setText(bucket.getName());
        // For a bucket whose getCount returns 12 this shows "( 12 )".
        holder.countText.setText("( " + bucket.getCount() + " )");
        String icon = "file://" + bucket.getItems().get(0).getPath();
        Glide.with(context)
                .load(icon).centerCrop()
                .into(holder.thumbnail);
        return view;
    }

    public static class PhotoGridViewHolder{
        private ImageView thumbnail;
        private TextView dirName, countText;
    }
}
