/*
 * Feeds a RecyclerView with photo folders, where each item shows the folder name, its image count
 * in parentheses and a center-cropped thumbnail of the folder's first image loaded by Glide.
 * setDirectories replaces the data and redraws everything. setListener supplies the callback that
 * clicks and long presses report to. onCreateViewHolder builds the views, and onBindViewHolder
 * fills them and attaches the click handlers at bind time.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.callback.PositionCallback;
import com.home.projection.util.media.ImageBucket;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private PositionCallback listener;
    /**
     * Null until setDirectories is called; getItemCount treats null as an empty list.
     */
    private List<ImageBucket> directories;

    public PhotoAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    };

    public void setDirectories(List<ImageBucket> directories) {
        this.directories = directories;
        notifyDataSetChanged();
    }

    public void setListener(PositionCallback listener) {
        // Existing items are not rebound, so items bound before this call get handlers only when
        // they are bound again.
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(directories == null)
            return 0;
        else
            return directories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        ImageBucket bucket = directories.get(position);

        photoViewHolder.dirName.setText(bucket.getName());
        photoViewHolder.countText.setText("( " + bucket.getCount() + " )");
        String icon = "file://" + bucket.getItems().get(0).getPath();
        Glide.with(context)
                .load(icon).centerCrop()
                .into(photoViewHolder.thumbnail);

        // A click reports the bound position through onPositionChanged and a long press through
        // onPositionConfirmed; with no listener nothing is attached here, so a recycled item keeps
        // whatever handlers an earlier bind gave it.
        if(listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositionChanged(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onPositionConfirmed(position);
                    // Returning true consumes the long press, so releasing the touch fires no click.
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_photo_grid_view, parent, false);
        return new PhotoViewHolder(itemView);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder{

        private ImageView thumbnail;
        private TextView dirName, countText;

        private PhotoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_photo);
            dirName = (TextView) itemView.findViewById(R.id.tv_photo_dir_name);
            countText = (TextView) itemView.findViewById(R.id.tv_photo_count);
        }
    }
}
