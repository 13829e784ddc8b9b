/*
 * Shows a member's recent reminders in two lists. One holds temperature alarms read from the local
 * database and sorted by their natural order; the other holds care reminders filtered through
 * DateTimeUtils against the current minute. onCreate registers the activity with
 * ActivityCollector, then loads both lists in initData, which also builds the care list's view
 * when care reminders exist, and finally builds the alarm list's view. The care heading and list
 * are hidden when the database returns no care reminders. No network call is made, and the factory
 * methods return null.
 */
package com.bravitia.csb.activity.menubottom;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.RecentRemindAlarmAdapter;
import com.bravitia.csb.adapter.RecentRemindNurseAdapter;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is set by the xUtils ContentView annotation, and fields marked ViewInject are bound
 * to its views.
 */
@ContentView(R.layout.activity_recent_remind)
public class RecentRemindActivity extends BaseActivity {
    @ViewInject(R.id.sdrv_remind_temp_list)
    SDRecyclerView mSdrv_remind_temp_list;
    @ViewInject(R.id.sdrv_remind_care_list)
    SDRecyclerView mSdrv_remind_care_list;
    @ViewInject(R.id.tv_remind_care)
    TextView mTv_remind_care;
    private RecentRemindAlarmAdapter mRecentTempAdapter;
    private RecentRemindNurseAdapter mRecentNurseAdapter;
    private long mMember_id;
    /**
     * Alarm rows for the member as returned by the database query, handed to the alarm adapter
     * without copying.
     */
    private List<GetAlarm.DataBean.AlarmListBean> mAlarmInfos;
    /**
     * Care reminders that passed the time check in initData; the list is created there before any
     * filtering.
     */
    private List<RecentRemind> mNurseRecordChildInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ActivityCollector under its class.
        ActivityCollector.addActivity(this, getClass());
        initData();
        // initData runs first so mAlarmInfos is loaded before the alarm adapter is created from
        // it.
        initTempView();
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
    public BaseModel createModel() {
        return null;
    }

    @Event({R.id.iv_remind_back})
    private void clickButton(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_remind_back) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mMember_id = bundle.getLong("MEMBER_ID");
        }
        // 体温提醒
        mAlarmInfos = mDbManagers.queryAlarms(mMember_id);
        if (null != mAlarmInfos && !mAlarmInfos.isEmpty()) {
            // The sort uses the alarm bean's Comparable ordering and is skipped for null or empty
            // results.
            Collections.sort(mAlarmInfos);
        }
        // 护理提醒
        mNurseRecordChildInfos = new ArrayList<>();
        List<RecentRemind> childAllInfos = DbManagers.getInstance().queryRecentRemind(mMember_id);
        // Visibility depends on the unfiltered query, so if no reminder passes the time check the
        // section still shows, with an empty list.
        if (null != childAllInfos && !childAllInfos.isEmpty()) {
            mTv_remind_care.setVisibility(View.VISIBLE);
            mSdrv_remind_care_list.setVisibility(View.VISIBLE);
            for (RecentRemind childAllInfo : childAllInfos) {
                // Keeps a reminder only when getRemainTimeYMDHMFlag, given the current minute and
                // the reminder's remaining time, returns true.
                boolean isOverdue = DateTimeUtils.getRemainTimeYMDHMFlag(DateTimeUtils.getCurrentMinute(), childAllInfo.getRemainTime());
                if (isOverdue) {
                    mNurseRecordChildInfos.add(childAllInfo);
                }
            }
            // The care list view is configured only here, so its adapter exists only when the
            // query returned reminders.
            initCareView();
        } else {
            mTv_remind_care.setVisibility(View.GONE);
            mSdrv_remind_care_list.setVisibility(View.GONE);
        }
    }

    private void initTempView() {
        // recyclerView
        mSdrv_remind_temp_list.setLayoutManager(new LinearLayoutManager(this));
        mSdrv_remind_temp_list.setHasFixedSize(true);
        mSdrv_remind_temp_list.setItemAnimator(new DefaultItemAnimator());
        mSdrv_remind_temp_list.addItemDecoration(new ListViewDecoration(mContext));
        mRecentTempAdapter = new RecentRemindAlarmAdapter(mContext, mAlarmInfos, 0);
        mSdrv_remind_temp_list.setAdapter(mRecentTempAdapter);
    }

    private void initCareView() {
        // recyclerView
        mSdrv_remind_care_list.setLayoutManager(new LinearLayoutManager(this));
        mSdrv_remind_care_list.setHasFixedSize(true);
        mSdrv_remind_care_list.setItemAnimator(new DefaultItemAnimator());
        mSdrv_remind_care_list.addItemDecoration(new ListViewDecoration(mContext));
        // The adapter is built over the filtered list, not the full query result.
        mRecentNurseAdapter = new RecentRemindNurseAdapter(this, mNurseRecordChildInfos);
        mSdrv_remind_care_list.setAdapter(mRecentNurseAdapter);
    }
}
