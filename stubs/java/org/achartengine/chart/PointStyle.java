package org.achartengine.chart;

/**
 * Stand-in for AChartEngine (not served by any registry): how a series marks its points.
 */
public enum PointStyle {
  /** a dot of the point stroke width */
  POINT
}
