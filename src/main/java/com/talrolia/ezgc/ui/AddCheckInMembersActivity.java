/*
 * Lets the user pick an employee for check-in and filter the list by typing. initData reads the
 * "employee_id" extra into mCheckId and starts LoadCheckInDeptsTask, which fetches departments,
 * builds the SelectColleagueContent2 view and the full employee map mAllEmployeesInfoMap. Each
 * text change toggles the clear button and list visibility, then starts LoadSearchDataTask, which
 * searches either the previous result or the full map and passes the matches to membersContent. A
 * search that finishes after the text has changed stores its result as the new base and reruns for
 * the latest text. The return button and back key broadcast "check_data_update" with the id and
 * finish.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.content.SelectColleagueContent2;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This <strong>AddCheckInMembersActivity</strong> lists and searches the employees available for check-in
 * and broadcasts the selected employee id on return.
 * */
public class AddCheckInMembersActivity extends BaseActivity {

	private TextView mTitleText;
	private Button mReturnBtn;
	private LinearLayout allLayout;
	private EditText mEdtSearch;
	private boolean keyType;
	/**
	 * Text length at the previous change, compared with the new length to set keyType.
	 */
	private int count_temp;
	private ImageView mCleanBtn;
	private SelectColleagueContent2 membersContent;
	private LoadSearchDataTask mLoadSearchDataTask;
	/**
	 * Full search base, built once from the department list.
	 */
	private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;
	public long mCheckId;

	/**
	 * Latest result handed to membersContent.
	 */
	public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();
	private SearchUtil mSearchUtil;
	private Map<Long, List<EmployeesInfo>> mSearchChildMap;// 搜索过按键List
	/**
	 * The query that produced mSearchChildMap; a new query may narrow that map only if it starts
	 * with this text.
	 */
	private String mSearchChildKeyWord = "";
	/**
	 * Latest text seen by the watcher; a finishing search compares its own query against it.
	 */
	private String mKeyWord = "";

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
		setContentView(R.layout.check_in_add_employee);
		mTitleText = (TextView) findViewById(R.id.tv_title);
		mReturnBtn = (Button) findViewById(R.id.btn_return);
		mReturnBtn.setOnClickListener(click);

		mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
		mEdtSearch.setOnClickListener(click);

		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		mCleanBtn.setOnClickListener(click);

		allLayout = (LinearLayout) findViewById(R.id.members_add_view);
		// Registered before initData, so the watcher is in place before any data loads.
		searchContact();
	}

	private void initData() {
		mTitleText.setText(R.string.search_employee);
		mSearchUtil = new SearchUtil();
		mSearchChildMap = new HashMap<Long, List<EmployeesInfo>>();
		String strId = getIntent().getStringExtra("employee_id");
		if (strId ==null || strId.length()==0)
			mCheckId = 0;
		else
			mCheckId = Long.parseLong(strId);
		new LoadCheckInDeptsTask().execute();
	}

	private void searchContact() {

		mEdtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the clear button and hides the expandable list; clearing
				// the text reverses both.
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
					membersContent.setExpandableListViewVisibility(false);

				}
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
					membersContent.setExpandableListViewVisibility(true);
				}

				// keyType records whether the text was extended since the last change. Going from
				// "ab" to "abc" sets it true, so the search runs over the matches for "ab". Going
				// back to "ab" sets it false and searches all employees again, because a shorter
				// query can match entries the earlier result dropped.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp = s.length();

				mKeyWord = s.toString();

				// Any exception from starting the search is swallowed, leaving the previous result
				// on screen.
				try {
					LoadsearchTask();
				} catch (Exception e) {

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	private void LoadsearchTask() {
		// A change that arrives while a search is running starts no new search here; that search
		// runs again for the latest text when it finishes.
		if (mLoadSearchDataTask == null || mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		checkReturn();
	}

	private void checkReturn() {
		Intent intent = new Intent("check_data_update");
		intent.putExtra("target", true);
		intent.putExtra("employee_id", mCheckId==0 ? "" : mCheckId+"");
		sendBroadcast(intent);
		finish();
	}

	private class LoadCheckInDeptsTask extends AsyncTask<Void, Void, List<DepartmentInfo>> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected List<DepartmentInfo> doInBackground(Void... params) {
			return mEngine.getCheckInAuthorityDeptList(mEngine.getUser().getVasUserId());

		}

		@Override
		protected void onPostExecute(List<DepartmentInfo> result) {
			closeLoadingDialog();
			membersContent = new SelectColleagueContent2(mContext, result);
			// The empty-data toast below checks this employee map, not the department list.
			mAllEmployeesInfoMap = mEngine.setDepWithEmp(result);
			allLayout.addView(membersContent.getView());
			if (mAllEmployeesInfoMap.size()<1) {
				showToast(getResources().getString(R.string.sign_in_data_null), mContext);
			}
		}
	}

	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Replaced in onPreExecute by either the previous result or the full map.
		 */
		Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();
		private String keyWord;
		private Map<Long, List<EmployeesInfo>> searchResult;

		@Override
		protected void onPreExecute() {
			// Taken on the UI thread so the background search uses a fixed query while the user
			// keeps typing.
			keyWord = mKeyWord;
			// The previous result is reused only when it is non-empty and the query extends the
			// text it was found for; otherwise the full map is searched.
			if (keyType && keyWord.startsWith(mSearchChildKeyWord) && CommonUtil.isNotEmpty(mSearchChildMap)) {
				data = mSearchChildMap;
			} else {
				data = mAllEmployeesInfoMap;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An empty query returns the chosen map unchanged; since keyType is false then, that
			// is the full map.
			if (keyWord.length() != 0)
				searchResult = mSearchUtil.searchContact(data, keyWord);
			else
				searchResult = data;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The result and its query become the new narrowing base before the staleness check,
			// so a rerun can search within them.
			resultDials = searchResult;
			mSearchChildMap = searchResult;
			mSearchChildKeyWord = keyWord;
			// Example: "a" is searching when the text becomes "ab"; the result for "a" is stored,
			// and the rerun, with keyType true, searches only within it for "ab".
			if (!keyWord.equals(mKeyWord)) {
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
				return;
			}
			// The toast shows when nothing matched; the list is still updated with the empty
			// result.
			if (mSearchChildMap.size()<1) {
				showToast(getResources().getString(R.string.sign_in_data_null), mContext);
			}
			membersContent.notifyDataSetChanged(resultDials);
		}
	}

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
