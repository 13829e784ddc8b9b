/*
 * Shows a member's temperature alarms from the local database and lets the user open, add or
 * delete them. onCreate reads the token, member id and CONNECT_STATE, builds the swipe-enabled
 * list and its adapter, then loads alarms through DbManagers. AlarmAddActivity handles both add
 * and edit, and its return triggers a reload. A delete goes to the server first and, on errcode 0,
 * removes the database row and the list entry and broadcasts reset_alarm. addDefaultAlarms saves
 * four preset alarms locally, then uploads them and swaps each random local id for the server's
 * id.
 */
package com.bravitia.csb.activity.menubottom.alarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.AlarmListAdapter;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.SwipeMenu;
import com.bravitia.csb.customview.recyclerview.SwipeMenuItem;
import com.bravitia.csb.customview.recyclerview.interfaces.Closeable;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDMenuItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.SwipeMenuCreator;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.DelAlarm;
import com.bravitia.csb.http.entity.EditAlarm;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 警报页面
 */
@ContentView(R.layout.activity_alarm)
public class AlarmSetActivity extends BaseActivity{
    @ViewInject(R.id.sdrv_alarm_list)
    SDRecyclerView mLv_alarm_list;
    @ViewInject(R.id.iv_alarm_back)
    ImageView mIv_alarm_back;
    @ViewInject(R.id.iv_alarm_add)
    ImageView mIv_alarm_add;

    /**
     * Passed to AlarmListAdapter in initView and never reassigned, so downloadAlarm clears and
     * refills it in place instead of replacing it.
     */
    private List<GetAlarm.DataBean.AlarmListBean> alarm_list = new ArrayList<>();
    private long member_id;
    private String token;
    /**
     * Read from the CONNECT_STATE extra. It is forwarded to the adapter and to AlarmAddActivity,
     * and it decides whether a swipe delete asks for confirmation first.
     */
    private boolean CONNECT_STATE;
    private GetAlarm.DataBean.AlarmListBean alarmListBean;
    private int alarm_id;
    private AlarmListAdapter mAlarmAdapter;
    private String imei = "";
    /**
     * Request code shared by the add and edit launches; onActivityResult reloads the list for it
     * whatever the result code.
     */
    private final int ADD_OR_EDIT = 0;

    /**
     * 列表的侧滑菜单创建器
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,int position){
            //设置删除菜单
            int width = getResources().getDimensionPixelSize(R.dimen.swipe_item_width);
            // Only one item goes into the right menu, so menuPosition 0 in mMenuItemClickListener
            // is always this delete entry.
            int height = getResources().getDimensionPixelSize(R.dimen.swipe_item_height);
            rightMenu.addMenuItem(new SwipeMenuItem(mContext)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height));
        }
    };

    /**
     * listView的元素点击事件
     */
    private OnSDItemClickListener mOnItemClickListener = new OnSDItemClickListener() {
        @Override
        public void onItemClick(int adapterPosition) {
            Intent intent = new Intent(AlarmSetActivity.this,AlarmAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("STATE","UPDATE_ALARM");
            bundle.putBoolean("CONNECT_STATE",CONNECT_STATE);
            bundle.putLong("MEMBER_ID",member_id);
            // STATE separates this edit launch (UPDATE_ALARM) from the add launch in clickButton
            // (ALARM_ADD). Both use request code ADD_OR_EDIT, and here the tapped alarm travels as
            // a Serializable extra.
            bundle.putSerializable("ALARM_INFO",alarm_list.get(adapterPosition));
            intent.putExtras(bundle);
            startActivityForResult(intent,ADD_OR_EDIT);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    };

    /**
     * 对应侧滑菜单中某个item的点击事件
     */
    private OnSDMenuItemClickListener mMenuItemClickListener = new OnSDMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction){
            closeable.smoothCloseMenu();// 关闭被点击的菜单
            if (menuPosition==0) {// 第一个位置是“删除”菜单
                // Without CONNECT_STATE the delete request is sent at once; with it, the dialog
                // calls delAlarm only when the confirm text is pressed.
                if(!CONNECT_STATE){
                    delAlarm(adapterPosition);
                }else{
                    createEditAlarmDialog(adapterPosition);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView passes the token, member_id and CONNECT_STATE set by initData to
        // the adapter, and downloadAlarm calls notifyDataSetChanged on the adapter created in
        // initView.
        initData();
        initView();
        downloadAlarm();
    }

    private void initView(){
        //初始化闹钟Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mLv_alarm_list.setLayoutManager(layoutManager);
        mLv_alarm_list.setHasFixedSize(true);
        mLv_alarm_list.setItemAnimator(new DefaultItemAnimator());
        mLv_alarm_list.addItemDecoration(new ListViewDecoration(mContext));
        mLv_alarm_list.setSwipeMenuCreator(mSwipeMenuCreator);
        mLv_alarm_list.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mLv_alarm_list.setLongPressDragEnabled(true);
        mAlarmAdapter = new AlarmListAdapter(this,token,member_id,CONNECT_STATE,alarm_list);
        mAlarmAdapter.setOnItemClickListener(mOnItemClickListener);
        mLv_alarm_list.setAdapter(mAlarmAdapter);
    }

    private void initData(){
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // When the intent has no extras, both keep their defaults, false and 0, and
            // downloadAlarm then queries with member id 0.
            CONNECT_STATE = bundle.getBoolean("CONNECT_STATE");
            member_id = bundle.getLong("MEMBER_ID",0);
        }
    }

    @Event({R.id.iv_alarm_back,R.id.iv_alarm_add})
    private void clickButton(View view){
        int id = view.getId();
        switch (id){
            case  R.id.iv_alarm_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case  R.id.iv_alarm_add:
                Intent intent = new Intent(this,AlarmAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("CONNECT_STATE",CONNECT_STATE);
                bundle.putString("STATE","ALARM_ADD");
                bundle.putLong("MEMBER_ID",member_id);
                intent.putExtras(bundle);
                startActivityForResult(intent,ADD_OR_EDIT);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void downloadAlarm(){
        // Reads from the local database only. The list is cleared first so that a reload after
        // returning from AlarmAddActivity does not duplicate entries.
        alarm_list.clear();
        List<GetAlarm.DataBean.AlarmListBean> alarmListBeans = DbManagers.getInstance().queryAlarms(member_id);
        // A null query result leaves alarm_list empty and returns before notifyDataSetChanged.
        if(alarmListBeans == null){
            return;
        }
        alarm_list.addAll(alarmListBeans);
        // Collections.sort needs AlarmListBean to be Comparable; its compareTo sets the display
        // order.
        Collections.sort(alarm_list);
        Log.i("AlarmDebug","alarmlist = "+alarm_list);
        mAlarmAdapter.notifyDataSetChanged();
    }

    /**
     * 添加默认警报
     */
    public void addDefaultAlarms(){
        // Each call stores one alarm locally. The fourth call brings the list to four entries and
        // triggers the uploads in addAlarm, which parses the interval strings back to int.
        addAlarm("37.4",String.valueOf(28800),"1");
        addAlarm("38.5",String.valueOf(14400),"1");
        addAlarm("39.5",String.valueOf(1800),"1");
        addAlarm("40.0",String.valueOf(1800),"1");
    }

    private void addAlarm(String temperature,String interval,String alarm_tag){
        alarmListBean = new GetAlarm.DataBean.AlarmListBean();
        Random r = new Random();
        // The local id is a random int from 0 to 99999 and serves only until uploadAlarm swaps in
        // the server's id.
        alarmListBean.setAlarm_id(r.nextInt(100000));
        alarmListBean.setMember_id(member_id);
        alarmListBean.setTemperature(String.valueOf(temperature));
        alarmListBean.setAlarm_tag(alarm_tag);
        alarmListBean.setInterval(Integer.parseInt(interval));
        // The alarm is saved locally with upload false. uploadAlarm sets it to true and saves it
        // again under the server's id once the server answers errcode 0.
        alarmListBean.setUpload(false);
        DbManagers.getInstance().addAlarm(alarmListBean);
        //保存闹铃到全局变量中
        alarm_list.add(alarmListBean);
        // Runs after each addition, so each row appears before any upload starts.
        mAlarmAdapter.notifyDataSetChanged();
        // Uploads start only when the list holds exactly four alarms, as after the four
        // addDefaultAlarms calls on an empty list, and each alarm then in the list is uploaded.
        if(alarm_list.size() == 4){
            for (GetAlarm.DataBean.AlarmListBean alarmBean:alarm_list) {
                uploadAlarm(alarmBean);
            }
        }
    }

    private void uploadAlarm(final GetAlarm.DataBean.AlarmListBean alarm){
        Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("member_id",String.valueOf(member_id));
        paramsMap.put("phone_id",getIMEI(this));
        // alarm_id 0 is sent instead of the local random id; the id to keep comes from the
        // response.
        paramsMap.put("alarm_id","0");
        paramsMap.put("temperature",alarm.getTemperature());
        paramsMap.put("interval",String.valueOf(alarm.getInterval()));
        paramsMap.put("alram_tag",alarm.getAlarm_tag());
        HttpManager.getInstance().request().editAlarm(token,paramsMap).enqueue(new Callback<EditAlarm>() {
            @Override
            public void onResponse(Call<EditAlarm> call, Response<EditAlarm> response) {
                EditAlarm editAlarm = response.body();
                // A response without a body, such as an HTTP error in Retrofit, leaves the local
                // row with upload false. onFailure does the same.
                if(editAlarm == null) return;
                if(editAlarm.getErrcode() == 0){
                    int alarm_id = editAlarm.getData().getAlarm_id();
                    // The row under the local random id gives way to one under the server's id.
                    DbManagers.getInstance().delAlarm(member_id,alarm.getAlarm_id());
                    // The same bean object is updated, so the entry in alarm_list also carries the
                    // server id.
                    alarm.setAlarm_id(alarm_id);
                    alarm.setUpload(true);
                    DbManagers.getInstance().addAlarm(alarm);
                }else{
                    ToastUtils.getInstance().showShortToast(editAlarm.getErrmsg());
                }
            }
            @Override
            public void onFailure(Call<EditAlarm> call, Throwable t) {
            }
        });
    }

    /**
     * 创建删除警报对话框
     */
    private void createEditAlarmDialog(final int adapterPosition) {
        // 加载布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_alarm, null);
        TextView tv_alert_msg= dialogView.findViewById(R.id.tv_exit_alert_msg);
        TextView tv_confirm= dialogView.findViewById(R.id.tv_dialog_exit_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the dialog is built, and delAlarm reads alarm_list
                // at that index when the confirm text is pressed.
                delAlarm(adapterPosition);
                mDialog.exitDialog();
            }
        });
        TextView tv_cancel = dialogView.findViewById(R.id.tv_dialog_exit_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.exitDialog();
            }
        });
        mDialog.createDialog(this,dialogView, Gravity.CENTER, 0.8, 0.0);
    }

    /**
     * 删除警报
     * @param position 警报在列表中的位置
     */
    private void delAlarm(final int position){
        // The bean itself, not the position, is carried into the callback so it can be found again
        // there.
        final GetAlarm.DataBean.AlarmListBean alarm = alarm_list.get(position);
        alarm_id = alarm.getAlarm_id();
        Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("member_id",String.valueOf(member_id));
        paramsMap.put("phone_id",getIMEI(this));
        // Sends the alarm's current id, which is the server's id only after uploadAlarm has
        // replaced the local one.
        paramsMap.put("alarm_id",String.valueOf(alarm_id));
        HttpManager.getInstance().request().delAlarm(token,paramsMap).enqueue(new Callback<DelAlarm>() {
            @Override
            public void onResponse(Call<DelAlarm> call, Response<DelAlarm> response) {
                DelAlarm delAlarm = response.body();
                if(delAlarm == null) return;
                if(delAlarm.getErrcode() == 0){
                    //删除警报信息
                    DbManagers.getInstance().delAlarm(member_id,alarm.getAlarm_id());
                    //删除警报列表中的该警报（另一次删除可能已移动或移除了它）
                    int index = alarm_list.indexOf(alarm);
                    if(index >= 0){
                        alarm_list.remove(index);
                        //刷新适配器
                        mAlarmAdapter.notifyItemRemoved(index);
                    }
                    //发送广播，重置警报
                    Bundle bundle = new Bundle();
                    bundle.putLong("member_id",member_id);
                    // Sent only after a successful delete, with the member id under the key
                    // member_id.
                    BroadCast.getInstance().sendMsg("reset_alarm",bundle);
                }else{
                    ToastUtils.getInstance().showShortToast(delAlarm.getErrmsg());
                }
            }
            @Override
            public void onFailure(Call<DelAlarm> call, Throwable t) {}
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                int state = grantResults[0];
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ADD_OR_EDIT:
                // Reloads whatever the resultCode, so a cancelled add or edit also refreshes the
                // list from the database.
                downloadAlarm();
                break;
        }
    }

    /**
     * Returns the TelephonyManager device id, or an empty string when that id is null or the call
     * throws, for example without the phone-state permission. The result is sent as phone_id.
     */
    public String getIMEI(Context context){
        String result = "";
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if(imei != null){
                result = imei;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }
}
