/*
 * Chooses between two modes on every call by checking the data list. While the list is null or
 * empty, it reports one TYPE_EMPTY item inflated from layout_common_empty. Otherwise it reports
 * one TYPE_ITEM row per element, inflated from the caller's layout. Binding hands the holder to
 * ItemDatasListener, and clicks and long clicks are forwarded with the holder's current adapter
 * position. Because the list is read live, the caller must call a RecyclerView notify method after
 * changing it.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitia.csb.R;

import java.util.List;

/**
 * List adapter over the caller's own list (kept, not copied) and one item layout whose views the
 * caller fills in through ItemDatasListener. An empty list shows a single empty row; a tap on it
 * is reported through OnItemEmptyClickListener.setOnEmptyClickListener.
 */
public class CommonEmptyAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * View types returned by getItemViewType and mapped to a layout in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    /**
     * Used both to inflate layouts and to build each CommonViewHolder.
     */
    private Context mContext;
    private int mItemLayoutId;
    private List<T> mDatas;
    private ItemDatasListener<T> mItemDatasListener;
    private OnItemEmptyClickListener mOnItemEmptyClickListener;

    public CommonEmptyAdapter(Context context, int itemLayoutId, List<T> datas) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
        mDatas = datas;
    }

    public void setItemDatasListener(ItemDatasListener<T> listener) {
        mItemDatasListener = listener;
    }

    public void setOnItemEmptyClickListener(OnItemEmptyClickListener listener) {
        mOnItemEmptyClickListener = listener;
    }

    /**
     * Re-evaluated on every call, so adding the first element or removing the last switches modes
     * at the next notify.
     */
    private boolean isEmpty() {
        return mDatas == null || mDatas.isEmpty();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the empty row. For example, 0 elements give a
        // count of 1, and 3 elements give 3.
        return isEmpty() ? 1 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In either mode every position has the same type, so the position is not consulted.
        return isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Real ids are positions within int range, so Long.MAX_VALUE never collides with one.
        return isEmpty() ? Long.MAX_VALUE : position;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown viewType falls through to the item layout.
        int layout = viewType == TYPE_EMPTY ? R.layout.layout_common_empty : mItemLayoutId;
        return new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            // The empty row only forwards taps; it gets no long-click listener.
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemEmptyClickListener != null) {
                        mOnItemEmptyClickListener.setOnEmptyClickListener();
                    }
                }
            });
            // Returning early keeps the item binding below off the empty row, where
            // mDatas.get(position) would fail.
            return;
        }
        if (mItemDatasListener != null) {
            // Without an ItemDatasListener, rows keep their layout's default content.
            mItemDatasListener.setItemDatas(holder, mDatas.get(position), position);
        }
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemEmptyClickListener != null) {
                    // getAdapterPosition is read at click time, so it stays correct after items
                    // move. It can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    mOnItemEmptyClickListener.setOnItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemEmptyClickListener != null) {
                    mOnItemEmptyClickListener.setOnItemLongClickListener(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so no
                // ordinary click follows it.
                return true;
            }
        });
    }

    /** Fills one row's views from its item. */
    public interface ItemDatasListener<T> {
        void setItemDatas(CommonViewHolder holder, T item, int position);
    }

    /**
     * Row taps, long presses and empty-row taps all go through this single listener, so an
     * implementer must provide all three methods.
     */
    public interface OnItemEmptyClickListener {
        void setOnItemClickListener(View view, int position);

        void setOnItemLongClickListener(View view, int position);

        /** The empty row was tapped. */
        void setOnEmptyClickListener();
    }
}
