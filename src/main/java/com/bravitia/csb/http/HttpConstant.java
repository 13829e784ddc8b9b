package com.bravitia.csb.http;

/**
 * @Description : http地址
 */

public class HttpConstant {

    //请求base地址; the setting csb.server (a Java system property) points it, and the other hosts, elsewhere
    public static final String baseUrl = System.getProperty("csb.server", "https://api.example");

    //注册 /App/v1_0/User/regiest
    public static final String regiest = "/App/v1_0/User/regiest";

    //登录 /App/v1_0/User/Login
    public static final String Login = "/App/v1_0/User/Login";

    //发送验证码 /App/v1_0/User/sendValidCode
    public static final String sendValidCode = "/App/v1_0/User/sendValidCode";

    //检测验证码 /App/v1_0/User/checkValidCode
    public static final String checkValidCode = "/App/v1_0/User/checkValidCode";

    //重置密码 /App/v1_0/User/resetPwd
    public static final String resetPwd = "/App/v1_0/User/resetPwd";

    //编辑个人资料 /App/v1_0/User/editUser
    public static final String editUser = "/App/v1_0/User/editUser";

    //编辑设备绑定信息 /App/v1_0/User/editMember
    public static final String editMember = "/App/v1_0/User/editMember";

    //删除设备绑定信息 /App/v1_0/User/delMember
    public static final String delMember = "/App/v1_0/User/delMember";

    //提交体温数据 /App/v1_0/Temperature/reportTemp
    public static final String reportTemp = "/App/v1_0/Temperature/reportTemp";

    //按天获取体温历史 /App/v1_0/Temperature/getHistoryByDay
    public static final String getHistoryByDay = "/App/v1_0/Temperature/getHistoryByDay";

    //获取成员最新体温 /App/v1_0/Temperature/getMemberLastTemper
    public static final String getMemberLastTemper = "/App/v1_0/Temperature/getMemberLastTemper";

    //获取成员体温列表 /App/v1_0/Temperature/getMemberTemperList
    public static final String getMemberTemperList = "/App/v1_0/Temperature/getMemberTemperList";

    //编辑警报 /App/v1_0/Temperature/editAlarm
    public static final String editAlarm = "/App/v1_0/Temperature/editAlarm";

    //获取警报 /App/v1_0/Temperature/getAlarm
    public static final String getAlarm = "/App/v1_0/Temperature/getAlarm";

    //删除警报 /App/v1_0/Temperature/delAlarm
    public static final String delAlarm = "/App/v1_0/Temperature/delAlarm";


    //上传图片 /App/v1_0/Common/uploadImg
    public static final String uploadImg = "/App/v1_0/Common/uploadImg";

    //上传音频 /App/v1_0/Common/uploadAudio
    public static final String uploadAudio = "/App/v1_0/Common/uploadAudio";

    //编辑/新增护理记录 /App/v1_0/NursingRecord/editRecord
    public static final String editNurseRecord = "/App/v1_0/NursingRecord/editRecord";

    //编辑/新增病历记录 /App/v1_0/MedicalRecord/editRecord
    public static final String editMedicalRecord = "/App/v1_0/MedicalRecord/editRecord";

    //获取病历记录 /App/v1_0/MedicalRecord/getRecordList
    public static final String getMedicalRecordList = "/App/v1_0/MedicalRecord/getRecordList";

    //获取护理记录 /App/v1_0/NursingRecord/getRecordList
    public static final String getNurseRecordList = "/App/v1_0/NursingRecord/getRecordList";

    //检测版本更新 /App/v1_0/Common/checkVersion
    public static final String checkVersion = "/App/v1_0/Common/checkVersion";

    //检测固件版本更新 /App/v1_0/Device/checkOTAVersion
    public static final String checkOTAVersion = "/App/v1_0/Device/checkOTAVersion";

    //上报设备状态 /App/v1_0/Device/reportDevice
    public static final String reportDevice = "/App/v1_0/Device/reportDevice";

    //提交意见反馈 /App/v1_0/Common/feedback
    public static final String feedback = "/App/v1_0/Common/feedback";

    //获取硬件保修情况  /App/v1_0/Device/getDeviceGuarantee
    public static final String getDeviceGuarantee = "/App/v1_0/Device/getDeviceGuarantee";

    //同步用户信息  /App/v1_0/User/syncUserInfo
    public static final String syncUserInfo = "/App/v1_0/User/syncUserInfo";


}
