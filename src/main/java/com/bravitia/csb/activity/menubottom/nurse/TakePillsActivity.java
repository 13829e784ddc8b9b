/*
 * Screen for entering one medication record: a drug name, the date and time it is taken, and an
 * optional reminder. onCreate fills the inputs from a detail bean passed in the intent extras, or
 * from the clock when that bean has no drug entry. A single xUtils @Event handler routes every
 * click, and the switch and pickers update the shared fields alarmSwitch, remainTime and YMD. The
 * back arrow packs those fields and the typed name into a JSON string and returns it to the caller
 * with RESULT_OK. An empty name instead opens a dialog that can end the screen with
 * RESULT_CANCELED.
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

//用药记录

@ContentView(R.layout.activity_take_pills)
public class TakePillsActivity extends BaseActivity {


    /**
     * The three MVP factories all return null, and the screen reads and writes its views directly
     * rather than through a presenter.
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
     * Reports every key as unhandled and does not pass it on to the superclass's onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @ViewInject(R.id.et_pills_name)
    EditText mEt_pills_name;

    @ViewInject(R.id.tv_pills_date)
    TextView mTv_pills_date;
    @ViewInject(R.id.tv_pills_time)
    TextView mTv_pills_time;

    @ViewInject(R.id.iv_pills_switch)
    ImageView mIv_pills_switch;
    @ViewInject(R.id.ll_pills_remind_name)
    LinearLayout mLl_pills_remind_name;
    @ViewInject(R.id.ll_pills_remind_time)
    LinearLayout mLl_pills_remind_time;
    @ViewInject(R.id.et_pills_remind_name)
    EditText mEt_pills_remind_name;
    @ViewInject(R.id.tv_pills_remind_time)
    TextView mTv_pills_remind_time;
    @ViewInject(R.id.tv_pills_remind_message)
    TextView mTv_pills_remind_message;
    private WheelViewUtils mWheelUtils;
    private boolean alarmSwitch = false;//标记闹铃状态
    private long mMember_id;
    private NurseRecordChild mRecordChild;
    private String mRecord_id;
    /**
     * The placeholder is replaced with today's date in onCreate. Later both an accepted date pick
     * and a reminder-time pick overwrite it, so it holds whichever ran last.
     */
    private String YMD = "1970-01-01";
    /**
     * Kept as a date, a space and HH:mm. It stays null until the switch is turned on, a reminder
     * time is picked or a saved one is loaded, and turning the switch off does not clear it.
     */
    private String remainTime;//提醒时间
    /**
     * Set only once, so every reminder countdown is measured from the moment the screen opened.
     */
    private String currentTime;//进入界面的时间
    private long recordChildId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, this.getClass());
        //初始化时间
        YMD = DateTimeUtils.getCurrentYMD();
        currentTime = DateTimeUtils.getCurrentMinute();//记录进入界面的时间
        mWheelUtils = new WheelViewUtils(this);

        // Without extras nothing here runs, and the date and time views keep their layout text.
        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            mMember_id = mBundle.getLong("MEMBER_ID");
            mRecord_id = mBundle.getString("RECORD_ID");
            // This local holds the serialized detail bean and hides the field of the same name. It
            // is dereferenced without a null check, so any extras must carry it.
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean mRecordChild = (NurseRecordList.DataBean.RecordListBean.NursingDetailBean) mBundle.getSerializable("NurseRecordChild");
            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.DrugBean mDrug = mRecordChild.getDrug();
            if (mDrug != null) {
                mEt_pills_name.setText(mDrug.getDrug_name());
                // Stored timestamps are in seconds, so they are scaled to milliseconds and passed
                // as a string.
                String time = DateTimeUtils.convertMsecToDate(mDrug.getTimestamp() * 1000L + "");
                String[] s = time.split(" ");
                // The formatted text is split at the space into date and time. The last three
                // characters of the time are dropped, so a time part of 08:30:00 shows as 08:30.
                String final_time = s[1];
                mTv_pills_date.setText(s[0]);
                mTv_pills_time.setText(final_time.substring(0, final_time.length() - 3));
                alarmSwitch = mDrug.isAlarm();
                // The switch, the rows and the saved reminder time are restored.
                if (alarmSwitch) {
                    remainTime = mDrug.getRemainTime();
                    // remainTime is built as date, space and HH:mm, so its last five characters
                    // are the HH:mm shown in the reminder row.
                    if (remainTime != null) mTv_pills_remind_time.setText(remainTime.substring(remainTime.length() - 5));
                    mIv_pills_switch.setImageResource(R.mipmap.switch_on);
                    mLl_pills_remind_name.setVisibility(View.VISIBLE);
                    mLl_pills_remind_time.setVisibility(View.VISIBLE);
                }
            } else {
                // With no stored drug entry, the record starts at the current date and minute.
                mTv_pills_date.setText(DateTimeUtils.getCurrentYMD());
                mTv_pills_time.setText(DateTimeUtils.getCurrentHM());
            }
        }
    }


    @Event(value = {R.id.iv_pills_back, R.id.iv_pills_switch, R.id.ll_pills_date, R.id.ll_pills_time, R.id.ll_pills_remind_time})
    private void clickButton(View v) {
        switch (v.getId()) {
            case R.id.iv_pills_back:
                // The back arrow is the save path. It returns the record to the caller rather than
                // just leaving.
                String drug_name = mEt_pills_name.getText().toString();

                if (TextUtils.isEmpty(drug_name)) {
                    createAlertDialog();
                    return;
                }
                String drug_time_YMD = mTv_pills_date.getText().toString();
                String drug_time_HM = mTv_pills_time.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("drug_name", drug_name);
                    // The date and HH:mm text, with ":00" added, is parsed to milliseconds and
                    // divided by 1000, giving the same seconds unit that onCreate reads back.
                    jsonObject.put("timestamp", (DateTimeUtils.convertDateToMsec(drug_time_YMD + " " + drug_time_HM + ":00")) / 1000);
                    // org.json drops a key whose value is null, so "remainTime" is missing until a
                    // reminder is set in this session or a saved one is loaded.
                    jsonObject.put("remainTime", remainTime);
                    jsonObject.put("alarm", alarmSwitch);
                } catch (JSONException e) {
                    // On a JSON error, whatever was already put is still returned with RESULT_OK.
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                // The JSON text goes under the key "drug" as a Serializable String.
                mBundle.putSerializable("drug", jsonObject.toString());
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_pills_switch:
                // Turning the switch on derives a reminder from the entered taking time, not from
                // the clock, then shows both reminder rows.
                if (!alarmSwitch) {
                    alarmSwitch = true;
                    // Hours and minutes are compared with the clock. With now 21:10 and hm 01:30,
                    // the reminder goes to the next day; with hm 21:30 it stays today.
                    String hm = DateTimeUtils.getNextHour(mTv_pills_time.getText().toString(), 4);
                    if (DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(hm)) {
                        remainTime = DateTimeUtils.getCurrentYMD() + " " + hm;
                    } else {
                        remainTime = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1) + " " + hm;
                    }
                    mTv_pills_remind_time.setText(hm);
                    // This fixed take-pill text is replaced by a countdown only when a reminder
                    // time is picked by hand.
                    mTv_pills_remind_message.setText(mUtil.getStringResource(R.string.take_pill_time));
                    mIv_pills_switch.setImageResource(R.mipmap.switch_on);
                    mLl_pills_remind_name.setVisibility(View.VISIBLE);
                    mLl_pills_remind_time.setVisibility(View.VISIBLE);

                } else {
                    // Turning the switch off only hides the rows. The old remainTime is still
                    // sent, with alarm set to false.
                    alarmSwitch = false;
                    mIv_pills_switch.setImageResource(R.mipmap.switch_off);
                    mLl_pills_remind_name.setVisibility(View.GONE);
                    mLl_pills_remind_time.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_pills_date:
                mWheelUtils.selectYMD(mTv_pills_date, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String ymd_time) {
                        // YMD and the date text change only when getRemainTimeYMD accepts the pick
                        // against today. Otherwise a toast is shown and YMD keeps its value.
                        if (DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(), ymd_time)) {
                            YMD = ymd_time;
                            mTv_pills_date.setText(YMD);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_pills_time:
                mWheelUtils.selectHM(mTv_pills_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // Checked with the selected date against the current time.
                        if (!DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(), mTv_pills_date.getText() + " " + hm)) {
                            // Only an accepted time is written back, so the saved timestamp
                            // combines the shown date with this HH:mm.
                            mTv_pills_time.setText(hm);
                        } else {
                            mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        }
                    }
                });
                break;
            case R.id.ll_pills_remind_time:
                mWheelUtils.selectHM(mTv_pills_remind_time, new WheelViewUtils.WheelViewCallBack<String>() {
                    @Override
                    public void receiveMsg(String hm) {
                        // A time later than now goes on today. Anything up to and including now
                        // goes on the next day, so now 09:00 and a pick of 09:00 gives the next
                        // day.
                        if (DateTimeUtils.convertHMToMsec(DateTimeUtils.getCurrentHM()) < DateTimeUtils.convertHMToMsec(hm)) {
                            YMD = DateTimeUtils.getCurrentYMD();
                        } else {
                            YMD = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), 1);
                        }
                        remainTime = YMD + " " + hm;
                        mTv_pills_remind_time.setText(hm);
                        // The countdown runs from currentTime, when the screen opened, so a pick
                        // made minutes later still counts from entry.
                        String time = DateTimeUtils.getRemainTimeYMDHM(currentTime, remainTime);
                        // The countdown text is added to the drink_water string resource.
                        mTv_pills_remind_message.setText(mUtil.getStringResource(R.string.drink_water) + time);
                    }
                });
                break;
        }
    }

    /**
     * Shown when saving with an empty name. Abandon closes the dialog and ends the screen with
     * RESULT_CANCELED and an empty intent. Continue only closes the dialog so editing can go on.
     */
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

        // The dialog is created centred with the inflated view and the base class's mDialog
        // helper, which both buttons also use to close it.
        mDialog.createDialog(this, dialog_view, Gravity.CENTER, 0.8, 0);
    }
}
