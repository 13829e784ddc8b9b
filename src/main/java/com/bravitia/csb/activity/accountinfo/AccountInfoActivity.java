/*
 * Lets the user view and edit their profile (nickname, email and avatar), and reach the password
 * change and deactivation screens. On create, it reads the token and mobile number from
 * preferences and requests the user info from the server, falling back to the local database if
 * that request fails. showMsg copies whichever record arrives into the fields and views. Picking
 * an avatar starts an upload whose returned URL feeds the next save, and the uploading and
 * saveWaiting flags let a save requested mid-upload wait and rerun from the upload callback. A
 * save posts the edited fields, stores the record locally with an uploaded flag, broadcasts
 * "update_account_info" and closes the screen.
 */
package com.bravitia.csb.activity.accountinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.changepass.ChangePasswordActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.AccountInfo;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditUser;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.UploadImage;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.KeyBoardUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.XImageUtils;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

@ContentView(R.layout.activity_account_msg)
public class AccountInfoActivity extends BaseActivity {

    @ViewInject(R.id.rriv_account_avatar)
    ImageView mRriv_account_avatar;
    @ViewInject(R.id.tv_account_phone)
    TextView mTv_account_phone;
    @ViewInject(R.id.et_account_mail)
    EditText mEt_account_mail;
    @ViewInject(R.id.et_account_nickname)
    EditText mEt_account_nickname;

    /**
     * A fresh record is built by each saveAccountInfo call and written to the database from that
     * call's callbacks.
     */
    private Login.DataBean.UserInfoBean userInfoBean;
    private List<AccountInfo> accountInfos;
    private int userId;
    private String token;
    /**
     * avatarPath is the local file last picked. avatarUrl is the server address, taken from the
     * downloaded profile or the upload response, and it is set to "" when an upload fails.
     */
    private String avatarPath, avatarUrl;
    private String nickname;
    private String phoneNum;
    private String user_mobile;

    private String mailAddress;
    /**
     * uploading is true from the start of uploadAvatar until either of its callbacks runs.
     * saveWaiting records that a save was asked for inside that window.
     */
    private boolean uploading, saveWaiting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The token authorises the sync, edit and upload requests, and user_mobile is also sent as
        // user_name when saving.
        token = PreferencesUtils.getString("token");
        user_mobile = PreferencesUtils.getString("user_mobile");
        mTv_account_phone.setText(user_mobile);
        mEt_account_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The fetch is asynchronous, so the fields stay empty until showMsg runs from one of its
        // callbacks.
        downloadAccountInfo();
    }

    // ll_account_mail: a further row that only hides the keyboard
    @Event({R.id.ll_account_avatar, R.id.ll_account_nickname, R.id.ll_account_change_password, R.id.iv_account_back
            , R.id.iv_account_confirm, R.id.deactivate_an_account, R.id.ll_account_mail})
    private void clickButton(View view) {
        // Every click closes the keyboard first, through the mail field, before dispatching on the
        // view id.
        KeyBoardUtils.closeKeybord(mEt_account_mail, this);
        switch (view.getId()) {
            case R.id.iv_account_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_account_avatar:
                // The picker is set to a single image with the camera allowed. The chosen path
                // comes back through onActivityResult under Constants.REQUEST_CODE.
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(true)
                        .start(this, Constants.REQUEST_CODE);
                break;
            case R.id.ll_account_nickname:
                mEt_account_nickname.requestFocus();
                KeyBoardUtils.openKeybord(mEt_account_nickname, mContext);
                break;
            case R.id.ll_account_change_password:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_account_confirm:
                saveAccountInfo();
                break;
            case R.id.deactivate_an_account:
                // Deactivation takes two dialogs: this one asks for confirmation, and its positive
                // button opens the instruction dialog in deactivateAccount.
                showDeactivateConfirmationDialog();
                break;
        }
    }

    private void showDeactivateConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销账号");
        builder.setMessage("确定要注销账号吗？ 注销后该账号将不能使用？请慎重考虑！！");

        // 设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 在这里处理注销账号的逻辑
                deactivateAccount();
            }
        });

        // 设置取消按钮
        builder.setNegativeButton("取消", null);

        builder.show();
    }

    /**
     * The second dialog only tells the user to contact support. No deactivation request goes to
     * the server; confirming just clears local preferences and returns to login.
     */
    private void deactivateAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销账号");
        builder.setMessage("如果您想注销账号，请联系客服进行人工注销。\n微信: wx_example01\nQQ: 123456789");

        // 设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 在这里处理注销账号的逻辑
                // 清理存储的数据
                SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // Only the "MyPrefs" preferences file is cleared here. After that, the login
                // screen opens and this screen finishes.
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

                // 跳转到登录界面
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

                // 结束当前界面
                finish();
            }
        });

        // 设置不允许用户点击其他区域关闭 Dialog
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 创建修改账户昵称的dialog
     */
    private void createEditAccountNameDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_account_name, null);
        dialogView.findViewById(R.id.tv_dialog_account_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        dialogView.findViewById(R.id.tv_dialog_account_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also drops focus from the nickname field, whereas confirm only closes the
                // dialog.
                mEt_account_nickname.clearFocus();
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this, dialogView, Gravity.CENTER, 0.8, 0);
    }

    /**
     * 下载用户信息
     */
    private void downloadAccountInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The params map is empty, so only the token identifies whose info is returned.
        Call<Login> call = HttpManager.getInstance().request().syncUserInfo(token, params);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Login login = response.body();
                // A response with no body is routed to onFailure, so the cached database copy is
                // shown instead.
                if (login == null) { onFailure(call, new HttpException(response)); return; }
                // A nonzero errcode shows nothing and does not read the cache either.
                if (login.getErrcode() == 0) {
                    Login.DataBean.UserInfoBean userInfo = login.getData().getUser_info();
                    showMsg(userInfo);
                    // Caching the fresh record lets onFailure display it on a later visit when the
                    // request fails.
                    DbManagers.getInstance().addUserInfo(userInfo);
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                List<Login.DataBean.UserInfoBean> infoList = DbManagers.getInstance().queryUserInfo();
                // A null list means nothing is cached, and the views keep their defaults.
                if (infoList == null) return;
                // Each cached record is shown in turn, so with several records the last one in the
                // list ends up in the fields and instance variables.
                for (Login.DataBean.UserInfoBean userInfo : infoList) {
                    showMsg(userInfo);
                }
            }
        });
    }

    /**
     * 显示用户信息
     */
    private void showMsg(Login.DataBean.UserInfoBean userInfoBean) {
        userId = userInfoBean.getUser_id();
        nickname = userInfoBean.getUser_nick_name();
        avatarUrl = userInfoBean.getUser_logo();
        phoneNum = userInfoBean.getUser_mobile();
        mailAddress = userInfoBean.getUser_email();
        // A null or empty logo leaves the current avatar image in place. Otherwise the image loads
        // with 12dp rounded corners, showing account_pic while loading or on error.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(DensityUtil.dip2px(12))
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.account_pic)
                    .setFailureDrawableId(R.mipmap.account_pic)
                    .build();
            x.image().bind(mRriv_account_avatar, avatarUrl, imageOptions);
        }
        mEt_account_nickname.setText(nickname);

        if (!TextUtils.isEmpty(mailAddress)) {
            mEt_account_mail.setText(mailAddress);
            // Moves the cursor to the end of the filled-in email.
            mEt_account_mail.setSelection(mailAddress.length());
        }
    }

    /**
     * 存储用户信息
     */
    private void saveAccountInfo() {
        // While the avatar uploads, the save waits for its URL.
        saveWaiting = uploading;
        // Example: the user picks an avatar, so uploading becomes true. Tapping confirm then sets
        // saveWaiting to true and returns. When the upload replies, uploading becomes false, and
        // because saveWaiting is set, this method runs again; saveWaiting is now false, so the
        // request goes out with the new avatarUrl. With no upload running, the save proceeds at
        // once.
        if (saveWaiting) return;
        // Values are read from the edit texts at send time, so any edits made after showMsg are
        // what gets sent.
        nickname = mEt_account_nickname.getText().toString();
        mailAddress = mEt_account_mail.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("user_name", user_mobile);
        map.put("user_nick_name", nickname);
        map.put("user_logo", avatarUrl);
        map.put("user_email", mailAddress);
        // Signature and location fields are always sent empty.
        map.put("user_sign", "");
        map.put("user_province", "");
        map.put("user_city", "");
        map.put("user_area", "");
        userInfoBean = new Login.DataBean.UserInfoBean();
        userInfoBean.setUser_id(userId);
        userInfoBean.setUser_name(user_mobile);
        userInfoBean.setUser_nick_name(nickname);
        // The local record falls back to the picked file path when there is no server URL, for
        // example after a failed upload set avatarUrl to "". The request map still carries
        // avatarUrl itself.
        if (TextUtils.isEmpty(avatarUrl)) {
            userInfoBean.setUser_logo(avatarPath);
        } else {
            userInfoBean.setUser_logo(avatarUrl);
        }
        userInfoBean.setUser_email(mailAddress);
        Call<EditUser> call = HttpManager.getInstance().request().editUser(token, map);
        call.enqueue(new Callback<EditUser>() {
            @Override
            public void onResponse(Call<EditUser> call, Response<EditUser> response) {
                EditUser editUser = response.body();
                // A missing body takes the onFailure path below.
                if (editUser == null) { onFailure(call, new HttpException(response)); return; }
                if (editUser.getErrcode() == 0) {
                    // The record is stored with upload set to true, marking it as matching the
                    // server.
                    userInfoBean.setUpload(true);
                    DbManagers.getInstance().addUserInfo(userInfoBean);
                    ToastUtils.getInstance().showShortToast(getString(R.string.account_update_success));
                    BroadCast.getInstance().sendEmptyMsg("update_account_info");
                    finish();
                } else {
                    // On a server rejection, the screen shows errmsg and stays open, and nothing
                    // is written locally.
                    ToastUtils.getInstance().showShortToast(editUser.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<EditUser> call, Throwable t) {
                //修改成未上传,
                userInfoBean.setUpload(false);
                // On a failed request, the record is stored with upload set to false. The screen
                // then shows the same success message, broadcasts and finishes, just as on
                // success.
                DbManagers.getInstance().addUserInfo(userInfoBean);
                ToastUtils.getInstance().showShortToast(getString(R.string.account_update_success));
                BroadCast.getInstance().sendEmptyMsg("update_account_info");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this screen's request code with non-null data is handled; the result code is not
        // checked.
        if (requestCode == Constants.REQUEST_CODE && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            // Each returned path replaces avatarPath, shows a preview with radius 15 and starts
            // its own upload. With the single-selection picker, this normally runs once.
            for (String path : paths) {
                avatarPath = path;
                XImageUtils.loadRectImage(avatarPath, mRriv_account_avatar, 15);
                uploadAvatar();
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        File file = new File(avatarPath);
        // The file is sent as octet-stream in the multipart form field "img", under its own file
        // name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part img = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        Call<UploadImage> call = HttpManager.getInstance().request().uploadImg(token, img);
        // The flag is set before enqueueing, so any confirm click from this point on is deferred
        // until a callback clears it.
        uploading = true;
        call.enqueue(new Callback<UploadImage>() {
            @Override
            public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                // Set asynchronously; a save asked for before the upload finished runs now.
                UploadImage uploadImage = response.body();
                // A null body or null data counts as a failure: avatarUrl becomes "" and any
                // pending save still runs.
                if (uploadImage == null || uploadImage.getData() == null) { onFailure(call, new HttpException(response)); return; }
                avatarUrl = uploadImage.getData().getUrl();
                uploading = false;
                if (saveWaiting) saveAccountInfo();
            }

            @Override
            public void onFailure(Call<UploadImage> call, Throwable t) {
                // Clearing avatarUrl makes a pending save send an empty logo and store avatarPath
                // in the local record.
                avatarUrl = "";
                uploading = false;
                if (saveWaiting) saveAccountInfo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public BaseModel createModel() {
        // This screen uses no MVP parts and returns null for the model, presenter and view.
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
