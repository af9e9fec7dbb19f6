/*
 * Lets the user pick a department for check-in. onCreate builds the layout and reads the
 * "department_id" extra into mCheckId, then LoadCheckInDeptsTask fetches the user's check-in
 * department list behind a loading dialog and adds a SelectDeptContent view built from it. Leaving
 * through the return button or the back key sends a "check_data_update" broadcast carrying
 * target=true and mCheckId, then finishes.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.ui.content.SelectDeptContent;

import java.util.List;

/**
 * This <strong>AddCheckInDeptsActivity</strong> lists the departments available for check-in
 * and broadcasts the selected department id on return.
 * */
public class AddCheckInDeptsActivity extends BaseActivity {

	private TextView mTitleText;
	private Button mReturnBtn;
	private LinearLayout allLayout;
	private EditText mEdtSearch;
	private SelectDeptContent membersContent;
	public long mCheckId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "选择员工(1-5-1)");
		setUI(mContext);

		switch (setUIType()) {
		case 0:
			mTitleText.setTextColor(getResources().getColor(R.color.white));

			break;
		case 1:
			mTitleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitleText.setTextColor(getResources().getColor(R.color.white));
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Mofang.onPause(this);
	}

	private void initView() {
		mContext = this;
		setContentView(R.layout.check_in_add_department);
		mTitleText = (TextView) findViewById(R.id.tv_title);
		mReturnBtn = (Button) findViewById(R.id.btn_return);
		mReturnBtn.setOnClickListener(click);
		allLayout = (LinearLayout) findViewById(R.id.members_add_view);
	}

	private void initData() {
		
		mTitleText.setText(R.string.search_department);
		String strId = getIntent().getStringExtra("department_id");
		// A missing or empty extra means no department (0); any other value must be a decimal long
		// or Long.parseLong throws.
		if (strId ==null || strId.length()==0)
			mCheckId = 0;
		else
			mCheckId = Long.parseLong(strId);
		// Runs once per onCreate, so the department view is added to allLayout a single time.
		new LoadCheckInDeptsTask().execute();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and the broadcast is sent after it.
		super.onBackPressed();
		checkReturn();
	}

	private void checkReturn() {
		Intent intent = new Intent("check_data_update");
		intent.putExtra("target", true);
		// 0 goes out as an empty string, matching how initData reads an empty extra as 0.
		intent.putExtra("department_id", mCheckId==0 ? "" : mCheckId+"");
		Log.v("tag", "mDepartmentId3:"+mCheckId);
		sendBroadcast(intent);
		finish();
	}

	private class LoadCheckInDeptsTask extends AsyncTask<Void, Void, List<DepartmentInfo>> {

		List<DepartmentInfo> mDepartment;

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected List<DepartmentInfo> doInBackground(Void... params) {
			// Fetched for the logged-in user's VAS id, off the UI thread.
			mDepartment = mEngine.getCheckInAuthorityDeptList(mEngine.getUser().getVasUserId());
			return mDepartment;

		}

		@Override
		protected void onPostExecute(List<DepartmentInfo> result) {
			closeLoadingDialog();
			membersContent = new SelectDeptContent(mContext, result);
			allLayout.addView(membersContent.getView());

			// mDepartment is the same list as result; an empty list still builds the content view
			// and adds a toast.
			if (mDepartment.size()<1) {
				showToast(getResources().getString(R.string.sign_in_data_null), mContext);
			}
		}
	}

	/**
	 * Only the return button is registered with this listener here.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.client_clear_btn:
				mEdtSearch.setText("");
				break;
			case R.id.btn_return:
				checkReturn();
				break;
			default:
				break;
			}
		}
	};
}
