package org.achartengine.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for AChartEngine (not served by any registry): the line chart of the first series in
 * the renderer's X window. Left of the plot a temperature scale, under it the X text labels, above
 * it a row of symptom icons and a row of nursing icons for the points that carry them. Points
 * below the Y window (no reading) are not joined.
 */
public class LineChart extends AbstractChart {
  private XYMultipleSeriesDataset mDataset;
  private XYMultipleSeriesRenderer mRenderer;
  /** The plot area of the last layout. */
  private RectF mPlot = new RectF();
  /** The point whose value is shown over it, or -1. */
  private int mTipIndex = -1;

  public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    mDataset = dataset;
    mRenderer = renderer;
  }

  public XYMultipleSeriesRenderer getRenderer() {
    return mRenderer;
  }

  /** Places the plot inside the margins of a width x height area. */
  public void layout(int x, int y, int width, int height) {
    int[] m = mRenderer.getMargins();
    mPlot.set(x + m[1], y + m[0], x + width - m[3], y + height - m[2]);
  }

  public float getPlotWidth() {
    return mPlot.width();
  }

  private float toScreenX(double x) {
    double min = mRenderer.getXAxisMin();
    return (float) (mPlot.left + (x - min) / (mRenderer.getXAxisMax() - min) * mPlot.width());
  }

  private float toScreenY(double y) {
    double min = mRenderer.getYAxisMin();
    return (float) (mPlot.bottom - (y - min) / (mRenderer.getYAxisMax() - min) * mPlot.height());
  }

  private String format(double celsius) {
    return mRenderer.getUnit() == 1 ? String.format(Locale.US, "%.1f℉", celsius * 1.8 + 32)
        : String.format(Locale.US, "%.1f℃", celsius);
  }

  private XYSeries series() {
    return mDataset.getSeriesCount() == 0 ? new XYSeries("") : mDataset.getSeriesAt(0);
  }

  /** The screen box of the k-th icon of a point: type 0 in the symptom row, 1 in the nursing row. */
  private RectF iconRect(int type, float x, int k) {
    float size = mRenderer.getSymptomIconSize();
    float top = mPlot.top - (2 - type) * size - size / (8 * (type + 1));
    return new RectF(x - size / 2 + k * size, top, x + size / 2 + k * size, top + size);
  }

  @Override
  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    layout(x, y, width, height);
    XYSeries series = series();
    int color = mRenderer.getSeriesRendererAt(0).getColor();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(mRenderer.getMarginsColor());
    canvas.drawRect(x, y, x + width, mPlot.top, paint);
    canvas.drawRect(x, mPlot.top, mPlot.left, mPlot.bottom, paint);
    canvas.drawRect(mPlot.right, mPlot.top, x + width, mPlot.bottom, paint);
    // The X labels are drawn on a band of the series colour, so light label colours stay readable.
    paint.setColor(color);
    canvas.drawRect(x, mPlot.bottom, x + width, y + height, paint);

    // Temperature scale: a grid line and a label per whole degree.
    paint.setTextSize(mRenderer.getScaleTextSize());
    paint.setTextAlign(Paint.Align.CENTER);
    for (int t = (int) Math.ceil(mRenderer.getYAxisMin()); t <= mRenderer.getYAxisMax(); t++) {
      float sy = toScreenY(t);
      paint.setColor(Color.LTGRAY);
      canvas.drawLine(mPlot.left, sy, mPlot.right, sy, paint);
      paint.setColor(Color.DKGRAY);
      String label = mRenderer.getUnit() == 1 ? String.format(Locale.US, "%.1f", t * 1.8 + 32) : String.valueOf(t);
      canvas.drawText(label, mPlot.left - mRenderer.getScaleWidth() / 2, sy + paint.getTextSize() / 3, paint);
    }
    if (mRenderer.isShowAxes()) {
      paint.setColor(mRenderer.getXAxisColor());
      canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, paint);
      paint.setColor(mRenderer.getYAxisColor());
      canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, paint);
    }

    canvas.save();
    canvas.clipRect(mPlot.left, y, mPlot.right, y + height);
    paint.setTextSize(mRenderer.getLabelsTextSize());
    for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
      float sx = toScreenX(label.getKey());
      paint.setColor(Color.LTGRAY);
      canvas.drawLine(sx, mPlot.top, sx, mPlot.bottom, paint);
      paint.setColor(mRenderer.getXLabelsColor());
      canvas.drawText(label.getValue(), sx, mPlot.bottom + (y + height - mPlot.bottom + paint.getTextSize()) / 2 - 2, paint);
    }

    XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(0);
    Path path = new Path();
    boolean first = true;
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth() * 2);
    for (int i = 0; i < series.getItemCount(); i++) {
      float sx = toScreenX(series.getX(i));
      if (series.getY(i) >= mRenderer.getYAxisMin()) {
        float sy = toScreenY(series.getY(i));
        if (first) {
          path.moveTo(sx, sy);
        } else {
          path.lineTo(sx, sy);
        }
        first = false;
      }
      for (int type = 0; type < 2; type++) {
        String keys = series.getIconKeys(type, i);
        if (keys == null || keys.isEmpty()) {
          continue;
        }
        String[] names = keys.split(",");
        for (int k = 0; k < names.length; k++) {
          Bitmap icon = mRenderer.getIcon(type, names[k]);
          if (icon != null) {
            canvas.drawBitmap(icon, null, iconRect(type, sx, k), null);
          }
        }
      }
    }
    canvas.drawPath(path, paint);
    paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth() * 3);
    for (int i = 0; i < series.getItemCount(); i++) {
      if (series.getY(i) >= mRenderer.getYAxisMin()) {
        canvas.drawPoint(toScreenX(series.getX(i)), toScreenY(series.getY(i)), paint);
      }
    }

    if (mTipIndex >= 0 && mTipIndex < series.getItemCount()) {
      String tip = format(series.getY(mTipIndex));
      float sx = toScreenX(series.getX(mTipIndex));
      float sy = toScreenY(series.getY(mTipIndex));
      paint.setStyle(Paint.Style.FILL);
      paint.setTextSize(mRenderer.getPopTipsTextSize());
      float half = paint.measureText(tip) / 2 + 8;
      float size = paint.getTextSize();
      canvas.drawRoundRect(new RectF(sx - half, sy - 2 * size - 8, sx + half, sy - 8), 8, 8, paint);
      paint.setColor(Color.WHITE);
      canvas.drawText(tip, sx, sy - size / 2 - 8, paint);
    }
    canvas.restore();
    paint.setStrokeWidth(0);
  }

  /**
   * The icon at a screen point, as {type, point index} with type 0 symptom and 1 nursing, or null.
   */
  public int[] getIconAt(float x, float y) {
    if (x < mPlot.left || x > mPlot.right) {
      return null;
    }
    XYSeries series = series();
    for (int i = 0; i < series.getItemCount(); i++) {
      for (int type = 0; type < 2; type++) {
        String keys = series.getIconKeys(type, i);
        if (keys == null || keys.isEmpty()) {
          continue;
        }
        for (int k = 0; k < keys.split(",").length; k++) {
          if (iconRect(type, toScreenX(series.getX(i)), k).contains(x, y)) {
            return new int[] { type, i };
          }
        }
      }
    }
    return null;
  }

  /** The time of a point. */
  public java.util.Date getDate(int index) {
    return series().getDate(index);
  }

  /**
   * Shows the value of the reading nearest to x (within half an icon), or hides the tip when there
   * is none.
   */
  public void showTipAt(float x) {
    XYSeries series = series();
    mTipIndex = -1;
    float best = mRenderer.getSymptomIconSize() / 2;
    for (int i = 0; i < series.getItemCount(); i++) {
      float distance = Math.abs(toScreenX(series.getX(i)) - x);
      if (series.getY(i) >= mRenderer.getYAxisMin() && distance <= best) {
        best = distance;
        mTipIndex = i;
      }
    }
  }
}
