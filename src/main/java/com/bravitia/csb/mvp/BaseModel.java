package com.bravitia.csb.mvp;

/**
 * Marker for the models of the MVP screens.
 */
public interface BaseModel {
}
