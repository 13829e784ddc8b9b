/*
 * Lists ring names and shows a selection mark on at most one row, the one chosen through
 * changeFlag. A click reports the row's position to the listener from setOnItemClickListener. That
 * listener must be set before rows are created, because each holder copies it once. Marking
 * depends only on the stored position, and changeFlag redraws every row.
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

import java.util.List;

public class AlarmRingAdapter extends SwipeMenuAdapter<AlarmRingAdapter.DefaultViewHolder> {

    private Context mContext;
    private List<String> mRingList;
    private OnSDItemClickListener mOnItemClickListener;
    /**
     * Index of the marked row. The start value of -1 matches no position, so nothing is marked
     * until changeFlag runs.
     */
    private int Pos = -1;


    public AlarmRingAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mRingList = mList;
    }

    public void setOnItemClickListener(OnSDItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_ring_item, parent, false);
    }

    @Override
    public int getItemCount() {
        return mRingList == null ? 0 : mRingList.size();
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(realContentView);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    /**
     * Stores the new position and redraws every row, which clears the old mark. For example,
     * changeFlag(2) after changeFlag(0) shows the mark on row 2 only; an out-of-range value marks
     * no row.
     */
    public void changeFlag(int Pos ){
        this.Pos = Pos;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.mTv_ring_name.setText(mRingList.get(position));
        if (Pos == position){
            holder.mIv_ring_flag.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the flag's space in the layout, unlike GONE.
            holder.mIv_ring_flag.setVisibility(View.INVISIBLE);
        }
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnSDItemClickListener mOnItemClickListener;
        public TextView mTv_ring_name;
        public ImageView mIv_ring_flag;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTv_ring_name = (TextView) itemView.findViewById(R.id.tv_ring_name);
            mIv_ring_flag = (ImageView) itemView.findViewById(R.id.iv_ring_flag);
        }

        @Override
        public void onClick(View view) {
            // The listener is null unless it was set before this holder was created; clicks are
            // ignored in that case.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
