/*
 * Password-change screen that acts as its own view, builds the model and presenter, and forwards
 * the confirm tap to the presenter, which does the real validation. Two text watchers recolor the
 * confirm button green or gray as a hint only, and the button stays clickable either way. A
 * broadcast listener closes the screen once the presenter posts "change_pass_success". The back
 * button closes it directly, using the same slide animation.
 */
package com.bravitia.csb.activity.changepass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity<ChangePassModel, ChangePassView, ChangePassPresenter> implements ChangePassView {

    /**
     * Field bindings filled from these layout IDs by the xUtils annotations; the watchers and
     * getters below read them.
     */
    @ViewInject(R.id.et_change_password_current)
    EditText mEt_change_password_current;
    @ViewInject(R.id.et_change_password_normal)
    EditText mEt_change_password_normal;
    @ViewInject(R.id.et_change_password_repet)
    EditText mEt_change_password_repet;

    @ViewInject(R.id.bt_change_password_confirm)
    Button mBt_change_password_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watchers dereference the injected fields, so those must already be bound when this
        // runs. The listener then waits for the presenter's success message.
        initEditText();
        initBroadcast();

    }

    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg, Bundle data) {

            }

            @Override
            public void receiveMsg(String msg) {
                switch (msg) {
                    case "change_pass_success":
                        // Sent by ChangePassPresenter after an errcode of 0; the screen leaves
                        // with the same slide-out animation as the back button.
                        ChangePasswordActivity.this.finishActivity(ChangePasswordActivity.this);
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    // Received but ignored on this screen.
                    case "login_fail":
                        break;
                }
            }
        });
    }

    @Event({R.id.ib_change_password_back, R.id.bt_change_password_confirm})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.ib_change_password_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.bt_change_password_confirm:
                // A null presenter makes the confirm tap do nothing.
                if (mPresenter != null) {
                    mPresenter.changePassConfirm( );
                }
                break;
        }
    }

    @Override
    public ChangePassModel createModel() {
        return new ChangePassModelImpl();
    }

    @Override
    public ChangePassPresenter createPresenter() {
        return new ChangePassPresenter();
    }

    /**
     * Each watcher recomputes the button color from all three fields whenever the new or repeat
     * field changes. The current field has no watcher, so editing only that field leaves the color
     * as it was.
     */
    private void initEditText() {
        mEt_change_password_normal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Green needs all three lengths to be within 6..12 and the repeat text to match s
                // ignoring case. For example, new "Abcdef" with repeat "abcdef" turns the button
                // green, yet the presenter's case-sensitive equals still rejects that pair.
                if (mEt_change_password_current.getText( ).toString( ).length( ) >= 6 && mEt_change_password_current.getText( ).toString( ).length( ) <= 12
                        && mEt_change_password_repet.getText( ).toString( ).length( ) >= 6 && mEt_change_password_repet.getText( ).toString( ).length( ) <= 12
                        && s.length( ) >= 6 && s.length( ) <= 12
                        && mEt_change_password_repet.getText( ).toString( ).length( ) == s.length( )
                        && mEt_change_password_repet.getText( ).toString( ).equalsIgnoreCase(s.toString( ))
                ) {
                    mBt_change_password_confirm.setBackground(getResources( ).getDrawable(R.drawable.rectangle_bg_green_border_gray));
                } else {
                    mBt_change_password_confirm.setBackground(getResources( ).getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEt_change_password_repet.addTextChangedListener(new TextWatcher( ) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the other watcher with the roles swapped: s is now the repeat text,
                // and the new-password text is read from its field.
                if (mEt_change_password_current.getText( ).toString( ).length( ) >= 6 && mEt_change_password_current.getText( ).toString( ).length( ) <= 12
                        && mEt_change_password_normal.getText( ).toString( ).length( ) >= 6 && mEt_change_password_normal.getText( ).toString( ).length( ) <= 12
                        && s.length( ) >= 6 && s.length( ) <= 12
                        && mEt_change_password_normal.getText( ).toString( ).length( ) == s.length( )
                        && mEt_change_password_normal.getText( ).toString( ).equalsIgnoreCase(s.toString( ))
                ) {
                    mBt_change_password_confirm.setBackground(getResources( ).getDrawable(R.drawable.rectangle_bg_green_border_gray));
                } else {
                    mBt_change_password_confirm.setBackground(getResources( ).getDrawable(R.drawable.rectangle_bg_gray_border_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public ChangePassView createView() {
        return this;
    }

    @Override
    public String getCurrentPass() {
        // Text is returned unchanged with no trimming, so leading or trailing spaces count toward
        // the 6..12 length check.
        return mEt_change_password_current.getText( ).toString( );
    }

    @Override
    public String getRepetPass() {
        return mEt_change_password_repet.getText( ).toString( );
    }

    @Override
    public String getNewPass() {
        return mEt_change_password_normal.getText( ).toString( );
    }
}
