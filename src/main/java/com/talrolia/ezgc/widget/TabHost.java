package com.talrolia.ezgc.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.talrolia.ezgc.R;

/**
 * Tab container of the tab screens: a TabWidget (id tabs) of TabItem indicators above a
 * FrameLayout (id tabcontent) that shows the window of the current tab's activity. The tag of
 * a tab is its label, which TabItem compares with getCurrentTabTag().
 */
public class TabHost extends FrameLayout {

	private TabWidget mTabWidget;
	private FrameLayout mTabContent;
	private List<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
	private int mCurrentTab = -1;
	private View mCurrentView;
	private LocalActivityManager mLocalActivityManager;
	private OnTabChangeListener mOnTabChangeListener;

	public TabHost(Context context) {
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Finds the tab row and the content frame; activities of the tabs run in the given manager.
	 */
	public void setup(LocalActivityManager activityGroup) {
		mLocalActivityManager = activityGroup;
		mTabWidget = (TabWidget) findViewById(R.id.tabs);
		mTabContent = (FrameLayout) findViewById(R.id.tabcontent);
		mTabWidget.setTabSelectionListener(new TabWidget.OnTabSelectionChanged() {
			@Override
			public void onTabSelectionChanged(int tabIndex, boolean clicked) {
				setCurrentTab(tabIndex);
				if (clicked) {
					mTabContent.requestFocus(View.FOCUS_FORWARD);
				}
			}
		});
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	/** The label string of the resource is the tag. */
	public TabSpec newTabSpec(int tagResId) {
		return new TabSpec(getContext().getString(tagResId));
	}

	public void addTab(TabSpec tabSpec) {
		mTabWidget.addIndicator(tabSpec.mIndicator);
		mTabSpecs.add(tabSpec);
		if (mCurrentTab == -1) {
			setCurrentTab(0);
		}
	}

	public void clearAllTabs() {
		mTabWidget.removeAllViews();
		mTabContent.removeAllViews();
		mTabSpecs.clear();
		mCurrentTab = -1;
		mCurrentView = null;
		requestLayout();
		invalidate();
	}

	public TabWidget getTabWidget() {
		return mTabWidget;
	}

	public FrameLayout getTabContent() {
		return mTabContent;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public String getCurrentTabTag() {
		if (mCurrentTab >= 0 && mCurrentTab < mTabSpecs.size()) {
			return mTabSpecs.get(mCurrentTab).mTag;
		}
		return null;
	}

	public void setCurrentTabByTag(String tag) {
		for (int i = 0; i < mTabSpecs.size(); i++) {
			if (mTabSpecs.get(i).mTag.equals(tag)) {
				setCurrentTab(i);
				return;
			}
		}
	}

	public void setCurrentTab(int index) {
		if (index < 0 || index >= mTabSpecs.size() || index == mCurrentTab) {
			return;
		}
		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		mCurrentTab = index;
		TabSpec spec = mTabSpecs.get(index);
		Window window = mLocalActivityManager.startActivity(spec.mTag, spec.mIntent);
		View view = window != null ? window.getDecorView() : null;
		if (view != null) {
			if (view.getParent() == null) {
				mTabContent.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			view.setVisibility(View.VISIBLE);
		}
		mCurrentView = view;
		// The indicators redraw, so the current one shows its selected state.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			mTabWidget.getChildAt(i).invalidate();
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(spec.mTag);
		}
	}

	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	/** Replaces the default handling of a picked tab (switch to it). */
	public void setOnTabSelectionChanged(TabWidget.OnTabSelectionChanged l) {
		mTabWidget.setTabSelectionListener(l);
	}

	public interface OnTabChangeListener {
		void onTabChanged(String tabId);
	}

	/**
	 * A tab: its tag, the view that stands for it in the tab row, and the activity it shows.
	 */
	public class TabSpec {
		private String mTag;
		private View mIndicator;
		private Intent mIntent;

		private TabSpec(String tag) {
			mTag = tag;
		}

		public TabSpec setIndicator(View view) {
			mIndicator = view;
			return this;
		}

		public TabSpec setContent(Intent intent) {
			mIntent = intent;
			return this;
		}
	}
}
