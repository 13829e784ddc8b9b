package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine (not served by any registry): how one series is drawn.
 */
public class XYSeriesRenderer {
  private float mPointStrokeWidth = 1;
  private int mColor = Color.BLUE;

  /** Every point is drawn as a dot of the point stroke width, the one style the app asks for. */
  public void setPointStyle(PointStyle style) {
  }

  public void setPointStrokeWidth(float width) {
    mPointStrokeWidth = width;
  }

  public float getPointStrokeWidth() {
    return mPointStrokeWidth;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public int getColor() {
    return mColor;
  }

  /** The dots are drawn as they are; the app asks for no filling. */
  public void setFillPoints(boolean fill) {
  }
}
