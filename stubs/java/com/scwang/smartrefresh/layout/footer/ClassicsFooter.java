/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * only what this app calls.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends View implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    /**
     * The size of the footer's arrow and progress icons, in dp; this plain view draws none.
     */
    public ClassicsFooter setDrawableSize(float size) {
        return this;
    }
}
