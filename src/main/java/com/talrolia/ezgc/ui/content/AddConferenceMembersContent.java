/*
 * Lets the user pick conference members from either a department tree or a flat search result
 * list, showing one of the two ListViews at a time. refulshUI fills the tree adapter from
 * TalkEngine's parent and child data. notifyDataSetChanged flattens a map of employee lists into
 * the sorted list behind the search adapter. Both click listeners build a type 1 MeetingMember
 * from the clicked employee, add it to or remove it from selectedColleagues, and report the new
 * count to the host activity. Selection flags live in each adapter's isSelected map, keyed by
 * extension number: as an Integer in the tree adapter and as a String in the search adapter.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ConferenceEmployeeListAdapter;
import com.talrolia.ezgc.adapter.ConferenceSearchAdapter;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.AddConferenceMembersActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.ui.view.ConferenceSearchItemView;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 添加会议成员的内容
public class AddConferenceMembersContent<T> extends ScrollContent {

    protected ListView            mTreeListView;                                            // 树形结构
    private ConferenceEmployeeListAdapter mConferenceEmployeeListAdapter;
    private ConferenceSearchAdapter       mAddStaffSerachAdapter;

    private Context               mContext;

    private SearchUtil                      mSearchUtil;
    private TalkEngine                      mTalkEngine;

    private List<DepartmentInfo>            mGroups;
    private List<List<EmployeesInfo>>       mChild;

    private List<DepartmentInfo>            mParent;

    /**
     * Per-department total and online counts from TalkEngine, handed unchanged to the tree adapter
     * on each refresh.
     */
    private int[]                           mTotalCountByDep;
    private int[]                           mOnlineCountByDep;

    protected ListView            mListView;
    /**
     * Flattened, sorted employees behind mListView. itemClick reads rows from it by position, so
     * it stays null until notifyDataSetChanged has run once.
     */
    private List<EmployeesInfo>             list;

    /**
     * Checked state of the last clicked row as read from its view before the click, then flipped
     * by the handler that read it.
     */
    private boolean check;

    /**
     * Members chosen so far, where type 1 marks an employee added by these lists.
     * setSelectedColleagues can replace this list with one owned by the caller.
     */
    private ArrayList<MeetingMember> selectedColleagues = new ArrayList<MeetingMember>();

    /**
     * Host activity that receives the selected count. The click handlers use it only on clicks,
     * which come after the constructor has set it.
     */
    private AddConferenceMembersActivity mAddConferenceMembersActivity;

    /**
     * The context parameter is not stored here; initData reads the inherited context field
     * instead.
     */
    public AddConferenceMembersContent(Activity activity, int resourceID, Context context) {
        super(activity, resourceID);
        initView();
        // initView must run before initData, because initData attaches adapters and listeners to
        // the two ListViews that initView looks up.
        initData();
        mAddConferenceMembersActivity = (AddConferenceMembersActivity) activity;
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
        mConferenceEmployeeListAdapter = new ConferenceEmployeeListAdapter(mContext);

        mAddStaffSerachAdapter = new ConferenceSearchAdapter(mContext);
        mAddStaffSerachAdapter.setSearchType(69905);

        mTreeListView.setAdapter(mConferenceEmployeeListAdapter);
        mListView.setAdapter(mAddStaffSerachAdapter);

        mTreeListView.setOnItemClickListener(treeItemClick);
        mListView.setOnItemClickListener(itemClick);

        // Fills the tree once at construction, so it shows departments before any search has been
        // made.
        refulshUI();
    }


    /**
     * setTreeData runs first so the following getters return freshly built tree data. The tree
     * adapter receives those same list and array references.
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

    /**
     * true shows the tree and hides the search list, false does the reverse, so exactly one of the
     * two is visible.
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

    public void notifyDataSetChanged(Map<Long, List<EmployeesInfo>> map) {
        // Hands the tree adapter the child lists from the last refulshUI again; this method does
        // not rebuild them.
        mConferenceEmployeeListAdapter.setChildData(mChild);
        Set<Long> key = map.keySet();
        list = new ArrayList<EmployeesInfo>();
        // Each key's employees are appended in key-set order. The sort that follows makes the
        // final order independent of how the map iterates.
        for (long str : key) {
            Iterator<EmployeesInfo> it = map.get(str).iterator();
            while (it != null && it.hasNext()) {
                list.add(it.next());
            }

        }
        Collections.sort(list, new EmployeeSort());
        mAddStaffSerachAdapter.setData(list);
        // Restores checkmarks for employee members. isChecked 1 gives true and any other value
        // gives false. For example, memberId 2015 becomes key "2015" in the search adapter and key
        // 2015 in the tree adapter.
        if (selectedColleagues != null && selectedColleagues.size() > 0) {
            for (int i = 0; i < selectedColleagues.size(); i++) {
                if (selectedColleagues.get(i).memberType == 1) {
                    boolean status = false;
                    if (selectedColleagues.get(i).isChecked == 1) {
                        status = true;
                    }
                    String extNo = String.valueOf((selectedColleagues.get(i).memberId));
                    if (mAddStaffSerachAdapter != null && mAddStaffSerachAdapter.isSelected != null)
                        mAddStaffSerachAdapter.isSelected.put(extNo, status);
                    // Integer.parseInt throws NumberFormatException for a memberId outside the int
                    // range.
                    if (mConferenceEmployeeListAdapter != null && mConferenceEmployeeListAdapter.isSelected != null)
                        mConferenceEmployeeListAdapter.isSelected.put(Integer.parseInt(extNo), status);
                }
            }
        }
        // Both adapters are refreshed so the visible checkboxes match the flags just written.
        mAddStaffSerachAdapter.notifyDataSetChanged();
        mConferenceEmployeeListAdapter.notifyDataSetChanged();
    }

    /**
     * @return 已经选择的成员
     */
    public ArrayList<MeetingMember> getSelectedColleagues() {
        // Returns the live list, not a copy, so the caller also sees later clicks.
        return selectedColleagues;
    }

    /**
     * @param selectedColleagues
     *            已经选择了的成员
     */
    public void setSelectedColleagues(ArrayList<MeetingMember> selectedColleagues) {
        // Stored by reference, so later clicks add to and remove from the caller's own list.
        this.selectedColleagues = selectedColleagues;
    }

    // 树形结构点击成员列表
    AdapterView.OnItemClickListener treeItemClick        = new AdapterView.OnItemClickListener() {

                                                             @Override
                                                             public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                                 // The row may be a department or an employee. Rows
                                                                 // whose isParent is false are treated as employees
                                                                 // and cast to EmployeesInfo below.
                                                                 final DepartmentInfo company = (DepartmentInfo) mConferenceEmployeeListAdapter.getItem(position);
                                                                 if (company.isParent()) {// 如果是父目录
                                                                     // Flips isExpend, then lets the adapter insert or
                                                                     // remove the department's child rows after this
                                                                     // position.
                                                                     if (company.isExpend()) {// 如果展开则闭合
                                                                         company.setExpend(false);
                                                                         mConferenceEmployeeListAdapter.closeChildList(company, position);
                                                                     } else {// 如果闭合则展开
                                                                         company.setExpend(true);
                                                                         mConferenceEmployeeListAdapter.openChildList(company, position);
                                                                     }
                                                                 } else {
                                                                     ConferenceSearchItemView ItemView = (ConferenceSearchItemView) view;
                                                                     // Holds the row's checkbox state before this click;
                                                                     // the branches below set the opposite state.
                                                                     check = ItemView.getCheckBox();
                                                                     System.out.println("check----------" + check);
                                                                     MeetingMember member = new MeetingMember();
                                                                     member.memberType = 1;
                                                                     member.name = ((EmployeesInfo) company).getName();
                                                                     member.number = ((EmployeesInfo) company).getMainNumber();
                                                                     // Long.valueOf parses the extension number string
                                                                     // and throws NumberFormatException if it is not
                                                                     // numeric.
                                                                     member.memberId = Long.valueOf(((EmployeesInfo) company).getExtNumber());// 员工ext,id
                                                                     member.photoUrl = ((EmployeesInfo) company).getPhotoUrl();
                                                                     member.memberCompanyId = ((EmployeesInfo) company).getCompanyId();
                                                                     member.memberVasId = ((EmployeesInfo) company).getVasId();
                                                                     member.id = ((EmployeesInfo) company).getId();
                                                                     // Every member built here starts as checked. An
                                                                     // unchecked row is represented by removing it from
                                                                     // the list, not by setting isChecked to 0.
                                                                     member.isChecked = 1;
                                                                     // Row was checked: the handler clears the tree flag
                                                                     // and removes only the first selected type 1 member
                                                                     // with the same memberId.
                                                                     if (check) {
                                                                         check = false;
                                                                         mConferenceEmployeeListAdapter.isSelected.put(Integer.parseInt(((EmployeesInfo) company).getExtNumber()), false);
                                                                         if (selectedColleagues != null && selectedColleagues.size() > 0) {
                                                                             for (int i = 0; i < selectedColleagues.size(); i++) {
                                                                                 if (selectedColleagues.get(i).memberId == member.memberId &&  selectedColleagues.get(i).memberType == 1) {
                                                                                     selectedColleagues.remove(i);
                                                                                     break;
                                                                                 }
                                                                             }
                                                                         }
                                                                     } else {
                                                                         // Row was unchecked: the handler sets the flag and
                                                                         // appends the member without looking for an existing
                                                                         // entry with the same memberId.
                                                                         check = true;
                                                                         mConferenceEmployeeListAdapter.isSelected.put(Integer.parseInt(((EmployeesInfo) company).getExtNumber()), true);
                                                                         selectedColleagues.add(member);
                                                                     }
                                                                     
                                                                     // The activity gets the list size as a string, for
                                                                     // example "3" after three additions.
                                                                     mAddConferenceMembersActivity.setSelectedCount(selectedColleagues.size() + "");
                                                                     
                                                                     mConferenceEmployeeListAdapter.notifyDataSetChanged();
                                                                 }

                                                             }
                                                         };

    // 列表结构点击成员列表
    AdapterView.OnItemClickListener itemClick            = new AdapterView.OnItemClickListener() {

                                                             @Override
                                                             public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                                                                 // Same toggle as the tree handler, but the employee
                                                                 // comes from list by position and the flag goes into
                                                                 // the search adapter keyed by the extension string.
                                                                 check = ((ConferenceSearchItemView) v).getCheckBox();
                                                                 MeetingMember member = new MeetingMember();
                                                                 member.memberType = 1;
                                                                 member.name = list.get(position).getName();
                                                                 member.number = list.get(position).getMainNumber();
                                                                 // Throws NumberFormatException if the extension
                                                                 // number is not a numeric string.
                                                                 member.memberId = Long.valueOf(list.get(position).getExtNumber());// 员工ext,id
                                                                 member.photoUrl = list.get(position).getPhotoUrl();
                                                                 member.memberCompanyId = list.get(position).getCompanyId();
                                                                 member.memberVasId = list.get(position).getVasId();
                                                                 member.isChecked = 1;
                                                                 System.out.println("member.memberId =" + member.memberId);

                                                                 if (check) {
                                                                     check = false;
                                                                     // This branch writes only the search adapter's flag;
                                                                     // the tree adapter's flag for the same employee is
                                                                     // left unchanged.
                                                                     mAddStaffSerachAdapter.isSelected.put(list.get(position).getExtNumber(), false);
                                                                     if (selectedColleagues != null && selectedColleagues.size() > 0) {
                                                                         for (int i = 0; i < selectedColleagues.size(); i++) {
                                                                             if (selectedColleagues.get(i).memberId == member.memberId  &&  selectedColleagues.get(i).memberType == 1) {
                                                                                 selectedColleagues.remove(i);
                                                                                 break;
                                                                             }
                                                                         }
                                                                     }
                                                                 } else {
                                                                     check = true;
                                                                     mAddStaffSerachAdapter.isSelected.put(list.get(position).getExtNumber(), true);
                                                                     selectedColleagues.add(member);
                                                                 }
                                                                 
                                                                 // Only the search adapter is refreshed here; the
                                                                 // tree picks up its flags at its next refresh.
                                                                 mAddConferenceMembersActivity.setSelectedCount(selectedColleagues.size() + "");
                                                                 mAddStaffSerachAdapter.notifyDataSetChanged();
                                                             }

                                                         };

    
    /**
     * Applies the given members' checked state to both adapters without changing
     * selectedColleagues. A null or empty list does nothing and triggers no refresh.
     */
    public void freshSelectedChoice(ArrayList<MeetingMember> dataList) {
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).memberType == 1) {
                    boolean status = false;
                    if (dataList.get(i).isChecked == 1) {
                        status = true;
                    }
                    long extNo = dataList.get(i).memberId;
                    // The long id becomes an int through its decimal string; an id outside the int
                    // range throws NumberFormatException.
                    int key = Integer.parseInt(String.valueOf(extNo));
                    mConferenceEmployeeListAdapter.isSelected.put(key, status);
                    if (mAddStaffSerachAdapter != null && mAddStaffSerachAdapter.isSelected != null)
                        mAddStaffSerachAdapter.isSelected.put(String.valueOf(key), status);
                }
            }
            // Refresh happens once after the loop rather than once per member.
            mConferenceEmployeeListAdapter.notifyDataSetChanged();
            mAddStaffSerachAdapter.notifyDataSetChanged();
        }
    }
    
}
