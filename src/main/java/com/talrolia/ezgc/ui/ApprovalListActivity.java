/*
 * Lists pending approval items, or for selected id 400040035 the persons of an SMS apply task,
 * paged through a "more" footer. onCreate inflates the views, attaches the footer, sets the title
 * from the selected id, and starts one of two AsyncTasks. Each page is appended to mPendList or
 * mSmmPerson. pageDispose then computes the next mStart/mEnd window and shows or removes the
 * footer. A footer click, or scrolling to the end and stopping, runs initTask again with that
 * window. Tapping an item stores it in the engine and opens ApprovalDetailActivity for a result;
 * result code 1 removes that row.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ApprovalListAdapter;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SmmPerson;
import com.talrolia.ezgc.ui.view.ApprovalListItemView;
import com.talrolia.ezgc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListActivity extends BaseActivity implements AbsListView.OnScrollListener 
{
	/**
	 * The last clicked row; its getPid supplies pId.
	 */
	private ApprovalListItemView mApprovaListItemView;
	
	private Button mBack_btn;
	private ImageButton mDownBtn;
	private TextView mTitle_text;
	private InitDocTask mInitDocTask;
	private SmsApplyPersonListTask mSmsApplyPersonListTask;
	private ListView mListView;
	/**
	 * Pages of pending items accumulated so far; item click and result handling index into it by
	 * row position.
	 */
	private List<PendingBiz> mPendList;
	/**
	 * Pages of persons accumulated in SMS-list mode.
	 */
	private List<SmmPerson> mSmmPerson;
	private ApprovalListAdapter mApprovalListAdapter;
	private int mSelectId;
	/**
	 * The server's total count, compared with the loaded count to decide whether more pages exist.
	 */
	protected int sum = 0;
	/**
	 * The ListView row count from the last onScroll, including the footer.
	 */
	private int mTotalCount = -1;
	/**
	 * True when the last onScroll saw the final row on screen.
	 */
	private boolean mGetMore;
	private String mTitle;
	private String[] title_array; // 列表主题名称列表
	
	private int pId;
	/**
	 * Stays -1 until a row is clicked; onActivityResult later removes this position.
	 */
	private int mPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView so mListView exists, and before initData's setAdapter, since older
		// Android versions only accept footers before an adapter is set.
		initMoreText();
		initData();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setUI(mContext);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a running InitDocTask so its results are not applied after destruction.
		cancelTask();
	}
	
	private void initView() {
		setContentView(R.layout.approval_listview);
		mListView = (ListView) findViewById(R.id.common_list_view);
		mDownBtn = (ImageButton) findViewById(R.id.down_btn);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		mTitle_text = (TextView) findViewById(R.id.chat_name);

		// 关闭float按钮
		mDownBtn.setVisibility(View.GONE);
		// 绑定事件
		mListView.setOnItemClickListener(itemClick);
		mListView.setOnScrollListener(this);
		mBack_btn.setOnClickListener(click);
	}

	private void initData() {
		// The first request starts at row 1; mEnd keeps its inherited value for that request.
		mStart = 1;
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		mApprovalListAdapter = new ApprovalListAdapter(mContext, mSelectId);
		mListView.setAdapter(mApprovalListAdapter);

		// 装载集合
		mPendList = new ArrayList<PendingBiz>();

		title_array = getResources().getStringArray(R.array.taskMenu);

		initTitle();
		initTask();
	}

	private void initTitle() {
		// Maps each known selected id to an index in the taskMenu array, and records a Mofang
		// event for some of them. Unknown ids leave mTitle null, so the header is blank.
		switch (mSelectId) {
		case 40001002:
			Mofang.onEvent((ApprovalListActivity)mContext, "hr(1-10)");
			mTitle = title_array[3];
			break;
		case 40001005:
			Mofang.onEvent((ApprovalListActivity)mContext, "leave(1-10)");
			mTitle = title_array[1];
			break;
		case 40001004:
			Mofang.onEvent((ApprovalListActivity)mContext, "trip(1-10)");
			mTitle = title_array[2];
			break;
		case 40001006:
			Mofang.onEvent((ApprovalListActivity)mContext, "resignation(1-10)");
			mTitle = title_array[4];
			break;
		case 40001000:
			Mofang.onEvent((ApprovalListActivity)mContext, "expense(1-10)");
			mTitle = title_array[5];
			break;
		case 40001007:
			Mofang.onEvent((ApprovalListActivity)mContext, "reimbursement(1-10)");
			mTitle = title_array[6];
			break;
		case 40001008:
			Mofang.onEvent((ApprovalListActivity)mContext, "message(1-10)");
			mTitle = title_array[7];
			break;
		case 40001012:
			mTitle = title_array[8];
			break;
		case 40001010:
			mTitle = title_array[9];
			break;
		case 40001009:
			mTitle = title_array[10];
			break;
		case 40001003:
			mTitle = title_array[11];
			break;
		case 40001011:
			Mofang.onEvent((ApprovalListActivity)mContext, "document(1-10)");
			mTitle = title_array[0];
			break;
		case 400040035:
		    mTitle = getString(R.string.title_sms_person_list);
		    break;
		default:
			break;
		}
		
		mTitle_text.setText(mTitle);
	}

	private void initTask() {
		// Also called for each later page through getMoreData; the request reuses whatever
		// mStart/mEnd pageDispose left.
		switch (mSelectId) {
		case 400040035:
		    if (!isRunning(mSmsApplyPersonListTask)) {
                // Rows in this mode are persons, while itemClick reads mPendList, so clicks are
                // disabled.
                mListView.setOnItemClickListener(null); // 去除Item的点击事件
                mSmsApplyPersonListTask = new SmsApplyPersonListTask();
                mSmsApplyPersonListTask.execute();
            }   
		    break;
		default:
		    if (!isRunning(mInitDocTask)) {
	            mInitDocTask = new InitDocTask();
	            mInitDocTask.execute();
	        }
		    break;
		}
	}
	
	/**
	 * 加载数据线程
	 *
	 */
	private class SmsApplyPersonListTask extends AsyncTask<Void, Void, List<SmmPerson>>{

        @Override
        protected void onPreExecute() 
        {
            show2Loading(this, mContext);
        }
        
        @Override
        public List<SmmPerson> doInBackground(Void... params) 
        {
            // Defaults to 0 when the caller sent no taskId.
            int taskId = getIntent().getIntExtra("taskId", 0);
            
            // The first page replaces the list; later pages append to it.
            if (mStart == 1) 
            {
                mSmmPerson = mEngine.getSmsApplyPersonList(taskId, mStart, mEnd);
            } 
            else
            {
                // Later pages are appended, and the adapter always receives the whole accumulated
                // list. A failed page (null) adds nothing.
                List<SmmPerson> more = mEngine.getSmsApplyPersonList(taskId, mStart, mEnd);
                if (more != null)
                {
                    mSmmPerson.addAll(more);
                }
            }
            
            return mSmmPerson;
        }

        @Override
        public void onPostExecute(List<SmmPerson> result) 
        {
            close2Loading();
            
            if (!checkLoginState()) 
            {
                return;
            }
            
            if (result != null && result.size() != 0) 
            {
                // The total is taken from the count carried on the first person record.
                sum = result.get(0).getCount();
                int itemCount = result.size();
                
                pageDispose(itemCount, sum);
                
                //刷新界面显示
                mApprovalListAdapter.setData(result);
                mApprovalListAdapter.notifyDataSetChanged();
            }
            else
            {
                showToast(R.string.not_match, mContext);
            }
        }
	}
	
	/**
	 * 加载数据线程
	 *
	 */
	private class InitDocTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			show2Loading(this, mContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This class only sets mStart to 1 or item+1, so each page appends to mPendList.
				// Exceptions are swallowed, and showTaskList decides from whatever the list holds.
				if (mStart != 0) {
					mPendList.addAll(mEngine
							.getPendingBizList(mStart, mEnd));
				} else {
					mPendList = mEngine
							.getPendingBizList(mStart, mEnd);
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			close2Loading();
			showTaskList();
		}

	}

	/**
	 * Re-runs the current task using the window prepared by pageDispose.
	 */
	private void getMoreData() {
		initTask();
	}

	private void refulshUI() {
		mApprovalListAdapter.setData(mPendList);
		mApprovalListAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty or null list closes the screen; this also happens after the last row is approved
	 * away. Otherwise the total is re-read from the engine before paging and redrawing.
	 */
	private void showTaskList() {
		if (!checkLoginState()) {
			return;
		}

		int item;
		if (mPendList == null) {
			item = 0;
		} else {
			item = mPendList.size();
		}

		if (item > 0) {
			sum = mEngine.getTaskTotalCount();
			pageDispose(item, sum);
			refulshUI();
		} else {
			finish();
		}
	}

	/**
	 * For example, item 20 and sum 45 give mStart 21; the 25 remaining rows exceed 20, so mEnd
	 * becomes 40. The next call with item 40 gives mStart 41 and mEnd 45. Once item equals sum,
	 * the footer is removed.
	 */
	private void pageDispose(int item, int sum) {
		// Re-attaches the footer in case an earlier page removed it.
		addMoreBtn();
		if (sum > item) {
			mStart = item + 1;
			int temp = sum - item;
			if (temp > 20) {
				mEnd = item + 20;
			} else {
				mEnd = item + temp;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					getMoreData();
				}
			});
		} else {
			if (mMoreLayout != null) {
				mListView.removeFooterView(mMoreLayout);
			}
		}
	}

	private void initMoreText() {
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mListView.addFooterView(mMoreLayout);
	}

	private void addMoreBtn() {
		TextView text = (TextView) mListView.findViewById(R.id.moreText);
		// When the footer's text view is not found in the list, the footer is treated as detached
		// and added again.
		if (CommonUtil.isEmpty(text)) {
			mListView.addFooterView(mMoreLayout);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mGetMore = false;
		// The end is reached when the visible rows reach the last row the list reports.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mGetMore = true;
		}

		mTotalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mGetMore
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			// Loads more only when the last row is visible at rest and the total exceeds the row
			// count. For example, 20 items plus the footer give 21 rows, and sum 45 triggers a
			// load. Otherwise the footer is dropped.
			if ((view.getLastVisiblePosition() == view.getCount() - 1)
					&& (sum > mTotalCount)) {
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				getMoreData();
			} else {
				if (mMoreLayout != null) {
					mListView.removeFooterView(mMoreLayout);
				}
			}
		}
	}

	private void taskItemClick() {
		Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
		// The detail screen receives the same id and title, plus the process id in a bundle.
		intent.putExtra("selected_index", mSelectId);
		intent.putExtra("selected_name", mTitle);

		// 设置流程ID
		Bundle bundle = new Bundle();
		bundle.putInt("pId", pId);
		intent.putExtras(bundle);

		// Request code 0 is matched in onActivityResult.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			mApprovaListItemView = (ApprovalListItemView) arg1;
			// The process id comes from the row view, not from mPendList.
			pId = (int) mApprovaListItemView.getPid();
			mPosition = position;
			PendingBiz tmpPendingBiz = mPendList.get(mPosition);
			// Stores the clicked item in the engine as the current pending item before the detail
			// screen opens.
			mEngine.setPendingBiz(tmpPendingBiz);
			taskItemClick();
		}
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBack_btn) {
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the detail screen removes the handled row, lowers the engine total by
		// one, and redraws.
		if (requestCode == 0 && resultCode == 1) {
			mPendList.remove(mPosition);
			mEngine.setTotalCount(sum - 1);
			showTaskList();
		}
	}

	private void cancelTask() {
		// Only InitDocTask is cancelled here, and only while it is running; cancel(true) may
		// interrupt its background work.
		if (mInitDocTask != null
				&& mInitDocTask.getStatus() == AsyncTask.Status.RUNNING) {
			mInitDocTask.cancel(true);
			mInitDocTask = null;
		}
	}
}
