/*
 * Lets the user add a family member or edit or delete an existing one, with name, sex, birth date
 * and avatar, and keeps the server and the local database in step. The intent extra "MEMBER_INFO"
 * selects edit mode; without it the screen adds a member. Confirm goes through saveLocalMember,
 * which posts the member to the server and always stores the result locally, marked uploaded only
 * when the server accepted it. Picking a photo starts an avatar upload whose callback may re-run a
 * save that was held back, using the uploading and saveWaiting flags. New members also get four
 * default temperature alarms stored locally.
 */
package com.bravitia.csb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.wheelview.WheelViewSimple;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.DelMember;
import com.bravitia.csb.http.entity.EditMember;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.UploadImage;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.KeyBoardUtils;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SoundUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.XImageUtils;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * **************************************************
 *
 * @Description: 成员设置界面
 * ***************************************************
 */
@ContentView(R.layout.activity_member)
public class MemberInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_member_title)
    TextView mTv_member_title;
    @ViewInject(R.id.et_member_name)
    EditText mEt_member_name;
    @ViewInject(R.id.tv_member_sex)
    TextView mTv_member_sex;
    @ViewInject(R.id.tv_member_birth)
    TextView mTv_member_birth;
    @ViewInject(R.id.rriv_member_avatar)
    ImageView mRriv_member_avatar;
    @ViewInject(R.id.tv_del_member)
    TextView mTv_del_member;
    /**
     * The year, month, day and temporary lists, their indexes, the three wheels and dialog are
     * declared here; the date picker below uses a TimePickerView instead.
     */
    private int dayIndex;
    private List<String> mDayList;
    private String selectSex;
    private List<String> mSexList;
    private int yearIndex;
    private int monthIndex;
    private WheelViewSimple mWv_dialog_year, mWv_dialog_month, mWv_dialog_day;
    private List<String> mYearList;
    private List<String> mMonthList;
    private List<String> mTempList;
    private AlertDialog dialog;
    /**
     * 0 while adding and 1 while editing; it decides the duplicate-name check, the id given to an
     * unsent member and whether default alarms are created.
     */
    private int MEMBER_FLAG = 0;//用来区分添加还是编辑成员
    private Login.DataBean.UserInfoBean.UserMembersBean mMemberInfo;
    /**
     * Local file of the chosen avatar; it replaces the server URL in the stored record while
     * avatarUrl still holds its initial value.
     */
    private String avatarPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "default.png";
    /**
     * Initial value also used as a marker: saveLocalMember compares against this exact text to
     * tell that no avatar was uploaded or loaded.
     */
    private String avatarUrl = "http://default.png";
    /**
     * Set when editing from the stored member and from the sex dialog; sent to the server as "1"
     * or "2".
     */
    private int member_sex = 1;//1是男 2是女
    private boolean networkConnected;
    /**
     * Sent as 0 for a new member; the server's reply, a negative random value or the edited
     * member's own id replaces it before the local record is written.
     */
    private long member_id = 0;
    private Login.DataBean.UserInfoBean.UserMembersBean userMembersBean;
    private GetAlarm.DataBean.AlarmListBean alarmListBean;
    private List<GetAlarm.DataBean.AlarmListBean> alarmListBeans = new ArrayList<>();
    private String token;
    /**
     * uploading is true while an avatar request is in flight; saveWaiting records that confirm was
     * pressed during that time so the upload callback can finish the save.
     */
    private boolean uploading, saveWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The stored token is passed to every request made from this screen.
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMemberInfo = (Login.DataBean.UserInfoBean.UserMembersBean) bundle.getSerializable("MEMBER_INFO");
            if (mMemberInfo != null) {//成员编辑
                MEMBER_FLAG = 1;
                mTv_del_member.setVisibility(View.VISIBLE);
                member_id = mMemberInfo.getMember_id();
                mTv_member_title.setText(mUtil.getStringResource(R.string.member_set_title));
                mEt_member_name.setText(mMemberInfo.getMember_name());
                // Puts the cursor after the existing name instead of at the start.
                mEt_member_name.setSelection(mMemberInfo.getMember_name().length());
                // Rounded 12dp corners, centre crop, and the default account picture both while
                // loading and when the URL fails.
                ImageOptions imageOptions = new ImageOptions.Builder().
                        setRadius(DensityUtil.dip2px(12)).
                        setImageScaleType(ImageView.ScaleType.CENTER_CROP).
                        setLoadingDrawableId(R.mipmap.account_pic).
                        setFailureDrawableId(R.mipmap.account_pic).
                        build();
                // Keeping the stored logo URL means an edit without a new photo sends the same
                // logo back to the server.
                avatarUrl = mMemberInfo.getMember_logo();
                x.image().bind(mRriv_member_avatar, avatarUrl, imageOptions);
                int sex = mMemberInfo.getMember_sex();
                member_sex = sex;
                if (sex == 1) {
                    mTv_member_sex.setText(getString(R.string.male));
                } else if (sex == 2) {
                    mTv_member_sex.setText(getString(R.string.female));
                }
                // Birth is stored in seconds; multiplying by 1000L gives milliseconds for display,
                // e.g. 1500000000 becomes 1500000000000 before formatting.
                mTv_member_birth.setText(DateTimeUtils.convertMsecToYMD(mMemberInfo.getMember_birth() * 1000L + ""));
            } else {//成员添加
                MEMBER_FLAG = 0;
                mTv_del_member.setVisibility(View.INVISIBLE);
                mTv_member_title.setText(mUtil.getStringResource(R.string.member_add_title));
            }
        }
        mEt_member_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works on trimmed text. When getLimitInput shortens it, setText fires this
                // watcher again, but the second pass finds the text already within the limit and
                // stops, so there is no loop.
                String str = s.toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    String limitInput = getLimitInput(str);
                    if (!TextUtils.isEmpty(limitInput) && !limitInput.equals(str)) {
                        mEt_member_name.setText(limitInput);
                        mEt_member_name.setSelection(limitInput.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Event({R.id.iv_member_back, R.id.iv_member_confirm, R.id.ll_member_name,
            R.id.ll_member_sex, R.id.ll_member_birth, R.id.ll_member_avatar, R.id.tv_del_member})
    private void clickButton(View v) {
        // Every handled click hides the keyboard first, so pickers and dialogs are not covered by
        // it.
        KeyBoardUtils.closeKeybord(mEt_member_name, MemberInfoActivity.this);
        switch (v.getId()) {
            case R.id.iv_member_back://返回
                finish();
                // Slide animation for leaving towards the right, matching the back action.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_member_confirm://确认添加和编辑成员
                saveLocalMember();
                break;
            case R.id.ll_member_name://编辑成员名
                mEt_member_name.requestFocus();
                KeyBoardUtils.openKeybord(mEt_member_name, mContext);
                break;
            case R.id.ll_member_sex://选择性别
                selectSex(mTv_member_sex.getText().toString());
                break;
            case R.id.ll_member_birth://选择出生日期
                selectBirth(mTv_member_birth);
                break;
            case R.id.ll_member_avatar://上传头像
                // Single selection with a camera option; the result comes back in onActivityResult
                // under Constants.REQUEST_CODE.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(true)  //设置是否单选
                        .start(this, Constants.REQUEST_CODE); // 打开相册
                break;
            case R.id.tv_del_member://删除成员
                delMemberDialog();
                break;
        }
    }


    private void saveLocalMember() {
        // While the avatar uploads, the save waits for its URL.
        saveWaiting = uploading;
        if (saveWaiting) return;
        String memberName = mEt_member_name.getText().toString();
        String memberSex = mTv_member_sex.getText().toString();
        String memberBirth = mTv_member_birth.getText().toString();
        // Checks in order name, sex, birth; the first empty field shows its own toast and stops
        // the save.
        if (TextUtils.isEmpty(memberName)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.member_name_empty));
            return;
        } else if (TextUtils.isEmpty(memberSex)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.member_sex_empty));
            return;
        } else if (TextUtils.isEmpty(memberBirth)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.member_birth_empty));
            return;
        } else {
            // Stored members are read to reject a new name that matches an existing one exactly,
            // case included.
            List<Login.DataBean.UserInfoBean.UserMembersBean> listMember = mDbManagers.queryMembers();
            if (MEMBER_FLAG == 0 && listMember == null && listMember.isEmpty()) {
                return;
            }
            //如果是添加成员，判断是否有名字相同的用户
            if (MEMBER_FLAG == 0) {
                for (Login.DataBean.UserInfoBean.UserMembersBean userMembersBean : listMember) {
                    if (userMembersBean.getMember_name().equals(memberName)) {
                        mToast.showShortToast(getString(R.string.name_is) + memberName + getString(R.string.member_is_exist));
                        return;
                    }
                }
            }
            Map<String, String> parames = new HashMap<>();
            parames.put("member_id", String.valueOf(member_id));
            parames.put("member_logo", avatarUrl);
            parames.put("member_name", memberName);
            parames.put("member_sex", String.valueOf(member_sex));
            // The displayed yyyy-MM-dd text is turned into milliseconds and sent in seconds, the
            // same unit the server record uses.
            long timeStamp = DateTimeUtils.convertYMDToMsec(memberBirth);
            parames.put("member_birth", String.valueOf(timeStamp / 1000));
            //请求接口保存成员信息
            userMembersBean = new Login.DataBean.UserInfoBean.UserMembersBean();
            // With no uploaded or stored avatar the local record points at the local file path
            // instead of the marker URL.
            if (avatarUrl.equals("http://default.png")) {
                userMembersBean.setMember_logo(avatarPath);
            } else {
                userMembersBean.setMember_logo(avatarUrl);
            }
            userMembersBean.setMember_name(memberName);
            userMembersBean.setMember_sex(member_sex);
            userMembersBean.setMember_birth(DateTimeUtils.convertYMDToMsec(memberBirth) / 1000);

            Call<EditMember> call = HttpManager.getInstance().request().editMember(token,parames);
            call.enqueue(new retrofit2.Callback<EditMember>() {
                @Override
                public void onResponse(Call<EditMember> call, Response<EditMember> response) {
                    EditMember editMember = response.body();
                    // A reply without a body is handled as a failure, so the member is still kept
                    // locally as not uploaded.
                    if (editMember == null) { onFailure(call, new HttpException(response)); return; }
                    if (editMember.getErrcode() == 0) {
                        ToastUtils.getInstance().showShortToast("成员保存成功!");
                        // The server returns the id as text; it replaces 0 for a new member and
                        // becomes the key for the local record and its alarms.
                        member_id = Long.parseLong(editMember.getData().getMember_id());
                        userMembersBean.setMember_id(member_id);
                        userMembersBean.setUpload(true);
                        DbManagers.getInstance().addMember(userMembersBean);
                        //只允许添加成员时增加响应的报警
                        if (MEMBER_FLAG == 0) {
                            addDefaultAlarms();
                        }
                        // Notifies whatever is registered for this message before the screen
                        // closes.
                        BroadCast.getInstance().sendEmptyMsg("add_or_update_member_success");
                        finishActivity(MemberInfoActivity.this);
                    } else {
                        // A non-zero errcode shows the server message and keeps the screen open,
                        // with nothing written locally.
                        ToastUtils.getInstance().showShortToast(editMember.getErrmsg());
                    }
                }

                @Override
                public void onFailure(Call<EditMember> call, Throwable t) {
                    //保存失败，同样保存数据到本地并标记未上传，等待下次网络恢复后上传服务器
                    if (MEMBER_FLAG == 0) {//成员添加
                        Random random = new Random();
                        // nextInt(100000) yields 0 to 99999, so the temporary id lies between
                        // -99999 and 0, normally apart from positive server ids.
                        member_id = -random.nextInt(100000);
                    }
                    // When editing, member_id still holds the original id, so the stored record is
                    // updated under it.
                    userMembersBean.setMember_id(member_id);
                    userMembersBean.setUpload(false);
                    DbManagers.getInstance().addMember(userMembersBean);
                    //只允许添加成员时增加响应的报警
                    if (MEMBER_FLAG == 0) {
                        addDefaultAlarms();
                    }
                    BroadCast.getInstance().sendEmptyMsg("add_or_update_member_success");
                    finishActivity(MemberInfoActivity.this);
                }
            });
        }
    }

    private void selectSex(String str) {
        View centerView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single, null);
        Button mBt_dialog_cancel = (Button) centerView.findViewById(R.id.bt_dialog_cancel);
        Button mBt_dialog_confirm = (Button) centerView.findViewById(R.id.bt_dialog_confirm);
        WheelViewSimple mWv_single_dialog = (WheelViewSimple) centerView.findViewById(R.id.wv_dialog);
        // Bottom sheet spanning the full width; the wheel and buttons live in the inflated layout.
        mDialog.createDialog(this, centerView, Gravity.BOTTOM, 1.0, 0.0);
        mDialog.setAnimations(R.style.dialogWindowAnim);
        mSexList = new ArrayList<>();
        mSexList.add(mUtil.getStringResource(R.string.male));
        mSexList.add(mUtil.getStringResource(R.string.female));
        // The wheel starts on the sex already shown; when the field is empty selectSex is preset
        // to the first entry so confirming without scrolling has a value.
        int index = 0;
        if (!TextUtils.isEmpty(str)) {
            if (mSexList.contains(str)) {
                index = mSexList.indexOf(str);
            }
        } else {
            selectSex = mSexList.get(0);
        }
        mBt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mBt_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the male text maps to 1; any other selection stores 2.
                if (selectSex.equals(getString(R.string.male))) {
                    member_sex = 1;
                } else {
                    member_sex = 2;
                }
                mTv_member_sex.setText(selectSex);
                mDialog.exitDialog();
            }
        });
        mWv_single_dialog.setOffset(2)
                .setItemPadding(8)
                .setFontSize(18)
                .setSelectItemColor(Color.RED)
                .setUnSelectItemColor(Color.BLUE)
                .setItems(mSexList)
                .setSeletion(index)
                .setBGColor(Color.GREEN)
                .setBGStyle("full")
                .setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        selectSex = item;
                    }
                });
    }

    private void selectBirth(TextView mTvBirth) {
        try {
            String str = mTvBirth.getText().toString();
            // With no birth date yet, the picker parses today's date in the same yyyy-MM-dd form.
            if (TextUtils.isEmpty(str)) {
                str = DateTimeUtils.getCurrentYMD();
            }
            final Calendar selectedDate = Calendar.getInstance();
            final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd");
            selectedDate.setTime(sdf_ymd.parse(str));
            TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String birth = sdf_ymd.format(date);
                    // DateTimeUtils.getRemainTimeYMD compares today with the chosen date; when it
                    // returns false the choice is rejected and the picker reopens so the user can
                    // choose again.
                    boolean continued = DateTimeUtils.getRemainTimeYMD(DateTimeUtils.getCurrentYMD(), birth);
                    if (continued) {
                        mTv_member_birth.setText(birth);
                    } else {
                        mToast.showShortToast(mUtil.getStringResource(R.string.birth_time_wrong));
                        selectBirth(mTv_member_birth);
                    }
                }
            })
                    .setCancelText("取消")//取消按钮文字
                    .setSubmitText("确认")//确认按钮文字
                    .setContentTextSize(18)//滚轮文字大小
                    .setTextColorCenter(Color.WHITE)//设置选中项文字颜色
                    .setTitleSize(20)
                    .setOutSideCancelable(false)
                    .isCyclic(true)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.WHITE)
                    .setCancelColor(Color.WHITE)
                    .setTitleBgColor(Color.DKGRAY)
                    .setBgColor(Color.BLACK)
                    .isCenterLabel(false)
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("-", "-", "", "", "", "")
                    .build();
            pvTime.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void delMemberDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_abandon_ble, null);
        TextView tv_abandon_ble_msg = (TextView) customView.findViewById(R.id.tv_abandon_ble_msg);
        tv_abandon_ble_msg.setText(getString(R.string.del_member));
        View tv_dialog_confirm = customView.findViewById(R.id.tv_dialog_abandon_ble_confirm);
        View tv_dialog_cancle = customView.findViewById(R.id.tv_dialog_abandon_ble_cancle);
        tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates once when delete is confirmed, before any request is made.
                SoundUtils.getInstance().startVibrate();//震动一下
                //从数据库中移除该成员及其对应的报警
                if (mMemberInfo.isUpload()) {//已经上传到服务器的数据需要请求接口才能删除
                    if (NetworkUtils.isNetworkConnected(MemberInfoActivity.this)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("member_id", mMemberInfo.getMember_id() + "");
                        params.put("member_logo", mMemberInfo.getMember_logo());
                        params.put("member_name", mMemberInfo.getMember_name());
                        params.put("member_sex", mMemberInfo.getMember_sex() + "");
                        params.put("member_birth", mMemberInfo.getMember_birth() + "");
                        // The full member record is sent, with birth in seconds as stored.
                        Call<DelMember> call = HttpManager.getInstance().request().delMember(token,params);
                        call.enqueue(new retrofit2.Callback<DelMember>() {
                            @Override
                            public void onResponse(Call<DelMember> call, Response<DelMember> response) {
                                DelMember delMember = response.body();
                                if (delMember == null) return;
                                if (delMember.getErrcode() == 0) {
                                    DbManagers.getInstance().delMemberInfo(mMemberInfo.getMember_id());
                                    BroadCast.getInstance().sendEmptyMsg("del_member_success");
                                    ToastUtils.getInstance().showShortToast("成员删除成功!");
                                    finish();
                                } else {
                                    ToastUtils.getInstance().showShortToast(delMember.getErrmsg());
                                }
                            }

                            @Override
                            public void onFailure(Call<DelMember> call, Throwable t) {
                            }
                        });
                    } else {
                        // Without a network nothing is deleted; the dialog closes and the member
                        // stays.
                        ToastUtils.getInstance().showShortToast("暂无网络连接，请检查后重试!");
                        mDialog.exitDialog();
                        return;
                    }
                } else {
                    // A member never uploaded exists only locally, so it is deleted at once
                    // without a request.
                    DbManagers.getInstance().delMemberInfo(mMemberInfo.getMember_id());
                    BroadCast.getInstance().sendEmptyMsg("del_member_success");
                    ToastUtils.getInstance().showShortToast("成员删除成功!");
                    finish();
                }
                // Closes the dialog right after the request is queued; the screen finishes later
                // from the callback.
                mDialog.exitDialog();
            }
        });
        tv_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        // Centered dialog at 80% of the width.
        mDialog.createDialog(this, customView, Gravity.CENTER, 0.8, 0.0);
    }

    //按字节长度截断输入，三字节字符计为2，超过16则截断
    private String getLimitInput(String content) {
        // Walks one char at a time and returns the prefix that still fits. Example: eight chars
        // that take three UTF-8 bytes each reach 16 and pass; a ninth makes 18, so substring(0, 8)
        // is returned. With ASCII the 17th char gives 17 and the first 16 chars remain.
        int len = content.length();
        int lenByte = 0;
        String str;
        for (int i = 0; i < len; i++) {
            str = content.substring(i, i + 1);
            try {
                // Only three-byte UTF-8 chars count 2; one- and two-byte chars count 1.
                if (str.getBytes("utf-8").length == 3) {
                    lenByte += 2;
                } else {
                    lenByte += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (lenByte > 16) {
                return content.substring(0, i);
            }
        }
        return content;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the image selector's request code with returned data; each returned path
        // replaces avatarPath, shows a preview with 15 corner rounding and starts an upload.
        if (requestCode == Constants.REQUEST_CODE && data != null) {
            ArrayList<String> imageList = data.getStringArrayListExtra("select_result");
            for (String imagePath : imageList) {
                avatarPath = imagePath;
                XImageUtils.loadRectImage(imagePath, mRriv_member_avatar, 15);
                uploadAvatar();
            }
        }
    }


    /**
     * avatarUrl changes only when the response arrives. Confirming before that waits for it.
     */
    private void uploadAvatar() {
        // Sends the picked file as the multipart field "img" with a generic binary type.
        File file = new File(avatarPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        Call<UploadImage> call = HttpManager.getInstance().request().uploadImg(token,body);
        // Set before enqueue so a confirm pressed from now on waits for the callback.
        uploading = true;
        call.enqueue(new retrofit2.Callback<UploadImage>() {
            @Override
            public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                UploadImage uploadImage = response.body();
                // A missing body or data is treated as a failed upload.
                if (uploadImage == null || uploadImage.getData() == null) { onFailure(call, new HttpException(response)); return; }
                avatarUrl = uploadImage.getData().getUrl();
                uploading = false;
                // Finishes a save that was held back while uploading.
                if (saveWaiting) saveLocalMember();
            }

            @Override
            public void onFailure(Call<UploadImage> call, Throwable t) {
                // After a failed upload avatarUrl is empty, so a waiting save sends an empty logo
                // and the local record keeps "" rather than the file path.
                avatarUrl = "";
                uploading = false;
                if (saveWaiting) saveLocalMember();
            }
        });
    }

    /**
     * Adds four local alarms for member_id: 37.4 with interval 28800, 38.5 with 14400, and 39.5
     * and 40.0 each with 1800, all with tag "1". Intervals are built as seconds in the code, e.g.
     * 8 * 60 * 60 = 28800.
     */
    public void addDefaultAlarms() {
        String temperature;
        String interval;
        String tag;
        temperature = "37.4";
        interval = String.valueOf(8 * 60 * 60);
        tag = "1";
        addAlarm(temperature, interval, tag);
        temperature = "38.5";
        interval = String.valueOf(4 * 60 * 60);
        tag = "1";
        addAlarm(temperature, interval, tag);
        temperature = "39.5";
        interval = String.valueOf(1800);
        tag = "1";
        addAlarm(temperature, interval, tag);
        temperature = "40.0";
        interval = String.valueOf(1800);
        tag = "1";
        addAlarm(temperature, interval, tag);
    }

    private void addAlarm(String temperature, String interval, String tag) {
        // Each alarm carries this phone's device id, or an empty string when it cannot be read.
        String imei = getIMEI(this);
        alarmListBean = new GetAlarm.DataBean.AlarmListBean();
        Random random = new Random();
        // Alarm ids are random from 0 to 99999; alarms are marked not uploaded and stored only in
        // the local database.
        alarmListBean.setAlarm_id(random.nextInt(100000));
        alarmListBean.setMember_id(member_id);
        alarmListBean.setPhone_id(imei);
        alarmListBean.setTemperature(temperature);
        alarmListBean.setAlarm_tag(tag);
        alarmListBean.setInterval(Integer.parseInt(interval));
        alarmListBean.setUpload(false);
        DbManagers.getInstance().addAlarm(alarmListBean);
    }

    //获取手机imei
    public String getIMEI(Context context) {
        String imei = "";
        try {
            // getDeviceId can throw without phone-state permission; the catch keeps the empty
            // default, as does a null id.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                imei = deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    @Override
    public BaseModel createModel() {
        // This activity makes its requests itself, so it supplies no MVP model, presenter or view.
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
