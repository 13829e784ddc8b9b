package com.bravitia.csb.customview.recyclerview.interfaces;

import com.bravitia.csb.customview.recyclerview.SwipeMenu;

/**
 * Fills the menus of a row of the given view type; a row whose menus stay empty cannot be swiped.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
