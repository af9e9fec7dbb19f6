/*
 * Runs the home screen after login. It shows the user's name, signature, avatar and presence icon,
 * a grid of feature entries, a pending-approval counter and point rows, and it keeps the chat
 * connection alive. Connection work is a chain of AsyncTasks: connectionXMPP starts
 * ConnectionXMPPTask, whose result starts DownloadAllGroupsTask, which then joins groups, syncs
 * recent chats and broadcasts the login status that refreshUI reacts to. Presence lives in static
 * Constants fields, with code 3 meaning offline. Receivers registered in initData and onResume
 * change that state on network, screen-off and home-key events.
 */
package com.talrolia.ezgc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.GridViewAdapter;
import com.talrolia.ezgc.adapter.PanelGridViewAdapter;
import com.talrolia.ezgc.adapter.WelcomeAdapter;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.service.PacketService;
import com.talrolia.ezgc.service.SyncService;
import com.talrolia.ezgc.ui.view.GridItemView;
import com.talrolia.ezgc.ui.view.PanelGridItemView;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.Logger;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SettingUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.Panel;
import com.talrolia.fmcg.manager.PromotionsManager;
import com.talrolia.fmcg.ui.XunDianActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPException;

/**
 * Implements Panel.OnPanelListener so the approval panel can swap its handle between the image and
 * the text count when it opens or closes.
 */
public class MainActivity extends BaseActivity implements Panel.OnPanelListener {

	private final String TAG = MainActivity.class.getSimpleName();
	
	private ViewPager  mViewPager ;
	private User mUser;
	/**
	 * Each task field holds the last started instance, so each starter method can check isRunning
	 * and avoid launching a second copy while one is still working.
	 */
	private ConnectionXMPPTask mConnectionXMPPTask;
    private SyncRecentTask mSyncRecentTask;
    private SetPresenceTask mSetPresenceTask;
	private JoinAllGroupsTask mJoinAllGroupsTask;
	private DownloadAllGroupsTask mDownloadAllGroupsTask;
	private QueryNoticeTask mQueryNoticeTask;
	private TaskTodoTask mTaskTodoTask;
	private LoginTask mLoginTask;
	private TaskLoadPointinfo mLoadPointinfoTask;
	private TypeQueryTask mTypeQueryTask;
	
	// 待办审批
    private RelativeLayout mRequiredBtn;
    private TextView mNumText;
    /**
     * Template for the pending count. initView builds it once with the '0' wrapped in a red font
     * tag, and TaskTodoTask replaces that '0' with the real total before rendering it as HTML.
     */
    private String taskSum;

	private Context mContext;
	
	/**
	 * Progress texts loaded from resources in initData; being static, they are shared by every
	 * instance of this screen.
	 */
	private static String mDepMsg,mEmpMsg,mClientMsg,mEmpPersonalMsg;
	private static String mClientComanyMsg;
	
	private boolean isConnent;
	
	private WelcomeAdapter mAdapter;
	private GridViewAdapter mGridViewAdapter;
	public ImageView handleContent1;
	public TextView handleContent2;
	private Panel mPanel;
	private PanelGridViewAdapter mPanelAdapter;
	private PreferencesUtil mPerUtil;
	private GridView mPanelGridView;
	private ImageView mSlideOne;
    private ImageView mSlideTwo;
    // 蓝白背景切换时需要改变样式的控件
    private ImageView logoView ;
    private ImageButton downButton;
	/**
	 * Filled on a worker thread by TaskTodoTask and read in its onPostExecute; only the first
	 * element's total count is shown.
	 */
	private List<TaskModel> mCounts = null;
    private static int Sys_type;
    /**判断是否登录成功了*/
    public static boolean isLogin;
	private int sum;
	/**
	 * Static, so the sound player outlives a single instance; initData releases any previous
	 * player before creating a new one from R.raw.online.
	 */
	public static MediaPlayer mPlayer;
	/**
	 * Action of the last configuration-change broadcast. mChangeLanReceiver records it, and
	 * onContentChanged acts on it and then resets it to an empty string.
	 */
	private static String mAction = "";
	
	PromotionsManager p;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//点击消息提醒切换帐号进入APP的验证功能
    	String phoneNum = getIntent().getStringExtra("phoneNum");
    	// When opened from a notice with a phone number, a first phone login in a company whose
    	// isFreeCompany is 0 goes to InviteFriendActivity instead. The per-number flag is cleared
    	// first so this happens once, and the early return skips all UI setup.
    	if (StringUtil.isNotEmpty(phoneNum)) {
    		sp = getSharedPreferences("silktalk_file_data", MODE_PRIVATE);
            Constants.isFirstLoginByPhone = sp.getBoolean(phoneNum, false);
            if (Constants.isLoginByPhone) {
                   if (Constants.isFirstLoginByPhone) {
    					if (Constants.isFreeCompany == 0) {
    	                	sp.edit().putBoolean(phoneNum, false).commit();
    		                Intent intent = new Intent(this, InviteFriendActivity.class);
    		                startActivity(intent);
    		                finish();
    		                return;
    					}
                   }
            }
    	}
		// Marks downloading as allowed each time the screen is created; the store-inspection grid
		// item reads this flag before it opens its screen.
		SharedPreferences sharedPreferences = getSharedPreferences("download", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("download", true).commit();
		Constants.activityList.add(this); 
		Constants.activityName = TAG;
		
		// initView must run first, because initData fills the views that initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "onpause....");
		// Setting the download flag makes a running DownloadAllGroupsTask leave its polling loop
		// on the next 500 ms check, so its chain finishes while the screen is paused.
		mEngine.setDownGroup(true);
		cancelTask();
		closeProgressDialog();
		// onResume registers this receiver again through chatCountRegisterReceiver, so grid
		// refreshes from message broadcasts stop while the screen is paused.
		unregisterReceiver(mChatCountReceiver);
		
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume. It applies the presence stored under onLine_state (default
		// 3, offline), and it starts a SetPresenceTask only when that value differs from the
		// current code.
		setOnLineState();
		super.onResume();
		if (mEngine == null || mEngine.getUser() == null) {
			finish();
		}
		// When isOut is set, the screen reloads its data once and shows the offline icon, which is
		// index 3 of drawble_onLine_id.
		if(Constants.isOut){
			Constants.isOut = false;
			initData();
			mLine_imageView.setBackgroundResource(drawble_onLine_id[3]);
			mContractState.setBackgroundResource(drawble_onLine_id[3]);
		}
		// Offline: show the offline banner and hide the approval entry. Online: refresh the
		// pending count, the points and the notices.
		if(!HttpUtil.isNetWorkConnected(mContext)){
			mOffLineLayout.setVisibility(View.VISIBLE);
			mRequiredBtn.setVisibility(View.GONE);
		}else{
			mOffLineLayout.setVisibility(View.GONE);
			exeuteTask();
			exeuteTask_LoadPointinfo();
			queryNotice();
		}
		chatCountRegisterReceiver();
		if (mGridViewAdapter != null) {
			mGridViewAdapter.notifyDataSetChanged();
		}
		
		Mofang.onResume(this, "主页面");
		
		
		setUI(mContext);
		View lineViewTop = findViewById(R.id.main_view_line_top) ;
		View lineViewBottom = findViewById(R.id.main_view_line_bottom) ;
		// Restyles the header for theme type 0, 1 or 2. The logo depends on the theme and on
		// mIsMidea. Type 1 uses the main_view_text_people_name color for the texts, types 0 and 2
		// use white, and each type has its own divider colors.
		switch(setUIType()){
		case 0:
			if(mIsMidea){
				logoView.setImageResource(R.drawable.fmcg_logo) ;

			}else{
				logoView.setImageResource(R.drawable.logo_blue) ;

			}
			downButton.setBackgroundResource(R.drawable.title_btn) ;
			mName_text.setTextColor(this.getResources().getColor(R.color.white)) ;
			mSign_text.setTextColor(this.getResources().getColor(R.color.white)) ;
			mContractNameAndExtText.setTextColor(this.getResources().getColor(R.color.white)) ;
			lineViewTop.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_top_black)) ;
			lineViewBottom.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_bottom_black)) ;
			break ;
		case 1:
			if(mIsMidea){
				logoView.setImageResource(R.drawable.fmcg_logo_white) ;
			}else{
				logoView.setImageResource(R.drawable.logo_white) ;
			}
			downButton.setBackgroundResource(R.drawable.title_btn_white) ;
			mName_text.setTextColor(this.getResources().getColor(R.color.main_view_text_people_name)) ;
			mSign_text.setTextColor(this.getResources().getColor(R.color.main_view_text_people_name)) ;
			mContractNameAndExtText.setTextColor(this.getResources().getColor(R.color.main_view_text_people_name)) ;
			lineViewTop.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_top_white)) ;
			lineViewBottom.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_bottom_white)) ;
			break ;
		case 2:
			if(mIsMidea){
				logoView.setImageResource(R.drawable.fmcg_logo_blue) ;

			}else{
				logoView.setImageResource(R.drawable.logo_blue) ;			
			}
			downButton.setBackgroundResource(R.drawable.title_btn_blue) ;
			mName_text.setTextColor(this.getResources().getColor(R.color.white)) ;
			mSign_text.setTextColor(this.getResources().getColor(R.color.white)) ;
			mContractNameAndExtText.setTextColor(this.getResources().getColor(R.color.white)) ;
			lineViewTop.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_top_blue)) ;
			lineViewBottom.setBackgroundColor(this.getResources().getColor(R.color.main_view_line_bottom_blue)) ;
			break ;
		}
		
	}
	
	/**
	 * Any chat, group, SMS, picture or sound message broadcast only refreshes the grid through
	 * mChatCountReceiver; the configuration-change receiver is also registered here on each
	 * resume.
	 */
	private void chatCountRegisterReceiver(){
		registerReceiver(mChatCountReceiver, new IntentFilter("com.talrolia.silktalk.MESSAGE"));
		registerReceiver(mChatCountReceiver, new IntentFilter("com.talrolia.silktalk.GROUPMESSAGE"));
		registerReceiver(mChatCountReceiver,new IntentFilter("com.talrolia.silktalk.SMS"));
		registerReceiver(mChatCountReceiver,new IntentFilter("com.talrolia.silktalk.PICTURE_AND_TEXT"));
		registerReceiver(mChatCountReceiver,new IntentFilter("com.talrolia.silktalk.SOUND_MSG"));
		registerReceiver(mChatCountReceiver, new IntentFilter("com.talrolia.silktalk.MESSAGE"));
		registerReceiver(mChangeLanReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}
	
	BroadcastReceiver mChatCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mGridViewAdapter.notifyDataSetChanged();
		}
	};
	
	BroadcastReceiver mChangeLanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only records the action; the disconnect happens later, in onContentChanged.
			mAction = intent.getAction();
		}
	};
	 
	@Override
	public void onContentChanged() {
		// After a configuration change was seen, drops the XMPP connection and stops the services,
		// then clears mAction so this runs once per change.
		if(Intent.ACTION_CONFIGURATION_CHANGED.equals(mAction)){
			try {
				XMPPManager.disconnect();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			closeService();
			mAction = "";
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A notification extra of 1 opens the chat tab of ScrollActivity with the NEW_TASK and
			// CLEAR_TOP flags; any other value does nothing here.
			int notification = intent.getIntExtra("notification", 0);
			if (1 == notification) {
				Mofang.onEvent((MainActivity) mContext, "notice(1)");
				Intent intent1 = new Intent(mContext,ScrollActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.putExtra("notification", 1);
				intent1.putExtra("type", "chat");
				startActivity(intent1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		try {
			unregisterReceiver(mFirstSyncReceiver);
		} catch (IllegalArgumentException ex) {
			// not registered, or already unregistered after the first sync
		}
		// closeService resets the packet-service flag and closes the engine's services on a
		// background thread; the engine network is closed after that.
		closeService();
		closeNetwork();
	}
	
	private void initView() {
		setContentView(R.layout.main_view);
		initHead();
		headImg = (ImageView) findViewById(R.id.my_head);
		mLayout = (RelativeLayout) findViewById(R.id.main_frame);
		mLayout.setVisibility(View.VISIBLE);
		// mLayout is the overlay shown while the header is expanded; tapping it collapses the
		// header through contractAndExpandListener.
		mLayout.setOnClickListener(contractAndExpandListener);
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent((MainActivity) mContext, "photo(1)");
				Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
				intent.putExtra("edit_user_info_flag", true);
				// onActivityResult only looks at the result code: 1 reloads the user info,
				// whatever the request code was.
				startActivityForResult(intent, 153);
			}
		});
		mLine_imageView = (ImageView) findViewById(R.id.line_status);
		mInfor_layout = (LinearLayout) findViewById(R.id.my_infor_layout);
		mName_text = (TextView) findViewById(R.id.my_name);
		mSign_text = (TextView) findViewById(R.id.my_signature);
		mContractNameAndExtText = (TextView) findViewById(R.id.contract_name_and_ext);
		mContractState = (ImageView) findViewById(R.id.contract_state);
		mWebView = (WebView) findViewById(R.id.main_web_view);
		// Registered for a context menu so the check-in grid item can pop up the visit/attendance
		// menu from this view.
		registerForContextMenu(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/ad.html");
		// Scales the local page to the screen width; see onScrn.
		onScrn();
		
		// 审批面板
		mPanel = (Panel) findViewById(R.id.topPanel);
		mPanel.setOnPanelListener(this);
		mPanel.setContext(this);
		// The approval panel starts hidden; the pending count is shown through mRequiredBtn
		// instead.
		mPanel.setVisibility(View.GONE);
		handleContent1 = (ImageView) findViewById(R.id.panelHandleContent1);
		handleContent2 = (TextView) findViewById(R.id.panelHandleContent2);
		handleContent2.setText(R.string.tasksum);
		// 待办审批入口
        mRequiredBtn = (RelativeLayout) findViewById(R.id.action_required_btn) ;
        mRequiredBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent((MainActivity) mContext, "pending(1)");
				Intent intent = new Intent(mContext, TaskListActivity.class);
				startActivity(intent);
			}
		});
        mNumText = (TextView) findViewById(R.id.action_required_num_text) ;
        taskSum = getString(R.string.tasksum);
        // Wraps each '0' of the count template in a red font tag. TaskTodoTask later puts the real
        // total in place of that '0', so a total of 5 gives <font color=red>5</font>.
        taskSum = taskSum.replace("0", "<font color=red>0</font>");
		
		logoView = (ImageView) findViewById(R.id.logo);
		
		mContractLayout = (LinearLayout)findViewById(R.id.contract_layout);
		mExpandLayout = (LinearLayout)findViewById(R.id.expand_layout);
		mInfor_layout.setOnClickListener(loginStateChangeListener);
		mContractLayout.setOnClickListener(contractAndExpandListener);
		mExpandLayout.setOnClickListener(contractAndExpandListener);
		//离线模式
		mOffLineLayout = (RelativeLayout) findViewById(R.id.offline_login_title_bottom);
		mOffLineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ExplainOfflineActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initHead() {
		((TextView) findViewById(R.id.login_chat_name)).setText("");
		Button leftImg = (Button) findViewById(R.id.login_back_btn);
		leftImg.setVisibility(View.GONE);
		downButton = (ImageButton) findViewById(R.id.login_down_btn);
		downButton.setImageResource(R.drawable.main_setting);
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConfigActivity.class); 
				startActivity(intent);
			}
		}); 
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mContext = this;
		mEngine.setMainContext(this);
		mPerUtil = PreferencesUtil.getInstance(MainActivity.this);
		p = new PromotionsManager(mContext);
		sp = getSharedPreferences("silktalk_file_data",
                Context.MODE_PRIVATE);
		mDepMsg = getString(R.string.lodown_dep_ing);
		mEmpMsg = getString(R.string.lodown_employees_ing);
		mClientMsg = getString(R.string.lodown_clients_ing);
		mEmpPersonalMsg = getString(R.string.lodown_personal_ing);
		mClientComanyMsg = getString(R.string.lodown_clients_ing);
		// Without a logged-in engine user, LoginActivity is opened and no grid, receivers, sound
		// or connection are set up.
		if (mEngine == null || mEngine.getUser() == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			mUser = mEngine.getUser();
			LayoutInflater inflater = getLayoutInflater();
			mViewPager = (ViewPager) findViewById(R.id.vp_grid);
	        List<View> list = new ArrayList<View>();
			GridView gridViewOne = (GridView) inflater.inflate(R.layout.main_view_item, null);
			// Grid item ids in display order. isShowModel uses the same positions, so index 5 is
			// id 33 (store inspection) and index 8 is id 34 (video conference list).
			int [] ids = new int[] { 16, 22, 23, 19, 20, 33, 32, 25, 34 };
			// 默认全部显示
			boolean [] isShowModel = new boolean [ids.length];
			for (int i=0;i<isShowModel.length;i++) {
				isShowModel[i] = true;
			}
			Log.v("tag", "feeType:"+Constants.FeeType);
			// Item 33 is hidden when notShowFmcg rules out the fee type; item 34 appears only when
			// PERM_CODES contains meg_0019.
			isShowModel[5] = !StringUtil.notShowFmcg(Constants.FeeType);
			if (StringUtil.isNotEmpty(Constants.PERM_CODES) && Constants.PERM_CODES.indexOf("meg_0019") > -1) {
				isShowModel[8] = true;
			}else{
				isShowModel[8] = false;
			}
			String [] mMenu = getResources().getStringArray(R.array.main_menu);
			int [] icon = Constants.main_icon_black;
			// The adapter gets menu texts, icons, ids and visibility as parallel arrays; a click
			// reads the clicked view's item id, not its position.
			mGridViewAdapter = new GridViewAdapter(this, mMenu, null, icon,ids, isShowModel);
			gridViewOne.setAdapter(mGridViewAdapter);
			gridViewOne.setOnItemClickListener(itemClick);
			list.add(gridViewOne);
			
	        mAdapter = new WelcomeAdapter();
	        mAdapter.setData(list);
	        mViewPager.setAdapter(mAdapter);
	        
	        mSlideOne = (ImageView) findViewById(R.id.view_page_slide_one) ;
	        mSlideTwo = (ImageView) findViewById(R.id.view_page_slide_two) ;
	        // The pager holds a single grid page, so both page indicators stay hidden.
	        mSlideOne.setVisibility(View.GONE) ;
	        mSlideTwo.setVisibility(View.GONE) ;

	        mPanelGridView = (GridView) findViewById(R.id.panel_gridview_item);
	        // Approval type ids for the panel grid; panelItemClick switches on the clicked view's
	        // item id among these values.
	        taskIds = new int[] {40001011, 40001005,
	        		40001004, 40001002,
	        		40001006, 40001000,
	        		40001007, 40001008, 40001012};
	        mPanelGridView.setOnItemClickListener(panelItemClick);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constants.SHEIGHT = dm.heightPixels;
			registerReceiver();
			fillUserInfo();
			
			AsyncImageLoader.getInstance().loadPortraits(headImg, mEngine,
					mUser.getUserId(), Constants.COMPANY_ID, ImageUtil.getPhotoURL(mUser.getPhoto()));
			
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer=MediaPlayer.create(getApplicationContext(), R.raw.online); 
			// The company callback permission and the login record are requested only when a
			// network is present.
			if (HttpUtil.isNetWorkConnected(mContext)) {
				new SaveCompanyCallbackTask().execute();
				new LoginRecordTask().execute();//登录日志统计
			}
			mEngine.clearConversationCache();
			// On the very first launch, as isFirstSync reports it, the sync service is triggered
			// at once and the XMPP connection waits for the sync_finish broadcast. Otherwise the
			// sync check is delayed by 60 000 ms and the connection starts right away.
			if (isFirstSync()) {
				mHandler.sendEmptyMessage(3);
				Toast.makeText(mContext, R.string.toast_first_sync, 1).show();
				registerReceiver(mFirstSyncReceiver, new IntentFilter("com.talrolia.silktalk.sync_finish"));
			}else{
                mHandler.sendEmptyMessageDelayed(3, 60 * 1000);
				connectionXMPP(true);
			}
			getType();
		}
	}
	
	/**
	 * One-shot receiver: it connects after the first sync finishes and then unregisters itself,
	 * which is why onDestroy tolerates it being gone already.
	 */
	BroadcastReceiver mFirstSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			connectionXMPP(true);
			unregisterReceiver(mFirstSyncReceiver);
		}
	};
	
	 private void getType(){
		 if(!isRunning(mTypeQueryTask)){
			 mTypeQueryTask = new TypeQueryTask();
			 mTypeQueryTask.execute();
		 }
	 }
	 
	
	/**
	 * The SHARED_PREFERENCES_FIRST_SYNC flag in the config file for Constants.markId defaults to
	 * true and is flipped to false on the first read. So the first call returns true and every
	 * later call returns false.
	 */
	private boolean isFirstSync() {
		boolean flag;
		PreferencesUtil pref = PreferencesUtil.getInstance(mContext);
		pref.openXML(Constants.markId, "config");
		if (pref.getBoolean(Constants.SHARED_PREFERENCES_FIRST_SYNC, true)) {
			pref.putBoolean(Constants.SHARED_PREFERENCES_FIRST_SYNC, false);
			flag = true;
		}else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Initial web view scale is the screen width divided by 6.1538463, truncated to an int; a
	 * width of 1080 px gives 175.
	 */
	private void  onScrn(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int i = (int) (width/6.1538463f);
		mWebView.setInitialScale(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 16777219 from a child activity clears isLogin and closes this screen. Result
		// code 1 reloads the engine user and refills the header, keeping the old user when the
		// engine returns null.
		switch (resultCode) {
		case 16777219:
			isLogin = false ;
			finish();
			break;
		default:
			break;
		}
		if (resultCode == 1) {
			User user = TalkEngine.getInstance(mContext).getUser();
			mUser = (user == null) ? mUser : user;
			fillUserInfo();
		}
	}
	
	/**
	 * 启动服务并登录XMPP服务器，等待服务创建完成后发送登录结果。
	 */
	private void startService() {
		System.out.println("****startService****");
		// This method blocks its thread. It is called from ConnectionXMPPTask.doInBackground, so
		// the waits happen off the UI thread.
		boolean servicesCreated = false;//服务创建完成标识
		startService(new Intent(mContext,PacketService.class));
		int waitTime = 0;//计时器
		// Polls both service-created flags every 500 ms until both are set or
		// SERVICE_START_MAX_WAIT_TIME ms have been slept.
		while (waitTime < TalkEngine.SERVICE_START_MAX_WAIT_TIME) {
			if (TalkEngine.isPacketServiceCreated && TalkEngine.isSilkTalkServiceCreated) {
				servicesCreated = true;
				break;
			} else {
				try {
					Thread.sleep(500);
					waitTime +=500;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Message 1 means the XMPP login succeeded with both services up. Message 2 marks presence
		// offline (code 3), and mHandler then shows the failure toast and broadcasts the login
		// status.
		Message msg = new Message();
		if (mEngine.loginXMPP() && servicesCreated) {
			msg.what = 1;
			mHandler.sendMessage(msg);
		} else {
			msg.what = 2;
			//连接XMPP服务器失败设置状态为离线状态
			Constants.onLine_states_code = 3;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the UI thread. It handles messages 1 and 2 from startService and message 3, the sync
	 * trigger, sent from initData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				Constants.onLine_states_code = 3;
				showToast(R.string.login_xmpp_fail,MainActivity.this.mContext);
				sendBroadcast(new Intent("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
				break;
			case 3:
				// Starts SyncService only when the settings say a sync is due and isOut is not
				// set.
				if (SettingUtil.needToSync(mContext) && !Constants.isOut) {
					// 需要将最近通话记录，通讯录同步到服务器
					Intent intent = new Intent(mContext, SyncService.class);
					startService(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The header text is the true name cut by getSubString to 8, then ' - ' and the user name. The
	 * signature is cut to 32 and has its tabs, carriage returns and newlines removed, so it shows
	 * as one line.
	 */
	private void fillUserInfo() {
		if (mUser != null) {
			String nameStr = mUser.getTrueName();
			if(StringUtil.isNotEmpty(nameStr)){
				nameStr = StringUtil.getSubString(nameStr, 8);
			}
			nameStr = nameStr + " - " + mUser.getUserName();
			mName_text.setText(nameStr);
			mContractNameAndExtText.setText(nameStr);
			String signStr = mUser.getNote();
			if(StringUtil.isNotEmpty(signStr)){
				signStr = StringUtil.getSubString(signStr, 32);
				Pattern p = Pattern.compile("\t|\r|\n");//去掉所有的制表符、回车和换行
				Matcher m = p.matcher(signStr);
				signStr = m.replaceAll("");
			}
			mSign_text.setText(signStr);
		}
	}

	private WebView mWebView;
	private ImageView mLine_imageView,headImg,mContractState;
	private TextView mName_text,mSign_text,mContractNameAndExtText;
	private LinearLayout mInfor_layout,mExpandLayout,mContractLayout;
	private RelativeLayout mLayout,mOffLineLayout;
	/**
	 * Popup rows and radio buttons, rebuilt each time the status popup opens; index i matches
	 * online state code i.
	 */
	private LinearLayout[] states_layout;
	private ImageButton[] states_imageButton;
	View.OnClickListener loginStateChangeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// With no network, only a toast is shown. During a background sync or while a
			// connection task runs, a going-online toast is shown instead of the popup. Otherwise
			// the status popup opens.
			if (!HttpUtil.isNetWorkConnected(mContext)) {
				// 断网
				Toast.makeText(mContext, R.string.network_disconnected,Toast.LENGTH_SHORT).show();
			} else {
				if (Constants.sIsBackgroudSync
						|| isRunning(mConnectionXMPPTask)) {
					// 登录
					Toast.makeText(mContext, R.string.toast_in_online,
							Toast.LENGTH_SHORT).show();
				} else {
						// 手动登录
						showPopWindow(R.layout.change_status_layout, mLine_imageView, 0, 0, true, android.R.style.Animation_Dialog);
						states_layout = new LinearLayout[layout_resId.length];
						states_imageButton = new ImageButton[layout_resId.length];
						// Wires each row to addSelectStateClick, then marks the current state's
						// radio with drawble_resId[1]. The state code must be 0 to 3 to index
						// these arrays.
						for (int i = 0; i < states_layout.length; i++) {
							states_layout[i] = (LinearLayout) vPopupWindow.findViewById(layout_resId[i]);
							states_imageButton[i] = (ImageButton) vPopupWindow.findViewById(imageButton_resId[i]);
							addSelectStateClick(states_layout[i],i);
						}
						// 将当前状态标为选中
						states_imageButton[Constants.onLine_states_code].setBackgroundResource(drawble_resId[1]);
				}
			}
		}
	};

	/**
	 * Reports the engine's last error code in Constants.STATE. Codes 1000 and 2002 to 2004 show
	 * the network-error text with the code appended, and 1001 shows the memory-error text. Each of
	 * these resets STATE to -1 and returns false; any other code returns true.
	 */
	protected boolean checkState() {
		boolean flag = true;
		switch (Constants.STATE) {
		case 1000:
		case 2002:
		case 2003:
		case 2004:
			flag = false;
			showToast(getResources().getString(R.string.net_response_error)
					+ Constants.STATE, mContext);
			Constants.STATE = -1;
			break;
		case 1001:
			flag = false;
			showToast(
					getResources().getString(R.string.memory_error)
							+ Constants.STATE, mContext);
			Constants.STATE = -1;
		default:
			break;
		}
		return flag;
	}
	
	/**
	 * Cancels only the connection task, and only while it is running; onPause calls this.
	 */
	public void cancelTask() {
		if (mConnectionXMPPTask != null
				&& mConnectionXMPPTask.getStatus() == AsyncTask.Status.RUNNING) {
			mConnectionXMPPTask.cancel(true);
			mConnectionXMPPTask = null;
		}
	}

	/**
	 * Popup row i changes presence to code i. Without an active or available network the change
	 * fails with a toast, and picking the current state changes nothing. In every branch, handler
	 * dismisses the popup after DELAY_TIME ms and redraws both status icons.
	 */
	private void addSelectStateClick(LinearLayout layout,final int i) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager manager = (ConnectivityManager) (mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE));
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo == null) {
					// 状态改变失败！
					showToast(R.string.selected_fail,mContext);
					handler.sendEmptyMessageDelayed(DELAY_MSG_CODE, DELAY_TIME);
				} else {
					boolean available = networkInfo.isAvailable();
					if (!available) {
						// 状态改变失败！
						showToast(R.string.selected_fail,mContext);
						handler.sendEmptyMessageDelayed(DELAY_MSG_CODE, DELAY_TIME);
					}else{
						// 选中的状态与当前状态不同时才更新
						if (i != Constants.onLine_states_code) {
							for (int j = 0; j < layout_resId.length; j++) {
								if (i == j) {
									states_imageButton[j]
											.setBackgroundResource(drawble_resId[1]);
								} else {
									states_imageButton[j]
											.setBackgroundResource(drawble_resId[0]);
								}
							}
							// The chosen code is saved as onLine_state so setOnLineState restores
							// it on the next resume. isReconnected is true for any code except 3
							// (offline).
							sp.edit().putInt("onLine_state", i)
									.commit();
							Constants.onLine_states_code = i;
							Constants.tempStateCode = i;
							
							if (Constants.onLine_states_code != 3) {
								Constants.isReconnected = true;
							} else {
								Constants.isReconnected = false;
							}
							setPresenceTask();
							handler.sendEmptyMessageDelayed(DELAY_MSG_CODE,
									DELAY_TIME);
						} else {
							handler.sendEmptyMessageDelayed(DELAY_MSG_CODE,
									DELAY_TIME);
						}
					}
				}
			}
		});
	}

	/**
	 * 刷新主界面UI，包含状态、待办任务和积分信息
	 * */
	private void refreshUI() {
		try {
			// Indexes the icons with the global state code, which must stay within 0 to 3. Any
			// exception in this block is only printed, so a broadcast that arrives mid-change does
			// not stop the activity.
			mLine_imageView.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
			mContractState.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
			if(!HttpUtil.isNetWorkConnected(mContext)){
				mOffLineLayout.setVisibility(View.VISIBLE);
				mRequiredBtn.setVisibility(View.GONE);
			}else{
				mOffLineLayout.setVisibility(View.GONE);
				exeuteTask();
				exeuteTask_LoadPointinfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将登录方法进行抽取，供离线状态下的重新登录
	 * */
	public Boolean login(){
		Boolean mIsSuccess;
		SharedPreferences preferences = mContext.getSharedPreferences("silktalk_file_data_offline", Context.MODE_PRIVATE);
		String password ;
		if (Constants.isLoginByPhone) {
			password = preferences.getString("passwordbyphone", "");
		} else {
			password = preferences.getString("password", "");
		}
		mIsSuccess = mEngine.login(
				preferences.getString("groupno", ""),
				preferences.getString("username", ""),
				password);
		return mIsSuccess ;
	}
	
	/**设置离线状态*/
	private void setOffLineState(){
		//如果原来在线
		if (Constants.onLine_states_code != 3) {
			// Acts only when presence is not already offline: it sets code 3 and starts a
			// SetPresenceTask to publish it. The screen-off and home-key receivers call this.
			Constants.onLine_states_code = 3;
			Constants.tempStateCode = 3;
			if (Constants.onLine_states_code != 3) {
				Constants.isReconnected = true;
			} else {
				Constants.isReconnected = false;
			}
			setPresenceTask();
		}
	}
	
	/**设置在线状态*/
	private void setOnLineState(){
		// Restores the saved presence, defaulting to 3 (offline), and republishes it only when it
		// differs from the current code.
		int state = sp.getInt("onLine_state", 3);
		if (state != Constants.onLine_states_code) {
			Constants.onLine_states_code = state;
			Constants.tempStateCode = state;
			if (Constants.onLine_states_code != 3) {
				Constants.isReconnected = true;
			} else {
				Constants.isReconnected = false;
			}
			setPresenceTask();
		}
	}
	
	@Override
	public void onPanelClosed(Panel panel) {
		handleContent1.setVisibility(View.GONE);
		handleContent2.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPanelOpened(Panel panel) {
		handleContent2.setVisibility(View.GONE);
		handleContent1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Highlights indicator one for page 0 and indicator two for page 1; any other position changes
	 * nothing.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		 
		@Override
		public void onPageScrollStateChanged(int position) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int position) {
			switch(position) {
			case 0:
				mSlideOne.setImageResource(R.drawable.main_gridview_slide_press) ;
				mSlideTwo.setImageResource(R.drawable.main_gridview_slide_normal) ;
				break ;
			case 1:
				mSlideOne.setImageResource(R.drawable.main_gridview_slide_normal) ;
				mSlideTwo.setImageResource(R.drawable.main_gridview_slide_press) ;
				break ;
			}
		}
	};
	
	/**
	 * Registered once from initData and removed in onDestroy, so these receivers also fire while
	 * the screen is paused.
	 */
	private void registerReceiver() {
		registerReceiver(mConnectionReceiver, new IntentFilter("com.talrolia.ezgc.CONNECTION"));
		registerReceiver(mXMPPLoginStatusReceiver, new IntentFilter("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
		registerReceiver(mReconnectionReceiver, new IntentFilter("XMPP_RECONNECTION_ACTION"));
		registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	public void unregisterReceiver(){
		try {
			unregisterReceiver(mChangeLanReceiver);
			unregisterReceiver(mConnectionReceiver);
			unregisterReceiver(mXMPPLoginStatusReceiver);
			unregisterReceiver(mReconnectionReceiver);
			unregisterReceiver(mScreenReceiver);
			unregisterReceiver(mHomeKeyReceiver);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}
	
	private void closeNetwork() {
		mEngine.getNetwork().close();
	}

	/**
	 * The flag is reset on the UI thread right away, while the engine's closeService runs on a new
	 * thread.
	 */
	private void closeService() {
		TalkEngine.isPacketServiceCreated = false;
		new Thread() {
			public void run() {
				TalkEngine talkEngine = TalkEngine.getInstance(mContext);
				talkEngine.closeService();
			}
		}.start();
	}
	
	// 在线状态选择弹窗用到的资源
	private int[] layout_resId = { R.id.online_layout, 
			R.id.busying_layout, R.id.leave_layout, R.id.offline_layout };
	/**
	 * layout_resId, this array and drawble_onLine_id are parallel arrays indexed by online state
	 * code 0 to 3, with 3 being the offline row and icon. drawble_resId holds the unselected and
	 * the selected radio images.
	 */
	private int[] imageButton_resId = { R.id.online_btn, 
			R.id.busing_btn,R.id.leave_btn, R.id.offline_btn };
	private int[] drawble_resId = {R.drawable.ico_radiobox,R.drawable.ico_radiobox_2};
	private int[] drawble_onLine_id = {R.drawable.ico_online, 
			R.drawable.ico_busing,R.drawable.ico_leave,R.drawable.btn_offline};
	private final int DELAY_MSG_CODE = 1;
	private final int DELAY_TIME = 300;
	/**
	 * Delayed message sent after a status choice: it closes the popup and redraws both status
	 * icons from the current code.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case DELAY_MSG_CODE:
				mPopupwindow.dismiss();
				mLine_imageView.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
				mContractState.setBackgroundResource(drawble_onLine_id[Constants.onLine_states_code]);
				break;
				default:
					break;
			}
			
		}
	};
	
	/*返回键：关闭弹窗或回到桌面*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses an open popup, or else starts the home screen so this activity stays
		// alive behind it. super.onKeyDown is never called, and false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mPopupwindow != null && mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
			}else{
				Intent intent = new Intent(Intent.ACTION_MAIN); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME); 
				mContext.startActivity(intent);
			}
		}
		return false;
	}
	
	/**
	 * Fired on com.talrolia.ezgc.CONNECTION; refreshUI redraws the icons and the offline banner
	 * and reloads the counts.
	 */
	BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {   
        	refreshUI();
        }    
    };
    
    BroadcastReceiver mXMPPLoginStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Plays the online sound only when presence is not offline, sound is enabled in
			// settings and the player is not already playing.
			if (Constants.onLine_states_code != 3) {
				if(SettingUtil.isPlaySound(mContext) && !mPlayer.isPlaying()){
					mPlayer.start();
				}
				Log.d("XMPPLoginStatusReceiver", "登录XMPP服务器成功!!!");
			} else {
				Log.d("XMPPLoginStatusReceiver", "登录XMPP服务器失败...");
			}
			refreshUI();
		}
	};
	
	BroadcastReceiver mReconnectionReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {
        	Log.v("tag", "断线重连");
        	// A reconnection request starts a fresh login unless a login or a presence change is
        	// already running.
        	if (!isRunning(mLoginTask) && !isRunning(mSetPresenceTask)) {
				mLoginTask = new LoginTask();
				mLoginTask.execute();
			}
        }    
    };
    
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		setOffLineState();
    		System.out.println(Intent.ACTION_SCREEN_OFF);
    	}
    	
    };
    
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra; only the homekey reason sets presence to
     * offline.
     */
    BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
    	static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            if (SYSTEM_HOME_KEY.equals(reason)) {
	            	setOffLineState();
	            	System.out.println("HOME KEY CODE .....");
	            }
	    	}
    };
    
    /**
     * A presence change takes priority over a pending re-login: a running LoginTask is cancelled
     * before the SetPresenceTask starts. If a presence task is already running, the request is
     * dropped.
     */
    private void  setPresenceTask(){
		if (!isRunning(mSetPresenceTask)) {
			if (isRunning(mLoginTask)) {
				mLoginTask.cancel(true);
				mLoginTask = null;
			}
			mSetPresenceTask = new SetPresenceTask();
			mSetPresenceTask.execute();
		}
	}
	private class SetPresenceTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... listTemp) {
			return null;
		}

		/**
		 * On the UI thread: with no live connection it calls connectionXMPP, which also downloads
		 * groups but does nothing while the code is 3. Otherwise it just sends the current
		 * presence.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Log.e("tag", "XMPPManager.isConnected():"+"========="+XMPPManager.isConnected());
			if (!XMPPManager.isConnected()) {
				connectionXMPP(true);
			} else {
				mEngine.setPresence();
			}
		}

	}
	
	/**
	 * 连接服务器
	 * @param isDownLoadGroup 是否需要加载群组，还是直接获取登录状态
	 */
	private void connectionXMPP(boolean isDownLoadGroup) {
		// Never connects while presence is offline (code 3) or while a connection task is already
		// running.
		if (!isRunning(mConnectionXMPPTask) && Constants.onLine_states_code != 3) {
			mConnectionXMPPTask = new ConnectionXMPPTask(isDownLoadGroup);
			mConnectionXMPPTask.execute();
		}
	}

	/**
	 * 连接服务器，之后加载群组或直接广播登录状态
	 */
	private class ConnectionXMPPTask extends AsyncTask<Void, Void, Void> {

		/**
		 * True runs the group download chain after connecting; false only broadcasts the login
		 * status.
		 */
		boolean loadGroups;
		
		ConnectionXMPPTask(boolean loadGroups) {
			this.loadGroups = loadGroups;
		}
		
		@Override
		protected Void doInBackground(Void... listTemp) {
			// Resets the engine's group flags and the shared XMPPManager instance before
			// connecting. With the download flag false, the poll in DownloadAllGroupsTask waits
			// for this connection's download.
			mEngine.setJoinGroup(false);
			mEngine.setDownGroup(false);
			XMPPManager.clearInstance();
			mEngine.connectionXMPP();
			startService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadGroups) {
				downloadAllGroups();
			}else {
				sendBroadcast(new Intent("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
			}
		}
	}

	/**
	 * 加入所有聊天群组
	 */
	private void joinAllGroups() {
		// Joins only when online and no join is running. If the group download is still running,
		// it checks again after 5000 ms, repeating until that task ends.
		if (!isRunning(mJoinAllGroupsTask) && Constants.onLine_states_code != 3) {
			if (isRunning(mDownloadAllGroupsTask)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						joinAllGroups();
					}
				}, 5000);
			} else {
				mJoinAllGroupsTask = new JoinAllGroupsTask();
				mJoinAllGroupsTask.execute();
			}
		}
	}

	private class JoinAllGroupsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... listTemp) {
			// Errors are printed and swallowed, so a failed join ends without a retry.
			try {
				mEngine.getGroupChatManager().joinAllRoomsAndAddMsgListeners();
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 获取群组列表
	 */
	private void downloadAllGroups() {
		if (!isRunning(mDownloadAllGroupsTask)) {
			mDownloadAllGroupsTask = new DownloadAllGroupsTask();
			mDownloadAllGroupsTask.execute();
		}
	}

	private class DownloadAllGroupsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mEngine.downloadAllGroups();
			// Waits in 500 ms steps until the engine reports the download done. onPause also ends
			// the wait by setting that flag, and an interrupt ends it too.
			while (true) {
				if (mEngine.isDownGroup()) {
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Once the groups are known: join them, pull recent chat history, then broadcast the
			// login status so mXMPPLoginStatusReceiver refreshes the UI.
			joinAllGroups();
			syncRecentList();
			sendBroadcast(new Intent("com.talrolia.silktalk.XMPP_LOGIN_STATUS_ACTION"));
			super.onPostExecute(result);
		}

	}

	private void syncRecentList() {
		if (!isRunning(mSyncRecentTask)) {
			mSyncRecentTask = new SyncRecentTask();
			mSyncRecentTask.execute();
		}
	}

	private class SyncRecentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The sync window ends at the login time, or now when currentLoginTime still holds the
			// text current_login_time. It starts at the last conversation's last message (chat day
			// plus send time). With no conversations, or when that message is null, it starts
			// seven days before the end, in yyyy-MM-dd HH:mm:ss.
			String endTime = Constants.currentLoginTime;
			if ("current_login_time".equals(endTime)) {
				endTime = DateUtil.getDateTime();
			}
			List<Conversation> conversations = mEngine
					.getConversationList();
			String startTime;
			if (conversations == null || conversations.size() <= 0) {
				// 实现最近同步7天
				startTime = DateUtil.getSpaceDay(endTime,
						"yyyy-MM-dd HH:mm:ss", 7);
			} else {
				Conversation conversation = conversations
						.get(conversations.size() - 1);
				com.talrolia.ezgc.model.Message message = conversation.getLastMessage();
				if (message != null) {
					startTime = message.getChatday() + " "
							+ message.getSenttime();
				} else {
					startTime = DateUtil.getSpaceDay(endTime,
							"yyyy-MM-dd HH:mm:ss", 7);
				}
			}
			mEngine.getSynRecentList(startTime , endTime);
			return null;
		}
		
	}
	
	
	/**
	 * Loads the pending-approval count unless mIsMidea is set or a count task is already running.
	 */
	private void exeuteTask() {
		// mIsMidea 时不获取待办
		if (!mIsMidea && !isRunning(mTaskTodoTask)) {
			mTaskTodoTask = new TaskTodoTask();
			mTaskTodoTask.execute();
		}
	}
	
	private class TaskTodoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... listTemp) {
			mCounts = mEngine.getTaskCount();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// checkState first reports any error code left by getTaskCount.
			checkState();
			// 根据待办总数显示或隐藏待办入口
			if (mCounts != null && mCounts.size() > 0) {
				// A first total of 5 turns the red '0' into 5. A total of 0 still sets the text
				// but hides the entry, and an empty or null list hides it as well.
				String str = taskSum.replace("0", mCounts.get(0).getTotalCount()+"");
				    mNumText.setText(Html.fromHtml(str));
					if (mCounts.get(0).getTotalCount() > 0) {
						mRequiredBtn.setVisibility(View.VISIBLE);
					} else {
						mRequiredBtn.setVisibility(View.GONE);
					}
			} else {
				mRequiredBtn.setVisibility(View.GONE);
			}
		}
    }
	
	private int [] taskIds;
	
	/**
	 * Loads points for Constants.GroupId and Constants.ext. Success builds rows from User.list;
	 * failure hides the points area and its divider.
	 */
	private class TaskLoadPointinfo extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... listTemp) {
			boolean mIsSuccess = mEngine.getjifen(Constants.GroupId, Constants.ext);
			Log.v("login","-->mIsSuccess:" + mIsSuccess);
			return mIsSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				dealWithPointUi();
			}else{
				findViewById(R.id.line_view).setVisibility(View.GONE);
				findViewById(R.id.integral_layout).setVisibility(View.GONE);
			}
		}
	}
	
	private void exeuteTask_LoadPointinfo(){
		Log.v("login","-->exeuteTask_LoadPointinfo");
		if (!isRunning(mLoadPointinfoTask)) {
			mLoadPointinfoTask = new TaskLoadPointinfo();
			mLoadPointinfoTask.execute();
		}
	}
	
	/**
	 * Clears the old rows and adds one row per entry of User.list; a null or empty list hides the
	 * area and the divider.
	 */
	private void dealWithPointUi(){
		LinearLayout layout = (LinearLayout)findViewById(R.id.integral_layout);
		if(User.list!=null && User.list.size()>0){
			layout.setVisibility(View.VISIBLE);
			findViewById(R.id.line_view).setVisibility(View.VISIBLE);
			layout.removeAllViews();
			for(int i = 0;i<User.list.size();i++){
				layout.addView(getView(User.list.get(i)));
			}
		}else{
			layout.setVisibility(View.GONE);
			findViewById(R.id.line_view).setVisibility(View.GONE);
		}
	}
	
	/** 积分条目：[style]和[style1]标记的文字使用不同的颜色和字号 */
	private View getView(String content) {
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService("layout_inflater")).inflate(
				R.layout.integral_main_item_layout, null);
		layout.setBackgroundDrawable(null);
		TextView v = (TextView) layout.findViewById(R.id.integral_main_item_text);
		int color = 0;
		// The text color and the highlight color both follow the theme type, with types 0 and 2
		// sharing the same pair.
		switch(setUIType()){
		case 0:
			v.setTextColor(getResources().getColor(R.color.white));
			color = Color.rgb(0x9e, 0xff, 0x00);
			break;
		case 1:
			v.setTextColor(getResources().getColor(R.color.text_color_black));
			color = Color.rgb(0x46, 0xb4, 0x00);
			break;
		case 2:
			v.setTextColor(getResources().getColor(R.color.white));
			color = Color.rgb(0x9e, 0xff, 0x00);
			break;
		}
		
		int index1 = -1;
		int index2 = -1;
		int index3 = -1;
		int index4 = -1;
		// Markers count only when found after position 0. Example: for 'Points [style]120[/style]
		// today', index1 is 7; once [style] is removed, [/style] sits at 10, so span 7..10 covers
		// '120' in 'Points 120 today'. [style1] positions are taken after the [style] markers are
		// gone.
		if (content.indexOf("[style]") > 0) {
			index1 = content.indexOf("[style]");
			content = content.replace("[style]", "");
			index2 = content.indexOf("[/style]");
			content = content.replace("[/style]", "");
		}
		if (content.indexOf("[style1]") > 0) {
			index3 = content.indexOf("[style1]");
			content = content.replace("[style1]", "");
			index4 = content.indexOf("[/style1]");
			content = content.replace("[/style1]", "");
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// [style] text gets the theme highlight color at 32 px, while [style1] text only changes
		// size, to 20 px.
		if (index1 != -1 && index2 != -1) {
			ForegroundColorSpan fcs = new ForegroundColorSpan(color);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(32);
			sb.setSpan(fcs, index1, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(ass, index1, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		if (index3 != -1 && index4 != -1) {
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20);
			sb.setSpan(ass, index3, index4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		v.setText(sb);
		return layout;
	}
	
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(Void... listTemp) {
			// Runs login() off the UI thread; the result drives onPostExecute.
			return login();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success, waits 5000 ms and reconnects if there is still no connection. The state
			// is forced to 0 first because connectionXMPP refuses while it is 3, and tempStateCode
			// keeps 3. On failure, LoginActivity opens in a new task.
			if (result) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Log.e("tag", "XMPPManager.isConnected()2:"+XMPPManager.isConnected());
						if (!XMPPManager.isConnected()) {
							Constants.onLine_states_code = 0;
							Constants.tempStateCode = 3;
							connectionXMPP(true);
						}
					}
				}, 5000);
				
				new SaveCompanyCallbackTask().execute();
			} else {
				Intent i = new Intent(MainActivity.this, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}
	
	 /**
	  * Asks the engine whether the company has a callback setting. The result is applied to
	  * SETCALLBACK_PERMISSION only while checkLoginState holds: 1 when true, 0 when false.
	  */
	 private class SaveCompanyCallbackTask extends AsyncTask<Void, Void, Boolean> {
		 
		@Override
		protected Boolean doInBackground(Void... listTemp) {
			return mEngine.getCompanyCallback();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (checkLoginState()) {
				if (result) {
					Constants.SETCALLBACK_PERMISSION = 1;
				} else {
					Constants.SETCALLBACK_PERMISSION = 0;
				}
			}
		}
	}
	 
	/**
	 * Only triggers getNoticeType in the background; getType starts it from initData unless one is
	 * already running.
	 */
	private class TypeQueryTask extends AsyncTask<TextView ,Void,Void>{
		@Override
		protected void onPreExecute() {
            
        }
        @Override
        public Void doInBackground(TextView ... params) {
      
        	mEngine.getNoticeType();
        	return null;
        }
        
        @Override
        public void onPostExecute(Void result) {
        	super.onPostExecute(result);
        }
	}
	
	private class QueryNoticeTask extends AsyncTask<Void, Void, Void> {

		int mNoticeNum;

		@Override
		protected Void doInBackground(Void... v) {
			// The count is read in the background. In onPostExecute, checkState reports any error
			// code, and only on success is the grid redrawn.
			mNoticeNum = mEngine.queryNoticeNum();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (checkState() && mGridViewAdapter != null) {
				mGridViewAdapter.notifyDataSetChanged();
			}
		}
	}
	 
	private void queryNotice(){
		if (!isRunning(mQueryNoticeTask)) {
			mQueryNoticeTask = new QueryNoticeTask();
			mQueryNoticeTask.execute();
		}
	}
	 
	 /**
	  * Records the login without waiting for a result; initData starts it when a network is
	  * present.
	  */
	 private class LoginRecordTask  extends AsyncTask<Void, Void, Void>{
		 
		@Override
		protected Void doInBackground(Void... listTemp) {
			mEngine.loginRecord();
			return null;
		}
	 }
	 
	 
	/**
	 * Tapping the compact header slides the expanded layout down from one layout-height above into
	 * place, then shows the mLayout overlay. Tapping the overlay or the expanded layout slides it
	 * back up. At the end the expanded layout and the overlay are hidden and the compact one is
	 * shown.
	 */
	View.OnClickListener contractAndExpandListener = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			if (v == mContractLayout) {
				TranslateAnimation anim = new TranslateAnimation(0,0,-mExpandLayout.getHeight(),0);
				anim.setDuration(500);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						mLayout.setVisibility(View.VISIBLE);
						mLayout.setOnClickListener(contractAndExpandListener);
					}
				});
				mExpandLayout.setVisibility(View.VISIBLE);
				mContractLayout.setVisibility(View.INVISIBLE);
				mExpandLayout.startAnimation(anim);
			}else if (v == mLayout || v == mExpandLayout) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -mExpandLayout.getHeight());
				anim.setDuration(500);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mExpandLayout.setVisibility(View.INVISIBLE);
						mContractLayout.setVisibility(View.VISIBLE);
						mLayout.setVisibility(View.GONE);
					}
				});
				mExpandLayout.startAnimation(anim);
			}
		}
	};
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			// Opened from the check-in grid item through the web view. Item 0 opens CRMActivity in
			// check mode, item 1 opens attendance, and item 2 only closes the menu.
			menu.add(0, 0, 0,R.string.sigh_in_type_visit);
			menu.add(0, 1, 0,R.string.sigh_in_type_attendance);
			menu.add(0, 2, 0,R.string.cancel_btn);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case 0:
            Intent intent2 = new Intent(mContext, CRMActivity.class);
            intent2.putExtra("check", true);
			startActivity(intent2);
			break ;
		case 1:
				Intent aIntent = new Intent(mContext, AttendanceActivity.class);
				startActivity(aIntent);
			break;
		case 2:
			break;
		default:
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}
	/**
	 * 主界面grid item点击事件
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Switches on the clicked GridItemView's item id, matching the ids array from
			// initData, not on the grid position.
			mSelectId = ((GridItemView)view).getItemId();
			switch (mSelectId) {
            case 25:
                Mofang.onEvent((MainActivity) mContext, "check_in(1)");
                // 套餐不含CRM时提示
                if (StringUtil.notShowCrm(Constants.FeeType)) {
                    showToast(R.string.meal_prompt_text, mContext);
                }else {
                    mWebView.showContextMenu();
                }
                break;
            case 16:
                Mofang.onEvent((MainActivity) mContext, "chat(1)");
                // Chat opens with the chat flag and the selected index only when there are
                // conversation messages; otherwise ScrollActivity opens with no extras.
                if (mEngine.getConversationMessageSize() > 0) {
                    Intent intent = new Intent(mContext, ScrollActivity.class); 
                    intent.putExtra("selected_index",mSelectId);
                    intent.putExtra("chat", true); 
                    startActivity(intent);
                }else {
                    intentNewActivity(mContext, ScrollActivity.class);
                }
                break;
            case 18:
                Mofang.onEvent((MainActivity) mContext, "chat(1)");
                Intent chatIntent = new Intent(mContext, ScrollActivity.class);
                chatIntent.putExtra("type", "chat");
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chatIntent.putExtra("selected_index", mSelectId);
                startActivity(chatIntent);
                break;
            case 19:
                // The dial pad is blocked while IsExporting is set.
                if (!Constants.IsExporting) {
                    Mofang.onEvent((MainActivity) mContext, "dial_pad(1)");
                    intentNewActivity(mContext, DialMainActivity.class);
                } else {
                    showToast(R.string.isexporting_add_book, mContext);
                }
              break;
            case 17:
                intentNewActivity(mContext, ClientActivity.class);
                break;
            case 20:
                Mofang.onEvent((MainActivity) mContext, "conference(1)");
                if(!HttpUtil.isNetWorkConnected(mContext)) {
                    showToast(R.string.offlint_toast, mContext);
                }else {
                    intentNewActivity(mContext, ConferenceActivity.class);
                }
                break;
            case 21:
                showToast(R.string.to_be_developed, mContext);
                break;
            case 22:
                Mofang.onEvent((MainActivity) mContext, "sales(1)");
                // 如果用户类型没有销量
                if (StringUtil.notShowCrm(Constants.FeeType)) {
                    showToast(R.string.meal_prompt_text, mContext);
                }else {
                    intentNewActivity(mContext, CRMActivity.class);
                }
                break;
            case 34:
            	Intent curIntent = new Intent(mContext, VideoConferenceListActivity.class);
            	startActivity(curIntent);
            	break;
            case 33:
                Mofang.onEvent((MainActivity) mContext, "store_inspection_1");
                if (StringUtil.notShowFmcg(Constants.FeeType)) {
                    showToast(R.string.meal_prompt_text, mContext);
                }else {
                    // onCreate sets this flag to true, and a missing value also counts as allowed;
                    // when false, a download toast is shown instead of the store-inspection
                    // screen.
                    SharedPreferences sharedPreferences = getSharedPreferences("download", Context.MODE_PRIVATE);
        			boolean download = sharedPreferences.getBoolean("download", true);
        			Logger.e("csy", "" + sharedPreferences.getBoolean("download", false));
        			if (download) {
	                	Intent intent2 = new Intent(mContext, XunDianActivity.class);
	                	intent2.putExtra("check", true);
	                	startActivity(intent2);
                	}else {
                		Toast.makeText(mContext, getResources().getString(R.string.download), Toast.LENGTH_LONG).show();
                	}
                }               
                break;
            case 32:
                Mofang.onEvent((MainActivity) mContext, "scan(1)");
                if(!HttpUtil.isNetWorkConnected(mContext)) {
                    showToast(R.string.offlint_toast, mContext);
                }else {
                    if (StringUtil.notShowCrm(Constants.FeeType)) {
                        showToast(R.string.meal_prompt_text, mContext);
                    }else {
                        Intent intent3 = new Intent(mContext, CRMActivity.class);
                        intent3.putExtra("scan", true);
                        startActivity(intent3);
                    }
                }   	
                break;
            case 23:
                // This record_catalogs broadcast carries the clicked row id and is sent before the
                // network check, so it goes out even when offline.
                Intent mIntent = new Intent();
                mIntent.setAction("record_catalogs");
                mIntent.putExtra("id_key", id);
                mIntent.putExtra("state_key", "sucess");
                sendBroadcast(mIntent);
                Mofang.onEvent((MainActivity) mContext, "OA(1)");
                if(!HttpUtil.isNetWorkConnected(mContext)) {
                    showToast(R.string.offlint_toast, mContext);
                }else{
                    Intent intent4 = new Intent(mContext, OAActivity.class);
                    if(mIsMidea){
                        intent4.putExtra("isMidea", true);
                    }
                    startActivity(intent4);
                }
                break;
			default:
				break;
			}
		}
	};

	/**
	 * 审批面板的item点击事件
	 */
	AdapterView.OnItemClickListener  panelItemClick= new AdapterView.OnItemClickListener(){
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// ApprovalListActivity opens for every item. The toast then names the approval type,
			// and ids with no case open it with no toast.
			mSelectId = ((PanelGridItemView)view).getItemId();
			intentNewActivity(mContext, ApprovalListActivity.class);
			switch (mSelectId) {
			case 40001000:
				showToast("费用审批", mContext);
				break;
			case 40001002:
				showToast("人事通用审批", mContext);
				break;
			case 40001004:
				showToast("出差审批", mContext);
				break;
			case 40001005:
				showToast("请假审批", mContext);
				break;
			case 40001006:
				showToast("离职审批", mContext);
				break;
			case 40001007:
				showToast("报销审批", mContext);
				break;
			case 40001008:
				showToast("短信群发审批", mContext);
				break;
			case 40001011:
				showToast("发文审批", mContext);
				break;
			default:
				break;
			}
			
		}
	};
}
