/*
 * Starts the app process: it stores itself in a static field, initializes xUtils and crash
 * reporting, registers default pull-to-refresh header and footer builders, and fills a table of
 * country names keyed by locale-style codes. attachBaseContext runs before onCreate, so MultiDex
 * is installed before onCreate touches classes that may live in secondary dex files. The static
 * maps here are shared app-wide: one holds BluetoothGatt objects keyed by string, and the other
 * holds country names.
 */
package com.bravitia.csb;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * This is set only in onCreate, so getInstance returns null if it is called before the
     * application is created.
     */
    private static MyApplication mContext = null;
    /**
     * This is a plain HashMap with no synchronization, so code that reaches it from more than one
     * thread must coordinate access itself.
     */
    public static Map<String, BluetoothGatt> mGattMap = new HashMap<>();
    /**
     * The value defaults to true, and nothing here changes it.
     */
    public static boolean language = true;
    /**
     * The map stays empty until initCountryCode runs during onCreate.
     */
    public static Map<String, String> mCountryMap = new HashMap<>();

    public static MyApplication getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned first, so code reached from the later setup steps can already
        // call getInstance.
        mContext = this;
        // xUtils must be initialized with the application before its modules are used anywhere
        // else.
        x.Ext.init(this);
        // The application context is passed, and the final false turns off the crash library's
        // debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        initRefresh();
        initCountryCode();
    }

    /**
     * The creators are static on SmartRefreshLayout, so every refresh layout built afterwards
     * without its own header or footer uses these. That is why they are registered in onCreate,
     * before any screen inflates one.
     */
    private void initRefresh() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Each name is read from string resources under the configuration at startup, so the names
     * follow the device language at that moment and are not rebuilt when the language changes
     * later. Apart from the four zh_ entries, every key is "en_" plus a region code, for example
     * en_JP, and every key is distinct, so no put overwrites an earlier one.
     */
    private void initCountryCode() {
        mCountryMap.put("zh_CN", this.getString(R.string.zh_CN));
        mCountryMap.put("zh_HK", this.getString(R.string.zh_HK));
        mCountryMap.put("zh_MO", this.getString(R.string.zh_MO));
        mCountryMap.put("zh_TW", this.getString(R.string.zh_TW));
        mCountryMap.put("en_AR", this.getString(R.string.en_AR));
        mCountryMap.put("en_AT", this.getString(R.string.en_AT));
        mCountryMap.put("en_AU", this.getString(R.string.en_AU));
        mCountryMap.put("en_EE", this.getString(R.string.en_EE));
        mCountryMap.put("en_EG", this.getString(R.string.en_EG));
        mCountryMap.put("en_IE", this.getString(R.string.en_IE));
        mCountryMap.put("en_BE", this.getString(R.string.en_BE));
        mCountryMap.put("en_BG", this.getString(R.string.en_BG));
        mCountryMap.put("en_BR", this.getString(R.string.en_BR));
        mCountryMap.put("en_BS", this.getString(R.string.en_BS));
        mCountryMap.put("en_BY", this.getString(R.string.en_BY));
        mCountryMap.put("en_BZ", this.getString(R.string.en_BZ));
        mCountryMap.put("en_PA", this.getString(R.string.en_PA));
        mCountryMap.put("en_PL", this.getString(R.string.en_PL));
        mCountryMap.put("en_DE", this.getString(R.string.en_DE));
        mCountryMap.put("en_DK", this.getString(R.string.en_DK));
        mCountryMap.put("en_RU", this.getString(R.string.en_RU));
        mCountryMap.put("en_FI", this.getString(R.string.en_FI));
        mCountryMap.put("en_FR", this.getString(R.string.en_FR));
        mCountryMap.put("en_PH", this.getString(R.string.en_PH));
        mCountryMap.put("en_CO", this.getString(R.string.en_CO));
        mCountryMap.put("en_KR", this.getString(R.string.en_KR));
        mCountryMap.put("en_NL", this.getString(R.string.en_NL));
        mCountryMap.put("en_CA", this.getString(R.string.en_CA));
        mCountryMap.put("en_KH", this.getString(R.string.en_KH));
        mCountryMap.put("en_QA", this.getString(R.string.en_QA));
        mCountryMap.put("en_LT", this.getString(R.string.en_LT));
        mCountryMap.put("en_LU", this.getString(R.string.en_LU));
        mCountryMap.put("en_RO", this.getString(R.string.en_RO));
        mCountryMap.put("en_MA", this.getString(R.string.en_MA));
        mCountryMap.put("en_MN", this.getString(R.string.en_MN));
        mCountryMap.put("en_MV", this.getString(R.string.en_MV));
        mCountryMap.put("en_MX", this.getString(R.string.en_MX));
        mCountryMap.put("en_MY", this.getString(R.string.en_MY));
        mCountryMap.put("en_PE", this.getString(R.string.en_PE));
        mCountryMap.put("en_US", this.getString(R.string.en_US));
        mCountryMap.put("en_NG", this.getString(R.string.en_NG));
        mCountryMap.put("en_NO", this.getString(R.string.en_NO));
        mCountryMap.put("en_ZA", this.getString(R.string.en_ZA));
        mCountryMap.put("en_PT", this.getString(R.string.en_PT));
        mCountryMap.put("en_CH", this.getString(R.string.en_CH));
        mCountryMap.put("en_JP", this.getString(R.string.en_JP));
        mCountryMap.put("en_SE", this.getString(R.string.en_SE));
        mCountryMap.put("en_LK", this.getString(R.string.en_LK));
        mCountryMap.put("en_SA", this.getString(R.string.en_SA));
        mCountryMap.put("en_SC", this.getString(R.string.en_SC));
        mCountryMap.put("en_TH", this.getString(R.string.en_TH));
        mCountryMap.put("en_TN", this.getString(R.string.en_TN));
        mCountryMap.put("en_TR", this.getString(R.string.en_TR));
        mCountryMap.put("en_UA", this.getString(R.string.en_UA));
        mCountryMap.put("en_VE", this.getString(R.string.en_VE));
        mCountryMap.put("en_ES", this.getString(R.string.en_ES));
        mCountryMap.put("en_GR", this.getString(R.string.en_GR));
        mCountryMap.put("en_HU", this.getString(R.string.en_HU));
        mCountryMap.put("en_NZ", this.getString(R.string.en_NZ));
        mCountryMap.put("en_SG", this.getString(R.string.en_SG));
        mCountryMap.put("en_GB", this.getString(R.string.en_GB));
        mCountryMap.put("en_ID", this.getString(R.string.en_ID));
        mCountryMap.put("en_IL", this.getString(R.string.en_IL));
        mCountryMap.put("en_IN", this.getString(R.string.en_IN));
        mCountryMap.put("en_IT", this.getString(R.string.en_IT));
        mCountryMap.put("en_JO", this.getString(R.string.en_JO));
        mCountryMap.put("en_VN", this.getString(R.string.en_VN));
        mCountryMap.put("en_CL", this.getString(R.string.en_CL));
    }

    //    分包
    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first so the base context is attached, then MultiDex loads the
        // secondary dex files that the later code may need.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
