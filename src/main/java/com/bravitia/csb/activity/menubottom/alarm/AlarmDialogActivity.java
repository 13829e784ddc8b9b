/*
 * Shows a triggered alarm: it displays the message, plays the first ring with optional vibration
 * and, when the device is locked, wakes the screen, disables the keyguard and posts a
 * high-priority notification. The message and vibrate flag come from intent extras and are saved
 * with SPUtilsNoClear, so a launch without extras reuses the last values. The screen closes only
 * through its close button or a "close_alarm" broadcast, each of which releases the sound. The
 * back key is consumed, and onDestroy re-enables the keyguard if it was disabled.
 */
package com.bravitia.csb.activity.menubottom.alarm;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.SPUtilsNoClear;
import com.bravitia.csb.utils.SoundUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alarm_dialog)
public class AlarmDialogActivity extends BaseActivity {

    @ViewInject(R.id.ll_alarm_dialog_close)
    LinearLayout mLl_alarm_dialog_close;

    @ViewInject(R.id.tv_alarm_dialog_msg)
    TextView mTv_alarm_dialog_msg;

    /**
     * Never changed here, so the ring is always Constants.ringIds[0].
     */
    private int ringIndex = 0;
    private String alarm_msg = "";
    /**
     * Defaults to true, but a bundle without "VIBRATE" yields false from getBoolean.
     */
    private boolean vibrateToggle = true;
    /** Disabled while the alarm shows on the lock screen, enabled again when it closes. */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, getClass());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            alarm_msg = bundle.getString("ALARM_MSG");
            vibrateToggle = bundle.getBoolean("VIBRATE");
            // Persisted so a later launch without extras can show the same alarm.
            SPUtilsNoClear.putString(this, "ALARM_MSG", alarm_msg);
            SPUtilsNoClear.putBoolean(this, "VIBRATE", vibrateToggle);
        }else {
            alarm_msg = SPUtilsNoClear.getString(this, "ALARM_MSG");
            vibrateToggle = SPUtilsNoClear.getBoolean(this, "VIBRATE");
        }

        // Only "close_alarm" is acted on; bundle messages are ignored.
        initBroadcast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityCollector.addActivity(this, getClass());
        // Runs on every start, so returning to this screen replays the sound and refreshes the
        // message.
        startAlarm(alarm_msg);
    }

    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg) {
                switch (msg) {
                    case "close_alarm":
                        finish();
                        // Unlike the close button, this path finishes before releasing the sound.
                        SoundUtils.getInstance().releaseSoundSource();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                }
            }

            @Override
            public void receiveMsg(String msg, Bundle bundle) {
                switch (msg) {

                }
            }
        });
    }


    @Event(value = {R.id.ll_alarm_dialog_close})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.ll_alarm_dialog_close:
                // The sound is released before finishing, so the ring stops even if finishing is
                // delayed.
                SoundUtils.getInstance().releaseSoundSource();
                ActivityCollector.removeActivity(this);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 开启具体提醒
     */
    private void startAlarm(String alarm_msg) {
        mTv_alarm_dialog_msg.setText(alarm_msg);
        SoundUtils.getInstance().playSoundByMedia(Constants.ringIds[ringIndex], 80, vibrateToggle);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True while the lock screen is up; only then is the screen woken and the notification
        // posted.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {//锁屏
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; it is
                // released at once because only the wake-up is needed.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire();
                wl.release();
            }
            createNotification(alarm_msg);
        }
    }

    private void createNotification(String title) {
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        //解除键盘锁
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // One lock is created and reused across starts, so onDestroy re-enables the same lock it
        // disabled.
        if (keyguardLock == null) keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        // Both tapping the notification and its full-screen intent open HomeActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, HomeActivity.class), 0);
        builder.setContentIntent(pi);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(true);
        //设置提示信息
        builder.setContentTitle(title);
        //消息出现在最前面
        builder.setPriority(Notification.PRIORITY_HIGH);
        //设置声音，振动
        builder.setDefaults(Notification.DEFAULT_ALL);
        //锁屏上显示全部内容
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        //设置全屏跳转的方法
        builder.setFullScreenIntent(pi, true);
        // A fixed id makes each new alarm replace the previous notification instead of stacking.
        mNM.notify(2, builder.build());
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the alarm cannot be dismissed without the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The lock exists only if a notification was posted while locked.
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
        super.onDestroy();
    }
}
