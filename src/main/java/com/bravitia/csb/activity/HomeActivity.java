/*
 * Main screen of the app. It hosts a sliding menu with a left menu fragment and a right content
 * fragment, keeps the screen on, and starts background work from onCreate. A Handler loop syncs
 * local users, members, temperatures and alarms through LocalUploadAndDownload about every 60
 * seconds. It also offers a one-time guide dialog 2.5 seconds after start, starts or closes a
 * keep-alive activity when the screen turns off or on, creates the media folders, and checks for a
 * newer version when a token is stored. Back must be pressed twice within 2 seconds to leave, and
 * onDestroy releases Bluetooth and receivers before killing the process.
 */
package com.bravitia.csb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.menuleft.GuardProcessActivity;
import com.bravitia.csb.bluetooth.BluetoothManagers;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.SlidingMenu;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.db.LocalUploadAndDownload;
import com.bravitia.csb.fragment.LeftMenuFragment;
import com.bravitia.csb.fragment.RightContentFragment;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.guard.KeepAliveAcitivity;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.CheckVersion;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.update.UpdateBean;
import com.bravitia.csb.update.UpdateVersion;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SPUtilsNoClear;
import com.bravitia.csb.utils.SoundUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    @ViewInject(R.id.sliding_menu)
    SlidingMenu mSliding_menu;
    private FragmentManager mFragmentManager;
    private LeftMenuFragment mLeftFragment;
    private RightContentFragment mRightFragment;
    /**
     * True for 2 seconds after the first back press; a Timer in exit() clears it.
     */
    private boolean isExit = false;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private KeepAliveReceiver mKeepAliveReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityCollector.addActivity(this, getClass());
        // Any exception from these setup steps is swallowed, so checkVersionUpdate below still
        // runs.
        try {
            showSlidingMenu();
            // Starts the sync loop; message 0 is first handled one minute after creation.
            mHandler.sendEmptyMessageDelayed(0,60*1000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // GUARD_SHOW becomes true once either button of the guide dialog is tapped, so
                    // after that the dialog is not offered again.
                    boolean isShow = SPUtilsNoClear.getBoolean(HomeActivity.this, "GUARD_SHOW", false);
                    if(!isShow){
                        createGuardDialog();
                    }
                }
            }, 2500);
            registerKeepAliveReceiver();
            createFolder();
        } catch (Exception e) {
        }

        checkVersionUpdate();
    }


    /**
     * This private field hides BaseActivity's public mHandler, so every mHandler use in this class
     * goes to this instance, while BaseActivity's own methods keep using theirs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //上传用户数据供及数据下载
                mHandler.removeMessages(0);
                LocalUploadAndDownload.getInstance().synLocalUser();
                LocalUploadAndDownload.getInstance().synLocalMember();
                LocalUploadAndDownload.getInstance().synLocalTemps();
                LocalUploadAndDownload.getInstance().synLocalAlarm();

                // Re-arms itself, so a sync runs roughly every 60 seconds while this handler
                // lives.
                mHandler.sendEmptyMessageDelayed(0,60*1000);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the existing instance refreshes both panes through the
        // changeState branch of showSlidingMenu.
        showSlidingMenu();
    }

    @Event(value = {
            R.id.iv_toggle,
    }, type = View.OnClickListener.class)

    private void clickButton(View v){
        switch (v.getId()){
            case R.id.iv_toggle:
                SoundUtils.getInstance().startVibrate();
                slidingMenuToggle();
                break;
        }
    }


    private void showSlidingMenu(){
        /******************左侧Fragment********************/
        mFragmentManager = getSupportFragmentManager();
        // On the first call both fragments are created; later calls reuse them, call changeState,
        // and replace them into their containers again.
        if(mLeftFragment == null){
            mLeftFragment =  new LeftMenuFragment();
        }else{
            mLeftFragment.changeState();
        }
        mFragmentManager.beginTransaction().replace(R.id.fl_left_menu, mLeftFragment).commit();

        /******************右侧Fragment********************/
        if(mRightFragment == null){
            mRightFragment = new RightContentFragment();
        }else{
            mRightFragment.changeState();
        }
        mFragmentManager.beginTransaction().replace(R.id.fl_home_content, mRightFragment).commit();
    }

    public void slidingMenuToggle(){
        mSliding_menu.toggle();
    }

    public void slidingMenuToggleOff(){
        mSliding_menu.toggleOff();
    }

    private UpdateBean updateBean;
    private void checkVersionUpdate(){
        String token = PreferencesUtils.getString("token");
        // Without a stored token no request is made, so the check runs only once a token has been
        // saved.
        if(TextUtils.isEmpty(token)){
            return;
        }
        HashMap<String,String > map = new HashMap<>();
        Call<CheckVersion> call = HttpManager.getInstance().request().checkVersion(token,map);
        call.enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                CheckVersion checkVersion = response.body();
                // A missing body, data or release object is routed to onFailure with an
                // HttpException built from the response, which only logs it.
                if (checkVersion == null || checkVersion.getData() == null || checkVersion.getData().getRelease() == null) { onFailure(call, new HttpException(response)); return; }
                CheckVersion.DataBean.ReleaseBean bean = checkVersion.getData().getRelease();
                Log.i("Simon","dddd"+bean.getId());
                // Kept in a field so onRequestPermissionsResult can pass the same bean to
                // UpdateVersion.CheckVersion again.
                updateBean = new UpdateBean();
                updateBean.setTitle("版本更新");
                // force 1 gives flag false and any other value gives true; for example force 0
                // leads to setFlag(true).
                if(bean.getForce()==1){
                    updateBean.setFlag(false);
                }else{
                    updateBean.setFlag(true);
                }
                updateBean.setMessage(bean.getDesc());
                updateBean.setVersionCode(bean.getId());
                updateBean.setVersionName(bean.getVersion());
                updateBean.setUrl(bean.getApk_url());

                // The release id is compared with the installed version code: id 12 against code
                // 11 shows the update, id 11 against code 11 does not.
                if(bean.getId()> Util.getAppVersionCode()) {
                    //显示更新
                    UpdateVersion.CheckVersion(HomeActivity.this,updateBean);
                }
            }
            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                Log.i("Simon","checkVersion onFailure = "+t.getMessage());
            }
        });
    }

    /**
     * 注册屏幕开关广播，用于保活
     */
    public void registerKeepAliveReceiver(){
        mKeepAliveReceiver = new KeepAliveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // USER_PRESENT is also registered, but onReceive acts only on SCREEN_OFF and SCREEN_ON.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mKeepAliveReceiver, filter);
    }

    public class KeepAliveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // 启动保活Activity
                Intent aliveIntent = new Intent(context, KeepAliveAcitivity.class);
                aliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(aliveIntent);
            }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                // 通知关闭保活Activity
                Intent finishIntent = new Intent();
                finishIntent.setAction("FINISH_ALIVE_ACTIVITY");
                sendBroadcast(finishIntent);
            }
        }
    }

    private void createFolder(){
        List<String> pathList=new ArrayList<>();
        pathList.add(Constants.SD_FOLDER_MEMBER_AVATAR);
        pathList.add(Constants.SD_FOLDER_DIAGNOSE_PICTURE);
        pathList.add(Constants.SD_FOLDER_DIAGNOSE_SOUND);
        pathList.add(Constants.SD_FOLDER_NURSE_PICTURE);
        pathList.add(Constants.SD_FOLDER_NURSE_SOUND);
        // Each path is tried on its own: a failure is logged and the loop moves on, and folders
        // that already exist are left untouched.
        for(String path:pathList){
            try {
                File file=new File(path);
                if(!file.exists())file.mkdirs();

            }catch (Exception e){
                Log.i("Simon","创建文件夹异常 = "+e.getMessage());
            }
        }
    }

        /**
         * Reuses the abandon-BLE dialog layout with the guard guide text. Confirm opens
         * GuardProcessActivity with a slide animation, cancel only closes the dialog, and both set
         * GUARD_SHOW.
         */
        private void createGuardDialog(){
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_abandon_ble, null);
            ((TextView)view.findViewById(R.id.tv_abandon_ble_msg)).setText(mUtil.getStringResource(R.string.guard_guide));
            view.findViewById(R.id.tv_dialog_abandon_ble_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, GuardProcessActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                    SPUtilsNoClear.putBoolean(HomeActivity.this, "GUARD_SHOW", true);
                    mDialog.exitDialog();
                }
            });
            view.findViewById(R.id.tv_dialog_abandon_ble_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtilsNoClear.putBoolean(HomeActivity.this, "GUARD_SHOW", true);
                    mDialog.exitDialog();
                }
            });
            mDialog.createDialog(this, view, Gravity.CENTER,0.8,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 differs from BaseActivity's 100, so location results are still handled by
        // super. On a grant the update flow is retried with the saved updateBean; on a denial a
        // toast asks for storage access.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateVersion.CheckVersion(this, updateBean);
            } else {
                ToastUtils.getInstance().showShortToast("请在应用管理中打开“存储权限”访问权限,否则无法正常使用！");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // Returns false for every key, back included, so this method never reports a key as
        // handled.
        return false;
    }

    private void exit(){
        // The first press arms the flag and shows the quit hint. A second press inside the 2000 ms
        // window removes connected-device records and closes all tracked activities.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, mUtil.getStringResource(R.string.quit_program), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            DbManagers.getInstance().delAllConnectedDevice();
            ActivityCollector.removeAllActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs before killProcess because nothing after that call executes.
        BluetoothManagers.getInstance().closeBluetooth();
        BroadCast.getInstance().unregisterReceiver();
        unregisterReceiver(mKeepAliveReceiver);    //注销广播

        //程序完全退出
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public BaseModel createModel() {
        // This screen supplies no MVP model, presenter or view; all three factories return null.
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
