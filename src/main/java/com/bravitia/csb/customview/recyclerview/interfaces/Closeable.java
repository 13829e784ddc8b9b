package com.bravitia.csb.customview.recyclerview.interfaces;

/**
 * A row whose swipe menu can be closed.
 */
public interface Closeable {
    void smoothCloseMenu();
}
