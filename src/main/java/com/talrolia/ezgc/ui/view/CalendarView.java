/*
 * Draws one month as a grid of 6 rows by 7 columns that starts on the Sunday on or before the 1st,
 * puts a status icon on each day from work report data loaded in the background, and turns taps
 * and horizontal flings into navigation. setDate, setDateNextMonth and setDatePreMonth set the
 * year and month, rebuild the 42 DateRect cells with setDateRects, then call loadReport. Its task
 * queries the range from getStartDate to getEndDate and, back on the UI thread, swaps the results
 * into reportsMap and requests a redraw. onDraw reads the cells and the map, and taps are
 * hit-tested against the same cells. Today and the selection live in static DateRect fields, and
 * cell sizes and the scale factor in static fields here, so every instance shares them.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.WorkReportStatus;
import com.talrolia.ezgc.ui.AddWorkReportActivity;
import com.talrolia.ezgc.ui.WorkReportActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends View{
	
    /**
     * Chooses the gradient direction in drawMarkBg: TYPE_TODAY_SELECTED shades from gray at the
     * top to white at the bottom, and TYPE_OTHER_DAY_SELECTED does the reverse.
     */
    public static final byte TYPE_TODAY_SELECTED = 0x10;
    public static final byte TYPE_OTHER_DAY_SELECTED = 0x20;
    
    /**
     * Base text sizes that the constructor multiplies by multiple; with multiple at 1.5 today's
     * number is drawn at 45 pixels.
     */
    public static final float TODAY_TXT_BASE_SIZE = 30f;
    public static final float OTHER_TXT_BASE_SIZE = 20f;
    public static final float HEAD_TXT_BASE_SIZE = 16f;
    
    /**
     * Task started by the latest loadReport call; loadReport clears it before a restart, and
     * onCancelled clears it only while it still points to the cancelled task.
     */
    private LoadWorkReportStatusTask loadReportTask;
    
    /**
     * imgMargin is baseImgMargin scaled by multiple and truncated, so 5 * 1.5 gives 7; mark uses
     * it as the gap between an icon and its cell's top-right corner.
     */
    private int baseImgMargin = 5;
    private int imgMargin = 0;
    
    private WorkReportActivity activity;
	
    private final Paint todayTxtPaint;
	private final Paint normalDayTxtPaint;
	private final Paint lastOrNextMonthTextPaint;
	private final Paint holidayPaint;
	private final Paint headTxtPaint;
	private final Paint linePaint;
	private final Paint headBgPaint;
	private final Paint headBgHolidayPaint;
	private final Paint markPaint;
	private final Paint markBgPaint;
	
	/**
	 * Icons for days of the shown month; the Gray set below is used for days of the neighbouring
	 * months that fill out the grid. initBitmap scales all eight by multiple.
	 */
	private Bitmap imgLate;
	private Bitmap imgNotWrited;
	private Bitmap imgNormal;
	private Bitmap imgReview;
	
	private Bitmap imgLateGray;
	private Bitmap imgNotWritedGray;
	private Bitmap imgNormalGray;
	private Bitmap imgReviewGray;
	
    /**
     * The 42 cells in row-major order with Sunday first, so index i sits in column i % 7 and row i
     * / 7.
     */
    private List<DateRect> rects;
    
    /**
     * Scale factor for text sizes, icon sizes and imgMargin, read in the constructor, so it must
     * be set before a view is built; a zero gives zero-size text and icons.
     */
    public static float multiple;
	/**
	 * DAY_WIDTH must hold the column width before cells are built, because setDateRects and all
	 * drawing multiply by it. DAY_HEIGHT is the view height divided by 6 in integer arithmetic, so
	 * a 605-pixel view gives 100.
	 */
	public static float DAY_WIDTH;
	public static float DAY_HEIGHT;
	/**
	 * Static, so once any view has set DAY_HEIGHT on its first draw, every later instance reuses
	 * that value instead of measuring its own height.
	 */
	public static boolean isDayHeightInited = false;

	public static float SCREEN_WIDTH;
	public static float SCREEN_HEIGHT;
	
	/**
	 * While needInitCurrentMonth is true, the first draw builds the cells for today's month and
	 * starts the first load instead of painting. If it is cleared, the cells must already have
	 * been built through setDate or its neighbours, because onDraw reads all 42 of them.
	 */
	public boolean needInitCurrentMonth = true;
	public boolean isInitCurrentMonth = false;
	
	/**
	 * Set to true only by a finished load and never reset, so after the first load taps are
	 * handled and marks drawn, and the old map stays in use while a later load runs.
	 */
	private boolean isStatusDataReceived = false;
	private List<WorkReportStatus> reports; 
	/**
	 * Keyed by WorkReportStatus.getDate(); lookups build zero-padded yyyy-MM-dd keys, so a status
	 * whose date is written in another form never matches a cell.
	 */
	private Map<String,WorkReportStatus> reportsMap = new HashMap<String,WorkReportStatus>();
	
	/**
	 * Taken once when the view is built; it decides which cell counts as today, which taps are on
	 * future days and which past weekdays get a not-written mark.
	 */
	private Calendar today = (Calendar) Calendar.getInstance().clone();
	/**
	 * month runs from 1 to 12 while Calendar.MONTH is 0-based, hence the +1 here and the month - 1
	 * wherever a Calendar is set.
	 */
	private int month = today.get(Calendar.MONTH) + 1;
	private int year = today.get(Calendar.YEAR);
    private GestureDetector mGestureDetector;
    
    private WorkReportActivity calendar;
	
	public CalendarView(Context context,AttributeSet attr) {
		super(context,attr);
		// The context must be a WorkReportActivity or this cast throws; calendar and activity, set
		// at the end, hold the same object.
		calendar = (WorkReportActivity)context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		todayTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		todayTxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		todayTxtPaint.setColor(getResources().getColor(R.color.calendar_today_text_color));
		todayTxtPaint.setTextSize(TODAY_TXT_BASE_SIZE * multiple);
		todayTxtPaint.setFakeBoldText(true);
		
		normalDayTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalDayTxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		normalDayTxtPaint.setColor(getResources().getColor(R.color.calendar_nomal_text_color));
		normalDayTxtPaint.setTextSize(OTHER_TXT_BASE_SIZE * multiple);
		
		lastOrNextMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lastOrNextMonthTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		lastOrNextMonthTextPaint.setColor(getResources().getColor(R.color.last_next_month_datetext_color));
		lastOrNextMonthTextPaint.setTextSize(OTHER_TXT_BASE_SIZE * multiple);
		
		holidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		holidayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		holidayPaint.setColor(getResources().getColor(R.color.holiday_text_color));
		holidayPaint.setTextSize(OTHER_TXT_BASE_SIZE * multiple);
		
		headTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headTxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		headTxtPaint.setColor(getResources().getColor(R.color.head_text));
		headTxtPaint.setTextSize(HEAD_TXT_BASE_SIZE * multiple);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(getResources().getColor(R.color.line_color));
		
		headBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		headBgPaint.setColor(getResources().getColor(R.color.head_normal));
		
		headBgHolidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headBgHolidayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		headBgHolidayPaint.setColor(getResources().getColor(R.color.head_holiday));
		
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setColor(getResources().getColor(R.color.mark_border));
		
		markBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markBgPaint.setStyle(Paint.Style.FILL);
		
		// Sized for the six rows of seven cells that setDateRects fills.
		rects = new ArrayList<DateRect>(6 * 7);
		
		setBackgroundColor(getResources().getColor(R.color.background));
		
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
            	// Until the first status load has finished, taps are ignored but still consumed,
            	// because the decision below depends on reportsMap.
            	if(isStatusDataReceived)
            	{
					// A point outside every cell returns false below.
					DateRect date = getDay(e.getX(), e.getY());
					if (date != null) {
						
						// The selection is stored by date in static fields, so it survives a
						// rebuild of the cells and DateRect.isSelected() highlights that date
						// wherever it appears, including as a spill-over day.
						DateRect.selectYear = date.getYear();
						DateRect.selectMonth = date.getMonth();
						DateRect.selectDay = date.getDay();
						if (DateRect.selectDeteRect != null) {
							if(DateRect.selectDeteRect!=date)
								DateRect.selectDeteRect.setIsSelected(false);
						}
						
						date.setIsSelected(true);
						DateRect.selectDeteRect = date;
						
						// A day of the shown month may open the report editor; a spill-over day
						// from a neighbouring month switches months instead.
						if(date.month == month)
	            		{
		            		 String dateStr = date.getNormalDateStr();
		 					 WorkReportStatus tempStatus = reportsMap.get(dateStr);
		 					// Checks run in order, no reviewer and then a future day, each ending
		 					// in a toast and a redraw; only past them is a report opened or
		 					// started.
		 					if(!WorkReportStatus.hasReviewer)
		 					{
		 						activity.showToast(R.string.no_work_report_reviewer,activity);
		 						invalidate();
		 					}
		 					else if(date.compareTo(today)>0)
		 					{
		 						activity.showToast(R.string.can_not_add_report_at_day_after_today,activity);
		 						invalidate();
		 					}
		 					else if(tempStatus!= null && tempStatus.getReportId()!=0)
		 					{
		 						Intent intent = new Intent(activity,AddWorkReportActivity.class);
		 						if(tempStatus.isWrited())
		 							intent.putExtra("type", (byte) 2);
		 						else
		 							intent.putExtra("type", (byte) 1);
		 						intent.putExtra("reportId",tempStatus.getReportId());
		 						intent.putExtra("date",tempStatus.getDate());
		 		                activity.startActivityForResult(intent, 48);
		 					}
		 					else
		 					{
		 						// With no status, or a status whose id is 0, a new report for this
		 						// date starts with type 1, id 0 and request code 32.
		 						invalidate();
		 						Intent intent = new Intent(activity,AddWorkReportActivity.class);
		 						intent.putExtra("type", (byte) 1);
		 						intent.putExtra("reportId", 0);
               					intent.putExtra("date", date.getNormalDateStr());
		 		                activity.startActivityForResult(intent, 32);
		 					}
     					
	            		}
         				else
         				{
         					// compare the year too, so days of a neighbouring year go the right way
         					if(date.year > year || (date.year == year && date.month>month)){
         						// For example a January day shown while December is displayed has
         						// a larger year, so the view moves forward.
         						calendar.showNext();
         					}
         					else if(date.year < year || (date.year == year && date.month<month))
         					{
         						calendar.showPrevious();
         					}
         					// The cells are rebuilt for the month field as it stands after the
         					// activity's call, then the view is redrawn.
         					setDateRects(month);
         					invalidate();
         				}
					}else{
						return false;
					}
            	}
				return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
                // x is start minus end, so a swipe from 300 to 100 gives 200, a left move, and
                // shows the next month. Only flings more horizontal than vertical count; others
                // return false.
                final float x = e1.getX() - e2.getX();
                final float y = e1.getY() - e2.getY();
                if(Math.abs(x) > Math.abs(y)
                        && (x != 0)){
                    if(x > 0)
                    {
                    	calendar.showNext();
                    }
                    else
                    {
                    	calendar.showPrevious();
                    }
                    return true;
                }
                return false;
            }
        });
        
        // Must follow the paint setup only in that both depend on multiple; each icon is scaled by
        // it.
        initBitmaps();
        
        // Today's date is copied into DateRect statics, which isToday() compares against and which
        // every cell and every view shares.
        DateRect.todayYear = today.get(Calendar.YEAR);
        DateRect.todayMonth = today.get(Calendar.MONTH)+1;
        DateRect.todayDay = today.get(Calendar.DAY_OF_MONTH);
        activity = (WorkReportActivity)context;
        super.invalidate();
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getYear()
	{
		return year;
	}
	
	/**
	 * Returns the first grid cell's date as yyyy-MM-dd: the 1st moved back by its offset from
	 * Sunday. A month starting on a Wednesday, DAY_OF_WEEK 4, begins 3 days earlier; one starting
	 * on a Sunday begins on the 1st.
	 */
	private String getStartDate()
	{
		Calendar tempCalendar = (Calendar) Calendar.getInstance().clone();
		tempCalendar.set(Calendar.YEAR, year);
		tempCalendar.set(Calendar.MONTH, month - 1);
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

		int dayOfWeak = tempCalendar.get(Calendar.DAY_OF_WEEK);
		int lastMonthDayCount = dayOfWeak - Calendar.SUNDAY;
		
		tempCalendar.add(Calendar.DAY_OF_MONTH, - lastMonthDayCount);
		int year = tempCalendar.get(Calendar.YEAR);
		int month = tempCalendar.get(Calendar.MONTH) + 1;
		int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
		tempCalendar.add(Calendar.DAY_OF_MONTH, lastMonthDayCount);

		String monthStr = month > 9 ? String.valueOf(month) : "0" + month;
		String dayStr = day > 9 ? String.valueOf(day) : "0" + day;
		
		return new StringBuilder().append(year).append("-").append(monthStr)
				.append("-").append(dayStr).toString();
	}

	/**
	 * Returns the 42nd cell's date. The 1st sits at index DAY_OF_WEEK - 1, so index 41 lies 42 -
	 * DAY_OF_WEEK days later: 38 days after the 1st for a Wednesday start.
	 */
	private String getEndDate()
	{
		Calendar tempCalendar = (Calendar) Calendar.getInstance().clone();
		tempCalendar.set(Calendar.YEAR, year);
		tempCalendar.set(Calendar.MONTH, month - 1);
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

		int dayOfWeak = tempCalendar.get(Calendar.DAY_OF_WEEK);
		int nextMonthDayCount = 42 - dayOfWeak;
		
		tempCalendar.add(Calendar.DAY_OF_MONTH, nextMonthDayCount);
		int year = tempCalendar.get(Calendar.YEAR);
		int month = tempCalendar.get(Calendar.MONTH) + 1;
		int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
		tempCalendar.add(Calendar.DAY_OF_MONTH, -nextMonthDayCount);

		String monthStr = month > 9 ? String.valueOf(month) : "0" + month;
		String dayStr = day > 9 ? String.valueOf(day) : "0" + day;
		
		return new StringBuilder().append(year).append("-").append(monthStr)
				.append("-").append(dayStr).toString();
	}
	
	public void loadReport()
	{
		// A load that is still running is cancelled, so its result for the previous month is
		// never applied, and the new month gets a load of its own.
		if(loadReportTask != null)
		{
			loadReportTask.cancel(true);
			loadReportTask = null;
		}
		// A new task starts only when the activity's isRunning check on the field, which is null
		// after any cancel above, returns false.
		if(!activity.isRunning(loadReportTask))
		{
			loadReportTask = new LoadWorkReportStatusTask();
			loadReportTask.execute();
		}
	}
	
	/**
	 * Sets imgMargin and loads all eight icons, each scaled by the current multiple.
	 */
	private void initBitmaps(){
		
		imgMargin = (int) (baseImgMargin * multiple);
		
		imgLate = initBitmap(R.drawable.late);
		imgNotWrited = initBitmap(R.drawable.add);
		imgNormal = initBitmap(R.drawable.normal);
		imgReview = initBitmap(R.drawable.review);
		
		imgLateGray = initBitmap(R.drawable.late_gray);
		imgNotWritedGray = initBitmap(R.drawable.add_gray);
		imgNormalGray = initBitmap(R.drawable.normal_gray);
		imgReviewGray = initBitmap(R.drawable.review_gray);
	}
	
	/**
	 * Shows the given year and 1-based month, rebuilds the cells and reloads the statuses.
	 */
	public void setDate(int year, int month) {
		this.year = year;
		this.month = month;
		setDateRects(month);
		loadReport();
	}

	/**
	 * Moves one month past the given one, wrapping at 12: month 13 adds 13 / 12 = 1 to the year
	 * and becomes 13 % 12 = 1.
	 */
	public void setDateNextMonth(int year, int month) {
		this.year = year;
		this.month = month;
		this.month ++;
		if(this.month > 12)
		{
			this.year += this.month / 12;
			this.month = this.month % 12;
		}
		setDateRects(this.month);
		loadReport();
	}

	/**
	 * Moves one month back; month 1 becomes 12 of the previous year.
	 */
	public void setDatePreMonth(int year, int month) {
		this.year = year;
		if (month == 1) {
			this.year--;
			this.month = 12;
		} else {
			this.month = month - 1;
		}
		setDateRects(this.month);
		loadReport();
	}
	
	/**
	 * Rebuilds the 42 cells for the year field and the given month, starting at the Sunday on or
	 * before the 1st and advancing one day per cell. Positions use DAY_WIDTH and DAY_HEIGHT as
	 * they are at the call.
	 */
	private void setDateRects(int month) {
		
		if(month > 12){
			
			year = month / 12;
			month = month % 12;
			
		}
		
		if(rects.size() > 0){
			rects.clear();
		}
		
		Calendar tempCalendar = (Calendar) Calendar.getInstance().clone();
		tempCalendar.set(Calendar.YEAR, year);
		tempCalendar.set(Calendar.MONTH, month - 1);
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

		int y = 0;
		int dayOfWeak = tempCalendar.get(Calendar.DAY_OF_WEEK);
		tempCalendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeak - Calendar.SUNDAY));

		for (int i = 0; i < 42; i++) {
			DateRect rect = new DateRect();

			int tempYear = tempCalendar.get(Calendar.YEAR);
			int tempMonth = tempCalendar.get(Calendar.MONTH) + 1;
			int tempDay = tempCalendar.get(Calendar.DAY_OF_MONTH);

			// The column comes from the day of week, Sunday 0 to Saturday 6, which equals i % 7
			// because the first cell is always a Sunday.
			float startX = (tempCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * DAY_WIDTH;
			float startY = y * DAY_HEIGHT;

			rect.set(startX, startY, tempYear, tempMonth, tempDay, DAY_WIDTH, DAY_HEIGHT);

			// After each Saturday, at index 6, 13 and so on, the next cell starts a new row.
			if(i % 7 == Calendar.SATURDAY - 1)
			{
				y ++;
			}
			rects.add(rect);
			
			tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	/**
	 * Decodes a raw image resource and scales it by multiple, so a 40 by 40 image becomes 60 by 60
	 * at 1.5; sizes are truncated to int.
	 */
	private Bitmap initBitmap(int imgResid){
		InputStream is = getResources().openRawResource(imgResid);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			// A failure to close is ignored, since the bitmap is already decoded.
			is.close();
		} catch (IOException e) {
		}
		
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		int newWidth = (int) (width * multiple);
		int newHeight = (int) (height * multiple);
		Bitmap scaled = Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);
		// createScaledBitmap can return the source itself when the size is unchanged, as with
		// multiple at 1, so the original is recycled only when a new bitmap was made.
		if (scaled != mBitmap) {
			mBitmap.recycle();
		}
		return scaled;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if(!isDayHeightInited)
		{
			DAY_HEIGHT = getHeight() / 6;
			isDayHeightInited = true;
		}
		
		// This pass paints no grid; a later draw does, such as the one requested when the load
		// finishes with a valid login.
		if(needInitCurrentMonth && !isInitCurrentMonth)
		{
			setDateRects(today.get(Calendar.MONTH)+1);
			isInitCurrentMonth = true;
			
			loadReport();
		}
		else
		{
			drawBg(canvas);
			
			// The header text in the activity is refreshed on every draw as year-MM, for example 2
			// becomes 02.
			String monthStr = month > 9 ? String.valueOf(month) : "0" + month;
			calendar.getCalendarText().setText(new StringBuilder().append(year).append("-")
					.append(monthStr).toString());
			
			Rect tempRect = new Rect();
			// Row counter that follows setDateRects, advancing after each Saturday column.
			int y = 0;
			for(int i=0;i<42;i++){
				
				DateRect rect = rects.get(i);
				
				if(rect == null)
				{
					if(i % 7 == Calendar.SATURDAY - 1)
					{
						y ++;
					}
					continue;
				}
				
				int year = rect.getYear();
				int month = rect.getMonth();
				int day = rect.getDay();
				
				// Today's cell uses the larger bold paint, other days of the shown month in column
				// 0 or 6 the holiday paint, and days of other months the faded paint.
				if(month == this.month){
					
					if(rect.isToday()){
						todayTxtPaint.getTextBounds(new StringBuilder().append(day).toString(), 0, new StringBuilder()
								.append(day).toString().length(), tempRect);
						float textWidth = tempRect.width();
						float textHeight = tempRect.height();
						// Centres the number: with DAY_WIDTH 100 a text 20 wide in column 2 starts
						// at 200 + 40 = 240. drawText takes the baseline, so the text height is
						// added to reach the bottom of a box centred vertically.
						float dx_text = (i % 7) * DAY_WIDTH + (DAY_WIDTH - textWidth)/2f;
						float dy_text = y * DAY_HEIGHT + (DAY_HEIGHT - textHeight)/2f + textHeight;
						canvas.drawText(new StringBuilder().append(day).toString(), dx_text, dy_text, todayTxtPaint);
					}
					else
					{
						if(i % 7 == 0 || i % 7 == 6)
						{
							holidayPaint.getTextBounds(new StringBuilder().append(day).toString(), 0, new StringBuilder()
									.append(day).toString().length(), tempRect);
							float textWidth = tempRect.width();
							float textHeight = tempRect.height();
							float dx_text = (i % 7) * DAY_WIDTH + (DAY_WIDTH - textWidth)/2f;
							float dy_text = y * DAY_HEIGHT + (DAY_HEIGHT - textHeight)/2f + textHeight;
							canvas.drawText(new StringBuilder().append(day).toString(), dx_text, dy_text, holidayPaint);
						}
						else
						{
							normalDayTxtPaint.getTextBounds(new StringBuilder().append(day).toString(), 0, new StringBuilder()
									.append(day).toString().length(), tempRect);
							float textWidth = tempRect.width();
							float textHeight = tempRect.height();
							float dx_text = (i % 7) * DAY_WIDTH + (DAY_WIDTH - textWidth)/2f;
							float dy_text = y * DAY_HEIGHT + (DAY_HEIGHT - textHeight)/2f + textHeight;
							canvas.drawText(new StringBuilder().append(day).toString(), dx_text, dy_text, normalDayTxtPaint);
						}
					}
				}
				else
				{
					lastOrNextMonthTextPaint.getTextBounds(new StringBuilder().append(day).toString(), 0, new StringBuilder()
							.append(day).toString().length(), tempRect);
					float textWidth = tempRect.width();
					float textHeight = tempRect.height();
					float dx_text = (i % 7) * DAY_WIDTH + (DAY_WIDTH - textWidth)/2f;
					float dy_text = y * DAY_HEIGHT + (DAY_HEIGHT - textHeight)/2f + textHeight;
					canvas.drawText(new StringBuilder().append(day).toString(), dx_text, dy_text, lastOrNextMonthTextPaint);
				}
				
				// Builds the same zero-padded key as getNormalDateStr so it can match reportsMap.
				String tempDate = new StringBuilder().append(year).append("-")
						.append(month > 9 ? month : "0" + month).append("-")
						.append(day > 9 ? day : "0" + day).toString();
				WorkReportStatus tempReport = reportsMap.get(tempDate);
				// The first matching state wins, in the order not written, review, late, normal; a
				// status matching none gets no icon, and days of other months use the gray icons.
				if(tempReport != null)
				{
					if(tempReport.isNotWrited())
					{
						if(month == this.month){
							mark(canvas, imgNotWrited, rect.getX() + DAY_WIDTH, rect.getY());
						}else{
							mark(canvas, imgNotWritedGray, rect.getX() + DAY_WIDTH, rect.getY());
						}
					}
					else if(tempReport.isReview())
					{
						if(month == this.month){
							mark(canvas, imgReview, rect.getX() + DAY_WIDTH, rect.getY());
						}else{
							mark(canvas, imgReviewGray, rect.getX() + DAY_WIDTH, rect.getY());
						}
					}
					else if(tempReport.isLate())
					{
						if(month == this.month){
							mark(canvas, imgLate, rect.getX() + DAY_WIDTH, rect.getY());
						}else{
							mark(canvas, imgLateGray, rect.getX() + DAY_WIDTH, rect.getY());
						}
					}
					else if(tempReport.isNormal())
					{
						if(month == this.month){
							mark(canvas, imgNormal, rect.getX() + DAY_WIDTH, rect.getY());
						}else{
							mark(canvas, imgNormalGray, rect.getX() + DAY_WIDTH, rect.getY());
						}
					}
				}
				else if(rect.compareTo(today) < 0 && i % 7 !=0 && i % 7 != 6)
				{
					if(month == this.month){
						mark(canvas, imgNotWrited, rect.getX() + DAY_WIDTH, rect.getY());
					}else{
						mark(canvas, imgNotWritedGray, rect.getX() + DAY_WIDTH, rect.getY());
					}
				}
				
				if(i % 7 == Calendar.SATURDAY - 1)
				{
					y ++;
				}
			}
		}
	}
	
	/**
	 * Places img with its top-right corner imgMargin inside the point callers pass, the top-right
	 * of the cell: with x 300, width 30 and margin 7 its left edge is at 263. Nothing is drawn
	 * until the first load finishes.
	 */
	private void mark(Canvas canvas, Bitmap img,float x, float y){
		
		if (isStatusDataReceived) {
			
			int width = img.getWidth();
			Paint mPaint = new Paint();
			canvas.drawBitmap(img, x - width - imgMargin, y + imgMargin, mPaint);
		}
	}

	/**
	 * Draws the grid lines, then the highlight for today and the selected date; it runs before the
	 * numbers and icons so they stay on top.
	 */
	private void drawBg(Canvas canvas) {
		float tempX = DAY_WIDTH;
		float tempY = DAY_HEIGHT;
		
		for (int i = 1; i <= 6; i++) {
			// Six lines at the bottom of each row, DAY_HEIGHT to 6 * DAY_HEIGHT; the vertical pass
			// below draws six lines between the seven columns.
			canvas.drawLine(0, tempY, tempX + 7 * DAY_WIDTH, tempY, linePaint);
			tempY += DAY_HEIGHT;
		}

		for (int i = 1; i <= 6; i++) {
			canvas.drawLine(tempX, 0, tempX, 6 * DAY_HEIGHT, linePaint);
			tempX += DAY_WIDTH;
		}

		int pxSize = 2;
		for (DateRect temp : rects) {
			// Refreshes each cell's height so hit-testing in getDay uses the current DAY_HEIGHT.
			temp.setRectHeight(DAY_HEIGHT);
			// Today always gets the border; a selected day also gets the gradient, drawn first so
			// the border stays visible over it.
			if (temp.isToday()) {
				if (temp.isSelected()) {
					drawMarkBg(canvas, temp, TYPE_TODAY_SELECTED);
					drawRect(canvas, temp, pxSize);
				} else {
					drawRect(canvas, temp, pxSize);
				}
			} else if (temp.isSelected()) {
				drawMarkBg(canvas, temp, TYPE_OTHER_DAY_SELECTED);
				drawRect(canvas, temp, pxSize);
			}
		}
	}
	
	/**
	 * Fills the cell, inset by 1 pixel, with a vertical two-colour gradient running from its top
	 * to its bottom edge, so REPEAT tiling never shows inside the rectangle.
	 */
	private void drawMarkBg(Canvas canvas, DateRect temp, byte type) {

		int[] colors = new int[2];

		if (type == TYPE_TODAY_SELECTED) {
			colors[0] = getResources().getColor(R.color.mark_bg_gray);
			colors[1] = getResources().getColor(R.color.white);
		} else if (type == TYPE_OTHER_DAY_SELECTED) {
			colors[1] = getResources().getColor(R.color.mark_bg_gray);
			colors[0] = getResources().getColor(R.color.white);
		}

		LinearGradient shader = new LinearGradient(temp.getX() + DAY_WIDTH / 2f, temp.getY() + 1,
				temp.getX() + DAY_WIDTH / 2f, temp.getY() + DAY_HEIGHT - 1, colors, null,
				Shader.TileMode.REPEAT);
		markBgPaint.setShader(shader);
		canvas.drawRect(temp.getX() + 1, temp.getY() + 1, temp.getX() + DAY_WIDTH - 1, temp.getY()
				+ DAY_HEIGHT - 1, markBgPaint);
	}
	
	/**
	 * Strokes pxSize nested rectangles inset by 1 to pxSize pixels, rounding by adding 0.5 before
	 * the int cast; pxSize 2 gives a border 2 pixels thick.
	 */
	private void drawRect(Canvas canvas, DateRect temp, int pxSize) {
		for (int i = 1; i <= pxSize; i++) {
			Rect rect = new Rect();
			rect.set((int) (temp.getX() + i + 0.5), (int) (temp.getY() + i + 0.5), (int) (temp
					.getX()
					+ DAY_WIDTH - i + 0.5), (int) (temp.getY() + DAY_HEIGHT - i + 0.5));
			canvas.drawRect(rect, markPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the view receiving the rest of each gesture after
        // ACTION_DOWN; without it the detector would never see a tap end or a fling.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
	
	/**
	 * Returns the first cell in list order whose box holds the point, or null. Boxes include their
	 * edges, so a point on a shared edge goes to the earlier cell.
	 */
	private DateRect getDay(float x, float y){
		for(DateRect rect:rects){
			if(rect.isSelected(x, y)){
				return rect;
			}
		}
		
		return null;
	}
	
	/**
	 * One grid cell: its date, its position and size, and the static today and selection shared by
	 * all cells.
	 */
	public static class DateRect implements Comparable<Calendar> {

		/**
		 * Shared by every cell and every view; the tap handler keeps these in step with the last
		 * tapped cell.
		 */
		public static DateRect selectDeteRect;

		public static int selectYear;
		public static int selectMonth;
		public static int selectDay;

		public static int todayYear;
		public static int todayMonth;
		public static int todayDay;

		/**
		 * Values for writeMark and lateMark; LATE and WRITEED are both 1 but are compared against
		 * different fields.
		 */
		public static final int NOT_WRITED = 0;
		public static final int WRITEED = 1;

		public static final int LATE = 1;
		public static final int NOT_LATE = 0;

		/**
		 * Margin added around the box in hit tests; at 0 the box is exact.
		 */
		private int diff = 0;

		private float x;
		private float y;

		private int day;
		private int month;
		private int year;

		private float rectWidth;
		private float rectHeight;

		private boolean isSelected;

		private int writeMark;
		private int lateMark;

		public DateRect() {
		}

		public DateRect(int x, int y, int year, int month, int day,
				float width, float height) {
			set(x, y, year, month, day, width, height);
		}

		public void set(float x, float y, int year, int month, int day,
				float width, float height) {
			this.x = x;
			this.y = y;
			this.year = year;
			this.month = month;
			this.day = day;
			this.rectWidth = width;
			this.rectHeight = height;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		/**
		 * Hit test against the cell box widened by diff, with every edge included.
		 */
		public boolean isSelected(float selX, float selY) {
			return selX >= (x - diff) && selX <= (x + rectWidth + diff)
					&& selY >= (y - diff) && selY <= (y + rectHeight + diff);
		}

		public boolean getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		/**
		 * Date comparison with the static selection, unlike the flag set by setIsSelected.
		 */
		public boolean isSelected() {
			return year == selectYear && month == selectMonth
					&& day == selectDay;
		}

		public boolean isToday() {
			return year == todayYear && month == todayMonth && day == todayDay;
		}

		public int getWriteMark() {
			return writeMark;
		}

		public void setWriteMark(int writeMark) {
			this.writeMark = writeMark;
		}

		public int getLateMark() {
			return lateMark;
		}

		public void setLateMark(int lateMark) {
			this.lateMark = lateMark;
		}

		public boolean isLate() {
			return lateMark == LATE;
		}

		public boolean isWrited() {
			return writeMark == WRITEED;
		}

		/**
		 * Zero-pads month and day, so month 3 and day 7 give the suffix -03-07.
		 */
		public String getNormalDateStr() {
			StringBuffer sb = new StringBuffer();
			sb.append(year).append("-");
			if (month > 9) {
				sb.append(month).append("-");
			} else {
				sb.append("0").append(month).append("-");
			}
			if (day > 9) {
				sb.append(day);
			} else {
				sb.append("0").append(day);
			}

			return sb.toString();
		}

		@Override
		public int compareTo(Calendar cal) {
			int tempYear = cal.get(Calendar.YEAR);
			int tempMonth = cal.get(Calendar.MONTH) + 1;
			int tempDay = cal.get(Calendar.DAY_OF_MONTH);

			int result = 0;

			if (year > tempYear) {
				result = 1;
			} else if (year < tempYear) {
				result = -1;
			} else if (month > tempMonth) {
				result = 1;
			} else if (month < tempMonth) {
				result = -1;
			} else if (day > tempDay) {
				result = 1;
			} else if (day < tempDay) {
				result = -1;
			}

			return result;
		}

		public float getRectWidth() {
			return rectWidth;
		}

		public void setRectWidth(float rectWidth) {
			this.rectWidth = rectWidth;
		}

		public void setRectHeight(float height) {
			this.rectHeight = height;
		}

		public float getRectHeight() {
			return rectHeight;
		}
	}
	
	/**
	 * Fetches the statuses for the whole 42-day grid in the background and publishes them on the
	 * UI thread.
	 */
	private class LoadWorkReportStatusTask extends AsyncTask<Void, Void, Void>
	{
		// The range is taken on the UI thread when the task is created.
		private final String startDate = getStartDate();
		private final String endDate = getEndDate();
		private List<WorkReportStatus> loaded;
		private final Map<String,WorkReportStatus> loadedMap = new HashMap<String,WorkReportStatus>();

		/**
		 * AsyncTask calls this instead of onPostExecute once cancelled, so a stale result is never
		 * applied; the field is cleared only if no newer task has taken it.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(loadReportTask == this)
				loadReportTask = null;
		}

		/**
		 * Builds the date map in a task-local map so reportsMap is only changed on the UI thread;
		 * a null result leaves loadedMap empty.
		 */
		@Override
		public Void doInBackground(Void... params)
		{
			
			loaded = activity.getEngine().queryWorkReport(startDate, endDate, 0, 42);
			if(loaded != null)
			{
				for(WorkReportStatus report:loaded)
				{
					loadedMap.put(report.getDate(), report);
				}
			}
			
			return null;
		}

		/**
		 * Replaces reportsMap in full, so days absent from this load lose their icons; a null
		 * result empties it.
		 */
		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			reports = loaded;
			reportsMap.clear();
			reportsMap.putAll(loadedMap);
			isStatusDataReceived = true;
			
			// The data is kept either way, but the redraw happens only when the activity's login
			// check passes.
			boolean loginFailed = !activity.checkLoginState();
			if(!loginFailed)
			{
				invalidate();
			}
		}
	}
}
