/*
 * Builds a year, month, day, hour and minute wheel picker inside a dialog and turns the chosen
 * values into text. A constructor stores the starting values, either the current time or values
 * passed in. It then calls initView, which inflates the layout, finds the five wheels and two
 * buttons and sets their text size. showDateTimePicker gives each wheel its range and starting
 * position, keeps the day wheel's range matched to the month and leap year, and shows the dialog.
 * The getSelect... methods read the wheels' current items, so they return what the user has
 * scrolled to rather than the stored fields.
 */
package com.talrolia.ezgc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerFactory {

    Context mContext;

    View view;

    WheelView wvYear;
    WheelView wvMonth;
    WheelView wvDay;
    WheelView wvHours;
    WheelView wvMins;

    Button sureBtn;
    Dialog mTimeDialog;
    Button cancelBtn;
    /**
     * Starting values, read only when showDateTimePicker positions the wheels. month is 1-12,
     * unlike Calendar.MONTH, and hour is 0-23.
     */
    int year;
    int month;
    int day;
    int hour;
    int min;

    /**
     * Pads a number to at least two digits, so 7 becomes "07" and 12 stays "12".
     */
    DecimalFormat decimal = new DecimalFormat("00");

    /**
     * 时间参数按当前系统时间
     * 
     * @param _context
     */
    public DateTimePickerFactory(Context _context) {
        this.mContext = _context;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, so 1 is added to match the 1..12 month wheel.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        initView();
    }

    /**
     * 时间参数由外部传入
     * 
     * @param _context
     * @param _year
     * @param _month
     * @param _day
     */
    public DateTimePickerFactory(Context _context, int _year, int _month,
            int _day, int _hour, int _min) {
        // The values are stored without checks and later mapped straight to wheel indexes, so they
        // must already be in range: month 1-12, day 1-31, hour 0-23, min 0-59.
        this.mContext = _context;
        this.year = _year;
        this.month = _month;
        this.day = _day;
        this.hour = _hour;
        this.min = _min;
        initView();
    }

    /**
     * Casts the context to Activity to reach its layout inflater, so a non-Activity context throws
     * ClassCastException. Both constructors call this method, and showDateTimePicker depends on
     * the wheels and buttons it finds.
     */
    public void initView() {
        view = ((Activity) mContext).getLayoutInflater().inflate(
                R.layout.common_time_layout, null);

        wvYear = (WheelView) view.findViewById(R.id.year);
        wvMonth = (WheelView) view.findViewById(R.id.month);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.mins);

        sureBtn = (Button) view.findViewById(R.id.btn_datetime_sure);
        cancelBtn = (Button) view.findViewById(R.id.btn_datetime_cancel);

        // getDimension returns pixels for the current display; the value is truncated to int
        // before it goes to each of the five wheels.
        int TEXT_SIZE = (int) mContext.getResources().getDimension(
                R.dimen.font_size_13);
        wvDay.TEXT_SIZE = TEXT_SIZE;
        wvMonth.TEXT_SIZE = TEXT_SIZE;
        wvYear.TEXT_SIZE = TEXT_SIZE;
        wvHours.TEXT_SIZE = TEXT_SIZE;
        wvMins.TEXT_SIZE = TEXT_SIZE;
    }

    /**
     * Fills all five wheels from the stored fields, attaches the listeners and shows a new Dialog,
     * which is returned and also kept in mTimeDialog. The sure listener is attached as given, so
     * it must dismiss the dialog itself if that is wanted; cancel only dismisses.
     */
    public Dialog showDateTimePicker(String title, View.OnClickListener sureListener) {
        // 添加大小月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        // Month numbers are held as strings so that contains can test String.valueOf(month).
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        mTimeDialog = new Dialog(mContext);
        mTimeDialog.setTitle(title);

        // 年
        wvYear.setAdapter(new NumericWheelAdapter(Constants.START_YEAR,
                Constants.END_YEAR));
        wvYear.setCyclic(true);
        wvYear.setLabel(mContext.getString(R.string.time_year));
        // The index is the year minus Constants.START_YEAR, the reverse of the + START_YEAR used
        // when reading the wheel back.
        wvYear.setCurrentItem(year - Constants.START_YEAR);

        // 月
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setLabel(mContext.getString(R.string.time_month));
        wvMonth.setCurrentItem(month - 1);

        //天
        wvDay.setCyclic(true);
        // Day range by month: 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for months 4, 6, 9
        // and 11. February gets 29 in a Gregorian leap year (divisible by 4 but not by 100, or
        // divisible by 400), so 2000 gives 29 and 1900 gives 28.
        if (list_big.contains(String.valueOf(month))) {
            wvDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wvDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                wvDay.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wvDay.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        wvDay.setLabel(mContext.getString(R.string.time_day));
        // Day indexes are 0-based, so day 15 is item 14. The hour and minute wheels start at 0, so
        // their values are used as indexes directly.
        wvDay.setCurrentItem(day - 1);

        // 时
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setLabel(mContext.getString(R.string.time_hour));
        wvHours.setCyclic(true);
        wvHours.setCurrentItem(hour);

        // 分
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setLabel(mContext.getString(R.string.time_minute));
        wvMins.setCyclic(true);
        wvMins.setCurrentItem(min);

        // When the year changes, the day range is rebuilt from the new year and the month wheel's
        // current item. Only February's length depends on the year.
        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + Constants.START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wvMonth
                        .getCurrentItem() + 1))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((year_num % 4 == 0) && (year_num % 100 != 0))
                            || (year_num % 400 == 0)) {
                        wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        // When the month changes, the day range is rebuilt from the new month number (index + 1)
        // and the year currently on the year wheel.
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wvYear.getCurrentItem() + Constants.START_YEAR) % 4 == 0 && (wvYear
                            .getCurrentItem() + Constants.START_YEAR) % 100 != 0)
                            || (wvYear.getCurrentItem() + Constants.START_YEAR) % 400 == 0) {
                        wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        wvYear.addChangingListener(wheelListenerYear);
        wvMonth.addChangingListener(wheelListenerMonth);

        // Runs on confirm; the handler can read the choice through getSelectDateString and the
        // other getSelect... methods.
        sureBtn.setOnClickListener(sureListener);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mTimeDialog.dismiss();
            }
        });

        mTimeDialog.setContentView(view);
        mTimeDialog.show();

        return mTimeDialog;
    }

    /**
     * Builds the date from wheel indexes: year is index + START_YEAR, and month and day are index
     * + 1, padded. For example, month index 2 and day index 4 give "...-03-05".
     */
    public String getSelectDateString() {

        return new StringBuilder()
                .append((wvYear.getCurrentItem() + Constants.START_YEAR)).append("-")
                .append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
                .append(decimal.format(wvDay.getCurrentItem() + 1)).toString();
    }

    /**
     * Hours and minutes are the raw indexes padded to two digits, so 9 and 5 give "09:05". There
     * is no seconds wheel, so containSecond just appends ":00".
     */
    public String getSelectTimeString(boolean containSecond) {
        String time = (new StringBuilder()
                .append(decimal.format(wvHours.getCurrentItem()))).append(":")
                .append(decimal.format(wvMins.getCurrentItem())).toString();

        if (containSecond) {
            time = time + ":00";
        }

        return time;
    }

    public String getSelectDateAndTimeString(boolean containSecond) {

        // Joins date and time with one space, giving "yyyy-MM-dd HH:mm", or "yyyy-MM-dd HH:mm:00"
        // when containSecond is true.
        return getSelectDateString() + " " + getSelectTimeString(containSecond);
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

    /**
     * Null until showDateTimePicker has run at least once.
     */
    public Dialog getTimeDialog() {
        return mTimeDialog;
    }

}
