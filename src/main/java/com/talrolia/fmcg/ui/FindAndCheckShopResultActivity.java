/*
 * Shows a paged list of shops matching the name and type received in the intent, plus a control
 * for adding the searched name as a new shop. Each load runs ShopResultLoadTask, which asks the
 * shop info manager for the records from mStart to mEnd. The record sum carried on the first
 * returned record decides whether more pages remain. refreshType tells the task which progress
 * indicator to close. pageDispose either arms the next window of up to 20 records or attaches the
 * add-shop footer, and pageClear resets the window and the list. When nothing comes back, the
 * add-shop layout is inserted directly into resultLay instead.
 */
package com.talrolia.fmcg.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.widget.PullToRefreshListView;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.FindAndCheckShopResAdapter;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.model.ShopInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @descript 查找与校验门店结果展现
 */
public class FindAndCheckShopResultActivity extends BaseActivity{
	
	/**
	 * Values stored in refreshType. The initial load uses 0, which has no named constant.
	 */
	private final static int REFRESH_TYPE_ONMORE = 1;
	private final static int REFRESH_TYPE_ONPULL = 2;

	private ShopInfoManager 	shopInfoMge      	  = null;
	
	private PullToRefreshListView shopResListView     = null;	
	
    private Button                backBtn             = null;
    private TextView              titleNameText       = null;
	
	private FindAndCheckShopResAdapter fcResAdapter = null; 
	private List<ShopInfo> 			resultList      = null;
	
	private LinearLayout    resultLay       = null;
	private LinearLayout    addShopLay      = null;
	private ImageButton     addShopImgBtn   = null;
	private TextView 		addShopNameText = null;

	private String 			shopName 		= null;
	private String 			shopType 		= null;	

	/**
	 * Total number of matches, read from the first record of each returned page. It stays 0 until
	 * a load succeeds.
	 */
	private int     recordSum      			= 0;
	private int		refreshType  			= 0;	//0:默认装载 1:翻页 2:刷新 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shopInfoMge = FmcgEngine.getInstance(this).getInstShopInfoManager();
		shopName 	= getIntent().getStringExtra("shopName");
		shopType 	= getIntent().getStringExtra("shopType");
		initView();
		initData();		
	}
	
	private void initView () {
		setContentView(R.layout.fmcg_findandcheck_shopres);
		shopResListView  = (PullToRefreshListView)findViewById(R.id.fmcg_find_check_reslist);
		// Inflated without a parent so it can later be attached either as the list's footer or
		// directly inside resultLay.
		addShopLay       = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.fmcg_findandcheck_shopres_addlay, null);
		resultLay        = (LinearLayout)findViewById(R.id.fmcg_find_check_laylist);
		addShopImgBtn    = (ImageButton)addShopLay.findViewById(R.id.fmcg_add_shop_imgbtn);
		addShopNameText  = (TextView)addShopLay.findViewById(R.id.fmcg_add_shop_text);
		
        backBtn          = (Button) findViewById(R.id.back_btn);
        titleNameText    = (TextView) findViewById(R.id.chat_name);
        
        ImageButton downImgBtn = (ImageButton) findViewById(R.id.down_btn);
        downImgBtn.setVisibility(View.GONE);		
		
        addShopImgBtn.setOnClickListener(btnOnClickListener);
        backBtn.setOnClickListener(btnOnClickListener);
	}

	private void initData () {
		  mStart     = 1;
		  fcResAdapter = new FindAndCheckShopResAdapter(mContext);
		  shopResListView.setAdapter(fcResAdapter);
		  shopResListView.setOnRefreshListener(pullRefreshListener);
		  shopResListView.setOnLoadMoreListener(onLoadListener);
		  titleNameText.setText(R.string.fmcg_checkshop_result_label);
		  addShopNameText.setText("\"" + shopName + "\"");
		  loadData();
		
	}
	
	/**
	 * 装载门店查证结果列表数据
	 */
	private void loadData () {
		ShopResultLoadTask srLoadTask = new ShopResultLoadTask ();
		// Each load builds a fresh query from the intent's name and type. The page window is taken
		// from mStart and mEnd when the background step runs.
		ShopInfo shopInfo = new ShopInfo(shopName,null);
		shopInfo.setShopType(shopType);
		srLoadTask.execute(shopInfo);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this,"查证结果(1-12-3-1)");
        setUI(this);
        // Restyles the back button to match the theme reported by setUIType. Any other value
        // leaves the layout's default look.
        switch(setUIType()){
        	case 0:
        		backBtn.setBackgroundResource(R.drawable.fanhui_btn);
        		backBtn.setTextColor(getResources().getColor(R.color.white));
        		break;
        	case 1:
        		backBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
        		backBtn.setTextColor(getResources().getColor(R.color.black));
        		break;
        	case 2:
        		backBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
        		backBtn.setTextColor(getResources().getColor(R.color.white));
        		break;
        }
	}
	
	/**
	 * 页面记录处理
	 * @param current 当前页面展示的个数，设置起始值与终点值
	 * @param sum  记录总条数
	 */
	private void pageDispose(int current,int sum){
		fcResAdapter.setData(resultList);
		fcResAdapter.notifyDataSetChanged();
		
		// Example with sum 45: after the first page current is 20, so mStart becomes 21 and mEnd
		// becomes 40, because 25 remaining is more than 20. At current 40 only 5 remain, so mEnd
		// becomes 45. At 45 the loading footer is replaced by the add-shop footer.
		if(sum > current){//是否加载完
			mStart  =   current + 1;
			mEnd    =   (sum-current)>20? current+20 : sum;
			
			shopResListView.addFooterView();//让listview显示脚
		}else {//去除扩展的底部布局
			shopResListView.removeFooterView();
			
			shopResListView.addFooterView(addShopLay);
		}		
	}
	
	/**
	 * 容器的数据清除
	 */
	private void pageClear(){
		// Resets the window to records 1..20 and detaches addShopLay from both places it may sit,
		// so a later load can attach it again.
		recordSum = 0;
		mStart = 1;
		mEnd   = 20;	
		shopResListView.removeFooterView();
		shopResListView.removeFooterView(addShopLay);
		resultLay.removeView(addShopLay);
		if(resultList != null) {
			resultList.clear();
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageClear();
	}
	
	/**
	 * 门店查证结果异步装载数据类
	 * AsyncTask<Params, Progress, Result> 三个参数
	 *  Params: 执行所需要的参数的类型
	 *  Progress: 后台计算中计算进度单位的类型
	 *  Result: 后台执行计算最终结果的类型
	 */
	private class ShopResultLoadTask extends AsyncTask<ShopInfo, Void, List<ShopInfo>>{

		@Override
		protected void onPreExecute() {
			// Only the initial load shows the blocking loading indicator. Load-more and
			// pull-to-refresh use the list's own indicators.
			if(refreshType == 0){
				show2Loading(this,mContext);
			}
		}

		@Override
		protected List<ShopInfo> doInBackground(ShopInfo... params) {

			return shopInfoMge.findAndCheckShopList(params[0], mStart, mEnd);
		}
		
		@Override
		protected void onPostExecute(List<ShopInfo> result) {
			super.onPostExecute(result);
			
			// The indicator is closed before the result is inspected, so it also closes when the
			// result is null or empty.
			switch (refreshType) {
				case REFRESH_TYPE_ONMORE : {
					shopResListView.onLoadMoreComplete(false);
					break;
				}
				case REFRESH_TYPE_ONPULL : {
					shopResListView.onRefreshComplete();
					break;
				}
				default : {
					close2Loading();
					break;
				}				
			}
	
			// Results are used only when checkLoginState returns true and at least one record came
			// back. Otherwise the add-shop layout is shown on its own.
			if (checkLoginState() && result != null && result.size() != 0) {
				recordSum = result.get(0).getRecordSum();

				// Example with 45 matches: the first page is copied into a new ArrayList so later
				// pages can be appended, and the next pages add 20 and then 5. With 20 or fewer
				// matches there is no paging, so the returned list replaces the old one. After a
				// pull refresh resultList is cleared but not null, so a multi-page result is
				// appended to the emptied list.
				if((resultList == null)&&(recordSum > 20)){
					resultList = new ArrayList<ShopInfo>(result);
				} else if(recordSum <= 20) {//没翻页操作
					resultList = result;
				} else {//有翻页操作
					resultList.addAll(result);
				}
				
				shopResListView.setVisibility(View.VISIBLE);
				pageDispose(resultList.size(), recordSum);
			} else {
				// A view can have only one parent, so the layout is added only while it is
				// detached.
				if (addShopLay.getParent() == null) {
					resultLay.addView(addShopLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}			
	}
	
	private PullToRefreshListView.IOnLoadMoreListener onLoadListener = new PullToRefreshListView.IOnLoadMoreListener() {
		public void OnLoadMore() {
			// pageDispose has already moved mStart and mEnd to the next window, so loadData
			// fetches the following page.
			refreshType = REFRESH_TYPE_ONMORE;
			loadData();
		}
	};
	
	private PullToRefreshListView.OnRefreshListener pullRefreshListener= new PullToRefreshListView.OnRefreshListener() {
		public void onRefresh() {
			// The refresh header is completed at once with a timestamp. onPostExecute calls
			// onRefreshComplete again when the reload finishes.
			shopResListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			refreshType = REFRESH_TYPE_ONPULL;
			// Clearing first restarts paging at record 1 and empties the list before the new
			// results arrive.
			pageClear();
			loadData();
		}
	};
	
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {			
				case R.id.back_btn: {
					finish();
					break;
				}

				case R.id.fmcg_add_shop_imgbtn: {
					Mofang.onEvent((FindAndCheckShopResultActivity)mContext, "add_store_1_12_3_1");
					Intent intent = new Intent (mContext,AddShopInfoActivity.class);					
					// Forwards the name and type received by this screen. The type is null when
					// none was chosen.
					intent.putExtra("shopName", shopName);
					intent.putExtra("shopType", shopType);
					mContext.startActivity(intent);
					break;
				}
            }
        }
    };

}
