package com.bravitia.csb.customview.recyclerview.interfaces;

/**
 * A tap on an item of a row's swipe menu.
 */
public interface OnSDMenuItemClickListener {
    /**
     * @param closeable      the row, to close its menu
     * @param adapterPosition the row's adapter position
     * @param menuPosition   index of the tapped item in the menu
     * @param direction      SwipeMenu.RIGHT_DIRECTION or SwipeMenu.LEFT_DIRECTION
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
