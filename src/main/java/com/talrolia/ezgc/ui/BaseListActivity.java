/*
 * Base screen for a single list: it sets the shared list layout, finds the list and its
 * @id/item_text title, and adds a "more" footer row inflated from list_more. The protected sum,
 * start and end fields hold the total count and the current paging window, 0 to 20 by default, for
 * subclasses.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * 多个界面需要公共的显示，需要在子类的xml中添加TextView:@id/item_text
 */
public class BaseListActivity extends BaseActivity {
	protected ListView mBaseListView;
	protected TextView mTitleText;
	protected LinearLayout mMoreLayout;
	protected TextView mMoreText;
	// 分页，第几页到第几页即end-start
	protected int sum = 0;
	protected int start = 0;
	protected int end = 20;
	protected String[] mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before initMoreText, since the footer is attached to it.
		initView();
		initData();

		initMoreText();
	}

	private void initView() {
		setContentView(R.layout.base_list_view);
		mBaseListView = (ListView) findViewById(R.id.base_list_view);
		mTitleText = (TextView) findViewById(R.id.item_text);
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
	 * Inflates a fresh, separate footer each call; unlike mMoreLayout it is not added to any list.
	 */
	protected LinearLayout getMoreText() {
		return (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);

	}
}
