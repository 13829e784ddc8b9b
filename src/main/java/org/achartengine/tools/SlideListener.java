package org.achartengine.tools;

/**
 * A slide listener interface.
 */
public interface SlideListener {
  /**
   * Called when slide should happen.
   */
  void slideApplied();
}
