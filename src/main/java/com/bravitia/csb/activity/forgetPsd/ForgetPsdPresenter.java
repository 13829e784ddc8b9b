/*
 * Validates the phone number and SMS code read from ForgetPsdView, hands them to ForgetPsdModel,
 * and turns each server reply into either a toast with the server's errmsg or a BroadCast message
 * that ForgetPasswordActivity listens for. Both actions return silently when the model or the view
 * is not attached.
 */
package com.bravitia.csb.activity.forgetPsd;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.VerifyCode;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.utils.ToastUtils;

public class ForgetPsdPresenter extends BasePresenter<ForgetPsdModel,ForgetPsdView> {
    /**
     * 请求获取验证码
     */
    void request() {
        if (mModel == null || getView() == null) {
            return;
        }
        //获取手机号
        String phone = getView().getPhone();
        // Only an empty string is rejected; whitespace or a malformed number is still sent to the
        // server.
        if (TextUtils.isEmpty(phone)){
            ToastUtils.getInstance().showShortToast("手机号码不可为空!");
            return;
        }
        mModel.requestVerifyCode(phone, new CommonCallBack<VerifyCode>() {
            @Override
            public void receiveMsg(VerifyCode code) {
                // An errcode of 0 means success. Any other value shows the server's errmsg and
                // posts no message, so the activity's countdown never starts.
                if(code.getErrcode()==0){
                    ToastUtils.getInstance().showShortToast("发送成功");
                    BroadCast.getInstance()
                            .sendEmptyMsg("reset_verify_request_success");
                }else{
                    ToastUtils.getInstance().showShortToast(code.getErrmsg());
                }
            }
        });
    }

    /**
     * 验证校验短信验证码
     */
    void verify() {
        if (mModel == null || getView() == null) {
            return;
        }
        //获取验证短信
        String phone = getView().getPhone();
        // Both values are captured before the call, so the success bundle carries what was
        // submitted even if the fields change while the reply is pending.
        String verifyCode = getView().getVerifyCode();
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
            public void receiveMsg(VerifyCode code) {
                if(code.getErrcode()==0){
                    Bundle bundle = new Bundle();
                    bundle.putString("USERNAME", phone);
                    bundle.putString("VERIFY_CODE", verifyCode);
                    // The message name must match the case label in ForgetPasswordActivity, which
                    // adds more extras to this bundle before opening the reset screen.
                    BroadCast.getInstance().sendMsg("reset_verify_check_success", bundle);
                }else{
                    ToastUtils.getInstance().showShortToast(code.getErrmsg());
                }
            }
        });
    }


    @Override
    protected void onViewDestroy() {

    }

}
