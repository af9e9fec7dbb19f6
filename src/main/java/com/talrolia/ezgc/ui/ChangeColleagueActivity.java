/*
 * Shows the employees from TalkEngine.getMembers() in a grouped list, filters them as the search
 * text changes, and on Done hands the chosen employee to mEngine. onCreate must run initView
 * (layout, listeners, text watcher), then initData (member map and list content), then addToMain
 * (adds the list view to the layout). Each text change records mKeyWord and whether the text grew,
 * then starts LoadSearchDataTask. Only one search task runs at a time. Each task's result is kept
 * in resultDials, mSearchChildMap and mSearchChildKey, which the next task reads to decide whether
 * it can narrow the previous result.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.content.ChangeColleagueListContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择同事页面
 */
public class ChangeColleagueActivity extends BaseActivity {

	/**
	 * Owns the colleague list view and the current selection that the Done button reads through
	 * getEmpl.
	 */
	protected ChangeColleagueListContent mChangeColleagueListContent;

	// 更改参数标识
	public static final String PARAM_TYPE_KEY = "PARAM_TYPE_KEY";

	/**
	 * PARAM_TYPE_KEY value that selects the "apply for" title; it is also the result code set when
	 * Done succeeds.
	 */
	public static final int PARAM_TYPE_APPLY = 1;

	// 主页线性布局
	private LinearLayout mLayout;

	// 返回按钮
	private Button mBackBtn;

	// 搜索edittext
	private EditText mSearch_et;

	// 清除按钮
	private ImageView mCleanBtn;

	private SearchUtil mSearchUtil;

	// 搜索关键字
	private String mKeyWord = "";

	// 过滤结果集合
	public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();

	/**
	 * Latest search task; LoadsearchTask checks its status so a second task is not started while
	 * this one is running.
	 */
	private LoadSearchDataTask mLoadSearchDataTask;

	private TalkEngine mTalkEngine;

	// 所有员工信息集合
	private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;

	// 过滤结果子集合
	private Map<Long, List<EmployeesInfo>> mSearchChildMap;

	// Keyword that mSearchChildMap was computed for
	private String mSearchChildKey = "";

	// 区分输入与删除
	private boolean keyType;
	/**
	 * Text length seen at the previous change. Comparing it with the new length sets keyType, for
	 * example "li" to "lin" gives 2 < 3, so keyType is true.
	 */
	private int count_temp;
	private Button done_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addToMain();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		// setUIType picks the Done button style; any value other than 0, 1 or 2 leaves the button
		// as the layout made it.
		switch (setUIType()) {
		case 0:
			done_btn.setBackgroundResource(R.drawable.title_btn);
			done_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			done_btn.setBackgroundResource(R.drawable.title_btn_white);
			done_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			done_btn.setBackgroundResource(R.drawable.title_btn_blue);
			done_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	@Override
	protected void onPause() {
		mChangeColleagueListContent.clearData();
		super.onPause();
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		// 设置主页面
		setContentView(R.layout.change_colleague);
		mLayout = (LinearLayout) findViewById(R.id.colleague_add_view);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
		ImageButton mHomeBtn = (ImageButton) findViewById(R.id.home_btn);

		TextView title = (TextView) findViewById(R.id.chat_name);
		title.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		// A missing extra reads as 0, which gives the "ask for" title.
		if (intent.getIntExtra(PARAM_TYPE_KEY, 0) == PARAM_TYPE_APPLY) {
			title.setText(R.string.change_apply_for_person);
		} else {
			title.setText(R.string.change_ask_for_person);
		}

		mSearch_et.setHint(R.string.mycolleague);

		done_btn = (Button) findViewById(R.id.attendance_btn);
		done_btn.setVisibility(View.VISIBLE);
		done_btn.setText(R.string.done);

		mHomeBtn.setVisibility(View.GONE);
		ImageButton moreBtn = (ImageButton) findViewById(R.id.down_btn);
		moreBtn.setVisibility(View.GONE);

		mBackBtn.setOnClickListener(click);
		mCleanBtn.setOnClickListener(click);
		done_btn.setOnClickListener(click);
		// Registers the watcher that drives filtering; the Clear button relies on it, since
		// setting empty text fires onTextChanged.
		searchContact();
	}

	private void initData() {
		// 搜索联系人工具类
		mSearchUtil = new SearchUtil();
		mTalkEngine = TalkEngine.getInstance(this);
		// 员工数据集合
		mAllEmployeesInfoMap = mTalkEngine.getMembers();

		// 绑定视图
		mChangeColleagueListContent = new ChangeColleagueListContent(this,
				R.layout.colleague, ChangeColleagueActivity.this);
	}

	private void addToMain() {
		// 显示同事视图
		mLayout.addView(mChangeColleagueListContent.getView());
	}

	/**
	 * 搜索同事
	 */
	private void searchContact() {
		mSearch_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Non-empty text shows the clear button and hides the expandable list; empty text
				// reverses both.
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
					mChangeColleagueListContent.setExpandableListViewVisibility(false);
				} 
				
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
					mChangeColleagueListContent.setExpandableListViewVisibility(true);
				} 


				// keyType is true only when the text got longer; deleting or replacing characters
				// gives false, so the next task restarts from all employees.
				if (count_temp < s.length()) {
					keyType = true;
				} else {
					keyType = false;

				}
				count_temp = s.length();
				mKeyWord = s.toString();
				// Any exception from starting the task is swallowed, so a failed start leaves the
				// old results on screen.
				try {
					LoadsearchTask();
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void LoadsearchTask() {
		// Only one search runs at a time. A change made while one runs starts no new task; when the
		// running task finishes it starts another if mKeyWord has changed since it began.
		if (mLoadSearchDataTask == null
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	/**
	 * 异步加载搜索结果
	 * 
	 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {

		Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();

		private String key;
		private boolean narrow;
		private Map<Long, List<EmployeesInfo>> childMap;
		private Map<Long, List<EmployeesInfo>> result;

		public LoadSearchDataTask() {

		}

		@Override
		protected void onPreExecute() {
			// Snapshots the keyword and the previous result on the UI thread, so the background
			// search works on fixed values while typing continues.
			key = mKeyWord;
			// Narrowing needs grown text that still starts with the last searched key. For
			// example, a result for "li" can be narrowed for "lin" but not for "lo". The first
			// search compares against "", but its child map is still null, so it falls back to the
			// full map.
			narrow = keyType && key.startsWith(mSearchChildKey);
			childMap = mSearchChildMap;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// When the text grew, extends the previous result's keyword and that result is
			// non-empty, the search narrows that result instead of all employees. Otherwise it
			// restarts from the full map.
			if (narrow) {
				if (CommonUtil.isNotEmpty(childMap)) {
					data = childMap;
				} else {
					data = mAllEmployeesInfoMap;
				}
			} else {
				data = mAllEmployeesInfoMap;
			}

			// An empty key makes the chosen map itself the result, with no filtering.
			if (key.length() != 0) {
				result = mSearchUtil.searchContact(data,
						key);

			} else {
				result = data;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The result becomes both the displayed data and the base for the next narrowing,
			// paired with the key it was computed for.
			resultDials = result;
			mSearchChildMap = result;
			mSearchChildKey = key;
			mChangeColleagueListContent.notifyDataSetChanged(resultDials);
			// Typing while a task runs starts no task, so this catches up. For example, the task
			// for "a" finishes after "ab" was typed; "a" differs from "ab", so a new task searches
			// "ab".
			if (!key.equals(mKeyWord)) {
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
			}
		}
	}

	// 触发事件
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mBackBtn) {
				finish();
			} else if (v == mCleanBtn) {
				mSearch_et.setText("");
			} else if (v.getId() == R.id.attendance_btn) {

				// With no selection, a toast is shown and the page stays open.
				if (mChangeColleagueListContent.getEmpl() == null) {
					showToast(getString(R.string.select_clooeage), mContext);
				} else {
					// The result code is PARAM_TYPE_APPLY whatever mode opened the page. The
					// employee itself is passed through mEngine, not through the result intent.
					setResult(PARAM_TYPE_APPLY);
					mEngine.setEmpl(mChangeColleagueListContent.getEmpl());
					finish();
				}
			}
		}
	};

}
