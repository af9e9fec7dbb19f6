/*
 * Adds load-on-scroll paging on top of BaseListActivity2: onScroll notes whether the last row is
 * in view and the item count, and when scrolling stops there with more items on the server,
 * loadMore is called. pageDispose sets up the first window after the initial load and wires the
 * footer for tap-to-load. Subclasses implement loadMore and call showLoading and closeLoading
 * around it; while a keyword is set, scrolling triggers no load.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * 分页列表基类，滚动到列表底部或点击更多时加载下一页
 */
public abstract class BaseListOnScrollActivity extends BaseListActivity2
		implements AbsListView.OnScrollListener {
	protected String mKeyword;
	// 翻页时，判断view加载到底部
	private boolean mGetMore;
	// 列表当前的条目总数
	private int mTotalCount = -1;
	private AnimationDrawable anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseListView.setOnScrollListener(this);
	}

	// 由于是分页,首次进入时,判断总条数与当前条数
	protected void pageDispose(int item, int sum) {
		addMoreBtn();
		// 首次进入
		if (sum > item) {
			// 起始位置=(当前页码)条数+1
			start = item + 1;
			int temp = 0;
			temp = sum - item;
			if (temp > 20) {
				end = item + 20;
			} else {
				end = item + temp;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			mMoreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					// The loading animation is set as the text background here so that showLoading
					// can find it as an AnimationDrawable and start it.
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadMore();
				}
			});
			// The next page is requested right away, without waiting for a tap or scroll.
			loadMore();
		} else {
			if (mMoreLayout != null) {
				mBaseListView.removeFooterView(mMoreLayout);
			}

		}
	}

	/**
	 * The footer is added only when no moreText view is found in the list.
	 */
	private void addMoreBtn() {
		TextView text = (TextView) mBaseListView.findViewById(R.id.moreText);
		if (CommonUtil.isEmpty(text)) {
			mBaseListView.addFooterView(mMoreLayout);

		}

	}

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mGetMore = false;
		// 滑动到最底部
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mGetMore = true;
		} else {
			mGetMore = false;
		}
		// Kept so that onScrollStateChanged can compare the server total with the rows now loaded;
		// this count includes header and footer rows.
		mTotalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops at the bottom, so one fling does not fire several
		// requests.
		if (mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 最底部
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// 总条数大于已加载的条数
				if (sum > mTotalCount) {
					// 是否搜索接口
					if (StringUtil.isEmpty(mKeyword)) {
						mMoreText.setText("");
						mMoreText.setBackgroundResource(R.anim.anim_loading);
						loadMore();
					}
				}
			} else {
				if (mMoreLayout != null) {
					mBaseListView.removeFooterView(mMoreLayout);
				}
			}

		}
	}

	// 加载数据
	protected abstract void loadMore();

	/**
	 * The first page (start 0) and keyword searches use a dialog, while later pages animate the
	 * footer instead; anim is kept so closeLoading can stop it.
	 */
	protected void showLoading(Context context, AsyncTask<?, ?, ?> task) {
		if (start != 0) {
			if (StringUtil.isNotEmpty(mKeyword)) {
				showLoadingDialog(R.string.loading, context, task);
			} else {
				// 在底部加载点动画
				if (mMoreLayout != null) {
					Drawable background = mMoreText.getBackground();
					anim = (AnimationDrawable) background;
					if (anim != null) {
						anim.start();
					}
				}
			}
		} else {
			showLoadingDialog(R.string.loading, context, task);
		}
	}

	@Override
	public void closeLoading() {

		// Mirrors showLoading: the footer animation is stopped whenever one was started, and the
		// dialog is closed for the first page or a keyword search.
		if (start != 0) {
			if (StringUtil.isNotEmpty(mKeyword)) {
				closeLoadingDialog();
			}
			if (mMoreLayout != null && anim != null) {
				anim.stop();
			}
		} else {
			closeLoadingDialog();
		}
	}
}
