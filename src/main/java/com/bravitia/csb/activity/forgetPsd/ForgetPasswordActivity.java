/*
 * Runs the forgot-password screen: the user enters a phone number, asks for an SMS code, types the
 * code, and after a successful check moves on to ResetPasswordActivity. Clicks go to
 * ForgetPsdPresenter, which reads the phone and code back through getPhone and getVerifyCode. The
 * presenter reports success by posting named BroadCast messages rather than calling the activity
 * directly. The activity listens for those messages, drives a one-second countdown and a focus
 * change through mHandler, and forwards the verified bundle plus the country code to the next
 * screen.
 */
package com.bravitia.csb.activity.forgetPsd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.countrycode.CountryCodeActivity;
import com.bravitia.csb.activity.resetpsd.ResetPasswordActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码页面
 */
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity
        extends BaseActivity<ForgetPsdModel, ForgetPsdView, ForgetPsdPresenter>
        implements ForgetPsdView {

    @ViewInject(R.id.et_forget_username)
    EditText mEt_forget_username;
    @ViewInject(R.id.et_forget_verifycode)
    EditText mEt_forget_verifycode;
    @ViewInject(R.id.bt_forget_verifycode)
    TextView mBt_forget_verifycode;
    @ViewInject(R.id.bt_forget_next)
    Button mBt_forget_next;
    @ViewInject(R.id.ll_forget_country)
    LinearLayout mLl_forget_country;
    @ViewInject(R.id.tv_forget_country)
    TextView mTv_forget_country;
    @ViewInject(R.id.sv_forget)
    ScrollView mSv_forget;
    /**
     * Seconds left on the code button, starting at 60; only the what-0 case in mHandler changes
     * it.
     */
    private int countDown = 60;//倒计时
    /**
     * Last country code returned by the picker; it is null until a pick arrives and is reused to
     * restore the label when a result carries no extras.
     */
    private String defaultCountryCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before any click can reach the presenter, so the success
        // messages it posts have a receiver.
        initBroadcast();
        initView();

    }

    private void initBroadcast() {
        BroadCast.getInstance()
                .receiveMsg(new MsgCallback() {
                    @Override
                    public void receiveMsg(String msg) {
                        switch (msg) {
                            case "reset_verify_request_success"://请求验证码成功
                                // Answers the presenter's message after a code was sent. The
                                // what-1 message at 500 ms scrolls down and moves focus, and the
                                // what-0 message at 1000 ms starts the countdown, whose first
                                // shown value is 59.
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                                mHandler.sendEmptyMessageDelayed(1, 500);
                                break;
                        }
                    }

                    @Override
                    public void receiveMsg(String msg, Bundle bundle) {
                        switch (msg) {
                            case "reset_verify_check_success"://效验验证码成功
                                // Reached only after the server accepted the code. The bundle
                                // already holds USERNAME and VERIFY_CODE from the presenter, and
                                // this adds the UI type and the country label text, so
                                // ResetPasswordActivity receives all four; finishing here takes
                                // this screen off the back stack.
                                Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                                bundle.putInt("PASSWORD_UI_TYPE", Constants.PASSWORD_UI_FORGET);
                                bundle.putString("COUNTRY_CODE", mTv_forget_country.getText().toString());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                break;
                        }
                    }
                });
    }

    @Event({R.id.iv_forget_back, R.id.bt_forget_verifycode, R.id.bt_forget_next, R.id.ll_forget_country})
    private void clickButton(View v) {
        switch (v.getId()) {
            case R.id.iv_forget_back://返回按钮
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.bt_forget_verifycode://获取验证码
                // Both server actions are skipped with a toast when NetworkUtils reports no
                // connection, so the presenter is called only while connected.
                if (NetworkUtils.isNetworkConnected(this)) {
                    mPresenter.request();
                } else {
                    ToastUtils.getInstance().showShortToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5!");
                }
                break;
            case R.id.bt_forget_next://验证
                if (NetworkUtils.isNetworkConnected(this)) {
                    mPresenter.verify();
                } else {
                    ToastUtils.getInstance().showShortToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5!");
                }
                break;
            case R.id.ll_forget_country:
                // The chosen code comes back in onActivityResult under this same request code.
                startActivityForResult(new Intent(this, CountryCodeActivity.class), Constants.StartActivityForResultCode.COUNTRY_CODE);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void initView() {
        mEt_forget_verifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only recolours the next button: it turns green at exactly 4 characters and
                // gray otherwise, so 3 or 5 digits stay gray. The click handler still calls verify
                // whatever the length.
                if (s.length() == 4) {
                    mBt_forget_next.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_green_border_gray));
                } else {
                    mBt_forget_next.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //创建ui消息处理Handler
    private Handler mHandler = new Handler() {
        // The handler is created with the no-argument constructor as a field initializer while the
        // activity is built on the main thread, so its messages run on the UI thread and may touch
        // views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each what-0 message decrements first and then acts on the new value. For
                    // example, 60 becomes 59, which is shown with the second-unit string, and the
                    // next tick is scheduled. At 0 the button gets its get-code text back and
                    // pending ticks are dropped; below 0 nothing is shown or scheduled.
                    countDown--;
                    if (countDown >= 0) {
                        if (countDown == 0) {
                            mBt_forget_verifycode.setText(getResources().getString(R.string.register_get_verify_code));
                            mHandler.removeMessages(0);
                        } else {
                            mBt_forget_verifycode.setText(countDown + getResources().getString(R.string.second_unit));
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                case 1:
                    // Scrolls to the bottom and moves focus from the phone field to the code
                    // field, making that field focusable first so requestFocus can take it.
                    mSv_forget.fullScroll(ScrollView.FOCUS_DOWN);
                    mEt_forget_username.clearFocus();
                    mEt_forget_verifycode.setFocusable(true);
                    mEt_forget_verifycode.setFocusableInTouchMode(true);
                    mEt_forget_verifycode.requestFocus();
                    break;
            }
        }
    };

    @Override
    public ForgetPsdModel createModel() {
        return new ForgetPsdModelImpl();
    }

    @Override
    public ForgetPsdPresenter createPresenter() {
        return new ForgetPsdPresenter();
    }

    @Override
    public ForgetPsdView createView() {
        // The activity serves as its own ForgetPsdView, so the presenter's getPhone and
        // getVerifyCode calls read the EditTexts on this screen.
        return this;
    }

    @Override
    public String getPhone() {
        // Returns the raw, untrimmed text; the presenter rejects only an empty string.
        return mEt_forget_username.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return mEt_forget_verifycode.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a country pick with extras, the new code is stored and shown, and a missing key
        // yields null. With data but no extras, the last stored code is shown again; with null
        // data the label is left as it is. Any other request code also re-shows the stored code.
        switch (requestCode) {
            case Constants.StartActivityForResultCode.COUNTRY_CODE://国家代码选择
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        defaultCountryCode = extras.getString("COUNTRY_CODE");
                        mTv_forget_country.setText(defaultCountryCode);
                    } else {
                        mTv_forget_country.setText(defaultCountryCode);
                    }
                }
                break;
            default:
                mTv_forget_country.setText(defaultCountryCode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown and focus messages so none run against the views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
