/*
 * Shows date and time pickers for an activity and returns the chosen value as a string through
 * WheelViewCallBack. selectYMD and selectHM seed from a TextView's text and open a ready-made
 * TimePickerView. selectDate and selectTime instead inflate a dialog layout and fill
 * WheelViewSimple wheels with zero-padded string lists. Those two methods keep the current choice
 * in instance fields that wheel listeners write and the confirm button reads, so each call resets
 * that state for its own dialog.
 */
package com.bravitia.csb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bravitia.csb.R;
import com.bravitia.csb.customview.wheelview.WheelViewSimple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 滚轮选择显示类
 */
public class WheelViewUtils {
	Activity activity;
	/**
	 * Shared dialog helper obtained once per instance. selectDate and selectTime open their
	 * layouts through createDialog, and the cancel button closes them through exitDialog.
	 */
	public CommonDialogUtils mDialog;

	public WheelViewUtils(Activity activity) {
		this.activity = activity;
		mDialog = CommonDialogUtils.getInstance();
	}

	/**
	 * 年月日图形化
	 *
	 * @param tv
	 * @param callBack
	 */
	public void selectYMD(TextView tv, final WheelViewCallBack<String> callBack) {
		// Any failure here, such as a parse error, is caught below, and then no picker is shown.
		try {
			String strDate = tv.getText().toString();
			// Empty text falls back to today's date from DateTimeUtils, so the parse below has a
			// value to work on.
			if (TextUtils.isEmpty(strDate))
				strDate = DateTimeUtils.getCurrentYMD();
			Calendar calendar = Calendar.getInstance();
			final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd");
			// The text must match yyyy-MM-dd. Text in any other layout throws ParseException,
			// which the catch block handles.
			calendar.setTime(sdf_ymd.parse(strDate));
			//时间选择器
			TimePickerView pvCustomTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date, View v) {//选中事件回调
					// Formats with the same pattern the text was read with, so the callback gets
					// yyyy-MM-dd.
					callBack.receiveMsg(sdf_ymd.format(date));
				}
			}).
					setCancelText("取消")
					.setSubmitText("确认")
					.setContentTextSize(18)
					.setTextColorCenter(Color.WHITE)
					.setTitleSize(20)
					.setOutSideCancelable(false)
					.isCyclic(true)
					.setTitleColor(Color.BLACK)
					.setSubmitColor(Color.WHITE)
					.setCancelColor(Color.WHITE)
					.setTitleBgColor(Color.DKGRAY)
					.setBgColor(Color.BLACK)
					.isCenterLabel(false)
					.setType(new boolean[]{true, true, true, false, false,
							false})
					.setLabel("-", "-", "", "", "", "")
					.build();
			// setType turns on only the year, month and day columns, with dashes as their labels.
			// Because setOutSideCancelable(false) is set, a tap outside the picker does not close
			// it.
			pvCustomTime.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 时分图形化
	 * @param tv
	 * @param callBack
	 */
	public void selectHM(TextView tv, final WheelViewCallBack<String> callBack) {
		try {
			String strDate = tv.getText().toString();
			if (TextUtils.isEmpty(strDate))
				strDate = new SimpleDateFormat("HH:mm").format(new Date());
			Calendar calendar = Calendar.getInstance();
			final SimpleDateFormat sdf_hm = new SimpleDateFormat("HH:mm");
			// Requires HH:mm. Any other text throws and is caught below.
			calendar.setTime(sdf_hm.parse(strDate));
			//时间选择器
			TimePickerView pvCustomTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date, View v) {//选中事件回调
					// Returns a 24-hour, zero-padded HH:mm string.
					callBack.receiveMsg(sdf_hm.format(date));
				}
			})
					.setCancelText("取消")
					.setSubmitText("确认")
					.setContentTextSize(18)
					.setTextColorCenter(Color.WHITE)
					.setTitleSize(20)
					.setOutSideCancelable(false)
					.isCyclic(true)
					.setTitleColor(Color.BLACK)
					.setSubmitColor(Color.WHITE)
					.setCancelColor(Color.WHITE)
					.setTitleBgColor(Color.DKGRAY)
					.setBgColor(Color.BLACK)
					.isCenterLabel(false)
					.setType(new boolean[]{false, false, false, true, true,
							false})
					.setLabel("", "", "", "", "", "")
					.build();
			// setType turns on only the hour and minute columns, and all labels are empty.
			pvCustomTime.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 非图形化显示 */

	// 年，月，日的变量
	private List<String> mYearList;
	/**
	 * These lists hold the wheel items. They are rebuilt on each selectDate call.
	 */
	private List<String> mMonthList;
	private List<String> mDayList;
	/**
	 * Set to the initial values, then overwritten by the wheel listeners. The confirm button reads
	 * them.
	 */
	private String selectYear;// 当前选中的年、月、日
	private String selectMonth;
	private String selectDay;

	/**
	 * 年、月、日 非图形化
	 *
	 * @param year        当前选中年
	 * @param mouth       当前月
	 * @param day         当前日
	 * @param callBack    回调方法
	 */
	@SuppressLint("InflateParams")
	public void selectDate(String year, String mouth, String day, final WheelViewCallBack<String> callBack) {
		// Inflated with no parent because the dialog helper hosts the view.
		final View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_three, null);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		Button bt_confirm = (Button) view.findViewById(R.id.bt_dialog_confirm);
		final WheelViewSimple wv_year = (WheelViewSimple) view.findViewById(R.id.wv_dialog_first);
		final WheelViewSimple wv_mouth = (WheelViewSimple) view.findViewById(R.id.wv_dialog_second);
		final WheelViewSimple wv_day = (WheelViewSimple) view.findViewById(R.id.wv_dialog_third);
		// Opens the dialog at the bottom of the screen with the inflated view. The wheels are set
		// up afterward through the view references held above.
		mDialog.createDialog(activity, view, Gravity.BOTTOM, 1, 0);
		mDialog.setAnimations(R.style.dialogWindowAnim);
		mYearList = new ArrayList<String>();
		mMonthList = new ArrayList<String>();
		mDayList = new ArrayList<String>();
		// Covers 1900 through 2050 inclusive, which is 151 year entries.
		for (int i = 1900; i <= 2050; i++) {
			mYearList.add("" + i);
		}
		for (int i = 1; i <= 12; i++) {
			// Pads with a leading zero, so 5 becomes "05". The day and hour lists follow the same
			// rule.
			if (i < 10) {
				mMonthList.add("0" + i);
			} else {
				mMonthList.add("" + i);
			}
		}
		for (int i = 1; i <= 31; i++) {
			if (i < 10) {
				mDayList.add("0" + i);
			} else {
				mDayList.add("" + i);
			}
		}

		selectYear = year;
		selectMonth = mouth;
		selectDay = day;
		int default_year_index = 0;
		int defalut_mouth_index = 0;
		int defalut_day_index = 0;
		// If any of the three arguments is empty, all three selections reset to the first entries
		// ("1900", "01", "01"), and every wheel starts at index 0.
		if (TextUtils.isEmpty(year) || TextUtils.isEmpty(mouth)
				|| TextUtils.isEmpty(day)) {
			selectYear = mYearList.get(0);
			selectMonth = mMonthList.get(0);
			selectDay = mDayList.get(0);
		} else {
			// Matching is exact string equality. A month passed as "5" does not match "05", so
			// that wheel's start index stays 0.
			if (mYearList.contains(year)) {
				default_year_index = mYearList.indexOf(year);
			}
			if (mMonthList.contains(mouth)) {
				defalut_mouth_index = mMonthList.indexOf(mouth);
			}

			if (mDayList.contains(day)) {
				defalut_day_index = mDayList.indexOf(day);
			}

		}

		// 取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without calling the callback.
				mDialog.exitDialog();
			}
		});
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the current year, month and day with dashes, giving a yyyy-MM-dd shaped
				// string.
				callBack.receiveMsg(selectYear + "-" + selectMonth + "-" + selectDay);
			}
		});
		// Shows the year list starting at the computed index. The listener keeps selectYear equal
		// to the item the wheel reports. The month and day wheels below use the same settings.
		wv_year.setOffset(2).setColumnCount(3).setItemPadding(8)
				.setFontSize(18).setSelectItemColor(0xFFFF0000)
				.setUnSelectItemColor(0xFF0000FF).setItems(mYearList)
				.setSeletion(default_year_index).setBGColor(0xFF00ff00)
				.setBGStyle("full")
				.setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
					@Override
					public void onSelected(int position,
							String item) {
						super.onSelected(position,
								item);
						selectYear = item;
					}
				});

		wv_mouth.setOffset(2).setColumnCount(3).setItemPadding(8)
				.setFontSize(18).setSelectItemColor(0xFFFF0000)
				.setUnSelectItemColor(0xFF0000FF).setItems(mMonthList)
				.setSeletion(defalut_mouth_index).setBGColor(0xFF00ff00)
				.setBGStyle("full")
				.setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
					@Override
					public void onSelected(int position,
							String item) {
						super.onSelected(position,
								item);
						selectMonth = item;
					}
				});
		wv_day.setOffset(2)
				.setColumnCount(3)
				.setItemPadding(8)
				.setFontSize(18)
				.setSelectItemColor(0xFFFF0000)
				.setUnSelectItemColor(0xFF0000FF)
				.setItems(mDayList)
				.setSeletion(defalut_day_index)
				.setBGColor(0xFF00ff00)
				.setBGStyle("full")
				.setOnWheelViewListener(
						new WheelViewSimple.OnWheelViewListener() {
							@Override
							public void onSelected(int position,
													String item) {
								super.onSelected(position,
										item);
								selectDay = item;
							}
						});
	}

	private List<String> mHourList;
	private List<String> mMinuteList;
	/**
	 * Current hour and minute choices for selectTime. They are set the same way as the date
	 * fields.
	 */
	private String selectHour;
	private String selectMinute;

	/**
	 * 时、分 非图形化显示
	 */
	@SuppressLint("InflateParams")
	public void selectTime(String hour, String minute, final WheelViewCallBack<String> callBack) {
		// Two-wheel layout, using its own wheel ids for hour and minute.
		final View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_double, null);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		Button bt_confirm = (Button) view.findViewById(R.id.bt_dialog_confirm);
		final WheelViewSimple wv_hour = (WheelViewSimple) view.findViewById(R.id.wv_dialog_hour);
		final WheelViewSimple wv_minute = (WheelViewSimple) view.findViewById(R.id.wv_dialog_minute);
		mDialog.createDialog(activity, view, Gravity.BOTTOM, 1, 0);
		mDialog.setAnimations(R.style.dialogWindowAnim);

		mHourList = new ArrayList<String>();
		mMinuteList = new ArrayList<String>();
		// Hours run 00–23 and minutes 00–59, zero-padded.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				mHourList.add("0" + i);
			} else {
				mHourList.add("" + i);
			}
		}
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				mMinuteList.add("0" + i);
			} else {
				mMinuteList.add("" + i);
			}
		}
		selectHour = hour;
		selectMinute = minute;
		int defalut_hour_index = 0;
		int defalut_minute_index = 0;
		// If either argument is empty, both selections become "00" and both wheels start at index
		// 0.
		if (TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute)) {
			selectHour = mHourList.get(0);
			selectMinute = mMinuteList.get(0);
		} else {
			if (mHourList.contains(hour)) {
				defalut_hour_index = mHourList.indexOf(hour);
			}
			if (mMinuteList.contains(minute)) {
				defalut_minute_index = mMinuteList.indexOf(minute);
			}
		}
		// 取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.exitDialog();
			}
		});
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delivers HH:mm built from the two current selections, then closes the dialog.
				callBack.receiveMsg(selectHour + ":" + selectMinute);
				mDialog.exitDialog();
			}
		});
		// Same styling as the date wheels, but with a column count of 2.
		wv_hour.setOffset(2).setColumnCount(2).setItemPadding(8).setFontSize(18).
				setSelectItemColor(0xFFFF0000).setUnSelectItemColor(0xFF0000FF).
				setItems(mHourList).setSeletion(defalut_hour_index).setBGColor(0xFF00ff00).
				setBGStyle("full").setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
			@Override
			public void onSelected(int position,String item) {
				super.onSelected(position, item);
				selectHour = item;
			}
		});
		wv_minute.setOffset(2).setColumnCount(2).setItemPadding(8).setFontSize(18).
				setSelectItemColor(0xFFFF0000).setUnSelectItemColor(0xFF0000FF).
				setItems(mMinuteList).setSeletion(defalut_minute_index).setBGColor(0xFF00ff00)
				.setBGStyle("full").setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
			@Override
			public void onSelected(int position,String item) {
				super.onSelected(position, item);
				selectMinute = item;
			}
		});
	}

	/**
	 * 选择结果回调
	 */
	public interface WheelViewCallBack<T> {
		/**
		 * Receives the picked value. Every method here passes a formatted String.
		 */
		void receiveMsg(T value);
	}

}
