/*
 * Pages through members in a ViewPager with a row of dot indicators. initData loads members from
 * the database and builds one dot per page. initView attaches a new adapter and jumps to the page
 * saved under "CURRENT_PAGE". Both run on view creation, from changeState, and on broadcasts for
 * logout and for member add, update or delete. onPageSelected stores the chosen page back to
 * preferences and moves the highlighted dot, and touching the pager closes the host's sliding
 * menu.
 */
package com.bravitia.csb.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.adapter.RightContentPagerAdapter;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.right_content_fragment)
public class RightContentFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.vp_right_content)
    ViewPager mVp_right_content;
    @ViewInject(R.id.ll_member_point)
    LinearLayout mLl_member_point;

    private long accountId;
    private HomeActivity mActivity;
    private RightContentPagerAdapter mPagerAdapter;
    private List<Login.DataBean.UserInfoBean.UserMembersBean> mMemberInfos;
    private ImageView[] indicators;
    /**
     * Index of the page to show; initData overwrites it from preferences on every call.
     */
    private int choose_member_index = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (HomeActivity) getActivity();
        initBroadcast();
        initData();
        initView();
    }

    public void changeState() {
        initData();
        initView();
    }

    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg, Bundle data) {

            }

            @Override
            public void receiveMsg(String msg) {
                switch (msg) {
                    case "login_state_off":
                        initData();
                        initView();
                        break;
                    case "add_or_update_member_success":
                        initData();
                        initView();
                        break;
                    case "del_member_success"://移除帐号成功时，根据当前位置，重新绘制成员页面，跳到选中的前一个，如果当前为第一个人，就跳到第一页
                        initData();
                        // Worked example: a saved index of 3 shows page 2, while a saved 1 or 0
                        // both give page 0, because 1 - 1 is not greater than 0.
                        if ((choose_member_index - 1) > 0) {
                            choose_member_index--;
                        } else {
                            choose_member_index = 0;
                        }
                        initView();
                        break;
                }
            }
        });
    }

    private void initData() {
        accountId = PreferencesUtils.getLong("accountId", 0L);
        choose_member_index = PreferencesUtils.getInt("CURRENT_PAGE", 0);
        // Clears the old dots so that repeated loads do not add a second row.
        mLl_member_point.removeAllViews();
        mMemberInfos = mDbManagers.queryMembers();
        // Appends one extra entry after the stored members, so there is always one more page than
        // members. With two stored members there are three pages and three dots.
        mMemberInfos.add(new Login.DataBean.UserInfoBean.UserMembersBean(20170927L, "", "", 0, 0L, false));
        indicators = new ImageView[mMemberInfos.size()];
        for (int i = 0; i < mMemberInfos.size(); i++) {
            indicators[i] = new ImageView(mContext);
            indicators[i].setImageResource(R.mipmap.indicators_default);
            // Only the first dot starts highlighted; onPageSelected moves the highlight once a
            // page is selected.
            if (i == 0) {
                indicators[i].setImageResource(R.mipmap.indicators_now);
            }
            mLl_member_point.addView(indicators[i]);
        }
    }

    public void initView() {
        mPagerAdapter = new RightContentPagerAdapter(getFragmentManager(), mMemberInfos);
        // A limit equal to the page count keeps every member page alive instead of recreating
        // pages on swipe.
        mVp_right_content.setOffscreenPageLimit(mMemberInfos.size());
        mVp_right_content.setAdapter(mPagerAdapter);
        mVp_right_content.setOnPageChangeListener(this);
        try {
            // mCurItem is private in ViewPager
            Field field = mVp_right_content.getClass().getDeclaredField("mCurItem");
            field.setAccessible(true);
            // Resets the pager's remembered position to 0 before the data change, so the following
            // setCurrentItem moves from page 0. If the field lookup fails, the stack trace is
            // printed and setup continues.
            field.setInt(mVp_right_content, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPagerAdapter.notifyDataSetChanged();

        // ViewPager clamps a saved index that lies past the new last page, for example after
        // members were removed.
        mVp_right_content.setCurrentItem(choose_member_index);

        mVp_right_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mActivity.slidingMenuToggleOff();
                // Returning false leaves the event to the pager, so swiping still works while the
                // menu is being closed.
                return false;
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saved so that the next initData, even after a broadcast reload, reopens this page.
        PreferencesUtils.putInt("CURRENT_PAGE", position);
        // The loop bound matches the length of indicators, because both are built from the same
        // list in initData.
        for (int i = 0; i < mMemberInfos.size(); i++) {
            if (i == position) {
                indicators[i].setImageResource(R.mipmap.indicators_now);
            } else {
                indicators[i].setImageResource(R.mipmap.indicators_default);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
