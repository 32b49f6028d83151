/*
 * Feeds a list of channels that can switch into a selection mode, where each row shows name,
 * country, protagonist, introduction, a Glide-loaded icon and a check box. Rows are built once
 * with their child views cached in a holder tag, then refilled on every recycle. The checked state
 * is not stored here: getView reads it from the hosting ListView's checked-item record. Selection
 * therefore belongs to the ListView's choice mode, and this adapter only reflects it.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.entity.ChannelEntity;

import java.util.List;

public class ChannelMarkAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts false, so check boxes stay hidden until setEditMode(true) is called.
     */
    private boolean editMode = false;
    private LayoutInflater inflater;
    private List<ChannelEntity> channels;

    public ChannelMarkAdapter(List<ChannelEntity> datas, Context context) {
        channels = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setChannels(List<ChannelEntity> channels) {
        // Swaps the backing list without calling notifyDataSetChanged, so the list keeps showing
        // old rows until the caller, or a later setEditMode call, triggers a redraw; null is
        // allowed, since getCount then reports zero.
        this.channels = channels;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws the rows so each check box's visibility follows the new mode at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(channels == null)
            return 0;
        else
            return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelMarkViewHolder holder;
        if(convertView == null){
            holder = new ChannelMarkViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_mark, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_channel_icon);
            holder.channelName = (TextView)convertView.findViewById(R.id.tv_channel_name);
            holder.country = (TextView) convertView.findViewById(R.id.tv_channel_country);
            holder.protagonist = (TextView) convertView.findViewById(R.id.tv_channel_protagonist);
            holder.introduce = (TextView) convertView.findViewById(R.id.tv_channel_introduce);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
        }else{
            holder = (ChannelMarkViewHolder) convertView.getTag();
        }

        final ChannelEntity channel = channels.get(position);
        holder.channelName.setText(channel.getChannelName());
        holder.country.setText(channel.getCountry());
        holder.protagonist.setText(channel.getProtagonist());
        holder.introduce.setText(channel.getIntroduce());
        Glide.with(context)
                .load(channel.getChannelIcon()).crossFade()
                .placeholder(R.drawable.ic_res_net_error).error(R.drawable.ic_res_net_error)
                .into(holder.icon);

        // The check box is only shown in edit mode and mirrors the list's checked state
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The parent must be a ListView or this cast throws; a recycled row still carries the
        // check state of the row it showed before, so setting it on every bind keeps each row in
        // step with the list's record for this position.
        holder.checkBox.setChecked(((ListView)parent).isItemChecked(position));
        return convertView;
    }

    public static class ChannelMarkViewHolder{
        TextView channelName;
        TextView country;
        TextView protagonist;
        TextView introduce;
        ImageView icon;
        CheckBox checkBox;
    }
}
