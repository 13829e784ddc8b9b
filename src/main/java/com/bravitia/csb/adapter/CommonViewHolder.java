/*
 * A generic RecyclerView holder that finds child views by id on demand and caches them. It offers
 * chained setters for text, images and click listeners on those children, and a click listener for
 * the whole row.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private View mConvertView;
    /**
     * Cache from view id to the child found for it, filled lazily by getView.
     */
    private SparseArray<View> mViews;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<View>();
    }


    public View getItemView() {
        return mConvertView;
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        // The first call for an id searches the row with findViewById and stores the result; later
        // calls reuse it. A missing id stores null, so the search repeats on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the type is not checked here, so a mismatch throws ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    /**
     * 设置文本
     *
     * @param viewId
     * @param text
     * @return
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        // Returning this lets calls chain, for example setText(a, "x").setSrc(b, r).
        return this;
    }

    /**
     * 设置图片资源
     *
     * @param viewId
     * @param resId
     * @return
     */
    public CommonViewHolder setSrc(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 设置点击事件
     *
     * @param listener
     * @return
     */
    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setItemOnClickListener(View.OnClickListener listener) {
        // Sets the listener on the whole row rather than on a child, so the view cache is not
        // used.
        mConvertView.setOnClickListener(listener);
        return this;
    }


}
