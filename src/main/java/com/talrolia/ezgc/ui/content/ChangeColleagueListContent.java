/*
 * Lets the user pick exactly one colleague, either from a department tree or from a search result
 * list, and keeps that pick in mEmployeesInfo for getEmpl. Tree rows come from TalkEngine through
 * refulshUI. Search rows come from the map passed to notifyDataSetChanged, and
 * setExpandableListViewVisibility decides which of the two lists is on screen. A click in either
 * list clears the check marks in that list's own data, checks the clicked employee and records it,
 * so the most recent click in either list wins. clearData can later uncheck the tree pick, but
 * only after a tree employee has been clicked.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ChangeColleagueAdapter;
import com.talrolia.ezgc.adapter.SearchChangeColleagueAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.ChangeColleagueActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeColleagueListContent extends ScrollContent {

	private Context mContext;
	protected ListView mTreeListView;
	private ChangeColleagueAdapter mChangeColleagueAdapter; // 同事列表
	private TalkEngine mTalkEngine;
	private List<DepartmentInfo> mGroups;
	private List<List<EmployeesInfo>> mChild; // 用于存储子节点数据
	private List<DepartmentInfo> mParent; // 用于存放父节点数据
	// 用于存放每个部门的成员数
	private int[] mTotalCountByDep;
	// 用于存放每个部门的在线成员
	private int[] mOnlineCountByDep;
	private EmployeesInfo mEmployeesInfo;
	// 声明一个List 用于存放搜索结果数据
	private List<EmployeesInfo> list;
	protected ListView mListView;
	private CheckBox check;
	private SearchChangeColleagueAdapter mSearchChangeColleagueAdapter;
	private SearchUtil mSearchUtil;
	private ChangeColleagueActivity mChangeColleagueActivity;
	/**
	 * Position of the last employee clicked in the tree, or -1 while none has been. clearData
	 * reads it only as a flag that mTreeCheckedEmpl has been set.
	 */
	private int CHILD_INDEX = -1;
	private EmployeesInfo mTreeCheckedEmpl;

	/**
	 * The context argument is not read here; initData takes mContext from the inherited context
	 * field. initView must run first, because initData attaches adapters and listeners to the two
	 * ListViews that initView looks up.
	 */
	public ChangeColleagueListContent(Activity activity, int resourceID,
			Context context) {
		super(activity, resourceID);
		initView();
		initData();
		mChangeColleagueActivity = (ChangeColleagueActivity) activity;

	}

	private void initView() {
		mTreeListView = (ListView) findViewById(R.id.colleague_list_view);
		mListView = (ListView) findViewById(R.id.list_view);
	}

	private void initData() {
		mContext = context;
		mSearchUtil = new SearchUtil();
		mTalkEngine = TalkEngine.getInstance(mContext);
		mGroups = new ArrayList<DepartmentInfo>();
		mChild = new ArrayList<List<EmployeesInfo>>();
		mParent = new ArrayList<DepartmentInfo>();
		mChangeColleagueAdapter = new ChangeColleagueAdapter(mContext);
		mSearchChangeColleagueAdapter = new SearchChangeColleagueAdapter(mContext);

		mTreeListView.setAdapter(mChangeColleagueAdapter);
		mListView.setAdapter(mSearchChangeColleagueAdapter);
		mTreeListView.setOnItemClickListener(treeItemClick);
		mListView.setOnItemClickListener(itemClick);
		// Fills the tree once at construction, so it shows data before any outside refresh.
		refulshUI();
	}

	/**
	 * Asks TalkEngine to rebuild its tree with setTreeData, then reads back the parent rows, the
	 * child lists and the per-department total and online counts. It hands all of them to the
	 * adapter before a single notifyDataSetChanged redraws the list.
	 */
	public void refulshUI() {
		mTalkEngine.setTreeData();
		mParent = mTalkEngine.getParentData();
		mChild = mTalkEngine.getChildData();
		mTotalCountByDep = mTalkEngine.getTotalCountBydep();
		mOnlineCountByDep = mTalkEngine.getOnlineCountBydep();
		mChangeColleagueAdapter.setParentData(mParent);
		mChangeColleagueAdapter.setChildData(mChild);
		mChangeColleagueAdapter.setTotalCount(mTotalCountByDep);
		mChangeColleagueAdapter.setOnLineCount(mOnlineCountByDep);
		mChangeColleagueAdapter.notifyDataSetChanged();
	}

	
	/**
	 * 取消同事列表中最后选中的联系人
	 */
	public void clearData() {
		// Unchecks only the employee object. It does not redraw the list or reset CHILD_INDEX or
		// mEmployeesInfo, so getEmpl still returns the last pick.
		if (CHILD_INDEX >= 0) {
			mTreeCheckedEmpl.setCheck(false);
		}
	}
	
	/**
	 * 返回当前选中的联系人
	 * 
	 */
	public EmployeesInfo getEmpl() {
		return mEmployeesInfo;
	}

	/**
	 * 设置两个列表的显示状态
	 */
	public void setExpandableListViewVisibility(boolean isVisibility) {
		// true shows the tree and hides the search list; false does the reverse, so exactly one of
		// the two is visible afterwards.
		if (isVisibility == true) {
			mTreeListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mTreeListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<String> userIDs = new ArrayList<String>();

	/**
	 * Flattens every per-key list in the map into one new list, sorts it with EmployeeSort and
	 * gives it to the search adapter. For example, {1: [a, b], 2: [c]} becomes three rows in
	 * sorted order. The list is also kept in the list field, which itemClick reads by position.
	 */
	public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
		Set<Long> key = map.keySet();
		list = new ArrayList<EmployeesInfo>();
		for (Iterator<?> it = key.iterator(); it.hasNext();) {
			long id = (Long) it.next();
			List<EmployeesInfo> list1 = map.get(id);
			for (EmployeesInfo employees : list1) {
				list.add(employees);
			}
		}
		Collections.sort(list, new EmployeeSort());
		mSearchChangeColleagueAdapter.setData(list);
		mSearchChangeColleagueAdapter.notifyDataSetChanged();
	}

	public ArrayList<String> getUserIDs() {
		return userIDs;
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			// Every search row is unchecked first so that only the tapped employee stays checked.
			// The row is taken from the list built by notifyDataSetChanged, using the tapped
			// position.
			for (int j = 0; j < list.size(); j++) {
				list.get(j).setCheck(false);
			}
			list.get(position).setCheck(true);
			mEmployeesInfo = list.get(position);
			mSearchChangeColleagueAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adpater, View view,
				int position, long id) {
			DepartmentInfo dep = (DepartmentInfo) mChangeColleagueAdapter
					.getItem(position);
			// A row that is not a department is an employee entry, which the casts below rely on.
			// Every employee in every department is unchecked first by walking mChild with the
			// indexes of mParent, so mChild must hold at least one list per parent.
			if (!dep.isParent()) {
				for ( int i = 0 ; i<mParent.size() ; i++) {
					for (int j = 0 ; j < mChild.get(i).size() ; j++) {
						mChild.get(i).get(j).setCheck(false);
					}
				}
				CHILD_INDEX = position;
				mTreeCheckedEmpl = (EmployeesInfo)dep;
				((EmployeesInfo)dep).setCheck(true);
				mEmployeesInfo = (EmployeesInfo)dep;
				mChangeColleagueAdapter.notifyDataSetChanged();
				return;
			} else if (dep.isExpend()) {
				// Department rows only toggle: an expanded one collapses the children below its
				// position, and a collapsed one expands them. The current pick stays as it is.
				dep.setExpend(false);
				mChangeColleagueAdapter.closeChildList(dep, position);
			} else {
				dep.setExpend(true);
				mChangeColleagueAdapter.openChildList(dep, position);
			}
		}
	};
}
