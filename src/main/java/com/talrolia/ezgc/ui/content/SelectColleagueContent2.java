/*
 * Shows a department tree and a flat search list in the same colleague layout so that one employee
 * can be picked. The tree's parents are the departments passed in, and their children come from
 * the engine's setCheckInAuthorityTreeData. Tapping a department only expands or collapses it.
 * Search results arrive through notifyDataSetChanged. Tapping one broadcasts the employee's id and
 * finishes the context as an Activity, so the context must be an Activity.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.CheckInSearchEmployeeAdapter;
import com.talrolia.ezgc.adapter.CheckInSelectEmployeeAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.utils.EmployeeSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectColleagueContent2 {
    protected ListView mTreeListView;
    protected ListView mListView;

    private Context mContext;
    View mRootView;

    private List<DepartmentInfo> mParent;
    private List<List<EmployeesInfo>> mChild;

    private TalkEngine mTalkEngine;
    private CheckInSelectEmployeeAdapter mGroupAdapter;

    private CheckInSearchEmployeeAdapter mDialColleagueBySearchAdapter;

    /**
     * depts is kept as given and serves as the parent rows on every refreshUI.
     */
    public SelectColleagueContent2(Context context, List<DepartmentInfo> depts) {
        mContext = context;
        mParent = depts;
        initView();
        initData();
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.colleague,
                null);
        mTreeListView = (ListView) mRootView
                .findViewById(R.id.colleague_list_view);
        mListView = (ListView) mRootView.findViewById(R.id.list_view);

    }

    private void initData() {
        mTalkEngine = TalkEngine.getInstance(mContext);
        mGroupAdapter = new CheckInSelectEmployeeAdapter(mContext);
        mDialColleagueBySearchAdapter = new CheckInSearchEmployeeAdapter(
                mContext);
        mDialColleagueBySearchAdapter.setSearchType(69905);
        mTreeListView.setAdapter(mGroupAdapter);
        mListView.setAdapter(mDialColleagueBySearchAdapter);
        mTreeListView.setOnItemClickListener(treeItemClick);
        mListView.setOnItemClickListener(onSearchItemClick);
        refreshUI();
    }

    /**
     * Child lists are rebuilt from mParent on each call, and they go to the group adapter together
     * with the same parents before the notify.
     */
    public void refreshUI() {
        mChild = mTalkEngine.setCheckInAuthorityTreeData(mParent);
        mGroupAdapter.setParentData(mParent);
        mGroupAdapter.setChildData(mChild);
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Exactly one of the two lists is visible: true shows the tree, false the search list.
     */
    public void setExpandableListViewVisibility(boolean isVisibility) {
        if (isVisibility) {
            mTreeListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTreeListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Concatenates every employee list in the map, so {2:[p], 4:[q]} gives [p,q], then sorts it
     * with EmployeeSort. The sorted list is not kept here, and clicks read back from the adapter
     * instead.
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
        mDialColleagueBySearchAdapter.setData(list);
        mDialColleagueBySearchAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onSearchItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Taking the item from the adapter keeps it in the sorted order that
            // notifyDataSetChanged supplied.
            EmployeesInfo emp = (EmployeesInfo) mDialColleagueBySearchAdapter
                    .getItem(position);
            // The vasId is sent as a string under employee_id on the check_data_update action; the
            // cast that follows throws ClassCastException if the context is not an Activity.
            Intent intent = new Intent("check_data_update");
            intent.putExtra("employee_id", String.valueOf(emp.getVasId()));
            mContext.sendBroadcast(intent);
            ((Activity) mContext).finish();
        }
    };
    AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            DepartmentInfo info = (DepartmentInfo) mGroupAdapter.getItem(position);
            // Only parent rows react; taps on other rows do nothing here.
            if (info.isParent()) {
                if (info.isExpend()) {
                    info.setExpend(false);
                    mGroupAdapter.closeChildList(info, position);
                } else {
                    info.setExpend(true);
                    mGroupAdapter.openChildList(info, position);
                }
            }
        }
    };

    public View getView() {
        return mRootView;
    }
}
