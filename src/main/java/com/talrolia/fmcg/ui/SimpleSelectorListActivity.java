/*
 * Shows a paged list of either superiors or areas from ShopInfoManager and returns the chosen
 * entry to the caller. The PARAM_TYPE_KEY extra picks the source, and LoadSelectorDataTask fetches
 * the window from mStart to mEnd. pageDispose then moves that window forward or removes the "more"
 * footer. The results build up in resultList, and an item click returns that entry's title and
 * built string with RESULT_OK.
 */
package com.talrolia.fmcg.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.SimpleSelectorAdapter;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.model.SelectorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:简易的选择列表
 */
public class SimpleSelectorListActivity extends BaseActivity{

	/* 参数－选择列表类型  */
	public static final String PARAM_TYPE_KEY="ss_paramTypeKey";
		
	/* 选择器列表类型类型 ---上级  */
	public static final int SELECTER_SHOPSUPER_TYPE=1;
		
	/*选择器列表类型类型 ---辖区 */
	public static final int SELECTER_SHOPAREA_TYPE=2;
	
	/********返回的参数，name:选中记录的名称，value:选中的value值************/
	public static final String REQCODE_NAME_KEY="reqcode_name_key";
	public static final String REQCODE_VALUES_KEY="reqcode_values_key";
	
	/**
	 * resultList gathers all loaded pages, and item positions index into it.
	 */
	private ListView selecterListView=null;
	private List<SelectorInfo> resultList=null;
	private SimpleSelectorAdapter selectorAdapter=null;
	private int selecType=0;
	private ShopInfoManager shopInfoMge=null;
	private TextView headTitle=null;
	private LinearLayout noDataLay=null;//无数据布局
	private TextView noDataText=null;
	
	private View mMoreLoading = null; //"更多"的查询中
	
	/**
	 * Total row count as reported by the first item of the latest page.
	 */
	private int recordSum=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopInfoMge=FmcgEngine.getInstance(this).getInstShopInfoManager();
		// initView must run first, because initMoreText attaches its footer to the list view that
		// initView looks up.
		initView();
		initMoreText();
		initData();
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		setContentView(R.layout.fmcg_simple_selector);
		ImageButton downBtn=(ImageButton)findViewById(R.id.down_btn);
		headTitle=(TextView)findViewById(R.id.chat_name);
		downBtn.setVisibility(View.GONE);
		Button backBtn=(Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(imgBtnListener);
		selecterListView=(ListView)findViewById(R.id.selector_list_view);
		noDataLay=(LinearLayout)findViewById(R.id.hint_layout);
		noDataText=(TextView)findViewById(R.id.tv_hint);
	}
	
	
	private void initData(){
		// Paging starts at record 1; the end of the first window comes from the base class.
		mStart=1;
		selectorAdapter=new SimpleSelectorAdapter(mContext);
		selecterListView.setAdapter(selectorAdapter);
		selecterListView.setOnItemClickListener(onItemClick);
		selecType=getIntent().getIntExtra(PARAM_TYPE_KEY, 0);
		switch(selecType){
			case SELECTER_SHOPSUPER_TYPE:
				headTitle.setText(R.string.fmcg_shopinfo_super_label);
				break;
			case SELECTER_SHOPAREA_TYPE:
				headTitle.setText(R.string.fmcg_shopinfo_area_label);
				break;
			default:
				// Any type other than the two defined finishes the screen.
				finish();
		}
		//查询数据
		new LoadSelectorDataTask().execute(selecType);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}


	/**
	 * 初始化"更多"文本
	 */
	private void initMoreText() {
		mMoreLayout = (LinearLayout) (getLayoutInflater().inflate(
				R.layout.fmcg_list_more, null));
		mMoreLayout.setVisibility(View.VISIBLE);
		mMoreLoading = mMoreLayout.findViewById(R.id.loading_layout);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreText);
		mMoreText.setText(R.string.clickMore);
		mMoreText.setVisibility(View.VISIBLE);
		selecterListView.addFooterView(mMoreLayout);

		// Each tap fetches the next window that pageDispose set up, showing the loading view in
		// place of the text until it arrives.
		mMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreText.setVisibility(View.GONE);
				mMoreLoading.setVisibility(View.VISIBLE);
				// 加载下一页
				new LoadSelectorDataTask().execute(selecType);
			}
		});
	}
	
	
	/**
	 * 页面处理
	 * @param curTotal
	 * @param total
	 */
	private void pageDispose(int curTotal,int total){
		selectorAdapter.setData(resultList);
		selectorAdapter.notifyDataSetChanged();
		//分页处理
		if(total>curTotal){
			mStart = curTotal+1;
			mEnd = (total - curTotal) > 20 ? (curTotal+20) : total;
			mMoreText.setVisibility(View.VISIBLE);
			mMoreLoading.setVisibility(View.GONE);
		} else {
			selecterListView.removeFooterView(mMoreLayout);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageClear();
	}
	
	private void pageClear(){
		recordSum = 0;
		mStart=1;
		mEnd=20;
		if(resultList!=null){
			resultList.clear();
		}
	}
	
	
	/**
	 *  查询数据的异步任务
	 */
	private class LoadSelectorDataTask extends AsyncTask<Integer,Void,List<SelectorInfo>>{
		@Override
		protected void onPreExecute() {
			show2Loading(this,SimpleSelectorListActivity.this);
		}

		@Override
		protected List<SelectorInfo> doInBackground(Integer... params) {
			List<SelectorInfo> tList=null;
			switch(params[0]){
				case SELECTER_SHOPSUPER_TYPE:
					tList=shopInfoMge.getSelectorSupers(mStart, mEnd);
					break;
				case SELECTER_SHOPAREA_TYPE:
					tList=shopInfoMge.getSelectorAreas(mStart, mEnd);
					break;
			}
			return tList;
		}

		@Override
		protected void onPostExecute(List<SelectorInfo> seletorList) {
			super.onPostExecute(seletorList);
			close2Loading();
			// An empty page, a null page from an unknown type, or a failed login check all show
			// the failure hint instead of the list.
			if(checkLoginState()&&seletorList!=null&&seletorList.size()!=0){
				//查询总记录数
				recordSum=(seletorList.get(0)).getRecordSum();
				// When there are more than 20 records, the first page is copied into a new list so
				// that later pages can be added to it. With 20 or fewer, the returned list is used
				// as it is because it is the only page. For 45 records, pages of 20, 20 and 5
				// build up to 45.
				if(resultList==null&&recordSum>20){
					resultList=new ArrayList<SelectorInfo>(seletorList);
				}else{
					if(recordSum<=20){
						resultList=seletorList;
					}else{
						resultList.addAll(seletorList);
					}	
				}
				selecterListView.setVisibility(View.VISIBLE);
				//页面处理
				pageDispose(resultList.size(), recordSum);
			}else{
				selecterListView.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
				noDataText.setText(R.string.fmcg_shopinfo_findfail_prompt);
			}	
		}

	}

	
	private View.OnClickListener imgBtnListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back_btn://返回处理
					finish();
					break;
			}
		}
	};
	
	
	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The launching intent is reused as the result, so the caller's own extras come back
			// along with the name and value.
			Intent intent=SimpleSelectorListActivity.this.getIntent();
			SelectorInfo si=resultList.get(position);
			intent.putExtra(REQCODE_NAME_KEY, si.getTitle());
			intent.putExtra(REQCODE_VALUES_KEY, si.toBuildString());
			SimpleSelectorListActivity.this.setResult(RESULT_OK, intent);
			SimpleSelectorListActivity.this.finish();
		}
	};
	
}
