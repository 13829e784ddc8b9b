/*
 * Shows the app's about screen. onCreate registers the activity with ActivityCollector and fills
 * the version label, and one click handler routes six views to their actions. Four of the views
 * open WebViewActivity with a page address and a title as extras. For the policy and terms pages
 * the address is picked by the MyApplication.language flag. Back closes the screen, the update
 * entry only shows a toast, and every transition uses the same left-in, right-out animation pair.
 */
package com.bravitia.csb.activity.menuleft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.WebViewActivity;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.Util;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_about_version)
    TextView mTv_about_version;

    /**
     * Placeholder value, shown only if onCreate never runs; onCreate replaces it with the result
     * of Util.getAppVersionName.
     */
    String appVersionName = "1.0";

    /**
     * Returns null, as do createPresenter and createView: this screen gives BaseActivity no model,
     * presenter or view of its own.
     */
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

        appVersionName = Util.getAppVersionName();

        // The label is the version_code string followed directly by the version name, with no
        // separator added here. For example, a prefix of "V" and a name of "2.1" give "V2.1".
        mTv_about_version.setText(getResources().getString(R.string.version_code) + appVersionName);
    }

    /**
     * xUtils binds this method to clicks on all six listed IDs. An ID does something only if it is
     * both in this list and handled by a case below.
     */
    @Event({R.id.iv_about_back, R.id.tv_about_update, R.id.tv_about_notify, R.id.tv_about_introduce, R.id.tv_about_policy, R.id.tv_about_clause})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_about_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_about_update:
                // Does not check for updates; it only shows the update_version message.
                mToast.showShortToast(getResources().getString(R.string.update_version));
                break;

            case R.id.tv_about_notify:
                Intent notifyIntent = new Intent(this, WebViewActivity.class);
                // Each case that opens a page passes the address under "WEB_ADDRESS" and the title
                // under "WEB_NAME". These keys must match what WebViewActivity looks up.
                notifyIntent.putExtra("WEB_ADDRESS", Constants.NOTIFICATION_ADDRESS);
                notifyIntent.putExtra("WEB_NAME", getResources().getString(R.string.about_note));
                startActivity(notifyIntent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_about_introduce:
                Intent introImtent = new Intent(this, WebViewActivity.class);
                introImtent.putExtra("WEB_ADDRESS", Constants.FUNCTION_ADDRESS);
                introImtent.putExtra("WEB_NAME", getResources().getString(R.string.about_function));
                startActivity(introImtent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_about_policy:
                Intent policyImtent = new Intent(this, WebViewActivity.class);
                // When MyApplication.language is true the unsuffixed address is used, otherwise
                // the _EN variant. The title comes from string resources either way, so it does
                // not depend on this flag.
                if (MyApplication.language) {
                    policyImtent.putExtra("WEB_ADDRESS", Constants.POLICY_ADDRESS);
                } else {
                    policyImtent.putExtra("WEB_ADDRESS", Constants.POLICY_ADDRESS_EN);
                }
                policyImtent.putExtra("WEB_NAME", getResources().getString(R.string.register_clause_4));
                startActivity(policyImtent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_about_clause:
                Intent clauseImtent = new Intent(this, WebViewActivity.class);
                // Same language switch as the policy page, this time choosing between
                // CLAUSE_ADDRESS and CLAUSE_ADDRESS_EN.
                if (MyApplication.language) {
                    clauseImtent.putExtra("WEB_ADDRESS", Constants.CLAUSE_ADDRESS);
                } else {
                    clauseImtent.putExtra("WEB_ADDRESS", Constants.CLAUSE_ADDRESS_EN);
                }
                clauseImtent.putExtra("WEB_NAME", getResources().getString(R.string.register_clause_2));
                startActivity(clauseImtent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}
