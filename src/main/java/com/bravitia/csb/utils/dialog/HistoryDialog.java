package com.bravitia.csb.utils.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.adapter.MemberTempAdapter;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.Login;

import java.util.List;

/**
 * Asks which member the history read from a thermometer belongs to. Started with
 * CURRENT_MEMBER_ID (the member page that read it), HISTORY_MEMBER_ID (the member that used the
 * device last, chosen at first) and DEVICE_NAME. Confirming sends "save_history_temp" to that
 * page with the chosen member as CHOOSED_MEMBER_ID; cancelling just closes.
 */
public class HistoryDialog extends AppCompatActivity {
    private long mChoosedMemberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_history_member);
        Bundle extras = getIntent().getExtras();
        final long currentMemberId = extras.getLong("CURRENT_MEMBER_ID");
        mChoosedMemberId = extras.getLong("HISTORY_MEMBER_ID");
        ((TextView) findViewById(R.id.tv_history_title)).setText(getString(R.string.ble_history_title, extras.getString("DEVICE_NAME")));
        final List<Login.DataBean.UserInfoBean.UserMembersBean> members = DbManagers.getInstance().queryMembers();
        ((ListView) findViewById(R.id.lv_history_member)).setAdapter(new MemberTempAdapter(this, mChoosedMemberId, members, new CommonCallBack<Integer>() {
            @Override
            public void receiveMsg(Integer position) {
                mChoosedMemberId = members.get(position).getMember_id();
            }
        }));
        findViewById(R.id.tv_history_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("member_id", currentMemberId);
                bundle.putLong("CHOOSED_MEMBER_ID", mChoosedMemberId);
                BroadCast.getInstance().sendMsg("save_history_temp", bundle);
                finish();
            }
        });
        findViewById(R.id.tv_history_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
