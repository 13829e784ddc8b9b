package org.achartengine.tools;

/**
 * Stand-in for AChartEngine (not served by any registry): told after each pan move.
 */
public interface PanListener {
  void panApplied();
}
