package org.achartengine.tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.AbstractChart;

/**
 * A tool that notifies its listeners about clicks applied to the chart.
 */
public class Click extends AbstractTool {
  /** the list of click listeners. */
  private List<ClickListener> mClickListeners = new ArrayList<ClickListener>();
  /** The click index */
  private int mIndex = -1;
  /** The click type */
  private int mType = 0;
  /** The click datetime */
  private Date mDatetime = null;

  public Click(AbstractChart chart) {
    super(chart);
  }

  /**
   * Shares the lock with add and remove, so another thread cannot change the list mid-loop. A
   * listener that adds or removes listeners from clickApplied would still alter the list during
   * iteration.
   */
  private synchronized void notifyClickListeners() {
    for (ClickListener listener : mClickListeners) {
      listener.clickApplied(mType, mDatetime, mIndex);
    }
  }

  /**
   * Stores the values first; every listener receives these same three values.
   */
  public void apply(int type, Date datetime, int index) {
    mType = type;
    mDatetime = datetime;
    mIndex = index;
    notifyClickListeners();
  }

  /**
   * Adds a new click listener.
   * 
   * @param listener the click listener
   */
  public synchronized void addClickListener(ClickListener listener) {
    mClickListeners.add(listener);
  }

  /**
   * Removes a click listener.
   * 
   * @param listener the click listener
   */
  public synchronized void removeClickListener(ClickListener listener) {
    mClickListeners.remove(listener);
  }

}
