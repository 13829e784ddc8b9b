/*
 * Lets the user create or edit a temperature alarm for one member and saves it to the server and
 * to the local database. initData reads the intent extras (mode, connection flag, member id) and
 * fills the temperature and interval labels. The labels and the fields selectTemp, selectHour and
 * selectMinute are the state shared by the click handler, the wheel dialogs and the network
 * callback. Saving parses the temperature label into Celsius (selectTempC) and may first ask for
 * confirmation through createEditAlarmDialog. addAlarm then rejects duplicate temperatures, posts
 * the alarm and stores it locally whether the request succeeds or fails.
 */
package com.bravitia.csb.activity.menubottom.alarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.wheelview.WheelViewSimple;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditAlarm;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.TempUnitUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

@ContentView(R.layout.activity_alarm_add)
public class AlarmAddActivity extends BaseActivity {
    /**
     * 0 means the label shows Celsius; any other value makes save convert the label from
     * Fahrenheit with convertValueFtoC.
     */
    private int mCurrentUnitNum;

    /**
     * In edit mode this is the alarm passed as "ALARM_INFO", which save compares against the new
     * selection; addAlarm replaces it with a fresh bean that becomes the stored record.
     */
    private GetAlarm.DataBean.AlarmListBean alarmListBean;

    /**
     * Wheel items, rebuilt each time a picker dialog opens.
     */
    private List<String> mHourList;
    private List<String> mMinuteList;
    private List<String> mTempList;

    @ViewInject(R.id.iv_alarm_add_save)
    ImageView mIv_alarm_add_save;
    @ViewInject(R.id.iv_alarm_add_virbrate)
    ImageView mIv_alarm_add_virbrate;
    @ViewInject(R.id.iv_alarm_add_back)
    ImageView mIv_alarm_add_back;
    @ViewInject(R.id.tv_alarm_add_temp)
    TextView mTv_alarm_add_temp;
    @ViewInject(R.id.tv_alarm_add_interval)
    TextView mTv_alarm_add_interval;
    @ViewInject(R.id.tv_alarm_add_ring)
    TextView mTv_alarm_add_ring;
    @ViewInject(R.id.sb_alarm_add_volume)
    SeekBar mSb_alarm_add_volume;
    @ViewInject(R.id.tv_alarm_add_or_edit_title)
    TextView mTv_alarm_add_or_edit_title;
    @ViewInject(R.id.ll_alarm_add_ring)
    LinearLayout mLl_alarm_add_ring;

    // 添加提醒参数
    private String token;
    private long member_id;
    /**
     * 0 for a new alarm. In edit mode it comes from the passed alarm, and after a successful
     * upload it becomes the server's id; the duplicate check skips alarms with this id.
     */
    private int alarm_id = 0;
    /**
     * Vibrate switch state, 0 or 1, uploaded under "alram_tag" and stored as the alarm tag.
     */
    private int alarm_tag = 0;
    /**
     * When true, a successful or failed save shows a success toast and broadcasts "reset_alarm"
     * with the member id.
     */
    private boolean ALARM_RESET = false;
    /**
     * "ALARM_ADD" by default, replaced by the "STATE" extra; "UPDATE_ALARM" loads an existing
     * alarm.
     */
    private String ALARM_FLAG = "ALARM_ADD";
    /**
     * Temperature driven by the picker. It starts at 37, which is converted to the member's unit
     * for the first label.
     */
    private Double selectTemp = 37d;
    /**
     * Celsius value parsed from the label on save; used by the duplicate check and sent to the
     * server.
     */
    private Double selectTempC;
    /**
     * The interval is kept as hours and minutes and sent in seconds; the default is 0 h 30 min,
     * i.e. 1800 s.
     */
    private int selectHour = 0;
    private int selectMinute = 30;
    /**
     * Taken from the "CONNECT_STATE" extra; when false, save skips every confirmation dialog.
     */
    private boolean CONNECT_STATE;

    private String mTempUnit;
    private String hour0Unit;
    private String hourUnit ;
    private String minuteUnit ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Event(value = {R.id.ll_alarm_add_interval, R.id.iv_alarm_add_save, R.id.iv_alarm_add_back,
            R.id.iv_alarm_add_virbrate, R.id.ll_alarm_add_ring, R.id.ll_alarm_add_temp})
    private void clickButton(View view) {
        // The label holds the number followed by the unit, so each parse below drops the last
        // character first.
        String tempStr = mTv_alarm_add_temp.getText().toString();
        switch (view.getId()) {
            case R.id.ll_alarm_add_interval:
                selectTime(selectHour, selectMinute);
                break;
            case R.id.iv_alarm_add_back:
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_alarm_add_save:
                // Double.parseDouble ignores the space the add-mode label puts before the unit.
                if (mCurrentUnitNum == 0) {
                    selectTempC = Double.parseDouble(tempStr.substring(0, tempStr.length() - 1));
                } else {
                    selectTempC = TempUnitUtils.getInstance().convertValueFtoC(Double.parseDouble(tempStr.substring(0, tempStr.length() - 1)));
                }
                // Without a connection the alarm is saved directly and ALARM_RESET keeps its
                // current value, false unless set earlier.
                if (!CONNECT_STATE) {
                    addAlarm();
                } else {
                    // A new alarm saved while connected always goes through the confirmation
                    // dialog, with the reset broadcast armed.
                    if (ALARM_FLAG.equals("ALARM_ADD")) {
                        ALARM_RESET = true;
                        createEditAlarmDialog();
                        return;
                    }
                    // The stored interval in seconds is split for comparison. For example, 5400 s
                    // gives hour 5400/3600 = 1 and min (5400-3600)/60 = 30. An unchanged alarm is
                    // saved quietly; any change needs confirmation.
                    double tem = Double.parseDouble(alarmListBean.getTemperature());
                    int inter = alarmListBean.getInterval();
                    int hour = inter / 3600;
                    int min = (inter - hour * 3600) / 60;
                    if (tem == selectTempC && hour == selectHour && min == selectMinute) {
                        ALARM_RESET = false;
                        addAlarm();
                    } else {
                        ALARM_RESET = true;
                        createEditAlarmDialog();
                    }
                }
                break;
            case R.id.iv_alarm_add_virbrate:
                // Each tap flips alarm_tag between 0 and 1 and swaps the switch image to match.
                if (alarm_tag == 1) {
                    mIv_alarm_add_virbrate.setImageResource(R.mipmap.switch_off);
                    alarm_tag = 0;
                } else {
                    mIv_alarm_add_virbrate.setImageResource(R.mipmap.switch_on);
                    alarm_tag = 1;
                }
                break;
            case R.id.ll_alarm_add_temp:
                selectTemp(Double.parseDouble(tempStr.substring(0, tempStr.length() - 1)));
                break;
            case R.id.ll_alarm_add_ring:
                // The chosen ring name comes back through onActivityResult.
                startActivityForResult(new Intent(this, AlarmRingActivity.class), Constants.StartActivityForResultCode.ALARM_RING);
                break;
        }
    }

    private void initData() {
        // Sent as the first argument of editAlarm in addAlarm.
        token = PreferencesUtils.getString("token");
        hour0Unit=getString(R.string.temp_remind_3);
        hourUnit=getString(R.string.temp_remind_7);
        minuteUnit=getString(R.string.temp_remind_6);
        Bundle bundle = getIntent().getExtras();
        // With no extras, the labels are not filled and mTempUnit stays null.
        if (bundle != null) {
            ALARM_FLAG = bundle.getString("STATE");
            CONNECT_STATE = bundle.getBoolean("CONNECT_STATE");
            member_id = bundle.getLong("MEMBER_ID",0);
            // The unit text and unit number are looked up per member, so different members can
            // show different units.
            mTempUnit = TempUnitUtils.getInstance().getCurrentUnit(member_id);
            mCurrentUnitNum = TempUnitUtils.getInstance().getCurrentUnitNum(member_id);
            if (ALARM_FLAG.equals("UPDATE_ALARM")) {
                mTv_alarm_add_or_edit_title.setText(mUtil.getStringResource(R.string.change_alarm));
                alarmListBean = (GetAlarm.DataBean.AlarmListBean) bundle.getSerializable("ALARM_INFO");
                alarm_id = alarmListBean.getAlarm_id();
                selectTemp = Double.parseDouble(alarmListBean.getTemperature());
                // The tag is stored as a string and parsed back to 0 or 1.
                alarm_tag = Integer.parseInt(alarmListBean.getAlarm_tag());
                if (alarm_tag == 0) mIv_alarm_add_virbrate.setSelected(false);
                else mIv_alarm_add_virbrate.setSelected(true);
                // The interval in seconds is split the same way as on save. For example, 2700 s
                // gives 0 h 45 min, so only the minutes are shown.
                int second = alarmListBean.getInterval();
                selectHour = second / 3600;
                selectMinute = (second - selectHour * 3600) / 60;
                // The stored Celsius temperature is shown in the member's unit. Unlike the
                // add-mode label, there is no space before the unit.
                mTv_alarm_add_temp.setText(TempUnitUtils.getInstance().autoConvetValue(member_id,selectTemp) + mTempUnit);
                if (selectHour == 0)
                    mTv_alarm_add_interval.setText(selectMinute +  minuteUnit);
                else
                    mTv_alarm_add_interval.setText(selectHour + hourUnit + selectMinute + minuteUnit);
            } else {
                mTv_alarm_add_or_edit_title.setText(getString(R.string.add_alarm));
                mTv_alarm_add_temp.setText(TempUnitUtils.getInstance().autoConvetValue(member_id,selectTemp) + " " + mTempUnit);
                // The default 30-minute interval is shown with minutes only, matching selectHour
                // 0.
                mTv_alarm_add_interval.setText(selectMinute +  minuteUnit);
            }
        }
    }

    /**
     * 选择体温弹框
     */
    private void selectTemp(double single) {

        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.custom_dialog_single, null);

        Button cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
        Button confirm = (Button) view.findViewById(R.id.bt_dialog_confirm);
        WheelViewSimple wheel;
        wheel = (WheelViewSimple) view.findViewById(R.id.wv_dialog);

        mDialog.createDialog(this, view, Gravity.BOTTOM, 1.0, 0);
        mDialog.setAnimations(R.style.dialogWindowAnim);

        // Starting from the shown value means Confirm without scrolling writes the same
        // temperature back.
        selectTemp = single;
        // 61 entries from 36.0 to 42.0 in steps of 0.1, each converted to the member's unit with
        // the unit appended.
        mTempList = new ArrayList<>();
        for (int i = 360; i <= 420; i++)
            mTempList.add(TempUnitUtils.getInstance().autoConvetValue(member_id, i * 0.1) + mTempUnit);
        int select = 0;
        // The current value is matched as text, for example 37.0 followed by the unit. If it
        // matches no item, the wheel starts at index 0.
        if (mTempList.contains(single + mTempUnit)) select = mTempList.indexOf(single + mTempUnit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label changes here; save parses this label rather than reading
                // selectTemp.
                mTv_alarm_add_temp.setText(selectTemp + " " + mTempUnit);
                mDialog.exitDialog();
            }
        });

        wheel.setOffset(2)
                .setItemPadding(8)
                .setFontSize(18)
                .setSelectItemColor(Color.RED)
                .setUnSelectItemColor(Color.BLUE)
                .setItems(mTempList)
                .setSeletion(select)
                .setBGColor(Color.GREEN)
                .setBGStyle("full")
                .setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {

                    @Override
                    public void onSelected(int select, String item) {
                        super.onSelected(select, item);
                        // The item's last character (the unit) is dropped and the number is kept
                        // as the pending choice.
                        selectTemp = Double.parseDouble(item.substring(0, item.length() - 1));
                    }
                });
    }

    /**
     * 选择具体时间
     */
    private void selectTime(int hour, int minute) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.custom_dialog_double, null);

        Button cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
        Button confirm = (Button) view.findViewById(R.id.bt_dialog_confirm);
        WheelViewSimple hourWheel;
        WheelViewSimple minuteWheel;
        hourWheel = (WheelViewSimple) view.findViewById(R.id.wv_dialog_hour);
        minuteWheel = (WheelViewSimple) view.findViewById(R.id.wv_dialog_minute);

        mDialog.createDialog(this, view, Gravity.BOTTOM, 1.0, 0);
        mDialog.setAnimations(R.style.dialogWindowAnim);

        // Hours run from 0 to 12 and minutes from 0 to 59, each number followed by its unit text.
        mHourList = new ArrayList<>();
        mMinuteList = new ArrayList<>();
        for (int i = 0; i <= 12; i++) {
            mHourList.add(i +  hourUnit);
        }
        for (int i = 0; i <= 59; i++) {
            mMinuteList.add(i + minuteUnit);
        }
        // The wheels preselect the current interval and fall back to index 0 when it is not found
        // in the list.
        int selectH = 0, selectM = 0;
        if (mHourList.contains(hour + hourUnit)) {
            selectH = mHourList.indexOf(hour + hourUnit);
        }
        if (mMinuteList.contains(minute + minuteUnit)) {
            selectM = mMinuteList.indexOf(minute + minuteUnit);
        }
        // The wheel listeners write selectHour and selectMinute directly, so Cancel only closes
        // the dialog and the fields keep any scrolled value.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 0 h 0 min choice is raised to 1 minute, so this dialog never confirms a zero
                // interval.
                if (selectHour == 0 && selectMinute == 0) {
                    selectMinute = 1;
                    mTv_alarm_add_interval.setText(selectMinute + minuteUnit);
                } else {
                    if (selectHour == 0)
                        mTv_alarm_add_interval.setText(selectMinute + minuteUnit);
                    else
                        mTv_alarm_add_interval.setText(selectHour + hourUnit + selectMinute + minuteUnit);
                }
                mDialog.exitDialog();
            }
        });

        hourWheel.setOffset(2).setColumnCount(2)
                .setItemPadding(8)
                .setFontSize(18)
                .setSelectItemColor(Color.RED)
                .setUnSelectItemColor(Color.BLUE)
                .setItems(mHourList)
                .setSeletion(selectH)
                .setBGColor(Color.GREEN)
                .setBGStyle("full")
                .setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {

                    @Override
                    public void onSelected(int select, String item) {
                        super.onSelected(select, item);
                        // The hour item's last two characters are removed before parsing, while
                        // minute items lose only one.
                        selectHour = Integer.parseInt(item.substring(0, item.length() - 2));
                    }
                });

        minuteWheel.setOffset(2).setColumnCount(2)
                .setItemPadding(8)
                .setFontSize(18)
                .setSelectItemColor(Color.RED)
                .setUnSelectItemColor(Color.BLUE)
                .setItems(mMinuteList)
                .setSeletion(selectM)
                .setBGColor(Color.GREEN)
                .setBGStyle("full")
                .setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {

                    @Override
                    public void onSelected(int select, String item) {
                        super.onSelected(select, item);
                        selectMinute = Integer.parseInt(item.substring(0, item.length() - 1));
                    }
                });
    }

    /**
     * 提示框
     */
    private void createEditAlarmDialog() {
        // Confirm saves and then closes the dialog; Cancel closes it and leaves ALARM_RESET as the
        // caller set it.
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dialog_edit_alarm, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_exit_alert_msg);
        view.findViewById(R.id.tv_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addAlarm();
                mDialog.exitDialog();
            }
        });
        view.findViewById(R.id.tv_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, view, Gravity.CENTER, .80, 0);
    }

    /**
     * 添加温度提醒
     */
    private void addAlarm() {
        // Becomes phone_id in both the request and the stored bean; it may be empty.
        String phone_id = getIMEI(AlarmAddActivity.this);

        // A stored alarm of this member with the same Celsius temperature blocks the save unless
        // it is the alarm being edited. A new alarm (id 0) conflicts with any stored one at that
        // temperature whose id is not 0.
        List<GetAlarm.DataBean.AlarmListBean> alarms = mDbManagers.queryAlarms(member_id);
        for (GetAlarm.DataBean.AlarmListBean alarm : alarms) {
            double temperature = Double.parseDouble(alarm.getTemperature());
            if (temperature == selectTempC && alarm.getAlarm_id() != alarm_id) {
                mToast.showShortToast(getResources().getString(R.string.already_exist_temp));
                return;
            }
        }

        // Form fields for editAlarm. The interval is in seconds, for example 1 h 15 min = 3600 +
        // 900 = 4500.
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(member_id));
        map.put("phone_id", phone_id);
        map.put("alarm_id", String.valueOf(alarm_id));
        map.put("temperature", String.valueOf(selectTempC));
        map.put("interval", String.valueOf(selectHour * 3600 + selectMinute * 60));
        map.put("alram_tag", String.valueOf(alarm_tag));

        // A fresh bean mirrors the request; its id and upload flag are set in the callback.
        alarmListBean = new GetAlarm.DataBean.AlarmListBean();
        alarmListBean.setMember_id(member_id);
        alarmListBean.setPhone_id(phone_id);
        alarmListBean.setTemperature(String.valueOf(selectTempC));
        alarmListBean.setAlarm_tag(String.valueOf(alarm_tag));
        alarmListBean.setInterval(selectHour * 3600 + selectMinute * 60);

        // Asynchronous; the screen stays open until one of the callbacks finishes it.
        HttpManager.getInstance().request().editAlarm(token, map)
                .enqueue(new retrofit2.Callback<EditAlarm>() {
                    @Override
                    public void onResponse(Call<EditAlarm> call, Response<EditAlarm> response) {
                        EditAlarm editAlarm = response.body();
                        // A response without a body goes down the failure path, so the alarm is
                        // still stored locally.
                        if (editAlarm == null) { onFailure(call, new HttpException(response)); return; }
                        // On error code 0 the server's id is adopted, so a later save of this
                        // screen would update that alarm.
                        if (editAlarm.getErrcode() == 0) {
                            alarm_id = editAlarm.getData().getAlarm_id();
                            alarmListBean.setAlarm_id(alarm_id);
                            alarmListBean.setUpload(Boolean.TRUE);
                            DbManagers.getInstance().addAlarm(alarmListBean);
                            if (ALARM_RESET) {
                                mToast.showShortToast(getResources().getString(R.string.save_success));
                                Bundle bundle = new Bundle();
                                bundle.putLong("member_id", member_id);
                                BroadCast.getInstance().sendMsg("reset_alarm", bundle);
                            }
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finishActivity(AlarmAddActivity.this);
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        } else {
                            ToastUtils.getInstance().showShortToast(editAlarm.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<EditAlarm> call, Throwable t) {
                        // When the network fails, the alarm is still stored locally and marked not
                        // uploaded, under its own id when edited, else with a random id from 0 to
                        // 99999. The screen then closes just as on success.
                        Random random = new Random();
                        alarmListBean.setAlarm_id(alarm_id != 0 ? alarm_id : random.nextInt(100000));
                        alarmListBean.setUpload(Boolean.FALSE);
                        DbManagers.getInstance().addAlarm(alarmListBean);
                        if (ALARM_RESET) {
                            mToast.showShortToast(getResources().getString(R.string.save_success));
                            Bundle bundle = new Bundle();
                            bundle.putLong("member_id", member_id);
                            BroadCast.getInstance().sendMsg("reset_alarm", bundle);
                        }
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finishActivity(AlarmAddActivity.this);
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than request code 87 resets the ring label to the default ring text;
        // 87 shows the ring that AlarmRingActivity returns.
        if (requestCode != Constants.StartActivityForResultCode.ALARM_RING) {
            mTv_alarm_add_ring.setText(getResources().getString(R.string.ring_maotouying));
        } else if (data != null) {
            mTv_alarm_add_ring.setText(data.getStringExtra("ALARM_RING"));
        }
    }

    /**
     * 获取系统IMEI
     *
     * @param context 上下文对象
     */
    public String getIMEI(Context context) {
        // Returns an empty string when the device id is null or the lookup throws, for example
        // SecurityException without phone-state permission.
        String iemi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null) {
                iemi = imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iemi;
    }

    /**
     * This screen uses no MVP layers; the model, view and presenter factories all return null.
     */
    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
