/*
 * Shows one work report and its comments. onCreate wires the views and reads the intent extras,
 * then loads the report in the background; once it arrives, the header fields, content rows and
 * voice list are filled and the comments are loaded. Voice items are downloaded on first tap and
 * played through MediaPlayUtil, while a Handler clears each item's playing flag when its duration
 * has passed. New comments are posted in the background and trigger a reload. Leaving by the back
 * button or key stops playback and, in check mode, returns the report id as the result.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkReportDetailActivity extends BaseActivity implements RecordListener{

	private static final int STARTANIM = 0x99999;
	
	/**
	 * Id of the report on screen, taken from the intent; it keys the report, comment load and
	 * comment post calls.
	 */
	private long reportId;
	/**
	 * Replaced in initData by the intent's "type" extra; it decides how the report is fetched and
	 * whether a result is returned on exit.
	 */
	private byte type = TYPE_VIEW;
	
	private LinearLayout report_date_layout;
	private TextView  report_date_title;
	private TextView report_date_value;
	
	private LinearLayout report_submit_time_layout;
	private TextView  report_submit_time_title;
	private TextView report_submit_time_value;
	
	private LinearLayout report_emp_layout;
	private TextView  report_emp_title;
	private TextView report_emp_value;
	
	private LinearLayout report_dept_layout;
	private TextView  report_dept_title;
	private TextView report_dept_value;
	
	private LinearLayout report_subject_layout;
	private TextView  report_subject_title;
	private TextView report_subject_value;
	
	
	private List<SpeechReport> mCurList;
	private SpeechReportAdapter adapter;
	private  MediaPlayUtil mpUtil;
	private LinearLayout voice_layout;
	/**
	 * Index of the item last passed to record.
	 */
	private  int position;
	private WorkReport  report;
	private LinearLayout  content_list_layout;
	// reviews
	private EditText reviewEdit;
	private Button reviewBtn;
	private LinearLayout reviewLayout;
	private List<WorkReportReview> mWorkReportReview;
	private LinearLayout mReviewLayout,mReviewView;

	private AddWorkReportReviewTask mAddWorkReportReviewTask;
	private LoadWorkReportReviewTask mLoadWorkReportReviewTask;
	private LoadVoiceTask mLoadVoiceTask;
	private ImageView mRefreshBtn;
	private String date;
	/**
	 * The two modes: check mode fetches by id alone and returns the id on exit, while view mode
	 * fetches by id and date.
	 */
	public final static byte TYPE_VIEW_CHECK = 0x10;
	public final static byte TYPE_VIEW =  0x20;
	
	private ExpandableListView nodeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView because the listeners and the tasks use mContext.
		mContext = this;
		initView();	
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "日报明细(1-3-1-3)");
		setUI(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		// Stops any voice that is playing and drops its pending end-of-playback message.
		closeMediaPlayer();
	}
	
	private void initView(){
		setContentView(R.layout.work_report_detail);
		Button return_btn = (Button) findViewById(R.id.back_btn);
		voice_layout = (LinearLayout)findViewById(R.id.content_listview_layout);
		mpUtil = new MediaPlayUtil();
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only check mode hands the report id back to the caller; view mode finishes with
				// no result set.
				if(type == TYPE_VIEW_CHECK){
					Intent intent = new Intent();
					intent.putExtra
					("reportId", reportId);
					setResult(RESULT_OK, intent);
				}
				closeMediaPlayer();
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.chat_name);
		title.setText(R.string.work_report);

		ImageView img = (ImageView)findViewById(R.id.change_type);
		img.setVisibility(View.GONE);

		ImageButton imgBtn = (ImageButton)findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);

		Button doneBtn = (Button)findViewById(R.id.attendance_btn);
		doneBtn.setVisibility(View.GONE);
		
		content_list_layout = (LinearLayout)findViewById(R.id.content_listview_layout);
	
		report_date_layout =(LinearLayout)findViewById(R.id.report_date_layout);
		// Each header row includes a layout with the same title and value ids, so the lookup is
		// scoped to that row's layout and not the activity.
		report_date_title = (TextView)report_date_layout.findViewById(R.id.title);
		report_date_title.setText(R.string.report_date);
		report_date_value =  (TextView)report_date_layout.findViewById(R.id.value);
		
		report_submit_time_layout =(LinearLayout)findViewById(R.id.report_submit_time_layout);
		report_submit_time_title = (TextView)report_submit_time_layout.findViewById(R.id.title);
		report_submit_time_title.setText(R.string.report_submit_time);
		report_submit_time_value =  (TextView)report_submit_time_layout.findViewById(R.id.value);
		
		report_emp_layout =(LinearLayout)findViewById(R.id.report_emp_layout);
		report_emp_title = (TextView)report_emp_layout.findViewById(R.id.title);
		report_emp_title.setText(R.string.report_emp);
		report_emp_value =  (TextView)report_emp_layout.findViewById(R.id.value);
		
		report_dept_layout =(LinearLayout)findViewById(R.id.report_dept_layout);
		report_dept_title = (TextView)report_dept_layout.findViewById(R.id.title);
		report_dept_title.setText(R.string.report_dept);
		report_dept_value =  (TextView)report_dept_layout.findViewById(R.id.value);
		
		report_subject_layout =(LinearLayout)findViewById(R.id.report_subject_layout);
		report_subject_title = (TextView)report_subject_layout.findViewById(R.id.title);
		report_subject_title.setText(R.string.report_subject);
		report_subject_value =  (TextView)report_subject_layout.findViewById(R.id.value);
		// review edittext button
		reviewEdit = (EditText) findViewById(R.id.work_report_reivew_edit);
		reviewBtn = (Button) findViewById(R.id.work_report_reivew_btn);
		reviewLayout = (LinearLayout) findViewById(R.id.content_review_content_layout);

		reviewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mofang.onEvent((WorkReportDetailActivity)mContext, "Comment_1_3_1_2_1");
				// Whitespace-only input is rejected with a toast. The trim is used only for this
				// check, and the text sent keeps its spaces.
				if (reviewEdit.getText().toString().trim().length() > 0) {
					mAddWorkReportReviewTask = new AddWorkReportReviewTask();
					mAddWorkReportReviewTask.execute();
				} else {
					showToast(R.string.comment_isnot_null, mContext);
				}
			}
		});

		// Starts empty; LoadWorkReportReviewTask replaces the whole list with what the engine
		// returns.
		mWorkReportReview = new ArrayList<WorkReportReview>();
		mReviewLayout = (LinearLayout)findViewById(R.id.content_review_layout);
		mReviewView = (LinearLayout)findViewById(R.id.content_review_content_layout);
		mRefreshBtn = (ImageView)findViewById(R.id.content_review_content_refresh_btn);

		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goes through the isRunning guard, so repeated taps during a load start no second
				// load.
				loadReportReviewTask();
			}
		});
	}
	

	/**
	 * init data.
	 */
	private void initData() {
		// With no extra, type falls back to view mode and reportId falls back to 0.
		type = getIntent().getByteExtra("type", TYPE_VIEW);
		reportId = getIntent().getLongExtra("reportId", 0);
		if (type == TYPE_VIEW) {
			 // Date is read only in view mode; in check mode it stays null and is never used.
			 date = getIntent().getStringExtra("date");
		}
		loadReportTask();
	}
	
	/**
	 *add report content to UI
	 *
	 */
	private void  addReportContent(){
		// A missing report counts as zero items, so nothing is added.
		int count = (report != null) ? report.getContentItemCount(): 0;
		
		if(count > 0){
			LinearLayout displayBox = (LinearLayout)findViewById(R.id.report_display_box);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each item adds a divider and then its row, so count 2 appends divider, row, divider,
			// row to the display box.
			for(int i = 0;i<count;i++){
				/*分隔条*/
				LinearLayout divider = (LinearLayout)inflater.inflate(R.layout.work_report_detail_line_item, null);
				displayBox.addView(divider);
				/*内容*/
				LinearLayout contentRow = (LinearLayout)inflater.inflate(R.layout.work_report_content_item, null);
				/*时间和内容*/
				WorkReportContent tempContent = report.getContents().get(i);
				TextView tvTitle =(TextView)contentRow.findViewById(R.id.title);
				// The row layout's title holds a {time_area} placeholder; start 09:00 and end
				// 10:00 turn it into "09:00-10:00".
				String tempStr = tvTitle.getText().toString();
				tempStr = tempStr.replace("{time_area}",tempContent.getStartTime()+"-"+tempContent.getEndTime());
				tvTitle.setText(tempStr);
				TextView tvContent =(TextView)contentRow.findViewById(R.id.value);
				tvContent.setText(tempContent.getContent());
				displayBox.addView(contentRow); 
				if(report.getVoices() != null){
					report.getVoicesItemCount();
				}
			}
			
			
		}
		
	}
	
	/**
	 * load work report task.
	 */
	private LoadViewWorkReportTask loadReportTask;
	private void loadReportTask() {
		// A load already in progress is left to finish, and the field is then pointed at a fresh
		// task; an AsyncTask can run only once.
		if (!isRunning(loadReportTask)) {
			loadReportTask = new LoadViewWorkReportTask();
			loadReportTask.execute();
		}
	}
	
	/**
	 * load work report review task.
	 */
	private void loadReportReviewTask() {
		if (!isRunning(mLoadWorkReportReviewTask)) {
			mLoadWorkReportReviewTask = new LoadWorkReportReviewTask();
			mLoadWorkReportReviewTask.execute();
		}
	}
	
	/*****************refresh UI *****************/
	private void refreshUI() {
		// Assumes report is not null; its only caller checks that first.
		report_date_value.setText(report.getDate());
		report_submit_time_value.setText(report.getSubmitTime());
		report_emp_value.setText(report.getEmpName());
		report_dept_value.setText(report.getDepName());
		report_subject_value.setText(report.getSubject());
	}
	
	private class LoadViewWorkReportTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}
		
		@Override
		public Void doInBackground(Void... params) {
			// Check mode loads the report by id. View mode loads by id and date and takes the
			// first result, none when there is none. Any other type leaves report unchanged.
			if(type == TYPE_VIEW_CHECK){
				report =  mEngine.viewWorkReport(reportId);
			}else if(type == TYPE_VIEW){
				List<WorkReport> temp = mEngine.getWorkReport(reportId, date);
				report  = CommonUtil.isNotEmpty(temp) ? temp.get(0) : null;
			}
		return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// The screen is filled only when checkLoginState passes and a report came. Reviews are
			// loaded only after the report, so the two loads run one after the other.
			if (checkLoginState() && report != null) {
					addReportContent();
					refreshUI();
					mCurList = report.getVoices();
					if(CommonUtil.isNotEmpty(mCurList)) {
						createNodeView(mCurList);
					}
					loadReportReviewTask();
			}
		}
	}
	
	/**
	 * back listener for physical back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the back button and returns true, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(type == TYPE_VIEW_CHECK){
				Intent intent = new Intent();
				intent.putExtra("reportId", reportId);
				setResult(RESULT_OK, intent);
			}
			closeMediaPlayer();
			finish();
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * create the nodeview for speech reports.
	 *
	 * @param list
	 */
	private void createNodeView(List<SpeechReport> list) {

		// The list is built in code and appended to the content container, once for each report
		// load that has voice items.
		nodeView = new ExpandableListView(mContext);
		// 去掉默认带的箭头
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		// 分割线
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);

		nodeView.setBackgroundResource(R.drawable.rounded_border);
		nodeView.setSelector(android.R.color.transparent);// 设置点击group时候的背景,透明
		nodeView.setCacheColorHint(0x00000000);
		// 设置点击事件
		nodeView.setOnGroupClickListener(groupClickListener);

		adapter = new SpeechReportAdapter(mContext);
		// The same type value is set again in refushNodeList each time the list is refreshed.
		adapter.setType(1118482);

		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));

		adapter.setChildData(list);
		nodeView.setAdapter(adapter);
		// There is one group, titled by the speech_report string, and it is expanded from the
		// start.
		nodeView.expandGroup(0);
		// nodeview的margin
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Multiplying by 0 gives 0, so every margin is 0 whatever the screen density.
		int padding = (int) (0 * Constants.SCREEN_DENSITY);
		params2.setMargins(padding, padding, padding, padding);
		content_list_layout.addView(nodeView, params2);

		new ExpndableListViewUtil();
		// Sets the list height from its current children; this is repeated after every expand and
		// data refresh so the whole list stays visible.
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
	}


	/**
	 * Returning true stops the list's own expand and collapse handling: tapping the expanded group
	 * does nothing, and a collapsed group is expanded again and resized.
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int postion, long resId) {
			boolean isExpanded = expandableListView.isGroupExpanded(postion);
			if(isExpanded==false){
				// 点击group时自行处理展开逻辑
				nodeView.expandGroup(0);
				new ExpndableListViewUtil();
				ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
			}
			return true;
		}
	};

	/**
	 * Downloads the audio file of the item at the given index, then plays it through record.
	 */
	private class LoadVoiceTask extends AsyncTask<String, Void, File> {
		/**
		 * Position in mCurList of the item whose audio is downloaded.
		 */
		private int item;

		public LoadVoiceTask(int item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected File doInBackground(String... params) {
			// params[0] is the download URL built in record; a null result means the file could
			// not be fetched or opened.
			return mpUtil.getAndOpenAudioFile(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(File result) {
			closeLoadingDialog();
			if (result == null) {
				showToast(R.string.voice_download_fail, mContext);
				return;
			}
			// Storing the file on the item means the next record call for it skips the download
			// and toggles playback.
			mCurList.get(item).setFile(result);
			record(item);
		}
	}

	@Override
	public void record(int position) {
		this.position = position;
		for ( int i=0;i<mCurList.size();i++) {
			if (position == i) {
				// The audio is downloaded once, off the UI thread, and kept on the item, so later
				// taps reuse the file; LoadVoiceTask then plays it. Until then, and if the download
				// fails, the method returns before the flag flips, so the item stays not playing
				// and the list is not redrawn.
				if (mCurList.get(i).getFile() == null) {
					if (!isRunning(mLoadVoiceTask)) {
						mLoadVoiceTask = new LoadVoiceTask(i);
						mLoadVoiceTask.execute(Constants.server("http://fileserver.example/download.do?type=amr&") + mCurList.get(i).getPath());
					}
					return ;
				}
				mCurList.get(i).setPlaying(!mCurList.get(i).isPlaying());
				if (mCurList.get(i).isPlaying()) {
					mpUtil.openFile(mContext, mCurList.get(i).getFile());
					// The end-of-playback message uses the item index as its what and waits the
					// duration in seconds times 1000, so "12" gives 12000 ms. A duration that is
					// not a number makes parseLong throw NumberFormatException.
					handler.sendEmptyMessageDelayed(i, Long.parseLong(mCurList.get(i).getDuringTime())*1000);
				} else {
					// Stopping by hand also removes the pending message, so a stale timeout cannot
					// clear a later playback of the same item.
					mpUtil.closeFile(mContext, mCurList.get(i).getFile());
					handler.removeMessages(i);
				}
			} else {
				// Every other item is marked stopped and its file is closed, so only one voice
				// plays at a time.
				mCurList.get(i).setPlaying(false);
				mpUtil.closeFile(mContext, mCurList.get(i).getFile());
				handler.removeMessages(i);
			}
		}
		refushNodeList();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch the adapter; msg.what is
	 * the index of the item whose playback time ran out.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the flag is cleared here; the list is redrawn so the item shows as stopped.
			mCurList.get(msg.what).setPlaying(false);
			refushNodeList();
		}
	};

	@Override
	public void delete(final int position) {
	}



	/**
	 * close mediaPlayer.
	 *
	 */
	private void closeMediaPlayer() {
		// Only items marked playing are stopped; the list is not redrawn, since this runs when the
		// screen is paused or closing.
		if (mCurList != null && mCurList.size() > 0) {
			for (int i = 0; i < mCurList.size(); i++) {
				if (mCurList.get(i).isPlaying()) {
					mCurList.get(i).setPlaying(false);
					mpUtil.closeFile(mContext, mCurList.get(i).getFile());
					handler.removeMessages(i);
				}
			}
		}
	}

	private void refushNodeList(){
		// Relies on the adapter and nodeView built by createNodeView; it pushes mCurList back into
		// the adapter so the playing flags show.
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(mCurList);
		adapter.setType(1118482);
		adapter.notifyDataSetChanged();
		new ExpndableListViewUtil();
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);

	}



	/**
	 * add work report review task.
	 *
	 */
	class AddWorkReportReviewTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// A progress dialog covers the post while it runs.
			showProgressDialog(R.string.submitting, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread but still reads the EditText, so the text sent is whatever
			// the field holds when the task runs.
			return mEngine.addWorkReportReview(reportId, reviewEdit.getText().toString());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			// On success the field is cleared and the comments are reloaded so the new one
			// appears; on failure the dialog closes and the text stays.
			if (result) {
				// success
				showToast(R.string.comment_success, mContext);
				reviewEdit.setText("");
				loadReportReviewTask();
			}
		}
	}

	/**
	 * load work report reviews.
	 */
	private class LoadWorkReportReviewTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(Void... params) {
			// The engine's result replaces the field; a null or empty result leaves the comment
			// views as they were.
			mWorkReportReview = mEngine.loadWorkReportReview(reportId);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// With no comments the comment section is left as it was, so comments shown earlier
			// stay on screen.
			if (checkLoginState() && mWorkReportReview != null && mWorkReportReview.size() > 0) {
				mReviewLayout.setVisibility(View.VISIBLE);
				// Old rows are removed before the rebuild so a reload does not show each comment
				// twice.
				mReviewView.removeAllViews();
				for (int i=0; i<mWorkReportReview.size(); i++) {
					mReviewView.addView(getReview(mWorkReportReview.get(i)));
				}
			}
		}
	}

	/**
	 * Fills one comment row with name, time and text, using the shared feedback item layout with
	 * its background removed.
	 */
	private View getReview(WorkReportReview mWorkReportReview) {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.oa_notice_feedback_item, null);
		linearLayout.setBackgroundDrawable(null);
		TextView mNameText = (TextView) linearLayout.findViewById(R.id.name);
		TextView mTimeText = (TextView) linearLayout.findViewById(R.id.time);
		TextView mCommentText = (TextView) linearLayout.findViewById(R.id.comment);

		mNameText.setText(mWorkReportReview.getUserName());
		mTimeText.setText(mWorkReportReview.getAddTime());
		mCommentText.setText(mWorkReportReview.getReviewContent());
		return linearLayout;
	}
}
