/*
 * Lists employees in one ListView, either the engine's near list through EmployeeListAdapter or
 * staff search results through StaffSearchAdapter. Search results arrive as a map of employee
 * lists through notifyDataSetChanged, and are flattened and sorted before they reach the search
 * adapter. recentContentType records which adapter is attached. The click listener uses it to read
 * the tapped employee before it opens ChatActivity. Long presses hand the row view to the
 * inherited showEmployeePop.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.EmployeeListAdapter;
import com.talrolia.ezgc.adapter.StaffSearchAdapter;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.utils.EmployeeSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NearListContent extends ScrollContent {

    public static final byte TYPE_NEAR_LIST = 0x10;
    public static final byte TYPE_STAFF_SEARCH = 0x20;

	
	private TalkEngine mEngine;
	private Context mContext;
	
	private ListView mListView;
	
	private EmployeeListAdapter mAdapter;
	
	private StaffSearchAdapter mStaffSerachAdapter;

	/**
	 * Must match the adapter currently set on mListView, because the click listener resolves a row
	 * position against the adapter this flag names.
	 */
	private byte recentContentType = TYPE_NEAR_LIST;

	public NearListContent(Activity activity, int resourceID, Context context) {
		super(activity, resourceID);
		mContext = context;
		initView();
		initData();
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.common_list);
	}
	
	/**
	 * Both adapters are built here, but only the near-list adapter is attached; the search adapter
	 * waits for setNearListViewVisibility(false). The listeners are set once and stay in place
	 * across adapter swaps.
	 */
	private void initData() {
		mEngine = TalkEngine.getInstance(mContext);
		mAdapter = new EmployeeListAdapter(mContext);
		mAdapter.setData(mEngine.getNearList());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listener);
		mListView.setOnItemLongClickListener(longListener);
		
		//员工查询
		mStaffSerachAdapter = new StaffSearchAdapter(mContext, "chat");
		mStaffSerachAdapter.setSearchType(69905);
	}
	
	/**
	 * Reloads the near list from the engine, and the list view is hidden and shown again around
	 * the notify.
	 */
	public void refreshUI() {
		mAdapter.setData(mEngine.getNearList());
		mListView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps adapters on the same ListView rather than changing visibility: true attaches the near
	 * list and false the search results, with the type flag updated in step.
	 */
	public void setNearListViewVisibility(boolean isVisibility) {
		if(isVisibility) {
			mListView.setAdapter(mAdapter);
			recentContentType = TYPE_NEAR_LIST;
		}else {
			mListView.setAdapter(mStaffSerachAdapter);
			recentContentType = TYPE_STAFF_SEARCH;
		}
	}
	
	/**
	 * Concatenates every list in the map, so {1:[a,b], 2:[c]} becomes [a,b,c], then sorts it with
	 * EmployeeSort. An empty map hands the adapter an empty list.
	 */
	public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
        Set<Long> key = map.keySet();
        List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
        Iterator<?> it = key.iterator();
        while (it.hasNext()) {
            long id = (Long) it.next();
            for (EmployeesInfo info : map.get(id)) {
                list.add(info);
            }
        }

        Collections.sort(list, new EmployeeSort());
        mStaffSerachAdapter.setData(list);
		mStaffSerachAdapter.notifyDataSetChanged();
	}

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent = new Intent(mContext,ChatActivity.class);
			intent.putExtra("chatType", 33);
			// The position indexes whichever adapter is attached, so the item is read from the
			// adapter that the flag names.
			if (recentContentType == TYPE_NEAR_LIST) {
			    intent.putExtra("chatPerson", ((EmployeesInfo) mAdapter.getItem(position)).getUserMarkId()); 
			} else if (recentContentType == TYPE_STAFF_SEARCH) {
			    intent.putExtra("chatPerson", ((EmployeesInfo) mStaffSerachAdapter.getItem(position)).getUserMarkId()); 
			}
			
            startActivity(intent);
		}
	};
	
	AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int arg2, long arg3) {
			showEmployeePop(mContext, view);
			// Returning true reports the long press as consumed after the popup is shown.
			return true;
		}
	};

	public EmployeeListAdapter getAdapter() {
		return mAdapter;
	}
}
