package com.talrolia.ezgc.widget;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PreferencesUtil;

/**
 * Base of the tab screens (CRM, OA, dial pad, store inspection). It sets the tab layout of the
 * screen, runs the activity of each tab inside itself (results of the activities that a tab
 * starts go back to that tab) and adds the TabItem indicators.
 */
public class TabActivity extends ActivityGroup {

	public PopupWindow mPopupwindow;
	public View vPopupWindow;

	/** CRM: customers, opportunities, visit plans, visit records, check-in. */
	protected TabHost getCrmTabHost() {
		return setTabView(R.layout.tab_view_crm);
	}

	/** Dial pad and OA. */
	protected TabHost getDialTabHost() {
		return setTabView(R.layout.dial_tabview);
	}

	/** Store inspection. */
	protected TabHost getXunDianTabHost() {
		return setTabView(R.layout.fmcg_tab_view_xundian);
	}

	private TabHost setTabView(int layoutResId) {
		setContentView(layoutResId);
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		return tabHost;
	}

	/**
	 * Adds a tab whose tag and label is tag, with the item's icons (normal, selected) and the
	 * activity that the intent starts.
	 */
	protected void addTabSpec(TabHost tabHost, String tag, int[] icons,
			Intent intent, TabItem tabItem) {
		tabItem.setIcons(icons);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabItem)
				.setContent(intent));
	}

	/** The theme: 0 black, 1 white, 2 blue (pref "setUI_id" of the user's config). */
	public int setUIType(Context context) {
		PreferencesUtil preferences = PreferencesUtil.getInstance(context);
		preferences.openXML(Constants.markId, "config");
		return (int) preferences.getLong("setUI_id", Constants.SETUITYPEID);
	}

	/** Header of the screen (its home button too) in the colours of the theme. */
	public void setUI(Context context) {
		RelativeLayout head = (RelativeLayout) ((Activity) context).findViewById(R.id.common_head);
		TextView title = (TextView) ((Activity) context).findViewById(R.id.chat_name);
		ImageButton home = (ImageButton) ((Activity) context).findViewById(R.id.home_btn);
		switch (setUIType(context)) {
		case 0:
			setHead(head, title, home, R.drawable.top, R.color.white, R.drawable.ico_home);
			break;
		case 1:
			setHead(head, title, home, R.drawable.top_white, R.color.black, R.drawable.ico_home_white);
			break;
		case 2:
			setHead(head, title, home, R.drawable.top_blue, R.color.white, R.drawable.ico_home_blue);
			break;
		}
	}

	private void setHead(RelativeLayout head, TextView title, ImageButton home, int background, int textColor, int homeIcon) {
		if (head != null) {
			head.setBackgroundResource(background);
		}
		if (title != null) {
			title.setTextColor(getResources().getColor(textColor));
		}
		if (home != null) {
			home.setBackgroundResource(R.drawable.ic_home_bg);
			home.setImageResource(homeIcon);
		}
	}

	/** Pop-up of the layout below v (or in the middle of the screen); replaces the last one. */
	public void showPopWindow(int ResId, View v, int xoff, int yoff, boolean isCenter) {
		vPopupWindow = LayoutInflater.from(this).inflate(ResId, null, true);
		mPopupwindow = new PopupWindow(vPopupWindow,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setFocusable(true);
		mPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		if (!isCenter) {
			mPopupwindow.showAsDropDown(v, xoff, yoff);
		} else {
			mPopupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	public void showPopWindow(int ResId, View v, int xoff, int yoff) {
		showPopWindow(ResId, v, xoff, yoff, false);
	}
}
