/*
 * Shows an update dialog built from an UpdateBean and, when the user taps the positive button,
 * downloads the apk through xUtils and hands it to the system installer. CheckVersion shows
 * nothing until the storage permission is granted: without it, it only files the request and
 * returns, so the caller must call CheckVersion again after the grant. The download runs
 * asynchronously, and its callback uses the same activity to open the install screen.
 */
package com.bravitia.csb.update;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.bravitia.csb.Constants;
import com.bravitia.csb.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * The update dialog: downloads the new apk to storage and opens the installer. Without the storage
 * permission it asks for it first (request code 1000); the activity calls back in on a grant.
 */
public class UpdateVersion {

    public static void CheckVersion(final Activity activity, final UpdateBean bean) {
        if (activity == null || bean == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return;
        }
        // The message puts the version name on its own line above the bean's text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(bean.getTitle())
                .setMessage(bean.getVersionName() + "\n" + bean.getMessage())
                .setCancelable(bean.isFlag())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, bean.getUrl());
                    }
                });
        if (bean.isFlag()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private static void download(final Activity activity, String url) {
        ToastUtils.getInstance().showShortToast("正在下载新版本…");
        RequestParams params = new RequestParams(url);
        // The path is fixed and auto-rename is off, so the file keeps the name update.apk rather
        // than one taken from the server's response.
        params.setSaveFilePath(Constants.SD_FOLDER + "update.apk");
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The installer starts in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.getInstance().showShortToast("下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
