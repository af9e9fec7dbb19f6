/*
 * Edits one in-store tour record for a shop: the user picks a summary from a dictionary list and
 * may add a remark of up to 200 characters. onCreate builds the views first, then initData loads
 * the record named in the intent (or starts a blank one), fills the remark and counter, and copies
 * the dictionary entries into mSummarys. Tapping the summary opens a single-choice dialog whose OK
 * updates currCheckItem and reveals the save button. save validates the input, writes through
 * FmcgDBUtils and returns the record id to the caller. The back key and back button both ask for
 * confirmation before leaving without saving.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.model.DictionaryInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.List;

public class TourActivity extends BaseActivity implements View.OnClickListener,
		RecognizerDialogListener, TextWatcher {

	private Button mBtnDone;
	private TextView mSummary;
	private TextView mCount;
	private EditText mRemark;
	private FmcgDBUtils mFmcgDBUtils;
	private long mShopId;
	private long mTourId;
	private TouInStoreInfo mInStoreInfo;
	/**
	 * Row 0 holds display names and row 1 the matching data ids as strings, with the same column
	 * index per entry; it stays null when the dictionary list is empty.
	 */
	private String[][] mSummarys;
	/**
	 * Set when no stored record matched mTourId; it is passed to saveTouInStoreInfo and decides
	 * whether the returned value becomes the record id.
	 */
	private boolean isNew;
	private User mUser;
	private String mSummaryId;
	private final int MAX_NOTES_ENTER_NUMBER = 200;
	/**
	 * Column index into mSummarys of the chosen summary; -1 means nothing is chosen.
	 */
	private int currCheckItem=-1;

	/* ---------------------------------[life cycle]-------- */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	/* ---------------------------------[private methods]-------- */
	private void initView() {
		setContentView(R.layout.fmcg_tour_layout);
		mCount = (TextView) findViewById(R.id.tv_conut);
		mBtnDone = (Button) findViewById(R.id.attendance_btn);
		// Hidden at first; only refreshUI shows it, once a summary is selected.
		mBtnDone.setVisibility(View.GONE);
		mBtnDone.setText(R.string.save_btn);
		mBtnDone.setOnClickListener(this);
		mBtnDone.setBackgroundResource(R.drawable.fmcg_btn_finish);
		mBtnDone.setPadding(15, -5, 15, -5);
		ImageButton ib = (ImageButton) findViewById(R.id.down_btn);
		ib.setVisibility(View.GONE);
		mRemark = (EditText) findViewById(R.id.fmcg_notes_et);
		mRemark.addTextChangedListener(this);
		mSummary = (TextView) findViewById(R.id.tv_summary);
		mSummary.setOnClickListener(this);
		View back = (View) findViewById(R.id.back_btn);
		back.setOnClickListener(this);
		View record = (View) findViewById(R.id.fmcg_record_btn);
		record.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.chat_name);
		title.setText(R.string.fmcg_tour_title);
	}

	private void initData() {
		Intent intent = getIntent();
		mShopId = intent.getLongExtra("param_customer_id", 0);
		mTourId = intent.getLongExtra("parma_commentId", 0);
		mFmcgDBUtils = FmcgDBUtils.getInstance(mContext);
		mInStoreInfo = mFmcgDBUtils.getTouInStoreInfoById(mTourId);
		// With no stored record a blank one is used, so save later handles it as new.
		if (mInStoreInfo==null) {
			mInStoreInfo = new TouInStoreInfo();
			isNew = true;
		}
		// Kept apart from currCheckItem so that a stored id missing from the dictionary still
		// passes the check in save.
		mSummaryId = mInStoreInfo.getSummaryId();
		mEngine = TalkEngine.getInstance();
		mUser = mEngine.getUser();
		String content = mInStoreInfo.getSummaryContent();
		mRemark.setText(content);
		if (content!=null) {
			// The counter shows the characters left; for example, a stored remark of 50 characters
			// shows 150.
			mCount.setText(String.valueOf(MAX_NOTES_ENTER_NUMBER
					- content.length()));
		}else {
			mCount.setText(String.valueOf(MAX_NOTES_ENTER_NUMBER));
		}
		
		List<DictionaryInfo> list = mFmcgDBUtils.getDictionaryByType(
				9L, mUser.getVasCompanyId());
		if (list != null && list.size() > 0) {
			mSummarys = new String[2][list.size()];
			for (int i = 0; i < list.size(); i++) {
				DictionaryInfo info = list.get(i);
				mSummarys[0][i] = info.getDataName();
				mSummarys[1][i] = String.valueOf(info.getDataId());
			}
			// Maps the stored summary id back to a column; when it is found, refreshUI shows its
			// name and the save button.
			currCheckItem = findChioceIndex(mSummaryId, mSummarys);
			refreshUI();
		}
	}

	/**
	 * Linear search over row 1 that returns the first matching column, or -1 when either argument
	 * is null or nothing matches.
	 */
	private int findChioceIndex(String choiceCode, String choices[][]) {
		if (choices == null || choiceCode == null) {
			return -1;
		}
		for (int i = 0; i < choices[1].length; i++) {
			if (choiceCode.equals(choices[1][i])) {
				return i;
			}
		}
		return -1;
	}

	private void save() {
		// A selection from the dialog overrides the stored id; otherwise the stored id is kept.
		if (mSummarys!=null && currCheckItem!=-1 && currCheckItem < mSummarys[0].length) {
			mSummaryId = mSummarys[1][currCheckItem];
		}
		if (StringUtil.isEmpty(mSummaryId)) {
			showToast(R.string.fmcg_tour_isempty, this);
			return;
		}
		String remark = mRemark.getText().toString().trim();
		// The length check runs on the trimmed text, so a remark of 198 characters plus 5 trailing
		// spaces passes here even though the counter showed -3.
		if (remark != null && remark.length() > MAX_NOTES_ENTER_NUMBER) {
			showToast(getString(R.string.fmcg_remake_outsize, MAX_NOTES_ENTER_NUMBER), this);
			return;
		}
		mInStoreInfo.setmShopId(String.valueOf(mShopId));
		mInStoreInfo
				.setSummaryContent(StringUtil.isEmpty(remark) ? "" : remark);
		mInStoreInfo.setSummaryId(mSummaryId);
		mInStoreInfo.setUserId(String.valueOf(Constants.userId));
		// A negative result counts as failure: a toast is shown and the activity stays open.
		long result = mFmcgDBUtils.saveTouInStoreInfo(isNew, mInStoreInfo);
		if (result >= 0) {
			// Only new records take the returned value as their id; existing records keep their
			// own.
			if (isNew) {
				mInStoreInfo.setmId(String.valueOf(result));
			}
			Intent intent = getIntent();
			// The id goes back under the same key the caller used to pass it in.
			intent.putExtra("parma_commentId", mInStoreInfo.getmId());
			setResult(RESULT_OK, intent);
			hideSoftInput();
			finish();
		} else {
			showToast(R.string.fmcg_save_faile, mContext);
		}
	}

	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mRemark.getWindowToken(), 0);
	}

	private void refreshUI() {
		// The bounds check keeps a stale index from overrunning the array; once shown, the save
		// button is never hidden again.
		if (mSummarys!=null && currCheckItem!=-1 && currCheckItem < mSummarys[0].length) {
			mSummary.setText(mSummarys[0][currCheckItem]);
			mBtnDone.setVisibility(View.VISIBLE);
		} else {
			mSummary.setText("");
		}
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		// Every partial text is joined in order, and isLast is not checked, so each callback
		// passes on its own batch.
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mRemark, builder.toString());
	}

	private void openOutDialog() {
		new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_quitedit)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								hideSoftInput();
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/* ---------------------------------[override methods]-------- */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through the dialog's
		// OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openOutDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			openOutDialog();
			break;
		case R.id.attendance_btn:
			save();
			break;
		case R.id.fmcg_record_btn:
			showIatDialog(mRemark);
			break;
		case R.id.tv_summary:
			// mSummarys is null when the dictionary had no entries, so the toast branch covers
			// that case.
			if (mSummarys != null && mSummarys.length > 0) {
				SimpleAlertDialog simpleDialog = new SimpleAlertDialog(this,
						dialogAdp);
				simpleDialog.setTitle(R.string.fmcg_tour_isempty);
				simpleDialog.setNegativeButton(R.string.cancel_btn);
				simpleDialog.setPositiveButton(R.string.ok_btn);
				simpleDialog.setSingleChoiceItems(mSummarys[0], currCheckItem);
				simpleDialog.show();
			} else {
				showToast(R.string.fmcg_tour_isnull, this);
			}

			break;
		default:
			break;
		}

	}

	private SimpleAlertDialog.DialogListenerAdapter dialogAdp = new SimpleAlertDialog.DialogListenerAdapter() {
		// Holds the last tapped item until OK is pressed. Cancelling forgets it and leaves
		// currCheckItem unchanged.
		private int mWhich = -1;

		@Override
		public void onItemClick(DialogInterface dialog, int which) {
			mWhich = which;
		}

		@Override
		public void onPositiveBtnClick(DialogInterface dialog, int which) {
			// Pressing OK without tapping an item keeps the previous selection but still refreshes
			// the view.
			if (mWhich > -1) {
				currCheckItem = mWhich;
			}
			refreshUI();
		}

		@Override
		public void onNegativeBtnClick(DialogInterface dialog, int which) {
			mWhich = -1;
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing is not blocked past the limit; the counter just turns red, for example 205
		// characters shows -5 in red, and save rejects the text.
		if (s != null && s.toString() != null) {
			int length = s.toString().length();
			int nubber = MAX_NOTES_ENTER_NUMBER - length;
			mCount.setText(String.valueOf(nubber));
			if (nubber >= 0) {
				mCount.setTextColor(Color.BLACK);
			} else {
				mCount.setTextColor(Color.RED);
			}
		}
	}
}
