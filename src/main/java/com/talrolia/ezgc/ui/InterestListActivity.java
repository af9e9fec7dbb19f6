/*
 * Lists places near the device that match a keyword, using the Baidu location client for the
 * position and MKSearch nearby POI search for the places, and opens SignInAddActivity for a chosen
 * place or a new one. The first location fix stores the coordinates in Constants.CURRENT_LAT and
 * CURRENT_LON and runs the first search; later fixes rerun it only after a move of more than 300.
 * Each result page becomes InterestInfo rows with a distance, appended to mInterestListInfo and
 * handed to the adapter and TalkEngine, and load-more derives the next page number from the row
 * count. The search box, clear button, pull-to-refresh and location listener all feed the same
 * nearby search, and each search started from the box or onCreate shows a loading dialog with a 20
 * s timeout. queryInterests, the refresh listener and the location listener skip the search while
 * mSearch is null, so results only arrive after initMapApi has created it.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.InterestListAdapter;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs either with its own header, when the intent's is_to_show_head_layout is true, or without it
 * inside a parent activity; that flag decides which activity shows the loading dialog and starts
 * SignInAddActivity, and so where the result is delivered.
 */
public class InterestListActivity extends Activity {

    /**
     * Request code used when this activity itself starts SignInAddActivity; a RESULT_OK for it
     * finishes this activity.
     */
    public static final int RESULT_ACTIVITY_VISIT_ADD = 1;    // 进入拜访添加页面
    /**
     * Request code used when the parent activity starts SignInAddActivity; that result goes to the
     * parent, and this activity's handler ignores the code.
     */
    public static final int RESULT_ACTIVITY_ADD = 2;    // 单独进入添加页面
    private static final String KEY_WORD = "公司"; // mapapi查询兴趣点关键字
    /**
     * Also the divisor that turns the loaded row count into the next page number.
     */
    private static final int NUM_IN_PAGE = 20; // 每页显示记录数
    /**
     * Radius passed to every poiSearchNearBy call in this class.
     */
    private static final int RANGE = 500; // 查询范围
    protected Context mContext;
    protected LinearLayout mAddLayout;
    protected View vPopupWindow;
    /**
     * Engine instance shared with other screens; it holds the map manager, the vcard hand-off flag
     * and the published result list.
     */
    protected TalkEngine mEngine;
    protected View mLoadingDialogContentView;
    protected PopupWindow mPopupwindow;
    protected ProgressDialog mProgressDialog;
    protected Dialog mLoadingDialog;
    /**
     * Name and address sent to the add-place page as prefill; the default keyword and a refresh
     * clear them, while a typed search sets only the name.
     */
    private String vcardCompanyName, vcardCompanyAddress;
    private EditText mEditText;
    private ImageView mClear_btn;
    private PullToRefreshListView mInterestListView;
    private InterestListAdapter mInterestListAdapter;
    /**
     * Rows of every page loaded for the current search, in page order; it is set to null or
     * cleared before a fresh search so the result handler starts over instead of appending.
     */
    private List<InterestInfo> mInterestListInfo;
    private Button mSearch_btn;
    private MKSearch mSearch = null;
    private LocationClient mLocClient;
    private MyLocationListenner mLocationListener = new MyLocationListenner();
    /**
     * Keyword of the current search; the location listener reuses it when it reruns the search for
     * a new position.
     */
    private String enterKeyword = "";
    /**
     * False until the first location fix after initMapApi; that fix always searches, and later
     * fixes search only after a large enough move.
     */
    private boolean isReLocation = false;
    /**
     * Copied from the intent in initData; true when this activity shows its own header and owns
     * its dialogs and child activities.
     */
    private boolean isToShowHeadflag;
    protected int mSelectId = -1;
    private RelativeLayout headLayout;
    private boolean isFromVcard = false;
    /**
     * Shared handler for the back, clear and search buttons.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn: {
                    finish();
                }
                break;
                case R.id.client_clear_btn: {
                    // If the box held text, setting it empty fires onTextChanged at once, which
                    // runs queryInterests with the default keyword before the two lines below run.
                    mEditText.setText("");
                    isPullRefresh = false;
                    // Dropping the reference lets notFindInterest inflate a new footer for the
                    // next result.
                    mAddLayout = null;
                }
                break;
                case R.id.search_btn: {
                    Mofang.onEvent(((InterestListActivity) mContext), "search(1-2-5)");
                    // An empty box is refused here; emptying the box already runs the default
                    // search through the text watcher.
                    if (StringUtil.isEmpty(mEditText.getText().toString())) {
                        Toast.makeText(mContext, getResources().getString(R.string.enter_interest_keyword), Toast.LENGTH_LONG).show();
                    } else {
                        isPullRefresh = false;
                        // A typed search also becomes the name prefill for the add-place page.
                        queryInterests(mEditText.getText().toString(), false);
                    }
                }
                break;
                default: {
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before initView sets the content view, so this call
        // comes first.
        setNoTitle();

        mContext = this;
        mEngine = TalkEngine.getInstance(mContext);
        // initView and initData run before the search setup because initData fills the list view
        // and may put a vcard name into the box.
        initView();
        initData();
        // Creates mSearch through initMapApi only when online; offline no search runs and
        // initHintView shows the offline hint instead.
        onRefreshListView();
        // The dialog appears only when online; the first search result closes it, or its 20 s
        // timer cancels it.
        showLoading(null);
        initHintView();
        // 查询位置
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 5000 ms, so the listener keeps being called while the client runs.
        option.setScanSpan(5000);
        option.disableCache(true);//禁止启用缓存定位
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * Offline, hides the list and shows the offline text and image in its place; online, it
     * changes nothing.
     */
    private void initHintView() {
        if (!HttpUtil.isNetWorkConnected(mContext)) {
            closeProgressDialog();
            mInterestListView.setVisibility(View.GONE);
            findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
            TextView tView = (TextView) findViewById(R.id.tv_hint);
            ImageView imageView = (ImageView) findViewById(R.id.im_hint);
            tView.setText(R.string.offline_hint);
            imageView.setBackgroundResource(R.drawable.icn_offline);
        }
    }

    /**
     * Binds the views and wires the buttons; the text watcher keeps enterKeyword equal to the box
     * text.
     */
    private void initView() {
        setContentView(R.layout.interest_list);
        mContext = this;
        headLayout = (RelativeLayout) findViewById(R.id.common_head);
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(click);
        mEditText = (EditText) findViewById(R.id.serach_edittext);
        mInterestListView = (PullToRefreshListView) findViewById(R.id.interest_list);
        mSearch_btn = (Button) findViewById(R.id.search_btn);
        mClear_btn = (ImageView) findViewById(R.id.client_clear_btn);
        mClear_btn.setOnClickListener(click);
        mSearch_btn.setOnClickListener(click);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enterKeyword follows every edit, so a later location-driven search uses the
                // typed text even if search was never pressed.
                enterKeyword = s.toString();
                if (enterKeyword.length() > 0) {
                    mClear_btn.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box clears the prefill and runs the default-keyword search; a
                    // non-empty edit only shows the clear button and does not search.
                    mClear_btn.setVisibility(View.GONE);
                    vcardCompanyName = "";// 查询关键字为默认的情况下将vcard companyName置空
                    vcardCompanyAddress = "";
                    queryInterests(KEY_WORD, true);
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
     * Prepares the list, its listeners, the starting keyword and any vcard prefill; it runs before
     * mSearch exists, so it only sets state that the first search will read.
     */
    private void initData() {
        isToShowHeadflag = getIntent().getBooleanExtra("is_to_show_head_layout", false);
        if (isToShowHeadflag)
            headLayout.setVisibility(View.VISIBLE);
        this.mInterestListInfo = new ArrayList<InterestInfo>();
        mInterestListAdapter = new InterestListAdapter(mContext);
        mInterestListView.setAdapter(mInterestListAdapter);
        mInterestListView.setOnItemClickListener(onItemClick);
        // Pull-to-refresh reruns the search from its first page; load-more asks for the next page
        // of the current search.
        mInterestListView.setOnRefreshListener(new MyOnRefreshListener());
        mInterestListView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {

            @Override
            public void OnLoadMore() {
                onLoadMoreListView();
            }
        });
        // One-shot hand-off through the engine: when set, the first vcard company name becomes the
        // keyword and the name prefill, and the flag is cleared below so later openings use the
        // default keyword.
        isFromVcard = mEngine.isFromCardForSignIn();
        if (isFromVcard) {
            enterKeyword = vcardCompanyName = mEngine.getVCardBean().getCompanyName().get(0);
            // The address prefill is taken only when the vcard has at least one address.
            if (mEngine.getVCardBean().getCompanyAddress().size() > 0)
                vcardCompanyAddress = mEngine.getVCardBean().getCompanyAddress().get(0);
            if (StringUtil.isEmpty(enterKeyword))
                enterKeyword = KEY_WORD;
            else
                mEditText.setText(enterKeyword);
            mEngine.setFromCardForSignIn(false);
        } else {
            enterKeyword = KEY_WORD;
            vcardCompanyName = "";// 查询关键字为默认的情况下将vcard companyName置空
            vcardCompanyAddress = "";
        }
    }

    /**
     * set no title
     */
    private void setNoTitle() {
        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * in map api search around interest
     */
    private void initMapApi() {
        // The map manager is held by the engine, so it is created and initialised once and later
        // calls only start it again.
        if (mEngine.getmBMapManager() == null) {
            mEngine.setmBMapManager(new BMapManager(getApplication()));
            mEngine.getmBMapManager().init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
        }
        mEngine.getmBMapManager().start();
        // Resetting the flag makes the next location fix run a search at once.
        isReLocation = false;
        // Page capacity is NUM_IN_PAGE, which the paging and last-page checks also use.
        MKSearch.setPoiPageCapacity(NUM_IN_PAGE);// 设置一页20条数据
        mSearch = new MKSearch();
        // Of the listener's callbacks only onGetPoiResult does work; the route, address, detail,
        // suggestion and bus callbacks are left empty.
        mSearch.init(mEngine.getmBMapManager(), new MKSearchListener() {

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
                // Closes the loading dialog on both outcomes, which also stops its 20 s timeout
                // from firing.
                closeLoadingDialog();
                // 错误号可参考MKEvent中的定义
                if (error != 0 || res == null) {
                    Toast.makeText(mContext, getResources().getString(R.string.none_interest), Toast.LENGTH_LONG).show();
                    // On failure the held footer is taken off and a new one added by
                    // notFindInterest, so the user can still add a place by hand.
                    mInterestListView.removeFooterView(mAddLayout);// 没有结果移除显示无结果的view
                    mAddLayout = null;
                    notFindInterest();// 显示无结果的view
                    mInterestListView.onLoadMoreComplete(true);
                    return;
                }
                System.out.println("onGetPoiResult 当前页个数： " + res.getCurrentNumPois() + " 页数：" + res.getNumPages() + " 总数：" + res.getNumPois() + " type：" + type + " 错误：" + error);
                ArrayList<MKPoiInfo> poiInfo = res.getAllPoi();
                // Distances are taken from the coordinates stored by the last location fix; both
                // Location objects are reused, and only destLocation changes per POI.
                Location curLocation = new Location("network");
                Location destLocation = new Location("network");
                curLocation.setLatitude(Constants.CURRENT_LAT);
                curLocation.setLongitude(Constants.CURRENT_LON);
                List<InterestInfo> tmpList = new ArrayList<InterestInfo>();
                if (poiInfo != null && poiInfo.size() > 0) {
                    for (int i = 0; i < poiInfo.size(); i++) {
                        InterestInfo tmpInterestInfo = new InterestInfo();
                        tmpInterestInfo.setName(poiInfo.get(i).name);
                        tmpInterestInfo.setAddress(poiInfo.get(i).address);
                        // The POI point is stored as E6 integers and converted with
                        // StringUtil.dealIntegerToDouble before the distance is taken; distanceTo
                        // returns metres, which StringUtil.getIntDistance turns into the stored
                        // distance string.
                        tmpInterestInfo.setLatWD(poiInfo.get(i).pt.getLatitudeE6());
                        tmpInterestInfo.setLonJD(poiInfo.get(i).pt.getLongitudeE6());
                        // 计算距离
                        destLocation.setLatitude(StringUtil.dealIntegerToDouble(tmpInterestInfo.getLatWD()));
                        destLocation.setLongitude(StringUtil.dealIntegerToDouble(tmpInterestInfo.getLonJD()));
                        String distance = StringUtil.getIntDistance(curLocation.distanceTo(destLocation));
                        tmpInterestInfo.setDistance(distance);
                        System.out.println("name=" + tmpInterestInfo.getName() + "address=" + tmpInterestInfo.getAddress() + "lat="
                                + tmpInterestInfo.getLatWD() + "lon=" + tmpInterestInfo.getLonJD() + "distance=" + tmpInterestInfo.getDistance());
                        tmpList.add(tmpInterestInfo);
                    }
                }
                // The first search, a refresh and onRefreshListView leave the list null, so their
                // page starts a new list; a load-more page is appended to the rows already held.
                if (mInterestListInfo == null) {
                    mInterestListInfo = new ArrayList<InterestInfo>();
                }
                mInterestListInfo.addAll(tmpList);
                // Publishes the accumulated rows to the engine and the adapter, then redraws the
                // list and closes the refresh and load-more states.
                mEngine.setmInterestInfoList(mInterestListInfo);
                mInterestListAdapter.setData(mInterestListInfo);
                mInterestListAdapter.notifyDataSetChanged();
                mInterestListView.onRefreshComplete();
                mInterestListView.onLoadMoreComplete(false);
                // A page of fewer than 20 results counts as the last page: load-more is removed and
                // the add-place footer is offered. A full page of 20 keeps load-more.
                if (poiInfo == null || poiInfo.size() < NUM_IN_PAGE) {
                    mInterestListView.removeFooterView();
                    // notFindInterest adds a footer only when none is held, so a short page after
                    // a failed one does not add a second copy.
                    notFindInterest(); // 全搜索得结果显示无搜索内容的view
                } else {
                    mInterestListView.addFooterView();
                }
                // isPullRefresh is set only by pull-to-refresh and cleared by the search and clear buttons,
                // so this toast follows refreshes only.
                if (isPullRefresh) {
                    Toast.makeText(mContext, getResources().getString(R.string.pull_to_refresh_success), 3).show();
                }
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int arg1) {
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {
            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }
        });
    }

    // listView选项点击事件
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            // Row positions are shifted down by one before being sent, so position 1 goes out as
            // selected_index 0.
            Mofang.onEvent(((InterestListActivity) mContext), "list(1-2-5)");
            Intent intent = new Intent(mContext, SignInAddActivity.class);
            intent.putExtra("selected_index", position - 1);
            intent.putExtra("is_to_show_head_layout", isToShowHeadflag);
            // With its own header this activity starts the add page and receives its result;
            // otherwise the parent starts it with the other request code.
            if (isToShowHeadflag)
                startActivityForResult(intent, RESULT_ACTIVITY_VISIT_ADD);
            else
                getParent().startActivityForResult(intent, RESULT_ACTIVITY_ADD);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the location client and the engine's map manager; the manager stays in the engine,
        // so a later initMapApi only starts it again.
        if (mLocClient != null)
            mLocClient.stop();
        if (mEngine.getmBMapManager() != null) {
            mEngine.getmBMapManager().stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The location client is stopped on every pause. onResume mirrors this.
        if (mEngine.getmBMapManager() != null) {
            mEngine.getmBMapManager().stop();
        }
        if (mLocClient != null)
            mLocClient.stop();
        // A dialog left open at pause is dismissed here, so its timeout toast will not appear.
        closeLoadingDialog();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "签到(1-2-5)");
        // Restarts what onPause stopped; the map manager is started only when the engine holds
        // one.
        if (mEngine.getmBMapManager() != null) {
            mEngine.getmBMapManager().start();
        }
        if (mLocClient != null)
            mLocClient.start();
        PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
        preferences.openXML(Constants.markId, "config");
        TextView mTextView = (TextView) findViewById(R.id.listType);
        Button back = (Button) findViewById(R.id.back_btn);
        // The header theme is read on each resume, so a change made elsewhere shows on return: 0
        // gives the top drawable with white text, 1 the white top with black text, 2 the blue top
        // with white text, and any other value keeps the layout's look.
        long mysetUI = preferences.getLong("setUI_id", Constants.SETUITYPEID);
        switch ((int) mysetUI) {
            case 0:
                headLayout.setBackgroundResource(R.drawable.top);
                back.setBackgroundResource(R.drawable.fanhui_btn);
                back.setTextColor(getResources().getColor(R.color.white));
                mTextView.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                headLayout.setBackgroundResource(R.drawable.top_white);
                back.setBackgroundResource(R.drawable.fanhui_btn_white);
                back.setTextColor(getResources().getColor(R.color.black));
                mTextView.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                headLayout.setBackgroundResource(R.drawable.top_blue);
                back.setBackgroundResource(R.drawable.fanhui_btn_blue);
                back.setTextColor(getResources().getColor(R.color.white));
                mTextView.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * Online only: nulls the list so the first result starts a new one, then sets up the map
     * manager and the search object.
     */
    private void onRefreshListView() {
        if (HttpUtil.isNetWorkConnected(mContext)) {
            mInterestListInfo = null;
            initMapApi();
        }
    }

    /**
     * The next page number is the loaded row count divided by NUM_IN_PAGE, plus one: with 40 rows
     * loaded, 40 / 20 + 1 requests page 3. The manager is started first because onPause stops it.
     */
    private void onLoadMoreListView() {
        if (HttpUtil.isNetWorkConnected(mContext)) {
            mEngine.getmBMapManager().start();
            mSearch.goToPoiPage(mInterestListInfo.size() / NUM_IN_PAGE + 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 网络请求
    private void showLoading(AsyncTask<?, ?, ?> task) {
        // 是否有网络连接
        if (HttpUtil.isNetWorkConnected(mContext)) {
            // Without its own header the dialog is created with the parent activity as context;
            // with the header, this activity is used.
            if (isToShowHeadflag)
                showLoadingDialog(com.talrolia.ezgc.R.string.loading, this, task);
            else
                showLoadingDialog(com.talrolia.ezgc.R.string.loading, getParent(), task);
        }
    }


    /**
     * 显示无兴趣的view
     */
    private void notFindInterest() {
        // Inflates and adds the add-place footer only while none is held; its click opens the add
        // page with the prefill current at click time.
        if (mAddLayout == null) {
            mAddLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.interest_add_position, null);
            RelativeLayout clickLayout = (RelativeLayout) mAddLayout.findViewById(R.id.add_place);
            clickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toAddInterest();
                }
            });
            mInterestListView.addFooterView(mAddLayout);
        }
    }

    /**
     * Read by onGetPoiResult; it starts false, so results before any pull-to-refresh show no
     * refresh toast.
     */
    private boolean isPullRefresh = false;

    /**
     * 查询地址
     */
    private void queryInterests(String s, boolean isDefault) {
        // The add-place footer is removed only when it is both found in the list and still
        // referenced, then dropped so the result can add a new one.
        RelativeLayout addLayout = (RelativeLayout) mInterestListView
                .findViewById(R.id.add_place);
        if (CommonUtil.isNotEmpty(addLayout) && mAddLayout != null) {
            mInterestListView.removeFooterView(mAddLayout);
            mAddLayout = null;
        }
        // A default search clears the name prefill and a typed one uses the keyword; the address
        // prefill is not touched here.
        if (isDefault)
            vcardCompanyName = "";// 查询关键字为默认的情况下将vcard companyName置空
        else
            vcardCompanyName = s;
        showLoading(null);
        // Clearing, rather than nulling, keeps the same list object, which the result handler then
        // appends the new page to.
        if (CommonUtil.isNotEmpty(mInterestListInfo)) {
            mInterestListInfo.clear();
        }
        enterKeyword = s;
        // The stored coordinates are turned into GeoPoint's integer form with
        // StringUtil.dealDouble at 6 digits and Integer.parseInt.
        GeoPoint geoPoint = new GeoPoint(Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LAT, 6)), Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LON, 6)));
        if (mSearch != null) {
            mSearch.poiSearchNearBy(enterKeyword, geoPoint, RANGE);
        }
    }

    /**
     * 点击后添加地址矩形框的view
     */
    private void toAddInterest() {
        // Sends the name and address prefill; both are empty after the default keyword, a refresh
        // or the clear button, and the name is the keyword after a typed search.
        Mofang.onResume(this, "新增地址页面(1-2-5-3)");
        Mofang.onEvent(this, "add_place(1-2-5)");
        Intent intent = new Intent(mContext, SignInAddActivity.class);
        intent.putExtra("is_to_add_interest", true);
        intent.putExtra("add_interest_name", vcardCompanyName);
        intent.putExtra("add_interest_address", vcardCompanyAddress);
        intent.putExtra("is_to_show_head_layout", isToShowHeadflag);
        if (isToShowHeadflag)
            startActivityForResult(intent, RESULT_ACTIVITY_VISIT_ADD);
        else
            getParent().startActivityForResult(intent, RESULT_ACTIVITY_ADD);
    }

    public void showLoadingDialog(int messageId, Context context, AsyncTask<?, ?, ?> task) {
        this.getLoadingDialog(messageId, context, task).show();
    }

    public Dialog getLoadingDialog(int messageId, Context context, AsyncTask<?, ?, ?> task) {
        return this.getLoadingDialog(getString(messageId), context, task);
    }

    /**
     * Each call builds a new dialog and replaces mLoadingDialog; the caller decides when to show
     * it.
     */
    public Dialog getLoadingDialog(String message, final Context context, AsyncTask<?, ?, ?> task) {
        mLoadingDialogContentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        ImageView loading_anim = (ImageView) mLoadingDialogContentView.findViewById(R.id.loading_anim);
        loading_anim.setBackgroundResource(R.anim.anim_loading);
        AnimationDrawable anim = (AnimationDrawable) loading_anim.getBackground();
        // The frame animation is started from the first pre-draw, once the image is about to be
        // drawn, not while the dialog is still being built.
        loading_anim.getViewTreeObserver().addOnPreDrawListener(new LoadingDialogAnimImgPreDrawListener(anim));
        TextView msg = (TextView) mLoadingDialogContentView.findViewById(R.id.loading_dialog_msg);
        msg.setText(message);
        mLoadingDialog = new Dialog(context, R.style.loading_trans);
        // A cancel, from the back key or the timeout, dismisses the dialog and stops the task if
        // one is running.
        mLoadingDialog.setOnCancelListener(new LoadingDialogCancelListener(task, true));
        mLoadingDialog.setContentView(mLoadingDialogContentView);
        mLoadingDialog.getWindow().getAttributes().windowAnimations = R.style.loading_dialog_animation;
        Handler handler = new Handler();
        // If no result has dismissed the dialog within 20 s, it is cancelled and the user is told
        // to retry. closeLoadingDialog dismisses it, so the timer then does nothing.
        final Dialog dialog = mLoadingDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    Toast.makeText(context, R.string.toast_position_try_later, Toast.LENGTH_SHORT).show();
                }
            }
        }, 20000);// 若20秒钟后仍未完成位置请求,则提示稍后重试
        return mLoadingDialog;
    }

    public void showProgressDialog(int messageId, Context context, AsyncTask<?, ?, ?> task, boolean isDismiss) {
        this.getProgressDialog(messageId, context, task, isDismiss).show();
    }

    public ProgressDialog getProgressDialog(int messageId, Context context, AsyncTask<?, ?, ?> task, boolean isDismiss) {
        return this.getProgressDialog(this.getString(messageId), context, task, isDismiss);
    }

    /**
     * Builds an indeterminate dialog; isDismiss both allows cancelling with back and lets the
     * cancel listener stop the task.
     */
    public ProgressDialog getProgressDialog(String message, Context context, AsyncTask<?, ?, ?> task, boolean isDismiss) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(isDismiss);
        progressDialog.setOnCancelListener(new LoadingDialogCancelListener(task, isDismiss));
        // Stored so closeProgressDialog can find it; the caller shows it.
        mProgressDialog = progressDialog;
        return mProgressDialog;
    }

    public void closeProgressDialog() {
        // Any exception while dismissing is dropped, and the field is cleared only after a showing
        // dialog was dismissed.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Once its dialog is dismissed, the 20 s timeout of that dialog does nothing.
     */
    public void closeLoadingDialog() {
        // The field is cleared only when a showing dialog was dismissed; a dialog that was never
        // shown stays referenced.
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancel handler shared by both dialog kinds; with isDismiss false a cancel leaves the dialog
     * and the task alone.
     */
    class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {
        AsyncTask<?, ?, ?> task;
        boolean isDismiss = true;

        LoadingDialogCancelListener(AsyncTask<?, ?, ?> task, boolean isDismiss) {
            this.task = task;
            this.isDismiss = isDismiss;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (isDismiss) {
                dialog.dismiss();
                // Only a RUNNING task is cancelled; a pending or finished one is left as is, and
                // cancel(true) may interrupt its thread.
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    try {
                        task.cancel(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // 首次绘制时启动加载动画
    class LoadingDialogAnimImgPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        AnimationDrawable animDrawable;
        boolean isFirstDraw = true;

        LoadingDialogAnimImgPreDrawListener(AnimationDrawable animDrawable) {
            this.animDrawable = animDrawable;
        }

        @Override
        public boolean onPreDraw() {
            // Starts the animation only on the first pre-draw; returning true lets every draw go
            // ahead.
            if (isFirstDraw && animDrawable != null) {
                animDrawable.start();
                isFirstDraw = false;
            }
            return true;
        }
    }

    private class MyOnRefreshListener implements
            PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            Log.v("tag", "上啦刷新");
            isPullRefresh = true;
            // The refresh header is closed at once with the update time, before the search has
            // answered.
            mInterestListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
            // Nulling the list makes the result handler start a new one, so the refreshed page
            // replaces the rows instead of being appended.
            mInterestListInfo = null;

            // Refresh searches the typed text when there is any, else the default keyword, and
            // clears both prefill values.
            if (mEditText.getText().toString().length() > 0)
                enterKeyword = mEditText.getText().toString();
            else
                enterKeyword = KEY_WORD;
            vcardCompanyName = "";// 刷新时将vcard companyName置空
            vcardCompanyAddress = "";
            GeoPoint geoPoint = new GeoPoint(Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LAT, 6)), Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LON, 6)));
            if (mSearch != null) {
                mSearch.poiSearchNearBy(enterKeyword, geoPoint, RANGE);
            }
        }
    }

    // 事件监听，用来处理授权验证错误
    public class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Only code 300 is acted on, with the key error toast; other permission codes and
            // network states are ignored.
            if (iError == 300) {
                // 授权Key错误：
                Toast.makeText(mContext, mContext.getResources().getString(R.string.baidu_key_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix only shows an error toast; with the 5000 ms scan span the next fix tries
            // again.
            if (location == null) {
                Toast.makeText(mContext, getResources().getString(R.string.get_location_error), Toast.LENGTH_LONG).show();
                return;
            }
            // The first fix since initMapApi always stores the position and searches with the
            // current keyword, without showing the loading dialog.
            if (!isReLocation) {
                String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f", location.getLongitude(), location.getLatitude());
                System.out.println(strLog);
                Constants.CURRENT_LAT = location.getLatitude();
                Constants.CURRENT_LON = location.getLongitude();
                GeoPoint geoPoint = new GeoPoint(Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LAT, 6)), Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LON, 6)));
                if (mSearch != null) {
                    mSearch.poiSearchNearBy(enterKeyword, geoPoint, RANGE);
                }
                isReLocation = true;
            } else {
                String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f", location.getLongitude(), location.getLatitude());
                System.out.println(strLog);
                // Later fixes are compared with the stored position: a distance of 250 from
                // StringUtil.getDistanceDouble does nothing, while 350 stores the new position and
                // searches again into a new empty list, so the new page replaces the old rows.
                double distance = StringUtil.getDistanceDouble(Constants.CURRENT_LAT, Constants.CURRENT_LON, location.getLatitude(), location.getLongitude());
                if (distance > 300) {
                    mInterestListInfo = new ArrayList<InterestInfo>();
                    Constants.CURRENT_LAT = location.getLatitude();
                    Constants.CURRENT_LON = location.getLongitude();
                    GeoPoint geoPoint = new GeoPoint(Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LAT, 6)), Integer.parseInt(StringUtil.dealDouble(Constants.CURRENT_LON, 6)));
                    if (mSearch != null) {
                        mSearch.poiSearchNearBy(enterKeyword, geoPoint, RANGE);
                    }

                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the add page this activity started closes it; RESULT_ACTIVITY_ADD
        // and any other code are ignored.
        switch (requestCode) {
            case RESULT_ACTIVITY_VISIT_ADD:
                if (resultCode == RESULT_OK)
                    finish();
                break;
            case RESULT_ACTIVITY_ADD:
                break;
            default:
                break;
        }
    }
}
