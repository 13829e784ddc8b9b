/*
 * Lists members' connected devices in a swipe-menu RecyclerView and turns row taps into device
 * commands. onBindViewHolder fills each row from the shared list and wires the row's buttons.
 * Disconnect deletes the stored connection and broadcasts "disconnect_mac". The screen switch
 * flips an in-memory flag and relies on the rebind to broadcast the matching LED command. The
 * alarm switch saves its new state through DbManagers before flipping it, and the version label
 * opens a confirmation dialog that can hand the device to OtaUpgradeActivity.
 */
package com.bravitia.csb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.SoundUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.norvino.ota.OtaUpgradeActivity;

import java.io.File;
import java.util.List;

public class DeviceManagerAdapter extends SwipeMenuAdapter<DeviceManagerAdapter.DefaultViewHolder> {
    /**
     * Held by reference: the flag setters in the click handlers write into the caller's
     * DeviceConnectInfo objects.
     */
    private List<DeviceConnectInfo> mList;
    private Context mContext;
    /**
     * Each holder copies this when it is created, so it must be set before the RecyclerView
     * creates holders; setting it later does not reach holders that already exist.
     */
    private OnSDItemClickListener mOnItemClickListener;
    /**
     * Holds whichever row was bound last; onBindViewHolder reads it only for that same row's text
     * fields.
     */
    private DeviceConnectInfo deviceConnectInfo;

    public DeviceManagerAdapter(Context context, List<DeviceConnectInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnSDItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_bind_device_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        deviceConnectInfo = mList.get(position);
        //设置标题编号
        if (position < 9) {
            // Positions 0 to 8 get a leading zero so labels read 01 to 09; position 9 takes the
            // else branch and reads 10.
            holder.mTv_device_num.setText(mContext.getResources().getString(R.string.temp_device) + "0" +(position + 1));
        } else {
            holder.mTv_device_num.setText(mContext.getResources().getString(R.string.temp_device) + (position + 1));
        }

        //设备断开连接
        holder.mTv_device_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click vibrates, removes the stored connection for this MAC, then broadcasts
                // the MAC and member id; mList and the adapter are not changed here.
                SoundUtils.getInstance().startVibrate();
                Bundle d_bundle = new Bundle();
                d_bundle.putString("disconnect_mac", mList.get(position).getDeviceMac());
                d_bundle.putLong("member_id", mList.get(position).getMemberId());
                DbManagers.getInstance().delConnectDevice(mList.get(position).getDeviceMac());
                BroadCast.getInstance().sendMsg("disconnect_mac", d_bundle);
            }
        });

        // Binding itself sends the LED command that matches the stored flag, so every bind or
        // rebind of this row resends open_led_mac or close_led_mac with the row's MAC and member
        // id.
        if (mList.get(position).isScreenToggle()) {
            holder.mIv_device_screen.setImageResource(R.mipmap.switch_on);
            //屏幕常亮
            Bundle bundle = new Bundle();
            bundle.putString("open_led_mac", mList.get(position).getDeviceMac());
            bundle.putLong("member_id", mList.get(position).getMemberId());
            BroadCast.getInstance().sendMsg("open_led_mac", bundle);
        } else {
            holder.mIv_device_screen.setImageResource(R.mipmap.switch_off);
            //关闭屏幕常亮
            Bundle bundle = new Bundle();
            bundle.putString("close_led_mac", mList.get(position).getDeviceMac());
            bundle.putLong("member_id", mList.get(position).getMemberId());
            BroadCast.getInstance().sendMsg("close_led_mac", bundle);
        }

        //设备屏幕设置
        holder.mIv_device_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag flips, and nothing is written to the database.
                // notifyDataSetChanged rebinds the visible rows, and the branch above then
                // broadcasts the new state. For example, a row whose flag was false becomes true,
                // and its rebind sends open_led_mac.
                mList.get(position).setScreenToggle(!mList.get(position).isScreenToggle());
                DeviceManagerAdapter.this.notifyDataSetChanged();
            }
        });

        //设置人员名称
        holder.mTv_device_member_name.setText(deviceConnectInfo.getMemberName());
        // The alarm icon only mirrors the flag; unlike the screen switch, binding sends no
        // broadcast for it.
        if (mList.get(position).isAlarmToggle()) {
            holder.mIv_device_low_alarm.setImageResource(R.mipmap.switch_on);
        } else {
            holder.mIv_device_low_alarm.setImageResource(R.mipmap.switch_off);
        }
        //设备低电压提醒设置
        holder.mIv_device_low_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negated value is saved by member id before the flag is flipped, so both
                // reads of isAlarmToggle see the old value; the flip and rebind then redraw the
                // icon.
                DbManagers.getInstance().updateConnectedDevice(mList.get(position).getMemberId(),
                        !mList.get(position).isAlarmToggle());
                mList.get(position).setAlarmToggle(!mList.get(position).isAlarmToggle());
                DeviceManagerAdapter.this.notifyDataSetChanged();
            }
        });

        //设备序列号
        holder.mTv_device_serial_num.setText(deviceConnectInfo.getDeviceName());
        //设备电量
        holder.mTv_device_battery.setText(deviceConnectInfo.getBattery());
        String deadline = deviceConnectInfo.getDeadline();
        //检查使用期限
        if (TextUtils.isEmpty(deadline)) {
            // TextUtils.isEmpty treats null and "" alike, so a missing deadline hides the whole
            // deadline row; the text view is still set either way.
            holder.mLl_device_deadline.setVisibility(View.GONE);
        } else {
            holder.mLl_device_deadline.setVisibility(View.VISIBLE);
        }
        holder.mTv_device_deadline.setText(deadline);
        //版本号
        holder.mTv_device_upgrade.setText(mContext.getResources().getString(R.string.device_version_num) + deviceConnectInfo.getVersionName());
        holder.mTv_device_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read again from mList at click time, using the position captured when
                // this row was bound.
                otaUpgrade(mList.get(position));
            }
        });
    }

    private void otaUpgrade(DeviceConnectInfo info) {
        createOadDialog(info.getMemberId(), info.getDeviceMac());
    }

    /**
     * Builds and shows the upgrade confirmation; mContext must be an Activity, because the final
     * call casts it.
     */
    private void createOadDialog(final long memberid, final String mac) {
        View dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_oad_upgrade, null);
        TextView updateMsgTv = (TextView) dialogContentView.findViewById(R.id.tv_oad_msg);
        updateMsgTv.setText(mContext.getString(R.string.upgrade_version));
        dialogContentView.findViewById(R.id.tv_dialog_oad_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so it is gone whether or not the file check below
                // passes.
                CommonDialogUtils.getInstance().exitDialog();
                // The firmware image is looked for only under this fixed name in the public
                // Downloads directory; if it is absent, a toast is shown and neither the
                // disconnect nor the upgrade happens.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/thermometer.bin";
                File upgrade = new File(path);
                if (!upgrade.exists()) {
                    ToastUtils.getInstance().showShortToast(mContext.getString(R.string.no_file));
                    return;
                }
                Intent ota = new Intent(mContext, OtaUpgradeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("OTA_MAC", mac);
                ota.putExtras(bundle);

                //断开当前连接
                Bundle d_bundle = new Bundle();
                // The device is disconnected by broadcast before the upgrade screen starts,
                // carrying only the MAC in the intent.
                d_bundle.putString("disconnect_mac", mac);
                d_bundle.putLong("member_id", memberid);
                BroadCast.getInstance().sendMsg("disconnect_mac", d_bundle);
                //开启升级
                mContext.startActivity(ota);
            }
        });
        dialogContentView.findViewById(R.id.tv_dialog_oad_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialogUtils.getInstance().exitDialog();
            }
        });
        // Shown centered through CommonDialogUtils, which both buttons also use to dismiss it via
        // exitDialog.
        CommonDialogUtils.getInstance().createDialog((Activity) mContext, dialogContentView, Gravity.CENTER, 0.8, 0.0);
    }

    /**
     * Looks up the row's views once per inflated item and forwards whole-row taps to the copied
     * listener.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTv_device_num, mTv_device_disconnect, mTv_device_member_name,
                mTv_device_serial_num, mTv_device_battery, mTv_device_deadline, mTv_device_upgrade;
        LinearLayout mLl_device_deadline;
        ImageView mIv_device_screen, mIv_device_low_alarm;
        OnSDItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTv_device_num = (TextView) itemView.findViewById(R.id.tv_device_num);
            mTv_device_disconnect = (TextView) itemView.findViewById(R.id.tv_device_disconnect);
            mTv_device_member_name = (TextView) itemView.findViewById(R.id.tv_device_member_name);
            mTv_device_serial_num = (TextView) itemView.findViewById(R.id.tv_device_serial_num);
            mTv_device_battery = (TextView) itemView.findViewById(R.id.tv_device_battery);
            mLl_device_deadline = (LinearLayout) itemView.findViewById(R.id.ll_device_deadline);
            mTv_device_deadline = (TextView) itemView.findViewById(R.id.tv_device_deadline);
            mTv_device_upgrade = (TextView) itemView.findViewById(R.id.tv_device_upgrade);
            mIv_device_screen = (ImageView) itemView.findViewById(R.id.iv_device_screen);
            mIv_device_low_alarm = (ImageView) itemView.findViewById(R.id.iv_device_low_alarm);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item has no
                // current adapter position, and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
