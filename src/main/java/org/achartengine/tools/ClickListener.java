package org.achartengine.tools;

import java.util.Date;

/**
 * A click listener interface.
 */
public interface ClickListener {
  /**
   * Called when a click is applied.
   * 
   * @param type the click type
   * @param datetime the click datetime
   * @param index the click index
   */
  void clickApplied(int type, Date datetime, int index);
}
