/*
 * Lists temperature alarms. Each row shows the alarm temperature converted for its member, plus a
 * sentence built from string resources with the temperature, hours and minutes of the interval
 * coloured. The switch icon flips the alarm's tag between "1" and "0" on the listed bean and
 * redraws the list. It then saves the bean through DbManagers and sends the "reset_alarm_toggle"
 * broadcast.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.utils.TempUnitUtils;

import java.util.List;

/**
 * 最近提醒适配器
 */
@SuppressWarnings("ALL")
public class RecentRemindAlarmAdapter extends SwipeMenuAdapter<RecentRemindAlarmAdapter.DefaultViewHolder> {

    private List<GetAlarm.DataBean.AlarmListBean> mList;
    private OnSDItemClickListener mOnItemClickListener;
    private Context mContext;
    private int mRemindType = 0;

    public RecentRemindAlarmAdapter(Context context, List<GetAlarm.DataBean.AlarmListBean> list, int remindType) {
        mContext = context;
        mList = list;
        mRemindType = remindType;
    }

    public void setOnItemClickListener(OnSDItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_remind_list_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, int position) {
        final GetAlarm.DataBean.AlarmListBean alarmInfo = mList.get(position);

        // The stored temperature is text. Double.parseDouble throws NumberFormatException on empty
        // or non-numeric text and NullPointerException on null, before any conversion by member
        // id.
        double temp = TempUnitUtils.getInstance().autoConvetValue(alarmInfo.getMember_id(),
                Double.parseDouble(alarmInfo.getTemperature()));

        // Concatenation uses Double's text form, so 38 shows as "38.0" and 38.5 as "38.5".
        holder.mTv_remind_temp.setText(temp+"");
        // The interval is in seconds and leftover seconds are dropped: 5400 gives 1 hour 30
        // minutes, 3725 gives 1 hour 2 minutes, and 1800 gives 0 hours 30 minutes.
        int totalTime = alarmInfo.getInterval();
        int hour = totalTime / 3600;
        int minute = (totalTime - hour * 3600) / 60;
        // A zero hour count leaves the hour segment out of the sentence, so only minutes are shown
        // and coloured.
        if(hour != 0){
            String content = mContext.getString(R.string.temp_remind_1) + temp + mContext.getString(R.string.temp_remind_2)
                       + hour + mContext.getResources().getString(R.string.temp_remind_7) + minute + mContext.getResources().getString(R.string.temp_remind_6) + mContext.getString(R.string.temp_remind_4)  ;

            // Numbers are located by searching the built text. Each search starts at the end of
            // the previous match, so the hour is not matched inside the temperature, and the first
            // occurrence at or after that point is coloured. Each search finds something because
            // the same text was concatenated in. Example: with temperature 38.5 and hour 1, "38.5"
            // is found first and then "1" is sought after it.
            int tempStart = content.indexOf(String.valueOf(temp));
            int tempEnd = tempStart + String.valueOf(temp).length();

            int hourStart = content.indexOf(String.valueOf(hour), tempEnd);
            int hourEnd = hourStart + String.valueOf(hour).length();

            int minuteStart = content.indexOf(String.valueOf(minute), hourEnd);
            int minuteEnd = minuteStart + String.valueOf(minute).length();

            SpannableStringBuilder styled = new SpannableStringBuilder(content);
            styled.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), tempStart, tempEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), hourStart, hourEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), minuteStart, minuteEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTv_remind_temp_middle.setText(styled);

        }else{
            String content = mContext.getString(R.string.temp_remind_1) + temp + mContext.getString(R.string.temp_remind_2)
                    + minute + mContext.getResources().getString(R.string.temp_remind_6) + mContext.getString(R.string.temp_remind_4);

            // Same search as above without the hour; the minute is sought after the end of the
            // temperature.
            int tempStart = content.indexOf(String.valueOf(temp));
            int tempEnd = tempStart + String.valueOf(temp).length();

            int minuteStart = content.indexOf(String.valueOf(minute), tempEnd);
            int minuteEnd = minuteStart + String.valueOf(minute).length();

            SpannableStringBuilder styled = new SpannableStringBuilder(content);
            styled.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), tempStart, tempEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(Color.parseColor("#3F51B5")), minuteStart, minuteEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTv_remind_temp_middle.setText(styled);
        }

        // Only the exact tag "1" counts as on; any other value shows the off icon, and a null tag
        // throws.
        if (alarmInfo.getAlarm_tag().equals("1")) {
            holder.mIv_remind_switch.setImageResource(R.mipmap.switch_on);
        } else {
            holder.mIv_remind_switch.setImageResource(R.mipmap.switch_off);
        }

        holder.mIv_remind_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is flipped on the list's own bean, so the redraw shows the new state.
                // The bean is then written to the database, and the broadcast follows the save.
                if (alarmInfo.getAlarm_tag().equals("1")) {
                    alarmInfo.setAlarm_tag("0");
                } else {
                    alarmInfo.setAlarm_tag("1");
                }
                notifyDataSetChanged();
                DbManagers.getInstance().addAlarm(alarmInfo);
                BroadCast.getInstance().sendEmptyMsg("reset_alarm_toggle");
            }
        });
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Copied in by onCompatCreateViewHolder, so a later setOnItemClickListener does not reach
         * this holder.
         */
        OnSDItemClickListener mOnItemClickListener;
        TextView mTv_remind_temp;
        TextView mTv_remind_temp_middle;
        ImageView mIv_remind_switch;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mTv_remind_temp = (TextView) itemView.findViewById(R.id.tv_remind_temp);
            mTv_remind_temp_middle = (TextView) itemView.findViewById(R.id.tv_remind_temp_middle);
            mIv_remind_switch = (ImageView) itemView.findViewById(R.id.iv_remind_switch);
        }

        @Override
        public void onClick(View v) {
            // Passes getAdapterPosition, which is NO_POSITION (-1) for a row that is no longer
            // bound.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
