/*
 * Hosts a five-tab CRM screen for customers, opportunities, visit plans, visit records and
 * check-in, plus the shared header above the tabs. initData resets the per-tab state arrays in
 * Constants and reads the launch extras. initView then builds one tab per intent made in loadTab
 * and wires the header buttons. The title text, add button and popups all read
 * tabHost.getCurrentTab() together with Constants.catages_type and catages_flag to decide what to
 * show. Mode changes reach the tab contents as broadcasts whose action is picked from
 * mMY_ALL_CHANGE_ACTION by tab index. The add button either starts an add screen for the current
 * tab, or on the customers tab starts business-card capture, whose image onActivityResult passes
 * to VcardActivity.
 */
package com.talrolia.ezgc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.widget.TabActivity;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.ezgc.widget.TabItem;

import java.io.File;

public class CRMActivity extends TabActivity {
	/**
	 * Shared engine; onActivityResult sets its from-sale-add flag after an opportunity, visit plan
	 * or visit record screen returns OK.
	 */
	protected TalkEngine mEngine;
	/**
	 * Read from the launch intent in initData. The first onResume that sees it true switches to
	 * tab 2 and clears it, so later resumes keep the user's tab.
	 */
	private boolean isfromPlan = false;
	// 拍照，相册拾取图片类型
	private String MIME_TYPE_IMAGE = "image/jpeg";
	// 用来生成multipart数据时使用
	private String FORM_CONTENT_TYPE = "multipart/form-data";

	private ImageButton mAddBtn;
	private RelativeLayout mTitle_text,  mTitle_layout ;
	private RelativeLayout mMyLayout, mAllLayout, mShareLayout, mManagerLayout;
	private ImageView mMyIcon, mAllIcon, mShareIcon, mManagerIcon;
	private TextView mTitle_txt, mMode_name;
	private Button manual_btn, card_btn ;
	private TextView my_btn, all_btn,share_btn,manager_btn;
	private ImageButton mHome_btn;
	/** 名片路径 **/
	private Uri originalUri;
	/**
	 * Item ids of the add button's context menu, matched in onContextItemSelected; they only need
	 * to differ from each other.
	 */
	private static final int CARD = 0;
	private static final int PHOTO = 1;
	private static final int CEANCEL = 2;
	private static final int GRALL=3;
	private static final int PHOTOGRAPH=4;

	
	private String[] tabArrayStr;
	/** 临时记录照片的路径 **/
	private String tempPhotoName;
	private Context mContext;
	private TabHost tabHost;
	/**
	 * Launch extras: defaultCheck opens the check-in tab with its flag on, and defaultScan opens
	 * the card-capture menu once the window is attached.
	 */
	private boolean defaultCheck;
	private boolean defaultScan;
	
	private Bitmap bm;
	/**
	 * REQUEST_CODE_ADD_VISIT is used for the visit plan screen on tab 2 and REQUEST_CODE_ADD_PLAN
	 * for the visit record screen on tab 3. All six request codes (0, 1, 2, 3, 16, 17) differ,
	 * which onActivityResult relies on to tell results apart.
	 */
	public static final int REQUEST_CODE_ADD_VISIT=16;
	public static final int REQUEST_CODE_ADD_PLAN=17;
	
	private int ACTIVITY_IMAGE_CAPTURE = 0;//拍照的requestCode
	private int ACTIVITY_GET_IMAGE = 1;//相册选择的requestCode
	private int REQUEST_CODE_ADD_CUSTOMERS = 2;//增加客户的requestCode
	private int REQUEST_CODE_ADD_BUSINESS = 3;//增加商机的requestCode
	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after recreation can
		// still be forwarded.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		// Publishes this instance through a static Constants field for code outside this class.
		Constants.crmActivity = this;
		mEngine = TalkEngine.getInstance(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initData must run first, because initView reads tabArrayStr, defaultCheck and the
		// Constants arrays that initData resets.
		initData();
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "\u9500\u7ba1(1-2)");
		RelativeLayout mTopRl = (RelativeLayout) findViewById(R.id.common_head);
		TextView mTitle = (TextView) findViewById(R.id.chat_name);
		ImageButton mHomeButton = (ImageButton) findViewById(R.id.home_btn);
		ImageView mChangeType = (ImageView) findViewById(R.id.change_type);
		ImageButton button = (ImageButton) findViewById(R.id.down_btn);
		// Restyles the shared header for UI types 0, 1 and 2; any other value leaves the header
		// unchanged.
		switch (setUIType(mContext)) {
		case 0:
			mTopRl.setBackgroundResource(R.drawable.top);
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
			mHomeButton.setImageResource(R.drawable.ico_home_blue);
			mChangeType.setBackgroundResource(R.drawable.crm_xiala);
			break;
		case 1:
			mTopRl.setBackgroundResource(R.drawable.top_white);
			mTitle.setTextColor(getResources().getColor(R.color.black));
			mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
			mHomeButton.setImageResource(R.drawable.ico_home_white);
			mChangeType.setBackgroundResource(R.drawable.crm_xiala);
			break;

		case 2:
			mTopRl.setBackgroundResource(R.drawable.top_blue);
			mTitle.setTextColor(getResources().getColor(R.color.white));
			mHomeButton.setBackgroundResource(R.drawable.ic_home_bg);
			mHomeButton.setImageResource(R.drawable.ico_home_blue);
			mChangeType.setBackgroundResource(R.drawable.crm_xiala_blue);
			break;
		default:
			break;
		}
		// One-shot jump to the visit plan tab requested by the launch intent.
		if(isfromPlan)
		{
			Log.i("record","-->crm");
			tabHost.setCurrentTab(2);
			isfromPlan=false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo uri across recreation while the camera app is in front.
		outState.putParcelable("originalUri", originalUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		
	}

	@Override
	protected void onDestroy() {
		
		// Pairs with the registration done in initData.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Clears the pressed background that the title click set, once the window regains focus,
		// for example after a popup closes.
		if (hasFocus && mTitle_text != null) {
			mTitle_text.setBackgroundResource(0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the header also drops the title highlight.
		if (mTitle_text != null) {
			mTitle_text.setBackgroundResource(0);
		}
		return super.onTouchEvent(event);
	}
	

	/** 注册广播并初始化数据 */
	private void initData() {
		// Registers the receiver for action 006, which is unregistered in onDestroy.
		registerBoradcastReceiver();
		// Resets the shared per-tab state on each creation: every check-in flag goes off and every
		// tab's mode becomes 1, which selects the second column of that tab's catages row.
		for(int i=0;i<Constants.catages_flag.length;i++)
		{
			Constants.catages_flag[i] = false;
		}
		for(int i=0;i<Constants.catages_type.length;i++)
		{
			Constants.catages_type[i] = 1;
		}
		
		mContext = this;
		tabArrayStr = getResources().getStringArray(R.array.sale);
		defaultCheck = getIntent().getBooleanExtra("check", false);
		defaultScan = getIntent().getBooleanExtra("scan", false);
		isfromPlan = getIntent().getBooleanExtra("isfromPlan",false);
	}

	/** 初始化控件 */
	private void initView() {
		// One tab per row of array_drawable, so the icon arrays, catages, mCRM_TYPE,
		// mMY_ALL_CHANGE_ACTION and the tab strings must keep the same order and length.
		tabHost = getCrmTabHost();

		for (int i = 0; i < array_drawable.length; i++) {
			loadTab(i);
		}

		mTitle_layout = (RelativeLayout) findViewById(R.id.common_head);
		mHome_btn = (ImageButton) findViewById(R.id.home_btn);
		mHome_btn.setVisibility(View.VISIBLE);
		mHome_btn.setOnClickListener(click);
		mMode_name = (TextView) findViewById(R.id.chat_name);
		
		mAddBtn = (ImageButton) findViewById(R.id.down_btn);
		mAddBtn.setOnClickListener(click);
		// The add button carries the card-capture context menu. It opens from the card option in
		// the customers popup, or automatically through defaultScan.
		registerForContextMenu(mAddBtn);
		mMode_name.setVisibility(View.VISIBLE);
		mTitle_text = (RelativeLayout) findViewById(R.id.crm_title);
		mTitle_text.setOnClickListener(click);
		// Each tab switch logs its Mofang event, then sets the title from catages using that tab's
		// stored mode; for example, tab 1 with mode 0 shows all_opport_object. It then refreshes
		// the check-in controls.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				if(tabHost.getCurrentTab()==0)
				{
					Mofang.onEvent((CRMActivity)mContext, "customer(1-2)");
				}
				if(tabHost.getCurrentTab()==1)
				{
					Mofang.onEvent((CRMActivity)mContext, "opportunities(1-2)");
				}
				if(tabHost.getCurrentTab()==2)
				{
					Mofang.onEvent((CRMActivity)mContext, "visit_plan(1-2)");
				}
				if(tabHost.getCurrentTab()==3)
				{
					Mofang.onEvent((CRMActivity)mContext, "visit_record(1-2)");
				}
				if(tabHost.getCurrentTab()==4)
				{
					Mofang.onEvent((CRMActivity)mContext, "check_in(1-2)");
				}
				mMode_name.setText(catages[tabHost.getCurrentTab()][Constants.catages_type[tabHost.getCurrentTab()]]);
				checkInViewControl();
			}
		});
		
		// Launched in check mode: select the last tab, turn its flag on and tell that tab through
		// action 005. checkInViewControl then shows the history button.
		if(defaultCheck){
			Mofang.onEvent((CRMActivity)mContext, "change(1-2-5)");
			tabHost.setCurrentTab(mCRM_TYPE.length - 1);
			Constants.catages_flag[4] = true;
			sendBroadcast(new Intent(mMY_ALL_CHANGE_ACTION[4]));
			checkInViewControl();			
		}
		// A launch extra type equal to "sale" opens tab 1 instead.
		if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").length()>0 && getIntent().getStringExtra("type").equals("sale"))
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	/**
	 * Builds the intent for tab i. The last index opens SignInTapActivity with defaultCheck, index
	 * 0 opens CustomersActivity and the rest open SaleActivity, each carrying its mCRM_TYPE byte
	 * (16 for tab 0 up to 20 for tab 4). Tabs 1 to 3 are hidden when their value in rows 5 to 7 of
	 * Constants.NEW_PERMISSIONS is "0". The icon set follows setUIType, and an unknown UI type
	 * adds no tab at all.
	 */
	private void loadTab(int i) {
		Intent intent ;
		if (i == mCRM_TYPE.length - 1) {
			intent = new Intent(this, SignInTapActivity.class);
		
			intent.putExtra("defaultCheck", defaultCheck);
		}else if(i==0){
			
			intent = new Intent(this, CustomersActivity
					.class);
			
		} else {

			intent = new Intent(this, SaleActivity.class);
		}
		intent.putExtra("CRM_TYPE", mCRM_TYPE[i]);
		TabItem mTabItem=new TabItem(this, tabHost,tabArrayStr[i]);
		if(i==1&&"0".equals(Constants.NEW_PERMISSIONS[5][1]))
		{
			mTabItem.setVisibility(View.GONE);
		}
		if(i==2&&"0".equals(Constants.NEW_PERMISSIONS[6][1]))
		{
			mTabItem.setVisibility(View.GONE);
		}
		if(i==3&&"0".equals(Constants.NEW_PERMISSIONS[7][1]))
		{
			mTabItem.setVisibility(View.GONE);
		}
		switch (setUIType(mContext)) {
		case 0:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable[i], intent,mTabItem);
			break;
		case 1:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable_white[i], intent,mTabItem);
			break;
		case 2:
			addTabSpec(tabHost, tabArrayStr[i], array_drawable_blue[i], intent,mTabItem);
			break;
		default:
			break;

		}

	}

	/**
	 * Icon rows per tab, one array for each UI type, indexed by tab in loadTab.
	 */
	private int[][] array_drawable = {
			Constants.mCustomers_icon,
			Constants.mOpportunities_icon,
			Constants.mV_plan_icon,
			Constants.mV_records_icon,
			Constants.mCheck_icon };
	private int[][] array_drawable_white = {
			Constants.mCustomers_icon_white,
			Constants.mOpportunities_icon_white,
			Constants.mV_plan_icon_white,
			Constants.mV_records_icon_white,
			Constants.mCheck_icon_white };
	private int[][] array_drawable_blue = {
			Constants.mCustomers_icon_blue,
			Constants.mOpportunities_icon_blue,
			Constants.mV_plan_icon_blue,
			Constants.mV_records_icon_blue,
			Constants.mCheck_icon_blue };

	/**
	 * Title texts indexed [tab][mode]. Only tabs 0 and 1 have modes 2 and 3, so those modes must
	 * only be offered there, as showChoosePopWindow does.
	 */
	private int[][] catages = { {R.string.all_client_object,R.string.my_client_object,R.string.share_client_object,R.string.manager_client_object},
			{R.string.all_opport_object,R.string.my_opport_object,R.string.share_opport_object,R.string.manager_opport_object}, 
			{R.string.visit_plan_all,R.string.visit_plan_mine}, 
			{R.string.visit_record_all,R.string.visit_record_mine},
			{R.string.sign_in_history,R.string.sign_in}};
	/**
	 * Byte sent to each tab's activity as the CRM_TYPE extra, by tab index.
	 */
	private byte[] mCRM_TYPE = { 16, 17, 18, 19, 20 };
	// 各标签页切换“我的/全部”时发送的广播
	private String[] mMY_ALL_CHANGE_ACTION={"001",
			"002",
			"003",
			"004",
			"005"};
	

	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mAddBtn) {
				// While offline, every add action except the check-in toggle on tab 4 is refused
				// with a toast.
				if(!HttpUtil.isNetWorkConnected(mContext)&&tabHost.getCurrentTab() != 4){
					Toast.makeText(mContext,R.string.offlint_toast, Toast.LENGTH_SHORT).show();
					return;
				}else
				if(tabHost.getCurrentTab() == 0){
					Mofang.onEvent((CRMActivity)mContext, "add_customer(1-2-1)");
					// The manual and card buttons live in the popup view, so they can only be
					// looked up after showPopWindow has created it.
					showPopWindow(R.layout.pop_card, mAddBtn, 0, 0, false);
					manual_btn=(Button) vPopupWindow.findViewById(R.id.add_cursom);
					card_btn=(Button) vPopupWindow.findViewById(R.id.add_card);
					
					manual_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Mofang.onEvent((CRMActivity)mContext, "add_manually(1-2-1)");
							Intent intent = new Intent(mContext, AddCustomerActivity.class);
							startActivityForResult(intent, REQUEST_CODE_ADD_CUSTOMERS);
							manual_btn.setTextColor(getResources().getColor(R.color.black));
							card_btn.setTextColor(getResources().getColor(R.color.white));
							v.setBackgroundResource(R.drawable.crm_paopao_bg);
							card_btn.setBackgroundResource(0);
							// Both options highlight the chosen button, then let the handler close
							// the popup 500 ms later.
							handler.sendEmptyMessageDelayed(0, 500);
						}
					});
					card_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Mofang.onEvent((CRMActivity)mContext, "scan(1-2-1)");
							// Card capture reuses the add button's context menu with card, photo
							// and cancel.
							mAddBtn.showContextMenu();
							manual_btn.setTextColor(getResources().getColor(R.color.white));
							card_btn.setTextColor(getResources().getColor(R.color.black));
							v.setBackgroundResource(R.drawable.crm_paopao_bg);
							manual_btn.setBackgroundColor(0);
							handler.sendEmptyMessageDelayed(0, 500);
							
						}
					});
					
				} else if (tabHost.getCurrentTab() == 1) {
					Mofang.onEvent((CRMActivity)mContext, "add_opp(1-2-2)");
					Intent intent = new Intent(mContext, AddSaleActivity.class);
					startActivityForResult(intent, REQUEST_CODE_ADD_BUSINESS);
				} else if(tabHost.getCurrentTab() == 2){
					Mofang.onEvent((CRMActivity)mContext, "add_visit_plan(1-2-3)");
					Intent intent = new Intent(mContext, VisitPlanActivity.class);
				
					// Both visit screens receive type 16, the same byte the customers tab gets as
					// CRM_TYPE.
					intent.putExtra("type", (byte) 16);
					startActivityForResult(intent, REQUEST_CODE_ADD_VISIT);
				}else if(tabHost.getCurrentTab() == 3){
					Mofang.onEvent((CRMActivity)mContext, "add_visit_record(1-2-4)");
					Intent intent=new Intent(mContext,VisitRecordActivity.class);
					intent.putExtra("type", (byte) 16);
					startActivityForResult(intent, REQUEST_CODE_ADD_PLAN);
				}else if(tabHost.getCurrentTab() == 4){
					Mofang.onEvent((CRMActivity)mContext, "change(1-2-5)");
					// Toggles the check-in flag. For example, false becomes true, which
					// checkInViewControl shows as the history button, a hidden mode arrow and a
					// title that cannot be clicked.
					Constants.catages_flag[4] =!Constants.catages_flag[4] ? true:false;
					sendBroadcast(new Intent(mMY_ALL_CHANGE_ACTION[4]));
					checkInViewControl();					
				}
			} else if (v == mTitle_text) {
				// The handler, a touch or regaining focus removes this highlight.
				v.setBackgroundResource(R.drawable.crm_title_bg);
				// The check-in tab gets the time-range and search popup; the other tabs get the
				// mode chooser.
				if(tabHost.getCurrentTab() == 4){
					showCheckInPopWindow();
				}	else{
					showChoosePopWindow();				
				}
			} else if (v == mHome_btn) {
				// CLEAR_TOP brings back an existing MainActivity and removes the activities above
				// it.
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};

	/**
	 * Each mode listener stores the chosen mode for the current tab, shows only its own tick,
	 * updates the title and broadcasts the change. The broadcast type differs from the stored mode
	 * for two of them: mine stores 1 but sends 0, and all stores 0 but sends 1. Share and manager
	 * send 2 and 3, as stored.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			recordMofang();
			Constants.catages_type[tabHost.getCurrentTab()] = 1;
			mMyIcon.setVisibility(View.VISIBLE);
			mAllIcon.setVisibility(View.GONE);
			mShareIcon.setVisibility(View.GONE);
			mManagerIcon.setVisibility(View.GONE);
			 mMode_name.setText(catages[tabHost.getCurrentTab()][1]);
			 sendBroadcast(0);
			 handler.sendEmptyMessageDelayed(0, 500);
		}
	};

	private View.OnClickListener allOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			recordMofang();
			Constants.catages_type[tabHost.getCurrentTab()] = 0;
			mMyIcon.setVisibility(View.GONE);
			mAllIcon.setVisibility(View.VISIBLE);
			mShareIcon.setVisibility(View.GONE);
			mManagerIcon.setVisibility(View.GONE);
			 mMode_name.setText(catages[tabHost.getCurrentTab()][0]);
			sendBroadcast(1);
			 handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			recordMofang();
			Constants.catages_type[tabHost.getCurrentTab()] = 2;
			mMyIcon.setVisibility(View.GONE);
			mAllIcon.setVisibility(View.GONE);
			mShareIcon.setVisibility(View.VISIBLE);
			mManagerIcon.setVisibility(View.GONE);
			 mMode_name.setText(catages[tabHost.getCurrentTab()][2]);
			sendBroadcast(2);
			v.setBackgroundResource(R.drawable.crm_paopao_bg);
			 handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	private View.OnClickListener managerOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			recordMofang();
			Constants.catages_type[tabHost.getCurrentTab()] = 3;
			mMyIcon.setVisibility(View.GONE);
			mAllIcon.setVisibility(View.GONE);
			mShareIcon.setVisibility(View.GONE);
			mManagerIcon.setVisibility(View.VISIBLE);
			 mMode_name.setText(catages[tabHost.getCurrentTab()][3]);
			sendBroadcast(3);
			v.setBackgroundResource(R.drawable.crm_paopao_bg);
			 handler.sendEmptyMessageDelayed(0, 500);
		}
	};

	
	/**
	 * Logs the mode-change event for tabs 0 to 3; tab 4 has none here.
	 */
	private void recordMofang()
	{
		int tmpIndex = tabHost.getCurrentTab();
		if (tmpIndex == 0) {
			Mofang.onEvent((CRMActivity)mContext, "change_my_all(1-2-1)");
		}
		if (tmpIndex == 1) {
			Mofang.onEvent((CRMActivity)mContext, "change_my_all(1-2-2)");
		}
		if (tmpIndex == 2) {
			Mofang.onEvent((CRMActivity)mContext, "change_my_all(1-2-3)");
		}
		if (tmpIndex == 3) {
			Mofang.onEvent((CRMActivity)mContext, "change_my_all(1-2-4)");
		}
	}
	
	/**
	 * Shows the mode chooser under the title. All ticks start hidden, then the one matching the
	 * current tab's stored mode is shown.
	 */
	private void showChoosePopWindow() {
		showPopWindow(R.layout.pop_model, mTitle_text, 0, 8);
		mMyLayout = (RelativeLayout) vPopupWindow.findViewById(R.id.my_layout);
		mAllLayout = (RelativeLayout) vPopupWindow.findViewById(R.id.all_layout);
		mShareLayout = (RelativeLayout) vPopupWindow.findViewById(R.id.share_layout);
		mManagerLayout = (RelativeLayout) vPopupWindow.findViewById(R.id.manager_layout);
		
		mMyIcon = (ImageView) vPopupWindow.findViewById(R.id.my_img);
		mMyIcon.setVisibility(View.GONE);
		mAllIcon = (ImageView) vPopupWindow.findViewById(R.id.all_img);
		mAllIcon.setVisibility(View.GONE);
		mShareIcon = (ImageView) vPopupWindow.findViewById(R.id.share_img);
		mShareIcon.setVisibility(View.GONE);
		mManagerIcon = (ImageView) vPopupWindow.findViewById(R.id.manager_img);
		mManagerIcon.setVisibility(View.GONE);
		
		
		my_btn = (TextView) vPopupWindow.findViewById(R.id.my_btn);
		all_btn = (TextView) vPopupWindow.findViewById(R.id.all_btn);
		share_btn=(TextView) vPopupWindow.findViewById(R.id.share_btn);
		manager_btn=(TextView) vPopupWindow.findViewById(R.id.manager_btn);
		
		my_btn.setText(catages[tabHost.getCurrentTab()][1]);
		all_btn.setText(catages[tabHost.getCurrentTab()][0]);
		int tmpIndex = tabHost.getCurrentTab();
		// Share and manager rows are shown on tabs 0 and 1, the only tabs whose catages rows have
		// four columns. Elsewhere they are hidden together with their divider lines.
		if (tmpIndex == 0||tmpIndex==1) {
			mShareLayout.setVisibility(View.VISIBLE);
			mManagerLayout.setVisibility(View.VISIBLE);
			share_btn.setText(catages[tabHost.getCurrentTab()][2]);
			manager_btn.setText(catages[tabHost.getCurrentTab()][3]);
			int type = Constants.catages_type[tmpIndex];
			switch (type){
			case 0:mAllIcon.setVisibility(View.VISIBLE);break;
			case 1:mMyIcon.setVisibility(View.VISIBLE);break;
			case 2:mShareIcon.setVisibility(View.VISIBLE);break;
			case 3:mManagerIcon.setVisibility(View.VISIBLE);break;
			}
			

			
		}else
		{
			mShareLayout.setVisibility(View.GONE);
			mManagerLayout.setVisibility(View.GONE);
			ImageView share_line=(ImageView) vPopupWindow.findViewById(R.id.share_line);
			share_line.setVisibility(View.GONE);
			ImageView manager_line=(ImageView) vPopupWindow.findViewById(R.id.manager_line);
			manager_line.setVisibility(View.GONE);
			int type = Constants.catages_type[tmpIndex];
			switch (type){
			case 0:mAllIcon.setVisibility(View.VISIBLE);break;
			case 1:mMyIcon.setVisibility(View.VISIBLE);break;
	
			}
		}
		mMyLayout.setOnClickListener(myOnClickListener);
		mAllLayout.setOnClickListener(allOnClickListener);
		mShareLayout.setOnClickListener(shareOnClickListener);
		mManagerLayout.setOnClickListener(managerOnClickListener);
	}
	/**
	 * Sends a mode change to the current tab's action with the given type; for example, tab 1
	 * sends action 002.
	 */
	private void sendBroadcast( int type){
		Intent intent = new Intent(mMY_ALL_CHANGE_ACTION[tabHost.getCurrentTab()]);
		intent.putExtra("type", type);
		CRMActivity.this.sendBroadcast(intent);
	}
	/**
	 * Message 0 closes the popup if it is still showing and clears the title highlight. Callers
	 * post it 500 ms after a choice.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0 && mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
				mTitle_text.setBackgroundResource(0);
			}
		};

	};

	/**
	 * On action 006, turns the check-in flag off, relays that to the check-in tab with action 005,
	 * and restores the add button and title.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Constants.catages_flag[4] = false;
			sendBroadcast(new Intent(mMY_ALL_CHANGE_ACTION[4]));
			checkInViewControl();
		}
		
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the add button gets the three card-capture items.
		if (v == mAddBtn) {
			menu.add(0, CARD, 0, R.string.card_btn_text);
			menu.add(0, PHOTO, 0, R.string.photo_btn_text);
			menu.add(0, CEANCEL, 0, R.string.cancel_text);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Card, photo and cancel are consumed here; any other id goes to the superclass.
		boolean flag = true;
		// 监听菜单事件
		switch (item.getItemId()) {
		case CARD:
			// 开启拍照应用程序
			takePhoto();
			break;
		case PHOTO:
			// 开启系统相册
			pickAlbum();
			break;
		case CEANCEL:
			// 取消，什么都不做
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}
	/**
	 * With the scan extra, the card-capture menu opens as soon as the window is attached.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(defaultScan){
			openContextMenu(mAddBtn);
		}
	};

	/**
	 * Needs mounted external storage with free space, otherwise it shows a toast. The photo file
	 * is named by the current time in milliseconds under the user directory. Its uri is stored in
	 * originalUri before the camera starts, because onActivityResult forwards that saved uri for
	 * the camera case rather than reading the returned intent.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full,
						Toast.LENGTH_LONG).show();
			} else {
				// 开启系统拍照应用程序
				Intent mIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 路径必须存在,否则会返回空
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
				// 以当前时间毫秒数作为图片文件名
				File tmpFile = new File(path, System.currentTimeMillis()
						+ ".jpg");
				// 记录文件路径和文件名
				tempPhotoName = tmpFile.getAbsolutePath();
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				// 拍照作为一个回话存在，需要startActivityForResult，返回的Uri存在originalUri所指向的路径下的tempPhotoName名字的jpg图片
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard,
					Toast.LENGTH_LONG).show();
		}
	}

	/** 选择相册 **/
	private void pickAlbum() {
		// 开启相册应用程序
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		// Limits the picker to openable content, and the type filter below limits it to JPEG
		// images.
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		// 设定选择文件必须为图片
		mIntent.setType(MIME_TYPE_IMAGE);
		// 选择作为一个回话存在，需要startActivityForResult，返回的图片路径获得方式为：mIntent.getData()
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}

	/**
	 * Only RESULT_OK results are handled. Add screens switch the view to the tab they belong to,
	 * and card images are forwarded to VcardActivity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回成功
		if (resultCode == RESULT_OK) {
			// For a customer add, the toast and tab switch happen only when the screen reports
			// result true.
			if(requestCode==REQUEST_CODE_ADD_CUSTOMERS){
				boolean isSuccessfull = data.getBooleanExtra("result", false);
				if(isSuccessfull){
					Toast.makeText(mContext,R.string.add_customer_success,Toast.LENGTH_LONG).show();
					tabHost.setCurrentTab(0);
				}

			}else if(requestCode==REQUEST_CODE_ADD_BUSINESS){
				mEngine.setFromSaleAdd(true);
				tabHost.setCurrentTab(1);
			}else if(requestCode==REQUEST_CODE_ADD_VISIT){
				mEngine.setFromSaleAdd(true);
				tabHost.setCurrentTab(2);
			}else if(requestCode==REQUEST_CODE_ADD_PLAN){
				mEngine.setFromSaleAdd(true);
				// If the visit record screen reports isfromPlan, the current tab is refreshed
				// through its action and the visit plan tab is shown; otherwise the visit record
				// tab is shown.
				if(data.getBooleanExtra("isfromPlan", false))
				{
					Intent mIntent=new Intent(mMY_ALL_CHANGE_ACTION[tabHost.getCurrentTab()]);
					sendBroadcast(mIntent);
					Log.i("record","setCurrentTab2!");
					tabHost.setCurrentTab(2);
				}else{
					Log.i("record","setCurrentTab3!");
					tabHost.setCurrentTab(3);
				}
			}
			
			// 跳转到名片扫描页面
			if (requestCode == ACTIVITY_GET_IMAGE
					|| requestCode == ACTIVITY_IMAGE_CAPTURE) {
				getContentResolver();
				try {
					if (requestCode == ACTIVITY_GET_IMAGE) {
						originalUri = data.getData();
					}

					Intent intent = new Intent(mContext,
							VcardActivity.class);
					// 把图片路径发到下一个页面
					intent.putExtra("img_vcard", originalUri.toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Resets the header controls to their defaults on every call, then overrides them on tab 4.
	 * With the flag off it shows the check button and catages[4][0]. With the flag on it shows the
	 * history button, hides the mode arrow, disables the title and shows catages[4][1].
	 */
	private void checkInViewControl(){
		findViewById(R.id.change_type).setVisibility(View.VISIBLE);
		mTitle_text.setClickable(true);
		mAddBtn.setImageResource(R.drawable.crm_add_btn);
		if(tabHost.getCurrentTab() == 4 && !Constants.catages_flag[4]){
			mAddBtn.setImageResource(R.drawable.crm_check_btn);
			mMode_name.setText(catages[tabHost.getCurrentTab()][0]);
		}
		if(tabHost.getCurrentTab() == 4 && Constants.catages_flag[4]){
			mAddBtn.setImageResource(R.drawable.crm_history_btn);
			findViewById(R.id.change_type).setVisibility(View.GONE);
			mTitle_text.setClickable(false);
			mMode_name.setText(catages[tabHost.getCurrentTab()][1]);
		}
	}
	/**
	 * Id of the last button pressed in the check-in popup, reselected the next time the popup
	 * opens.
	 */
	private int mLastSearchId;
	private void showCheckInPopWindow() {
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		// Shifts the popup 30 dp left; at a density of 2.0 the offset is -60 px.
		int xOff = (int)(-30*metric.density); 
		showPopWindow(R.layout.pop_check_in_selector,mTitle_text,xOff,0,false);
		((Button)vPopupWindow.findViewById(R.id.last_week)).setOnClickListener(checkListener);
		((Button)vPopupWindow.findViewById(R.id.last_month)).setOnClickListener(checkListener);
		((Button)vPopupWindow.findViewById(R.id.all)).setOnClickListener(checkListener);
		((Button)vPopupWindow.findViewById(R.id.search_employee)).setOnClickListener(checkListener);
		((Button)vPopupWindow.findViewById(R.id.search_department)).setOnClickListener(checkListener);
		// Falls back to selecting the all button when the lookup finds no button.
		Button button = (Button) vPopupWindow.findViewById(mLastSearchId);
		if(button != null){
			button.setSelected(true);
		}else{
			((Button)vPopupWindow.findViewById(R.id.all)).setSelected(true);
		}
	}
	View.OnClickListener checkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.last_week:
				Mofang.onEvent((CRMActivity)mContext, "last_week_1_2_5_2");
				// Cycle lengths are in milliseconds. Here 1000*60*60*24 is 86,400,000 as an int,
				// and times 7L gives 604,800,000. The month case gives 2,592,000,000, and the all
				// case, long from the start, gives 31,104,000,000, which is 360 days. Each case
				// sets the static CYCLE_TIME and then broadcasts check_data_update with cycle
				// true.
				SignInHistoryActivity.CYCLE_TIME = 1000*60*60*24*7L;
				sendBroadcast(new Intent("check_data_update").putExtra("cycle", true));
				break;
			case R.id.last_month:
				Mofang.onEvent((CRMActivity)mContext, "last_Month_1_2_5_2");
				SignInHistoryActivity.CYCLE_TIME = 1000*60*60*24*30L;
				sendBroadcast(new Intent("check_data_update").putExtra("cycle", true));
				break;
			case R.id.all:
				Mofang.onEvent((CRMActivity)mContext, "all_1_2_5_2");
				SignInHistoryActivity.CYCLE_TIME = 1000L*60*60*24*30*12;
				sendBroadcast(new Intent("check_data_update").putExtra("cycle", true));
				
				break;
			case R.id.search_employee:
				Mofang.onEvent((CRMActivity)mContext, "Search_staff_1_2_5_2");
				// The search screens receive the employee or department id currently held by
				// SignInHistoryActivity.
				Intent intentEmpl = new Intent(mContext,AddCheckInMembersActivity.class);
				intentEmpl.putExtra("employee_id", SignInHistoryActivity.mEmployeeId);
				startActivity(intentEmpl);
				break;
			case R.id.search_department:
				Mofang.onEvent((CRMActivity)mContext, "Search depart_1_2_5_2");
				Intent intentDept = new Intent(mContext,AddCheckInDeptsActivity.class);
				intentDept.putExtra("department_id",SignInHistoryActivity.mDepartmentId);
				startActivity(intentDept);
				break;
			}
			// Recorded for every button, including the search ones, so the popup reopens with that
			// button selected.
			mLastSearchId = v.getId();
			handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	/**
	 * Listens for action 006 only.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("006");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
}
