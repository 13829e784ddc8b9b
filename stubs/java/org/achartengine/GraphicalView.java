package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.LineChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.Click;
import org.achartengine.tools.ClickListener;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine (not served by any registry): the view that draws a chart and turns
 * touches into its tools. A horizontal drag pans the X window within the pan limits and tells the
 * pan listeners; a two-finger pinch tells the zoom listeners its rate when a finger lifts; a tap on
 * a symptom or nursing icon goes to the click listeners through Click (type 0 or 1, the point's
 * time and index), any other tap shows the nearest reading.
 */
public class GraphicalView extends View {
  private LineChart mChart;
  private Paint mPaint = new Paint();
  private Click mClick;
  private List<PanListener> mPanListeners = new ArrayList<PanListener>();
  private List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();
  private int mTouchSlop;
  /** 0 until the touch moves: 1 panning, 2 pinching. */
  private int mMode;
  private float mDownX;
  private float mLastX;
  private float mPinchStart;

  public GraphicalView(Context context, LineChart chart) {
    super(context);
    mChart = chart;
    mClick = new Click(chart);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /** Only pinch zoom is offered (onButtons draws no buttons here). */
  public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
    if (onPinch) {
      mZoomListeners.add(listener);
    }
  }

  public void addClickListener(ClickListener listener) {
    mClick.addClickListener(listener);
  }

  public void addPanListener(PanListener listener) {
    mPanListeners.add(listener);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mChart.layout(0, 0, w, h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
  }

  private static float spacing(MotionEvent event) {
    return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      mDownX = mLastX = event.getX();
      mMode = 0;
      getParent().requestDisallowInterceptTouchEvent(true);
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      if (event.getPointerCount() == 2) {
        mPinchStart = spacing(event);
        mMode = 2;
      }
      break;
    case MotionEvent.ACTION_POINTER_UP:
      if (mMode == 2 && event.getPointerCount() == 2 && mPinchStart > 0) {
        ZoomEvent zoom = new ZoomEvent(spacing(event) / mPinchStart);
        mPinchStart = 0;
        if (zoom.getZoomRate() != 1f) {
          for (ZoomListener listener : new ArrayList<ZoomListener>(mZoomListeners)) {
            listener.zoomApplied(zoom);
          }
        }
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (mMode == 0 && Math.abs(event.getX() - mDownX) > mTouchSlop) {
        mMode = 1;
      }
      if (mMode == 1) {
        pan(mLastX - event.getX());
        mLastX = event.getX();
      }
      break;
    case MotionEvent.ACTION_UP:
      if (mMode == 0) {
        int[] icon = mChart.getIconAt(event.getX(), event.getY());
        if (icon != null) {
          mClick.apply(icon[0], mChart.getDate(icon[1]), icon[1]);
        } else {
          mChart.showTipAt(event.getX());
          invalidate();
        }
      }
      break;
    }
    return true;
  }

  /** Moves the X window by a distance in pixels, kept within the pan limits. */
  private void pan(float dx) {
    XYMultipleSeriesRenderer renderer = mChart.getRenderer();
    if (!renderer.isPanXEnabled() || mChart.getPlotWidth() <= 0) {
      return;
    }
    double min = renderer.getXAxisMin();
    double max = renderer.getXAxisMax();
    double delta = dx / mChart.getPlotWidth() * (max - min);
    double[] limits = renderer.getPanLimits();
    if (limits != null) {
      delta = Math.max(limits[0] - min, Math.min(limits[1] - max, delta));
    }
    if (delta == 0) {
      return;
    }
    renderer.setXAxisMin(min + delta);
    renderer.setXAxisMax(max + delta);
    invalidate();
    for (PanListener listener : new ArrayList<PanListener>(mPanListeners)) {
      listener.panApplied();
    }
  }
}
