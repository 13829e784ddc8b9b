package com.bravitia.csb.utils.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login.DataBean.UserInfoBean.UserMembersBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3: the member page's device history belongs to another member; the user picks this one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDialogTest {

    @After
    public void close() {
        BroadCast.getInstance().unregisterReceiver();
    }

    @Test
    public void chosenMemberIsSentToThePage() {
        DbManagers.getInstance().delMemberInfoAll();
        DbManagers.getInstance().addMembers(new ArrayList<>(Arrays.asList(
                new UserMembersBean(7L, "Tom", "", 1, 0L, false), new UserMembersBean(8L, "Amy", "", 2, 0L, false))));
        final List<Bundle> saved = new ArrayList<>();
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg) {
            }

            @Override
            public void receiveMsg(String msg, Bundle bundle) {
                if (msg.equals("save_history_temp")) {
                    saved.add(bundle);
                }
            }
        });
        Intent intent = new Intent(MyApplication.getInstance(), HistoryDialog.class)
                .putExtra("CURRENT_MEMBER_ID", 7L).putExtra("HISTORY_MEMBER_ID", 8L).putExtra("DEVICE_NAME", "SN20240001");
        HistoryDialog dialog = Robolectric.buildActivity(HistoryDialog.class, intent).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_history_title)).getText().toString().contains("SN20240001"));
        ListView list = (ListView) dialog.findViewById(R.id.lv_history_member);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        CheckBox tom = (CheckBox) list.getChildAt(0).findViewById(R.id.cb_member_temp);
        assertFalse(tom.isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_member_temp)).isChecked());

        tom.performClick();
        dialog.findViewById(R.id.tv_history_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(7L, saved.get(0).getLong("member_id"));
        assertEquals(7L, saved.get(0).getLong("CHOOSED_MEMBER_ID"));
        assertTrue(dialog.isFinishing());
    }
}
