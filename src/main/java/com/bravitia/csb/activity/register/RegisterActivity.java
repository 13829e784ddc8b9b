/*
 * Runs the first registration step: the user enters a phone number, requests a verification code,
 * types it and moves on. Clicks go to RegisterPresenter through mPresenter, which calls the model
 * and reports success through BroadCast messages; initBroadcast turns those messages into screen
 * changes. A successful code request starts a 60-second countdown driven by message 0 on mHandler
 * and moves focus to the code field with message 1. A successful check opens ResetPasswordActivity
 * with the phone, code, country code and a register mode flag. The country label is filled from
 * CountryCodeActivity's result.
 */
package com.bravitia.csb.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.WebViewActivity;
import com.bravitia.csb.activity.countrycode.CountryCodeActivity;
import com.bravitia.csb.activity.resetpsd.ResetPasswordActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity<RegisterModel, RegisterView, RegisterPresenter> implements RegisterView {

    @ViewInject(R.id.et_register_username)
    EditText mEt_register_username;
    @ViewInject(R.id.et_register_verifycode)
    EditText mEt_register_verifycode;

    @ViewInject(R.id.tv_register_verifycode)
    TextView mTv_register_verifycode;
    @ViewInject(R.id.ll_register_country)
    LinearLayout mLl_register_country;
    @ViewInject(R.id.tv_register_country)
    TextView mTv_register_country;
    @ViewInject(R.id.bt_register_next)
    Button mBt_register_next;
    @ViewInject(R.id.cb_register_agree)
    CheckBox mCb_register_agree;

    @ViewInject(R.id.sv_register)
    ScrollView mSv_register;

    /**
     * Seconds left on the resend label. It is 60 at rest and is reset to 60 when the countdown
     * ends.
     */
    private int countDown = 60;

    /**
     * Each message 0 counts down one second. From 60, the first tick shows 59 plus the unit and
     * reposts itself after 1000 ms. The tick that reaches 0, about 60 seconds after the first,
     * restores the label, resets the counter and sends no further tick.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    countDown = countDown - 1;
                    if (countDown >= 0){
                        // Once no message 0 is pending, the hasMessages check in clickButton lets
                        // a new code be requested.
                        if (countDown == 0){
                            countDown = 60;
                            mTv_register_verifycode.setText(getResources().getString(R.string.register_get_verify_code));
                            mHandler.removeMessages(0);
                        }else {
                            mTv_register_verifycode.setText(countDown + getResources().getString(R.string.second_unit));
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                // Sent 500 ms after a successful request, this moves input from the phone field to
                // the code field so the code can be typed right away.
                case 1:
                    //将ScrollView滚动到底
                    mSv_register.fullScroll(View.FOCUS_DOWN);
                    mEt_register_username.clearFocus();
                    // The code field is made focusable in both modes before requestFocus, since
                    // Android ignores requestFocus on a view that cannot take focus.
                    mEt_register_verifycode.setFocusable(true);
                    mEt_register_verifycode.setFocusableInTouchMode(true);
                    //请求焦点
                    mEt_register_verifycode.requestFocus();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered in onCreate, before any click can start a request, so the
        // presenter's success messages have a listener.
        initBroadcast();
        initView();
    }

    private void initBroadcast(){
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg) {
                switch (msg){
                    case "register_verify_request_success":
                        // Any pending tick is cleared first, so a repeated success message
                        // restarts the countdown rather than running two chains at double speed.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        mHandler.sendEmptyMessageDelayed(1, 500);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void receiveMsg(String msg, Bundle bundle) {
                switch (msg){
                    case "register_verify_check_success":
                        // The bundle arrives from RegisterPresenter.verify already holding
                        // USERNAME and VERIFY_CODE. The password screen mode and the country code
                        // currently shown are added before the screen starts.
                        Intent intent = new Intent(RegisterActivity.this, ResetPasswordActivity.class);
                        bundle.putInt("PASSWORD_UI_TYPE", Constants.PASSWORD_UI_REGISTER);
                        bundle.putString("COUNTRY_CODE", mTv_register_country.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Event({R.id.iv_register_back, R.id.tv_register_verifycode, R.id.ll_register_country, R.id.bt_register_next,
            R.id.tv_register_policy, R.id.tv_register_clause, R.id.cb_register_agree})
    private void clickButton(View view){
        switch (view.getId()) {
            case R.id.iv_register_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_register_country:
                Intent intent = new Intent(RegisterActivity.this, CountryCodeActivity.class);
                startActivityForResult(intent, Constants.StartActivityForResultCode.COUNTRY_CODE);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_register_verifycode:
                // No new code while the countdown runs.
                if (mHandler.hasMessages(0)) return;
                if (!NetworkUtils.isNetworkConnected(this)){
                    ToastUtils.getInstance().showShortToast("网络异常，请检查网络后重试!");
                    return;
                }
                // The presenter itself rejects an empty phone number with a toast.
                mPresenter.request();
                break;
            case R.id.bt_register_next:
                if (!NetworkUtils.isNetworkConnected(this)){
                    ToastUtils.getInstance().showShortToast("网络异常，请检查网络后重试!");
                    return;
                }
                CheckBox cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
                boolean isChecked = cb_register_agree.isChecked();
                // Agreement is checked only on this button, after the network check; requesting a
                // code does not require the box to be ticked.
                if (!isChecked){
                    Toast.makeText(RegisterActivity.this, "请先勾选同意注册协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // verify only requires a non-empty phone and code. The four-character rule in
                // initView changes the button's look but does not block this call.
                mPresenter.verify();
                break;
            case R.id.tv_register_clause:
                Intent clause = new Intent(RegisterActivity.this, WebViewActivity.class);
                clause.putExtra("WEB_ADDRESS", Constants.CLAUSE_ADDRESS);
                clause.putExtra("WEB_NAME", getResources().getString(R.string.register_clause_2));
                startActivity(clause);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_register_policy:
                Intent policy = new Intent(RegisterActivity.this, WebViewActivity.class);
                policy.putExtra("WEB_ADDRESS", Constants.POLICY_ADDRESS);
                policy.putExtra("WEB_NAME", getResources().getString(R.string.register_clause_4));
                startActivity(policy);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    private void initView(){
        // Captured from the layout's initial label so a pick without a result can restore it.
        defaultCountryCode = mTv_register_country.getText().toString();
        mEt_register_verifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly four characters turns the next button green; three or five characters
                // leave it gray.
                if (s.length() == 4){
                    mBt_register_next.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_green_border_gray));
                }else {
                    mBt_register_next.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public RegisterModel createModel() {
        return new RegisterModelImpl();
    }

    @Override
    public RegisterView createView() {
        return this;
    }

    @Override
    public String getPhone() {
        return mEt_register_username.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return mEt_register_verifycode.getText().toString();
    }

    /**
     * Last chosen country code; the label's own text until the first pick.
     */
    private String defaultCountryCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.StartActivityForResultCode.COUNTRY_CODE:
                // data is null when the country picker is left without a choice
                Bundle extra = data != null ? data.getExtras() : null;
                // A returned code replaces the saved one, so later cancelled picks restore that
                // newer code. Without extras, the last accepted code is put back.
                if (extra != null){
                    defaultCountryCode = extra.getString("COUNTRY_CODE");
                    mTv_register_country.setText(defaultCountryCode);
                }else {
                    mTv_register_country.setText(defaultCountryCode);
                }

                break;
            default:
                // Any other request code also rewrites the label with the saved code, which leaves
                // the label unchanged.
                mTv_register_country.setText(defaultCountryCode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending 0 and 1 messages stops the countdown and the scroll from touching views
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
