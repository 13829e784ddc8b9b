package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;

/**
 * Stand-in for AChartEngine (not served by any registry): the base of the tools that act on a
 * chart, such as Click.
 */
public abstract class AbstractTool {

  public AbstractTool(AbstractChart chart) {
  }
}
