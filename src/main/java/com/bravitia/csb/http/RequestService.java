/*
 * Declares the server's HTTP API for Retrofit, which HttpManager turns into a proxy whose methods
 * build POST requests against the paths in HttpConstant, relative to baseUrl. Each method returns
 * an unsent Call, and nothing reaches the network until the caller executes or enqueues it. Most
 * endpoints send a form body plus the session token in a "token" header. The five registration,
 * login and code or password calls send no token. Three calls return the raw String body instead
 * of a Gson-parsed entity.
 */
package com.bravitia.csb.http;

import com.bravitia.csb.http.entity.CheckVersion;
import com.bravitia.csb.http.entity.DelAlarm;
import com.bravitia.csb.http.entity.DelMember;
import com.bravitia.csb.http.entity.DeviceGuarantee;
import com.bravitia.csb.http.entity.EditAlarm;
import com.bravitia.csb.http.entity.EditMember;
import com.bravitia.csb.http.entity.EditRecord;
import com.bravitia.csb.http.entity.EditUser;
import com.bravitia.csb.http.entity.Feedback;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.HistoryByDay;
import com.bravitia.csb.http.entity.LastTemp;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.MedicalRecordList;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.http.entity.ReportTemp;
import com.bravitia.csb.http.entity.ResetPwd;
import com.bravitia.csb.http.entity.TempList;
import com.bravitia.csb.http.entity.UploadImage;
import com.bravitia.csb.http.entity.VerifyCode;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface RequestService {

    /**
     * Registration sends no token. Retrofit throws IllegalArgumentException while building the
     * request if params is null or holds a null key or value. The reply comes back as raw text
     * through the scalars converter.
     */
    @FormUrlEncoded
    @POST(HttpConstant.regiest)
    Call<String> regiest(@FieldMap Map<String, String> params);

    /**
     * Same raw-String result as regiest, so the caller parses the reply text itself.
     */
    @FormUrlEncoded
    @POST(HttpConstant.Login)
    Call<String> login(@FieldMap Map<String, String> params);




    /**
     * Sending a code and checking it share the VerifyCode entity for their parsed replies.
     */
    @FormUrlEncoded
    @POST(HttpConstant.sendValidCode)
    Call<VerifyCode> sendValidCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(HttpConstant.checkValidCode)
    Call<VerifyCode> checkValidCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(HttpConstant.resetPwd)
    Call<ResetPwd> resetPwd(@FieldMap Map<String, String> params);

    /**
     * From here on the token travels in a header. Retrofit skips a null header value, so a null
     * token sends the request without the header rather than failing.
     */
    @FormUrlEncoded
    @POST(HttpConstant.editUser)
    Call<EditUser> editUser(@Header("token") String accessToken,@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(HttpConstant.editMember)
    Call<EditMember> editMember(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(HttpConstant.delMember)
    Call<DelMember> delMember(@Header("token") String accessToken,@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(HttpConstant.reportTemp)
    Call<ReportTemp> reportTemp(@Header("token") String accessToken,@Field("data_list") String json);

    @FormUrlEncoded
    @POST(HttpConstant.getHistoryByDay)
    Call<HistoryByDay> getHistoryByDay(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    /**
     * Sends a single member_id field, and Gson binds the reply to LastTemp.
     */
    @FormUrlEncoded
    @POST(HttpConstant.getMemberLastTemper)
    Call<LastTemp> getMemberLastTemper(@Header("token") String accessToken,@Field("member_id") String memberId);

    @FormUrlEncoded
    @POST(HttpConstant.editAlarm)
    Call<EditAlarm> editAlarm(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(HttpConstant.getAlarm)
    Call<GetAlarm> getAlarm(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(HttpConstant.delAlarm)
    Call<DelAlarm> delAlarm(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    /**
     * The form map carries whatever query parameters the caller sets, and the reply is bound to
     * TempList.
     */
    @FormUrlEncoded
    @POST(HttpConstant.getMemberTemperList)
    Call<TempList> getMemberTemperList(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    //上传图片时token作为表单字段提交
    @Multipart
    @POST(HttpConstant.uploadImg)
    Call<UploadImage> uploadImg(@Part("token") String accessToken,@Part MultipartBody.Part file);

    @Multipart
    @POST(HttpConstant.uploadAudio)
    Call<UploadImage> uploadAudio(@Header("token") String accessToken, @Part MultipartBody.Part file);

    //病历区
    @FormUrlEncoded
    @POST(HttpConstant.editMedicalRecord)
    Call<EditRecord> editMedicalRecord(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    //护理区
    @FormUrlEncoded
    @POST(HttpConstant.editNurseRecord)
    Call<EditRecord> editNurseRecord(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    //病历区列表
    @FormUrlEncoded
    @POST(HttpConstant.getMedicalRecordList)
    Call<MedicalRecordList> getMedicalRecordList(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    //护理区列表
    @FormUrlEncoded
    @POST(HttpConstant.getNurseRecordList)
    Call<NurseRecordList> getNurseRecordList(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    //更新检测
    @FormUrlEncoded
    @POST(HttpConstant.checkVersion)
    Call<CheckVersion> checkVersion(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    /**
     * Returns raw String like login, so the reply is not bound to an entity and the caller must
     * parse it.
     */
    @FormUrlEncoded
    @POST(HttpConstant.checkOTAVersion)
    Call<String> checkOTAVersion(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    //上报设备状态
    @FormUrlEncoded
    @POST(HttpConstant.reportDevice)
    Call<Feedback> reportDevice(@Header("token") String accessToken,@FieldMap Map<String, String> params);

    /**
     * Parsed into the same Feedback entity as reportDevice, so both calls read one response shape.
     */
    @FormUrlEncoded
    @POST(HttpConstant.feedback)
    Call<Feedback> feedback(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    //获取保修信息
    @FormUrlEncoded
    @POST(HttpConstant.getDeviceGuarantee)
    Call<DeviceGuarantee> getDeviceGuarantee(@Header("token") String accessToken, @FieldMap Map<String, String> params);

    //同步用户信息
    @FormUrlEncoded
    @POST(HttpConstant.syncUserInfo)
    Call<Login> syncUserInfo(@Header("token") String accessToken, @FieldMap Map<String, String> params);


}
