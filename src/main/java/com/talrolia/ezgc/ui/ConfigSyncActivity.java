/*
 * Settings screen for the sync cycle, with a row that starts a manual sync. initView opens a
 * PreferencesUtil file keyed by Constants.markId and "config", reads the stored cycle code and
 * ticks the matching box. Tapping a cycle row ticks exactly that box and stores 1, 2, 3 or 0.
 * Tapping the update row starts SyncService, unless Constants.sIsBackgroudSync is set, in which
 * case a toast is shown instead. This class only stores the cycle code and starts no schedule
 * itself.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.service.SyncService;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class ConfigSyncActivity extends BaseActivity {
	
	public final static String TAG = ConfigSyncActivity.class.getSimpleName();
	private Button mBackButton;
	private TextView mTitle;
	private ImageButton mDownButton;
	
	private LinearLayout mUpdateLayout;
	
	private LinearLayout mEveryDayLayout;
	private LinearLayout mEveryWeekLayout;
	private LinearLayout mEveryMonthLayout;
	private LinearLayout mDisableLayout;
	
	private CheckBox mEveryDayCheck;
	private CheckBox mEveryWeekCheck;
	private CheckBox mEveryMonthCheck;
	private CheckBox mDisableCheck;
	/**
	 * Opened in initView and used again by syncClickListener, so it is set before any row can be
	 * clicked.
	 */
	private PreferencesUtil mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.config_sync_update);
		
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mDownButton = (ImageButton) findViewById(R.id.down_btn);
		mDownButton.setVisibility(View.GONE);
		
		mBackButton.setOnClickListener(onClickListener);
		
		mUpdateLayout = (LinearLayout) findViewById(R.id.update);
		// The update row shares the back button's listener, which tells the two apart by object
		// identity rather than by id.
		mUpdateLayout.setOnClickListener(onClickListener);
		
		mEveryDayLayout = (LinearLayout) findViewById(R.id.every_day);
		mEveryWeekLayout = (LinearLayout) findViewById(R.id.every_week);
		mEveryMonthLayout = (LinearLayout) findViewById(R.id.every_month);
		mDisableLayout = (LinearLayout) findViewById(R.id.disable);
		
		mEveryDayCheck = (CheckBox) findViewById(R.id.every_day_check);
		mEveryWeekCheck = (CheckBox) findViewById(R.id.every_week_check);
		mEveryMonthCheck = (CheckBox) findViewById(R.id.every_month_check);
		mDisableCheck = (CheckBox) findViewById(R.id.disable_check);
		
		mEveryDayLayout.setOnClickListener(syncClickListener);
		mEveryWeekLayout.setOnClickListener(syncClickListener);
		mEveryMonthLayout.setOnClickListener(syncClickListener);
		mDisableLayout.setOnClickListener(syncClickListener);
		mPref = PreferencesUtil.getInstance(mContext).openXML(Constants.markId, "config");
		// 1: every day, 2: every week, 3: every month, otherwise disabled
		int cycle = mPref.getInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 1);
		if(cycle == 1) {
			mEveryDayCheck.setChecked(true);
		} else if (cycle == 2) {
			mEveryWeekCheck.setChecked(true);
		} else if (cycle == 3) {
			mEveryMonthCheck.setChecked(true);
		} else {
			mDisableCheck.setChecked(true);
		}
	}

	private void initData() {
		mContext = this;
		mTitle.setText(R.string.setting_sync_update);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			if (v == mBackButton) {
				finish();
			} else if (v == mUpdateLayout){
				// While the flag is set, no second service start is issued; the toast tells the
				// user a sync is already running.
				if (Constants.sIsBackgroudSync) {
					Toast.makeText(mContext, R.string.toast_syncing, Toast.LENGTH_LONG).show();
				} else {
					// 启动SyncService执行同步
					Intent intent = new Intent (mContext, SyncService.class);
					startService(intent);
				}
			}
		}
	};

	/**
	 * 
	 * 功能：setting listener
	 */
	View.OnClickListener syncClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Every case sets all four boxes, so exactly one stays ticked and matches the single
			// code stored; a click from an unlisted id changes nothing.
			switch (v.getId()) {
			case R.id.every_day:
				mEveryDayCheck.setChecked(true);
				mEveryWeekCheck.setChecked(false);
				mEveryMonthCheck.setChecked(false);
				mDisableCheck.setChecked(false);
				mPref.putInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 1);
				break;
			case R.id.every_week:
				mEveryDayCheck.setChecked(false);
				mEveryWeekCheck.setChecked(true);
				mEveryMonthCheck.setChecked(false);
				mDisableCheck.setChecked(false);
				mPref.putInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 2);
				break;
			case R.id.every_month:
				mEveryDayCheck.setChecked(false);
				mEveryWeekCheck.setChecked(false);
				mEveryMonthCheck.setChecked(true);
				mDisableCheck.setChecked(false);
				mPref.putInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 3);
				break;
			case R.id.disable:
				mEveryDayCheck.setChecked(false);
				mEveryWeekCheck.setChecked(false);
				mEveryMonthCheck.setChecked(false);
				mDisableCheck.setChecked(true);
				// 0 stands for disabled here; initView reads it back through its else branch.
				mPref.putInt(Constants.SHARED_PREFERENCES_SYNC_CYCLE, 0);
				break;
			default:
				break;
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
