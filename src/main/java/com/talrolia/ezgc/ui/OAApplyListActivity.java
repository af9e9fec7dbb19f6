/*
 * Shows a paged list of workflow items for one selected business type and opens a detail screen
 * when a row is tapped. onCreate builds the views, adds the footer and then reads the intent
 * extras and starts InitApplyListTask. The task fetches the items between start and end in the
 * background. Back on the UI thread, pageDispose moves start and end to the next page and
 * refreshUI hands the accumulated list to the adapter. Further pages are requested by clicking the
 * footer or when scrolling stops at the last row. A detail screen that returns result 1 makes this
 * screen finish with result 1 too.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.OAAdapter;
import com.talrolia.ezgc.model.PendingBiz;

import java.util.ArrayList;
import java.util.List;

public class OAApplyListActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private RelativeLayout mCommon_head;
	private Button mBack_btn;
	private RelativeLayout mSearchBar;
	private ListView mOA_listView;
	private TextView mTitle_tv;
	private int type;
	private long mBussTypeId;
	private String[] mTitle_array;
	private boolean mGetMore;
	private List<PendingBiz> mWorkFlows;
	
	private OAAdapter adapter;
	
	private InitApplyListTask mInitApplyListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initMoreText adds its footer to mOA_listView, which initView creates,
		// and initData sets the title on mTitle_tv and starts the first fetch.
		initView();
		initMoreText();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUI(this.mContext);
		// Each known UI type picks matching title and back button colours; any other value leaves
		// the layout defaults.
		switch (this.setUIType()) {
		case 0:
			mTitle_tv.setTextColor(getResources().getColor(R.color.white));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mTitle_tv.setTextColor(getResources().getColor(R.color.black));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBack_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitle_tv.setTextColor(getResources().getColor(R.color.white));
			mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBack_btn.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}
	
	private void initData(){
		// Read as a byte extra and widened to int, so a missing extra gives -1.
		type = this.getIntent().getByteExtra("OA_TYPE", (byte)-1);
		mSelectId = this.getIntent().getIntExtra("selected_index",-1);
		mBussTypeId = this.getIntent().getLongExtra("selected_bussid",-1);

		// Each of the seven known ids picks one entry of the applyClass string array, for example
		// 40001005 shows entry 0. Any other id leaves the title unchanged, and the task and the
		// row click handler also ignore it, so nothing is loaded.
		switch (mSelectId) {
		case 40001000:
			mTitle_tv.setText(mTitle_array[1]);
		break;
		case 40001002:
			mTitle_tv.setText(mTitle_array[4]);
		break;
		case 40001003:
			mTitle_tv.setText(mTitle_array[5]);
		break;
		case 40001004:
			mTitle_tv.setText(mTitle_array[2]);
		break;
		case 40001005:
			mTitle_tv.setText(mTitle_array[0]);
		break;
		case 40001007:
			mTitle_tv.setText(mTitle_array[3]);
		break;
		case 40001011:
			mTitle_tv.setText(mTitle_array[6]);
		break;
		default:
		break;
		}
		
		adapter = new OAAdapter(mContext,type);
		mOA_listView.setAdapter(adapter);
		mOA_listView.setOnScrollListener(this);
		mOA_listView.setOnItemClickListener(onItemClick);
		getInitHrList();
	}
	
	private void initView() {
		setContentView(R.layout.oa_list_content);
		mTitle_array = getResources().getStringArray(R.array.applyClass);
		mOA_listView = (ListView) findViewById(R.id.oa_list_view);
		mCommon_head = (RelativeLayout) findViewById(R.id.common_head);
		mCommon_head.setVisibility(View.VISIBLE);
		mTitle_tv = (TextView) findViewById(R.id.tv_title);
		mSearchBar = (RelativeLayout) findViewById(R.id.search_bar);
		mSearchBar.setVisibility(View.GONE);
		mBack_btn = (Button) findViewById(R.id.btn_return);
		mBack_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getInitHrList(){
		// Skips the request while a fetch is still in progress, so repeated footer clicks or
		// scroll triggers during loading start only one task.
		if (!isRunning(mInitApplyListTask)) {
			mInitApplyListTask = new InitApplyListTask();
			mInitApplyListTask.execute();
		}
	}
	
	private class InitApplyListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (	
					mSelectId == 40001005 ||
					mSelectId == 40001004 ||
					mSelectId == 40001000 ||
					mSelectId == 40001007 ||
					mSelectId == 40001002 ||
					mSelectId == 40001011 ||
					mSelectId == 40001003
				) {
				// A non-zero start means a later page: the new items are appended to a copy of the
				// earlier ones and the field then points at the combined list. A start of 0
				// replaces the list with the first page.
				if (start != 0) {
					List<PendingBiz> more = new ArrayList<PendingBiz>(mWorkFlows);
					more.addAll(mEngine.getWorkFlows(mBussTypeId, start, end));
					mWorkFlows = more;
				}else{
					mWorkFlows = mEngine.getWorkFlows(mBussTypeId, start, end);
				}
				mEngine.setLeaveFlows(mWorkFlows);
			}
			
			return null;
		}

		protected void onPostExecute(Void result) {
			closeLoading();
			// Results are shown only when checkLoginState returns true.
			if (checkLoginState() ) {
				if ( 
						mSelectId == 40001005 ||
						mSelectId == 40001004 ||
						mSelectId == 40001000 ||
						mSelectId == 40001007 ||
						mSelectId == 40001002 ||
						mSelectId == 40001011 ||
						mSelectId == 40001003
					) {
					int tempsize;
					if (mWorkFlows == null) {
						tempsize = 0;
					}else{
						tempsize = mWorkFlows.size();
					}	
					// An empty result shows the no-match toast and keeps the current list and
					// footer unchanged.
					if(tempsize == 0){
						showToast(R.string.not_match, mContext);
					} else {
						// The total is taken from the first item's count. For example, a first
						// page of 20 items with a count of 45 calls pageDispose(20, 45).
						sum = mWorkFlows.get(0).getCount();
						pageDispose(tempsize,sum);
						refreshUI();
					}
				}
			}
		}
	}
	private void removeMoreBtn() {
		// The footer is detected by finding its moreText view inside the list, so it is never
		// added twice or removed when absent.
		TextView moreText = (TextView) mOA_listView.findViewById(R.id.moreText);
		if (moreText != null) {
			mOA_listView.removeFooterView(mMoreLayout);
		}
	}
	
	private void addMoreBtn() {
		TextView moreText = (TextView) mOA_listView.findViewById(R.id.moreText);
		if (moreText == null) {
			mOA_listView.addFooterView(mMoreLayout);	
		}
	}
	
	private void initMoreText(){
		mMoreLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more,null);
		mMoreText = (TextView)mMoreLayout.findViewById(R.id.moreLoading);
		mOA_listView.addFooterView(mMoreLayout);
	}
	
	// Sets up the next page range (at most 20 more items) and the "more" footer.
	private void pageDispose(int size, int sum) {
		addMoreBtn();
		// size is the number of items loaded so far. With sum 45: size 20 gives start 20 and end
		// 40 (25 remain, capped at 20), then size 40 gives start 40 and end 45, then size 45 is
		// not below sum and the footer is removed.
		if (sum > size) {
			start = size;
			int getMore;
			getMore = sum - size;
			if(getMore > 20){
				end = size + 20;
			}else {
				end = size+getMore;
			}
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			// The listener is replaced on each page. A click swaps the text for the loading
			// animation and requests the range just computed.
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					getInitHrList();
				}
			});
		}else{
			removeMoreBtn();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every row launch uses request code 0, so a result of 1 from any detail screen is passed
		// on to this screen's caller.
		if(requestCode == 0 && resultCode == 1){
			setResult(1);
			finish();
		}
	}
	
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){  
		// The row position is sent with the id; the target screen depends on the id. 40001000 and
		// 40001007 share ReimbursementActivity, 40001002 and 40001011 share
		// PersonnelGeneralActivity, and 40001004 and 40001005 share OAApplicationDetailActivity.
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			switch (mSelectId) {
			case 40001000:
				Intent summItent = new Intent(mContext, ReimbursementActivity.class);
				summItent.putExtra("selected_index", mSelectId);
				summItent.putExtra("position", position);
				OAApplyListActivity.this.startActivityForResult(summItent,0); 
				break;
			case 40001002:
			case 40001011:
				Intent tranItent = new Intent(mContext, PersonnelGeneralActivity.class);
				tranItent.putExtra("selected_index", mSelectId);
				tranItent.putExtra("position", position);
				OAApplyListActivity.this.startActivityForResult(tranItent,0); 
				break;
			case 40001003:
				Intent afterSalesItent = new Intent(mContext, ApplyAfterSaleActivity.class);
				afterSalesItent.putExtra("selected_index", mSelectId);
				afterSalesItent.putExtra("position", position);
				OAApplyListActivity.this.startActivityForResult(afterSalesItent,0); 
				break;
			case 40001004:
				Intent attenItent = new Intent(mContext, OAApplicationDetailActivity.class);
				attenItent.putExtra("selected_index", mSelectId);
				attenItent.putExtra("position", position);
				OAApplyListActivity.this.startActivityForResult(attenItent,0);
				break;
			case 40001005:
				Intent hrItent = new Intent(mContext, OAApplicationDetailActivity.class);
				
				hrItent.putExtra("selected_index", mSelectId);
				hrItent.putExtra("position", position);
				OAApplyListActivity.this.startActivityForResult(hrItent,0); 
				break;
			case 40001007:
				Intent reiItent = new Intent(mContext, ReimbursementActivity.class);
				reiItent.putExtra("selected_index", mSelectId);
		    	reiItent.putExtra("position", position);
		    	OAApplyListActivity.this.startActivityForResult(reiItent,0); 
				break;
			default:
				break;
			}
		}  
    };
    
	private void refreshUI() {
		adapter.setType(type);
		adapter.setData(mWorkFlows);
		adapter.notifyDataSetChanged();
	}
	
	private int mTotalCount = -1;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mGetMore = false;
		// This is true when the last visible row is the last item the list holds, footer included.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			mGetMore = true;
		}
		mTotalCount = totalItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mGetMore){
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Loads more only if the server total exceeds the rows shown without footers. For
				// example, 40 items plus 1 footer gives 41 - 1 = 40, which is below 45, so it
				// loads; otherwise the footer is dropped.
				if(view.getLastVisiblePosition() == view.getCount() - 1 && sum > mTotalCount - mOA_listView.getFooterViewsCount()){
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					getInitHrList();
				}else if(mMoreLayout != null){
					mOA_listView.removeFooterView(mMoreLayout);
				}
			}
		}
	}
	
	/**
	 * The first fetch asks for items 0 to 20; pageDispose advances both values after each page.
	 */
	protected int start = 0;
	
	protected int end = 20;
	
	
	/**
	 * Total item count reported by the server; it stays 0 until a non-empty page arrives.
	 */
	private int sum = 0;
     
}
