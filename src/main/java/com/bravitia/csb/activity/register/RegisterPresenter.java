/*
 * Validates the registration form and forwards it to the model, then reports outcomes through
 * toasts and BroadCast messages that RegisterActivity listens for.
 */
package com.bravitia.csb.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.VerifyCode;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.utils.ToastUtils;

public class RegisterPresenter extends BasePresenter<RegisterModel, RegisterView> {

    void request(){
        // Returns without a request or a toast when no model is set or no view is attached.
        if (mModel == null || getView() == null){
            return;
        }
        final String phone = getView().getPhone();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.getInstance().showShortToast("手机号码不可为空!");
            return;
        }

        mModel.requestVerifyCode(phone, new CommonCallBack<VerifyCode>() {
            @Override
            public void receiveMsg(VerifyCode data) {
                Log.i("RegisterLog", "RegisterModelImpl requestVerifyCode obj = " + data);
                // An errcode of 0 counts as success. Any other value shows the server's errmsg,
                // and the countdown is not started.
                if (data.getErrcode() == 0){
                    ToastUtils.getInstance().showShortToast("发送成功");
                    BroadCast.getInstance().sendEmptyMsg("register_verify_request_success");
                }else {
                    ToastUtils.getInstance().showShortToast(data.getErrmsg());
                }
            }
        });
    }

    void verify(){
        if (mModel == null || getView() == null){
            return;
        }
        final String phone = getView().getPhone();
        // Phone and code are captured before the call, so the bundle carries the values that were
        // checked even if the fields change while the request is pending.
        final String verifyCode = getView().getVerifyCode();

        if (TextUtils.isEmpty(phone)){
            ToastUtils.getInstance().showShortToast("手机号码不可为空!");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)){
            ToastUtils.getInstance().showShortToast("验证码不可为空!");
            return;
        }
        mModel.checkVerifyCode(phone, verifyCode, new CommonCallBack<VerifyCode>() {
            @Override
            public void receiveMsg(VerifyCode data) {
                if (data.getErrcode() == 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("USERNAME", phone);
                    bundle.putString("VERIFY_CODE", verifyCode);
                    // RegisterActivity adds the country code and screen mode to this bundle before
                    // opening the password screen.
                    BroadCast.getInstance().sendMsg("register_verify_check_success", bundle);
                }else {
                    ToastUtils.getInstance().showShortToast(data.getErrmsg());
                }
            }
        });
    }

    @Override
    protected void onViewDestroy() {

    }
}
