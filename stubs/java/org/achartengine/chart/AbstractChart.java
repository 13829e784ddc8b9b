package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for AChartEngine (not served by any registry): the base of the charts a GraphicalView
 * draws.
 */
public abstract class AbstractChart {

  /**
   * Draws the chart in the given area of the canvas.
   */
  public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
