/*
 * Runs a dial-pad screen. Keypad presses insert characters at the cursor of an EditText, and every
 * text change starts an AsyncTask that searches the engine's contact data and switches the list
 * between search results and the call log. Tapping a row fills the dial fields (dialBtnFrom,
 * dialBtnType, dialBtnNumber, tempNumber) and sets dialBtnLock, so the search started by that
 * setText keeps those fields; call() then reads them to place the call. A long press either shows
 * a confirm dialog or stores curNumber and isSpecialNumber for the context menu. A broadcast
 * receiver shows or hides the keypad, or reloads the call log, and scrolling the list hides the
 * keypad.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.CallLogAdapter;
import com.talrolia.ezgc.adapter.DialAdapter;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.CallLogItemView;
import com.talrolia.ezgc.ui.view.DialItemView;
import com.talrolia.ezgc.utils.CallLogUtil;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 拨号activity
 */
public class DialerActivity extends BaseActivity implements OnScrollListener {
	private static final String TAG = "DialerActivity";
	private LinearLayout mInput_layout;
	private EditText mKeyView;
	
	private ListView mContactListView;
	/**
	 * Gates the 30 ms vibration in the key, clear, clear-all and call paths; nothing in this class
	 * assigns it false.
	 */
	private boolean isVibrator=true;
	private CallLogAdapter mCallLogAdapter;
	private DialAdapter mDialAdapter;
	private List<DialInfo> mDials;
	/**
	 * Employee lists from TalkEngine.getChildData(), filled at the end of initView; call()
	 * searches them for the dialed number when there is no network.
	 */
	private List<List<EmployeesInfo>> mChild;
	private SearchUtil mSearch;
	private TalkEngine mTalkEngine;
	private ImageButton mClearBtn;
	private String mKeyStr;
	private LinearLayout mDialKeyLayout;
	private RelativeLayout mLinearLayout_content;
	private LinearLayout mDial_0,mDial_1,mDial_2,mDial_3,mDial_4,mDial_5,mDial_6,mDial_7,mDial_8,mDial_9,mDial_star,mDial_sharp;
	private ImageView mDial_image_0,mDial_image_1,mDial_image_2,mDial_image_3,mDial_image_4,mDial_image_5,mDial_image_6,mDial_image_7,mDial_image_8,mDial_image_9,mDial_image_star,mDial_image_sharp;
	/**
	 * Set to ADD or DEL by every keyClickListener press and read by the search task. Text changed
	 * another way, such as the long press on 0 or the setText calls in the row handlers, leaves it
	 * at its previous value.
	 */
	private int keyType = 0;
	public final static int ADD = 1;
	public final static int DEL = 2;
	/**
	 * Call-source code passed to CommonUtil.makeCall. It is 6 for typed numbers, and in that case
	 * call() uses the makeCall overload that takes mDials; row taps set it to 1, 3, 4, 5 or 6.
	 */
	private byte dialBtnFrom = 6;
	private byte dialBtnType;
	/**
	 * What call() dials. In the CALL_95_BACK mode for client rows it holds the client id as text
	 * instead of a phone number.
	 */
	private String dialBtnNumber = "";
	/**
	 * Follows the visible text, because afterTextChanged writes it, and is passed as the last
	 * makeCall argument.
	 */
	private String tempNumber = "";
	/**
	 * The row-tap handler sets this after its setText, which has already queued a search. When
	 * that search's onPostExecute sees true, it leaves the row's dial fields alone, then clears
	 * the flag so later typing updates them again.
	 */
	private boolean dialBtnLock = false;
	/**
	 * Number stored by a long press on a type 6 or 8 row and dialed by onContextItemSelected.
	 */
	private String curNumber;
	private int mType_list;
	private ImageView mDial_guide_iv;
	/**
	 * Set by dialForLongClick from CommonUtil.isCallThroughLocal; when true, the context menu
	 * offers only the direct-call item.
	 */
	private boolean isSpecialNumber;
	/**
	 * The actions "false" and "true" hide and show the keypad. Every other registered action waits
	 * 100 ms, reloads the engine's call log, shows the guide image only when the log is null or
	 * empty, and refreshes the call-log adapter.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("false")){
				mDialKeyLayout.setVisibility(View.GONE);
			}else if(action.equals("true")){
				mDialKeyLayout.setVisibility(View.VISIBLE);
			}else{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mEngine.refreshCallLogInfos();
				if(mEngine.getCallLogInfos() == null || (mEngine.getCallLogInfos() != null && mEngine.getCallLogInfos().size() == 0)){
					mDial_guide_iv.setVisibility(View.VISIBLE);
				}else{
					mDial_guide_iv.setVisibility(View.GONE);
				}
				mCallLogAdapter.setData(mEngine.getCallLogInfos());
				mCallLogAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * mType_list must be set before the DialAdapter is built, and both adapters must exist before
	 * initView attaches mCallLogAdapter to the list. The receiver is registered last because
	 * onReceive touches views that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mType_list=1;
		mSearch = new SearchUtil();
		mDials = new ArrayList<DialInfo>();
		mChild = new ArrayList<List<EmployeesInfo>>();
		mTalkEngine = TalkEngine.getInstance(mContext);
		mDialAdapter = new DialAdapter(mContext,null, mType_list);
		mCallLogAdapter = new CallLogAdapter(mContext, null);
		initView();
		registerBoradcastReceiver();
	}

	/**
	 * The Mofang.onResume call here is paired with the Mofang.onPause call in onPause.
	 */
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this,"拨号(1-4-1)");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// One receiver object was registered under seven filters, so this single unregister call
		// removes all of them.
		unRegisterBoradcastReceiver();
	}

	/**
	 * setContentView must come before every findViewById. Both the search area and the text field
	 * use keyClickListener, so tapping either one places a call. The clear button deletes one
	 * character on click and everything on a long press.
	 */
	private void initView() {
		setContentView(R.layout.dialer_view);
		initKeyView();
		mLinearLayout_content = (RelativeLayout) findViewById(R.id.dial_layout);
		mContactListView = (ListView) findViewById(R.id.dial_contact_list);
		mContactListView.setOnScrollListener(this);
		mContactListView.setOnItemClickListener(itemListener);
		mContactListView.setOnItemLongClickListener(itemLongListener);
		registerForContextMenu(mContactListView);
		mInput_layout = (LinearLayout)findViewById(R.id.dial_search);
		mInput_layout.setOnClickListener(keyClickListener);
		mDialKeyLayout = (LinearLayout) findViewById(R.id.dial_key_layout);
		mKeyView = (EditText) findViewById(R.id.dial_keyword);
		mKeyView.setOnClickListener(keyClickListener);
		mKeyView.setLongClickable(false);
		// The touch is forwarded to the EditText's own onTouchEvent so the cursor moves and its
		// click still fires. Switching to TYPE_NULL for the length of that call keeps the soft
		// keyboard from opening, and returning true stops the framework from handling the event a
		// second time.
		mKeyView.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Handle the touch without bringing up the soft keyboard
		        int inType = mKeyView.getInputType();
		   
		        mKeyView.setInputType(InputType.TYPE_NULL);         
		        mKeyView.onTouchEvent(event);
		   
		        mKeyView.setInputType(inType);                       
		        return true;
		    }
		});
		mClearBtn = (ImageButton)findViewById(R.id.dial_clear);
		mDial_guide_iv = (ImageView) findViewById(R.id.dial_guide_iv);
		mClearBtn.setOnClickListener(keyClickListener);
		mClearBtn.setOnLongClickListener(keyLongClickListener);
		// Attaches the TextWatcher, which from now on runs a search on every text change.
		searchContact();
		mContactListView.setAdapter(mCallLogAdapter);
		// setTreeData must run before getChildData so mChild receives the loaded employee tree.
		mTalkEngine.setTreeData();
		mChild = mTalkEngine.getChildData();
	}
	/**
	 * Maps the twelve key layouts and their image views. A long press on 0 inserts "+" through the
	 * same keyClick path as the other keys.
	 */
	private void initKeyView(){
		mDial_0 = (LinearLayout) findViewById(R.id.dial_zero_layout);
		mDial_1 = (LinearLayout) findViewById(R.id.dial_1);
		mDial_2 = (LinearLayout) findViewById(R.id.dial_2);
		mDial_3 = (LinearLayout) findViewById(R.id.dial_3);
		mDial_4 = (LinearLayout) findViewById(R.id.dial_4);
		mDial_5 = (LinearLayout) findViewById(R.id.dial_5);
		mDial_6 = (LinearLayout) findViewById(R.id.dial_6);
		mDial_7 = (LinearLayout) findViewById(R.id.dial_7);
		mDial_8 = (LinearLayout) findViewById(R.id.dial_8);
		mDial_9 = (LinearLayout) findViewById(R.id.dial_9);
		mDial_star = (LinearLayout) findViewById(R.id.dial_star_layout);
		mDial_sharp = (LinearLayout) findViewById(R.id.dial_sharp_layout);
		mDial_image_0=(ImageView) findViewById(R.id.dial_zero);
		mDial_image_1=(ImageView) findViewById(R.id.dial_one);
		mDial_image_2=(ImageView) findViewById(R.id.dial_two);
		mDial_image_3=(ImageView) findViewById(R.id.dial_three);
		mDial_image_4=(ImageView) findViewById(R.id.dial_four);
		mDial_image_5=(ImageView) findViewById(R.id.dial_five);
		mDial_image_6=(ImageView) findViewById(R.id.dial_six);
		mDial_image_7=(ImageView) findViewById(R.id.dial_seven);
		mDial_image_8=(ImageView) findViewById(R.id.dial_eight);
		mDial_image_9=(ImageView) findViewById(R.id.dial_nine);
		mDial_image_star=(ImageView) findViewById(R.id.dial_star);
		mDial_image_sharp=(ImageView) findViewById(R.id.dial_sharp);
		mDial_0.setOnClickListener(keyClickListener);
		mDial_1.setOnClickListener(keyClickListener);
		mDial_2.setOnClickListener(keyClickListener);
		mDial_3.setOnClickListener(keyClickListener);
		mDial_4.setOnClickListener(keyClickListener);
		mDial_5.setOnClickListener(keyClickListener);
		mDial_6.setOnClickListener(keyClickListener);
		mDial_7.setOnClickListener(keyClickListener);
		mDial_8.setOnClickListener(keyClickListener);
		mDial_9.setOnClickListener(keyClickListener);
		mDial_star.setOnClickListener(keyClickListener);
		mDial_sharp.setOnClickListener(keyClickListener);
		mDial_0.setOnLongClickListener(
				new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						mKeyStr = "+";
						keyClick(mKeyStr);
						return true;
					}
				}
		);
	}
	
	/**
	 * Posts message id after delay ms. The handler's switch maps ids 0 to 9 to the digit images,
	 * 10 to star and 11 to sharp, and restores that image's normal background.
	 */
	private void varShowBg(int delay,int id){
		handler.sendEmptyMessageDelayed(id, delay);
	}
	
	OnLongClickListener keyLongClickListener =  new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(isVibrator){
				vibrator(30);
			}
			clearKeyword();
			return true;
		}
	};

	OnTouchListener keyTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

	};
	/**
	 * Vibrates on every press, even when there is nothing to delete, and then removes the
	 * character before the cursor.
	 */
	private void clearCharacter(){
		if(isVibrator){
			vibrator(30);
		} 
		if(!CommonUtil.isEmpty(mKeyView.getText().toString())){
			deleteText(mKeyView);
		}
	}

	/**
	 * Returns -1 when the EditText has no cursor. The insert and delete calls below would then
	 * throw, and their catch blocks leave the text unchanged.
	 */
	private int getEditTextCursorIndex(EditText editText) {
		return editText.getSelectionStart();
	}

	private void insertText(EditText editText,String mText){
		try{
			editText.getText().insert(getEditTextCursorIndex(editText), mText);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the single character before the cursor. For example, with "123" and the cursor at 2,
	 * delete(1, 2) leaves "13". At cursor 0, delete(-1, 0) throws and is caught, so nothing is
	 * deleted.
	 */
	private void deleteText(EditText editText){
		try{
			if(!StringUtil.isEmpty(editText.getText().toString())){
				int cursor = getEditTextCursorIndex(editText);
				editText.getText().delete(cursor-1, cursor);

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDial_image_0.setBackgroundResource(R.drawable.dial_zero);
				break;
			case 1:
				mDial_image_1.setBackgroundResource(R.drawable.dial_one);
				break;
			case 2:
				mDial_image_2.setBackgroundResource(R.drawable.dial_two);
				break;
			case 3:
				mDial_image_3.setBackgroundResource(R.drawable.dial_three);
				break;
			case 4:
				mDial_image_4.setBackgroundResource(R.drawable.dial_four);
				break;
			case 5:
				mDial_image_5.setBackgroundResource(R.drawable.dial_five);
				break;
			case 6:
				mDial_image_6.setBackgroundResource(R.drawable.dial_six);
				break;
			case 7:
				mDial_image_7.setBackgroundResource(R.drawable.dial_seven);
				break;
			case 8:
				mDial_image_8.setBackgroundResource(R.drawable.dial_eight);
				break;
			case 9:
				mDial_image_9.setBackgroundResource(R.drawable.dial_nine);
				break;
			case 10:
				mDial_image_star.setBackgroundResource(R.drawable.dial_star);
				break;
			case 11:
				mDial_image_sharp.setBackgroundResource(R.drawable.dial_sharp);
				break;

			default:
				break;
			}
			// Drops any other queued message with the same id, so several delayed restores of one
			// key collapse into this one.
			handler.removeMessages(msg.what);
		}
	};


	OnClickListener keyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every press counts as an addition except the clear button, which sets DEL and widens
			// the next search.
			keyType  = ADD;
			switch (v.getId()) {
			case R.id.dial_search:
				Mofang.onEvent((DialerActivity)mContext, "call(1-4-1)");
				call();
				break;
			case R.id.dial_keyword:
				Mofang.onEvent((DialerActivity)mContext, "call(1-4-1)");
				call();
				break; 
			case R.id.dial_clear:
				keyType  = DEL;
				clearCharacter();
				break;
			case R.id.dial_1:
				mKeyStr = "1";
				keyClick(mKeyStr);
				break;
			case R.id.dial_2:
				mKeyStr = "2";
				keyClick(mKeyStr);
				break;
			case R.id.dial_3:
				mKeyStr = "3";
				keyClick(mKeyStr);
				break;
			case R.id.dial_4:
				mKeyStr = "4";
				keyClick(mKeyStr);
				break;
			case R.id.dial_5:
				mKeyStr = "5";
				keyClick(mKeyStr);
				break;
			case R.id.dial_6:
				mKeyStr = "6";
				keyClick(mKeyStr);
				break;
			case R.id.dial_7:
				mKeyStr = "7";
				keyClick(mKeyStr);
				break;
			case R.id.dial_8:
				mKeyStr = "8";
				keyClick(mKeyStr);
				break;
			case R.id.dial_9:
				mKeyStr = "9";
				keyClick(mKeyStr);
				break;
			case R.id.dial_star_layout:
				mKeyStr = "*";
				keyClick(mKeyStr);
				break;
			case R.id.dial_zero_layout:
				mKeyStr = "0";
				keyClick(mKeyStr);
				break;
			case R.id.dial_sharp_layout:
				mKeyStr="#";
				keyClick(mKeyStr);
				break;

			}

		}
	};
	/**
	 * The insert fires the TextWatcher, so each key press also starts a new search.
	 */
	private void keyClick(String key){
		if(isVibrator){
			vibrator(30);
		}
		insertText(mKeyView,key);
	}

	private void vibrator(long milliseconds){
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Normalizes dialBtnNumber through formatAdd and then dealPhoneNumber and stores the result
	 * back. Typed text reaches dialBtnNumber only in the search task's onPostExecute, so the value
	 * dialed is the one from the last completed search or row tap. An empty result, or a
	 * background sync in progress, only shows a toast.
	 */
	private void call() {		
		String newphoneNumber = StringUtil.formatAdd(dialBtnNumber);
		dialBtnNumber = StringUtil.dealPhoneNumber(newphoneNumber);
		int len = dialBtnNumber.length();
		if(isVibrator){
			vibrator(30);
		}
		if(len == 0){
			Toast.makeText(mContext, R.string.dial_call_phone_null, Toast.LENGTH_SHORT).show();
		}else{
			if(Constants.sIsBackgroudSync){
				Toast.makeText(mContext, R.string.toast_syncing, Toast.LENGTH_SHORT).show();
			}else{
				setClickableButton(false);
				if(!HttpUtil.isNetWorkConnected(mContext)){
					// Offline, a match string containing that marker is dialed with source 1 and
					// no dial list; any other number uses source 6 with the current mDials.
					if(CallLogUtil.getMatchInfoByEmp(mChild, dialBtnNumber).indexOf("951651") > -1){
						callClientOffLine(mContext, (byte) 1, dialBtnNumber, dialBtnNumber, null);
					}else{
						callClientOffLine(mContext, (byte) 6, dialBtnNumber, dialBtnNumber, mDials);
					}
				}else{
					if (dialBtnFrom == 6) {
						CommonUtil.makeCall(mContext, dialBtnNumber, dialBtnType,mDials,tempNumber);
					} else {
						CommonUtil.makeCall(mContext, dialBtnNumber, dialBtnType, dialBtnFrom,tempNumber);
					}
				}
				// Clearing the field fires the TextWatcher, so a fresh search with an empty
				// keyword restores the list after each call.
				clearKeyword();
				setClickableButton(true);
			}
		}
	}

	private void setClickableButton(boolean flag){
		mDial_0.setClickable(flag);
		mDial_1.setClickable(flag);
		mDial_2.setClickable(flag);
		mDial_3.setClickable(flag);
		mDial_4.setClickable(flag);
		mDial_5.setClickable(flag);
		mDial_6.setClickable(flag);
		mDial_7.setClickable(flag);
		mDial_8.setClickable(flag);
		mDial_9.setClickable(flag);
		mDial_star.setClickable(flag);
		mDial_sharp.setClickable(flag);
		mClearBtn.setEnabled(flag);
	}

	/**
	 * Resets the size to 26, the same value afterTextChanged uses for 12 or fewer characters.
	 */
	private void clearKeyword() {
		mKeyView.setText(null);
		mKeyView.setTextSize(26);
	}
	private void  searchContact(){
		mKeyView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The cursor is hidden while the field is empty. Above 12 characters the text
				// shrinks to 20; for example, 13 digits gives size 20 and 12 digits gives 26.
				if(mKeyView.length() < 1){
					mKeyView.setCursorVisible(false);
				}else{
					mKeyView.setCursorVisible(true);
				}
				if(mKeyView.length() > 12){
					mKeyView.setTextSize(20);
				}else{
					mKeyView.setTextSize(26);
				}
				tempNumber = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}

			// The last search result, read and written only by the searches, which run one at a time.
			List<DialInfo> searchedDials;

			// onPreExecute runs on the UI thread inside execute() and takes a copy of the keyword
			// and current dial list. doInBackground then searches off the UI thread, and
			// onPostExecute applies the results on the UI thread.
			class DailSearch extends AsyncTask<DialerActivity,Void,Void>{
				List<DialInfo> resultDials = new ArrayList<DialInfo>();
				List<DialInfo> data = new ArrayList<DialInfo>();
				String keyword = "";
				List<DialInfo> dials;
				@Override
				public Void doInBackground(DialerActivity... params) {
					try{
						// keyType ADD means a digit was added, so matches can only narrow and the
						// previous results in searchedDials are searched again. After a delete
						// (keyType DEL), or when there are no previous results, the full engine data
						// is searched.
						if(keyType == ADD && CommonUtil.isNotEmpty(searchedDials)){
							data = searchedDials;
						}else{
							data = mEngine.getData();
						}
						if(resultDials!=null){
							resultDials.clear();
						}
						resultDials = mSearch.searchContacts(data, keyword);
						// The de-duplicated list becomes both the next narrowing base
						// (searchedDials) and mDials, while the adapter is given resultDials.
						dials = CommonUtil.removeDuplicateWithOrder(resultDials);
						searchedDials = dials;

					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}
				@Override
				public void onPostExecute(Void result) {
					super.onPostExecute(result);
					mDials = dials;
					if(!dialBtnLock){
						dialBtnFrom = 6;
						dialBtnType = CommonUtil.getCallSet();
						dialBtnNumber = mKeyView.getText().toString();
					}
					dialBtnLock = false;
					// The guide image is shown only when the call log and the search results are
					// both null or empty.
					if(mEngine.getCallLogInfos() == null || (mEngine.getCallLogInfos() != null && mEngine.getCallLogInfos().size() == 0)){
						if(resultDials == null || (resultDials != null && resultDials.size() == 0)){
							mDial_guide_iv.setVisibility(View.VISIBLE);
						}else{
							mDial_guide_iv.setVisibility(View.GONE);
						}
					}else{
						mDial_guide_iv.setVisibility(View.GONE);
					}
					// A null result list falls back to showing the call log, and any non-null
					// list, even an empty one, switches the list to the dial adapter.
					if(mDials == null){
						mContactListView.setAdapter(mCallLogAdapter);
						mCallLogAdapter.setData(mEngine.getCallLogInfos());
						mCallLogAdapter.notifyDataSetChanged();
					}else{
						mContactListView.setAdapter(mDialAdapter);
						mDialAdapter.setData(resultDials);
						mDialAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onPreExecute() {
					super.onPreExecute();		
					keyword = mKeyView.getText().toString();
					dials = mDials;
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try{
					Log.v("tag", "onTextChanged");
					// Each text change creates a new task, because an AsyncTask instance can be
					// executed only once.
					DailSearch dailSearh = new DailSearch();
					dailSearh.execute(DialerActivity.this);
				}catch(Exception e){
					Log.v("DialerActivity", "出现按键异常.....");		
				}
			}
		});

	}

	OnItemClickListener itemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap while the keypad is hidden shows it again and broadcasts Constants.VISLIB, the
			// reverse of onScrollStateChanged.
			if(mDialKeyLayout.getVisibility() == View.GONE){
				Intent intent = new Intent(Constants.VISLIB);
				mContext.sendBroadcast(intent);
				mDialKeyLayout.setVisibility(View.VISIBLE);
			}
			Mofang.onEvent((DialerActivity)mContext, "list(1-4-1)");
			// Call-log rows are routed by callFromType: 2 gives source 1, 3 gives source 3 or 4, 6
			// gives source 5, and 8 gives source 6. Each case copies the number into the field and
			// tempNumber.
			if (view instanceof CallLogItemView) {
				CallLogInfo data = (CallLogInfo)mCallLogAdapter.getItem(position);
				int callFromType = data.getCallFromType();
				switch (callFromType) {
				case 2:
					dialBtnFrom = 1;
					dialBtnType = CommonUtil.getCallSet();
					dialBtnNumber = data.getNumber();
					tempNumber = dialBtnNumber;
					mKeyView.setText(dialBtnNumber);
					break;
				case 3:
					DialInfo curClientInfo = data.getLinkPerson();
					if (curClientInfo == null)
						return;
					// The logged number counts as one of the linked client's own numbers if it
					// ends with the main, second or third number. For example, "0201234567" ends
					// with a main number "1234567", so source 4 is used and the logged number is
					// dialed; otherwise source 3 dials the client's main number.
					boolean isCallId = true;
					if (curClientInfo != null) {
						if (data.getNumber().endsWith(
								curClientInfo.getMainNumber())
								|| data.getNumber().endsWith(
										curClientInfo.getSencondNumber())
								|| data.getNumber().endsWith(
										curClientInfo.getThirdNumber())) {
							isCallId = false;
						} else {
							isCallId = true;
						}
					}
					if (!isCallId) {
						dialBtnFrom = 4;
						dialBtnType = CommonUtil.getCallSet();
						dialBtnNumber = data.getNumber();
						if (dialBtnType == Constants.CALL_95_BACK) {
							dialBtnNumber = new StringBuilder().append(
									data.getLinkPerson().getId()).toString();
						}
						if (dialBtnType == Constants.CALL_95_DIRECT) {
							dialBtnNumber = data.getNumber();
						}
						tempNumber = new StringBuilder().append(data.getNumber()).toString();
						mKeyView.setText(tempNumber);
					} else {
						dialBtnFrom = 3;
						dialBtnType = CommonUtil.getCallSet();
						// In call modes other than CALL_95_BACK and CALL_95_DIRECT, dialBtnNumber
						// keeps its previous value in this branch.
						if (dialBtnType == Constants.CALL_95_BACK) {
							dialBtnNumber = new StringBuilder().append(data.getLinkPerson().getId()).toString();
						}
						if (dialBtnType == Constants.CALL_95_DIRECT) {
							dialBtnNumber = data.getLinkPerson().getMainNumber();
						}
						tempNumber = data.getLinkPerson().getMainNumber();
						mKeyView.setText(tempNumber);
					}
					break;
				case 6:
					dialBtnFrom = 5;
					dialBtnType = CommonUtil.getCallSet();
					dialBtnNumber = data.getNumber();
					mKeyView.setText(dialBtnNumber);
					tempNumber = dialBtnNumber;
					break;
				case 8:
					dialBtnFrom = 6;
					dialBtnType = CommonUtil.getCallSet();
					dialBtnNumber = data.getNumber();
					mKeyView.setText(dialBtnNumber);
					tempNumber = dialBtnNumber;
					break;
				default:
					break;
				}
			
			}
			// Search-result rows are routed by DialInfo type. Type 2 gives source 1; type 6 gives
			// source 5 and always uses CALL_DIRECT. Type 3 uses source 3 with the id or the main
			// number depending on the call mode, or source 4 with the main number when
			// isClientOtherNumber is set.
			if (view instanceof DialItemView) {
				DialInfo data = (DialInfo)mDialAdapter.getItem(position);
				byte type = data.getType();
				switch (type) {
				case 2:
					dialBtnFrom = 1;
					dialBtnType = CommonUtil.getCallSet();
					dialBtnNumber = data.getMainNumber();
					mKeyView.setText(dialBtnNumber);
					tempNumber = dialBtnNumber;
					break;
				case 6:
					dialBtnFrom = 5;
					dialBtnType = Constants.CALL_DIRECT;
					dialBtnNumber = data.getMainNumber();
					mKeyView.setText(dialBtnNumber);
					tempNumber = dialBtnNumber;
					break;
				case 3:
					long clientId = data.getId();
					String mainNumber = data.getMainNumber();
					if (!data.isClientOtherNumber()) {
						dialBtnFrom = 3;
						dialBtnType = CommonUtil.getCallSet();
						if (dialBtnType == Constants.CALL_95_BACK) {
							dialBtnNumber = new StringBuilder().append(
									clientId).toString();
						} else if (dialBtnType == Constants.CALL_95_DIRECT) {
							dialBtnNumber = new StringBuilder().append(
									mainNumber).toString();
						}
						tempNumber = mainNumber;
						mKeyView.setText(mainNumber);
					} else {
						dialBtnFrom = 4;
						dialBtnType = CommonUtil.getCallSet();
						dialBtnNumber = mainNumber;
						mKeyView.setText(mainNumber);
						tempNumber = mainNumber;
					}
					break;
				}
			}
			// Moving the cursor to the end keeps later key presses appending. The lock is set
			// after setText, but before the queued search's onPostExecute can run on this same UI
			// thread.
			mKeyView.setSelection(mKeyView.getText().length());
			dialBtnLock = true;
		}
	};
	/**
	 * Collects the row's id, number and source type and hands them to dialForLongClick, whose
	 * return value decides whether the long press is consumed or left for the list's context menu.
	 */
	OnItemLongClickListener itemLongListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
			long infoId = -1;
			String number = null;
			byte type = -1;
			boolean isClientOtherNumber = false;
			if (view instanceof CallLogItemView) {
				CallLogInfo cl = (CallLogInfo) mCallLogAdapter.getItem(position);
				if (cl == null)
					return true;
				// In the call-back mode a call-log row without a linked person is consumed without
				// opening the menu.
				// The vibration above runs even when isVibrator is off.
				if (dialBtnType == Constants.CALL_95_BACK) {
					if (cl.getLinkPerson() == null)
						return true;
					infoId = cl.getLinkPerson().getId();
				}
				// In the CALL_95_DIRECT mode a long press also overwrites dialBtnNumber with this
				// row's number.
				if (dialBtnType == Constants.CALL_95_DIRECT) {
					dialBtnNumber = new StringBuilder().append(cl.getNumber())
							.toString();
				}
				number = cl.getNumber();
				type = (byte) cl.getCallFromType();
				if (cl.getLinkPerson() != null)
					isClientOtherNumber = cl.getLinkPerson()
							.isClientOtherNumber();
			} else if (view instanceof DialItemView) {
				DialInfo di = (DialInfo) mDialAdapter.getItem(position);
				infoId = di.getId();
				number = di.getMainNumber();
				type = di.getType();
				isClientOtherNumber = di.isClientOtherNumber();
			}
			return dialForLongClick(type, isClientOtherNumber, infoId,
					number);
		}
	};
	
	/**
	 * Types 2 and 3 ask for confirmation in a dialog and dial from its positive button. Types 6
	 * and 8 store curNumber and return false so the list opens the context menu. Any other type,
	 * including the -1 used when no row type was read, consumes the press.
	 */
	private boolean dialForLongClick(byte type,
			final boolean isClientOtherNumber, final long id,
			final String number) {
		switch (type) {
		case 3:
			new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.is_call))
					.setPositiveButton(
							getResources().getString(R.string.is_call_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									byte callFrom;
									callFrom = 3;
									if (isClientOtherNumber) {
										callFrom = 4;
									}
									String callParam;
									// With Constants.TFHB equal to 1, a client's primary entry is
									// dialed by its id as text; other numbers are normalized the
									// same way as in call().
									if (Constants.TFHB == 1
											&& !isClientOtherNumber) {
										callParam = new StringBuilder()
												.append(id).toString();
									} else {
										String newphoneNumber = StringUtil
												.formatAdd(number);
										callParam = StringUtil
												.dealPhoneNumber(newphoneNumber);
									}
									CommonUtil.makeCall(mContext, callParam,
											CommonUtil.getCallSet(), callFrom,
											number);
								}
							})
					.setNeutralButton(
							getResources().getString(R.string.is_call_no), null)
					.show();
			break;
		case 2:
			new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.is_call))
					.setPositiveButton(
							getResources().getString(R.string.is_call_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Type 2 rows dial the raw number with source 1, without the
									// formatAdd or dealPhoneNumber step.
									String callParam = number;
									CommonUtil.makeCall(mContext, callParam,
											CommonUtil.getCallSet(),
											(byte) 1, callParam);
								}
							})
					.setNeutralButton(
							getResources().getString(R.string.is_call_no), null)
					.show();

			break;
		case 6:
			curNumber = number;
			if(StringUtil.isNotEmpty(curNumber)){
				if(CommonUtil.isCallThroughLocal(curNumber)){
					isSpecialNumber = true;
					return false;
				}else{
					isSpecialNumber = false;
					return false;
				}
			}else{
				// An empty number shows a toast and breaks to return true, so no context menu
				// opens.
				showToast(R.string.contact_nubmer_not_blank,mContext);
			}
			break;
		case 8:
			curNumber = number;
			if(StringUtil.isNotEmpty(curNumber)){
				if(CommonUtil.isCallThroughLocal(curNumber)){
					isSpecialNumber = true;
					return false;
				}else{
					isSpecialNumber = false;
					return false;
				}
			}else{
				showToast(R.string.contact_nubmer_not_blank,mContext);
			}
			break;
		default:
			return true;
		}
		
		return true;
	}
	
	/**
	 * Item 0 (direct) is always offered, and item 1 (the configured call mode) only when
	 * isSpecialNumber is false.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.contact_call_title);
		if(isSpecialNumber){
			menu.add(0, 0, 0, R.string.choiceitems_direct);
		}else{
			menu.add(0, 0, 0, R.string.choiceitems_direct);
			menu.add(0, 1, 0, R.string.choiceitems_95);
		}
	}

	/**
	 * Both items dial curNumber with source 5, even for type 8 rows. Item 0 forces CALL_DIRECT and
	 * item 1 uses CommonUtil.getCallSet().
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			CommonUtil.makeCall(mContext, curNumber, Constants.CALL_DIRECT, (byte) 5, curNumber);
			break;
		case 1:
			CommonUtil.makeCall(mContext, curNumber, CommonUtil.getCallSet(), (byte) 5, curNumber);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger-driven scroll hides the keypad, and it broadcasts Constants.GONE at the
		// same time; a fling or idle state leaves the keypad as it is.
		if(scrollState  == SCROLL_STATE_TOUCH_SCROLL){
			if(mDialKeyLayout.getVisibility() != View.GONE){
				Intent intent = new Intent(Constants.GONE);
				mContext.sendBroadcast(intent);
				mDialKeyLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware call key dials what is typed. Back clears a non-empty field. Every path
		// except KEYCODE_CALL returns false without calling super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			call();
			return true;

		case KeyEvent.KEYCODE_BACK:
			if (mKeyView.getText().toString().length() > 0) {
				clearKeyword();
				return false;
			}
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * The same receiver object is registered under seven filters, and onReceive tells them apart
	 * by the action string.
	 */
	private void registerBoradcastReceiver(){
		registerReceiver(mBroadcastReceiver, new IntentFilter("data_update_success"));
		registerReceiver(mBroadcastReceiver, new IntentFilter("call_success"));
		registerReceiver(mBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		registerReceiver(mBroadcastReceiver, new IntentFilter("contact_update"));
		registerReceiver(mBroadcastReceiver, new IntentFilter("false"));
		registerReceiver(mBroadcastReceiver, new IntentFilter("true"));
		
	}
	private void unRegisterBoradcastReceiver(){
		unregisterReceiver(mBroadcastReceiver);
	}
}
