/*
 * Feeds a list of streams in which one row can be marked as selected. Each row shows the stream's
 * circuit text, and the selected row also shows an icon and uses the main color. Rows cache their
 * two child views in a holder tag. Both the selected and the unselected look are set explicitly on
 * every bind, so a recycled row never keeps the highlight of the row it showed before.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.projection.R;
import com.home.projection.entity.StreamEntity;

import java.util.List;

public class FrequentStreamAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private List<StreamEntity> streams;

    public FrequentStreamAdapter(List<StreamEntity> datas, Context context) {
        streams = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Stores the index only; the list shows the change after notifyDataSetChanged or another
        // redraw.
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
        FrequentStreamViewHolder holder;
        if(convertView == null){
            holder = new FrequentStreamViewHolder();
            convertView = inflater.inflate(R.layout.item_frequent_list, parent, false);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_stream_type);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
            convertView.setTag(holder);
        }
        else
            holder = (FrequentStreamViewHolder) convertView.getTag();

        StreamEntity stream = streams.get(position);
        holder.typeText.setText(stream.getCircuit());
        Resources resources = context.getResources();
        if(selectedPosition == position){
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.typeText.setTextColor(resources.getColor(R.color.color_main));
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same
            // place whether or not the row is selected.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.typeText.setTextColor(resources.getColor(R.color.second_text_hui));
        }
        return convertView;
    }

    public static class FrequentStreamViewHolder{
        private TextView typeText;
        private ImageView selectedIcon;
    }
}
