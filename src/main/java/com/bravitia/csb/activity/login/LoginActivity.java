/*
 * Runs the login screen. On the login button it hides the keyboard and, when a network is
 * available, asks LoginPresenter to log in with the phone and password read back through
 * LoginView. Success arrives as a "login_success" broadcast, which opens HomeActivity and closes
 * this screen; startAnim and endAnim show and hide the loading overlay through LoginView. Other
 * clicks open registration, password recovery or the country picker. The class also handles the
 * delete key itself, needs a second back press before exiting, and chains permission requests from
 * one result to the next.
 */
package com.bravitia.csb.activity.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.countrycode.CountryCodeActivity;
import com.bravitia.csb.activity.forgetPsd.ForgetPasswordActivity;
import com.bravitia.csb.activity.register.RegisterActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.utils.KeyBoardUtils;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity<LoginModel, LoginView, LoginPresenter> implements LoginView {

    @ViewInject(R.id.et_login_username)
    EditText mEt_login_username;
    @ViewInject(R.id.et_login_password)
    EditText mEt_login_password;
    @ViewInject(R.id.ll_login_loading)
    LinearLayout mLl_login_loading;
    @ViewInject(R.id.iv_login_loading)
    ImageView mIv_login_loading;
    @ViewInject(R.id.tv_login_country)
    TextView mTv_login_country;
    /**
     * Counts delete-key events from both text fields together; only odd counts delete a character.
     */
    private int keyBoardDelNum = 0;
    /**
     * Stays true for two seconds after the first back press; a second press inside that window
     * exits.
     */
    private boolean isExit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditText(mEt_login_username);
        initEditText(mEt_login_password);
        initBroadcast();
    }

    private void initBroadcast() {
        BroadCast.getInstance()
                .receiveMsg(new MsgCallback() {
                    @Override
                    public void receiveMsg(String msg) {
                        switch (msg) {
                            case "login_success":
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                finishActivity(LoginActivity.this);
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                break;
                            case "login_fail":
                                // A failed login changes nothing on this screen.
                                break;
                        }
                    }

                    @Override
                    public void receiveMsg(String msg, Bundle bundle) {
                        // Messages with a bundle are not used here; this only throws when msg is
                        // null.
                        Objects.requireNonNull(msg);
                    }
                });
    }

    @Event({R.id.bt_login_login, R.id.bt_login_register, R.id.tv_login_forget_password,R.id.ll_login_country})
    private void clickButton(View v) {
        switch (v.getId()) {
            case R.id.bt_login_login:
                // The keyboard is closed whether or not a network is available.
                KeyBoardUtils.closeKeybord(mEt_login_password, this);
                if (NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                    // When no presenter is attached, the login is skipped without any message.
                    if(mPresenter!=null){
                        mPresenter.login();
                    }
                } else {
                    ToastUtils.getInstance().showShortToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5!");
                }
                break;
            case R.id.bt_login_register:
                startActivity(new Intent(this,RegisterActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_login_forget_password:
                startActivity(new Intent(this,ForgetPasswordActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_login_country:
                startActivityForResult(new Intent(this,CountryCodeActivity.class),Constants.StartActivityForResultCode.COUNTRY_CODE);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    public LoginModel createModel() {
        return new LoginModelImpl();
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    /**
     * 处理删除键
     */
    private void initEditText(EditText et) {
        et.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The listener receives both the press and the release of the delete key, so the
                // shared counter deletes on the first of each pair: the press (count 1) removes a
                // character and the release (count 2) does nothing. It always removes the last
                // character and puts the cursor at the end, wherever the cursor was, and the
                // EditText's built-in deletion does not also run.
                if (keyCode == KeyEvent.KEYCODE_DEL) {// 键盘删除键
                    keyBoardDelNum++;
                    if (keyBoardDelNum % 2 != 0) {
                        String s = et.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            s = s.substring(0, s.length() - 1);
                            et.setText(s + "");
                            et.setSelection(et.getText().length());
                        }
                    }
                    // 监听到后返回true,告诉系统，按键事件我们处理了。
                    return true;
                }

                // All other keys fall through to the field's normal handling.
                return false;
            }
        });
    }

    @Override
    public String getPhone() {
        return mEt_login_username.getText().toString();
    }

    @Override
    public String getPassword() {
        return mEt_login_password.getText().toString();
    }

    @Override
    public LoginView createView() {
        return this;
    }

    @Override
    public void startAnim() {
        //动画1
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading);
        //匀速播放
        animation.setInterpolator(new LinearInterpolator());
        //开启动画
        mIv_login_loading.startAnimation(animation);
        //动画2
        Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_in);
        //开启动画
        mLl_login_loading.startAnimation(loadAnimation);
        // The overlay becomes visible after both animations start; endAnim clears both animations
        // and sets the overlay back to GONE.
        mLl_login_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void endAnim() {
        mIv_login_loading.clearAnimation();
        mLl_login_loading.clearAnimation();
        mLl_login_loading.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array can arrive when the request is interrupted, and returning here
        // avoids reading grantResults[0].
        if (grantResults.length == 0) {
            return;
        }
        // The request codes form a chain: a location grant (0) asks for storage (1), a storage
        // grant asks for camera (2), and a camera grant asks for audio (3). A denial asks for the
        // same permission again, while codes 3 and 4 only re-ask on denial and start nothing
        // further.
        switch (requestCode) {
            case 0:               //位置权限回调
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionUtil.requestStoragePermission(1);
                } else {
                    mPermissionUtil.requestLocationPermission(0);
                }
                break;
            case 1:               //存储权限回调
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionUtil.requestCameraPermission(2);
                } else {
                    mPermissionUtil.requestStoragePermission(1);
                }
                break;
            case 2:               //相机权限回调
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionUtil.requestAudioPermission(3);
                } else {
                    mPermissionUtil.requestCameraPermission(2);
                }
                break;
            case 3:               //麦克风权限回调
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionUtil.requestAudioPermission(3);
                }
                break;
            case 4:               //手机状态读写权限回调
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    mPermissionUtil.requestPhoneStatePermission(4);
                }
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker returns no COUNTRY_CODE when left without a pick; the label stays.
        if (requestCode == Constants.StartActivityForResultCode.COUNTRY_CODE && data != null && data.hasExtra("COUNTRY_CODE")) {
            mTv_login_country.setText(data.getStringExtra("COUNTRY_CODE"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to exit(), and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }
    //退出
    private void exit() {
        // The first press sets the flag, shows the quit toast and schedules a reset after 2000 ms
        // on a Timer thread. For example, presses at 0 s and 1.5 s remove all activities, while
        // presses at 0 s and 2.5 s just show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, mUtil.getStringResource(R.string.quit_program), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            };
            tExit.schedule(task, 2000);

        } else {
            // Reached only on a second back press while the flag is still set.
            ActivityCollector.removeAllActivity();
        }
    }
}
