/*
 * Lists client companies loaded from mEngine page by page, filters them by keyword on demand, and
 * on a row tap hands that company to mEngine and closes. CompanyQueryTask replaces the list when
 * mStart is 0 and appends to it otherwise. pageDispose then sets mStart and mEnd and shows or
 * removes the "more" footer. Further pages load when the footer is tapped or when scrolling stops
 * at the bottom while rows remain. Typing only records mKeyword; the search button runs
 * LoadSearchTask, which filters mCompanyList into the adapter. onPause cancels running tasks, and
 * onResume reloads if a query was cancelled.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.CompanyListAdapter;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.ui.view.CompanyItemView;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	客户公司列表
 */
public class ChangeCompanyActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	//返回按钮
	private Button mBack_btn;
	
	//标题
	private TextView mTitleName;
	
	//收起列表按钮
	private ImageButton mDown_btn;
	
	//标题栏清空搜索文本框按钮
	private ImageView mClose_btn;
	
	//搜索按钮
	private Button mSearch_btn;
	
	//输入框
	private EditText mEditText;
	
	//公司列表
	private ListView mCompany_listView;
	
	//公司总数
	protected int sum =0 ;
	
	//数据集合
	private List<ClientCompany> mCompanyList;
	
	//加载数据线程
	private CompanyQueryTask mCompanyQueryTask;
	
	//搜索工具类
	private SearchUtil mSearchUtil;
	
	//加载搜索数据线程
	private LoadSearchTask mLoadSearchTask;
	
	//适配器
	private CompanyListAdapter mCompanyListAdapter;
	
	//搜索后的数据
	private List<ClientCompany> mResultList;
	/**
	 * Latest search result handed to the adapter.
	 */
	private List<ClientCompany> mTempList;
	/**
	 * Receives a copy of the elements of each search result in LoadSearchTask.onPostExecute.
	 */
	private List<ClientCompany> mSaveList;
	
	//无数据提示布局
	private View mHintView;
	
	//是否滚动到底部
	private boolean mGetMore;
	
	//总条数
	private int mTotalCount = -1;
	
	//暂停时取消了查询，恢复时重新加载
	private boolean mReloadOnResume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initMoreText adds the footer before initData sets the adapter; on older Android versions
		// a ListView accepts footers only before setAdapter.
		initMoreText();
		initData();
	}

	protected void onDestroy() {
		if(mMoreLayout != null){
			mCompany_listView.removeFooterView(mMoreLayout);
		}
		super.onDestroy();
	};
	
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		// Reloads only when onPause cancelled a running query, and clears the flag so it reloads
		// once.
		if(mReloadOnResume){
			mReloadOnResume = false;
			getCompanyData();
		}
	}
	
	protected void onPause() {
		cancelTask();
		super.onPause();
	};
	
	/**
	 * 初始化view
	 */
	private void initView(){
		
		setContentView(R.layout.change_company);
		mCompany_listView = (ListView)findViewById(R.id.company_list_view);
		
		mBack_btn = (Button)findViewById(R.id.back_btn);
		mDown_btn = (ImageButton)findViewById(R.id.down_btn);
		mClose_btn = (ImageView)findViewById(R.id.client_clear_btn);
		mEditText = (EditText)findViewById(R.id.serach_edittext);
		mEditText.setHint(R.string.client_search_hint);
		mDown_btn.setVisibility(View.GONE);
		mTitleName = (TextView)findViewById(R.id.chat_name);
		mSearch_btn = (Button)findViewById(R.id.search_btn);

		mTitleName.setText(R.string.crm_hint_object);

		mBack_btn.setOnClickListener(click);
		
		mClose_btn.setOnClickListener(click);
		
		mSearch_btn.setOnClickListener(click);
		mCompany_listView.setOnItemClickListener(onItemClick);
		mHintView = findViewById(R.id.hint_layout);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData(){
		mSearchUtil = new SearchUtil();
		mCompanyList = new ArrayList<ClientCompany>();
		mResultList = new ArrayList<ClientCompany>();
		mTempList = new ArrayList<ClientCompany>();
		mSaveList = new ArrayList<ClientCompany>();
		mCompanyListAdapter = new CompanyListAdapter(this);
		mCompany_listView.setAdapter(mCompanyListAdapter);
		mCompany_listView.setOnScrollListener(this);
		getCompanyData();
		searchClient();
	}
	
	private void initMoreText(){
		mMoreLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.list_more, null);
		mMoreText = (TextView)mMoreLayout.findViewById(R.id.moreLoading);
		mCompany_listView.addFooterView(mMoreLayout);
		
	}
	
	/**
	 * 搜索公司
	 */
	private void searchClient()
	{
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only stores the keyword and toggles the clear button; filtering waits for the
				// search button.
				mKeyword = s.toString();
				if(mKeyword.length() > 0)
				{
					mClose_btn.setVisibility(View.VISIBLE);
				}else{
					mClose_btn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}
	
/**
 * Sets the next page range from the loaded count and the total. For example, 20 loaded of 45 gives
 * mStart 20 and mEnd 40. Then 40 of 45 gives mEnd 45, and 45 of 45 removes the footer. A non-zero
 * mStart makes the next query append.
 */
private void pageDispose(int item,int sum){
		
		// Restores the footer first, in case a scroll or an earlier page removed it.
		addMoreBtn();	

		
		if(sum > item){
			
			mStart = item;
			int temp = sum - item;
			
			if(temp > 20){
				mEnd = item+20;
			}else{
				mEnd = item+temp;
			}
			
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(R.string.clickMore);
			mMoreText.setBackgroundResource(0);
			
			// Each call installs a fresh listener on the footer, replacing the previous one.
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					loadMore();
				
				}
			});
		}else{
			if(mMoreLayout != null){
				mCompany_listView.removeFooterView(mMoreLayout);		
			}
		}
	}
	
	private void addMoreBtn(){
		TextView text = (TextView)mCompany_listView.findViewById(R.id.moreText);
		// The footer is added back only when no view with id moreText is found inside the list.
		if(CommonUtil.isEmpty(text)){

			
			mCompany_listView.addFooterView(mMoreLayout);

		}
	}
	
	/**
	 * 加载更多时运行线程
	 */
	
	private void loadMore()
	{
		
		getCompanyData();
		
	}
	
	/**
	 * 加载公司数据
	 */
	private void getCompanyData()
	{
		// A load requested while one is running is dropped, so repeated footer taps or scrolls do
		// not stack queries.
		if(!isRunning(mCompanyQueryTask))
		{
			mCompanyQueryTask = new CompanyQueryTask();
			mCompanyQueryTask.execute();
		}
	}
	
	/**
	 * 执行搜索线程
	 */
	private void loadsearchTask()
	{
		// A search button press while a search is running is ignored and does not run again
		// afterwards.
		if(mLoadSearchTask == null || mLoadSearchTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mLoadSearchTask = new LoadSearchTask();
			mLoadSearchTask.execute();
		}
	}
	
	/**
	 * 注册监听
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.back_btn:
					finish();
					break;
				
				case R.id.client_clear_btn:
					mEditText.setText("");
					break;
				case R.id.search_btn:
					loadsearchTask();
					break;
			}
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Acts only once scrolling stops and onScroll has seen the last row on screen.
		if(mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// mTotalCount counts list rows including the footer, so 20 companies plus the footer
			// give 21. More rows load only while sum is above the company rows and the last row
			// is visible; otherwise the footer is removed.
			if(view.getLastVisiblePosition() == (view.getCount() - 1) && sum > mTotalCount - mCompany_listView.getFooterViewsCount())
			{
				mMoreText.setText("");
				mMoreText.setBackgroundResource(R.anim.anim_loading);
				loadMore();
			}else
			{
				if(mMoreLayout != null){
					mCompany_listView.removeFooterView(mMoreLayout);		
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		mGetMore = false;
		// For example, first visible row 12 plus 9 visible rows equals 21 total rows, so the
		// bottom is reached.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			mGetMore = true;
		}
		// Includes the footer row, which onScrollStateChanged subtracts.
		mTotalCount = totalItemCount;
	}
	
	/**
	 * 查询公司数据
	 *
	 */
	private class CompanyQueryTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			showLoading(this);
		}

		@Override
		public Void doInBackground(Void... params)
		{
			// The first load replaces the list with the engine's result; later loads append to the
			// rows already shown.
			if(mStart != 0){
				mCompanyList.addAll(mEngine.getClientCompany());
			}else{
				mCompanyList =  mEngine.getClientCompany();
		 }				
		   return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			closeLoading();

			// If the login check fails, the page is left as it was, apart from the loading
			// indicator being closed.
			if (!checkLoginState())
			{
				return;
			}
			
			// A null or empty list swaps the list view for the hint layout with a "no company"
			// message.
			if (mCompanyList != null && mCompanyList.size() != 0)
			{
				int listSize = mCompanyList.size();
				
				// The total from the engine is compared with the loaded count to decide whether
				// more pages remain.
				sum = mEngine.getCompanyCount();
				pageDispose(listSize,sum);
				mCompanyListAdapter.setData(mCompanyList);
				mCompanyListAdapter.notifyDataSetChanged();
			}else{
				mHintView.setVisibility(View.VISIBLE);
				mCompany_listView.setVisibility(View.GONE);
				((TextView) (ChangeCompanyActivity.this.findViewById(R.id.tv_hint))).setText(R.string.no_company);
			}
	}
	}
	
	/**
	 *异步线程搜索公司数据
	 *
	 */
	private class LoadSearchTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			System.out.println("===================>"+mCompanyList.size()); 
			System.out.println("===================>"+mKeyword.toString()); 
			// An empty keyword shows the full loaded list object again instead of a filtered one.
			if (mKeyword.toString().length() != 0)
			{
				mResultList = mSearchUtil.searchClientCompany(mCompanyList, mKeyword.toString());
			}else
			{
				mResultList = mCompanyList;
			}
			mTempList = mResultList;
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mCompanyListAdapter.setData(mTempList);
			mCompanyListAdapter.notifyDataSetChanged();
			// mSaveList is cleared and refilled from the latest result, and stays empty when that
			// result is empty.
			if(mSaveList.size()>0){
				mSaveList.clear();
			}
			if(CommonUtil.isNotEmpty(mTempList)){
				mSaveList.addAll(mTempList);
			}
			super.onPostExecute(result);
		}
		
	}
	
	private void cancelTask()
	{
		// Only running tasks are cancelled and dropped. A cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so loading is closed here and the query runs again on resume.
		if (mCompanyQueryTask != null
				&& mCompanyQueryTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mCompanyQueryTask.cancel(true);
			mCompanyQueryTask = null;
			closeLoading();
			mReloadOnResume = true;
		}
		
		if (mLoadSearchTask != null
				&& mLoadSearchTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mLoadSearchTask.cancel(true);
			mLoadSearchTask = null;
		}
	}
	
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Assumes every tapped row view is a CompanyItemView that carries its company.
			CompanyItemView mCompanyItemView = (CompanyItemView)view;
			
			ClientCompany company = mCompanyItemView.getCompany();
			
			// The choice goes back through mEngine; no result code is set before finishing.
			mEngine.setClientCompany(company);
			

			finish();
		}
	};
}
