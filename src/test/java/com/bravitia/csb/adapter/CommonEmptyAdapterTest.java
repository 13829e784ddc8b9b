package com.bravitia.csb.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonEmptyAdapterTest {

    private final List<String> events = new ArrayList<>();

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** As MemberListActivity uses it: the caller's list, filled in place after an empty-row tap. */
    @Test
    public void emptyListShowsEmptyRowWhoseTapReloadsTheCallersList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> members = new ArrayList<>();
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        final CommonEmptyAdapter<String> adapter = new CommonEmptyAdapter<>(activity, R.layout.layout_member_list_item, members);
        adapter.setItemDatasListener(new CommonEmptyAdapter.ItemDatasListener<String>() {
            @Override
            public void setItemDatas(CommonViewHolder holder, String item, int position) {
                ((TextView) holder.getView(R.id.tv_member_list_name)).setText(item);
            }
        });
        adapter.setOnItemEmptyClickListener(new CommonEmptyAdapter.OnItemEmptyClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                events.add("item " + position);
            }

            @Override
            public void setOnItemLongClickListener(View view, int position) {
                events.add("long " + position);
            }

            @Override
            public void setOnEmptyClickListener() {
                events.add("empty");
                members.add("Ann");
                members.add("Bob");
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setHasStableIds(true);
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        layout(rv);

        assertEquals(1, rv.getChildCount());
        View emptyRow = rv.getChildAt(0);
        assertEquals(activity.getString(R.string.uikit_empty), ((TextView) emptyRow.findViewById(R.id.tv_common_empty)).getText().toString());
        emptyRow.performClick();
        layout(rv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder second = rv.findViewHolderForAdapterPosition(1);
        assertEquals("Bob", ((TextView) second.itemView.findViewById(R.id.tv_member_list_name)).getText().toString());
        second.itemView.performClick();
        second.itemView.performLongClick();
        assertEquals(java.util.Arrays.asList("empty", "item 1", "long 1"), events);
    }
}
