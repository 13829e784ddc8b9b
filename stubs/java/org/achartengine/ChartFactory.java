package org.achartengine;

import android.content.Context;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine (not served by any registry): builds the chart views the app asks for.
 */
public class ChartFactory {

  /**
   * Creates a line chart view of the dataset, drawn with the renderer.
   */
  public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer) {
    return new GraphicalView(context, new LineChart(dataset, renderer));
  }
}
