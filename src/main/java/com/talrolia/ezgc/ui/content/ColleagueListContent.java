/*
 * Shows departments as an expandable tree, plus a separate search result list, and opens a
 * one-to-one chat when an employee is tapped in either. Tree data comes from TalkEngine through
 * refulshUI. Search rows come from the map passed to notifyDataSetChanged, and
 * setExpandableListViewVisibility shows one list while hiding the other. Long presses log an
 * analytics event through Mofang and show the employee popup, except on tree rows whose view tag
 * is -1. mContext is cast to ScrollActivity for those analytics calls, so the context in use must
 * be one.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.GroupAdapter;
import com.talrolia.ezgc.adapter.StaffSearchAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.ScrollActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.utils.EmployeeSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColleagueListContent extends ScrollContent {

	private Context mContext;
	protected ListView mTreeListView;
	private GroupAdapter mGroupAdapter; // 同事列表
	private TalkEngine mTalkEngine;
	private List<List<EmployeesInfo>> mChild; // 用于存储子节点数据
	private List<DepartmentInfo> mParent; // 用于存放父节点数据
	// 用于存放每个部门的成员数
	private int[] mTotalCountByDep;
	// 用于存放每个部门的在线成员
	private int[] mOnlineCountByDep;
	// 搜索列表
	protected ListView mListView;
	// 搜索适配器
	private StaffSearchAdapter mStaffSerachAdapter;

	/**
	 * The context argument is not read; initData takes mContext from the inherited context field.
	 * initView has to run before initData because initData wires adapters and listeners onto the
	 * views that initView finds.
	 */
	public ColleagueListContent(Activity activity, int resourceID, Context context) {
		super(activity, resourceID);
		initView();
		initData();
	}

	private void initView() {
		mTreeListView = (ListView) findViewById(R.id.colleague_list_view);
		mListView = (ListView) findViewById(R.id.list_view);
	}

	private void initData() {
		mContext = context;
		mTalkEngine = TalkEngine.getInstance(mContext);
		mChild = new ArrayList<List<EmployeesInfo>>();
		mParent = new ArrayList<DepartmentInfo>();
		mGroupAdapter = new GroupAdapter(mContext);
		mStaffSerachAdapter = new StaffSearchAdapter(mContext, "chat");
		// 设置搜索适配器的类型
		mStaffSerachAdapter.setSearchType(69905);
		mTreeListView.setAdapter(mGroupAdapter);
		mListView.setAdapter(mStaffSerachAdapter);
		// A long press on a search row always shows the popup. Tree long presses go through
		// onLongClick, which can decline them.
		mListView.setOnItemLongClickListener(onSearchLongClick);
		mTreeListView.setOnItemClickListener(treeItemClick);
		mTreeListView.setOnItemLongClickListener(onLongClick);

		mListView.setOnItemClickListener(itemClick);

		// Loads the tree once at construction so the page is filled before any later refresh.
		refulshUI();
	}

	/**
	 * Has TalkEngine rebuild its tree first, then passes the parent rows, child lists and
	 * per-department total and online counts to GroupAdapter. A single notifyDataSetChanged then
	 * redraws the list.
	 */
	public void refulshUI() {
		mTalkEngine.setTreeData();
		mParent = mTalkEngine.getParentData();
		mChild = mTalkEngine.getChildData();
		mTotalCountByDep = mTalkEngine.getTotalCountBydep();
		mOnlineCountByDep = mTalkEngine.getOnlineCountBydep();
		mGroupAdapter.setParentData(mParent);
		mGroupAdapter.setChildData(mChild);
		mGroupAdapter.setTotalCount(mTotalCountByDep);
		mGroupAdapter.setOnLineCount(mOnlineCountByDep);
		mGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置两个列表的显示状态
	 */
	public void setExpandableListViewVisibility(boolean isVisibility) {
		// true shows the tree and hides the search list; false shows the search list and hides the
		// tree.
		if (isVisibility == true) {
			mTreeListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mTreeListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Merges all lists in the map into one, for example {7: [a], 9: [b, c]} into three rows. It
	 * sorts them with EmployeeSort and replaces the search adapter's data with the result.
	 */
	public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
		Set<Long> key = map.keySet();
		List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
		for (Iterator<?> it = key.iterator(); it.hasNext();) {
			long id = (Long) it.next();
			List<EmployeesInfo> list1 = map.get(id);
			for (EmployeesInfo employees : list1) {
				list.add(employees);
			}
		}
		Collections.sort(list, new EmployeeSort());
		mStaffSerachAdapter.setData(list);
		mStaffSerachAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemLongClickListener onSearchLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Logs the same event name as a tree long press. Returning true consumes the press, so
			// the row's click listener does not also open a chat.
			Mofang.onEvent((ScrollActivity) mContext, "long_press(1-1-1)");
			showEmployeePop(mContext, view);
			return true;
		}
	};

	/**
	 * 搜索列表点击，打开与该联系人的聊天
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Mofang.onEvent((ScrollActivity) mContext, "list(1-1-1)");
			// The employee is read from the search adapter at the tapped position. Its userMarkId
			// identifies the chat partner for ChatActivity, and request code 0 is used for the
			// result.
			EmployeesInfo emp = (EmployeesInfo) mStaffSerachAdapter.getItem(position);
			Intent intent = new Intent(mContext, ChatActivity.class);
			// 聊天类型：33为同事，34为群聊，35为ChatClient
			intent.putExtra("chatType", 33);
			//添加联系人ID
			intent.putExtra("chatPerson", emp.getUserMarkId());
			startActivityForResult(intent, 0);
		}
	};

	private AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			DepartmentInfo info = (DepartmentInfo) mGroupAdapter
					.getItem(position);
			// Department rows expand or collapse their children under the tapped position. Any
			// other row is an employee and opens a colleague chat with the same extras as a search
			// result tap.
			if (info.isParent()) {
				if (info.isExpend()) {
					info.setExpend(false);
					mGroupAdapter.closeChildList(info, position);
				} else {
					info.setExpend(true);
					mGroupAdapter.openChildList(info, position);
				}
			} else {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 33);
				intent.putExtra("chatPerson", ((EmployeesInfo) info)
						.getUserMarkId());
				startActivityForResult(intent, 0);
			}
		}
	};

	ExpandableListView.OnGroupClickListener groupClick = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView,
				View view, int i, long l) {
			mGroupAdapter.notifyDataSetChanged();
			return false;
		}
	};

	AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			boolean isLongClick;
			
			// Reads the tag stored on the row view under the R.drawable.btn_close_hover key and
			// unboxes it as an int.
			Object tag = view.getTag(R.drawable.btn_close_hover);
			int tagIndex = (Integer)tag;
			
			// A tag of -1 returns false, which leaves the press unconsumed and shows no popup. Any
			// other value logs the event, shows the employee popup and consumes the press.
			if(-1 == tagIndex){
				isLongClick = false;
			}else{
				Mofang.onEvent((ScrollActivity) mContext, "long_press(1-1-1)");
				showEmployeePop(mContext, view);
				isLongClick = true;
			}
			return isLongClick;
		}
	};

}
