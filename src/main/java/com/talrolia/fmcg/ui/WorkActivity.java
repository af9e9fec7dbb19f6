/*
 * Runs one store visit as a grid of eight tasks, starting with arrival, which yields the record id
 * that unlocks the other cells. Each cell opens a sub-screen for a result. The id it returns is
 * written into the shared VisitFlowInfo, saved, and reflected in the cell states. Finishing the
 * visit derives a finish time from the arrival time plus the time on site, then writes it to the
 * visit and flow tables. It either broadcasts an upload request to UploadingService or saves the
 * visit for later. Two receivers handle the upload outcome, and every outcome path returns to
 * XunDianActivity.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.NetUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.WorkGridViewAdapter;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.service.UploadingService;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the per-visit state in mRecordId, mFlowInfo and isUploading, and shares arrival clocks
 * across instances through the static mSystemClock map.
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Index i here is grid position i: 0 arrival, 1 shop info, 2 on-site check, 3 product, 4
     * promotion, 5 auction, 6 daily inspection, 7 summary. itemClick and the isSet array in
     * initItemView both rely on this order, and its length bounds the cell loop.
     */
    public static final int[] FMCG_WORK_ICONS = new int[] { R.drawable.fmcg_ic_shop_to, R.drawable.fmcg_ic_shop_info,
            R.drawable.fmcg_ic_work_check, R.drawable.fmcg_ic_product_manage, R.drawable.fmcg_ic_sales_promotion,
            R.drawable.fmcg_ic_auction_manage, R.drawable.fmcg_ic_dail_manage, R.drawable.fmcg_ic_summary };

    // 到店----拜访
    private static final int DO_ARRIVE_IN = 10;
    // 店铺信息
    private static final int DO_SHOP_INFO = 11;
    // 现场观察
    private static final int DO_VICID_CHECK = 12;
    // 促销管理
    private static final int DO_SALE_MANAGER = 13;
    // 巡视分店
    private static final int DO_TOUR = 14;
    // 竞品信息采集
    private static final int DO_AUCTION_MANAGE = 15;
    // 商品管理
    private static final int DO_PRODUCT_MANAGE = 16;
    // 日常巡检
    private static final int DO_DAIL_MANAGE = 17;

    private Button mBtnBack;
    /**
     * Stays invisible until the visit has both a record id and a saved summary comment id, set
     * either in initData or after the summary screen returns.
     */
    private Button mBtnFinish; // 完成拜访按钮
    private GridView mGridView;
    private WorkGridViewAdapter mAdapter;

    /**
     * Read from PARAM_CUSTOMER_ID and 0 when the extra is absent; used as the shop key in every
     * lookup and in the extras of each sub-screen.
     */
    private long mShopId;
    private FmcgDBUtils mFmcgDB;
    private FmcgEngine mFmcgEngine; // 引擎
    /**
     * The focus/summary dialog built in showDialog; the OK button dismisses it and sets the field
     * back to null.
     */
    private AlertDialog mDialog;

    /**
     * Set only in uploadData, before the table updates that write it into both tables.
     */
    private String mFinishTime; // 提交完成拜访日期
    /**
     * Replaced in initData by the stored row for the current record, or by a fresh instance when
     * none exists, so later code can call its getters without a null check.
     */
    private VisitFlowInfo mFlowInfo = new VisitFlowInfo(); // 流程信息
    /**
     * Extra keys shared with the sub-screens, both for sending ids to them and for reading the ids
     * they return.
     */
    public static final String PARAM_RECORD_ARRIVE_TIME = "param_record_arrive_time"; // 记录拜访时间参数
    public static final String PARAM_CUSTOMER_ID = "param_customer_id"; // 记录customerId
    public static final String PARAM_PLAN_ID = "param_plan_id"; // 计划ID
    public static final String PARAM_RECORD_ID = "param_record_id";
    /**
     * 0 when the visit is unplanned; uploadData then inserts a new visit row instead of updating
     * the planned one.
     */
    private long mPlanId; // 拜访计划ID
    /**
     * A value of 0 or less means the user has not arrived, which keeps every cell except arrival
     * disabled.
     */
    private long mRecordId; // 拜访ID
    public static final String PARAM_CUSTOMERCHECK_ID = "param_customercheck_id";
    public static final String PARAM_VICID_ID = "parma_vicid_id";
    public static final String PARAM_COMMENT_ID = "parma_commentId";
    public static final String PARAM_PORMOTIONS_ID = "parma_pormotions_Id";
    public static final String PARAM_PRODUCT_ID = "parma_product_Id";
    public static final String PARAM_AUCTION_ID = "parma_auction_Id";
    public static final String PARAM_DAIL_ID = "parma_dail_id";

    /**
     * Kept apart from mFlowInfo so it can be passed to the on-site check screen and updated from
     * its result.
     */
    private long mVicidId; // 现场观察ID
    // 到店时的开机时钟，以拜访ID为键
    public static HashMap<Long, Long> mSystemClock = new HashMap<Long, Long>();
    // 是否正在上传
    private boolean isUploading = false;

    /**
     * Receivers are registered first so no upload outcome is missed. initView must run before
     * initData, which changes the finish button's visibility, and showDialog needs the database
     * helper and shop id that initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Success or failure reports from the upload service, keyed by the same catalog name that
        // startUploadData sends.
        registerReceiver(mUploadRecordCataloge, new IntentFilter("record_catalogs"));
        // One receiver serves five outcome actions and tells them apart by the intent action
        // inside onReceive.
        registerReceiver(mHasRecordReceiver, new IntentFilter("have_tour"));
        registerReceiver(mHasRecordReceiver, new IntentFilter("system_error"));
        registerReceiver(mHasRecordReceiver, new IntentFilter("parmeter_error"));
        registerReceiver(mHasRecordReceiver, new IntentFilter("recordId_is_null"));
        registerReceiver(mHasRecordReceiver, new IntentFilter("isEnd"));
        initView();
        initData();
        showDialog();
    }

    /**
     * Grid cells exist only after layout, so their states are refreshed on focus; in onCreate,
     * getChildAt would still return null.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        initItemView();
    }

    private void initView()
    {
        setContentView(R.layout.fmcg_work);
        mBtnBack = (Button)findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mBtnFinish = (Button)findViewById(R.id.btn_finish);
        // Negative vertical padding lets the finish label fit inside the header button.
        mBtnFinish.setPadding(15, -5, 15, -5);
        mBtnFinish.setOnClickListener(this);
        mBtnFinish.setVisibility(View.INVISIBLE);
        mGridView = (GridView)findViewById(R.id.gv_work);
        mAdapter = new WorkGridViewAdapter(this, R.layout.fmcg_item_work, getResources()
                .getStringArray(R.array.fmcgWork), FMCG_WORK_ICONS);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(itemClick);
    }

    /**
     * mShopId and mPlanId must be read before getRecordId, which queries by both.
     */
    private void initData()
    {
        mFmcgEngine = FmcgEngine.getInstance(mContext);
        mFmcgDB = new FmcgDBUtils(this);
        mShopId = getIntent().getLongExtra(PARAM_CUSTOMER_ID, 0);
        mPlanId = getIntent().getLongExtra(PARAM_PLAN_ID, 0);
        if (mFmcgDB != null)
        {
            mRecordId = getRecordId(); // 获取当前拜访的ID

            // Loads the task ids saved for this record so a resumed visit shows its finished
            // cells; when the record id is 0 no row may match, which the null check covers.
            mFlowInfo = mFmcgDB.getVisitFlowInfoById(mRecordId, Constants.userId);
            if (mFlowInfo == null)
                mFlowInfo = new VisitFlowInfo();
            mVicidId = mFlowInfo.getVicidId();
            // Both conditions are needed: arrival has happened and the summary step has saved a
            // comment id.
            if (mRecordId > 0 && mFlowInfo.getCommentId() > 0)
            {
                mBtnFinish.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取拜访ID
     */
    @SuppressWarnings("null")
    private long getRecordId()
    {
        // Returns the first flow record for this plan, shop and user that has no visit-info row
        // yet, meaning a visit started but not finished. For example, with flow rows for records 5
        // and 8 where only 5 has visit info, it returns 8. A null list, an empty list or all rows
        // having visit info give 0.
        List<VisitFlowInfo> visitFlowList = mFmcgDB.getVisitFlowInfo(mPlanId, mShopId, Constants.userId);
        if (visitFlowList != null)
        {
            for (int i = 0; i < visitFlowList.size(); i++)
            {
                VisitFlowInfo info = visitFlowList.get(i);
                long recordId = info.getRecordId();
                VisitInfo visitInfo = mFmcgDB.selectVisitInfoById(recordId, mShopId, Constants.userId);
                if (visitInfo == null)
                {
                    return recordId;
                }
            }
        }
        else
        {
            return 0;
        }
        return 0;
    }

    /**
     * Paints every laid-out cell. It dims or enables cells by whether a record id exists, then
     * marks cells whose task id is set as done.
     */
    private void initItemView()
    {
        int length = FMCG_WORK_ICONS.length;
        Log.v("tag", "getmDailId:" + mFlowInfo.getmDailId());
        // Entry i matches grid position i. For example, record 12 with customerCheckId 3 and every
        // other id 0 marks only cells 0 and 1 done.
        boolean isSet[] = new boolean[] { mRecordId > 0, mFlowInfo.getCustomerCheckId() > 0, mFlowInfo.getVicidId() > 0, mFlowInfo.getmProductId()>0,//商品管理
                mFlowInfo.getPromotionId() > 0, mFlowInfo.getmAuctionId() > 0,mFlowInfo.getmDailId()>0,
                mFlowInfo.getCommentId() > 0 };
        boolean isEnable = (mRecordId > 0) ? true : false;
        for (int i = 0; i < length; i++)
        {
            // getChildAt indexes only cells that are currently laid out, so missing cells are
            // skipped rather than painted.
            View childView = mGridView.getChildAt(i);
            if (childView != null)
            {
                ImageView img = (ImageView)childView.findViewById(R.id.iv_item_img);
                View check = childView.findViewById(R.id.iv_item_check);
                final TextView tv = (TextView)childView.findViewById(R.id.tv_item_name);
                // The arrival icon is always selected because arrival is the one task available
                // before a record exists.
                if (i == 0)
                {
                    img.setSelected(true);
                }
                else
                {
                    img.setSelected(isEnable);
                }
                check.setSelected(isEnable);
                tv.setTextColor(getResources().getColor(isEnable ? R.color.fmcg_555555 : R.color.fmcg_bbbbbb));

                // Runs after the enabled or disabled colour is applied, so a finished task always
                // ends up with black text and the finish mark.
                if (isSet[i])
                {
                    tv.setTextColor(0xFF000000);
                    check.setBackgroundResource(R.drawable.ic_finish);
                }
            }
        }
    }

    /**
     * Asks before leaving; confirming only finishes this screen and saves nothing beyond what the
     * sub-screens already stored.
     */
    private void openOutDialog()
    {
        new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_levavedit).setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Click gates are checked in order. A running upload blocks every cell, arrival needs a
     * network connection, and every other cell needs a positive mRecordId. Each remaining position
     * then starts its sub-screen with the request code that onActivityResult uses to store the
     * returned id.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id)
        {
            if (isUploading)
            {
                showToast(R.string.fmcg_uploading,WorkActivity.this);
                return;
            } else
            {
                if (position == 0)
                {
                   // Checks the connection before starting ArriveInActivity; the other sub-screens
                   // have no such check here.
                   if(!HttpUtil.isNetWorkConnected(mContext)){
                       showToast(getResources().getString(R.string.offlint_toast), mContext);
                       return;
                   }

                    Intent intent = new Intent(mContext, ArriveInActivity.class);
                    intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                    intent.putExtra(PARAM_PLAN_ID, mPlanId);
                    intent.putExtra(PARAM_RECORD_ID, mRecordId);
                    startActivityForResult(intent, DO_ARRIVE_IN);
                    return;
                }
            }
            if (position != 0)
            {
                if (mRecordId <= 0) {
                    showToast(R.string.fmcg_undo_shopto,WorkActivity.this);
                    return;
                }
            }

            if (position == 1)
            {
                Intent intent = new Intent(WorkActivity.this, CheckShopInfoActivity.class);
                if (mFlowInfo != null)
                {
                    intent.putExtra(PARAM_CUSTOMERCHECK_ID, mFlowInfo.getCustomerCheckId());
                }
                intent.putExtra(PARAM_RECORD_ID, mRecordId);
                intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                startActivityForResult(intent, DO_SHOP_INFO);
            }
            else
            {
                if (position == 2)
                {
                    Intent intent = new Intent(WorkActivity.this, VividCheck2Activity.class);
                    intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                    intent.putExtra(PARAM_RECORD_ID, mRecordId);
                    if (mFlowInfo != null)
                    {
                        intent.putExtra(PARAM_VICID_ID, mVicidId);
                    }
                    // The on-site check opens only when check items exist for this record and
                    // shop; otherwise a toast explains that there is no data.
                    List<VividCheckItemInfo> list = mFmcgDB.getShowVividCheckItemInfo(mRecordId, mShopId);
                    if (CommonUtil.isEmpty((ArrayList<?>)list))
                    {
                        showToast(R.string.fmcg_nodata_vividcheck, mContext);
                    }
                    else
                    {
                        startActivityForResult(intent, DO_VICID_CHECK);
                    }
                }
                else
                {
                    if (position == 4)
                    {
                        Intent intent = new Intent(WorkActivity.this, SalesPromotionManagerListActivity.class);
                        intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                        intent.putExtra(PARAM_PLAN_ID, mPlanId);
                        intent.putExtra(PARAM_RECORD_ID, mRecordId);
                        startActivityForResult(intent, DO_SALE_MANAGER);
                    }
                    else
                    {
                        // The summary screen receives the plan id and the existing comment id, but
                        // not the record id.
                        if (position == 7)
                        {
                            Intent intent = new Intent(WorkActivity.this, TourActivity.class);
                            intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                            intent.putExtra(PARAM_PLAN_ID, mPlanId);
                            if (mFlowInfo != null)
                            {
                                intent.putExtra(PARAM_COMMENT_ID, mFlowInfo.getCommentId());
                            }
                            startActivityForResult(intent, DO_TOUR);
                        } else
                        {
                            if (position == 5)
                            {
                                Intent intent = new Intent(WorkActivity.this, AuctionListActivity.class);
                                intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                                intent.putExtra(PARAM_PLAN_ID, mPlanId);
                                intent.putExtra(PARAM_RECORD_ID, mRecordId);
                                intent.putExtra("DIYICIJINRU","DIYICI");
                                startActivityForResult(intent, DO_AUCTION_MANAGE);
                            }
                            else {
                                if (position == 3)
                                {
                                    Intent intent = new Intent(WorkActivity.this, ProductCargoActivity2.class);
                                    intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                                    intent.putExtra(PARAM_RECORD_ID, mRecordId);
                                    startActivityForResult(intent, DO_PRODUCT_MANAGE);
                                }
                                else {
                                    if (position == 6)
                                    {
                                        Intent intent = new Intent(WorkActivity.this, DailyInspectionActivity.class);
                                        intent.putExtra(PARAM_RECORD_ID, mRecordId);
                                        intent.putExtra(PARAM_CUSTOMER_ID, mShopId);
                                        startActivityForResult(intent, DO_DAIL_MANAGE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The "continue" choice on mobile data takes the same path as Wi-Fi: mark the record
     * uploading, then start the upload.
     */
    private DialogInterface.OnClickListener mUploadOnClick = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            uploadData(VisitFlowInfo.UPLOADING_STATE);
            startUploadData();
            dialog.dismiss();
        }
    };

    /**
     * The "save" choice marks the finished visit as not uploaded and leaves, so it can be uploaded
     * later.
     */
    private DialogInterface.OnClickListener mSaveOnClick = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            uploadData(VisitFlowInfo.UN_UPLOAD_STATE);
            dialog.dismiss();
            gotoXundianActivity();
        }
    };

    private DialogInterface.OnClickListener mDismissOnClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    };

    /**
     * isUploading is cleared for any report, but only a report for the current record closes the
     * loader and acts. A missing id_key reads as -1, which never equals a positive record id.
     */
    private BroadcastReceiver mUploadRecordCataloge = new BroadcastReceiver()
    {
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            if (intent != null)
            {
                isUploading = false;
                long recordId = intent.getLongExtra("id_key", -1);
                if (recordId == mRecordId)
                {// 当上传的时候记录
                    closeLoadingDialog();
                    boolean isSuccess = intent.getBooleanExtra("state_key", false);
                    if (isSuccess)
                    {
                        showToast(R.string.up_success, WorkActivity.this);
                        // The arrival clock is dropped only on success. After a failure it stays,
                        // so a retry still adds the time on site.
                        if (mSystemClock.containsKey(recordId))
                        {
                            mSystemClock.remove(recordId);
                        }
                    }
                    else
                    {
                        showToast(R.string.up_fail, WorkActivity.this);
                        // A failed upload is stored with state FAIL_UPLOAD_STATE and progress 0
                        // for this record.
                        UploadInfo uploadInfo = new UploadInfo();
                        uploadInfo.setRecordId(recordId);
                        uploadInfo.setProgress(0);
                        uploadInfo.setUploadState(VisitFlowInfo.FAIL_UPLOAD_STATE);
                        mFmcgDB.saveVisitFlowState(uploadInfo);
                    }
                    gotoXundianActivity();
                }
            }
        }
    };

    /**
     * Unlike the success receiver, this one does not compare the record id with mRecordId before
     * acting.
     */
    private BroadcastReceiver mHasRecordReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            isUploading = false;
            closeLoadingDialog();
            String action = intent.getAction();
            Log.v("tag", "action:" + action);
            long recordId = intent.getLongExtra("id_key", -1);
            // The server already has a matching visit, so the local data and images are deleted;
            // deleteUploadData also navigates away.
            if ("have_tour".equals(action))
            {// 存在一样的拜访数据
                showToast(R.string.fmcg_have_record_msg, WorkActivity.this, 1);
                deleteUploadData(recordId);
            }
            else
            {
                if ("system_error".equals(action))
                {
                    showToast(getString(R.string.system_error),WorkActivity.this);
                }
                else if ("parmeter_error".equals(action))
                {
                    showToast(getString(R.string.up_fail),WorkActivity.this);
                }
                else if ("recordId_is_null".equals(action))
                {
                    showToast(getString(R.string.up_fail),WorkActivity.this);
                }
                else if("isEnd".equals(action)){
                    showToast(R.string.is_end_visited,WorkActivity.this,1);
                    deleteUploadData(recordId);
                    return;
                }else
                {
                    showToast(getString(R.string.up_fail),WorkActivity.this);
                }
                // Each remaining error action reaches this point and is saved as a failed upload
                // before leaving.
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.setRecordId(recordId);
                uploadInfo.setProgress(0);
                uploadInfo.setUploadState(VisitFlowInfo.FAIL_UPLOAD_STATE);
                mFmcgDB.saveVisitFlowState(uploadInfo);
                gotoXundianActivity();
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // OK button inside the summary dialog inflated by showDialog.
        case R.id.btn_ok:
            if (mDialog != null)
            {
                mDialog.dismiss();
                mDialog = null;
            }
            break;
        case R.id.btn_back:
            openOutDialog();
            break;
        // On Wi-Fi the upload starts at once. On mobile data, dialog 1 offers continue, save or
        // cancel. With no connection, dialog 2 offers only save. A running upload blocks all
        // three.
        case R.id.btn_finish:
            if (isUploading)
            {
                showToast(R.string.fmcg_uploading, WorkActivity.this);
                return;
            }
            else
            {
                if (NetUtil.isNetConnected(WorkActivity.this))
                {// 网络可用
                    if (NetUtil.isWIFI(WorkActivity.this))
                    {// wifi
                        uploadData(VisitFlowInfo.UPLOADING_STATE);
                        startUploadData();
                    }
                    else
                    {// 移动网络
                        // showDialog with an id goes through onCreateDialog, which builds the
                        // dialog for that id.
                        showDialog(1);
                    }
                }
                else
                {// 无网络
                    showDialog(2);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * The header and background theme is chosen by setUIType, which returns 0, 1 or 2; any other
     * value keeps the layout defaults.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Mofang.onResume(this, "店面工作(1-12-1-1)");

        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_bg);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_head);
        TextView titleText = (TextView)findViewById(R.id.tv_title);
        switch (setUIType())
        {
        case 0:
            ll.setBackgroundResource(R.drawable.main_bg_white);
            rl.setBackgroundResource(R.drawable.top);

            mBtnBack.setBackgroundResource(R.drawable.fanhui_btn);
            mBtnBack.setTextColor(getResources().getColor(R.color.white));

            titleText.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
            ll.setBackgroundResource(R.drawable.main_bg_white);
            rl.setBackgroundResource(R.drawable.top_white);

            mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_white);
            mBtnBack.setTextColor(getResources().getColor(R.color.black));

            titleText.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            ll.setBackgroundResource(R.drawable.main_bg_blue);
            rl.setBackgroundResource(R.drawable.top_blue);

            mBtnBack.setBackgroundResource(R.drawable.fanhui_btn_blue);
            mBtnBack.setTextColor(getResources().getColor(R.color.white));

            titleText.setTextColor(getResources().getColor(R.color.white));
            break;

        default:
            break;
        }
    }

    /**
     * While uploading, back goes to XunDianActivity and still passes the key to the default
     * handling. Otherwise it shows the leave prompt and consumes the key by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (isUploading)
            {
                gotoXundianActivity();
            }
            else
            {
                openOutDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * unregisterReceiver removes every filter registered for a receiver, so a single call covers
     * all five registrations of mHasRecordReceiver.
     */
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mUploadRecordCataloge);
        unregisterReceiver(mHasRecordReceiver);
        closeLoadingDialog();
        super.onDestroy();
    }

    /**
     * Starts UploadingService only when its static flag shows it is not running. It then
     * broadcasts "upload_start" with the record id and the catalog name that this screen's
     * receiver listens on.
     */
    private void startUploadData()
    {
        if (!UploadingService.mIsStart)
        {
            Intent intent = new Intent();
            intent.setClass(this, UploadingService.class);
            startService(intent);
        }
        Intent uploadIntent = new Intent();
        uploadIntent.putExtra("id_key", mRecordId);
        uploadIntent.putExtra("cataloge_key", "record_catalogs");
        uploadIntent.setAction("upload_start");
        sendBroadcast(uploadIntent);
        // The loader is closed by either receiver or by onDestroy.
        showLoadingDialog(R.string.is_uploading, WorkActivity.this, null);
    }

    /**
     * Finishing here keeps this visit screen off the back stack once the user is sent back to the
     * list.
     */
    private void gotoXundianActivity()
    {
        Intent intent = new Intent(this, XunDianActivity.class);
        intent.putExtra("isUpload", false);
        startActivity(intent);
        finish();
    }

    /**
     * getFocusAndSummary returns two strings, focus at index 0 and summary at index 1. The dialog
     * appears when either is non-empty, and an empty one has its section hidden.
     */
    private void showDialog()
    {/* 显示跟进和汇总信息 */
        String[] message = mFmcgDB.getFocusAndSummary(mShopId);
        if (message != null)
        {
            int length1 = message[0].length();
            int length2 = message[1].length();
            if (length1 > 0 || length2 > 0)
            {// 至少有一条焦点或者汇总信息
                mDialog = new AlertDialog.Builder(this).create();
                LinearLayout root = (LinearLayout)getLayoutInflater().inflate(R.layout.fmcg_summary_dialog_layout, null);
                View btnOk = root.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(this);
                View llmessage1 = root.findViewById(R.id.ll_message1);
                View llmessage2 = root.findViewById(R.id.ll_message2);
                TextView tvmessage1 = (TextView)root.findViewById(R.id.tv_message1);
                TextView tvmessage2 = (TextView)root.findViewById(R.id.tv_message2);
                if (length1 <= 0)
                {
                    llmessage1.setVisibility(View.GONE);
                }
                else
                {
                    tvmessage1.setText(message[0]);
                }
                if (length2 <= 0)
                {
                    llmessage2.setVisibility(View.GONE);
                }
                else
                {
                    tvmessage2.setText(message[1]);
                }
                // setContentView comes after show() because an AlertDialog installs its own layout
                // when first shown, which would replace a view set earlier.
                mDialog.show();
                mDialog.setContentView(root);
                // Any key event, back included, closes the dialog and also finishes the activity;
                // returning false leaves the event unconsumed.
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        mDialog.dismiss();
                        finish();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Acts only on RESULT_OK with data. Each request code copies the returned id into mFlowInfo
     * and saves it, using -1 when the extra is missing. The cells are then repainted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK)
        {
            if (mFlowInfo == null)
            {
                mFlowInfo = new VisitFlowInfo();
            }
            switch (requestCode)
            {
            case DO_ARRIVE_IN: // 到店
                // The arrival screen supplies the record id; from here on every other cell is
                // enabled.
                mRecordId = data.getLongExtra(PARAM_RECORD_ID, -1);
                String time = data.getStringExtra(PARAM_RECORD_ARRIVE_TIME);
                // Stores the monotonic time since boot at arrival; uploadData subtracts it from
                // the current value to get the time spent on site.
                mSystemClock.put(mRecordId, SystemClock.elapsedRealtime());
                mFlowInfo.setRecordId(mRecordId);
                if (StringUtil.isEmpty(time))
                {
                    // Falls back to the current time when the arrival screen returns no time
                    // string.
                    time = DateUtil.getDateTime();
                }
                mFlowInfo.setUpdateTime(time);
                break;
            case DO_SHOP_INFO: // 店铺信息
                mFlowInfo.setCustomerCheckId(data.getLongExtra(PARAM_CUSTOMERCHECK_ID, -1));
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
            case DO_VICID_CHECK:// 现场观察
                mVicidId = data.getLongExtra(PARAM_VICID_ID, -1);
                mFlowInfo.setVicidId(mVicidId);
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
            case DO_SALE_MANAGER:// 促销管理
                mFlowInfo.setPromotionId(data.getLongExtra(PARAM_PORMOTIONS_ID, -1));
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
            case DO_TOUR: // 巡视分店
                if (mBtnFinish != null)
                {
                    mBtnFinish.setVisibility(View.VISIBLE);
                }
                // The summary screen returns its comment id as a string extra, which is parsed to
                // a long here.
                mFlowInfo.setCommentId(Long.valueOf(data.getStringExtra(PARAM_COMMENT_ID)));
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
            case DO_AUCTION_MANAGE: // 竞品信息采集
                mFlowInfo.setmAuctionId(data.getLongExtra(PARAM_AUCTION_ID, -1));
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
            case DO_PRODUCT_MANAGE: //商品管理
                mFlowInfo.setmProductId(data.getLongExtra(PARAM_PRODUCT_ID,-1));
                mFmcgDB.updateVistFlowData(mFlowInfo);
                break;
           case DO_DAIL_MANAGE:
                   mFlowInfo.setmDailId(data.getLongExtra(PARAM_DAIL_ID,-1));
                   mFmcgDB.updateVistFlowData(mFlowInfo);
               break;

                default:
               break;
            }
            initItemView();
        }
    }

    /**
     * Id 1 is the mobile-data choice, with continue, save and cancel. Id 2 is the offline notice,
     * with save only. Any other id yields a dialog with just the title.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_message_title);
        switch (id)
        {
        case 1:
            builder.setMessage(R.string.fmcg_upload_dialog_message);
            builder.setPositiveButton(R.string.fmcg_continue_btn, mUploadOnClick);
            builder.setNeutralButton(R.string.fmcg_save_btn, mSaveOnClick);
            builder.setNegativeButton(R.string.cancel_btn, mDismissOnClick);
            break;
        case 2:
            builder.setMessage(R.string.net_disconnected);
            builder.setNeutralButton(R.string.fmcg_save_btn, mSaveOnClick);
            break;
        default:
            break;
        }
        return builder.create();
    }

    /**
     * 更新拜访信息表的完成状态
     */
    private void updateVisitInfoTable()
    {
        // Builds "column=value" strings for updateTable, quoting only the text value. For shop 7,
        // plan 3 and record 12, the planned visit row gets excuse_flag DONE, the finish time and
        // record_id=12.
        String selection1 = "excuse_flag=" + (int) VisitInfo.DONE;
        String selection2 = "excuse_time='" + mFinishTime + "'";
        String selection3 = "record_id=" + mRecordId;
        String[] selections = new String[] { selection1, selection2, selection3 };

        String where1 = "shop_id=" + mShopId;
        String where2 = "plan_id=" + mPlanId;
        String where3 = "user_id=" + Constants.userId;
        String[] where = new String[] { where1, where2, where3 };
        mFmcgDB.updateTable("visitInfo_table", selections, where);
    }

    /**
     * 更新流程表的完成拜访状态
     * 
     * @param uploadState
     */
    private void updateVisitFlowState(int uploadState)
    {
        // Marks the flow row of this record complete, with the finish time and the upload state
        // chosen by the caller.
        String selection1 = "mIsComplete=" + VisitFlowInfo.COMPLETE_OK;
        String selection2 = "mUpdateTime='" + mFinishTime + "'";
        String selection3 = "mUploadState=" + uploadState;
        String[] selections = new String[] { selection1, selection2, selection3 };
        String where = "mRecordId=" + mRecordId;
        String[] wheres = new String[] { where };
        // 更新流程表
        mFmcgDB.updateTable("visitFlow_table", selections, wheres);
    }

    /**
     * Used for unplanned visits. It creates a visit row marked done and not uploaded, which
     * getRecordId's lookup by record id, shop and user can then find.
     */
    private void insertVisitInfo()
    {
        VisitInfo info = new VisitInfo();
        info.setUserId(Constants.userId);
        info.setCustomerId(mShopId);
        info.setExcuseFlag(VisitInfo.DONE);
        info.setFlowFlag(VisitInfo.UN_UPLOADED);
        info.setExecuteTime(mFinishTime);
        info.setRecordId(mRecordId);
        mFmcgDB.insertVisitInfo(info);
    }

    /**
     * 将数据准备上传
     * 
     * @param uploadState
     */
    private void uploadData(int uploadState)
    {
        // Set first so that grid clicks, the finish button and back handling treat the visit as
        // busy from here on.
        isUploading = true;
        // The finish time is the stored arrival time plus the time on site. For example, with a
        // clock snapshot of 1,000,000 ms and a current value of 3,700,000 ms, 2,700,000 ms (45
        // minutes) is added.
        long startTime = DateUtil.getTime(mFlowInfo.getUpdateTime(), "yyyy-MM-dd kk:mm:ss");
        // With no snapshot, as for a record found by getRecordId rather than arrived in this
        // process, the finish time equals the arrival time.
        if (mSystemClock.containsKey(mRecordId))
        {// 加上到店后经过的时间
            long recordClock = mSystemClock.get(mRecordId);
            long workTime = SystemClock.elapsedRealtime() - recordClock;
            // A difference of zero or less adds nothing, so the finish time never precedes the
            // arrival time.
            if (workTime > 0)
            {
                startTime = startTime + workTime;
            }
        }
        mFinishTime = DateUtil.millSecond2String(startTime);

        // A planned visit updates its existing row, while an unplanned one needs a new row.
        if (mPlanId > 0)
        {
            updateVisitInfoTable();// 更新visitInfo表
        }
        else
        {
            insertVisitInfo();
        }
        // Runs last, after mFinishTime and the visit row are written, and records the caller's
        // upload state.
        updateVisitFlowState(uploadState);
    }

    /**
     * 删除上传的数据
     * 
     * @param record_id
     */
    private void deleteUploadData(long record_id)
    {
        // Drops the arrival clock, then deletes the record's visit data and its images through the
        // engine. Any exception is ignored, and the finally block always returns to
        // XunDianActivity.
        try
        {
            if (mSystemClock.containsKey(record_id))
            {
                mSystemClock.remove(record_id);
            }
            mFmcgEngine.deleteUploadData(record_id, Constants.userId, VisitInfo.UNDO);
            mFmcgEngine.deleteUploadImage(record_id, null);
        }
        catch (Exception e)
        {
        }
        finally
        {
            gotoXundianActivity();
        }
    }
}
