/*
 * Shows a help page inside a WebView, chosen by the device manufacturer. onCreate compares
 * Build.MANUFACTURER without regard to case against three names and loads the matching Constants
 * page; any other device gets GUARD_COMMON. initWebview configures the view before loading, and
 * SimonWebViewClient keeps each followed link inside this WebView.
 */
package com.bravitia.csb.activity.menuleft;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guard_process)
public class GuardProcessActivity extends BaseActivity {

    @ViewInject(R.id.wv_guard)
    WebView mWv_guard;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(this, getClass());

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Because case is ignored, any capitalization of a listed manufacturer string selects its
        // page; no match falls through to the common page.
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            //小米
            initWebview(Constants.GUARD_XIAOMI);
        } else if (manufacturer.equalsIgnoreCase("huawei")) {
            //华为
            initWebview(Constants.GUARD_HUAWEI);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            //OPPO
            initWebview(Constants.GUARD_OPPO);
        } else {
            initWebview(Constants.GUARD_COMMON);

        }
    }

    @Event(R.id.iv_guard_back)
    private void clickButton(View view) {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * The clients and settings are applied before loadUrl so that the first page already uses
     * them. JavaScript and DOM storage are on for the page's scripts, while saving of passwords
     * and form data is off.
     */
    private void initWebview(String webUrl) {
        mWv_guard.setWebViewClient(new SimonWebViewClient());
        mWv_guard.setWebChromeClient(new WebChromeClient());

        WebSettings settings = mWv_guard.getSettings();
        settings.setDefaultTextEncodingName("utf-8");

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        settings.setAllowFileAccess(true);//允许文件读取权限
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);//支持缩放

        // 使背景透明
        mWv_guard.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Loads the address passed by onCreate, which is always one of the four GUARD_ constants.
        mWv_guard.loadUrl(webUrl);
    }

    /**
     * Loading the URL in the given view and returning true keeps navigation inside this WebView
     * instead of passing links to an external browser. This is the older overload, which receives
     * the URL as a String.
     */
    class SimonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 转向WebView内部显示网页
            view.loadUrl(url);
            return true;
        }
    }
}
