/*
 * Hosts four tabs, each running its own activity, with tab icons taken from one of three themed
 * drawable sets chosen by setUIType. At start it loads and merges contact data on a background
 * task behind a progress dialog that cannot be cancelled. It reloads that data when a login-status
 * broadcast arrives. A contacts observer refreshes the engine's contacts on any change. The
 * isKeyUp flag and the first tab's keypad icon are kept in step by releases on that tab, by tab
 * switches and by the GONE and VISLIB broadcasts.
 */
package com.talrolia.ezgc.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.receiver.ConnectionChangeReceiver;
import com.talrolia.ezgc.widget.TabActivity;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.ezgc.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

public class DialMainActivity extends TabActivity{
	
	private static final String TAG = DialMainActivity.class.getSimpleName();	
	
	private Context mContext;
	private TabHost mTabHost;
	/**
	 * Engine instance used by both the loader task and the contacts observer to read, merge and
	 * reload contact data.
	 */
	private TalkEngine mEngine;
	/**
	 * Tab indicators in the order they were added, so index i is the indicator of tab i; index 0
	 * carries the keypad icon that the touch listener and mBroadcastReceiver redraw.
	 */
	private List<TabItem> list_tabItem;
	private Button change_btn;
	private TextView titleTxt;
	private Button mBack_btn;
	private ImageButton mHome_btn;
	private ContactContentObserver mOberObserver; //联系人数据变数观察者
	
	protected ProgressDialog mProgressDialog;
	private LoadDBTask mLoadDBTask;
	protected ProgressDialog mDialog;		
	boolean []checkedItems = new boolean[2];
	boolean synSettingMark = false;
	
	/**
	 * Rows follow tab order, and each row is the icon pair passed to TabItem.setIcons; this set is
	 * used when setUIType returns 0, the white set for 1 and the blue set for 2.
	 */
	private int[][] array_drawable={
			{R.drawable.tab_dial,R.drawable.tab_key_down},
			{R.drawable.tab_colleague,R.drawable.tab_colleague_select},
			{R.drawable.tab_client,R.drawable.tab_client_select},
			{R.drawable.tab_contact,R.drawable.tab_contact_select}
	};
	
	private int[][] array_drawable_white={
			{R.drawable.tab_dial_white,R.drawable.tab_key_down_white},
			{R.drawable.tab_colleague_white,R.drawable.tab_colleague_select_white},
			{R.drawable.tab_client_white,R.drawable.tab_client_select_white},
			{R.drawable.tab_contact_white,R.drawable.tab_contact_select_white}
	};
	
	private int[][] array_drawable_blue={
			{R.drawable.tab_dial_blue,R.drawable.tab_key_down_blue},
			{R.drawable.tab_colleague_blue,R.drawable.tab_colleague_select_blue},
			{R.drawable.tab_client_blue,R.drawable.tab_client_select_blue},
			{R.drawable.tab_contact_blue,R.drawable.tab_contact_select_blue}
	};
	
	/**
	 * String ids in tab order; addTabSpec uses each id both as the tab tag and, resolved, as the
	 * indicator label.
	 */
	private int[] model_nameId = {R.string.tab_dial,R.string.tab_colleague,
			R.string.tab_dial_client,R.string.tab_dial_contact};
	
	/**
	 * Icon pairs for the keypad toggle, one per theme, handed to setKeyIcon together with isKeyUp.
	 */
	private int[] up_down_keyword = {R.drawable.tab_key_down,R.drawable.tab_dial_select};
	private int[] up_down_keyword_white = {R.drawable.tab_key_down_white,R.drawable.tab_dial_select_white};
	private int[] up_down_keyword_blue = {R.drawable.tab_key_down_blue,R.drawable.tab_dial_select_blue};	
    
	/**
	 * Its value before a release on the first tab decides the action of the broadcast sent; tab
	 * switches and mBroadcastReceiver also overwrite it.
	 */
	private boolean isKeyUp = false;
    
    /**
     * Bound to the title button, which is visible only on tab 3; it opens the platform's
     * contact-insert screen with an ACTION_INSERT intent on the contacts URI.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			/** 添加联系人 **/
			Mofang.onEvent((DialMainActivity) mContext, "add_contact(1-4-4)");
			Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
			mContext.startActivity(intent);
		}
    };
    
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because it sets mContext and fills list_tabItem,
		// which initData's receivers and observer later rely on.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		Mofang.onResume(this, "拨号盘(1-4)");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses a loading dialog still showing when the activity pauses; a later closeDialog
		// from onPostExecute then finds mDialog null and does nothing.
		closeDialog();
		Mofang.onPause(this);
	}
	
	private void initView(){
		list_tabItem = new ArrayList<TabItem>();
		mContext = this;
		mTabHost = getDialTabHost();
		// list_tabItem starts empty here and the four calls below add tabs 0 to 3 in that order,
		// so list index and tab index agree.
		mTabHost.clearAllTabs();
		loadModel(0, DialerActivity.class);
		loadModel(1, DialColleagueActivity.class);
		loadModel(2, ClientListActivity.class);
		loadModel(3, ContactListActivity.class);
		
		// title
        final ImageButton imgBtn = (ImageButton)findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		final ImageView img = (ImageView)findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		change_btn = (Button) findViewById(R.id.attendance_btn);
		change_btn.setVisibility(View.GONE);
		change_btn.setText(R.string.contact_title_btn);
		change_btn.setOnClickListener(clickListener);
		titleTxt = (TextView) findViewById(R.id.chat_name);
		titleTxt.setVisibility(View.VISIBLE);
		// The first tab was shown by addTab, before onTabChanged below was listening.
		titleTxt.setText(R.string.tab_dial);
		mBack_btn= (Button) findViewById(R.id.back_btn);
		mBack_btn.setVisibility(View.GONE);
		mHome_btn = (ImageButton) findViewById(R.id.home_btn);
		mHome_btn.setVisibility(View.VISIBLE);
		mHome_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// On each release, broadcasts an intent whose action is the literal "false" while isKeyUp
		// is false and "true" otherwise, redraws the keypad icon from isKeyUp's value before the
		// flip, then flips it. Example: starting at false, it sends "false", draws with false and
		// leaves isKeyUp true.
		list_tabItem.get(0).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction() & MotionEvent.ACTION_MASK){
				 case MotionEvent.ACTION_UP:
					 Intent mIntent;
					 mIntent = new Intent(!isKeyUp ? "false" : "true");
	                sendBroadcast(mIntent);                                         
	                if (!isKeyUp){  
	                	switch (setUIType(mContext)) {
						case 0:
							list_tabItem.get(0).setKeyIcon(up_down_keyword ,isKeyUp);	
							break;
						case 1:
							list_tabItem.get(0).setKeyIcon(up_down_keyword_white ,isKeyUp);	
							break;
						case 2:
							list_tabItem.get(0).setKeyIcon(up_down_keyword_blue ,isKeyUp);	
							break;
						}
					 
	                } else {
	                	switch (setUIType(mContext)) {
						case 0:
							list_tabItem.get(0).setKeyIcon(up_down_keyword ,isKeyUp);	
							break;
						case 1:
							list_tabItem.get(0).setKeyIcon(up_down_keyword_white ,isKeyUp);	
							break;
						case 2:
							list_tabItem.get(0).setKeyIcon(up_down_keyword_blue ,isKeyUp);	
							break;
						}
	                	
	                }
	                isKeyUp = !isKeyUp;
	                 break;
				 }
				// Returning false leaves the touch unconsumed, so the tab still receives it and
				// can be selected.
				return false;
			}
		});
		
		// Each switch records an analytics event and sets the title. Moving to tabs 1 to 3 sets
		// isKeyUp to true, so the next release on the first tab sends "true".
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int currentTabId = mTabHost.getCurrentTab();
				switch (currentTabId) {
				case 0: /**拨号**/
					Mofang.onEvent((DialMainActivity) mContext, "dial_pad(1-4)");
					titleTxt.setText(R.string.tab_dial);
					change_btn.setVisibility(View.GONE);
					break;
				case 1: /**同事**/
					Mofang.onEvent((DialMainActivity) mContext, "employee(1-4)");
					isKeyUp = true;
					titleTxt.setText(R.string.tab_colleague);
					change_btn.setVisibility(View.GONE);
					break;
				case 2: /**客户**/
					Mofang.onEvent((DialMainActivity) mContext, "contact(1-4)");
					isKeyUp = true;
					titleTxt.setText(R.string.tab_client);
					change_btn.setVisibility(View.GONE);
					break;
				case 3: /**联系人**/
					Mofang.onEvent((DialMainActivity) mContext, "address(1-4)");
					isKeyUp = true;
					titleTxt.setText(R.string.tab_contact);
					change_btn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Adds tab index with label model_nameId[index] and activity cls, using the icon pair from the
	 * set setUIType selects; a result other than 0, 1 or 2 adds no tab.
	 */
	private void loadModel(int index, Class<?> cls) {
		switch (setUIType(mContext)) {
		case 0:
			addTabSpec(mTabHost, model_nameId[index], array_drawable[index],
					new Intent(mContext, cls));
			break;
		case 1:
			addTabSpec(mTabHost, model_nameId[index], array_drawable_white[index],
					new Intent(mContext, cls));
			break;
		case 2:
			addTabSpec(mTabHost, model_nameId[index], array_drawable_blue[index],
					new Intent(mContext, cls));
			break;
		}

	}
	
	/**
	 * The indicator is appended to list_tabItem before addTab, so list order always matches the
	 * order tabs were added.
	 */
	void addTabSpec(TabHost tabHost,int tabTag,int[] tabIcon,Intent mIntent){
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag);		
		TabItem tabItem = new TabItem(mContext,tabHost, getString(tabTag));			
		list_tabItem.add(tabItem);	
		tabItem.setIcons(tabIcon);	
		tabSpec.setIndicator(tabItem);
		tabSpec.setContent(mIntent);
		
		tabHost.addTab(tabSpec);		
	}
	
	private void initData() {
		
		mEngine = TalkEngine.getInstance(mContext);
		
		// This Handler is bound to the main thread, so posting defers loadDB to a later message,
		// after onCreate has returned.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
                loadDB();
			}
		});
		/**捕获命令广播消息**/

		registerReceiver(mBroadcastReceiver, new IntentFilter(Constants.GONE));
		registerReceiver(mBroadcastReceiver, new IntentFilter(Constants.VISLIB));
        // The Handler is created on the main thread, so onChange, and with it
        // mEngine.loadContacts, runs on the main thread.
        mOberObserver = new ContactContentObserver(new Handler());//联系人数据变数观察者
		// notifyForDescendants is true, so changes under any URI beneath the contacts URI also
		// fire onChange.
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI,
				true, mOberObserver);
		// Copies the saved direct number into a shared static on each create, using the built-in
		// default when none was saved.
		Constants.sSrtDirectNumber = mContext.getSharedPreferences(
                "silktalk_file_data", Context.MODE_PRIVATE).
                getString("srt_direct_number", "9516519,");
		// Every broadcast of this login-status action starts a reload through loadDB.
		registerReceiver(mRefreshReceiver, new IntentFilter("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three registrations are made in onCreate, so onDestroy can undo each one without
		// checks.
		getContentResolver().unregisterContentObserver(mOberObserver);
		unregisterReceiver(mRefreshReceiver); 
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without acting on it.
		return true;
	}	
	
	/**
	 * A new task starts only when there is none or the last one is no longer RUNNING, so two loads
	 * never run at once and a second request during a load is dropped.
	 */
	public void loadDB() {
		//Check to make sure there isn't already a task running.
		if (mLoadDBTask == null || mLoadDBTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadDBTask = new LoadDBTask();
			mLoadDBTask.execute();						
		}
	}
	
	/**
	 * Each call builds a new indeterminate dialog and overwrites mDialog, so closeDialog can only
	 * reach the most recent dialog.
	 */
	public ProgressDialog getDialog(String msg, Context context){		
		
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
			
		return mDialog;
	}
	
	public ProgressDialog getDialog(int msgId,Context context){
		String msg = getString(msgId);
		return getDialog(msg,context);
	}
	
	/**
	 * mDialog is cleared only after dismissing a dialog that is showing; one that was never shown
	 * keeps its reference. Any exception from dismiss is logged and swallowed.
	 */
	public void closeDialog(){
		try {
			if (mDialog!=null&&mDialog.isShowing()){
				mDialog.dismiss();
				mDialog = null;
			}
		}catch (Exception e) {
			Log.i(TAG, "关闭dialog异常...");
		}
	}
	
	public void showDialog(int msgId,Context context){		
		getDialog(msgId,context).show();
	}	
	
	private ConnectionChangeReceiver mRefreshReceiver = new ConnectionChangeReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadDB(); 
		}   
    };

	/**
	 * For GONE, redraws the keypad icon from the current isKeyUp, then sets it to true. For any
	 * other action, draws the icon as if isKeyUp were true, then sets it to false, so the next
	 * release on the first tab sends "false".
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if(mAction.equals(Constants.GONE)){
				switch (setUIType(mContext)) {
				case 0:
					list_tabItem.get(0).setKeyIcon(up_down_keyword ,isKeyUp);	
					break;
				case 1:
					list_tabItem.get(0).setKeyIcon(up_down_keyword_white ,isKeyUp);	
					break;
				case 2:
					list_tabItem.get(0).setKeyIcon(up_down_keyword_blue ,isKeyUp);	
					break;
				}
			
				isKeyUp = true;
			}else{
				isKeyUp = true;
				switch (setUIType(mContext)) {
				case 0:
					list_tabItem.get(0).setKeyIcon(up_down_keyword ,isKeyUp);	
					break;
				case 1:
					list_tabItem.get(0).setKeyIcon(up_down_keyword_white ,isKeyUp);	
					break;
				case 2:
					list_tabItem.get(0).setKeyIcon(up_down_keyword_blue ,isKeyUp);	
					break;
				}
				isKeyUp = false;
			}
		}
		
	};

	/**
	 * Ignores selfChange: on every change it reloads the engine's contacts and broadcasts
	 * "contact_update".
	 */
	public class ContactContentObserver extends ContentObserver{

		public ContactContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			mEngine.loadContacts();
			Intent intent = new Intent("contact_update");
			mContext.sendBroadcast(intent);
		}		
	}
	
	
	/**
	 * Shows the dialog on the main thread, then reads and merges contacts on a worker thread. On
	 * success it closes the dialog and broadcasts "data_update_success"; after a cancel,
	 * onPostExecute is skipped.
	 */
	private class LoadDBTask extends	AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showDialog(R.string.load_db, mContext);	
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadDBTask.cancel(true);
			// Clearing the field lets the next loadDB call create a fresh task.
			mLoadDBTask = null;
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			mEngine.getContacts();
			mEngine.dataMerging();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeDialog();
			Intent intent1 = new Intent("data_update_success");
			sendBroadcast(intent1);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back both finishes the activity and is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
