/*
 * Static helpers that format, parse and compare dates held as strings, Date objects or epoch
 * milliseconds, plus a date-only wheel picker dialog. Most helpers stand alone. The picker uses
 * string2Date to split its starting text, and as the wheels move it writes the year and month
 * shown into Constants.mYear and Constants.mMonth. It keeps its latest dialog in a static field so
 * the buttons can dismiss it. Patterns passed to android.text.format.DateFormat use the default
 * time zone, while getSpaceDay parses and formats in GMT+8.
 */
package com.talrolia.ezgc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 日期处理类
 * 
 */
public class DateUtil {

    /**
     * Holds only the most recent picker dialog. Each showDateTimePicker call replaces it, and the
     * button handlers dismiss whatever dialog is stored here when they are clicked.
     */
    private static Dialog mTimeDialog;

    /**
     * 一年的毫秒数(按12个30天的月计)
     */
    public static final long YEAR_MILLS = 12 * 30 * 24 * 3600L * 1000;

    /**
     * 一个月的毫秒数(按30天计)
     */
    public static final long MONTH_MILLS = 30 * 24 * 3600L * 1000;

    /**
     * 一周的毫秒数
     */
    public static final long WEEK_MILLS = 7 * 24 * 3600L * 1000;

    /**
     * 一天的毫秒数
     */
    public static final long DAY_MILLS = 1 * 24 * 3600L * 1000;

    /**
     * 将日期转换为制定格式的字符串
     * 
     * @param date
     * @param exmpl 格式
     * @return
     */
    public static String formatDate(Date date, String exmpl) {
        // Returns "" when either emptiness check fails. The catch also returns "" for a pattern
        // that SimpleDateFormat rejects by throwing IllegalArgumentException.
        String strDate = "";
        if (!StringUtil.isNotEmpty(exmpl) || !CommonUtil.isNotEmpty(date)) {
            return strDate;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(exmpl);
            strDate = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * 比较日期大小
     * 
     * @param startDate
     * @param endDate
     * @return
     */
    public static boolean dateCompare(String startDate, String endDate) {
        // Returns false for null, empty or identical strings. Otherwise the input must look like
        // "yyyy-MM-dd HH:mm:ss": one space, two dashes before it and two colons after it. Each
        // field is cut out by position and parsed as an int, so any other layout throws
        // StringIndexOutOfBoundsException or NumberFormatException.
        if (!(startDate != null && !"".equals(startDate)
                && endDate != null && !"".equals(endDate)
                && !startDate.equals(endDate))) {
            return false;
        }
        boolean flog = false;// true表示起始日期不晚于终止日期
        // fen is the space, nian the first dash and yue the second dash; yue is found in the
        // remainder and then shifted by nian + 1. shi is the first colon and min the second. For
        // "yyyy-MM-dd HH:mm:ss" this gives fen 10, nian 4, yue 7, shi 13 and min 16.
        int fen1 = startDate.indexOf(" ");
        int fen2 = endDate.indexOf(" ");
        int nian1 = startDate.substring(0, fen1).indexOf("-");
        int nian2 = endDate.substring(0, fen2).indexOf("-");
        int yue1 = startDate.substring(nian1 + 1, fen1).indexOf("-") + nian1
                + 1;
        int yue2 = endDate.substring(nian2 + 1, fen2).indexOf("-") + nian2 + 1;
        int shi1 = startDate.indexOf(":");
        int shi2 = endDate.indexOf(":");
        int min1 = startDate.substring(shi1 + 1).indexOf(":") + shi1 + 1;
        int min2 = endDate.substring(shi2 + 1).indexOf(":") + shi2 + 1;
        // Every field down to the seconds is compared, even when the text before the seconds
        // matches exactly.
        if (!startDate.equals(endDate))
        {
            // Fields are compared as numbers from year down to seconds, and the first difference
            // decides. If every field is equal, the final else returns true. Because the
            // comparison is numeric, "9" and "09" count as the same hour.
            if (Integer.parseInt(startDate.substring(0, nian1)) > Integer
                    .parseInt(endDate.substring(0, nian2)))
                flog = false;
            else if (Integer.parseInt(startDate.substring(0, nian1)) < Integer
                    .parseInt(endDate.substring(0, nian2)))
                flog = true;
            else if (Integer
                    .parseInt(startDate.substring(nian1 + 1, yue1)) > Integer
                    .parseInt(endDate.substring(nian2 + 1, yue2)))
                flog = false;
            else if (Integer
                    .parseInt(startDate.substring(nian1 + 1, yue1)) < Integer
                    .parseInt(endDate.substring(nian2 + 1, yue2)))
                flog = true;
            else if (Integer
                    .parseInt(startDate.substring(yue1 + 1, fen1)) > Integer
                    .parseInt(endDate.substring(yue2 + 1, fen2)))
                flog = false;
            else if (Integer
                    .parseInt(startDate.substring(yue1 + 1, fen1)) < Integer
                    .parseInt(endDate.substring(yue2 + 1, fen2)))
                flog = true;
            else if (Integer
                    .parseInt(startDate.substring(fen1 + 1, shi1)) > Integer
                    .parseInt(endDate.substring(fen2 + 1, shi2)))
                flog = false;
            else if (Integer
                    .parseInt(startDate.substring(fen1 + 1, shi1)) < Integer
                    .parseInt(endDate.substring(fen2 + 1, shi2)))
                flog = true;
            else if (Integer
                    .parseInt(startDate.substring(shi1 + 1, min1)) > Integer
                    .parseInt(endDate.substring(shi2 + 1, min2)))
                flog = false;
            else if (Integer
                    .parseInt(startDate.substring(shi1 + 1, min1)) < Integer
                    .parseInt(endDate.substring(shi2 + 1, min2)))
                flog = true;
            else if (Integer.parseInt(startDate.substring(min1 + 1)) > Integer
                    .parseInt(endDate.substring(min2 + 1)))
                flog = false;
            else
                flog = true;

        }

        return flog;
    }

    /**
     * 获取日期的毫秒数
     * exmpl:如"yyyy-MM-dd HH:mm:ss"
     * 
     * @param date
     * @return
     */
    public static long getTime(String date, String exmpl) {
        // Returns 0 when the text does not match the pattern, because ParseException is caught.
        // That is the same value as the epoch instant itself.
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat(exmpl);
        try {
            time = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getDate() {
        // Current local date as zero-padded yyyy-MM-dd, the form getTodayYesterdayOrBefore
        // compares against.
        return DateFormat.format("yyyy-MM-dd", Calendar.getInstance())
                .toString();
    }

    public static String getDate(Calendar c) {
        return DateFormat.format("yyyy-MM-dd", c).toString();
    }

    public static String getTime() {
        return DateFormat.format("kk:mm:ss", Calendar.getInstance()).toString();
    }

    public static String getHSTime() {
        return DateFormat.format("kk:mm", Calendar.getInstance()).toString();
    }

    /**
     * 获取当前毫秒数
     * 
     * @return
     */
    public static long getMillisecond() {
        // Milliseconds since the epoch for the current instant.
        Date date = new Date();
        return date.getTime();
    }

    public static String getDateTime() {
        // getDate and getTime each read the clock through their own Calendar.getInstance() call.
        return getDate() + " " + getTime();
    }

    public static String getTime(String format) {
        // Applies any android.text.format.DateFormat pattern to the current moment.
        return DateFormat.format(format, Calendar.getInstance()).toString();
    }

    public static String getFormateDate(int y, int m, int d) {
        // Month and day below 10 get a leading zero; the year is not padded. For example, m 3 and
        // d 12 give "-03-12" after the year.
        return new StringBuilder()
                .append(y)
                .append("-")
                .append(
                        m < 10 ? "0" + m : m)
                .append("-")
                .append(
                        d < 10 ? "0" + d : d).toString();
    }

    /**
     * String 转化为Date
     * 
     * @param s
     * @return
     */
    public static int[] string2Date(String s) {
        // Splits on "-" and parses the first three parts as year, month and day. Fewer than three
        // parts throw ArrayIndexOutOfBoundsException. A trailing time such as " 10:00" stays in
        // the third part and makes parseInt throw NumberFormatException.
        int[] res = new int[3];
        String[] temp1 = s.split("-"); // 以"-"来切割
        res[0] = Integer.parseInt(temp1[0]);
        res[1] = Integer.parseInt(temp1[1]);
        res[2] = Integer.parseInt(temp1[2]);
        return res;
    }

    public static String getTodayYesterdayOrBefore(String date, Context context) {
        // Builds yyyy-MM-dd strings for today, yesterday and the day before, moving one Calendar
        // back a day at a time. Input that matches one of them is replaced by its localized label;
        // any other input, including other date layouts, is returned unchanged.
        String today = getDate();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String yesterday = getDate(c);
        c.add(Calendar.DATE, -1);
        String beforeYesterday = getDate(c);
        if (date.equals(today)) {
            date = context.getString(R.string.conversation_today);
        } else if (date.equals(yesterday)) {
            date = context.getString(R.string.conversation_yestoday);
        } else if (date.equals(beforeYesterday)) {
            date = context.getString(R.string.conversation_before_yestoday);
        }
        return date;
    }

    public static String getHourMinuteFromSentTime(String sentTime) {
        // Keeps the first five characters, which is "HH:mm" when sentTime starts with "HH:mm:ss".
        // Shorter input throws StringIndexOutOfBoundsException.
        return sentTime.substring(0, 5);
    }

    /**
     * Shows a year, month and day picker starting at dateTime, which must be "y-M-d" text as
     * string2Date expects. The sure button writes the choice into dateText as zero-padded
     * yyyy-MM-dd and dismisses the dialog. The context must be an Activity because its layout
     * inflater is used.
     */
    public static Dialog showDateTimePicker(final Context context,
            final TextView dateText, String dateTime, String title) {
        // 添加大小月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        mTimeDialog = new Dialog(context);
        mTimeDialog.setTitle(title);
        // 获取日期
        Calendar c = Calendar.getInstance();
        int[] xtime = string2Date(dateTime);
        int year = xtime[0];
        int month = xtime[1];
        int day = xtime[2];
        // Stores the starting year and month in shared Constants fields. The wheel listeners below
        // keep these fields in step as the wheels move.
        Constants.mYear = year;
        Constants.mMonth = month;

        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.common_time_layout, null);

        // 年
        final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
        wvYear.setAdapter(new NumericWheelAdapter(Constants.START_YEAR,
                Constants.END_YEAR));
        wvYear.setCyclic(true);
        wvYear.setLabel(context.getString(R.string.time_year));
        // The year index is the year minus START_YEAR. Month and day are 1-based, so their indexes
        // are the value minus 1.
        wvYear.setCurrentItem(year - Constants.START_YEAR);

        // 月
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setLabel(context.getString(R.string.time_month));
        wvMonth.setCurrentItem(month - 1);

        // 日
        final WheelView wvDay = (WheelView) view.findViewById(R.id.day);
        wvDay.setCyclic(true);
        // Same day-range rule as the listeners: 31 or 30 days from the month lists, and for
        // February 29 when the year is divisible by 4 and not by 100, or by 400, otherwise 28.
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
        wvDay.setLabel(context.getString(R.string.time_day));
        wvDay.setCurrentItem(day - 1);

        // 时
        final WheelView wvHours = (WheelView) view.findViewById(R.id.hour);
        // The hour and minute wheels are hidden rather than removed, and the sure button reads
        // only year, month and day.
        wvHours.setVisibility(View.GONE);

        // 分
        final WheelView wvMins = (WheelView) view.findViewById(R.id.mins);
        wvMins.setVisibility(View.GONE);

        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + Constants.START_YEAR;
                // Keeps Constants.mYear matched to the year wheel; mMonth is not touched here.
                Constants.mYear = year_num;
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

        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // Also refreshes mYear from the year wheel, so after a month change both shared
                // fields match the wheels.
                Constants.mMonth = month_num;
                Constants.mYear = wvYear.getCurrentItem() + Constants.START_YEAR;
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

        // Only the three visible wheels get the smaller text size.
        int TEXT_SIZE = (int) context.getResources().getDimension(
                R.dimen.font_size_13);
        wvDay.TEXT_SIZE = TEXT_SIZE;
        wvMonth.TEXT_SIZE = TEXT_SIZE;
        wvYear.TEXT_SIZE = TEXT_SIZE;
        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // "00" pads month and day, so index 2 gives "03" and index 11 gives "12". The year
                // is the index plus START_YEAR, unpadded.
                String parten = "00";
                DecimalFormat decimal = new DecimalFormat(parten);
                String date = (new StringBuilder()
                        .append((wvYear.getCurrentItem() + Constants.START_YEAR)).append("-")
                        .append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
                        .append(decimal.format(wvDay.getCurrentItem() + 1)))
                        .toString();
                // The result goes only into the given TextView; the caller gets it from dateText
                // or from Constants.mYear and mMonth.
                dateText.setText(date);
                mTimeDialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel closes the dialog and leaves dateText unchanged.
                mTimeDialog.dismiss();
            }
        });

        mTimeDialog.setContentView(view);
        mTimeDialog.show();

        return mTimeDialog;
    }

    /**
     * with customer format
     * 
     * @param format_time : customer formate
     * @param milliseconds
     * @return
     */
    public static String millSecond2String(String format_time, long milliseconds) {
        // The long overload reads the value as milliseconds since the epoch in the default time
        // zone.
        return DateFormat.format(format_time, milliseconds).toString();
    }

    /**
     * with default format "yyyy-MM-dd kk:mm:ss"
     * 
     * @param milliseconds
     * @return
     */
    public static String millSecond2String(long milliseconds) {
        // Same as the two-argument overload with the pattern fixed to "yyyy-MM-dd kk:mm:ss".
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", milliseconds)
                .toString();
    }

    /**
     * 将长时间格式字符串转换为时间 yyyy-MM-dd kk:mm:ss
     * 
     * @param strDate
     * @return
     */
    public static java.util.Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload returns null instead of throwing when the start of strDate
        // does not match. Parsing stops after the last matched field, and any trailing text is
        // ignored.
        return formatter.parse(strDate, pos);
    }

    /**
     * 获得指定日期的前space天
     * 
     * @param specifiedDay
     * @param format
     * @param space
     * @return String
     */
    public static String getSpaceDay(String specifiedDay, String format,
            int space) {
        // Parses specifiedDay with format in GMT+8 and subtracts space days through Calendar.set.
        // The calendar is lenient, so day 3 minus 5 gives day -2, which rolls to the third-last
        // day of the previous month. A negative space moves forward. The result is formatted with
        // the same pattern and zone.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat simpledate = new SimpleDateFormat(format);
        simpledate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = null;
        try {
            date = simpledate.parse(specifiedDay);
        } catch (ParseException ex) {
            // A parse failure is printed to standard output, and the method returns null instead
            // of a date string.
            System.out.println("日期格式不符合要求：" + ex.getMessage());
            return null;
        }
        now.setTime(date);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE) - space;
        now.set(year, month, day);
        return simpledate.format(now.getTime());
    }

}
