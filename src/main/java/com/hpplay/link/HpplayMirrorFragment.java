/*
 * Shows the mirroring device list: a header row for this phone, followed only by cast devices
 * whose domain is non-empty. updateDeviceList and onViewCreated both filter into mirrorDevices and
 * copy the result into devices, then hand devices and selectedPosition to DeviceListAdapter. A
 * list click maps the header-shifted position back into devices and forwards the chosen device to
 * deviceCallBack with mode 0. Tapping the header marks the phone as chosen, sets the shared
 * AppListManager.status to 1, hides the adapter's row indicators and stops casting.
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
import com.hpplay.callback.HpplayListDeviceCallBack;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.LeLog;

import java.util.ArrayList;
import java.util.List;

public class HpplayMirrorFragment extends Fragment{
    private static final String TAG = HpplayMirrorFragment.class.getSimpleName();
    /**
     * Only read in onViewCreated, so it has to be set through setHpplayDeviceCallBack before the
     * view is created to pre-select the phone row.
     */
    private boolean phoneSelected;

    private ListView listView;

    private List<CastDeviceInfo> devices = new ArrayList<>();

    private DeviceListAdapter adapter;

    private HpplayListDeviceCallBack deviceCallBack;
    /**
     * Index into devices, not counting the header, of the chosen device, or -1 when none is chosen
     * or the phone row is chosen.
     */
    private int selectedPosition = -1;

    /**
     * Icon of the phone header row; it stays null until onViewCreated, which is why
     * updateDeviceList checks it first.
     */
    private ImageView selectedIcon;
    /**
     * Scratch list for the domain filter, cleared by updateDeviceList and replaced with a new list
     * in onViewCreated.
     */
    private List<CastDeviceInfo> mirrorDevices = new ArrayList<>();

    public static HpplayMirrorFragment newInstance(){
        return new HpplayMirrorFragment();
    }

    /**
     * Does nothing before onViewCreated or after onDestroy, because the adapter is null then.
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

    /**
     * takeDevices must not be null, since it is logged and iterated before any other check.
     * Devices with an empty or null domain are dropped: three inputs where one lacks a domain
     * leave two rows.
     */
    public void updateDeviceList(List<CastDeviceInfo> takeDevices,boolean clearOther){
        devices.clear();
        mirrorDevices.clear();
        LeLog.i(TAG,"setnotifyDataSetChanged castDeviceList -->" + takeDevices.toString());
        for (CastDeviceInfo info : takeDevices) {
            if (!TextUtils.isEmpty(info.getDomain())) {
                mirrorDevices.add(info);
            }
        }
        LeLog.i(TAG, "mOnlyMirrorDeviceList size-->" + mirrorDevices.size());
        devices.addAll(mirrorDevices);
        // Status 2 is the value the video fragment's phone row sets, so a clearing update then
        // hides this fragment's phone checkmark.
        if(clearOther){
            if(selectedIcon != null){

                if(AppListManager.status == 2){
                    selectedIcon.setVisibility(View.GONE);
                }
            }
        }
        LeLog.d(TAG,devices.size()+"--setnotifyDataSetChanged---"+ HpplayLinkControl.getInstance().getPushType());
        if(adapter != null){
            // The current selection survives only in mirror-only push mode while status is not 2;
            // in any other case the highlight is cleared.
            if(HpplayLinkControl.getInstance().getPushType() == HpplayLinkControl.ONLY_MIRROR &&
                    AppListManager.status != 2){

            }else{
                selectedPosition = -1;
            }
            // devices is refilled on the calling thread, while the adapter refresh is posted to
            // the UI thread; it is skipped when the fragment is detached and getActivity() returns
            // null.
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.updateList(devices,selectedPosition);
                        }
                    }
                });
            }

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

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.hpplay_deivce_list_layout, container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LeLog.d(TAG,"-----onDestroy---");
        // Nulling the adapter turns later notifyConnectState and updateDeviceList calls into
        // no-ops.
        adapter = null;
        listView = null;
        deviceCallBack = null;
        phoneSelected = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LeLog.d(TAG, devices.size() + "---onViewCreated---");
        mirrorDevices = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.hpplay_fragment_listview);

        // The header reuses the adapter's row layout, so it has the same text, icon and spinner
        // ids.
        View phoneView = View.inflate(getActivity(), R.layout.hpplay_list_item_layout, null);
        TextView textView = (TextView) phoneView.findViewById(R.id.item_textview);

        ImageView ivPhoneType = (ImageView) phoneView.findViewById(R.id.item_type_progresbar);
        ivPhoneType.setImageResource(R.drawable.hpplay_phone_icon);
        textView.setText("" + Build.MODEL);

        View progressBar = phoneView.findViewById(R.id.item_progresbar);
        progressBar.setVisibility(View.GONE);
        selectedIcon = (ImageView) phoneView.findViewById(R.id.item_imageview);

        // The header's own click listener handles position 0, which the item listener below skips
        // with its i > 0 check.
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIcon.setSelected(true);
                selectedIcon.setVisibility(View.VISIBLE);
                selectedPosition = -1;
                AppListManager.status = 1;
                if(adapter != null){
                    // State 2 falls through to the branch in getView that hides both the icon and
                    // the spinner on the previously selected device row.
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
            // The header is added before setAdapter, and it takes ListView position 0, which
            // shifts every device row down by one.
            listView.addHeaderView(phoneView);
        }catch (Exception e){
            LeLog.w(TAG,e);
        }
        adapter = new DeviceListAdapter(getActivity());
        listView.setAdapter(adapter);

        // Seeds from AppListManager with the same domain filter only when no updateDeviceList call
        // has filled devices yet.
        if(devices.size() == 0){
            List<CastDeviceInfo> castDevices = AppListManager.getInstance().getCastDevices();
            for (CastDeviceInfo info : castDevices) {
                if (!TextUtils.isEmpty(info.getDomain())) {
                    mirrorDevices.add(info);
                }
            }
            devices.addAll(mirrorDevices);
        }
        LeLog.d(TAG,devices.size()+"--1-onViewCreated---"+(deviceCallBack == null));
        adapter.updateList(devices,selectedPosition);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    LeLog.i(TAG,"onItemClick");
                    // Device index is i - 1 because of the header row: i = 3 selects
                    // devices.get(2).
                    if( i > 0){
                        selectedPosition = i - 1;

                        // Clicking the device already being mirrored to, matched by IP, returns
                        // with the selection and callback untouched.
                        if(HpplayLinkControl.getInstance().getMirrorState() &&
                                devices.get(selectedPosition).getDeviceIp().equals(HpplayLinkControl.getInstance().getCastDeviceInfo().getDeviceIp())){

                            return;
                        }

                        selectedIcon.setVisibility(View.GONE);
                        LeLog.d(TAG,devices.size()+"---setOnItemClickListener---"+(deviceCallBack == null));
                        adapter.selectItem(selectedPosition);
                        // Mode 0 marks this as a mirror request. A null deviceCallBack throws
                        // here, and the exception is logged by the catch below.
                        deviceCallBack.onHpplayDevice(devices.get(i - 1), 0);
                    }

                } catch (Exception e) {
                    LeLog.w(TAG,e);
                }
            }
        });

    }
}
