/*
 * Base class for the app's fragments. onCreateView fills shared fields with singleton helpers and
 * the stored account id. It then lets xUtils inflate the layout named by the subclass's
 * @ContentView and bind its @ViewInject fields. Because onCreateView sets the injected flag, the
 * fallback binding in onViewCreated runs only when a subclass replaces onCreateView without
 * calling this one.
 */
package com.bravitia.csb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitia.csb.bluetooth.BluetoothManagers;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BaseMvpFragment;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.LogUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.ToastUtils;

import org.xutils.x;

/**
 * Subclasses can use the public helper fields only after onCreateView has run; before that they
 * are null and mAccountId is 0.
 */
public abstract class BaseFragment<M extends BaseModel, V extends BaseView, P extends BasePresenter> extends BaseMvpFragment {
    //Tag
    public String TAG = "Robin";
    //帐号id
    public long mAccountId;
    //当前fragment的上下文
    public Context mContext;
    //LogUtils管理类
    public LogUtils mLog;
    //Toast显示管理类
    public ToastUtils mToast;
    //通用Dialog显示类
    public CommonDialogUtils mDialog;
    //数据库管理类
    public DbManagers mDbManagers;
    //蓝牙管理类
    public BluetoothManagers mBluetoothManager;
    /**
     * Records that binding already happened in onCreateView, so the view is not bound a second
     * time.
     */
    private boolean injected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mLog = LogUtils.getInstance();
        mToast = ToastUtils.getInstance();
        mDialog = CommonDialogUtils.getInstance();
        mDbManagers = DbManagers.getInstance();
        mBluetoothManager = BluetoothManagers.getInstance();
        // Read once per view creation, so a later change to the stored id is seen only when the
        // view is rebuilt.
        mAccountId = PreferencesUtils.getLong("accountId");
        //这里需要注入一次
        injected = true;
        // The inflated root returned here becomes getView(), which is what the fallback path in
        // onViewCreated binds against.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
