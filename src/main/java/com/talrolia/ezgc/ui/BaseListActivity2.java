/*
 * Base screen for paged lists: it sets the list_view layout, finds the fixed
 * @id/common_list_layout area and the @id/common_list list, and attaches a "more" footer inflated
 * from list_more. The sum, start and end fields hold the total count and the current window, 0 to
 * 20 by default, which positionMove shifts as a whole.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * 多个界面需要公共的显示，如果标题和内容在一个不可滚动的LinearLayout，需要在子类的xml中添加LinearLayout:@id/common_list_layout
 * 内容在ListView中，需要添加ListView:@id/common_list
 */
public class BaseListActivity2 extends BaseActivity {
	protected ListView mBaseListView;
	protected LinearLayout mLayout;
	protected LinearLayout mMoreLayout;
	protected TextView mMoreText;
	protected int sum = 0;
	protected int start = 0;
	protected int end = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		initView();
		initData();
		// Runs after initView because the footer is added to mBaseListView, which initView looks
		// up.
		initMoreText();
	}

	private void initView() {
		setContentView(R.layout.list_view);
		mLayout = (LinearLayout) findViewById(R.id.common_list_layout);
		mBaseListView = (ListView) findViewById(R.id.common_list);
	}

	private void initData() {
		mContext = this;
	}

	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mBaseListView.addFooterView(mMoreLayout);
	}

	/**
	 * Each call inflates a new layout that is not attached to the list.
	 */
	protected LinearLayout getMoreText() {
		return (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);

	}

	/**
	 * Moves both window bounds by the same amount, so the window size stays fixed; with start 0,
	 * end 20 and difference 20 it becomes 20 to 40.
	 */
	protected void positionMove(int difference) {
		start += difference;
		end += difference;
	}
}
