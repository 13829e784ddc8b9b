/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * only what this app calls.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * A layout that can be pulled to refresh and to load more.
 */
public interface RefreshLayout {
}
