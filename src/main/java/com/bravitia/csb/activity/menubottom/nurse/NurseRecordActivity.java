/*
 * Lets a user create, view and edit one nursing record for a family member: a grid of seven care
 * items, a date and time, a temperature, and a three-page pager of pictures, voice clips and text.
 * A new record starts from the temperature and member passed in the intent, while an existing one
 * is fetched from the server for a given day and filled into the same views. Pictures and voice
 * clips are uploaded as soon as they are added, and their server URLs are kept for the save.
 * Confirm folds the checked items into a type sum, the media into a remark JSON and the item
 * screens' results into a detail JSON, stores reminders locally, then posts everything to the
 * edit-record endpoint. The isSave flag switches the screen between browse mode (read-only, with
 * edit and share) and edit mode (with confirm), and most input handlers check it first.
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.menubottom.FeverRecordActivity;
import com.bravitia.csb.adapter.DiagnoseRecordPagerAdapter;
import com.bravitia.csb.adapter.NurseRecordAdapter;
import com.bravitia.csb.adapter.PreviewPagerAdapter;
import com.bravitia.csb.adapter.RecordPictureAdapter;
import com.bravitia.csb.adapter.RecordSoundAdapter;
import com.bravitia.csb.customview.recyclerview.GridViewDecoration;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.SwipeMenu;
import com.bravitia.csb.customview.recyclerview.SwipeMenuItem;
import com.bravitia.csb.customview.recyclerview.interfaces.Closeable;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemLongClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDMenuItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.SwipeMenuCreator;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.NurseRecord;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditRecord;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.http.entity.UploadImage;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.onekeyshare.OnekeyShare;
import com.bravitia.csb.onekeyshare.ShareContentCustomizeCallback;
import com.bravitia.csb.utils.BitmapUtils;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.KeyBoardUtils;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SnapShotUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Screen for one nursing record. Its state lives in fields that the grid, pager, item screens and
 * upload callbacks all read and write. A new record (intentType 1) starts with isSave false, so it
 * can be edited before either mode method runs. A loaded record (intentType 2) starts in browse
 * mode until the edit button is pressed. Every network callback runs on the main thread and writes
 * straight into these fields and adapters.
 */
@ContentView(R.layout.activity_nurse_record)
public class NurseRecordActivity extends BaseActivity implements OnSDItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnSDItemLongClickListener {

    /**
     * 0 until the server returns an id or a record is loaded, so the first confirm creates a record
     * and later confirms edit that same record.
     */
    private int record_id = 0;
    /**
     * 1 means a new record built from the intent's TEMP extra; 2 means the record of the day named
     * in RECORD_DATE_FLAG is loaded from the server. Other values leave the screen without a
     * record source.
     */
    private int intentType = 1;
    /**
     * Part of the preference key member_id + "NURSE_RECORD_TIME", which holds the time of this
     * member's last successful save.
     */
    private Long member_id;
    private String mMember_name;
    private String token;
    /**
     * Sent as the temperature parameter. "0.0" for a new record and "0.00" from the server are
     * both shown as the none text instead of a number.
     */
    private String mCurrentTemp = "0.0";

    /**
     * The edit and share icons are shown only in browse mode, and the confirm icon only in edit
     * mode; browseView and editView swap them.
     */
    @ViewInject(R.id.iv_nurse_edit)
    ImageView mIv_nurse_edit;
    @ViewInject(R.id.iv_nurse_share)
    ImageView mIv_nurse_share;
    @ViewInject(R.id.iv_nurse_confim)
    ImageView mIv_nurse_confirm;
    @ViewInject(R.id.ll_nurse_date)
    LinearLayout mLl_nurse_date;
    @ViewInject(R.id.tv_nurse_keyboard)
    TextView mTv_nurse_keyboard;

    /**
     * Filled once in initView; DiagnoseRecordPagerAdapter pages over this list, so the order here
     * sets the page indexes.
     */
    private List<View> mVPViews = new ArrayList<>();
    /**
     * Minute and second labels of the recording dialog. They are looked up anew each time the
     * dialog is built, so the tick handler must only run while that dialog exists.
     */
    private TextView mTv_sound_minute;
    private TextView mTv_sound_second;

    private RecordSoundAdapter mSoundAdapter;
    private RecordPictureAdapter mRecordPictureAdapter;

    @ViewInject(R.id.tv_nurse_name)
    TextView mTv_nurse_name;
    @ViewInject(R.id.tv_nurse_temp)
    TextView mTv_nurse_temp;
    @ViewInject(R.id.tv_nurse_date)
    TextView mTv_nurse_date;
    @ViewInject(R.id.v_record_text)
    View mV_record_text;
    /**
     * Scroll container captured whole as the shared screenshot.
     */
    @ViewInject(R.id.nsv_share)
    NestedScrollView mNsv_share;
    /**
     * 护理记录
     */
    @ViewInject(R.id.gv_nurse_record)
    SDRecyclerView mGv_nurse_record;
    /**
     * Three pages in mVPViews order: pictures (0), voice clips (1) and text (2). Index 2 is
     * hard-coded wherever the text page is opened.
     */
    @ViewInject(R.id.vp_nurse)
    ViewPager mVp_nurse;
    private SDRecyclerView mSdrv_nurse_picture;
    private SDRecyclerView mSdrv_nurse_sound;
    private EditText mEt_nurse_text;
    @ViewInject(R.id.tv_record_text)
    TextView mTv_record_text;

    /**
     * Record time as text. A loaded record's server time is converted here, and on save it is
     * rebuilt from the date label plus ":00".
     */
    private String local_time;
    /**
     * Date label text at minute precision, the "yyyy-MM-dd HH:mm" form that selectDate parses and
     * saveAndUpload extends with ":00".
     */
    private String recordTime;
    private String recordTimestamp;

    private NurseRecordAdapter mNurseRecordAdapter;
    /**
     * One entry per grid item, index 0 to 6. The index of an entry is the position handled in
     * onItemClick and onItemLongClick, and also the index into Constants.nurseKeys.
     */
    private List<NurseRecord> mNurseRecords;
    private List<String> mRecordList;

    private static final int MAX_SELECT_COUNT = 8;
    /**
     * Request codes for the six item screens; onActivityResult tells their results apart by these
     * values and Constants.REQUEST_CODE for the image picker.
     */
    private static final int REQUEST_CODE_WATER = 11;
    private static final int REQUEST_CODE_FRUIT = 12;
    private static final int REQUEST_CODE_PHYSICS = 13;
    private static final int REQUEST_CODE_PILLS = 14;
    private static final int REQUEST_CODE_INJECTION = 15;
    private static final int REQUEST_CODE_TRANSFUSION = 16;
    /**
     * Loaded record's date as passed by the caller. back() cuts it at its first space, so it must
     * contain one whenever back() runs in browse mode for a loaded record.
     */
    private String record_date;

    /**
     * Everything the picture grid shows: local file paths of new pictures and server URLs of
     * loaded ones. Preview, delete and re-upload all index into this list.
     */
    private List<String> mImgPathList = new ArrayList<>();
    /**
     * Server URLs sent in the remark on save. It is rebuilt by uploadImages, and its entries
     * arrive in upload completion order, not in mImgPathList order.
     */
    private List<String> mImgUrlList = new ArrayList<>();

    /**
     * Paths, relative to Constants.SD_FOLDER, of recordings that are not uploaded yet. The first
     * successful upload empties it.
     */
    private List<String> mSoundPathList = new ArrayList<>();
    private List<String> mSoundUrlList = new ArrayList<>();
    /**
     * JSON form of each voice clip, sent as the remark's audio array. It is kept index-for-index
     * with mAudioBeanList, which the sound list displays. Every add and remove touches both lists
     * at the same position.
     */
    private List<JSONObject> mSoundObjList = new ArrayList<>();
    private List<NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> mAudioBeanList = new ArrayList<>();

    /**
     * JSON text of each item screen's result, or of the loaded detail. An empty or null string
     * means the item is absent, and saveAndUpload then leaves it out of nursing_detail.
     */
    private String water;
    private String juice;
    private String cooling;
    private String drug;
    private String injection;
    private String infusion;

    /**
     * 0 until the edit button is pressed, then 1 for the rest of the screen's life. At 1, confirm
     * skips the repeat-record check.
     */
    private int saveOrEdit = 0;
    /**
     * Bean passed to each item screen as "NurseRecordChild", so a screen opens with the current
     * values. It is an empty bean for a new record and the server's detail for a loaded one, and
     * each item result or long press updates the matching field.
     */
    private NurseRecordList.DataBean.RecordListBean.NursingDetailBean mNursing_detail;

    /**
     * 音频
     */
    private Handler mHandler;

    /**
     * 录音计时（秒）
     */
    private int startRecord = 0;
    /**
     * Length in seconds of the clip just stopped, copied from startRecord before that counter is
     * reset. uploadSounds stores it as the clip's duration.
     */
    private int recordDuration = 0;
    /**
     * true的状态下标识计时器开始
     */
    private boolean isRecording = false;
    /**
     * True in browse mode. Item clicks, item long presses, adding pictures and starting a
     * recording all check it and do nothing while it is set.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the screen with ActivityCollector, which keeps the app's open activities.
        ActivityCollector.addActivity(this, this.getClass());

        // Created in onCreate on the main thread, so ticks run there and can update the dialog
        // labels.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Drops any tick still queued so only one chain of ticks runs, even if a tick
                    // was posted twice.
                    mHandler.removeMessages(0);
                    startRecord++;
                    // Formats the count as two-digit minutes and seconds: at 75 seconds, 75 / 60 =
                    // 1 gives "01" and 75 % 60 = 15 gives "15".
                    if (startRecord / 60 < 10) {
                        mTv_sound_minute.setText("0" + startRecord / 60);
                    } else {
                        mTv_sound_minute.setText(startRecord / 60 + "");
                    }
                    if (startRecord % 60 < 10) {
                        mTv_sound_second.setText("0" + startRecord % 60);
                    } else {
                        mTv_sound_second.setText(startRecord % 60 + "");
                    }
                    // Caps a recording at 1800 seconds, 30 minutes. The cap does the same stop,
                    // upload and close as the stop button, but without the button's icon and list
                    // refresh.
                    if (startRecord >= 1800) {
                        recordDuration = startRecord;
                        startRecord = 0;
                        isRecording = false;
                        mediaUtils.stopMediaRecorder();
                        uploadSounds();
                        mDialog.exitDialog();
                    } else if (isRecording) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        };

        // initView must run first: it builds mNurseRecords and the pager pages, and the adapters
        // set up in initData use both.
        initView();
        initData();
    }

    /**
     * Receives the date and keyboard clicks only for the views that editView registers this
     * activity on; browseView removes those listeners again. The add-picture and record buttons of
     * the pager pages always report here and act only outside browse mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nurse_date:
                selectDate(mTv_nurse_date);
                break;
            case R.id.tv_nurse_keyboard:
                // Opens the text page without a page animation.
                mVp_nurse.setCurrentItem(2, false);
                break;
            case R.id.tv_record_picture_add:
                // Multi-select image picker with a camera option. Its result arrives in
                // onActivityResult under Constants.REQUEST_CODE.
                if (!isSave) ImageSelector.builder().useCamera(true).setSingle(false).start(this, Constants.REQUEST_CODE);
                break;
            case R.id.tv_record_sound_add:
                if (!isSave) createRecordingDialog();
                break;
        }
    }

    /**
     * Click handlers bound by xUtils when the content view is injected. A view holds a single
     * click listener, so once editView or browseView sets or clears the listener of the date row
     * and keyboard label, the two cases for them here stop firing. Until then, as on a new record,
     * they are handled here.
     */
    @Event({R.id.iv_nurse_back, R.id.iv_nurse_edit, R.id.iv_nurse_share, R.id.iv_nurse_confim, R.id.ll_record_text, R.id.ll_nurse_date, R.id.tv_nurse_keyboard})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_nurse_back:
                back();
                break;
            case R.id.iv_nurse_edit:
                // Marks the screen as editing an existing record, so confirm then saves without
                // the repeat check.
                saveOrEdit = 1;
                editView();
                break;
            case R.id.iv_nurse_confim:
                // Closes the keyboard first, so the text field's typed content is final when
                // saveAndUpload reads it.
                KeyBoardUtils.closeKeybord(mEt_nurse_text, this);
                // Time of this member's last successful save, written by saveAndUpload's callback.
                // It is empty if there has been none.
                String temp_time = PreferencesUtils.getString(member_id + "NURSE_RECORD_TIME", "");
                if (TextUtils.isEmpty(temp_time)) {
                    saveAndUpload();
                } else {
                    if (saveOrEdit == 1) {
                        saveAndUpload();
                    } else {
                        // The shown record time is given ":00" to match the stored full time
                        // format. When DateTimeUtils.getLastTenMinute reports true for it against
                        // the last save time, nothing is saved and a dialog quoting that time is
                        // shown instead.
                        if (DateTimeUtils.getLastTenMinute(mTv_nurse_date.getText().toString() + ":00", temp_time)) {
                            createRepeatDialog(getString(R.string.ten_second_record_1) + temp_time + getString(R.string.ten_second_record_2));
                        } else {
                            saveAndUpload();
                        }
                    }
                }
                break;
            case R.id.iv_nurse_share:
                // 截屏
                BitmapUtils.saveBitmapToSDCard(SnapShotUtils.shotScrollView(mNsv_share), Constants.SD_FOLDER + "share.jpg");
                mToast.showShortToast(mUtil.getStringResource(R.string.screen_shot_success));
                showShare();
                break;
            case R.id.ll_record_text:
                mVp_nurse.setCurrentItem(2, false);
                break;
            case R.id.ll_nurse_date:
                selectDate(mTv_nurse_date);
                break;
            case R.id.tv_nurse_keyboard:
                mVp_nurse.setCurrentItem(2, false);
                mEt_nurse_text.requestFocus();
                break;
            default:
                break;
        }
    }

    private void initView() {

        // The string array must hold at least seven entries, as must Constants.nurseImgIds,
        // nurseImgSelIds and nurseKeys. The loop reads index 0 to 6 of each.
        mRecordList = Arrays.asList(getResources().getStringArray(R.array.nurse_record));
        int[] nurseImgIds = Constants.nurseImgIds;
        int[] nurseImgSelIds = Constants.nurseImgSelIds;
        int[] nurseKeys = Constants.nurseKeys;
        mNurseRecords = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each item starts unchecked; getNurseSymptom, item clicks and item results set the
            // flags later.
            mNurseRecords.add(new NurseRecord(nurseImgIds[i], nurseImgSelIds[i], mRecordList.get(i), nurseKeys[i], false));
        }
        /**
         * vp 的 view
         */
        View mVP_Picture = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_picture, null);
        // The pages are inflated without a parent, so the pager adapter can attach them itself.
        mSdrv_nurse_picture = (SDRecyclerView) mVP_Picture.findViewById(R.id.sdrv_diagnose_picture);
        View mVP_Sound = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_sound, null);
        mSdrv_nurse_sound = (SDRecyclerView) mVP_Sound.findViewById(R.id.sdrv_diagnose_sound);
        View mVP_Text = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_text, null);
        mEt_nurse_text = (EditText) mVP_Text.findViewById(R.id.et_diagnose_text);
        // Only the two add buttons are wired here; they report to onClick, which checks isSave.
        mVP_Picture.findViewById(R.id.tv_record_picture_add).setOnClickListener(this);
        mVP_Sound.findViewById(R.id.tv_record_sound_add).setOnClickListener(this);
        mVPViews.add(mVP_Picture);
        mVPViews.add(mVP_Sound);
        mVPViews.add(mVP_Text);
        DiagnoseRecordPagerAdapter mPagerAdapter = new DiagnoseRecordPagerAdapter(mVPViews);
        mVp_nurse.setAdapter(mPagerAdapter);
        // Only onPageSelected does work; it colours the text tab.
        mVp_nurse.setOnPageChangeListener(this);
    }

    private void initData() {
        // Login token sent with every request on this screen.
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing below runs. No adapter is attached and member_id stays null.
        if (bundle != null) {
            intentType = bundle.getInt("TYPE");
            member_id = bundle.getLong("MEMBER_ID");
            mMember_name = bundle.getString("MEMBER_NAME");
            mTv_nurse_name.setText(mMember_name);

            // The three lists are set up before either branch, because the load callback below
            // notifies their adapters.
            initNurseView();
            initPictureView();
            initSoundView();

            if (intentType == 1) {
                // A missing TEMP extra gives "", which is shown as is; only "0.0" is replaced by
                // the none text.
                mCurrentTemp = bundle.getString("TEMP", "");
                recordTime = DateTimeUtils.getRecordTime();
                if (mCurrentTemp.equals("0.0")) {
                    mTv_nurse_temp.setText(getString(R.string.none));
                } else {
                    mTv_nurse_temp.setText(mCurrentTemp);
                }
                mTv_nurse_date.setText(recordTime);

                // An empty detail bean, so item screens receive a non-null object and
                // onActivityResult can set fields on it.
                mNursing_detail = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean();
            } else if (intentType == 2) {
                // Browse mode is set before the request, so the screen is read-only while the
                // record loads.
                browseView();
                String record_date_flag = bundle.getString("RECORD_DATE_FLAG");
                record_date = bundle.getString("RECORD_DATE");
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(member_id));
                params.put("frequency", String.valueOf(0));
                // The query covers the whole named day, 00:00:01 to 23:59:59, converted from
                // milliseconds to seconds. Only the first record returned is shown.
                params.put("start_time", String.valueOf(DateTimeUtils.convertDateToMsec(record_date_flag + " 00:00:01").longValue() / 1000));
                params.put("end_time", String.valueOf(DateTimeUtils.convertDateToMsec(record_date_flag + " 23:59:59").longValue() / 1000));
                HttpManager.getInstance().request().getNurseRecordList(token, params).enqueue(new retrofit2.Callback<NurseRecordList>() {
                    @Override
                    public void onResponse(Call<NurseRecordList> call, Response<NurseRecordList> response) {
                        NurseRecordList nurseRecordList = response.body();
                        // A null body, as with an HTTP error status, is ignored, as is a network
                        // failure.
                        if (nurseRecordList == null) return;
                        if (nurseRecordList.getErrcode() == 0) {
                            List<NurseRecordList.DataBean.RecordListBean> record_list = nurseRecordList.getData().getRecord_list();
                            if (record_list != null && !record_list.isEmpty()) {
                                NurseRecordList.DataBean.RecordListBean recordListBean = record_list.get(0);
                                // From here on the record has an id, so a save edits this record
                                // instead of creating one.
                                record_id = Integer.parseInt(recordListBean.getRecord_id());
                                mCurrentTemp = recordListBean.getTemperature();
                                // The server time is in seconds, so it is multiplied by 1000
                                // before being converted to text.
                                local_time = DateTimeUtils.convertMsecToDate("" + recordListBean.getLocal_time() * 1000);
                                // Drops the last three characters so the label matches the
                                // minute-precision form the picker parses and the save extends.
                                recordTime = local_time.substring(0, local_time.length() - 3);
                                if (mCurrentTemp.equals("0.00")) {
                                    mTv_nurse_temp.setText(getString(R.string.none));
                                } else {
                                    mTv_nurse_temp.setText(mCurrentTemp);
                                }
                                mTv_nurse_date.setText(recordTime);

                                NurseRecordList.DataBean.RecordListBean.RemarkBean remark = recordListBean.getRemark();
                                if (null != remark) {
                                    String img = remark.getImg();
                                    // img comes back in the Arrays.toString form that
                                    // saveAndUpload sends: "[u1, u2]" loses its brackets, splits
                                    // into "u1" and " u2", and is trimmed. "[]" gives one empty
                                    // part, which is skipped.
                                    String[] imagePaths = img.replace("[", "").replace("]", "").split(",");
                                    for (int i = 0; i < imagePaths.length; i++) {
                                        if (!TextUtils.isEmpty(imagePaths[i].trim())) {
                                            // Each URL goes into both lists. A save without
                                            // picture changes then sends the loaded URLs again,
                                            // and uploadImages keeps them because they start with
                                            // "http".
                                            mImgPathList.add(imagePaths[i].trim());
                                            mImgUrlList.add(imagePaths[i].trim());
                                        }
                                    }
                                    mRecordPictureAdapter.notifyDataSetChanged();
                                    List<NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> audio = remark.getAudio();
                                    // Loaded clips go into the display list and, at the same
                                    // index, into mSoundObjList, which is sent on save.
                                    mAudioBeanList.addAll(audio);
                                    for (NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean audioBean : audio) {
                                        try {
                                            mSoundObjList.add(new JSONObject().put("url", audioBean.getUrl()).put("create_time", audioBean.getCreate_time()).put("duration", audioBean.getDuration()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mSoundAdapter.notifyDataSetChanged();
                                    mEt_nurse_text.setText(remark.getText());
                                }

                                // Checks the grid items whose bits are set in the saved type sum.
                                getNurseSymptom(recordListBean.getNursing_type());

                                // Replaces the empty bean with the server's details so the item
                                // screens open with the saved values, and a save sends them again.
                                mNursing_detail = recordListBean.getNursing_detail();
                                try {
                                    // Gson leaves out null fields, so optString gives "" for an
                                    // item the record lacks and the item's JSON text for one it
                                    // has. saveAndUpload then treats "" as absent.
                                    JSONObject detail = new JSONObject(new Gson().toJson(mNursing_detail));
                                    water = detail.optString("water");
                                    juice = detail.optString("juice");
                                    cooling = detail.optString("cooling");
                                    drug = detail.optString("drug");
                                    injection = detail.optString("injection");
                                    infusion = detail.optString("infusion");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // On a non-zero errcode only the message is shown; the screen stays in
                            // browse mode with empty lists.
                            ToastUtils.getInstance().showShortToast(nurseRecordList.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<NurseRecordList> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Reads the type sum that saveAndUpload builds. Item i is checked when nursing_type shares a
     * bit with Constants.nurseKeys[i]. This reverses the sum only when each key is a distinct
     * single bit: keys 1, 2 and 4 with type 5 check items 0 and 2. It only sets flags and never
     * clears them.
     */
    private void getNurseSymptom(int nursing_type) {
        int[] keys = Constants.nurseKeys;
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            if (0 != (nursing_type & key)) {
                mNurseRecords.get(i).setFlag(true);
            }
        }
        mNurseRecordAdapter.notifyDataSetChanged();
    }

    private void initNurseView() {
        // Four columns for seven items, so the grid has two rows, of four and three items.
        GridLayoutManager mDiagnoseManager = new GridLayoutManager(this, 4);
        mDiagnoseManager.setOrientation(OrientationHelper.VERTICAL);
        mGv_nurse_record.setLayoutManager(mDiagnoseManager);
        mGv_nurse_record.setHasFixedSize(true);
        mGv_nurse_record.setItemAnimator(new DefaultItemAnimator());
        mGv_nurse_record.addItemDecoration(new GridViewDecoration(this, 1));
        mGv_nurse_record.setLongPressDragEnabled(false);
        mNurseRecordAdapter = new NurseRecordAdapter(mNurseRecords);
        // Clicks open or check an item; long presses clear it.
        mNurseRecordAdapter.setOnItemClickListener(this);
        mNurseRecordAdapter.setOnItemLongClickListener(this);
        mGv_nurse_record.setAdapter(mNurseRecordAdapter);
    }

    /**
     * 图片
     */
    private void initPictureView() {
        GridLayoutManager mDiagnoseManager = new GridLayoutManager(this, 4);
        mDiagnoseManager.setOrientation(OrientationHelper.VERTICAL);
        mSdrv_nurse_picture.setLayoutManager(mDiagnoseManager);
        mSdrv_nurse_picture.setHasFixedSize(true);
        mSdrv_nurse_picture.setItemAnimator(new DefaultItemAnimator());
        mSdrv_nurse_picture.addItemDecoration(new GridViewDecoration(this, 1));
        // The adapter shares mImgPathList itself, so any change to the list shows after a notify
        // call.
        mRecordPictureAdapter = new RecordPictureAdapter(mContext, mImgPathList, -1);
        // Neither listener checks isSave. A tap opens the preview at the tapped index; a long
        // press asks to delete that picture.
        mRecordPictureAdapter.setOnItemClickListener(new OnSDItemClickListener() {
            @Override
            public void onItemClick(int i) {
                createPreviewDialog(i);
            }
        });
        mRecordPictureAdapter.setOnItemLongClickListener(new OnSDItemLongClickListener() {
            @Override
            public void onItemLongClick(int i) {
                createDialogDelPicture(i);
            }
        });
        mSdrv_nurse_picture.setAdapter(mRecordPictureAdapter);
    }

    /**
     * Each row gets one right-side delete button, so menuPosition 0 is always the delete action.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.swipe_item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.swipe_sound_item_height);
            rightMenu.addMenuItem(new SwipeMenuItem(mContext).setBackgroundDrawable(R.drawable.selector_red).setImage(R.mipmap.ic_action_delete).setTextColor(Color.WHITE).setWidth(width).setHeight(height));
        }
    };

    private OnSDMenuItemClickListener mMenuItemClickListener = new OnSDMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // Closes the menu first, so the row is not left swiped open once it is removed.
            closeable.smoothCloseMenu();
            if (menuPosition == 0) {
                // Removes the same index from both voice lists, so they stay parallel and the
                // removed clip is not sent on save.
                mSoundObjList.remove(adapterPosition);
                mAudioBeanList.remove(adapterPosition);
                mSoundAdapter.notifyItemRemoved(adapterPosition);
            }
        }
    };
    /**
     * 语音
     */
    private void initSoundView() {
        LinearLayoutManager managerSound = new LinearLayoutManager(this);
        mSdrv_nurse_sound.setLayoutManager(managerSound);
        mSdrv_nurse_sound.setHasFixedSize(true);
        mSdrv_nurse_sound.setItemAnimator(new DefaultItemAnimator());
        mSdrv_nurse_sound.addItemDecoration(new ListViewDecoration(mContext));
        mSdrv_nurse_sound.setSwipeMenuCreator(mSwipeMenuCreator);
        mSdrv_nurse_sound.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mSdrv_nurse_sound.setLongPressDragEnabled(true);
        // The list shows mAudioBeanList directly, so uploaded and loaded clips appear after a
        // notify call.
        mSoundAdapter = new RecordSoundAdapter(mAudioBeanList);
        mSdrv_nurse_sound.setAdapter(mSoundAdapter);
    }

    /**
     * 选择日期
     *
     * @param saw_monitor_date
     */
    private void selectDate(final TextView saw_monitor_date) {
        try {
            String timeString;
            String current_ym_textview;
            current_ym_textview = saw_monitor_date.getText().toString();
            if (TextUtils.isEmpty(current_ym_textview)) {
                timeString = DateTimeUtils.getCurrentYMD();
            } else {
                timeString = current_ym_textview;
            }
            Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Calendar.getInstance gives the current time; this line moves it to the parsed label
            // time.
            calendar.setTime(sdf_ymd.parse(timeString));

            new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String currentYMDHM = sdf_ymd.format(date);
                    // When DateTimeUtils.getRemainTimeYMDHMFlag reports true for the chosen time
                    // against now, the choice is refused: a toast is shown and the picker opens
                    // again, until an accepted time is picked or the picker is cancelled.
                    boolean flag = DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentYMDHM(), currentYMDHM);
                    if (!flag) {
                        // Writes to mTv_nurse_date whatever label was passed in; the only caller
                        // passes that same label.
                        mTv_nurse_date.setText(currentYMDHM);
                    } else {
                        mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        selectDate(mTv_nurse_date);
                    }
                }
            }).setCancelText("取消").setSubmitText("确认").setContentTextSize(18).setTextColorCenter(Color.WHITE).setTitleSize(20).setOutSideCancelable(false).isCyclic(true)
                    .setTitleColor(Color.BLACK).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleBgColor(Color.DKGRAY).setBgColor(Color.BLACK)
                    .isCenterLabel(false).setType(new boolean[]{true, true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "秒").build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview pages over the same mImgPathList as the grid, starting at the tapped picture.
     */
    private void createPreviewDialog(int position) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_iamge, null);
        ViewPager mVp_preview_iamge = (ViewPager) dialogView.findViewById(R.id.vp_preview_iamge);
        final TextView mTv_preview_position = (TextView) dialogView.findViewById(R.id.tv_preview_position);
        mVp_preview_iamge.setAdapter(new PreviewPagerAdapter(mContext, mImgPathList, "nurse", new CommonCallBack<Boolean>() {
            @Override
            public void receiveMsg(Boolean b) {
                // The adapter reports true to close the preview.
                if (b) {
                    mDialog.exitDialog();
                }
            }
        }));
        // One-based counter: the third of five pictures shows "3/5".
        mTv_preview_position.setText((position + 1) + "/" + mImgPathList.size());
        mVp_preview_iamge.setCurrentItem(position, false);
        mVp_preview_iamge.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTv_preview_position.setText((position + 1) + "/" + mImgPathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mDialog.createDialog(this, dialogView, Gravity.CENTER, 1.0, 1.0);
    }

    /**
     * 單張圖刪除
     *
     * @param position
     */
    public void createDialogDelPicture(final int position) {
        // Marks the picture while the confirm sheet is open; both buttons clear the mark with -1.
        mRecordPictureAdapter.setDeleteFlag(position);
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_picture, null);
        TextView tv_dialog_title = (TextView) convertView.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_cancel = (TextView) convertView.findViewById(R.id.tv_dialog_cancel);
        TextView tv_dialog_confirm = (TextView) convertView.findViewById(R.id.tv_dialog_confirm);

        tv_dialog_title.setText(mUtil.getStringResource(R.string.del_select_picture));
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordPictureAdapter.setDeleteFlag(-1);
                mRecordPictureAdapter.notifyDataSetChanged();
                mDialog.exitDialog();
            }
        });
        tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the path, then rebuilds mImgUrlList from the pictures left.
                mImgPathList.remove(position);
                // This clear is what empties the URL list when the last picture is removed.
                // uploadImages returns at once on an empty path list and would leave the old URLs.
                mImgUrlList.clear();
                // Re-uploads every remaining local picture, and keeps loaded URLs, to refill the
                // cleared list.
                uploadImages();
                mRecordPictureAdapter.setDeleteFlag(-1);
                mRecordPictureAdapter.notifyDataSetChanged();
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, convertView, Gravity.BOTTOM, 1.0, 0.0);
    }

    /**
     * 开始录音
     */
    private void createRecordingDialog() {
        // A recording is uploaded as soon as it stops, so nothing is recorded while offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.getInstance().showShortToast("当前网络无连接，请检查后重试!");
            return;
        }
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_record_sound, null);
        mTv_sound_minute = (TextView) convertView.findViewById(R.id.tv_sound_minute);
        mTv_sound_second = (TextView) convertView.findViewById(R.id.tv_sound_second);
        final ImageView mIv_sound_record = (ImageView) convertView.findViewById(R.id.iv_sound_record);
        mIv_sound_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the count before resetting it, so uploadSounds stores this clip's length
                // as its duration.
                recordDuration = startRecord;
                startRecord = 0;
                isRecording = false;
                // Drops the queued tick, so the timer stops at once instead of on the next second.
                mHandler.removeMessages(0);
                mIv_sound_record.setImageResource(R.mipmap.media_recorder_start);
                mediaUtils.stopMediaRecorder();
                mSoundAdapter.notifyDataSetChanged();
                uploadSounds();
                mDialog.exitDialog();
            }
        });
        // Set before the first tick is posted, so the handler keeps rescheduling.
        isRecording = true;
        DateTimeUtils.getCurrentTime();
        // The random value is added to the millisecond timestamp as a number, not appended as
        // text: a timestamp ending in 000 plus 250 gives a name ending in 250.mp3.
        String soundName = System.currentTimeMillis() + new Random().nextInt(1000) + ".mp3";
        mediaUtils.startMediaRecorder("doctor/sounds", soundName);
        // Stored relative to the recorder's folder; uploadSounds looks for the file under
        // Constants.SD_FOLDER plus this path.
        mSoundPathList.add("doctor/sounds/" + soundName);
        // First tick after one second; each tick posts the next.
        mHandler.sendEmptyMessageDelayed(0, 1000);
        mDialog.createDialog(this, convertView, Gravity.BOTTOM, 1.0, 0.3);
    }

    private void saveAndUpload() {
        // Checked before anything changes, so an offline confirm leaves the screen in edit mode.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.getInstance().showShortToast("当前网络无连接，请检查后重试!");
            return;
        }
        int nursing_type = 0;
        for (int i = 0; i < mNurseRecords.size(); i++) {
            NurseRecord nurseRecord = mNurseRecords.get(i);
            if (nurseRecord.isFlag()) {
                // Adds the key of each checked item. Example: keys 1 and 4 checked give 5, which
                // getNurseSymptom splits back into items 0 and 4 when the keys are distinct bits.
                nursing_type += nurseRecord.getSymptomKey();
            }
        }
        /**
         * 发热备注
         */
        String text = mEt_nurse_text.getText().toString();
        // Only URLs that finished uploading are here; pictures still uploading, or whose upload
        // failed, are not part of the save.
        String[] image = mImgUrlList.toArray(new String[mImgUrlList.size()]);
        JSONObject remarkJson = new JSONObject();
        JSONArray audioJsonArray = new JSONArray();
        for (int i = 0; i < mSoundObjList.size(); i++) {
            audioJsonArray.put(mSoundObjList.get(i));
        }
        try {
            remarkJson.put("text", text);
            remarkJson.put("audio", audioJsonArray);
            // Arrays.toString gives "[u1, u2]", and "[]" when there are no pictures; initData
            // parses this form back.
            remarkJson.put("img", Arrays.toString(image));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Switches to browse mode before the request; a failed save switches back to edit mode.
        browseView();
        JSONObject nursing_detail = new JSONObject();
        // One try covers all six items. An item screen leaves "remainTime" out until a reminder
        // is set, so it is read with optString (empty) and the items after it are kept. The
        // reminders are stored locally before the request is sent.
        try {
            // Each present item is written as a nested JSON object under its own key. An absent
            // item, never filled or cleared by a long press, is skipped.
            if (!TextUtils.isEmpty(water)) {
                nursing_detail.put("water", new JSONObject(water));

                JSONObject waterJson = new JSONObject(water);
                String remainTime = waterJson.optString("remainTime");
                boolean alarm = waterJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("water");
                recentRemind.setRemainToogle(alarm);
                // One RecentRemind is stored per present item. setRemainFlag names the item it
                // belongs to, and the alarm value is copied from the item's JSON.
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
            if (!TextUtils.isEmpty(juice)) {
                nursing_detail.put("juice", new JSONObject(juice));

                JSONObject juiceJson = new JSONObject(juice);
                String remainTime = juiceJson.optString("remainTime");
                boolean alarm = juiceJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("juice");
                recentRemind.setRemainToogle(alarm);
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
            if (!TextUtils.isEmpty(cooling)) {
                nursing_detail.put("cooling", new JSONObject(cooling));

                JSONObject coolingJson = new JSONObject(cooling);
                String remainTime = coolingJson.optString("remainTime");
                boolean alarm = coolingJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("cooling");
                recentRemind.setRemainToogle(alarm);
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
            if (!TextUtils.isEmpty(injection)) {
                nursing_detail.put("injection", new JSONObject(injection));

                JSONObject injectionJson = new JSONObject(injection);
                String remainTime = injectionJson.optString("remainTime");
                boolean alarm = injectionJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("injection");
                recentRemind.setRemainToogle(alarm);
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
            if (!TextUtils.isEmpty(infusion)) {
                nursing_detail.put("infusion", new JSONObject(infusion));

                JSONObject infusionJson = new JSONObject(infusion);
                String remainTime = infusionJson.optString("remainTime");
                boolean alarm = infusionJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("infusion");
                recentRemind.setRemainToogle(alarm);
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
            if (!TextUtils.isEmpty(drug)) {
                nursing_detail.put("drug", new JSONObject(drug));

                JSONObject drugJson = new JSONObject(drug);
                String remainTime = drugJson.optString("remainTime");
                boolean alarm = drugJson.getBoolean("alarm");
                RecentRemind recentRemind = new RecentRemind();
                recentRemind.setMemberId(member_id);
                recentRemind.setRemainTime(remainTime);
                recentRemind.setRemainFlag("drug");
                recentRemind.setRemainToogle(alarm);
                DbManagers.getInstance().addRecentRemind(recentRemind);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("member_id", String.valueOf(member_id));
        // 0 creates a new record; an id from an earlier save or a load edits that record.
        params.put("record_id", String.valueOf(record_id));
        params.put("temperature", mCurrentTemp);
        // The record is stamped with the time its date row shows: the opening time of a new
        // record, the loaded time, or the time picked.
        local_time = mTv_nurse_date.getText().toString() + ":00";
        params.put("local_time", String.valueOf(DateTimeUtils.convertDateToMsec(local_time).longValue() / 1000));
        params.put("remark", remarkJson.toString());
        // 选择选项值相加
        params.put("nursing_type", String.valueOf(nursing_type));
        // An empty object "{}" when no item is present.
        params.put("nursing_detail", nursing_detail.toString());
        HttpManager.getInstance().request().editNurseRecord(token, params).enqueue(new retrofit2.Callback<EditRecord>() {
            @Override
            public void onResponse(Call<EditRecord> call, Response<EditRecord> response) {
                EditRecord editRecord = response.body();
                // An empty body, as with an HTTP error status, goes through onFailure, so the
                // screen returns to edit mode.
                if (editRecord == null) { onFailure(call, new HttpException(response)); return; }
                if (editRecord.getErrcode() == 0) {
                    // The returned id is kept, so the next confirm edits this record instead of
                    // creating another.
                    record_id = Integer.parseInt(editRecord.getData().getRecord_id());
                    // Stores the save moment, not the record time; the repeat check compares the
                    // next record time against it.
                    PreferencesUtils.putString(member_id + "NURSE_RECORD_TIME", DateTimeUtils.getCurrentTime());
                } else {
                    // An error code only shows the message; the screen stays in browse mode.
                    ToastUtils.getInstance().showShortToast(editRecord.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<EditRecord> call, Throwable t) {
                // Not saved: back to edit mode, so confirm can be tapped again.
                mToast.showShortToast(mUtil.getStringResource(R.string.feedback_fail_net));
                editView();
            }
        });
    }

    private void createRepeatDialog(String show) {
        // Information only: its one button closes the dialog and nothing is saved.
        View mNurseRepeat = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_repeat, null);
        TextView mTv_nurse_repeat_msg = (TextView) mNurseRepeat.findViewById(R.id.tv_nurse_repeat_msg);
        mTv_nurse_repeat_msg.setText(show);
        mNurseRepeat.findViewById(R.id.tv_nurse_repeat_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, mNurseRepeat, Gravity.CENTER, 0.8, 0.0);
    }

    private void createExitfDialog(String show) {
        View mNurseExitAlert = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_exit_alert, null);
        TextView mTv_exit_alert_msg = (TextView) mNurseExitAlert.findViewById(R.id.tv_exit_alert_msg);
        mTv_exit_alert_msg.setText(show);
        mNurseExitAlert.findViewById(R.id.tv_dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        mNurseExitAlert.findViewById(R.id.tv_dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, mNurseExitAlert, Gravity.CENTER, 0.8, 0.0);
    }

    private String appName;

    /**
     * Shares the screenshot written by the share button, with the app name as title and site. The
     * QQ Zone platform is hidden from the share sheet.
     */
    public void showShare() {
        appName = mUtil.getStringResource(R.string.app_name);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // 隐藏QQ空间
        oks.addHiddenPlatform(QZone.NAME);
        // 标题
        oks.setTitle(appName);
        // 分享文本
        oks.setText(mUtil.getStringResource(R.string.share_introduce));
        // 图片的本地路径
        oks.setImagePath(Constants.SD_FOLDER + "share.jpg");
        oks.setTitleUrl("null");
        // 网站名称
        oks.setSite(appName);
        // 网站地址
        oks.setSiteUrl("http://www.share.example/");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // The WeChat Moments share gets the app name as its title.
                if ("WechatMoments".equals(platform.getName())) {//微信朋友圈
                    paramsToShare.setTitle(appName);
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    private String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * 浏览模式
     */
    private void browseView() {
        mIv_nurse_confirm.setVisibility(View.GONE);
        mIv_nurse_edit.setVisibility(View.VISIBLE);
        mIv_nurse_share.setVisibility(View.VISIBLE);
        mLl_nurse_date.setOnClickListener(null);
        mEt_nurse_text.setFocusable(false);
        isSave = true;
        mTv_nurse_keyboard.setOnClickListener(null);
    }

    /**
     * 编辑模式
     */
    private void editView() {
        mIv_nurse_confirm.setVisibility(View.VISIBLE);
        mIv_nurse_edit.setVisibility(View.GONE);
        mIv_nurse_share.setVisibility(View.GONE);
        /**
         * 护理日期可以点击
         */
        mLl_nurse_date.setOnClickListener(this);
        mEt_nurse_text.setFocusableInTouchMode(true);
        isSave = false;
        mTv_nurse_keyboard.setOnClickListener(this);
    }

    /**
     * Opens the screen for the tapped item, passing member, record id and the current detail bean.
     * All cases do nothing in browse mode.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("MEMBER_ID", member_id);
        bundle.putInt("RECORD_ID", record_id);
        switch (position) {
            // Item 0 has no detail screen; a tap only checks it.
            case 0:
                if (!isSave) {
                    // Items 1 to 3 are checked before their screen opens, so they stay checked
                    // whatever that screen returns.
                    mNurseRecords.get(position).setFlag(true);
                    mNurseRecordAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (!isSave) {
                    mNurseRecords.get(position).setFlag(true);
                    mNurseRecordAdapter.notifyDataSetChanged();
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, DrinkWaterActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_WATER);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case 2:
                if (!isSave) {
                    mNurseRecords.get(position).setFlag(true);
                    mNurseRecordAdapter.notifyDataSetChanged();
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, FruitJuiceActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_FRUIT);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case 3:
                if (!isSave) {
                    mNurseRecords.get(position).setFlag(true);
                    mNurseRecordAdapter.notifyDataSetChanged();
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, PhysicsCoolActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PHYSICS);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case 4:
                // Items 4 to 6 are checked or unchecked only in onActivityResult, depending on the
                // result code.
                if (!isSave) {
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, TakePillsActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PILLS);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case 5:
                if (!isSave) {
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, TakeInjectionActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INJECTION);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case 6:
                if (!isSave) {
                    bundle.putSerializable("NurseRecordChild", mNursing_detail);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, TransfusionActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_TRANSFUSION);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears a checked item: the JSON text is emptied, so saveAndUpload leaves it out, and the
     * bean field is nulled, so the item screen opens blank. Item 0 has no detail, so only its flag
     * is cleared below.
     */
    @Override
    public void onItemLongClick(int position) {
        switch (position) {
            case 1:
                if (!isSave) {
                    water = "";
                    mNursing_detail.setWater(null);
                }
                break;
            case 2:
                if (!isSave) {
                    juice = "";
                    mNursing_detail.setJuice(null);
                }
                break;
            case 3:
                if (!isSave) {
                    cooling = "";
                    mNursing_detail.setCooling(null);
                }
                break;
            case 4:
                if (!isSave) {
                    drug = "";
                    mNursing_detail.setDrug(null);
                }
                break;
            case 5:
                if (!isSave) {
                    injection = "";
                    mNursing_detail.setInjection(null);
                }
                break;
            case 6:
                if (!isSave) {
                    infusion = "";
                    mNursing_detail.setInfusion(null);
                }
                break;
            default:
                break;
        }
        mNurseRecords.get(position).setFlag(false);
        mNurseRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only the text tab has an indicator: blue on page 2, grey text on white for pages 0 and 1.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mTv_record_text.setTextColor(Color.rgb(128, 128, 128));
                mV_record_text.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case 1:
                mTv_record_text.setTextColor(Color.rgb(128, 128, 128));
                mV_record_text.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case 2:
                mTv_record_text.setTextColor(Color.rgb(3, 123, 255));
                mV_record_text.setBackgroundColor(Color.rgb(3, 123, 255));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 回调中取值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 100 is the image picker, which answers a cancel with no data. New paths are shown
            // and then every picture is uploaded again.
            case Constants.REQUEST_CODE:
                // A cancelled pick returns no data.
                if (data == null) break;
                ArrayList<String> selectResult = data.getStringArrayListExtra("select_result");
                // New local paths are added after the existing ones and shown at once.
                mImgPathList.addAll(selectResult);
                mRecordPictureAdapter.notifyDataSetChanged();
                // 上传图片
                uploadImages();
                break;
            case REQUEST_CODE_WATER:
                // Items 1 to 3 do not check the result code; any result with extras replaces the
                // item's JSON.
                if (data.getExtras() != null) {
                    // Keeps the raw JSON for saveAndUpload and mirrors it into the bean, so the
                    // next visit to the screen opens with these values.
                    water = data.getExtras().getString("water");
                    try {
                        NurseRecordList.DataBean.RecordListBean.NursingDetailBean.WaterBean waterBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.WaterBean();
                        JSONObject jsonObject = new JSONObject(water);
                        waterBean.setCup(jsonObject.getInt("cup"));
                        waterBean.setTimestamp(jsonObject.getLong("timestamp"));
                        waterBean.setAlarm(jsonObject.getBoolean("alarm"));
                        // remainTime is optional and becomes null when the screen sent none.
                        waterBean.setRemainTime(jsonObject.optString("remainTime", null));
                        mNursing_detail.setWater(waterBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CODE_FRUIT:
                if (data.getExtras() != null) {
                    juice = data.getExtras().getString("juice");
                    try {
                        NurseRecordList.DataBean.RecordListBean.NursingDetailBean.JuiceBean juiceBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.JuiceBean();
                        JSONObject jsonObject = new JSONObject(juice);
                        juiceBean.setCup(jsonObject.getInt("cup"));
                        juiceBean.setTimestamp(jsonObject.getLong("timestamp"));
                        juiceBean.setAlarm(jsonObject.getBoolean("alarm"));
                        juiceBean.setRemainTime(jsonObject.optString("remainTime", null));
                        mNursing_detail.setJuice(juiceBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CODE_PHYSICS:
                if (data.getExtras() != null) {
                    cooling = data.getExtras().getString("cooling");
                    try {
                        NurseRecordList.DataBean.RecordListBean.NursingDetailBean.CoolingBean coolingBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.CoolingBean();
                        JSONObject jsonObject = new JSONObject(cooling);
                        coolingBean.setType(jsonObject.getInt("type"));
                        coolingBean.setOther_text(jsonObject.getString("other_text"));
                        coolingBean.setTimestamp(jsonObject.getLong("timestamp"));
                        coolingBean.setAlarm(jsonObject.getBoolean("alarm"));
                        coolingBean.setRemainTime(jsonObject.optString("remainTime", null));
                        mNursing_detail.setCooling(coolingBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CODE_PILLS:
                // Only RESULT_OK keeps item 4 checked; any other result unchecks it and empties
                // its JSON, so the save leaves it out.
                if (resultCode == RESULT_OK) {
                    mNurseRecords.get(4).setFlag(true);
                    if (data.getExtras() != null) {
                        drug = data.getExtras().getString("drug");
                        try {
                            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.DrugBean drugBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.DrugBean();
                            JSONObject jsonObject = new JSONObject(drug);
                            drugBean.setDrug_name(jsonObject.getString("drug_name"));
                            drugBean.setTimestamp(jsonObject.getLong("timestamp"));
                            drugBean.setAlarm(jsonObject.getBoolean("alarm"));
                            drugBean.setRemainTime(jsonObject.optString("remainTime", null));
                            mNursing_detail.setDrug(drugBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mNurseRecords.get(4).setFlag(false);
                    drug = "";
                }
                mNurseRecordAdapter.notifyDataSetChanged();
                break;
            case REQUEST_CODE_INJECTION:
                if (resultCode == RESULT_OK) {
                    mNurseRecords.get(5).setFlag(true);
                    if (data.getExtras() != null) {
                        injection = data.getExtras().getString("injection");
                        try {
                            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InjectionBean injectionBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InjectionBean();
                            JSONObject jsonObject = new JSONObject(injection);
                            injectionBean.setDrug_name(jsonObject.getString("drug_name"));
                            injectionBean.setTimestamp(jsonObject.getLong("timestamp"));
                            injectionBean.setAlarm(jsonObject.getBoolean("alarm"));
                            injectionBean.setRemainTime(jsonObject.optString("remainTime", null));
                            mNursing_detail.setInjection(injectionBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mNurseRecords.get(5).setFlag(false);
                    injection = "";
                }
                mNurseRecordAdapter.notifyDataSetChanged();
                break;
            case REQUEST_CODE_TRANSFUSION:
                if (resultCode == RESULT_OK) {
                    mNurseRecords.get(6).setFlag(true);
                    if (data.getExtras() != null) {
                        infusion = data.getExtras().getString("infusion");
                        try {
                            NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InfusionBean infusionBean = new NurseRecordList.DataBean.RecordListBean.NursingDetailBean.InfusionBean();
                            JSONObject jsonObject = new JSONObject(infusion);
                            infusionBean.setDrug_name(jsonObject.getString("drug_name"));
                            infusionBean.setTimestamp(jsonObject.getLong("timestamp"));
                            infusionBean.setAlarm(jsonObject.getBoolean("alarm"));
                            infusionBean.setRemainTime(jsonObject.optString("remainTime", null));
                            mNursing_detail.setInfusion(infusionBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mNurseRecords.get(6).setFlag(false);
                    infusion = "";
                }
                mNurseRecordAdapter.notifyDataSetChanged();
                break;
        }
        // The base class gets every result after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 文件上传多文件
     */
    private void uploadImages() {
        // Does nothing on an empty list, so callers must clear mImgUrlList themselves when the
        // last picture goes.
        if (mImgPathList.isEmpty()) {
            return;
        }
        // Rebuilt on every call. Each call uploads every local picture again: with two local
        // pictures already sent, adding a third starts three uploads.
        mImgUrlList.clear();
        for (String path : mImgPathList) {
            File file = new File(path);
            // A loaded picture's URL is kept as it is; a path with no local file is skipped.
            if (!file.exists()) {
                if (path.startsWith("http")) mImgUrlList.add(path);
                continue;
            }
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("img", file.getName(), requestFile);
            // Each upload is a separate asynchronous request, and its URL is added when it
            // completes. A failed or rejected upload adds nothing, and that picture is not saved.
            HttpManager.getInstance().request().uploadImg(token, body).enqueue(new retrofit2.Callback<UploadImage>() {
                @Override
                public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                    UploadImage uploadImage = response.body();
                    if (uploadImage == null) return;
                    if (uploadImage.getErrcode() == 0) {
                        mImgUrlList.add(uploadImage.getData().getUrl());
                    }
                }

                @Override
                public void onFailure(Call<UploadImage> call, Throwable t) {
                    // 上传失败
                }
            });
        }
    }

    /**
     * 文件上传多文件
     */
    private void uploadSounds() {
        // Uploads every pending recording. A missing file ends the loop, and the paths after it
        // wait for a later call.
        for (String path : mSoundPathList) {
            File audioFile = new File(Constants.SD_FOLDER + path);
            if (!audioFile.exists()) {
                break;
            }
            RequestBody audioBody = RequestBody.create(MediaType.parse("application/octet-stream"), audioFile);
            MultipartBody.Part audioPart = MultipartBody.Part.createFormData("audio", audioFile.getName(), audioBody);

            HttpManager.getInstance().request().uploadAudio(token, audioPart).enqueue(new retrofit2.Callback<UploadImage>() {
                @Override
                public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                    UploadImage uploadImage = response.body();
                    if (uploadImage == null) return;
                    if (uploadImage.getErrcode() == 0) {
                        // Runs in the callback after the loop has finished, so clearing the list
                        // does not disturb the iteration. A failed upload leaves its path in the
                        // list, and the next call sends it again.
                        mSoundPathList.clear();
                        String mUrl = uploadImage.getData().getUrl();
                        // Creation time is the upload moment in seconds, not the recording start.
                        String mCreateTime = "" + DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()).longValue() / 1000;

                        NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean audioBean = new NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean();
                        audioBean.setCreate_time(mCreateTime);
                        audioBean.setDuration(recordDuration);
                        audioBean.setUrl(mUrl);
                        // The bean and the JSON below are added together, keeping both voice lists
                        // at the same index for the swipe delete.
                        mAudioBeanList.add(audioBean);
                        mSoundAdapter.notifyDataSetChanged();

                        JSONObject audioObj = new JSONObject();
                        try {
                            audioObj.put("url", mUrl);
                            audioObj.put("create_time", mCreateTime);
                            audioObj.put("duration", recordDuration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mSoundObjList.add(audioObj);
                    }
                }

                @Override
                public void onFailure(Call<UploadImage> call, Throwable t) {
                    // 上传失败
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through back(), so it returns to the day view the same way as the
        // back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    private void back() {
        // Only a loaded record left in browse mode reopens the fever record screen, on the
        // record's day: FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing instance.
        // Every other case just finishes.
        if (isSave && intentType == 2) {
            Intent intent = new Intent(this, FeverRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE_FLAG", 1);
            // The day is the part of record_date before its first space.
            bundle.putString("SHOW_DAY", record_date.substring(0, record_date.indexOf(" ")));
            bundle.putLong("MEMBER_ID", member_id);
            bundle.putString("MEMBER_NAME", mMember_name);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Returns null for the model, presenter and view hooks of BaseActivity.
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
}
