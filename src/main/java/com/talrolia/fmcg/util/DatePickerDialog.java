/*
 * Wraps a dialog of year, month, day, hour and minute wheels inflated from one layout. A
 * constructor fixes the starting date, either today or a given year, 1-based month and day, and
 * builds the views. showDateTimePicker fills the date wheels and uses change listeners to keep the
 * day range in step with month length and leap years, then shows the dialog. The caller supplies
 * the sure listener and reads the choice back through the getSelect methods. Hour and minute
 * wheels get no adapter here and are exposed through getters.
 */
package com.talrolia.fmcg.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog {
	WheelView wvYear;
	WheelView wvMonth;
	WheelView wvDay;
	WheelView wvHours;
	WheelView wvMins;
	
	Button sureBtn;
	Button cancelBtn;
	
	Context mContext;
	TextView tvGetdate;
	Dialog mTimeDialog;
	View view;
	/**
	 * The year, month (1 to 12) and day the wheels start on; showDateTimePicker reads them.
	 */
	int year;
	int month;
	int day;
	
	/**
	 * The pattern "00" pads single digits, so 7 is written as "07".
	 */
	DecimalFormat decimal = new DecimalFormat("00");

	
	public DatePickerDialog(Context context) {
		mContext = context;
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give the 1 to 12 range the wheel code
		// uses.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		initView();
	}
	
	public DatePickerDialog(Context context, int y, int m, int d) {
		mContext = context;
		year = y;
		month = m;
		day = d;
		initView();
	}
	
	public void initView(){
		// The context is cast to Activity to get its inflater, and the cast throws for any other
		// Context. The inflated view later becomes the dialog's content.
		view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.common_time_layout, null);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvHours = (WheelView) view.findViewById(R.id.hour);
		wvMins = (WheelView) view.findViewById(R.id.mins);
		
		sureBtn = (Button) view.findViewById(R.id.btn_datetime_sure);
		cancelBtn = (Button) view.findViewById(R.id.btn_datetime_cancel);
		tvGetdate = (TextView) view.findViewById(R.id.tvGetdate);
		
		// getDimension returns pixels. The value is truncated to int and written to every wheel's
		// TEXT_SIZE.
		int textSize = (int) mContext.getResources().getDimension(R.dimen.font_size_13);
		wvDay.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvYear.TEXT_SIZE = textSize;
		wvHours.TEXT_SIZE = textSize;
		wvMins.TEXT_SIZE = textSize;
	}
	public Dialog showDateTimePicker(String title, View.OnClickListener sureListener) {	
		final String[] months_big = {"1","3","5","7","8","10","12"};
		final String[] months_little = {"4","6","9","11"};
		
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		mTimeDialog = new Dialog(mContext);
		mTimeDialog.setTitle(title);
		
		// 年
		wvYear.setAdapter(new NumericWheelAdapter(Constants.START_YEAR, Constants.END_YEAR));// 设置"年"的显示数据
		wvYear.setCyclic(true);// 可循环滚动
		wvYear.setLabel(mContext.getString(R.string.time_year));// 添加文字
		// Year items are offsets from START_YEAR. For example, if START_YEAR were 2000, year 2020
		// would select item 20.
		wvYear.setCurrentItem(year - Constants.START_YEAR);// 初始化时显示的数据

		// 月
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setLabel(mContext.getString(R.string.time_month));
		wvMonth.setCurrentItem(month - 1);

		// 日
		wvDay.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wvDay.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wvDay.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wvDay.setLabel(mContext.getString(R.string.time_day));
		// The day is set after the adapter, as the index day - 1.
		wvDay.setCurrentItem(day - 1);
		
		// When the year or month wheel moves, the day range is rebuilt by the same rules, using
		// the other wheel's current item.
		OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a wheel index, and adding START_YEAR turns it back into a year.
				int year_num = newValue + Constants.START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wvMonth.getCurrentItem()+1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wvMonth.getCurrentItem()+1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) 
							|| year_num % 400 == 0)
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		
		OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wvYear.getCurrentItem() + Constants.START_YEAR) % 4 == 0 
							&& (wvYear.getCurrentItem() + Constants.START_YEAR)
							% 100 != 0)
							|| (wvYear.getCurrentItem() + Constants.START_YEAR) % 400 == 0)
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		
		// 设置监听器
		wvYear.addChangingListener(wheelListenerYear);
		wvMonth.addChangingListener(wheelListenerMonth);
		// Only cancel dismisses the dialog here. The sure listener can reach the dialog through
		// getTimeDialog.
		sureBtn.setOnClickListener(sureListener);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimeDialog.dismiss();
			}
		});
		
		mTimeDialog.setContentView(view);
		mTimeDialog.show();
		return mTimeDialog;
	}
	
	/**
	 * Builds "yyyy-MM-dd" from the wheel indexes. For example, items 20, 2 and 8 with START_YEAR
	 * 2000 give "2020-03-09". As a side effect, it also writes the result into tvGetdate.
	 */
	public String getSelectDateString(){
		String date = new StringBuilder().append((wvYear.getCurrentItem() + Constants.START_YEAR)).append("-")
				.append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wvDay.getCurrentItem() + 1)).toString();
		tvGetdate.setText(date);
		return date;
	}

	public String getSelectTimeString(boolean hasSec){
		// Hour and minute items are formatted as they are, with no offset, so 9 and 5 give
		// "09:05". hasSec appends ":00".
		String time = new StringBuilder().append(decimal.format(wvHours.getCurrentItem())).append(":")
				.append(decimal.format(wvMins.getCurrentItem())).toString();
		if (hasSec)
			time += ":00";
		return time;
	}
	
	public String getSelectDateAndTimeString(boolean hasSec) {
		// This goes through getSelectDateString, so tvGetdate is updated as well.
		return getSelectDateString() + " " + getSelectTimeString(hasSec);
	}
	
	public WheelView getWvYear() {
		return wvYear;
	}

	public WheelView getWvMonth() {
		return wvMonth;
	}

	public WheelView getWvDay() {
		return wvDay;
	}

	public WheelView getWvHours() {
		return wvHours;
	}

	public WheelView getWvMins() {
		return wvMins;
	}

	public Dialog getTimeDialog() {
		return mTimeDialog;
	}
}
