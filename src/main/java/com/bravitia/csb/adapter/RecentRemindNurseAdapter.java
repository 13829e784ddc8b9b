/*
 * Lists care reminders. The reminder kind picks a title and first-line text, and the second line
 * shows the time remaining, computed by DateTimeUtils from the current minute and the reminder
 * time. The switch icon shows the reminder's on/off toggle and flips it. Flipping writes the new
 * state to the database by id, then updates the listed object and redraws every row.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.utils.DateTimeUtils;

import java.util.List;

/**
 * 最近提醒适配器
 */
@SuppressWarnings("ALL")
public class RecentRemindNurseAdapter extends SwipeMenuAdapter<RecentRemindNurseAdapter.DefaultViewHolder> {

    /**
     * Held by reference; the toggle click writes into these same objects.
     */
    private List<RecentRemind> mList;
    private OnSDItemClickListener mOnItemClickListener;
    private Context mContext;

    public RecentRemindNurseAdapter(Context context, List<RecentRemind> list) {
        mContext = context;
        mList = list;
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_remind_list_nurse_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, final int position) {
        RecentRemind remind = mList.get(position);

        // Six kinds are recognised. Any other flag leaves the title and first line showing
        // whatever the reused holder last displayed, and a null flag throws NullPointerException
        // in the switch.
        switch (remind.getRemainFlag()) {
            case "water":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_sh));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.drink_water));
                break;
            case "juice":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_sgz));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.drink_juice));
                break;
            case "drug":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_cy));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.take_pill));
                break;
            case "injection":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_dz));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.take_injection));
                break;
            case "infusion":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_sy));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.next_infusion));
                break;
            case "cooling":
                holder.mTv_remind_nurse_title.setText(mContext.getResources().getString(R.string.nurse_wljw));
                holder.mTv_remind_nurse_first.setText(mContext.getResources().getString(R.string.physical_cool));
                break;
            default:
                break;
        }

        // Recomputed on every bind, so the text reflects the time at the moment the row is drawn.
        String remainTime = DateTimeUtils.getRemainTimeYMDHM(DateTimeUtils.getCurrentMinute(), remind.getRemainTime());
        holder.mTv_remind_nurse_second.setText(remainTime);

        // Both icons are set explicitly because holders are reused across reminders.
        if (remind.isRemainToogle()) {
            holder.mIv_remind_switch.setImageResource(R.mipmap.switch_on);
        } else {
            holder.mIv_remind_switch.setImageResource(R.mipmap.switch_off);
        }
        // The listener captures the position from this bind. notifyDataSetChanged rebinds every
        // row, so each listener is recreated with a current position.
        holder.mIv_remind_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the database update negates the toggle before the object is
                // flipped, so both end at the same value. For example, true writes false, and then
                // the object becomes false. Swapping these two lines would write the old value
                // back to the database.
                DbManagers.getInstance().updateRecentRemind(mList.get(position).getId(), !mList.get(position).isRemainToogle());
                mList.get(position).setRemainToogle(!mList.get(position).isRemainToogle());
                notifyDataSetChanged();
            }
        });
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by onCompatCreateViewHolder from the adapter's listener at creation time; null means
         * taps do nothing.
         */
        OnSDItemClickListener mOnItemClickListener;
        TextView mTv_remind_nurse_title;
        TextView mTv_remind_nurse_first;
        TextView mTv_remind_nurse_second;
        ImageView mIv_remind_switch;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mTv_remind_nurse_title = (TextView) itemView.findViewById(R.id.tv_remind_nurse_title);
            mTv_remind_nurse_first = (TextView) itemView.findViewById(R.id.tv_remind_nurse_first);
            mTv_remind_nurse_second = (TextView) itemView.findViewById(R.id.tv_remind_nurse_second);
            mIv_remind_switch = (ImageView) itemView.findViewById(R.id.iv_remind_nurse_switch);
        }

        @Override
        public void onClick(View v) {
            // Forwards getAdapterPosition, which is NO_POSITION (-1) if the row was unbound.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
