/*
 * Lets a caregiver record when a member drank juice and whether it was a half or full cup, with an
 * optional follow-up reminder, then returns the entry to the calling screen. onCreate reads a
 * serialized nursing record from the intent extras and fills the date, time, cup and reminder
 * widgets from its juice entry. Without that entry, it uses the current date and minute.
 * clickButton updates the shared fields fruitFlag, alarmSwitch and remainTime through icon taps
 * and wheel pickers. The back icon returns them with the displayed date and time as a JSON string
 * under the key "juice" with RESULT_OK.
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
 * 陪护-provideCare-果汁
 */

@ContentView(R.layout.activity_fruit_juice)
public class FruitJuiceActivity extends BaseActivity {
    @ViewInject(R.id.tv_fruit_date)
    TextView mTv_fruit_date;
    @ViewInject(R.id.tv_fruit_time)
    TextView mTv_fruit_time;
    @ViewInject(R.id.iv_fruit_half)
    ImageView mIv_fruit_half;
    @ViewInject(R.id.iv_fruit_full)
    ImageView mIv_fruit_full;


    @ViewInject(R.id.iv_fruit_switch)
    ImageView mIv_fruit_switch;
    @ViewInject(R.id.ll_fruit_remind)
    LinearLayout mLl_fruit_remind;
    @ViewInject(R.id.tv_fruit_remind_message)
    TextView mTv_fruit_remind_message;
    @ViewInject(R.id.tv_fruit_remind_time)
    TextView mTv_fruit_remind_time;

    /**
     * Opens the wheel pickers; each pick arrives as a string in a WheelViewCallBack and is applied
     * only if that callback accepts it.
     */
    private WheelViewUtils mWheelUtils; //轮子工具


    private long mMember_id;
    private String mRecord_id;
    private String currentTime;                 //当前具体时间
    /**
     * Holds a date, a space and HH:mm, so its last five characters are the reminder clock time. It
     * is null until a reminder is switched on, picked or loaded.
     */
    private String remainTime;                  //提醒具体时间

    private int fruitFlag = 1;        //1：半杯  2：1杯
    private boolean alarmSwitch = false;     //定时器开关状态
    private String YMD = "1970-01-01";    //上次的年月日 默认为今天
    private long recordChildId = 0;
    /**
     * BaseActivity gets no view, presenter or model from this screen.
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
     * Every key press is reported as unhandled and is not passed to the superclass.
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
        // Read once here, so the countdown shown after a reminder pick starts from the minute the
        // screen opened.
        currentTime = DateTimeUtils.getCurrentMinute();
        mWheelUtils = new WheelViewUtils(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMember_id = bundle.getLong("MEMBER_ID");
            mRecord_id = bundle.getString("RECORD_ID");
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean recordChild = (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) bundle.getSerializable("NurseRecordChild");
            // The juice entry is read from the record without first checking that the record
            // itself is present.
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.JuiceBean juiceBean = recordChild.getJuice();
            if (juiceBean != null) {
                //上次记录的时间
                fruitFlag = juiceBean.getCup();
                // Only a cup value of 1 is drawn as half; any other value shows the full icon
                // while fruitFlag keeps the raw number.
                if(fruitFlag == 1){
                    mIv_fruit_half.setImageResource(R.mipmap.water_half_sel);
                    mIv_fruit_full.setImageResource(R.mipmap.water_full);
                }else{
                    mIv_fruit_half.setImageResource(R.mipmap.water_half);
                    mIv_fruit_full.setImageResource(R.mipmap.water_full_sel);
                }
                // Seconds become milliseconds for convertMsecToDate, and its output is split on
                // the space into a date and an HH:mm:ss part.
                String dateTime = juiceBean.getTimestamp()*1000L+"";
                String[] time = DateTimeUtils.convertMsecToDate(dateTime).split(" ");
                String timeHMS = time[1];
                mTv_fruit_date.setText(time[0]);
                // Removing the trailing ":ss" leaves HH:mm, for example 08:15:30 becomes 08:15,
                // which the back handler completes with ":00".
                mTv_fruit_time.setText(timeHMS.substring(0,timeHMS.length()-3));
                //详情定时器
                alarmSwitch = juiceBean.isAlarm();
                if (alarmSwitch) {
                    remainTime = juiceBean.getRemainTime();
                    // The reminder row and switch image are restored, but the reminder message
                    // text is left as laid out.
                    if (remainTime != null) mTv_fruit_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                    mLl_fruit_remind.setVisibility(View.VISIBLE);
                    mIv_fruit_switch.setImageResource(R.mipmap.switch_on);
                }
            } else {
                mTv_fruit_date.setText(DateTimeUtils.getCurrentYMD());
                mTv_fruit_time.setText(DateTimeUtils.getCurrentHM());
            }
        }
    }


    @Event(value = {
            R.id.iv_fruit_back,R.id.ll_fruit_date, R.id.ll_fruit_time, R.id.ll_fruit_remind, R.id.iv_fruit_switch,
            R.id.iv_fruit_half, R.id.iv_fruit_full})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_fruit_back:
                String date = mTv_fruit_date.getText().toString();
                String time = mTv_fruit_time.getText().toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("cup", fruitFlag);
                    // Built from the displayed text rather than YMD, then divided by 1000 so the
                    // record gets seconds again.
                    json.put("timestamp", DateTimeUtils.convertDateToMsec(date + " " + time + ":00") / 1000);
                    // org.json drops a key whose value is null, so "remainTime" is left out until
                    // a reminder is set on this screen or a saved one is loaded.
                    json.put("remainTime", remainTime);
                    // alarm mirrors the switch, while remainTime goes out whenever it is non-null,
                    // even after the switch was turned off.
                    json.put("alarm", alarmSwitch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("juice", json.toString());
                intent.putExtras(bundle);
                // The caller finds the JSON under "juice"; finishing is followed by a slide-out
                // animation.
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_fruit_full:
                fruitFlag = 2;
                mIv_fruit_full.setImageResource(R.mipmap.water_full_sel);
                mIv_fruit_half.setImageResource(R.mipmap.water_half);
                break;
            case R.id.iv_fruit_half:
                fruitFlag = 1;
                mIv_fruit_half.setImageResource(R.mipmap.water_half_sel);
                mIv_fruit_full.setImageResource(R.mipmap.water_full);
                break;
            case R.id.iv_fruit_switch://定时器开关
                alarmSwitch = !alarmSwitch;
                if (alarmSwitch) {
                    // The suggested reminder uses the record time on screen offset by 2 through
                    // getNextHour; the current clock only picks today or tomorrow.
                    String nextHHmm = DateTimeUtils.getNextHour(mTv_fruit_time.getText().toString(),2);
                    // Hours and minutes are compared. At 10:20 a 10:50 reminder is today's, and a
                    // reminder past midnight, like 01:00 seen at 23:00, moves to tomorrow.
                    if(DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(nextHHmm)){
                        remainTime = DateTimeUtils.getCurrentYMD()+" "+nextHHmm;
                    }else{
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(),1) + " " + nextHHmm;
                    }
                    mTv_fruit_remind_time.setText(nextHHmm);
                    mTv_fruit_remind_message.setText(mUtil.getStringResource(R.string.drink_juice_time));
                    mIv_fruit_switch.setImageResource(R.mipmap.switch_on);
                    mLl_fruit_remind.setVisibility(View.VISIBLE);
                } else {
                    // Turning the switch off hides the row without clearing remainTime.
                    mIv_fruit_switch.setImageResource(R.mipmap.switch_off);
                    mLl_fruit_remind.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_fruit_date:
                mWheelUtils.selectYMD(mTv_fruit_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String ymd) {
                        // The picked date is kept only if getRemainTimeYMD accepts it against
                        // today; otherwise a toast is shown and the old date stays.
                        if(DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(),ymd)){
                            YMD = ymd;
                            mTv_fruit_date.setText(ymd);
                        }else{
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_fruit_time:
                mWheelUtils.selectHM(mTv_fruit_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // The chosen date and this time together must not be later than now.
                        if(!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(),mTv_fruit_date.getText()+" "+hm)){
                            mTv_fruit_time.setText(hm);
                        }else{
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_fruit_remind:
                mWheelUtils.selectHM(mTv_fruit_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // Strict less-than: a pick equal to the current minute goes to tomorrow; a
                        // later one is today's, whatever the record date.
                        if(DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM())
                                < DateTimeUtils.convertHMToMsec(hm)){
                            YMD = DateTimeUtils.getCurrentYMD();
                        }else{
                            YMD = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(),1);
                        }
                        // Overrides any time the switch suggested, using the day decided above.
                        remainTime = YMD+" "+hm;
                        mTv_fruit_remind_time.setText(hm);
                        String diffTime = DateTimeUtils.getRemainTimeYMDHM(currentTime,remainTime);
                        // Shows the drink_water string plus the gap from currentTime to remainTime
                        // as worded by getRemainTimeYMDHM.
                        mTv_fruit_remind_message.setText(mUtil.getStringResource(R.string.drink_water)+diffTime);
                    }
                });
                break;
        }
    }
}
