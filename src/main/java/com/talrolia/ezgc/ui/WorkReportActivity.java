/*
 * Shows a month calendar of work reports and, in reading mode, a paged list of reports to review,
 * with the field type choosing which panel is visible. Calendar months are child views of a
 * ViewFlipper: showNext and showPrevious add a neighbouring month at one end and trim the far end,
 * and the year-month picker replaces all of them with a single month. The list pages through
 * reports twenty at a time. onScroll and onScrollStateChanged decide when to fetch,
 * LoadViewWorkReportTask fills the shared reports list off the UI thread, and refreshUI with
 * pageDispose works out the next mStart/mEnd range and manages the "more" footer.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.BaseListAdapter;
import com.talrolia.ezgc.adapter.WorkReportListAdapter;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.ui.view.CalendarView;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class WorkReportActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Chooses the panel used by initData, changeWorkReportType and refreshUI; it starts as
     * TYPE_MY, so onCreate builds the calendar panel unless the value is changed first.
     */
    public byte type = TYPE_MY;
    public static final byte TYPE_READING = 0x10;
    public static final byte TYPE_MY = 0x20;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final byte REQUEST_CODE_CHECK_REPORT = 0x10;
    public static final byte REQUEST_CODE_ADD_REPORT = 0x20;
    public static final byte REQUEST_CODE_MODIFY_REPORT = 0x30;
    /**
     * Static and not assigned in this class; LoadViewWorkReportTask passes it to show2Loading.
     */
    public static OAActivity oaactivity;

    private TextView calendarText;
    private ViewFlipper monthSwitcher;
    private ListView listView;
    private View btn_to_last;
    private View btn_to_next;
    private LinearLayout left_layout;
    private LinearLayout right_layout;
    private TextView mNoData_text;
    private BaseListAdapter adapter;

    private LinearLayout work_report_my;
    private LinearLayout work_report_reading;

    /**
     * Total number of reports on the server, taken from getCount() of the first loaded report in
     * refreshUI; onScrollStateChanged compares it against the rows shown.
     */
    private int sum = 0;
    private List<WorkReport> reports;
    /**
     * Index of the displayed month child in monthSwitcher; each navigation method keeps it equal
     * to the flipper's displayed child.
     */
    private int currentSelectIndex;
    private LoadViewWorkReportTask loadReportTask;

    private View mHintView;
    /**
     * Set by onScroll only while the last row is on screen; onScrollStateChanged reads it when
     * scrolling stops.
     */
    private boolean mGetMore;
    /**
     * Row count from the last onScroll call, including the footer; -1 means no scroll has been
     * reported since initPageData.
     */
    private int mTotalCount = -1;
    private Dialog mTimeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The order matters: initView finds listView, which initMoreText needs to attach the
        // footer. initData calls setAdapter, and older Android versions require footer views to be
        // added before setAdapter.
        initView();
        initMoreText();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page label to Mofang on each resume; onPause makes the matching
        // Mofang.onPause call.
        Mofang.onResume(this, "日报(1-3-1)");
        setUI(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    public TextView getCalendarText() {
        return calendarText;
    }

    public void setCalendarText(TextView calendarText) {
        this.calendarText = calendarText;
    }

    @Override
    public void onClick(View v) {
        // A click on the month title opens the picker, seeded with the title's current text, which
        // must have the form year-month.
        if (v == calendarText) {
              
            showDateTimePicker(mContext, calendarText.getText().toString(),
                    R.string.pick_year_and_month);

        } else if (v == left_layout || v == btn_to_last) {
            showPrevious();
        } else if (v == right_layout || v == btn_to_next) {
            showNext();
        }

    }

    /**
     * Shows the panel matching type. Only reading mode starts a fetch; the calendar panel keeps
     * its current months.
     */
    public void changeWorkReportType() {
        if (type == TYPE_MY) {
            work_report_my.setVisibility(View.VISIBLE);
            work_report_reading.setVisibility(View.GONE);
        } else if (type == TYPE_READING) {
            work_report_my.setVisibility(View.GONE);
            work_report_reading.setVisibility(View.VISIBLE);
            loadReport();
        }
    }

    private void initView() {
        float height = getWindowManager().getDefaultDisplay().getHeight();
        float width = getWindowManager().getDefaultDisplay().getWidth();

        // These static sizes are set before any CalendarView is inflated, so every calendar
        // created later uses this screen's width. DAY_WIDTH is a seventh of the width, for example
        // 1080 / 7 ≈ 154.3.
        CalendarView.SCREEN_WIDTH = width;
        CalendarView.SCREEN_HEIGHT = height;
        CalendarView.DAY_WIDTH = CalendarView.SCREEN_WIDTH / 7;

        // Scales against a height of 800, so a 1600-pixel-high screen gives 2.0 and an 800-pixel
        // one gives 1.0.
        CalendarView.multiple = height / 800;

        this.setContentView(R.layout.work_report_calendar);
        monthSwitcher = (ViewFlipper) findViewById(R.id.month_switcher);
        calendarText = (TextView) findViewById(R.id.year_and_month);
        calendarText.setClickable(true);
        calendarText.setOnClickListener(this);
        // Registers this instance in a static field of OAActivity so it can be reached from there.
        OAActivity.reportActivity = this;
        listView = (ListView) findViewById(R.id.common_list);
        mNoData_text = (TextView) findViewById(R.id.tv_hint);
        mHintView = findViewById(R.id.hint_layout);

        btn_to_last = findViewById(R.id.btn_to_last);
        btn_to_last.setOnClickListener(this);

        btn_to_next = findViewById(R.id.btn_to_next);
        btn_to_next.setOnClickListener(this);

        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        right_layout = (LinearLayout) findViewById(R.id.right_layout);

        left_layout.setOnClickListener(this);
        right_layout.setOnClickListener(this);

        work_report_my = (LinearLayout) findViewById(R.id.work_report_my);
        work_report_reading = (LinearLayout) findViewById(R.id.work_report_reading);

    }

    private void initData() {
        adapter = new WorkReportListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(onItemClick);
        // Paging starts at the first record; loadReport sends mStart and mEnd to the task.
        mStart = 1;

        if (type == TYPE_MY) {
            work_report_my.setVisibility(View.VISIBLE);
            work_report_reading.setVisibility(View.GONE);
            LinearLayout calendarLayout = newCalendarView();
            // When there is no network, the calendar is given its own year and month explicitly,
            // and needInitCurrentMonth is cleared before the first draw.
            if (!HttpUtil.isNetWorkConnected(mContext)) {
                CalendarView calendarView = (CalendarView) calendarLayout
                        .findViewById(R.id.calendar_view);
                calendarView.setDate(calendarView.getYear(),
                        calendarView.getMonth());
                calendarView.needInitCurrentMonth = false;
                calendarView.invalidate();
            }
            monthSwitcher.addView(calendarLayout);
            monthSwitcher.invalidate();

            // The flipper holds only this one month, so index 0 is both the displayed child and
            // currentSelectIndex.
            monthSwitcher.setDisplayedChild(0);
            currentSelectIndex = 0;
            loadCalendarReport();
        } else if (type == TYPE_READING) {
            refreshUI();
            loadReport();
        }
    }

    /**
     * Inflated without a parent, so the caller must add the result to monthSwitcher before
     * getCurrentCalendar can find it.
     */
    private LinearLayout newCalendarView() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (LinearLayout) factory.inflate(
                R.layout.calendar_view, null);
    }

    public void showNext() {
        Mofang.onEvent((WorkReportActivity) mContext, "slid_in_switch(1-3-1)");
        // At the last child, a new month after the current one is appended. Otherwise the flipper
        // just moves right to a month that already exists and reloads that month's reports.
        if (currentSelectIndex == (monthSwitcher.getChildCount() - 1)) {

            LinearLayout calendarLayout = newCalendarView();
            CalendarView currentCalendarView = getCurrentCalendar();
            CalendarView calendarView = (CalendarView) calendarLayout
                    .findViewById(R.id.calendar_view);
            calendarView.setDateNextMonth(currentCalendarView.getYear(),
                    currentCalendarView.getMonth());
            calendarView.needInitCurrentMonth = false;
            calendarView.invalidate();
            monthSwitcher.addView(calendarLayout);

            // Keeps five months by dropping the oldest ones from the front. For example, 6
            // children gives removeViews(0, 1), leaving 5, and the new month sits at index 4.
            if (monthSwitcher.getChildCount() > 5) {
                monthSwitcher.removeViews(0, monthSwitcher.getChildCount() - 5);
            }
            monthSwitcher.invalidate();

            currentSelectIndex = monthSwitcher.getChildCount() - 1;
            monthSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_right_in));
            monthSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_left_out));
            monthSwitcher.setDisplayedChild(currentSelectIndex);

        } else {
            monthSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_right_in));
            monthSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_left_out));
            monthSwitcher.setDisplayedChild(++currentSelectIndex);
            loadCalendarReport();

        }

    }

    public void showPrevious() {
        Mofang.onEvent((WorkReportActivity) mContext, "slid_in_switch(1-3-1)");
        // Mirrors showNext. At index 0 a month before the current one is inserted at the front;
        // otherwise the flipper moves left to an existing month.
        if (currentSelectIndex == 0) {
            LinearLayout calendarLayout = newCalendarView();
            CalendarView currentCalendarView = getCurrentCalendar();
            CalendarView calendarView = (CalendarView) calendarLayout
                    .findViewById(R.id.calendar_view);
            calendarView.setDatePreMonth(currentCalendarView.getYear(),
                    currentCalendarView.getMonth());
            calendarView.needInitCurrentMonth = false;
            calendarView.invalidate();
            monthSwitcher.addView(calendarLayout, 0);

            // Inserting at 0 pushes the newest months to the end, so trimming starts at index 5.
            // For example, 6 children gives removeViews(5, 1), which drops the last month.
            if (monthSwitcher.getChildCount() > 5) {
                monthSwitcher.removeViews(5, monthSwitcher.getChildCount() - 5);
            }

            monthSwitcher.invalidate();
            monthSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_left_in));
            monthSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_right_out));
            monthSwitcher.setDisplayedChild(0);
            currentSelectIndex = 0;

        } else {
            monthSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_left_in));
            monthSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.calendar_slide_right_out));
            monthSwitcher.setDisplayedChild(--currentSelectIndex);
            loadCalendarReport();
        }

    }

    /**
     * Assumes every flipper child was built by newCalendarView, so the current view is a
     * LinearLayout that contains a calendar_view.
     */
    private void loadCalendarReport() {
        CalendarView calendarView = (CalendarView) ((LinearLayout) monthSwitcher
                .getCurrentView()).findViewById(R.id.calendar_view);
        calendarView.loadReport();
    }

    private CalendarView getCurrentCalendar() {
        CalendarView calendarView = (CalendarView) ((LinearLayout) monthSwitcher
                .getCurrentView()).findViewById(R.id.calendar_view);
        return calendarView;
    }

    /**
     * 初始化分页数据
     */
    public void initPageData() {
        // Resets paging state: removes the footer, forgets the last row count, and blocks loading
        // until the next scroll to the bottom.
        removeMoreBtn();
        mTotalCount = -1;
        mGetMore = false;
    }

    private void initMoreText() {
        mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.list_more, null);
        mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
        // The footer is attached at once, before the adapter is set in initData.
        listView.addFooterView(mMoreLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fetches only when scrolling has stopped at the last row and there are more reports than
        // rows, minus footers. With 45 reports and 20 rows plus the footer, mTotalCount is 21 and
        // 45 > 20 triggers a load. With all 45 shown, 45 > 45 is false and the footer is removed.
        if (mGetMore && scrollState == SCROLL_STATE_IDLE) {
            // 当前显示为最后一个Item
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && sum > mTotalCount - listView.getFooterViewsCount()) {
                // The text is cleared and the loading animation is shown as the background while
                // the next page is fetched.
                mMoreText.setText("");
                mMoreText.setBackgroundResource(R.anim.anim_loading);
                // 滚动到最后一个记录并且当前没有加载
                loadReport();
            } else {
                // 滚动到倒数第二个记录或者纪录小于于20页不需要显示更多
                // 去掉更多
                if (mMoreLayout != null) {
                    listView.removeFooterView(mMoreLayout);
                }
            }
        }
    }

    /**
     * 处理分页内容，有最多点击更多
     * 
     * @param item
     * @param sum
     */
    private void pageDispose(int item, int sum) {
        // 是否需要增加更多按钮
        addMoreBtn();

        // item is the number of loaded reports and sum is the server total. The next request asks
        // for at most 20 more. For example, item 20 with sum 45 gives mStart 21 and mEnd 40; item
        // 40 gives mStart 41 and mEnd 45.
        if (sum > item) {
            mStart = item + 1;
            int temp = sum - item;
            if (temp > 20) {
                mEnd = item + 20;
            } else {
                mEnd = item + temp;
            }
            mMoreText.setVisibility(View.VISIBLE);
            mMoreText.setText(R.string.clickMore);
            mMoreText.setBackgroundResource(0);
            // A tap on the footer starts the same fetch as scrolling to the bottom, using the
            // range computed above.
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreText.setText("");
                    mMoreText
                            .setBackgroundResource(R.anim.anim_loading);
                    loadReport();
                }
            });
        } else {
            removeMoreBtn();
        }
    }

    private void addMoreBtn() {
        // Whether the footer is attached is judged by finding a view with id moreText inside the
        // list. This avoids adding the footer twice or removing one that is not there.
        TextView text = (TextView) listView.findViewById(R.id.moreText);
        if (text == null) {
            listView.addFooterView(mMoreLayout);
        }
    }

    private void removeMoreBtn() {
        TextView text = (TextView) listView.findViewById(R.id.moreText);
        if (text != null) {
            listView.removeFooterView(mMoreLayout);
        }
    }

    private void loadReport() {
        // Only one fetch runs at a time; a call made while the task is running is ignored instead
        // of being queued.
        if (!isRunning(loadReportTask)) {
            loadReportTask = new LoadViewWorkReportTask();
            loadReportTask.execute(mStart, mEnd);
        }
    }

    private void refreshUI() {
        if (type == TYPE_MY) {
            work_report_my.setVisibility(View.VISIBLE);
            work_report_reading.setVisibility(View.GONE);
            // In calendar mode only the current month is redrawn; the reports list is not used.
            getCurrentCalendar().invalidate();
        } else if (type == TYPE_READING) {
            work_report_my.setVisibility(View.GONE);
            work_report_reading.setVisibility(View.VISIBLE);
            adapter.setData(reports);
            adapter.notifyDataSetChanged();
            Mofang.onResume(this, "审阅日报列表(1-3-1-2)");
            // The first report's getCount() supplies the server total, so an empty page shows the
            // no-data hint and leaves sum and the paging range unchanged.
            int item = reports.size();
            if (item > 0) {
                sum = reports.get(0).getCount();
                pageDispose(item, sum);
                mHintView.setVisibility(View.GONE);
            } else {
                mHintView.setVisibility(View.VISIBLE);
                mNoData_text.setHint(R.string.no_view_work_report);
            }

        }

    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Mofang.onEvent((WorkReportActivity) mContext, "calendar(1-3-1)");
            // The position is used directly as an index into reports, the same list given to the
            // adapter.
            WorkReport report = reports.get(position);

            Intent intent = new Intent(mContext,
                    WorkReportDetailActivity.class);
            // Opens the detail screen in reading mode. A RESULT_OK returned for
            // REQUEST_CODE_CHECK_REPORT reloads the list from its first page.
            intent.putExtra("type", TYPE_READING);
            intent.putExtra("reportId", report.getReportId());

            startActivityForResult(intent, REQUEST_CODE_CHECK_REPORT);
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // mGetMore is recomputed on each scroll callback and is true only when the last item,
        // counting the footer, is visible.
        mGetMore = false;
        // 记录用于判断是否可以更新
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            mGetMore = true;
        }
        mTotalCount = totalItemCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHECK_REPORT) {
            if (resultCode == RESULT_OK) {
                // Goes back to records 1 to 20, so the task replaces the list instead of appending
                // to it.
                mStart = 1;
                mEnd = mStart + 20 - 1;
                loadReport();
            }
        } else if (requestCode == REQUEST_CODE_ADD_REPORT) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.save_work_report_success, mContext);
                // After a report is saved, the displayed month reloads so the new report appears
                // on the calendar.
                getCurrentCalendar().loadReport();
            }
        } else if (requestCode == REQUEST_CODE_MODIFY_REPORT) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.save_work_report_success, mContext);
            }
        }
    }

    private class LoadViewWorkReportTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            show2Loading(this, oaactivity);
        }

        @Override
        public Void doInBackground(Integer... params) {
            // mStart decides the mode. A later page is appended to reports, while page 1 replaces
            // the list with a fresh result from mEngine.
            if (mStart != 1) {
                reports.addAll(mEngine.getCheckWorkReportList(params[0],
                        params[1]));
            } else {
                if (reports != null) {
                    reports.clear();
                }
                reports = mEngine.getCheckWorkReportList(params[0], params[1]);
            }
            return null;

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread. It hides the loading view and redraws only when
            // checkLoginState() returns true.
            close2Loading();
            if (checkLoginState()) {
                refreshUI();
            }
        }
    }

    /**
     * 日报日期选择
     * 
     * @param context
     */
    public void showDateTimePicker(Context context, String yearAndMonthStr,
            int titleTextId) {
        mTimeDialog = new Dialog(context);
        mTimeDialog.setTitle(titleTextId);

        // Expects text such as year-MM. Part 0 is read as the year and part 1 as the month.
        String[] yearAndMonth = yearAndMonthStr.split("-");

        int year = StringUtil.stringToInteger(yearAndMonth[0]);
        int month = StringUtil.stringToInteger(yearAndMonth[1]);

        // set YEAR
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.year_and_month_pick_layout, null);
        final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
        wvYear.setAdapter(new NumericWheelAdapter(Constants.START_YEAR, Constants.END_YEAR));// 设置"年"的显示数据
        wvYear.setCyclic(true);// 可循环滚动
        wvYear.setLabel(context.getString(R.string.time_year));// 添加文字

        // Wheel items count from START_YEAR, so the index is the year's offset from it; months map
        // 1–12 to indexes 0–11.
        wvYear.setCurrentItem(year - Constants.START_YEAR);// 初始化时显示的数据
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setLabel(context.getString(R.string.time_month));
        wvMonth.setCurrentItem(month - 1);

        // 字号
        int textSize = (int) context.getResources().getDimension(
                R.dimen.font_size_13);
        wvMonth.TEXT_SIZE = textSize;
        wvYear.TEXT_SIZE = textSize;

        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view
                .findViewById(R.id.btn_datetime_cancel);

        // Button listener

        btn_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The month is padded to two digits, so wheel index 2 gives month 3, which is
                // written as "03" after the year and a hyphen.
                String parten = "00";
                DecimalFormat decimal = new DecimalFormat(parten);
                int year = wvYear.getCurrentItem() + Constants.START_YEAR;

                int month = wvMonth.getCurrentItem() + 1;
                String date = new StringBuilder()
                        .append((wvYear.getCurrentItem() + Constants.START_YEAR))
                        .append("-")
                        .append(decimal.format((wvMonth.getCurrentItem() + 1)))
                        .toString();

                getCalendarText().setText(date);
                // Picking a month drops every cached month and starts again with one calendar at
                // index 0. Later navigation then builds neighbours outward from the chosen month.
                monthSwitcher.removeAllViews();
                LinearLayout calendarLayout = newCalendarView();
                monthSwitcher.addView(calendarLayout);
                monthSwitcher.invalidate();

                getCurrentCalendar().setDate(year, month);
                monthSwitcher.setDisplayedChild(0);
                currentSelectIndex = 0;
                loadCalendarReport();
                mTimeDialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Cancelling only closes the dialog; the title and calendar stay unchanged.
                mTimeDialog.dismiss();
            }
        });
        mTimeDialog.setContentView(view);
        mTimeDialog.show();

    }

}
