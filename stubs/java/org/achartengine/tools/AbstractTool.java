package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;

/**
 * Stand-in for AChartEngine (not served by any registry): the base of the tools that act on a
 * chart, such as Click.
 */
public abstract class AbstractTool {
  /** The chart the tool acts on. */
  protected AbstractChart mChart;

  public AbstractTool(AbstractChart chart) {
    mChart = chart;
  }
}
