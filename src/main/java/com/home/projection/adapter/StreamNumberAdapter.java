/*
 * Shows streams as a set of number buttons, each labeled with the stream's circuit text, and gives
 * the button at the selected position a clicked-style background. Each cell is inflated once and
 * caches its text view in a holder tag. Both backgrounds are set explicitly on every bind, so a
 * recycled cell drops the highlight of the position it showed before.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.home.projection.R;
import com.home.projection.entity.StreamEntity;

import java.util.List;

public class StreamNumberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first button is highlighted before any selection is made; a value
     * outside the list's range highlights nothing.
     */
    private int selectedPosition = 0;
    private List<StreamEntity> streams;

    public StreamNumberAdapter(List<StreamEntity> datas, Context context) {
        streams = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the caller must notify or redraw the adapter for the new
        // highlight to appear.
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
        StreamNumberViewHolder holder;
        if(convertView == null){
            holder = new StreamNumberViewHolder();
            convertView = inflater.inflate(R.layout.item_channel_number, parent, false);
            holder.numberText = (TextView)convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        }
        else
            holder = (StreamNumberViewHolder) convertView.getTag();

        StreamEntity stream = streams.get(position);
        holder.numberText.setText(stream.getCircuit());
        if(position == selectedPosition){
            holder.numberText.setBackgroundResource(R.drawable.shape_channel_number_tv_click);
        }
        else {
            holder.numberText.setBackgroundResource(R.drawable.shape_channel_number_tv);
        }
        return convertView;
    }

    public static class StreamNumberViewHolder{
        private TextView numberText;
    }
}
