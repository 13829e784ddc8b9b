/*
 * Gate for the terms of use. On launches before agreement it shows a non-cancelable dialog with
 * the terms page in a WebView. Once the user agrees, the choice is stored as hasAgreedToTerms in
 * MyPrefs, and later launches go straight to SplashActivity. Declining finishes the activity and
 * exits the process.
 */
package com.bravitia.csb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.welcome.SplashActivity;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 检查隐私政策相关设置
        if (checkIfNeedToShowTermsDialog()) {
            showTermsDialog();
        } else {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();   // finish掉以防回退
        }
    }

    /**
     * 检查隐私政策相关设置
     */
    private boolean checkIfNeedToShowTermsDialog() {
        // 首先，创建一个能够存储应用程序设置的SharedPreferences实例
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // 检查是否已经同意过条款
        return !sharedPreferences.getBoolean("hasAgreedToTerms", false);
    }

    /**
     * 显示隐私政策
     */
    private void showTermsDialog() {
        // 创建一个WebView来显示HTML文档
        WebView webView = new WebView(this);
        // The page loads into this WebView, which becomes the dialog's content below.
        webView.loadUrl("http://terms.example/help.html");

        // 创建一个AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("使用条款");
        builder.setView(webView);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 记录用户已经同意了条款
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                editor.putBoolean("hasAgreedToTerms", true);
                // The flag is saved before navigating, so the next launch skips the dialog even if
                // this one ends right after.
                editor.apply();

                // 跳转到SplashActivity
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("暂不使用并退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // Called after finish, this ends the whole process, not just this screen.
                System.exit(0); // 关闭应用程序
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false); // 用户必须选择一个选项
        dialog.show();
    }
}
