/*
 * Shows a list of picture URLs as image rows inside the swipe-menu list, loading each image with
 * SimonImageLoader and falling back to a default drawable when loading fails. The base adapter
 * asks onCreateContentView for each row's layout and then onCompatCreateViewHolder to wrap it. The
 * holder receives the click and long-click listeners at that moment and forwards taps with the
 * row's current adapter position.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemLongClickListener;
import com.bravitia.csb.utils.SimonImageLoader;

import java.util.List;

public class RecordPictureAdapter extends SwipeMenuAdapter<RecordPictureAdapter.DefaultViewHolder> {

    private Context mContext;
    private List<String> mList;

    private OnSDItemClickListener mOnItemClickListener;
    private OnSDItemLongClickListener mOnItemLongClickListener;

    /**
     * Row index given to the constructor and replaced by setDeleteFlag.
     */
    private int mPosition;

    /**
     * Listeners are copied into each holder only when it is created, so set them before the list
     * builds its rows; holders made earlier keep the listener they already had.
     */
    public void setOnItemClickListener(OnSDItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }

    public void setOnItemLongClickListener(OnSDItemLongClickListener onItemLongClickListener){
        this.mOnItemLongClickListener=onItemLongClickListener;
    }

    public RecordPictureAdapter(Context context, List<String> list, int position) {
        this.mContext = context;
        this.mList= list;
        this.mPosition = position;
    }

    /**
     * Stores the index and asks the list to rebind only that row, which runs onBindViewHolder for
     * it again.
     */
    public void setDeleteFlag(int position){
        mPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mList==null? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.record_picture_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder swipeMenuViewHolder = new DefaultViewHolder(realContentView);
        swipeMenuViewHolder.mOnItemClickListener=mOnItemClickListener;
        swipeMenuViewHolder.mOnItemLongClickListener=mOnItemLongClickListener;
        return swipeMenuViewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The list is kept by reference, so changes made to it outside show only after a notify
        // call.
        String url = mList.get(position);
        SimonImageLoader.with(mContext).loadUrl(url).error(R.mipmap.default_or_error).into(holder.mIv_record);
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View
            .OnLongClickListener{
        OnSDItemLongClickListener mOnItemLongClickListener;
        OnSDItemClickListener mOnItemClickListener;

        ImageView mIv_record;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mIv_record = itemView.findViewById(R.id.iv_record);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener!=null){
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so the row's click listener does not fire
            // after it.
            return true;
        }
    }
}
