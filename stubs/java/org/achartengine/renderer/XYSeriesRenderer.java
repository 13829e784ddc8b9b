package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine (not served by any registry): how one series is drawn.
 */
public class XYSeriesRenderer {
  private PointStyle mPointStyle = PointStyle.POINT;
  private float mPointStrokeWidth = 1;
  private int mColor = Color.BLUE;
  private boolean mFillPoints = false;

  public void setPointStyle(PointStyle style) {
    mPointStyle = style;
  }

  public PointStyle getPointStyle() {
    return mPointStyle;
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

  public void setFillPoints(boolean fill) {
    mFillPoints = fill;
  }

  public boolean isFillPoints() {
    return mFillPoints;
  }
}
