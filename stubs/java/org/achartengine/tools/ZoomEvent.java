package org.achartengine.tools;

/**
 * Stand-in for AChartEngine (not served by any registry): a pinch, with the ratio of the finger
 * spacing at its end to that at its start (above 1 zooms in).
 */
public class ZoomEvent {
  private float mZoomRate;

  public ZoomEvent(float rate) {
    mZoomRate = rate;
  }

  public float getZoomRate() {
    return mZoomRate;
  }
}
