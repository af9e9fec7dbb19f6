/*
 * Shows a visit record's conditions as groups, each with its single products as children, and
 * switches to a flat list of matching products while the search box holds text. LoadDataTask reads
 * the database off the UI thread and refills mConditionList, mSingleProductList and mSearchList in
 * place; the two adapters hold those same list objects. mListType, set by the text watcher,
 * decides which list is shown once a load ends. Tapping a group image or a product opens a detail
 * screen for a result, and an OK result triggers a reload. The finish button can first insert a
 * completion record, then returns the product id to the caller.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.ProductCargoExpandableAdapter;
import com.talrolia.fmcg.adapter.SingleProductSearchAdapter;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.util.ConditionSort;
import com.talrolia.fmcg.util.FmcgDBUtils;
import com.talrolia.fmcg.util.SingleProductSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductCargoActivity2 extends BaseActivity implements View.OnClickListener,
		ProductCargoExpandableAdapter.OnImageViewClickListener, RecognizerDialogListener {
	/**
	 * Values of mListType; the search list is used whenever the box holds text, the grouped list
	 * otherwise.
	 */
	private static final int TYPE_PRODUCT_LIST = 0;
	private static final int TYPE_SEARCH_LIST = 1;
	private Button mFinishBtn;
	private Button mReturnBtn;
	private EditText mSearchEdit;
	private ImageView mClearIcon;
	private ImageView mRecordIcon;
	private ExpandableListView mExpandableListView;
	private ProductCargoExpandableAdapter mExpandableAdapter;
	/**
	 * The two lists are parallel: entry i of mSingleProductList holds the products of condition i,
	 * so both must be refilled together and in the same order.
	 */
	private List<ConditionInfo> mConditionList = new ArrayList<ConditionInfo>(); // 条件数据
	private List<List<SingleProductInfo>> mSingleProductList = new ArrayList<List<SingleProductInfo>>(); // 单品数据
	private LoadDataTask mLoadDataTask;
	private FmcgDBUtils mDBUtils;
	private FmcgEngine mFmcgEngine;
	private long mRecordId;// 拜访记录ID
	private long mCustomerId;// 客户ID
	/**
	 * 0 (the default when the extra is absent) or -1 means no product record exists yet; the
	 * finish button then creates one.
	 */
	private long mProductId;// 产品ID
	private LinearLayout mNoDataLinear;
	private ListView mSearchListView;
	private int mListType; // 标识列表 否0是列表1搜索列表
	private SingleProductSearchAdapter mSingleSearchAdapter;
	/**
	 * Owned by the search adapter, so it is cleared and refilled, never reassigned.
	 */
	private List<SingleProductInfo> mSearchList = new ArrayList<SingleProductInfo>();
	private TextView mHintTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData has already started a load, so the first resume starts nothing; after onPause
		// cancelled a running load and cleared the field, this restarts it.
		if (mLoadDataTask == null) {
			loadDataTask();
		}
		RelativeLayout heard = (RelativeLayout) findViewById(R.id.fmcg_vicid_head);
		TextView titleText = (TextView) findViewById(R.id.fmcg_vicid_tv_title);
		// setUI must run before setUIType is read; theme values other than 0, 1 and 2 leave the
		// layout's own header look.
		setUI(ProductCargoActivity2.this);
		switch (setUIType()) {
		case 0:
			heard.setBackgroundResource(R.drawable.top);
			mReturnBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mReturnBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			heard.setBackgroundResource(R.drawable.top_white);
			mReturnBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mReturnBtn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			heard.setBackgroundResource(R.drawable.top_blue);
			mReturnBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mReturnBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));

			break;

		default:
			break;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (CommonUtil.isEmpty(mExpandableListView)) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both detail screens are started with RESULT_FIRST_USER as the request code, and either
		// may change saved flags, so an OK from either reloads the lists.
		if (requestCode == RESULT_FIRST_USER && resultCode == RESULT_OK) {
			loadDataTask();
		}
	}

	@Override
	protected void onPause() {
		// A load cancelled here is started again in onResume.
		cancelTask();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 初始化视图 */
	private void initView() {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.fmcg_product_cargo);
		mFinishBtn = (Button) findViewById(R.id.fmcg_product_cargo_done);
		mFinishBtn.setBackgroundResource(R.drawable.fmcg_btn_finish);
		mFinishBtn.setOnClickListener(this);
		mReturnBtn = (Button) findViewById(R.id.fmcg_product_cargo_return);
		mReturnBtn.setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.fmcg_product_cargo_edittext);
		mSearchEdit.addTextChangedListener(mTextWatcher);
		mClearIcon = (ImageView) findViewById(R.id.fmcg_product_cargo_delete);
		mClearIcon.setOnClickListener(this);
		mRecordIcon = (ImageView) findViewById(R.id.fmcg_product_cargo_record);
		mRecordIcon.setOnClickListener(this);
		mExpandableListView = (ExpandableListView) findViewById(R.id.fmcg_product_cargo_expandable_list);
		// The adapter receives the activity's list objects themselves, which is why later loads
		// refill them rather than replacing them.
		mExpandableAdapter = new ProductCargoExpandableAdapter(this, mConditionList, mSingleProductList);
		mExpandableAdapter.setOnImageViewClickListener(this);
		mExpandableListView.setAdapter(mExpandableAdapter);
		mExpandableListView.setOnChildClickListener(mOnChildClickListener);
		mSearchListView = (ListView) findViewById(R.id.fmcg_product_cargo_listview);
		mSingleSearchAdapter = new SingleProductSearchAdapter(this, mSearchList);
		mSearchListView.setAdapter(mSingleSearchAdapter);
		mSearchListView.setOnItemClickListener(mOnSearchItemClick);
		mSearchListView.setVisibility(View.GONE);
		mNoDataLinear = (LinearLayout) findViewById(R.id.fmcg_no_product_linear);
		mNoDataLinear.setVisibility(View.GONE);
		mHintTv = (TextView) findViewById(R.id.tv_hint);
		mHintTv.setText(R.string.hint_data);
	}

	private void initData() {
		mListType = TYPE_PRODUCT_LIST;
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// Extras that are absent leave the ids at 0; the product id key is the same one written
		// back in onClick and passed to the product detail screen.
		mRecordId = getIntent().getLongExtra("param_record_id", 0);
		mCustomerId = getIntent().getLongExtra("param_customer_id", 0);
		mProductId = intent.getLongExtra("parma_product_Id", 0);
		// The engine carries the selected condition or product to the detail screens alongside the
		// intent extras.
		mFmcgEngine = FmcgEngine.getInstance(mContext);
		loadDataTask();
	}

	private void loadDataTask() {
		// At most one load runs at a time; a finished or cancelled task is replaced by a new one,
		// while a call made during a running load starts nothing: that load runs again for the
		// newest search text when it ends.
		if ((mLoadDataTask == null || mLoadDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}

	/**
	 * Loads either the full condition and product lists or the search results, chosen by the
	 * search text as read when the task starts.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Void> {
		// Loaded off the UI thread; the shown lists are refilled from these in onPostExecute.
		private List<ConditionInfo> conditions;
		private List<List<SingleProductInfo>> products;
		private List<SingleProductInfo> found;
		private String search = "";

		@Override
		protected void onPreExecute() {
			// The text is read here on the UI thread, so the background step only sees this copy.
			if (mSearchEdit != null) {
				search = mSearchEdit.getText().toString().trim();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// An empty search loads conditions and then their products; any other text runs only
			// the search query, leaving conditions null.
			if (StringUtil.isEmpty(search)) {
				conditions = getConditionList();
				products = getSingleProductList(conditions);
			} else {
				found = getSearchSingleProduct(search);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-null conditions field is how a full load is told apart from a search load.
			if (conditions != null) {
				mConditionList.clear();
				mConditionList.addAll(conditions);
				mSingleProductList.clear();
				mSingleProductList.addAll(products);
			} else {
				mSearchList.clear();
				mSearchList.addAll(found);
			}
			// The view follows mListType when the task ends, which can differ from the kind of
			// data this task loaded; the rerun below then loads data matching the current text.
			if (mListType == TYPE_SEARCH_LIST) {
				refreshSearchList();
			} else {
				refreshProductList();
			}
			// Text typed while this task ran is loaded now, as loadDataTask started nothing then.
			if (mSearchEdit != null && !search.equals(mSearchEdit.getText().toString().trim())) {
				mLoadDataTask = new LoadDataTask();
				mLoadDataTask.execute();
			}
		}

	}

	/**
	 * Empties the results and shows the grouped list again; the search text itself is left as it
	 * is.
	 */
	private void cleanSearch() {
		if (mSearchList != null) {
			mSearchList.clear();
		}
		mSearchListView.setVisibility(View.GONE);
		mExpandableListView.setVisibility(View.VISIBLE);
		mNoDataLinear.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.fmcg_product_cargo_return:
			openOutDialog();
			break;
		case R.id.fmcg_product_cargo_done:
			// A completion record is inserted only if something is marked saved and none exists
			// yet, so pressing finish again reuses the stored id.
			if (isSave() && (mProductId == 0 || mProductId == -1)) {
				if (mDBUtils == null) {
					mDBUtils = FmcgDBUtils.getInstance(this);
				}
				mProductId = mDBUtils.insertProductComplete(mCustomerId, Constants.userId);
			}
			Intent intent = new Intent();
			// Returned under the same key that initData reads.
			intent.putExtra("parma_product_Id", mProductId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.fmcg_product_cargo_delete:
			// Setting empty text fires the text watcher, which itself clears the search and
			// reloads the grouped list.
			mSearchEdit.setText("");
			cleanSearch();
			break;
		case R.id.fmcg_product_cargo_record:
			// onResults, which this activity implements as the recognizer listener, writes the
			// heard text back into this box.
			showIatDialog(mSearchEdit);
			break;
		default:
			break;
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString().trim();
			// Any character found in this set is dropped; for example "ab#c" becomes "abc".
			// Setting the cleaned text fires this method again, and since the text no longer
			// changes, the else branch then runs the search.
			String special = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				if (special.indexOf(str.charAt(i)) < 0)
					sb.append(str.charAt(i));
			}
			String tmp = sb.toString().trim();
			if (!str.equals(tmp)) {
				mSearchEdit.setText(tmp);
			} else {
				// Keeps the cursor at the end after the text is replaced.
				mSearchEdit.setSelection(s.length());
				// Clearing the box returns to the grouped list and reloads it, as products saved
				// from the search results are marked there too.
				if (s.length() == 0) {
					mListType = TYPE_PRODUCT_LIST;
					mClearIcon.setVisibility(View.GONE);
					mRecordIcon.setVisibility(View.VISIBLE);
					cleanSearch();
					loadDataTask();
				} else { // 搜索
					mListType = TYPE_SEARCH_LIST;
					// Old results are cleared so they are not shown while the new query runs.
					if (mSearchList != null) {
						mSearchList.clear();
					}
					mClearIcon.setVisibility(View.VISIBLE);
					mRecordIcon.setVisibility(View.GONE);
					loadDataTask();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void onImageClick(int postion) {
		Intent intent = new Intent(this, ConditionItemDetailsActivity.class);
		mFmcgEngine.setConditionInfo(mConditionList.get(postion));
		intent.putExtra("param_record_id", mRecordId);
		intent.putExtra("param_customer_id", mCustomerId);
		// The condition object goes through the engine, its id through the intent.
		intent.putExtra("condition_id", mConditionList.get(postion).getId());
		startActivityForResult(intent, RESULT_FIRST_USER);
	}

	private static final String CONDITION_ID = "condition_id";
	private static final String SINGLE_ID = "single_id";

	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPostion, long id) {
			// The group and child positions index the parallel lists directly; returning false
			// leaves the click unconsumed.
			startSingleProductActivity(mSingleProductList.get(groupPosition).get(childPostion));
			return false;
		}
	};

	private AdapterView.OnItemClickListener mOnSearchItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
			startSingleProductActivity(mSearchList.get(postion));
		}

	};

	/**
	 * Used by both the grouped and the search list, so both open the same detail screen with the
	 * same extras.
	 */
	private void startSingleProductActivity(SingleProductInfo info) {
		Intent intent = new Intent(this, ProductItemDetailsActivity.class);
		mFmcgEngine.setProductInfo(info);
		intent.putExtra("param_record_id", mRecordId);
		intent.putExtra("param_customer_id", mCustomerId);
		intent.putExtra("parma_product_Id", mProductId);
		intent.putExtra(CONDITION_ID, info.getConditionInfoId());
		intent.putExtra(SINGLE_ID, info.getId());
		startActivityForResult(intent, RESULT_FIRST_USER);
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		// Full-width commas and full-width full stops are both removed.
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		}
		if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		// Runs through the text watcher afterwards, so other punctuation in the heard text is
		// stripped there.
		refreshEditAfterRecord(mSearchEdit, text);
	}

	private void cancelTask() {
		// Only a running task is cancelled; AsyncTask then skips onPostExecute, and clearing the
		// field lets onResume start a new load.
		if ((mLoadDataTask != null && mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

	/**
	 * 确认是否退出编辑
	 */
	private void openOutDialog() {
		// Leaving by OK finishes without setResult, so the caller receives RESULT_CANCELED and no
		// product id.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.fmcg_quitedit);
		builder.setPositiveButton(R.string.ok_btn, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel_btn, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns true at the first saved flag found among conditions, grouped products or search
	 * results; all three are checked because items saved from the search list may not yet be
	 * reloaded into the grouped lists.
	 */
	private boolean isSave() {
		if (CommonUtil.isNotEmpty(mConditionList)) {
			for (ConditionInfo conditionInfo : mConditionList) {
				if (CommonUtil.isNotEmpty(conditionInfo) && conditionInfo.isSave()) {
					return true;
				}
			}
		}
		if (CommonUtil.isNotEmpty(mSingleProductList)) {
			for (int i = 0; i < mSingleProductList.size(); i++) {
				List<SingleProductInfo> mTempSingleProductList = mSingleProductList.get(i);
				if (CommonUtil.isNotEmpty(mTempSingleProductList)) {
					for (SingleProductInfo singleProductInfo : mTempSingleProductList) {
						if (CommonUtil.isNotEmpty(singleProductInfo) && singleProductInfo.isSave()) {
							return true;
						}
					}
				}
			}
		}
		if (CommonUtil.isNotEmpty(mSearchList)) {
			for (SingleProductInfo searchInfo : mSearchList) {
				if (CommonUtil.isNotEmpty(searchInfo) && searchInfo.isSave()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the background thread; the database helper is fetched on first use by whichever
	 * method needs it first.
	 */
	private List<ConditionInfo> getConditionList() {
		if (mDBUtils == null) {
			mDBUtils = FmcgDBUtils.getInstance(this);
		}
		List<ConditionInfo> list = mDBUtils.selectConditionList(mCustomerId, mRecordId);
		Collections.sort(list, new ConditionSort(this));// 排序
		return list;
	}

	private List<List<SingleProductInfo>> getSingleProductList(List<ConditionInfo> conditionList) {
		List<List<SingleProductInfo>> list = new ArrayList<List<SingleProductInfo>>();
		// An empty list rather than null is returned so onPostExecute can add it without a check.
		if (conditionList == null || conditionList.size() <= 0) {
			return list;
		}
		if (mDBUtils == null) {
			mDBUtils = FmcgDBUtils.getInstance(this);
		}
		// One query per condition, added in condition order, which keeps index i of the result
		// matching condition i.
		for (int i = 0; i < conditionList.size(); i++) {
			List<SingleProductInfo> singleList = mDBUtils.selectSingleProductList(mCustomerId, mRecordId, conditionList
					.get(i).getId());
			Collections.sort(singleList, new SingleProductSort(this));// 排序
			list.add(singleList);
		}
		return list;
	}

	/**
	 * 获取搜索数据
	 * 
	 * @param search
	 */
	private List<SingleProductInfo> getSearchSingleProduct(String search) {
		if (mDBUtils == null) {
			mDBUtils = FmcgDBUtils.getInstance(this);
		}
		// Search results are sorted with the same comparator as the grouped products.
		List<SingleProductInfo> list = mDBUtils.selectSingleListBySearch(mCustomerId, mRecordId, search);
		Collections.sort(list, new SingleProductSort(this));// 排序
		return list;
	}

	/**
	 * Shows the search list when it has results; otherwise the list is hidden and the no-data
	 * panel is shown instead.
	 */
	private void refreshSearchList() {
		mSearchListView.setVisibility(View.VISIBLE);
		mExpandableListView.setVisibility(View.GONE);
		if (mSearchList != null && mSearchList.size() > 0) {
			mSearchListView.setVisibility(View.VISIBLE);
			mNoDataLinear.setVisibility(View.GONE);
			mSingleSearchAdapter.notifyDataSetChanged();
		} else {
			mNoDataLinear.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty condition list hides the grouped list and shows the no-data panel; cleanSearch is
	 * what hides that panel again.
	 */
	private void refreshProductList() {
		mSearchListView.setVisibility(View.GONE);
		mExpandableListView.setVisibility(View.VISIBLE);
		if (mConditionList != null && mConditionList.size() > 0) {
			mExpandableAdapter.notifyDataSetChanged();
		} else {
			mNoDataLinear.setVisibility(View.VISIBLE);
			mExpandableListView.setVisibility(View.GONE);
		}
	}
}
