/*
 * Lets the user pick any number of fabrics for a sale and returns their ids and names to the
 * caller. initData reads the business and client ids from the intent and starts FabricQueryTask,
 * which loads the fabric list through mEngine and sorts it. A text watcher then runs
 * LoadSearchDataTask on each edit to fill a second list with name matches. isAllList decides which
 * of the two lists is shown and which one item taps index. Both lists hold the same BaseInfo
 * objects, so a selection toggled in either shows in both.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ChooseFabricListAdapter;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.utils.ChooseFabricSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddSaleChooseFabric extends BaseActivity {

	/**
	 * Intent extra keys: the first two are read from the launching intent, and the last two are
	 * written to the result.
	 */
	public static String EXT_BIZ_ID = "ext_biz_id";
	public static String EXT_CLIENT_ID = "ext_client_id";
	public static String EXT_FABRIC_MANES = "ext_fabric_names";
	public static String EXT_FABRIC_IDS = "ext_fabric_ids";
	
	
	private String mBizID;
	private String mClientID;
	
	private LoadSearchDataTask mLoadSearchDataTask;
	private FabricQueryTask mLinkmanQueryTask;
	private ImageView mCleanBtn;
	private LinearLayout mAllListLayout;
	private ListView mAllListView;
	private ListView mSearchListView;
	private Button mReturnBtn;
	private Button btnSearch;
	
	private TextView mTitleText;
	private Button mDoneBtn;
	
	private EditText mEdtSearch;
	private View mAddLinkman;

	private ChooseFabricListAdapter mAllAdpter;
	private ChooseFabricListAdapter mSearchAdpter;

	/** 所有的面料 */
	private List<BaseInfo> mAllFabricList;
	/** 搜索的结果 */
	private List<BaseInfo> mFabricSearchList;
	/** 选中的面料 */
	private List<BaseInfo> mFabricSelectedList = new ArrayList<BaseInfo>();
	
	/**筛选关键字  */
	private String mKeyWord = "";
	/**
	 * True while the search box is empty; it picks the full list over the search list, both for
	 * display and for item taps.
	 */
	private boolean isAllList = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		mDoneBtn.setText(R.string.save_btn);
		switch(setUIType()){
		case 0:
			mDoneBtn.setBackgroundResource(R.drawable.title_btn);
			mDoneBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mDoneBtn.setBackgroundResource(R.drawable.title_btn_white);
			mDoneBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mDoneBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mDoneBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.add_sale_choose_list);
		mTitleText = (TextView) findViewById(R.id.chat_name);
		mReturnBtn = (Button) findViewById(R.id.back_btn);
		mReturnBtn.setOnClickListener(click);
		
		
		ImageView img = (ImageView)findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton)findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		
		mDoneBtn = (Button) findViewById(R.id.attendance_btn);
		mDoneBtn.setVisibility(View.VISIBLE);
		mDoneBtn.setOnClickListener(click);
		
		mTitleText.setText(R.string.crm_title_search_fabric);
		mAddLinkman = findViewById(R.id.add_client_layout);
		mAddLinkman.setVisibility(View.GONE);
		
		mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
		mEdtSearch.setHint(R.string.crm_hint_search_prodct);
		mEdtSearch.setOnClickListener(click);
		
		btnSearch = (Button)findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(click);
		
		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		mCleanBtn.setOnClickListener(click);
		
		mAllListLayout = (LinearLayout) findViewById(R.id.list_layout);
		mAllListView = (ListView) findViewById(R.id.list_view);
		mAllListView.setOnItemClickListener(onItemClickListener);
		mSearchListView = (ListView)findViewById(R.id.search_list_view);
		mSearchListView.setOnItemClickListener(onItemClickListener);
		
		// Both adapters start with null lists, and the query and search tasks supply their data
		// later through setData.
		mAllAdpter = new ChooseFabricListAdapter(mContext);
		mAllAdpter.setData(mAllFabricList);
		mAllAdpter.isShowLetter(isAllList);
		mAllListView.setAdapter(mAllAdpter);
		
		mSearchAdpter = new ChooseFabricListAdapter(mContext);
		mSearchAdpter.isShowLetter(isAllList);
		mSearchAdpter.setData(mFabricSearchList);
		mSearchListView.setAdapter(mSearchAdpter);
	}
	
	private void initListView(){
		// Only the adapter of the list about to be shown is refreshed; the other one is refreshed
		// when it is chosen again.
		if(isAllList){
			mAllAdpter.notifyDataSetChanged();
		}else{
			mSearchAdpter.notifyDataSetChanged();
		}	
		
		mAllListLayout.setVisibility(isAllList ? View.VISIBLE : View.GONE);
		mSearchListView.setVisibility(isAllList ? View.GONE : View.VISIBLE);
	}

    private void initData(){
    	// Read before the query task starts, because its background work passes both ids to
    	// getFabricList.
    	mBizID= getIntent().getStringExtra(EXT_BIZ_ID);
    	mClientID = getIntent().getStringExtra(EXT_CLIENT_ID);
    	
    	if (!isRunning(mLinkmanQueryTask)) { // 查询任务未在执行时才启动
    		mLinkmanQueryTask = new FabricQueryTask();
    		mLinkmanQueryTask.execute();
		}
    	searchContact();
    }
    
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<BaseInfo> listData;
			if(isAllList){
				listData = mAllFabricList;
			}else{
				listData = mFabricSearchList;
			}
			
			// position indexes whichever list isAllList names, so the flag must match the list
			// that was tapped.
			BaseInfo info = listData.get(position);
			if(info != null){
				// Search hits are the same objects as the full list's entries, so toggling one
				// here also updates the full list.
				info.setSelected(!info.isSelected());
				int size = mAllFabricList.size();
				// Rebuilt from the full list, so it holds every selected item whichever list is
				// shown.
				mFabricSelectedList.clear();
				// The selection follows the sorted full-list order, not tap order: tapping C and
				// then A returns A first if A sorts before C.
				for(int i=0;i<size;i++){
					BaseInfo data = mAllFabricList.get(i);
					if(data != null && data.isSelected()){
						mFabricSelectedList.add(data);
					}
				}
				initListView();
			}
		}
	};
	
	/** 异步任务 查询面料列表 */
	private class FabricQueryTask extends AsyncTask<Long, Void, List<BaseInfo>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		public List<BaseInfo> doInBackground(Long... params) {
			List<BaseInfo> searchResult = new ArrayList<BaseInfo>();
			searchResult = mEngine.getFabricList(mBizID, mClientID);
			// getFabricList may return null, which is passed on unsorted and leaves mAllFabricList
			// null, so searches return false until a list arrives.
			if(searchResult != null && searchResult.size() > 0){												//排序
				Collections.sort(searchResult, new ChooseFabricSort(AddSaleChooseFabric.this));
			}
			return searchResult;
		}

		@Override
		public void onPostExecute(List<BaseInfo> result) {
			super.onPostExecute(result);
			mAllFabricList = result;
			
			mAllAdpter.setData(mAllFabricList);

			initListView();
		}

	}
	
	private void searchContact() {
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
				}
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
				}
				isAllList = s.length() <= 0 ? true : false;
				
				mKeyWord = s.toString();

				try {
					LoadsearchTask();
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void LoadsearchTask() {
		// A newer keystroke cancels the previous search so only the latest result is shown.
		if (mLoadSearchDataTask != null) {
			// cancel(false) lets the old background loop run on, but AsyncTask then skips its
			// onPostExecute, so its hits never replace newer ones.
			mLoadSearchDataTask.cancel(false);
		}
		mLoadSearchDataTask = new LoadSearchDataTask();
		mLoadSearchDataTask.execute();
	}

	/** 搜索等待线程 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Boolean> {
		List<BaseInfo> data = new ArrayList<BaseInfo>();
		@Override
		protected void onPreExecute() {}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads mKeyWord when the background work starts, not when the task was created.
			String name = mKeyWord.toString();
			// Before the fabric list has loaded there is nothing to filter, and false keeps the
			// previous search list.
			if(mAllFabricList == null){
				return false;
			}else{
				int size = mAllFabricList.size();
				BaseInfo info;
				// Matching is a case-sensitive substring test on the name: "ton" keeps "Cotton"
				// but "cot" does not. An empty keyword leaves data empty and still returns true.
				if(mKeyWord.toString().length() != 0){
					for(int i=0;i<size;i++){
						info = mAllFabricList.get(i);
						boolean iscontains = info.getName().contains(name);
						if(iscontains){
							data.add(info);
						}
					}
				}
				
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				mFabricSearchList = data;
				mSearchAdpter.setData(mFabricSearchList);
			}
			// Visibility is updated even on false, so typing before the load finishes still
			// switches to the search list.
			initListView();
		}
	}	
	
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_btn:
					finish();
					break;
				case R.id.attendance_btn:
					// Example: selected ids 3 and 7 named A and B give ids "3,7" and names "A,B",
					// with no comma before the first entry.
					if(mFabricSelectedList != null && mFabricSelectedList.size() > 0){
						int size = mFabricSelectedList.size();
						
						StringBuffer names = new StringBuffer();
						StringBuffer ids = new StringBuffer();
						for(int i=0;i<size;i++){
							BaseInfo info = mFabricSelectedList.get(i);
							if(i == 0){
								names.append(info.getName());
								ids.append(info.getId());
							}else{
								names.append(",").append(info.getName());
								ids.append(",").append(info.getId());
							}
						}
						Intent intent = new Intent();
						intent.putExtra(EXT_FABRIC_IDS, ids.toString());
						intent.putExtra(EXT_FABRIC_MANES, names.toString());
						setResult(RESULT_OK, intent);
						finish();
						
					}else{
						// With nothing selected the screen closes without setResult, so the caller
						// receives RESULT_CANCELED.
						finish();
					}
					break;
				case R.id.client_clear_btn:
					// Emptying the text fires the watcher, which sets isAllList back to true and
					// runs the search again.
					mEdtSearch.setText("");
					break;
				default:
					break;
			}
		}
	};
}
