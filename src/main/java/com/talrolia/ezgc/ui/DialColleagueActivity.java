/*
 * Searches the employees held by TalkEngine by typed or spoken keyword and hands the result to a
 * DialColleagueContent view, which is added to the layout. Each text change records the keyword
 * and starts a LoadSearchDataTask. When the new keyword extends the previous one, the search runs
 * over the last result (mSearchChildMap) rather than the full map. At most one search task runs at
 * a time. The options menu re-syncs departments and employees in the background and then reloads
 * the full map.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.content.DialColleagueContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.NotificationUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同事搜索
 * 
 */
public class DialColleagueActivity extends BaseActivity implements RecognizerDialogListener {

	/**
	 * Latest search result; the search task writes it on its background thread and reads it back
	 * in onPostExecute.
	 */
	public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();

	private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;
	/**
	 * Result of the previous search, used as the input of the next one when the keyword only
	 * grows.
	 */
	private Map<Long, List<EmployeesInfo>> mSearchChildMap;

	private EditText mSearch_et;
	private ImageView mRecord_btn;
	private ImageView mCleanBtn;

	private String mKeyWord = "";
	private Button mBackBtn;

	/**
	 * Length of the keyword at the previous change; together with mKeyWord it decides keyType.
	 */
	private int count_temp;
	/**
	 * True when the newest keyword is longer than the previous one and starts with it, so the
	 * search can narrow the previous result.
	 */
	private boolean keyType;
	private SearchUtil mSearchUtil;

	private TalkEngine mTalkEngine;
	private LoadSearchDataTask mLoadSearchDataTask;
	protected DialColleagueContent mDialColleagueContent;
	private LinearLayout mLayout;

	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			if (v==mRecord_btn) {
				Mofang.onEvent((DialColleagueActivity) mContext, "vioce(1-4-2)");
				showIatDialog(mSearch_et);

			} else if (v == mCleanBtn) {
				mSearch_et.setText("");

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addToMain();
	}

	@Override
	protected void onPause() {
		// The content's task is cancelled before the base pause handling runs.
		mDialColleagueContent.cancelTask();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);	
		Mofang.onResume(this, "我的同事(1-4-2)");
	}

	private void initView() {
		setContentView(R.layout.dial_colleague);
		mLayout = (LinearLayout) findViewById(R.id.colleague_add_view);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mCleanBtn = (ImageView) findViewById(R.id.clear_btn);
		mRecord_btn = (ImageView)findViewById(R.id.record_btn);
		mRecord_btn.setOnClickListener(click);
		mCleanBtn.setOnClickListener(click);
		searchContact();
		
	}

	private void initData() {
		mSearchUtil = new SearchUtil();
		mTalkEngine = TalkEngine.getInstance(this);
		mAllEmployeesInfoMap = mTalkEngine.getMembers();
		mDialColleagueContent = new DialColleagueContent(this, R.layout.colleague,this);
	}

	private void addToMain() {
		mLayout.addView(mDialColleagueContent.getView());

	}

	private void searchContact() {

		mSearch_et.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Mofang.onEvent((DialColleagueActivity) mContext, "search(1-4-2)");
				// Non-empty text shows the clear button and hides the voice button and the full
				// list; empty text reverses all three.
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
					mRecord_btn.setVisibility(View.GONE);
					mDialColleagueContent.setExpandableListViewVisibility(false);
				}

				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
					mRecord_btn.setVisibility(View.VISIBLE);
					mDialColleagueContent.setExpandableListViewVisibility(true);
				}

				// a keyword that extends the previous one is searched within the previous result
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp = s.length();
				mKeyWord = s.toString();

				// Any exception from starting the task is caught and ignored here.
				try {
					LoadsearchTask();
				} catch (Exception e) {

				}
			}
		});
	}

	private void LoadsearchTask() {

		// Only one search runs at a time. A change made while a search is running is searched
		// once that task finishes.
		if (mLoadSearchDataTask == null || mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt before each show with one item; onOptionsItemSelected starts a sync
		// whatever item is picked.
		menu.clear();
		menu.add(0, 0, 0, R.string.menu_sync_colleague_department);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new SyncDataTask().execute();
		return super.onOptionsItemSelected(item);
	}

	private class SyncDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			NotificationUtil.showSyncNotification(getApplicationContext(), getString(R.string.toast_syncing));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Departments are synced before employees, and the two counts are added: 3 departments
			// and 40 employees give 43.
			int departmentCount = mEngine.synDepData();
			int employeeCount = mEngine.synEmployees();
			return departmentCount + employeeCount;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mAllEmployeesInfoMap.clear();
			mAllEmployeesInfoMap = mEngine.getMembers();
			NotificationUtil.showSyncNotification(getApplicationContext(),
					getString(R.string.toast_sync_end).replace("%", "" + result));

			mDialColleagueContent.refreshUI();
		}
	}

	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {

		Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();
		/**
		 * Snapshot of the keyword taken on the UI thread when the task is built; onPostExecute
		 * compares it with mKeyWord to see whether the text changed meanwhile.
		 */
		String searchedKey = mKeyWord;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The previous result is narrowed only when keyType is set and that result is not
			// empty; an empty previous result falls back to the full map.
			if (keyType && CommonUtil.isNotEmpty(mSearchChildMap)) {
				data = mSearchChildMap;
			} else {
				data = mAllEmployeesInfoMap;
			}
			// An empty keyword skips searching and returns the input map itself.
			if (searchedKey.length() != 0) {
				resultDials = mSearchUtil.searchContact(data, searchedKey);

			} else {
				resultDials = data;
			}

			mSearchChildMap = resultDials;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDialColleagueContent.notifyDataSetChanged(resultDials);
			// AsyncTask sets the status to FINISHED only after onPostExecute returns, so the field
			// is nulled to let LoadsearchTask start a follow-up. keyType is reset so the follow-up
			// searches the full map, because the edits made meanwhile may not extend the snapshot.
			if (!searchedKey.equals(mKeyWord)) {
				keyType = false;
				mLoadSearchDataTask = null;
				LoadsearchTask();
			}
		}
	}

	public void onEnd(SpeechError error) {

	}

	/**
	 * The recognizer texts are joined in order, and the boolean argument is not used.
	 */
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		StringBuilder ret = new StringBuilder();

		for (RecognizerResult recognizerResult : results) {
			ret.append(recognizerResult.text);
		}
		String str = ret.toString();
		// Commas and full stops are removed when present.
		if (str.indexOf("，") > -1) {
			str = str.replace("，", "");
		}
		if (str.indexOf("。") > -1) {
			str = str.replace("。", "");
		}
		refreshEditAfterRecord(mSearch_et, str);
	}
}
