package org.achartengine.renderer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine (not served by any registry): the look and the X window of an XY
 * chart. The members marked custom are those of the app's customised copy: the unit of the
 * temperature scale and pop-tips, the scale's size and the symptom and nursing icons.
 */
public class XYMultipleSeriesRenderer {
  private List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
  private Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
  private double mXAxisMin;
  private double mXAxisMax;
  private double mYAxisMin;
  private double mYAxisMax;
  private double[] mPanLimits;
  private boolean mPanXEnabled = true;
  private boolean mShowAxes = true;
  private int[] mMargins = new int[] { 20, 30, 10, 20 };
  private int mMarginsColor = Color.TRANSPARENT;
  private int mXAxisColor = Color.LTGRAY;
  private int mYAxisColor = Color.LTGRAY;
  private int mXLabelsColor = Color.LTGRAY;
  private float mLabelsTextSize = 10;
  private int mUnit;
  private float mScaleWidth = 20;
  private float mScaleTextSize = 10;
  private float mPopTipsTextSize = 10;
  private float mSymptomIconSize = 32;
  private Map<String, Bitmap> mSymptomIcons = new HashMap<String, Bitmap>();
  private Map<String, Bitmap> mNursingIcons = new HashMap<String, Bitmap>();

  public void addSeriesRenderer(XYSeriesRenderer renderer) {
    mRenderers.add(renderer);
  }

  public XYSeriesRenderer getSeriesRendererAt(int index) {
    return mRenderers.get(index);
  }

  /** Adds a text label at an X value; the chart draws it under the plot. */
  public synchronized void addXTextLabel(double x, String text) {
    mXTextLabels.put(x, text);
  }

  public synchronized Map<Double, String> getXTextLabels() {
    return new TreeMap<Double, String>(mXTextLabels);
  }

  public void setXAxisMin(double min) {
    mXAxisMin = min;
  }

  public double getXAxisMin() {
    return mXAxisMin;
  }

  public void setXAxisMax(double max) {
    mXAxisMax = max;
  }

  public double getXAxisMax() {
    return mXAxisMax;
  }

  public void setYAxisMin(double min) {
    mYAxisMin = min;
  }

  public double getYAxisMin() {
    return mYAxisMin;
  }

  public void setYAxisMax(double max) {
    mYAxisMax = max;
  }

  public double getYAxisMax() {
    return mYAxisMax;
  }

  /** The X window may pan between limits[0] and limits[1] (the Y pair is not used). */
  public void setPanLimits(double[] panLimits) {
    mPanLimits = panLimits;
  }

  public double[] getPanLimits() {
    return mPanLimits;
  }

  public void setPanEnabled(boolean enabledX, boolean enabledY) {
    mPanXEnabled = enabledX;
  }

  public boolean isPanXEnabled() {
    return mPanXEnabled;
  }

  /** Clicks on points in general; icon taps reach the click listeners either way. */
  public void setClickEnabled(boolean enabled) {
  }

  public void setShowAxes(boolean showAxes) {
    mShowAxes = showAxes;
  }

  public boolean isShowAxes() {
    return mShowAxes;
  }

  /** This stand-in draws no legend and no automatic labels, as the app asks (false, 0, 0). */
  public void setShowLegend(boolean showLegend) {
  }

  public void setXLabels(int xLabels) {
  }

  public void setYLabels(int yLabels) {
  }

  /** Top, left, bottom and right margins in pixels. */
  public void setMargins(int[] margins) {
    mMargins = margins;
  }

  public int[] getMargins() {
    return mMargins;
  }

  public void setMarginsColor(int color) {
    mMarginsColor = color;
  }

  public int getMarginsColor() {
    return mMarginsColor;
  }

  public void setXAxisColor(int color) {
    mXAxisColor = color;
  }

  public int getXAxisColor() {
    return mXAxisColor;
  }

  public void setYAxisColor(int color) {
    mYAxisColor = color;
  }

  public int getYAxisColor() {
    return mYAxisColor;
  }

  public void setXLabelsColor(int color) {
    mXLabelsColor = color;
  }

  public int getXLabelsColor() {
    return mXLabelsColor;
  }

  public void setLabelsTextSize(float textSize) {
    mLabelsTextSize = textSize;
  }

  public float getLabelsTextSize() {
    return mLabelsTextSize;
  }

  /** Custom: 0 shows the Celsius values as they are, 1 shows them in Fahrenheit. */
  public void setUnit(int unit) {
    mUnit = unit;
  }

  public int getUnit() {
    return mUnit;
  }

  /** Custom: the width of the temperature scale left of the plot. */
  public void setScaleWidth(float width) {
    mScaleWidth = width;
  }

  public float getScaleWidth() {
    return mScaleWidth;
  }

  /** Custom. */
  public void setScaleTextSize(float textSize) {
    mScaleTextSize = textSize;
  }

  public float getScaleTextSize() {
    return mScaleTextSize;
  }

  /** Custom: the text size of the value shown over a tapped point. */
  public void setPopTipsTextSize(float textSize) {
    mPopTipsTextSize = textSize;
  }

  public float getPopTipsTextSize() {
    return mPopTipsTextSize;
  }

  /** Custom: the side of a symptom or nursing icon in pixels. */
  public void setSymptomIconSize(float size) {
    mSymptomIconSize = size;
  }

  public float getSymptomIconSize() {
    return mSymptomIconSize;
  }

  /** Custom: the symptom icons by the keys the points carry. */
  public void setSymptomIcons(Map<String, Bitmap> icons) {
    mSymptomIcons = icons;
  }

  /** Custom: the nursing icons by the keys the points carry. */
  public void setNursingIcons(Map<String, Bitmap> icons) {
    mNursingIcons = icons;
  }

  /** The icon of a key: type 0 symptom, type 1 nursing. */
  public Bitmap getIcon(int type, String key) {
    return (type == 0 ? mSymptomIcons : mNursingIcons).get(key);
  }
}
