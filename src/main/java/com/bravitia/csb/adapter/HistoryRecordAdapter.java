/*
 * Lists per-day history entries: each row shows the day's date text, diagnose and nurse item
 * counts and the day's maximum temperature. A count line appears only when its count is nonzero,
 * and the temperature is shown as stored or passed through TempUnitUtils.convertValueCtoF
 * according to the unit setting for the member given at construction. Row clicks forward the
 * adapter position to an optional listener.
 */
package com.bravitia.csb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.http.entity.HistoryByDay;
import com.bravitia.csb.utils.TempUnitUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryRecordAdapter extends SwipeMenuAdapter<HistoryRecordAdapter.DefaultViewHolder> {
    private Context mContext;
    private List<HistoryByDay.DataBean.ListBean> mBeanList;
    private OnSDItemClickListener mOnItemClickListener;
    /**
     * Uses the default locale and time zone; only convertDateToMsec reads it.
     */
    private SimpleDateFormat sdf_judge = new SimpleDateFormat("yyyy-MM-dd");
    private long mMember_id;

    public HistoryRecordAdapter(Context context, long member_id, List<HistoryByDay.DataBean.ListBean> beanList) {
        mContext = context;
        mBeanList = beanList;
        mMember_id = member_id;
    }

    /**
     * Parses a yyyy-MM-dd string to the millisecond time of that day's midnight in the default
     * time zone; on a ParseException it prints the trace and returns the current time, because d
     * starts as new Date().
     */
    public Long convertDateToMsec(String date) {
        Date d = new Date();
        try {
            d = sdf_judge.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * Set this before rows are created; onCompatCreateViewHolder copies the listener into each
     * holder.
     */
    public void setOnItemClickListener(OnSDItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mBeanList == null ? 0 : mBeanList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_record, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(realContentView);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        final HistoryByDay.DataBean.ListBean bean = mBeanList.get(position);

        holder.mTv_history_record_date.setText(bean.getDate());

        int m_count = bean.getM_count();
        int n_count = bean.getN_count();
        String max_temper = bean.getMax_temper();

        // Both branches set visibility because holders are recycled, and a row would otherwise
        // inherit the visibility left by an earlier row. The text joins the total prefix, the
        // count and the item suffix with no separators.
        if (m_count != 0) {
            holder.mTv_history_record_diagnose.setVisibility(View.VISIBLE);
            holder.mTv_history_record_diagnose.setText(mContext.getResources().getString(R.string.total) + m_count + mContext.getResources().getString(R.string.diagnose_item));
        } else {
            holder.mTv_history_record_diagnose.setVisibility(View.GONE);
        }

        if (n_count != 0) {
            holder.mTv_history_record_nurse.setVisibility(View.VISIBLE);
            holder.mTv_history_record_nurse.setText(mContext.getResources().getString(R.string.total) + n_count + mContext.getResources().getString(R.string.nurse_item));
        } else {
            holder.mTv_history_record_nurse.setVisibility(View.GONE);
        }

        // Null or empty text shows the none string instead of a temperature.
        if (TextUtils.isEmpty(max_temper)) {
            holder.mTv_history_record_temp.setText(mContext.getResources().getString(R.string.none));
        } else {
            // Unit number 0 shows the stored text untouched; any other value parses it as a
            // double, so non-numeric text throws NumberFormatException, and shows the converted
            // number as text.
            if (TempUnitUtils.getInstance().getCurrentUnitNum(mMember_id) == 0) {
                holder.mTv_history_record_temp.setText(max_temper);
            } else {
                holder.mTv_history_record_temp.setText("" + TempUnitUtils.getInstance().convertValueCtoF(Double.parseDouble(max_temper)));
            }
        }
    }

    /**
     * Static, so it holds no adapter reference; it uses only the listener copied in at creation.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnSDItemClickListener mOnItemClickListener;
        TextView mTv_history_record_year;
        TextView mTv_history_record_date;

        TextView mTv_history_record_diagnose;
        TextView mTv_history_record_nurse;
        TextView mTv_history_record_temp;
        LinearLayout mLl_history_msg;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mLl_history_msg = (LinearLayout) itemView.findViewById(R.id.ll_history_msg);
            mTv_history_record_year = (TextView) itemView.findViewById(R.id.tv_history_record_year);
            mTv_history_record_date = (TextView) itemView.findViewById(R.id.tv_history_record_date);
            mTv_history_record_diagnose = (TextView) itemView.findViewById(R.id.tv_history_record_diagnose);
            mTv_history_record_nurse = (TextView) itemView.findViewById(R.id.tv_history_record_nurse);
            mTv_history_record_temp = (TextView) itemView.findViewById(R.id.tv_history_record_temp);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
