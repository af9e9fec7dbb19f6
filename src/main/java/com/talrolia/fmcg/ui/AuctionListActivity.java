/*
 * Shows the records that FmcgDBUtils.findAllSimilar returns for the customer, user and record ids
 * taken from the launching intent, in one of two orders, and opens any of them, or a blank one, in
 * AuctionManageEdit. LoadSimilarTask does the query off the main thread, and its result fills
 * mAllDataByName. refreshUI then sorts that data, hands it to mAdapter and switches between the
 * list and the empty hint. A popup picks name order, shown in mSpellListView beside a touchable #
 * and A–Z bar that jumps by letter, or product order, shown in mListView. Data reloads on resume
 * after onPause cancelled a running load, on an OK result from the editor, and on the
 * update_similars broadcast.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.LetterActivity;
import com.talrolia.fmcg.adapter.SimilarListAdapter;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;
import com.talrolia.fmcg.util.SimilarProductSort;
import com.talrolia.fmcg.util.SimilarSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuctionListActivity extends LetterActivity implements
		View.OnClickListener {
	/**
	 * Request code for every AuctionManageEdit launch; onActivityResult does not check it and
	 * reacts to any OK result.
	 */
	private static final int DO_REQUESTCODE = 10;

	/**
	 * Boolean extra read from the refresh broadcast; when absent, the empty-list case again opens
	 * the editor automatically.
	 */
	public static final String ISGOTONEW = "is_goto_new";

	/**
	 * Action this activity listens for, from onCreate to onDestroy, to reload its data.
	 */
	public static final String BROADCASE_UPFATE_SIMILAR = "update_similars";

	private Button mBtnBack;

	private View mAddLayout;

	private Button mBtnComplete;

	private ListView mListView;

	private ListView mSpellListView;

	private FrameLayout mFrameLayout;

	private FmcgDBUtils mDB;

	private LoadSimilarTask mTask;

	private SimilarListAdapter mAdapter;

	/**
	 * Customer id passed in by the caller.
	 */
	private long mShopId;

	private long mUserId;

	private long mRecordId;

	/**
	 * Labels for the quick bar: "#" then A to Z, 27 entries, in the order the touch handler maps
	 * rows to letters.
	 */
	private String[] mFristChar = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * Loaded records; the item-click handlers of both lists look up the tapped row by position in
	 * this list.
	 */
	private List<SimilarInfo> mAllDataByName = new ArrayList<SimilarInfo>();

	private List<SimilarInfo> mAllDataByProduct = new ArrayList<SimilarInfo>();

	private View mListLayout;

	private View mHintLayout;

	private TextView mHintTv;

	/**
	 * While true, a load that returns no records sends the user straight to the editor to create
	 * one.
	 */
	private boolean mIsGotoNew = true;

	/**
	 * View id of the sort row last tapped in the popup; 0, the initial value, is treated as name
	 * order by refreshUI.
	 */
	private int mLastSearchId;

	private View mSelectLayout;

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra re-enables the automatic jump to the editor for an
			// empty result.
			mIsGotoNew = intent.getBooleanExtra(ISGOTONEW, true);
			getListData();
		}
	};

	private class LoadSimilarTask extends
			AsyncTask<Void, Void, List<SimilarInfo>> {

		@Override
		protected void onPreExecute() {
			// Shows the loading indicator, passing this task.
			show2Loading(this, AuctionListActivity.this);
		}

		@Override
		protected List<SimilarInfo> doInBackground(Void... params) {
			return mDB.findAllSimilar(mShopId, mUserId, mRecordId, false);
		}

		@Override
		protected void onCancelled() {
			// Without this, cancelling from onPause or onDestroy would leave the loading indicator
			// open, since onPostExecute does not run for a cancelled task.
			close2Loading();
		}

		@Override
		protected void onPostExecute(List<SimilarInfo> result) {
			super.onPostExecute(result);
			close2Loading();
			mAllDataByName.clear();
			mAllDataByProduct.clear();
			mAllDataByName.addAll(result);
			// From here both fields refer to the same list, so sorting either one in refreshUI
			// reorders the other, and later loads clear and refill that one shared list.
			mAllDataByProduct = mAllDataByName;
			if (mIsGotoNew && mAllDataByName.size() <= 0) {
				// -1 asks the editor for a new record; onActivityResult then clears mIsGotoNew, so
				// an editor closed without saving does not reopen on the next empty load.
				gotoEditSimilar(-1);
			}
			refreshUI();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent by checkListener 500 ms after a sort choice, letting the highlight
			// show before the popup closes and the selector loses its background.
			if (msg.what == 0 && mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
				mSelectLayout.setBackgroundResource(0);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before intiData attaches adapters and listeners and starts the
		// first load.
		intiView();

		intiData();

		registerReceiver(refreshReceiver, new IntentFilter(
				BROADCASE_UPFATE_SIMILAR));
	}

	@Override
	public void onDestroy() {
		cancelTask();
		// The overlay was added straight to the WindowManager, so it has to be removed here along
		// with its pending hide callback or it would outlive the activity's window.
		if (windowManager != null && txtOverlay != null) {
			handler.removeCallbacks(disapearThread);
			windowManager.removeView(txtOverlay);
		}
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	private void intiView() {
		setContentView(R.layout.fmcg_auction_manage);

		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);

		mBtnComplete = (Button) findViewById(R.id.btnCompleted);
		mBtnComplete.setOnClickListener(this);

		mAddLayout = findViewById(R.id.add_layout);
		mAddLayout.setOnClickListener(this);

		mSelectLayout = findViewById(R.id.llSelect);
		mSelectLayout.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lvData);

		mFrameLayout = (FrameLayout) findViewById(R.id.baselistlayout);
		// Name order is the initial mode, so the letter bar's frame is shown and the product list
		// hidden.
		mFrameLayout.setVisibility(View.VISIBLE);
		mSpellListView = (ListView) findViewById(R.id.spell_list_view);

		mListView.setVisibility(View.GONE);
		mListLayout = findViewById(R.id.list_layout);
		mHintLayout = findViewById(R.id.hint_layout);
		mHintTv = (TextView) findViewById(R.id.tv_hint);
		mHintTv.setText(R.string.hint_data);

		createQuickBar();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && txtOverlay == null) {
			// The first focus gain adds one overlay window for the touched letter. It cannot take
			// focus or touches, so input still reaches the activity below.
			txtOverlay = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.popup_char_hint, null);
			txtOverlay.setVisibility(View.INVISIBLE);
			disapearThread = new DisapearThread();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(txtOverlay, lp);
		}
	}

	private void intiData() {
		mDB = FmcgDBUtils.getInstance(mContext);
		mUserId = Constants.userId;
		// Both ids default to -1 when the caller did not supply them; they are passed on unchanged
		// to the adapter, the query and the editor.
		mRecordId = getIntent().getLongExtra("param_record_id", -1);
		mShopId = getIntent().getLongExtra("param_customer_id", -1);
		mAdapter = new SimilarListAdapter(mContext, mShopId, mRecordId);
		mListView.setAdapter(mAdapter);
		// At first one adapter serves both lists; checkListener later gives the chosen list a new
		// adapter.
		mSpellListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				SimilarInfo similarInfo = mAllDataByName.get(position);
				if (similarInfo != null) {
					gotoEditSimilar(similarInfo.getId());
				}
			}
		});
		mSpellListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				SimilarInfo similarInfo = mAllDataByName.get(position);
				if (similarInfo != null) {
					gotoEditSimilar(similarInfo.getId());
				}
			}
		});

		getListData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSelect:
			showSimilarPopWindow();
			break;
		case R.id.btnBack:
			openOutDialog();
			break;
		case R.id.btnCompleted:
			Intent intent = new Intent();
			// A flag, not an id: 1 when at least one record is listed, 0 otherwise.
			long auctionId = mAllDataByName.size() > 0 ? 1 : 0;
			intent.putExtra("parma_auction_Id", auctionId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.add_layout:
			gotoEditSimilar(-1L);
			break;
		default:
			break;
		}
	}

	View.OnClickListener checkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Remembered so refreshUI picks the matching comparator and the next popup marks this
			// row.
			mLastSearchId = v.getId();
			// A new adapter is built rather than reusing the old one; refreshUI fills it before it
			// is attached to the list that matches the choice.
			mAdapter = new SimilarListAdapter(mContext, mShopId, mRecordId);
			mAdapter.setType(v.getId());
			refreshUI();
			switch (v.getId()) {
			case R.id.ll_name_sort:
				mSpellListView.setAdapter(mAdapter);
				mFrameLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;
			case R.id.ll_prodcut_sort:
				mListView.setAdapter(mAdapter);
				mFrameLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			handler.sendEmptyMessageDelayed(0, 500);
		}
	};

	private void showSimilarPopWindow() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Shifts the popup left by 15 dp, e.g. -30 px at density 2.0.
		int xOff = (int) (-15 * metric.density);
		showPopWindow(R.layout.fmcg_similar_pop_selector, mSelectLayout, xOff,
				0, false);
		LinearLayout lyNameSort = (LinearLayout) vPopupWindow
				.findViewById(R.id.ll_name_sort);
		lyNameSort.setOnClickListener(checkListener);
		lyNameSort.setBackgroundResource(R.drawable.search_check);
		LinearLayout lyProdcutSort = (LinearLayout) vPopupWindow
				.findViewById(R.id.ll_prodcut_sort);
		lyProdcutSort.setOnClickListener(checkListener);
		lyProdcutSort.setBackgroundResource(R.drawable.search_check);
		ImageView imgLastWeek = (ImageView) vPopupWindow
				.findViewById(R.id.iv_name);
		ImageView imgLastTen = (ImageView) vPopupWindow
				.findViewById(R.id.iv_prodcut);
		imgLastWeek.setVisibility(View.GONE);
		imgLastTen.setVisibility(View.GONE);
		// Marks the previous choice with a gray background and its check image; when the lookup
		// finds no view, name order is marked as the default, matching how refreshUI treats 0.
		LinearLayout lastLyt = (LinearLayout) vPopupWindow
				.findViewById(mLastSearchId);
		if (lastLyt != null) {
			lastLyt.setBackgroundResource(R.color.gray);
			if (mLastSearchId == R.id.ll_name_sort) {
				imgLastWeek.setVisibility(View.VISIBLE);
			}
			if (mLastSearchId == R.id.ll_prodcut_sort) {
				imgLastTen.setVisibility(View.VISIBLE);
			}
		} else {
			lyNameSort.setBackgroundResource(R.color.gray);
			imgLastWeek.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared by the back button and the hardware back key; leaving sets no result, so the caller
	 * sees the platform default, RESULT_CANCELED, unlike the complete button.
	 */
	private void openOutDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.fmcg_quitedit)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openOutDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getListData() {
		// An AsyncTask can execute only once, so a fresh task is made whenever the previous one is
		// not running; a running load is left alone instead of starting a second.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new LoadSimilarTask();
			mTask.execute();
		}
	}

	public void cancelTask() {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			// Clearing the reference lets onResume see that the load was cut short and start it
			// again.
			mTask = null;
		}
	}

	public void refreshUI() {
		// Both the default state (0) and an explicit name choice sort with SimilarSort; any other
		// id uses product order.
		if (mLastSearchId == R.id.ll_name_sort
				|| mLastSearchId == 0) {
			Collections.sort(mAllDataByName, new SimilarSort(mContext));
			mAdapter.setData(mAllDataByName);
		} else {
			Collections.sort(mAllDataByProduct, new SimilarProductSort(mContext));
			mAdapter.setData(mAllDataByProduct);
		}

		mAdapter.notifyDataSetChanged();
		// The complete button and the list are hidden and the hint shown whenever the adapter has
		// no rows.
		mBtnComplete.setVisibility(mAdapter.isEmpty() ? View.GONE
				: View.VISIBLE);

		mListLayout.setVisibility(mAdapter.isEmpty() ? View.GONE
				: View.VISIBLE);
		mHintLayout.setVisibility(mAdapter.isEmpty() ? View.VISIBLE
				: View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on any return from the editor, so an empty list after editing no longer forces
		// the editor open.
		mIsGotoNew = false;
		if (resultCode == RESULT_OK) {
			getListData();
		}
	}

	private void gotoEditSimilar(long auctionId) {
		Intent intent = new Intent(this, AuctionManageEdit.class);
		intent.putExtra("param_customer_id", mShopId);
		intent.putExtra("param_record_id", mRecordId);
		intent.putExtra("auctionId", auctionId);
		startActivityForResult(intent, DO_REQUESTCODE);
	}

	@Override
	protected void onPause() {
		cancelTask();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate, mTask is already set, so this only reloads when onPause cancelled a load
		// that was still running.
		if (mTask == null) {
			getListData();
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.fmcg_auction_manage_title);
		FrameLayout rl = (FrameLayout) findViewById(R.id.fmcg_auction_manage_flytop);
		TextView titleText = (TextView) findViewById(R.id.fmcg_auction_manage_ttvi);
		ImageView changeType = (ImageView) findViewById(R.id.change_type);
		// Applies one of three header styles chosen by setUIType(); any other value leaves the
		// layout's own styling.
		switch (setUIType()) {
		case 0:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			changeType.setBackgroundResource(R.drawable.crm_xiala);

			break;
		case 1:
			ll.setBackgroundResource(R.drawable.main_bg_white);
			rl.setBackgroundResource(R.drawable.top_white);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBtnBack.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			changeType.setBackgroundResource(R.drawable.crm_xiala);

			break;
		case 2:
			ll.setBackgroundResource(R.drawable.main_bg_blue);
			rl.setBackgroundResource(R.drawable.top_blue);
			mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBtnBack.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			changeType.setBackgroundResource(R.drawable.crm_xiala_blue);
			break;

		default:
			break;
		}
	}

	@Override
	public View initHeadView() {
		return LayoutInflater.from(mContext).inflate(
				R.layout.fmcg_auction_manage, null);
	}

	@Override
	protected void moveToSelection(String value) {
		// Letters are looked up in upper case; -1 means the adapter has no entry for the letter,
		// and the selection is left unchanged.
		int position = getCharAt(value.toUpperCase());
		if (position != -1) {
			spellList.requestFocusFromTouch();
			spellList.setSelection(position);
		}
	}

	@Override
	protected String showFirst(int firstVisibleItem) {
		return null;
	}

	public int getCharAt(String letter) {
		// The adapter's letter map gives the first row for each letter; a letter with no rows has
		// no key and yields -1.
		Integer position = mAdapter.getLetterTag().get(letter);
		return (position != null) ? position : -1;
	}

	private int getLetterSize() {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Text size grows with screen height, e.g. 854 px tall gives 9, 1280 px gives 11.
		return metric.heightPixels < 800 ? 7 : metric.heightPixels < 960 ? 9
				: 11;
	}

	private int getLetterHeight(int size) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Row height in pixels is the size scaled by density plus 4, e.g. size 9 at density 1.5
		// gives round(13.5) + 4 = 18.
		return Math.round(size * metric.density) + 4;
	}

	private void createQuickBar() {
		letters = new ArrayList<String>();
		for (int i = 0; i < mFristChar.length; i++) {
			letters.add(mFristChar[i]);
		}
		// The bar is built once and pinned to the right edge, vertically centered, over the name
		// list.
		if (linearLayout == null) {
			linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams viewGroupLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			viewGroupLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams(viewGroupLp);
			linearLayout.setPadding(10, 0, 10, 0);
			mFrameLayout.addView(linearLayout);
		}
		for (int i = 0; i < letters.size(); i++) {
			String letter = letters.get(i);
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.BLACK);
			textView.setText(letter);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(getLetterSize());
			textView.setHeight(getLetterHeight(getLetterSize()));
			linearLayout.addView(textView);
			// Tags are 1-based, one higher than the letter's index in letters.
			textView.setTag(i + 1);
		}

		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Rows are treated as equal height, e.g. a 540 px bar with 27 letters gives 20
					// px rows, so y = 105 picks index 5, "E". getY() is a float, so a bar shorter
					// than 27 px gives an infinite quotient instead of an exception, and the
					// clamps below bound it.
					int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters
							.size()));
					if (letterIndex < 0)
						letterIndex = 0;
					if (letterIndex > letters.size() - 1)
						letterIndex = letters.size() - 1;
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(letters.get(letterIndex).toString());
					linearLayout.setBackgroundColor(getResources().getColor(R.color.darkgrey));
					// Each touch restarts the 200 ms hide timer, so the overlay stays visible
					// while the finger moves and hides shortly after it stops.
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 200);
					int position = getCharAt(letters.get(letterIndex).toString());
					if (position != -1) {
						mSpellListView.requestFocusFromTouch();
						mSpellListView.setSelection(position);
					}
					break;
				default:
					break;
				}
				// Consuming every event, release included, keeps the touches on the bar from
				// reaching the list behind it.
				return true;
			}
		});
	}

	/**
	 * A Runnable posted on the handler, not a separate thread; it hides the letter overlay and
	 * clears the bar's highlight only when scrollState equals SCROLL_STATE_IDLE.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
				linearLayout.setBackgroundColor(0);
			}
		}
	}

	private List<String> letters;
	private TextView txtOverlay;
	private WindowManager windowManager;
	private DisapearThread disapearThread;
	private int scrollState;

}
