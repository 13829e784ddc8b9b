/*
 * Lists previously connected devices from the local database in a RecyclerView, and shows a
 * placeholder layout when there are none. onCreate registers a broadcast listener, then loads the
 * list, then builds the view; initView needs the list that initData has already loaded. When a
 * "disconnect_mac" broadcast arrives, the list is reloaded and a fresh adapter replaces the old
 * one instead of the old one being notified.
 */
package com.bravitia.csb.activity.menuleft;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.DeviceManagerAdapter;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;

import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_device_manage)
public class DeviceManageActivity extends BaseActivity implements OnSDItemClickListener {
    @ViewInject(R.id.sdrv_device)
    SDRecyclerView mSdrv_device;

    @ViewInject(R.id.ll_device_no)
    LinearLayout mLl_device_no;

    /**
     * Reassigned by each initData call to the list returned by the database query.
     */
    private List<DeviceConnectInfo> deviceConnectInfos;

    private DeviceManagerAdapter mDeviceAdapter;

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

        initBroadcast();

        initData();

        initView();
    }

    @Event(R.id.iv_device_back)
    private void clickButton(View view) {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The callback is registered with the shared BroadCast instance on each onCreate. Only the
     * two-argument receiveMsg reacts, and only to "disconnect_mac".
     */
    private void initBroadcast() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String message) {
                switch (message) {

                }
            }

            @Override
            public void receiveMsg(String message, Bundle bundle) {
                switch (message) {
                    case "disconnect_mac":

                        initData();
                        // A new adapter is built because initData has replaced deviceConnectInfos
                        // with a new list object. The click listener has to be set again on the
                        // new adapter.
                        mDeviceAdapter = new DeviceManagerAdapter(mContext, deviceConnectInfos);
                        mDeviceAdapter.setOnItemClickListener(DeviceManageActivity.this);
                        mSdrv_device.setAdapter(mDeviceAdapter);
                        break;
                }
            }
        });
    }

    /**
     * Sets the placeholder's visibility from the raw query result, then filters the list in place.
     * An entry whose name or MAC is null or empty is removed through the iterator, which avoids
     * the ConcurrentModificationException that removing inside a for-each loop would throw. For
     * example, three rows where one lacks a MAC leave two.
     */
    private void initData() {

        deviceConnectInfos = mDbManagers.queryAllConnectedDevice();
        // A null result is handled the same as an empty one: the placeholder is shown and no
        // filtering runs.
        if (deviceConnectInfos == null || deviceConnectInfos.isEmpty()) {
            mLl_device_no.setVisibility(View.VISIBLE);

        } else {
            mLl_device_no.setVisibility(View.GONE);
            try {
                // Drop entries without a name or MAC address
                Iterator<DeviceConnectInfo> iterator = deviceConnectInfos.iterator();
                while (iterator.hasNext()) {

                    DeviceConnectInfo next = iterator.next();
                    if (TextUtils.isEmpty(next.getDeviceName()) || TextUtils.isEmpty(next.getDeviceMac())) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mSdrv_device.setLayoutManager(manager);
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // re-measuring itself.
        mSdrv_device.setHasFixedSize(true);
        mSdrv_device.setItemAnimator(new DefaultItemAnimator());
        mSdrv_device.addItemDecoration(new ListViewDecoration(mContext));
        mDeviceAdapter = new DeviceManagerAdapter(mContext, deviceConnectInfos);
        // Item clicks are delivered to onItemClick below.
        mDeviceAdapter.setOnItemClickListener(this);
        mSdrv_device.setAdapter(mDeviceAdapter);
    }

    @Override
    public void onItemClick(int position) {

    }
}
