/*
 * Shows the user's customers in one of two modes chosen by Constants.catages_type[0]. With 1,
 * LoadCustomersTask fills mAllData for the letter-indexed spellList. Otherwise EnterpriseQueryTask
 * fetches pages of 20 into list for mEnterpriseListView, and a footer plus the scroll listener
 * fetch more pages. Typing in the plain search bar runs LoadSearchTask over mAllTemp, which is the
 * same list object as mAllData, and shows matches in mSearchListView; the bar with a button sets
 * mSearchName and refetches from page one. Deletes, edit results and the "001" broadcast clear the
 * data and reload the active mode.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.EnterpriseCustomersAdapter;
import com.talrolia.ezgc.adapter.LetterSpellAdapter;
import com.talrolia.ezgc.adapter.SearchClientCompanyAdapter;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.utils.AnimUtils;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.NotificationUtil;
import com.talrolia.ezgc.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the scroll listener that drives paging in the enterprise list, and receives the open and
 * delete callbacks from BaseListItemView rows.
 */
public class CustomersActivity extends LetterActivity implements AbsListView.OnScrollListener,
        BaseListItemView.OnDeleteCRMCallback {
    /**
     * Loads the letter-list data; a new instance is created for every reload.
     */
    private LoadCustomersTask mTask;

    /** 客户 */
    private EnterpriseQueryTask mEnterpriseQueryTask;

    /** 客户人脉 */
    private List<EnterpriseQueryInfo> list;

    /**
     * Request code for AddCustomerActivity; a true "result" extra reloads the letter list.
     */
    public static final int REQUEST_CODE_ADD_CUSTOMERS = 23;
    /**
     * Request code used when a row opens ContactUnderClientActivity; a true "result" extra reloads
     * whichever mode is active.
     */
    public static final int REQUEST_CODE_UPDATE_CUSTOMERS = 24;

    private EnterpriseCustomersAdapter mEnterpriseCustomersAdapter;

    /**
     * Holds the live filter bar (mSearch_et); refreshMyOrAllCustomersList shows it and
     * refreshShareCustomersList hides it.
     */
    private RelativeLayout mSearch_layout;

    /**
     * Holds the bar with a search button (mSearch_btn_et), shown in paged mode in place of the
     * live filter bar.
     */
    private RelativeLayout mSearch_btn_layout;

    private ImageView mClear_iv;

    private ImageView mClear_btn_iv;

    private EditText mSearch_et;

    private EditText mSearch_btn_et;

    private Button mSearch_btn;

    /**
     * 列表展现类型，默认为字母索引列表
     */
    private int listType = 0;

    private SearchUtil mSearchUtil;

    private AnimUtils mAniUtils;

    /** 搜索关键字 */
    private String mKeyWord = "";

    /**
     * Source for the live search; after initData and refreshMyOrAllCustomersList it is the same
     * object as mAllData, so companies loaded later can be searched.
     */
    private List<ClientCompany> mAllTemp;

    /**
     * Latest filter result; for an empty keyword it is the source list itself, not a copy.
     */
    private List<ClientCompany> mResultList;

    private LoadSearchTask mLoadSearchTask;

    /**
     * Previous search result, shown by the search adapter and used as the narrower source when the
     * keyword grows.
     */
    private List<ClientCompany> mTempList;

    /**
     * True when the new search text is longer than the last one and starts with it, so the search
     * can narrow mTempList.
     */
    private boolean keyType;

    private SearchClientCompanyAdapter mSearchClientCompanyAdapter;

    /**
     * Length of the search text at the previous change.
     */
    private int count_temp;

    private LetterSpellAdapter mAdapter;

    /**
     * Companies for letter mode; LoadCustomersTask appends to it, so every reload clears it first.
     */
    private List<ClientCompany> mAllData;

    private CustomerDeleteTask mCustomerDeleteTask;

    /**
     * CRM_TYPE extra from the starting intent, or -1 when absent; the refresh broadcast is acted
     * on only when it is 16.
     */
    private byte type;

    /**
     * 获取列表总数
     */
    private int sum = 0;
    /**
     * Set by onScroll when the last row is on screen; onScrollStateChanged fetches more only while
     * it is true.
     */
    private boolean mGetMore;
    /**
     * totalItemCount from the latest onScroll, header and footer included; -1 until the first
     * call.
     */
    private int mTotalCount = -1;

    /**
     * Name filter sent with every paged query; only the search button sets it, so later pages keep
     * the same filter.
     */
    private String mSearchName = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first; onDestroy unregisters it.
        registerBoradcastReceiver();
        initView();
        // Runs before initData calls setAdapter; on older Android versions addFooterView is
        // accepted only before setAdapter.
        initMoreText();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate and cancels a running letter load.
        unregisterReceiver(mBroadcastReceiver);
        cancelTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        // On return from the card screen, the letter data is reloaded in letter mode, and the
        // engine flag is reset so this happens only once.
        if (mEngine.isFromCard()) {
            // Cleared in either mode, because LoadCustomersTask appends rather than replaces.
            mAllData.clear();
            if (Constants.catages_type[0] == 1) {
                mTask = new LoadCustomersTask();
                mTask.execute();
            }
            mEngine.setFromCard(false);
        }

        super.onResume();
        setUI(mContext);
        // 模范云营销分析 页面名称、方法说明
        Mofang.onResume(this, "客户(1-2-1)");
    }

    @Override
    protected String showFirst(int sections) {
        return null;
    }

    @Override
    protected void moveToSelection(String s) {
        // 模范云营销分析
        Mofang.onEvent((CustomersActivity) mContext, "letter_search_m(1-2-1)");
        // The letter is upper-cased before getCharAt looks it up; a letter with no entry leaves
        // the list where it is.
        int position = getCharAt(s.toUpperCase());
        if (position != -1) {
            spellList.requestFocusFromTouch();
            spellList.setSelection(position);
        }
    }

    /**
     * 获取索引对应的item索引
     *
     * @param key
     * @return
     */
    public int getCharAt(String key) {
        // Looks up the row position mAdapter recorded for this letter; -1 when there is none.
        Integer pos = mAdapter.getLetterTag().get(key);
        if (pos != null) {
            return pos;
        } else {
            return -1;
        }
    }

    @Override
    public View initHeadView() {
        // The header holds two bars: the plain one filters locally as the text changes, and the
        // one with a button queries through EnterpriseQueryTask. Both clear icons use the same
        // click listener, which empties both fields.
        View head = LayoutInflater.from(mContext).inflate(R.layout.custom_search, null);
        mSearch_et = (EditText) head.findViewById(R.id.serach_nobtn_edittext);
        mSearch_layout = (RelativeLayout) head.findViewById(R.id.rl_search_layout);
        mClear_iv = (ImageView) head.findViewById(R.id.clear_btn);
        mClear_iv.setOnClickListener(click);

        mSearch_btn_layout = (RelativeLayout) head.findViewById(R.id.rl_search_btn_layout);
        mSearch_btn_et = (EditText) head.findViewById(R.id.serach_edittext);
        mSearch_btn_et.setHint(R.string.clientname_search_hint);
        mClear_btn_iv = (ImageView) head.findViewById(R.id.client_clear_btn);
        mSearch_btn = (Button) head.findViewById(R.id.search_btn);
        mClear_btn_iv.setOnClickListener(click);
        mSearch_btn.setOnClickListener(searchClick);

        return head;
    }

    private void initView() {
        // 设置滚动监听事件
        mEnterpriseListView.setOnScrollListener(this);
    }

    private void initData() {
        // Read before anything else because the broadcast receiver checks it.
        type = getIntent().getByteExtra("CRM_TYPE", (byte) -1);

        // 用于存储得到的所有数据
        mAllTemp = new ArrayList<ClientCompany>();

        // 实例化搜索结果过滤后相应的集合
        mResultList = new ArrayList<ClientCompany>();

        // 实例化其他的临时集合
        mTempList = new ArrayList<ClientCompany>();

        list = new ArrayList<EnterpriseQueryInfo>();

        mAniUtils = AnimUtils.getInstance();

        mSearchUtil = new SearchUtil();

        mAdapter = new LetterSpellAdapter(this, mContext);
        mSearchClientCompanyAdapter = new SearchClientCompanyAdapter(this, mContext);
        mSearchListView.setAdapter(mSearchClientCompanyAdapter);

        mEnterpriseCustomersAdapter = new EnterpriseCustomersAdapter(this, mContext);
        
        mEnterpriseListView.setAdapter(mEnterpriseCustomersAdapter);
        mEnterpriseListView.setOnScrollListener(this);

        mAllData = new ArrayList<ClientCompany>();

        spellList.setAdapter(mAdapter);

        // Mode 1 loads the letter list; any other value shows the paged list and fetches page one.
        if (Constants.catages_type[0] == 1) {
            getListData();
            spellList.setVisibility(View.VISIBLE);
            mEnterpriseListView.setVisibility(View.GONE);
            mSearchListView.setVisibility(View.GONE);
        } else {
            spellList.setVisibility(View.GONE);
            mEnterpriseListView.setVisibility(View.VISIBLE);
            mSearchListView.setVisibility(View.GONE);
            getEnterpriseQuery();
        }

        // From here the search source and the letter list are one object, so rows added later by
        // LoadCustomersTask are searched without copying.
        mAllTemp = mAllData;
        // Only attaches the text watcher; no search runs until the text changes.
        searchCustomers();
    }

    private void clearSearchData() {
        // If the plain field held text, emptying it fires the watcher, which restores the letter
        // list and searches with an empty keyword.
        mSearch_et.setText("");
        mSearch_btn_et.setText("");
        listType = 0;
    }

    private void searchCustomers() {
        mSearch_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Non-empty text switches to the search list and, through pageClear, drops any
                // paged rows and the footer.
                if (s.length() > 0) {
                    listType = 1;
                    mSearchListView.setVisibility(View.VISIBLE);
                    spellFrame.setVisibility(View.GONE);
                    mClear_iv.setVisibility(View.VISIBLE);
                    pageClear();
                }

                // Empty text brings back the letter list and its index frame.
                if (s.length() == 0) {
                    listType = 0;
                    mSearchListView.setVisibility(View.GONE);
                    spellList.setVisibility(View.VISIBLE);
                    spellFrame.setVisibility(View.VISIBLE);
                    mClear_iv.setVisibility(View.GONE);
                }

                // keyType records whether the text grew from the previous keyword;
                // count_temp holds the previous length.
                if (count_temp < s.length() && s.toString().startsWith(mKeyWord)) {
                    keyType = true;
                } else {
                    keyType = false;
                }

                // Saved after the comparison so the next change is compared with this text. For
                // example, after "ab", typing "abc" sets keyType to true and narrows the last
                // result; deleting back to "ab" sets it to false and searches mAllTemp again.
                count_temp = s.length();
                mKeyWord = s.toString();

                // Exceptions from starting the task or logging the event are caught and ignored,
                // so typing goes on.
                try {
                    loadsearchTask();
                    Mofang.onEvent((CustomersActivity) mContext, "search(1-2-1)");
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

    private class LoadSearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copies of the keyword and keyType, taken on the UI thread in onPreExecute, so the
         * background search uses fixed values while the user keeps typing.
         */
        private String mTaskKeyWord;
        private boolean mTaskKeyType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTaskKeyWord = mKeyWord;
            mTaskKeyType = keyType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the keyword has grown, the search runs over the previous results instead of the
            // full set. When it shrank or kept its length, it starts again from mAllTemp. An empty
            // mTempList, as before the first search, also falls back to mAllTemp. mAllData stays
            // the full list.
            List<ClientCompany> source;
            if (mTaskKeyType && CommonUtil.isNotEmpty(mTempList)) {
                source = mTempList;
            } else {
                source = mAllTemp;
            }

            // 根据当前状态获取对应的搜索结果
            if (mTaskKeyWord.length() != 0) {// 当key大于0是查询
                mResultList = mSearchUtil.searchClientCompany(source, mTaskKeyWord);
            } else {
                // With an empty keyword the source itself becomes the result, so the search list
                // shows the whole set.
                mResultList = source;
            }

            // Kept both as the next narrowing source and as the data the adapter shows.
            mTempList = mResultList;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mSearchClientCompanyAdapter.setData(mTempList);
            mSearchClientCompanyAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
            // The text changed while this search ran, so search again from the full list.
            if (!mKeyWord.equals(mTaskKeyWord)) {
                // Makes the rerun start from mAllTemp, because the new text may not extend the
                // keyword that was just searched.
                keyType = false;
                mLoadSearchTask = new LoadSearchTask();
                mLoadSearchTask.execute();
            }
        }

    }

    private void loadsearchTask() {
        // While a search is running, further keystrokes start no new task; a change made
        // meanwhile is searched once that task finishes.
        if (mLoadSearchTask == null || mLoadSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadSearchTask = new LoadSearchTask();
            mLoadSearchTask.execute();
        }
    }

    /**
     * Shows the letter list with the current mAllData; called after loads, syncs and deletes.
     */
    public void refreshUI() {
        mHintView.setVisibility(View.GONE);
        spellList.setVisibility(View.VISIBLE);

        mAdapter.setData(mAllData);
        mAdapter.notifyDataSetChanged();
    }

    private void getListData() {
        // While isRunning reports mTask, no second task starts, so overlapping loads do not both
        // append to mAllData.
        if (!isRunning(mTask)) {
            mTask = new LoadCustomersTask();
            mTask.execute();
        }
    }

    public void cancelTask() {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; each case reads the boolean extra "result", which defaults to
        // false.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_ADD_CUSTOMERS:// 添加客户
                boolean isSuccessfull = data.getBooleanExtra("result", false);
                if (isSuccessfull) {
                    showToast(R.string.add_customer_success, mContext);
                    // Cleared before the reload because LoadCustomersTask appends.
                    mAllData.clear();
                    mTask = new LoadCustomersTask();
                    mTask.execute();
                }
                break;
            case REQUEST_CODE_UPDATE_CUSTOMERS:
                boolean isSucc = data.getBooleanExtra("result", false);
                if (isSucc) {
                    if (Constants.catages_type[0] == 1) {
                        mAllData.clear();
                        mTask = new LoadCustomersTask();
                        mTask.execute();
                        // Runs at once with the emptied list; the task's onPostExecute calls it
                        // again when the data is back.
                        refreshUI();
                    } else {
                        // Paged mode drops its rows and fetches page one again.
                        if (list != null) {
                            list.clear();
                        }
                        refreshShareCustomersList();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When catages_flag[0] is false, the menu is rebuilt with the single sync item; otherwise
        // it returns false, so no menu is shown.
        if (!Constants.catages_flag[0]) {
            menu.clear();
            menu.add(0, 0, 0, R.string.menu_sync_client_company);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item starts a sync; onPrepareOptionsMenu adds only the sync item.
        new SyncDataTask().execute();
        return super.onOptionsItemSelected(item);
    }

    private class SyncDataTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            NotificationUtil.showSyncNotification(getApplicationContext(), getString(R.string.toast_syncing));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Adds the counts returned by both sync calls, so 3 and 2 give 5, which replaces % in
            // the end notification.
            int change = 0;
            change += mEngine.synClients();
            change += mEngine.synClientCompany(0);
            return change;
        }

        @Override
        protected void onPostExecute(Integer result) {
            NotificationUtil.showSyncNotification(getApplicationContext(), getString(R.string.toast_sync_end).replace(
                    "%", "" + result));
            // After the sync, the list is reloaded from the engine: the user's own companies when
            // catages_flag[0] is false, all companies otherwise.
            mAllData.clear();
            if (!Constants.catages_flag[0]) {
                mAllData.addAll(mEngine.getMineClientCompany());

            } else {
                mAllData.addAll(mEngine.getClientCompany());
            }
            refreshUI();
        }

    }

    /**
     * 处理更多逻辑
     * 
     * @param item
     *            已加载的Item数目
     * @param sum
     *            总的item数目
     */
    private void pageDispose(int item, int sum) {
        // The footer is added first, so the branch below can either show it or remove it again.
        addMoreBtn();
        if (sum > item) {
            // Sets the next page, at most 20 rows. Example: item 20 and sum 45 give rows 21 to 40;
            // item 40 and sum 45 give rows 41 to 45.
            mStart = item + 1;
            int temp = sum - item;
            if (temp > 20) {
                mEnd = item + 20;
            } else {
                mEnd = item + temp;
            }

            mMoreText.setVisibility(View.VISIBLE);
            mMoreText.setText(R.string.clickMore);
            mMoreText.setBackgroundResource(0);
            // A click shows the loading animation and fetches the range just set.
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             mMoreText.setText("");
                             mMoreText.setBackgroundResource(R.anim.anim_loading);
                             // 执行网络操作获取更多的数据
                             getEnterpriseQuery();
                         }});
        } else {
            // Every row is loaded, so the footer goes.
            removeMoreBtn();
        }
    }

    /**
     * 清除分页操作引入的相关条件
     */
    private void pageClear() {
        // Returns to rows 1 to 20, so the next EnterpriseQueryTask replaces list instead of
        // appending; the footer and the loaded rows are dropped too.
        sum = 0;
        mStart = 1;
        mEnd = 20;
        removeMoreBtn();
        list.clear();
    }

    /**
     * 增加尾部加载更多按钮
     */
    private void addMoreBtn() {
        // The footer counts as attached when a moreText view is found in the list, so it is not
        // added twice.
        TextView text = (TextView) mEnterpriseListView.findViewById(R.id.moreText);
        if (text == null) {
            mEnterpriseListView.addFooterView(mMoreLayout);
        }
    }

    /**
     * 移除尾部加载更多按钮
     */
    private void removeMoreBtn() {
        TextView text = (TextView) mEnterpriseListView.findViewById(R.id.moreText);
        if (text != null) {
            mEnterpriseListView.removeFooterView(mMoreLayout);
        }
    }

    private void initMoreText() {
        mMoreLayout = (LinearLayout) (getLayoutInflater().inflate(R.layout.list_more, null));
        // This text view is switched between the "click more" text and the loading animation by
        // pageDispose and the scroll handler.
        mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
        mEnterpriseListView.addFooterView(mMoreLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (mGetMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // More is fetched only when scrolling stops on the last row and the reported total
            // exceeds the row count seen in onScroll. That count includes the footer row, so e.g.
            // 20 rows plus the footer give 21; the footer is taken off before comparing.
            // Otherwise the footer is removed.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && sum > mTotalCount - mEnterpriseListView.getFooterViewsCount()) {
                mMoreText.setText("");
                mMoreText.setBackgroundResource(R.anim.anim_loading);
                // 执行网络操作获取更多的数据
                getEnterpriseQuery();
            } else {
                if (mMoreLayout != null)
                    mEnterpriseListView.removeFooterView(mMoreLayout);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Reset on every scroll event, so only the latest position counts.
        mGetMore = false;

        // True once the visible rows reach the end of the list; the total includes the header and
        // footer rows.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            mGetMore = true;
        }

        mTotalCount = totalItemCount;
    }

    /** 获取客户人脉列表 */
    private void getEnterpriseQuery() {
        // The category is read at call time and passed to the task; no second query starts while
        // one is running.
        if (!isRunning(mEnterpriseQueryTask)) {
            int catagry_type = Constants.catages_type[0];
            mEnterpriseQueryTask = new EnterpriseQueryTask();
            mEnterpriseQueryTask.execute(catagry_type);
        }
    }

    private class EnterpriseQueryTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            show2Loading(this, Constants.crmActivity);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int catagry_type = params[0];
            if (catagry_type == 2) {
                // Page one, or a list that is still null, replaces list; later pages are appended,
                // so mStart must be reset to 1 before a fresh query.
                if (1 == mStart || null == list) {
                    list = mEngine.getEnterpriseQuery("", "", mStart, mEnd, mSearchName,
                            catagry_type);
                }else{
                    list.addAll(mEngine.getEnterpriseQuery("", "", mStart, mEnd, mSearchName,
                            catagry_type));
                }
            } else {
                if (1 == mStart || null == list) {
                    list = mEngine.getEnterpriseQuery("", "", mStart, mEnd, mSearchName,
                            catagry_type);
                }else{
                    list.addAll(mEngine.getEnterpriseQuery("", "", mStart, mEnd, mSearchName,
                            catagry_type));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            close2Loading();
            if (list != null && list.size() > 0) {
                mHintView.setVisibility(View.GONE);
                mEnterpriseListView.setVisibility(View.VISIBLE);
                int item = list.size();
                if (item > 0) {
                    // The total row count is read from the first row; pageDispose compares it with
                    // the number of rows loaded.
                    sum = list.get(0).getCount();
                    // 开始进行分页处理逻辑
                    pageDispose(item, sum);
                }
                mEnterpriseCustomersAdapter.setData(list);
                mEnterpriseCustomersAdapter.notifyDataSetChanged();
            } else {
                // With no rows, the hint is shown in place of the list.
                mHintView.setVisibility(View.VISIBLE);
                mEnterpriseListView.setVisibility(View.GONE);
            }
        }

    }

    private class LoadCustomersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            show2Loading(this, Constants.crmActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Appends to mAllData on the background thread, so callers clear it before starting
            // the task.
            mAllData.addAll(mEngine.getMineClientCompany());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            close2Loading();
            // Results are shown only while checkLoginState passes; an empty list shows the hint
            // instead.
            if (checkLoginState()) {
                if (mAllData == null || mAllData.size() == 0) {
                	mHintView.setVisibility(View.VISIBLE);
                    spellList.setVisibility(View.GONE);
                    return;
                }
                refreshUI();
            }
        }

    }

    /**
     * 用于监听在我的、所有页面刷新
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered in registerBoradcastReceiver is handled, and only when
            // CRM_TYPE is 16.
            if (action.equals("001")) {
                if (type == 16) {
                    if (mAllData != null) {
                        mAllData.clear();
                    }

                    if (mAllTemp != null) {
                        mAllTemp.clear();
                    }

                    if (list != null) {
                        list.clear();
                    }

                    // 设置刷新下才显示刷新数据
                    int catagry_type = Constants.catages_type[0];

                    // The category value is sent as the message code, and mHandler uses it to
                    // reload the active mode.
                    mHandler.sendEmptyMessage(catagry_type);
                }
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("001");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void OnItemClickCallback(Object object, int position) {
        // 模范云营销分析
        Mofang.onEvent((CustomersActivity) mContext, "list(1-2-1)");

        Intent intent = new Intent(mContext, ContactUnderClientActivity.class);

        // Letter rows carry a ClientCompany and paged rows an EnterpriseQueryInfo; the chosen one
        // is stored on mEngine for the next screen, and pageType 1 marks the paged case.
        if (ClientCompany.class.isInstance(object)) {
            intent.putExtra("cusId", ((ClientCompany) object).getCusId());
            mEngine.setClientCompany((ClientCompany) object);
        } else if (EnterpriseQueryInfo.class.isInstance(object)) {
            intent.putExtra("pageType", 1);
            EnterpriseQueryInfo info = ((EnterpriseQueryInfo) object);
            mEngine.setmEnterpriseQueryInfo((EnterpriseQueryInfo) object);
            intent.putExtra("cusId", info.getEnterpriseId());
            intent.putExtra("rellevel", info.getRelLevel());
        }

        // A RESULT_OK return with a true "result" extra reloads the list in onActivityResult.
        startActivityForResult(intent, CustomersActivity.REQUEST_CODE_UPDATE_CUSTOMERS);
    }

    @Override
    public void OnDeleteCallback(final Object object, int position) {

        // Asks for confirmation; only the positive button starts the delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomersActivity.this);
        builder.setTitle(R.string.dialog_delete_message_title);
        builder.setMessage(getString(R.string.crm_dialog_delete_msg1));
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCustomerTask(object);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void deleteCustomerTask(Object object) {
        // A new delete is ignored while one is still running.
        if (!isRunning(mCustomerDeleteTask)) {
            mCustomerDeleteTask = new CustomerDeleteTask(object);
            mCustomerDeleteTask.execute();
        }
    }

    private class CustomerDeleteTask extends AsyncTask<Void, Void, Integer> {

        private Object object;

        public CustomerDeleteTask(Object object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            show2Loading(this, CustomersActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String curId, employeeId;

            // A ClientCompany is deleted for the logged-in user; any other object is cast to
            // EnterpriseQueryInfo and uses its own employee id.
            if (ClientCompany.class.isInstance(object)) {

                curId = ((ClientCompany) object).getCusId() + "";
                employeeId = mEngine.getUser().getUserId() + "";

            } else {

                curId = ((EnterpriseQueryInfo) object).getEnterpriseId() + "";
                employeeId = ((EnterpriseQueryInfo) object).getEmployeeId() + "";

            }

            // A result of 0 means success; showDelResultDialog has messages for 1 to 3.
            return mEngine.deleteCustomer(curId, employeeId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            close2Loading();
            if (checkLoginState()) {
                // On success the lists are updated through refreshList; any other code opens the
                // failure dialog.
                if (result == 0) {
                    showToast(R.string.delete_success, CustomersActivity.this);
                    refreshList(object);
                } else {
                    showDelResultDialog(result);
                }
                super.onPostExecute(result);
            }
        }

    }

    private void refreshList(Object object) {
        // Letter mode removes the company from the engine, mAllData and the current search result,
        // then redraws; paged mode drops its rows and fetches page one again through mHandler.
        if (Constants.catages_type[0] == 1) {
            mEngine.removeClientCompany((ClientCompany) object);
            mAllData.remove(object);
            if (mTempList != null) {
                mTempList.remove(object);
                mSearchClientCompanyAdapter.notifyDataSetChanged();
            }
            refreshUI();
        } else {
            if (list != null) {
                list.clear();
            }
            mHandler.sendEmptyMessage(Constants.catages_type[0]);
        }

    }

    private void showDelResultDialog(int result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CustomersActivity.this);
        builder.setTitle(R.string.crm_delete_fail);
        switch (result) {
        case 1:
            builder.setMessage(R.string.crm_customer_delete_cause_one);
            break;
        case 2:
            builder.setMessage(R.string.crm_customer_delete_cause_two);
            break;
        case 3:
            builder.setMessage(R.string.crm_customer_delete_cause_three);
            break;
        // Any other code shows only the title, with no message.
        default:
            break;
        }

        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The message code is the category: 1 reloads the letter list; 0, 2 and 3 reload the
            // paged list.
            switch (msg.what) {
            case 1:
                refreshMyOrAllCustomersList();
                break;
            case 0:
            case 2:
            case 3:
                refreshShareCustomersList();
                break;
            default:
                break;
            }

        }
    };

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.add_layout_btn:// 添加客户
                Intent intent = new Intent(mContext, AddCustomerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_CUSTOMERS);
                // 继续执行，清空搜索内容
            case R.id.client_clear_btn:
                clearSearchData();
                break;
            case R.id.clear_btn:
                clearSearchData();
                break;
            default:
            }
        }
    };

    View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The paging state is reset before the name is read, so the query replaces list with
            // the first filtered page.
            pageClear();
            mSearchName = mSearch_btn_et.getText().toString();
            getEnterpriseQuery();
        }
    };

    private void refreshMyOrAllCustomersList() {
        // Letter mode shows the live filter bar, the letter list and the index frame.
        mSearch_layout.setVisibility(View.VISIBLE);
        mSearch_btn_layout.setVisibility(View.GONE);

        spellList.setVisibility(View.VISIBLE);
        mEnterpriseListView.setVisibility(View.GONE);
        mSearchListView.setVisibility(View.GONE);
        spellFrame.setVisibility(View.VISIBLE);

        getListData();

        // Re-aliases the search source to the list that getListData fills.
        mAllTemp = mAllData;
        // Also clears any paged rows and the footer left over from the other mode.
        pageClear();
    }

    private void refreshShareCustomersList() {
        // Reset to rows 1 to 20, so the query replaces list instead of appending.
        mStart = 1;
        mEnd = 20;
        mSearch_layout.setVisibility(View.GONE);
        mSearch_btn_layout.setVisibility(View.VISIBLE);

        spellList.setVisibility(View.GONE);
        mEnterpriseListView.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.GONE);
        spellFrame.setVisibility(View.GONE);

        getEnterpriseQuery();
    }
}
