/*
 * Callback for a long press on an item, identified by its position.
 */
package com.bravitia.csb.customview.recyclerview.interfaces;

public interface OnSDItemLongClickListener {
    void onItemLongClick(int position);
}
