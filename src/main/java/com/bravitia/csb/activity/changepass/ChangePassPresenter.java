/*
 * Validates the three password fields read from the view and, when they pass, asks the model to
 * change the password for the mobile stored in preferences. A success shows a toast and sends a
 * "change_pass_success" broadcast, which the activity listens for to close itself. A server error
 * shows the server's own message.
 */
package com.bravitia.csb.activity.changepass;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.ResetPwd;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;

public class ChangePassPresenter extends BasePresenter<ChangePassModel, ChangePassView> {

    @Override
    protected void onViewDestroy() {

    }


     /**
      * Checks run in order and stop at the first failure: first the current and repeat lengths,
      * then the new length, then exact equality of new and repeat. The model is called only after
      * all of them pass. A null view or a null model makes the call do nothing.
      */
     void changePassConfirm() {
        final ChangePassView passView = getView();
        if (passView == null)
            return;
        String mobile = PreferencesUtils.getString("user_mobile");
        final String currentPassViewCurrentPass = passView.getCurrentPass();
        String newPassViewNewPass = passView.getNewPass();
        String repetPassViewRepetPass = passView.getRepetPass();

        if (!checkPass(currentPassViewCurrentPass) || !checkPass(repetPassViewRepetPass)) {
            ToastUtils.getInstance().showShortToast(MyApplication.getInstance().getString(R.string.current_password_wrong));
            return;
        }
        if (!checkPass(newPassViewNewPass)) {
            ToastUtils.getInstance().showShortToast(MyApplication.getInstance().getString(R.string.new_password_wrong));
            return;
        }

        if (!newPassViewNewPass.equals(repetPassViewRepetPass)) {
            ToastUtils.getInstance().showShortToast(MyApplication.getInstance().getString(R.string.change_password_new_wrong));
            return;
        }

        if (mModel != null) {
            mModel.checkPassword(mobile, currentPassViewCurrentPass, newPassViewNewPass, new CommonCallBack<ResetPwd>() {
                @Override
                public void receiveMsg(ResetPwd resetPwd) {
                    // An errcode of 0 means success; any other value shows the errmsg carried in
                    // the reply.
                    if (resetPwd.getErrcode() == 0) {
                        ToastUtils.getInstance().showShortToast(MyApplication.getInstance().getString(R.string.change_success));
                        BroadCast.getInstance().sendEmptyMsg("change_pass_success");
                    } else {
                        ToastUtils.getInstance().showShortToast(resetPwd.getErrmsg());
                    }
                }
            });
        }
    }

    /**
     * Accepts lengths 6 to 12 inclusive: "abcde" (5) fails, "abcdef" (6) passes, and a
     * 13-character entry fails.
     */
    private boolean checkPass(String passStr) {
        return passStr.length() >= 6 && passStr.length() <= 12;
    }
}
