/*
 * Lists discovered cast devices by their link name and marks one selected row with a success icon.
 * setDevices replaces the adapter's own list with the given entries, and selectedPosition (-1 for
 * none) decides which row shows the icon.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.projection.R;
import com.hpplay.bean.CastDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class HpplayDeviceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created here and only cleared and refilled afterwards, so it is never null.
     */
    private List<CastDeviceInfo> devices = new ArrayList<CastDeviceInfo>();

    private int selectedPosition = -1;
    private int pendingPosition = -1;


    /**
     * -1 means no row shows the success icon. The rows redraw only after notifyDataSetChanged.
     */
    public void setSelectedPosition(int i){
        this.selectedPosition = i;
        this.pendingPosition = -1;
    }

    public HpplayDeviceListAdapter(Context context){
        this.context = context;
    }

    public void setDevices(List<CastDeviceInfo> devices){
        // Clearing and then adding keeps the adapter's list separate from the caller's. A null
        // argument throws in addAll.
        this.devices.clear();
        this.devices.addAll(devices);
    }

    @Override
    public int getCount() {
        if(devices == null) return 0;
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if(convertView == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_screen_watch_device,null);
            holder.nameView = view.findViewById(R.id.tv_device_name);
            holder.successIcon = view.findViewById(R.id.iv_device_success_icon);
            holder.typeIcon = view.findViewById(R.id.iv_device_type_icon);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        CastDeviceInfo info = devices.get(position);
        holder.nameView.setText(info.getHpplayLinkName());

        // Visibility is set both ways because a recycled row may still carry the icon from its
        // earlier position.
        holder.successIcon.setVisibility(this.selectedPosition == position?View.VISIBLE:View.GONE);

        return view;
    }

    public static class ViewHolder{
        TextView nameView;
        ImageView successIcon;
        ImageView typeIcon;
    }
}
