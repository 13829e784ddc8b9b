/*
 * Shows a member's alarms as swipeable rows, each with its temperature and an on/off switch, and
 * sends switch changes to the server. onBindViewHolder fills a row from the shared list and wires
 * the switch. A tap flips the alarm's tag in that list object, asks for confirmation in a dialog
 * when mConnectState is true, and then calls editAlarm. editAlarm posts the alarm with the token
 * and member id; its callback redraws the list, stores the alarm through DbManagers and broadcasts
 * "reset_alarm_toggle" and "reset_alarm". The row click listener must be set before rows are
 * created, because each holder copies it once.
 */
package com.bravitia.csb.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditAlarm;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.TempUnitUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AlarmListAdapter extends SwipeMenuAdapter<AlarmListAdapter.DefaultViewHolder> {

    /**
     * Used to inflate and show the confirmation dialog and to reach the telephony service in
     * getIMEI.
     */
    private Activity mContext;
    /**
     * The list reference is kept as given and its elements are changed in place, so a toggle also
     * changes the caller's objects.
     */
    private List<GetAlarm.DataBean.AlarmListBean> mList;
    private OnSDItemClickListener mOnItemClickListener;
    /**
     * Passed as the request token on every editAlarm call.
     */
    private String token;
    /**
     * Selects the temperature unit in onBindViewHolder, and is sent with each edit and in the
     * "reset_alarm" bundle.
     */
    private long member_id;
    /**
     * When true, a toggle first asks for confirmation; when false, the edit is sent straight away.
     * It is fixed at construction.
     */
    private boolean mConnectState;
    /**
     * Set to the shared CommonDialogUtils instance on each tap; the dialog's buttons close the
     * dialog through this field.
     */
    private CommonDialogUtils mDialog;

    public AlarmListAdapter(Activity mContext, String token, long member_id, boolean mConnectState, List<GetAlarm.DataBean.AlarmListBean> mList) {
        this.mContext = mContext;
        this.token = token;
        this.member_id = member_id;
        this.mConnectState = mConnectState;
        this.mList = mList;
    }

    /**
     * Only holders created after this call receive the listener, since onCompatCreateViewHolder
     * copies it into each holder once.
     */
    public void setOnItemClickListener(OnSDItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_list_item, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(realContentView);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Final so that the click listeners below capture this exact list element and change it in
        // place.
        final GetAlarm.DataBean.AlarmListBean alarmInfo = mList.get(position);
        // Unit 0 shows the stored value as it is; any other unit converts it from Celsius to
        // Fahrenheit. Either way the text goes through Float.parseFloat, so "37" appears as
        // "37.0", and a non-numeric temperature throws NumberFormatException.
        if (TempUnitUtils.getInstance().getCurrentUnitNum(member_id) == 0) {
            holder.mTv_alarm_temp.setText("" + Float.parseFloat(alarmInfo.getTemperature()));
        } else {
            holder.mTv_alarm_temp.setText("" + Float.parseFloat(TempUnitUtils.getInstance().convertValueCtoF(Double.parseDouble(alarmInfo.getTemperature())) + ""));
        }

        // Only the exact string "1" means on; any other value, including "0", shows the off image.
        if (alarmInfo.getAlarm_tag().equals("1")) {
            holder.mIv_alarm_switch.setImageResource(R.mipmap.switch_on);
        } else {
            holder.mIv_alarm_switch.setImageResource(R.mipmap.switch_off);
        }
        holder.mIv_alarm_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is flipped in the list's own object before any dialog or request, and
                // flipped back if the dialog is cancelled. The switch image changes only when
                // notifyDataSetChanged runs after the request.
                if (alarmInfo.getAlarm_tag().equals("1")) {
                    alarmInfo.setAlarm_tag("0");
                } else {
                    alarmInfo.setAlarm_tag("1");
                }

                if (mConnectState){
                    mDialog = CommonDialogUtils.getInstance();
                    View editAlarmView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_alarm, null);
                    TextView mTv_alarm_msg = (TextView) editAlarmView.findViewById(R.id.tv_exit_alert_msg);
                    editAlarmView.findViewById(R.id.tv_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editAlarm(alarmInfo);
                            mDialog.exitDialog();
                        }
                    });
                    editAlarmView.findViewById(R.id.tv_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No request is sent on cancel, and because nothing has called
                            // notifyDataSetChanged, the switch image still shows the original
                            // state.
                            alarmInfo.setAlarm_tag(alarmInfo.getAlarm_tag().equals("1") ? "0" : "1");
                            mDialog.exitDialog();
                        }
                    });
                    mDialog.createDialog(mContext, editAlarmView, Gravity.CENTER, 0.8, 0);
                }else {
                    // Without a connection no confirmation is asked, and the already flipped tag
                    // is sent at once.
                    editAlarm(alarmInfo);
                }
            }
        });
    }

    /**
     * Sends the alarm's current fields, including the tag the caller already flipped, as a form
     * map of strings, so the numeric id and interval are converted to text.
     */
    private void editAlarm(GetAlarm.DataBean.AlarmListBean alarmInfo){
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", String.valueOf(member_id));
        // This is an empty string when the device id cannot be read; see getIMEI.
        map.put("phone_id", getIMEI(mContext));
        map.put("alarm_id", String.valueOf(alarmInfo.getAlarm_id()));
        map.put("temperature", alarmInfo.getTemperature());
        map.put("interval", alarmInfo.getInterval() + "");
        map.put("alram_tag", alarmInfo.getAlarm_tag());

        // enqueue delivers the callback later, so the tap handler returns before the result is
        // known.
        HttpManager.getInstance().request().editAlarm(token, map).enqueue(new Callback<EditAlarm>() {
            @Override
            public void onResponse(Call<EditAlarm> call, Response<EditAlarm> response) {
                EditAlarm body = response.body();
                // Retrofit gives no body for an unsuccessful status, so that case is passed to
                // onFailure with an HttpException and takes the same path as a network error.
                if (body == null) { onFailure(call, new HttpException(response)); return; }
                Log.i("Taylor", "onResponse = " + body);
                // Errcode 0 means success. Any other code only shows the server message as a
                // toast, which leaves the flipped tag in the list object without redrawing or
                // saving it.
                if (body.getErrcode() == 0) {
                    // The list is redrawn first so that the switch image matches the new tag; the
                    // alarm is then saved and the broadcasts go out, with the bundle carrying
                    // member_id.
                    notifyDataSetChanged();
                    DbManagers.getInstance().addAlarm(alarmInfo);
                    BroadCast.getInstance().sendEmptyMsg("reset_alarm_toggle");
                    Bundle bundle = new Bundle();
                    bundle.putLong("member_id", member_id);
                    BroadCast.getInstance().sendMsg("reset_alarm", bundle);
                } else {
                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<EditAlarm> call, Throwable t) {
                // A failed or bodiless response takes the same steps as success: the flipped tag
                // is redrawn, saved locally and broadcast.
                notifyDataSetChanged();
                DbManagers.getInstance().addAlarm(alarmInfo);
                BroadCast.getInstance().sendEmptyMsg("reset_alarm_toggle");
                Bundle bundle = new Bundle();
                bundle.putLong("member_id", member_id);
                BroadCast.getInstance().sendMsg("reset_alarm", bundle);
            }
        });
    }

    /**
     * Row views are looked up once per holder, and a click anywhere on the row reports its adapter
     * position.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnSDItemClickListener mOnItemClickListener;
        public TextView mTv_alarm_temp;
        public ImageView mIv_alarm_switch;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTv_alarm_temp = (TextView) itemView.findViewById(R.id.tv_alarm_temp);
            mIv_alarm_switch = (ImageView) itemView.findViewById(R.id.iv_alarm_switch);
        }

        @Override
        public void onClick(View view) {
            // The listener is null unless setOnItemClickListener ran before this holder was
            // created; clicks are ignored in that case.
            if (mOnItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed, and the listener receives that value unchanged.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }



    /**
     * Reads the device id from TelephonyManager. It returns an empty string when the id is null or
     * when the call throws, so the phone_id value is never null.
     */
    public String getIMEI(Context context) {
        String ret = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei != null) {
                ret = imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
