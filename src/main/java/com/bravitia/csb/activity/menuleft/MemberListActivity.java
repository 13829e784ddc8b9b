/*
 * Shows the locally stored members in a pull-to-refresh list and keeps each row's latest
 * temperature current by polling the server. initData reads members from mDbManagers into
 * mMemberInfos, redraws the list, and restarts downloadAllTemp. downloadAllTemp schedules itself
 * every 10 seconds on mHandler and sends one request per member. Each successful reply is stored
 * in mTempMap under the member id, and the row binder reads that map, so a row shows a reading
 * only after its request has returned. Refresh resets to page 1 and clears the list before
 * reloading, while load more only advances while currentPage is below totalPage.
 */
package com.bravitia.csb.activity.menuleft;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.CommonEmptyAdapter;
import com.bravitia.csb.adapter.CommonViewHolder;
import com.bravitia.csb.http.entity.LastTemp;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.https.CommonCallBack;
import com.bravitia.csb.https.HttpUtils;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_member_list)
public class MemberListActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.smartrefresh)
    SmartRefreshLayout mSmartRefresh;

    /**
     * Backing list handed to the adapter by reference, so it is changed in place and each change
     * is followed by a notify call rather than a new list.
     */
    private List<Login.DataBean.UserInfoBean.UserMembersBean> mMemberInfos = new ArrayList<>();
    private CommonEmptyAdapter mCommonEmptyAdapter;
    /**
     * Paging counters. totalPage is private and never raised from 1, so load more from page 1
     * finds 1 < 1 false and ends in the no-more-data state.
     */
    private int currentPage = 1;
    private int totalPage = 1;

    /**
     * Latest temperature per member, keyed by member id as text (id 12 is stored as "12"). Values
     * are the server's temperature text as returned.
     */
    private Map<String, String> mTempMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before initData runs, because initData calls notifyDataSetChanged
        // on it.
        initRecyclerview();
        initData();
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter, model or view is created; this screen reads the database and network
        // directly.
        return null;
    }

    @Override
    public BaseModel createModel() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }

    @Event({R.id.iv_common_left})
    private void clickButton(View view){
        switch (view.getId()){
            case R.id.iv_common_left:
                finish();
                break;
        }
    }

    private void initRecyclerview(){
        mSmartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared before initData because initData always appends the database
                // rows; without this, each refresh would add the members again.
                currentPage = 1;
                mMemberInfos.clear();
                initData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (currentPage < totalPage){
                    currentPage ++;
                    initData();
                }else {
                    mSmartRefresh.finishLoadMoreWithNoMoreData();
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setNestedScrollingEnabled(false);

        // The adapter binds each row through the listener below and shows an empty layout when the
        // list has no rows.
        mCommonEmptyAdapter = new CommonEmptyAdapter<Login.DataBean.UserInfoBean.UserMembersBean>(this, R.layout.layout_member_list_item, mMemberInfos);
        mCommonEmptyAdapter.setItemDatasListener(new CommonEmptyAdapter.ItemDatasListener<Login.DataBean.UserInfoBean.UserMembersBean>() {
                                                  @Override
                                                  public void setItemDatas(CommonViewHolder holder, Login.DataBean.UserInfoBean.UserMembersBean o, int position) {
                                                      TextView tv_member_list_name = (TextView) holder.getView(R.id.tv_member_list_name);
                                                      TextView tv_member_list_temp = (TextView) holder.getView(R.id.tv_member_list_temp);
                                                      tv_member_list_name.setText(o.getMember_name());

                                                      // A member with no stored reading, or an empty one,
                                                      // falls to the else branch and gets the small
                                                      // placeholder text instead of a number.
                                                      String temp = mTempMap.get(o.getMember_id() + "");
                                                      if (!TextUtils.isEmpty(temp)){
                                                          tv_member_list_temp.setText(temp + "℃");
                                                          tv_member_list_temp.setTextSize(22);
                                                          // The text is parsed as a double. Readings above
                                                          // 30.3 are shown in red, so 30.4 is red while 30.3
                                                          // itself stays black.
                                                          if (Double.parseDouble(temp) > 30.3){
                                                              tv_member_list_temp.setTextColor(getResources().getColor(R.color.red_normal));
                                                          }else {
                                                              tv_member_list_temp.setTextColor(getResources().getColor(R.color.black));
                                                          }
                                                      }else {
                                                          tv_member_list_temp.setText("设备暂无链接");
                                                          tv_member_list_temp.setTextSize(12);
                                                          tv_member_list_temp.setTextColor(getResources().getColor(R.color.black));
                                                      }
                                                  }
                                              }
        );
        mCommonEmptyAdapter.setOnItemEmptyClickListener(new CommonEmptyAdapter.OnItemEmptyClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {

            }

            @Override
            public void setOnItemLongClickListener(View view, int position) {

            }

            @Override
            public void setOnEmptyClickListener() {
                // Tapping the empty layout reloads from the database and restarts polling.
                initData();
            }
        });
        mCommonEmptyAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mCommonEmptyAdapter);
    }

    private void initData(){
        // The query result is appended rather than swapped in, so a caller that wants a fresh list
        // clears mMemberInfos first, as onRefresh does.
        List<Login.DataBean.UserInfoBean.UserMembersBean> members = mDbManagers.queryMembers();
        mMemberInfos.addAll(members);
        mCommonEmptyAdapter.notifyDataSetChanged();

        // Each call restarts the one 10-second repeat chain on mHandler.
        downloadAllTemp();
        // Both finish calls run on every load, so whichever gesture started it stops its spinner.
        // The temperature requests are still in flight at this point.
        mSmartRefresh.finishRefresh();
        mSmartRefresh.finishLoadMore();
    }

    private void downloadAllTemp(){
        mHandler.removeCallbacksAndMessages(null);
        // The next run is scheduled before the requests go out, so the 10-second period counts
        // from this call, not from when replies arrive.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadAllTemp();
            }
        }, 10000);

        // mMemberInfos is read at each tick, so members added by a later load are polled on the
        // next run.
        for (int i = 0; i < mMemberInfos.size(); i ++){
            downloadLastTemp(mMemberInfos.get(i).getMember_id());
        }
    }

    private void downloadLastTemp(long member_id){
        // The base address comes from the csb.server system property, with a built-in default when
        // it is unset; the endpoint path is appended to it.
        RequestParams params = new RequestParams(System.getProperty("csb.server", "https://api.thermo.example/") + "App/v1_0/Temperature/getMemberLastTemper");
        params.addParameter("member_id", member_id + "");
        HttpUtils.getInstance().postMethod(params, new CommonCallBack<String>() {
            @Override
            public void requestSuccess(String string) {
                // The body is parsed as LastTemp and its temperature is stored before the row
                // lookup, so the map already holds the value when the row is rebound.
                LastTemp lastTemp = new Gson().fromJson(string, LastTemp.class);
                String temperature = lastTemp.getData().getTemperature();
                mTempMap.put(member_id + "", temperature);
                int position = -1;
                try {
                    // Linear scan that keeps the last matching index, so only that member's row is
                    // rebound instead of the whole list.
                    for (int i = 0; i < mMemberInfos.size(); i ++){
                        if (mMemberInfos.get(i).getMember_id() == member_id){
                            position = i;
                        }
                    }
                    mCommonEmptyAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                }
            }

            @Override
            public void requestError(String error) {

            }

            @Override
            public void requestFinished() {

            }
        });
    }
}
