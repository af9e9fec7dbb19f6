/*
 * Shows a read-only detail page for either a sent document or a workflow item, chosen by the int
 * extra PARAM_FROM in the launching intent. initData starts one of two AsyncTasks that fetch the
 * record through TalkEngine into mDoc or mWorkFlow while a progress dialog is shown. When the task
 * finishes, loadView appends labelled rows to mContentLinearLayout and makes it visible. That
 * layout's visibility doubles as the loaded flag: onPause cancels running tasks, and onResume
 * starts loading again whenever the layout is still hidden. For workflows the title-bar function
 * button is turned into a link to the comment screen.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.FlowViewInfo;

/**
 * 发文详细、工作流详细
 *
 */
public class OAFormDetailActivity extends BaseActivity implements AbsListView.OnScrollListener{

	/**
	 * Starts GONE in initView and is shown only by loadView, so onResume reads its visibility to
	 * tell whether the content has been loaded.
	 */
	private LinearLayout mContentLinearLayout; // 详细页面视图

	private DocViewTask mDocViewTask; // 任务
	private WorkFlowViewTask mWorkFlowViewTask;
	/**
	 * Item id from the "item_id" extra, default -1; it is written by whichever task runs, on its
	 * background thread, and is later passed to the workflow comment screen.
	 */
	private int mId; 

	public static final String PARAM_FROM = "param_from"; // 来源标识
	public static final int FROM_DOC_LIST = 16; // 发文列表
	public static final int FROM_WORK_FLOW_LIST = 17; // 工作流列表
	/**
	 * Stays -1, and no task is started, when the intent carries neither FROM_DOC_LIST nor
	 * FROM_WORK_FLOW_LIST; the page then shows only its title bar.
	 */
	private int mFormType = -1; // 对应上面两个标识，初始化设置为-1

	private DocInfo mDoc; // 发文
	private FlowViewInfo mWorkFlow;
	private String[] mMenu; // 详细列表数组 -- 存储string字符串数组 -- 可以作为标题字段使用

	private TextView mTitleText; // 标题
	private Button mBack_btn, mFunc_btn; // 返回、功能

	// 返回按钮事件监听
	View.OnClickListener click = new View.OnClickListener(){

		// Only the back button is handled here; mFunc_btn is attached too but does nothing until
		// viewWorkFlow gives it its own listener.
		@Override
		public void onClick(View v) {

			if(v == mBack_btn){
				finish();
			}
		}

	};


	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		mContext = this;
		mEngine = TalkEngine.getInstance(mContext);
		// initData runs before setContentView, but the views it needs are touched only in
		// onPostExecute, which runs on the main thread after onCreate has returned.
		initData(); // 获取传来的标识，根据标识调用不同方法
		initView();  // 初始化视图
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelTask();  // 取消线程任务
		closeProgressDialog();
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// 内容尚未加载（如加载在暂停时被取消），重新启动线程任务
		if(mContentLinearLayout.getVisibility() != View.VISIBLE){
			initData();
		}
		//根据界面风格设置界面
		setUI(mContext);
		// Style 0 uses white title text on the default button, 1 black text on the white button, 2
		// white text on the blue button; any other value leaves the views as laid out.
		switch(setUIType()){
		case 0:
			mTitleText.setTextColor(getResources().getColor(R.color.white));
			mFunc_btn.setBackgroundResource(R.drawable.title_btn);
			mFunc_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mTitleText.setTextColor(getResources().getColor(R.color.black));
			mFunc_btn.setBackgroundResource(R.drawable.title_btn_white);
			mFunc_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitleText.setTextColor(getResources().getColor(R.color.white));
			mFunc_btn.setBackgroundResource(R.drawable.title_btn_blue);
			mFunc_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	
	/**
	 * 初始化页面视图
	 */
	private void initView(){

		setContentView(R.layout.oa_form_detail);

		//详细内容布局，加载完成前隐藏
		mContentLinearLayout = (LinearLayout)findViewById(R.id.common_content);
		mContentLinearLayout.setVisibility(View.GONE);

		//返回按钮
		mBack_btn = (Button)findViewById(R.id.btn_return);
		mBack_btn.setOnClickListener(click);
		//功能按钮，在工作流详细中显示
		mFunc_btn = (Button)findViewById(R.id.btn_add);
		mFunc_btn.setOnClickListener(click);
		// 标题，显示包含表单类型的名字
		mTitleText = (TextView)findViewById(R.id.tv_title);
		mTitleText.setText(getIntent().getStringExtra("selected_name"));

	}

	/**
	 * 由List跳转进来，获取传来的标识
	 */
	private void initData(){

		mFormType = getIntent().getIntExtra(PARAM_FROM, -1);
		// 启动线程任务
		switch(mFormType){

		case FROM_DOC_LIST:
			getDoc();
			break;
		case FROM_WORK_FLOW_LIST:
			getWorkFlow();
			break;
		}

	}

	/**
	 * 取消线程任务，如果任务为正在运行，则将执行话的任务取消
	 */
	public void cancelTask(){

		// Only a RUNNING task is cancelled and dropped; a cancelled task skips onPostExecute, so
		// the content stays hidden and the next onResume loads again.
		if(mDocViewTask != null && mDocViewTask.getStatus() == AsyncTask.Status.RUNNING){
			mDocViewTask.cancel(true);
			mDocViewTask = null;
		}

		if(mWorkFlowViewTask != null && mWorkFlowViewTask.getStatus() == AsyncTask.Status.RUNNING){
			mWorkFlowViewTask.cancel(true);
			mWorkFlowViewTask = null;
		}


	}

	/**
	 * 启动获取发文详细信息
	 */
	private void getDoc(){

		// A new task object is created each time because an AsyncTask instance can be executed
		// only once.
		if(!isRunning(mDocViewTask) && (mDocViewTask == null || mDocViewTask.getStatus() != AsyncTask.Status.RUNNING)){
			mDocViewTask = new DocViewTask();
			mDocViewTask.execute();
		} 

	}

	/**
	 * 启动获取工作流详细信息
	 */
	private void getWorkFlow(){

		if(!isRunning(mWorkFlowViewTask) && (mWorkFlowViewTask == null || mWorkFlowViewTask.getStatus() != AsyncTask.Status.RUNNING)){
			mWorkFlowViewTask = new WorkFlowViewTask();
			mWorkFlowViewTask.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * 加载详细视图
	 */
	private void loadView() {

		switch(mFormType){

		case FROM_DOC_LIST:
			Mofang.onResume(this, "发文详细页面(1-3-3-1)");
			viewDocQueryForm();
			break;
		case FROM_WORK_FLOW_LIST:
			viewWorkFlow();
			break;
		}

		// Making the layout visible is what stops later onResume calls from reloading.
		mContentLinearLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * 显示发文详细
	 */
	private void viewDocQueryForm(){

		mTitleText.setText(R.string.doc_detail_title);
		
		// 传入string字符串数组
		mMenu = getResources().getStringArray(R.array.docViewMenu);
		
		// Rows use the docViewMenu labels 0 to 4 in order; only the last row passes true to
		// createInfoLayout.
		LinearLayout layout_1 = createInfoLayout(mContext,mMenu[0], mDoc.getTitle(), 0, false);
		mContentLinearLayout.addView(layout_1);
		
		// The document's urgentType value is used directly as an index into the urgentType string
		// array.
		LinearLayout layout_3 = createInfoLayout(mContext, mMenu[1], getResources().getStringArray(R.array.urgentType)[mDoc.getUrgentType()], 0, false);
		mContentLinearLayout.addView(layout_3);

		LinearLayout layout_4 = createInfoLayout(mContext, mMenu[2], mDoc.getDesc(), 0, false);
		mContentLinearLayout.addView(layout_4);

		LinearLayout layout_5 = createInfoLayout(mContext, mMenu[3], mDoc.getAuthor(), 0, false);
		mContentLinearLayout.addView(layout_5);

		LinearLayout layout_6 = createInfoLayout(mContext, mMenu[4], mDoc.getTyped(), 0, true);
		mContentLinearLayout.addView(layout_6);

	}


	/**
	 * 工作流查看，参数
	 */
	private void viewWorkFlow(){
		
		// 显示评论按钮
		mFunc_btn.setVisibility(View.VISIBLE);
		// 评论title
		mFunc_btn.setText(R.string.workflow_detail_btn);
		// Replaces the shared back-only listener so the button opens WorkFlowCommentActivity for
		// the current mId.
		mFunc_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WorkFlowCommentActivity.class);
				intent.putExtra("item_id", mId);
				startActivity(intent);
			}
		});
		// 详细字段标题
		mMenu = getResources().getStringArray(R.array.appStatusMenu);
		// 列表
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mWorkFlow.title, 0, false);
		// Labels come from appStatusMenu in the order 0, 3, 5, 4, 2; index 1 is not used.
		mContentLinearLayout.addView(mLinearLayout_1);

		// A status of 0 or less leaves sStatus null; otherwise getStatusIndex picks the
		// documentStatus label.
		String sStatus = null;
		if(mWorkFlow.status > 0){
			sStatus = getResources().getStringArray(R.array.documentStatus)[mWorkFlow.getStatusIndex()];
		}
		LinearLayout layout_3  = createInfoLayout(this, mMenu[3], sStatus, 0, false);
		mContentLinearLayout.addView(layout_3);

		// time 申请时间
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], mWorkFlow.time, 0, false);
		mContentLinearLayout.addView(mLinearLayout_6);
		// 步骤
		LinearLayout layout_4 = createInfoLayout(this, mMenu[4], mWorkFlow.step, 0, false);
		mContentLinearLayout.addView(layout_4);
		// Desc 流程
		String sDesc = mWorkFlow.getDesc() == null ? "" : mWorkFlow.getDesc();
		LinearLayout layout_5  = createInfoLayout(this, mMenu[2], sDesc, 0, true);
		mContentLinearLayout.addView(layout_5);

	}

	/**
	 * 加载发文详细
	 */
	private class DocViewTask extends AsyncTask<Void, Void, DocInfo>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, DocViewTask.this, true);
		}

		@Override
		public DocInfo doInBackground(Void... params) {
			// The result is written to mDoc from the background thread and null is returned, so
			// onPostExecute checks mDoc rather than its parameter.
			mId = getIntent().getIntExtra("item_id", -1);
			// pid and the option read under Constants.DOC_QUERY_PARAM[0] both default to 0; they
			// go with mId to TalkEngine.getDoc.
			int pId = getIntent().getIntExtra("pid", 0);
			int docOpt = getIntent().getIntExtra(Constants.DOC_QUERY_PARAM[0], 0);
			mDoc = mEngine.getDoc(docOpt, pId, mId);
			return null;
		}

		@Override
		public void onPostExecute(DocInfo result) {
			super.onPostExecute(result);
			closeProgressDialog();
			
			//加载view
			if(mDoc != null){				
				loadView();
			}
		}
	}

	/**
	 * 加载详细
	 *
	 */
	private class WorkFlowViewTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, WorkFlowViewTask.this, true);
		}

		@Override
		public Void doInBackground(Void... params) {

			mId = getIntent().getIntExtra("item_id", -1);
			// The workflow is looked up by mId in the collection returned by getmWorkFlowList.
			mWorkFlow = mEngine.getmWorkFlowList().get(mId);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeProgressDialog();

			//加载view
			if(mWorkFlow != null){
				loadView();
			}

		}
	}

}
