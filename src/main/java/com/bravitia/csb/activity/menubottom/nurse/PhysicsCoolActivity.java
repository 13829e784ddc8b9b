/*
 * Records which physical cooling methods were used and when, with an optional reminder, and hands
 * the record back to the opening screen as a JSON string. onCreate reads a saved cooling entry
 * from the intent extras and restores the three checkboxes from a bitmask, the record date and
 * time from a seconds timestamp, and the reminder state. Without a saved entry it shows the
 * current date and time with the first method ticked. The click handlers keep the boolean flags,
 * the reminder moment and the shown texts in step. Only the back icon packs those values into the
 * result and finishes the screen.
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bravitia.csb.utils.dialog.PhysicsCoolDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：物理降温
 */

@ContentView(R.layout.activity_physics_cool)
public class PhysicsCoolActivity extends BaseActivity {

    /**
     * Filled by xUtils view injection from the given ids. onCreate and the click handlers write to
     * these views directly, so each check icon has to be kept in step with its boolean flag below.
     */
    @ViewInject(R.id.iv_physics_first)
    ImageView mIv_physics_first;
    @ViewInject(R.id.iv_physics_second)
    ImageView mIv_physics_second;
    @ViewInject(R.id.iv_physics_third)
    ImageView mIv_physics_third;
    @ViewInject(R.id.tv_physics_other)
    TextView mTv_physics_other;
    @ViewInject(R.id.tv_physics_date)
    TextView mTv_physics_date;
    @ViewInject(R.id.tv_physics_time)
    TextView mTv_physics_time;
    /**
     * The switch icon and the remind row together show the alarm state held in alarmSwitch.
     */
    @ViewInject(R.id.iv_physics_switch)
    ImageView mIv_physics_switch;
    @ViewInject(R.id.ll_physics_remind)
    LinearLayout mLl_physics_remind;
    @ViewInject(R.id.tv_physics_remind_time)
    TextView mTv_physics_remind_time;
    @ViewInject(R.id.tv_physics_remind_message)
    TextView mTv_physics_remind_message;

    /**
     * Both are read from the MEMBER_ID and RECORD_ID extras in onCreate.
     */
    private long mMember_id;
    private String mRecord_id;
    /**
     * Bitmask of chosen methods: 1 for the first, 2 for the second and 4 for other. onCreate
     * decodes it from the saved entry and the back handler rebuilds it from the three flags, so
     * both places must use the same bit values.
     */
    private int physicsFlag = 0;
    /**
     * Starts true so that a new record has the first method ticked, which matches the icon set in
     * onCreate's no-entry branch.
     */
    private boolean physicsFirstFlag = true;
    private boolean physicsSecondFlag = false;
    /**
     * True while the other method is chosen; its free text is held only in the other-method text
     * view.
     */
    private boolean physicsOtherFlag = false;
    private boolean alarmSwitch = false;                 //闹钟开关状态

    /**
     * Scratch date written by the date picker and by the remind-time picker. Only the remind-time
     * picker reads it back, to build remainTime. onCreate replaces the initial value before any
     * click can use it.
     */
    private String YMD = "1970-01-01";
    /**
     * Current time to the minute, taken once in onCreate and not refreshed afterwards. It is the
     * start point for the reminder message.
     */
    private String currentTime;
    /**
     * Reminder moment as "date HH:mm". It stays null until the alarm switch or the remind-time
     * picker sets it, or a saved record with its alarm on brings it.
     */
    private String remainTime;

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
        // When extras are present they must carry a NurseRecordChild detail bean, because
        // getCooling is called on it directly. Without extras no default date or time is written
        // into the views.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mMember_id = bundle.getLong("MEMBER_ID");
            mRecord_id = bundle.getString("RECORD_ID");

            NurseRecordList.DataBean.RecordListBean.NursingDetailBean nursingDetailBean =
                    (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) bundle.getSerializable("NurseRecordChild");
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.CoolingBean coolingBean = nursingDetailBean.getCooling();

            if (null != coolingBean) {
                // type is the saved bitmask. For example, 6 ticks the second and other boxes and
                // leaves the first unticked.
                physicsFlag = coolingBean.getType();
                // Restores each checkbox from the saved bits; the first is ticked only if saved so.
                physicsFirstFlag = false;
                if ((physicsFlag & 1) != 0) {
                    physicsFirstFlag = true;
                    mIv_physics_first.setImageResource(R.mipmap.check_selected);
                }
                if ((physicsFlag & 2) != 0) {
                    physicsSecondFlag = true;
                    mIv_physics_second.setImageResource(R.mipmap.check_selected);
                }
                if ((physicsFlag & 4) != 0) {
                    physicsOtherFlag = true;
                    // The saved other text is restored only when bit 4 is set.
                    mTv_physics_other.setText(coolingBean.getOther_text());
                    mIv_physics_third.setImageResource(R.mipmap.check_selected);
                }

                // The saved timestamp is in seconds, so it is multiplied by 1000 for the
                // millisecond converter. The result splits on the space into date and time, and
                // the time drops its last three characters, so 14:30:00 shows as 14:30.
                String arr[] = DateTimeUtils.convertMsecToDate("" + (coolingBean.getTimestamp() * 1000L)).split(" ");
                String time = arr[1];
                mTv_physics_date.setText(arr[0]);
                mTv_physics_time.setText(time.substring(0, time.length() - 3));

                // When the saved alarm is off nothing more is restored, so remainTime stays null.
                alarmSwitch = coolingBean.isAlarm();
                if (alarmSwitch) {
                    remainTime = coolingBean.getRemainTime();
                    // remainTime is a date plus HH:mm, so its last five characters are the time of
                    // day, such as 08:15.
                    if (null != remainTime) mTv_physics_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                    mLl_physics_remind.setVisibility(View.VISIBLE);
                    mIv_physics_switch.setImageResource(R.mipmap.switch_on);
                }
            } else {
                // No saved entry: default to now and tick the first method, matching the initial
                // true of physicsFirstFlag.
                mTv_physics_date.setText(DateTimeUtils.getCurrentYMD());
                mTv_physics_time.setText(DateTimeUtils.getCurrentHM());
                mIv_physics_first.setImageResource(R.mipmap.check_selected);
            }
        }
    }

    /**
     * xUtils routes clicks on every listed id to this method. Each branch changes one piece of
     * state together with its view. Only the back icon ends the screen, and it always returns
     * RESULT_OK.
     */
    @Event({R.id.iv_physics_back, R.id.iv_physics_first, R.id.iv_physics_second, R.id.iv_physics_third, R.id.ll_physics_date, R.id.ll_physics_time,
            R.id.iv_physics_switch, R.id.ll_physics_remind})
    private void clickButton(View v) {

        switch (v.getId()) {
            case R.id.iv_physics_back:
                physicsFlag = 0;                                         //清除物理降温的状态位

                // Each ticked box adds its own bit. First plus other gives 1 + 4 = 5, which
                // onCreate later decodes with the same masks. With nothing ticked the type sent is
                // 0.
                if (physicsFirstFlag) {
                    physicsFlag += 1;
                }
                if (physicsSecondFlag) {
                    physicsFlag += 2;
                }
                if (physicsOtherFlag) {
                    physicsFlag += 4;
                }

                // The shown texts are what gets saved: the date and time are whatever the pickers
                // last accepted.
                String date = mTv_physics_date.getText().toString();
                String time = mTv_physics_time.getText().toString();
                // Unticking the other method clears this view, so other_text is then sent as an
                // empty string.
                String other_text = mTv_physics_other.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", physicsFlag);
                    jsonObject.put("other_text", other_text);
                    // Seconds are appended to the shown time, so 14:30 becomes 14:30:00. The
                    // result is converted to milliseconds and divided by 1000 to give seconds, the
                    // unit that onCreate multiplies back by 1000.
                    jsonObject.put("timestamp", DateTimeUtils.convertDateToMsec(date + " " + time + ":00") / 1000);
                    // org.json removes a key that is put with null, so "remainTime" is absent when
                    // no reminder time was set or loaded.
                    jsonObject.put("remainTime", remainTime);
                    jsonObject.put("alarm", alarmSwitch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller receives the whole record as one JSON string under the cooling extra.
                bundle.putSerializable("cooling", jsonObject.toString());
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                // Applies the slide-out animation to the finish called just before.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_physics_first:
                // Flips the flag and swaps the icon. The bitmask itself is rebuilt only when the
                // screen is left.
                physicsFirstFlag = !physicsFirstFlag;
                if (physicsFirstFlag) {
                    mIv_physics_first.setImageResource(R.mipmap.check_selected);
                } else {
                    mIv_physics_first.setImageResource(R.mipmap.check_unselected);
                }
                break;
            case R.id.iv_physics_second:
                physicsSecondFlag = !physicsSecondFlag;
                if (physicsSecondFlag) {
                    mIv_physics_second.setImageResource(R.mipmap.check_selected);
                } else {
                    mIv_physics_second.setImageResource(R.mipmap.check_unselected);
                }
                break;
            case R.id.iv_physics_third:                                //选择其它降温
                // Ticking other does not change its icon here; the dialog's confirm decides
                // whether it shows as ticked. Unticking clears the other text at once.
                physicsOtherFlag = !physicsOtherFlag;
                if (physicsOtherFlag) {
                    createPhysicsOtherDialog();
                } else {
                    mTv_physics_other.setText("");
                    mIv_physics_third.setImageResource(R.mipmap.check_unselected);
                }
                break;
            case R.id.ll_physics_date:

                // The wheel opens on the date text. The callback keeps a picked date only if
                // getRemainTimeYMD accepts it against today's date. Otherwise it shows a toast and
                // the previous date stays.
                mWheelUtils.selectYMD(mTv_physics_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String s) {
                        if (DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(), s)) {
                            YMD = s;
                            mTv_physics_date.setText(YMD);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_physics_time:
                mWheelUtils.selectHM(mTv_physics_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String s) {
                        // A picked time is kept only if, on the chosen date, it is not later than
                        // now.
                        if (!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(), mTv_physics_date.getText() + " " + s)) {
                            mTv_physics_time.setText(s);
                        } else {
                            // A rejected time leaves the previous time shown.
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;

            case R.id.iv_physics_switch:                 //开关

                // Each time the switch turns on, remainTime is computed again from the record
                // time, replacing any time picked or loaded before.
                alarmSwitch = !alarmSwitch;
                if (alarmSwitch) {
                    // The default reminder is one hour after the record time. Hours and minutes
                    // are compared: a time later than now puts the reminder on today, otherwise it
                    // goes to tomorrow. For example, now 15:10 with reminder 15:30 gives today,
                    // while now 15:50 gives tomorrow.
                    String time_hm = DateTimeUtils.getNextHour(mTv_physics_time.getText().toString(), 1);
                    long currentTimeMsec = DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM());
                    long targetTimeMsec = DateTimeUtils.convertHMToMsec(time_hm);
                    if (currentTimeMsec < targetTimeMsec) {
                        remainTime = DateTimeUtils.getCurrentYMD() + " " + time_hm;
                    } else {
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1) + " " + time_hm;
                    }
                    // Only HH:mm is shown; the date part is kept in remainTime alone.
                    mTv_physics_remind_time.setText(time_hm);
                    mTv_physics_remind_message.setText(mUtil.getStringResource(R.string.physical_cool_time));
                    mIv_physics_switch.setImageResource(R.mipmap.switch_on);
                    mLl_physics_remind.setVisibility(View.VISIBLE);
                } else {
                    // Turning the alarm off hides the row but leaves remainTime as it is, so an
                    // earlier reminder time is still written to the result, with alarm false.
                    mIv_physics_switch.setImageResource(R.mipmap.switch_off);
                    mLl_physics_remind.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_physics_remind:
                // Picking a reminder time replaces remainTime and also overwrites the shared YMD
                // scratch date.
                mWheelUtils.selectHM(mTv_physics_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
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

                        mTv_physics_remind_time.setText(msg);
                        // currentTime is the minute captured in onCreate, so this text is computed
                        // from when the screen opened, not from the moment of picking.
                        String time = DateTimeUtils.getRemainTimeYMDHM(currentTime, remainTime);
                        // The message is the drink_water string resource followed by the value
                        // returned by getRemainTimeYMDHM.
                        mTv_physics_remind_message.setText(mUtil.getStringResource(R.string.drink_water) + time);
                    }
                });
                break;
        }
    }

    /**
     * 功能描述：其它降温选择对话框
     */
    private void createPhysicsOtherDialog() {
        // Opens the free-text dialog for the other method. Its confirm callback shows the text it
        // receives and sets the icon from whether that text is empty.
        PhysicsCoolDialog dialog = new PhysicsCoolDialog(this, R.style.physicsDialog, new PhysicsCoolDialog.OnConfirmListener() {
            @Override
            public void onClick(Dialog dialog, String editStr) {
                mTv_physics_other.setText(editStr);
                // Confirming with empty text takes back the tick that the click handler set, so
                // the flag and the icon agree again.
                if (TextUtils.isEmpty(editStr)) {
                    physicsOtherFlag = false;
                    mIv_physics_third.setImageResource(R.mipmap.check_unselected);
                } else {
                    mIv_physics_third.setImageResource(R.mipmap.check_selected);
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the default key handling
        // in Activity.onKeyDown is skipped. The on-screen back icon is the path that sends a
        // result.
        return false;
    }

    /**
     * Returns null here, as do the model and view factories below. All of this screen's logic
     * lives in the activity itself.
     */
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
