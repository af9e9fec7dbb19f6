/*
 * Builds a department picker view: the constructor inflates the layout, binds a
 * CheckInSelectDeptAdapter to the tree list and loads the supplied departments as top-level rows.
 * Tapping a row that is a parent toggles its expanded flag and asks the adapter to open or close
 * that row's children at the tapped position. Callers take the finished view through getView.
 */
package com.talrolia.ezgc.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.CheckInSelectDeptAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;

import java.util.List;

/**
 * 选择部门 
 *
 */
public class SelectDeptContent {
	View mRootView;
	
	protected ListView mTreeListView;
	protected ListView mListView;
	
	private CheckInSelectDeptAdapter mGroupAdapter;
	private Context mContext;
	/**
	 * Top-level departments as passed in; refreshUI reloads from this same list each time it runs.
	 */
	private List<DepartmentInfo> mParent;
	
	public SelectDeptContent(Context context, List<DepartmentInfo> depts) {
		mContext = context;
		mParent = depts;
		initView();
		initData();
	}
	
	private void initView() {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.colleague, null);
		mTreeListView = (ListView) mRootView.findViewById(R.id.colleague_list_view);
		mListView = (ListView) mRootView.findViewById(R.id.list_view);
	}
	
	private void initData() {
		mGroupAdapter = new CheckInSelectDeptAdapter(mContext);
		mTreeListView.setAdapter(mGroupAdapter);
		mTreeListView.setOnItemClickListener(treeItemClick);
		refreshUI();
	}
	
	public void refreshUI() {
		mGroupAdapter.setParentData(mParent);
		// Child data is cleared so a refresh starts from the top-level rows only.
		mGroupAdapter.setChildData(null);
		mGroupAdapter.notifyDataSetChanged();
	}
	
    AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DepartmentInfo info = (DepartmentInfo) mGroupAdapter.getItem(position);
            // Non-parent rows ignore the tap. The expanded state lives on the DepartmentInfo
            // itself and is flipped before the adapter inserts or removes children below the
            // position.
            if(info.isParent()) {
                if(info.isExpend()) {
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
