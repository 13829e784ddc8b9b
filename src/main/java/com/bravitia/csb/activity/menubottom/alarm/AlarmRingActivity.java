/*
 * Lets the user pick an alarm ring tone from a fixed resource list and hands the choice back to
 * the activity that started it. onCreate registers the activity, then initData picks the starting
 * ring and initView binds the list to an adapter that calls back into onItemClick. Each tap stores
 * the name, moves the adapter's selection mark and plays that tone. Leaving by the back view or by
 * any key press returns the current name as the ALARM_RING extra and releases the sound player.
 */
package com.bravitia.csb.activity.menubottom.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.adapter.AlarmRingAdapter;
import com.bravitia.csb.customview.recyclerview.ListViewDecoration;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.guard.ActivityCollector;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.utils.SoundUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 警报铃响页面
 */
@ContentView(R.layout.activity_alarm_ring)
public class AlarmRingActivity extends BaseActivity implements OnSDItemClickListener{
    @ViewInject(R.id.sdrv_ring)
    SDRecyclerView mSdrv_ring;

    private List<String> mRingList;
    private String ringName;
    AlarmRingAdapter mRingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this,getClass()); //将当前activity放入activity 队列里面，方便删除

        // initData must run first, because initView hands mRingList to the adapter, which would
        // otherwise receive null.
        initData();
        initView();
    }

    @Event({R.id.ll_ring_back})
    private void clickButton(View view){
        int id = view.getId();
        switch (id){
            case  R.id.ll_ring_back:
                Intent intent = new Intent();
                // Uses the same result code and extra key as onKeyDown, so the caller reads the
                // choice the same way whichever exit is taken.
                intent.putExtra("ALARM_RING",ringName);
                setResult(Constants.StartActivityForResultCode.ALARM_RING,intent);
                SoundUtils.getInstance().releaseSoundSource();
                finish();
                break;
        }
    }

    private void initData(){
        mRingList = Arrays.asList(getResources().getStringArray(R.array.alarm_ring));
        // The first entry is only the fallback. Whenever the launching intent carries any extras,
        // RING_NAME from them replaces it, and Bundle.getString gives null when that key is
        // absent.
        ringName = mRingList.get(0);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            ringName = bundle.getString("RING_NAME");
        }
    }

    private void initView(){
        //初始化铃声列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSdrv_ring.setLayoutManager(layoutManager);
        mSdrv_ring.setHasFixedSize(true);
        mSdrv_ring.setItemAnimator(new DefaultItemAnimator());
        mSdrv_ring.addItemDecoration(new ListViewDecoration(mContext));
        mRingAdapter = new AlarmRingAdapter(mContext,mRingList);
        mRingAdapter.setOnItemClickListener(this);
        mSdrv_ring.setAdapter(mRingAdapter);
    }

    @Override
    public void onItemClick(final int adapterPosition){
        ringName = mRingList.get(adapterPosition);
        mRingAdapter.changeFlag(adapterPosition);
        // Constants.ringIds is indexed by the same position as the alarm_ring string array, so
        // both must list the tones in the same order.
        SoundUtils.getInstance().playSoundByMedia(Constants.ringIds[adapterPosition],80,false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and the player released before the default key handling runs, so both
        // are in place if that handling closes the activity.
        Intent intent = new Intent();
        intent.putExtra("ALARM_RING",ringName);
        setResult(Constants.StartActivityForResultCode.ALARM_RING,intent);
        SoundUtils.getInstance().releaseSoundSource();
        return super.onKeyDown(keyCode, event);
    }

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
