/*
 * Shows the images of one folder as a grid of center-cropped thumbnails that Glide loads from
 * local file paths. setItems supplies the list. getView inflates each cell once, caches its image
 * view in a holder tag, and on every recycle loads the image at that position into it.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.util.media.ImageItem;

import java.util.List;

public class PhotoItemGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setItems is called, which getCount reports as zero cells; setItems does not
     * notify the grid, so the caller must trigger the refresh.
     */
    private List<ImageItem> items;
    private LayoutInflater inflater;

    public PhotoItemGridViewAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if(items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PhotoItemViewHolder holder;
        if(view == null){
            holder = new PhotoItemViewHolder();
            view = inflater.inflate(R.layout.item_detail_photo_grid_view, viewGroup, false);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_item_detail_photo);

            view.setTag(holder);
        }else {
            holder = (PhotoItemViewHolder) view.getTag();
        }
        String icon = "file://" + items.get(i).getPath();
        Glide.with(context)
            .load(icon).centerCrop()
            .into(holder.thumbnail);

        return view;
    }

    public static class PhotoItemViewHolder {
        private ImageView thumbnail;
    }
}
