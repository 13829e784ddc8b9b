/*
 * Callback for a tap on an item, identified by its position.
 */
package com.bravitia.csb.customview.recyclerview.interfaces;

public interface OnSDItemClickListener {
    void onItemClick(int position);
}
