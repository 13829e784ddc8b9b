/*
 * Holds app-wide static values. Storage paths are built from one root folder, and there are date
 * formats, help page addresses, screen request codes, and parallel arrays that pair drawable IDs
 * with bit-flag keys for nurse items and symptoms. The arrays line up by index: the nurse normal,
 * selected and key arrays each have seven entries, and the diagnose ones each have eight. Most
 * fields are non-final statics, so any code can reassign them at runtime.
 */
package com.bravitia.csb;

import android.os.Environment;

import java.text.SimpleDateFormat;

public class Constants {

    /**
     * The base height divided by the base width is 533.3333 / 320 ≈ 1.667, a 5:3 portrait
     * reference size.
     */
    public static final float NORMAL_WIDTH = 320f;                                                   //默认分辩率，屏幕适配基准值
    public static final float NORMAL_HEIGHT = 533.3333f;                                             //默认分辩率，屏幕适配基准值

    /**
     * The root path is computed once at class load and ends with a slash, so the subfolder paths
     * below append directly to it. Because those paths are concatenated during class
     * initialization, reassigning SD_FOLDER later leaves them pointing at the old root.
     */
    public static String SD_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IfeverCheck/";
    public static String SD_FOLDER_MEMBER_AVATAR = SD_FOLDER + "member/avatars/";
    public static String SD_FOLDER_DIAGNOSE_PICTURE = SD_FOLDER + "doctor/pictures/";
    public static String SD_FOLDER_DIAGNOSE_SOUND = SD_FOLDER + "doctor/sounds/";
    public static String SD_FOLDER_NURSE_PICTURE = SD_FOLDER + "nurse/pictures/";
    public static String SD_FOLDER_NURSE_SOUND = SD_FOLDER + "nurse/sounds/";
    /**
     * These two text file paths sit directly in the root folder, not in a subfolder.
     */
    public static String SD_FOLDER_HISTORY_TEMP = SD_FOLDER + "历史温度数据表.txt";
    public static String SD_FOLDER_HISTORY_TEMP_ALL = SD_FOLDER + "补齐历史温度数据表.txt";
    /**
     * These single shared SimpleDateFormat instances keep internal parse state and use the default
     * locale and time zone, so threads that use them at the same time must coordinate.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only the clause and policy pages have separate English addresses; the other pages have one
     * address each.
     */
    public static String CLAUSE_ADDRESS = "http://www.vendor.example/app/usage.html";             //使用条款
    public static String CLAUSE_ADDRESS_EN = "http://www.vendor.example/app/clause_en.html";      //使用条款-英文
    public static String POLICY_ADDRESS = "http://help.example/app/help.html";             //隐私政策
    public static String POLICY_ADDRESS_EN = "http://www.vendor.example/app/provicy_en.html";     //隐私政策-英文
    public static String FUNCTION_ADDRESS = "http://www.vendor.example/app/function.html";        //使用说明（功能介绍）
    public static String NOTIFICATION_ADDRESS = "http://www.vendor.example/app/note.html";        //重要符合
    public static String FEEDBACK_ADDRESS = "http://www.vendor.example/feedback/email";              //意见与反馈地址

    /**
     * These four guide addresses differ only in their query parameters, one general and three for
     * specific phone brands.
     */
    public static String GUARD_COMMON = "https://mp.weixin.qq.com/s?__biz=MzA4ODA1MTE2MA==&mid=2695493144&idx=1&sn=87e5fb7cf9403814aac0ebc7055f59c0&chksm=b56d4aaf821ac3b949272392c9ee7cd09cab491d34effed103063a26692e25eb5a2722d16259&mpshare=1&scene=1&srcid=0205VPqKrXx5sg4nNTDdAX6Y#rd";              //通用推送保活文档地址
    public static String GUARD_HUAWEI = "https://mp.weixin.qq.com/s?__biz=MzA4ODA1MTE2MA==&mid=2695493144&idx=2&sn=30bf04bfaab6a63c1f12732f3c6c5abb&chksm=b56d4aaf821ac3b99f51be943e8e618d87c89efb3757470c23e51e0d8178461e9b1142ceafa8&mpshare=1&scene=1&srcid=0205iiZBvc9f1L4hMlgcMbaY#rd";              //华为推送保活文档地址
    public static String GUARD_XIAOMI = "https://mp.weixin.qq.com/s?__biz=MzA4ODA1MTE2MA==&mid=2695493144&idx=4&sn=0eb2ccdbd81d44561bccc011772200d2&chksm=b56d4aaf821ac3b9399d7a9c38a042612bde2f88a0dfd24970598f96125b8d61b378c61e3970&mpshare=1&scene=1&srcid=0205USCuW7QHIx034Dt2POzj#rd";              //小米推送保活文档地址
    public static String GUARD_OPPO = "https://mp.weixin.qq.com/s?__biz=MzA4ODA1MTE2MA==&mid=2695493144&idx=3&sn=f23417515f05d35ea66192f4df37ed76&chksm=b56d4aaf821ac3b92de1f3608e8396c30fb75e4f85abc8a9f683a38270ef5545dc4e6ffb9f91&mpshare=1&scene=1&srcid=0205ZHJoayOIh1SIBZCv3Frb#rd";              //OPPO推送保活文档地址

    public static final int REQUEST_CODE = 100;                                                      //跨界面请求标识

    /**
     * The inner class is not static, but its fields are compile-time constants, so they are read
     * as Constants.StartActivityForResultCode.COUNTRY_CODE without any instance; 86 and 87 differ
     * so the two results can be told apart.
     */
    public class StartActivityForResultCode {
        public static final int COUNTRY_CODE = 86;
        public static final int ALARM_RING = 87;
    }

    /**
     * These two values tell the password screen which flow opened it, so they must stay distinct.
     */
    public static final int PASSWORD_UI_REGISTER = 1;                                                //跳转设置密码界面时，为注册时设置密码
    public static final int PASSWORD_UI_FORGET = 2;                                                  //跳转设置密码界面时，为忘记密码重设密码

    public static int[] ringIds = new int[]{R.raw.fushe};

    public static int[] nurseImgIds = new int[]{
            R.mipmap.tv,
            R.mipmap.water_full,
            R.mipmap.juice,
            R.mipmap.cool_treat_normal,
            R.mipmap.pil,
            R.mipmap.injection_normal,
            R.mipmap.pillbox};

    public static int[] nurseImgSelIds = new int[]{
            R.mipmap.tv_sel,
            R.mipmap.water_full_sel,
            R.mipmap.juice_sel,
            R.mipmap.cool_treat_enable,
            R.mipmap.pil_sel,
            R.mipmap.injection_enable,
            R.mipmap.pillbox_sel};

    /**
     * Each key is a distinct power of two, so several chosen items fit in one int by OR-ing keys.
     * For example, the first and third items give 1 | 4 = 5, a test is (value & key) != 0, and all
     * seven together give 127.
     */
    public static int[] nurseKeys = new int[]{1, 2, 4, 8, 16, 32, 64};

    public static int[] diagnoseImgIds = new int[]{
            R.mipmap.touyun_normal,
            R.mipmap.cough_normal,
            R.mipmap.yantong,
            R.mipmap.toutong,
            R.mipmap.nauseous,
            R.mipmap.sweat,
            R.mipmap.diarahea_normal,
            R.mipmap.stomache};

    public static int[] diagnoseImgSelIds = new int[]{
            R.mipmap.touyun_enable,
            R.mipmap.cough_enable,
            R.mipmap.yantong_sel,
            R.mipmap.toutong_sel,
            R.mipmap.nauseous_sel,
            R.mipmap.sweat_sel,
            R.mipmap.fuxie_sel,
            R.mipmap.stomache_sel};

    /**
     * There are eight keys up to 128, so every symptom together gives 255 and a full selection
     * fits in one byte.
     */
    public static int[] symptomKeys = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
}
