/*
 * Lets the user pick employees to add to a group chat and returns the chosen user IDs to the
 * caller. onCreate reads the group id and the already chosen IDs from the launching intent. It
 * builds an AddGroupMembersContent list from those IDs and the group creator's id, and loads every
 * employee from TalkEngine. Each edit of the search box runs LoadSearchDataTask, which filters
 * employees in the background and passes the hits to that list. The on-screen back button returns
 * the selection with RESULT_OK, capped at 500, while the hardware back key returns
 * RESULT_CANCELED.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.content.AddGroupMembersContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 群成员添加 */
public class AddGroupMembersActivity extends BaseActivity{
	
	/** 按照类型查询出来的结果 */
	public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();
	/** 服务器操作类 */
	private TalkEngine mTalkEngine;
	
	/** 成员列表的容器 */
	protected LinearLayout  layout;
	/**
	 * Owns the member list view added into layout; it receives search results and reports the
	 * selected IDs when the screen closes.
	 */
	protected AddGroupMembersContent groupMembersContent;
	/** 返回按钮 */
	private Button mBackBtn;
	/** 搜索人员和添加人员 */
	private EditText mSearch_et;
	/**清空搜索讯息按钮 */
	private ImageView mCleanBtn;
	/** 搜索完成后的返回结果 */
	private Map<Long, List<EmployeesInfo>> mSearchChildMap;
	/** 搜索方法 */
	private SearchUtil mSearchUtil;
	/**筛选关键字  */
	private String mKeyWord = "";
	/** 当前搜索结果对应的关键字 */
	private String mSearchedKeyWord = "";
	/** 关键字是否比上次变长 */
	private boolean keyType;
	/** 上次关键字长度 */
	private int count_temp;
	/** 所有的员工信息 */
	private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;
	/** 搜索等待线程 */
	private LoadSearchDataTask mLoadSearchDataTask;
	/** 最大添加好友个数 */
	private static final int MAX_MEMBER_NUMBLE = 500;
	
	/**
	 * Used only to look up the group's creator in GroupChatManager.
	 */
	private long groupId ;
	private String groupJID ;
	private ArrayList<String> userIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it sets the layout every findViewById depends on. The
		// search watcher it registers touches groupMembersContent only once the text changes.
		initView();
		
		Intent intent = getIntent();
		groupId = intent.getLongExtra("groupId", 0);
		groupJID = intent.getStringExtra("groupJID");
		userIds = intent.getStringArrayListExtra("userIDs");
		Log.v("tag", "length:"+userIds.size());
		
		// Runs after the extras are read because the creator lookup needs groupId, and
		// addViewToMain must follow because it adds the content built here.
		initData();
		addViewToMain();
		mBackBtn.setOnClickListener(clickListener);
		mCleanBtn.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		
		RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.group_members_add__head);
		TextView titleText=(TextView)findViewById(R.id.group_members_add_listType);
		// Restyles the header for the value setUIType() returns: 0, 1 and 2 each pick a matching
		// title background and back-button drawable with white or black text, and any other value
		// keeps the layout's own styling.
		switch(setUIType()){
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			titleRl .setBackgroundResource(R.drawable.top_white);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
			mBackBtn.setTextColor(getResources().getColor(R.color.black));
			titleText.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
			mBackBtn.setTextColor(getResources().getColor(R.color.white));
			titleText.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		mContext = AddGroupMembersActivity.this;
		setContentView(R.layout.group_members_add);
		layout = ( LinearLayout )findViewById(R.id.group_members_add_view);
		mBackBtn = ( Button ) findViewById(R.id.group_members_add_back_btn);
		mSearch_et = (EditText) findViewById(R.id.group_members_add_serach_edittext);
		mCleanBtn = (ImageView) findViewById(R.id.group_members_add_clear_btn);
		searchContact();
	}
	
	private void initData() {
		mTalkEngine = TalkEngine.getInstance(AddGroupMembersActivity.this);
		// The group must already be in GroupChatManager's map under the decimal string of groupId;
		// its creator id is passed to the content as a string.
		String createGrouoId = new StringBuilder(String.valueOf(GroupChatManager.getInstance(mContext).getGroupMap().get(String.valueOf(groupId)).getCreatorUserId())).toString();
		groupMembersContent = new AddGroupMembersContent(AddGroupMembersActivity.this, R.layout.colleague, AddGroupMembersActivity.this,userIds,createGrouoId); 
		mAllEmployeesInfoMap = mTalkEngine.getMembers();
		mSearchUtil = new SearchUtil();
		mSearchChildMap = new HashMap<Long, List<EmployeesInfo>>();
	}
	
	private void searchContact() {
		mSearch_et.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
					groupMembersContent.setExpandableListViewVisibility(false);
				}
				if (s.length() == 0) {
					mCleanBtn.setVisibility(View.GONE);
					groupMembersContent.setExpandableListViewVisibility(true);
				}
				// keyType is true only when the keyword got longer than last time and extends it. The
				// next search then narrows the previous result instead of all employees, e.g. going
				// from "li" to "lin" filters the "li" hits.
				if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
					keyType = true;
				} else {
					keyType = false;
				}
				count_temp = s.length();

				mKeyWord = s.toString();

				// An exception while starting the search is swallowed, so the previous result
				// stays on screen.
				try {
					LoadsearchTask();
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void LoadsearchTask() {
		// Only one search runs at a time. Keystrokes during a run start no new task here; the
		// running task searches again for the latest keyword when it finishes.
		if (mLoadSearchDataTask == null || mLoadSearchDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadSearchDataTask = new LoadSearchDataTask();
			mLoadSearchDataTask.execute();
		}
	}

	/** 搜索等待线程 */
	private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
		Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();
		private String key;
		private Map<Long, List<EmployeesInfo>> found;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread inside execute(), so key is the keyword at start; later
			// keystrokes change mKeyWord but not this task's key.
			key = mKeyWord;
			// Narrowing also needs the last result to belong to a prefix of key, because keyType
			// follows keystrokes while mSearchChildMap may come from an older keyword. Example: a
			// search for "l" is still running while the user types "li" and then "lin". When it
			// ends, the follow-up task sees keyType true and "lin" starting with "l", so it
			// filters only the "l" hits.
			if (keyType == true && CommonUtil.isNotEmpty(mSearchChildMap) && key.startsWith(mSearchedKeyWord)) {
				data = mSearchChildMap;
			} else {
				data = mAllEmployeesInfoMap;
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// An empty key needs no filtering, and data is then the full map, because keyType is
			// false whenever the text length is zero.
			if (key.length() != 0) {
				found = mSearchUtil.searchContact(data,key);
			} else {
				found = data;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stored even when stale, so the follow-up task below can narrow it.
			resultDials = found;
			mSearchChildMap = found;
			mSearchedKeyWord = key;
			if (!key.equals(mKeyWord)) {
				mLoadSearchDataTask = new LoadSearchDataTask();
				mLoadSearchDataTask.execute();
				return;
			}
			if (mKeyWord.toString().length() != 0) {
				groupMembersContent.notifyDataSetChanged(resultDials);
			} else {
				groupMembersContent.refulshUI();
			}
		}
	}	
	
	private void addViewToMain() {
		layout.addView(groupMembersContent.getView());
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mCleanBtn) {
				mSearch_et.setText("");
			}else if(v == mBackBtn){
				
				ArrayList<String> userIDs = groupMembersContent.getUserIDs();
				
				// Exactly 500 IDs are still accepted; more shows a toast and keeps the screen
				// open.
				if(userIDs.size() > MAX_MEMBER_NUMBLE){
					showToast(R.string.notbeyand500,mContext);
				}else{
					Intent intent = new Intent();
					intent.putStringArrayListExtra("userIDs", userIDs);
					
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back discards the selection, because the caller gets RESULT_CANCELED with no
		// IDs. The event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
