/*
 * Offers three support entries and a back button; each entry tries to open a chat in an external
 * messaging client through its mqqwpa URI scheme. Before each launch, openQQ scans the installed
 * packages for the client's package name. If the client is missing, it shows the qq_available
 * toast instead of firing the intent.
 */
package com.bravitia.csb.activity.menuleft;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_customer_service)
public class CustomerServiceActivity extends BaseActivity {

    /**
     * Holds only the result of the latest check. openQQ assigns it immediately before reading it,
     * so every click uses a fresh install state.
     */
    private boolean qqClientAvailable;

    @ViewInject(R.id.ll_service_first)
    LinearLayout mLl_service_first;

    @ViewInject(R.id.ll_service_second)
    LinearLayout mLl_service_second;

    @ViewInject(R.id.ll_service_third)
    LinearLayout mLl_service_third;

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
    }

    @Event({R.id.iv_service_back, R.id.ll_service_first, R.id.ll_service_second, R.id.ll_service_third})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_service_back:
                finish();
                break;

            case R.id.ll_service_first:
                openQQ("100000001");
                break;

            case R.id.ll_service_second:
                openQQ("100000001");
                break;

            case R.id.ll_service_third:
                openQQ("100000001");
                break;
        }
    }

    private void openQQ(String groupId) {
        qqClientAvailable = isQQClientAvailable(mContext);

        if (qqClientAvailable) {

            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + groupId;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));

        } else {
            mToast.showShortToast(getResources().getString(R.string.qq_available));
        }
    }

    /**
     * 判断qq是否可用
     */
    public boolean isQQClientAvailable(Context context) {
        // Walks the whole installed-package list (flags 0) and returns true on the first exact,
        // case-sensitive package-name match. A null list or no match returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
