/*
 * Lists a member's temperature history grouped by day. onCreate reads the stored token and the
 * member id and name from the intent, connects the recycler view to an adapter over the shared
 * mBeanList, and then requests the day list from the server. Results are appended to that same
 * list and the adapter is notified, with an empty-state layout shown whenever the list stays
 * empty. Tapping a day opens FeverRecordActivity for that date and closes this screen. No
 * presenter, view or model is used, since the three factory methods return null.
 */
package com.bravitia.csb.activity.menubottom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.HistoryRecordAdapter;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.HistoryByDay;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The layout is set by the xUtils ContentView annotation, and fields marked ViewInject are bound
 * to its views.
 */
@ContentView(R.layout.activity_fever_record_list)
public class FeverRecordListActivity extends BaseActivity implements OnSDItemClickListener {
    @ViewInject(R.id.sdrv_history_record)
    SDRecyclerView mSdrv_history_record;
    @ViewInject(R.id.ll_empty_data)
    LinearLayout mLl_empty_data;
    private HistoryRecordAdapter mHistoryRecordAdapter;
    private long mMember_id;
    private String mMember_name;
    private String token;
    /**
     * Backing list shared by reference with the adapter, so it must be changed in place rather
     * than replaced for notifyDataSetChanged to show new items.
     */
    private List<HistoryByDay.DataBean.ListBean> mBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        // Without extras the member id stays 0 and the name stays null, and the request is still
        // sent with member_id 0.
        if (null != bundle) {
            mMember_id = bundle.getLong("MEMBER_ID");
            mMember_name = bundle.getString("MEMBER_NAME");
        }
        // initView must run before downloadAllDay, because the response callback notifies
        // mHistoryRecordAdapter, which is created in initView.
        initView();
        downloadAllDay();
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

    /**
     * Bound through the xUtils Event annotation; the back icon closes the screen with a
     * left-to-right slide.
     */
    @Event({R.id.iv_history_record_list_back})
    private void clickButton(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_history_record_list_back) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void initView() {
        // recyclerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mSdrv_history_record.setLayoutManager(manager);
        mSdrv_history_record.setHasFixedSize(true);
        mSdrv_history_record.setItemAnimator(new DefaultItemAnimator());
        mSdrv_history_record.setLongPressDragEnabled(true);
        // The adapter also receives the member id and holds mBeanList directly.
        mHistoryRecordAdapter = new HistoryRecordAdapter(this, mMember_id, mBeanList);
        mHistoryRecordAdapter.setOnItemClickListener(this);
        mSdrv_history_record.setAdapter(mHistoryRecordAdapter);
    }

    /**
     * 查询成员按天的体温记录
     */
    private void downloadAllDay() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("member_id", String.valueOf(mMember_id));
        HttpManager.getInstance().request().getHistoryByDay(token, requestMap).enqueue(new Callback<HistoryByDay>() {
            @Override
            public void onResponse(Call<HistoryByDay> call, Response<HistoryByDay> response) {
                HistoryByDay historyByDay = response.body();
                // A missing body is routed to onFailure with an HttpException, so both paths
                // update the empty-state view the same way.
                if (historyByDay == null) { onFailure(call, new HttpException(response)); return; }
                // A nonzero error code leaves both the list and the empty-state view untouched.
                if (historyByDay.getErrcode() == 0) {
                    // Server items are appended to whatever the list already holds.
                    mBeanList.addAll(historyByDay.getData().getList());
                    if (!mBeanList.isEmpty()) {
                        mLl_empty_data.setVisibility(View.GONE);
                    } else {
                        mLl_empty_data.setVisibility(View.VISIBLE);
                    }
                    mHistoryRecordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<HistoryByDay> call, Throwable t) {
                // On failure the empty-state view reflects whatever the list already holds, so it
                // appears when a first load fails.
                if (!mBeanList.isEmpty()) {
                    mLl_empty_data.setVisibility(View.GONE);
                } else {
                    mLl_empty_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Opens the day detail with PAGE_FLAG 1 and the tapped item's date, using position as an
        // index into mBeanList.
        Intent intent = new Intent(this, FeverRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PAGE_FLAG", 1);
        bundle.putString("SHOW_DAY", mBeanList.get(position).getDate());    // 展示日期
        bundle.putLong("MEMBER_ID", mMember_id);
        bundle.putString("MEMBER_NAME", mMember_name);
        intent.putExtras(bundle);
        startActivity(intent);
        // This list is finished after launching, so it is removed from the back stack.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
