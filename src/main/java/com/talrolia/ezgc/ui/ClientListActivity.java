/*
 * Lists clients from the inherited engine in one of three layouts picked by a stored preference,
 * filters them by typed or spoken text, and dials a chosen number after a confirmation dialog.
 * init wires both list views and the search box, then refreshUI loads either a grouped expandable
 * list (by company or by category) or a flat letter-sorted list. Each text change starts a
 * DailSearch task that filters on a background thread and swaps the flat list to the search
 * adapter, and clearing the text swaps it back. A click stores the chosen client in mClientInfo,
 * which onCreateContextMenu reads to build a menu of its numbers. The options-menu sync task pulls
 * fresh data into the engine and then reloads the current layout.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ClientByCompanyAdapter;
import com.talrolia.ezgc.adapter.ClitenByspellAdapter;
import com.talrolia.ezgc.adapter.StaffSearchAdapter;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.utils.ClientBySpellSort;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.NotificationUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.SearchUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户
 */
public class ClientListActivity extends LetterActivity implements RecognizerDialogListener {
    
    private static final String TAG = ClientListActivity.class.getSimpleName();
    
    /** 根据公司分类显示 **/
    private ExpandableListView mExpandableListViewByCompanyName;
    /** 根据公司分类展开列表版本adapter **/
    private ClientByCompanyAdapter mClinetByCompanyAdapter;
    /** 展开列表版本数据 **/
    private List<List<ClientInfo>> mChildByCompanyName;
    /**
     * Filled from the engine's company getters in loadDatabyCompany and handed to the grouped
     * adapter together with mChildByCompanyName.
     */
    private List<String> mParentByCompanyName;
    /**
     * Category titles and children; loadDatabyCategets fills them from the same engine getters the
     * company layout uses, after building the category tree.
     */
    private List<String> mParentByCategreName;
    private List<List<ClientInfo>> mChildByCategreName;
    /** 存储所有客户数据 **/
    public List<ClientInfo> mClientList;
    
    /**
     * Client last clicked in either list; onCreateContextMenu builds its number menu from it, so
     * it must be set before openContextMenu is called.
     */
    private ClientInfo mClientInfo;
    /** 对应列表版本当前phonenumberid **/
    private long mCallId;
    
    /**
     * Clear and voice buttons swap visibility: the clear button shows while the search text is
     * non-empty, the voice button while it is empty.
     */
    private ImageView mClearImage;

    private ImageView mRecordImage;

    private EditText mSearchEdit;

    private SearchUtil mSearchUtil;

    private StaffSearchAdapter mStaffSerachAdapter;
    
    private ClitenByspellAdapter mClitenByspellAdapter;
    
    private List<ClientInfo> mSearchChild;

    /**
     * 0 while the flat list shows mClitenByspellAdapter and 1 after changeToSearch swaps in
     * mStaffSerachAdapter; callListener reads it to pick the adapter that matches a clicked
     * position.
     */
    private byte mState = 0;
    /**
     * Matched in onActivityResult; any other request code leaves isDetails unchanged.
     */
    private final int REQUESTCODE = 2;
    private boolean isDetails = false;

    /**
     * Set to 71, 69 or 72 by loadDatabyCompany, loadDatabyCategets and loadDatabySpell;
     * changeToLetter switches on it.
     */
    private int mType;// 当前显示方式

    protected ListView mListView;

    /**
     * 单击列表项：只有一个号码时确认后拨打，否则弹出号码菜单
     */
    AdapterView.OnItemClickListener callListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every click vibrates for 30 ms, even when the client turns out to have no number.
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
            // Positions index whichever adapter is currently on mListView, so the adapter is
            // chosen by mState.
            if (mState == 0) {
                mClientInfo = (ClientInfo) mClitenByspellAdapter.getItem(position);
                mCallId = mClientInfo.getId();
            } else {
                mClientInfo = (ClientInfo) mStaffSerachAdapter.getItem(position);
                mCallId = mClientInfo.getId();
            }

            List<String> phoneInfos = mClientInfo.getNumberList();
            // Counts non-empty numbers and remembers the first one's index: numbers ["", "a", "b"]
            // give c = 2 and open the menu, while ["", "a"] give c = 1, first = 1 and a confirm
            // dialog for "a". With c = 0 nothing opens.
            int c = 0;
            int first = 0;
            for (int i = 0; i< phoneInfos.size(); i++) {
                if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
                        if (c == 0) {
                            first = i;
                        }
                        c++;
                }
            }
            if (c > 1) {
                // Menu entries come from onCreateContextMenu, which reads the mClientInfo set
                // above.
                openContextMenu(mListView);
            } else if (c == 1) {
                final String phoneNumber = phoneInfos.get(first);

                new AlertDialog.Builder(mContext)
                        .setTitle(getResources().getString(R.string.is_call))
                        .setPositiveButton(getResources().getString(R.string.is_call_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            		 // Without a network connection the number goes to
                            		 // callClientOffLine instead of call, and no onEvent call is
                            		 // made.
                            		 if(!HttpUtil.isNetWorkConnected(mContext)){
                                         callClientOffLine(mContext,
                                                 (byte) 3,
                                                 phoneNumber,
                                                 phoneNumber, null);
                                     }else{
                                    	 call(phoneNumber);
                                    	 Mofang.onEvent((ClientListActivity)mContext, "list(1-4-3)");
                                     }

                            }
                        }).setNeutralButton(getResources().getString(R.string.is_call_no), null)
                        .show();

            }

        }
    };

    /**
     * 单击展开列表子项：弹出号码菜单
     */
    ExpandableListView.OnChildClickListener childClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
            // The child is fetched twice with the same positions, so mCallId is always the id of
            // mClientInfo.
            mClientInfo = (ClientInfo) mClinetByCompanyAdapter.getChild(groupPosition, childPosition);
            mCallId = ((ClientInfo) mClinetByCompanyAdapter.getChild(groupPosition, childPosition))
                    .getId();
            // Every child click opens the number menu, even for a client with a single number,
            // unlike callListener.
            openContextMenu(mExpandableListViewByCompanyName);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine's dial flag and setUI are reapplied on each resume, not only on creation.
        mEngine.setDialIn(true);
        Mofang.onResume(this, "我的客户(1-4-3)");
        this.setUI(mContext);
    }
    
    

    @Override
    protected void onPause() {
    		
        super.onPause();
        Mofang.onPause(this);
    }
    

    private void init() {
        // init relies on mSearchEdit, mClearImage and mRecordImage having been assigned by
        // initHeadView before it runs; searchContact and the clear listener dereference them
        // directly.
        this.mContext = this;
        mSearchUtil = new SearchUtil();

        mExpandableListViewByCompanyName = (ExpandableListView) this
                .findViewById(R.id.client_list_view);
        mClinetByCompanyAdapter = new ClientByCompanyAdapter(mContext, "dial");

        mChildByCompanyName = new ArrayList<List<ClientInfo>>();
        mParentByCompanyName = new ArrayList<String>();

        mParentByCategreName = new ArrayList<String>();
        mChildByCategreName = new ArrayList<List<ClientInfo>>();

        mClientList = new ArrayList<ClientInfo>();
        // Initial unsorted copy of the engine's clients; loadDatabySpell later refills this list
        // with a sorted copy.
        mClientList.addAll(mEngine.getClients());

        mExpandableListViewByCompanyName.setAdapter(mClinetByCompanyAdapter);
        mExpandableListViewByCompanyName.setOnChildClickListener(childClick);

        mSearchChild = new ArrayList<ClientInfo>();

        mListView = (ListView) this.findViewById(R.id.letter_list_view);
        mListView.setOnItemClickListener(callListener);// 设置item监听器
        // Returning true consumes the long press, so the context menu registered on this list does
        // not open from a long press; it opens only through openContextMenu in callListener.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
        	
        });
        // Both lists are registered so openContextMenu on either one reaches onCreateContextMenu.
        registerForContextMenu(mListView);
        registerForContextMenu(mExpandableListViewByCompanyName);
        mStaffSerachAdapter = new StaffSearchAdapter(mContext, "dial");
        mClitenByspellAdapter = new ClitenByspellAdapter(mContext, "dial");

        mListView.setAdapter(mClitenByspellAdapter);
        mListView.setOnScrollListener(this);
        
        // Listeners are attached before refreshUI loads the first data.
        searchContact();
        mClearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });
        refreshUI();
    }

    @SuppressWarnings("unchecked")
    private void refreshUI() {
        PreferencesUtil preferences = PreferencesUtil
                .getInstance(mContext);
        preferences.openXML(Constants.markId, "config");
        String symbol = preferences.getString("srt_client_type_set",
                "letter");

        // A stored value other than the three known ones loads nothing and leaves mType and both
        // lists as they were; a missing value falls back to the letter layout.
        if (symbol.equals("business")) {
            loadDatabyCompany();
        } else if (symbol.equals("client")) {
            loadDatabyCategets();
        } else if (symbol.equals("letter")) {
            loadDatabySpell();
        }
    }

    private void loadDatabyCompany() {
        mType = 71;
        mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);

        mParentByCompanyName.clear();
        mChildByCompanyName.clear();

        // The engine builds the tree before its getters are read, and the lists are cleared before
        // addAll so a reload after a sync does not duplicate groups.
        mEngine.setTreeClientByCompany(mContext);
        mParentByCompanyName.addAll(mEngine.getParentByCompany());
        mChildByCompanyName.addAll(mEngine.getChildByCompany());

        mClinetByCompanyAdapter.setParentData(mParentByCompanyName);
        mClinetByCompanyAdapter.setChildData(mChildByCompanyName);
        mClinetByCompanyAdapter.setType(71);

    }

    private void loadDatabyCategets() {
        mType = 69;
        mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);

        mParentByCategreName.clear();
        mChildByCategreName.clear();

        mEngine.setTreeClientByCategary();
        // Reads the same getters as the company layout, so they return whichever tree was built
        // last, here the category tree.
        mParentByCategreName.addAll(mEngine.getParentByCompany());
        mChildByCategreName.addAll(mEngine.getChildByCompany());
        mClinetByCompanyAdapter.setParentData(mParentByCategreName);
        mClinetByCompanyAdapter.setChildData(mChildByCategreName);
        mClinetByCompanyAdapter.setType(69);

    }

    private void loadDatabySpell() {
        mType = 72;
        mExpandableListViewByCompanyName.setVisibility(View.GONE);
        // Clearing and refilling keeps the same list object, which DailSearch and changeToLetter
        // hand to adapters, current after a sync.
        mClientList.clear();
        mClientList.addAll(mEngine.getClients());

        Collections.sort(mClientList, new ClientBySpellSort());
        mClitenByspellAdapter.setData(mClientList);
        mClitenByspellAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE) {
            isDetails = true;
        }
    }

    private void searchContact() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClearImage.setVisibility(View.VISIBLE);
                    mRecordImage.setVisibility(View.GONE);
                    // The grouped list is hidden while searching; changeToLetter shows it again
                    // for types 71 and 69.
                    mExpandableListViewByCompanyName.setVisibility(View.GONE);
                    /***************************** 判断是进行输入 还是 进行删除 ************************/
                    if ((count_temp < s.length()) && s.toString().startsWith(keyWord)) {
                        // True only when the text grew and still starts with the previous text:
                        // with keyWord "zh" and new text "zha", length goes from 2 to 3 and the
                        // prefix matches, so the next search narrows the last results; going back
                        // to "z" or replacing the text gives false and searches all clients.
                        keyType = true;
                    } else {
                        keyType = false;
                    }
                    // Length and text are stored after the comparison, so the next change is
                    // compared against this one.
                    count_temp = s.length();

                    keyWord = s.toString();

                    try {

                        // Each change starts a new task. The task captures keyWord and keyType
                        // when it is started.
                        new DailSearch().execute(ClientListActivity.this);
                    } catch (Exception e) {

                    }

                } else {
                    // Clearing the text restores the layout chosen by mType instead of running a
                    // search.
                    mClearImage.setVisibility(View.GONE);
                    mRecordImage.setVisibility(View.VISIBLE);
                    changeToLetter();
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
     * count_temp and keyWord hold the length and text of the previous change; keyType records
     * whether the latest change only appended characters.
     */
    private int count_temp;
    private String keyWord = "";
    private boolean keyType;

    class DailSearch extends AsyncTask<ClientListActivity, Void, Void> {

        /**
         * Filled on the worker thread and handed to a UI field only in onPostExecute.
         */
        List<ClientInfo> resultDials = new ArrayList<ClientInfo>();
        List<ClientInfo> data = new ArrayList<ClientInfo>();
        String word;

        @Override
        public Void doInBackground(ClientListActivity... params) {

            // The word is lowercased before matching; an empty word passes the snapshot through
            // unfiltered.
            if (word.length() != 0) {

                resultDials = mSearchUtil.searchClient(data, word.toLowerCase());

            } else {
                resultDials = data;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A field cleared meanwhile keeps the letter list.
            if (mSearchEdit.length() == 0) {
                return;
            }
            // The result is stored on the UI thread, then sorted and shown by changeToSearch.
            mSearchChild = resultDials;
            changeToSearch();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Copying keyWord and the source list on the UI thread keeps doInBackground from
            // reading fields or iterating lists that later text changes, loadDatabySpell's refill
            // or changeToSearch's in-place sort may modify.
            word = keyWord;
            // 继续输入时在上次结果中查找，否则在全部客户中查找
            if (keyType && CommonUtil.isNotEmpty(mSearchChild)) {
                data = new ArrayList<ClientInfo>(mSearchChild);
            } else {
                data = new ArrayList<ClientInfo>(mClientList);
            }
        }

    }

    private void changeToSearch() {
    	Mofang.onEvent((ClientListActivity)mContext, "search(1-4-3)");
        // From here callListener reads clicked clients from the search adapter.
        mState = 1;

        mListView.setAdapter(mStaffSerachAdapter);
        if (mSearchChild != null) {
            // Sorts mSearchChild in place; the next narrowing search copies this sorted list in
            // onPreExecute.
            Collections.sort(mSearchChild, new ClientBySpellSort());
        }
        // The search adapter receives the same list object that onPostExecute stored.
        mStaffSerachAdapter.setData(mSearchChild);
        mStaffSerachAdapter.notifyDataSetChanged();
        // The inherited linearLayout is hidden only when it is non-null.
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    private void changeToLetter() {
        // Types 71 and 69 only reshow the grouped list; 72 puts the full client list back on the
        // spell adapter and resets mState to 0, but only when linearLayout is non-null.
        switch (mType) {
            case 71:
            case 69:
                mExpandableListViewByCompanyName.setVisibility(View.VISIBLE);
                break;
            case 72:
                if (linearLayout != null) {
                		mState = 0x00;
                		mListView.setAdapter(mClitenByspellAdapter);
                		mClitenByspellAdapter.setData(mClientList);
                		mClitenByspellAdapter.notifyDataSetChanged();
                    linearLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void reset() {
        // Setting empty text goes through the TextWatcher, which hides the clear button, shows the
        // voice button and calls changeToLetter.
        mSearchEdit.setText("");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids are indexes into the client's number list, so skipped empty numbers leave gaps:
        // for ["", "a", "b"] the menu holds "a" with id 1 and "b" with id 2.
        if(mClientInfo != null){
            List<String> phoneInfos = mClientInfo.getNumberList();
            for (int i = 0; i < phoneInfos.size(); i++) {
                if (StringUtil.isNotEmpty(phoneInfos.get(i))) {
                    menu.add(0, i, 0, phoneInfos.get(i));
                }

            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 0 items, the number entries added in onCreateContextMenu, start a call; the
        // number is read back from the item title, not its id.
        if (item.getGroupId() == 0) {
            final String phoneNumber = item.getTitle().toString();

            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.is_call))
                    .setPositiveButton(getResources().getString(R.string.is_call_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        		 if(!HttpUtil.isNetWorkConnected(mContext)){
                                     callClientOffLine(mContext,
                                             (byte) 3,
                                             phoneNumber,
                                             phoneNumber, null);
                                 }else{
                                	 call(phoneNumber);
                                	 Mofang.onEvent((ClientListActivity)mContext, "list(1-4-3)");
                                 }
                        }
                    }).setNeutralButton(getResources().getString(R.string.is_call_no), null)
                    .show();

        }

        return super.onContextItemSelected(item);
    }
    private void call(String number) {
        // callFrom is 4 here, while the offline path in both dialogs passes 3 to
        // callClientOffLine.
        byte callFrom = 4;
        String callParam = number;

        // The number goes through formatAdd and then dealPhoneNumber; makeCall receives the
        // processed number and the original one as its last argument.
        String newphoneNumber = StringUtil.formatAdd(callParam);
        callParam = StringUtil.dealPhoneNumber(newphoneNumber);
        CommonUtil.makeCall(mContext, callParam, CommonUtil.getCallSet(), callFrom, number);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so no key is handled by this method.
        return false;
    }

    /**
     * for slide bar movement
     */
    @Override
    protected void moveToSelection(String letter) {
    	Mofang.onEvent((ClientListActivity)mContext, "letter_search(1-4-3)");
        // The letter is uppercased before lookup, so "b" and "B" both jump to the position stored
        // under "B"; a letter without a tag leaves the selection unchanged.
        int position = getCharAt(letter.toUpperCase());
        if (position != -1) {
            spellList.requestFocusFromTouch();
            spellList.setSelection(position);
        }
    }

    /**
     * 字母在列表中的位置
     * 
     * @param str 字母
     * @return 位置，没有时返回 -1
     */
    public int getCharAt(String str) {
        // Looks the letter up in the spell adapter's tag map; a missing key gives -1.
        Integer obj = mClitenByspellAdapter.getLetterTag().get(str);
        int pos = -1;
        if (obj != null) {
            pos = obj.intValue();
            return pos;
        } else {
            return pos;
        }
        
    }

    @Override
    public View initHeadView() {
        // Builds the search header from one layout; the voice button calls showIatDialog with the
        // same mSearchEdit the TextWatcher watches.
        View searchView = LayoutInflater.from(mContext).inflate(R.layout.head_search_record, null);
        mSearchEdit = (EditText) searchView.findViewById(R.id.serach_edittext);
        mSearchEdit.setHint(R.string.client_search_hint);
        mClearImage = (ImageView) searchView.findViewById(R.id.clear_btn);
        mRecordImage = (ImageView) searchView.findViewById(R.id.record_btn);
        mRecordImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            		Mofang.onEvent((ClientListActivity)mContext, "vioce(1-4-3)");
                showIatDialog(mSearchEdit);
            }
        });
        return searchView;
    }

    @Override
    protected String showFirst(int firstVisibleItem) {
        // Indexes mClientList directly, so firstVisibleItem must be below its size; the result is
        // that client's first letter.
        return mClientList.get(firstVisibleItem).getFirstLetter();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every open: cleared, then the single sync item is added.
        menu.clear();
        menu.add(0, 0, 0, R.string.menu_sync_client_company);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item starts a sync, since the menu holds only that one item.
        new SyncDataTask().execute();
        return super.onOptionsItemSelected(item);
    }

    private class SyncDataTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            NotificationUtil.showSyncNotification(getApplicationContext(),
                    getString(R.string.toast_syncing));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs clients, client companies and merging in that order off the UI thread; the two
            // counts are summed, so 12 clients and 3 companies give 15.
            int clientCount = mEngine.synClients();
            int companyCount = mEngine.synClientCompany(0);
            mEngine.dataMerging(); // 数据合并

            return clientCount + companyCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Every "%" in the end message is replaced by the count, for example 15; refreshUI
            // then reloads whichever layout the preference selects.
            NotificationUtil.showSyncNotification(getApplicationContext(),
                    getString(R.string.toast_sync_end).replace("%", result + ""));

            refreshUI(); // 刷新列表
        }
    }

    @Override
    public void onEnd(SpeechError arg0) {
        
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
        // isDetails is set whenever speech results arrive, as in onActivityResult.
        isDetails = true;
        StringBuilder sb = new StringBuilder();

        // Result pieces are joined in arrival order into one string.
        for (RecognizerResult result : results) {
            sb.append(result.text);
        }
        String text = sb.toString();
        Log.v("tag", "text1:" + text);
        // Full-width commas and full-width periods are both removed. For example, "张三，。"
        // becomes "张三".
        if (text.indexOf("，") > -1) {
            text = text.replace("，", "");
        }
        if (text.indexOf("。") > -1) {
            text = text.replace("。", "");
        }
        Log.v("tag", "text2:" + text);
        // The cleaned text is handed with mSearchEdit to refreshEditAfterRecord.
        refreshEditAfterRecord(mSearchEdit, text);
    }

}
