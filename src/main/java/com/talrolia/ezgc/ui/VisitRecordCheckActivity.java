/*
 * Shows one customer-visit record and lets the user work with it, in one of two modes picked by
 * the "type" extra. In detail mode, LoadVisitTask fetches the record by id in the background and
 * then fills three tab panels: content, pictures and comments. It then starts LoadRocordImgTask
 * for the picture grid, and the comment tab runs QueryCommentsTask. In add mode, a fresh Visit is
 * built from the intent and the current user, and the picker activities fill it through
 * onActivityResult. The mutable fields visit, check, curSpeechReport and mPhotoPaths are shared
 * between the UI thread and the background tasks. refreshUI and confirmUI may only run once visit
 * is non-null.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.adapter.VisitCommentsAdapter;
import com.talrolia.ezgc.adapter.VisitImageAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides handling clicks, the activity receives play and delete requests from the speech-report
 * rows (record, delete), recorder timeouts (timerOut), and speech-recognition results for the
 * comment box (onResults, onEnd).
 */
public class VisitRecordCheckActivity extends BaseActivity implements
		View.OnClickListener, RecordListener, RecordTimerOutListener,
		RecognizerDialogListener {

	private static final String TAG = VisitRecordActivity.class.getSimpleName();
	private static int START_YEAR = 1990, END_YEAR = 2100;

	private boolean sdCardExit;
	private boolean isTheDoor;
	/**
	 * Mirrors the visit's date time. It is copied in add-mode initData and again after each
	 * LoadVisitTask run.
	 */
	private String mDateTime = "";
	private int mType = 0;

	private ImageButton doneBtn;
	private Button returnBtn;
	private Dialog mTimeDialog;

	private Bitmap bm;
	/**
	 * Read from the TYPE_TAG extra and defaults to 0. With 0, neither initData branch runs, so
	 * visit stays null and refreshUI and most clicks do nothing.
	 */
	private byte type;
	private DBUtils dbUtil;

	private TextView tvNote, tvNextContent, tvNextTime, tvDisinterest,
			tvInterest;
	private TextView suject, titleTxt;
	private EditText mCommentEdit;
	private TextView mRelateText, mPlanCommentTag;
	private AlertDialog mDialog;

	private LinearLayout creatorName, stage, bizName, customer, linkman, status,
			visitMethod, time, toCheckIn, checkIn, feasibility;
	private LinearLayout visit_record_opportunity_layout;
	private ImageView check_in_clear;
	private LinearLayout check_in_clear_layout;
	private LinearLayout mEditBtn, mDeleBtn;
	private LinearLayout mListTab, mCommentTab, mContentTab;
	private ListView mCommentListView;
	/**
	 * Assigned on the background thread by QueryCommentsTask and read in its onPostExecute on the
	 * UI thread.
	 */
	private List<SignInCommentInfo> mCommentList;
	private ScrollView mContentLayout;
	private LinearLayout mListLayout;
	private LinearLayout mEditLlBtn;
	/**
	 * Stays null until add-mode initData creates it or LoadVisitTask loads it. onClick drops every
	 * click except return and voice while it is null, because almost all handlers dereference it.
	 */
	private Visit visit;
	/**
	 * The sign-in record shown in the check-in panel. refreshUI shows that panel only when this is
	 * non-null.
	 */
	private SignInHistory check;
	/**
	 * Capacity 5 with load factor 1.0, so the map holds five bitmaps before it first resizes.
	 * onDestroy releases it through clearBitmapMap.
	 */
	private Map<Integer, Bitmap> photoMap;
	private Handler mHandler;

	private LinearLayout content_items_layout;
	private ImageView mVoiceBtn;
	private View mView;
	private RelativeLayout mCommentLayout;
	private Button mCommentBtn;

	private String[] visitMethods;
	private String[] statuses;
	private String[] chances;
	/**
	 * FROM_TYPE_SELECT means the screen was opened with a chosen check-in in the "item" extra. Any
	 * other value, including the default, takes the normal path.
	 */
	private byte fromType;
	private Uri originalUri;
	private GridView gridView;
	private long firstClick;
	/**
	 * Taken from the VISIT_ID_TAG extra in detail mode, 0 when absent. Every load, comment and
	 * delete request is sent for this id.
	 */
	private long visitId;

	private AnimationDrawable animationDrawable;
	private VisitCommentsAdapter mCommentsAdapter;
	/**
	 * Each task is kept in a field so that the starter methods can skip a new run while isRunning
	 * reports the previous one still active.
	 */
	private LoadVisitTask mLoadVisitTask;
	private LoadCheckTask mLoadCheckTask;
	private QueryCommentsTask mQueryCommentsTask;
	private SavaVisitCommentTask mSavaVisitCommentTask;
	private DeleteVisitTask mDeleteVisitTask;
	private LoadRocordImgTask mLoadRocordImgTask;
	private RocordUpTask mRocordUpTask;
	private StartCallTask mStartCallTask;
	/**
	 * FROM_TYPE_NORMAL and TYPE_ADD share the value 16 without clashing, because one is compared
	 * with fromType and the other with type.
	 */
	public static final byte FROM_TYPE_NORMAL = 16;
	public static final byte FROM_TYPE_SELECT = 32;
	public static final byte TYPE_ADD = 0x10;
	public static final byte TYPE_DETAIL = 0x20;
	public static final String TYPE_TAG = "type";
	public static final String VISIT_ID_TAG = "visit_id";
	/**
	 * Evaluates to 48, which stays apart from the picker request codes 64 to 128 in steps of 16
	 * below.
	 */
	public static final int REQUEST_CODE_ADD_PLAN = 16 + 32;

	private VisitImageAdapter imageAdapter;
	public static final int REQUEST_CODE_SELECT_BUSINESS = 64;
	public static final int REQUEST_CODE_SELECT_LINKMAN = 80;
	public static final int REQUEST_CODE_SELECT_CHECKIN = 96;
	public static final int REQUEST_CODE_SELECT_CUSTOMER = 112;
	public static final int REQUEST_CODE_EDIT_RECORD = 128;
	/**
	 * Handler message code that starts the recording animation. The same handler uses
	 * speech-report indices as message codes, so this value must never equal a list index.
	 */
	private static final int STARTANIM = 629145;
	/**
	 * ACTIVITY_IMAGE_SEE (2) is the request code for the full-screen picture viewer started from
	 * the grid.
	 */
	private final int PHOTO = 0, ALBUM = 1, ACTIVITY_IMAGE_CAPTURE = 0,
			ACTIVITY_GET_IMAGE = 1, ACTIVITY_IMAGE_SEE = 2;
	private String MIME_TYPE_IMAGE = "image/jpeg";

	private int mNum = 0;
	/**
	 * Full image URLs in grid order. Grid position i opens URL i, so this list must stay
	 * index-aligned with the adapter's bitmaps.
	 */
	private ArrayList<String> mPhotoPaths = new ArrayList<String>();

	// 录音相关变量
	private MediaRecorder mMediaRecorder;
	private Dialog recordDialog;
	/**
	 * The recorded audio file. Both recording dialogs upload only when this is non-null, and
	 * RocordUpTask reads it on the background thread.
	 */
	private File mRecAudioFile;
	private String strTempFile = "tempAudio";
	private byte[] mContent;

	private MediaPlayUtil mpUtil;
	/**
	 * The voice reports shown in the expandable list. A report's index here is also its adapter
	 * child position and the handler message code for its playback timer.
	 */
	private ArrayList<SpeechReport> curSpeechReport;
	/**
	 * Collects reports removed by delete() whose status was not 0, after they are marked with
	 * status 1.
	 */
	private ArrayList<SpeechReport> deleteSpeechReport;
	private SpeechReportAdapter adapter;
	private ExpandableListView nodeView;
	private BitmapManager bitmapManager;

	/**
	 * Selects the visible panel in confirmUI: 0 content, 1 pictures, 2 comments.
	 */
	private int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches listeners to the views it
		// finds. refreshUI only has an effect here in add mode, since detail mode sets visit later
		// from a background task.
		super.onCreate(savedInstanceState);
		initView();
		initData();
		refreshUI();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// setUIType picks the title theme: 0 default, 1 white, 2 blue. Any other value leaves the
		// layout's own look.
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.common_head);
		switch (setUIType()) {

		case 0:
			titleRl.setBackgroundResource(R.drawable.top);
			titleTxt.setTextColor(getResources().getColor(R.color.white));
			doneBtn.setBackgroundResource(R.drawable.title_btn);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon);

			break;

		case 1: // white
			titleRl.setBackgroundResource(R.drawable.top_white);
			titleTxt.setTextColor(getResources().getColor(R.color.black));
			doneBtn.setBackgroundResource(R.drawable.title_btn_white);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon_white);
			break;
		case 2: // blue
			titleRl.setBackgroundResource(R.drawable.top_blue);
			titleTxt.setTextColor(getResources().getColor(R.color.white));
			doneBtn.setBackgroundResource(R.drawable.title_btn_blue);
			doneBtn.setImageResource(R.drawable.crm_call_record_icon);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Playback, recording and every loading dialog are shut down before the activity leaves
		// the screen, so none of them outlives it.
		closeMediaPlayer();
		hideSoft();
		closeProgressDialog();
		close2Loading();
		closeLoading();
		closeMediaRecorder();
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the photo bitmaps and the check-in image loader created by the last refreshUI.
		clearBitmapMap(photoMap);
		if (bitmapManager != null) {
			bitmapManager.clear();
		}
	}

	private void hideSoft() {
	}

	/**
	 * Inflates the layout and binds every view. The overflow button's listener flips the
	 * edit/delete menu between VISIBLE and GONE on each press.
	 */
	private void initView() {

		setContentView(R.layout.check_visit_record);
		content_items_layout = (LinearLayout) findViewById(R.id.content_listview_layout);

		mRelateText = (TextView) findViewById(R.id.visit_record_relate_plan_text);
		suject = (TextView) findViewById(R.id.visit_subject_txt);
		time = (LinearLayout) findViewById(R.id.visit_time);
		bizName = (LinearLayout) findViewById(R.id.visit_opportunity);
		stage = (LinearLayout) findViewById(R.id.visit_record_stage);
		status = (LinearLayout) findViewById(R.id.visit_record_staus);
		feasibility = (LinearLayout) findViewById(R.id.visit_record_feasibility);
		customer = (LinearLayout) findViewById(R.id.visit_record_customer);
		linkman = (LinearLayout) findViewById(R.id.visit_record_linkmen);
		visitMethod = (LinearLayout) findViewById(R.id.visit_status_visit_type);
		tvInterest = (TextView) findViewById(R.id.tv_txt_interest);
		tvDisinterest = (TextView) findViewById(R.id.tv_txt_disinterest);
		tvNextTime = (TextView) findViewById(R.id.next_time);
		tvNextContent = (TextView) findViewById(R.id.tv_txt_next);
		tvNote = (TextView) findViewById(R.id.tv_txt_note);
		creatorName = (LinearLayout) findViewById(R.id.visit_plan_creator_name);

		toCheckIn = (LinearLayout) findViewById(R.id.to_check_in_layout);

		checkIn = (LinearLayout) findViewById(R.id.check_in_layout);
		check_in_clear = (ImageView) findViewById(R.id.check_in_clear);
		check_in_clear_layout = (LinearLayout) findViewById(R.id.check_in_clear_layout);
		returnBtn = (Button) findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		doneBtn = (ImageButton) findViewById(R.id.record_call_btn);
		doneBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.chat_name);
		mEditLlBtn = (LinearLayout) findViewById(R.id.edit_layout);
		mEditLlBtn.setVisibility(View.GONE);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEditLlBtn.getVisibility() == View.GONE) {
					mEditLlBtn.setVisibility(View.VISIBLE);
				} else {
					mEditLlBtn.setVisibility(View.GONE);
				}

			}
		});
		mEditBtn = (LinearLayout) findViewById(R.id.edit_btn);
		mDeleBtn = (LinearLayout) findViewById(R.id.delete_btn);
		visit_record_opportunity_layout = (LinearLayout) findViewById(R.id.visit_opportunity_date);
		mDialog = new AlertDialog.Builder(mContext).create();
		mHandler = new Handler();
		mContentTab = (LinearLayout) findViewById(R.id.visit_record_content_tab);
		mListTab = (LinearLayout) findViewById(R.id.visit_record_list_tab);
		mCommentTab = (LinearLayout) findViewById(R.id.visit_record_comment_tab);
		mContentLayout = (ScrollView) findViewById(R.id.visit_plan_content_layout);
		mListLayout = (LinearLayout) findViewById(R.id.visit_plan_list_layout);
		mCommentLayout = (RelativeLayout) findViewById(R.id.visit_plan_comment_layout);
		mPlanCommentTag = (TextView) findViewById(R.id.visit_plan_comment_text);
		mContentTab.setOnClickListener(this);
		mListTab.setOnClickListener(this);
		mCommentTab.setOnClickListener(this);

		// Grid taps open the picture viewer. The adapter is only attached to the grid once
		// LoadRocordImgTask delivers bitmaps.
		gridView = (GridView) findViewById(R.id.visit_record_img_grid);
		gridView.setOnItemClickListener(panelItemClick);
		imageAdapter = new VisitImageAdapter(mContext);

		mCommentListView = (ListView) findViewById(R.id.visit_comment_list);
		mVoiceBtn = (ImageView) findViewById(R.id.visit_comment_voice_img);
		mVoiceBtn.setOnClickListener(this);
		mCommentEdit = (EditText) findViewById(R.id.visit_comment_edit);
		mCommentBtn = (Button) findViewById(R.id.visit_comment_btn);
		mCommentBtn.setOnClickListener(this);

	}

	private void initData() {

		// Bitmap cache released in onDestroy.
		photoMap = new HashMap<Integer, Bitmap>(5, 1.0F);
		type = getIntent().getByteExtra(TYPE_TAG, (byte) 0);
		dbUtil = mEngine.getDB();
		mpUtil = new MediaPlayUtil();
		curSpeechReport = new ArrayList<SpeechReport>();

		deleteSpeechReport = new ArrayList<SpeechReport>();

		fromType = getIntent().getByteExtra("from_type", FROM_TYPE_NORMAL);
		visitMethods = getResources().getStringArray(R.array.methods);
		statuses = getResources().getStringArray(R.array.status);
		chances = getResources().getStringArray(R.array.chances);

		returnBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mDeleBtn.setOnClickListener(this);

		// TYPE_ADD makes the rows pickable and builds a new Visit. TYPE_DETAIL makes them
		// read-only and loads the stored record.
		switch (type) {
		case TYPE_ADD:
			Mofang.onResume(VisitRecordCheckActivity.this, "新增拜访记录页面(1-2-4-1)");
			bizName.setOnClickListener(this);
			customer.setOnClickListener(this);
			stage.setOnClickListener(this);
			feasibility.setOnClickListener(this);
			linkman.setOnClickListener(this);
			// The opportunity block stays hidden until a business is chosen
			// (REQUEST_CODE_SELECT_BUSINESS shows it again).
			hideOpportunity();

			// A new record gets the current user's name as creator and employee, and type 1.
			visit = new Visit(mEngine.getUser().getTrueName());
			visit.setType((byte) 1);
			visit.setEmpName(mEngine.getUser().getTrueName());
			mDateTime = visit.getDateTime();

			// When opened from a chosen check-in, the visit method is fixed to 1 and the date and
			// check-in id come from the "item" extra. That extra must be present here, or
			// check.getId() throws a NullPointerException.
			if (fromType == FROM_TYPE_SELECT) {
				visit.setMethId(1);
				visitMethod.setClickable(false);
				checkIn.setVisibility(View.VISIBLE);
				check_in_clear_layout.setVisibility(View.GONE);
				check = (SignInHistory) getIntent().getSerializableExtra("item");
				visit.setCheckInId(check.getId());
				visit.setDateTime(check.getTime());
				refreshUI();
			} else {
				time.setOnClickListener(this);

				visitMethod.setOnClickListener(this);
				checkIn.setVisibility(View.GONE);
				check_in_clear.setOnClickListener(this);
			}

			showHint();
			break;

		// Detail mode removes the selection hints and loads the record by id. The tabs are filled
		// when LoadVisitTask finishes.
		case TYPE_DETAIL:
			
			Mofang.onResume(VisitRecordCheckActivity.this, "查看拜访记录页面(1-2-4-2)");
			
			returnBtn.setOnClickListener(this);
			doneBtn.setOnClickListener(this);
			check_in_clear_layout.setVisibility(View.GONE);
			hideOpportunity();
			hideSelect();
			hideHint();
			visitId = getIntent().getLongExtra(VISIT_ID_TAG, 0);
			getVisit();
			break;
		}
	}

	/**
	 * Shows the panel chosen by pageType, colours its tab label blue and the other two black, and
	 * switches the tab icons to match. The comment tab label is rebuilt from
	 * visit.getCommentCount() in every case, so visit must be non-null. Choosing tab 2 creates a
	 * new comments adapter and re-queries, so the comment list is fetched fresh each time.
	 */
	private void confirmUI() {

		switch (pageType) {

		case 0:
			mContentLayout.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);

			TextView view = (TextView) findViewById(R.id.visit_plan_content_text);
			view.setTextColor(getResources().getColor(R.color.blue));

			TextView view1 = (TextView) findViewById(R.id.visit_plan_list_text);
			view1.setTextColor(getResources().getColor(R.color.black));

			mPlanCommentTag.setTextColor(getResources().getColor(R.color.black));
			// Label plus count in parentheses, for example a label "Comments" with count 3 gives
			// "Comments(3)".
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text,
					visit.getCommentCount()));

			ImageView img = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img.setImageResource(R.drawable.visit_down_check_icon);

			ImageView img1 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img1.setImageResource(R.drawable.visit_down_icon);

			ImageView img2 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img2.setImageResource(R.drawable.visit_down_icon);

			break;
		case 1:

			mContentLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);

			TextView view0 = (TextView) findViewById(R.id.visit_plan_content_text);
			view0.setTextColor(getResources().getColor(R.color.black));

			TextView view10 = (TextView) findViewById(R.id.visit_plan_list_text);
			view10.setTextColor(getResources().getColor(R.color.blue));

			mPlanCommentTag.setTextColor(getResources().getColor(R.color.black));
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text,
					visit.getCommentCount()));

			ImageView img3 = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img3.setImageResource(R.drawable.visit_down_icon);

			ImageView img4 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img4.setImageResource(R.drawable.visit_down_check_icon);

			ImageView img5 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img5.setImageResource(R.drawable.visit_down_icon);
			break;
		case 2:

			mContentLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.VISIBLE);

			TextView view2 = (TextView) findViewById(R.id.visit_plan_content_text);
			view2.setTextColor(getResources().getColor(R.color.black));

			TextView view3 = (TextView) findViewById(R.id.visit_plan_list_text);
			view3.setTextColor(getResources().getColor(R.color.black));
			mPlanCommentTag.setTextColor(getResources().getColor(R.color.blue));
			mPlanCommentTag.setText(getTagText(R.string.crm_comment_text,
					visit.getCommentCount()));

			ImageView img6 = (ImageView) findViewById(R.id.visit_plan_content_icon);
			img6.setImageResource(R.drawable.visit_down_icon);

			ImageView img7 = (ImageView) findViewById(R.id.visit_plan_list_icon);
			img7.setImageResource(R.drawable.visit_down_icon);

			ImageView img8 = (ImageView) findViewById(R.id.visit_plan_comment_icon);
			img8.setImageResource(R.drawable.visit_down_check_icon);

			mCommentsAdapter = new VisitCommentsAdapter(this);
			mCommentListView.setAdapter(mCommentsAdapter);
			// The new adapter is empty until QueryCommentsTask delivers the list.
			queryComment();

			break;

		}
	}

	/**
	 * Uploads mRecAudioFile. A second request while an upload is still running is ignored.
	 */
	private void recordUp() {

		if (!isRunning(mRocordUpTask)) {

			mRocordUpTask = new RocordUpTask();
			mRocordUpTask.execute();
		}
	}

	/**
	 * Builds the voice-report list in code and adds it to content_items_layout: one group titled
	 * speech_report, expanded at once, with the reports as children. It is created only for the
	 * first report. Later changes reuse this nodeView and adapter through refushNodeList, which
	 * must pass the same setType value.
	 */
	private void createNodeView(List<SpeechReport> list) {

		nodeView = new ExpandableListView(mContext);
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);

		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);

		nodeView.setBackgroundResource(R.color.white);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);

		nodeView.setOnGroupClickListener(groupClickListener);

		adapter = new SpeechReportAdapter(mContext);
		adapter.setParentData(mContext.getResources().getString(
				R.string.speech_report));
		adapter.setChildData(list);
		adapter.setType(69911);
		nodeView.setAdapter(adapter);
		// The only group is expanded up front, and groupClickListener keeps it from collapsing.
		nodeView.expandGroup(0);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Any multiple of 0 is 0, so the list is added with no margins.
		int margin2 = (int) (0 * Constants.SCREEN_DENSITY);
		params2.setMargins(margin2, margin2, margin2, margin2);
		content_items_layout.addView(nodeView, params2);
		// The list height is recomputed from its children after it is attached, and again after
		// each data change in refushNodeList.
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);

		content_items_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops playback, reports RESULT_CANCELED and finishes. The key is still passed on to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeMediaPlayer();
			Intent intent = new Intent();
			intent.putExtra("isfromPlan", false);
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideSelect() {

	}

	/**
	 * Clears the "select" hints on the four pickable rows, because in detail mode those rows only
	 * display values.
	 */
	private void hideHint() {

		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(null);

		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
		tvVisitMethod.setHint(null);

		TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
		tvFeasibility.setHint(null);

		TextView tvBizName = (TextView) bizName.findViewById(R.id.txt);
		tvBizName.setHint(null);
	}

	/**
	 * Puts the "select" hint on the same four rows that hideHint clears.
	 */
	private void showHint() {

		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(R.string.hint_select);

		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
		tvVisitMethod.setHint(R.string.hint_select);

		TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
		tvFeasibility.setHint(R.string.hint_select);

		TextView tvBizName = (TextView) bizName.findViewById(R.id.txt);
		tvBizName.setHint(R.string.hint_select);
	}

	private void hideOpportunity() {
		visit_record_opportunity_layout.setVisibility(View.GONE);
	}

	/**
	 * Both check-in helpers hide the clear-check-in row. Only the "to check in" row differs
	 * between them.
	 */
	private void hideToCheckIn() {
		toCheckIn.setVisibility(View.GONE);
		check_in_clear_layout.setVisibility(View.GONE);
	}

	private void showToCheckIn() {
		toCheckIn.setVisibility(View.VISIBLE);
		check_in_clear_layout.setVisibility(View.GONE);
	}

	private void showOpportunity() {
		visit_record_opportunity_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Used for the first load and again after the edit screen returns, so the page shows the saved
	 * changes.
	 */
	private void getVisit() {

		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask();
			mLoadVisitTask.execute();
		}
	}

	/**
	 * Loads the sign-in record for check_in_id in the background and then redraws the page.
	 */
	private void getCheckIn(long check_in_id) {
		if (!isRunning(mLoadCheckTask)) {
			mLoadCheckTask = new LoadCheckTask();
			mLoadCheckTask.execute(check_in_id);
		}
	}

	private void deleteRecord() {
		if (!isRunning(mDeleteVisitTask)) {
			mDeleteVisitTask = new DeleteVisitTask();
			mDeleteVisitTask.execute();
		}
	}

	/**
	 * Builds the subject by concatenation: the date part of the visit's date time, the employee
	 * name, the visit method label, visit_tag, PName, then visit_record_subject_end. The date part
	 * is everything before the first space, so a non-empty date time must contain a space. When it
	 * is empty, today's date from DateUtil is used. Method ids are 1-based: methId 2 selects
	 * visitMethods[1], and methId 0 or less adds no method label.
	 */
	private void createSubject() {
		StringBuffer buffer = new StringBuffer();
		String dateTime = visit.getDateTime();
		if (StringUtil.isEmpty(dateTime)) {
			buffer.append(DateUtil.getDate());
		} else {
			String time = dateTime.substring(0, dateTime.indexOf(" "));
			buffer.append(time);
		}

		buffer.append(visit.getEmpName());

		if (visit.getMethId() > 0) {
			buffer.append(visitMethods[visit.getMethId() - 1]);
		}

		buffer.append(getString(R.string.visit_tag));

		buffer.append(visit.getPName());

		buffer.append(getString(R.string.visit_record_subject_end));

		visit.setSubject(buffer.toString());

	}

	private void saveEditData() {

		if (visit != null) {

		}
	}

	/**
	 * Copies every field of visit into its row and does nothing while visit is null. The tab
	 * counters show the comment count and the number of image paths, with 0 when the paths are
	 * null. Feasibility is blank for an id of 0 or less. The method row shows visitMethods[methId
	 * - 1], or the first entry when methId is 0 or less. The check-in panel and its rows are shown
	 * only when check is set.
	 */
	private void refreshUI() {
		if (visit != null) {

			TextView tvCommentCnt = (TextView) findViewById(R.id.visit_plan_comment_text);
			TextView tvPicCnt = (TextView) findViewById(R.id.visit_plan_list_text);

			String cntComment = mContext.getString(R.string.crm_record_tab_three,  visit.getCommentCount());
			tvCommentCnt.setText(cntComment);
			
			if (visit.getImgFilepaths() == null) {
				tvPicCnt.setText(mContext.getString(R.string.crm_record_tab_two, 0));
			} else {
				tvPicCnt.setText(mContext.getString(R.string.crm_record_tab_two, visit.getImgFilepaths().length));
			}
			
			// English text is longer, so the title shrinks to 15.
			if (Locale.getDefault().getLanguage().equals("en")) {
				titleTxt.setTextSize(15F);
			}
			if (type == TYPE_ADD) {
				titleTxt.setText(R.string.add_visit_record);
			} else {
				titleTxt.setText(R.string.crm_record_title);
				// In detail mode, language type 1 sets the title to 16sp.
				if (Constants.LANGUAGE_TYPE == 1) {
					titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}
			mRelateText.setText(visit.getpSubject());
			suject.setText(visit.getSubject());

			TextView tvTime = (TextView) time.findViewById(R.id.txt);
			tvTime.setText(visit.getDateTime());
			TextView tvBizName = (TextView) bizName.findViewById(R.id.txt);
			tvBizName.setText(visit.getBizName());
			TextView tvStage = (TextView) stage.findViewById(R.id.txt);
			tvStage.setText(visit.getPhaName());
			TextView tvStatus = (TextView) status.findViewById(R.id.txt);
			tvStatus.setText(visit.getStaName());
			TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);

			if (visit.getFeasId() <= 0) {
				tvFeasibility.setText("");
			} else {
				tvFeasibility.setText(visit.getFeasName());
			}
			TextView tvCustomer = (TextView) customer.findViewById(R.id.txt);
			tvCustomer.setText(visit.getcName());
			TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
			tvLinkman.setText(visit.getLinkNames());
			if (visit.getMethId() <= 0) {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
				tvVisitMethod.setText(visitMethods[0]);
			} else {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
				tvVisitMethod.setText(visitMethods[visit.getMethId() - 1]);
			}

			tvDisinterest.setText(visit.getDifferent());
			tvInterest.setText(visit.getInterest());
			tvNextTime.setText(visit.getNextDateTime());
			tvNextContent.setText(visit.getFlowTactics());
			tvNote.setText(visit.getContent());
			TextView tvCreatorName = (TextView) creatorName.findViewById(R.id.txt);
			tvCreatorName.setText(visit.getEmpName());
			if (check != null) {
				TextView tvCheckInUser = (TextView) checkIn
						.findViewById(R.id.check_in_username);
				if (check.getBelongsPerson() != null) {
					tvCheckInUser.setText(check.getBelongsPerson().getName());
				}

				TextView tvCheckInPosition = (TextView) checkIn
						.findViewById(R.id.check_in_position);
				tvCheckInPosition.setText(check.getName());
				TextView tvCheckInComments = (TextView) checkIn
						.findViewById(R.id.check_in_comments);
				tvCheckInComments.setText(check.getContent());
				LinearLayout check_in_img = (LinearLayout) checkIn
						.findViewById(R.id.check_in_photo_layout);
				if (!StringUtil.isEmpty(check.getImgUrl())) {
					check_in_img.setVisibility(View.VISIBLE);
					ImageView checkImg = (ImageView) checkIn
							.findViewById(R.id.check_in_photo);
					// A new loader is made on every refresh that has a check-in image. onDestroy
					// clears only the latest one.
					bitmapManager = new BitmapManager();
					bitmapManager.loadBitmap(
							ImageUtil.getShrinkPhotoURL(check.getImgUrl()),
							checkImg);
				} else {
					check_in_img.setVisibility(View.GONE);
				}
				TextView tvCheckInTime = (TextView) checkIn
						.findViewById(R.id.check_in_time);
				tvCheckInTime.setText(check.getTime());
				checkIn.setVisibility(View.VISIBLE);
				showToCheckIn();
			} else {
				checkIn.setVisibility(View.GONE);
				hideToCheckIn();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries picker data. The else branch handles the two non-OK cases the
		// screen cares about.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// finish() does not stop this method. When the screen was opened from a check-in
			// selection, the CRM screen is still started right after this activity is marked
			// finished.
			case REQUEST_CODE_ADD_PLAN:
				Log.i("record", "VisitRecord finish!");
				Intent intent = new Intent();
				intent.putExtra("isfromPlan", true);
				setResult(RESULT_OK, intent);
				finish();

				if (fromType == FROM_TYPE_SELECT) {
					Log.i("record", "start CRM");
					Intent crmIntent = new Intent(this, CRMActivity.class);
					crmIntent.putExtra("CRM_TYPE", (byte) 18);
					crmIntent.putExtra("isfromPlan", true);
					startActivity(crmIntent);
				}
				break;

			case REQUEST_CODE_SELECT_BUSINESS:

				// Copies the chosen business, its customer, stage, status, chance and contacts
				// into the visit. The result must carry "linkIds". split never returns null, and
				// for input such as "12,34" the primary contact id becomes 12.
				visit.setBizId((data.getLongExtra("bid", 0)));
				visit.setBizName((data.getStringExtra("subject")));
				visit.setcId(data.getLongExtra("cid", 0));
				visit.setcName((data.getStringExtra("cName")));
				visit.setPhaName((data.getStringExtra("stage")));
				visit.setStaName((data.getStringExtra("status")));
				visit.setFeasId(data.getIntExtra("chance", 0));
				visit.setLinkIds(data.getStringExtra("linkIds"));
				visit.setLinkNames(data.getStringExtra("linkNames"));

				String[] linkIds = visit.getLinkIds().split(",");
				if (linkIds != null && linkIds.length > 0) {
					visit.setpId(StringUtil.stringToLong(linkIds[0]));
				}

				showOpportunity();
				refreshUI();
				break;

			case REQUEST_CODE_SELECT_CHECKIN:
				// -1 means no check-in came back. refreshUI runs now and again when LoadCheckTask
				// completes.
				long mCheckID = data.getLongExtra("id", -1);
				if (mCheckID != -1) {
					visit.setCheckInId(mCheckID);
					getCheckIn(mCheckID);
				}
				refreshUI();
				break;

			case REQUEST_CODE_SELECT_CUSTOMER:
				String cname = data.getStringExtra("cname");
				// Picking a different customer than the one already set resets the business
				// selection and hides the opportunity block. Picking the first customer, or the
				// same one again, keeps it.
				if (!StringUtil.isEmpty(visit.getcName())
						&& !cname.equals(visit.getcName())) {
					TextView tvBizName = (TextView) bizName
							.findViewById(R.id.txt);
					tvBizName.setText("");
					visit.setBizId(0L);
					visit.setBizName("");
					hideOpportunity();
				}
				visit.setLinkIds(data.getStringExtra("linkIds"));
				visit.setLinkNames(data.getStringExtra("linkNames"));
				visit.setcId(data.getLongExtra("cid", 0));
				visit.setcName(data.getStringExtra("cname"));
				// With no contact ids the primary contact is reset to 0. Otherwise the first
				// comma-separated id is used, so "5,9" gives 5.
				if (StringUtil.isNotEmpty(visit.getLinkIds())) {
					String[] linkids = visit.getLinkIds().split(",");
					if (linkids != null && linkids.length > 0) {
						visit.setpId(StringUtil.stringToLong(linkids[0]));
					}
				} else {
					visit.setpId(0L);
				}
				Log.v("record", "-->cname:" + visit.getcName());
				Log.v("record", "-->cid:" + visit.getcId());
				TextView tvCustomer = (TextView) customer
						.findViewById(R.id.txt);
				tvCustomer.setText(visit.getcName());
				TextView tvLinkman = (TextView) linkman
						.findViewById(R.id.txt);
				tvLinkman.setText(visit.getPName());
				break;

			case REQUEST_CODE_EDIT_RECORD:
				// The record may have changed on the edit screen, so it is reloaded from the
				// server.
				getVisit();
				break;
			}
		} else {

			if (resultCode == 2 && type == TYPE_ADD) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = 4;
			} else if (resultCode == RESULT_CANCELED
					&& requestCode == REQUEST_CODE_ADD_PLAN) {
				Log.i("record", "VisitRecord cancel finish!");
				Intent intent = new Intent();
				intent.putExtra("isfromPlan", true);
				setResult(RESULT_OK, intent);
				finish();

				if (fromType == FROM_TYPE_SELECT) {
					Log.i("record", "start CRM");
					Intent crmIntent = new Intent(this, CRMActivity.class);
					crmIntent.putExtra("CRM_TYPE", (byte) 18);
					crmIntent.putExtra("isfromPlan", true);
					startActivity(crmIntent);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// While the record is not loaded, only the return and voice controls respond.
		if (visit == null && v != returnBtn && v != mVoiceBtn) {
			return;
		}
		if (v == returnBtn) {
			closeMediaPlayer();
			setResult(RESULT_OK);
			finish();
		} else if (v == mEditBtn) {

			// Only the record's own employee, with a positive id, may edit or delete it. Every
			// other user gets crm_visit_edit_cannot.
			if ((visit.getEmpId() > 0)
					&& (visit.getEmpId() == mEngine.getUser().getUserId())) {
				// Records linked to a plan (planId > 0) cannot be edited from here.
				if (visit.getPlanId() > 0) {
					showToast(R.string.crm_edit_record_related_fail, this);
					return;
				}
				Intent intent = new Intent(mContext,
						VisitRecordActivity.class);
				intent.putExtra(TYPE_TAG, VisitRecordActivity.TYPE_EDIT);
				if (visit != null) {
					intent.putExtra(VISIT_ID_TAG, visit.getId());
					startActivityForResult(intent, REQUEST_CODE_EDIT_RECORD);
				}
			} else {
				showToast(
						getResources().getString(R.string.crm_visit_edit_cannot),
						mContext);
			}
			// The edit/delete menu closes after either choice, whatever the outcome.
			mEditLlBtn.setVisibility(View.GONE);
		} else if (v == mDeleBtn) {

			if ((visit.getEmpId() > 0)
					&& (visit.getEmpId() == mEngine.getUser().getUserId())) {
				deleteRecord();
			} else {
				showToast(
						getResources().getString(R.string.crm_visit_edit_cannot),
						mContext);
			}
			mEditLlBtn.setVisibility(View.GONE);
		} else if (v == mContentTab) {
			pageType = 0;
			confirmUI();
		} else if (v == mListTab) {
			pageType = 1;
			confirmUI();
		} else if (v == mCommentTab) {
			pageType = 2;
			confirmUI();
		} else if (v == mCommentBtn) {

			String comment = mCommentEdit.getText().toString();
			// A comment must be non-empty and at most 256 characters, so a 257-character text is
			// rejected and 256 is accepted.
			if (StringUtil.isEmpty(comment)) {
				showToast(R.string.comment_isnot_null, this);
			} else if (comment.length() > 256) {
				showToast(R.string.fmcg_shopinfo_outsize_prompt256, this);
			} else {
				savaComment();
			}

		} else if (v == doneBtn) {
			showCallRecord();
		} else if (v == mVoiceBtn) {
			showIatDialog(mCommentEdit);
		}
	}

	/**
	 * Opens the call-record screen for the visit's contact ids. The fixed extras "flag" "1" and
	 * "recordsId" "0" are passed unchanged.
	 */
	private void showCallRecord() {
		Mofang.onEvent((VisitRecordCheckActivity) mContext, "call_record(1-2-4-2)");
		Intent intent = new Intent(mContext, CallRecordActivity.class);
		intent.putExtra("flag", "1");
		intent.putExtra("linkIds", visit.getLinkIds());
		intent.putExtra("recordsId", "0");
		startActivity(intent);
	}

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

	/**
	 * Builds the tab label text, for example "Comments(3)", used by confirmUI and
	 * QueryCommentsTask.
	 */
	private String getTagText(int res, int count) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(res));
		buffer.append("(");
		buffer.append(count);
		buffer.append(")");
		return buffer.toString();
	}

	private void callLink(String linkids) {

		// A null or empty id string shows calling_subject. Otherwise the string is parsed as one
		// integer and compared with the user's own id before any call is started.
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
	 * Fetches the record off the UI thread and assigns the shared visit field directly. isNull is
	 * set when the record has no contact ids, and onPostExecute then treats the record as missing.
	 */
	private class LoadVisitTask extends AsyncTask<Void, Void, Void> {

		boolean isNull = false;

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {

			visit = mEngine.getVisitRecord(visitId);
			if (visit != null) {
				// Voices replace curSpeechReport only when the record has some. An empty or null
				// list leaves the current entries in place.
				List<SpeechReport> voices = visit.getVoices();
				if (voices != null && voices.size() > 0) {
					curSpeechReport.clear();
					curSpeechReport.addAll(voices);
				}
				// The id is set from visitId so that later edit and comment calls carry it.
				visit.setId(visitId);
				long checkId = visit.getCheckInId();
				// The check-in is looked up only for method 1 with a positive check-in id, so
				// check stays null for every other method.
				if (visit.getMethId() == 1 && checkId > 0) {
					check = mEngine.getSignInHistory(
							mEngine.getUser().getVasUserId(), checkId);
				}
				mDateTime = visit.getDateTime();

				if (visit.getLinkIds() == null) {
					isNull = true;
				} else {
					String[] linkIds = visit.getLinkIds().split(",");
					if (linkIds != null && linkIds.length > 0) {
						visit.setpId(StringUtil.stringToLong(linkIds[0]));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			closeLoading();
			// When checkLoginState fails, the failure toast is shown and refreshUI redraws
			// whatever visit now holds. The tab panels are not rebuilt.
			if (!checkLoginState()) {
				showToast(R.string.load_visit_record_info_failed, mContext);
				refreshUI();
			} else {

				if (isNull || visit == null) {
					showToast(R.string.data_is_null, mContext);
				} else {
					// confirmUI comes first so the active panel and comment label are set before
					// the fields are filled.
					confirmUI();
					refreshUI();
					if (curSpeechReport != null
							&& curSpeechReport.size() > 0) {
						// The old voice list is removed before a new one is built, so reloads
						// after an edit do not stack lists.
						content_items_layout.removeAllViews();
						createNodeView(curSpeechReport);

					} else {
						content_items_layout.setVisibility(View.GONE);
					}

					// Pictures load in a second task only after the record is on screen, and only
					// when it has image paths.
					if (visit != null && visit.getImgFilepaths() != null) {
						mLoadRocordImgTask = new LoadRocordImgTask();
						mLoadRocordImgTask.execute();
					}
				}
			}
		}
	}

	/**
	 * Fetches the chosen sign-in record in the background. For a new record started from a
	 * check-in, it also copies the check-in time into the visit.
	 */
	private class LoadCheckTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		protected Void doInBackground(Long... params) {

			long checkId = params[0];
			check = mEngine.getSignInHistory(mEngine.getUser().getVasUserId(),
					checkId);
			if (check != null) {
				if (type == TYPE_ADD && fromType == FROM_TYPE_SELECT) {
					visit.setDateTime(check.getTime());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.load_checkin_info_failed, mContext);
				refreshUI();
			} else {
				refreshUI();
			}
		}
	}

	private class QueryCommentsTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		protected Void doInBackground(Long... params) {

			// mStart and mEnd bound the page of comments requested. The first argument, 2, is the
			// same one used when saving a comment.
			mCommentList = mEngine.queryVisitComment(2,
					visitId, mStart, mEnd);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			super.onPostExecute(result);
			closeLoading();
			// An empty result hides the list but leaves the tab label as confirmUI set it.
			if (mCommentList != null && mCommentList.size() > 0) {
				mCommentListView.setVisibility(View.VISIBLE);
				mCommentsAdapter.setData(mCommentList);
				mCommentsAdapter.notifyDataSetChanged();
				mPlanCommentTag.setText(getTagText(R.string.crm_comment_text,
						mCommentList.size()));
				// The count is stored back into the visit, so later confirmUI calls show the same
				// number.
				visit.setCommentCount(mCommentList.size());
			} else {
				mCommentListView.setVisibility(View.GONE);
			}

		}
	}

	private class SavaVisitCommentTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The comment text is read from the edit box at send time, on the background thread.
			return mEngine.savaVisitComment(2, visitId,
					mCommentEdit.getText().toString(), visit.getOaUserId());
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			closeLoading();
			mEngine.setFromCard(true);
			// A login failure closes the screen. A plain failure keeps it open and redraws it.
			if (!checkLoginState()) {
				showToast("评论失败", mContext);
				finish();
			} else {
				if (!result) {
					showToast("评论失败", mContext);
					refreshUI();
				} else {
					mCommentEdit.setText("");
					// The box is cleared and confirmUI reruns for the current tab. On the comment
					// tab, that rebuilds the adapter and re-queries, so the new comment appears.
					confirmUI();
				}
			}
		}
	}

	/**
	 * Deletes the record by visitId. On success, the caller gets RESULT_OK and the screen closes.
	 */
	private class DeleteVisitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return mEngine.deleteVisitRecord(visitId);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			closeLoading();
			mEngine.setFromCard(true);
			if (!checkLoginState()) {
				showToast("删除拜访记录失败", mContext);
				finish();
			} else {
				if (!result) {
					showToast("删除拜访记录失败", mContext);
					refreshUI();
				} else {
					Intent intent = new Intent();
					showToast(R.string.delete_success, VisitRecordCheckActivity.this);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Loads one thumbnail per image path. A failed load is replaced by the default failure picture
	 * instead of being skipped, so bitmap index i, URL index i in mPhotoPaths and grid position i
	 * always refer to the same image.
	 */
	private class LoadRocordImgTask extends AsyncTask<Void, Void, Bitmap[]> {

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			Bitmap[] imgBitmap = null;
			String[] imgPaths = visit.getImgFilepaths();
			// mPhotoPaths is replaced on every run so it only holds the URLs of the current visit, in
			// grid order.
			mPhotoPaths = new ArrayList<String>();
			if (imgPaths != null && imgPaths.length > 0) {
				imgBitmap = new Bitmap[imgPaths.length];

				int i = 0;
				for (String urlStr : imgPaths) {
					// The full URL is what the viewer receives, while the grid thumbnail is loaded
					// from the shrunk form of that URL.
					urlStr = ImageUtil.getPhotoURL(urlStr);
					Log.i("cx", "url=" + urlStr);

					Bitmap tmpbm = ImageUtil.loadSmallBitmap(ImageUtil
							.getShrinkPhotoURL(urlStr));
					if (tmpbm == null) {
						Log.w("cx", "Load image is failure! url=" + urlStr);
						tmpbm = BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.default_picture_failed);
						// With three paths where the second fails, the bitmaps become [first,
						// failure picture, third] and mPhotoPaths still holds three URLs.
						imgBitmap[i++] = tmpbm;
					} else {
						imgBitmap[i++] = tmpbm;
					}
					mPhotoPaths.add(urlStr);
				}
			}

			return imgBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {

			super.onPostExecute(result);
			// A null result (no paths) leaves the grid with whatever adapter it had.
			if (result != null) {
				imageAdapter.setData(result);
				gridView.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the viewer at the tapped position with the whole URL list. This relies on grid
	 * position i matching mPhotoPaths index i.
	 */
	AdapterView.OnItemClickListener panelItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int i,
				long l) {

			Intent intent = new Intent(mContext,
					ReimbursmentPictureActivity.class);
			intent.putExtra("sum", mPhotoPaths.size());
			intent.putExtra("page", i);
			intent.putStringArrayListExtra("photo", mPhotoPaths);
			intent.putExtra("titleResId", 3);
			intent.putExtra("type", 1);
			startActivityForResult(intent, ACTIVITY_IMAGE_SEE);

		}
	};

	/**
	 * Dials only the first id of a comma list, so "5,7" calls "5". Without parameters it returns
	 * false and no call is made.
	 */
	private class StartCallTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			showLoading(this);
		}

		@Override
		public Boolean doInBackground(String... params) {

			// Starts as false, so a missing parameter counts as a failed dial.
			boolean called = false;
			if (params != null && params.length > 0) {
				String[] ids = params[0].split(",");
				if (ids != null && ids.length > 0) {
					called = mEngine.callClient(ids[0]);
				}

			}
			return called;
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
	 * Toggles playback of the report at index and stops every other report. On first play the
	 * audio is downloaded and cached in the report. If the download fails, a toast is shown and
	 * the method returns, so refushNodeList is skipped. Starting playback schedules a handler
	 * message whose code is the index, delayed by the report's duration in seconds times 1000: a
	 * duration "12" fires after 12000 ms and then clears the playing flag.
	 */
	@Override
	public void record(int index) {

		for (int i = 0; i < curSpeechReport.size(); i++) {
			if (index == i) {

				if (curSpeechReport.get(i).getFile() == null) {
					File tmpFile = mpUtil
							.getAndOpenAudioFile(
									mContext,
									Constants.server("http://files.example/download.do?type=amr&")
											+ curSpeechReport.get(i).getPath());
					if (tmpFile == null) {
						showToast(R.string.voice_download_fail, mContext);
						return;
					}

					curSpeechReport.get(i).setFile(tmpFile);
				}

				curSpeechReport.get(i).setPlaying(
						!curSpeechReport.get(i).isPlaying());
				if (curSpeechReport.get(i).isPlaying()) {
					mpUtil.openFile(mContext, curSpeechReport.get(i).getFile());
					handler.sendEmptyMessageDelayed(i,
							1000 * Long.parseLong(curSpeechReport.get(i)
									.getDuringTime()));
				} else {
					// Stopping early also cancels the pending end-of-playback message for this
					// index.
					mpUtil.closeService(mContext, curSpeechReport.get(i)
							.getFile());
					handler.removeMessages(i);
				}
			} else {

				curSpeechReport.get(i).setPlaying(false);
				mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
				handler.removeMessages(i);
			}
		}
		refushNodeList();
	}

	/**
	 * Stops every report marked as playing and cancels its end-of-playback message. Used before
	 * leaving the screen and before a delete.
	 */
	private void closeMediaPlayer() {

		if (curSpeechReport != null && curSpeechReport.size() > 0) {
			for (int i = 0; i < curSpeechReport.size(); i++) {
				if (curSpeechReport.get(i).isPlaying()) {
					curSpeechReport.get(i).setPlaying(false);
					mpUtil.closeService(mContext, curSpeechReport.get(i)
							.getFile());
					handler.removeMessages(i);
				}
			}
		}
	}

	/**
	 * Pushes curSpeechReport into the existing adapter and resizes the list. It depends on
	 * createNodeView having already created adapter and nodeView.
	 */
	private void refushNodeList() {

		adapter.setParentData(mContext.getResources().getString(
				R.string.speech_report));
		adapter.setChildData(curSpeechReport);
		adapter.setType(69911);
		adapter.notifyDataSetChanged();
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
	}

	/**
	 * Stops all playback, then removes the report at index. A report with status 0, which
	 * RocordUpTask gives to new uploads, is simply dropped. Any other status is set to 1 and kept
	 * in deleteSpeechReport. When the last report goes, the list view is removed from the layout,
	 * and the next upload recreates it.
	 */
	@Override
	public void delete(int index) {

		closeMediaPlayer();
		mpUtil.closeService(mContext, curSpeechReport.get(index).getFile());
		handler.removeMessages(index);
		int count = 0;
		for (SpeechReport report : curSpeechReport) {
			if (count == index) {
				if (!(report.getStatus() == 0)) {
					report.setStatus((byte) 1);
					deleteSpeechReport.add(report);
				}

			}
			count++;
		}
		curSpeechReport.remove(index);
		if (curSpeechReport.size() == 0) {
			content_items_layout.removeAllViews();
		}
		refushNodeList();
	}

	// 录音操作
	protected void showfileDialog(final AnimationDrawable ani) {

		// Recording dialog: the finish button stops the recorder and uploads, cancel stops the
		// recorder and the animation.
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.record_pop, null);

		((LinearLayout) textEntryView.findViewById(R.id.record_layout))
				.setVisibility(View.VISIBLE);
		((TextView) textEntryView.findViewById(R.id.timer_out_tv))
				.setVisibility(View.GONE);

		ImageView img = (ImageView) textEntryView
				.findViewById(R.id.chat_record_img);
		img.setImageDrawable(ani);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(
				mContext.getResources().getString(R.string.say_finish),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

						if (mRecAudioFile != null) {
							closeMediaRecorder();
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>();
							}
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});
		ad1.setNegativeButton(
				mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

						if (ani.isRunning()) {
							ani.stop();
						}
						closeMediaRecorder();
					}
				});
		recordDialog = ad1.show();

		// Any key stops the recorder. Returning false lets the dialog still handle the key itself,
		// for example back closing it.
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				closeMediaRecorder();
				return false;
			}
		});
	}

	/**
	 * Shown after the time limit. The recorder is already stopped by timerOut, so OK only uploads
	 * the file and cancel does nothing.
	 */
	protected void showTimerOut() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.record_pop, null);

		((LinearLayout) textEntryView.findViewById(R.id.record_layout))
				.setVisibility(View.GONE);
		((TextView) textEntryView.findViewById(R.id.timer_out_tv))
				.setVisibility(View.VISIBLE);

		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(
				mContext.getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

						if (mRecAudioFile != null) {
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>();
							}
							closeMediaRecorder();
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});
		ad1.setNegativeButton(
				mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		recordDialog = ad1.show();

	}

	/**
	 * The recorder is set to null after release, so the repeated calls from onPause, the dialog
	 * buttons and the key listener are harmless.
	 */
	private void closeMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * The time-out dialog replaces the recording dialog only while that dialog is still showing.
	 */
	@Override
	public void timerOut() {
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		closeMediaRecorder();
		if (recordDialog.isShowing()) {
			recordDialog.dismiss();
			recordDialog = null;

			showTimerOut();

		}
	}

	/**
	 * Uploads the recorded file and, on success, appends a report with status 0 and the returned
	 * URL. isSuceess is false when the URL is empty or any exception occurs.
	 */
	private class RocordUpTask extends AsyncTask<Void, Void, Void> {

		boolean isSuceess;

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.up_ing, mContext, this, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			isSuceess = true;
			try {
				String url = MediaPlayUtil.soundUpload(mRecAudioFile, mEngine
						.getUser().getCompanyModile(), mEngine.getUser()
						.getUserName());
				if (StringUtil.isEmpty(url)) {
					isSuceess = false;
				} else {

					SpeechReport bean = new SpeechReport();
					// The local path is set first and then overwritten by the upload URL, so the
					// stored path is the remote one. The local file stays cached for playback.
					bean.setPath(mRecAudioFile.getAbsolutePath());
					bean.setCreateTime(DateUtil.getDateTime());
					bean.setFile(mRecAudioFile);
					bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
					bean.setStatus((byte) 0);
					bean.setPath(url);
					// The length is in seconds and stored as text. record() later multiplies it by
					// 1000 for the playback timer.
					int newLength = MediaPlayUtil.getSoundLength(mContext,
							mRecAudioFile);
					System.out.println("文件播放长度，秒:" + newLength);
					bean.setDuringTime(newLength + "");
					bean.setStatus((byte) 0);
					curSpeechReport.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuceess = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {

			closeProgressDialog();
			if (isSuceess) {
				// The first report needs the list view created. Later ones reuse it.
				if (curSpeechReport.size() == 1) {
					createNodeView(curSpeechReport);
				} else {
					refushNodeList();
				}
			} else {
				showToast(R.string.up_fail, mContext);
			}

		}
	}

	/**
	 * Returning true consumes the click, so the single group can never collapse. A collapsed group
	 * is expanded again and the height is recomputed.
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			boolean isExpanded = parent.isGroupExpanded(groupPosition);
			if (!isExpanded) {
				nodeView.expandGroup(0);
				ExpndableListViewUtil
						.setListViewHeightBasedOnChildren(nodeView);
			}

			return true;
		}
	};

	/**
	 * STARTANIM starts the recording animation. Any other code is a report index whose playback
	 * time has elapsed, so that report is marked stopped and the list is redrawn.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STARTANIM) {

				animationDrawable.start();
			} else {
				curSpeechReport.get(msg.what).setPlaying(false);
				refushNodeList();
			}
		};
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Joins all recognition parts and removes the full-width commas. Full-width periods are
	 * removed only when the text has no comma, so text with both keeps its periods. The result is
	 * then put into the comment box.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		String text = builder.toString();
		if (text.indexOf("，") > -1) {
			text = text.replace("，", "");
		} else if (text.indexOf("。") > -1) {
			text = text.replace("。", "");
		}
		refreshEditAfterRecord(mCommentEdit, text);
	}

	/**
	 * The end of recognition needs no action, because the text is already handled in onResults.
	 */
	@Override
	public void onEnd(SpeechError arg0) {
	}
}
