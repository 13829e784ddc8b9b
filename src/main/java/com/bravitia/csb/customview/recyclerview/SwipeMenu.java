/*
 * A list of menu items for one side, filled through addMenuItem. Package classes read mDirection
 * and mItems directly. The constructor is package-private, so only this package creates menus.
 */
package com.bravitia.csb.customview.recyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side's menu of a row.
 */
public class SwipeMenu {

    /**
     * The direction is passed on unchanged as the last argument of the item click callback.
     */
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    final int mDirection;
    final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int direction) {
        mDirection = direction;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
