package com.bravitia.csb.mvp;

/**
 * Marker for the views of the MVP screens.
 */
public interface BaseView {
}
