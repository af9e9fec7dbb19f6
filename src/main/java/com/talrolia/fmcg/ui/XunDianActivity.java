/*
 * Hosts a four-tab store-visit screen whose tabs each launch a child activity, with icons chosen
 * by the theme code that setUIType returns. It keeps one shared title bar (title text, change
 * button, home button, drop-down arrow) matched to the current tab. Tab selection is gated:
 * nothing switches while DownloadActivity.isDownloadXundian is set, and tabs 1 and 2 open only
 * once a per-user download flag in shared preferences is true. On tab 2 the change button flips
 * addShopToken and broadcasts which sub-view to show. On tab 3 the title opens a time-range popup
 * that sets XunDianHistoryActivity.QUERY_TIME_TYPE, broadcasts a refresh and closes itself through
 * handler.
 */
package com.talrolia.fmcg.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.widget.TabActivity;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.ezgc.widget.TabItem;
import com.talrolia.ezgc.widget.TabWidget;
import com.talrolia.fmcg.service.UploadingService;

public class XunDianActivity extends TabActivity {
    private TabHost mTabHost;

    /**
     * Tab labels from R.array.fmcgTab, read by tab position; loadTab and initTabById index it from
     * 0 to 3, so the array needs at least four entries.
     */
    private String[] mTabArrayStr;
    /**
     * Icon pairs per tab for theme code 0; the row index is the tab index, and the row count of
     * this array sets how many tabs initView creates.
     */
    private int[][] mArrayDrawable = {
            {R.drawable.fmcg_tab_plan, R.drawable.fmcg_tab_plan_red},
            {R.drawable.fmcg_tab_myshops, R.drawable.fmcg_tab_myshops_red},
            {R.drawable.fmcg_tab_addshop, R.drawable.fmcg_tab_addshop_red},
            {R.drawable.fmcg_tab_history, R.drawable.fmcg_tab_history_red}};

    /**
     * Icon pairs for theme code 1, in the same tab order as mArrayDrawable.
     */
    private int[][] mArrayDrawableWhite = {
            {R.drawable.fmcg_tab_plan_white, R.drawable.fmcg_tab_plan_red_white},
            {R.drawable.fmcg_tab_myshops_white, R.drawable.fmcg_tab_myshops_red_white},
            {R.drawable.fmcg_tab_addshop_white, R.drawable.fmcg_tab_addshop_red_white},
            {R.drawable.fmcg_tab_history_white, R.drawable.fmcg_tab_history_red_white}};

    /**
     * Icon pairs used by loadTab for theme codes 2 and 3.
     */
    private int[][] mAarray_DrawableBlue = {
            {R.drawable.fmcg_tab_plan_blue, R.drawable.fmcg_tab_plan_red_blue},
            {R.drawable.fmcg_tab_myshops_blue, R.drawable.fmcg_tab_myshops_red_blue},
            {R.drawable.fmcg_tab_addshop_blue, R.drawable.fmcg_tab_addshop_red_blue},
            {R.drawable.fmcg_tab_history_blue, R.drawable.fmcg_tab_history_red_blue}};

    private ImageButton mBtnChange;
    private ImageButton mBtnHome;

    private RelativeLayout mRytTitle;
    private TextView mTitleTxt;
    /**
     * Set to this activity in onCreate; the event calls cast it back to XunDianActivity.
     */
    protected Context mContext;
    private ImageView imgChangeType;//右上角下拉菜单

    //是否是签到tab还是列表tab
    public static final int ADDSHOP_TAB_TYPE_CHECK = 1;
    /**
     * Values of addShopToken; the change button on tab 2 toggles between them.
     */
    public static final int ADDSHOP_TAB_TYPE_HISTORY = 2;
    public static final String PLAN_ACTION = "0001";
    public static final String MYSHOPS_ACTION = "0002";
    public static final String ADDSHOPS_ACTION = "0003";
    public static final String HISTORY_ACTION = "0004";
    public static final String CURTAB = "curTab";
    /**
     * Drives both the change-button icon and the tab 2 title; starts in the check state, so the
     * first press switches to the list view.
     */
    private int addShopToken = ADDSHOP_TAB_TYPE_CHECK;//默认为签到表格

    /**
     * Static so other screens can reach the running instance; onCreate replaces it and onDestroy
     * clears it only if it is still this instance's listener.
     */
    public static VisitActivity.onAddVisitListener AddVisitListener;
    /**
     * Kept so onDestroy can tell whether a newer instance has already replaced the static
     * listener.
     */
    private VisitActivity.onAddVisitListener mOwnAddVisitListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android honours this only if the window content has not yet been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        //启动上传服务
        if (!UploadingService.mIsStart) {
            Intent service = new Intent();
            service.setClass(this, UploadingService.class);
            startService(service);
        }
        // Must run before the listener below is used, because the listener switches tabs through
        // mTabHost.
        initView();

        //监听toptab按钮的点击事件
        AddVisitListener = new VisitActivity.onAddVisitListener() {
            @Override
            public void clickListener() {
                Mofang.onEvent((XunDianActivity) mContext, "Temporary_1_12_1");
                if (mTabHost != null) {
                    mTabHost.setCurrentTab(1);
                }
            }

        };
        mOwnAddVisitListener = AddVisitListener;

    }

    private void initView() {
        mTabArrayStr = getResources().getStringArray(R.array.fmcgTab);
        // The host must exist before loadTab runs, since every tab is added to it.
        mTabHost = getXunDianTabHost();
        // 动态设置tab
        for (int i = 0; i < mArrayDrawable.length; i++) {
            loadTab(i);
        }
        imgChangeType = (ImageView) findViewById(R.id.change_type);
        // Hidden at start; initTabById shows the drop-down arrow only on tab 3.
        imgChangeType.setVisibility(View.GONE);
        mBtnChange = (ImageButton) findViewById(R.id.down_btn);
        mBtnChange.setVisibility(View.VISIBLE);
        mTitleTxt = (TextView) findViewById(R.id.chat_name);
        mTitleTxt.setVisibility(View.VISIBLE);
        mRytTitle = (RelativeLayout) findViewById(R.id.crm_title);

        // 设置主页
        mBtnHome = (ImageButton) findViewById(R.id.home_btn);
        mBtnHome.setVisibility(View.VISIBLE);
        mBtnHome.setOnClickListener(btnOnClickListener);
        // Each tab change reconfigures the title bar for the new tab and installs a fresh click
        // handler on the change button.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // 获取标签根据标签index类判定
                int curId = mTabHost.getCurrentTab();
                initTabById(curId);
                mBtnChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int curTab = mTabHost.getCurrentTab();
                        // Only tab 2 reacts; on any other tab the press does nothing.
                        switch (curTab) {
                            case 2:// 添加
                                // Toggle trace: in the check state the token becomes HISTORY and a
                                // broadcast with action "101" carries DefultTab "list"; pressing
                                // again sets CHECK and sends "add".
                                if (addShopToken == ADDSHOP_TAB_TYPE_CHECK) {// 如果当前是添加页 切换到当前添加的页面
                                    Mofang.onEvent((XunDianActivity) mContext, "change_Added_1_12_3");
                                    addShopToken = ADDSHOP_TAB_TYPE_HISTORY;
                                    Intent addlistintent = new Intent("101");
                                    addlistintent.putExtra("DefultTab", "list");
                                    // Sends a copy of the prepared intent, extras included.
                                    sendBroadcast(new Intent(addlistintent));
                                } else if (addShopToken == ADDSHOP_TAB_TYPE_HISTORY) {// 如果当前是已添加页 切换到添加页面
                                    Mofang.onEvent((XunDianActivity) mContext, "change_check_1_12_3_2");
                                    addShopToken = ADDSHOP_TAB_TYPE_CHECK;
                                    Intent checkintent = new Intent("101");
                                    checkintent.putExtra("DefultTab", "add");
                                    sendBroadcast(new Intent(checkintent));
                                }
                                // Refreshes icon and title so they match the token just set.
                                setChangeBtnImg();
                                break;
                        }
                    }
                });
            }
        });
        // The flag key joins the saved username and group number, so user "u1" in group "g2" reads
        // "DownloadSuccess.u1.g2".
        SharedPreferences sf = this.getSharedPreferences("silktalk_file_data", Context.MODE_PRIVATE);
        String username = sf.getString("username", "");
        String groupno = sf.getString("groupno", "");
        String key = "DownloadSuccess" + "." + username + "." + groupno;
        // Read once while the view is built and captured as final, so a flag written later takes
        // effect only after this activity is created again.
        final boolean isShowList = sf.getBoolean(key, false);
        mTabHost.setOnTabSelectionChanged(new TabWidget.OnTabSelectionChanged() {
            @Override
            public void onTabSelectionChanged(int tabIndex, boolean clicked) {
                // While the download flag is set, every tab selection is ignored and the current
                // tab stays.
                if (!DownloadActivity.isDownloadXundian) {
                    // Tabs 1 and 2 need a finished download; otherwise a toast asks for it and the
                    // tab does not change.
                    if (tabIndex == 1 || tabIndex == 2) {
                        if (!isShowList) {
                            Toast.makeText(XunDianActivity.this, R.string.fmcg_frist_download,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Relayouts the tab bar and switches tab; focus moves into the tab
                            // content only when the user clicked.
                            mTabHost.getTabWidget().forceLayout();
                            mTabHost.setCurrentTab(tabIndex);
                            if (clicked && mTabHost.getTabContent() != null) {
                                mTabHost.getTabContent().requestFocus(View.FOCUS_FORWARD);
                            }
                        }
                    } else {
                        // Tabs 0 and 3 switch with no download check.
                        mTabHost.getTabWidget().forceLayout();
                        mTabHost.setCurrentTab(tabIndex);
                        if (clicked && mTabHost.getTabContent() != null) {
                            mTabHost.getTabContent().requestFocus(View.FOCUS_FORWARD);
                        }
                    }
                }

            }
        });


    }

    /**
     * Picks the change-button icon from the theme code and the token: HISTORY shows the
     * addshop_info icon and CHECK the shopinfo_history icon. Codes without a case leave the icon
     * unchanged, but the title is still set below.
     */
    private void setChangeBtnImg() {
        int tags = setUIType(this);
        switch (tags) {
            case 0:
                if (addShopToken == ADDSHOP_TAB_TYPE_HISTORY) {
                    mBtnChange.setImageResource(R.drawable.fmcg_addshop_info_black);
                } else {
                    mBtnChange.setImageResource(R.drawable.fmcg_added_shopinfo_history_black);
                }
                break;
            case 2:
                if (addShopToken == ADDSHOP_TAB_TYPE_HISTORY) {
                    mBtnChange.setImageResource(R.drawable.fmcg_addshop_info_blue);
                } else {
                    mBtnChange.setImageResource(R.drawable.fmcg_added_shopinfo_history_blue);
                }
                break;
            case 1:
                if (addShopToken == ADDSHOP_TAB_TYPE_HISTORY) {
                    mBtnChange.setImageResource(R.drawable.fmcg_addshop_info_white);
                } else {
                    mBtnChange.setImageResource(R.drawable.fmcg_added_shopinfo_history_white);
                }
                break;
        }
        // On tab 2 the title comes from here rather than from mTabArrayStr[2].
        if (addShopToken == ADDSHOP_TAB_TYPE_HISTORY) {
            mTitleTxt.setText(R.string.fmcg_addedshop_label);
        } else {
            mTitleTxt.setText(R.string.fmcg_checkshop_seach_label);
        }
    }

    /**
     * Resets the title bar for the given tab, shows the change button only on tab 2 and the
     * drop-down arrow only on tab 3, and reports one event per selection.
     */
    private void initTabById(int id) {
        // Clears any highlight left on the title bar by the history popup.
        mRytTitle.setBackgroundResource(0);
        imgChangeType = (ImageView) findViewById(R.id.change_type);
        imgChangeType.setVisibility(View.GONE);
        switch (id) {
            case 0:// 拜访计划
                mTitleTxt.setText(mTabArrayStr[0]);
                mBtnChange.setVisibility(View.GONE);
                Mofang.onEvent((XunDianActivity) mContext, "store_plan");
                break;
            case 1:// 我的门店
                mTitleTxt.setText(mTabArrayStr[1]);

                mBtnChange.setVisibility(View.GONE);
                Mofang.onEvent((XunDianActivity) mContext, "my_store");
                break;
            case 2:// 添加门店
                mBtnChange.setVisibility(View.VISIBLE);
                imgChangeType.setVisibility(View.GONE);
                // Sets both icon and title text from addShopToken.
                setChangeBtnImg();
                Mofang.onEvent((XunDianActivity) mContext, "add_store");
                break;

            case 3:// 巡店历史
                mTitleTxt.setText(mTabArrayStr[3]);
                // Makes the title clickable; btnOnClickListener checks again that tab 3 is current
                // before opening the popup.
                mRytTitle.setOnClickListener(btnOnClickListener);
                imgChangeType.setVisibility(View.VISIBLE);
                mBtnChange.setVisibility(View.GONE);
                Mofang.onEvent((XunDianActivity) mContext, "history_1_12");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics library can time this screen.
        Mofang.onPause(this); // 界面结束调用
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener only if it still points to this instance's, so a newer
        // instance's listener survives.
        if (AddVisitListener == mOwnAddVisitListener) {
            AddVisitListener = null;
        }
        mOwnAddVisitListener = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies theme colours on every resume, so the title bar follows a theme change made
        // while this screen was in the background.
        Mofang.onResume(this, "巡店页面(1-12)"); // 要在window切换的地方
        // 如某界面需要持续记录，需要调用此方法

        RelativeLayout mTopRl = (RelativeLayout) findViewById(R.id.common_head);
        ImageView mChangeType = (ImageView) findViewById(R.id.change_type);

        int tags = setUIType(this);

        switch (tags) {
            // Codes 0 and 2 use white title text with the home_blue icon; code 1 uses black text
            // with the home_white icon. Other codes leave the bar unchanged.
            case 0:
                mTopRl.setBackgroundResource(R.drawable.top);
                mTitleTxt.setTextColor(getResources().getColor(R.color.white));
                mBtnHome.setBackgroundResource(R.drawable.ic_home_bg);
                mBtnHome.setImageResource(R.drawable.ico_home_blue);

                // 签到切换按钮
                mBtnChange.setBackgroundResource(R.drawable.ic_home_bg);
                // Same token-to-icon mapping as setChangeBtnImg, here for theme 0.
                mBtnChange.setImageResource(addShopToken == ADDSHOP_TAB_TYPE_HISTORY
                        ? R.drawable.fmcg_addshop_info_black : R.drawable.fmcg_added_shopinfo_history_black);

                mChangeType.setBackgroundResource(R.drawable.crm_xiala);

                break;
            case 2:
                mTopRl.setBackgroundResource(R.drawable.top_blue);
                mTitleTxt.setTextColor(getResources().getColor(R.color.white));
                mBtnHome.setBackgroundResource(R.drawable.ic_home_bg);
                mBtnHome.setImageResource(R.drawable.ico_home_blue);

                // 签到页面切换按钮
                mBtnChange.setBackgroundResource(R.drawable.ic_home_bg);
                mBtnChange.setImageResource(addShopToken == ADDSHOP_TAB_TYPE_HISTORY
                        ? R.drawable.fmcg_addshop_info_blue : R.drawable.fmcg_added_shopinfo_history_blue);

                mChangeType.setBackgroundResource(R.drawable.crm_xiala_blue);
                break;
            case 1:
                mTopRl.setBackgroundResource(R.drawable.top_white);
                mTitleTxt.setTextColor(getResources().getColor(R.color.black));
                mBtnHome.setBackgroundResource(R.drawable.ic_home_bg);
                mBtnHome.setImageResource(R.drawable.ico_home_white);

                // 签到页面切换按钮
                mBtnChange.setBackgroundResource(R.drawable.ic_home_bg);
                mBtnChange.setImageResource(addShopToken == ADDSHOP_TAB_TYPE_HISTORY
                        ? R.drawable.fmcg_addshop_info_white : R.drawable.fmcg_added_shopinfo_history_white);

                mChangeType.setBackgroundResource(R.drawable.crm_xiala);
                break;
        }
    }

    /**
     * Builds the launch intent for the tab at index and adds it with the icon pair for the current
     * theme: code 0 uses mArrayDrawable, 1 the white set, and 2 or 3 the blue set. Any other code
     * adds no tab.
     */
    private void loadTab(int index) {
        Intent intent = new Intent(this,
                VisitTabActivity.class);
        switch (index) {
            case 0:
                intent = new Intent(this, VisitTabActivity.class);
                break;
            case 1:
                intent = new Intent(this, MyStoreActivity.class);
                break;
            case 2:
                // The add-shop tab opens with DefultTab set to "findandcheck".
                intent = new Intent(this, AddShopInfoTabActivity.class);

                intent.putExtra("DefultTab", "findandcheck");
                break;
            case 3:

                intent = new Intent(this, XunDianHistoryActivity.class);

                break;
        }
        // The label is indexed by the same position as the icon rows.
        TabItem mTabItem = new TabItem(this, mTabHost, mTabArrayStr[index]);
        int tags = setUIType(this);
        switch (tags) {
            case 0:
                addTabSpec(mTabHost, mTabArrayStr[index], mArrayDrawable[index],
                        intent, mTabItem);
                break;
            case 2:
                addTabSpec(mTabHost, mTabArrayStr[index],
                        mAarray_DrawableBlue[index], intent, mTabItem);
                break;
            case 1:
                addTabSpec(mTabHost, mTabArrayStr[index],
                        mArrayDrawableWhite[index], intent, mTabItem);
                break;
            case 3:
                addTabSpec(mTabHost, mTabArrayStr[index],
                        mAarray_DrawableBlue[index], intent, mTabItem);
                break;
        }
    }

    /**
     * Shared by the home button and the title bar.
     */
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_btn:// 返回主页
                    // Home closes this screen only when no download is running.
                    if (!DownloadActivity.isDownloadXundian) {
                        finish();
                    }
                    break;
                case R.id.crm_title:
                    // The title opens the time-range popup only on tab 3, highlighting the title
                    // bar while the popup is shown.
                    if (mTabHost.getCurrentTab() == 3) {
                        v.setBackgroundResource(R.drawable.crm_title_bg);
                        showHistoryPopWindow();
                    }
                    break;
            }
        }
    };


    /**
     * 历史记录按时间筛选时弹出框
     */
    private void showHistoryPopWindow() {
        // 获取手机密度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shifts the popup left by 15 dp in pixels; at density 2.0 the offset is -30.
        int width = (int) (-15 * dm.density);
        showPopWindow(R.layout.fmcg_history_pop_selector, mRytTitle, width, 0, false);

        // The lookups below read vPopupWindow, so they must come after showPopWindow.
        LinearLayout last_week = (LinearLayout) vPopupWindow
                .findViewById(R.id.last_week);
        last_week.setOnClickListener(checkListener);
        last_week.setBackgroundResource(R.drawable.search_check);

        LinearLayout last_ten = (LinearLayout) vPopupWindow
                .findViewById(R.id.last_ten);
        last_ten.setOnClickListener(checkListener);
        last_ten.setBackgroundResource(R.drawable.search_check);

        LinearLayout last_month = (LinearLayout) vPopupWindow
                .findViewById(R.id.last_month);
        last_month.setOnClickListener(checkListener);
        last_month.setBackgroundResource(R.drawable.search_check);

        ImageView img_last_week = (ImageView) vPopupWindow
                .findViewById(R.id.iv_last_week);
        ImageView img_last_ten = (ImageView) vPopupWindow
                .findViewById(R.id.iv_last_ten);
        ImageView img_last_month = (ImageView) vPopupWindow
                .findViewById(R.id.iv_last_month);
        // All check marks are hidden first, and then only the last chosen range gets its row
        // greyed and its mark shown.
        img_last_week.setVisibility(View.GONE);
        img_last_ten.setVisibility(View.GONE);
        img_last_month.setVisibility(View.GONE);

        LinearLayout lastLyt = (LinearLayout) vPopupWindow
                .findViewById(mLastSearchId);
        if (lastLyt != null) {
            lastLyt.setBackgroundResource(R.color.gray);
            if (mLastSearchId == R.id.last_week) {
                img_last_week.setVisibility(View.VISIBLE);
            }
            if (mLastSearchId == R.id.last_ten) {
                img_last_ten.setVisibility(View.VISIBLE);
            }
            if (mLastSearchId == R.id.last_month) {
                img_last_month.setVisibility(View.VISIBLE);
            }
        } else {
            last_week.setBackgroundResource(R.color.gray);// 默认选中
            img_last_week.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View id of the range row last picked, used to mark it when the popup opens again.
     */
    private int mLastSearchId;// 上一次筛选
    /**
     * Handles a range pick: it sets QUERY_TIME_TYPE (1 last week, 2 last ten days, 3 last month)
     * before broadcasting "xundian_check_data_update" with cycle true, so the new type is already
     * set when the broadcast is sent.
     */
    View.OnClickListener checkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.last_week:
                    Mofang.onEvent((XunDianActivity) mContext, "last_week_1_12_4");
                    XunDianHistoryActivity.QUERY_TIME_TYPE = 1;
                    sendBroadcast(new Intent("xundian_check_data_update").putExtra("cycle", true));
                    break;
                case R.id.last_ten:
                    Mofang.onEvent((XunDianActivity) mContext, "last_10days_1_12_4");
                    XunDianHistoryActivity.QUERY_TIME_TYPE = 2;
                    sendBroadcast(new Intent("xundian_check_data_update").putExtra("cycle", true));
                    break;
                case R.id.last_month:
                    Mofang.onEvent((XunDianActivity) mContext, "last_Month_1_12_4");
                    XunDianHistoryActivity.QUERY_TIME_TYPE = 3;
                    sendBroadcast(new Intent("xundian_check_data_update").putExtra("cycle", true));
                    break;

            }

            // Saved for all clicks; then the popup closes 500 ms later so the pick stays visible
            // briefly.
            mLastSearchId = v.getId();
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Message 0 closes the popup if it is still open and clears the title highlight.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mPopupwindow.isShowing()) {
                        mPopupwindow.dismiss();
                        mRytTitle.setBackgroundResource(0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Clears the title highlight when the window regains focus; the null check covers focus
        // changes before initView has run.
        if (hasFocus && null != mRytTitle) {
            mRytTitle.setBackgroundResource(0);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity also clears the title highlight.
        if (null != mRytTitle) {
            mRytTitle.setBackgroundResource(0);
        }
        return super.onTouchEvent(event);
    }
}
