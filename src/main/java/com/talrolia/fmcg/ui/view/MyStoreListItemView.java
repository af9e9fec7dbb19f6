/*
 * Shows one row of the store list with route name, shop name and address, and starts WorkActivity
 * when the row is tapped. updateView stores the ShopInfo that the click handler reads and attaches
 * the handler, so a row is only clickable after a bind. The handler logs an analytics event and
 * refuses shops the local database marks as visited for the current user. Otherwise it passes the
 * shop id to the new activity.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.ui.MyStoreActivity;
import com.talrolia.fmcg.ui.WorkActivity;
import com.talrolia.fmcg.util.FmcgDBUtils;

/**
 * 我的门店列表项视图
 */
public class MyStoreListItemView extends LinearLayout{
	
	private Context mContext;
	private View mView;
	private ShopInfo mShopInfo;
	private LinearLayout mShopItemLinear;
	private TextView mRouteNameTxt;
	private TextView mShopNameTxt;
	private TextView mShopAddressTxt;
	
	public MyStoreListItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}
	
	/**
	 * 初始化视图信息
	 */
	private void initialize() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.fmcg_my_store_item_layout, null);
		
		mShopItemLinear = (LinearLayout) mView.findViewById(R.id.fmcg_shop_item_linear);
		mRouteNameTxt = (TextView) mView.findViewById(R.id.fmcg_route_name);
		mShopNameTxt = (TextView) mView.findViewById(R.id.fmcg_shop_name);
		mShopAddressTxt = (TextView) mView.findViewById(R.id.fmcg_shop_address);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, lp);
	}
	
	public void updateView(ShopInfo shopInfo){
		mShopInfo = shopInfo;
		// Route ids 0 and -1 both fall back to the fixed business_source_eight string; any other
		// id shows the route name.
		if(mShopInfo.getRouteId() != 0l && mShopInfo.getRouteId() != -1l) {
			mRouteNameTxt.setText(mShopInfo.getRouteName());
		} else {
			mRouteNameTxt.setText(mContext.getResources().getString(R.string.business_source_eight));
		}
		mShopNameTxt.setText(shopInfo.getShopName());
		mShopAddressTxt.setText(shopInfo.getShopAddress());
		mShopItemLinear.setOnClickListener(mOnClick);
	}
	
	/**
	 * 点击事件
	 * */
	private android.view.View.OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			FmcgDBUtils db = FmcgDBUtils.getInstance(mContext);
			
			// The cast requires the context to be a MyStoreActivity; any other context throws
			// ClassCastException here.
			Mofang.onEvent((MyStoreActivity) mContext, "visit_1_12_2");
			Intent intent = new Intent(mContext, WorkActivity.class);

			// With no stored shop the activity still starts, only without the customer id extra.
			if(mShopInfo != null){
				// 判断门店是否已拜访，
				if (db.isStoreVisited(mShopInfo.getShopInfoId(), Constants.userId)) {
					// A visited shop gets this toast, and the return skips startActivity.
					Toast.makeText(mContext, R.string.shop_visited,
							Toast.LENGTH_SHORT).show();
					return;
				}
				intent.putExtra("param_customer_id", mShopInfo.getShopInfoId());
			}
			mContext.startActivity(intent);
		}
	};

	/**
	 * 显示门店路线
	 */
	public void showRouteName() {
		mRouteNameTxt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏门店路线
	 */
	public void hideRouteName() {
		mRouteNameTxt.setVisibility(View.GONE);
	}
	
}
