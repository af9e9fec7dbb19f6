/*
 * Shows one visit plan fetched from the engine by the plan id and employee id in the launching
 * intent, across three tabs: plan content, related visit records and comments. onCreate builds the
 * views and starts LoadVisitTask, whose result fills the shared `visit` field; most click handlers
 * and later tasks read that field, so onClick ignores most actions until it is loaded. A tab click
 * sets pageType and calls confirmUI, which posts to mHandler to start the paged related-record
 * query or the comment query. Voice reports attached to the plan live in curSpeechReport, shared
 * by record, delete and the playback-end handler. Edit, add-record and respond open other
 * activities for a result, and any RESULT_OK reloads the plan.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.RelatedVisitAdapter;
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.adapter.VisitCommentsAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VisitPlanCheckActivity extends BaseActivity implements View.OnClickListener, 
		RecordListener, RecordTimerOutListener, RecognizerDialogListener {
	/**
	 * Values read from the TYPE_TAG extra; refreshUI shows the add title only for TYPE_ADD, so any
	 * other value, including the default 0 when the extra is missing, shows the detail title.
	 */
	public static final byte TYPE_ADD = 16;
	public static final byte TYPE_DETAIL = 32;
	
	public static final String TYPE_TAG = "type";
	public static final String VISIT_ID_TAG = "visit_id";
	public static final String VISTI_EMPLOYEE_ID = "employee_id";
	
	/**
	 * The related-record item click launches with this code; onActivityResult ignores request
	 * codes and reloads the plan on any RESULT_OK.
	 */
	public static final int REQUEST_CODE_SELECT_BUSINESS = 32;
	public static final int REQUEST_CODE_SELECT_CUSTOMER = 48;
	
	private TextView contentEdit;
	private TextView titleTxt;
	private long employeeId;
	private long visitId;
	private Visit visit;
	private LinearLayout status;
	private byte type;
	private LinearLayout creatorName;
	private LinearLayout time;
	private LinearLayout bizName;
	private LinearLayout customer_visit;
	private LinearLayout linkman;
	/**
	 * Starts as the current time from DateUtil and is replaced by the plan's own date time once
	 * LoadVisitTask gets a plan.
	 */
	private String mDateTime = DateUtil.getDateTime();
	private LinearLayout visitMethod;
	private Button returnBtn;
	private ImageButton doneBtn;
	private LinearLayout mEditBtn;
	private LinearLayout mResponseBtn;
	private LinearLayout mAddBtn;
	private String[] visitMethods;
	private String[] visitStatus;
	private DBUtils dbUtil;
	private LinearLayout mDeleBtn;
	private LinearLayout mEditLlBtn;
	private RelatedVisitAdapter mAdapter;
	private VisitCommentsAdapter mCommentsAdapter;
	private ListView mRelateRecordListView;
	private List<Visit> mRelateRecordList;
	private ListView mCommentListView;
	private List<SignInCommentInfo> mCommentList;
	private LinearLayout mListTab;
	private LinearLayout mContentTab;
	private LinearLayout mCommentTab;
	private ScrollView mContentLayout;
	private LinearLayout mListLayout;
	private RelativeLayout mCommentLayout;
	private StartCallTask mStartCallTask;
	private SavaVisitCommentTask mSavaVisitCommentTask;
	private TextView mPlanListTag;
	private TextView mPlanCommentTag;
	private QueryRelateRecordListTask mQueryRelateRecordListTask;
	private LoadVisitTask mLoadVisitTask;
	private QueryCommentsTask mQueryCommentsTask;
	private DeletePlanTask mDeletePlanTask;
	private LoadVoiceTask mLoadVoiceTask;
	/**
	 * 0 is the content tab, 1 the related-record tab and 2 the comment tab; it picks the branch in
	 * confirmUI, gates the related-record item click and chooses which query the more footer runs.
	 */
	private int pageType=0;
	/**
	 * Total number of related records, taken from the first loaded record's getCount; pageDispose
	 * compares it with the loaded count to decide whether another window exists.
	 */
	protected int sum = 0;
	private EditText mCommentEdit;
	private Button mCommentBtn;
	private ImageView mVoiceBtn;
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	private MediaPlayUtil mpUtil;
	private AnimationDrawable animationDrawable;
	private Dialog recordDialog;
	/**
	 * curSpeechReport holds the plan's voice reports, and its indexes double as message codes on
	 * `handler` for playback end; deleteSpeechReport keeps removed reports whose status was
	 * nonzero, after they are marked with status 1.
	 */
	private ArrayList<SpeechReport>curSpeechReport;
	private ArrayList<SpeechReport>deleteSpeechReport;
	private ExpandableListView nodeView;
	private SpeechReportAdapter adapter;
	private LinearLayout content_items_layout;
	private long firstClick;
	/**
	 * Message code that starts the recording animation; every other message code on `handler` is a
	 * report index.
	 */
	private static final int STARTANIM=0x99999;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches listeners to the views it looks up
		// and hideHint reads them.
		initView();
		initData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume to Mofang under a fixed page name; onPause reports the matching
		// pause.
		Mofang.onResume(this,"查看拜访计划页面(1-2-3-2)");
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.common_head);
		// setUIType picks one of three header themes: 0, 1 and 2 set the header background, title
		// color and call-record button images, and any other value leaves the layout defaults.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			titleTxt.setTextColor(getResources().getColor(R.color.white));
			doneBtn.setBackgroundResource(R.drawable.title_btn);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon);
			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);
			titleTxt.setTextColor(getResources().getColor(R.color.black));
			doneBtn.setBackgroundResource(R.drawable.title_btn_white);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon_white);
			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);
			titleTxt.setTextColor(getResources().getColor(R.color.white));
			doneBtn.setBackgroundResource(R.drawable.title_btn_blue);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Playback, loading dialogs and the recorder are all shut down before the activity leaves
		// the foreground; closeMediaPlayer also cancels the pending playback-end messages.
		closeMediaPlayer();
		closeProgressDialog();
		close2Loading();
		closeLoading();
		closeMediaRecorder();
		super.onPause();
		Mofang.onPause(this);
	}

	private void initView(){
		this.setContentView(R.layout.check_visit_plan);
		content_items_layout=(LinearLayout)findViewById(R.id.content_listview_layout);
		time = (LinearLayout) findViewById(R.id.visit_time);
		bizName = (LinearLayout) findViewById(R.id.visit_opportunity);
		linkman = (LinearLayout) findViewById(R.id.visit_record_linkmen);
		// Tapping the linkman row dials the plan's first linkman through onClick and callLink.
		linkman.setOnClickListener(this);
		visitMethod = (LinearLayout) findViewById(R.id.visit_status_visit_type);
		creatorName = (LinearLayout) findViewById(R.id.visit_plan_creator_name);
		status = (LinearLayout) findViewById(R.id.visit_status);
		contentEdit = (TextView) findViewById(R.id.edit_txt);
		returnBtn = (Button) findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		doneBtn = (ImageButton)findViewById(R.id.record_call_btn);
		// The title-bar button is shown here and used as the call-record button; onResume sets its
		// images per theme.
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.chat_name);
		mEditLlBtn = (LinearLayout)findViewById(R.id.edit_layout);
		// The action menu (respond, add, edit, delete) starts hidden; the down button toggles it,
		// and each menu action in onClick hides it again.
		mEditLlBtn.setVisibility(View.GONE);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEditLlBtn.getVisibility()==View.GONE){
					mEditLlBtn.setVisibility(View.VISIBLE);
				}else{
					mEditLlBtn.setVisibility(View.GONE);
				}
			}
		});
		mResponseBtn = (LinearLayout)findViewById(R.id.response_btn);
		mAddBtn = (LinearLayout)findViewById(R.id.add_btn);
		mEditBtn = (LinearLayout)findViewById(R.id.edit_btn) ;
		mDeleBtn = (LinearLayout)findViewById(R.id.delete_btn) ;
		mDeleBtn.setOnClickListener(this);
		customer_visit = (LinearLayout) findViewById(R.id.visit_record_customer);
		mContentTab = (LinearLayout)findViewById(R.id.visit_plan_content_tab);
		mListTab = (LinearLayout)findViewById(R.id.visit_plan_list_tab);
		mCommentTab = (LinearLayout)findViewById(R.id.visit_plan_comment_tab);
		mContentLayout = (ScrollView)findViewById(R.id.visit_plan_content_layout);
		mListLayout = (LinearLayout)findViewById(R.id.visit_plan_list_layout);
		mPlanListTag = (TextView) findViewById(R.id.visit_plan_list_text);
		mCommentLayout = (RelativeLayout)findViewById(R.id.visit_plan_comment_layout);
		mPlanCommentTag = (TextView) findViewById(R.id.visit_plan_comment_text);
		mRelateRecordListView = (ListView)findViewById(R.id.relate_record_list);
		mRelateRecordListView.setOnItemClickListener(mOnItemClickListener);
		mContentTab.setOnClickListener(this);
		mListTab.setOnClickListener(this);
		mCommentTab.setOnClickListener(this);
		mCommentListView = (ListView)findViewById(R.id.visit_plan_comment);
		mVoiceBtn = (ImageView)findViewById(R.id.visit_comment_voice_img);
		mVoiceBtn.setOnClickListener(this);
		mCommentEdit = (EditText)findViewById(R.id.visit_comment_edit);
		mCommentBtn = (Button)findViewById(R.id.visit_comment_btn);
		mCommentBtn.setOnClickListener(this);
	}
	
	/**
	 * Clears the placeholder hints so empty read-only fields show blank rather than selection or
	 * entry prompts.
	 */
	private void hideHint() {
		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(null);
		TextView tvStatus = (TextView) status.findViewById(R.id.visit_status_txt);
		tvStatus.setHint(null);
		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
		tvVisitMethod.setHint(null);
		TextView tvBizName = (TextView) bizName.findViewById(R.id.visit_opportunity_txt);
		tvBizName.setHint(null);
		contentEdit.setHint(null);
	}

	/**
	 * Restores the selection and entry prompts that hideHint clears.
	 */
	private void showHint() {
		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(R.string.hint_select);
		TextView tvStatus = (TextView) status.findViewById(R.id.visit_status_txt);
		tvStatus.setHint(R.string.hint_select);
		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
		tvVisitMethod.setHint(R.string.hint_select);
		TextView tvBizName = (TextView) bizName.findViewById(R.id.visit_opportunity_txt);
		tvBizName.setHint(R.string.hint_select);
		contentEdit.setHint(R.string.hint_enter);
	}

	private void initData(){
		// A missing type extra yields 0, which refreshUI treats like TYPE_DETAIL.
		type = getIntent().getByteExtra(TYPE_TAG, (byte) 0);
		visitMethods = getResources().getStringArray(R.array.methods);
		visitStatus = getResources().getStringArray(R.array.status);
		dbUtil = mEngine.getDB();
		mpUtil=new MediaPlayUtil();
		curSpeechReport=new ArrayList<SpeechReport>();
		deleteSpeechReport=new ArrayList<SpeechReport>();
		returnBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mDeleBtn.setOnClickListener(this);
		mResponseBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		hideHint();
		// Both ids default to 0 when absent; an employeeId of 0 makes every ownership check in
		// onClick fail, because they require it to be positive.
		visitId = getIntent().getLongExtra(VISIT_ID_TAG, 0);
		employeeId = getIntent().getLongExtra(VISTI_EMPLOYEE_ID, 0);
		// Loading is asynchronous; the views are filled only when LoadVisitTask finishes.
		getVisit();
	}
	
	/**
	 * Switches the visible tab panel and highlights its label and icon according to pageType. It
	 * reads the related and comment counts from visit, so it runs only once a plan is loaded:
	 * after LoadVisitTask succeeds, from tab clicks (which onClick blocks while visit is null) or
	 * after a saved comment.
	 */
	private void confirmUI(){
		switch (pageType) {
		case 0:
			mContentLayout.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.GONE);
			mRelateRecordListView.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);
			mCommentListView.setVisibility(View.GONE);
			TextView view = (TextView) findViewById(R.id.visit_plan_content_text);
			view.setTextColor(getResources().getColor(R.color.blue));
			mPlanListTag.setTextColor(getResources().getColor(R.color.black));
			mPlanListTag.setText(getTagText(R.string.crm_related_record, visit.getRelateCount()));
			mPlanCommentTag.setTextColor(getResources().getColor(R.color.black));
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text, visit.getCommentCount()));
			ImageView img = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img.setImageResource(R.drawable.visit_down_check_icon);
			ImageView img1 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img1.setImageResource(R.drawable.visit_down_icon);
			ImageView img2 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img2.setImageResource(R.drawable.visit_down_icon);
			break;
		// This branch leaves the related list's own visibility to QueryRelateRecordListTask, which
		// shows it only when records arrive.
		case 1:
			mContentLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);
			mCommentListView.setVisibility(View.GONE);
			TextView view2 = (TextView) findViewById(R.id.visit_plan_content_text);
			view2.setTextColor(getResources().getColor(R.color.black));
			mPlanListTag.setTextColor(getResources().getColor(R.color.blue));
			mPlanListTag.setText(getTagText(R.string.crm_related_record, visit.getRelateCount()));
			mPlanCommentTag.setTextColor(getResources().getColor(R.color.black));
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text, visit.getCommentCount()));
			ImageView img3 = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img3.setImageResource(R.drawable.visit_down_icon);
			ImageView img4 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img4.setImageResource(R.drawable.visit_down_check_icon);
			ImageView img5 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img5.setImageResource(R.drawable.visit_down_icon);
			// Message 1 makes mHandler reset paging to the first window and reload the related
			// records.
			mHandler.sendEmptyMessage(1);
			break;
		case 2:
			mContentLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.GONE);
			mRelateRecordListView.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.VISIBLE);
			mCommentListView.setVisibility(View.VISIBLE);
			TextView view1 = (TextView) findViewById(R.id.visit_plan_content_text);
			view1.setTextColor(getResources().getColor(R.color.black));
			mPlanListTag.setTextColor(getResources().getColor(R.color.black));
			mPlanListTag.setText(getTagText(R.string.crm_related_record, visit.getRelateCount()));
			mPlanCommentTag.setTextColor(getResources().getColor(R.color.blue));
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text, visit.getCommentCount()));
			ImageView img6 = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img6.setImageResource(R.drawable.visit_down_icon);
			ImageView img7 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img7.setImageResource(R.drawable.visit_down_icon);
			ImageView img8 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img8.setImageResource(R.drawable.visit_down_check_icon);
			// Message 2 makes mHandler bind a fresh comment adapter and reload the comments.
			mHandler.sendEmptyMessage(2);
			break;
		}
	}
	
	/**
	 * Appends the count in parentheses to the resource label; with count 3 the result is the label
	 * followed by "(3)".
	 */
	private String getTagText(int res, int count) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(res));
		buffer.append("(");
		buffer.append(count);
		buffer.append(")"); 
		return buffer.toString();
	}	
	
	/**
	 * Copies the loaded plan into the detail fields; it does nothing while visit is null.
	 */
	private void refreshUI() {
		if (visit != null) {
			mPlanListTag.setText(getTagText(R.string.crm_related_record, visit.getRelateCount()));
			if (type == TYPE_ADD) {
				titleTxt.setText(R.string.add_visit_plan);
			} else {
				titleTxt.setText(R.string.title_visit_plan_detail);
			}
			TextView tvSubject = (TextView) findViewById(R.id.visit_subject_txt);
			tvSubject.setText(visit.getSubject());
			TextView tvTime = (TextView) time.findViewById(R.id.visit_time_txt);
			tvTime.setText(visit.getDateTime());
			TextView tvBizName = (TextView) bizName.findViewById(R.id.visit_opportunity_txt);
			tvBizName.setText(visit.getBizName());
			TextView tvCustomer = (TextView) customer_visit.findViewById(R.id.custom_txt);
			tvCustomer.setText(visit.getcName());
			TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
			tvLinkman.setText(visit.getLinkNames());
			// The method id is 1-based: 2 shows visitMethods[1], while 0, a negative id or one
			// past the array length falls back to visitMethods[0].
			if (visit.getMethId() > 0 && visit.getMethId() <= visitMethods.length) {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
				tvVisitMethod.setText(visitMethods[visit.getMethId() - 1]);
			} else {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
				tvVisitMethod.setText(visitMethods[0]);
			}
			TextView tvCreatorName = (TextView) creatorName.findViewById(R.id.txt);
			tvCreatorName.setText(visit.getEmpName());
			TextView tvStatus = (TextView) status.findViewById(R.id.visit_status_txt);
			// Status values below 3 show the first status label and 3 or above the second; for
			// example 2 gives visitStatus[0] and 3 gives visitStatus[1].
			if (visit.getStatus() < 3)
				tvStatus.setText(visitStatus[0]);
			else
				tvStatus.setText(visitStatus[1]);
			contentEdit.setText(visit.getContent());
		}
	}
	
	private void getVisit() {
		// While a load is still running, further calls are dropped instead of starting a second
		// concurrent load.
		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask();
			mLoadVisitTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Until the plan has loaded, only return, delete and the voice button pass this guard,
		// since the other branches read visit.
		if (visit == null && v != returnBtn && v != mDeleBtn && v != mVoiceBtn) {
			return;
		}
		if (v == returnBtn) {
			closeMediaPlayer();
			setResult(RESULT_OK);
			this.finish();
			
		} else if (v == mResponseBtn) {
			// Only the plan's owner may act: employeeId must be positive and equal to the
			// signed-in user's vas user id; everyone else gets the cannot-edit toast.
			if (employeeId > 0L && employeeId == mEngine.getUser().getVasUserId()) {
				Intent intent = new Intent(mContext, SelectVisitRecordActivity.class);
				intent.putExtra("planId", visitId);
				intent.putExtra("vasUserId", employeeId);
				intent.putExtra("cId", visit.getcId());
				intent.putExtra("bizId", visit.getBizId());
				// Opens record selection for this plan with its customer and business ids; a
				// RESULT_OK reply reloads the plan.
				startActivityForResult(intent, 1);	
			}else{
				showToast(getResources().getString(R.string.crm_visit_edit_cannot), mContext);
			}
			mEditLlBtn.setVisibility(View.GONE);
			
		} else if(v==mAddBtn){
			if (employeeId > 0L && employeeId == mEngine.getUser().getVasUserId()) {
				Intent intent = new Intent(mContext, VisitRecordActivity.class);
				// Starts a new visit record prefilled with this plan's subject, business, customer
				// and linkmen, marked with fromPlan 1.
				intent.putExtra("type", TYPE_ADD);
				intent.putExtra("fromPlan", 1);
				intent.putExtra("planName", visit.getSubject());
				intent.putExtra("planId", visitId);
				intent.putExtra("bizName", visit.getBizName());
				intent.putExtra("bizId", visit.getBizId());
				intent.putExtra("cId", visit.getcId());
				intent.putExtra("cName", visit.getcName());
				intent.putExtra("linkIds", visit.getLinkIds());
				intent.putExtra("linkNames", visit.getLinkNames());
				startActivityForResult(intent, 16);
			}else{
				showToast(getResources().getString(R.string.crm_visit_edit_cannot), mContext);
			}
			mEditLlBtn.setVisibility(View.GONE);
		} else if (v == mEditBtn) {
			if (employeeId > 0L && employeeId == mEngine.getUser().getVasUserId()) {
				// A plan that already has related records cannot be edited; the toast explains why
				// and the menu stays open.
				if(visit.getRelateCount()>0){
					showToast(R.string.crm_edit_plan_related_fail, VisitPlanCheckActivity.this);
					return;
				}
				if (employeeId != mEngine.getUser().getVasUserId() && employeeId != mEngine.getUser().getUserId()) {
					showToast(R.string.crm_no_authority_update, this);
					return;
				}
				Intent intent = new Intent(mContext, VisitPlanActivity.class);
				// Opens the plan editor in detail mode for this plan; a RESULT_OK reply reloads
				// it.
				intent.putExtra("type", VisitPlanCheckActivity.TYPE_DETAIL);
				intent.putExtra("planId", visitId);
				intent.putExtra("employeeId", employeeId);
				startActivityForResult(intent, 32);
			}else{
				showToast(getResources().getString(R.string.crm_visit_edit_cannot), mContext);
			}
			mEditLlBtn.setVisibility(View.GONE);
		} else if (v == mDeleBtn) {
			if (employeeId > 0L && employeeId == mEngine.getUser().getVasUserId()) {
				deletePlanTask(visitId);
			}else{
				showToast(getResources().getString(R.string.crm_visit_edit_cannot), mContext);
			}
			mEditLlBtn.setVisibility(View.GONE);
		} else if (v==mContentTab) {
			pageType = 0;
			confirmUI();
		} else if (v==mListTab) {
			pageType = 1;
			confirmUI();
		} else if (v==mCommentTab) {
			pageType = 2;
			confirmUI();
		} else if(v==mCommentBtn){
			// The comment must be non-empty and at most 256 characters; a 256-character comment is
			// accepted and 257 is refused.
			String comment = mCommentEdit.getText().toString();
			if (StringUtil.isEmpty(comment)) {
				showToast(R.string.comment_isnot_null, this);
			} else if (comment.length() > 256) {
				showToast(R.string.fmcg_shopinfo_outsize_prompt256, this);
			} else {
				savaComment();
			}
		}else if(v==doneBtn){
			showCallRecord();
		}else if(v==mVoiceBtn){
			// Opens speech dictation for the comment box; recognized text comes back through
			// onResults.
			showIatDialog(mCommentEdit);
		}else if(v==linkman){
			// pId is the plan's first linkman, the one StartCallTask dials.
			callLink(String.valueOf(visit.getpId()));
		}
	}
	
	/**
	 * Opens the call-record list for the plan's linkmen, passing flag "1" and recordsId "0" as
	 * fixed extras.
	 */
	private void showCallRecord() {
		Mofang.onEvent((VisitPlanCheckActivity)mContext, "call_record(1-2-4-2)");
		Intent intent = new Intent(mContext, CallRecordActivity.class);
		intent.putExtra("flag", "1");
		intent.putExtra("linkIds", visit.getLinkIds());
		intent.putExtra("recordsId", "0");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored: any RESULT_OK reply from respond, add, edit or record
		// detail reloads the plan, and any other result keeps the data already shown.
		if (resultCode == RESULT_OK)
			getVisit();
	}
	
	/**
	 * Takes a single id as text. Calling the signed-in user's own id is refused with a toast, an
	 * empty or null id shows the calling-subject toast, and otherwise StartCallTask dials it
	 * unless a call is already being started.
	 */
	private void callLink(String linkids) {
		if (linkids != null && !"".equals(linkids)) {
			if (mEngine.getUser().getVasUserId() == Integer.parseInt(linkids)) {
				showToast(R.string.can_not_call_self, mContext);
			} else {
				if (!isRunning(mStartCallTask)) {
					mStartCallTask = new StartCallTask();
					mStartCallTask.execute(linkids);
				}
			}
		} else {
			showToast(R.string.calling_subject, mContext);
		}
	}
	
	/**
	 * Each of these starters runs its task only when the previous instance is not running, so
	 * repeated taps while a request is in flight are ignored.
	 */
	private void queryComment() {
		if (!isRunning(mQueryCommentsTask)) {
			mQueryCommentsTask = new QueryCommentsTask();
			mQueryCommentsTask.execute();
		}
	}
	
	private void savaComment() {
		if (!isRunning(mSavaVisitCommentTask)) {
			mSavaVisitCommentTask = new SavaVisitCommentTask();
			mSavaVisitCommentTask.execute();
		}
	}
	
	private void queryRelateRecordList() {
		if (!isRunning(mQueryRelateRecordListTask)) {
			mQueryRelateRecordListTask = new QueryRelateRecordListTask();
			mQueryRelateRecordListTask.execute();
		}
	}
	
	private void deletePlanTask(long planId){
		if (!isRunning(mDeletePlanTask)) {
			mDeletePlanTask = new DeletePlanTask();
			mDeletePlanTask.execute(planId);
        }
	}
	
	/**
	 * Shows a delete-result dialog whose single OK button only dismisses it.
	 */
	private void showResultDialog(int res){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_message_title);
		builder.setMessage(res);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Deletes the plan on the engine by id; on success the activity finishes with RESULT_OK so the
	 * caller can refresh.
	 */
	private class DeletePlanTask extends AsyncTask<Long, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.submitting, mContext, this, true);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            return mEngine.deleteVisitPlan(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            closeProgressDialog();
            if(result){
            	Intent intent = new Intent();
            	showToast(R.string.delete_success, VisitPlanCheckActivity.this);
            	setResult(RESULT_OK, intent);
            	finish();
            }
            else{
            	// On failure, the reason code stored under the preferences key "errorType" picks
            	// the message: 1, 2 and 3 have specific texts, and 0 or any other value shows the
            	// generic delete failure.
            	int errorType = PreferencesUtil.getInstance(mContext).getInt("errorType",0);
				switch (errorType) {
				case 1:
					showResultDialog(R.string.crm_plan_delete_cause1);
					break;
				case 2:
					showResultDialog(R.string.crm_plan_delete_cause2);
					break;
				case 3:
					showResultDialog(R.string.crm_plan_delete_cause3);
					break;
				default:
					showResultDialog(R.string.delete_fail);
					break;
				}
            }
        }
	}
	
	/**
	 * Runs the tab queries that confirmUI posts. For message 1, pageClear has to run before
	 * initMoreText: it detaches the footer through the old mMoreLayout reference, and initMoreText
	 * then inflates and attaches a new one, so the list never carries two footers.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pageClear();
				initMoreText();
				mAdapter = new RelatedVisitAdapter(VisitPlanCheckActivity.this);
				mRelateRecordListView.setAdapter(mAdapter);
				queryRelateRecordList();
				break;
			case 2:
				mCommentsAdapter = new VisitCommentsAdapter(VisitPlanCheckActivity.this);
				mCommentListView.setAdapter(mCommentsAdapter);
				queryComment();
				break;
			}
		};
	};
	
	/**
	 * Loads the plan's comments into mCommentList with fixed query arguments that ignore mStart
	 * and mEnd, so the more footer on the comment tab repeats the same request.
	 */
	private class QueryCommentsTask extends AsyncTask<Long,Void,Void>{

		@Override
		protected void onPreExecute() {
			show2Loading(this, VisitPlanCheckActivity.this);	
		}
		@Override
		protected Void doInBackground(Long... params) {
			if (mCommentList != null) {
				mCommentList.clear();
			} else {
				mCommentList=new ArrayList<SignInCommentInfo>();
			}
			// The engine's list replaces mCommentList outright, so the clearing above only affects
			// the old list object.
			mCommentList = mEngine.queryVisitComment(4, visitId, 1, 20);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// When the login check fails, the comment list and counts are left untouched.
			if (!checkLoginState()) {
				return;
			}
			// With no comments the list is hidden and the tab keeps its previous count.
			if (mCommentList == null || mCommentList.size()<=0) {
				mCommentListView.setVisibility(View.GONE);
				return;
			}
			mCommentListView.setVisibility(View.VISIBLE);
			mCommentsAdapter.setData(mCommentList);
			mCommentsAdapter.notifyDataSetChanged();
			// The count is written both to the tab label and to visit, so later confirmUI calls
			// show the same number.
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text,mCommentList.size()));
			visit.setCommentCount(mCommentList.size());
		}
	}
	
	/**
	 * Loads one window of related visit records, from mStart to mEnd, and merges it into
	 * mRelateRecordList.
	 */
	private class QueryRelateRecordListTask extends AsyncTask<Void, Void, Void> {
		private List<Visit> mPage;
		private boolean mAppend;

		@Override
		protected void onPreExecute() {
			show2Loading(this, VisitPlanCheckActivity.this);
			// Whether this is a first page is captured on the UI thread before the query starts:
			// mStart 1, as pageClear sets it, means replace, and any later window means append.
			mAppend = mStart != 1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A page after the first is appended to the current list. The first page replaces the
			// list object with whatever the engine returns. Both happen in onPostExecute.
			mPage = mEngine.queryRelateRecordList(visitId, employeeId, visit.getcId(), visit.getBizId(),
					1, "", "", "", mStart, mEnd);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			close2Loading();
			// A first page replaces the list object, possibly with null; a later page is appended
			// only when the engine returned one.
			if (!mAppend) {
				mRelateRecordList = mPage;
			} else if (mPage != null) {
				mRelateRecordList.addAll(mPage);
			}
			if (!checkLoginState()) {
				return;
			}
			if (mRelateRecordList == null || mRelateRecordList.size() < 0) {
				mRelateRecordListView.setVisibility(View.GONE);
				return;
			}
			if (mRelateRecordList.size() == 0) {
				mRelateRecordListView.setVisibility(View.GONE);
			} else {
				int item = mRelateRecordList.size();
				// The first record's getCount is taken as the total. pageDispose then works out
				// the next window and shows or removes the more footer.
				sum = mRelateRecordList.get(0).getCount();
				pageDispose(item, sum);
				mRelateRecordListView.setVisibility(View.VISIBLE);
				mAdapter.setData(mRelateRecordList);
				mAdapter.notifyDataSetChanged();
			}
			// The tab label and visit's relate count show how many records are loaded so far, not
			// the total.
			mPlanListTag.setText(getTagText(R.string.crm_related_record, mRelateRecordList.size()));
			visit.setRelateCount(mRelateRecordList.size());
		}
	}
	
	private class SavaVisitCommentTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			show2Loading(this, VisitPlanCheckActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the text currently in the comment box, addressed to the plan's OA user id.
			return mEngine.savaVisitComment(4, visitId, mCommentEdit.getText().toString(), visit.getOaUserId());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			close2Loading();
			// setFromCard(true) is set whatever the outcome.
			mEngine.setFromCard(true);
			// If the login check fails, a failure toast is shown and the activity finishes; a
			// failed save keeps the typed text and refreshes the fields; a successful save clears
			// the box and reruns confirmUI, which on the comment tab posts message 2 to reload the
			// comments.
			if (!checkLoginState()) {
				showToast("评论失败", mContext);
				finish();
			} else if (!result) {
				showToast("评论失败", mContext);
				refreshUI();
			} else {
				mCommentEdit.setText("");
				confirmUI();
			}
		}
	}
	
	private class StartCallTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Only the first comma-separated id is dialed; "12,34" dials 12.
			if (params == null || params.length <= 0) {
				return false;
			}
			String[] ids = params[0].split(",");
			return ids != null && ids.length > 0 ? mEngine.callClient(ids[0]) : false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.call_contact_failed, mContext);
			} else {
				if (result) {
					showToast(R.string.dialing_successful, mContext);
				} else {
					showToast(R.string.dialing_fail, mContext);
				}
			}
		}
	}
	
	/**
	 * Fetches the plan and prepares its voice reports and first linkman off the UI thread;
	 * onPostExecute then decides what to show.
	 */
	private class LoadVisitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the loaded plan has no linkIds; onPostExecute then shows a data-is-null toast
		 * and never builds the tabs.
		 */
		boolean isNULL=false;
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Assigns the shared visit field from the background thread; a null result means the
			// load failed.
			visit = mEngine.getVisitPlan(visitId,employeeId);
			if(visit != null){
				mDateTime=visit.getDateTime();
				List<SpeechReport> voices=visit.getVoices();
				// Voices replace curSpeechReport only when the plan has some, so an empty or
				// missing voice list keeps whatever was loaded before.
				if(voices != null && voices.size() > 0){
					curSpeechReport.clear();
					curSpeechReport.addAll(voices);
				}
				if(null != visit.getLinkIds()){
					String[] linkIds=visit.getLinkIds().split(",");
					if(null != linkIds && linkIds.length>0){
						// pId becomes the first linkman id, so "12,34" gives 12; the linkman row's
						// click dials this id.
						visit.setpId(StringUtil.stringToLong(linkIds[0]));
					}
				}else{
					isNULL = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// If the login check fails the toast is shown and refreshUI redraws from whatever
			// visit holds; a null plan only shows the toast and leaves the views as they were.
			if (!checkLoginState()) {
				showToast(R.string.load_visit_plan_info_failed, mContext);
				refreshUI();
			} else if (visit == null) {
				showToast(R.string.load_visit_plan_info_failed, mContext);
			} else if(isNULL){
				showToast(R.string.data_is_null, mContext);
			}else {
				confirmUI();
				refreshUI();
				if(null != curSpeechReport && curSpeechReport.size() > 0){
					// Old voice views are removed before a new list is built, so reloading the
					// plan never stacks two voice lists.
					content_items_layout.removeAllViews();
					createNodeView(curSpeechReport);
				}else{
					content_items_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adpaterView, View view, int position, long id) {
			// Item clicks act only on the related-record tab; the position indexes
			// mRelateRecordList and opens that record's detail.
			if(pageType==1){
				Intent intent = new Intent(VisitPlanCheckActivity.this, VisitRecordActivity.class);
				intent.putExtra("visit_id", mRelateRecordList.get(position).getId());
				intent.putExtra("visit_plan_id", visitId);
				intent.putExtra("type", TYPE_DETAIL);
				startActivityForResult(intent, REQUEST_CODE_SELECT_BUSINESS);
			}
		}
	};
	
	/**
	 * Rebinds the existing voice adapter to curSpeechReport and recomputes the list height from
	 * its children. It relies on createNodeView having already set adapter and nodeView.
	 */
	private void refushNodeList(){
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(curSpeechReport);
		adapter.setType(69910);
		adapter.notifyDataSetChanged();
		new ExpndableListViewUtil();
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
	}
	
	/**
	 * Builds the voice list in code: a single group labelled with the speech-report string, whose
	 * children are the reports, expanded at once. The margin is 0 at any density, and the height
	 * is set from the children after the view is added.
	 */
	private void createNodeView(List<SpeechReport> list){
		nodeView=new ExpandableListView(mContext);
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundResource(R.color.white);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);
		nodeView.setOnGroupClickListener(groupClickListener);
		adapter=new SpeechReportAdapter(mContext);
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(list);
		adapter.setType(69910);
		nodeView.setAdapter(adapter);
		nodeView.expandGroup(0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin2 = (int)(0.0F*Constants.SCREEN_DENSITY);
		params2.setMargins(margin2, margin2, margin2, margin2);
		content_items_layout.addView(nodeView, params2);
		new ExpndableListViewUtil();
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
		content_items_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true for every group click, so the click is consumed and the group cannot collapse;
	 * if it is found collapsed, it is expanded again and resized.
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
			if(!isGroupExpanded){
				nodeView.expandGroup(0);
				new ExpndableListViewUtil();
				ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
			}
			return true;
		}
	};
	
	/**
	 * Downloads the audio file of the report at the given index, then plays it through record.
	 */
	private class LoadVoiceTask extends AsyncTask<String, Void, File> {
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
			// Returns null when the download fails, and onPostExecute then only shows a toast.
			return mpUtil.getAndOpenAudioFile(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(File result) {
			closeLoadingDialog();
			if(result==null){
				showToast(R.string.voice_download_fail, mContext);
				return;
			}
			// Caches the file on the report, then calls record again; this time it finds the file
			// and starts playback.
			curSpeechReport.get(item).setFile(result);
			record(item);
		}
	}

	/**
	 * Toggles playback of one report and stops all the others in a single pass, then refreshes the
	 * list.
	 */
	@Override
	public void record(int item) {
		for(int i=0;i<curSpeechReport.size();i++){
			if(item==i){
				if(null==curSpeechReport.get(i).getFile()){
					// The audio file is downloaded only on first play, off the UI thread, and
					// cached on the report; LoadVoiceTask then plays it. Until then, and if the
					// download fails, nothing is toggled for this item, but reports before it in
					// the list have already been stopped.
					if(!isRunning(mLoadVoiceTask)){
						mLoadVoiceTask=new LoadVoiceTask(i);
						mLoadVoiceTask.execute(Constants.server("http://fileserver.example/download.do?type=amr&")+curSpeechReport.get(i).getPath());
					}
					return;
				}
				// Starting playback opens the file and posts a message coded with the report
				// index, delayed by the report's duration: "5" seconds gives 5000 ms, after which
				// `handler` marks it stopped. Stopping closes the file and cancels that message.
				curSpeechReport.get(i).setPlaying(!curSpeechReport.get(i).isPlaying());
				if(curSpeechReport.get(i).isPlaying()){
					mpUtil.openFile(mContext, curSpeechReport.get(i).getFile());
					handler.sendEmptyMessageDelayed(i, Long.parseLong(curSpeechReport.get(i).getDuringTime())*1000);
				}else{
					mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
					handler.removeMessages(i);
				}
			}else{
				curSpeechReport.get(i).setPlaying(false);
				mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
				handler.removeMessages(i);
			}
		}
		refushNodeList();
	}

	@Override
	public void delete(int item) {
		// Playback and every pending end message are cancelled before the entry is removed,
		// because the list shifts afterwards and the messages carry indexes.
		mpUtil.closeService(mContext, curSpeechReport.get(item).getFile());
		handler.removeMessages(item);
		closeMediaPlayer();
		int count=0;
		for(SpeechReport report:curSpeechReport){
			if(count==item){
				// Reports with status 0 are simply dropped; any other status is changed to 1 and
				// the report is kept in deleteSpeechReport.
				if(report.getStatus()!=0){
					report.setStatus((byte) 1);
					deleteSpeechReport.add(report);
				}
			}
			count++;
		}
		curSpeechReport.remove(item);
		// When the last report goes, the voice list view itself is removed from its container.
		if(curSpeechReport.size()==0){
			content_items_layout.removeAllViews();
		}
		refushNodeList();
	}
	
	// Messages other than STARTANIM carry the index of the report whose playback has ended
	Handler handler=new Handler(){
		// For an index message, marks that report as no longer playing so the list redraws its
		// play state.
		public void handleMessage(Message msg) {
			if(msg.what==STARTANIM){
				animationDrawable.start();
			}else{
				curSpeechReport.get(msg.what).setPlaying(false);
				refushNodeList();
			}
		};
	};
	
	/**
	 * Stops only the reports marked as playing and cancels their pending end messages.
	 */
	private void closeMediaPlayer(){
		if(curSpeechReport != null && curSpeechReport.size()>0){
			for(int i=0;i<curSpeechReport.size();i++){
				if(curSpeechReport.get(i).isPlaying()){
					curSpeechReport.get(i).setPlaying(false);
					mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
					handler.removeMessages(i);
				}
			}
		}
	}
	
	/**
	 * Shows the recording dialog with the given animation. Finish stops the recorder when a
	 * recording file exists; cancel stops the animation and the recorder; any key event stops the
	 * recorder and returns false, so default key handling such as back still applies.
	 */
	protected void showfileDialog(final AnimationDrawable animation){
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		LinearLayout recordlayout=(LinearLayout)textEntryView.findViewById(R.id.record_layout);
		recordlayout.setVisibility(View.VISIBLE);
		TextView tv=(TextView)textEntryView.findViewById(R.id.timer_out_tv);
		tv.setVisibility(View.GONE);
		ImageView img=(ImageView)textEntryView.findViewById(R.id.chat_record_img);
		img.setImageDrawable(animation);
		AlertDialog.Builder ad1=new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.say_finish), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				if(mRecAudioFile != null){
					closeMediaRecorder();
					if(curSpeechReport == null){
						curSpeechReport=new ArrayList<SpeechReport>();
					}
				}
				if(animationDrawable.isRunning()){
					animationDrawable.stop();
				}
			}
		});
		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				if(animation.isRunning()){
					animation.stop();
				}
				closeMediaRecorder();
			}
		});
		recordDialog = ad1.show();
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				closeMediaRecorder();
				return false;
			}
		});
	}
	
	/**
	 * Stops, releases and clears the recorder, so later calls do nothing until a new recorder is
	 * set.
	 */
	private void closeMediaRecorder(){
		if(mMediaRecorder!=null){
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder=null;
		}
	}
	
	@Override
	public void timerOut() {
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		closeMediaRecorder();
		if(recordDialog.isShowing()){
			recordDialog.dismiss();
			recordDialog=null;
		}
	}
	
	/**
	 * Sets the next related-record window from the loaded count and the total. With 20 loaded of
	 * 45, mStart becomes 21 and mEnd 40 (20 more); with 40 of 45, mStart becomes 41 and mEnd 45;
	 * with 45 of 45 the footer is removed.
	 */
	private void pageDispose(int item,int sum){
		addMoreBtn();
		if (sum > item) {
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
			mMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoreText.setText("");
					mMoreText.setBackgroundResource(R.anim.anim_loading);
					// The more footer reruns the query that belongs to the current tab.
					if(pageType==1){
						queryRelateRecordList();
					}else if(pageType==2){
						queryComment();
					}
				}
			});
		} else {
			removeMoreBtn();
		}
	}
	
	/**
	 * Resets paging to the first window (1 to 20) and empties the loaded records before a fresh
	 * related-record query.
	 */
	private void pageClear() {
		sum = 0;
		mStart = 1;
		mEnd = 20;
		removeMoreBtn();
		if (mRelateRecordList != null && !mRelateRecordList.isEmpty()) {
			mRelateRecordList.clear();
		}
	}
	
	/**
	 * Treats the presence of the moreText view inside the list as proof that the footer is
	 * attached, and adds it only when it is absent, so it is never attached twice.
	 */
	private void addMoreBtn() {
		TextView text = (TextView) mRelateRecordListView.findViewById(R.id.moreText);
		if (text == null) {
			mRelateRecordListView.addFooterView(mMoreLayout);
		}
	}
	
	private void removeMoreBtn() {
		TextView text = (TextView) mRelateRecordListView.findViewById(R.id.moreText);
		if (text != null) {
			mRelateRecordListView.removeFooterView(mMoreLayout);
		}
	}
	
	/**
	 * Inflates a new footer and keeps references to it and its text, which pageDispose and
	 * removeMoreBtn use later.
	 */
	private void initMoreText() {
		mMoreLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_more, null);
		mMoreText = (TextView) mMoreLayout.findViewById(R.id.moreLoading);
		mRelateRecordListView.addFooterView(mMoreLayout);
	}

	@Override
	public void onEnd(SpeechError error) {
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		if(text.indexOf("，") > -1){
			text = text.replace("，", "");
		}else if(text.indexOf("。") > -1){
			text = text.replace("。", "");
		}
		refreshEditAfterRecord(mCommentEdit, text);
	}
}
