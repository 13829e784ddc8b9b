/*
 * Screen for one infusion record: a drug name, its date and time, and an optional reminder,
 * returned to the caller as a JSON string. onCreate restores the inputs from the infusion part of
 * the detail bean passed in the extras, and falls back to the current date and minute when that
 * part is absent. One xUtils click handler drives the back arrow, the reminder switch and three
 * wheel pickers, and all of them read and write the shared fields alarmSwitch, remainTime and YMD.
 * Saving needs a non-empty name; otherwise a dialog offers to leave with RESULT_CANCELED or to
 * keep editing.
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.WheelViewUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//输液记录
@ContentView(R.layout.activity_transfusion)
public class TransfusionActivity extends BaseActivity {

    /**
     * All three MVP factory methods return null, and the activity works on its injected views
     * itself.
     */
    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }

    /**
     * Every key is reported as unhandled without calling the superclass's onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @ViewInject(R.id.et_transfusion_name)
    EditText mEt_transfusion_name;

    @ViewInject(R.id.tv_transfusion_date)
    TextView mTv_transfusion_date;
    @ViewInject(R.id.tv_transfusion_time)
    TextView mTv_transfusion_time;

    @ViewInject(R.id.iv_transfusion_switch)
    ImageView mIv_transfusion_switch;
    @ViewInject(R.id.ll_transfusion_remind_name)
    LinearLayout mLl_transfusion_remind_name;
    @ViewInject(R.id.ll_transfusion_remind_time)
    LinearLayout mLl_transfusion_remind_time;
    @ViewInject(R.id.et_transfusion_remind_name)
    EditText mEt_transfusion_remind_name;
    @ViewInject(R.id.tv_transfusion_remind_time)
    TextView mTv_transfusion_remind_time;
    @ViewInject(R.id.tv_transfusion_remind_message)
    TextView mTv_transfusion_remind_message;
    private WheelViewUtils mWheelUtils;
    private boolean alarmSwitch = false;//标记闹铃状态
    private long mMember_id;
    private String mRecord_id;
    /**
     * Overwritten with today's date in onCreate. After that, both the date picker (on acceptance)
     * and the reminder-time picker assign it, so the last of the two wins.
     */
    private String YMD = "1970-01-01";
    /**
     * Format is date, space, HH:mm. It is null until the switch goes on, a reminder is picked or a
     * saved one is restored, and switching off leaves it unchanged.
     */
    private String remainTime;//提醒时间
    /**
     * Fixed at screen entry and used as the start point for the reminder countdown text.
     */
    private String currentTime;//进入界面的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化时间
        YMD = DateTimeUtils.getCurrentYMD();
        currentTime = DateTimeUtils.getCurrentMinute();//记录进入界面的时间
        mWheelUtils = new WheelViewUtils(this);


        Bundle mBundle = this.getIntent().getExtras();
        // If the intent carries no extras, the inputs keep whatever text the layout gives them.
        if (mBundle != null) {
            mMember_id = mBundle.getLong("MEMBER_ID");
            mRecord_id = mBundle.getString("RECORD_ID");
            // The detail bean is used without a null check, so extras without it cannot be read
            // here. The local name hides no field in this class.
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean mRecordChild = (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) mBundle.getSerializable("NurseRecordChild");
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InfusionBean mInfusion = mRecordChild.getInfusion();
            if (mInfusion != null) {
                mEt_transfusion_name.setText(mInfusion.getDrug_name());
                // The bean holds seconds, and the formatter is given milliseconds as a string.
                String time = DateTimeUtils.convertMsecToDate(mInfusion.getTimestamp() * 1000L + "");
                String[] s = time.split(" ");
                // The date part goes to the date view, and the time part loses its last three
                // characters, so 14:05:00 shows as 14:05.
                String final_time = s[1];
                mTv_transfusion_date.setText(s[0]);
                mTv_transfusion_time.setText(final_time.substring(0, final_time.length() - 3));
                alarmSwitch = mInfusion.isAlarm();
                // The switch, the rows and the saved reminder time are restored.
                if (alarmSwitch) {
                    remainTime = mInfusion.getRemainTime();
                    // Because remainTime ends in HH:mm, its last five characters are exactly the
                    // reminder time to show.
                    if (remainTime != null) mTv_transfusion_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                    mIv_transfusion_switch.setImageResource(R.mipmap.switch_on);
                    mLl_transfusion_remind_name.setVisibility(View.VISIBLE);
                    mLl_transfusion_remind_time.setVisibility(View.VISIBLE);
                }
            } else {
                // An absent infusion entry means a new record, which defaults to the current date
                // and minute.
                mTv_transfusion_date.setText(DateTimeUtils.getCurrentYMD());
                mTv_transfusion_time.setText(DateTimeUtils.getCurrentHM());
            }
        }
    }

    private void createAlertDialog() {

        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_record, null);
        View tv_abandon = dialog_view.findViewById(R.id.tv_dialog_abandon);
        tv_abandon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                mDialog.exitDialog();
                finish();
            }
        });
        View tv_continue = dialog_view.findViewById(R.id.tv_dialog_continue);
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });

        mDialog.createDialog(this, dialog_view, Gravity.CENTER, 0.8, 0);
    }

    @Event(value = {R.id.iv_transfusion_back, R.id.iv_transfusion_switch, R.id.ll_transfusion_date, R.id.ll_transfusion_time, R.id.ll_transfusion_remind_time})
    private void clickButton(View v) {
        switch (v.getId()) {
            // Leaving through the back arrow saves. The record is handed back to the caller in the
            // result intent.
            case R.id.iv_transfusion_back:
                String drug_name = mEt_transfusion_name.getText().toString();

                if (TextUtils.isEmpty(drug_name)) {
                    createAlertDialog();
                    return;
                }
                String drug_time_YMD = mTv_transfusion_date.getText().toString();
                String drug_time_HM = mTv_transfusion_time.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("drug_name", drug_name);
                    // The shown date and time, with seconds forced to :00, are parsed and
                    // converted to whole seconds, the unit onCreate expects.
                    jsonObject.put("timestamp", (DateTimeUtils.convertDateToMsec(drug_time_YMD + " " + drug_time_HM + ":00")) / 1000);
                    // org.json removes a key whose value is null, so "remainTime" is missing until
                    // a reminder is set in this session or a saved one is loaded.
                    jsonObject.put("remainTime", remainTime);
                    jsonObject.put("alarm", alarmSwitch);
                } catch (JSONException e) {
                    // A JSON failure is only printed, and the partly built object still goes back
                    // with RESULT_OK.
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                // The result key here is "infusion", holding the JSON text as a String.
                mBundle.putSerializable("infusion", jsonObject.toString());
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_transfusion_switch:
                // Switching on computes a reminder from the entered infusion time and reveals the
                // name and time rows.
                if (!alarmSwitch) {
                    alarmSwitch = true;
                    // Hours and minutes are compared with the clock. With now 15:20 and hm 14:20,
                    // the reminder moves to the next day; with hm 15:40 it stays today.
                    String hm = DateTimeUtils.getNextHour(mTv_transfusion_time.getText().toString(), 23);
                    if (DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(hm)) {
                        remainTime = DateTimeUtils.getCurrentYMD() + " " + hm;
                    } else {
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1) + " " + hm;
                    }
                    mTv_transfusion_remind_time.setText(hm);
                    // The transfusion_time text is shown until a reminder time is chosen by hand,
                    // which replaces it with a countdown.
                    mTv_transfusion_remind_message.setText(mUtil.getStringResource(R.string.transfusion_time));
                    mIv_transfusion_switch.setImageResource(R.mipmap.switch_on);
                    mLl_transfusion_remind_name.setVisibility(View.VISIBLE);
                    mLl_transfusion_remind_time.setVisibility(View.VISIBLE);

                } else {
                    // Switching off hides the rows but keeps remainTime, which the save path still
                    // includes alongside alarm false.
                    alarmSwitch = false;
                    mIv_transfusion_switch.setImageResource(R.mipmap.switch_off);
                    mLl_transfusion_remind_name.setVisibility(View.GONE);
                    mLl_transfusion_remind_time.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_transfusion_date:
                mWheelUtils.selectYMD(mTv_transfusion_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String ymd_time) {
                        // The pick is kept only if getRemainTimeYMD approves it against today's
                        // date. A rejected date leaves YMD as it was and shows a toast.
                        if (DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(), ymd_time)) {
                            YMD = ymd_time;
                            mTv_transfusion_date.setText(YMD);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_transfusion_time:
                mWheelUtils.selectHM(mTv_transfusion_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {

                        // Compared, with the selected date, against the current time.
                        if (!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(), mTv_transfusion_date.getText() + " " + hm)) {
                            // The time view is updated only for an accepted pick, and the save
                            // path later reads it together with the date view.
                            mTv_transfusion_time.setText(hm);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_transfusion_remind_time:
                mWheelUtils.selectHM(mTv_transfusion_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // A time strictly after now goes on today. Anything up to and including now
                        // goes on the next day, so now 09:00 and a pick of 09:00 lands a day
                        // later.
                        if (DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(hm)) {
                            YMD = DateTimeUtils.getCurrentYMD();
                        } else {
                            YMD = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1);
                        }
                        remainTime = YMD + " " + hm;
                        mTv_transfusion_remind_time.setText(hm);
                        // The remaining time is measured from currentTime, captured at entry, not
                        // from the moment of this pick.
                        String time = DateTimeUtils.getRemainTimeYMDHM(currentTime, remainTime);
                        // The drink_water string resource is used as the prefix for the countdown.
                        mTv_transfusion_remind_message.setText(mUtil.getStringResource(R.string.drink_water) + time);
                    }
                });
                break;
        }
    }
}
