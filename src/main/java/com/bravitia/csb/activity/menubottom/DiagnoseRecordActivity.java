/*
 * Runs a screen that creates, shows and edits one diagnosis record for a family member. The record
 * has eight symptom toggles, visit fields, and a three-page pager holding pictures, audio clips
 * and free text. Pictures and clips are uploaded as soon as they are added, and the returned URLs
 * are kept in lists. saveAndUpload later packs those lists, the symptom bitmask and the visit
 * fields into a single edit request. The flag isSave, switched by browseView and editView, decides
 * whether the grid, add buttons and text fields accept input; intent type 1 starts a new record
 * from a passed temperature, while type 2 opens in browse mode and fills the views from the day's
 * records fetched by downloadDiagnoseRecord.
 */
package com.bravitia.csb.activity.menubottom;

import android.app.Dialog;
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
import com.bravitia.csb.adapter.DiagnoseRecordAdapter;
import com.bravitia.csb.adapter.DiagnoseRecordPagerAdapter;
import com.bravitia.csb.adapter.DiagnoseRecordSoundAdapter;
import com.bravitia.csb.adapter.PreviewPagerAdapter;
import com.bravitia.csb.adapter.RecordPictureAdapter;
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
import com.bravitia.csb.entity.SymptomRecord;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditRecord;
import com.bravitia.csb.http.entity.MedicalRecordList;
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

@ContentView(R.layout.activity_diagnose_record)
@SuppressWarnings("unused")
public class DiagnoseRecordActivity extends BaseActivity implements OnSDItemClickListener,
                                                                    ViewPager.OnPageChangeListener, View.OnClickListener
{
    @ViewInject(R.id.sdrv_gridview)
    SDRecyclerView mSdrv_gridview;
    /**
     * These lists sit inside pager pages inflated in initView rather than in the activity layout,
     * so they are found with findViewById instead of being injected.
     */
    private SDRecyclerView mSdrv_diagnose_picture, mSdrv_diagnose_sound;
    @ViewInject(R.id.nsv_share)
    NestedScrollView mNsv_share;
    @ViewInject(R.id.iv_diagnose_confirm)
    ImageView mIv_diagnose_confirm;
    @ViewInject(R.id.iv_diagnose_edit)
    ImageView mIv_diagnose_edit;
    @ViewInject(R.id.iv_diagnose_share)
    ImageView mIv_diagnose_share;
    @ViewInject(R.id.ll_diagnose_date)
    LinearLayout mLl_diagnose_date;
    @ViewInject(R.id.tv_diagnose_date)
    TextView mTv_diagnose_date;
    @ViewInject(R.id.tv_diagnose_name)
    TextView mTv_diagnose_name;
    @ViewInject(R.id.tv_diagnose_temp)
    TextView mTv_diagnose_temp;
    private DiagnoseRecordAdapter mDiagnoseRecordAdapter;
    private Dialog mDialogDelPicture;
    /**
     * One entry per grid cell, in the order of Constants.symptomKeys, which getDiagnoseSymptom and
     * saveAndUpload rely on to map cells to bits.
     */
    private List<SymptomRecord> mSymptomRecords;
    @ViewInject(R.id.et_diagnose_hospital)
    EditText mEt_diagnose_hospital;
    @ViewInject(R.id.et_diagnose_doctor)
    EditText mEt_diagnose_doctor;
    @ViewInject(R.id.et_diagnose_office)
    EditText mEt_diagnose_office;
    @ViewInject(R.id.et_diagnose_result)
    EditText mEt_diagnose_result;
    /**
     * Lives on the third pager page, inflated in initView.
     */
    private EditText mEt_diagnose_text;
    @ViewInject(R.id.tv_diagnose_keyboard)
    TextView mTv_diagnose_keyboard;
    @ViewInject(R.id.vp_diagnose)
    ViewPager mVp_diagnose;
    @ViewInject(R.id.tv_record_text)
    TextView mTv_record_text;
    @ViewInject(R.id.v_record_text)
    View mV_record_text;
    /**
     * Sent as record_id on save, where 0 asks for a new record. A successful save or a review load
     * stores the server's id here, so a later save edits that same record.
     */
    private int record_id = 0;
    /**
     * Sent as the temperature on save. The zero value "0.0" from the intent, or "0.00" from the
     * server, is displayed as the "none" string instead.
     */
    private String mCurrentTemp = "0.0";
    /**
     * 1 means a new record from the current reading and 2 means reviewing a stored one; it stays 1
     * when the intent carries no extras.
     */
    private int intentType = 1;
    private Long member_id;
    private String mMember_name;
    private String token;
    /**
     * Set to 1 once the edit icon is tapped, after which the confirm button skips the ten-minute
     * check.
     */
    private int saveOrEdit = 0;
    /**
     * Number of symptom cells. initView reads this many entries from the string array and from the
     * three Constants arrays, so each must hold at least eight.
     */
    private static final int MAX_SELECT_COUNT = 8;
    /**
     * Date-time of the reviewed record, used both to pick the record in downloadDiagnoseRecord and
     * to derive SHOW_DAY in back().
     */
    private String record_date;
    /**
     * True in browse mode; it blocks symptom toggling, adding pictures and recording.
     */
    private boolean isSave = false;
    /**
     * Page order is picture, sound, text. Index 2 is used to jump to the text page, and
     * onPageSelected keys its colours to the same indexes.
     */
    private List<View> mVPViews = new ArrayList<>();
    /**
     * Backs the picture grid. It holds local file paths of newly picked images and URLs of loaded
     * ones.
     */
    private List<String> mImgPathList = new ArrayList<>();
    /**
     * Server URLs of uploaded or loaded pictures, sent as the img part of the remark on save.
     */
    private List<String> mImgUrlList = new ArrayList<>();
    /**
     * Relative paths of recordings that have not yet been uploaded.
     */
    private List<String> mSoundPathList = new ArrayList<>();
    private List<String> mSoundUrlList = new ArrayList<>();
    /**
     * One JSON object per clip (url, create_time, duration), sent as the remark's audio array. It
     * is kept index-aligned with mAudioBeanList.
     */
    private List<JSONObject> mSoundObjList = new ArrayList<>();
    /**
     * Clips shown in the sound list, shared with DiagnoseRecordSoundAdapter.
     */
    private List<MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> mAudioBeanList = new ArrayList<>();
    private RecordPictureAdapter mRecordPictureAdapter;
    private DiagnoseRecordSoundAdapter mSoundAdapter;
    private String recordTime;
    /**
     * Creation time sent on save. For a new record it is the current time; in review mode it is
     * the loaded record's time.
     */
    private String local_time;
    private String recordTimestamp;
    private int startRecord = 0; //开始录音0秒
    /**
     * Seconds of the last finished recording, read when that clip's upload succeeds.
     */
    private int recordDuration = 0;
    /**
     * While true, each handler tick schedules the next one.
     */
    private boolean isRecording = false;
    private TextView mTv_sound_minute;
    private TextView mTv_sound_second;

    /**
     * Message 0 is a one-second tick that advances the recording timer shown in the recording
     * dialog.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0)
            {
                // Drops any other queued tick first, so at most one tick is pending at a time.
                mHandler.removeMessages(0);
                startRecord++; //每秒自加一
                // Shows the elapsed time as two-digit minutes and seconds. For example, 75 seconds
                // gives "01" and "15", and 599 gives "09" and "59".
                if(startRecord/60 < 10)
                {
                    mTv_sound_minute.setText("0" + startRecord/60);
                } else
                {
                    mTv_sound_minute.setText("" + startRecord/60);
                }
                if(startRecord%60 < 10)
                {
                    mTv_sound_second.setText("0" + startRecord%60);
                } else
                {
                    mTv_sound_second.setText("" + startRecord%60);
                }
                // At 600 ticks this runs the same steps as the dialog's stop button. It stores the
                // duration, resets the counter, stops the recorder, uploads the clip and closes
                // the dialog.
                if(startRecord >= 10*60) //录音超过10分钟时候自动停止
                {
                    recordDuration = startRecord;
                    startRecord = 0;
                    isRecording = false;
                    mediaUtils.stopMediaRecorder();
                    uploadSounds();
                    mDialog.exitDialog();
                } else if(isRecording)
                {
                    // Re-posts only while recording, so the stop button ends the loop by clearing
                    // isRecording and removing queued ticks.
                    mHandler.sendEmptyMessageDelayed(0, 1000); //延迟一秒
                }
            }
        }
    };

    /**
     * Gives each sound row a single red delete item on its right side, which arrives as
     * menuPosition 0 in mMenuItemClickListener.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator()
    {
        @Override
        public void onCreateMenu(SwipeMenu menu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.swipe_item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.swipe_sound_item_height);
            rightMenu.addMenuItem(new SwipeMenuItem(mContext)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height));
        }
    };
    private OnSDMenuItemClickListener mMenuItemClickListener = new OnSDMenuItemClickListener()
    {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();//关闭被点击的菜单

            //移除该item
            if(menuPosition == 0)
            {
                // The same index is removed from the upload payload list and from the displayed
                // list, so the two must stay aligned by position. uploadSounds and
                // downloadDiagnoseRecord always append to both together.
                mSoundObjList.remove(adapterPosition);
                mAudioBeanList.remove(adapterPosition);
                mSoundAdapter.notifyItemRemoved(adapterPosition);
                // The rows after it are bound again, so their buttons play the clip now at their
                // position.
                mSoundAdapter.notifyItemRangeChanged(adapterPosition, mAudioBeanList.size() - adapterPosition);
            }
        }
    };

    /**
     * initView must run before initData. initData binds adapters to the lists created in initView,
     * and the review load writes into the text page's field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Receives the date and keyboard clicks only after editView sets this class as the
        // listener. browseView removes the listener again, so the date picker and keyboard tab are
        // inactive while browsing. The add-picture and record buttons of the pager pages always
        // report here and act only outside browse mode.
        switch(v.getId())
        {
            case R.id.ll_diagnose_date: //就诊时期
                selectDate(mTv_diagnose_date);
                break;
            case R.id.tv_diagnose_keyboard: //显示键盘
                // Index 2 is the text page in mVPViews.
                mVp_diagnose.setCurrentItem(2, false);
                break;
            case R.id.tv_record_picture_add: //添加患处图片，结果见onActivityResult
                if(!isSave) ImageSelector.builder().useCamera(true).setSingle(false).start(this, Constants.REQUEST_CODE);
                break;
            case R.id.tv_record_sound_add: //录音
                if(!isSave) createRecordingDialog();
                break;
        }
    }

    /**
     * xUtils routes clicks on these ids here. editView and browseView also set or clear the click
     * listener of the date row and the keyboard tab directly, so which handler those two reach
     * depends on which of those methods ran last.
     */
    @Event({R.id.iv_diagnose_back, R.id.iv_diagnose_edit, R.id.iv_diagnose_share, R.id.iv_diagnose_confirm,
            R.id.ll_record_text, R.id.ll_diagnose_date, R.id.tv_diagnose_keyboard})
    private void clickButton(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_diagnose_back: //返回
                back();
                break;

            case R.id.iv_diagnose_edit: //编辑
                // Marks this session as an edit, so confirm no longer applies the ten-minute
                // limit.
                saveOrEdit = 1; //修改
                editView();
                break;

            case R.id.iv_diagnose_share: //分享
                // The whole scroll view is captured and written to share.jpg first, because
                // showShare points the share image at that same file.
                BitmapUtils.saveBitmapToSDCard(SnapShotUtils.shotScrollView(mNsv_share), Constants.SD_FOLDER + "share.jpg");
                mToast.showShortToast(mUtil.getStringResource(R.string.screen_shot_success));
                showShare();
                break;
            case R.id.iv_diagnose_confirm: //确定
                // Hides the soft keyboard, using the text-page field as the window reference.
                KeyBoardUtils.closeKeybord(mEt_diagnose_text, DiagnoseRecordActivity.this);
                // Per-member key holding the time of the last successful save, written in
                // saveAndUpload's response handler. With no stored time, the save goes ahead at
                // once.
                String time = PreferencesUtils.getString(member_id+ "DIAGNOSE_RECORD_TIME", "");
                if(TextUtils.isEmpty(time))
                {
                    saveAndUpload();
                    return;
                }
                if(saveOrEdit == 1) //修改不做时间限制
                {
                    saveAndUpload();
                    return;
                }
                // The date row holds minutes only, in the picker's yyyy-MM-dd HH:mm form, so ":00"
                // is appended before it is compared with the stored full time.
                boolean isLast = DateTimeUtils.getLastTenMinute(mTv_diagnose_date.getText().toString()+":00", time);
                if(isLast) //不满十分钟则弹框
                {
                    // The message is built from two string resources placed around the stored save
                    // time.
                    createRepeatDialog(getString(R.string.ten_second_record_1)+ time
                            + getString(R.string.ten_second_record_2));
                } else
                {
                    saveAndUpload();
                }
                break;
            case R.id.ll_diagnose_date: //就诊时期
                selectDate(mTv_diagnose_date);
                break;
            case R.id.ll_record_text: //切换诊断记录文字录入模式
                mVp_diagnose.setCurrentItem(2, false);
                break;
            case R.id.tv_diagnose_keyboard: //显示键盘
                mVp_diagnose.setCurrentItem(2, false);
                break;
        }
    }
    
    private void initView() {
        //初始化8宫格视图
        List<String> symptomList = Arrays.asList(this.getResources().getStringArray(R.array.diagnose_record)); //图片显示文字
        int[] diagnoseImgIds = Constants.diagnoseImgIds;     //显示图片
        int[] diagnoseImgSelIds = Constants.diagnoseImgSelIds; //选中图片
        int[] symptomKeys = Constants.symptomKeys; //症状数值
        mSymptomRecords = new ArrayList<>();
        // Builds each cell from index i of the label array and the three Constants arrays; every
        // cell starts unselected.
        for(int i=0; i<MAX_SELECT_COUNT; i++)
        {
            mSymptomRecords.add(new SymptomRecord(diagnoseImgIds[i], diagnoseImgSelIds[i], symptomList.get(i), symptomKeys[i],false));
        }
        //初始化配置视图
        View pictureView = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_picture, null);
        mSdrv_diagnose_picture = (SDRecyclerView) pictureView.findViewById(R.id.sdrv_diagnose_picture);
        View soundView = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_sound, null);
        mSdrv_diagnose_sound = (SDRecyclerView) soundView.findViewById(R.id.sdrv_diagnose_sound);
        View textView = LayoutInflater.from(mContext).inflate(R.layout.activity_diagnose_text, null);
        mEt_diagnose_text = (EditText) textView.findViewById(R.id.et_diagnose_text);
        // The add buttons of the picture and sound pages report to onClick, which ignores them in
        // browse mode.
        pictureView.findViewById(R.id.tv_record_picture_add).setOnClickListener(this);
        soundView.findViewById(R.id.tv_record_sound_add).setOnClickListener(this);
        //初始化ViewPager
        mVPViews.add(pictureView);
        mVPViews.add(soundView);
        mVPViews.add(textView);
        DiagnoseRecordPagerAdapter adapter = new DiagnoseRecordPagerAdapter(mVPViews);
        mVp_diagnose.setAdapter(adapter);
        // Lets onPageSelected highlight the text tab when the third page is shown.
        mVp_diagnose.setOnPageChangeListener(this);
    }

    private void initData() {
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        // All view setup below runs only when extras exist; otherwise only the token has been
        // read.
        if(bundle != null)
        {
            intentType = bundle.getInt("TYPE"); //1,当前来源，2回顾来源
            member_id = bundle.getLong("MEMBER_ID");
            mMember_name = bundle.getString("MEMBER_NAME");
            mTv_diagnose_name.setText(mMember_name);
            // The adapters are built before the branch, because the type 2 load fills the lists
            // those adapters display.
            initSymptomView();
            initPictureView();
            initSoundView();
            if(intentType == 1)
            {
                // A missing TEMP gives an empty string, which is shown as is.
                mCurrentTemp = bundle.getString("TEMP", "");
                recordTime = DateTimeUtils.getRecordTime();
                if(mCurrentTemp.equals("0.0"))
                {
                    mTv_diagnose_temp.setText(getString(R.string.none));
                } else
                {
                    mTv_diagnose_temp.setText(mCurrentTemp);
                }
                mTv_diagnose_date.setText(recordTime);
            } else if(intentType == 2) //回顾记录
            {
                String timestamp = bundle.getString("RECORD_DATE_FLAG");
                record_date = bundle.getString("RECORD_DATE"); //就诊日期
                // Browse mode is set before the request, so the fields stay read-only while the
                // record loads.
                browseView(); //浏览模式
                downloadDiagnoseRecord(timestamp); //回顾仍然显示症状和配置
            }
        }
    }

    private void initSymptomView() {
        // Four columns, so the eight symptom cells form two rows. Clicks go to onItemClick.
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        glm.setOrientation(GridLayoutManager.VERTICAL); //设置为纵向滚动
        mSdrv_gridview.setLayoutManager(glm);
        mSdrv_gridview.setHasFixedSize(true);
        mSdrv_gridview.setItemAnimator(new DefaultItemAnimator());
        mSdrv_gridview.addItemDecoration(new GridViewDecoration(this, 1));
        mDiagnoseRecordAdapter = new DiagnoseRecordAdapter(mSymptomRecords);
        mDiagnoseRecordAdapter.setOnItemClickListener(this);
        mSdrv_gridview.setAdapter(mDiagnoseRecordAdapter);
    }

    /**
     * Decodes the stored bitmask with a bitwise AND against each key. For instance, keys 2 and 8
     * summed to 10 in saveAndUpload, and 10 & 2 and 10 & 8 are non-zero, so both cells are
     * selected. Flags are only ever set here, never cleared.
     */
    private void getDiagnoseSymptom(int symptom_key)
    {
        for(int i=0; i<Constants.symptomKeys.length; i++)
        {
            if((symptom_key & Constants.symptomKeys[i]) != 0)
            {
                mSymptomRecords.get(i).setFlag(true);
            }
        }
        mDiagnoseRecordAdapter.notifyDataSetChanged(); //刷新数据
    }

    /**
     * The adapter shares mImgPathList, so additions and removals appear after a notify. A tap
     * opens the preview and a long press asks to delete.
     */
    private void initPictureView() {
        GridLayoutManager glm = new GridLayoutManager(this, 4);
        glm.setOrientation(GridLayoutManager.VERTICAL); //设置为纵向滚动
        mSdrv_diagnose_picture.setLayoutManager(glm);
        mSdrv_diagnose_picture.setHasFixedSize(true);
        mSdrv_diagnose_picture.setItemAnimator(new DefaultItemAnimator());
        mSdrv_diagnose_picture.addItemDecoration(new GridViewDecoration(this, 1));
        mRecordPictureAdapter = new RecordPictureAdapter(mContext, mImgPathList, -1);
        mRecordPictureAdapter.setOnItemClickListener(new OnSDItemClickListener()
        {
            @Override
            public void onItemClick(int position) {
                createPreviewDialog(position);
            }
        });
        mRecordPictureAdapter.setOnItemLongClickListener(new OnSDItemLongClickListener()
        {
            @Override
            public void onItemLongClick(int position) {
                createDialogDelPicture(position);
            }
        });
        mSdrv_diagnose_picture.setAdapter(mRecordPictureAdapter);
    }

    /**
     * Vertical clip list with a swipe-out delete item and long-press dragging. Its adapter shares
     * mAudioBeanList, which the swipe listener and uploadSounds modify.
     */
    private void initSoundView()
    {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mSdrv_diagnose_sound.setLayoutManager(llm);
        mSdrv_diagnose_sound.setHasFixedSize(true);
        mSdrv_diagnose_sound.setItemAnimator(new DefaultItemAnimator());
        mSdrv_diagnose_sound.addItemDecoration(new ListViewDecoration(mContext));
        mSdrv_diagnose_sound.setSwipeMenuCreator(mSwipeMenuCreator);
        mSdrv_diagnose_sound.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mSdrv_diagnose_sound.setLongPressDragEnabled(true);
        mSoundAdapter = new DiagnoseRecordSoundAdapter(mAudioBeanList);
        mSdrv_diagnose_sound.setAdapter(mSoundAdapter);
    }

    /**
     * Seeds the picker with the row's current text parsed as yyyy-MM-dd HH:mm; a parse failure is
     * caught and no picker is shown. The chosen value is always written to mTv_diagnose_date,
     * whatever view is passed.
     */
    private void selectDate(TextView mTv_Date) {
        try{
            String date = mTv_Date.getText().toString();
            if(TextUtils.isEmpty(date))
            {
                date = DateTimeUtils.getCurrentYMD();
            }
            // 格式化输出时间
            Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            calendar.setTime(sdf_ymd.parse(date));
            TimePickerBuilder pvTime = new TimePickerBuilder(DiagnoseRecordActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String result = sdf_ymd.format(date);// 解析时间
                    // If the picked time is later than now, a toast appears and the picker reopens
                    // through a recursive call. The date row keeps its old text until a valid time
                    // is chosen.
                    boolean isBiggerTime = DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentYMDHM(), result); //结束时间大于当前时间错误
                    if(isBiggerTime) //选择时间大于当前时间错误提示
                    {
                        mToast.showShortToast(mUtil.getStringResource(R.string.record_time_wrong));
                        selectDate(mTv_diagnose_date);
                    } else
                    {
                        mTv_diagnose_date.setText(result); //设置提交信息
                    }
                }
            })
                    .setCancelText("取消")
                    .setSubmitText("确认")
                    .setContentTextSize(18)
                    .setTextColorCenter(Color.WHITE)
                    .setTitleSize(20)
                    .setOutSideCancelable(false)
                    .isCyclic(true)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.WHITE)
                    .setCancelColor(Color.WHITE)
                    .setTitleBgColor(Color.DKGRAY)
                    .setBgColor(Color.BLACK)
                    .isCenterLabel(false)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setLabel("-","-","",":","","");
            pvTime.build().show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen pager over mImgPathList starting at the tapped picture. The counter
     * reads position+1 over the list size, so the third of five pictures shows "3/5".
     */
    private void createPreviewDialog(int position)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_iamge, null);
        final ViewPager mVp_preview_iamge = (ViewPager) v.findViewById(R.id.vp_preview_iamge);
        final TextView mTv_preview_position = (TextView) v.findViewById(R.id.tv_preview_position);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(mContext, mImgPathList, "doctor", new CommonCallBack<Boolean>() {
            @Override
            public void receiveMsg(Boolean showFlag) {
                // The adapter's callback closes the preview when it reports true.
                if(showFlag) //不显示
                {
                    mDialog.exitDialog();
                }
            }
        });
        mVp_preview_iamge.setAdapter(adapter);
        mTv_preview_position.setText((position+1) + "/" +mImgPathList.size()); //显示预览图片当前位置和大小
        mVp_preview_iamge.setCurrentItem(position, false);
        mVp_preview_iamge.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTv_preview_position.setText((position+1) + "/" +mImgPathList.size()); //显示预览图片当前位置和大小
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mDialog.createDialog(this, v, Gravity.CENTER, 1.0, 1.0);
    }

    /**
     * The adapter is told which position is marked for deletion while the dialog is open. Both
     * buttons reset the mark to -1 and refresh the grid.
     */
    public void createDialogDelPicture(final int position)
    {
        mRecordPictureAdapter.setDeleteFlag(position);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_picture,null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_dialog_cancel);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_dialog_confirm);
        tvTitle.setText(mUtil.getStringResource(R.string.del_select_picture));
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mRecordPictureAdapter.setDeleteFlag(-1);
                mRecordPictureAdapter.notifyDataSetChanged();
                mDialog.exitDialog();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Removes the path at the position captured when the dialog opened; the URL list
                // is then made again from the pictures left, so the removed one is not saved.
                mImgPathList.remove(position); //移除该张图片
                mImgUrlList.clear();
                uploadImages();
                mRecordPictureAdapter.setDeleteFlag(-1); //取消删除标志
                mRecordPictureAdapter.notifyDataSetChanged();
                mDialog.exitDialog();
            }
        });
        // Shown at the bottom of the screen at full width.
        mDialog.createDialog(this, v, Gravity.BOTTOM, 1.0, 0.0);
    }

    /**
     * A network connection is required because the clip is uploaded as soon as recording stops.
     * Recording starts when the dialog opens, and the dialog's single button stops it.
     */
    private void createRecordingDialog() {

        if (!NetworkUtils.isNetworkConnected(DiagnoseRecordActivity.this)) {
            ToastUtils.getInstance().showShortToast("当前网络无连接，请检查后重试!");
            return;
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_record_sound,null);
        mTv_sound_minute = (TextView) v.findViewById(R.id.tv_sound_minute);
        mTv_sound_second = (TextView) v.findViewById(R.id.tv_sound_second);
        final ImageView mIv_sound_record = (ImageView) v.findViewById(R.id.iv_sound_record);
        mIv_sound_record.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The duration is copied before the counter is reset, because uploadSounds reads
                // recordDuration only when the response arrives.
                recordDuration = startRecord;
                startRecord = 0; //录音00:00
                isRecording = false;
                mHandler.removeMessages(0);
                mIv_sound_record.setImageResource(R.mipmap.media_recorder_start); //重新开始录音
                mediaUtils.stopMediaRecorder();
                mSoundAdapter.notifyDataSetChanged(); //刷新我的录音列表
                uploadSounds();
                mDialog.exitDialog();
            }
        });
        isRecording = true; //按钮开关控制，第一次开始显示停止标志
        DateTimeUtils.getCurrentTime();
        // The millisecond clock and a random 0 to 999 are added as numbers before ".mp3" is
        // appended. For example, 1000 plus 7 gives "1007.mp3".
        String fileName = System.currentTimeMillis() + new Random().nextInt(1000) + ".mp3"; //自定义需要保存到本地的文件
        mediaUtils.startMediaRecorder("doctor/sounds", fileName); //自定义录音路径以及文件
        // Stored as a relative path; uploadSounds looks for the file under Constants.SD_FOLDER.
        mSoundPathList.add("doctor/sounds/"+ fileName);
        // Starts the one-second tick loop in mHandler.
        mHandler.sendEmptyMessageDelayed(0, 1000); //延迟一秒
        mDialog.createDialog(this, v, Gravity.BOTTOM, 1.0, 0.3);
    }

    private void saveAndUpload()
    {
        if (!NetworkUtils.isNetworkConnected(DiagnoseRecordActivity.this)) {
            ToastUtils.getInstance().showShortToast("当前网络无连接，请检查后重试!");
            return;
        }
        //症状体征
        int symptom = 0;
        for(SymptomRecord mSymptomRecord : mSymptomRecords)
        {
            if(mSymptomRecord.isFlag())
            {
                symptom += mSymptomRecord.getSymptomKey();
            }
        }
        // At least one symptom is required; otherwise only a message dialog appears and no request
        // is sent.
        if(symptom == 0)
        {
            createRepeatDialog(mUtil.getStringResource(R.string.diagnose_sympol));
            return;
        }
        //就诊医院
        String hospital = mEt_diagnose_hospital.getText().toString();
        String department = mEt_diagnose_office.getText().toString();
        String doctor = mEt_diagnose_doctor.getText().toString();
        String result = mEt_diagnose_result.getText().toString();
        String text = mEt_diagnose_text.getText().toString();
        // Only URLs already returned by finished uploads are included, so a picture whose upload
        // has not yet answered is not in this save.
        String[] imgs = mImgUrlList.toArray(new String[mImgUrlList.size()]);
        String[] audios = mSoundUrlList.toArray(new String[mSoundUrlList.size()]);
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // The remark is JSON with the text, the clip objects, and img as Arrays.toString output
        // such as "[u1, u2]". downloadDiagnoseRecord splits that string back into URLs.
        for(int i=0; i<mSoundObjList.size(); i++)
        {
            array.put(mSoundObjList.get(i));
        }
        try {
            object.put("text", text);
            object.put("audio", array);
            object.put("img", Arrays.toString(imgs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The screen switches to browse mode as soon as the request is queued, before any response
        // arrives; a failed request returns it to edit mode.
        browseView();
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(member_id));
        map.put("record_id", String.valueOf(record_id)); //判断是否修改
        map.put("temperature", mCurrentTemp);
        // In review mode the loaded local_time is kept, so editing does not move the record's
        // creation time.
        if(intentType == 1) //当前保存记录采客户端时间
        {
            local_time = DateTimeUtils.getCurrentTime();
        }
        // Converted from milliseconds to seconds by dividing by 1000.
        map.put("local_time", String.valueOf(DateTimeUtils.convertDateToMsec(local_time)/1000)); //创建时间(秒)
        map.put("symptom", String.valueOf(symptom));
        map.put("hospital", hospital); //就诊医院
        map.put("department", department);  //科室
        map.put("doctor", doctor); //接收医生
        map.put("result", result); //医生意见
        map.put("remark", object.toString());

        HttpManager.getInstance()
                .request()
                .editMedicalRecord(token, map)
                .enqueue(new retrofit2.Callback<EditRecord>() {
                    @Override
                    public void onResponse(Call<EditRecord> call, Response<EditRecord> response) {
                        EditRecord body = response.body();
                        // A missing body, as with an error status, is handled like a network
                        // failure, which returns the screen to edit mode.
                        if (body == null) { onFailure(call, new HttpException(response)); return; }
                        if (body.getErrcode() == 0) {
                            // Later saves send this id, so they edit this record instead of
                            // creating a new one.
                            record_id = Integer.parseInt(body.getData().getRecord_id());
                            // This is the time the ten-minute check in clickButton compares
                            // against.
                            PreferencesUtils.putString(member_id+ "DIAGNOSE_RECORD_TIME", DateTimeUtils.getCurrentTime()); //记录最新时间
                        }else {
                            // On a server error code the message is shown and the screen stays in
                            // browse mode.
                            ToastUtils.getInstance().showShortToast(body.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<EditRecord> call, Throwable t) {
                        mToast.showShortToast(mUtil.getStringResource(R.string.feedback_fail_net));
                        editView();
                    }
                });
    }

    /**
     * One-button message dialog at 80% of the screen width; its button only closes it.
     */
    private void createRepeatDialog(String dialogMsg) {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_repeat, null);
        TextView mTv_nurse_repeat_msg = (TextView) v.findViewById(R.id.tv_nurse_repeat_msg);
        TextView mTv_nurse_repeat_confirm = (TextView) v.findViewById(R.id.tv_nurse_repeat_confirm);
        mTv_nurse_repeat_msg.setText(dialogMsg);
        mTv_nurse_repeat_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, v, Gravity.CENTER, 0.8, 0.0);
    }

    /**
     * Confirm closes the dialog and leaves the screen with the same slide-out animation as back();
     * cancel only closes the dialog.
     */
    private void createExitfDialog(String dialogMsg) {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_nurse_exit_alert, null);
        TextView mTv_exit_alert_msg = (TextView) v.findViewById(R.id.tv_exit_alert_msg);
        TextView mTv_dialog_exit_confirm = (TextView) v.findViewById(R.id.tv_dialog_exit_confirm);
        TextView mTv_dialog_exit_cancel = (TextView) v.findViewById(R.id.tv_dialog_exit_cancel);
        mTv_exit_alert_msg.setText(dialogMsg);
        mTv_dialog_exit_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }); //从左边移出
        mTv_dialog_exit_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, v, Gravity.CENTER, 0.8, 0.0);
    }

    private String appName;
    /**
     * Shares the screenshot saved as share.jpg by the share click, with the app name as title and
     * QZone hidden from the platform list.
     */
    public void showShare() {
        appName = mUtil.getStringResource(R.string.app_name);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // 隐藏平台
        oks.addHiddenPlatform(QZone.NAME);
        oks.setTitle(appName);
        oks.setText(mUtil.getStringResource(R.string.share_introduce));        //分享文本
        oks.setImagePath(Constants.SD_FOLDER+"share.jpg");  //本地路径（已截屏）
        oks.setTitleUrl("null");  //无url
        oks.setSite(appName);  //QZone分享完之后返回应用时提示框上显示的名称
        oks.setSiteUrl("http://www.vendor.example/");//QZone分享参数
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For WeChat Moments only, the title is set again to the app name.
                if("WechatMoments".equals(platform.getName()))
                {
                    paramsToShare.setTitle(appName);
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Turns null or "" into "" so that a missing server field clears the EditText.
     */
    private String nullToEmpty(String info)
    {
        if(TextUtils.isEmpty(info))
        {
            return "";
        }
        return info;
    }

    /**
     * Hides confirm, shows edit and share, detaches the date row and keyboard tab listeners, and
     * makes the text fields unfocusable.
     */
    private void browseView()
    {
        //view显示控制
        mIv_diagnose_confirm.setVisibility(View.GONE);
        mIv_diagnose_edit.setVisibility(View.VISIBLE);
        mIv_diagnose_share.setVisibility(View.VISIBLE);
        //触发事件控制
        mLl_diagnose_date.setOnClickListener(null);
        // editView undoes this with setFocusableInTouchMode(true), which also makes the views
        // focusable again.
        mEt_diagnose_hospital.setFocusable(false);
        mEt_diagnose_doctor.setFocusable(false);
        mEt_diagnose_office.setFocusable(false);
        mEt_diagnose_result.setFocusable(false);
        mEt_diagnose_text.setFocusable(false);
        isSave = true;
        mTv_diagnose_keyboard.setOnClickListener(null);
    }
    
    /**
     * Shows confirm, hides edit and share, routes date and keyboard clicks to onClick, and reopens
     * the text fields for input.
     */
    private void editView()
    {
        //view显示控制
        mIv_diagnose_confirm.setVisibility(View.VISIBLE);
        mIv_diagnose_edit.setVisibility(View.GONE);
        mIv_diagnose_share.setVisibility(View.GONE);
        //触发事件控制
        mLl_diagnose_date.setOnClickListener(this);
        mEt_diagnose_hospital.setFocusableInTouchMode(true);
        mEt_diagnose_doctor.setFocusableInTouchMode(true);
        mEt_diagnose_office.setFocusableInTouchMode(true);
        mEt_diagnose_result.setFocusableInTouchMode(true);
        mEt_diagnose_text.setFocusableInTouchMode(true);
        isSave = false;
        mTv_diagnose_keyboard.setOnClickListener(this);
    }

    /**
     * Toggles the tapped symptom only in edit mode, then redraws the whole grid.
     */
    @Override
    public void onItemClick(int position) {
        if(!isSave) //不能为保存状态
        {
            mSymptomRecords.get(position).setFlag(!mSymptomRecords.get(position).isFlag());
            mDiagnoseRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only the text page highlights the text tab in blue. The picture and sound pages set it back
     * to grey text with a white underline.
     */
    @Override
    public void onPageSelected(int position) {
        switch(position)
        {
            case 0: //患处图片
                mTv_record_text.setTextColor(Color.rgb(128, 128, 128));
                mV_record_text.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case 1: //我的录音
                mTv_record_text.setTextColor(Color.rgb(128, 128, 128));
                mV_record_text.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case 2: //文字输入
                mTv_record_text.setTextColor(Color.rgb(3, 123, 255));
                mV_record_text.setBackgroundColor(Color.rgb(3, 123, 255));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only the request code and a non-null intent. The picked paths are appended,
        // shown, and the whole list is uploaded again.
        if(requestCode == Constants.REQUEST_CODE && data != null)
        {
            List<String> picturePathList = data.getStringArrayListExtra("select_result");
            mImgPathList.addAll(picturePathList);
            mRecordPictureAdapter.notifyDataSetChanged();
            uploadImages();
        }
    }

    private void uploadImages()
    {
        // With no pictures nothing is sent and the URL list is left as it is. The delete dialog
        // clears that list before calling, so removing the last picture leaves no URLs.
        if(mImgPathList.isEmpty()) //上传图片
        {
            return;
        }
        // Each call re-uploads every local path in the list; a loaded picture's URL is kept as it
        // is. The URL list is rebuilt in the order responses arrive, not the order of the paths.
        mImgUrlList.clear();
        for(String imagePath : mImgPathList)
        {
            File file = new File(imagePath);
            if(!file.exists())
            {
                // A missing file whose path starts with "http" is a loaded picture, and its URL is
                // kept; any other missing path is dropped from the URL list.
                if(imagePath.startsWith("http")) mImgUrlList.add(imagePath);
                continue;
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // Sent as a multipart part named "img", with the file's own name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("img",file.getName(),requestBody);  //文件参数名称，文件名称，文件流
            HttpManager.getInstance()
                    .request()
                    .uploadImg(token, part)
                    .enqueue(new retrofit2.Callback<UploadImage>() {
                        @Override
                        public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                            UploadImage body = response.body();
                            if(body == null) { onFailure(call, new HttpException(response)); return; }
                            // A non-zero error code is ignored without a message, and that picture
                            // then has no URL for the next save.
                            if(body.getErrcode() == 0)
                            {
                                mImgUrlList.add(body.getData().getUrl());
                            }
                        }
                        @Override
                        public void onFailure(Call<UploadImage> call, Throwable t) {
                            mToast.showShortToast(mUtil.getStringResource(R.string.feedback_fail_net));
                        }
                    });
        }
    }

    /**
     * Sends each pending recording as a multipart part named "audio". On success the new clip is
     * added to both the shown list and the payload list.
     */
    private void uploadSounds()
    {
        for(String soundPath : mSoundPathList)
        {
            File file = new File(Constants.SD_FOLDER + soundPath);
            if(!file.exists())
            {
                // Stops at the first pending path whose file is missing, so later paths in the
                // list are not sent in this call.
                break;
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("audio",file.getName(),requestBody);  //文件参数名称，文件名称，文件流
            HttpManager.getInstance()
                    .request()
                    .uploadAudio(token, part)
                    .enqueue(new retrofit2.Callback<UploadImage>() {
                        @Override
                        public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                            UploadImage body = response.body();
                            if(body == null) return;
                            if(body.getErrcode() == 0)
                            {
                                // Clears the pending paths on success, so the next call does not
                                // send them again.
                                mSoundPathList.clear();
                                String url = body.getData().getUrl();
                                // Creation time in seconds, taken when the response arrives rather
                                // than when recording started.
                                String create_time = String.valueOf(DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime())/1000);
                                //数据刷新
                                MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean audioBean = new MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean();
                                audioBean.setCreate_time(create_time);
                                // Uses the duration stored by the stop step that triggered this
                                // upload.
                                audioBean.setDuration(recordDuration);
                                audioBean.setUrl(url);
                                mAudioBeanList.add(audioBean);
                                mSoundAdapter.notifyDataSetChanged();
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("url", url);
                                    object.put("create_time", create_time);
                                    object.put("duration", recordDuration);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mSoundObjList.add(object);
                            }
                        }
                        @Override
                        public void onFailure(Call<UploadImage> call, Throwable t) {

                        }
                    });
        }
    }
    
    private void downloadDiagnoseRecord(String timestamp)
    {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(member_id));
        // timestamp is a day string; the time of day is appended before converting to milliseconds
        // and then seconds.
        map.put("frequency", String.valueOf(0));
        // Covers one calendar day in seconds, from 00:00:01 to 23:59:59 of the given date. The
        // record shown is the first one at or after RECORD_DATE, the time tapped on the chart.
        map.put("start_time", String.valueOf((DateTimeUtils.convertDateToMsec(timestamp+" 00:00:01"))/1000));
        map.put("end_time", String.valueOf((DateTimeUtils.convertDateToMsec(timestamp+" 23:59:59"))/1000));
        HttpManager.getInstance()
                .request()
                .getMedicalRecordList(token, map)
                .enqueue(new retrofit2.Callback<MedicalRecordList>() {
                    @Override
                    public void onResponse(Call<MedicalRecordList> call, Response<MedicalRecordList> response) {
                        MedicalRecordList body = response.body();
                        // A missing body is ignored, leaving the screen empty and in browse mode.
                        if(body == null) return;
                        if(body.getErrcode() == 0)
                        {
                            List<MedicalRecordList.DataBean.RecordListBean> list = body.getData().getRecord_list();
                            if(list == null || list.isEmpty())
                            {
                                return;
                            }
                            // This is the fallback choice when no record's time is at or after
                            // record_date.
                            MedicalRecordList.DataBean.RecordListBean recordListBean = list.get(0);
                            for(int i=list.size()-1; i>=0; i--)
                            {
                                // local_time is in seconds and is scaled to milliseconds for the
                                // comparison. Scanning from the end and overwriting leaves the
                                // lowest-index match.
                                if(list.get(i).getLocal_time()*1000L >= DateTimeUtils.convertDateToMsec(record_date)) recordListBean = list.get(i);
                            }
                            // A save from this screen edits the record shown.
                            record_id = Integer.parseInt(recordListBean.getRecord_id());
                            mCurrentTemp = recordListBean.getTemperature();
                            local_time = DateTimeUtils.convertMsecToDate(recordListBean.getLocal_time()*1000L+"");
                            // Drops the last three characters, such as a trailing ":ss", to match
                            // the minute-level text the picker and the ten-minute check use.
                            recordTime = local_time.substring(0, local_time.length()-3);
                            if(mCurrentTemp.equals("0.00"))
                            {
                                mTv_diagnose_temp.setText(getString(R.string.none));
                            } else
                            {
                                mTv_diagnose_temp.setText(mCurrentTemp);
                            }
                            mTv_diagnose_date.setText(recordTime);
                            // Sets the grid flags from the stored bitmask.
                            getDiagnoseSymptom(recordListBean.getSymptom());   //症状体征
                            mEt_diagnose_hospital.setText(nullToEmpty(recordListBean.getHospital()));   //就诊医院
                            mEt_diagnose_office.setText(nullToEmpty(recordListBean.getDepartment()));   //就诊科室
                            mEt_diagnose_doctor.setText(nullToEmpty(recordListBean.getDoctor()));  //接收医生
                            mEt_diagnose_result.setText(nullToEmpty(recordListBean.getResult()));  //就诊意见
                            MedicalRecordList.DataBean.RecordListBean.RemarkBean remark = recordListBean.getRemark();
                            if(remark != null)
                            {
                                // Reverses the bracketed string format written in saveAndUpload
                                // (", " between URLs), and skips empty pieces. The URLs go into the
                                // URL list too, so a save keeps them.
                                String[] imgs = remark.getImg().replace("[", "").replace("]", "").split(",");
                                for(int i=0; i<imgs.length; i++)
                                {
                                    if(!TextUtils.isEmpty(imgs[i].trim()))
                                    {
                                        mImgPathList.add(imgs[i].trim());
                                        mImgUrlList.add(imgs[i].trim());
                                    }
                                }
                                mRecordPictureAdapter.notifyDataSetChanged();
                                List<MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> audios = remark.getAudio();
                                // Appended to the shown clip list; this load runs once per screen,
                                // so no earlier entries are present.
                                mAudioBeanList.addAll(audios);
                                // The loaded clips go into the upload payload list too, as uploadSounds
                                // adds a new one, so a save keeps them.
                                for(MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean audio : audios)
                                {
                                    try {
                                        mSoundObjList.add(new JSONObject().put("url", audio.getUrl()).put("create_time", audio.getCreate_time()).put("duration", audio.getDuration()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mSoundAdapter.notifyDataSetChanged();
                                mEt_diagnose_text.setText(remark.getText());
                            }
                        }else {
                            ToastUtils.getInstance().showShortToast(body.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<MedicalRecordList> call, Throwable t) {

                    }
                });
    }

    /**
     * The back key goes through back(). false is returned without calling super, for this key and
     * for every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
        }
        return false;
    }

    /**
     * In browse mode from a review, FeverRecordActivity is reopened at the record's day with
     * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance are removed. In every case
     * the screen then finishes with a slide-out animation.
     */
    private void back()
    {
        List<String> deleteMediaList = new ArrayList<>();
        for(SymptomRecord diagnoseRecord : mSymptomRecords)
        {
        }
        if(!isSave) //编辑状态(点击编辑按键，点击编辑图标)
        {
            //编辑状态，用户未点击确认按钮就返回，提示是否要保存
            if(!deleteMediaList.isEmpty())
            {
                createExitfDialog(mUtil.getStringResource(R.string.edit_not_save));
                return;
            }
        } else //保存状态
        {
            if(intentType == 2) //当前状态从历史纪录中过来的
            {
                Intent intent = new Intent(this, FeverRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("PAGE_FLAG", 1);
                // Takes the text before the first space of record_date, turning yyyy-MM-dd HH:mm
                // into yyyy-MM-dd.
                bundle.putString("SHOW_DAY", record_date.substring(0, record_date.indexOf(" ")));
                bundle.putLong("MEMBER_ID", member_id);
                bundle.putString("MEMBER_NAME", mMember_name);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * This screen creates no MVP model, presenter or view, and each factory returns null.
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
