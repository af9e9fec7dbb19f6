/*
 * A ListView with a pull-down header and a tap-to-load footer. While a refresh listener is set and
 * the first row is visible, onTouchEvent turns the downward pull into a header state through
 * setState, and changeHeaderView draws that state. Releasing past the header height enters
 * REFRESHING and calls onRefresh; the owner must then call onRefreshComplete to hide the header
 * again. The footer appears only after addFooterView; while idle, a tap marks it loading and calls
 * OnLoadMore, and onLoadMoreComplete sets it back to idle or to its final state.
 */
package com.talrolia.ezgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * ListView that reloads when it is pulled down past its head (OnRefreshListener) and loads the
 * next page when its "more" footer is tapped (IOnLoadMoreListener).
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Header states; mState changes among them only through setState.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Footer states: tap for more, loading, nothing more. */
	private static final int LOAD_MORE_NORMAL = 0;
	private static final int LOAD_MORE_LOADING = 1;
	private static final int LOAD_MORE_OVER = 2;

	/** The pull is this many times longer than the move of the head. */
	private static final int RATIO = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Natural header height: a top padding of minus this hides the header, and a pull of this much
	 * arms a refresh.
	 */
	private int mHeadHeight;

	private View mLoadMoreView;
	private TextView mLoadMoreText;
	/**
	 * Lets addFooterView and removeFooterView act only when the footer is absent or present.
	 */
	private boolean mHasFooter;

	private int mState = DONE;
	private int mLoadMoreState = LOAD_MORE_NORMAL;
	/**
	 * mRecording is set once a gesture reaches the list's top; mStartY is where recording began,
	 * the zero of the pull.
	 */
	private boolean mRecording;
	private int mStartY;

	private OnRefreshListener mRefreshListener;
	private IOnLoadMoreListener mLoadMoreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured unconstrained before any layout, so its height is known for
		// hiding it above the list.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);

		mLoadMoreView = inflater.inflate(R.layout.pull_to_refresh_loadmore, null);
		mLoadMoreText = (TextView) mLoadMoreView.findViewById(R.id.load_more_tv);
		mLoadMoreView.findViewById(R.id.load_more_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an idle footer reacts, so taps while a page loads or after the last page do
				// not call OnLoadMore again.
				if (mLoadMoreListener != null && mLoadMoreState == LOAD_MORE_NORMAL) {
					updateLoadMoreViewState(LOAD_MORE_LOADING);
					mLoadMoreListener.OnLoadMore();
				}
			}
		});
		// Draws the initial DONE state.
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// If the list reaches its first row during the gesture, recording starts here and
				// the pull is measured from this point.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mState != REFRESHING && mRecording) {
					// With a 60 px header, a move of 180 px gives pull 60 and arms
					// RELEASE_TO_REFRESH; 90 px gives 30, PULL_TO_REFRESH; a move up gives DONE.
					int pull = (y - mStartY) / RATIO;
					if (pull >= mHeadHeight) {
						setState(RELEASE_TO_REFRESH);
					} else if (pull > 0) {
						setState(PULL_TO_REFRESH);
					} else {
						setState(DONE);
					}
					// The header slides down with the pull: pull 30 of a 60 px header gives top
					// padding -30; in DONE changeHeaderView has already hidden it.
					if (mState != DONE) {
						mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release short of the header height only hides it again; only an armed release
				// starts a refresh.
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				mRecording = false;
				break;
			}
		}
		// Every event still reaches the ListView, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		// Redraws only on a real change, so repeated moves within one state do not reset the
		// header each time.
		if (mState != state) {
			mState = state;
			changeHeaderView();
		}
	}

	private void changeHeaderView() {
		switch (mState) {
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// While refreshing the header stays fully shown, whatever the pull was.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	/** The refresh has ended; the head hides again. */
	public void onRefreshComplete() {
		// Back to DONE, which hides the header; nothing happens when the state already was DONE.
		setState(DONE);
	}

	/** The refresh has ended; the head tells when (text such as "updated at ..."). */
	public void onRefreshComplete(String lastUpdated) {
		mLastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/** A page has loaded; isOver tells that there is nothing more to load. */
	public void onLoadMoreComplete(boolean isOver) {
		updateLoadMoreViewState(isOver ? LOAD_MORE_OVER : LOAD_MORE_NORMAL);
	}

	/** 0 tap for more, 1 loading, 2 nothing more. */
	public void updateLoadMoreViewState(int state) {
		// The value is stored as given: any value but 1 or 2 shows the idle text, while the footer
		// tap reacts only to 0.
		mLoadMoreState = state;
		switch (state) {
		case LOAD_MORE_LOADING:
			mLoadMoreText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case LOAD_MORE_OVER:
			mLoadMoreText.setText(R.string.refresh_view_foot_over);
			break;
		default:
			mLoadMoreText.setText(R.string.refresh_view_foot_normal);
			break;
		}
	}

	/** Shows the "more" footer. */
	public void addFooterView() {
		if (!mHasFooter) {
			// Added as not selectable, as the header is.
			addFooterView(mLoadMoreView, null, false);
			mHasFooter = true;
		}
	}

	/** Hides the "more" footer. */
	public void removeFooterView() {
		if (mHasFooter) {
			removeFooterView(mLoadMoreView);
			mHasFooter = false;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}
}
