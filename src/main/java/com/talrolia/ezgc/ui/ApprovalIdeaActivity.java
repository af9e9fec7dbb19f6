/*
 * Shows the approval opinions for the engine's current pending item. onCreate builds the view and
 * starts InitCommentPersonList. That task reads the pending item off the UI thread and asks the
 * engine for opinions keyed by the selected index and the item's proInsId. Its onPostExecute
 * checks the shared Constants.STATE error code, then shows either a "no comments" hint or the
 * adapter's rows. onResume restyles the header each time the screen returns.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.ApprovalIdeaAdapter;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.PendingBiz;

import java.util.List;

/**
 * 查看审批意见
 */
public class ApprovalIdeaActivity extends BaseActivity implements AbsListView.OnScrollListener{
    /**
     * Holds the activity itself; it is used for the engine lookup, the adapter, toasts, and is
     * cast back to Activity to finish.
     */
    private Context mContext;
    
    private Button mBackBtn;
    private ListView mList;
    private TextView mTitle;

    
    protected int mType;
    protected int sum = 0;
    
    protected int start = 0;
    protected int end = 20;
    
    /**
     * Written by the background task and read in onPostExecute; it stays null when there is no
     * pending item.
     */
    private List<AuditOpi> mAudiOpis;

    /**
     * The engine's current pending item; its proInsId keys the opinion request.
     */
    private PendingBiz mPendingBiz;
    
    /** 列表主题名称列表 */
    private String [] title_array; 
    /**  标题名称*/
    private String mTitleName;
    
    /**
     * Kept so a second load is not started while one is still running.
     */
    private InitCommentPersonList mInitCommentPersonList;
    
    private ApprovalIdeaAdapter mApprovalIdeaAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initView because the adapter constructor and the engine lookup both need
        // it.
        mContext = this;
        mEngine = TalkEngine.getInstance(mContext);
        initView();
        
        //加载审批意见数据
        initData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        
        setUI(mContext); 
        
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.group_members_head);
        TextView titleText = (TextView) findViewById(R.id.add_sale_title);
        // setUIType picks the header theme. 0 is the default bar with white text, 1 is white with
        // black text, and 2 is blue with white text. Any other value leaves the inflated look.
        switch (setUIType()) {
        case 0:
            rl.setBackgroundResource(R.drawable.top);
            mBackBtn.setBackgroundResource(R.drawable.fanhui_btn);
            mBackBtn.setTextColor(getResources().getColor(R.color.white));
            titleText.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
            rl.setBackgroundResource(R.drawable.top_white);
            mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
            mBackBtn.setTextColor(getResources().getColor(R.color.black));
            titleText.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            rl.setBackgroundResource(R.drawable.top_blue);
            mBackBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
            mBackBtn.setTextColor(getResources().getColor(R.color.white));
            titleText.setTextColor(getResources().getColor(R.color.white));
            break;
        default:
            break;
        }
        
        titleText.setText(R.string.approval_idea_title_text);
    }
    
    /**
     * 初始化参数
     */
    private void initView() {
        // The layout must be set before any of the findViewById lookups below.
        setContentView(R.layout.approval_idea);
        
        mBackBtn = (Button) findViewById(R.id.group_members_back);
        mTitle = (TextView)findViewById(R.id.approval_idea_title);
        mList = (ListView)findViewById(R.id.approval_idea_list);
        // The adapter starts empty and is only filled after the task finishes.
        mApprovalIdeaAdapter = new ApprovalIdeaAdapter(mContext);
        mList.setAdapter(mApprovalIdeaAdapter);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // This is -1 when the caller gave no extra; it becomes the first argument of
        // getAuditOpinionList.
        mSelectId = getIntent().getIntExtra("selected_index", -1);
        title_array = getResources().getStringArray(R.array.taskMenu);
        mTitle.setText(getIntent().getStringExtra("selected_name"));
        
        initCommtentsPersonList();
        
        // 绑定事件
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
    }
    
    /**
     * 执行获取审批评论的数据异步线程
     */
    private void initCommtentsPersonList() {
        // Skips the start when a task is already running, so repeated calls do not stack requests.
        if (!isRunning(mInitCommentPersonList)) {
            mInitCommentPersonList = new InitCommentPersonList();
            mInitCommentPersonList.execute();
        }
    }
    
    /**
     * 加载审批意见数据线程
     *
     */
    private class InitCommentPersonList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showLoading(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; if there is no pending item, no request is made.
            mPendingBiz = mEngine.getPendingBiz();
            if (mPendingBiz != null) {
                mAudiOpis = mEngine.getAuditOpinionList(mSelectId,mPendingBiz.proInsId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            closeLoading();
            // On a recorded network or memory error, stop before touching the list; checkState has
            // already shown the toast.
            if (!checkState()) {
                return;
            }
            
            View hView = findViewById(R.id.hint_layout);
            
            // A null or empty result shows the hint and leaves the adapter unchanged.
            if (mAudiOpis == null || mAudiOpis.isEmpty()) {
                TextView mPromptText = (TextView) findViewById(R.id.tv_hint);
                mPromptText.setVisibility(View.VISIBLE);
                mPromptText.setText(R.string.currentlyNoComments);
                hView.setVisibility(View.VISIBLE);
                return;
            } else {
                hView.setVisibility(View.GONE);
            }
            
            // When there is no pending item, the engine's cause is toasted if it reported one;
            // otherwise the rows are shown and the paging footer is removed.
            if (mPendingBiz == null && mEngine.getCause() != null) {
                showToast(mEngine.getCause(), mContext);
            } else {
                mApprovalIdeaAdapter.setData(mAudiOpis);
                mApprovalIdeaAdapter.notifyDataSetChanged();
                mList.removeFooterView(mMoreLayout);
            }
        }
    }
    

    /**
     * The scroll callbacks do nothing on this screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    /**
     * Reads the global Constants.STATE. Codes 1000 and 2002–2004 toast a network-response error
     * and 1001 toasts a memory error, each with the code appended. Both paths reset STATE to -1 so
     * the same error is not reported again, and return false. For example, STATE 2003 gives the
     * toast "<net_response_error>2003", STATE becomes -1, and the method returns false.
     */
    protected boolean checkState() {
        boolean flag = true;
        
        switch (Constants.STATE) {
        case 1000:
        case 2002:
        case 2003:
        case 2004:
            flag = false;
            showToast(getResources().getString(
                    R.string.net_response_error)
                    + Constants.STATE, mContext);
            Constants.STATE = -1;
            break;
        case 1001:
            flag = false;
            showToast(getResources().getString(
                    R.string.memory_error)
                    + Constants.STATE, mContext);
            Constants.STATE = -1;
            break;
        default:
            break;
        }
        
        return flag;
    }
}
