/*
 * Shows the video-push device list: a header row for this phone, followed by every cast device
 * given, unfiltered. updateDeviceList or the seed in onViewCreated fill devices, which
 * DeviceListAdapter copies together with selectedPosition. A device click highlights the row
 * first. A device with an empty domain that carries a DLNA device is then switched to through
 * DLNACastDevice with dlnaCallback, and any other device is sent to deviceCallBack with mode 1.
 * Tapping the header sets the shared AppListManager.status to 2, hides row indicators and stops
 * casting.
 */
package com.hpplay.link;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.happly.link.R;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.HpplayListDeviceCallBack;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.LeLog;

import java.util.ArrayList;
import java.util.List;

public class HpplayVideoFragment extends Fragment{
    private static final String TAG = HpplayVideoFragment.class.getSimpleName();
    /**
     * Only read in onViewCreated, so it must be set through setHpplayDeviceCallBack before the
     * view exists to pre-select the phone row.
     */
    private boolean phoneSelected;

    private ListView listView;

    private List<CastDeviceInfo> devices = new ArrayList<>();

    private DeviceListAdapter adapter;

    private HpplayListDeviceCallBack deviceCallBack;
    private ConnectStateCallback connectStateCallback;

    /**
     * Passed to DLNACastDevice.switchDMRDevice when a DLNA-only device is clicked; it is not used
     * on the other path.
     */
    private HpplayLinkActivity.DeviceSwitchListener dlnaCallback;

    /**
     * Index into devices, not counting the header row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private ImageView selectedIcon;

    public static final HpplayVideoFragment newInstance(){
        return new HpplayVideoFragment();
    }

    public void setConnectStateCallback(ConnectStateCallback connectStateCallback) {
        this.connectStateCallback = connectStateCallback;
    }

    /**
     * Has no effect while the adapter is null, that is before onViewCreated or after onDestroy.
     */
    public void notifyConnectState(int connectState){
        LeLog.d(TAG,"---setNotifyConnectState---");
        if(adapter != null){
            adapter.setConnectState(connectState);
        }
    }

    public void setHpplayDeviceCallBack(HpplayListDeviceCallBack deviceCallBack,boolean phoneSelected) {
        this.deviceCallBack = deviceCallBack;
        LeLog.d(TAG,(this.deviceCallBack == null)+"---setHpplayDeviceCallBack---");
        this.phoneSelected = phoneSelected;
    }

    public void setDlnaCallback(HpplayLinkActivity.DeviceSwitchListener dlnaCallback) {
        this.dlnaCallback = dlnaCallback;
    }

    /**
     * Copies the list without filtering, unlike the mirror fragment, so DLNA devices without a
     * domain are listed too. A null list throws at addAll.
     */
    public void updateDeviceList(List<CastDeviceInfo> devices,boolean clearOther){
        this.devices.clear();
        this.devices.addAll(devices);
        if(clearOther){
            if(selectedIcon != null){

                // Status 1 is the value the mirror fragment's phone row sets, so a clearing update
                // then hides this fragment's phone checkmark.
                if(AppListManager.status == 1){
                    selectedIcon.setVisibility(View.GONE);
                }
            }
        }
        LeLog.d(TAG,(adapter!= null)+"--setnotifyDataSetChanged---"+(selectedIcon != null));

        if(adapter != null){
            // The selection is kept only in video-only push mode while status is not 1; otherwise
            // the highlight is cleared before the refresh.
            if(HpplayLinkControl.getInstance().getPushType() == HpplayLinkControl.ONY_PUSH_VIDEO && AppListManager.status != 1){

            }else {
                selectedPosition = -1;
            }
            // The adapter refresh is posted to the UI thread, and devices is read again when the
            // Runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateList(HpplayVideoFragment.this.devices,selectedPosition);
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LeLog.d(TAG,"--onActivityResult---");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.hpplay_deivce_list_layout, container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LeLog.d(TAG,"-----onDestroy---");
        // With the adapter null, later notifyConnectState and updateDeviceList calls skip their
        // adapter work.
        adapter = null;
        listView = null;
        deviceCallBack = null;
        phoneSelected = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LeLog.d(TAG,devices.size()+"---onViewCreated---");
        // 声明listView
        listView = (ListView) view.findViewById(R.id.hpplay_fragment_listview);

        //手机型号
        View phoneView = View.inflate(getActivity(), R.layout.hpplay_list_item_layout, null);
        TextView textView = (TextView) phoneView.findViewById(R.id.item_textview);

        ImageView ivPhoneType = (ImageView) phoneView.findViewById(R.id.item_type_progresbar);
        ivPhoneType.setImageResource(R.drawable.hpplay_phone_icon);
        textView.setText(""+Build.MODEL);

        View progressBar = phoneView.findViewById(R.id.item_progresbar);
        progressBar.setVisibility(View.GONE);
        selectedIcon = (ImageView) phoneView.findViewById(R.id.item_imageview);

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIcon.setSelected(true);
                selectedIcon.setVisibility(View.VISIBLE);
                // Status 2 records that the phone itself was chosen; updateDeviceList in both
                // fragments compares against it.
                AppListManager.status = 2;
                selectedPosition = -1;
                if(adapter != null){
                    // State 2 makes getView hide both the icon and the spinner on the previously
                    // selected device row.
                    adapter.setConnectState(2);
                }
                HpplayLinkControl.getInstance().stopPlay(null,0);
                HpplayLinkControl.getInstance().castDisconnectDevice();
            }
        });

        if(phoneSelected){
            selectedIcon.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
        }

        try {
            // Added before setAdapter, so the header takes ListView position 0 and device rows
            // start at 1.
            listView.addHeaderView(phoneView);
        }catch (Exception e){
            LeLog.w(TAG,e);
        }
        adapter = new DeviceListAdapter(getActivity());//初始化适配器
        listView.setAdapter(adapter);//给listView填充数据

        // Seeds from AppListManager only if no updateDeviceList call has filled devices yet.
        if(devices.size() == 0){
            devices.addAll(AppListManager.getInstance().getCastDevices());
        }
        LeLog.d(TAG,devices.size()+"--1-onViewCreated---"+(deviceCallBack == null));
        adapter.updateList(devices,selectedPosition);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position 0 is the header, handled by its own listener; i = 2 maps to
                    // devices.get(1).
                    if( i > 0){

                        selectedPosition = i - 1;
                        selectedIcon.setVisibility(View.GONE);

                        LeLog.d(TAG,devices.size()+"---setOnItemClickListener---"+(deviceCallBack == null));
                        // The row shows the spinner from here on, on both the DLNA and the
                        // callback path, until notifyConnectState reports a result.
                        adapter.selectItem(selectedPosition);
                        //点击后再连接设备状态上
                        CastDeviceInfo deviceInfo = devices.get(i - 1);
                        LeLog.i(TAG,"setOnItemClickListener");
                        // A device with no domain but with a DLNA device goes through the DLNA
                        // switch; every other device goes to deviceCallBack.
                        if(TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null){
                            LeLog.i(TAG,"DLNA设备");
                            DLNACastDevice.getInstance().switchDMRDevice(deviceInfo, dlnaCallback);
                            return;
                        }else{
                            // Mode 1 marks this as a video request. A null deviceCallBack throws
                            // here, and the exception is only logged.
                            deviceCallBack.onHpplayDevice(devices.get(i - 1), 1);
                        }

                    }

                } catch (Exception e) {
                    LeLog.w(TAG,e);
                }
            }
        });
    }
}
