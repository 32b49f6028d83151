/*
 * Shows streams as rows of circuit text with a play icon. The selected row is drawn in orange with
 * a focused play icon, and the others in grey with a plain icon. Each row is inflated once and
 * caches its child views in a holder tag. Text color and icon are set on every bind in whichever
 * branch applies, so a recycled row never carries over the look of its earlier position.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.projection.R;
import com.home.projection.entity.StreamEntity;

import java.util.List;

public class StreamOtherAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row shows as selected by default; -1 or any index past the end
     * leaves every row unselected.
     */
    private int selectedPosition = 0;
    private List<StreamEntity> streams;

    public StreamOtherAdapter(List<StreamEntity> datas, Context context) {
        streams = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Stores the index without calling notifyDataSetChanged, so visible rows keep their old
        // look until the list redraws.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        if (streams == null)
            return 0;
        else
            return streams.size();
    }

    @Override
    public Object getItem(int position) {
        return streams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StreamOtherViewHolder holder;
        if(convertView == null){
            holder = new StreamOtherViewHolder();
            convertView = inflater.inflate(R.layout.item_other_number, parent, false);
            holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
            convertView.setTag(holder);
        }
        else
            holder = (StreamOtherViewHolder) convertView.getTag();

        StreamEntity stream = streams.get(position);
        holder.contentText.setText(stream.getCircuit());
        if(position == selectedPosition){
            // Only the one row whose position equals selectedPosition takes this branch; every
            // other row takes the grey one.
            holder.contentText.setTextColor(context.getResources().getColor(R.color.movie_bg_orange));
            holder.playIcon.setImageResource(R.drawable.ic_play_variety_show_focus);
        }
        else {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.second_text_hui));
            holder.playIcon.setImageResource(R.drawable.ic_play_variety_show);
        }
        return convertView;
    }

    public static class StreamOtherViewHolder{
        private TextView contentText;
        private ImageView playIcon;
        private LinearLayout contentLayout;
    }
}
