/*
 * Runs one member's home page for a Bluetooth thermometer: it scans for and connects to a device,
 * shows live readings as a wave gauge, a number and a coloured background, and falls back to the
 * member's latest server reading when no recent local record exists. Device and app events arrive
 * as broadcast actions in initBroadcast. The bundle-carrying actions are filtered by member id,
 * and they flip shared flags such as CONNECT_STATE and CLOUD_STATE, which showMemberTempInfo,
 * drawTempMsg and initAlarm read on each redraw. MyHandler runs the timed loops: time and member
 * sync, a per-minute upload of the highest reading, server polling, a once-a-second alarm
 * countdown and reminder checks. A history dump from the device is collected into a map, filled
 * minute by minute on a background task and written to the local database. When the server reports
 * a newer version, an OTA image is downloaded. setMember must run before the view is created;
 * otherwise the page opens in add-member mode.
 */
package com.bravitia.csb.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravitia.csb.Constants;
import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.MemberInfoActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.activity.menubottom.DiagnoseRecordActivity;
import com.bravitia.csb.activity.menubottom.FeverRecordActivity;
import com.bravitia.csb.activity.menubottom.RecentRemindActivity;
import com.bravitia.csb.activity.menubottom.alarm.AlarmDialogActivity;
import com.bravitia.csb.activity.menubottom.alarm.AlarmSetActivity;
import com.bravitia.csb.activity.menubottom.nurse.NurseRecordActivity;
import com.bravitia.csb.adapter.ScanBleDeviceAdapter;
import com.bravitia.csb.bluetooth.BluetoothManagers;
import com.bravitia.csb.bluetooth.BluetoothServices;
import com.bravitia.csb.bluetooth.entity.DeviceInfo;
import com.bravitia.csb.bluetooth.entity.TemperatureInfo;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.customview.RippleDiffusiionView;
import com.bravitia.csb.customview.tempview.TemperatureIndicateView;
import com.bravitia.csb.customview.tempview.TemperatureValueView;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.CurrentTempInfo;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.entity.LocalDateInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.entity.NurseRecordChild;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.ReadCookiesInterceptor;
import com.bravitia.csb.http.RequestService;
import com.bravitia.csb.http.WriteCookiesInterceptor;
import com.bravitia.csb.http.entity.DelMember;
import com.bravitia.csb.http.entity.DeviceGuarantee;
import com.bravitia.csb.http.entity.Feedback;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.LastTemp;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.OTAVersion;
import com.bravitia.csb.http.entity.ReportTemp;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.GpsUtil;
import com.bravitia.csb.utils.ListUtils;
import com.bravitia.csb.utils.LocationUtils;
import com.bravitia.csb.utils.NetworkUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SPUtilsBle;
import com.bravitia.csb.utils.SPUtilsNoClear;
import com.bravitia.csb.utils.SoundUtils;
import com.bravitia.csb.utils.TempUnitUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.dialog.HistoryDialog;
import com.google.gson.Gson;
import com.norvino.ota.OtaUpgradeActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 首页fragment
 */
@ContentView(R.layout.fragment_member_device)
public class MemberDeviceFragment extends BaseFragment {

    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult continues to
     * localScanOrEnterCloud only when this code comes back with RESULT_OK.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Request code for the coarse-location permission asked on every scan tap. The tap does not
     * wait for the user's answer before going on.
     */
    private final static int PERMISSION_REQ_CODE = 100;
    /**
     * Wave gauge whose progress drawTempCProgress and drawTempFProgress set on a 0 to 70 scale.
     * Its wave height also sets the height of the reading text in drawTempMsg.
     */
    @ViewInject(R.id.tvv_temp_value)
    TemperatureValueView mTvv_temp_value;
    /**
     * Scale background that shows the active unit and one marker per enabled alarm threshold.
     * initDataAndView and initAlarm add markers, and the reset_alarm and reset_alarm_toggle
     * actions clear them.
     */
    @ViewInject(R.id.tiv_bg)
    TemperatureIndicateView mTiv_bg;
    @ViewInject(R.id.riv_add_member)
    ImageView mRiv_add_member;
    @ViewInject(R.id.tv_member_name)
    TextView mTv_member_name;
    /**
     * Ripple shown only during the six-second scan window started by scanBluetoothAnim.
     */
    @ViewInject(R.id.rdv_scan_anim)
    RippleDiffusiionView mRdv_scan_anim;
    @ViewInject(R.id.iv_temp_unit)
    ImageView mIv_temp_unit;
    @ViewInject(R.id.iv_member_delete)
    ImageView mIv_member_delete;
    @ViewInject(R.id.iv_member_device)
    ImageView mIv_member_device;
    @ViewInject(R.id.tv_current_temp)
    TextView mTv_current_temp;
    /**
     * Page background. Its gradient runs from colorBase at the bottom to a top colour picked from
     * the temperature band or a fault state.
     */
    @ViewInject(R.id.rl_device_bg)
    RelativeLayout mRl_device_bg;
    @ViewInject(R.id.iv_member_cloud)
    ImageView mIv_member_cloud;
    @ViewInject(R.id.ll_member_function_right)
    LinearLayout mLl_member_function_right;
    /**
     * Overlay shown by startBluetoothLoading after a successful connect call. It is faded out by
     * drawTempMsg on the first redraw, or hidden by the 20-second watchdog in
     * interruptBluetoothLoading.
     */
    @ViewInject(R.id.ll_member_loading)
    LinearLayout mLl_member_loading;
    @ViewInject(R.id.iv_member_loading)
    ImageView mIv_member_loading;
    /**
     * Scan panel. drawTempMsg shows it only while not connected and only when a real member is
     * shown.
     */
    @ViewInject(R.id.rl_scan)
    RelativeLayout mRl_scan;
    @ViewInject(R.id.ll_member_function_bottom)
    LinearLayout mLl_member_function_bottom;
    @ViewInject(R.id.iv_member_clock)
    ImageView mIv_member_clock;
    /**
     * Shared scanner used to start and stop device scans and to check whether Bluetooth is on. Its
     * results return as the found_devices broadcast.
     */
    private BluetoothManagers mBluetoothManager;
    /**
     * Sends commands such as connect, unit, time, member and battery requests to a device
     * identified by MAC.
     */
    private BluetoothServices mBluetoothService;
    /**
     * Devices from the last found_devices broadcast. A row tap in the list dialog indexes into
     * this list, and interruptBluetoothLoading clears it once a connection attempt starts.
     */
    private List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
    //扫描设备连接标识（是否连续点击）
    private boolean START_CLICK = false;
    //当前连接成功状态
    private boolean CONNECT_STATE = false;
    //设备关机标识（低电后关机或用户关机）
    private boolean DEVICE_OFF_STATE = false;
    //云端对接返回数据标识
    private boolean CLOUD_STATE = false;
    //设备电量警报开关
    private boolean ALLOW_LOW_BATTERY_ALARM = true;
    //设备低温警报开关（连接状态后从低温变为高温）
    private boolean ALLOW_LOW_TEMP_ALARM = false;
    //设备是否在扫描状态
    private boolean IS_SCANNING = false;
    //设备从扫描到显示温度加载标识
    private boolean DEVICE_DATA_LOADING = false;
    //手动断开设备
    private boolean MANUAL_DISCONNECT = false;
    //被动断开设备
    private boolean AUTO_DISCONNDET = false;
    //更新/添加用户标识
    private boolean ADD_OR_UPDATE_MEMBER_FLAG = false;
    //OTA文件升级标识
    private boolean OTA = false;
    //设备本地温度状态消息
    private String tempMsg = "";
    //当前温度数值
    private double mCurrentTemp = 0;
    //历史温度数值
    private double mHistoryTemp;
    //最后一条有效历史温度
    private double lastHistoryTemp = 0;
    //当前温度数值单位（摄氏度或华氏度）
    private int mCurrentTempUnitNum = 0;
    //历史温度数值单位
    private int mHistoryTempUnitNum = 0;
    //当前设备电量状态
    private long mCurrentChargeBattery = 10;
    //当前用户信息
    private Login.DataBean.UserInfoBean.UserMembersBean mMemberInfo;
    //获取用户标识
    private long member_id = 20170927;
    //当前设备版本(硬件)
    private String mDeviceVersionName = "SW8.00";
    //当前设备版本（软件）
    private String mDeviceFirmwareVersionName = "";
    //设备连接成功后读取设备基本信息标识
    private boolean isDeviceVersionRead = false;
    //设备连接成功后读取设备固件信息标识
    private boolean isDeviceFirmwareVersionRead = false;
    //当前时间戳
    private String mCurrentTempTimeStamp;
    //当前时间标识
    private String mCurrentTempDateFlag;
    //当前时间ID
    private Long mCurrentTempRecordId;
    //当前最高温度
    private double mCurrentTempMaxValue;
    //缓存当前温度列表
    private List<Double> mCurrentTempList = new ArrayList<>();
    //缓存历史温度列表（新）
    private Map<String, Double> mHistoryMap = new LinkedHashMap<>();
    //缓存历史温度列表
    private Map<String, Double> mHistoryAllMap = new LinkedHashMap<>();
    //同步后的历史温度
    private List<Map<String, Double>> mHistoryTempList = new ArrayList<>();
    //当前连接设备MAC
    private String mChooseDeviceMac;
    //当前成功连接设备MAC
    private String mConnectingDeviceMac;
    //OTA升级设备MAC
    private String mOtaUpgradeDeviceMac;
    private long historyMemberId = 0;
    //设备序列号
    private String mDeviceSerialNum;
    private DisplayMetrics displayMetrics;
    //设备保修截止日期
    private String mDeviceDeadline;
    //是否已下发时间和当前用户到设备
    private boolean isSyn = false;
    //设备历史温度记录更新弹窗标识
    private boolean isShowHistoryDialog = false;
    //设备历史温度记录最近记录时间
    private String historyEndTime;
    /**
     * First key of the filtered history map. Together with historyEndTime it gives the span that
     * TempAsyncTask walks minute by minute.
     */
    private String historyStartTime;
    //重连标识
    private int START_CLICK_COUNT_DOWN = 0;
    //theme颜色
    private int colorBase = Color.rgb(3, 71, 120);
    /**
     * Band colours used by drawTempMsg as the top of the background gradient. color420 also marks
     * fault readings and the disconnected state.
     */
    private int color365 = Color.rgb(0, 156, 231);
    private int color370 = Color.rgb(67, 177, 73);
    private int color385 = Color.rgb(235, 97, 0);
    private int color420 = Color.rgb(255, 0, 0);
    /**
     * Last background drawable built. Each redraw replaces it.
     */
    private Drawable gradientBG;
    /**
     * Session token read from preferences in initDataAndView and sent with every server request in
     * this class.
     */
    private String token;
    private String user_mobile;
    /**
     * Copied from the stored connected-device record in initAlarm. The low-temperature alarm is
     * only checked while this is false, and showMemberTempInfo writes it back with the device
     * record.
     */
    private boolean lowAlarmToggle = false;
    /**
     * Replaced by queryAlarms and later by the sorted queryAlarmsOpen result. Index i here lines
     * up with index i in mAlarmList, and message 6 relies on that.
     */
    private List<GetAlarm.DataBean.AlarmListBean> mAlarmInfos;
    /**
     * Each map holds a single entry from a threshold to the next threshold, in the unit currently
     * shown. The top entry ends at 50 °C, or its Fahrenheit value.
     */
    private List<Map<Double, Double>> mAlarmList;  //警报实例列表
    private double alarmTemp = 0;   //首个警报阈值
    /**
     * Set to the matched range's upper bound minus 0.02 when an alarm fires, so a range of 38.5 to
     * 39.0 gives 38.98. getAlarmMsg compares the reading with it to choose between the crossing
     * text and the sustained text.
     */
    private double alarmHighTemp = 0;  //警报监测阈值
    /**
     * Seconds left before the next alarm check. Message 6 lowers it by one each second.
     */
    private int alarmCountDown = 0;    //警报倒计时
    /**
     * Set when a reading exceeds resetHighTemp. It lets initAlarm fire an alarm already marked as
     * rung once, then it is cleared.
     */
    private boolean resetHighAlarm = false;
    /**
     * Upper bound of the range matched at the last countdown expiry. initAlarm treats a reading
     * above it as a rise and allows a rung alarm to fire again, then restores 212.
     */
    private double resetHighTemp = 212;
    /**
     * Interval in seconds of the alarm currently counting down. Message 6 subtracts it when moving
     * to another range.
     */
    private int alarmInterval = 0;
    /**
     * Id of the alarm whose countdown is running; 0 means none. nextAlarmIntervalId holds the id
     * matched at the latest expiry, and equal ids mean the reading stayed in the same range.
     */
    private int alarmIntervalId = 0;
    private int nextAlarmIntervalId = 1;
    private List<GetAlarm.DataBean.AlarmListBean> mResetAlarmInfos;
    private int alarmIdFlag = 0;  //当前温度对应阈值警报列表中的数据标识
    /**
     * Becomes true once reportDevice gets error code 0. Until then message 3 calls reportDevice
     * again every minute.
     */
    private boolean isUploadActivate = false;
    private boolean vibrateToggle;
    private List<String> mRingList;
    /**
     * Created with the fragment, so it runs on the thread that constructs it. All delayed and
     * repeating work in this class goes through it, and onDestroy clears it.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * No presenter, view or model is supplied; this fragment does its work directly.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        mBluetoothManager = BluetoothManagers.getInstance();
        mBluetoothService = new BluetoothServices();
        // The listener is registered after the manager and service exist, because its handlers
        // call both. initDataAndView then reads member_id and mMemberInfo, which setMember must
        // have set beforehand.
        initBroadcast();
        initDataAndView();
        initRecentRemindAlarm();
    }

    /**
     * If the alarm sound is still playing, coming back to this page brings the alarm dialog to the
     * front again. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SoundUtils.getInstance().isAlarming()) {
            Intent intent = new Intent(getContext(), AlarmDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Must be called before onViewCreated, because initDataAndView uses member_id to choose
     * between add mode and member mode. A null argument throws here.
     */
    public void setMember(Login.DataBean.UserInfoBean.UserMembersBean memberInfo) {
        mMemberInfo = memberInfo;
        member_id = memberInfo.getMember_id();
    }

    @Event(value = {R.id.iv_temp_unit, R.id.iv_member_delete, R.id.tv_ble_start_scan, R.id.riv_add_member})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.tv_ble_start_scan:
                // The permission request is asynchronous. The rest of the tap runs straight away,
                // whatever the user answers.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQ_CODE);
                SoundUtils.getInstance().startVibrate();
                // With GPS off, the tap only opens the location settings and ends there. The user
                // has to tap again afterwards.
                if (!GpsUtil.isOPen(getContext())) {
                    GpsUtil.openGPS(getActivity());
                } else {
                    // START_CLICK blocks repeat taps until the scan window in scanBluetoothAnim
                    // ends or disconnectCloudState runs. START_CLICK_COUNT_DOWN is 30 for 30
                    // seconds after an unbind, and during that time a toast is shown instead of a
                    // scan.
                    if (!START_CLICK) {
                        if (START_CLICK_COUNT_DOWN > 0) {
                            mToast.showShortToast(getString(R.string.connect_error));
                        } else {
                            START_CLICK = true;
                            // With Bluetooth on, the scan-or-cloud choice is made now. Otherwise
                            // the system prompt appears and onActivityResult picks up on
                            // RESULT_OK.
                            if (mBluetoothManager.checkBluetoothState()) {
                                localScanOrEnterCloud();
                            } else {
                                Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(bleIntent, REQUEST_ENABLE_BT);
                            }
                        }
                    }
                }
                break;
            case R.id.riv_add_member:
                Intent riVIntent = new Intent(getActivity(), MemberInfoActivity.class);
                Bundle riVBundle = new Bundle();
                //添加或修改成员
                if (ADD_OR_UPDATE_MEMBER_FLAG) {
                    //添加用户
                    riVBundle.putSerializable("MEMBER_INFO", null);
                } else {
                    //修改成员信息
                    riVBundle.putSerializable("MEMBER_INFO", mMemberInfo);
                }
                riVIntent.putExtras(riVBundle);
                startActivity(riVIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_temp_unit:
                //温度单位转换
                if (CONNECT_STATE && !CLOUD_STATE) {
                    if (mBluetoothService != null) {
                        if (mCurrentTempUnitNum == 0) {
                            //摄氏度(C)—>华氏度（F）
                            if (mBluetoothService.synTempUnit(mChooseDeviceMac, ++mCurrentTempUnitNum)) {
                                TempUnitUtils.getInstance().convertUnitCtoF(member_id);
                                mToast.showShortToast(getResources().getString(R.string.convert_c_to_f));
                            }
                        } else {
                            //华氏度（F）->摄氏度(C)
                            if (mBluetoothService.synTempUnit(mChooseDeviceMac, --mCurrentTempUnitNum)) {
                                TempUnitUtils.getInstance().convertUnitFtoC(member_id);
                                mToast.showShortToast(getResources().getString(R.string.convert_f_to_c));
                            }
                        }
                    }
                } else {
                    if (mCurrentTempUnitNum == 0) {
                        //摄氏度(C)—>华氏度（F）
                        TempUnitUtils.getInstance().convertUnitCtoF(member_id);
                        mTiv_bg.setTemperatureUnit(++mCurrentTempUnitNum);
                        mCurrentTemp = TempUnitUtils.getInstance().convertValueCtoF(mCurrentTemp);
                        mToast.showShortToast(getResources().getString(R.string.convert_c_to_f));
                    } else {
                        //华氏度（F）->摄氏度(C)
                        TempUnitUtils.getInstance().convertUnitFtoC(member_id);
                        mTiv_bg.setTemperatureUnit(--mCurrentTempUnitNum);
                        mCurrentTemp = TempUnitUtils.getInstance().convertValueFtoC(mCurrentTemp);
                        mToast.showShortToast(getResources().getString(R.string.convert_f_to_c));
                    }
                    showMemberTempInfo();
                }
                break;
            case R.id.iv_member_delete:
                // The delete icon is hidden at once, and flag 3 in the confirm dialog carries out
                // the deletion.
                mIv_member_delete.setVisibility(View.GONE);
                SoundUtils.getInstance().startVibrate();
                createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.del_member), 3);
                break;
        }
    }

    @Event(value = {R.id.iv_member_device, R.id.iv_member_cloud, R.id.iv_member_clock})
    private void rightFunction(View view) {
        switch (view.getId()) {
            case R.id.iv_member_device:
                //解除绑定或OTA升级
                mBluetoothService.synLDE(mChooseDeviceMac, true);
                // OTA turns true only when downloadBin saves the image. OTA_DATE defaults to
                // today, so the first prompt shows. After a cancel in createOadDialog the stored
                // date moves three days ahead, and the prompt shows only on a day equal to it.
                if (OTA) {
                    //OTA_DATE为当日时提示升级
                    String odeDate = SPUtilsNoClear.getString(getActivity(), "OTA_DATE", DateTimeUtils.getCurrentDate());
                    if (DateTimeUtils.getCurrentDate().equals(odeDate)) {
                        createOadDialog(member_id, mConnectingDeviceMac);
                    } else {
                        createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.confirm_unbind_device), 1);
                    }
                } else {
                    createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.confirm_unbind_device), 1);
                }
                break;
            case R.id.iv_member_cloud:
                // Flag 2 asks to leave cloud mode through disconnectCloudState.
                createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.confirm_quit_cloud), 2);
                break;
            case R.id.iv_member_clock:
                //提醒
                Intent clockIntent = new Intent(getActivity(), RecentRemindActivity.class);
                Bundle clockBundle = new Bundle();
                clockBundle.putLong("MEMBER_ID", member_id);
                clockIntent.putExtras(clockBundle);
                startActivity(clockIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Event(value = {R.id.ll_alarm_set, R.id.ll_diagnose_record, R.id.ll_fever_record,R.id.ll_nurse_record})
    private void bottomFunction(View view) {
        // These rows sit in ll_member_function_bottom, which initDataAndView hides in add mode. So
        // mMemberInfo is set whenever they are tapped.
        Intent qIntent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_alarm_set:
                qIntent.setClass(mContext, AlarmSetActivity.class);
                // The alarm settings page receives the current connection state along with the
                // member id.
                bundle.putBoolean("CONNECT_STATE", CONNECT_STATE);
                bundle.putLong("MEMBER_ID", member_id);
                qIntent.putExtras(bundle);
                startActivity(qIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_diagnose_record:
                bundle.putInt("TYPE", 1);
                bundle.putLong("MEMBER_ID", member_id);
                bundle.putString("MEMBER_NAME", mMemberInfo.getMember_name());
                // The reading is passed as text in the current unit, for example "37.5". It is
                // "0.0" after a disconnect.
                bundle.putString("TEMP", mCurrentTemp + "");
                qIntent.putExtras(bundle);
                qIntent.setClass(mContext, DiagnoseRecordActivity.class);
                startActivity(qIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_fever_record:
                bundle.putLong("MEMBER_ID", member_id);
                bundle.putString("MEMBER_NAME", mMemberInfo.getMember_name());
                qIntent.putExtras(bundle);
                qIntent.setClass(mContext, FeverRecordActivity.class);
                startActivity(qIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_nurse_record:
                bundle.putInt("TYPE", 1);
                bundle.putLong("MEMBER_ID", member_id);
                bundle.putString("MEMBER_NAME", mMemberInfo.getMember_name());
                bundle.putString("TEMP", mCurrentTemp + "");
                qIntent.putExtras(bundle);
                qIntent.setClass(mContext, NurseRecordActivity.class);
                startActivity(qIntent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * Called only from message 3, once a minute while connected. It stores the minute's highest
     * reading locally, then reports it to the server with the phone's location.
     */
    private void uploadTemp() {
        //存本地
        mDbManagers.addNormalTempInfo(member_id,
                DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()),
                DateTimeUtils.getCurrentYMD(),
                mCurrentTempMaxValue,
                false);
        LocalTempInfo info = new LocalTempInfo();
        info.setMemberId(member_id);
        // The unit comes from the per-member setting. LocalTempInfo always holds Celsius, so a
        // Fahrenheit maximum is converted.
        int currentUnitNum = TempUnitUtils.getInstance().getCurrentUnitNum(member_id);
        if (currentUnitNum == 0) {
            info.setTemperature(mCurrentTempMaxValue);
        } else {
            info.setTemperature(TempUnitUtils.getInstance().convertValueFtoC(mCurrentTempMaxValue));
        }
        // The timestamp is stored in seconds, from the milliseconds divided by 1000.
        info.setTimestamp(DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()) / 1000);
        info.setCurrentDay(DateTimeUtils.getCurrentYMD());
        info.setSerialNum(mDeviceSerialNum);
        //获取位置信息
        Location location = LocationUtils.getInstance(getActivity()).showLocation();
        double lat = 0.0;
        double lon = 0.0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        //上报
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", String.valueOf(member_id));
        params.put("device_id", mDeviceSerialNum);
        // The limits 42 °C and 107.6 °F are the same point, since 42 × 1.8 + 32 = 107.6. Above
        // them the method returns, so neither the server report nor the LocalTempInfo row is
        // written.
        if (currentUnitNum == 0) {
            if (mCurrentTempMaxValue > 42) {
                return;
            }
            params.put("temperature", mCurrentTempMaxValue);
        } else {
            if (mCurrentTempMaxValue > 107.6) {
                return;
            }
            params.put("temperature", TempUnitUtils.getInstance().convertValueFtoC(mCurrentTempMaxValue));
        }
        //上传当前时间
        params.put("local_time", String.valueOf(DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()) / 1000));
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        Log.i("Simon", "params = " + params.toString());
        // Arrays.toString wraps the single JSON object in brackets, so the body is sent as
        // "[{...}]" text.
        String[] paramsArr = {new Gson().toJson(params)};
        HttpManager.getInstance().request().reportTemp(token, Arrays.toString(paramsArr)).enqueue(new Callback<ReportTemp>() {
            @Override
            public void onResponse(Call<ReportTemp> call, Response<ReportTemp> response) {
                ReportTemp entity = response.body();
                // A missing body is routed to onFailure, so the reading is still saved locally,
                // marked as not uploaded.
                if (entity == null) { onFailure(call, new HttpException(response)); return; }
                // Each outcome saves the same LocalTempInfo. Only error code 0 sets its upload
                // flag to true.
                if (entity.getErrcode() == 0) {
                    //存本地状态更新
                    info.setUpload(true);
                    DbManagers.getInstance().addLocalTempInfo(info);
                } else if (entity.getErrcode() == -10000) {
                    info.setUpload(false);
                    DbManagers.getInstance().addLocalTempInfo(info);
                    ToastUtils.getInstance().showShortToast(entity.getErrmsg());
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    info.setUpload(false);
                    DbManagers.getInstance().addLocalTempInfo(info);
                }
            }

            @Override
            public void onFailure(Call<ReportTemp> call, Throwable t) {
                info.setUpload(false);
                DbManagers.getInstance().addLocalTempInfo(info);
            }
        });
    }

    /**
     * Reports the connected device with the phone number, member id, location and device version.
     * Only error code 0 sets isUploadActivate. Failures are ignored, and message 3 retries the
     * next minute.
     */
    private void reportDevice() {
        //获取位置信息
        Location location = LocationUtils.getInstance(getActivity()).showLocation();
        double lat = 0.0;
        double lon = 0.0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", mDeviceSerialNum);
        params.put("phone_id", user_mobile);
        params.put("member_id", String.valueOf(member_id));
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        //OTA状态
        params.put("ota_v", "1");
        //硬件版本
        params.put("hard_v", mDeviceVersionName);
        HttpManager.getInstance().request().reportDevice(token, params).enqueue(new Callback<Feedback>() {
            @Override
            public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                Feedback feedback = response.body();
                if (feedback == null) return;
                if (feedback.getErrcode() == 0) {
                    isUploadActivate = true;
                }
            }

            @Override
            public void onFailure(Call<Feedback> call, Throwable t) {

            }
        });
    }

    private void downloadLastTemp() {
        // Reached through message 4 when the app uses the server reading instead of a local
        // device. While cloud mode holds, it polls again every 30 seconds.
        HttpManager.getInstance().request().getMemberLastTemper(token, String.valueOf(member_id)).enqueue(new Callback<LastTemp>() {
            @Override
            public void onResponse(Call<LastTemp> call, Response<LastTemp> response) {
                LastTemp lastTemp = response.body();
                if (lastTemp == null) { onFailure(call, new HttpException(response)); return; }
                if (lastTemp.getErrcode() == 0) {
                    // An empty server temperature ends cloud mode if it was on; otherwise it
                    // starts a local scan.
                    if (TextUtils.isEmpty(lastTemp.getData().getTemperature())) {
                        if (CLOUD_STATE) {
                            disconnectCloudState();
                        } else {
                            scanBluetoothAnim();
                        }
                    } else {
                        // Both flags go true, so drawTempMsg shows the cloud icon and hides the
                        // scan panel.
                        CONNECT_STATE = true;
                        CLOUD_STATE = true;
                        // US symbols keep the decimal point as '.' under any locale, so
                        // parseDouble accepts the text. For example, "37.456" becomes 37.46.
                        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));    //保留两位小数
                        double temp = Double.parseDouble(df.format(Double.parseDouble(lastTemp.getData().getTemperature())));
                        // The server value is handled as Celsius and converted only when the page
                        // shows Fahrenheit.
                        if (mCurrentTempUnitNum == 0) {
                            mCurrentTemp = temp;
                        } else {
                            mCurrentTemp = TempUnitUtils.getInstance().convertValueCtoF(temp);
                        }
                        // Stores mCurrentTempMaxValue, the last per-minute maximum, and not the
                        // value just read. The last argument is true here and false in uploadTemp,
                        // and localScanOrEnterCloud reads those records back.
                        mDbManagers.addNormalTempInfo(member_id,
                                DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()),
                                DateTimeUtils.getCurrentYMD(),
                                mCurrentTempMaxValue,
                                true);
                        showMemberTempInfo();
                        initAlarm();
                        // Reschedules this poll every 30 seconds. disconnectCloudState removes any
                        // pending message 4.
                        mHandler.sendEmptyMessageDelayed(4, 30000);
                    }
                } else {
                    ToastUtils.getInstance().showShortToast(lastTemp.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<LastTemp> call, Throwable t) {
                Log.i("Simon", "downloadLastTemp onFailure = " + t.getMessage());
                scanBluetoothAnim();
            }
        });
    }

    /**
     * Fetches the device's guarantee date into mDeviceDeadline, which showMemberTempInfo stores
     * with the device record. It is called when a connection attempt starts.
     */
    private void getDeviceGuarantee() {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", mDeviceSerialNum);
        HttpManager.getInstance().request().getDeviceGuarantee(token, params).enqueue(new Callback<DeviceGuarantee>() {
            @Override
            public void onResponse(Call<DeviceGuarantee> call, Response<DeviceGuarantee> response) {
                DeviceGuarantee deviceGuarantee = response.body();
                if (deviceGuarantee == null) { onFailure(call, new HttpException(response)); return; }
                if (deviceGuarantee.getErrcode() == 0) {
                    mDeviceDeadline = deviceGuarantee.getData().getDate();
                }
            }

            @Override
            public void onFailure(Call<DeviceGuarantee> call, Throwable t) {
                Log.i("Simon", "getDeviceGuarantee onFailure = " + t.getMessage());
            }
        });
    }

    private void initBroadcast() {
        // The callback without a bundle handles app-wide actions. The bundle overload handles
        // device actions, each tagged with a member id.
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String action) {
                switch (action) {
                    case "ota_upgrade":
                        // Opens the upgrade screen only once a device has been picked from the
                        // scan list, since mOtaUpgradeDeviceMac is set there.
                        if (!TextUtils.isEmpty(mOtaUpgradeDeviceMac)) {
                            Intent otaIntent = new Intent(mContext, OtaUpgradeActivity.class);
                            Bundle otaBundle = new Bundle();
                            otaBundle.putString("OTA_MAC", mOtaUpgradeDeviceMac);
                            otaIntent.putExtras(otaBundle);
                            startActivity(otaIntent);
                        }
                        break;
                    case "login_state_off":
                        //账号异地登陆
                        disconnectDeviceState();
                        //停止搜索设备
                        if (IS_SCANNING) {
                            // startScanBluetoothDevice with false is the stop call;
                            // scanBluetoothAnim starts it with true.
                            mBluetoothManager.startScanBluetoothDevice(member_id, false);
                        }
                        //扫描后账号异地登陆处理
                        mBluetoothService.closeConnectingDevice(mConnectingDeviceMac);
                        break;
                    case "reset_alarm_toggle":
                        // Clears the scale markers, then rebuilds the alarm ranges from the alarms
                        // still enabled.
                        mTiv_bg.clearAlertTemperatureIcon();
                        initAlarm();
                        break;
                    case "update_recent_remind_alarm":
                        // Runs the message-10 reminder check straight away.
                        mHandler.sendEmptyMessage(10);
                        break;
                }
            }

            @Override
            public void receiveMsg(String action, Bundle bundle) {
                // Several member pages may share this broadcast, so each page acts only on events
                // whose member_id equals its own.
                long mMemberId = bundle.getLong("member_id");
                if (mMemberId != member_id) {
                    return;
                }
                switch (action) {
                    case "disconnect_mac":
                        String disconnectMac = bundle.getString("disconnect_mac");
                        // Follows the same unbind sequence as flag 1 of the confirm dialog:
                        // synLDE, connectDevice with false, a 30-second scan lockout, then the
                        // disconnected state.
                        mBluetoothService.synLDE(disconnectMac, true);
                        if (member_id == mMemberId) {
                            // Sleeps 100 ms on the handler's thread between the two device
                            // commands.
                            SystemClock.sleep(100);
                            mBluetoothService.connectDevice(member_id, disconnectMac, false);
                            START_CLICK_COUNT_DOWN = 30;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    START_CLICK_COUNT_DOWN = 0;
                                }
                            }, START_CLICK_COUNT_DOWN * 1000);
                            disconnectDeviceState();
                        }
                        break;
                    case "open_led_mac":
                        String openLedMac = bundle.getString("open_led_mac");
                        long openMemberId = bundle.getLong("member_id");
                        if (member_id == openMemberId) {
                            mBluetoothService.synLDE(openLedMac, true);
                        }
                        break;
                    case "close_led_mac":
                        String closeLedMac = bundle.getString("close_led_mac");
                        long closeMemberId = bundle.getLong("member_id");
                        if (member_id == closeMemberId) {
                            mBluetoothService.synLDE(closeLedMac, false);
                        }
                        break;
                    case "current_temperature":
                        // The first report after a connect requests the device version and
                        // firmware version once each. The firmware reply leads on to
                        // downloadOtaFile.
                        if (!isDeviceVersionRead) {
                            if (mBluetoothService.synDeviceVersion(mChooseDeviceMac)) {
                                isDeviceVersionRead = true;
                            }
                        }
                        if (!isDeviceFirmwareVersionRead) {
                            if (mBluetoothService.synDeviceFirmwareVersion(mChooseDeviceMac)) {
                                isDeviceFirmwareVersionRead = true;
                            }
                        }
                        TemperatureInfo temperatureInfo = (TemperatureInfo) bundle.getSerializable("current_temperature");
                        // The device's own unit overrides the page unit. The per-member stored
                        // unit is then set to match it below.
                        mCurrentTemp = temperatureInfo.getTemperature();
                        mCurrentTempUnitNum = temperatureInfo.getUnit();
                        // A reading from 36 up to but not including 50 arms the low-temperature
                        // alarm in lowTempAlarm.
                        if (mCurrentTempUnitNum == 0) {
                            if (mCurrentTemp >= 36.0 && mCurrentTemp < 50.0) {
                                ALLOW_LOW_TEMP_ALARM = true;
                            }
                            TempUnitUtils.getInstance().convertUnitFtoC(member_id);
                            mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
                        } else {
                            if (mCurrentTemp >= TempUnitUtils.getInstance().convertValueCtoF(36.0) && mCurrentTemp < TempUnitUtils.getInstance().convertValueCtoF(50.0)) {
                                ALLOW_LOW_TEMP_ALARM = true;
                            }
                            mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
                            TempUnitUtils.getInstance().convertUnitCtoF(member_id);
                        }
                        // The device time in "yyyy-MM-dd HH:mm" form, plus ":00", is compared with
                        // the phone time. For example, 10:00 on the device and 10:04 on the phone
                        // differ by 240 s, which exceeds 200 s, so message 2 resends time and
                        // member after one second.
                        String deviceTempTime = getDeviceTempTime(temperatureInfo);
                        if ((DateTimeUtils.convertDateToMsec(DateTimeUtils.getCurrentTime()) - DateTimeUtils.convertDateToMsec(deviceTempTime + ":00")) > 200 * 1000) {
                            isSyn = false;
                            mHandler.sendEmptyMessageDelayed(2, 1000L);
                        }
                        // Readings that arrive while CONNECT_STATE is false are stored but not
                        // drawn, so a late report after a disconnect does not bring the display
                        // back.
                        if (CONNECT_STATE) {
                            showMemberTempInfo();
                        }
                        break;
                    case "battery_char":
                        // Below 50 the low-battery dialog opens once, with ring index 14.
                        // state_connected and localScanOrEnterCloud arm it again.
                        mCurrentChargeBattery = bundle.getLong("battery_char");
                        if (mCurrentChargeBattery < 50 && ALLOW_LOW_BATTERY_ALARM) {
                            ALLOW_LOW_BATTERY_ALARM = false;
                            createAlarmDialog(getResources().getString(R.string.battery_low_before) + mDeviceSerialNum + getResources().getString(R.string.battery_low_after), 14, vibrateToggle);
                        }
                        break;
                    case "reset_alarm":
                        // Clears the markers, the countdown state and all rung marks in the
                        // database, then rebuilds the alarms from scratch.
                        if (mMemberId == member_id) {
                            mTiv_bg.clearAlertTemperatureIcon();
                            alarmHighTemp = 0.0;
                            alarmInterval = 0;
                            alarmIntervalId = 0;
                            mDbManagers.updateAlarmWhetherRingAll(member_id);
                            initAlarm();
                        }
                        break;
                    case "history_temperature":
                        TemperatureInfo historyInfo = (TemperatureInfo) bundle.getSerializable("history_temperature");
                        mHistoryTempUnitNum = historyInfo.getUnit();
                        mHistoryTemp = historyInfo.getTemperature();
                        String historyTime = getDeviceTempTime(historyInfo);
                        // A time containing "3000" is not stored; it marks the end of the dump and
                        // is handled below.
                        if (!historyTime.contains("3000")) {
                            // Fahrenheit history is converted to Celsius with two decimals,
                            // rounding half up, and clamped at 0. For example, 99.5 °F gives 67.5
                            // / 1.8 = 37.50.
                            if (mHistoryTempUnitNum == 1) {
                                mHistoryTemp = new BigDecimal((mHistoryTemp - 32) / 1.8).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                if (mHistoryTemp < 0.00) {
                                    mHistoryTemp = 0.00;
                                }
                            }
                            // Times containing "2000" are dropped. The same minute overwrites its
                            // earlier value, and the insertion order is kept for
                            // saveHistoryTempToMember.
                            if (!historyTime.contains("2000")) {
                                mHistoryMap.put(historyTime, mHistoryTemp);
                                lastHistoryTemp = mHistoryTemp;
                            }
                        }
                        Log.i("Simon", "historyTime = " + historyTime + "  " + mHistoryTemp+"  "+mHistoryMap.size());
                        // Five seconds after the end marker, the last valid value is copied to the
                        // current minute and the history is saved.
                        if (historyTime.contains("3000")) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //同步最后一条数据（设备关机最后一分钟并未记录）
                                    mHistoryMap.put(DateTimeUtils.getCurrentYMDHM(), lastHistoryTemp);
                                    mBluetoothService.readMember();
                                    //获取最后一次连接会员ID
                                    long hMemberId = SPUtilsBle.getLong(getActivity(), mChooseDeviceMac);
                                    if (member_id == hMemberId) {
                                        saveHistoryTempToMember(member_id);
                                    } else {
                                        // The choice dialog opens only once per connection, since
                                        // state_connected resets the flag. HistoryDialog answers
                                        // with save_history_temp.
                                        if (!isShowHistoryDialog) {
                                            isShowHistoryDialog = true;
                                            createMemberTempDialog(hMemberId);
                                        }
                                    }

                                }
                            }, 5000L);
                        }
                        break;
                    case "save_history_temp":
                        // Only this page, which read the history, gets here; it saves it under the member picked.
                        long CURRENT_MEMBER_ID = bundle.getLong("CHOOSED_MEMBER_ID");
                        try {
                            saveHistoryTempToMember(CURRENT_MEMBER_ID);
                        } catch (Exception e) {
                            Log.i("Simon", "  = " + e.getMessage());
                        }
                        break;
                    case "state_connected":
                        // A fresh connection clears the off flag and arms the battery alarm again.
                        // An open alarm dialog, such as one from a drop, is closed. After 5
                        // seconds, time sync (message 2) and the per-minute upload (message 3)
                        // start.
                        CONNECT_STATE = true;
                        DEVICE_OFF_STATE = false;
                        ALLOW_LOW_BATTERY_ALARM = true;
                        isShowHistoryDialog = false;
                        if (ActivityCollector.isActivityExist(AlarmDialogActivity.class)) {
                            BroadCast.getInstance().sendEmptyMsg("close_alarm");
                        }
                        mHandler.sendEmptyMessageDelayed(2, 5000);
                        mHandler.sendEmptyMessageDelayed(3, 5000);
                        break;
                    case "state_disconnected":
                        CONNECT_STATE = false;
                        mCurrentTemp = 0.0;
                        // The member id is saved under the device MAC so a later history dump can
                        // tell which member it belongs to.
                        SPUtilsBle.putLong(getActivity(), mConnectingDeviceMac, member_id);
                        // Removing message 3 stops the per-minute upload loop, and the display is
                        // redrawn 2 seconds later.
                        mHandler.removeMessages(3);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawTempMsg();
                            }
                        }, 2000L);
                        mDbManagers.delConnectDevice(mConnectingDeviceMac);
                        // A drop that was neither requested nor caused by the device switching off
                        // raises the connection-break alarm. It also sets AUTO_DISCONNDET, so the
                        // next scan closes the stale connection first.
                        if (!MANUAL_DISCONNECT && !DEVICE_OFF_STATE) {
                            AUTO_DISCONNDET = true;
                            createAlarmDialog(mMemberInfo.getMember_name() + getResources().getString(R.string.connect_break), 0, vibrateToggle);
                        } else {
                            disconnectDeviceState();
                            mBluetoothService.closeConnectingDevice(mConnectingDeviceMac);
                            mHandler.removeMessages(6);
                        }
                        break;
                    case "found_devices":
                        // Each scan result replaces the list. The dialog is shown only when at
                        // least one device was found.
                        mDeviceInfoList = (ArrayList) bundle.getSerializable("found_devices");
                        if (mDeviceInfoList == null || mDeviceInfoList.isEmpty()) {
                            mToast.showShortToast(getResources().getString(R.string.no_device_available));
                        } else {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scan_ble_device_list, null);
                            ListView lvScanBle = (ListView) view.findViewById(R.id.lv_scan_ble);
                            view.findViewById(R.id.bt_scan_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm requires a tapped row, because only a row tap sets
                                    // mChooseDeviceMac.
                                    if (TextUtils.isEmpty(mChooseDeviceMac)) {
                                        mToast.showShortToast(getResources().getString(R.string.no_divice));
                                    } else {
                                        interruptBluetoothLoading();
                                        mDialog.exitDialog();
                                    }
                                }
                            });
                            view.findViewById(R.id.bt_scan_cancle).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel clears the picked device, so a later confirm would be
                                    // refused.
                                    mChooseDeviceMac = "";
                                    mDeviceSerialNum = "";
                                    mDialog.exitDialog();
                                }
                            });
                            ScanBleDeviceAdapter scanBleDeviceAdapter = new ScanBleDeviceAdapter(getActivity(), mDeviceInfoList, new CommonCallBack<Integer>() {

                                @Override
                                public void receiveMsg(Integer msg) {
                                    // A row tap stores the same MAC in three fields: the one
                                    // commands are sent to, the one used to close or remember the
                                    // connection, and the one used for OTA.
                                    if (mDeviceInfoList != null && mDeviceInfoList.size() > 0) {
                                        DeviceInfo deviceInfo = mDeviceInfoList.get(msg);
                                        mChooseDeviceMac = deviceInfo.getMac();
                                        mConnectingDeviceMac = mChooseDeviceMac;
                                        mOtaUpgradeDeviceMac = mChooseDeviceMac;
                                        mDeviceSerialNum = deviceInfo.getSerialNum();
                                    }
                                }
                            });
                            lvScanBle.setAdapter(scanBleDeviceAdapter);
                            scanBleDeviceAdapter.notifyDataSetChanged();
                            if (mDeviceInfoList == null || mDeviceInfoList.isEmpty()) {
                            } else {
                                mDialog.createDialog(getActivity(), view, Gravity.CENTER, 0.75, 0.6);
                            }
                        }
                        break;
                    case "device_version":
                        // This value is sent with reportDevice and compared with the server
                        // version in downloadOtaFile.
                        mDeviceVersionName = bundle.getString("device_version");
                        break;
                    case "firmware_device_version":
                        // The firmware version becomes the query parameter of the OTA check
                        // started right after.
                        mDeviceFirmwareVersionName = bundle.getString("firmware_device_version");
                        //检测发布的OTA升级文件版本信息
                        downloadOtaFile();
                        break;
                }
            }
        });
    }

    private void initDataAndView() {
        // The token and phone number are read once, when the view is created.
        token = PreferencesUtils.getString("token");
        user_mobile = PreferencesUtils.getString("user_mobile");
        // The field's initial value remains only if setMember never ran. In that case the page
        // becomes an add-member tile with its device and function areas hidden.
        if (member_id == 20170927) {
            ADD_OR_UPDATE_MEMBER_FLAG = true;
            mTv_member_name.setText(getResources().getString(R.string.add_member));
            mRiv_add_member.setImageResource(R.mipmap.add_user);
            mLl_member_function_right.setVisibility(View.GONE);
            mRl_scan.setVisibility(View.GONE);
            mLl_member_function_bottom.setVisibility(View.GONE);
        } else {
            ADD_OR_UPDATE_MEMBER_FLAG = false;
            mTv_member_name.setText(mMemberInfo.getMember_name());
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(DensityUtil.dip2px(12))
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.account_pic)
                    .setFailureDrawableId(R.mipmap.account_pic)
                    .build();
            x.image().bind(mRiv_add_member, mMemberInfo.getMember_logo(), imageOptions);
        }
        if (CONNECT_STATE) {
            mRl_scan.setVisibility(View.GONE);
        }
        // A long press shows the delete icon for 5 seconds, and only for a real member.
        mRiv_add_member.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ADD_OR_UPDATE_MEMBER_FLAG) {
                    mIv_member_delete.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIv_member_delete.setVisibility(View.GONE);
                        }
                    }, 5000L);
                }
                return true;
            }
        });
        // The language flag picks Celsius when true and Fahrenheit when false, overwriting the
        // member's stored unit each time the view is created.
        if (MyApplication.language) {
            TempUnitUtils.getInstance().convertUnitFtoC(member_id);
        } else {
            TempUnitUtils.getInstance().convertUnitCtoF(member_id);
        }
        mCurrentTempUnitNum = TempUnitUtils.getInstance().getCurrentUnitNum(member_id);
        // Message 1 starts the reminder loop and message 5 draws the gauge with the starting
        // values.
        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(5);

        mAlarmInfos = DbManagers.getInstance().queryAlarms(member_id);
        // Markers are drawn for alarms tagged "1" even while disconnected, whereas initAlarm
        // builds ranges only when connected.
        if (mAlarmInfos != null && mAlarmInfos.size() > 0) {
            for (GetAlarm.DataBean.AlarmListBean alarmInfo : mAlarmInfos) {
                if (alarmInfo.getAlarm_tag().equals("1")) {
                    mTiv_bg.addAlertTemperature(Float.parseFloat(alarmInfo.getTemperature()));
                }
            }
        }
        //获取警报铃声资源数组
        mRingList = Arrays.asList(getResources().getStringArray(R.array.alarm_ring));
        // Starts the message-10 check at once.
        mHandler.sendEmptyMessage(10);
    }

    private void initAlarm() {
        // Does nothing while disconnected. It runs on every redraw through drawTempMsg, so each
        // new reading is checked against the ranges.
        if (!CONNECT_STATE) return;
        int currentUnitNum = TempUnitUtils.getInstance().getCurrentUnitNum(member_id);
        mAlarmInfos = mDbManagers.queryAlarmsOpen(member_id);
        if (null == mAlarmInfos) {
            return;
        }
        // After sorting, each range runs from one threshold to the next. For example, thresholds
        // 37.5, 38.5 and 39.0 give the ranges [37.5, 38.5), [38.5, 39.0) and [39.0, 50.0).
        Collections.sort(mAlarmInfos);
        mAlarmList = new ArrayList<>();
        if (mCurrentTempUnitNum == 0) {
            for (int j = 0; j < mAlarmInfos.size(); j++) {
                mTiv_bg.addAlertTemperature(Float.parseFloat(mAlarmInfos.get(j).getTemperature()));
                Map<Double, Double> alarm = new HashMap<>();
                if (j == mAlarmInfos.size() - 1) {
                    alarm.put(Double.parseDouble(mAlarmInfos.get(j).getTemperature()), 50.00);
                } else {
                    alarm.put(Double.parseDouble(mAlarmInfos.get(j).getTemperature()), Double.parseDouble(mAlarmInfos.get(j + 1).getTemperature()));
                }
                mAlarmList.add(alarm);
            }
        } else {
            // For Fahrenheit both ends of each range are converted. The markers still use the
            // stored Celsius strings.
            for (int j = 0; j < mAlarmInfos.size(); j++) {
                mTiv_bg.addAlertTemperature(Float.parseFloat(mAlarmInfos.get(j).getTemperature()));
                Map<Double, Double> alarm = new HashMap<>();
                if (j == mAlarmInfos.size() - 1) {
                    alarm.put(TempUnitUtils.getInstance().convertValueCtoF(Double.parseDouble(mAlarmInfos.get(j).getTemperature())),
                            TempUnitUtils.getInstance().convertValueCtoF(50.00));
                } else {
                    alarm.put(TempUnitUtils.getInstance().convertValueCtoF(Double.parseDouble(mAlarmInfos.get(j).getTemperature())),
                            TempUnitUtils.getInstance().convertValueCtoF(Double.parseDouble(mAlarmInfos.get(j + 1).getTemperature())));
                }
                mAlarmList.add(alarm);
            }
        }
        for (int i = 0; i < mAlarmList.size(); i++) {
            Map<Double, Double> alarm = mAlarmList.get(i);
            for (Map.Entry<Double, Double> entry : alarm.entrySet()) {
                // A reading fires a range only if it lies at or above the lower bound and below
                // the upper bound, and only if that alarm is tagged "1".
                if (mCurrentTemp >= entry.getKey() && mCurrentTemp < entry.getValue()
                        && mAlarmInfos.get(i).getAlarm_tag().equals("1")) {
                    if (mCurrentTemp > resetHighTemp) {
                        resetHighAlarm = true;
                    }
                    // An alarm already marked as rung is skipped, unless the reading rose past
                    // resetHighTemp. That exception is used once, and resetHighTemp is then
                    // restored to 212.
                    if (mAlarmInfos.get(i).isAlarmRing() && !resetHighAlarm) {
                        continue;
                    } else {
                        resetHighAlarm = false;
                        resetHighTemp = 212;
                    }
                    if (!CLOUD_STATE) {
                        // synLDE is sent to the device only in device mode; cloud mode has no
                        // device to address.
                        mBluetoothService.synLDE(mChooseDeviceMac, true);
                    }
                    createAlarmDialog(getAlarmMsg(i, entry, mAlarmInfos), 0, vibrateToggle);
                    alarmHighTemp = entry.getValue() - 0.02;
                    mDbManagers.updateAlarmWhetherRing(mAlarmInfos.get(i).getAlarm_id(), true);
                    //设置警报铃声状态
                    for (GetAlarm.DataBean.AlarmListBean data : mAlarmInfos) {
                        // Alarms at or below the reading are marked rung and the rest are cleared.
                        // With thresholds 37.5, 38.5 and 39.0 and a reading of 38.7, the first two
                        // are rung and the third is not.
                        if (Double.parseDouble(data.getTemperature()) <= mCurrentTemp) {
                            mDbManagers.updateAlarmWhetherRing(data.getAlarm_id(), true);
                        } else {
                            mDbManagers.updateAlarmWhetherRing(data.getAlarm_id(), false);
                        }
                    }
                    // The countdown takes the matched alarm's interval in seconds, and message 6
                    // lowers it once per second. Message 6 removes its own pending copies, so
                    // repeated starts do not tick twice.
                    alarmCountDown = mAlarmInfos.get(i).getInterval();
                    alarmInterval = mAlarmInfos.get(i).getInterval();
                    alarmIntervalId = mAlarmInfos.get(i).getAlarm_id();
                    mHandler.sendEmptyMessage(6);
                }
            }

        }
        // With a stored device record, the low-temperature check follows its alarm toggle. Without
        // one, the check runs only in cloud mode.
        DeviceConnectInfo deviceConnectInfo = mDbManagers.queryConnectedDevice(member_id);
        if (deviceConnectInfo != null) {
            //云端关闭/打开时状态
            lowAlarmToggle = deviceConnectInfo.isAlarmToggle();
            if (!lowAlarmToggle) {
                lowTempAlarm(currentUnitNum);
            }
        } else {
            if (CLOUD_STATE) {
                lowTempAlarm(currentUnitNum);
            }
        }

    }

    private void initRecentRemindAlarm() {
        // Shows a reminder dialog for each enabled reminder whose time equals the current minute.
        // A null result from the database ends the loop, because the next run is scheduled only
        // after that check.
        List<RecentRemind> mRecentRemindInfos = DbManagers.getInstance().queryRecentRemind(member_id);
        if (mRecentRemindInfos == null) return;
        // The 50-second period is shorter than a minute, so no minute passes without a check.
        mHandler.sendEmptyMessageDelayed(1,50000L);
        for (RecentRemind recentRemind : mRecentRemindInfos) {
            String alramTime = recentRemind.getRemainTime();
            if (DateTimeUtils.getCurrentYMDHM().equals(alramTime) && recentRemind.isRemainToogle()) {
                String flag = recentRemind.getRemainFlag();
                switch (flag) {
                    case "drug":
                        createAlarmDialog(getString(R.string.nurse_cy), 0, true);
                        break;
                    case "water":
                        createAlarmDialog(getString(R.string.nurse_sh), 0, true);
                        break;
                    case "infusion":
                        createAlarmDialog(getString(R.string.nurse_sy), 0, true);
                        break;
                    case "injection":
                        createAlarmDialog(getString(R.string.nurse_dz), 0, true);
                        break;
                    case "cooling":
                        createAlarmDialog(getString(R.string.nurse_wljw), 0, true);
                        break;
                    case "juice":
                        createAlarmDialog(getString(R.string.nurse_sgz), 0, true);
                        break;
                }
            }
        }
    }

    /**
     * Implements a one-shot low-temperature alarm. A reading from 36 to below 50 arms it and
     * closes an alarm dialog if it was disarmed; a reading above 0 and below 34 then fires once
     * and disarms. For example, 36.4 arms it, 33.8 fires it, and further low readings stay silent
     * until 36 is reached again.
     */
    private void lowTempAlarm(int currentUnitNum) {
        if (currentUnitNum == 0) {
            if (mCurrentTemp >= 36.0 && mCurrentTemp < 50.0) {
                if (!ALLOW_LOW_TEMP_ALARM) {
                    BroadCast.getInstance().sendEmptyMsg("close_alarm");
                }
                ALLOW_LOW_TEMP_ALARM = true;
            }
            //关机连接后低温警报
            if (mCurrentTemp < 34 && mCurrentTemp > 0 && ALLOW_LOW_TEMP_ALARM) {
                createAlarmDialog(mMemberInfo.getMember_name() + getResources().getString(R.string.temp_low_alarm_c), 0, vibrateToggle);
                ALLOW_LOW_TEMP_ALARM = false;
            }
        } else {
            if (mCurrentTemp >= TempUnitUtils.getInstance().convertValueCtoF(36.0) && mCurrentTemp < TempUnitUtils.getInstance().convertValueCtoF(50.0)) {
                if (!ALLOW_LOW_TEMP_ALARM) {
                    BroadCast.getInstance().sendEmptyMsg("close_alarm");
                }
                ALLOW_LOW_TEMP_ALARM = true;
            }
            if (mCurrentTemp < TempUnitUtils.getInstance().convertValueCtoF(34) && mCurrentTemp > 0 && ALLOW_LOW_TEMP_ALARM) {
                createAlarmDialog(mMemberInfo.getMember_name() + getResources().getString(R.string.temp_low_alarm_f), 0, vibrateToggle);
                ALLOW_LOW_TEMP_ALARM = false;
            }
        }
    }

    private String getAlarmMsg(int i, Map.Entry<Double, Double> entry, List<GetAlarm.DataBean.AlarmListBean> mAlarmInfos) {
        String alarmMsg = "";
        // A reading above alarmHighTemp means the top of a new range was just passed, so the text
        // names the threshold just crossed.
        if (mCurrentTemp > alarmHighTemp) {
            if (mCurrentTempUnitNum == 0) {
                alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.temp_high_alarm_before) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_high_alarm_c_after);
            } else {
                alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.temp_high_alarm_before) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_high_alarm_f_after);
            }
        } else {
            // The sustained text splits the interval into hours and minutes: 5400 s gives hour 1
            // and min 30, while 900 s gives hour 0 and min 15, and the hour part is then left out.
            // A range whose top is exactly 50.00 is described by its lower bound only.
            if (nextAlarmIntervalId == alarmIntervalId) {
                int hour;
                int min;
                int second = mAlarmInfos.get(i).getInterval();
                hour = second / 3600;
                min = (second - hour * 3600) / 60;
                if (mCurrentTempUnitNum == 0) {
                    if (hour == 0) {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_c_between) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    } else {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_c_between) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    }
                } else {
                    if (hour == 0) {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_f_between) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    } else {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_f_between) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    }
                }
            } else {
                int hour;
                int min;
                int second = mAlarmInfos.get(i).getInterval();
                hour = second / 3600;
                min = (second - hour * 3600) / 60;
                if (mCurrentTempUnitNum == 0) {
                    if (hour == 0) {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_c_between) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    } else {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_c_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_c_between) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    }
                } else {
                    if (hour == 0) {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_f_between) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    } else {
                        if (entry.getValue() == 50.00) {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        } else {
                            alarmMsg = mMemberInfo.getMember_name() + getResources().getString(R.string.already) + String.valueOf(entry.getKey()) + getResources().getString(R.string.temp_continue_f_and) + String.valueOf(entry.getValue()) + getResources().getString(R.string.temp_continue_f_between) + hour + getResources().getString(R.string.temp_remind_7) + min + getResources().getString(R.string.temp_continue_c_m);
                        }
                    }
                }
            }
        }
        return alarmMsg;
    }

    /**
     * Builds "yyyy-MM-dd HH:mm" from the device fields, padding month, day, hour and minute to two
     * digits; month 3 at 9:05 gives "-03-" and "09:05". The year is used as given. History map
     * keys use this format.
     */
    private String getDeviceTempTime(TemperatureInfo temperatureInfo) {
        String monthStr;
        String dayStr;
        String hourStr;
        String minStr;
        if (temperatureInfo.getMonth() < 10) {
            monthStr = "0" + temperatureInfo.getMonth();
        } else {
            monthStr = "" + temperatureInfo.getMonth();
        }
        if (temperatureInfo.getDay() < 10) {
            dayStr = "0" + temperatureInfo.getDay();
        } else {
            dayStr = "" + temperatureInfo.getDay();
        }
        if (temperatureInfo.getHour() < 10) {
            hourStr = "0" + temperatureInfo.getHour();
        } else {
            hourStr = "" + temperatureInfo.getHour();
        }
        if (temperatureInfo.getMin() < 10) {
            minStr = "0" + temperatureInfo.getMin();
        } else {
            minStr = "" + temperatureInfo.getMin();
        }
        return temperatureInfo.getYear() + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr;
    }

    private void showMemberTempInfo() {
        if (mCurrentTempUnitNum == 0) {
            //设备以特定温度值上报状态码
            switch (String.valueOf(mCurrentTemp)) {
                // Matching uses String.valueOf, so only the exact double text matches. For
                // example, a value of 88.9 prints as "88.9", not "88.90".
                case "78.78":
                    // When DEVICE_OFF_STATE is set, the next state_disconnected takes the quiet
                    // cleanup path instead of raising the connection-break alarm.
                    DEVICE_OFF_STATE = true;
                    tempMsg = getResources().getString(R.string.device_off);
                    break;
                case "88.86":
                    tempMsg = getResources().getString(R.string.device_low_off);
                    DEVICE_OFF_STATE = true;
                    break;
                case "88.9":
                    tempMsg = getResources().getString(R.string.device_on);
                    break;
                case "88.89":
                    tempMsg = getResources().getString(R.string.device_break);
                    break;
                case "77.77":
                    tempMsg = getResources().getString(R.string.device_temp_low);
                    break;
                case "66.66":
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    if (mCurrentChargeBattery != 100) {
                        tempMsg = getResources().getString(R.string.charging);
                    } else {
                        tempMsg = getResources().getString(R.string.charging_complete);
                    }
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "100.0":
                    tempMsg = getResources().getString(R.string.device_abnormal);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "99.99":
                    tempMsg = getResources().getString(R.string.device_probe_abnormal);
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "88.88":
                    tempMsg = getResources().getString(R.string.device_temp_high);
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                default:
                    // Only ordinary readings reach this branch. They join mCurrentTempList, whose
                    // maximum message 3 uploads each minute.
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    tempMsg = String.valueOf(mCurrentTemp);
                    mCurrentTempList.add(mCurrentTemp);
                    break;
            }
            drawTempCProgress(mCurrentTemp);
        } else if (mCurrentTempUnitNum == 1) {
            // Fahrenheit readings are matched against their own set of values.
            switch (String.valueOf(mCurrentTemp)) {
                case "173.8":
                    tempMsg = getResources().getString(R.string.device_off);
                    DEVICE_OFF_STATE = true;
                    break;
                case "191.94":
                    tempMsg = getResources().getString(R.string.device_low_off);
                    DEVICE_OFF_STATE = true;
                    break;
                case "192.02":
                    tempMsg = getResources().getString(R.string.device_on);
                    break;
                case "192.0":
                    tempMsg = getResources().getString(R.string.device_break);
                    break;
                case "171.98":
                    tempMsg = getResources().getString(R.string.device_temp_low);
                    break;
                case "151.98":
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    if (mCurrentChargeBattery != 100) {
                        tempMsg = getResources().getString(R.string.charging);
                    } else {
                        tempMsg = getResources().getString(R.string.charging_complete);
                    }
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "212.0":
                    tempMsg = getResources().getString(R.string.device_abnormal);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "211.98":
                    tempMsg = getResources().getString(R.string.device_probe_abnormal);
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                case "191.98":
                    tempMsg = getResources().getString(R.string.device_temp_high);
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
                    mRl_device_bg.setBackgroundDrawable(gradientBG);
                    break;
                default:
                    mBluetoothService.synBattery(mChooseDeviceMac);
                    tempMsg = String.valueOf(mCurrentTemp);
                    // Fahrenheit readings are cached in Celsius, so the per-minute maximum is
                    // taken in one unit.
                    mCurrentTempList.add(TempUnitUtils.getInstance().convertValueFtoC(mCurrentTemp));
                    break;
            }
            drawTempFProgress(mCurrentTemp);
        }
        // In device mode each reading also refreshes the stored device record. The battery text is
        // the low string below 50, the middle string from 50 to 79 and the high string otherwise,
        // so 65 gives the middle string.
        if (!CLOUD_STATE) {
            String string = getString(R.string.battery_middle);
            String battery;
            if (mCurrentChargeBattery >= 0 && mCurrentChargeBattery < 50) {
                battery = getString(R.string.battery_low);
            } else if (mCurrentChargeBattery >= 50 && mCurrentChargeBattery < 80) {
                battery = getString(R.string.battery_middle);
            } else {
                battery = getString(R.string.battery_high);
            }
            //连接后设备绑定信息记录
            mDbManagers.addConnectedDeviceInfo(member_id, mDeviceSerialNum, mChooseDeviceMac,
                    mMemberInfo.getMember_name(), battery,
                    mDeviceDeadline, mDeviceVersionName,false,lowAlarmToggle);
        }
    }

    private void drawTempCProgress(double mCurrentTemp) {
        // The gauge runs 16 up to 35 °C, then 8 steps per degree, then 70 from 42 °C. For example,
        // 37.5 gives 2.5 × 8 + 16 = 36. Readings of 1 or below give 0.
        if (mCurrentTemp > 1 && mCurrentTemp <= 35) {
            mTvv_temp_value.setProgress(16);
        } else if (mCurrentTemp > 35 && mCurrentTemp < 42) {
            mTvv_temp_value.setProgress(Double.parseDouble(String.valueOf(mCurrentTemp - 35)) * 8 + 16);
        } else if (mCurrentTemp >= 42) {
            mTvv_temp_value.setProgress(70);
        } else {
            mTvv_temp_value.setProgress(0);
        }
        drawTempMsg();
    }

    private void drawTempFProgress(double mCurrentTemp) {
        // Same scale in Fahrenheit, with 4.35 steps per degree. With 35 °C at 95 °F under the
        // usual conversion, 99.5 gives 4.5 × 4.35 + 16 ≈ 35.6.
        if (mCurrentTemp > 1 && mCurrentTemp <= TempUnitUtils.getInstance().convertValueCtoF(35)) {
            mTvv_temp_value.setProgress(16);
        } else if (mCurrentTemp > TempUnitUtils.getInstance().convertValueCtoF(35) && mCurrentTemp < TempUnitUtils.getInstance().convertValueCtoF(42)) {
            mTvv_temp_value.setProgress(Double.parseDouble(String.valueOf(mCurrentTemp - TempUnitUtils.getInstance().convertValueCtoF(35))) * 4.35 + 16);
        } else if (mCurrentTemp >= TempUnitUtils.getInstance().convertValueCtoF(42)) {
            mTvv_temp_value.setProgress(70);
        } else {
            mTvv_temp_value.setProgress(0);
        }
        drawTempMsg();
    }

    private void drawTempMsg() {
        // The connected state shows either the cloud icon or the device icon. The disconnected
        // state hides them and, for a real member, shows the scan panel.
        if (CONNECT_STATE) {
            if (CLOUD_STATE) {
                mIv_member_cloud.setImageResource(R.mipmap.cloud);
                mIv_member_cloud.setVisibility(View.VISIBLE);
            } else {
                mIv_member_device.setVisibility(View.VISIBLE);
            }
            mTvv_temp_value.setVisibility(View.VISIBLE);
            mTv_current_temp.setVisibility(View.VISIBLE);
            mRl_scan.setVisibility(View.GONE);
        } else {
            if (!ADD_OR_UPDATE_MEMBER_FLAG) {
                mIv_member_device.setVisibility(View.GONE);
                mTvv_temp_value.setVisibility(View.GONE);
                mIv_member_cloud.setVisibility(View.GONE);
                mTv_current_temp.setVisibility(View.GONE);
                mRl_scan.setVisibility(View.VISIBLE);
            }
            gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
            mRl_device_bg.setBackgroundDrawable(gradientBG);
        }
        // Short texts such as "37.50" use size 50; longer status messages use size 25.
        if (tempMsg.length() <= 5) {
            mTv_current_temp.setTextSize(50);
        } else {
            mTv_current_temp.setTextSize(25);
        }
        if (mCurrentTempUnitNum == 0) {
            mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
            // A single decimal gets a trailing zero, so "37.5" shows as "37.50". Longer texts are
            // shown unchanged.
            if (tempMsg.contains(".") && tempMsg.length() <= 5) {
                int index = tempMsg.indexOf(".");
                String substring = tempMsg.substring(index + 1, tempMsg.length());
                int length = substring.length();
                if (length == 1) {
                    mTv_current_temp.setText(tempMsg + "0");
                } else {
                    mTv_current_temp.setText(tempMsg);
                }
            } else {
                mTv_current_temp.setText(tempMsg);
            }
        } else {
            mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
            if (tempMsg.contains(".") && tempMsg.length() <= 5) {
                int index = tempMsg.indexOf(".");
                String substring = tempMsg.substring(index + 1, tempMsg.length());
                int length = substring.length();
                if (length == 1) {
                    mTv_current_temp.setText(tempMsg + "0");
                } else {
                    mTv_current_temp.setText(tempMsg);
                }
            } else {
                mTv_current_temp.setText(tempMsg);
            }
        }
        // Band limits are converted to the member's unit by autoConvetValue. The first argument of
        // each getGradientBG call is a fixed point inside its band, so every reading in a band
        // gets the same top colour.
        if (mCurrentTemp < TempUnitUtils.getInstance().autoConvetValue(member_id, 35)) {
            //蓝色代表寒冷
            gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, colorBase});
        } else if (mCurrentTemp < TempUnitUtils.getInstance().autoConvetValue(member_id, 36.5)) {
            //浅蓝色36.5
            gradientBG = getGradientBG(36.0, 35.0, 36.5, colorBase, color365);
        } else if (mCurrentTemp < TempUnitUtils.getInstance().autoConvetValue(member_id, 37.0)) {
            //绿色37.0
            gradientBG = getGradientBG(36.8, 36.5, 37.0, color365, color370);
        } else if (mCurrentTemp < TempUnitUtils.getInstance().autoConvetValue(member_id, 38.5)) {
            //黄色38.5
            gradientBG = getGradientBG(37.8, 37.0, 38.5, color370, color385);
        } else if (mCurrentTemp < TempUnitUtils.getInstance().autoConvetValue(member_id, 42)) {
            //红色42.0
            gradientBG = getGradientBG(40, 38.5, 42, color385, color420);
        } else {
            //红色发烧
            gradientBG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase, color420});
        }
        mRl_device_bg.setBackgroundDrawable(gradientBG);
        // The reading text is kept 20 pixels taller than the current wave.
        int waveHeight = (mTvv_temp_value.getWaveHeight() + 20);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTv_current_temp.getLayoutParams();
        layoutParams.height = waveHeight;
        mTv_current_temp.setLayoutParams(layoutParams);
        // The first redraw after a connect fades out the loading overlay, and DEVICE_DATA_LOADING
        // is cleared when the fade ends.
        if (DEVICE_DATA_LOADING) {
            Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_out);
            mLl_member_loading.startAnimation(outAnim);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLl_member_loading.setVisibility(View.GONE);
                    mIv_member_loading.clearAnimation();
                    mLl_member_loading.clearAnimation();
                    DEVICE_DATA_LOADING = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Redraws re-run the alarm check. This is how new readings, unit changes and cloud updates
        // reach initAlarm.
        initAlarm();
    }

    /**
     * Confirm dialog shared by three actions, chosen by flag: 1 unbinds the device, 2 leaves cloud
     * mode and 3 deletes the member. Cancel only closes the dialog.
     */
    public void createDialogDisconncetDeviceOrQuitCloudOrDelMember(String msg, final int flag) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_abandon_ble, null);
        TextView tv_abandon_ble_msg = (TextView) view.findViewById(R.id.tv_abandon_ble_msg);
        tv_abandon_ble_msg.setText(msg);

        view.findViewById(R.id.tv_dialog_abandon_ble_confirm).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                SoundUtils.getInstance().startVibrate();
                if (flag == 1) {
                    // connectDevice with false is the unbind call. The scan button is then locked
                    // for 30 seconds, since 30 × 1000 = 30000 ms, and the page goes to the
                    // disconnected state.
                    mBluetoothService.connectDevice(member_id, mChooseDeviceMac, false);
                    START_CLICK_COUNT_DOWN = 30;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            START_CLICK_COUNT_DOWN = 0;
                        }
                    }, START_CLICK_COUNT_DOWN * 1000);
                    disconnectDeviceState();
                } else if (flag == 2) {
                    disconnectCloudState();
                } else if (flag == 3) {
                    // A member already on the server is deleted there first and then locally, and
                    // only on error code 0. A local-only member is deleted at once. Both paths
                    // broadcast del_member_success.
                    if (mMemberInfo.isUpload()) {
                        if (!NetworkUtils.isNetworkConnected(getContext())) {
                            ToastUtils.getInstance().showShortToast("暂无网络连接，请检查后重试!");
                            mDialog.exitDialog();
                            return;
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("member_id", mMemberInfo.getMember_id() + "");
                        params.put("member_logo", mMemberInfo.getMember_logo());
                        params.put("member_name", mMemberInfo.getMember_name());
                        params.put("member_sex", mMemberInfo.getMember_sex() + "");
                        params.put("member_birth", mMemberInfo.getMember_birth() + "");
                        HttpManager.getInstance().request().delMember(token, params).enqueue(new Callback<DelMember>() {
                            @Override
                            public void onResponse(Call<DelMember> call, Response<DelMember> response) {
                                DelMember body = response.body();
                                if (body == null) return;
                                if (body.getErrcode() == 0) {
                                    DbManagers.getInstance().delMemberInfo(mMemberInfo.getMember_id());
                                    BroadCast.getInstance().sendEmptyMsg("del_member_success");
                                    ToastUtils.getInstance().showShortToast("成员删除成功!");
                                } else {
                                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                                }
                            }

                            @Override
                            public void onFailure(Call<DelMember> call, Throwable t) {

                            }
                        });
                    } else {
                        DbManagers.getInstance().delMemberInfo(mMemberInfo.getMember_id());
                        BroadCast.getInstance().sendEmptyMsg("del_member_success");
                        ToastUtils.getInstance().showShortToast("成员删除成功!");
                    }
                }
                // The dialog is closed after each flag. The no-network path closes it itself
                // before returning.
                mDialog.exitDialog();
            }
        });
        view.findViewById(R.id.tv_dialog_abandon_ble_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(getActivity(), view, Gravity.CENTER, 0.8, 0);
    }

    /**
     * Opens the history-owner choice, passing this page's member and the member last tied to the
     * device. The answer comes back as the save_history_temp action.
     */
    private void createMemberTempDialog(long hMemberId) {
        Intent memberTempIntent = new Intent(getContext(), HistoryDialog.class);
        Bundle memberTempBundle = new Bundle();
        memberTempBundle.putLong("CURRENT_MEMBER_ID", member_id);
        memberTempBundle.putLong("HISTORY_MEMBER_ID", hMemberId);
        memberTempBundle.putString("DEVICE_NAME", mDeviceSerialNum);
        memberTempIntent.putExtras(memberTempBundle);
        startActivity(memberTempIntent);
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Drops entries equal to 88.89 and caps values above 42 at 42. It takes the first key as the
     * start time and the last visited key as the end time, then fills and saves the span in the
     * background for the given member.
     */
    private void saveHistoryTempToMember(long hMemberId) {
        int i = 0;
        //去除故障上传的异常值
        Iterator<Map.Entry<String, Double>> iterator = mHistoryMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Double> next = iterator.next();
            if (next.getValue() == 88.89) {
                iterator.remove();
            }
            if (next.getValue() > 42.0000) {
                next.setValue(42.0000);
            }
            if (i == 0) {
                historyStartTime = next.getKey();
            } else {
                historyEndTime = next.getKey();
            }
            i++;
        }
        new TempAsyncTask().execute(hMemberId);

    }

    /**
     * Writes one minute of history for a member. The timestamp is in seconds, and a date row is
     * added when the time has a date part. Exceptions are logged and swallowed, so one bad minute
     * does not stop the loop in TempAsyncTask.
     */
    private void saveHisteryTempToDb(Long memberId, String time, Double temperature) {
        try {
            Log.i("Simon", "成员  = " + memberId + " 时间  = " + time + " 温度 = " + temperature);
            LocalTempInfo info = new LocalTempInfo();
            info.setMemberId(memberId);
            info.setTemperature(temperature);
            info.setTimestamp(DateTimeUtils.convertDateToMsec(time)/1000);
            // The day of the record itself ("yyyy-MM-dd HH:mm:ss"), not today's.
            info.setCurrentDay(time.substring(0, time.indexOf(" ")));
            info.setSerialNum(mDeviceSerialNum);
            info.setUpload(false);
            DbManagers.getInstance().addLocalTempInfo(info);
            if (time.contains("-") && time.contains(" ")){
                int index = time.indexOf(" ");
                String substring = time.substring(0, index);
                LocalDateInfo dateInfo = new LocalDateInfo();
                dateInfo.setMemberId(memberId);
                dateInfo.setCurrentDay(substring);
                mDbManagers.addLocalDateInfo(dateInfo);
            }
        } catch (Exception e) {
            Log.i("Simon", "同步历史温度 Exception = " + e.getMessage());
        }
    }

    /**
     * Walks the history span on a background thread. Each minute is stored with ":00" appended,
     * both in mHistoryAllMap and in the database.
     */
    class TempAsyncTask extends AsyncTask<Long, Void, Map<String, Double>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Double> doInBackground(Long... params) {
            // The loop runs from 0 to remain inclusive. For example, 10:00 to 10:02 gives three
            // minutes, and a missing 10:01 takes the value stored for 10:00.
            long remain = DateTimeUtils.getRemainTimeFromHistory(historyStartTime, historyEndTime);
            //缺失的分钟沿用上一条记录的温度
            Double compareTemp = null;
            for (int i = 0; i <= remain; i++) {
                String nextMinute = DateTimeUtils.getNextMinute(historyStartTime, i);
                Double temp = mHistoryMap.get(nextMinute);
                if (null == temp) {
                    mHistoryAllMap.put(nextMinute + ":00", compareTemp);
                    saveHisteryTempToDb(params[0], nextMinute + ":00", compareTemp);
                } else {
                    compareTemp = temp;
                    mHistoryAllMap.put(nextMinute + ":00", compareTemp);
                    saveHisteryTempToDb(params[0], nextMinute + ":00", compareTemp);
                }

            }
            return mHistoryAllMap;
        }

        @Override
        protected void onPostExecute(Map<String, Double> historyList) {
            super.onPostExecute(historyList);
            for (Map.Entry<String, Double> listEntry : historyList.entrySet()) {
            }
        }
    }

    /**
     * Shows the alarm screen with the text, the ring index and the vibrate switch. Index 0 is used
     * for temperature, disconnect and reminder alerts, and 14 for low battery.
     */
    public void createAlarmDialog(String msg, int flag, boolean vibrate) {
        Intent alarmIntent = new Intent(getContext(), AlarmDialogActivity.class);
        Bundle alarmBundle = new Bundle();
        alarmBundle.putString("ALARM_MSG", msg);
        alarmBundle.putInt("RING_INDEX",flag);
        alarmBundle.putBoolean("VIBRATE",vibrate);
        alarmIntent.putExtras(alarmBundle);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(alarmIntent);
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Resets the per-connection flags and rung marks, then checks today's normal records for one
     * in the current or previous minute.
     */
    private void localScanOrEnterCloud() {
        mHistoryMap.clear();
        isDeviceVersionRead = false;
        MANUAL_DISCONNECT = false;
        ALLOW_LOW_BATTERY_ALARM = true;
        ALLOW_LOW_TEMP_ALARM = false;
        mDbManagers.updateAlarmWhetherRingAll(member_id);
        boolean exist = false;
        boolean cloud = false;
        List<CurrentTempInfo> normalTempInfo = mDbManagers.queryNormalTempInfoByDate(member_id, DateTimeUtils.getCurrentDate());
        String currentMinute = DateTimeUtils.getCurrentMinute();
        String lastMinute = DateTimeUtils.getLastMinute();
        if (normalTempInfo != null && !normalTempInfo.isEmpty()) {
            for (CurrentTempInfo tempInfo : normalTempInfo) {
                String date = DateTimeUtils.convertMsecToDate(String.valueOf(tempInfo.getTimestamp()));
                if (date.contains(currentMinute) || date.contains(lastMinute)) {
                    if (tempInfo.isCloud()) {
                        exist = true;
                        cloud = true;
                    } else {
                        exist = true;
                    }
                }
            }
        }
        // A recent record written with false and no recent record written with true leads to a
        // local scan. No recent record at all, or a recent one written with true, leads to the
        // server path through message 4.
        if (exist && !cloud) {
            scanBluetoothAnim();
        } else {
            mHandler.sendEmptyMessage(4);
        }

    }

    /**
     * Starts a six-second scan. Any connection left over from an unexpected drop is closed first.
     * When the window ends, START_CLICK is cleared so the next tap works.
     */
    private void scanBluetoothAnim() {
        IS_SCANNING = true;
        if (AUTO_DISCONNDET) {
            mBluetoothService.closeConnectingDevice(mConnectingDeviceMac);
        }
        AUTO_DISCONNDET = false;
        mRdv_scan_anim.setFill(false);//填充与画线切换
        mRdv_scan_anim.setColor(Color.WHITE);//填充色
        mRdv_scan_anim.setVisibility(View.VISIBLE);
        mRdv_scan_anim.start();
        mBluetoothManager.startScanBluetoothDevice(member_id, true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                START_CLICK = false;
                IS_SCANNING = false;
                mRdv_scan_anim.stop();
                mRdv_scan_anim.setVisibility(View.GONE);
            }
        }, 6000);
    }

    /**
     * Hides the scan panel and starts the spinner and the fade-in. DEVICE_DATA_LOADING tells
     * drawTempMsg to fade the overlay out on the first reading.
     */
    private void startBluetoothLoading() {
        mRl_scan.setVisibility(View.GONE);
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading);
        rotate.setInterpolator(new LinearInterpolator());
        mIv_member_loading.startAnimation(rotate);

        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_in);
        mLl_member_loading.startAnimation(inAnim);
        mLl_member_loading.setVisibility(View.VISIBLE);
        DEVICE_DATA_LOADING = true;
    }

    /**
     * Starts the connection to the picked device and fetches its guarantee date. A 20-second
     * watchdog then undoes the loading state and closes the attempt if no state_connected arrived
     * and no manual disconnect happened.
     */
    private void interruptBluetoothLoading() {
        mDeviceInfoList.clear();
        getDeviceGuarantee();
        boolean connectDevice = mBluetoothService.connectDevice(member_id, mChooseDeviceMac, true);
        if (connectDevice) {
            startBluetoothLoading();
        } else {
            mToast.showShortToast(getResources().getString(R.string.fail_connect_divice));
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CONNECT_STATE && !MANUAL_DISCONNECT) {
                    START_CLICK_COUNT_DOWN = 0;
                    CONNECT_STATE = false;
                    DEVICE_DATA_LOADING = false;
                    mLl_member_loading.setVisibility(View.GONE);
                    mIv_member_loading.clearAnimation();
                    mLl_member_loading.clearAnimation();
                    mRl_scan.setVisibility(View.VISIBLE);
                    mBluetoothService.closeConnectingDevice(mConnectingDeviceMac);
                }
            }
        }, 20000L);
    }

    /**
     * Resets the device session: sync flag, low-temperature arming, history buffer, alarm
     * countdown and rung marks. MANUAL_DISCONNECT makes a following state_disconnected skip the
     * break alarm. It ends by redrawing in the disconnected layout.
     */
    private void disconnectDeviceState() {
        isSyn = false;
        ALLOW_LOW_TEMP_ALARM = false;
        CONNECT_STATE = false;
        mHistoryMap.clear();
        alarmIntervalId = 0;
        nextAlarmIntervalId = 1;
        alarmHighTemp = 0.0;
        MANUAL_DISCONNECT = true;
        mChooseDeviceMac = "";
        mDbManagers.updateAlarmWhetherRingAll(member_id);
        mHandler.removeMessages(6);
        drawTempMsg();
    }

    /**
     * Leaves cloud mode: clears the flags and the reading, resets the alarm countdown and redraws.
     * It then removes pending messages 4 and 6, which stops the server polling and the alarm
     * countdown.
     */
    private void disconnectCloudState() {
        START_CLICK = false;
        CONNECT_STATE = false;
        CLOUD_STATE = false;
        START_CLICK_COUNT_DOWN = 0;
        mCurrentTemp = 0.0;
        alarmIntervalId = 0;
        nextAlarmIntervalId = 1;
        alarmHighTemp = 0.0;
        mDbManagers.updateAlarmWhetherRingAll(member_id);
        showMemberTempInfo();
        mHandler.removeMessages(4);
        mHandler.removeMessages(6);
    }

    /**
     * Interpolates each channel between start and end by (temp - low) / (high - low). For 36.0
     * between 35.0 and 36.5, the fraction is 0.667, so colorBase (3, 71, 120) toward color365 (0,
     * 156, 231) gives about (1, 127, 194).
     */
    private GradientDrawable getGradientBG(double temp, double low, double high, int start, int end) {
        final double now = (temp - low) / (high - low);
        int redIncrement = Color.red(end) - Color.red(start);
        int greenIncrement = Color.green(end) - Color.green(start);
        int blueIncrement = Color.blue(end) - Color.blue(start);
        //按比例在起止颜色之间插值
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorBase,
                Color.rgb((int) (Color.red(start) + redIncrement * now),
                        (int) (Color.green(start) + greenIncrement * now),
                        (int) (Color.blue(start) + blueIncrement * now))});
    }

    /**
     * Continues the scan tap only after the user agreed to turn Bluetooth on.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            localScanOrEnterCloud();
        }
    }

    /**
     * OTA升级操作
     **/
    private void downloadOtaFile() {
        // Uses its own client with the cookie interceptors and a scalars converter, so the raw
        // text is parsed with fastjson below. The base address can be overridden with the
        // csb.server system property.
        OkHttpClient mClient = new OkHttpClient.Builder()
                .addInterceptor(new ReadCookiesInterceptor())
                .addInterceptor(new WriteCookiesInterceptor())
                .build();
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("csb.server", "http://api.vendor.example"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mClient)
                .build();
        RequestService mService = mRetrofit.create(RequestService.class);
        Map<String, String> params = new HashMap<>();
        // Drops the first two characters of the firmware version, so "SW8.00" would be sent as
        // "8.00". It is called only after the firmware reply has set the field.
        params.put("hard_v", mDeviceFirmwareVersionName.substring(2));
        mService.checkOTAVersion(token, params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    OTAVersion otaVersion = JSON.parseObject(response.body(), OTAVersion.class);
                    if (otaVersion.getErrcode() == 0) {
                        OTAVersion.DataBean.OtaBean ota = otaVersion.getData().getOta();
                        String ota_version = ota.getOta_version();
                        String ota_file = ota.getOta_file();
                        if (TextUtils.isEmpty(mDeviceVersionName)) return;
                        // The server version is compared numerically with the device version minus
                        // its first two characters, so "8.10" against "SW8.00" downloads the
                        // image. Parse or null errors are caught and only printed.
                        if (Double.parseDouble(ota_version) > Double.parseDouble(mDeviceVersionName.substring(2))) {
                            downloadBin(ota_file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i("Simon", "downloadOtaFile onFailure = " + t.getMessage());
            }
        });
    }

    /**
     * Saves the image to a fixed file name under Constants.SD_FOLDER without renaming. Only a
     * successful download sets OTA, which changes what a tap on the device icon offers.
     */
    private void downloadBin(String url) {
        RequestParams otaParams = new RequestParams(url);
        otaParams.setSaveFilePath(Constants.SD_FOLDER + "/thermometer.bin");
        otaParams.setAutoRename(false);
        x.http().get(otaParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
                OTA = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Confirm starts the upgrade only if the image file exists. It unbinds the device and locks
     * scanning for 30 seconds first, so the upgrade screen can connect on its own. Without the
     * file, or on cancel, the unbind dialog follows.
     */
    private void createOadDialog(final long memberId, final String deviceMac) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_oad_upgrade, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.tv_oad_msg);
        messageTextView.setText(mContext.getString(R.string.upgrade_version));
        view.findViewById(R.id.tv_dialog_oad_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonDialogUtils.getInstance().exitDialog();
                String binPath = Constants.SD_FOLDER + "/thermometer.bin";
                if (!new File(binPath).exists()) {
                    mToast.showShortToast(getString(R.string.no_file));
                    createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.confirm_unbind_device), 1);
                } else {
                    Intent intent = new Intent(mContext, OtaUpgradeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("OTA_MAC", deviceMac);
                    intent.putExtras(bundle);
                    mBluetoothService.connectDevice(member_id, mChooseDeviceMac, false);
                    START_CLICK_COUNT_DOWN = 30;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            START_CLICK_COUNT_DOWN = 0;
                        }
                    }, START_CLICK_COUNT_DOWN * 1000);
                    disconnectDeviceState();
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.tv_dialog_oad_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialogUtils.getInstance().exitDialog();
                //当日期右移3天无OTA升级弹窗
                String date = DateTimeUtils.getNextDay(DateTimeUtils.getCurrentDate(), 3);
                SPUtilsNoClear.putString(getActivity(), "OTA_DATE", date);
                createDialogDisconncetDeviceOrQuitCloudOrDelMember(getResources().getString(R.string.confirm_unbind_device), 1);
            }
        });
        CommonDialogUtils.getInstance().createDialog((Activity) mContext, view, Gravity.CENTER, 0.8, 0);
    }


    /**
     * Runs the timed loops: message 1 checks reminders, 2 syncs time and member, 3 uploads each
     * minute, 4 polls the server, 5 draws the gauge at start, 6 ticks the alarm countdown every
     * second and 10 checks care records.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initRecentRemindAlarm();
                    break;
                case 2:
                    // Pushes the phone time and then the member to the device, with a 500 ms sleep
                    // on the handler's thread between them. It retries every 2 seconds until both
                    // succeed, or stops once disconnected.
                    if (!isSyn && CONNECT_STATE) {

                        //设置时间戳
                        boolean synTime = mBluetoothService.synTime(mChooseDeviceMac);
                        SystemClock.sleep(500);
                        //同步用户信息
                        boolean synMember = mBluetoothService.synMember(mChooseDeviceMac, member_id);
                        if (synTime && synMember) {
                            isSyn = true;
                        } else {
                            mHandler.sendEmptyMessageDelayed(2, 2000L);
                        }
                    }
                    break;
                case 3:
                    // Adds the current reading, uploads the list maximum, then empties the list
                    // for the next minute. It repeats every 60 seconds only while connected.
                    mCurrentTempRecordId = System.currentTimeMillis();
                    mCurrentTempTimeStamp = DateTimeUtils.getCurrentTime();
                    mCurrentTempDateFlag = DateTimeUtils.getCurrentDate();
                    mCurrentTempList.add(mCurrentTemp);
                    mCurrentTempMaxValue = ListUtils.maxValue(mCurrentTempList);
                    uploadTemp();
                    if (mCurrentTempList != null && mCurrentTempList.size() > 0) {
                        mCurrentTempList.clear();
                    }
                    if (!isUploadActivate) {
                        reportDevice();
                    }
                    if (CONNECT_STATE) {
                        mHandler.sendEmptyMessageDelayed(3, 60000);
                    }
                    break;
                case 4:
                    downloadLastTemp();
                    break;
                case 5:
                    // Draws the gauge once at start, before any reading exists.
                    if (mCurrentTempUnitNum == 0) {
                        mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
                        drawTempCProgress(mCurrentTemp);
                    } else if (mCurrentTempUnitNum == 1) {
                        mTiv_bg.setTemperatureUnit(mCurrentTempUnitNum);
                        drawTempFProgress(mCurrentTemp);
                    }
                    break;
                case 6:
                    // Pending copies are removed first, so only one tick is scheduled at a time.
                    mHandler.removeMessages(6);
                    alarmCountDown = alarmCountDown - 1;
                    // A negative count is set to 1, so the next tick reaches 0 and runs the expiry
                    // checks below.
                    if (alarmCountDown < 0) {
                        alarmCountDown = 1;
                    }
                    if (alarmCountDown == 0) {
                        //重高温后关闭再开启
                        if (!MANUAL_DISCONNECT && mCurrentTemp == 0.0 && mAlarmInfos != null && !mAlarmInfos.isEmpty()) {
                            int matchIndex = 0;
                            for (int j = 0; j < mAlarmInfos.size(); j++) {
                                if (mAlarmInfos.get(j).getAlarm_id() == alarmIntervalId) {
                                    mDbManagers.updateAlarmWhetherRing(alarmIntervalId, false);
                                    matchIndex = j;
                                }
                            }
                            int i = matchIndex - 1;
                            if (i >= 0) {
                                int nextInterval = mAlarmInfos.get(matchIndex).getInterval();
                                int preInterval = mAlarmInfos.get(i).getInterval();
                                alarmHighTemp = Double.parseDouble(mAlarmInfos.get(matchIndex).getTemperature());
                                nextAlarmIntervalId = mAlarmInfos.get(i).getAlarm_id();
                                int interval = preInterval - nextInterval;
                                if (interval > 0) {
                                    alarmCountDown = interval;
                                } else {
                                    alarmCountDown = preInterval;
                                }
                                mHandler.sendEmptyMessageDelayed(6, 1000L);
                            }
                        }
                        boolean reset = true;
                        for (int i = 0; i < mAlarmList.size(); i++) {
                            Map<Double, Double> alarm = mAlarmList.get(i);
                            for (Map.Entry<Double, Double> entry : alarm.entrySet()) {
                                // If the reading is still inside a range, the countdown restarts
                                // with that alarm's interval. Staying in the same range clears the
                                // rung marks and lets initAlarm fire it again; moving to another
                                // range subtracts the old interval when the result stays positive.
                                if (mCurrentTemp >= entry.getKey() && mCurrentTemp < entry.getValue()) {
                                    alarmCountDown = mAlarmInfos.get(i).getInterval();
                                    nextAlarmIntervalId = mAlarmInfos.get(i).getAlarm_id();
                                    resetHighTemp = entry.getValue();
                                    alarmHighTemp = entry.getValue() - 0.02;
                                    if (nextAlarmIntervalId == alarmIntervalId) {
                                        for (GetAlarm.DataBean.AlarmListBean data : mAlarmInfos) {
                                            mDbManagers.updateAlarmWhetherRing(data.getAlarm_id(), false);
                                        }
                                        initAlarm();
                                    } else {
                                        if ((alarmCountDown - alarmInterval) > 0) {
                                            alarmCountDown = alarmCountDown - alarmInterval;
                                        } else {
                                            alarmCountDown = alarmCountDown;
                                        }
                                        alarmIntervalId = nextAlarmIntervalId;
                                        alarmInterval = mAlarmInfos.get(i).getInterval();
                                    }
                                    reset = false;
                                }
                            }
                        }
                        // No matching range means the reading left every alarm band, so the
                        // countdown state and rung marks are cleared.
                        if (reset) {
                            alarmHighTemp = 0.0;
                            alarmInterval = 0;
                            alarmIntervalId = 0;
                            mDbManagers.updateAlarmWhetherRingAll(member_id);
                        }
                    }
                    // Ticks again in one second, whatever happened above.
                    mHandler.sendEmptyMessageDelayed(6, 1000L);
                    break;
                case 10:
                    List<NurseRecordChild> nurseRecordInfos = new ArrayList<>();
                    List<NurseRecordChild> nurseRecordChildDbInfos = new ArrayList<>();
                    if (!nurseRecordChildDbInfos.isEmpty()) {
                        for (NurseRecordChild item : nurseRecordChildDbInfos) {
                            String currentMinute = DateTimeUtils.getCurrentMinute();
                            if (item.isAlarmEnable()) {
                                nurseRecordInfos.add(item);
                            }
                        }
                    }
                    if (nurseRecordInfos.isEmpty()) {
                        mHandler.removeMessages(10);
                    } else {
                        for (NurseRecordChild item : nurseRecordInfos) {
                            Long currentMinuteMsec = DateTimeUtils.convertYMDHMToMsec(DateTimeUtils.getCurrentMinute());
                            Long alarmTimeMsec = DateTimeUtils.convertYMDHMToMsec(item.getAlarmTime());
                            if (currentMinuteMsec - alarmTimeMsec == 0){
                                String fieldFlag = item.getFieldFlag();
                                switch (fieldFlag){
                                    case "medicalRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_cy), 0,vibrateToggle);
                                        break;
                                    case "waterRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_sh), 0,vibrateToggle);
                                        break;
                                    case "infusionRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_sy), 0,vibrateToggle);
                                        break;
                                    case "injectionRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_dz), 0,vibrateToggle);
                                        break;
                                    case "physicalRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_wljw), 0,vibrateToggle);
                                        break;
                                    case "juiceRecord":
                                        createAlarmDialog(getResources().getString(R.string.nurse_sgz), 0,vibrateToggle);
                                        break;
                                }
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(10, 25 * 1000L);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every message and runnable stops all loops and delayed view updates from
        // running after the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
