/*
 * Runs the screen for creating or editing one visit plan, held in a single Visit that every
 * handler reads and writes. The Visit is filled from intent extras or a background load, changed
 * through pickers, child activities and speech input, and saved or updated through mEngine on
 * AsyncTasks. Voice notes are recorded with MediaRecorder, uploaded, and listed in an
 * ExpandableListView built on demand. Playback of each note is tracked by a flag on its
 * SpeechReport and by a delayed Handler message keyed by the note's list index. saveEditData must
 * run before anything that calls refreshUI, because refreshUI rewrites the content box from the
 * Visit.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.manager.TimerManager;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.Methods;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the form rows, the speech recognizer listener, and the target
 * of TimerManager's timeout callback through RecordTimerOutListener.
 */
public class VisitPlanActivity extends BaseActivity implements OnClickListener, RecognizerDialogListener,
		RecordListener, RecordTimerOutListener {

	/**
	 * Request codes for the business and customer pickers. onActivityResult switches on them, so
	 * each must differ from REQUEST_CHOOSE_LINKMAN.
	 */
	public static final int REQUEST_CODE_SELECT_BUSINESS = 32;
	public static final int REQUEST_CODE_SELECT_CUSTOMER = 48;

	public static final int REQUEST_CHOOSE_LINKMAN = 528;
	/**
	 * The intent extra under TYPE_TAG is read as a byte. Only TYPE_ADD takes the create path. Any
	 * other value, including the default 0 when the extra is missing, takes the non-add branches
	 * in onClick and refreshUI.
	 */
	public static final String TYPE_TAG = "type";
	public static final byte TYPE_ADD = 16;
	public static final byte TYPE_UPDATE = 32;
	public static final String VISTI_EMPLOYEE_ID = "employee_id";
	public static final String VISIT_ID_TAG = "visit_id";

	/**
	 * Bounds of the year wheel. A year is shown at index year - START_YEAR, so 1990 is index 0.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * What-code that starts the recording animation. Every other message on handler carries a
	 * voice-note index, and with at most five notes that index stays between 0 and 4.
	 */
	private static final int STARTANIM = 0x99999;
	private LinearLayout time;
	private TextView titleTxt;
	private Button doneBtn;
	private Button returnBtn;
	private LinearLayout content_items_layout;
	private EditText edit;

	private LinearLayout bizName;

	private LinearLayout linkman;
	private LinearLayout visitMethod;
	private LinearLayout creatorName;
	private LinearLayout sujectLayout;
	private EditText subject;
	private String[] visitMethods;
	private String[] visitStatus;
	private Visit visit;
	private EditText contentEdit;
	/**
	 * Sets the picker's starting position. It begins as the current time and is replaced when a
	 * time is confirmed or a plan is loaded.
	 */
	private String mDateTime = DateUtil.getDateTime();
	private byte type;
	private boolean sdCardExit;
	private LinearLayout mBottom_layout;
	private LinearLayout mAddVoice_layout; // 添加录音
	private DBUtils dbUtil;
	private MediaPlayUtil mpUtil;
	private SpeechReportAdapter adapter;
	private ExpandableListView nodeView;
	/**
	 * curSpeechReport holds the notes shown in the list, and its order is the index used by
	 * record, delete and the handler. deleteSpeechReport keeps removed notes that still have to be
	 * sent with an update.
	 */
	private ArrayList<SpeechReport> curSpeechReport;
	private ArrayList<SpeechReport> deleteSpeechReport;
	// 录音
	private MediaRecorder mMediaRecorder;
	/**
	 * The recording in progress or just finished. While it is null, the finish and OK buttons of
	 * the record dialogs skip the upload.
	 */
	private File mRecAudioFile;
	private String strTempFile = "tempAudio";
	/**
	 * The record dialog currently shown. timerOut checks it to decide whether to swap in the
	 * timeout dialog.
	 */
	private Dialog recordDialog;
	/**
	 * Started when the record dialog opens. It is cancelled on finish, cancel, any key on that
	 * dialog, and onPause.
	 */
	private TimerManager timerManager;
	private AnimationDrawable animationDrawable;
	/**
	 * Time of the last accepted add-voice tap, used to ignore repeat taps within 1000 ms.
	 */
	private long firstClick;
	/**
	 * Set from the intent only in update mode, and passed to both the load call and the update
	 * call.
	 */
	private long employeeId;
	private long visitId;
	private LinearLayout customer_visit;// 客户

	private ImageView mRecordTwoBtn;
	private Dialog mTimeDialog;

	private EditText mEdit;
	/**
	 * Picks how onResults applies recognized text: 1 replaces the content, 2 appends to it. Only
	 * the voice button sets it, to 2, so any other value drops the results.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must come first, because initData attaches listeners to the views it looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page and its label to Mofang. onPause makes the matching Mofang.onPause
		// call.
		Mofang.onResume(this, "新增拜访计划页面(1-2-3-1)");
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.common_head);
		// setUIType picks one of three header themes, each setting background and text colors for
		// the header and done button. Any other value leaves the layout's defaults.
		switch (setUIType()) {
			case 0:
				titleRl.setBackgroundResource(R.drawable.top);
				titleTxt.setTextColor(getResources().getColor(R.color.white));
				doneBtn.setBackgroundResource(R.drawable.title_btn);
				doneBtn.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				titleRl.setBackgroundResource(R.drawable.top_white);
				titleTxt.setTextColor(getResources().getColor(R.color.black));
				doneBtn.setBackgroundResource(R.drawable.title_btn_white);
				doneBtn.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				titleRl.setBackgroundResource(R.drawable.top_blue);
				titleTxt.setTextColor(getResources().getColor(R.color.white));
				doneBtn.setBackgroundResource(R.drawable.title_btn_blue);
				doneBtn.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onPause() {
		// Stops playback, closes dialogs and the keyboard, and releases the recorder and timer
		// before super.onPause. A recording in progress therefore ends when the screen loses the
		// foreground.
		closeMediaPlayer();
		closeProgressDialog();
		close2Loading();
		closeLoading();
		hideSoft();
		closeMediaRecorder();
		timerManager.cancelTimer();
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Binds the views the handlers use. The subject row starts hidden and is shown later by update
	 * mode or refreshUI, the header's change-type image and down button are hidden, and the done
	 * button is made visible.
	 */
	private void initView() {
		setContentView(R.layout.visit_plan);

		content_items_layout = (LinearLayout) findViewById(R.id.content_listview_layout);
		mAddVoice_layout = (LinearLayout) findViewById(R.id.add_voice_layout);
		mBottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		mAddVoice_layout.setOnClickListener(click);
		sujectLayout = (LinearLayout) findViewById(R.id.subject_layout);
		sujectLayout.setVisibility(View.GONE);
		subject = (EditText) findViewById(R.id.visit_subject_edit);
		time = (LinearLayout) findViewById(R.id.visit_time);
		bizName = (LinearLayout) findViewById(R.id.visit_opportunity);

		linkman = (LinearLayout) findViewById(R.id.visit_record_linkmen);
		visitMethod = (LinearLayout) findViewById(R.id.visit_status_visit_type);
		creatorName = (LinearLayout) findViewById(R.id.visit_plan_creator_name);

		contentEdit = (EditText) findViewById(R.id.edit_txt);
		returnBtn = (Button) findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		doneBtn = (Button) findViewById(R.id.attendance_btn);
		doneBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.chat_name);

		mRecordTwoBtn = (ImageView) findViewById(R.id.record_btn_two);
		customer_visit = (LinearLayout) findViewById(R.id.visit_record_customer);
	}

	private void hideSoft() {
		hideSoftKeyWord(contentEdit);
	}

	/**
	 * Sets hints so the linkman and method rows show a prompt while they have no text.
	 */
	private void showHint() {
		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(R.string.hint_select);
		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
		tvVisitMethod.setHint(R.string.hint_select);
	}

	/**
	 * Builds the helpers and lists and wires every form listener. It then creates a fresh Visit
	 * named after the current user, and either loads the stored plan (update mode) or pre-fills
	 * from the extras.
	 */
	private void initData() {
		type = getIntent().getByteExtra(TYPE_TAG, (byte) 0);
		timerManager = new TimerManager(mContext, 69908);
		visitMethods = getResources().getStringArray(R.array.methods);
		visitStatus = getResources().getStringArray(R.array.status);
		dbUtil = mEngine.getDB();
		mpUtil = new MediaPlayUtil();
		curSpeechReport = new ArrayList<SpeechReport>();
		deleteSpeechReport = new ArrayList<SpeechReport>();
		doneBtn.setText(R.string.btn_done);
		returnBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		time.setOnClickListener(this);
		bizName.setOnClickListener(this);
		linkman.setOnClickListener(this);
		visitMethod.setOnClickListener(this);
		customer_visit.setOnClickListener(this);
		// The true name passed here becomes the creator name that refreshUI shows and
		// createSubject puts in the subject.
		visit = new Visit(mEngine.getUser().getTrueName());
		visit.setType((byte) 0);
		// mType is set to 2 so that results from the dialog opened here are appended to the
		// existing content.
		mRecordTwoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Mofang.onEvent((VisitPlanActivity) mContext, "vioce(1-2-3-1)");
				showIatDialog(contentEdit);
				mType = 2;
			}
		});
		mRecordTwoBtn.setVisibility(View.VISIBLE);
		showHint();

		// Update mode does not call refreshUI here. LoadVisitTask calls it once the plan has
		// arrived.
		if (type == TYPE_UPDATE) {
			sujectLayout.setVisibility(View.VISIBLE);
			employeeId = getIntent().getLongExtra("employeeId", 0);
			visitId = getIntent().getLongExtra("planId", 0);
			getVisit();
		} else {
			// Pre-fills only when none of bisName, cName or contacts is an empty string and bisId
			// is non-zero. A missing string extra returns null, and "".equals(null) is false, so
			// absent extras do not block the pre-fill; only an empty string does.
			if (!("".equals(getIntent().getStringExtra("bisName")) || "".equals(getIntent().getStringExtra("cName"))
					|| "".equals(getIntent().getStringExtra("contacts")) || 0 == getIntent().getLongExtra(
					"bisId", 0))) {
				visit.setBizId(getIntent().getLongExtra("bisId", 0));
				visit.setBizName(getIntent().getStringExtra("bisName"));
				visit.setcName(getIntent().getStringExtra("cName"));
				visit.setcId(getIntent().getLongExtra("cid", 0));
				visit.setLinkNames(getIntent().getStringExtra("contacts"));
				visit.setLinkIds(getIntent().getStringExtra("linkIds"));
				visit.setpId(getIntent().getLongExtra("pIds", 0));
				Log.v("record", "-->enter");
				Log.v("record", "-->bisId: " + visit.getBizId());
				Log.v("record", "-->bisname: " + visit.getBizName());
				Log.v("record", "-->cname:" + visit.getcName());
				Log.v("record", "-->cid:" + visit.getcId());
				Log.v("record", "-->LinkNames:" + visit.getLinkNames());
				Log.v("record", "-->linkids:" + visit.getLinkIds());
				Log.v("record", "-->pids::" + visit.getpId());
			}
			refreshUI();
		}
	}

	/**
	 * Copies the Visit into every row and the content box, and chooses the title and the subject
	 * row's visibility by type. Nothing happens while visit is null.
	 */
	private void refreshUI() {
		if (visit != null) {
			if (type == TYPE_ADD) {
				titleTxt.setText(R.string.add_visit_plan);
				sujectLayout.setVisibility(View.GONE);
			} else {
				sujectLayout.setVisibility(View.VISIBLE);
				titleTxt.setText(R.string.update_visit_plan);
				subject.setText(visit.getSubject());
			}
			TextView tvTime = (TextView) time.findViewById(R.id.visit_time_txt);
			tvTime.setText(visit.getDateTime());
			TextView tvBizName = (TextView) bizName.findViewById(R.id.visit_opportunity_txt);
			tvBizName.setText(visit.getBizName());
			TextView tvCustomer = (TextView) customer_visit.findViewById(R.id.custom_txt);
			tvCustomer.setText(visit.getcName());// 客户名称

			TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
			tvLinkman.setText(visit.getLinkNames());
			// methId is 1-based. A value from 1 to visitMethods.length shows visitMethods[methId -
			// 1], so 2 shows the second entry. Any other value, such as 0, shows the first entry
			// while the Visit keeps its own value.
			if (visit.getMethId() > 0 && visit.getMethId() <= visitMethods.length) {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
				tvVisitMethod.setText(visitMethods[visit.getMethId() - 1]);

			} else {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.visit_status_visit_type_txt);
				tvVisitMethod.setText(visitMethods[0]);
			}
			TextView tvCreatorName = (TextView) creatorName.findViewById(R.id.txt);
			tvCreatorName.setText(visit.getEmpName());
			// This overwrites what the user typed with visit.getContent(), which is why handlers
			// call saveEditData before anything that leads here.
			contentEdit.setText(visit.getContent());

		}
	}

	/**
	 * Builds the subject by joining, in order: the date, the creator name, the method name, the
	 * visit tag, the first linkman plus a suffix when there are several, and a fixed ending. The
	 * result is stored in the Visit.
	 */
	private void createSubject() {
		StringBuffer buffer = new StringBuffer();
		String dateTime = visit.getDateTime();
		if (StringUtil.isEmpty(dateTime)) {
			buffer.append(DateUtil.getDate());
		} else {
			// Keeps the text before the first space, the date part of a "yyyy-MM-dd HH:mm:ss"
			// value.
			String time = dateTime.substring(0, dateTime.indexOf(" "));
			buffer.append(time);
		}
		buffer.append(visit.getEmpName());
		// Only a method id above 0 adds a method name. Unlike refreshUI, there is no upper bound
		// check here.
		if (visit.getMethId() > 0) {
			buffer.append(visitMethods[visit.getMethId() - 1]);
		}
		buffer.append(getString(R.string.visit_tag));

		String linkNames = visit.getLinkNames();
		if (StringUtil.isNotEmpty(linkNames)) {
			// With "A,B" the comma is at index 1, so "A" is appended followed by the product_deng
			// string. With no comma the whole name is appended. A string that starts with a comma
			// (index 0) is also appended whole.
			int index = linkNames.indexOf(",");
			if (index > 0) {
				buffer.append(linkNames.subSequence(0, index));
				buffer.append(getString(R.string.product_deng));
			} else {
				buffer.append(visit.getLinkNames());
			}
		}

		buffer.append(getString(R.string.visit_plan_subject_end));
		visit.setSubject(buffer.toString());
	}

	/**
	 * Copies the content box into the Visit so that a later refreshUI restores it rather than
	 * erasing it.
	 */
	private void saveEditData() {
		visit.setContent(contentEdit.getText().toString());
	}

	/**
	 * isRunning keeps a second task from starting while the stored one is still running.
	 * saveVisit, updateVisitTask, recordUp and callLink use the same guard.
	 */
	private void getVisit() {
		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask();
			mLoadVisitTask.execute();
		}
	}

	private void saveVisit() {
		if (!isRunning(mSaveVisitTask)) {
			mSaveVisitTask = new SaveVisitTask();
			mSaveVisitTask.execute();
		}
	}

	private void updateVisitTask() {
		if (!isRunning(mUpdateVisitTask)) {
			mUpdateVisitTask = new UpdateVisitTask();
			mUpdateVisitTask.execute();
		}
	}

	private void recordUp() {
		if (!isRunning(mRocordUpTask)) {
			mRocordUpTask = new RocordUpTask();
			mRocordUpTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Stops any playing note before finishing with RESULT_CANCELED.
		if (v == returnBtn) {
			closeMediaPlayer();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v == doneBtn) {
			saveEditData();
			if (visit.getcId() == 0) {
				showToast(R.string.sale_client_null, mContext);
			} else if (StringUtil.isEmpty(visit.getDateTime())) {
				showToast(R.string.time_can_not_be_null, mContext);
			} else if (type == TYPE_ADD) {
				createSubject();
				saveVisit();
			} else {
				updateVisitTask();
			}
		} else if (v == time) {
			saveEditData();
			showDateTimePicker(R.string.select_date_title);
		} else if (v == bizName) {
			// In update mode, a plan with a related count above 0 keeps its business, customer and
			// linkman. Each of those rows shows its own message instead of opening a picker.
			if (type == TYPE_UPDATE && visit.getRelateCount() > 0) {
				showToast(R.string.crm_related_plan_msg2, this);
			} else {
				saveEditData();
				Intent intent = new Intent(mContext, ChangeClientActivity.class);
				intent.putExtra("select_type", 17);
				// The customer id is passed only once a customer is chosen. An id of 0 means none.
				if (visit.getcId() != 0) {
					intent.putExtra("cusId", visit.getcId());
				}
				startActivityForResult(intent, REQUEST_CODE_SELECT_BUSINESS);
			}

		} else if (v == customer_visit) {
			if (type == TYPE_UPDATE && visit.getRelateCount() > 0) {
				showToast(R.string.crm_related_plan_msg1, this);
			} else {
				saveEditData();
				Intent intent = new Intent(mContext, ChangeClientActivity.class);
				intent.putExtra("select_type", 16);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
			}
		} else if (v == visitMethod) {
			saveEditData();
			// The stored method id is 1-based and the dialog index is 0-based, so id 3 checks item
			// 2, and an id of 0 or less checks item 0.
			int methodId = visit.getMethId();

			int checkedItem;
			if (methodId <= 0) {
				checkedItem = 0;
			} else {
				checkedItem = methodId - 1;
			}
			new AlertDialog.Builder(mContext).setTitle(R.string.select_visit_type_title)
					.setSingleChoiceItems(visitMethods, checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is written to the Visit on each tap. OK only redraws, so
							// the stored method is whatever was tapped last.
							visit.setMethId(which + 1);
						}
					}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshUI();
						}
					}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		} else if (v == linkman) {
			if (type == TYPE_UPDATE && visit.getRelateCount() > 0) {
				showToast(R.string.crm_related_plan_msg3, this);
			} else {
				saveEditData();
				// A customer name is required first, because the linkman chooser is opened with
				// that customer's name and id.
				if (StringUtil.isEmpty(visit.getcName())) {
					showToast(R.string.please_select_customer_first, mContext);
				} else {
					Intent intent = new Intent(mContext, AddSaleChooseLinkman.class);
					intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_NAME, visit.getcName());
					intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_ID, visit.getcId());
					startActivityForResult(intent, REQUEST_CHOOSE_LINKMAN);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Canceled pickers leave the Visit as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// A business brings its own customer, stage, status, chance and linkmen. pId
				// becomes the first id in the comma list, so "12,34" gives 12.
				case REQUEST_CODE_SELECT_BUSINESS:
					visit.setBizId(data.getLongExtra("bid", 0));
					visit.setBizName(data.getStringExtra("subject"));
					visit.setcId(data.getLongExtra("cid", 0));
					visit.setcName(data.getStringExtra("cName"));
					visit.setPhaId(data.getStringExtra("stageId"));
					visit.setStaName(data.getStringExtra("status"));
					visit.setStaId(data.getIntExtra("statusId", 0));
					visit.setFeasId(data.getIntExtra("chance", 0));
					visit.setLinkIds(data.getStringExtra("linkIds"));
					visit.setLinkNames(data.getStringExtra("linkNames"));
					String linkIds[] = visit.getLinkIds().split(",");
					if (linkIds != null && linkIds.length > 0) {
						visit.setpId(StringUtil.stringToLong(linkIds[0]));
					}
					refreshUI();
					Log.v("record", "-->enter");
					Log.v("record", "-->bisId: " + visit.getBizId());
					Log.v("record", "-->bisname: " + visit.getBizName());
					Log.v("record", "-->cname:" + visit.getcName());
					Log.v("record", "-->cntacts:" + visit.getLinkNames());
					Log.v("record", "-->linkids:" + visit.getLinkIds());
					Log.v("record", "-->pids::" + visit.getpId());
					break;
				// Choosing a different customer than the current non-empty one clears the business
				// and the linkman text, since those belong to the old customer.
				case REQUEST_CODE_SELECT_CUSTOMER:
					String cname = data.getStringExtra("cname");
					if (!StringUtil.isEmpty(visit.getcName()) && !cname.equals(visit.getcName())) {
						((TextView) bizName.findViewById(R.id.visit_opportunity_txt)).setText("");
						visit.setBizId(0);
						visit.setBizName("");
						((TextView) linkman.findViewById(R.id.txt)).setText("");
					}
					visit.setcId(data.getLongExtra("cid", 0));
					visit.setcName(data.getStringExtra("cname"));

					// Only the first linkman is kept. Ids "7,9" give pId 7 and linkIds "7", names
					// "A,B" give "A". No ids or no names reset these fields to 0 or "".
					String backLinkIds = data.getStringExtra("linkIds");
					if (StringUtil.isNotEmpty(backLinkIds)) {
						String[] linkids = backLinkIds.split(",");
						if (linkids != null && linkids.length > 0) {
							visit.setpId(StringUtil.stringToLong(linkids[0]));
							visit.setLinkIds(visit.getpId() + "");
						}
					} else {
						visit.setpId(0l);
						visit.setLinkIds("");
					}
					String backLinkNames = data.getStringExtra("linkNames");
					if (StringUtil.isNotEmpty(backLinkNames)) {
						String[] linkNames = backLinkNames.split(",");
						if (linkNames != null && linkNames.length > 0) {
							visit.setLinkNames(linkNames[0]);
						}
					} else {
						visit.setLinkNames("");
					}

					TextView tvCustomer = (TextView) findViewById(R.id.custom_txt);
					tvCustomer.setText(visit.getcName());
					TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
					tvLinkman.setText(visit.getLinkNames());
					// The subject is rebuilt and shown because the linkman part of it may have
					// changed.
					createSubject();
					subject.setText(visit.getSubject());
					break;
				case REQUEST_CHOOSE_LINKMAN:
					// Ids and names are stored exactly as the chooser returns them, so several
					// linkmen may be kept. createSubject then shows the first one with the suffix.
					visit.setLinkIds(data.getStringExtra(AddSaleChooseLinkman.EXT_LINKMAN_ID));
					visit.setLinkNames(data.getStringExtra(AddSaleChooseLinkman.EXT_LINKMA_MANE));
					TextView tvChosenLinkman = (TextView) linkman.findViewById(R.id.txt);
					tvChosenLinkman.setText(data.getStringExtra(AddSaleChooseLinkman.EXT_LINKMA_MANE));
					createSubject();
					subject.setText(visit.getSubject());
					break;
			}

		}

	}

	/**
	 * Shows a dialog with year, month, day, hour and minute wheels started from mDateTime. The day
	 * range follows the month and the leap-year rule, and on confirm the chosen time is accepted
	 * only if it is not in the past.
	 */
	private void showDateTimePicker(int titleId) {
		// stime[1] is a zero-based month: it is the month wheel's index, and month + 1 is what
		// gets looked up in the 1-12 lists. The day is 1-based (index day - 1), and hour and
		// minute are used directly because those wheels start at 0.
		int[] stime = Methods.StringToDate(mDateTime);
		final int year = stime[0];
		final int month = stime[1];
		final int day = stime[2];
		int hour = stime[3];
		int minute = stime[4];
		Constants.mMonth = year;
		Constants.mYear = month;
		// Months in the first list have 31 days and those in the second 30. The remaining month,
		// 2, gets 29 days in a leap year (divisible by 4 but not by 100, or by 400) and 28
		// otherwise, so 2000 gives 29 and 1900 gives 28.
		final String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		final String months_little[] = { "4", "6", "9", "11" };
		final List list_big = Arrays.asList(months_big);
		final List list_little = Arrays.asList(months_little);
		mTimeDialog = new Dialog(mContext);
		mTimeDialog.setTitle(titleId);
		View view = getLayoutInflater().inflate(R.layout.common_time_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wvYear.setCyclic(true);
		wvYear.setLabel(getString(R.string.time_year));
		// The year's index is its offset from START_YEAR.
		wvYear.setCurrentItem(year - START_YEAR);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setLabel(getString(R.string.time_month));
		wvMonth.setCurrentItem(month);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.day);
		wvDay.setCyclic(true);

		if (list_big.contains(String.valueOf(month + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wvDay.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				wvDay.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wvDay.setAdapter(new NumericWheelAdapter(1, 28));
		}

		wvDay.setLabel(getString(R.string.time_day));
		wvDay.setCurrentItem(day - 1);

		final WheelView wvHours = (WheelView) view.findViewById(R.id.hour);
		wvHours.setAdapter(new NumericWheelAdapter(0, 23));
		wvHours.setLabel(getString(R.string.time_hour));
		wvHours.setCyclic(true);
		wvHours.setCurrentItem(hour);

		final WheelView wvMins = (WheelView) view.findViewById(R.id.mins);
		// Minutes are shown zero-padded to two digits.
		wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wvMins.setLabel(getString(R.string.time_minute));
		wvMins.setCyclic(true);
		wvMins.setCurrentItem(minute);
		// A year change matters only for February, but the day range is recomputed for the current
		// month each time so it follows the new year's leap status.
		OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final int year = newValue + START_YEAR;
				Constants.mYear = year;
				if (list_big.contains(String.valueOf((wvMonth.getCurrentItem() + 1)))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf((wvMonth.getCurrentItem() + 1)))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// newValue is the zero-based wheel index, so index 1 is month 2. The leap check uses the
		// year wheel's current position.
		OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month = newValue + 1;
				Constants.mMonth = month;
				Constants.mYear = wvYear.getCurrentItem() + Constants.START_YEAR;
				if (list_big.contains(String.valueOf(month))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wvYear.getCurrentItem() + START_YEAR) % 4 == 0)
							&& ((wvYear.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wvYear.getCurrentItem() + START_YEAR) % 400 == 0)) {
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		wvYear.addChangingListener(wheelListenerYear);
		wvMonth.addChangingListener(wheelListenerMonth);

		// The wheels share one text size, taken from the font_size_14 dimension in pixels.
		int textSize = (int) (getResources().getDimension(R.dimen.font_size_14));
		wvDay.TEXT_SIZE = textSize;
		wvHours.TEXT_SIZE = textSize;
		wvMins.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvYear.TEXT_SIZE = textSize;
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

		// Builds "yyyy-MM-dd HH:mm:00" from the wheel indexes, with the year as index + START_YEAR
		// and month and day as index + 1. DecimalFormat "00" pads each part, so month index 4
		// becomes "05" and hour 9 becomes "09".
		btn_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);
				String dateText = new StringBuilder().append(wvYear.getCurrentItem() + START_YEAR).append("-")
						.append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
						.append(decimal.format(wvDay.getCurrentItem() + 1)).append(" ")
						.append(decimal.format(wvHours.getCurrentItem())).append(":")
						.append(decimal.format(wvMins.getCurrentItem())).append(":00").toString();

				// Compares with the current time parsed through the same pattern. If parsing
				// fails, isBef stays false and the value is accepted.
				boolean isBef = false;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date1 = df.parse(dateText);
					Date date2 = df.parse(DateUtil.getDateTime());
					isBef = date1.before(date2);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A past time shows a message and leaves the dialog open for another choice.
				if (isBef) {
					showToast(R.string.timemin, mContext);
				} else {
					// Stored in both places, so the next picker opens at this time and the Visit
					// carries it.
					mDateTime = dateText;
					visit.setDateTime(mDateTime);
					mTimeDialog.dismiss();
					refreshUI();
				}

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mTimeDialog.dismiss();
			}
		});
		mTimeDialog.setContentView(view);
		mTimeDialog.show();

	}

	/**
	 * Shows a message when no id is given, and another when the id equals the current user's own
	 * id. Otherwise it starts one call task for the ids.
	 */
	private void callLink(String linkids) {
		if (linkids == null || "".equals(linkids)) {
			showToast(R.string.calling_subject, mContext);
		} else {
			if (mEngine.getUser().getVasUserId() == Integer.parseInt(linkids))
				showToast(R.string.can_not_call_self, mContext);
			else if (!isRunning(mStartCallTask)) {
				mStartCallTask = new StartCallTask();
				mStartCallTask.execute(linkids);
			}
		}
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		final StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		if (mType == 1) {
			refreshEditAfterRecord(contentEdit, builder.toString());
		} else if (mType == 2) {
			builder.insert(0, contentEdit.getText().toString());
			refreshEditAfterRecord2(contentEdit, builder.toString(), 250);
		}

	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	/**
	 * Resets the adapter's group title and child list, then recalculates nodeView's height through
	 * ExpndableListViewUtil, because the rows have changed.
	 */
	private void refushNodeList() {
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(curSpeechReport);
		adapter.setType(69908);
		adapter.notifyDataSetChanged();
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
	}

	/**
	 * Builds the note list in code with one group that starts expanded, and adds it to
	 * content_items_layout with margins of 0 (0 times the density). It is called only when the
	 * list gains its first note or a loaded plan has notes. delete clears the container when the
	 * list empties, so the next upload builds it again.
	 */
	private void createNodeView(List<SpeechReport> list) {
		nodeView = new ExpandableListView(mContext);
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundResource(R.color.white);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(Color.TRANSPARENT);
		nodeView.setOnGroupClickListener(groupClickListener);
		adapter = new SpeechReportAdapter(mContext);
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(list);
		adapter.setType(69908);
		nodeView.setAdapter(adapter);
		nodeView.expandGroup(0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin2 = (int) (0 * Constants.SCREEN_DENSITY);
		params2.setMargins(margin2, margin2, margin2, margin2);
		content_items_layout.addView(nodeView, params2);
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
		content_items_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles playback of the note at index and stops every other note, then redraws. The loop
	 * walks all notes, so notes before index are already stopped if a download later fails.
	 */
	public void record(int index) {
		for (int i = 0; i < curSpeechReport.size(); i++) {
			if (index == i) {
				// A note with no local file is downloaded by appending its path to the download
				// address. If that fails, a message is shown and the method returns without
				// toggling or redrawing.
				if (curSpeechReport.get(i).getFile() == null) {
					File tmpFile = mpUtil.getAndOpenAudioFile(mContext,
							Constants.server("http://fileserver.example/download.do?type=amr&") + curSpeechReport.get(i).getPath());
					if (tmpFile == null) {
						showToast(R.string.voice_download_fail, mContext);
						return;
					} else
						curSpeechReport.get(i).setFile(tmpFile);
				}
				curSpeechReport.get(i).setPlaying(!curSpeechReport.get(i).isPlaying());
				if (curSpeechReport.get(i).isPlaying()) {
					mpUtil.openFile(mContext, curSpeechReport.get(i).getFile());
					// The stop message is keyed by the note's index and delayed by its duration in
					// seconds times 1000, so "12" gives 12000 ms. The handler then clears the
					// playing flag.
					handler.sendEmptyMessageDelayed(i,
							1000 * Long.parseLong(curSpeechReport.get(i).getDuringTime()));
				} else {
					mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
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
	 * Stops all playback and removes the report. A report with a non-zero status is marked 1 and
	 * kept for UpdateVisitTask. A report with status 0, which RocordUpTask gives to fresh uploads,
	 * is simply dropped.
	 */
	public void delete(int index) {
		// Stops this note and removes its pending message. closeMediaPlayer then stops the others
		// and removes their messages, so no index-keyed message remains when removing this entry
		// shifts later notes down one index.
		mpUtil.closeService(mContext, curSpeechReport.get(index).getFile());
		handler.removeMessages(index);
		closeMediaPlayer();
		// Walks the list to reach the entry at index, and moves it to deleteSpeechReport only if
		// its status is non-zero.
		int count = 0;
		for (SpeechReport report : curSpeechReport) {
			if (count == index) {
				if (report.getStatus() != 0) {
					report.setStatus((byte) 1);
					deleteSpeechReport.add(report);
				}
			}
			count++;
		}
		curSpeechReport.remove(index);
		// Clearing the container when the last note goes lets the next upload, which finds size 1,
		// build a new list view.
		if (curSpeechReport.size() == 0) {
			content_items_layout.removeAllViews();
		}
		refushNodeList();
	}

	/**
	 * Clears the flag and pending stop message of every playing note. It works with a null or
	 * empty list, since it also runs from onPause and the back button.
	 */
	private void closeMediaPlayer() {
		if (curSpeechReport != null && curSpeechReport.size() > 0) {
			for (int i = 0; i < curSpeechReport.size(); i++) {
				if (curSpeechReport.get(i).isPlaying()) {
					curSpeechReport.get(i).setPlaying(false);
					mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
					handler.removeMessages(i);
				}
			}
		}
	}

	/**
	 * STARTANIM starts the recording animation. Any other what is the index of a note whose
	 * playing time has run out: its flag is cleared and the list redrawn.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == STARTANIM) {
				animationDrawable.start();
			} else {
				curSpeechReport.get(msg.what).setPlaying(false);
				refushNodeList();
			}
		}

	};

	/**
	 * Starts the record timer and shows the dialog with the animation. Finish uploads a recording
	 * if one exists, and stops the animation either way. Cancel stops the animation, the recorder
	 * and the timer without uploading.
	 */
	protected void showfileDialog(final AnimationDrawable animation) {
		timerManager.startTimer();

		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		LinearLayout record = (LinearLayout) textEntryView.findViewById(R.id.record_layout);
		record.setVisibility(View.VISIBLE);
		TextView out = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		out.setVisibility(View.GONE);
		ImageView img = (ImageView) textEntryView.findViewById(R.id.chat_record_img);
		img.setImageDrawable(animation);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.say_finish),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						if (mRecAudioFile != null) {
							closeMediaRecorder();
							timerManager.cancelTimer();
							if (curSpeechReport == null)
								curSpeechReport = new ArrayList<SpeechReport>();
							recordUp();
						}

						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});

		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						if (animation.isRunning()) {
							animation.stop();
						}
						closeMediaRecorder();
						timerManager.cancelTimer();
					}
				});
		recordDialog = ad1.show();
		// Any key event reaching the dialog stops the recorder and timer. Returning false leaves
		// the normal handling in place, so back still closes the dialog.
		recordDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				closeMediaRecorder();
				timerManager.cancelTimer();

				return false;
			}
		});
	}

	/**
	 * Shown by timerOut in place of the record dialog, with the record layout hidden and the
	 * timeout text shown. OK uploads the recording that timerOut already stopped, and cancel
	 * leaves it without uploading.
	 */
	protected void showTimerOut() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		LinearLayout record = (LinearLayout) textEntryView.findViewById(R.id.record_layout);
		record.setVisibility(View.GONE);
		TextView out = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		out.setVisibility(View.VISIBLE);

		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						if (mRecAudioFile != null) {
							if (curSpeechReport == null)
								curSpeechReport = new ArrayList<SpeechReport>();
							// The recorder was already released by timerOut, so this call does
							// nothing. It only matters if a recorder still exists.
							closeMediaRecorder();
							timerManager.cancelTimer();
							recordUp();
						}

						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});

		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		recordDialog = ad1.show();
	}

	/**
	 * Stops and releases the recorder, then nulls it, so a second call does nothing.
	 */
	private void closeMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mAddVoice_layout) {
				// No more than five notes are allowed per plan. At size 5 only a message is shown.
				if (curSpeechReport != null && curSpeechReport.size() == 5) {
					showToast(getString(R.string.enter_size), mContext);
				} else {
					long currentTime = System.currentTimeMillis();
					// Taps within 1000 ms of the last accepted one are ignored.
					if (currentTime - firstClick > 1000) {
						firstClick = System.currentTimeMillis();
						// The dialog opens before the storage checks, so it appears even when
						// recording cannot start. mRecAudioFile is then left null and its finish
						// button only stops the animation.
						animationDrawable = getAnimationDrawable(VisitPlanActivity.this);
						showfileDialog(animationDrawable);
						// Sends STARTANIM with a 100 ms delay. handleMessage then starts the
						// animation on the thread that owns handler.
						new Thread() {
							@Override
							public void run() {
								handler.sendEmptyMessageDelayed(STARTANIM, 100);
							}
						}.start();
						mRecAudioFile = null;
						try {
							sdCardExit = dbUtil.isSDCardExist();
							if (!sdCardExit) {
								Toast.makeText(VisitPlanActivity.this, R.string.sound_record_no_sd_card,
										Toast.LENGTH_LONG).show();
							} else {
								if (DBUtils.isSDCardFull()) {
									Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
								} else {
									// Recordings go into a report_sounds folder under the user
									// directory, created if it is missing.
									String soundPath = DBUtils.getUserDir() + "/" + "report_sounds";
									File file = new File(soundPath);
									if (!file.exists()) {
										file.mkdirs();
									}
									// Any earlier recorder is released before a new one is
									// configured. The order of source, format, encoder, output
									// file, prepare and start follows what MediaRecorder requires.
									closeMediaRecorder();
									mMediaRecorder = new MediaRecorder();
									mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
									mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
									mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
									try {
										// If the temp file cannot be created, the new recorder is
										// released and mRecAudioFile stays null, so the dialog
										// buttons skip the upload.
										mRecAudioFile = File.createTempFile(strTempFile, ".amr", file);
									} catch (Exception e) {
										e.printStackTrace();
										mMediaRecorder.release();
										mMediaRecorder = null;
										return;
									}
									mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
									// Caps recording at 120000 ms, two minutes.
									mMediaRecorder.setMaxDuration(120000);
									mMediaRecorder.prepare();
									mMediaRecorder.start();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							if (mMediaRecorder != null) {
								mMediaRecorder.release();
								mMediaRecorder = null;
							}
							mRecAudioFile = null;
						}
					}
				}

			}

		}
	};

	/**
	 * Always returns true, which consumes the group click so the single group cannot collapse. If
	 * the group is somehow collapsed, it is expanded again and resized.
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
			if (!isGroupExpanded) {
				nodeView.expandGroup(0);
				ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
			}
			return true;
		}
	};

	/**
	 * Called when the record timer runs out. It stops the animation and the recorder, and if the
	 * record dialog is still showing, replaces it with the timeout dialog that offers the upload.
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
	 * Copies the content box and attaches the current notes before saving the new plan. Afterwards
	 * the login check comes first, and only a logged-in success returns RESULT_OK and finishes.
	 */
	private class SaveVisitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			saveEditData();
			visit.setVoices(curSpeechReport);
			return mEngine.saveVisitPlan(visit);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.add_visit_plan_failed, mContext);
				refreshUI();
			} else if (result) {
				mEngine.setFromCard(true);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(R.string.add_visit_plan_failed, mContext);
			}
		}
	}

	/**
	 * Sends the current notes followed by every deleted note with status 1, under visitId and
	 * employeeId. The result is handled the same way as a save.
	 */
	private class UpdateVisitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			saveEditData();
			List<SpeechReport> list = new ArrayList<SpeechReport>();
			for (SpeechReport sReports : curSpeechReport) {
				list.add(sReports);
			}
			for (int i = 0; i < deleteSpeechReport.size(); i++) {
				deleteSpeechReport.get(i).setStatus((byte) 1);
				list.add(deleteSpeechReport.get(i));
			}
			visit.setVoices(list);
			visit.setId(visitId);
			return mEngine.updateVisitPlan(visit, employeeId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.add_visit_plan_failed, mContext);
				refreshUI();
			} else if (result) {
				mEngine.setFromCard(true);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(R.string.add_visit_plan_failed, mContext);
			}
		}
	}

	/**
	 * Loads the plan into visit and curSpeechReport. When the loaded plan has no link ids, isNULL
	 * is set and onPostExecute shows only a message, without refreshing the form or the note list.
	 */
	private class LoadVisitTask extends AsyncTask<Void, Void, Void> {
		boolean isNULL = false;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces visit with the loaded plan. If that is null, the fresh plan is kept and the
			// fields stay empty.
			Visit loaded = mEngine.getVisitPlan(visitId, employeeId);
			if (loaded != null) {
				visit = loaded;
				mDateTime = visit.getDateTime();
				List<SpeechReport> voices = visit.getVoices();
				if (voices != null && voices.size() > 0) {
					// Loaded notes are appended, so curSpeechReport, deleteSpeechReport and the
					// list indexes all start from the stored voices.
					curSpeechReport.addAll(voices);
				}

				if (visit.getLinkIds() != null) {
					String linkIds[] = visit.getLinkIds().split(",");
					if (linkIds != null && linkIds.length > 0) {
						// As in the business result, pId is the first id in the comma list.
						visit.setpId(StringUtil.stringToLong(linkIds[0]));
					}
				} else {
					isNULL = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.load_visit_plan_info_failed, mContext);
				refreshUI();
			} else {
				if (isNULL) {
					showToast(R.string.data_is_null, mContext);
				} else {
					refreshUI();
					// Builds the note list only when there are notes, and otherwise hides the
					// container.
					if (curSpeechReport != null && curSpeechReport.size() > 0) {
						createNodeView(curSpeechReport);
					} else {
						content_items_layout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * The last instance started of each task, checked by isRunning before a new one is started.
	 */
	private LoadVisitTask mLoadVisitTask;
	private SaveVisitTask mSaveVisitTask;
	private UpdateVisitTask mUpdateVisitTask;
	private StartCallTask mStartCallTask;
	private RocordUpTask mRocordUpTask;

	/**
	 * Calls only the first id of the comma list passed in, and returns false when no argument is
	 * given. The result shows a login failure, success or failure message.
	 */
	private class StartCallTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Boolean doInBackground(String... params) {
			if (params != null && params.length > 0) {
				String ids[] = params[0].split(",");
				return ids != null && ids.length > 0 ? mEngine.callClient(ids[0]) : false;

			} else {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.call_contact_failed, mContext);
			} else if (result) {
				showToast(R.string.dialing_successful, mContext);
			} else {
				showToast(R.string.dialing_fail, mContext);
			}
		}
	}

	/** 录音上传 */
	private class RocordUpTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Reset to true at the start of each run. An empty URL or any exception sets it to false.
		 */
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
				// Uploads the recorded file with the user's company mobile and user name. A
				// non-empty return value is taken as the note's remote path.
				String url = MediaPlayUtil.soundUpload(mRecAudioFile, mEngine.getUser().getCompanyModile(), mEngine
						.getUser().getUserName());
				if (StringUtil.isEmpty(url)) {
					isSuceess = false;
				} else {
					SpeechReport bean = new SpeechReport();
					// The path is first set to the local file and later replaced by the returned
					// URL. record uses that URL when it has to download the file again.
					bean.setPath(mRecAudioFile.getAbsolutePath());

					bean.setCreateTime(DateUtil.getDateTime());
					bean.setFile(mRecAudioFile);
					bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
					bean.setStatus((byte) 0);
					bean.setPath(url);
					// Duration in seconds, stored as text. record multiplies it by 1000 to
					// schedule the stop message.
					int newLength = MediaPlayUtil.getSoundLength(mContext, mRecAudioFile);
					System.out.println("文件播放长度，秒:" + newLength);
					bean.setDuringTime(String.valueOf(newLength));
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
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if (isSuceess) {
				// The first note needs the list view built. Later notes only refresh the existing
				// adapter.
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

}
