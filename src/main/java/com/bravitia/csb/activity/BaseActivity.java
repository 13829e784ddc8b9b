/*
 * Common base for the app's MVP activities. On creation it registers the activity with
 * ActivityCollector, fills the shared helper fields from their singletons or new instances, runs
 * xUtils injection, and then starts the coarse-location permission check. That check either shows
 * a one-time explanation dialog or asks the system for the permission. A denied or empty result
 * reaches onRequestPermissionsResult, which after 500 ms shows a one-time dialog leading to the
 * app's settings page. Both once-only flags live in the private "permissions" preferences file, so
 * they persist across launches.
 */
package com.bravitia.csb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BaseMvpActivity;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.LogUtils;
import com.bravitia.csb.utils.MediaUtils;
import com.bravitia.csb.utils.PermissionUtil;
import com.bravitia.csb.utils.PopupWindowUtils;
import com.bravitia.csb.utils.ToastUtils;
import com.bravitia.csb.utils.Util;

import org.xutils.x;

public abstract class BaseActivity <M extends BaseModel, V extends BaseView, P extends BasePresenter>
        extends BaseMvpActivity<M, V, P> {

    /**
     * Handler for delayed work such as finishActivity; onDestroy drops everything still queued on
     * it.
     */
    public Handler mHandler = new Handler();
    public Context mContext;
    public LogUtils mLog;
    public ToastUtils mToast;
    public CommonDialogUtils mDialog;
    public PopupWindowUtils mPop;
    public Util mUtil;
    public DbManagers mDbManagers;
    public MediaUtils mediaUtils;
    public PermissionUtil mPermissionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, getClass());
        mContext = this;
        mLog = LogUtils.getInstance();
        mToast = ToastUtils.getInstance();
        mDialog = CommonDialogUtils.getInstance();
        mPop = PopupWindowUtils.getInstance();
        mDbManagers = DbManagers.getInstance();
        mediaUtils = MediaUtils.getInstance();
        mPermissionUtil = new PermissionUtil(this);
        mUtil = new Util(this);
        // xUtils sets the content view from the subclass's @ContentView and binds its @ViewInject
        // fields and @Event methods, so subclasses can use their views as soon as super.onCreate
        // returns.
        x.view().inject(this);

        showPermissions();

    }
    /**
     * Request code matched in onRequestPermissionsResult; HomeActivity uses a different code,
     * 1000, for its own request.
     */
    private static final int PERMISSION_REQ_CODE = 100;

    public void showPermissions() {
        // Does nothing when the permission is already granted or the device runs below API 23 (M),
        // where permissions are granted at install.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rationale check is true after an earlier denial without "don't ask again"; then
            // this call only shows the explanation dialog, otherwise the system prompt is shown.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionExplanationDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQ_CODE);
            }
        }
    }
    // 检查是否已经显示过权限说明对话框
    private boolean isExplanationDialogShown() {
        // False until setExplanationDialogShown(true) runs; nothing in this class sets it back to
        // false.
        SharedPreferences sharedPreferences = getSharedPreferences("permissions", MODE_PRIVATE);
        return sharedPreferences.getBoolean("explanation_dialog_shown", false);
    }

    // 设置是否已经显示过权限说明对话框
    private void setExplanationDialogShown(boolean shown) {
        SharedPreferences sharedPreferences = getSharedPreferences("permissions", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("explanation_dialog_shown", shown);
        editor.apply();
    }

    private void showPermissionExplanationDialog() {
        // Guarded by the persisted flag, so the explanation appears at most once until the app's
        // data is cleared.
        if (!isExplanationDialogShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限提醒");
            builder.setMessage("智能体温计需要位置信息来检测周围的可用设备。如果您没有位置权限，则无法正常使用，请同意位置信息的权限申请");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The flag is written as soon as the dialog is shown, not on the button press, so
            // closing it in any way still counts as shown.
            setExplanationDialogShown(true);
        }
    }

    private boolean isPermissionDeniedDialogShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("permissions", MODE_PRIVATE);
        return sharedPreferences.getBoolean("permission_denied_dialog_shown", false);
    }
    private void setPermissionDeniedDialogShown(boolean shown) {
        SharedPreferences sharedPreferences = getSharedPreferences("permissions", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permission_denied_dialog_shown", shown);
        editor.apply();
    }
    private Handler handler = new Handler();
    private void showPermissionDeniedDialog() {
        if (!isPermissionDeniedDialogShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限提醒");
            builder.setMessage("智能体温计需要位置信息来检测周围的可用设备。如果您没有位置权限，则无法正常使用，请到设置中自行打开位置权限。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system app-details page for this package so the user can grant
                    // location there by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            // Cancel has an empty handler; the dialog simply closes.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            setPermissionDeniedDialogShown(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial; only the first entry is checked because only one permission is requested.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDeniedDialog();
                    }
                }, 500);

            }
        }
    }
    /**
     * The target is finished 500 ms later through mHandler; if this activity is destroyed first,
     * onDestroy removes the pending runnable and the target stays open.
     */
    public void finishActivity(final Activity activity) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so delayed work
        // does not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

    }

}
