/*
 * Collects search filters for a list screen and returns them to the caller as result extras. The
 * caller passes a byte "type" (17, 18 or 19) and an "optType" string, and initData uses them to
 * pick which widgets show. onClick handles the my/all tabs, the date pickers and the stage/state
 * choice dialogs, which store their choices in fields. The search button starts LoadIntentTask,
 * which reads those fields and views, calls setResult with RESULT_OK and finishes. onPause cancels
 * a pending task and hides the keyboard.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.utils.Methods;
import com.talrolia.ezgc.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One listener serves every clickable view; onClick tells them apart by comparing the clicked view
 * with the stored fields.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout timeLayout;
	private EditText ownerEditTxt;
	private TextView ownerTxt, stateTxt, levelTxt;
	private LinearLayout mState_layout, mLevel_layout;
	private Button my, all, searchBtn, returnBtn;
	private TextView startTimeTxt, endTimeTxt;
	/** Kind of search requested by the calling screen */
	private byte type;
	/** Picker target: start date */
	public static final byte TYPE_TIME_START = 0x10;
	/**
	 * Last confirmed start date as yyyy-MM-dd text; it stays empty until the picker's confirm
	 * button sets it, after which showTimePicker reopens at that date.
	 */
	private String mStartStr = "";
	/** Picker target: end date */
	public static final byte TYPE_TIME_END = 0x20;
	private String mEndStr = "";

	/**
	 * "1" selects the my tab and "0" the all tab. initData overwrites it from the intent, so a
	 * missing extra leaves null, which every "0".equals check treats like "1".
	 */
	private String optType = "1";
	/**
	 * Kept in a field so the confirm and cancel handlers can dismiss it; each showTimePicker call
	 * replaces it.
	 */
	private Dialog mTimeDialog;
	/**
	 * Labels for the stage choice dialog; a chosen index is sent as index + 1.
	 */
	private String[] mStageItems;
	/**
	 * Labels for the state dialog, swapped for the sta array when type is 17.
	 */
	private String[] mStateItems;
	/** Selected indexes in the stage and state lists, -1 for none */
	private int mStagePosition = -1, mStatePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView because it sets hints and visibility on the views bound there.
		initData();
	}

	@Override
	protected void onPause() {
		// A cancelled AsyncTask skips onPostExecute, so the screen is not finished by a task that
		// outlives the pause.
		cancelTask();
		hideSoft();
		super.onPause();
	}

	private void hideSoft() {
		hideSoftKeyWord(ownerEditTxt);
	}

	private void initView() {
		setContentView(R.layout.visit_search);
		timeLayout = (RelativeLayout) findViewById(R.id.visit_search_time_layout);
		ownerEditTxt = (EditText) findViewById(R.id.visit_search_owner_edit);
		ownerTxt = (TextView) findViewById(R.id.visit_search_owner_txt);
		stateTxt = (TextView) findViewById(R.id.visit_search_state);
		levelTxt = (TextView) findViewById(R.id.visit_search_level);
		mState_layout = (LinearLayout) findViewById(R.id.state_layout);
		mLevel_layout = (LinearLayout) findViewById(R.id.level_layout);

		my = (Button) findViewById(R.id.visit_search_my);
		// Starts highlighted as "my"; initData then repaints both tabs from optType.
		my.setTextColor(Color.WHITE);
		all = (Button) findViewById(R.id.visit_search_all);
		startTimeTxt = (TextView) findViewById(R.id.visit_search_time_start);
		endTimeTxt = (TextView) findViewById(R.id.visit_search_time_end);
		searchBtn = (Button) findViewById(R.id.visit_search_time_search);
		returnBtn = (Button) findViewById(R.id.back_btn);
		// The shared title bar has three controls this screen hides; only the back button and the
		// title stay.
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		Button doneBtn = (Button) findViewById(R.id.attendance_btn);
		doneBtn.setVisibility(View.GONE);
		(((TextView) findViewById(R.id.chat_name))).setText(R.string.search_text);
		returnBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		my.setOnClickListener(this);
		all.setOnClickListener(this);
		levelTxt.setOnClickListener(this);
		stateTxt.setOnClickListener(this);
	}

	/**
	 * Shows a year/month/day picker dialog.
	 * 
	 * @param type
	 *            TYPE_TIME_START or TYPE_TIME_END
	 * @param titleID
	 *            dialog title resource
	 */
	private void showTimePicker(final byte type, int titleID) {
		// Months with 31 and 30 days as 1-based strings; any month in neither list is February.
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		mTimeDialog = new Dialog(mContext);
		mTimeDialog.setTitle(titleID);
		final Calendar calendar = Calendar.getInstance();
		int year, month, day;
		// Opens at today when the targeted date is still empty, otherwise at the stored date.
		// Calendar.MONTH is 0-based, matching the month wheel index.
		if ((StringUtil.isEmpty(mStartStr) && type == TYPE_TIME_START)
				|| (StringUtil.isEmpty(mEndStr) && type == TYPE_TIME_END)) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
		} else {
			int[] xtime = Methods
					.StringToDate2(type == TYPE_TIME_START ? mStartStr : mEndStr);
			year = xtime[0];
			month = xtime[1];
			day = xtime[2];
		}
		// Shared static fields; the wheel listeners below update them as the wheels turn.
		Constants.mYear = year;
		Constants.mMonth = month;
		View view = getLayoutInflater().inflate(R.layout.common_time_layout, null);

		final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
		wvYear.setAdapter(new NumericWheelAdapter(Constants.START_YEAR,
				Constants.END_YEAR));
		wvYear.setCyclic(true);
		wvYear.setLabel(getString(R.string.time_year));
		// Index 0 of the year wheel is START_YEAR, so the index is the year minus START_YEAR.
		wvYear.setCurrentItem(year - Constants.START_YEAR);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setLabel(getString(R.string.time_month));
		wvMonth.setCurrentItem(month);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.day);
		wvDay.setCyclic(true);
		// month + 1 turns the 0-based index into the 1-based strings of the lists. For example,
		// index 1 gives "2", which is in neither list, so the February branch runs.
		if (list_big.contains(String.valueOf(month + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else { // February: leap year check
			// Gregorian leap rule: 2024 and 2000 get 29 days, while 1900 (divisible by 100 but not
			// 400) gets 28.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				wvDay.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				wvDay.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		wvDay.setLabel(getString(R.string.time_day));
		// The day wheel starts at 1, so day 15 is item 14.
		wvDay.setCurrentItem(day - 1);

		// Only the date is picked, so hours and minutes are hidden
		WheelView wvHours = (WheelView) view.findViewById(R.id.hour);
		wvHours.setVisibility(View.GONE);
		WheelView wvMins = (WheelView) view.findViewById(R.id.mins);
		wvMins.setVisibility(View.GONE);

		// Keep the day range in step with the chosen year and month
		OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + Constants.START_YEAR;
				Constants.mYear = year_num;
				if (list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little
						.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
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
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is 0-based; for example, index 1 gives month 2 and the leap
				// check on the current year.
				int month_num = newValue + 1;
				Constants.mMonth = month_num;
				Constants.mYear = wvYear.getCurrentItem() + Constants.START_YEAR;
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

		int textSize = (int) getResources().getDimension(R.dimen.font_size_13);
		// Text size is set through a public field on each wheel, not through a method.
		wvDay.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvYear.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// Builds yyyy-MM-dd from the three wheel indexes. For example, month index 2 and day index
		// 4 give "-03-05". The text goes into both the field and the label of the targeted date.
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String parten = "00";
				// The "00" pattern pads to two digits: 3 becomes "03" and 12 stays "12".
				DecimalFormat decimal = new DecimalFormat(parten);
				String dateText = new StringBuilder()
						.append(wvYear.getCurrentItem() + Constants.START_YEAR)
						.append("-").append(decimal.format(wvMonth.getCurrentItem() + 1))
						.append("-").append(decimal.format(wvDay.getCurrentItem() + 1))
						.toString();
				if (type == TYPE_TIME_START) {
					mStartStr = dateText;
					startTimeTxt.setText(dateText);
				} else if (type == TYPE_TIME_END) {
					mEndStr = dateText;
					endTimeTxt.setText(dateText);
				}
				mTimeDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mTimeDialog.dismiss();
			}
		});

		mTimeDialog.setContentView(view);
		mTimeDialog.show();
	}

	private void initData() {
		mStageItems = getResources().getStringArray(R.array.stage);
		mStateItems = getResources().getStringArray(R.array.status);
		// Defaults to -1 when the extra is absent, which falls to the default branch and leaves
		// the layout as inflated.
		type = getIntent().getByteExtra("type", (byte) -1);
		optType = getIntent().getStringExtra("optType");
		switch (type) {
		// Type 17 searches by subject with state and stage filters and no time range; the owner
		// edit field takes the subject.
		case 17:
			mStateItems= getResources().getStringArray(R.array.sta);
			ownerEditTxt.setHint(R.string.hint_search_name);
			timeLayout.setVisibility(View.GONE);
			ownerEditTxt.setVisibility(View.VISIBLE);
			ownerTxt.setVisibility(View.GONE);
			break;
		// Type 18 filters by owner and time range with state and stage hidden. The owner is typed
		// only on the all tab; on the my tab the current user's true name is shown read-only.
		case 18:
			ownerTxt.setHint(R.string.visit_search_owner_hint);
			mState_layout.setVisibility(View.GONE);
			mLevel_layout.setVisibility(View.GONE);
			if ("0".equals(optType)) {
				ownerEditTxt.setVisibility(View.VISIBLE);
				ownerTxt.setVisibility(View.GONE);
				ownerEditTxt.setText("");
			}else{
				ownerEditTxt.setVisibility(View.GONE);
				ownerTxt.setVisibility(View.VISIBLE);
				ownerTxt.setText(mEngine.getUser().getTrueName());
			}
			break;
		// Same filters as 18, but the hint goes on the edit field. The visibility set first is
		// overridden by the optType branch just below.
		case 19:
			ownerEditTxt.setHint(R.string.visit_search_owner_hint);
			mState_layout.setVisibility(View.GONE);
			mLevel_layout.setVisibility(View.GONE);
			ownerEditTxt.setVisibility(View.VISIBLE);
			ownerTxt.setVisibility(View.GONE);
			if ("0".equals(optType)) {
				ownerEditTxt.setVisibility(View.VISIBLE);
				ownerTxt.setVisibility(View.GONE);
				ownerEditTxt.setText("");
			}else{
				ownerEditTxt.setVisibility(View.GONE);
				ownerTxt.setVisibility(View.VISIBLE);
				ownerTxt.setText(mEngine.getUser().getTrueName());
			}
			break;
		default:
			break;
		}
		// The tab highlight follows optType; anything other than "0", including null, highlights
		// "my".
		if ("0".equals(optType)) {
			my.setBackgroundResource(R.drawable.tab_btn_left_bg);
			my.setTextColor(Color.BLACK);
			all.setBackgroundResource(R.drawable.btn_tab_press_right);
			all.setTextColor(Color.WHITE);
		}else{
			all.setBackgroundResource(R.drawable.tab_btn_right_bg);
			all.setTextColor(Color.BLACK);
			my.setBackgroundResource(R.drawable.btn_tab_press_left);
			my.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == returnBtn) {
			// RESULT_CANCELED tells the caller no search was made.
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == my) {
			optType = "1";
			my.setBackgroundResource(R.drawable.btn_tab_press_left);
			my.setTextColor(Color.WHITE);
			all.setBackgroundResource(R.drawable.tab_btn_right_bg);
			all.setTextColor(Color.BLACK);
			// For types 18 and 19 the my tab replaces the typed owner with the user's name. Type
			// 17 keeps its edit field, because that field holds the subject.
			if (type == 18
					|| type == 19) {
				ownerEditTxt.setVisibility(View.GONE);
				ownerTxt.setVisibility(View.VISIBLE);
				ownerTxt.setText(mEngine.getUser().getTrueName());
			}
		} else if (v == all) {
			optType = "0";
			my.setBackgroundResource(R.drawable.tab_btn_left_bg);
			my.setTextColor(Color.BLACK);
			all.setBackgroundResource(R.drawable.btn_tab_press_right);
			all.setTextColor(Color.WHITE);
			// Switching to all clears the owner field, so no owner filter is sent unless one is
			// typed.
			if (type == 18) {
				ownerEditTxt.setVisibility(View.VISIBLE);
				ownerTxt.setVisibility(View.GONE);
				ownerEditTxt.setHint(R.string.visit_search_owner_hint);
				ownerEditTxt.setText("");
			} else if (type == 19) {
				ownerEditTxt.setVisibility(View.VISIBLE);
				ownerTxt.setVisibility(View.GONE);
				ownerEditTxt.setHint(R.string.visit_search_owner_hint);
				ownerEditTxt.setText("");
			} 
		} else if (v == startTimeTxt) {
			showTimePicker(TYPE_TIME_START, R.string.ok_btn);
		} else if (v == endTimeTxt) {
			showTimePicker(TYPE_TIME_END, R.string.ok_btn);
		} else if (v == searchBtn) {
			loadIntent();
		} else if (v == levelTxt) {
			// Tapping an item stores its index at once. OK copies the label only when an item is
			// chosen, and cancel resets the label and the index to -1, so the result carries an
			// empty stage.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.linkman_select)
					.setSingleChoiceItems(mStageItems, mStagePosition,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mStagePosition = which;
								}
							})
					.setPositiveButton(R.string.ok_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mStagePosition > -1) {
										levelTxt.setText(mStageItems[mStagePosition]);
									}
								}
							})
					.setNegativeButton(R.string.cancel_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									levelTxt.setText(R.string.select_stage_title);
									mStagePosition = -1;
								}
							}).show();
		} else if (v == stateTxt) {
			// Same flow as the stage dialog, but for mStateItems and mStatePosition.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.linkman_select)
					.setSingleChoiceItems(mStateItems, mStatePosition,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mStatePosition = which;
								}
							})
					.setPositiveButton(R.string.ok_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mStatePosition > -1) {
										stateTxt.setText(mStateItems[mStatePosition]);
									}
								}
							})
					.setNegativeButton(R.string.cancel_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									stateTxt.setText(R.string.select_status_title);
									mStatePosition = -1;
								}
							}).show();

		}
	}

	/**
	 * loadIntent starts a new task only when isRunning reports the current one as not running, so
	 * repeated taps do not start a second task; cancelTask clears it.
	 */
	private LoadIntentTask mLoadIntentTask;

	/** Builds the search result intent and closes the screen */
	private void loadIntent() {
		if (!isRunning(mLoadIntentTask)) {
			mLoadIntentTask = new LoadIntentTask();
			mLoadIntentTask.execute();
		}
	}

	private void cancelTask() {
		if (isRunning(mLoadIntentTask)) {
			mLoadIntentTask.cancel(true);
			closeLoading();
			mLoadIntentTask = null;
		}
	}

	/**
	 * onPreExecute shows the loading indicator, doInBackground sets the result intent for the
	 * current type, and onPostExecute closes the indicator and finishes so the caller receives
	 * that result.
	 */
	private class LoadIntentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			switch (type) {
			case 17:
				String subject = ownerEditTxt.getText().toString();
				String state = stateTxt.getText().toString();
				String stage = levelTxt.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("subject", subject);
				// Stage is sent as a 1-based position (the second item, index 1, gives "2"), or ""
				// when nothing is chosen.
				if (stage != null && !"".equals(stage) && mStagePosition > -1) {
					intent.putExtra("stage", String.valueOf(mStagePosition+1));
				}else{
					intent.putExtra("stage", "");
				}
				// Same rule for state: the position + 1, or "" when none is chosen.
				if (state != null && !"".equals(state) && mStatePosition > -1) {
					intent.putExtra("state", String.valueOf(mStatePosition+1));
				} else {
					intent.putExtra("state", "");
				}
				intent.putExtra("optType", optType);
				setResult(RESULT_OK, intent);
				break;
			case 18:
			case 19:
				String owner;
				// In all mode the typed owner is sent, otherwise the read-only name. The dates are
				// the label texts, whatever the labels hold if no date was picked.
				if ("0".equals(optType)) {
					owner = ownerEditTxt.getText().toString();
				}else{
					owner = ownerTxt.getText().toString();
				}
				String startTime = startTimeTxt.getText().toString();
				String endTime = endTimeTxt.getText().toString();
				Intent i = new Intent();
				i.putExtra("owner", owner);
				i.putExtra("startTime", startTime);
				i.putExtra("endTime", endTime);
				i.putExtra("optType", optType);
				setResult(RESULT_OK, i);
				break;
			// No setResult call here, so finishing returns RESULT_CANCELED unless a result was set
			// earlier.
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the indicator before finish so the dialog does not outlive the activity.
			closeLoading();
			finish();
			super.onPostExecute(result);
		}

	}
}
