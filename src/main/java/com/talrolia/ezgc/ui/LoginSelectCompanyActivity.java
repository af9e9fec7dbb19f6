/*
 * Lists the companies passed in the companyList extra and returns the user's choice to the caller
 * through setResult. Tapping a row returns RESULT_OK with the chosen LoginInfo under selectCompany
 * and isSelect true. The skip button returns RESULT_OK with isSelect false, and both paths finish
 * the activity at once.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.LoginSelectCompanyAdapter;
import com.talrolia.ezgc.model.LoginInfo;

import java.util.List;

/**
 * 登陆后选择企业
 *
 */
public class LoginSelectCompanyActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private LoginSelectCompanyAdapter adapter;
	/** 企业列表 */
	private List<LoginInfo> mCompanyList;
	private TextView tvTitle;
	private Button btnHome;
	private ListView mlistView;
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnHome) {//如果点击了跳过
				Intent intent = new Intent();
				intent.putExtra("isSelect", false);
				// Skipping also returns RESULT_OK, so the caller tells skip from a choice only by
				// the isSelect extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//回调信息
			Intent intent = new Intent();
			// The item comes from the adapter, so it matches the row shown at the tapped position.
			LoginInfo info = (LoginInfo) adapter.getItem(position);
			intent.putExtra("selectCompany", info);
			intent.putExtra("isSelect", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this, "选择企业");
		// 根据界面风格设置标题颜色
		switch (setUIType()) {
		// UI types 0 and 2 use a white title and 1 uses a black one; any other value keeps the
		// colour from the layout.
		case 0:
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			tvTitle.setTextColor(getResources().getColor(R.color.black));			
			break;
		case 2:
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		 Mofang.onPause(this);
	}
	/** 初始化View */
	private void initView() {
		setContentView(R.layout.login_select_company);
		btnHome = (Button) findViewById(R.id.btn_return);
		btnHome.setOnClickListener(click);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mlistView = (ListView) findViewById(R.id.list_view);
		mlistView.setOnItemClickListener(onItemClickLis);
	}

	/** 初始化数据 */
	private void initData() {
		adapter = new LoginSelectCompanyAdapter(mContext);
		mlistView.setAdapter(adapter);
		mlistView.setOnScrollListener(this);
		// The list arrives as a Parcelable ArrayList and is handed to the adapter as is; a missing
		// extra yields null.
		mCompanyList = this.getIntent().getParcelableArrayListExtra(
				"companyList");
		adapter.setData(mCompanyList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	/*
	 * 按返回键时关闭本页面
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller gets the default RESULT_CANCELED;
		// the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
