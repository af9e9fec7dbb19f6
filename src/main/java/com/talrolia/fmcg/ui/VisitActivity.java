/*
 * Shows the signed-in user's visit plan list with a header date, an avatar and a done/remaining
 * counter, and lets a tap on the "add visit" row call a listener taken from XunDianActivity.
 * onCreate builds views, then wires data and the adapter. onResume and refreshUI each reload the
 * list and the done count from FmcgDBUtils, redraw the hint and counter, and install a fresh
 * adapter. refreshUI is the hook that VisitTabActivity.iRefreshUI exposes.
 */
package com.talrolia.fmcg.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.fmcg.adapter.VisitAdapter;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  拜访计划
 */
public class VisitActivity extends BaseActivity implements VisitTabActivity.iRefreshUI {

	private ListView mListView;
	private View mHintView;
	private ImageView mHead;
	private TextView mTime, mCountTextView;
	/**
	 * Replaced, not refilled, by getVisitList, so any adapter built on an earlier list keeps
	 * showing stale rows.
	 */
	private List<VisitInfo> mData = new ArrayList<VisitInfo>();
	private User mUser;
	public static final SimpleDateFormat longdateformatter = new SimpleDateFormat(
			"yyyy-MM-dd");
	private VisitAdapter mAdapter;
	/**
	 * Number of visits already done for Constants.userId; used as the left side of the
	 * "done/remaining" counter.
	 */
	private int mDoneVisitCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which uses mTime and mListView.
		initView();
		initData();
		initHintView();
		
		mAddVisitListener = XunDianActivity.AddVisitListener;
	}
	
	
	private void initData() {
		mContext = this;
		mUser = mEngine.getUser();	
		Handler handler = new Handler();
		// Posting to a Handler created here runs mThread's run() on this thread after onCreate
		// returns, by which point mUser is set.
		handler.post(mThread);

		SharedPreferences sp = getSharedPreferences("silktalk_file_data",
				MODE_PRIVATE);
		// Date key is per user and group, e.g. "sysTime.alice.12"; when the key is absent the
		// current device time is shown.
		String timekey = "sysTime." + sp.getString("username", "") + "."
				+ sp.getString("groupno", "");
		long time = sp.getLong(timekey, System.currentTimeMillis());
		mTime.setText(longdateformatter.format(time));
		mAdapter = new VisitAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int type = mAdapter.getItemViewType(position);
				// view type 0 is the "add visit" item
				if (type == 0) {
					
					if (mAddVisitListener != null) {
						mAddVisitListener.clickListener();
					}
						
				}
			}
		});
	}
	
	/**
	 * 获取拜访计划列表
	 */
	private void getVisitList() {
		FmcgDBUtils fmcgDB = FmcgDBUtils.getInstance(this);
		mData = fmcgDB.selectAllVisitInfos(Constants.userId);
		mDoneVisitCount = fmcgDB.getCountDoneVisit(Constants.userId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "巡店计划(1-12-1)");
		getVisitList();
		initHintView();
		initCountView();
		// A new adapter is needed because getVisitList swapped mData for a different list object.
		mAdapter = new VisitAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);

	}

	private void initView() {
		setContentView(R.layout.fmcg_visit);
		mListView = (ListView) findViewById(R.id.lv_data);
		mHintView = findViewById(R.id.ll_hint);
		mHead = (ImageView) findViewById(R.id.iv_head);
		mTime = (TextView) findViewById(R.id.tv_time);
		mCountTextView = (TextView) findViewById(R.id.tv_count);
	}

	private void initCountView() {
		// count ends as the first positive getInspected() in list order, or the last item's value
		// (0 if the list is empty) when none is positive.
		long count = 0;
		int size = mData.size();
		for (int i = 0; i < size; i++) {
			count = mData.get(i).getInspected();
			if (count > 0) {
				break;
			}
		}
		
		// Remaining is clamped at zero: inspected 5 and done 2 shows "2/3", while done 6 shows
		// "6/0".
		if (count - mDoneVisitCount < 0) {
			count = 0;
		} else {
			count -= mDoneVisitCount;
		}

		String strCount = mDoneVisitCount + "/" + count;
		int index = strCount.indexOf("/");
		if (index > 0) {
			SpannableStringBuilder style = new SpannableStringBuilder(strCount);
			// Only the done count before the slash gets black 16dp styling; the remaining part
			// keeps the view's default look.
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.black)),
					0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(16, true), 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCountTextView.setText(style);
		}
	}
	
	private void initHintView() {
		if (mData != null && mData.size() > 0) {
			mHintView.setVisibility(View.GONE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the avatar into mHead; it skips silently when the view, user or engine is null.
	 */
	Thread mThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			if (mHead != null && mUser != null && mEngine != null) {
				AsyncImageLoader.getInstance().loadPortraits(mHead, mEngine,
						mUser.getUserId(), Constants.COMPANY_ID,
						ImageUtil.getPhotoURL(mUser.getPhoto()), true);
			}
		}
	});
	
	public interface onAddVisitListener {
		public void clickListener();
	}
	
	private onAddVisitListener mAddVisitListener;

	public static final int VISITREQUESTCODE = 1;
	public static final int ADDREQUESTCODE = 0;
	public static final int FAILEREQUESTCODE = 2;

	@Override
	public void refreshUI() {
		// Does nothing until initView has run, so an early call cannot touch missing views.
		if (mListView != null) {
			getVisitList();
			initHintView();
			initCountView();
			mAdapter = new VisitAdapter(mContext, mData);
			mListView.setAdapter(mAdapter);
		}
	}
}
