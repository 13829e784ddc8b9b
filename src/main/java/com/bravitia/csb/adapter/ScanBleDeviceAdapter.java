/*
 * Lists scanned Bluetooth devices by serial number, each with a checkbox, and allows one device to
 * be checked at a time. mFlagMap holds a checked flag per serial. Checking a box clears all flags,
 * sets its own, reports the row position through the callback and redraws the list, so the other
 * boxes show unchecked. Unchecking a box changes no flag.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.bluetooth.entity.DeviceInfo;
import com.bravitia.csb.http.CommonCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanBleDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeviceInfo> mDeviceInfos;

    /**
     * Keyed by serial number, so devices sharing a serial share one flag and show checked
     * together.
     */
    private Map<String,Boolean> mFlagMap = new HashMap<>();
    private CommonCallBack<Integer> mCallBack;

    public ScanBleDeviceAdapter(Context context, List<DeviceInfo> mDeviceInfos, CommonCallBack<Integer> callBack) {
        this.mContext = context;
        this.mDeviceInfos = mDeviceInfos;
        this.mCallBack = callBack;
        // Every shown serial must be a key before getView reads it, since a missing key gives
        // null, which cannot be unboxed; initCBFlag covers the devices that are in the list when
        // it runs.
        initCBFlag();
    }

    @Override
    public int getCount() {
        return mDeviceInfos != null?mDeviceInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mDeviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_scan_ble_device_item, null);
            holder = new ViewHolder();
            holder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.mCb_bind_device = convertView.findViewById(R.id.cb_bind_device);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DeviceInfo device = mDeviceInfos.get(position);
        final String deviceName = device.getSerialNum();
        // A null or empty serial shows the unknown-device text instead.
        if (!TextUtils.isEmpty(deviceName)) {
            holder.mDeviceName.setText(deviceName);
        } else {
            holder.mDeviceName.setText(mContext.getResources().getString(R.string.unknown_device));
        }
        // A recycled row still has the listener of the device it showed before; it must not
        // hear the box being set for this device.
        holder.mCb_bind_device.setOnCheckedChangeListener(null);
        if (mFlagMap.get(device.getSerialNum())){
            holder.mCb_bind_device.setChecked(true);
        } else {
            holder.mCb_bind_device.setChecked(false);
        }
        holder.mCb_bind_device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing all flags first keeps at most one flag true; notifyDataSetChanged then
                // rebinds every row from the map.
                if (isChecked){
                    initCBFlag();
                    mFlagMap.put(device.getSerialNum(),true);
                    mCallBack.receiveMsg(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Sets the flag of every device in the list to false and adds keys for devices not yet in the
     * map; keys of devices no longer in the list stay.
     */
    private void initCBFlag(){
        for (DeviceInfo info : mDeviceInfos){
            mFlagMap.put(info.getSerialNum(),false);
        }
    }

    class ViewHolder{
        TextView mDeviceName;
        CheckBox mCb_bind_device;
    }
}
