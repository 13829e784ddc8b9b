/*
 * Runs the screen for both registration and password reset, with the mode taken from the
 * PASSWORD_UI_TYPE intent extra, which also sets the button label. The phone and verification code
 * also come from the intent extras. Watchers on the two password fields recolour the submit button
 * as the user types. A click hands off to the presenter, which reads the inputs back through the
 * ResetPsdView getters and drives the loading overlay through startAnim and endAnim. The screen
 * closes when a message arrives on the shared BroadCast channel, which the presenter posts on
 * success.
 */
package com.bravitia.csb.activity.resetpsd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：注册/重置密码
 * <p>
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity<ResetPsdModel,
        ResetPsdView, ResetPsdPresenter> implements ResetPsdView {


    @ViewInject(R.id.et_password_normal)
    EditText mEt_password_normal;
    @ViewInject(R.id.et_password_repet)
    EditText mEt_password_repet;
    @ViewInject(R.id.bt_password_register)
    Button mBt_password_register;
    /**
     * Loading overlay, hidden by default use of endAnim and shown by startAnim; the image below is
     * the spinner inside it.
     */
    @ViewInject(R.id.ll_login_loading)
    LinearLayout mLl_login_loading;
    @ViewInject(R.id.iv_login_loading)
    ImageView mIv_login_loading;


    /**
     * Chooses the button label in initData and whether a click calls register or reset.
     */
    private int uiFlag;
    /**
     * Returned by getPhone; it holds the USERNAME extra and stays null when no extras were passed.
     */
    private String username;
    private String verifyCode;
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBroadcast();
        initView();
        initData();
    }

    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg) {
                // "register_success" has no break, so after starting HomeActivity it falls through
                // and also finishes this screen; "reset_psd_success" and any other message only
                // finish it, sliding it out to the right.
                switch (msg) {
                    case "register_success":
                        startActivity(new Intent(ResetPasswordActivity.this, HomeActivity.class));
                    case "reset_psd_success":
                    default:
                        ResetPasswordActivity.this.finish();
                        ResetPasswordActivity.this.overridePendingTransition(R.anim.in_from_left,
                                R.anim.out_to_right);
                        break;
                }
            }

            @Override
            public void receiveMsg(String msg, Bundle bundle) {
                // The switch is empty, so bundled messages are ignored.
                switch (msg) {

                }
            }
        });
    }


    /**
     * xUtils binds clicks on both ids to this one method.
     */
    @Event({R.id.ib_password_back, R.id.bt_password_register})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.ib_password_back:
                finishActivity(this);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.bt_password_register:
                // Any uiFlag other than PASSWORD_UI_REGISTER is treated as a reset.
                if (uiFlag == Constants.PASSWORD_UI_REGISTER)
                    mPresenter.register();
                else
                    mPresenter.reset();
                break;
        }
    }

    private void initView() {
        mEt_password_normal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher compares its new text with the other field, so the button turns
                // green only when both are 6 to 18 characters and equal ignoring case. The colour
                // is only a hint: the button is never disabled, and the presenter runs its own
                // checks on click.
                String str = mEt_password_repet.getText().toString();
                if (str.length() >= 6 && str.length() <= 18 &&
                        s.length() >= 6 && s.length() <= 18 &&
                        str.equalsIgnoreCase(s.toString())) {
                    mBt_password_register.setBackground(getResources()
                            .getDrawable(R.drawable.rectangle_bg_green_border_gray));
                } else {
                    mBt_password_register.setBackground(getResources()
                            .getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEt_password_repet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the watcher above with the roles swapped, so typing in either field
                // re-evaluates the pair.
                String str = mEt_password_normal.getText().toString();
                if (str.length() >= 6 && str.length() <= 18 &&
                        s.length() >= 6 && s.length() <= 18 &&
                        str.equalsIgnoreCase(s.toString())) {
                    mBt_password_register.setBackground(getResources()
                            .getDrawable(R.drawable.rectangle_bg_green_border_gray));
                } else {
                    mBt_password_register.setBackground(getResources()
                            .getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        // Without extras, uiFlag keeps its default 0, the button text stays as laid out, and the
        // three strings stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key defaults to register mode.
            uiFlag = bundle.getInt("PASSWORD_UI_TYPE", Constants.PASSWORD_UI_REGISTER);
            if (uiFlag == Constants.PASSWORD_UI_REGISTER) {
                mBt_password_register.setText(getResources().getString(R.string.register_login_btn));
            } else {
                mBt_password_register.setText(getResources().getString(R.string.modify_login_btn));
            }
            username = bundle.getString("USERNAME");
            verifyCode = bundle.getString("VERIFY_CODE");
            countryCode = bundle.getString("COUNTRY_CODE");
        }
    }


    @Override
    public ResetPsdModel createModel() {
        return new ResetModelImpl();
    }

    @Override
    public ResetPsdView createView() {
        // The activity itself is the view the presenter reads input from and drives the overlay
        // through.
        return this;
    }

    @Override
    public ResetPsdPresenter createPresenter() {
        return new ResetPsdPresenter();
    }

    @Override
    public String getPhone() {
        return username;
    }

    @Override
    public String getVerifyCode() {
        return verifyCode;
    }

    @Override
    public String getOriginalPsd() {
        return mEt_password_normal.getText().toString();
    }

    @Override
    public String getRepetPsd() {
        return mEt_password_repet.getText().toString();
    }


    @Override
    public void startAnim() {
        //加载动画
        Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim
                .anim_loading);
        //匀速旋转
        loadAnimation.setInterpolator(new LinearInterpolator());
        // The spinner rotates at constant speed while the overlay plays its entry animation and
        // becomes visible.
        mIv_login_loading.startAnimation(loadAnimation);
        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_in);
        mLl_login_loading.startAnimation(animIn);
        mLl_login_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void endAnim() {
        // Both animations are cleared before the overlay is hidden, so the spinner does not keep
        // running.
        mIv_login_loading.clearAnimation();
        mLl_login_loading.clearAnimation();
        mLl_login_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on the inherited handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
