/*
 * Shows a sale record screen: onCreate inflates the sale_info layout and binds its value and label
 * text views into fields.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.talrolia.ezgc.R;

public class SaleInfoActivity extends BaseActivity{
	/**
	 * Value views, each bound in initView to a sale_*_text id of the sale_info layout.
	 */
	private TextView mSaleClient,mSaleMoment,mSaleState,mSaleLinkman,mSaleChance,mSaleSource,mSaleFabric;
	/**
	 * Label views, bound in initView to the sale_*_mark ids.
	 */
	private TextView mSaleClientMark,mSaleLinkmanMark,mSaleFabricMark,mSaleNameMark,mSaleMomentMark,mSaleDateMark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * setContentView must come first, because findViewById returns null until the activity has a
	 * layout.
	 */
	private void initView(){
		setContentView(R.layout.sale_info);
		mSaleClient = (TextView)findViewById(R.id.sale_client_object_text);
		mSaleMoment = (TextView)findViewById(R.id.sale_moment_text);
		mSaleState = (TextView)findViewById(R.id.sale_state_text);
		mSaleLinkman = (TextView)findViewById(R.id.sale_linkman_text);
		mSaleChance = (TextView)findViewById(R.id.sale_chance_text);
		mSaleSource = (TextView)findViewById(R.id.sale_source_text);
		mSaleFabric = (TextView)findViewById(R.id.sale_fabric_text);
		mSaleClientMark = (TextView)findViewById(R.id.sale_client_mark);
		mSaleLinkmanMark = (TextView)findViewById(R.id.sale_linkman_mark);
		mSaleFabricMark = (TextView)findViewById(R.id.sale_fabric_mark);
		mSaleNameMark = (TextView)findViewById(R.id.sale_name_mark);
		mSaleMomentMark = (TextView)findViewById(R.id.sale_moment_mark);
		mSaleDateMark = (TextView)findViewById(R.id.sale_date_mark);
	}
}
