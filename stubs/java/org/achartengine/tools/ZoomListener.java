package org.achartengine.tools;

/**
 * Stand-in for AChartEngine (not served by any registry): told of each pinch zoom.
 */
public interface ZoomListener {
  void zoomApplied(ZoomEvent e);

  void zoomReset();
}
