package com.bravitia.csb.customview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravitia.csb.customview.recyclerview.interfaces.OnSDMenuItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.SwipeMenuCreator;

/**
 * Adapter for SDRecyclerView. Subclasses make the row's content view and its holder; when the
 * list's SwipeMenuCreator gives a row's view type right menu items, the content is wrapped in a
 * swipeable row and the holder gets the wrapper as its item view.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    SwipeMenuCreator mSwipeMenuCreator;
    OnSDMenuItemClickListener mSwipeMenuItemClickListener;

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        if (mSwipeMenuCreator != null) {
            SwipeMenu leftMenu = new SwipeMenu(SwipeMenu.LEFT_DIRECTION);
            SwipeMenu rightMenu = new SwipeMenu(SwipeMenu.RIGHT_DIRECTION);
            mSwipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            if (!rightMenu.mItems.isEmpty()) {
                SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), contentView, rightMenu, this);
                VH holder = onCompatCreateViewHolder(layout, viewType);
                layout.mViewHolder = holder;
                return holder;
            }
        }
        return onCompatCreateViewHolder(contentView, viewType);
    }

    @Override
    public void onViewRecycled(VH holder) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenu();
        }
    }
}
