package com.bravitia.csb.customview.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One button of a swipe menu: background and image resources, width and height in px.
 */
public class SwipeMenuItem {

    int mBackgroundRes;
    int mImageRes;
    int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        mBackgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        mImageRes = resId;
        return this;
    }

    /** The buttons show an image only, so a text colour has nothing to colour. */
    public SwipeMenuItem setTextColor(int color) {
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }
}
