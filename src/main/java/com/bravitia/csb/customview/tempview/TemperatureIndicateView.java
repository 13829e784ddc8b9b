/*
 * Draws a vertical temperature scale, with tick marks mirrored on the left and right screen edges
 * rising from a bottom padding, a unit label above the top tick, and alert icons placed at chosen
 * temperatures. setTemperatureUnit only stores the unit; onDraw calls checkUnit to copy that
 * unit's range, tick gap and tick width into the active fields before drawing. getTopPx therefore
 * reflects a unit change only after the next draw. Alert temperatures are kept in Celsius and
 * converted while drawing. Positions are computed against the full display size rather than the
 * view's own bounds.
 */
package com.bravitia.csb.customview.tempview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bravitia.csb.R;
import com.bravitia.csb.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemperatureIndicateView extends View{
	
	private int paddingBottom = 100;
	private int paddingLR = 2;
	private int graduationLength = 8;
	private float graduationWidth = 1.0f;
	private float graduationWidthC = 1.0f;
	private float graduationWidthF = 0.8f;
	private float graduationGap = 4.0f;
	private float graduationGapC = 4.0f;
	private float graduationGapF = 2.16f;
	private int startTemperature = 35;
	private int startTemperatureC = 35;
	private int startTemperatureF = 95;
	private int endTemperature = 42;
	private int endTemperatureC = 42;
	private int endTemperatureF = 108;
	private int redFlagTemperature = 37;
	private int redFlagTemperatureC = 37;
	private int redFlagTemperatureF = 99;
	/**
	 * Values are treated as Celsius and converted to Fahrenheit in onDraw when the unit is 1.
	 */
	private List<Float> alertTemperatureList = new ArrayList<Float>();
	/**
	 * 0 selects the Celsius fields in checkUnit and any other value selects the Fahrenheit fields,
	 * but the label text changes only for 0 or 1.
	 */
	private int temperatureUnit = 0;
	private String TempUnit = "℃";
	

	private Context mContext;
	private Paint mPaint;
	private Paint mTxtPaint;
	//px conversion
	private int mWidthPx;
	private int mHeightPx;
	//dp convert to px
	private float paddingLRPx;
	private float graduationLengthPx;
	private float graduationWidthPx;
	private float graduationWidthPxC;
	private float graduationWidthPxF;
	private float graduationGapPx;
	private float graduationGapPxC;
	private float graduationGapPxF;	
	private float paddingBottomPx;
	
	private int mAlertImgResId;
	private Bitmap mAlertBitmap;
	
	public TemperatureIndicateView(Context context) {
		this(context, null);
	}
	
	public TemperatureIndicateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TemperatureIndicateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTxtPaint = new Paint();
		mTxtPaint.setAntiAlias(true);
        DisplayMetrics dm = Util.getDisplayMetrics();
        mWidthPx = dm.widthPixels;
        mHeightPx = dm.heightPixels;

        paddingLRPx = Util.dp2pxW(mContext, paddingLR);
        graduationLengthPx = Util.dp2pxW(mContext, graduationLength);
        graduationWidthPx = Util.dp2pxH(mContext, graduationWidth);
		graduationWidthPxC = Util.dp2pxH(mContext, graduationWidthC);
		graduationWidthPxF = Util.dp2pxH(mContext, graduationWidthF);
        graduationGapPx = Util.dp2pxH(mContext, graduationGap);
		graduationGapPxC = Util.dp2pxH(mContext, graduationGapC);
		graduationGapPxF = Util.dp2pxH(mContext, graduationGapF);
        paddingBottomPx = Util.dp2px(paddingBottom);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TemperatureIndicateView);
        // index 1: bottom padding, index 0: alert icon
        paddingBottomPx = typedArray.getDimension(R.styleable.TemperatureIndicateView_tiv_paddingBottom, paddingBottomPx);
		paddingBottomPx = Util.adjustHeight(mContext, paddingBottomPx);
        mAlertImgResId = typedArray.getResourceId(R.styleable.TemperatureIndicateView_tiv_alertIcon, R.mipmap.ring);
        // The alert icon resource must be a BitmapDrawable for this cast to succeed.
        mAlertBitmap = ((BitmapDrawable)mContext.getResources().getDrawable(mAlertImgResId)).getBitmap();
        
        typedArray.recycle();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        //init paint parameters
		checkUnit();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(graduationWidthPx);
        float pixY = 0;
        // One tick per tenth of a degree: Celsius 35 to 42 gives i from 0 to 70 (71 ticks), and
        // Fahrenheit 95 to 108 gives 131 ticks.
        for (int i = 0; i <= (endTemperature-startTemperature)*10; i++) {
            float temperature;
            float factorLength;
            // Whole degrees get ticks twice the base length and half degrees get 1.5 times the
            // base length.
            if (i%10==0) {
                factorLength = 2;
            } else if (i%5==0) {
                factorLength = 1.5f;
            } else {
                factorLength = 1;
            }
			temperature = startTemperature+ i/10f;
			// Only whole degrees compare exactly. For example, i = 20 gives 35 + 2.0 = 37, which
			// matches the Celsius red flag.
			if (temperature == redFlagTemperature) {
				mPaint.setColor(Color.RED);
			} else {
				mPaint.setColor(Color.WHITE);
			}
            // Each tick sits one gap higher than the previous one. After the loop, pixY holds the
            // top tick's y, which the label below uses.
            pixY = mHeightPx - paddingBottomPx - graduationGapPx*i;
        	canvas.drawLine(paddingLRPx, pixY, paddingLRPx+graduationLengthPx*factorLength, pixY, mPaint);
        	canvas.drawLine(mWidthPx-paddingLRPx-graduationLengthPx*factorLength, pixY, mWidthPx-paddingLRPx, pixY, mPaint);
        }
		mTxtPaint.setTextSize(35);
		mTxtPaint.setColor(Color.WHITE);
		// The label sits 15 px above the top tick and 40 px in from the right edge.
		canvas.drawText(TempUnit, mWidthPx-40, pixY-15, mTxtPaint);
        for (float alertTemperature : alertTemperatureList) {
			if (temperatureUnit == 1) {
				// The converted value is rounded to two decimals, for example 37.5 becomes 99.5.
				alertTemperature = (float) tCelsiusToFahrenheit(alertTemperature);
			}
        	// The icon is vertically centred on its temperature's y and sits just left of the
        	// longest right-hand ticks.
        	canvas.drawBitmap(mAlertBitmap, mWidthPx-graduationLengthPx*2-mAlertBitmap.getWidth(), getTemperatureY(alertTemperature)-mAlertBitmap.getHeight()/2f, mPaint);
        }
    }

	/**
	 * Locale.US forces a dot decimal separator so Double.valueOf can parse the text. For example,
	 * 37 becomes "98.60" and is parsed back to 98.6.
	 */
	public double tCelsiusToFahrenheit(double celsius) {
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df.format((celsius*1.8f+32)));
	}

	/**
	 * check unit
	 */
	private void checkUnit() {
		if (temperatureUnit == 0) {
			graduationWidthPx = graduationWidthPxC;
			graduationGapPx = graduationGapPxC;
			startTemperature = startTemperatureC;
			endTemperature = endTemperatureC;
			redFlagTemperature = redFlagTemperatureC;
		} else {
			graduationWidthPx = graduationWidthPxF;
			graduationGapPx = graduationGapPxF;
			startTemperature = startTemperatureF;
			endTemperature = endTemperatureF;
			redFlagTemperature = redFlagTemperatureF;
		}
	}

	private float getTemperatureY(float temperature) {
		// This matches the tick formula in onDraw. For example, 38 °C lies 3 × 10 = 30 gaps above
		// the bottom padding.
		return mHeightPx - (paddingBottomPx + (temperature - startTemperature)*10 * graduationGapPx);
    }
	
	/**
	 * Does not invalidate, so the icon appears only on the next redraw.
	 */
	public void addAlertTemperature(float temperature) {
        alertTemperatureList.add(temperature);
	}

	public void clearAlertTemperatureIcon() {
        alertTemperatureList.clear();
		invalidate();
	}
	
	public void updateAlertTemperature(float temperature) {
        // Replaces every existing alert with this single one.
        alertTemperatureList.clear();
        alertTemperatureList.add(temperature);
		invalidate();
	}

	/**
	 * get temperature unit {0-℃,1-℉}
	 */
	public int getTemperatureUnit() {
		return temperatureUnit;
	}

	/**
	 * set temperature unit {0-℃,1-℉}
	 */
	public void setTemperatureUnit(int unit) {
		temperatureUnit = unit;
		if(unit == 0){
			TempUnit = "℃";
		}else if(unit == 1){
			TempUnit = "℉";
		}
		invalidate();
	}
	
	public float getTopPx() {
		// y of the highest tick. For Celsius this is 70 gaps above the bottom padding.
		return mHeightPx - paddingBottomPx - ((endTemperature-startTemperature)*10) * graduationGapPx;
	}
}
