/*
 * Lets a caregiver record when a member drank water and whether it was a half or full cup, with an
 * optional follow-up reminder, then returns the entry to the calling screen. onCreate fills the
 * date, time, cup and reminder widgets from a serialized nursing record in the intent extras. When
 * that record has no water entry, it uses the current date and minute instead. clickButton then
 * updates the shared fields waterFlag, alarmSwitch and remainTime as the user taps icons or picks
 * values on wheel pickers. The back icon packs those fields and the displayed date and time into a
 * JSON string, returned with RESULT_OK under the key "water".
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.guard.ActivityCollector;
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

/**
 * 陪护-provideCare-喝水
 */

@ContentView(R.layout.activity_drink_water)
public class DrinkWaterActivity extends BaseActivity {
    @ViewInject(R.id.tv_water_date)
    TextView mTv_water_date;
    @ViewInject(R.id.tv_water_time)
    TextView mTv_water_time;
    @ViewInject(R.id.iv_water_half)
    ImageView mIv_water_half;
    @ViewInject(R.id.iv_water_full)
    ImageView mIv_water_full;


    @ViewInject(R.id.iv_water_switch)
    ImageView mIv_water_switch;
    @ViewInject(R.id.ll_water_remind)
    LinearLayout mLl_water_remind;
    @ViewInject(R.id.tv_water_remind_message)
    TextView mTv_water_remind_message;
    @ViewInject(R.id.tv_water_remind_time)
    TextView mTv_water_remind_time;

    /**
     * Opens the date and time wheel pickers. Each pick reaches a WheelViewCallBack as a string and
     * is applied only if that callback accepts it.
     */
    private WheelViewUtils mWheelUtils; //轮子工具


    private long mMember_id;
    private String mRecord_id;
    private String currentTime;                 //当前具体时间
    /**
     * Holds a date, a space and an HH:mm time, so its last five characters are the reminder clock
     * time. It stays null until a reminder is switched on, picked or loaded.
     */
    private String remainTime;                  //提醒具体时间

    private int waterFlag = 1;        //1：半杯  2：1杯
    private boolean alarmSwitch = false;     //定时器开关状态
    private String YMD = "1970-01-01";    //上次的年月日 默认为今天
    private long recordChildId = 0;
    /**
     * This screen gives BaseActivity no view, presenter or model for its MVP hooks.
     */
    @Override
    public BaseView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    /**
     * Reports every key press as unhandled and never passes it to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, this.getClass());
        YMD = DateTimeUtils.getCurrentYMD();
        // Captured only here and never refreshed, so the countdown shown after a reminder pick is
        // measured from the minute the screen opened.
        currentTime = DateTimeUtils.getCurrentMinute();
        mWheelUtils = new WheelViewUtils(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMember_id = bundle.getLong("MEMBER_ID");
            mRecord_id = bundle.getString("RECORD_ID");
            // The views below are filled only when this record is present; without it the date and
            // time views keep their layout text.
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean recordChild = (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) bundle.getSerializable("NurseRecordChild");
            if (recordChild != null) {
                NurseRecordList.DataBean.RecordListBean.NursingDetailBean.WaterBean waterBean = recordChild.getWater();
                if (waterBean != null) {
                    //上次记录的时间
                    waterFlag = waterBean.getCup();
                    // Any cup value other than 1 is drawn as a full cup, while waterFlag keeps the
                    // raw value that the back handler sends.
                    if (waterFlag == 1) {
                        mIv_water_half.setImageResource(R.mipmap.water_half_sel);
                        mIv_water_full.setImageResource(R.mipmap.water_full);
                    } else {
                        mIv_water_half.setImageResource(R.mipmap.water_half);
                        mIv_water_full.setImageResource(R.mipmap.water_full_sel);
                    }
                    // The stored timestamp is in seconds; multiplying by 1000L passes milliseconds
                    // to convertMsecToDate, whose result is split on the space into a date and an
                    // HH:mm:ss part.
                    String dateTime = waterBean.getTimestamp() * 1000L + "";
                    String[] time = DateTimeUtils.convertMsecToDate(dateTime).split(" ");
                    String timeHMS = time[1];
                    mTv_water_date.setText(time[0]);
                    // Dropping the last three characters turns 14:30:45 into 14:30, the form the
                    // back handler later extends with ":00".
                    mTv_water_time.setText(timeHMS.substring(0, timeHMS.length() - 3));
                    //详情定时器
                    alarmSwitch = waterBean.isAlarm();
                    if (alarmSwitch) {
                        remainTime = waterBean.getRemainTime();
                        // Only the reminder time and switch image are restored here; the reminder
                        // message text is not set on this path.
                        if (remainTime != null) mTv_water_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                        mLl_water_remind.setVisibility(View.VISIBLE);
                        mIv_water_switch.setImageResource(R.mipmap.switch_on);
                    }
                } else {
                    mTv_water_date.setText(DateTimeUtils.getCurrentYMD());
                    mTv_water_time.setText(DateTimeUtils.getCurrentHM());
                }
            }
        }
    }


    @Event(value = {
            R.id.iv_water_back,R.id.ll_water_date, R.id.ll_water_time, R.id.ll_water_remind, R.id.iv_water_switch,
            R.id.iv_water_half, R.id.iv_water_full})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_water_back:
                // The timestamp is rebuilt from the displayed text, not from YMD, and divided by
                // 1000 to return seconds like the loaded record.
                String date = mTv_water_date.getText().toString();
                String time = mTv_water_time.getText().toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("cup", waterFlag);
                    json.put("timestamp", DateTimeUtils.convertDateToMsec(date + " " + time + ":00") / 1000);
                    // org.json drops a key put with a null value, so "remainTime" is absent until
                    // the switch is turned on, a reminder time is picked or a saved one is loaded.
                    json.put("remainTime", remainTime);
                    // alarm carries the switch state, while remainTime is still sent after the
                    // switch is turned off if it was set earlier.
                    json.put("alarm", alarmSwitch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("water", json.toString());
                intent.putExtras(bundle);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_water_full:
                waterFlag = 2;
                mIv_water_full.setImageResource(R.mipmap.water_full_sel);
                mIv_water_half.setImageResource(R.mipmap.water_half);
                break;
            case R.id.iv_water_half:
                waterFlag = 1;
                mIv_water_half.setImageResource(R.mipmap.water_half_sel);
                mIv_water_full.setImageResource(R.mipmap.water_full);
                break;
            case R.id.iv_water_switch://定时器开关
                alarmSwitch = !alarmSwitch;
                if (alarmSwitch) {
                    // The proposed reminder time comes from the record time on screen, offset by 1
                    // through getNextHour, not from the clock; the clock only decides between
                    // today and tomorrow.
                    String nextHHmm = DateTimeUtils.getNextHour(mTv_water_time.getText().toString(),1);
                    // Hours and minutes are compared: at 15:05 a 15:40 reminder is today's, and
                    // at 23:10 a 00:10 reminder rolls over to tomorrow.
                    if(DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(nextHHmm)){
                        remainTime = DateTimeUtils.getCurrentYMD()+" "+nextHHmm;
                    }else{
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(),1) + " " + nextHHmm;
                    }
                    mTv_water_remind_time.setText(nextHHmm);
                    mTv_water_remind_message.setText(mUtil.getStringResource(R.string.drink_water_time));
                    mIv_water_switch.setImageResource(R.mipmap.switch_on);
                    mLl_water_remind.setVisibility(View.VISIBLE);
                } else {
                    // Switching off hides the reminder row but leaves remainTime unchanged.
                    mIv_water_switch.setImageResource(R.mipmap.switch_off);
                    mLl_water_remind.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_water_date:
                mWheelUtils.selectYMD(mTv_water_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String ymd) {
                        // A date is kept only when getRemainTimeYMD approves it against today;
                        // otherwise the view keeps its old date and a toast is shown.
                        if(DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(),ymd)){
                            YMD = ymd;
                            mTv_water_date.setText(ymd);
                        }else{
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_water_time:
                mWheelUtils.selectHM(mTv_water_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // The chosen date and this time together must not be later than now.
                        if(!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(),mTv_water_date.getText()+" "+hm)){
                            mTv_water_time.setText(hm);
                        }else{
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_water_remind:
                mWheelUtils.selectHM(mTv_water_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // The comparison is strict, so picking the current minute (09:15 at 09:15)
                        // schedules for tomorrow; a later time is today's, whatever the record date.
                        if(DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM())
                                < DateTimeUtils.convertHMToMsec(hm)){
                            YMD = DateTimeUtils.getCurrentYMD();
                        }else{
                            YMD = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(),1);
                        }
                        // The picked time replaces any time proposed by the switch, on the day
                        // chosen above.
                        remainTime = YMD+" "+hm;
                        mTv_water_remind_time.setText(hm);
                        // The message is the drink_water string followed by the gap from
                        // currentTime to remainTime as worded by getRemainTimeYMDHM.
                        String diffTime = DateTimeUtils.getRemainTimeYMDHM(currentTime,remainTime);
                        mTv_water_remind_message.setText(getString(R.string.drink_water)+diffTime);
                    }
                });
                break;
        }
    }
}
