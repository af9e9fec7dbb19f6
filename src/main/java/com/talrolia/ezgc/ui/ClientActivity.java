/*
 * Shows the client list in one of four modes picked from a popup on the title: company groups
 * (mType 71), category groups (69), a flat list in ClientBySpellSort order with a letter bar on
 * the right (72), and audit groups (73). Each load method clears the search, sets mType and copies
 * what the engine builds into the fields that the shared group adapter or the spell adapter shows.
 * Typing in the search box hides those lists and shows mSearchListView, fed by one
 * LoadSearchDataTask at a time that can narrow its previous hits. Taps open a chat, and long
 * presses open a four-icon popup for chat, call, mail and details; a call runs through
 * CallClientTask after a confirm dialog. A letter overlay in its own window follows the quick bar
 * and the spell list's scrolling, and a Handler hides it 1500 ms later.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.talrolia.ezgc.utils.OperationPopMenuUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientActivity extends BaseActivity implements OnScrollListener {

	private LinearLayout mAddBtn;
	private TextView mTitle_text;
	private ImageView mChange_iv;// 分组
	private ImageView mClose_btn;// 清除输入框按钮
	private ImageButton mDown_btn;
	private ImageButton mBack_btn;// 返回按钮
	private EditText mSearch_et;
	private FrameLayout mFrameLayout;

	/**
	 * Both arrays are replaced in initData by resource arrays; client_type supplies the labels of
	 * the mode popup.
	 */
	private String mClient_type[] = new String[4];
	/**
	 * Title texts for the four modes, with index 0 to 3 matching company, category, spell and
	 * audit. onActivityResult compares the shown title with these to decide which mode to reload.
	 */
	private String mClient_title[] = new String[4];
	/**
	 * Letters of the quick bar from top to bottom, with "#" first. Each letter is looked up in the
	 * spell adapter's letter-tag map to find the row to jump to.
	 */
	private  String mClient_fristChar[] ={"#","A","B","C","D","E","F","G","H","I","J","K",
			"L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	/**
	 * Group names and per-group clients for company mode, copied from the engine by
	 * loadDatabyCompany and handed to the shared group adapter.
	 */
	private List<String> mParentByCompanyName;
	private List<List<ClientInfo>> mChildByCompanyName;
	private ExpandableListView mExpandableListViewByCompanyName;
	/**
	 * One adapter serves the company, category and audit modes; each load method swaps in its own
	 * parent and child lists and sets its type.
	 */
	private ClientByCompanyAdapter mClinetByCompanyAdapter;
	
	private List<String> mParentByCategreName;
	private List<List<ClientInfo>> mChildByCategreName;

	private ListView mClientBySpell_list;
	private List<ClientInfo> mClientList;
	private ClitenByspellAdapter mClitenByspellAdapter;
	/**
	 * Row last pressed. The popup's click handlers read the client from it after the popup has
	 * closed, so it is set before the popup is shown.
	 */
	private View mItemView;

	private List<ClientInfo> mAllClientInfo;// 所有联系人
	/**
	 * Hits of the last non-empty search. The next search narrows this list instead of the full
	 * source when keyType is set, and it is emptied when the keyword becomes empty.
	 */
	private List<ClientInfo> mSearchChildList;
	private List<ClientInfo> mAuditClientInfo;// 未审核联系人
	private ListView mSearchListView;
	private StaffSearchAdapter mStaffSerachAdapter;
	private SearchUtil mSearchUtil;
	/**
	 * Holds the running or last started search. Only LoadsearchTask and a finishing task's
	 * onPostExecute start a new one.
	 */
	private LoadSearchDataTask mLoadSearchDataTask;

	private List<String> mParentByAudit;
	private List<List<ClientInfo>> mChildByAudit;
	
	/**
	 * Long-press popup. It is closed before any of its actions runs and is replaced by each new
	 * long press.
	 */
	private PopupWindow mpop;

	/**
	 * Length of the search text at the previous change, used to tell typing more from deleting.
	 */
	private int count_temp;

	/**
	 * Client picked for a call, kept in a field because the confirm dialog's OK button reads it
	 * later.
	 */
	private long mClientId;
	private CallClientTask mCallClientIdTask;
	/**
	 * Result of the last call request, written on the background thread and read in onPostExecute.
	 */
	boolean callFlag;
	/**
	 * Letter hint shown in its own window above the activity. It is added in initView and removed
	 * in onDestroy.
	 */
	private TextView txtOverlay; 
    private WindowManager windowManager; 
    private LinearLayout linearLayout;
    private  List<String> letters ;
    private Handler handler;
    /**
     * Runnable posted on handler, which was created on the main thread, so it runs there; it is
     * not a thread of its own.
     */
    private DisapearThread disapearThread ;
    /**
     * Last scroll state of the spell list. It stays 0 until the first change, and 0 equals
     * SCROLL_STATE_IDLE, so the hint can hide before any scroll.
     */
    private int scrollState ;
    
	/**
	 * Current mode: 71 company, 69 category, 72 spell, 73 audit, as set by the load methods. The
	 * search watcher, the search task and the long-press handler branch on it.
	 */
	private int mType ;	
	/**
	 * True when the next search may use mSearchChildList as its source instead of the full list.
	 */
	private boolean keyType;
	/**
	 * Latest search text. A finished task compares it with its own keyword to see whether the text
	 * changed while it ran.
	 */
	private String mKeyWord = "";
	/**
	 * Latest search hits, written by doInBackground and then sorted and shown by onPostExecute.
	 */
	public List<ClientInfo> resultDials = new ArrayList<ClientInfo>();

	/**
	 * Refreshed by getScreenH, and compared with mBase_h when the quick bar letters are sized.
	 */
	private int mScreen_h = 800;//screen's height
	private float mBase_h = 800;//480*800 base similar size
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
			windowManager.removeView(txtOverlay);
	}
	
	@Override
	protected void onPause() {
		closePopWindow();
		cancelTask();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// The screen height is read again before the base class resumes. The quick bar is sized
		// only once, in initView, so this new value does not resize it.
		getScreenH();
		super.onResume();
		setUI(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * mContext is set here, before any listener or adapter that uses it. The search list starts
	 * hidden and appears only once text is typed.
	 */
	private void initView() {
		setContentView(R.layout.client_list);
		mContext = this;

        mAddBtn = (LinearLayout)findViewById(R.id.add_client_layout);
		mTitle_text = (TextView) findViewById(R.id.chat_name);
		mChange_iv = (ImageView) findViewById(R.id.change_type);
		mDown_btn = (ImageButton) findViewById(R.id.down_btn);
		mBack_btn = (ImageButton) findViewById(R.id.home_btn);
		mSearch_et = (EditText) findViewById(R.id.serach_edittext);
		mClose_btn = (ImageView) findViewById(R.id.client_clear_btn);
		mExpandableListViewByCompanyName = (ExpandableListView) findViewById(R.id.client_list_view);
		mClientBySpell_list = (ListView) findViewById(R.id.client_spell_list_view);
		mFrameLayout = (FrameLayout) findViewById(R.id.baselistlayout);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);

		mSearchListView.setVisibility(View.GONE);
		mChange_iv.setVisibility(View.VISIBLE);

		mClose_btn.setOnClickListener(click);
		mTitle_text.setOnClickListener(click);
		mDown_btn.setOnClickListener(click);
		mBack_btn.setOnClickListener(click);
		mAddBtn.setOnClickListener(click);
		
		// Inflated with no parent because it is added straight to the window manager below.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(      
                R.layout.popup_char_hint, null);   
        txtOverlay.setVisibility(View.INVISIBLE); 
        handler = new Handler();
		disapearThread = new DisapearThread();   
        //窗口管理，设置窗口的属性       
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(      
                LayoutParams.WRAP_CONTENT,       
                LayoutParams.WRAP_CONTENT,       
                WindowManager.LayoutParams.TYPE_APPLICATION,      
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,      
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);      
        // The overlay's window is NOT_FOCUSABLE and NOT_TOUCHABLE, so key and touch input pass
        // through it to the lists below. Only its text and visibility change after this.
        windowManager.addView(txtOverlay, lp);
        
		getScreenH();//the quick bar letter size is scaled against an 800 pixel high screen
		createQuickBar();//相当于滚动条,滚动时显示第几个字母
		searchClient();
	}

	/**
	 * Loads the resource arrays and the engine's clients, allocates the lists that the load
	 * methods refill, and enters company mode. mAllClientInfo is filled once here and is the
	 * search source in every mode except audit.
	 */
	private void initData() {
		mSearchUtil = new SearchUtil();
		mClient_type = getResources().getStringArray(R.array.client_type);
		mClient_title = getResources().getStringArray(R.array.client_title);
		// Index 0 matches the company mode loaded below.
		mTitle_text.setText(mClient_title[0]);
		mAllClientInfo = new ArrayList<ClientInfo>();
		mAllClientInfo.addAll(mEngine.getClients());
		mSearchChildList = new ArrayList<ClientInfo>();

		mChildByCompanyName = new ArrayList<List<ClientInfo>>();
		mParentByCompanyName = new ArrayList<String>();

		mParentByCategreName = new ArrayList<String>();
		mChildByCategreName = new ArrayList<List<ClientInfo>>();
		
		mClientList = new ArrayList<ClientInfo>();
		mClinetByCompanyAdapter = new ClientByCompanyAdapter(this, "chat");
		mParentByAudit = new ArrayList<String>();
		mChildByAudit = new ArrayList<List<ClientInfo>>();
		mAuditClientInfo = new ArrayList<ClientInfo>();

		// Company mode is loaded before setAdapter, so the adapter already holds its data when the
		// list first draws.
		loadDatabyCompany();
		mExpandableListViewByCompanyName
				.setAdapter(mClinetByCompanyAdapter);
		mExpandableListViewByCompanyName
				.setOnItemLongClickListener(itemClick);
		mExpandableListViewByCompanyName.setOnChildClickListener(childClick);

		mClitenByspellAdapter = new ClitenByspellAdapter(mContext, "chat");
		mClientBySpell_list.setAdapter(mClitenByspellAdapter);
		mClientBySpell_list.setOnItemLongClickListener(itemClick);
		mClientBySpell_list.setOnItemClickListener(onItemClick);
		mClientBySpell_list.setOnScrollListener(this);

		mStaffSerachAdapter = new StaffSearchAdapter(this, "chat");
		mStaffSerachAdapter.setSearchType(69904);
		mSearchListView.setAdapter(mStaffSerachAdapter);
		// Search rows always use CommonChildItemView, so their tap and long-press handlers are
		// separate from those of the spell list.
		mSearchListView.setOnItemClickListener(onSearchItemClick);
		mSearchListView.setOnItemLongClickListener(onSearchClick);
	}
	
	private void getScreenH()
	{
		DisplayMetrics dm = new DisplayMetrics();      
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreen_h =  dm.heightPixels;
	}

	private void createQuickBar() {// 在右侧创建选择字母集  
		// The frame that holds the bar stays hidden until spell mode shows it.
		mFrameLayout.setVisibility(View.GONE);
        letters = new ArrayList<String>();  
       
        for(int i =0 ;i < mClient_fristChar.length ;i ++)
        {
        	letters.add(mClient_fristChar[i]);       
        }
       // 添加字母到线性布局中  
        if(linearLayout == null)
        {
        	linearLayout = new LinearLayout(this);       
        	linearLayout.setOrientation(LinearLayout.VERTICAL);              
        	FrameLayout.LayoutParams viewGroupLp =  new FrameLayout.LayoutParams(  
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);          
        	viewGroupLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;          
        	linearLayout.setLayoutParams(viewGroupLp);
        	mFrameLayout.addView(linearLayout);
        }
        for (int i = 0; i < letters.size(); i++) {  
        	String str = letters .get(i);
            TextView textView = new TextView(this);    
            textView.setTextColor(Color.BLACK);   
            // Worked example with a base of 800 and a quickbar_letter_size of 20 px: a 1280 px
            // screen takes the last branch, (int)(20*1.6)+1 = 33 px; an 800 px screen gets 20 px;
            // a 480 px screen uses the separate quickbar_sletter_size unscaled.
            if(mBase_h > mScreen_h)//change the font if the height of screen is not equal to the base
            {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.quickbar_sletter_size));
            }else if(mBase_h == mScreen_h)
            {
	            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (getResources().getDimension(R.dimen.quickbar_letter_size)*(mBase_h/mScreen_h))));
            }else
            {
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) (getResources().getDimension(R.dimen.quickbar_letter_size)*(mScreen_h/mBase_h)))+1);
            }
            textView.setText(str);    
            textView.setGravity(Gravity.CENTER);    
            textView.setPadding(6, 0, 6, 0);
            linearLayout.addView(textView);    
            textView.setTag(i + 1);   
        }
          
      // 为线性布局设置触摸函数事件  
        linearLayout.setOnTouchListener(new OnTouchListener() {   
  
            // Maps the finger's height on the bar to a letter, shows it in the overlay and jumps
            // the spell list to that letter's row.
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
  
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                case MotionEvent.ACTION_MOVE: {  
                     
                    // Each letter gets an equal integer share of the bar. For example, a 540 px
                    // bar with 27 letters gives 20 px each, and a touch at y=95 gives
                    // (int)(95/20.0)=4, which is "D".
                    int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters  
                            .size()));                    // 求出触摸位置所指的字母项  
					// Dragging above or below the bar gives an index outside 0 to 26; clamping
					// both ends keeps the nearest letter selected.
					if (letterIndex < 0)// 设置偏移量  
					{
						letterIndex = 0;
					}
					if (letterIndex > letters.size() - 1)// 设置偏移量  
					{
						letterIndex = letters.size() - 1;
					}   
                    txtOverlay.setVisibility(View.VISIBLE);   
                    txtOverlay.setText(letters.get(letterIndex).toString());   
                    // Each touch event restarts the timer, so the hint stays up while the finger
                    // moves and hides 1500 ms after the last event if the list is idle then.
                    handler.removeCallbacks(disapearThread);   
                    handler.postDelayed(disapearThread, 1500);   
                    int  position = getCharAt(letters.get(letterIndex).toString());
                    // A letter with no clients returns -1, and the list then stays where it is.
                    if(position!= -1)   
                    {   
                    	mClientBySpell_list.requestFocusFromTouch();  
                    	mClientBySpell_list.setSelection(position);
                    }   
				}

				}  
  
                // Returning true consumes the DOWN event as well, which keeps the MOVE events of
                // the same gesture coming to this bar.
                return true;  
            }  
        });  
	}  
	/**
	 * Returns the row index that the spell adapter's letter-tag map stores for the letter, or -1
	 * when the letter has no entry.
	 */
	public int getCharAt(String str)
	{
		Integer ii;
		ii = mClitenByspellAdapter.getLetterTag().get(str);
		if(ii != null)
		{
			return ii.intValue();
		}else
		{
			return -1;
		}
	}

	private void searchClient() {
		mSearch_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first character switches to the search list, and the check on GONE makes
				// this happen once per search session.
				if (s.length() > 0
						&& mSearchListView.getVisibility() == View.GONE) {
					mClose_btn.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.VISIBLE);
					mExpandableListViewByCompanyName.setVisibility(View.GONE);
					mClientBySpell_list.setVisibility(View.GONE);
					mFrameLayout.setVisibility(View.GONE);
				}
				if (s.length() == 0) {
					mClose_btn.setVisibility(View.GONE);
					// On empty text, modes 71, 69 and 73 restore the expandable list, and mode 72
					// restores the spell list together with its letter bar.
					switch(mType)
					{
					case 71:
					case 69:
					case 73:
						case 70:
							
						mExpandableListViewByCompanyName
								.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					case 72:
						mClientBySpell_list.setVisibility(View.VISIBLE);
						mFrameLayout.setVisibility(View.VISIBLE);
						mSearchListView.setVisibility(View.GONE);
						break;
					}
				}

				// A longer text that starts with the last one means the user typed more. The search
				// can then narrow the previous result instead of scanning every client. For example,
				// "li" to "lin" searches the "li" hits, while "lin" back to "li" searches the full
				// source again.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}

				// Both fields are updated before the task is created, because a new task captures
				// mKeyWord as its keyword when it is built.
				count_temp = s.length();

				mKeyWord = s.toString();
				// Exceptions from starting the search are caught and dropped; the text is already
				// stored in mKeyWord.
				try {
					LoadsearchTask();
				}catch(Exception e)
				{
					
				}
			}

		});
	}

	/**
	 * Searches for the keyword captured when the task was built. The source is the previous hits
	 * when keyType allows narrowing and they are non-empty, otherwise the audit clients in mode 73
	 * or all clients in any other mode. Results are written in the background and then sorted and
	 * shown on the main thread.
	 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		List<ClientInfo> data = new ArrayList<ClientInfo>();
		// The keyword this task searches for, read when the task is created.
		String keyWord = mKeyWord;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Narrowing needs non-empty earlier hits: if "lx" found nothing, "lxy" scans the full
			// source again.
			if (keyType && CommonUtil.isNotEmpty(mSearchChildList)) {
				data = mSearchChildList;
			} else {
				if(mType == 73)
				{
					data = mAuditClientInfo;
				} else {
					data = mAllClientInfo;	
				}
			}
			// An empty keyword shows the whole source, and resetting mSearchChildList makes the
			// next search start from the full source.
			if (keyWord.length() != 0) {
				resultDials = mSearchUtil.searchClient(data,
						keyWord);
				mSearchChildList = resultDials;
			} else {
				// Here resultDials is the source list itself, so the sort in onPostExecute
				// reorders that list in place.
				resultDials = data;
				mSearchChildList = new ArrayList<ClientInfo>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mStaffSerachAdapter.setType(mType);
			if(resultDials !=null)
			{
				// Sorting runs on the main thread, in the same order that spell mode uses.
				Collections.sort(resultDials, new ClientBySpellSort());
			}
			mStaffSerachAdapter.setData(resultDials);
			mStaffSerachAdapter.notifyDataSetChanged();
			// The text changed while this task ran, so the latest keyword is searched now.
			if (!keyWord.equals(mKeyWord)) {
				// Narrowing is decided against the keyword that just finished. If "li" finished
				// while the text is now "lin", the "li" hits are searched; if the text is now "l"
				// or "lo", the full source is searched.
				keyType = mKeyWord.startsWith(keyWord);
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
			}
		}
	}

	private void LoadsearchTask() {
		// Only one search task runs at a time. A keystroke that arrives while one is running
		// starts nothing here, and the running task starts a new search for the latest mKeyWord
		// when it finishes.
		if (mLoadSearchDataTask == null
				|| mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {//检测当前线程任务是否是活跃的
			// A finished task is replaced rather than run again, because an AsyncTask can execute
			// only once.
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	/**
	 * Long press on the grouped list or the spell list. In modes 71, 69 and 73, a row tagged -1
	 * under R.drawable.btn_close_hover is not handled and the press is not consumed; other rows,
	 * and every row in mode 72, get the four-action popup.
	 */
	private OnItemLongClickListener itemClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (mType) {
			case 71:
			case 69:
			case 73:
				// Rows in these modes must carry an Integer under this key, since the cast unboxes
				// it.
				int tag = (Integer) view.getTag(R.drawable.btn_close_hover);
				if (tag == -1) {
					return false;
				}
			default:
				break;
			}
			// Stored here because the popup's handlers run later and read the client from this
			// view.
			mItemView = view;

			List<OnClickListener> listeners = new ArrayList<OnClickListener>();
			// Opens ChatActivity for the client. A client with no phone number only gets a warning
			// toast, and the chat still opens when the id is non-zero.
			OnClickListener smsInfoLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					ClientInfo clientInfo = null;
					// The row type depends on the mode and on the list showing: grouped modes use
					// CommonChildItemView, and spell mode uses ClientBySpellItemView unless the
					// search list is visible.
					switch (mType) {
					case 71:
					case 69:
					case 73:
						
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView
								.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView
									.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					// The warning appears only when all three numbers are null or empty; one
					// non-empty number is enough to skip it.
					if ((clientInfo.getMainNumber() == null || clientInfo
							.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo
									.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo
									.getThirdNumber().length() < 1)) {
						showToast(R.string.null_phonenum, mContext);
					}

					if (clientInfo.getId() != 0) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 35);
						intent.putExtra("chatClient",
								clientInfo.getId());
						intent.putExtra("chatMode", (byte) 1);
						startActivityForResult(intent, 0);
					} else {
						showToast(R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(smsInfoLis);

			// Asks for confirmation and then starts CallClientTask with the id kept in mClientId.
			OnClickListener memberoptionLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					ClientInfo clientInfo = null;
					
					switch (mType) {
					case 71:
					case 69:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView
								.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					
					if ((clientInfo.getMainNumber() == null || clientInfo
							.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo
									.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo
									.getThirdNumber().length() < 1)) {
						showToast(R.string.null_phonenum, mContext);
					}
					if (clientInfo != null && clientInfo.getId() != 0) {
						mClientId = clientInfo.getId();
						new AlertDialog.Builder(mContext)
								.setMessage(
										getResources().getString(
												R.string.sure_call))
								.setPositiveButton(
										R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// startCall starts a task only when isRunning
												// reports the current call task as not running.
												startCall(mClientId);
											}
										})
								.setNegativeButton(
										android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).show();
					} else {
						showToast(R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(memberoptionLis);

			// Picks the row type with instanceof instead of mType, so it reads the client from
			// either list's rows.
			OnClickListener groupDeleteLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					// the spell list holds ClientBySpellItemView rows
					ClientInfo clientInfo = mItemView instanceof ClientBySpellItemView
							? ((ClientBySpellItemView) mItemView).getClientInfo()
							: ((CommonChildItemView) mItemView).getClientInfo();

					
					if (clientInfo.getEmail() == null
							|| clientInfo.getEmail().length() < 1) {
						showToast(R.string.null_email, mContext);
					}
					
						// Mail is sent only when the check state is 1 and the client has an
						// address.
						else if(clientInfo.getCheckState()==1){
						CommonUtil.sendMailByIntent(mContext,
								clientInfo.getEmail());
					}else{
						showToast(R.string.can_not_email, mContext);
					}
					
				}
			};
			listeners.add(groupDeleteLis);

			// Opens ClientInfoDetailActivity with the client's id under "client_info_id", using
			// request code 0.
			OnClickListener personInfoLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					ClientInfo clientInfo = null;
					switch (mType) {
					case 71:
					case 69:
					case 73:
						CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
						clientInfo = mCommonChildItemView
								.getClientInfo();
						break;
					case 72:
						if (mSearchListView.getVisibility() == View.GONE) {
							ClientBySpellItemView mClientBySpellItemView = (ClientBySpellItemView) mItemView;
							clientInfo = mClientBySpellItemView.getClientInfo();
						} else {
							CommonChildItemView mCommonChildItemViews = (CommonChildItemView) mItemView;
							clientInfo = mCommonChildItemViews.getClientInfo();
						}
						break;
					}
					Intent intent = new Intent(mContext, ClientInfoDetailActivity.class);
					intent.putExtra("client_info_id",clientInfo.getId());
					startActivityForResult(intent, 0);
				}
			};
			listeners.add(personInfoLis);

			// The icons follow the same order as the listeners added above: chat, call, mail,
			// details.
			List<Integer> iconList = new ArrayList<Integer>();
			iconList.add(new Integer(R.drawable.long_click_sms_icon));
			iconList.add(new Integer(R.drawable.long_click_call_icon));
			iconList.add(new Integer(R.drawable.long_click_email_icon));
			iconList.add(new Integer(R.drawable.long_click_person_info_icon));

			// The popup hangs from the row's child_name view, offset by the pop_x and pop_y
			// dimensions.
			View groupName = (View) view.findViewById(R.id.child_name);
			View popMenuView = OperationPopMenuUtil.getView(mContext, iconList,
					listeners, 1);

			// The earlier popup is closed before being replaced, so a second long press does not
			// leave the first menu open.
			closePopWindow(mpop);
			mpop = null;
			mpop = new CommonOperationPopMenu(popMenuView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mpop.setFocusable(true);
			mpop.showAsDropDown(groupName, (int)mContext.getResources().getDimension(R.dimen.pop_x),
					(int)mContext.getResources().getDimension(R.dimen.pop_y));
			// Returns true, consuming the long press, as the search list's handler does.
			return true;
		}

	};
	
	/**
	 * Offers the same four actions as itemClick for search rows. These are always
	 * CommonChildItemView, so no mode check or tag check is made.
	 */
	private OnItemLongClickListener onSearchClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mItemView = view;

			List<OnClickListener> listeners = new ArrayList<OnClickListener>();
			OnClickListener smsInfoLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView.getClientInfo();
					if ((clientInfo.getMainNumber() == null || clientInfo
							.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo
									.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo
									.getThirdNumber().length() < 1)) {
						showToast(R.string.null_phonenum, mContext);
					}
				 
					if (clientInfo.getId() != 0) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 35);
						intent.putExtra("chatClient",
								clientInfo.getId());
						intent.putExtra("chatMode", (byte) 1);
						startActivityForResult(intent, 0);
					} else {
						showToast(R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(smsInfoLis);

			OnClickListener memberoptionLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView
							.getClientInfo();
					if ((clientInfo.getMainNumber() == null || clientInfo
							.getMainNumber().length() < 1)
							&& (clientInfo.getSecondNumber() == null || clientInfo
									.getSecondNumber().length() < 1)
							&& (clientInfo.getThirdNumber() == null || clientInfo
									.getThirdNumber().length() < 1)) {
						showToast(R.string.null_phonenum, mContext);
					}
					if (clientInfo != null && clientInfo.getId() != 0) {
						mClientId = clientInfo.getId();
						 new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(R.string.sure_call))
						.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,int whichButton) {
									startCall(mClientId);
								}
									})									
									.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
									}).show();
					} else {
						showToast(R.string.client_id_is_null, mContext);
					}
				}
			};
			listeners.add(memberoptionLis);

			OnClickListener groupDeleteLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					CommonChildItemView ItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = ItemView
							.getClientInfo();

					if (clientInfo.getEmail() == null
							|| clientInfo.getEmail().length() < 1) {
						showToast(R.string.null_email, mContext);
					} else if(clientInfo.getCheckState()==1){
						CommonUtil.sendMailByIntent(mContext,
								clientInfo.getEmail());
					}else{
						showToast(R.string.can_not_email, mContext);
					}
				}
			};
			listeners.add(groupDeleteLis);

			OnClickListener personInfoLis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopWindow(mpop);
					CommonChildItemView mCommonChildItemView = (CommonChildItemView) mItemView;
					ClientInfo clientInfo = mCommonChildItemView.getClientInfo();
					Intent intent = new Intent(mContext, ClientInfoDetailActivity.class);
					intent.putExtra("client_info_id",clientInfo.getId());
					startActivityForResult(intent, 0);
				}
			};
			listeners.add(personInfoLis);

			List<Integer> iconList = new ArrayList<Integer>();
			iconList.add(new Integer(R.drawable.long_click_sms_icon));
			iconList.add(new Integer(R.drawable.long_click_call_icon));
			iconList.add(new Integer(R.drawable.long_click_email_icon));
			iconList.add(new Integer(R.drawable.long_click_person_info_icon));

			View groupName = (View) view.findViewById(R.id.child_name);
			View popMenuView = OperationPopMenuUtil.getView(mContext, iconList,
					listeners, 1);

			closePopWindow(mpop);
			mpop = null;
			mpop = new CommonOperationPopMenu(popMenuView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mpop.setFocusable(true);
			mpop.showAsDropDown(groupName, (int)mContext.getResources().getDimension(R.dimen.pop_x),
					(int)mContext.getResources().getDimension(R.dimen.pop_y));
			return true;

		}
	};

	/**
	 * A tap on a child row in the grouped modes closes any popup and opens a chat with that client
	 * when its id is non-zero. Returning false reports the click as not handled.
	 */
	private ExpandableListView.OnChildClickListener childClick = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			closePopWindow(mpop);
			CommonChildItemView ItemView = (CommonChildItemView) v;
			ClientInfo clientInfo = ItemView.getClientInfo();

			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				showToast(R.string.client_id_is_null, mContext);
			}
			return false;
		}

	};

	/**
	 * One listener shared by the title, the down button, back, clear and add, told apart by
	 * comparing the view's identity.
	 */
	private OnClickListener click = new OnClickListener() {
		public void onClick(View v) {
			if (v == mTitle_text) {
				// The four handlers are added in the order of the client_type labels: company,
				// category, spell, audit.
				List<OnClickListener> listeners = new ArrayList<OnClickListener>();
				OnClickListener companyClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopWindow();
						mTitle_text.setText(mClient_title[0]);
						loadDatabyCompany();
						mClinetByCompanyAdapter.notifyDataSetChanged();
					}
				};
				listeners.add(companyClick);

				OnClickListener constantsClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopWindow();
						mTitle_text.setText(mClient_title[1]);
						loadDatabyCategets();
						mClinetByCompanyAdapter.notifyDataSetChanged();
					}
				};
				listeners.add(constantsClick);

				OnClickListener pingClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopWindow();
						mTitle_text.setText(mClient_title[2]);
						// loadDatabySpell refreshes its own adapter, so no notify is needed here.
						loadDatabySpell();
					}
				};
				listeners.add(pingClick);

				OnClickListener unauditedClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopWindow();
						mTitle_text.setText(mClient_title[3]);
						loadDatabyAudit();
						mClinetByCompanyAdapter.notifyDataSetChanged();
					}
				};
				listeners.add(unauditedClick);

				View popMenuView = OperationPopMenuUtil.getView(mContext,
						mClient_type, listeners);

				mPopupwindow = new CommonOperationPopMenu(popMenuView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mPopupwindow.setFocusable(true);
				mPopupwindow.showAsDropDown(mTitle_text,0,0);	
				
			}else if (v == mDown_btn) {
				// The two entries are looked up in vPopupWindow after showPopWindow has shown the
				// layout. The first is relabeled and opens ScrollActivity, and the second opens
				// ConversationActivity.
				showPopWindow(R.layout.change_chat_status_pop, mDown_btn, 0, 0,
						false);
				TextView mClient_layout = (TextView) vPopupWindow.findViewById(R.id.frist_chat_layout);
				mClient_layout.setText(getString(R.string.mycolleague));
				TextView mchat_layout = (TextView) vPopupWindow.findViewById(R.id.second_chat_layout);
				mClient_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupwindow.dismiss();
						intentNewActivity(mContext, ScrollActivity.class);
					}
				});

				mchat_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupwindow.dismiss();
						intentNewActivity(mContext, ConversationActivity.class);
					}
				});

			} else if (v == mBack_btn) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if (v == mClose_btn) {
				// Emptying the text fires the watcher with length 0, which hides this button and
				// restores the current mode's list.
				mSearch_et.setText("");
			}else if (v == mAddBtn) {
				 Intent i = new Intent(mContext, AddLinkmanActivity.class);  
	        	 // The outcome comes back in onActivityResult, which reloads the shown mode on
	        	 // success.
	        	 startActivityForResult(i, REQUESTCODE);  
	         }
		}
	};

	/**
	 * Resets the search state that the watcher reads before the text is emptied. Each load method
	 * calls this first and then sets list visibility for its own mode.
	 */
	private void clearSearch() {
		count_temp = 0;
		mKeyWord = "";
		mSearch_et.setText("");
		mSearchListView.setVisibility(View.GONE);
	}

	/**
	 * Shows a progress dialog, asks the engine in the background to call the client, and toasts
	 * success or failure if checkLoginState() passes.
	 */
	public class CallClientTask extends AsyncTask<Void, Void, Void> {
		private long mId;

		CallClientTask(long id) {
			this.mId = id;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets the next startCall create a new task.
			mCallClientIdTask = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The id is passed as its decimal string.
			callFlag = mEngine.callClient(String.valueOf(mId));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (checkLoginState()) {
				if (callFlag) {
					ClientActivity.this
							.showToast(R.string.dialing_successful,mContext);
				} else {
					ClientActivity.this.showToast(R.string.dialing_fail,mContext);
				}
			}
		}
	}

	private void startCall(long id) {
		if (!isRunning(mCallClientIdTask)) {
			mCallClientIdTask = new CallClientTask(id);
			mCallClientIdTask.execute();
		}
	}

	/**
	 * The engine builds the company tree for this activity, and its parent and child lists are
	 * copied into this mode's own lists before the adapter gets them.
	 */
	private void loadDatabyCompany() {
		clearSearch();
		mType = 71;
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.GONE);
		mParentByCompanyName.clear();
		mChildByCompanyName.clear();
		
		mEngine.setTreeClientByCompany(this);
		
		mParentByCompanyName.addAll(mEngine.getParentByCompany());
		mChildByCompanyName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCompanyName);
		mClinetByCompanyAdapter.setChildData(mChildByCompanyName);
		mClinetByCompanyAdapter.setType(71);
	}

	/**
	 * The same getParentByCompany and getChildByCompany getters are read right after the category
	 * tree is built, as they are in the other grouped modes.
	 */
	private void loadDatabyCategets() {
		clearSearch();
		mType = 69;
		mFrameLayout.setVisibility(View.GONE);
		mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
		mParentByCategreName.clear();
		mChildByCategreName.clear();
		
		mEngine.setTreeClientByCategary();
		
		mParentByCategreName.addAll(mEngine.getParentByCompany());
		mChildByCategreName.addAll(mEngine.getChildByCompany());
		mClinetByCompanyAdapter.setParentData(mParentByCategreName);
		mClinetByCompanyAdapter.setChildData(mChildByCategreName);
		mClinetByCompanyAdapter.setType(69);
	}

	/**
	 * Reads the clients from the engine again, sorts them with ClientBySpellSort and refreshes the
	 * spell adapter, which the letter bar's lookups also use.
	 */
	private void loadDatabySpell() {
		clearSearch();
		mType = 72;
		mExpandableListViewByCompanyName.setVisibility(View.GONE);
		mFrameLayout.setVisibility(View.VISIBLE);
		mClientBySpell_list.setVisibility(View.VISIBLE);
		mClientList.clear();
		mClientList.addAll(mEngine.getClients());

		Collections.sort(mClientList, new ClientBySpellSort());
		mClitenByspellAdapter.setData(mClientList);
		mClitenByspellAdapter.notifyDataSetChanged();
	}

	/**
	 * Also refills mAuditClientInfo, which is the search source while mode 73 is active.
	 */
	private void loadDatabyAudit() {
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
		mAuditClientInfo.addAll(mEngine.getAuditClient());
		
		mClinetByCompanyAdapter.setParentData(mParentByAudit);
		mClinetByCompanyAdapter.setChildData(mChildByAudit);
		mClinetByCompanyAdapter.setType(73);
	}

	/**
	 * A tap on a spell-list row opens a chat with that client. A client with no phone number only
	 * gets a warning toast first.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mItemView = view;
			ClientBySpellItemView ItemView = (ClientBySpellItemView) mItemView;
			ClientInfo clientInfo = ItemView.getClientInfo();
			if ((clientInfo.getMainNumber() == null || clientInfo
					.getMainNumber().length() < 1)
					&& (clientInfo.getSecondNumber() == null || clientInfo
							.getSecondNumber().length() < 1)
					&& (clientInfo.getThirdNumber() == null || clientInfo
							.getThirdNumber().length() < 1)) {
				showToast(R.string.null_phonenum, mContext);
			}

			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				showToast(R.string.client_id_is_null, mContext);
			}
		}
	};

	/**
	 * A tap on a search row opens a chat. Its no-phone warning uses the no_write_client_phone text
	 * instead of null_phonenum.
	 */
	private OnItemClickListener onSearchItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CommonChildItemView ItemView = (CommonChildItemView) view;
			ClientInfo clientInfo = ItemView.getClientInfo();

			if ((clientInfo.getMainNumber() == null || clientInfo
					.getMainNumber().length() < 1)
					&& (clientInfo.getSecondNumber() == null || clientInfo
							.getSecondNumber().length() < 1)
					&& (clientInfo.getThirdNumber() == null || clientInfo
							.getThirdNumber().length() < 1)) {
				showToast(getString(R.string.no_write_client_phone), mContext);
			}
			if (clientInfo.getId() != 0) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 35);
				intent.putExtra("chatClient", clientInfo.getId());
				intent.putExtra("chatMode", (byte) 1);
				startActivityForResult(intent, 0);
			} else {
				showToast(R.string.client_id_is_null, mContext);
			}
		}
	};
	
	/**
	 * Hides the overlay only while the spell list is idle. During a scroll it leaves the overlay
	 * up, and onScrollStateChanged posts it again once scrolling stops.
	 */
	private class DisapearThread implements Runnable {  
        public void run() {  
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE )  
           {  
            	txtOverlay.setVisibility(View.INVISIBLE);  
           }
        }  
    } 
	
	/**
	 * Idle restarts the 1500 ms hide timer, and any other state shows the overlay.
	 */
	@Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
        this.scrollState = scrollState;
        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE )  
        { 
            handler.removeCallbacks(disapearThread);  
            handler.postDelayed(disapearThread, 1500);  
        }else {  
            txtOverlay.setVisibility(View.VISIBLE);  
        }  
    }  
  
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
       // During a drag or fling, the overlay shows the first character of the top visible client's
       // name in mClientList, for example "W" for "Wang".
       if(scrollState == OnScrollListener.SCROLL_STATE_FLING||scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL  )  
       {  
            txtOverlay.setText(mClientList.get(firstVisibleItem).getName().substring(0,1));  
       }  
    }

	/**
	 * Only running tasks are cancelled. cancel(true) keeps onPostExecute from running, so a
	 * cancelled search does not chain a follow-up search.
	 */
	public void cancelTask() {
		if (mLoadSearchDataTask != null
				&& mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask.cancel(true);
			mLoadSearchDataTask = null;
		}
		if (mCallClientIdTask != null
				&& mCallClientIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCallClientIdTask.cancel(true);
			mCallClientIdTask = null;
		}

	}
	 private static final int REQUESTCODE = 0x201;  

	/**
	 * On RESULT_OK, the boolean "result" extra decides what happens. Success reloads the mode
	 * whose title is shown, and any title other than the first three reloads audit mode. Failure
	 * shows the failure text followed by the "cause" preference.
	 */
	@Override  
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	  PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
	  if(resultCode == RESULT_OK){
	   boolean isSuccessfull = data.getBooleanExtra("result", false);
	   if(isSuccessfull){
	    showToast(R.string.add_linkman_success, mContext);
	    if (mTitle_text.getText().toString().equals(mClient_title[0])) {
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
	    String failed = getResources().getString(R.string.add_linkman_failed);
	    showToast(failed+preferences.getString("cause", ""), mContext);
	   }
	  }
	 }

}
