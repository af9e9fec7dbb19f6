/*
 * Hosts two child activities as tabs, one for finding and checking a shop and one for the
 * added-shop history. The "DefultTab" extra decides which tab is added first. While the activity
 * lives, a receiver for the "101" action can switch the shown tab. onActivityResult forwards
 * results to the shown child when it implements OnTabActivityResultListener.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.talrolia.ezgc.R;

/**
 * ClassName: AddShopInfoTabActivity
 * 
 * @Description: 添加店面
 * 
 **/
public class AddShopInfoTabActivity extends TabActivity {

	private Context mContext;
	private TabHost tab;
	private String defultTab = null;
	private String TAG_FINDCHECKSHOP = "findandcheck";
	private String TAG_ADDSHOPLIST = "list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null, which gives the find-and-check tab first.
		defultTab = getIntent().getStringExtra("DefultTab");
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		registerBoradcastReceiver();
	}

	// 添加 tab
	private void initView() {
		setContentView(R.layout.fmcg_addshop_tab);
		tab = getTabHost();
		// The tab added first is the one TabHost shows first, so only the order of the two addTab
		// calls differs between the branches.
		if (TAG_ADDSHOPLIST.equals(defultTab)) {
			tab.addTab(tab
					.newTabSpec(TAG_ADDSHOPLIST)
					.setIndicator(TAG_ADDSHOPLIST)
					.setContent(
							new Intent(mContext, AddedShopHistoryActivity.class)));
			tab.addTab(tab
					.newTabSpec(TAG_FINDCHECKSHOP)
					.setIndicator(TAG_FINDCHECKSHOP)
					.setContent(
							new Intent(mContext, FindAndCheckShopActivity.class)));
		} else {
			tab.addTab(tab
					.newTabSpec(TAG_FINDCHECKSHOP)
					.setIndicator(TAG_FINDCHECKSHOP)
					.setContent(
							new Intent(mContext, FindAndCheckShopActivity.class)));
			tab.addTab(tab
					.newTabSpec(TAG_ADDSHOPLIST)
					.setIndicator(TAG_ADDSHOPLIST)
					.setContent(
							new Intent(mContext, AddedShopHistoryActivity.class)));
		}
	}

	/**
	 * 
	 * @Function AddShopInfoTabActivity.registerBoradcastReceiver
	 * @Description 注册自定义广播：此广播用来切换标签页
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("101");

		// Registered in onCreate and unregistered in onDestroy, so tab switching works only while
		// this activity exists.
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This local shadows the field and does not change it. The match below ignores case,
			// unlike the check in onCreate, and any other or missing value selects find-and-check.
			String defultTab = intent.getStringExtra("DefultTab");
			if (TAG_ADDSHOPLIST.equalsIgnoreCase(defultTab)) {
				tab.setCurrentTabByTag(TAG_ADDSHOPLIST);
			} else {
				tab.setCurrentTabByTag(TAG_FINDCHECKSHOP);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Child tab activities implement this to receive results that arrive at the host.
	 */
	public interface OnTabActivityResultListener {
		/**
		 * @param requestCode
		 *            requestcode
		 * @param resultCode
		 *            resultcode
		 * @param data
		 *            data
		 */
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the child currently shown gets the result, and super still runs afterwards.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
