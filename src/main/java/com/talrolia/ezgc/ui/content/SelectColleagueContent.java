/*
 * Builds a colleague picker from an inflated layout that holds two ListViews. One is a department
 * tree fed by the engine through ConferenceEmployeeListAdapter, the other a flat search list fed
 * through ConferenceSearchAdapter, and setExpandableListViewVisibility shows one and hides the
 * other. Picks live in selectedColleagues, which can be passed in and is returned by reference, so
 * the caller shares it. Tapping an employee in either list flips its entry in that adapter's
 * isSelected map and adds or removes a pick. notifyDataSetChanged copies the picks back into both
 * adapters' maps.
 */
package com.talrolia.ezgc.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ConferenceEmployeeListAdapter;
import com.talrolia.ezgc.adapter.ConferenceSearchAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.view.ConferenceSearchItemView;
import com.talrolia.ezgc.utils.EmployeeSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectColleagueContent {

    protected ListView mTreeListView;
    protected ListView mListView;

    private Context mContext;
    View mRootView;

    private List<DepartmentInfo> mParent;
    private List<List<EmployeesInfo>> mChild;

    private TalkEngine mTalkEngine;
    private ConferenceEmployeeListAdapter mConferenceEmployeeListAdapter;

    /**
     * Filled only by notifyDataSetChanged and read by position in itemClick, so it must hold the
     * same sorted order the search adapter was given.
     */
    private List<EmployeesInfo> list;
    private ConferenceSearchAdapter mAddStaffSerachAdapter;
    /**
     * Overwritten from the tapped row's checkbox at the start of each click handler before it is
     * read.
     */
    private boolean check;

    /**
     * Each entry pairs an employee with isChecked; notifyDataSetChanged treats 1 as selected and
     * any other value as not selected.
     */
    private ArrayList<SelectColleagueInfo> selectedColleagues;

    private int[] mTotalCountByDep;
    private int[] mOnlineCountByDep;

    /**
     * Starts with an empty pick list.
     */
    public SelectColleagueContent(Context context) {
        mContext = context;
        selectedColleagues = new ArrayList<SelectColleagueInfo>();
        initView();
        initData();
    }

    public SelectColleagueContent(Context context,
            ArrayList<SelectColleagueInfo> selectedColleagues) {
        this.mContext = context;
        this.selectedColleagues = selectedColleagues;
        initView();
        initData();
    }

    /**
     * The layout is inflated without a parent; getView returns this root view.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.colleague,
                null);
        mTreeListView = (ListView) mRootView
                .findViewById(R.id.colleague_list_view);
        mListView = (ListView) mRootView.findViewById(R.id.list_view);
    }

    private void initData() {
        mTalkEngine = TalkEngine.getInstance(mContext);
        mChild = new ArrayList<List<EmployeesInfo>>();
        mParent = new ArrayList<DepartmentInfo>();
        mConferenceEmployeeListAdapter = new ConferenceEmployeeListAdapter(
                mContext);
        mAddStaffSerachAdapter = new ConferenceSearchAdapter(mContext);
        mAddStaffSerachAdapter.setSearchType(69905);
        mTreeListView.setAdapter(mConferenceEmployeeListAdapter);
        mListView.setAdapter(mAddStaffSerachAdapter);
        mTreeListView.setOnItemClickListener(treeItemClick);
        mListView.setOnItemClickListener(itemClick);
        refulshUI();
    }

    /**
     * setTreeData is called before the engine's parent list, child lists, and per-department total
     * and online count arrays are read; all four go to the tree adapter before a single notify.
     */
    public void refulshUI() {
        mTalkEngine.setTreeData();

        mParent = mTalkEngine.getParentData();
        mChild = mTalkEngine.getChildData();
        mTotalCountByDep = mTalkEngine.getTotalCountBydep();
        mOnlineCountByDep = mTalkEngine.getOnlineCountBydep();

        mConferenceEmployeeListAdapter.setParentData(mParent);
        mConferenceEmployeeListAdapter.setChildData(mChild);
        mConferenceEmployeeListAdapter.setTotalCount(mTotalCountByDep);
        mConferenceEmployeeListAdapter.setOnLineCount(mOnlineCountByDep);
        mConferenceEmployeeListAdapter.notifyDataSetChanged();
    }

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
     * First puts mChild back on the tree adapter, then flattens the map into list and sorts it, so
     * {5:[x], 9:[y,z]} gives [x,y,z] before sorting.
     */
    public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {

        mConferenceEmployeeListAdapter.setChildData(mChild);
        Set<Long> key = map.keySet();
        list = new ArrayList<EmployeesInfo>();
        Iterator<?> it = key.iterator();
        while (it.hasNext()) {
            long id = (Long) it.next();
            for (EmployeesInfo info : map.get(id)) {
                list.add(info);
            }
        }

        Collections.sort(list, new EmployeeSort());
        mAddStaffSerachAdapter.setData(list);

        // Replays the picks into both adapters. The search adapter is keyed by the extension
        // string and the tree adapter by its parsed int, so ext "8012" with isChecked 1 sets
        // "8012" to true and 8012 to true. A non-numeric extension makes Integer.parseInt throw
        // NumberFormatException.
        if (selectedColleagues != null && selectedColleagues.size() > 0) {
            for (int i = 0; i < selectedColleagues.size(); i++) {
                boolean status = false;
                if (selectedColleagues.get(i).isChecked == 1) {
                    status = true;
                }

                String extNo = selectedColleagues.get(i).info.getExtNumber();

                if(mAddStaffSerachAdapter != null && mAddStaffSerachAdapter.isSelected != null ) {
                    mAddStaffSerachAdapter.isSelected.put(extNo, status);
                }
                
               if(mConferenceEmployeeListAdapter != null && mConferenceEmployeeListAdapter.isSelected != null) {
                   mConferenceEmployeeListAdapter.isSelected.put(
                           Integer.parseInt(extNo),status);
               }
            }

        }

        mAddStaffSerachAdapter.notifyDataSetChanged();
        mConferenceEmployeeListAdapter.notifyDataSetChanged();
    }

    public class SelectColleagueInfo {
        public EmployeesInfo info;
        public byte isChecked;
    }

    /**
     * Rows are DepartmentInfo. Parent rows toggle their expanded flag and open or close their
     * children at this position, and any other row is handled as an employee.
     */
    AdapterView.OnItemClickListener treeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            DepartmentInfo info = (DepartmentInfo) mConferenceEmployeeListAdapter
                    .getItem(position);
            if (info.isParent()) {
                if (info.isExpend()) {
                    info.setExpend(false);
                    mConferenceEmployeeListAdapter.closeChildList(info, position);
                } else {
                    info.setExpend(true);
                    mConferenceEmployeeListAdapter.openChildList(info, position);
                }
            } else {
                ConferenceSearchItemView ItemView = (ConferenceSearchItemView) view;
                // The checkbox state read from the row view decides the toggle: checked means
                // deselect, unchecked means select.
                check = ItemView.getCheckBox();
                SelectColleagueInfo select = new SelectColleagueInfo();
                select.info = (EmployeesInfo) info;

                select.isChecked = 1;

                if (check == true) {
                    check = false;
                    mConferenceEmployeeListAdapter.isSelected.put(
                            Integer.parseInt(((EmployeesInfo) info)
                                    .getExtNumber()), check);
                    
                    // Removal stops at the first entry whose extension matches, so a tap removes
                    // at most one pick.
                    if (selectedColleagues != null && selectedColleagues.size() > 0) {
                        for(int i = 0; i < selectedColleagues.size(); i++) {
                            if(selectedColleagues.get(i).info.getExtNumber().equals(select.info.getExtNumber())) {
                                selectedColleagues.remove(i);
                                break;
                            }
                        }
                    }
                    
                } else if (check == false) {
                    check = true;
                    mConferenceEmployeeListAdapter.isSelected.put(
                            Integer.parseInt(((EmployeesInfo) info)
                                    .getExtNumber()), check);
                    // New picks always carry isChecked 1, so a later notifyDataSetChanged restores
                    // them as selected.
                    selectedColleagues.add(select);
                }
                mConferenceEmployeeListAdapter.notifyDataSetChanged();
            }
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position,
                long id) {
            // The checkbox state comes from the row view, while the employee comes from list at
            // the same position, not from the adapter.
            check = ((ConferenceSearchItemView) v).getCheckBox();

            SelectColleagueInfo select = new SelectColleagueInfo();
            select.info = list.get(position);
            select.isChecked = 1;

            if (check == true) {
                check = false;
                mAddStaffSerachAdapter.isSelected.put(
                        list.get(position).getExtNumber(), check);

                if (selectedColleagues != null && selectedColleagues.size() > 0) {
                    for (int i = 0; i < selectedColleagues.size(); i++) {
                        if (selectedColleagues.get(i).info.getExtNumber()
                                .equals(select.info.getExtNumber())) {
                            selectedColleagues.remove(i);
                            break;
                        }
                    }
                }
            } else if (check == false) {
                check = true;
                mAddStaffSerachAdapter.isSelected.put(
                        list.get(position).getExtNumber(), check);
                selectedColleagues.add(select);
            }
            mAddStaffSerachAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the live list rather than a copy, so the caller's changes show up in later clicks
     * and notifies.
     */
    public ArrayList<SelectColleagueInfo> getSelectedColleagues() {
        return selectedColleagues;
    }

    /**
     * Replaces the shared list reference; nothing is applied to the adapters until
     * notifyDataSetChanged runs.
     */
    public void setSelectedColleagues(
            ArrayList<SelectColleagueInfo> selectedColleagues) {
        this.selectedColleagues = selectedColleagues;
    }

    public View getView() {
        return mRootView;
    }
}
