/*
 * Collects an email, a phone number and a message, and posts them to the server as feedback
 * through HttpManager's Retrofit service. Submitting stops early with a toast when there is no
 * network, when neither contact field is usable, or when the message is empty. Otherwise the
 * request runs asynchronously and the screen closes when the server returns a success code.
 */
package com.bravitia.csb.activity.menuleft;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.Feedback;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.et_feedback_email)
    EditText mEt_feedback_email;
    @ViewInject(R.id.et_feedback_phone)
    EditText mEt_feedback_phone;
    @ViewInject(R.id.et_feedback_content)
    EditText mEt_feedback_content;
    private StringBuffer sb;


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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event({R.id.iv_feedback_back, R.id.tv_feedback_commit})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_feedback_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_feedback_commit:
                commitFeedback();
                break;
        }
    }


    /**
     * The token is read before the network check and sent with the request as is; this method does
     * not check whether it is empty or missing.
     */
    private void commitFeedback() {
        //get the token from Preferences
        String accessToken = PreferencesUtils.getString("token");
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.feedback_fail_net));
            return;
        }

        String email = mEt_feedback_email.getText().toString();
        String phone = mEt_feedback_phone.getText().toString();

        // Only one contact method is required: input is rejected only when the email fails
        // Util.isEmail and the phone is also empty. Email "abc" with phone "" is rejected. Email
        // "abc" with phone "555" passes, and "abc" is still sent as the email. The phone is not
        // checked beyond being non-empty.
        if (!Util.isEmail(email) && TextUtils.isEmpty(phone)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.phone_or_email_wrong));
            return;
        }

        String content = mEt_feedback_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            mToast.showShortToast(mUtil.getStringResource(R.string.feedback_msg));
            return;
        }

        // All three fields are sent, with blank contact fields sent as empty strings. The keys
        // content, mobile and email are the field names in the request.
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("mobile", phone);
        map.put("email", email);

        HttpManager.getInstance().request().feedback(accessToken, map)
                .enqueue(new Callback<Feedback>() {
                    @Override
                    public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                        // A response with no body, such as a non-2xx reply from Retrofit, ends the
                        // callback without any message.
                        Feedback feedback = response.body();
                        if (feedback == null) return;
                        // An errcode of 0 means success. Any other code shows the server's errmsg
                        // and leaves the screen open with the entered text.
                        if (feedback.getErrcode() == 0) {
                            //提交成功后结束该界面
                            mToast.showLongToast(getString(R.string.feedback_success));
                            finishActivity(FeedbackActivity.this);
                        } else {
                            ToastUtils.getInstance().showShortToast(feedback.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<Feedback> call, Throwable t) {

                    }
                });
    }
}
