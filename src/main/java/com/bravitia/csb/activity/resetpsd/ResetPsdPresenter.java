/*
 * Validates the password pair read from the view and then submits either a registration or a reset
 * through the model. A successful registration stores the token, user id and mobile in
 * preferences, writes the user and members to the database, fetches each member's alarms and
 * starts local sync. It then broadcasts "register_success". A successful reset broadcasts
 * "reset_psd_success"; the activity closes on either message. Members whose server alarm list
 * comes back empty and who have none stored locally get four default alarms. Server errors are
 * shown as a toast with their message.
 */
package com.bravitia.csb.activity.resetpsd;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.db.LocalUploadAndDownload;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.ResetPwd;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPsdPresenter extends BasePresenter<ResetPsdModel, ResetPsdView> {
    @Override
    protected void onViewDestroy() {

    }

    void register() {
        // Without a model or an attached view, nothing happens and no toast is shown.
        if (mModel == null || getView() == null) {
            return;
        }
        String username = getView().getPhone();
        String verifyCode = getView().getVerifyCode();
        String originalPsd = getView().getOriginalPsd();
        String repetPsd = getView().getRepetPsd();
        // Checks run in order (empty, mismatch, length), so only the first failure is shown; e.g.
        // "abc12" typed twice passes the first two and fails the length check at 5 characters.
        if (TextUtils.isEmpty(originalPsd) || TextUtils.isEmpty(repetPsd)) {
            ToastUtils.getInstance().showShortToast("密码输入不可为空!");
            return;
        }
        if (!originalPsd.equals(repetPsd)) {
            ToastUtils.getInstance().showShortToast("密码输入不一致!");
            return;
        }
        if (originalPsd.length() < 6 || originalPsd.length() > 18) {
            ToastUtils.getInstance().showShortToast("密码有效长度为6-18位!");
            return;
        }
        // The overlay is shown only once input passes; endAnim at the end of the callback hides it
        // for success and error alike.
        getView().startAnim();

        mModel.registerAndLogin(username, verifyCode, originalPsd, new CommonCallBack<Login>() {
            @Override
            public void receiveMsg(Login login) {
                if (login.getErrcode() == 0) {
                    //保持当前登录用户的token
                    PreferencesUtils.putString("token", login.getData().getToken());
                    PreferencesUtils.putLong("accountId", login.getData().getUser_info().getUser_id());
                    PreferencesUtils.putString("user_mobile", login.getData().getUser_info().getUser_mobile());

                    //存储登录的用户信息到数据库
                    Login.DataBean.UserInfoBean userInfo = login.getData().getUser_info();
                    DbManagers.getInstance().addUserInfo(userInfo);

                    //存储当前用户的成员到数据库
                    List<Login.DataBean.UserInfoBean.UserMembersBean> members = login.getData().getUser_info().getUser_members();
                    DbManagers.getInstance().addMembers(members);

                    //缓存警报信息
                    for (Login.DataBean.UserInfoBean.UserMembersBean bean : members) {
                        downloadAlarm(bean.getMember_id());
                    }

                    //同步
                    LocalUploadAndDownload.getInstance().synLocalUser();
                    LocalUploadAndDownload.getInstance().synLocalMember();
                    ToastUtils.getInstance().showShortToast("注册成功!");

                    // The activity's receiver answers this by opening HomeActivity and closing the
                    // screen.
                    BroadCast.getInstance().sendEmptyMsg("register_success");
                } else {
                    ToastUtils.getInstance().showShortToast(login.getErrmsg());
                }
                getView().endAnim();
            }
        });
    }

    void reset() {
        if (mModel == null || getView() == null) {
            return;
        }
        String username = getView().getPhone();
        String verifyCode = getView().getVerifyCode();
        String originalPsd = getView().getOriginalPsd();
        String repetPsd = getView().getRepetPsd();
        if (TextUtils.isEmpty(originalPsd) || TextUtils.isEmpty(repetPsd)) {
            ToastUtils.getInstance().showShortToast("密码输入不可为空!");
            return;
        }
        if (!originalPsd.equals(repetPsd)) {
            ToastUtils.getInstance().showShortToast("密码输入不一致!");
            return;
        }
        if (originalPsd.length() < 6 || originalPsd.length() > 18) {
            ToastUtils.getInstance().showShortToast("密码有效长度为6-18位!");
            return;
        }

        mModel.resetPsd(username, verifyCode, originalPsd, new CommonCallBack<ResetPwd>() {
            @Override
            public void receiveMsg(ResetPwd resetPwd) {
                if (resetPwd.getErrcode() == 0) {
                    ToastUtils.getInstance().showShortToast("重置成功!");
                    // The activity finishes when it receives this message.
                    BroadCast.getInstance().sendEmptyMsg("reset_psd_success");
                } else {
                    ToastUtils.getInstance().showShortToast(resetPwd.getErrmsg());
                }
            }
        });
    }

    private void downloadAlarm(long memberId) {
        //Token
        String token = PreferencesUtils.getString("token");
        // With no stored token, no request is made and the member gets no alarms, not even the
        // defaults.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        //设备唯一标识
        String imeiId = getIMEI();

        //请求数据
        Map<String, String> paramsMap = new HashMap<>();
        // The device id may be an empty string when getIMEI could not read it.
        paramsMap.put("member_id", String.valueOf(memberId));
        paramsMap.put("phone_id", imeiId);
        HttpManager.getInstance().request().getAlarm(token, paramsMap)
                .enqueue(new Callback<GetAlarm>() {

                    @Override
                    public void onResponse(Call<GetAlarm> call, Response<GetAlarm> response) {
                        // A null body, a non-zero errcode or a network failure leaves the database
                        // untouched.
                        if (response.body() != null && response.body().getErrcode() == 0) {
                            List<GetAlarm.DataBean.AlarmListBean> list = response.body().getData().getAlarm_list();
                            if (!list.isEmpty()) {
                                for (GetAlarm.DataBean.AlarmListBean bean : list) {
                                    // Server rows are tagged with the member and marked uploaded,
                                    // unlike the defaults, which addAlarm marks not uploaded.
                                    bean.setMember_id(memberId);
                                    bean.setUpload(true);
                                    DbManagers.getInstance().addAlarm(bean);
                                }
                            } else {
                                // Defaults are added only when both the server and the local store
                                // have nothing for this member, so an existing local set is not
                                // duplicated.
                                if (DbManagers.getInstance().queryAlarms(memberId).isEmpty()) {
                                    //添加默认警报铃声
                                    addDefaultAlarms(memberId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetAlarm> call, Throwable t) {

                    }
                });
    }

    /*
     * desc：添加默认的闹铃
     */
    public void addDefaultAlarms(long memberId) {
        // The intervals work out to 60*60*8 = 28800, 60*60*4 = 14400 and 60*30 = 1800 for the last
        // two. They are passed as strings and parsed back to int in addAlarm.
        addAlarm(memberId, "37.4", String.valueOf(60 * 60 * 8), "1");
        addAlarm(memberId, "38.5", String.valueOf(60 * 60 * 4), "1");
        addAlarm(memberId, "39.5", String.valueOf(60 * 30), "1");
        addAlarm(memberId, "40.0", String.valueOf(60 * 30), "1");
    }

    private void addAlarm(long memberId, String tempt, String time, String tag) {
        //设备唯一标识
        String imeiId = getIMEI();

        GetAlarm.DataBean.AlarmListBean alarmListBean = new GetAlarm.DataBean.AlarmListBean();
        // The id is drawn locally in the range 0 to 99999 rather than assigned by the server.
        alarmListBean.setAlarm_id(new Random().nextInt(100000));
        alarmListBean.setMember_id(memberId);
        alarmListBean.setPhone_id(imeiId);
        alarmListBean.setTemperature(tempt);
        alarmListBean.setAlarm_tag(tag);
        // parseInt throws on a non-numeric time; the only caller here always passes digit strings.
        alarmListBean.setInterval(Integer.parseInt(time));
        alarmListBean.setUpload(false);
        DbManagers.getInstance().addAlarm(alarmListBean);
    }

    //获取手机的唯一标识
    public String getIMEI() {
        // Any exception from the lookup, or a null device id, yields an empty string, so callers
        // never receive null.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }


}
