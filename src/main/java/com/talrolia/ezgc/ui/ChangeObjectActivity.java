/*
 * Lets the user pick a client, either from a grouped or letter-sorted list or from a live text
 * search, and hands the pick back through mEngine before finishing with RESULT_OK. The views are
 * built in initView, then initData fills the lists and opens on the company grouping. mType
 * records which grouping is active. It decides which list comes back when the search text is
 * cleared, and which source list the search filters. Each keystroke starts a LoadSearchDataTask. A
 * letter quick bar and a floating overlay window give index scrolling over the letter-sorted list.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ClientByCompanyAdapter;
import com.talrolia.ezgc.adapter.ClitenByspellAdapter;
import com.talrolia.ezgc.adapter.StaffSearchAdapter;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.ui.view.ClientBySpellItemView;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is registered as the letter-sorted list's scroll listener in initData, so its
 * scroll callbacks drive the letter overlay.
 */
public class ChangeObjectActivity extends BaseActivity implements OnScrollListener{
	private TextView txtOverlay;
	private WindowManager windowManager;
	private Handler handler;
	private DisapearThread disapearThread;
	private LoadSearchDataTask mLoadSearchDataTask;
	private ClitenByspellAdapter mClitenByspellAdapter;
	private View mItemView;
	private String[] mClient_type = new String[4];
	/**
	 * initData replaces both four-element placeholders with resource arrays, and onActivityResult
	 * compares the title text against the first three title entries.
	 */
	private String[] mClient_title = new String[4];
	/**
	 * Holds 27 index entries, "#" then A to Z, which createQuickBar copies into letters in this
	 * order, one TextView each.
	 */
	private String[] mClient_fristChar = {"#","A","B","C","D","E","F","G","H","I",
										  "J","K","L","M","N","O","P","Q","R","S",
										  "T","U","V","W","X","Y","Z"};
	private Button mBack_btn;
	private LinearLayout linearLayout;
	private TextView mTitle_text;
	private PopupWindow mpop;
	private ClientByCompanyAdapter mClinetByCompanyAdapter;
	private StaffSearchAdapter mStaffSerachAdapter;
	private SearchUtil mSearchUtil;
	private EditText mSearch_et;
	private ImageView mClose_btn;
	/**
	 * The last search text; together with count_temp it decides whether the next search may narrow
	 * the previous result.
	 */
	private String mKeyWord = "";
	private long mClientId;
	private boolean keyType;
	boolean callFlag;
	private int count_temp;
	private ListView mSearchListView;
	
	/**
	 * The latest search result, assigned in doInBackground and handed to the search adapter in
	 * onPostExecute.
	 */
	public List<ClientInfo> resultDials=new ArrayList<ClientInfo>();
	
	
	private ExpandableListView mExpandableListViewByCompanyName;
	private List<String> mParentByCompanyName;
	private List<List<ClientInfo>> mChildByCompanyName;
	
	private List<List<ClientInfo>> mChildByAudit;
	private List<ClientInfo> mAuditClientInfo;
	private List<String> mParentByAudit;
	
	private List<List<ClientInfo>> mChildByCategreName;
	private List<String> mParentByCategreName;
	
	private List<ClientInfo> mAllClientInfo;
	/**
	 * Keeps the previous search result so that a keystroke that only extends the keyword can
	 * filter this smaller list.
	 */
	private List<ClientInfo> mSearchChildList;
	
	/**
	 * Holds 71 for company, 69 for category, 72 for letter order or 73 for audit, as set by the
	 * load methods; the watcher and the search task branch on it.
	 */
	private int mType;
	private ListView mClientBySpell_list;
	private List<ClientInfo> mClientList;
	private FrameLayout mFrameLayout;
	
	private List<String> letters;
	/**
	 * The last state reported by the letter-sorted list, read by onScroll and by DisapearThread.
	 */
	private int scrollState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first: initData attaches adapters to the views it finds, and
		// loadDatabyCompany clears the search field.
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay was added straight to the window manager in initView, so it has to be
		// removed here or it would outlive the activity.
		txtOverlay.setVisibility(View.INVISIBLE);
		windowManager.removeView(txtOverlay);
	}

	@Override
	protected void onPause() {
		// Closes the popup and stops a running search before the activity leaves the foreground.
		closePopWindow();
		cancelTask();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Screen height is refreshed before setUI runs.
		getScreenH();
		super.onResume();
		setUI(mContext);
	}
	
	private void initView() {
		setContentView(R.layout.change_object);
		mContext = this;
		mTitle_text = (TextView) findViewById(R.id.chat_name);
		mBack_btn = (Button) findViewById(R.id.back_btn);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mClose_btn = (ImageView) findViewById(R.id.client_clear_btn);
		mExpandableListViewByCompanyName = (ExpandableListView) findViewById(R.id.client_list_view);
		mClientBySpell_list = (ListView) findViewById(R.id.client_spell_list_view);
		mFrameLayout =(FrameLayout) findViewById(R.id.baselistlayout);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		mSearchListView.setVisibility(View.GONE);
		mClose_btn.setOnClickListener(click);
		mBack_btn.setOnClickListener(click);
		
		// Inflated with no parent because it is attached to the window manager as its own
		// translucent window, not to the activity layout.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		handler = new Handler();
		disapearThread = new DisapearThread();
		// The not-touchable and not-focusable flags let touches and key input pass through the
		// overlay to the activity beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		// Must run before createQuickBar, which sizes the letters from mScreen_h.
		getScreenH();
		createQuickBar();
		searchClient();
	}
	
	private void initData() {
		mSearchUtil = new SearchUtil();
		mClient_type = this.getResources().getStringArray(R.array.client_type);
		mClient_title = this.getResources().getStringArray(R.array.client_title);
		mTitle_text.setText(this.getString(R.string.change_object_title));
		mAllClientInfo = new ArrayList<ClientInfo>();
		// A snapshot of all clients taken at creation; outside audit mode it is the full source
		// list for searching.
		mAllClientInfo.addAll(mEngine.getClients());
		mSearchChildList = new ArrayList<ClientInfo>();
		mChildByCompanyName = new ArrayList<List<ClientInfo>>();
		mParentByCompanyName = new ArrayList<String>();
		mParentByCategreName = new ArrayList<String>();
		mChildByCategreName = new ArrayList<List<ClientInfo>>();
		mClientList = new ArrayList<ClientInfo>();
		mClinetByCompanyAdapter = new ClientByCompanyAdapter(this,"change");
		mParentByAudit = new ArrayList<String>();
		mChildByAudit = new ArrayList<List<ClientInfo>>();
		mAuditClientInfo = new ArrayList<ClientInfo>();
		// Company grouping is the starting view, so mType begins at 71.
		loadDatabyCompany();
		mExpandableListViewByCompanyName.setAdapter(mClinetByCompanyAdapter);
		mExpandableListViewByCompanyName.setOnChildClickListener(childClick);
		mClitenByspellAdapter = new ClitenByspellAdapter(mContext,"change");
		mClientBySpell_list.setAdapter(mClitenByspellAdapter);
		mClientBySpell_list.setOnItemClickListener(onItemClick);
		mClientBySpell_list.setOnScrollListener(ChangeObjectActivity.this);
		mStaffSerachAdapter = new StaffSearchAdapter(this,"change");
    	mStaffSerachAdapter.setSearchType(69904);
    	mSearchListView.setAdapter(mStaffSerachAdapter);
    	mSearchListView.setOnItemClickListener(onSearchItemClick);
	}
	
	/**
	 * 获取屏幕高度
	 */
	private float mBase_h = 800f;
	private int mScreen_h = 800;
	/**
	 * Stores the display height in pixels, which createQuickBar compares with the 800 pixel
	 * baseline in mBase_h.
	 */
	private void getScreenH(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreen_h = dm.heightPixels;
	}
	
	private void createQuickBar() {
		// The quick bar stays hidden until the letter-sorted list is shown.
		mFrameLayout.setVisibility(View.GONE);
		letters = new ArrayList<String>();
		for (int i = 0; i < mClient_fristChar.length; i++) {
			letters.add(mClient_fristChar[i]);
		}
		if (linearLayout == null) {
			linearLayout = new LinearLayout(ChangeObjectActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams viewGroupLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			viewGroupLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams(viewGroupLp);
			mFrameLayout.addView(linearLayout);
		}
		for (int i = 0; i < letters.size(); i++) {
			String str = letters.get(i);
			TextView textView = new TextView(ChangeObjectActivity.this);
			textView.setTextColor(Color.BLACK);
			// Example: on a 1280 pixel high screen with a 20 px quickbar_letter_size, the third
			// branch gives 20 * 1280 / 800 + 1 = 33 px. At exactly 800 the factor is 1 and the
			// size is 20. Below 800 the smaller quickbar_sletter_size is used unscaled.
			if(mBase_h > mScreen_h){
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(getResources().getDimension(R.dimen.quickbar_sletter_size))); //当屏幕小于基准坐标时按实际大小计算
			}else{
				if(mBase_h == mScreen_h){
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((getResources().getDimension(R.dimen.quickbar_letter_size)) * (mBase_h / mScreen_h))); //当屏幕等于基准坐标时按基准大小计算
				}else {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((getResources().getDimension(R.dimen.quickbar_letter_size)) * (mScreen_h / mBase_h)) + 1); //当大于基准坐标时按比例放大计算
				}
			}
			textView.setText(str);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(6, 0, 6, 0);
			linearLayout.addView(textView);
			textView.setTag(i + 1);
		}
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Maps the touch height to a letter. Example: with a 540 px bar and 27 letters
					// each slot is 20 px, so y = 105 gives index 5, "E". Touches above or below
					// the bar are clamped to "#" or "Z".
					int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters.size()));
					if (letterIndex < 0) {
						letterIndex = 0;
					}
					if (letterIndex > letters.size() - 1) {
						letterIndex = letters.size() - 1;
					}
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(letters.get(letterIndex).toString());
					// Restarts the 1.5 second hide timer, so the overlay stays up while the finger
					// keeps moving.
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 1500);
					int position = getCharAt(letters.get(letterIndex).toString());
					// A letter with no clients returns -1, and the list then stays where it is.
					if(position != -1){
						mClientBySpell_list.requestFocusFromTouch();
						mClientBySpell_list.setSelection(position);
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Looks the letter up in the adapter's letter-to-position map and returns -1 when there is no
	 * entry.
	 */
	public int getCharAt(String str) {
		Integer data = mClitenByspellAdapter.getLetterTag().get(str);
		if (data != null) {
			return data.intValue();
		} else {
			return -1;
		}
	}
	
	/**
	 * All three pick listeners work the same way: they store the chosen client on mEngine and
	 * finish with an intent that carries no extras.
	 */
	OnChildClickListener childClick = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			CommonChildItemView ItemView = (CommonChildItemView) v;
			ClientInfo clientInfo = ItemView.getClientInfo();
			Intent intent = new Intent();
			mEngine.setmClientInfo(clientInfo);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return false;
		}
	}; 

	/**
	 * Clearing the text goes through the search watcher, which hides the clear button and brings
	 * back the current grouping.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mBack_btn){
				finish();
			}else if(v == mClose_btn){
				mSearch_et.setText("");
			}
		}
	};
	
	/**
	 * The clicked row is kept in mItemView before its client is read.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mItemView = view;
			ClientBySpellItemView ItemView = (ClientBySpellItemView) mItemView;
			ClientInfo clientInfo = ItemView.getClientInfo();
			Intent intent = new Intent();
			mEngine.setmClientInfo(clientInfo);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	/**
     * searchitem点击事件
     */
    OnItemClickListener onSearchItemClick=new OnItemClickListener(){
		// Rows in the search list are CommonChildItemView, like the grouped children, so the
		// client is read the same way.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			CommonChildItemView ItemView= (CommonChildItemView) view;
			ClientInfo clientInfo=ItemView.getClientInfo();
			Intent intent=new Intent();
			mEngine.setmClientInfo(clientInfo);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
   };

	/**
	 * 搜素联系人
	 * 
	 */
	private void searchClient() {
		// Registered before initData runs, so the setText("") in clearSearch also passes through
		// this watcher.
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					// The views are switched only on the first non-empty keystroke, while the
					// search list is still hidden.
					if(mSearchListView.getVisibility() == View.GONE){
						mClose_btn.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.VISIBLE);
						mExpandableListViewByCompanyName.setVisibility(View.GONE);
						mClientBySpell_list.setVisibility(View.GONE);
						mFrameLayout.setVisibility(View.GONE);
					}
				}
				if(s.length()==0) {
					mClose_btn.setVisibility(View.GONE);
					// With empty text the view for the current mType comes back: 72 restores the
					// letter list and quick bar, while 69, 70, 71 and 73 restore the grouped list.
					// Any other value changes nothing.
					switch (mType) {
					case 69:
					case 70:
						mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					case 71:
						mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;

					case 73:
						mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
						
					case 72:
						mClientBySpell_list.setVisibility(View.VISIBLE);
						mFrameLayout.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					}

				}
				// keyType is true only when the text grew from the last keyword. The search task
				// then filters the previous result instead of the full list.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp = s.length();
				// 启动线程
				mKeyWord = s.toString();
				try{
				LoadsearchTask();
				}catch (Exception e) {
					
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 搜索数据
	 * 
	 */
	private void LoadsearchTask() {
		// A keystroke that arrives while a search is running cancels that search and starts a
		// new one. The task reads mKeyWord when it runs, not when it is queued.
		if (mLoadSearchDataTask != null
				&& mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
		}
		mLoadSearchDataTask = new LoadSearchDataTask();
		mLoadSearchDataTask.execute();
	}
	
	/**
	 * 清空搜索模块状态参数
	 */
	private void clearSearch(){
		// Resetting count_temp and mKeyWord before setText makes the watcher compute keyType as
		// false, so the next search starts from the full list.
		count_temp = 0;
		mKeyWord = "";
		mSearch_et.setText("");
		mSearchListView.setVisibility(View.GONE);
	}
	
	/**
	 * 按公司分组获取数据
	 */
	private void loadDatabyCompany(){
		clearSearch();
		mType = 71;
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.GONE);
		mParentByCompanyName.clear();
		mChildByCompanyName.clear();
		// The engine builds the company tree first. The parent and child lists are then read back
		// from it and copied into this activity's own lists.
		mEngine.setTreeClientByCompany(this);
		mParentByCompanyName.addAll(mEngine.getParentByCompany());
		mChildByCompanyName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCompanyName);
		mClinetByCompanyAdapter.setChildData(mChildByCompanyName);
		mClinetByCompanyAdapter.setType(71);
	}
	
	/**
	 * 按类型分组获取数据
	 */
	private void loadDatabyCategets(){
		clearSearch();
		mType = 69;
		mFrameLayout.setVisibility(View.GONE);
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mParentByCategreName.clear();
		mChildByCategreName.clear();
		// The category tree is read back through the same getParentByCompany and getChildByCompany
		// getters used for companies.
		mEngine.setTreeClientByCategary();
		mParentByCategreName.addAll(mEngine.getParentByCompany());
		mChildByCategreName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCategreName);
		mClinetByCompanyAdapter.setChildData(mChildByCategreName);
		mClinetByCompanyAdapter.setType(69);
	}
	/**
	 * 按拼音排序获取数据
	 */
	private void loadDatabySpell(){
		clearSearch();
		mType = 72;
		mFrameLayout.setVisibility(View.VISIBLE);
		mClientBySpell_list.setVisibility(View.VISIBLE);
		mClientList.clear();
		mClientList.addAll(mEngine.getClients());
		// The adapter's letter positions, used by getCharAt, apply to this sorted order.
		Collections.sort(mClientList, new ClientBySpellSort());
		mClitenByspellAdapter.setData(mClientList);
		mClitenByspellAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 按审核分组获取数据
	 */
	private void loadDatabyAudit(){
		clearSearch();
		mType = 73;
		mFrameLayout.setVisibility(View.GONE);
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mParentByAudit.clear();
		mChildByAudit.clear();
		mAuditClientInfo.clear();
		mEngine.setTreeClientByAudit(mContext);
		mParentByAudit.addAll(mEngine.getParentByCompany());
		mChildByAudit.addAll(mEngine.getChildByCompany());
		// The flat audit list becomes the search source while mType is 73.
		mAuditClientInfo.addAll(mEngine.getAuditClient());
		mClinetByCompanyAdapter.setParentData(mParentByAudit);
		mClinetByCompanyAdapter.setChildData(mChildByAudit);
		mClinetByCompanyAdapter.setType(73);
	}
	

	/**
	 * Hides the overlay only if the list is idle when the timer fires, so a fling still in
	 * progress keeps it visible.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Going idle schedules the overlay to hide after 1.5 seconds, and any other state shows it at
	 * once.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
		}else{
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While the finger drags or the list flings, the overlay shows the first character of the
		// first visible client's name.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			txtOverlay.setText(mClientList.get(firstVisibleItem).getName().substring(0,1));
		}
	}

	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		List<ClientInfo> data = new ArrayList<ClientInfo>();
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Narrowing reuses the previous result only when it is non-empty. Otherwise the search
			// starts over from the audit list in mode 73, or from all clients. Example: typing "z"
			// and then "zh" filters the "z" results, while deleting back to "z" searches the full
			// list again.
			if (keyType && CommonUtil.isNotEmpty(mSearchChildList)) {
				data = mSearchChildList;
			} else {
				if(mType == 73){
					data = mAuditClientInfo;
				}else{
					data = mAllClientInfo;
				}
			}
			// An empty keyword returns the source list unfiltered.
			if (mKeyWord.toString().length() != 0) {
				resultDials = mSearchUtil.searchClient(data, mKeyWord.toString());
			} else {
				resultDials = data;
			}
			// Saved so the next narrowing keystroke can filter this result.
			mSearchChildList = resultDials;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and passes the mode and results to the search adapter.
			mStaffSerachAdapter.setType(mType);
    		mStaffSerachAdapter.setData(resultDials);
    		mStaffSerachAdapter.notifyDataSetChanged();
		}
	}
	public void cancelTask() {
		// Drops the reference only when a running task was cancelled; a finished task stays
		// referenced.
		if (mLoadSearchDataTask != null && mLoadSearchDataTask.getStatus() == Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
			mLoadSearchDataTask = null;
		}
	}
	
	/**
	 * 添加联系人返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		// Any result other than RESULT_OK is ignored; on success the "result" extra must be true
		// for the lists to reload.
		if(resultCode == Activity.RESULT_OK){
			boolean isSuccessfull = data.getBooleanExtra("result", false);
			if(isSuccessfull){
				showToast(R.string.add_linkman_success, mContext);
				// The title text picks which grouping to rebuild: the first three titles reload
				// company, category and letter order, and any other text reloads audit.
				if(mTitle_text.getText().toString().equals(mClient_title[0])){
					loadDatabyCompany();
					mClinetByCompanyAdapter.notifyDataSetChanged();
				}else if(mTitle_text.getText().toString().equals(mClient_title[1])){
					loadDatabyCategets();
					mClinetByCompanyAdapter.notifyDataSetChanged();
				}else if(mTitle_text.getText().toString().equals(mClient_title[2])){
					loadDatabySpell();
				}else{
					loadDatabyAudit();
					mClinetByCompanyAdapter.notifyDataSetChanged();
				}
			}else{
				String failed = this.getResources().getString(R.string.add_linkman_failed);
				// The failure message is followed by the "cause" value saved in preferences, or by
				// nothing if it is missing.
				showToast(failed + preferences.getString("cause", ""), mContext);
			}
		}
	}
}
