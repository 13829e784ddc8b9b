/*
 * Shows symptom records as a swipe-menu list of icon-and-title rows. Records whose isFlag is true
 * get their selected icon and a green title, and the rest get the plain icon and a gray title. Row
 * taps reach the OnSDItemClickListener through each holder, which copies the listener when it is
 * created.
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
import com.bravitia.csb.entity.SymptomRecord;

import java.util.List;

public class DiagnoseRecordAdapter extends SwipeMenuAdapter<DiagnoseRecordAdapter.DefaultViewHolder> {
    private List<SymptomRecord> mList;
    private OnSDItemClickListener mOnItemClickListener;

    public DiagnoseRecordAdapter(List<SymptomRecord> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnSDItemClickListener mOnItemClickListener) {
        // A null argument is ignored, so a listener once installed cannot be cleared here. It must
        // also be set before holders are created, since each holder keeps its own copy.
        if (mOnItemClickListener != null) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.diagnose_record_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Selection is read from the record on every bind, so changing isFlag and notifying the
        // adapter restyles the row.
        if (mList.get(position).isFlag()) {
            holder.mIv_diagnose_item_img.setImageResource(mList.get(position).getImageResSel());
            holder.mTv_diagnose_item_name.setTextColor(Color.parseColor("#37C000"));
        } else {
            holder.mIv_diagnose_item_img.setImageResource(mList.get(position).getImageRes());
            holder.mTv_diagnose_item_name.setTextColor(Color.parseColor("#808080"));
        }
        holder.mTv_diagnose_item_name.setText(mList.get(position).getTitle());
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mIv_diagnose_item_img;
        TextView mTv_diagnose_item_name;
        OnSDItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTv_diagnose_item_name = (TextView) itemView.findViewById(R.id.tv_diagnose_item_name);
            mIv_diagnose_item_img = (ImageView) itemView.findViewById(R.id.iv_diagnose_item_img);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) while the item is being
                // removed; it is passed through unchecked.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
