/*
 * Feeds a grid of channels, where each cell shows a channel's name, its update text and an icon
 * that Glide loads from the entity's icon source. getView inflates a cell once and caches its
 * three child views in a holder stored as the view's tag. Whenever the grid recycles a cell, it
 * refills those cached views from the list entry at that position.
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
import com.home.projection.entity.ChannelEntity;

import java.util.List;

public class ChannelGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference as passed in, so edits the caller makes to this list appear after the grid
     * next redraws; it must not be null, since getCount reads its size directly.
     */
    private List<ChannelEntity> channels;

    public ChannelGridAdapter(List<ChannelEntity> datas, Context context) {
        channels = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot rather than a particular channel.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelGridViewHolder holder;
        if(convertView == null){
            holder = new ChannelGridViewHolder();
            convertView = inflater.inflate(R.layout.item_video_channel_grid_view, parent, false);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_channel_icon);
            holder.name = (TextView)convertView.findViewById(R.id.tv_channel_name);
            holder.updateText = (TextView)convertView.findViewById(R.id.tv_channel_update);
            convertView.setTag(holder);
        }
        else
            holder = (ChannelGridViewHolder) convertView.getTag();

        ChannelEntity channel = channels.get(position);
        holder.name.setText(channel.getChannelName());
        // The same network-error drawable shows while loading and on failure, so a reused cell
        // does not keep showing the previous channel's icon.
        Glide.with(context)
                .load(channel.getChannelIcon()).placeholder(R.drawable.ic_res_net_error)
                .error(R.drawable.ic_res_net_error).crossFade()
                .into(holder.icon);

        holder.updateText.setText(channel.getUpdate());
        return convertView;
    }

    public static class ChannelGridViewHolder{
        private ImageView icon;
        private TextView name;
        private TextView updateText;
    }
}
