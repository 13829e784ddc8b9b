/*
 * Shows care records as icon-and-title rows in a swipe-menu RecyclerView adapter, highlights
 * records whose flag is set, and forwards taps and long presses as adapter positions. Listeners
 * are copied into each holder when it is created, so they must be set before rows are built. A
 * listener set later reaches only holders created after that.
 */
package com.bravitia.csb.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemLongClickListener;
import com.bravitia.csb.entity.NurseRecord;

import java.util.List;

/**
 * 护理记录适配器
 */
@SuppressWarnings("ALL")
public class NurseRecordAdapter extends SwipeMenuAdapter<NurseRecordAdapter.DefaultViewHolder> {

    /**
     * Held by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private List<NurseRecord> mList;
    private OnSDItemClickListener mOnItemClickListener;
    private OnSDItemLongClickListener mOnItemLongClickListener;

    public NurseRecordAdapter(List<NurseRecord> nurseRecords) {
        mList = nurseRecords;
    }

    public void setOnItemClickListener(OnSDItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnSDItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.nurse_record_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {

        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        viewHolder.mOnItemLongClickListener = mOnItemLongClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, int position) {
        // A set flag shows the selected image with green title text, otherwise the normal image
        // with grey text. Both branches set image and colour because holders are reused across
        // records.
        if(mList.get(position).isFlag()){
            holder.mIv_nurse_item_img.setImageResource(mList.get(position).getImageResSel());
            holder.mTv_nurse_item_name.setTextColor(Color.parseColor("#37C000"));
        }
        else{
            holder.mIv_nurse_item_img.setImageResource(mList.get(position).getImageRes());
            holder.mTv_nurse_item_name.setTextColor(Color.parseColor("#808080"));
        }
        holder.mTv_nurse_item_name.setText(mList.get(position).getTitle());
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        OnSDItemClickListener mOnItemClickListener;
        OnSDItemLongClickListener mOnItemLongClickListener;
        TextView mTv_nurse_item_name;
        ImageView mIv_nurse_item_img;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTv_nurse_item_name = (TextView) itemView.findViewById(R.id.tv_nurse_item_name);
            mIv_nurse_item_img = (ImageView) itemView.findViewById(R.id.iv_nurse_item_img);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound, and that value is passed on unchanged.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null)
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no click is delivered after it, even when
            // no long-click listener is set.
            return true;
        }
    }
}
