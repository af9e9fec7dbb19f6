/*
 * Hosts five work tabs inside a TabActivity: a report tab backed by WorkReportActivity and four
 * list tabs backed by OAListActivity, each sent an OA_TYPE byte from mOA_TYPE by tab position.
 * onCreate registers the activity in Constants.oaActivity. It then runs initData before initView,
 * because loadTab reads mContext and tabArrayStr. The report tab is left out when both permission
 * flags at NEW_PERMISSIONS[11] and [12] are "0", and mNoReportTab then shifts on-screen positions
 * by one. A tab change listener sets the title, switch button and analytics event per tab, and the
 * switch button flips the report between its two modes through the static reportActivity.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.widget.TabActivity;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.ezgc.widget.TabItem;

public class OAActivity extends TabActivity {
	private TabHost tabHost;
	private Context mContext;

	private Button change_btn;

	private TextView titleTxt;

	private Button mBack_btn;

	// 返回到主页的按钮
	private ImageButton mHome_btn;

	/**
	 * Shared with the report tab and read here only after a null check, since it may not be set
	 * yet.
	 */
	public static WorkReportActivity reportActivity;

	private String[] tabArrayStr;

	private ImageView mNewNoticeImg;
	private boolean isMidea;
	/**
	 * Indexed by tab position i in loadTab, so it needs one entry per row of array_drawable.
	 */
	private byte mOA_TYPE[] = { 35, 36, 37, 38, 39 };
	/** True when the report tab is left out, so tab positions start at the notices. */
	private boolean mNoReportTab;

	// 普通主题
	private int array_drawable[][] = { Constants.mReport_icon,
			Constants.mAnnouncement_icon,
			new int[] { R.drawable.navi_documents, R.drawable.navi_documents_red },
			Constants.mApplication_icon,
			Constants.mStates_icon };
	
	/**
	 * Same row order as array_drawable; used when setUIType returns 1.
	 */
	private int array_drawable_white[][] = { Constants.mReport_icon_white,
			Constants.mAnnouncement_icon_white,
			new int[] { R.drawable.navi_documents_white, R.drawable.navi_documents_red_white },
			Constants.mApplication_icon_white, Constants.mStates_icon_white };
	
	/**
	 * Same row order as array_drawable; used when setUIType returns 2.
	 */
	private int array_drawable_blue[][] = { Constants.mReport_icon_blue,
			Constants.mAnnouncement_icon_blue,
			new int[] { R.drawable.navi_documents_blue, R.drawable.navi_documents_red_blue },
			Constants.mApplication_icon_blue, Constants.mStates_icon_blue };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.oaActivity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initData must come first, since initView's loadTab uses mContext and tabArrayStr.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this, "工作流(1-3)");
		// Restyles the switch button on every resume for the current theme; a value outside 0 to 2
		// leaves its style unchanged.
		switch (setUIType(mContext)) {
		case 0:
			change_btn.setBackgroundResource(R.drawable.title_btn);
			change_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			change_btn.setBackgroundResource(R.drawable.title_btn_white);
			change_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			change_btn.setBackgroundResource(R.drawable.title_btn_blue);
			change_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	private void initView() {
		tabHost = getDialTabHost();
		// Runs loadTab for all five positions, but position 0 may add no tab.
		for (int i = 0; i < array_drawable.length; i++) {
			loadTab(i);
		}
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		change_btn = (Button) findViewById(R.id.attendance_btn);
		change_btn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.chat_name);
		titleTxt.setVisibility(View.VISIBLE);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		mBack_btn.setVisibility(View.GONE);

		mHome_btn = (ImageButton) findViewById(R.id.home_btn);
		mHome_btn.setVisibility(View.VISIBLE);
		mHome_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mNewNoticeImg = (ImageView) findViewById(R.id.new_notice_prompt_img);
		
		TalkEngine mEngine = TalkEngine.getInstance(mContext);
		// Marks pending notices; the mark is hidden again when the notice tab is opened.
		if (mEngine.getmNoticeNum() > 0) {
			mNewNoticeImg.setVisibility(View.VISIBLE);
		}
		TabHost.OnTabChangeListener tabChange = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				String[] arrayTitle = getResources().getStringArray(
						R.array.oa_tab);
				// Maps the on-screen tab to its logical case; with the report tab left out,
				// on-screen tab 0 is the notices, so 0 + 1 selects case 1.
				int currentTabId = tabHost.getCurrentTab() + (mNoReportTab ? 1 : 0);

				switch (currentTabId) {
				case 0:
					Mofang.onEvent((OAActivity) mContext, "daily_report(1-3)");
					if (reportActivity != null) {
						if (reportActivity.type == WorkReportActivity.TYPE_READING) {
							change_btn
									.setText(R.string.work_report_type_my);
							titleTxt.setText(R.string.check_work_report);
						} else if (reportActivity.type == WorkReportActivity.TYPE_MY) {
							change_btn
									.setText(R.string.work_report_type_reading);
							titleTxt.setText(R.string.work_report);
						}
						// The switch button shows only while permission flag [12][1] is "1".
						if (Constants.NEW_PERMISSIONS[12][1]
								.equals("1")) {
							change_btn.setVisibility(View.VISIBLE);
						} else {
							change_btn.setVisibility(View.GONE);
						}
					}
					break;
				case 1:
					Mofang.onEvent((OAActivity) mContext, "announcement(1-3)");
					titleTxt.setText(arrayTitle[1]);
					change_btn.setVisibility(View.GONE);
					PreferencesUtil preferences = PreferencesUtil
							.getInstance(mContext);
					preferences.openXML(Constants.markId, "config");
					// Stores the current time as the moment notices were last viewed, in the
					// "config" file opened for Constants.markId.
					preferences.putString("oa_beigintime",
							DateUtil.getDateTime());
					mNewNoticeImg.setVisibility(View.GONE);
					break;
				case 2:
					Mofang.onEvent((OAActivity) mContext, "document(1-3)");
					titleTxt.setText(arrayTitle[2]);
					change_btn.setVisibility(View.GONE);
					break;
				case 3:
					Mofang.onEvent((OAActivity) mContext, "application(1-3)");
					titleTxt.setText(arrayTitle[3]);
					change_btn.setVisibility(View.GONE);
					break;
				case 4:
					Mofang.onEvent((OAActivity) mContext, "status(1-3)");
					titleTxt.setText(arrayTitle[4]);
					change_btn.setVisibility(View.GONE);
					break;
				}
				// The click listener is replaced on each tab change, and only case 0 acts on a
				// click; other tabs ignore it.
				change_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int currentTabId = tabHost.getCurrentTab() + (mNoReportTab ? 1 : 0);
						switch (currentTabId) {
						case 0:
							if (reportActivity != null) {
								if (reportActivity.type == WorkReportActivity.TYPE_READING) {
									// Sets the new mode first, then calls changeWorkReportType so
									// the report reloads in that mode; the button then names the
									// other mode.
									reportActivity.type = WorkReportActivity.TYPE_MY;
									change_btn
											.setText(R.string.work_report_type_reading);
									titleTxt.setText(R.string.work_report);
									if (reportActivity != null) {
										reportActivity.changeWorkReportType();
									}
								} else if (reportActivity.type == WorkReportActivity.TYPE_MY) {
									Mofang.onEvent((OAActivity) mContext, "review(1-3-1)");
									reportActivity.type = WorkReportActivity.TYPE_READING;
									change_btn
											.setText(R.string.work_report_type_my);
									titleTxt.setText(R.string.check_work_report);
									if (reportActivity != null) {
										reportActivity.changeWorkReportType();
									}
								}
							}
							break;
						}
					}
				});
			}
		};
		tabHost.setOnTabChangedListener(tabChange);
		// The first tab was shown by addTab, before this listener was set: its title and switch
		// button come from it once here.
		tabChange.onTabChanged(null);
		// Opens on the notice tab: position 1 normally, or 0 when the report tab was left out.
		if (isMidea) {
			tabHost.setCurrentTab(mNoReportTab ? 0 : 1);
		}
	}

	private void initData() {
		mContext = this;
		tabArrayStr = getResources().getStringArray(R.array.oa_tab);
		isMidea = getIntent().getBooleanExtra("isMidea", false);
	}

	private void loadTab(int i) {
		Intent intent = null;
		if (i == 0) {
			// Returns before any tab is added, so every later tab shifts one position left, which
			// mNoReportTab records.
			if (Constants.NEW_PERMISSIONS[11][1].equals("0")
					&& Constants.NEW_PERMISSIONS[12][1]
							.equals("0")) {
				mNoReportTab = true;
				return;
			}
			intent = new Intent(this, WorkReportActivity.class);
			// Gives the report activity a reference back to this host.
			WorkReportActivity.oaactivity = this;
		} else {
			intent = new Intent(this, OAListActivity.class);
		}

		if (i == 2) {
			// The document tab's list gets query parameters 3 and an empty string.
			intent.putExtra(Constants.DOC_QUERY_PARAM[0], 3);
			intent.putExtra(Constants.DOC_QUERY_PARAM[1], "");
		}
		intent.putExtra("OA_TYPE", mOA_TYPE[i]);
		TabItem mTabItem = new TabItem(this, tabHost, tabArrayStr[i]);
		
		// A theme value outside 0 to 2 adds no tab for this position, which would shift the
		// positions of later tabs.
		switch (setUIType(mContext)) {
		case 0:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable[i], intent,
					mTabItem);
			break;
		case 1:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable_white[i], intent,
					mTabItem);
			break;
		case 2:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable_blue[i], intent,
					mTabItem);
			break;
		}
		
	}

}
