/*
 * Backs a ListView of cast devices, showing each device's name and, only on the selected row, a
 * status icon or a progress spinner chosen by the current connect state. Callers push data through
 * updateList, which copies the given list and selected index. selectItem and setConnectState
 * change the shared selectedPosition/connectState pair and trigger a redraw, so getView always
 * reads whichever pair was set last. selectItem resets connectState to -1, so a newly picked row
 * shows the spinner until setConnectState reports a result.
 */
package com.hpplay.link;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.happly.link.R;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.utils.LeLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = "a";
    /**
     * Private list that updateList clears and refills, so later changes to the caller's list only
     * show after the next updateList.
     */
    private List<CastDeviceInfo> devices = new ArrayList<>();// 记得初始化数组，要不空指针
    /**
     * -1 means no row is selected: adapter positions start at 0, so getView never matches it.
     */
    private int selectedPosition = -1;
    /**
     * Read by getView for the selected row only: 0 shows the unselected icon, 1 the selected icon,
     * -1 the spinner, and any other value (the fragments pass 2) hides both.
     */
    private int connectState = -1;
    private Activity activity;

    public DeviceListAdapter(Activity context) {
        this.activity = context;
        this.selectedPosition = -1;
    }

    /**
     * The state is stored before notifyDataSetChanged, so it is kept even if the redraw throws;
     * the exception is only logged.
     */
    public void setConnectState(int connectState) {
        LeLog.d(TAG,connectState+"---setNotifyConnectState---");
        try {
            this.connectState = connectState;
            notifyDataSetChanged();
        }catch (Exception e){
          LeLog.w(TAG,e);
        }
    }


    /**
     * selectedPosition indexes this list, not the ListView, so callers with a header row must
     * subtract it first. A null list throws at devices.size() before any field changes, leaving
     * the old data shown.
     */
    public void updateList(List<CastDeviceInfo> devices, int selectedPosition) {
        try {
          LeLog.i(TAG,"setListNotify listdevice size-->"+devices.size());
            this.selectedPosition = selectedPosition;
            this.devices.clear();
            this.devices.addAll(devices);
          LeLog.w(TAG,this.selectedPosition+"-----setListNotify "+  this.connectState);
            notifyDataSetChanged();
        }catch (Exception e){
          LeLog.w(TAG,e);
        }

    }

    /**
     * Clearing connectState to -1 makes the newly chosen row show the spinner until
     * setConnectState delivers 0 or 1.
     */
    public void selectItem(int position){
        try {

            LeLog.d(TAG,"---setSelectItem---");
            this.connectState = -1;
            this.selectedPosition = position;
            notifyDataSetChanged();
        }catch (Exception e){
            LeLog.w(TAG,e);
        }

    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever updateList reorders or replaces the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        try {
            // Recycled rows carry their ViewHolder in the view tag, so the three findViewById
            // lookups run once per inflated row.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(this.activity, R.layout.hpplay_list_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_textview);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_progresbar);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_imageview);
                convertView.setTag(viewHolder);
            }

            // Every branch below sets both visibilities explicitly, because a recycled row may
            // still show the icon or spinner from the position it held before.
            viewHolder.titleView.setText(devices.get(position).getHpplayLinkName());
            if(selectedPosition == position){
                // Example: after updateList(list, 2) and setConnectState(1), row 2 shows the icon
                // in its selected state and every other row shows neither icon nor spinner.
                if(connectState == 0){
                    viewHolder.iconView.setSelected(false);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }else if(connectState == 1){
                    viewHolder.iconView.setSelected(true);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }else{

                    if(connectState == -1){
                        viewHolder.iconView.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.iconView.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                }

            }else{
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // Any failure, such as a position past the end of the list, is logged and convertView
            // is returned as it stands.
            LeLog.w(TAG,e);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        ProgressBar progressBar;
        ImageView iconView;
    }



}
