/*
 * Shows a titled web page inside the app. onCreate reads the address and title from the launching
 * intent's "WEB_ADDRESS" and "WEB_NAME" extras and sets the title. Only when NetworkUtils reports
 * a connection does it pass the address to initWebview, which configures the WebView and loads the
 * page. The inner client keeps followed links in this same view, and the back button finishes the
 * screen with a slide-out animation.
 */
package com.bravitia.csb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.NetworkUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.wv_common)
    WebView mWv_common;
    @ViewInject(R.id.tv_web_title)
    TextView mTv_web_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first, so the screen is tracked even when it returns early for lack
        // of network.
        ActivityCollector.addActivity(this, this.getClass());

        mContext = WebViewActivity.this;
        String webAddress = this.getIntent().getStringExtra("WEB_ADDRESS");
        String webName = this.getIntent().getStringExtra("WEB_NAME");
        // The title is set before the network check, so an offline screen still shows its name
        // above an empty page.
        mTv_web_title.setText(webName);

        if (!NetworkUtils.isNetworkConnected(this)) {
            mToast.showShortToast("网络异常，请检查网络后重试；");
            return;
        }

        initWebview(webAddress);
    }

    @Event({R.id.iv_web_back})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_web_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void initWebview(String webAddress) {
        // The custom client handles every link by loading it here, so navigation stays inside this
        // view rather than going to an external browser.
        mWv_common.setWebViewClient(new SimonWebViewClient());
        mWv_common.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWv_common.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);//设置webview推荐使用的窗口大小
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setSupportZoom(true);
        // An alpha of 0 makes the view's own background transparent, so the layout behind it shows
        // until the page paints.
        mWv_common.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mWv_common.loadUrl(webAddress);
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

    class SimonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true tells the WebView the navigation is handled, after the url has been
            // loaded into this same view.
            webView.loadUrl(url);
            return true;
        }
    }

}
