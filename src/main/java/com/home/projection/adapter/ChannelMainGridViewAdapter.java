/*
 * Backs a grid of channel tiles from a list of MoveEntity. Items in the 常用频道 category use an
 * app-style tile with the frequent placeholder icon, and the others use a channel tile that also
 * shows the entity's update text. Views are recycled through a ViewHolder kept in the view's tag.
 * Icons load through Glide, with a placeholder shown while loading and on error.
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
import com.home.projection.entity.MoveEntity;

import java.util.List;

public class ChannelMainGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MoveEntity> entities;
    private Context context;

    public ChannelMainGridViewAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the reference; the grid refreshes only when notifyDataSetChanged follows, as
     * ChannelAdapter does.
     */
    public void setEntities(List<MoveEntity> entities){
        this.entities = entities;
    }

    @Override
    public int getCount() {
        if(entities == null) return 0;
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the grid keep separate recycle pools, so a convertView given to getView
        // has the layout for its position's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MoveEntity moveEntity = entities.get(position);
        if("常用频道".equals(moveEntity.getCategoryName())){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if(convertView == null){
            holder = new ViewHolder();
            if(getItemViewType(position) == 0){
                view = inflater.inflate(R.layout.item_video_app_grid_view,parent,false);
            }else{
                view = inflater.inflate(R.layout.item_video_channel_grid_view,parent,false);
                // Only the channel layout has the update label. For type 0 updateView stays null
                // and is never used.
                holder.updateView = view.findViewById(R.id.tv_channel_update);
            }
            holder.icon = view.findViewById(R.id.iv_channel_icon);
            holder.nameView = view.findViewById(R.id.tv_channel_name);
            view.setTag(holder);
        }else{
            // Reuses the holder stored with setTag when the view was first inflated.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        MoveEntity moveEntity = entities.get(position);
        holder.nameView.setText(moveEntity.getChannelName());
        if(getItemViewType(position) == 0){
            Glide.with(context).load(moveEntity.getChannelIcon())
                    .crossFade()
                    .placeholder(R.drawable.ic_frequent_res_net_error)
                    .error(R.drawable.ic_frequent_res_net_error)
                    .into(holder.icon);
        }else{
            Glide.with(context)
                    .load(moveEntity.getChannelIcon())
                    .crossFade()
                    .placeholder(R.drawable.ic_res_net_error)
                    .error(R.drawable.ic_res_net_error)
                    .into(holder.icon);
            // Update text is shown only on channel tiles.
            holder.updateView.setText(moveEntity.getUpdate());
        }
        return view;
    }


    public static class ViewHolder{
        private TextView updateView;
        private ImageView icon;
        private TextView nameView;
    }
}
