/*
 * Lets the user pick conference members from the engine's member map, filter them by keyword,
 * check the current picks on a second tab, and return them to the caller. onCreate runs initView,
 * then initData, then addViewToMain: the layout and the text watcher are set up first, then the
 * member content view and the full member map, and the content view is only added once it exists.
 * Each keystroke starts a LoadSearchDataTask that searches either the full map or the last result
 * and hands the matches to membersContent. The Done button returns membersContent's selected
 * colleagues as "selectedMembers" with RESULT_OK; the return button finishes without setting a
 * result.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ConferenceSelectedAdapter;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.content.AddConferenceMembersContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 选择会议成员
 */
public class AddConferenceMembersActivity extends BaseActivity implements OnScrollListener {
    private Button btnAll;
    private Button btnSearch;
    private Button btnSelected;
    private LinearLayout allLayout;
    private LinearLayout selectedLayout;
    private RelativeLayout searchLayout;
    private ListView selectedListView;
    private Button mReturnBtn;
    private Button mDoneBtn;
    private TextView mTitleText;
    private ImageView mCleanBtn;
    private EditText mEdtSearch;
    private ConferenceSelectedAdapter adapter;
    /**
     * Snapshot of membersContent's selection, taken each time the Selected tab opens; null until
     * then. The Selected tab's item clicks flip isChecked on these objects in place, and the All
     * tab reads those flags back.
     */
    private ArrayList<MeetingMember> selectedList;

    /**
     * This is written on the UI thread in onPostExecute from the result of doInBackground.
     */
    public Map<Long, List<EmployeesInfo>> resultDials = new HashMap<Long, List<EmployeesInfo>>();
    private String mKeyWord = "";
    /**
     * Keyword length seen by the previous onTextChanged. It is compared with the new length to set
     * keyType, which is true only when the text got longer.
     */
    private int count_temp;
    private boolean keyType;
    private LoadSearchDataTask mLoadSearchDataTask;
    private SearchUtil mSearchUtil; // 关键字搜索工具类
    private Map<Long, List<EmployeesInfo>> mAllEmployeesInfoMap;
    /**
     * The last applied search result and the keyword that produced it. Both are written together
     * in onPostExecute so the next search can narrow from them.
     */
    private Map<Long, List<EmployeesInfo>> mSearchChildMap;
    private String mSearchChildKey = "";
    private TalkEngine mTalkEngine;
    protected AddConferenceMembersContent membersContent;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // Must follow initData, because membersContent is created there.
        addViewToMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "选择员工(1-5-1)");
        // setUI belongs to BaseActivity; it runs on every resume, not just the first.
        setUI(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private void initView() {
        mContext = this;
        setContentView(R.layout.conference_add_employee);
        mTitleText = (TextView) findViewById(R.id.tv_title);
        mReturnBtn = (Button) findViewById(R.id.btn_return);
        mReturnBtn.setOnClickListener(click);
        mDoneBtn = (Button) findViewById(R.id.members_add_back_btn);
        mDoneBtn.setOnClickListener(click);

        mEdtSearch = (EditText) findViewById(R.id.serach_edittext);
        mEdtSearch.setOnClickListener(click);

        btnSearch = (Button) findViewById(R.id.search_btn);
        btnSearch.setOnClickListener(click);
        mCleanBtn = (ImageView) findViewById(R.id.client_clear_btn);
        mCleanBtn.setOnClickListener(click);

        btnAll = (Button) findViewById(R.id.btn_all);
        btnAll.setOnClickListener(click);
        btnSelected = (Button) findViewById(R.id.btn_selected);
        btnSelected.setOnClickListener(click);

        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        allLayout = (LinearLayout) findViewById(R.id.members_add_view);
        selectedLayout = (LinearLayout) findViewById(R.id.list_layout);
        selectedListView = (ListView) findViewById(R.id.list_view);
        adapter = new ConferenceSelectedAdapter(mContext);
        selectedListView.setAdapter(adapter);
        selectedListView.setOnScrollListener(this);
        selectedListView.setOnItemClickListener(onItemClickLis);
        // Registers the keyword watcher. It fires only on text changes, so no search runs until
        // the user types.
        searchContact();
    }

    private void initData() {
        mTitleText.setText(R.string.conference_select_employee);

        membersContent = new AddConferenceMembersContent(this, R.layout.colleague, this);

        mTalkEngine = TalkEngine.getInstance(this);
        // The complete member map. Every search that does not narrow starts from it, including the
        // one that runs when the text is cleared.
        mAllEmployeesInfoMap = mTalkEngine.getMembers();

        mSearchUtil = new SearchUtil(); // 关键字搜索工具类
        mSearchChildMap = new HashMap<Long, List<EmployeesInfo>>();
    }

    private void searchContact() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two checks cover every length: any text hides the expandable list and shows
                // the clear icon, empty text does the reverse.
                if (s.length() > 0) {
                    mCleanBtn.setVisibility(View.VISIBLE);
                    membersContent.setExpandableListViewVisibility(false);
                }
                if (s.length() == 0) {
                    mCleanBtn.setVisibility(View.GONE);
                    membersContent.setExpandableListViewVisibility(true);
                }

                // Example: "a" to "ab" gives 1 < 2, so keyType is true. Replacing text with text
                // of the same or shorter length sets it false, so that search starts from the full
                // map.
                if (count_temp < s.length()) {
                    // 增加
                    keyType = true;
                } else {
                    // 减少
                    keyType = false;
                }
                count_temp = s.length();
                // 获得关键字
                mKeyWord = s.toString();
                // Any exception thrown while starting the task is caught and dropped, so the
                // watcher keeps running on later keystrokes.
                try {
                    LoadsearchTask();
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * @Description: 开始搜索
     */
    private void LoadsearchTask() {
        // A running search is cancelled so its result is not shown, and a new search starts
        // with the current keyword.
        if (mLoadSearchDataTask != null
                && mLoadSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) does not interrupt doInBackground, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the stale result is never applied.
            mLoadSearchDataTask.cancel(false);
        }
        mLoadSearchDataTask = new LoadSearchDataTask();
        mLoadSearchDataTask.execute();
    }

    // 关键字搜索异步类
    private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds whichever map was searched; doInBackground replaces it.
         */
        Map<Long, List<EmployeesInfo>> data = new HashMap<Long, List<EmployeesInfo>>();
        // Captured on the UI thread when the task is created.
        private final String keyWord = mKeyWord;
        /**
         * All of these fields are read on the UI thread at construction, so the background work
         * never sees later edits to mKeyWord, keyType or the cached result.
         */
        private final boolean narrow = keyType && mKeyWord.startsWith(mSearchChildKey);
        /**
         * A reference to the previous result, not a copy. Narrowing reads it without changing it,
         * and onPostExecute later swaps in a new map.
         */
        private final Map<Long, List<EmployeesInfo>> base = mSearchChildMap;
        private Map<Long, List<EmployeesInfo>> found;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A growing keyword that extends the last searched one only narrows the previous
            // result, so the search runs on the last matches instead of the full member map. For
            // example, "ab" then "abc" searches only the "ab" matches, while deleting back to
            // "ab" searches everything again.
            if (narrow && CommonUtil.isNotEmpty(base)) {
                data = base;
            } else {
                data = mAllEmployeesInfoMap;
            }

            // An empty keyword skips SearchUtil and passes the chosen map through. Clearing the
            // text makes keyType false, so this yields the full member map.
            if (keyWord.length() != 0) {
                found = mSearchUtil.searchContact(data, keyWord);
            } else {
                found = data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Assigned only here on the UI thread. resultDials and mSearchChildMap point to the
            // same map.
            resultDials = found;
            mSearchChildMap = found;
            mSearchChildKey = keyWord;
            // Redraws the member list with the filtered map.
            membersContent.notifyDataSetChanged(resultDials);

        }
    }

    private void addViewToMain() {
        allLayout.addView(this.membersContent.getView());
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.members_add_back_btn:
                    // Returns membersContent's current selection, not selectedList, so toggles
                    // made on the Selected tab count only once the All tab has written them back.
                    ArrayList<MeetingMember> members = membersContent.getSelectedColleagues();
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedMembers", members);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btn_all:
                    btnAll.setBackgroundResource(R.drawable.btn_tab_press_left);
                    btnAll.setTextColor(Color.WHITE);
                    btnSelected.setBackgroundResource(R.drawable.btn_tab_right);
                    btnSelected.setTextColor(Color.BLACK);
                    searchLayout.setVisibility(View.VISIBLE);
                    selectedLayout.setVisibility(View.GONE);
                    allLayout.setVisibility(View.VISIBLE);

                    // Writes the Selected tab's toggles back to membersContent. If selectedList is
                    // null because the Selected tab was never opened, the null is still passed and
                    // the selection is not replaced.
                    membersContent.freshSelectedChoice(selectedList);
                    ArrayList<MeetingMember> newSelectedColleagues = new ArrayList<MeetingMember>();
                    // Keeps only items still checked. Example: three items with isChecked 1, 0, 1
                    // leave two selected colleagues.
                    if (selectedList != null && selectedList.size() > 0) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            MeetingMember bean = selectedList.get(i);
                            if (bean.isChecked == 1) {
                                newSelectedColleagues.add(bean);
                            }
                        }
                        membersContent.setSelectedColleagues(newSelectedColleagues);
                    }

                    break;
                case R.id.btn_selected:
                    btnAll.setBackgroundResource(R.drawable.btn_tab_left);
                    btnAll.setTextColor(Color.BLACK);
                    btnSelected.setBackgroundResource(R.drawable.btn_tab_press_right);
                    btnSelected.setTextColor(Color.WHITE);
                    searchLayout.setVisibility(View.GONE);
                    selectedLayout.setVisibility(View.VISIBLE);
                    allLayout.setVisibility(View.GONE);

                    // Takes a new snapshot each time the tab opens, replacing any earlier list and
                    // its toggles.
                    selectedList = membersContent.getSelectedColleagues();
                    adapter.setData(selectedList);
                    adapter.notifyDataSetChanged();

                    break;
                case R.id.btn_return:
                    finish();
                    break;
                case R.id.client_clear_btn:
                    // Setting empty text fires onTextChanged with length 0, which shows the full
                    // list again and starts an unfiltered search.
                    mEdtSearch.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {


    }

    private AdapterView.OnItemClickListener onItemClickLis = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // The checked count is recomputed from selectedList on each tap rather than stored.
            int cnt = 0;
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).isChecked == 1) {
                    cnt++;
                }
            }


            // isChecked is a Byte that is unboxed for these comparisons. A value other than 0 or 1
            // leaves the item and the label unchanged.
            Byte checkStatus = selectedList.get(position).isChecked;
            if (checkStatus == 0) {
                selectedList.get(position).isChecked = 1;
                cnt++;
                setSelectedCount(cnt + "");
            }
            // Example: three items checked and one of them tapped gives cnt 3, then 2, and the
            // label shows "(2)".
            if (checkStatus == 1) {
                selectedList.get(position).isChecked = 0;
                cnt--;
                // The label is only updated while the count is not negative.
                if (cnt >= 0) {
                    setSelectedCount(cnt + "");
                }
            }

            // Redraws the list so the new check states show.
            adapter.setData(selectedList);
            adapter.notifyDataSetChanged();
        }

    };

    public void setSelectedCount(String txt) {
        // Appends the count in parentheses to the localized "selected" label, for example the
        // label followed by "(2)".
        btnSelected.setText(getResources().getString(R.string.conference_selected_member) + "(" + txt + ")");
    }

}
