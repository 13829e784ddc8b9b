package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for AChartEngine (not served by any registry): a series of points. As in the app's
 * customised copy, each point also carries its time and the comma-ended symptom and nursing keys
 * whose icons mark it.
 */
public class XYSeries {
  private List<double[]> mValues = new ArrayList<double[]>();
  private List<Date> mDates = new ArrayList<Date>();
  private List<String> mSymptoms = new ArrayList<String>();
  private List<String> mNursings = new ArrayList<String>();

  public XYSeries(String title) {
  }

  public synchronized void add(double x, double y, Date date, String symptomList, String nursingList) {
    mValues.add(new double[] { x, y });
    mDates.add(date);
    mSymptoms.add(symptomList);
    mNursings.add(nursingList);
  }

  public synchronized int getItemCount() {
    return mValues.size();
  }

  public synchronized double getX(int index) {
    return mValues.get(index)[0];
  }

  public synchronized double getY(int index) {
    return mValues.get(index)[1];
  }

  public synchronized Date getDate(int index) {
    return mDates.get(index);
  }

  /**
   * The keys of the point's icons: type 0 symptoms, type 1 nursing. Null or empty when it has none.
   */
  public synchronized String getIconKeys(int type, int index) {
    return type == 0 ? mSymptoms.get(index) : mNursings.get(index);
  }
}
