/*
 * Drives the login screen by reading phone and password from the view and passing them to the
 * model. On a zero error code it stores the token, user id and mobile in preferences, writes the
 * user and members to the database, and starts local sync. For each member it then asks the server
 * for temperature alarms over Retrofit. Returned alarms are saved as uploaded; when both the
 * server and local lists are empty, four preset alarms are inserted and marked not uploaded. The
 * token must be stored before downloadAlarm runs, because downloadAlarm reads it back from
 * preferences.
 */
package com.bravitia.csb.activity.login;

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

/**
 * Presenter bound to LoginModel and LoginView through BasePresenter, which supplies mModel and
 * getView().
 */
public class LoginPresenter extends BasePresenter<LoginModel, LoginView> {
    @Override
    protected void onViewDestroy() {

    }

    void login() {
        // Does nothing unless both model and view are attached, so the animation starts only when
        // a request is really made; every callback path below ends it again.
        if (null != mModel && null != getView()) {
            getView().startAnim();
            String account = getView().getPhone();
            String password = getView().getPassword();
            mModel.checkAccount(account, password, new CommonCallBack<Login>() {
                @Override
                public void receiveMsg(Login info) {
                    // A null result only stops the animation, with no toast shown.
                    if (null == info) {
                        getView().endAnim();
                        return;
                    }
                    if (info.getErrcode() == 0) {
                        // 登录成功，保存用户信息
                        PreferencesUtils.putString("token", info.getData().getToken());
                        PreferencesUtils.putLong("accountId", info.getData().getUser_info().getUser_id());
                        PreferencesUtils.putString("user_mobile", info.getData().getUser_info().getUser_mobile());

                        Login.DataBean.UserInfoBean userInfoBean = info.getData().getUser_info();
                        DbManagers.getInstance().addUserInfo(userInfoBean);
                        List<Login.DataBean.UserInfoBean.UserMembersBean> membersList = info.getData().getUser_info().getUser_members();
                        DbManagers.getInstance().addMembers(membersList);
                        // 根据服务器Id，取测量提醒
                        for (Login.DataBean.UserInfoBean.UserMembersBean memberInfo : membersList) {
                            downloadAlarm(memberInfo.getMember_id());
                        }
                        // 同步本地的数据
                        LocalUploadAndDownload.getInstance().synLocalUser();
                        LocalUploadAndDownload.getInstance().synLocalMember();
                        ToastUtils.getInstance().showShortToast("登陆成功");
                        // Receivers registered for the login_success message learn of the login
                        // through this broadcast.
                        BroadCast.getInstance().sendEmptyMsg("login_success");
                    } else {
                        ToastUtils.getInstance().showShortToast(info.getErrmsg());
                    }
                    getView().endAnim();
                }
            });
        }
    }

    /**
     * Fetches one member's alarms using the stored token and the device id, and sends nothing when
     * no token is stored.
     */
    private void downloadAlarm(final long member_id) {
        String token = PreferencesUtils.getString("token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String phone_id = getIMEI();
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("member_id", String.valueOf(member_id));
        requestMap.put("phone_id", phone_id);
        HttpManager.getInstance().request().getAlarm(token, requestMap).enqueue(new Callback<GetAlarm>() {
            @Override
            public void onResponse(Call<GetAlarm> call, Response<GetAlarm> response) {
                // A missing body, a nonzero error code or a network failure leaves the local
                // alarms unchanged.
                if (response.body() == null) return;
                if (response.body().getErrcode() == 0) {
                    List<GetAlarm.DataBean.AlarmListBean> records = response.body().getData().getAlarm_list();
                    if (!records.isEmpty()) {
                        for (GetAlarm.DataBean.AlarmListBean bean : records) {
                            // Each server record is tagged with the requested member id and
                            // flagged as uploaded before it is stored.
                            bean.setMember_id(member_id);
                            bean.setUpload(true);
                            DbManagers.getInstance().addAlarm(bean);
                        }
                    } else {
                        // 服务器上没有数据且本地也没有数据时，添加默认值
                        List<GetAlarm.DataBean.AlarmListBean> localRecords = DbManagers.getInstance().queryAlarms(member_id);
                        // Defaults are added only when the local table also holds no alarms for
                        // this member, so existing local alarms are not duplicated.
                        if (localRecords.isEmpty()) {
                            addDefaultAlarms(member_id);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAlarm> call, Throwable t) {
            }
        });
    }

    /**
     * Inserts four preset alarms, each pairing a temperature threshold with an interval and alarm
     * tag 1, for example 37.4 with 28800.
     */
    public void addDefaultAlarms(long member_id) {
        addAlarm(member_id, "37.4", "28800", "1");
        addAlarm(member_id, "38.5", "14400", "1");
        addAlarm(member_id, "39.5", "1800", "1");
        addAlarm(member_id, "40.0", "1800", "1");
    }

    private void addAlarm(long member_id, String temperature, String interval, String alarm_tag) {
        String phone_id = getIMEI();
        GetAlarm.DataBean.AlarmListBean record = new GetAlarm.DataBean.AlarmListBean();
        // 客户端本地插入，提醒Id随机生成
        record.setAlarm_id(new Random().nextInt(100000));
        record.setMember_id(member_id);
        record.setPhone_id(phone_id);
        record.setTemperature(temperature);
        record.setAlarm_tag(alarm_tag);
        // The interval arrives as a string and is parsed here, so a non-numeric value would throw
        // NumberFormatException.
        record.setInterval(Integer.parseInt(interval));
        record.setUpload(false);
        DbManagers.getInstance().addAlarm(record);
    }

    /**
     * Returns the telephony device id, or an empty string when the id is null or the lookup
     * throws, such as a SecurityException without phone permission.
     */
    public String getIMEI() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null) imei = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
}
