/*
 * Side-menu list with eight entries. onStart loads the label array, registers a broadcast listener
 * and rebuilds the RecyclerView adapter. The same rebuild runs from changeState and on the
 * "login_state_off" and "update_account_info" messages. A tap first toggles the host
 * HomeActivity's sliding menu, then opens a screen, shows the share sheet, or logs out by clearing
 * local tables and preferences before opening the login screen. mActivity is set in onViewCreated,
 * so item clicks depend on that having run.
 */
package com.bravitia.csb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.accountinfo.AccountInfoActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.activity.menuleft.AboutActivity;
import com.bravitia.csb.activity.menuleft.DeviceManageActivity;
import com.bravitia.csb.activity.menuleft.FeedbackActivity;
import com.bravitia.csb.activity.menuleft.GuardProcessActivity;
import com.bravitia.csb.activity.menuleft.MemberListActivity;
import com.bravitia.csb.adapter.LeftMenuAdapter;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.onekeyshare.OnekeyShare;
import com.bravitia.csb.onekeyshare.ShareContentCustomizeCallback;
import com.bravitia.csb.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.left_menu_fragment)
public class LeftMenuFragment extends BaseFragment implements OnSDItemClickListener {

    /**
     * Bound by the xUtils injection in BaseFragment, so it is null until the view exists.
     */
    @ViewInject(R.id.rv_left_menu)
    SDRecyclerView mRv_left_menu;

    private HomeActivity mActivity;
    /**
     * A fresh copy of stringArray is made on each rebuild, and this list is handed to the adapter.
     */
    private ArrayList<String> mMenuStrList;
    private String[] stringArray;
    private LeftMenuAdapter mMenuAdapter;
    /**
     * Icons for the menu rows. Their order must match the label array and the positions handled in
     * onItemClick; for example, index 4 is both the share icon and the share case.
     */
    private int[] imgIds = new int[]{
            R.mipmap.account_pic,
            R.mipmap.menu_device_manage,
            R.mipmap.member_list_icon,
            R.mipmap.menu_user_message,
            R.mipmap.menu_share,
            R.mipmap.guard_icon,
            R.mipmap.menu_about,
            R.mipmap.menu_log_out
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (HomeActivity) getActivity();
    }

    /**
     * Public rebuild hook. stringArray must already have been loaded by onStart, because
     * getAccountData copies from it.
     */
    public void changeState() {
        getAccountData();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded here rather than once at creation, so the labels are re-read each time the
        // fragment starts.
        stringArray = getResources().getStringArray(R.array.left_menu);
        // A new callback is registered with the shared BroadCast instance each time onStart runs.
        initBroadcast();
        getAccountData();
        initView();
    }

    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg, Bundle data) {
            }

            @Override
            public void receiveMsg(String msg) {
                // Both handled messages trigger the same full reload; any other message is
                // ignored.
                switch (msg) {
                    case "login_state_off":
                        getAccountData();
                        initView();
                        break;
                    case "update_account_info":
                        getAccountData();
                        initView();
                        break;
                }
            }
        });
    }


    /**
     * Despite its name, this only rebuilds the label list from stringArray; no account data is
     * read here.
     */
    private void getAccountData() {
        mMenuStrList = new ArrayList<String>(Arrays.asList(stringArray));
    }

    private void initView() {
        mRv_left_menu.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv_left_menu.setHasFixedSize(true);
        mRv_left_menu.setItemAnimator(new DefaultItemAnimator());
        // This guard stops repeated initView calls from adding one more divider decoration each
        // time.
        if (mRv_left_menu.getItemDecorationCount() == 0) {
            mRv_left_menu.addItemDecoration(new ListViewDecoration(getActivity()));
        }
        // A new adapter is created on every call and replaces the previous one, rather than
        // notifying the old adapter of changes.
        mMenuAdapter = new LeftMenuAdapter(getActivity(), mMenuStrList, imgIds);
        mMenuAdapter.setOnItemClickListener(this);
        mRv_left_menu.setAdapter(mMenuAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // The menu is toggled closed before any navigation.
        mActivity.slidingMenuToggle();
        // Shared by most cases; case 0 builds its own intent instead.
        Intent intent = new Intent();
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), AccountInfoActivity.class));
                break;
            case 1:
                intent.setClass(getActivity(), DeviceManageActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getActivity(), MemberListActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case 4:
                showShare();
                break;
            case 5:
                intent.setClass(getActivity(), GuardProcessActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            // Logout: the message is sent first. Then member rows, connected devices and user info
            // are deleted and all shared preferences are cleared, so the login screen starts with
            // no stored account id.
            case 7:
                BroadCast.getInstance().sendEmptyMsg("login_state_off");
                DbManagers.getInstance().deleteTable(Login.DataBean.UserInfoBean.UserMembersBean.class);
                DbManagers.getInstance().delAllConnectedDevice();
                DbManagers.getInstance().delUserInfo();
                PreferencesUtils.clearSharedPreference(getActivity());
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Replaces the default transition with a slide-in-from-left animation for the
                // login screen.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * Kept as a field so the customize callback below, which runs later, can read it.
     */
    private String appName;

    public void showShare() {
        appName = getResources().getString(R.string.app_name);
        // Configures the ShareSDK one-key share sheet with title, text, links, image and site
        // name, then shows it over the current activity.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(appName);
        oks.setText(getResources().getString(R.string.share_introduce));
        oks.setUrl("http://www.vendor.example/download_android.html");
        oks.setImageUrl("http://www.vendor.example/images/code2_app_ios.png");
        oks.setTitleUrl("http://www.vendor.example/download_android.html");

        oks.setSite(appName);// site是分享此内容的网站名称
        oks.setSiteUrl("http://www.vendor.example/download_android.html");// siteUrl是分享此内容的网站地址

        //根据不同的平台定制分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only the WeChat Moments platform has its title overwritten with the app name;
                // other platforms keep the values set above.
                if ("WechatMoments".equals(platform.getName())) {  //微信朋友圈
                    paramsToShare.setTitle(appName);
                }
            }
        });
        oks.show(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued messages or callbacks so that none run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Initialised when the fragment is constructed, so it is non-null in onDestroy even though it
     * is declared below it.
     */
    private Handler mHandler = new Handler();

    /**
     * All three factories return null, so this fragment builds no model, presenter or view for the
     * MVP base.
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
}
