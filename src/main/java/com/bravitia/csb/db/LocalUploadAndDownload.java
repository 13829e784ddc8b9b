/*
 * Pushes records kept in the local database to the server and writes the server's answer back once
 * a request succeeds. Temperatures go one at a time: synLocalTemps hands the first pending record
 * to mHandler, whose reply handler marks it and calls synLocalTemps again, so the list drains as a
 * chain. Users, members and alarms are each scanned by their sync method, and every record not
 * flagged as uploaded gets its own request; a local picture is uploaded first and its returned URL
 * replaces the path. Replies update rows through DbManagers and may broadcast an event; failed
 * requests leave records unflagged for the next sync. The token field is set by synLocalMember and
 * synLocalAlarm and read later by the member and alarm requests.
 */
package com.bravitia.csb.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.EditAlarm;
import com.bravitia.csb.http.entity.EditMember;
import com.bravitia.csb.http.entity.EditUser;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.ReportTemp;
import com.bravitia.csb.http.entity.UploadImage;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 本地数据上传处理（单例）
 */

public class LocalUploadAndDownload {

    private Context mContext;
    private long mAccountId;
    private String phone;
    /**
     * Shared by the member and alarm paths: synLocalMember and synLocalAlarm overwrite it, and
     * uploadMember, uploadAlarm and downloadAlarm read it when they send, so they use whichever
     * token was stored last.
     */
    private String token;
    /**
     * Rebuilt by each uploadUser call; the editUser reply handler saves what this field holds when
     * the reply arrives, not a copy kept per call.
     */
    private Login.DataBean.UserInfoBean mUserInfoBean;
    private Login.DataBean.UserInfoBean.UserMembersBean mUserMembersBean;

    private LocalUploadAndDownload() {
        mContext = MyApplication.getInstance();

        // Read once when the singleton is built, so later changes to these preferences do not
        // reach these fields.
        mAccountId = PreferencesUtils.getLong("accountId", 0L);
        phone = PreferencesUtils.getString("user_mobile");
    }

    /**
     * Returns the one instance, created the first time SafeMode is initialized; the JVM's class
     * initialization makes that creation happen once even across threads.
     */
    public static LocalUploadAndDownload getInstance() {
        return LocalUploadAndDownload.SafeMode.uploadAndDownload;
    }

    public static class SafeMode {
        private static final LocalUploadAndDownload uploadAndDownload = new LocalUploadAndDownload();
    }
    /**
     * 同步温度信息
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 is the only message kind handled; msg.obj must be the LocalTempInfo that
            // synLocalTemps put there.
            switch (msg.what) {
                case 0:
                    // Reads the token from preferences for each record instead of using the shared
                    // field, so temperature reports do not depend on the member and alarm syncs.
                    String token = PreferencesUtils.getString("token");
                    final LocalTempInfo localTempInfo = (LocalTempInfo) msg.obj;
                    Map<String, Object> map = new HashMap<>();
                    map.put("member_id", localTempInfo.getMemberId());
                    map.put("device_id", localTempInfo.getSerialNum());
                    map.put("temperature", localTempInfo.getTemperature());
                    map.put("local_time", localTempInfo.getTimestamp());
                    // Gson turns the map into one JSON object and Arrays.toString wraps the
                    // one-element array in brackets, so an object {…} is sent as the JSON array
                    // text [{…}].
                    String data = new Gson().toJson(map);
                    String[] temps = new String[]{data};
                    HttpManager.getInstance().request().reportTemp(token, Arrays.toString(temps)).enqueue(new retrofit2.Callback<ReportTemp>() {
                        @Override
                        public void onResponse(Call<ReportTemp> call, Response<ReportTemp> response) {
                            // A null body or a non-zero errcode ends the chain here; the record
                            // stays pending until synLocalTemps is called again, and a failed call
                            // does the same.
                            if (response.body() == null) return;
                            if (response.body().getErrcode() == 0) {
                                // Marks this record by its id and only then asks for the next one,
                                // so each pending record is sent after the previous one succeeded.
                                DbManagers.getInstance().updateLocalTempInfo(localTempInfo.getId());
                                synLocalTemps();
                            }
                        }

                        @Override
                        public void onFailure(Call<ReportTemp> call, Throwable t) {

                        }
                    });
                    break;
            }

        }
    };

    /**
     * Starts or continues the chain: takes the first record queryLocalTempInfos(false) returns and
     * posts it to mHandler; a null or empty result ends the chain.
     */
    public void synLocalTemps() {
        List<LocalTempInfo> localTempInfos = DbManagers.getInstance().queryLocalTempInfos(false);
        if (localTempInfos == null || localTempInfos.isEmpty())
            return;
        final LocalTempInfo localTempInfo = localTempInfos.get(0);
        Message message = new Message();
        message.obj = localTempInfo;
        message.what = 0;
        // The 10 ms delayed message runs the request from the handler's message queue rather than
        // inside the caller, including when called from a reply handler.
        mHandler.sendMessageDelayed(message, 10);
    }

    /**
     * 同步本地用户信息
     */
    public void synLocalUser() {
        // Both the token and the stored mobile number are required; the mobile number is what
        // uploadUser sends as user_name.
        final String token = PreferencesUtils.getString("token");
        final String user_mobile = PreferencesUtils.getString("user_mobile");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(user_mobile))
            return;
        final List<Login.DataBean.UserInfoBean> userInfoBeans = DbManagers.getInstance().queryUserInfo();
        if (userInfoBeans == null)
            return;
        for (final Login.DataBean.UserInfoBean userInfoBean : userInfoBeans) {
            // Only records not yet flagged as uploaded are sent; each starts its own asynchronous
            // request, so replies can arrive in any order.
            if (!userInfoBean.isUpload()) {
                // user_logo holds either a local picture path or a value already usable on the
                // server; an existing file is uploaded first. It must not be null, since File's
                // constructor throws on null.
                File file = new File(userInfoBean.getUser_logo());
                if (file.exists()) {
                    // Sent as a multipart part named img with a generic binary type; the reply's
                    // data.url then replaces the local path.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    MultipartBody.Part part = MultipartBody.Part
                            .createFormData("img", file.getName(), requestBody);
                    HttpManager.getInstance().request().uploadImg(token, part).enqueue(new Callback<UploadImage>() {
                        @Override
                        public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                            UploadImage uploadImage = response.body();
                            // No body, no data or an empty URL stops here without calling
                            // uploadUser, so the record stays pending.
                            if (uploadImage == null || uploadImage.getData() == null) return;
                            String imgUrl = uploadImage.getData().getUrl();
                            if (TextUtils.isEmpty(imgUrl))
                                return;
                            uploadUser(imgUrl, user_mobile, userInfoBean, token);
                        }

                        @Override
                        public void onFailure(Call<UploadImage> call, Throwable t) {

                        }
                    });
                } else {
                    // No such file: the stored logo value is sent unchanged as user_logo.
                    uploadUser(userInfoBean.getUser_logo(), user_mobile, userInfoBean, token);
                }
            }
        }
    }

    /**
     * Sends the profile through editUser with sign, province, city and area blank; on errcode 0 it
     * stores a copy flagged as uploaded and broadcasts update_account_info.
     */
    private void uploadUser(final String imgUrl, String userName, final Login.DataBean.UserInfoBean userInfoBean, final String token) {
        Map<String, String> map = new HashMap<>();
        map.put("user_name", userName);
        map.put("user_nick_name", userInfoBean.getUser_nick_name());
        map.put("user_logo", imgUrl);
        map.put("user_email", userInfoBean.getUser_email());
        map.put("user_sign", "");
        map.put("user_province", "");
        map.put("user_city", "");
        map.put("user_area", "");

        // The saved copy keeps only id, name, nick name, logo and e-mail; other fields of the
        // local record are not carried over.
        mUserInfoBean = new Login.DataBean.UserInfoBean();
        mUserInfoBean.setUser_id(userInfoBean.getUser_id());
        mUserInfoBean.setUser_name(userName);
        mUserInfoBean.setUser_nick_name(userInfoBean.getUser_nick_name());
        mUserInfoBean.setUser_logo(imgUrl);
        mUserInfoBean.setUser_email(userInfoBean.getUser_email());
        HttpManager.getInstance().request().editUser(token, map).enqueue(new Callback<EditUser>() {
            @Override
            public void onResponse(Call<EditUser> call, Response<EditUser> response) {
                EditUser editUser = response.body();
                if (editUser == null) return;
                if (editUser.getErrcode() == 0) {
                    mUserInfoBean.setUpload(true);
                    DbManagers.getInstance().addUserInfo(mUserInfoBean);
                    BroadCast.getInstance().sendEmptyMsg("update_account_info");
                }
            }

            @Override
            public void onFailure(Call<EditUser> call, Throwable t) {

            }
        });
    }

    /**
     * 同步本地成员信息
     */
    public void synLocalMember() {
        // Stores the token in the shared field, where uploadMember reads it when it sends.
        token = PreferencesUtils.getString("token");
        if (TextUtils.isEmpty(token))
            return;
        final List<Login.DataBean.UserInfoBean.UserMembersBean> userMembersBeans = DbManagers.getInstance().queryMembers();
        if (userMembersBeans == null)
            return;
        for (final Login.DataBean.UserInfoBean.UserMembersBean userMembersBean : userMembersBeans) {
            if (!userMembersBean.isUpload()) {
                // Same picture rule as for users: an existing file is uploaded and its URL used,
                // otherwise member_logo is sent as stored.
                final File file = new File(userMembersBean.getMember_logo());
                if (file.exists()) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    MultipartBody.Part part = MultipartBody.Part
                            .createFormData("img", file.getName(), requestBody);
                    HttpManager.getInstance().request().uploadImg(token, part).enqueue(new Callback<UploadImage>() {
                        @Override
                        public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                            UploadImage uploadImage = response.body();
                            if (uploadImage == null || uploadImage.getData() == null) return;
                            String imgUrl = uploadImage.getData().getUrl();
                            if (TextUtils.isEmpty(imgUrl))
                                return;
                            uploadMember(userMembersBean, imgUrl);
                        }

                        @Override
                        public void onFailure(Call<UploadImage> call, Throwable t) {

                        }
                    });
                } else {
                    uploadMember(userMembersBean, userMembersBean.getMember_logo());
                }
            }
        }
    }

    /**
     * Sends a locally created member to the server, then replaces the local record with one keyed
     * by the id the server returns.
     */
    private void uploadMember(final Login.DataBean.UserInfoBean.UserMembersBean userMembersBean, String imgUrl) {
        final long memberId_old = userMembersBean.getMember_id();

        Map<String, String> map = new HashMap<>();
        // member_id always goes out as 0; the id to keep is taken from the reply's data.member_id.
        map.put("member_id", "0");
        map.put("member_logo", imgUrl);
        map.put("member_name", userMembersBean.getMember_name());
        map.put("member_sex", String.valueOf(userMembersBean.getMember_sex()));
        map.put("member_birth", String.valueOf(userMembersBean.getMember_birth()));

        // A local copy: the reply of one member must not fill in another member sent meanwhile.
        final Login.DataBean.UserInfoBean.UserMembersBean newMember = new Login.DataBean.UserInfoBean.UserMembersBean();
        newMember.setMember_logo(imgUrl);
        newMember.setMember_name(userMembersBean.getMember_name());
        newMember.setMember_sex(userMembersBean.getMember_sex());
        newMember.setMember_birth(userMembersBean.getMember_birth());
        HttpManager.getInstance().request().editMember(token, map).enqueue(new Callback<EditMember>() {
            @Override
            public void onResponse(Call<EditMember> call, Response<EditMember> response) {
                EditMember editMember = response.body();
                if (editMember == null) return;
                if (editMember.getErrcode() == 0) {
                    // The old row is deleted before the server copy is added, and alarms still
                    // keyed by the old id are then moved to the new one; e.g. a local member 5
                    // that the server numbers 1203 ends with its row and alarms under 1203.
                    DbManagers.getInstance().delMemberInfo(memberId_old);

                    // data.member_id arrives as a string and must parse as a long; parseLong
                    // throws NumberFormatException otherwise.
                    long memberId = Long.parseLong(editMember.getData().getMember_id());
                    newMember.setMember_id(memberId);
                    newMember.setUpload(true);
                    DbManagers.getInstance().addMember(newMember);
                    DbManagers.getInstance().updateAlarm(memberId_old, memberId);
                    BroadCast.getInstance().sendEmptyMsg("add_or_update_member_success");
                }
            }

            @Override
            public void onFailure(Call<EditMember> call, Throwable t) {

            }
        });
    }

    /**
     * 同步本地闹钟信息
     */
    public void synLocalAlarm() {
        // Stores the token in the shared field, which uploadAlarm and downloadAlarm read when they
        // send.
        token = PreferencesUtils.getString("token");
        if (TextUtils.isEmpty(token))
            return;
        // queryAlarms(-1L) supplies the list scanned here; each alarm not yet flagged as uploaded
        // is sent by its own request.
        final List<GetAlarm.DataBean.AlarmListBean> alarms = DbManagers.getInstance().queryAlarms(-1L);
        if (alarms != null) {
            for (final GetAlarm.DataBean.AlarmListBean alarm : alarms) {
                if (!alarm.isUpload())//未上传
                    uploadAlarm(alarm);
            }
        }
    }

    /**
     * Sends one alarm with alarm_id 0 under its member and phone; on errcode 0 the local row is
     * deleted and the member's list is fetched back, otherwise the server's errmsg is shown as a
     * toast.
     */
    private void uploadAlarm(final GetAlarm.DataBean.AlarmListBean alarm) {
        Map<String, String> map = new HashMap<>();
        // member_id is sent as stored locally, so an alarm whose member uploadMember has not yet
        // remapped goes out with the local id.
        map.put("member_id", String.valueOf(alarm.getMember_id()));
        map.put("phone_id", alarm.getPhone_id());
        map.put("alarm_id", "0");
        map.put("temperature", alarm.getTemperature());
        map.put("interval", String.valueOf(alarm.getInterval()));
        map.put("alram_tag", alarm.getAlarm_tag());

        HttpManager.getInstance().request().editAlarm(token, map).enqueue(new Callback<EditAlarm>() {
            @Override
            public void onResponse(Call<EditAlarm> call, Response<EditAlarm> response) {
                EditAlarm editAlarm = response.body();
                if (editAlarm == null) return;
                if (editAlarm.getErrcode() == 0) {
                    // Deleting before downloading means the entries fetched from the server take
                    // the place of this local row rather than sitting beside it.
                    DbManagers.getInstance().delAlarm(alarm.getMember_id(), alarm.getAlarm_id());
                    downloadAlarm(alarm);
                } else {
                    ToastUtils.getInstance().showShortToast(editAlarm.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<EditAlarm> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the alarm list for the member and phone of the alarm just uploaded and stores each
     * entry flagged as uploaded.
     */
    private void downloadAlarm(final GetAlarm.DataBean.AlarmListBean alarmListBean) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(alarmListBean.getMember_id()));
        map.put("phone_id", alarmListBean.getPhone_id());
        HttpManager.getInstance().request().getAlarm(token, map).enqueue(new Callback<GetAlarm>() {
            @Override
            public void onResponse(Call<GetAlarm> call, Response<GetAlarm> response) {
                GetAlarm getAlarm = response.body();
                if (getAlarm == null) return;
                if (getAlarm.getErrcode() == 0) {
                    List<GetAlarm.DataBean.AlarmListBean> alarmLists = getAlarm.getData().getAlarm_list();
                    if (alarmLists != null) {
                        for (GetAlarm.DataBean.AlarmListBean alarmList : alarmLists) {
                            // Each entry gets the local alarm's member id, so the stored rows
                            // belong to the member they were requested for.
                            alarmList.setMember_id(alarmListBean.getMember_id());
                            alarmList.setUpload(true);
                            DbManagers.getInstance().addAlarm(alarmList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAlarm> call, Throwable t) {

            }
        });
    }

}
