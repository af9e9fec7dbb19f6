/*
 * Hosts InterestListActivity and SignInHistoryActivity as two embedded tabs, and the
 * "defaultCheck" extra decides which one is added first. A broadcast with action "005" switches
 * between the tabs according to Constants.catages_flag[4]. Activity results that reach this host
 * are forwarded to whichever embedded activity is current, but only if it implements
 * OnTabActivityResultListener. The receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public class SignInTapActivity extends TabActivity {
	private TabHost tab;
	private String TAG_HISTORY = "history";
	private String TAG_LIST = "list";
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 其他activity启动后，处理方式
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the embedded activity shown at this moment receives the forwarded result; the other
		// tab never sees it.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();

		if (subActivity instanceof OnTabActivityResultListener) 
		{
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	} 
	public interface OnTabActivityResultListener {
		public void onTabActivityResult(final int requestCode, final int resultCode, Intent data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initData() {
		mContext = this;
		registerBoradcastReceiver();
	}
	private void initView() {
		setContentView(R.layout.sign_in);
		// When true, the interest list tab is added first; otherwise the history tab comes first.
		final boolean defaultCheck = getIntent().getBooleanExtra("defaultCheck", false);
		tab = getTabHost();
		if(defaultCheck){
			tab.addTab(tab
					.newTabSpec(TAG_LIST)
					.setIndicator("list")
					.setContent(
							new Intent(mContext,
									InterestListActivity.class)));
			tab.addTab(tab
					.newTabSpec(TAG_HISTORY)
					.setIndicator("history")
					.setContent(
							new Intent(mContext,
									SignInHistoryActivity.class)));
		}else{
			tab.addTab(tab
					.newTabSpec(TAG_HISTORY)
					.setIndicator("history")
					.setContent(
							new Intent(mContext,
									SignInHistoryActivity.class)));
			tab.addTab(tab
					.newTabSpec(TAG_LIST)
					.setIndicator("list")
					.setContent(
							new Intent(mContext,
									InterestListActivity.class)));
		}

	}
	private void registerBoradcastReceiver(){
		   IntentFilter myIntentFilter = new IntentFilter();
		   myIntentFilter.addAction("005");   
		   //注册broadcast receiver
		   registerReceiver(mBroadcastReceiver, myIntentFilter);
		 }
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Index 4 of the shared flag array selects the list tab when set, and the history tab
			// otherwise.
			if(Constants.catages_flag[4]){
				tab.setCurrentTabByTag(TAG_LIST);
			}else{
				tab.setCurrentTabByTag(TAG_HISTORY);
			}
		}
	};
}
