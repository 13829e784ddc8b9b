/*
 * Records a medicine or injection by drug name and time, with an optional reminder, and returns it
 * to the opening screen as a JSON string. onCreate restores a saved injection entry from the
 * intent extras, or fills in the current date and time for a new one. The click handlers keep the
 * alarm flag, the reminder moment and the shown texts in step. The back icon sends the record only
 * when a drug name is entered; otherwise it asks whether to drop the entry or keep editing.
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.app.Activity;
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
import com.bravitia.csb.entity.NurseRecordChild;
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
 * 功能描述：服药打针
 */

@ContentView(R.layout.activity_take_injection)
public class TakeInjectionActivity extends BaseActivity {

    /**
     * Filled by xUtils view injection from the given ids. onCreate and the click handlers write to
     * these views directly.
     */
    @ViewInject(R.id.et_injection_name)
    EditText mEt_injection_name;
    @ViewInject(R.id.tv_injection_date)
    TextView mTv_injection_date;
    @ViewInject(R.id.tv_injection_time)
    TextView mTv_injection_time;
    @ViewInject(R.id.iv_injection_switch)
    ImageView mIv_injection_switch;
    /**
     * The remind name and remind time rows are shown and hidden together with the alarm switch.
     */
    @ViewInject(R.id.ll_injection_remind_name)
    LinearLayout mLl_injection_remind_name;
    @ViewInject(R.id.ll_injection_remind_time)
    LinearLayout mLl_injection_remind_time;
    @ViewInject(R.id.et_injection_remind_name)
    EditText mEt_injection_remind_name;
    @ViewInject(R.id.tv_injection_remind_time)
    TextView mTv_injection_remind_time;
    @ViewInject(R.id.tv_injection_remind_message)
    TextView mTv_injection_remind_message;

    /**
     * Both are read from the MEMBER_ID and RECORD_ID extras in onCreate.
     */
    private long mMember_id;
    private String mRecord_id;

    private boolean alarmSwitch = false;            //闹钟开关状态
    private NurseRecordChild mRecordChild;

    /**
     * Scratch date written by the date picker and by the remind-time picker. Only the remind-time
     * picker reads it back, to build remainTime. onCreate replaces the initial value before any
     * click can use it.
     */
    private String YMD = "1970-01-01";
    /**
     * Current time to the minute, taken once in onCreate and used as the start point of the
     * reminder message.
     */
    private String currentTime;
    /**
     * Reminder moment as "date HH:mm". It stays null until the alarm switch or the remind-time
     * picker sets it, or a saved record with its alarm on brings it.
     */
    private String remainTime;
    private long recordChildId = 0;

    /**
     * Created once in onCreate and reused for every wheel picker the click handler opens.
     */
    private WheelViewUtils mWheelUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, getClass());
        YMD = DateTimeUtils.getCurrentYMD();
        currentTime = DateTimeUtils.getCurrentMinute();

        mWheelUtils = new WheelViewUtils(this);

        Bundle bundle = getIntent().getExtras();
        // When extras are present they must carry a NurseRecordChild detail bean, because
        // getInjection is called on it directly. Without extras no default date or time is written
        // into the views.
        if (null != bundle) {
            mMember_id = bundle.getLong("MEMBER_ID");
            mRecord_id = bundle.getString("RECORD_ID");

            NurseRecordList.DataBean.RecordListBean.NursingDetailBean nursingDetailBean =
                    (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) bundle.getSerializable("NurseRecordChild");
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InjectionBean injectionBean = nursingDetailBean.getInjection();

            if (null != injectionBean) {                             //显示向后台存储的数据

                // The saved drug name goes back into the editable field, which is what the back
                // handler checks and sends.
                mEt_injection_name.setText(injectionBean.getDrug_name());

                // The saved timestamp is in seconds; multiplying by 1000 gives the millisecond
                // string that convertMsecToDate takes.
                String daydate = injectionBean.getTimestamp()*1000L+"";
                String arr[] = DateTimeUtils.convertMsecToDate(daydate).split(" ");
                String time = arr[1];
                mTv_injection_date.setText(arr[0]);
                // The time part drops its last three characters, so 14:30:00 shows as 14:30.
                mTv_injection_time.setText(time.substring(0, time.length() - 3));

                // When the saved alarm is off nothing more is restored, so remainTime stays null.
                alarmSwitch = injectionBean.isAlarm();
                if (alarmSwitch) {                                    //开关为开时的显示状态
                    remainTime = injectionBean.getRemainTime();
                    // remainTime is a date plus HH:mm, so its last five characters are the time of
                    // day.
                    if (null != remainTime) mTv_injection_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                    mIv_injection_switch.setImageResource(R.mipmap.switch_on);
                    mLl_injection_remind_name.setVisibility(View.VISIBLE);
                    mLl_injection_remind_time.setVisibility(View.VISIBLE);
                }
            } else {
                // A new entry defaults to now. Unlike a saved entry, nothing else is prefilled.
                mTv_injection_date.setText(DateTimeUtils.getCurrentYMD());
                mTv_injection_time.setText(DateTimeUtils.getCurrentHM());
            }
        }
    }

    /**
     * xUtils routes clicks on every listed id to this method. Only the back icon can end the
     * screen, and only when the drug name is not empty.
     */
    @Event({R.id.ll_injection_date, R.id.ll_injection_time, R.id.iv_injection_switch, R.id.ll_injection_remind_time, R.id.iv_injection_back})
    private void clickButton(View v) {
        switch (v.getId()) {
            case R.id.iv_injection_back:
                String name = mEt_injection_name.getText().toString();
                // TextUtils.isEmpty checks for null or zero length only, so a name made of spaces
                // counts as entered and is sent.
                if (TextUtils.isEmpty(name)) {
                    createAlertDialog();
                } else {
                    String date = mTv_injection_date.getText().toString();
                    String time = mTv_injection_time.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("drug_name", name);
                        // Seconds are appended to the shown time, so 14:30 becomes 14:30:00. The
                        // result is converted to milliseconds and divided by 1000, the unit
                        // onCreate multiplies back by 1000.
                        jsonObject.put("timestamp", DateTimeUtils.convertDateToMsec(date + " " + time + ":00") / 1000);
                        // org.json removes a key that is put with null, so "remainTime" is absent
                        // when no reminder time was set or loaded.
                        jsonObject.put("remainTime", remainTime);
                        // Turning the switch off does not clear remainTime, so an earlier reminder
                        // time can be sent together with alarm false.
                        jsonObject.put("alarm", alarmSwitch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller receives the whole record as one JSON string under the injection
                    // extra, always with RESULT_OK.
                    bundle.putSerializable("injection", jsonObject.toString());
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    // Applies the slide-out animation to the finish called just before.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case R.id.ll_injection_date:
                // The wheel opens on the date text. The callback keeps a picked date only if
                // getRemainTimeYMD accepts it against today's date. Otherwise it shows a toast and
                // the previous date stays.
                mWheelUtils.selectYMD(mTv_injection_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String s) {
                        if (DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(), s)) {
                            YMD = s;
                            mTv_injection_date.setText(YMD);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_injection_time:
                mWheelUtils.selectHM(mTv_injection_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String s) {
                        // Kept only if, on the chosen date, it is not later than now.
                        if (!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(), mTv_injection_date.getText() + " " + s)) {
                            mTv_injection_time.setText(s);
                        } else {
                            // A rejected time leaves the previous time shown.
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.iv_injection_switch:
                // Each time the switch turns on, remainTime is computed again from the record
                // time, replacing any time picked or loaded before.
                alarmSwitch = !alarmSwitch;
                if (alarmSwitch) {
                    // The default reminder comes from getNextHour with 23 applied to the record
                    // time. The day is chosen by hour and minute: a time later than now is today,
                    // an equal or earlier one tomorrow.
                    String timeStr = DateTimeUtils.getNextHour(mTv_injection_time.getText().toString(), 23);

                    long currentTimeMsec = DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM());
                    long targetTimeMsec = DateTimeUtils.convertHMToMsec(timeStr);

                    if (currentTimeMsec < targetTimeMsec) {
                        remainTime = DateTimeUtils.getCurrentYMD() + " " + timeStr;
                    } else {
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1) + " " + timeStr;
                    }

                    // Only HH:mm is shown; the date part is kept in remainTime alone.
                    mTv_injection_remind_time.setText(timeStr);
                    mTv_injection_remind_message.setText(mUtil.getStringResource(R.string.take_injection_time));
                    mIv_injection_switch.setImageResource(R.mipmap.switch_on);
                    mLl_injection_remind_name.setVisibility(View.VISIBLE);
                    mLl_injection_remind_time.setVisibility(View.VISIBLE);
                } else {
                    // Turning the alarm off hides both remind rows but leaves remainTime set.
                    mIv_injection_switch.setImageResource(R.mipmap.switch_off);
                    mLl_injection_remind_name.setVisibility(View.GONE);
                    mLl_injection_remind_time.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_injection_remind_time:
                // Picking a reminder time replaces remainTime and also overwrites the shared YMD
                // scratch date.
                mWheelUtils.selectHM(mTv_injection_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String msg) {
                        long currentTimeMsec = DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM());
                        long targetTimeMsec = DateTimeUtils.convertHMToMsec(msg);
                        // Compared as time of day. A picked time later than now lands on today;
                        // an equal or earlier one lands on tomorrow.
                        if (currentTimeMsec < targetTimeMsec) {
                            YMD = DateTimeUtils.getCurrentYMD();
                        } else {
                            YMD = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1);
                        }
                        // For example, with now at 09:00 a picked 08:30 gives tomorrow's date plus
                        // 08:30.
                        remainTime = YMD + " " + msg;
                        mTv_injection_remind_time.setText(msg);
                        // currentTime is the minute captured in onCreate, so this text is computed
                        // from when the screen opened, not from the moment of picking.
                        String time = DateTimeUtils.getRemainTimeYMDHM(currentTime, remainTime);
                        // The message is the drink_water string resource followed by the value
                        // returned by getRemainTimeYMDHM.
                        mTv_injection_remind_message.setText(mUtil.getStringResource(R.string.drink_water) + time);
                    }
                });
                break;
        }
    }

    /**
     * 功能描述：创建退出时弹出的信息对话框
     */
    private void createAlertDialog() {
        // Builds the prompt shown when leaving without a drug name. Abandon drops the entry and
        // continue returns to editing.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_record, null);
        // Abandon finishes with RESULT_CANCELED and an intent with no extras, so the caller gets
        // no injection data. The slide animation used on save is not applied.
        view.findViewById(R.id.tv_dialog_abandon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                mDialog.exitDialog();
                finish();
            }
        });
        // Continue only closes the dialog; the screen and everything entered stay as they were.
        view.findViewById(R.id.tv_dialog_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.exitDialog();
            }
        });
        // Shown centred through the dialog helper that mDialog provides.
        mDialog.createDialog(this, view, Gravity.CENTER, 0.8, 0.0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the default key handling
        // in Activity.onKeyDown is skipped. The on-screen back icon is the path that sends or
        // abandons the record.
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }
}
