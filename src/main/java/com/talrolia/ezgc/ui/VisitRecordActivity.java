/*
 * Screen for adding, viewing or editing one visit record. initData reads a mode byte from the
 * launching intent. It then either fills in a new Visit or loads one in the background, and
 * refreshUI copies the visit's values into every field. Results from the pickers (business,
 * customer, contact, check-in, plan, photos) arrive in onActivityResult, are written into the
 * shared visit object, and the screen is redrawn. Voice memos are recorded, uploaded and listed,
 * with playback state kept in curSpeechReport; photos live in photoMap, mPhotoPaths and mNum,
 * which must stay in step. Done copies typed text into visit, builds the subject and saves,
 * uploading local photos first.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.OnWheelChangedListener;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.FileIntent;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.Methods;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles most row clicks through onClick and receives dictated text through onResults. The memo
 * list's play and delete taps arrive through record and delete, and the end of the recording time
 * limit arrives through timerOut.
 */
public class VisitRecordActivity extends BaseActivity implements
		OnClickListener, RecognizerDialogListener,
		RecordListener,RecordTimerOutListener {
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on all of them together
	 * with the image codes 0, 1 and 2 declared further down, so every value must differ from every
	 * other.
	 */
	public static final int REQUEST_CODE_SELECT_BUSINESS = 64;

	public static final int REQUEST_CODE_ADD_PLAN = 48;

	public static final int REQUEST_CODE_SELECT_LINKMAN = 80;

	public static final int REQUEST_CODE_SELECT_CUSTOMER = 112;

	public static final int REQUEST_CODE_SELECT_CHECKIN = 96;
	/**
	 * What-code for the message that starts the recording animation. The handler treats any other
	 * what-code as a memo's list index, and at most five memos exist, so list indexes stay far
	 * below this value.
	 */
	private static final int STARTANIM = 0x99999;

	public static final int REQUEST_CODE_SELECT_PLAN = 128;

	private static final String TAG = VisitRecordActivity.class.getSimpleName();

	/**
	 * Extra keys read in initData; the TYPE_TAG byte chooses between the add, detail and edit
	 * branches.
	 */
	public static final String TYPE_TAG = "type";

	public static final String VISIT_ID_TAG = "visit_id";

	/**
	 * Mode values compared with the TYPE_TAG extra. A missing extra gives 0, which matches no case
	 * in the initData switch, so no mode-specific setup runs.
	 */
	public static final byte TYPE_ADD = 0x10; // 新增

	public static final byte TYPE_DETAIL = 0x20; // 详情

	public static final byte TYPE_EDIT = 0x30; // 编辑

	public static final int REQUEST_CHOOSE_LINKMAN = 0x210;

	/**
	 * Values of the from_type extra. FROM_TYPE_SELECT means the launch carried a SignInHistory
	 * under "item" that fixes the visit's time and check-in. FROM_TYPE_NORMAL is the default when
	 * the extra is absent.
	 */
	public static final byte FROM_TYPE_NORMAL = (byte) 0x10; // 普通类型

	public static final byte FROM_TYPE_SELECT = (byte) 0X20; // 从签到历史中跳转过来的

	/**
	 * Mode of this screen. It is set once from the intent and checked throughout to decide what is
	 * editable, how lists look and which results are accepted.
	 */
	private byte type;

	private EditText evNextContent; // 下次拜访计划

	private EditText evInterest; // 客户感兴趣的点

	private EditText evDisinterest; // 客户不感兴趣的点

	private EditText evNote; // 此次拜访重点记录

	private TextView tvNextTime; // 下次拜访的预计时间

	private LinearLayout bizName, time, stage, status, feasibility,
			toCheckInBtn, toCheckIn, checkIn, customer, linkman, visitMethod,
			creatorName;

	private EditText contentTxt;

	private ImageButton photoImgBtn;

	private HorizontalScrollView photoHScroll;

	private Dialog mTimeDialog, recordDialog;

	private EditText edit1, edit2, edit3;

	private Button returnBtn, doneBtn, callLogBtn, mBtnConfirm, mBtnCancel;

	private ImageView check_in_clear;

	private ImageView statusSelect;

	private TextView titleTxt;

	private byte[] mContent;

	private LinearLayout visit_record_opportunity_layout, check_in_clear_layout;

	/**
	 * Date-time string in "yyyy-MM-dd HH:mm:ss" form used to seed the picker. It is reset before
	 * each picker opens, and its date part is what the check-in history screen receives.
	 */
	private String mDateTime = "";
	/**
	 * Server id of the record shown or edited. It stays 0 for a new record and is still sent to
	 * the plan selector as recordId.
	 */
	private long visitId;

	/**
	 * Label arrays from resources. A stored method or status id n is shown as entry n-1, so id 1
	 * is the first label.
	 */
	private String[] visitMethods, statuses, chances;

	/**
	 * Row chosen in the stage dialog, or -1 when nothing matches the visit's current stage.
	 */
	int perCheckedItem;

	private AnimationDrawable animationDrawable;

	/**
	 * Check-in linked to the visit, loaded by LoadCheckTask or LoadVisitTask. It is set to null
	 * when the visit date or method changes, so details from an old check-in are not redrawn.
	 */
	private SignInHistory check;

	private ExpandableListView nodeView;

	private SpeechReportAdapter adapter;

	private Visit visit;

	private MediaPlayUtil mpUtil;

	private MediaRecorder mMediaRecorder;

	// 开始录音动画，或在播放时长到达后结束对应语音的播放状态
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STARTANIM) {
				animationDrawable.start();
			} else {
				// Any what-code other than STARTANIM is a memo index posted by record, delayed by
				// the memo length. For example, a 7-second memo at index 2 arrives here as what 2
				// after 7000 ms and is marked as no longer playing.
				curSpeechReport.get(msg.what).setPlaying(false);
				refushNodeList();
			}
		}
	};

	/**
	 * Temp .amr file for the current recording. It stays null when no recording started (no SD
	 * card, a full card, or file creation failed), and the dialog buttons check that before
	 * uploading.
	 */
	private File mRecAudioFile;

	private boolean sdCardExit;

	private LinearLayout content_items_layout; // 录音Layout

	/**
	 * True for the on-site method (id 1). Add mode and the method dialog set it, and it is read
	 * when done is pressed.
	 */
	private boolean isTheDoor; // 门店拜访不可编辑

	private LinearLayout mAddVoice_layout, mBottom_layout;

	/**
	 * Time of the last accepted add-voice tap; another tap within 1000 ms of it is ignored.
	 */
	private long firstClick; // 记录点击第一次的关键时间

	/**
	 * Memos shown in the list. Their positions are the indexes used by record, delete and the
	 * handler's delayed messages.
	 */
	private ArrayList<SpeechReport> curSpeechReport; // 当前采集的语音备忘录

	private DBUtils dbUtil;

	/**
	 * Removed memos that already existed on the server. SaveVisitTask sends them with status 1
	 * alongside the current ones.
	 */
	private ArrayList<SpeechReport> deleteSpeechReport; // 需要删除的语音备注，待保存时告诉服务器

	private LoadCheckTask mLoadCheckTask;

	private AlertDialog mDialog;

	private LoadVisitTask mLoadVisitTask;

	private SaveVisitTask mSaveVisitTask;

	private BitmapManager bitmapManager;

	/**
	 * Year wheel range. Wheel position p shows year START_YEAR + p, so 2024 sits at position 34.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100; // 显示的开始时间以及结束时间

	private LoadStagesTask mLoadStagesTask;

	private FeasibilityQueryTask mFeasibilityQueryTask;

	private TimerManager timerManager;

	private OffRelateRecordTask mOffRelateRecordTask;

	/**
	 * Nonzero when launched from a visit plan. The plan, business, customer and contacts then
	 * arrive as extras and the plan row is locked.
	 */
	private int fromPlan; // 拜访计划跳转过来新增拜访记录

	private byte fromType; // 拜访计划的签到历史跳转过来的

	private StartCallTask mStartCallTask;

	private LoadRocordImgTask mLoadRocordImgTask;

	/************图片的属性*************/
	private View mView;

	private LinearLayout photoContentLay;

	private RelativeLayout photoContentRLay;

	private TextView photoTitleTextv;

	private Handler mHandler;

	private Bitmap bm;

	private Uri originalUri; // 图片路径

	/**
	 * Thumbnails keyed 0..mNum-1, in the same order as mPhotoPaths. A tapped view's child index
	 * therefore names both its bitmap and its path.
	 */
	private Map<Integer, Bitmap> photoMap;

	/**
	 * Row selected in the feasibility dialog, or -1 for none. The dialog's choice listener and its
	 * OK listener both use it.
	 */
	private int mChancePosition = -1;

	private Runnable scrollRunnable = new Runnable() { // 更新加载图片后滚动条的位置

		@Override
		public void run() {
			// Posted through mHandler so it runs after the strip has been laid out. Scrolling by
			// the strip's full measured width lands at its right end, where the newest photo sits.
			photoHScroll.scrollBy(photoContentLay.getMeasuredWidth(), 0);
		}
	};

	/**
	 * The camera output Uri is restored before anything else. takePhoto creates it before the
	 * camera opens, and if this activity is recreated in the meantime, onActivityResult still
	 * needs it to read the captured file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera Uri across recreation; onCreate reads it back.
		outState.putParcelable("originalUri", originalUri);
	}

	/**
	 * Re-applies the title-bar theme on each return to the screen. Background and text colours
	 * come from the theme index that setUIType returns (0, 1 or 2); any other value leaves the bar
	 * unchanged.
	 */
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.common_head);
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
			break;
		}
	}

	/**
	 * Stops memo playback, recording and the recording timer, and closes any loading or progress
	 * dialogs, so none of them keeps running while the screen is paused.
	 */
	protected void onPause() {
		closeMediaPlayer();
		hideSoft();
		closeProgressDialog();
		close2Loading();
		closeLoading();
		closeMediaRecorder();
		// timerManager is created in initData, so this line relies on onCreate having finished.
		timerManager.cancelTimer();
		super.onPause();
		Mofang.onPause(this);

	}

	/**
	 * Frees the photo thumbnails and any bitmaps loaded for the check-in image.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBitmapMap(photoMap);
		if(bitmapManager != null){
			bitmapManager.clear();
		}

	}

	private void hideSoft() {
	}

	private LinearLayout mSelcetPlanRyt;

	private View mSelcetPlanFenGe, mSelcetPlanSelectImg;

	private TextView mRelateText;

	private long visitPlanId;

	/**
	 * Sets the layout and looks up views only. The listeners that depend on the mode are attached
	 * in initData, which must run after this because it uses the fields found here.
	 */
	private void initView() {
		setContentView(R.layout.visit_record);
		content_items_layout = (LinearLayout) findViewById(R.id.content_listview_layout);
		mAddVoice_layout = (LinearLayout) findViewById(R.id.add_voice_layout);
		mBottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		mAddVoice_layout.setOnClickListener(click);
		time = (LinearLayout) findViewById(R.id.visit_time);
		bizName = (LinearLayout) findViewById(R.id.visit_opportunity);
		stage = (LinearLayout) findViewById(R.id.visit_record_stage);
		status = (LinearLayout) findViewById(R.id.visit_record_staus);
		feasibility = (LinearLayout) findViewById(R.id.visit_record_feasibility);
		customer = (LinearLayout) findViewById(R.id.visit_record_customer);
		linkman = (LinearLayout) findViewById(R.id.visit_record_linkmen);
		visitMethod = (LinearLayout) findViewById(R.id.visit_status_visit_type);
		creatorName = (LinearLayout) findViewById(R.id.visit_plan_creator_name);
		toCheckIn = (LinearLayout) findViewById(R.id.to_check_in_layout);
		toCheckInBtn = (LinearLayout) findViewById(R.id.to_check_in_btn);
		checkIn = (LinearLayout) findViewById(R.id.check_in_layout);
		check_in_clear = (ImageView) findViewById(R.id.check_in_clear);
		check_in_clear_layout  = (LinearLayout) findViewById(R.id.check_in_clear_layout);

		returnBtn = (Button) findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		callLogBtn = (Button) findViewById(R.id.down_btn);
		callLogBtn.setVisibility(View.GONE);
		doneBtn = (Button) findViewById(R.id.attendance_btn);
		titleTxt = (TextView) findViewById(R.id.chat_name);
		visit_record_opportunity_layout = (LinearLayout) findViewById(R.id.visit_opportunity_date);

		contentTxt = (EditText) findViewById(R.id.edit_txt_note);
		// One dialog instance, reused by SaveVisitTask for the add-plan question after a
		// successful save.
		mDialog = new AlertDialog.Builder(mContext).create();

		visitContentScroll = (ScrollView) findViewById(R.id.scrollv_visit_content);
		photoHScroll = (HorizontalScrollView) findViewById(R.id.hscroll_visit_photo_content);
		photoImgBtn = (ImageButton) findViewById(R.id.buttoni_visit_photo_title);
		photoContentLay = (LinearLayout) findViewById(R.id.llayout_visit_photo_content);
		photoContentRLay = (RelativeLayout) findViewById(R.id.rlayout_visit_photo_content);
		photoTitleTextv = (TextView) findViewById(R.id.textv_visit_photo_title);
		imgTitleStr = getString(R.string.visit_photo_sum);
		mHandler = new Handler();
		// Registration lets showContextMenu on the photo button open the two-item menu built in
		// onCreateContextMenu.
		registerForContextMenu(photoImgBtn); // 图片上下文菜单

		

		mSelcetPlanRyt = (LinearLayout) findViewById(R.id.select_plan_ryt);
		mSelcetPlanFenGe = findViewById(R.id.select_plan_ryt);
		mRelateText = (TextView) findViewById(R.id.visit_record_relate_plan_text);
		mSelcetPlanSelectImg = findViewById(R.id.visit_record_relate_plan_img);
		
		//下次拜访时间
		mNextTimeLyt = (LinearLayout) findViewById(R.id.next_time);
		tvNextTime = (TextView) mNextTimeLyt.findViewById(R.id.txt);
		//下次拜访计划
		evNextContent = (EditText) findViewById(R.id.edit_txt_next);
		imgNextContent = (ImageView)findViewById(R.id.record_btn_next);
		//感兴趣的点
		evInterest = (EditText) findViewById(R.id.edit_txt_interest);
		imgInterest = (ImageView)findViewById(R.id.record_btn_interest);
		//不感兴趣的点
		evDisinterest = (EditText) findViewById(R.id.edit_txt_disinterest);
		imgDisinterest = (ImageView)findViewById(R.id.record_btn_disinterest);
		//此次拜访重点记录
		evNote = (EditText) findViewById(R.id.edit_txt_note);
		imgNote = (ImageView)findViewById(R.id.record_btn_note);
	}

	// 初始化数据
	private void initData() {
		// Capacity 5 with load factor 1.0 holds the five-photo limit without resizing.
		photoMap = new HashMap<Integer, Bitmap>(5, 1.0f);
		type = this.getIntent().getByteExtra(TYPE_TAG, (byte) 0);
		// The timer is started when the recording dialog opens and cancelled when recording stops
		// or the screen pauses.
		timerManager = new TimerManager(mContext, 69907);
		dbUtil = mEngine.getDB();
		mpUtil = new MediaPlayUtil();
		curSpeechReport = new ArrayList<SpeechReport>(); // 当前采集的语音备忘录
		deleteSpeechReport = new ArrayList<SpeechReport>(); // 需要删除的语音备注，待保存时告诉服务器
		fromType = getIntent().getByteExtra("from_type", FROM_TYPE_NORMAL);
		visitMethods = getResources().getStringArray(R.array.methods);
		statuses = getResources().getStringArray(R.array.sta);
		chances = getResources().getStringArray(R.array.chances);
		returnBtn.setOnClickListener(this);

		// Each microphone icon stores its field number in mType before opening dictation.
		// onResults reads mType to decide which field receives the text.
		imgNextContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mType = 1;
				showIatDialog(evNextContent);// 直接转换文字
			}
		});

		imgInterest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mType = 2;
				showIatDialog(evInterest);// 直接转换文字
			}
		});

		imgDisinterest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mType = 3;
				showIatDialog(evDisinterest);
			}
		});

		imgNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mType = 4;
				showIatDialog(evNote);
			}
		});
		switch (type) {
		case TYPE_ADD: // 新增拜访记录
			Mofang.onResume(this,"新增拜访记录页面(1-2-4-1)");
			mSelcetPlanRyt.setOnClickListener(this);
			mSelcetPlanRyt.setVisibility(View.VISIBLE);
			mSelcetPlanFenGe.setVisibility(View.VISIBLE);
			mSelcetPlanRyt.setClickable(true);
			this.bizName.setOnClickListener(this);
			customer.setOnClickListener(this);
			stage.setOnClickListener(this);
			status.setOnClickListener(this);
			feasibility.setOnClickListener(this);
			linkman.setOnClickListener(this);
			toCheckInBtn.setOnClickListener(this);
			mNextTimeLyt.setOnClickListener(this);
			doneBtn.setOnClickListener(this);
			doneBtn.setText(getString(R.string.btn_done));
			// A new visit starts with the current user as creator and the on-site method (id 1),
			// which is why the check-in section is shown right after.
			visit = new Visit(mEngine.getUser().getTrueName());
			visit.setType((byte) 1);
			visit.setEmpName(mEngine.getUser().getTrueName());
			// Seeds the picker with the new visit's initial date-time.
			mDateTime = visit.getDateTime();
			visit.setMethId(1);
			showToCheckIn();
			isTheDoor = true;
			// Launched from a check-in: the method and time come from it. The time and method rows
			// get no listeners and the clear-check-in control is hidden.
			if (fromType == FROM_TYPE_SELECT) {
				visit.setMethId(1);
				visitMethod.setClickable(false);
				checkIn.setVisibility(View.VISIBLE);
				check_in_clear_layout.setVisibility(View.GONE);
				check = (SignInHistory) getIntent().getSerializableExtra("item");
				visit.setCheckInId(check.getId());
				visit.setDateTime(check.getTime());
			} else {
				time.setOnClickListener(this); // 只有在不是来自签到历史的情况拜访方式，拜访时间可以被设置
				visitMethod.setOnClickListener(this);
				checkIn.setVisibility(View.GONE); // 签到详细隐藏
				check_in_clear.setOnClickListener(this); // 取消关联签到
			}
			showHint(); // 选择的级联提示
			photoImgBtn.setOnClickListener(new OnClickListener() { // 添加拜访图片事件
						@Override
						public void onClick(View v) {
							// At most five photos; mNum counts those already attached, so the
							// fifth is accepted and a sixth tap shows a message.
							if (mNum < 5) {
								photoImgBtn.showContextMenu();
							} else {
								showToast(R.string.visit_record_img_max,
										mContext);
							}
						}
					});

			fromPlan = getIntent().getIntExtra("fromPlan", 0);
			if (fromPlan > 0) {// 从拜访计划跳转过来
				mSelcetPlanRyt.setOnClickListener(this);
				mSelcetPlanRyt.setVisibility(View.VISIBLE);
				mSelcetPlanFenGe.setVisibility(View.VISIBLE);
				// The plan row stays visible but cannot be clicked, because the plan came with the
				// launch.
				mSelcetPlanRyt.setClickable(false);
				mSelcetPlanSelectImg.setVisibility(View.GONE);
				String planName = getIntent().getStringExtra("planName");
				long planId = getIntent().getLongExtra("planId", 0);
				String bizName = getIntent().getStringExtra("bizName");
				long bizId = getIntent().getLongExtra("bizId", 0);
				String cName = getIntent().getStringExtra("cName");
				long cId = getIntent().getLongExtra("cId", 0);
				String backLinkIds = getIntent().getStringExtra("linkIds");
				String linkNames = getIntent().getStringExtra("linkNames");
				visit.setPlanId(planId);
				visit.setpSubject(planName); // 拜访主题
				visit.setBizId(bizId); // 商机ID
				visit.setBizName(bizName); // 商机Name
				visit.setcName(cName); // 客户Name
				visit.setcId(cId);// 客户ID
				visit.setLinkIds(backLinkIds); // 联系人ID
				visit.setLinkNames(linkNames); // 联系人
				// refreshUI draws the filled-in fields. doClickAble then greys out business and
				// customer, because the plan sets them.
				refreshUI();
				doClickAble();
			} else { // 非拜访跳转过来新增拜访记录
				mSelcetPlanRyt.setOnClickListener(this);
				mSelcetPlanRyt.setVisibility(View.VISIBLE);
				mSelcetPlanFenGe.setVisibility(View.VISIBLE);
				mSelcetPlanRyt.setClickable(true);
				refreshUI();
			}

			break;
		// Read-only view of a linked record. Done turns into cancel-link, the add-voice bar and
		// photo button are hidden, and the record is loaded by id along with the plan id that
		// unlinking needs.
		case TYPE_DETAIL:
			Mofang.onResume(this,"拜访计划选择拜访记录，查看拜访记录页面");
			mSelcetPlanRyt.setVisibility(View.VISIBLE);
			mSelcetPlanFenGe.setVisibility(View.VISIBLE);
			mSelcetPlanSelectImg.setVisibility(View.GONE);
			mSelcetPlanRyt.setClickable(false);
			doneBtn.setOnClickListener(mCancelRelatedClickListener);
			doneBtn.setText(getString(R.string.crm_cancel_related_record));//取消关联
			
			checkIn.setVisibility(View.GONE);
			mBottom_layout.setVisibility(View.GONE);
			returnBtn.setOnClickListener(this);
			callLogBtn.setText(R.string.btn_call_record);
			check_in_clear_layout.setVisibility(View.GONE);
			imgNote.setVisibility(View.GONE);
			hideSelect();
			hideHint(); // 选择的级联提示
			visitId = getIntent().getLongExtra("visit_id", 0);
			visitPlanId = getIntent().getLongExtra("visit_plan_id", 0);
			getVisit();
			photoImgBtn.setVisibility(View.GONE); // 添加拜访图片事件
			break;
		// Edit mode enables the same pickers as add mode but loads the existing record first;
		// LoadVisitTask then fills the fields.
		case TYPE_EDIT: // 编辑拜访记录
			Mofang.onResume(this,"编辑拜访记录页面");
			doneBtn.setOnClickListener(this);
			doneBtn.setText(getString(R.string.btn_done));
			mSelcetPlanRyt.setOnClickListener(this);
			mSelcetPlanRyt.setVisibility(View.VISIBLE);
			mSelcetPlanFenGe.setVisibility(View.VISIBLE);
			mSelcetPlanRyt.setClickable(true);
			time.setOnClickListener(this);
			visitMethod.setOnClickListener(this);
			checkIn.setVisibility(View.VISIBLE);
			check_in_clear.setOnClickListener(this); // 取消关联签到
			mBottom_layout.setVisibility(View.VISIBLE);
			returnBtn.setOnClickListener(this);
			check_in_clear_layout.setVisibility(View.VISIBLE);
			mNextTimeLyt.setOnClickListener(this);
			imgNote.setVisibility(View.VISIBLE);
			showHint(); // 选择的级联提示
			visitId = getIntent().getLongExtra("visit_id", 0);
			this.bizName.setOnClickListener(this);
			customer.setOnClickListener(this);
			stage.setOnClickListener(this);
			status.setOnClickListener(this);
			feasibility.setOnClickListener(this);
			linkman.setOnClickListener(this);
			toCheckInBtn.setOnClickListener(this);
			getVisit();
			photoImgBtn.setVisibility(View.VISIBLE); // 添加拜访图片事件
			photoImgBtn.setOnClickListener(new OnClickListener() { // 添加拜访图片事件
						@Override
						public void onClick(View v) {
							if (mNum < 5) {
								photoImgBtn.showContextMenu();
							} else {
								showToast(R.string.visit_record_img_max,
										mContext);
							}
						}
					});
			break;
		}
	}

	/**
	 * Item ids 0 and 1 are the values onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, R.string.sign_in_img_take_photo);
		menu.add(0, 1, 0, R.string.sign_in_img_gallery);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 0: // 拍照
			takePhoto();
			break;
		case 1: // 从相册中取图片
			pickAlbum();
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * 开启一个activity拍照
	 */
	private void takePhoto() {

		// When external storage is not mounted, or the card is full, a toast is shown and the
		// camera is not started.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full,
						Toast.LENGTH_SHORT).show();
			} else {
				// 调用系统相机
				Intent mIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}

				// Millisecond timestamp names keep successive captures from overwriting each
				// other. The Uri is kept in originalUri because onActivityResult reads the image
				// back from it.
				File tmpFile = new File(path, System.currentTimeMillis()
						+ ".jpg");
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 开启一个activity从相册中获取图片
	 */
	private void pickAlbum() {
		// The picked item's content Uri comes back as data.getData() and is read in
		// onActivityResult.
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}

	/**
	 * Request codes for the image actions. They share the onActivityResult switch with the larger
	 * REQUEST_CODE values above and do not collide with them.
	 */
	private final int PHOTO = 0, ALBUM = 1;// 请求代号
	private final int ACTIVITY_IMAGE_CAPTURE = 0;
	private final int ACTIVITY_GET_IMAGE = 1;
	private final int ACTIVITY_IMAGE_SEE = 2;
	private String MIME_TYPE_IMAGE = "image/jpeg";
	/**
	 * Number of photos attached. It is kept equal to the sizes of mPhotoPaths and photoMap and is
	 * capped at 5 by the add button.
	 */
	private int mNum = 0;
	private ArrayList<String> mPhotoPaths = new ArrayList<String>();
	private String strTempFile = "tempAudio";
	private String imgTitleStr;
	private ScrollView visitContentScroll;
	private int timeType = 0; // 0：拜访记录的时间，1：下次拜访计划的时间

	/**
	 * 获取图片的视图
	 */
	public View getView(Bitmap bm) {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.reimbursement_img_item, null);
		ImageView mImage = (ImageView) linearLayout
				.findViewById(R.id.reimbursement_img_item_view);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImage.setImageBitmap(bm);
		// The clicked photo's position is found by scanning the container's children. It matches
		// its key in photoMap and its entry in mPhotoPaths. The viewer gets the whole path list so it
		// can page through and remove photos.
		linearLayout.setOnClickListener(new OnClickListener() { // 图片点击事件

					@Override
					public void onClick(View v) {
						for (int i = 0; i < photoContentLay.getChildCount(); i++) {
							if (v == photoContentLay.getChildAt(i)) {
								Intent intent = new Intent(mContext,
										ReimbursmentPictureActivity.class);
								intent.putExtra("sum", mNum); // 获取照片总数
								intent.putExtra("page", i); // 获取第(i+1)张照片
								intent.putStringArrayListExtra("photo", mPhotoPaths);
								intent.putExtra("titleResId", 3);
								// In detail mode the viewer gets type 1. onActivityResult only
								// rebuilds photos from the viewer's result code 2 in add or edit
								// mode.
								if (type == TYPE_DETAIL) {
									intent.putExtra("type", 1);
								}
								startActivityForResult(intent,
										ACTIVITY_IMAGE_SEE);
							}
						}
					}
				});
		return linearLayout;
	}

	// 录音点击事件
	OnClickListener click = new OnClickListener() {
		public void onClick(View v) {
			if (v == mAddVoice_layout) { // 添加录音事件
				Mofang.onEvent((VisitRecordActivity) mContext,"audio_report(1-2-4-1)");
				// Five memos is the limit; the sixth tap only shows a message.
				if (curSpeechReport != null && curSpeechReport.size() == 5) {
					showToast(getString(R.string.enter_size), mContext);
				} else {
					long nowFirst = System.currentTimeMillis();
					if (nowFirst - firstClick > 1000) { // 防止用户手速过快，现在是当做1秒
						firstClick = System.currentTimeMillis();
						animationDrawable = getAnimationDrawable(VisitRecordActivity.this);
						showfileDialog(animationDrawable);
						// The thread only posts a delayed message. The animation itself starts on
						// the main thread in handler, 100 ms later, once the dialog holds the
						// drawable.
						new Thread() {
		                    public void run(){
		                    	handler.sendEmptyMessageDelayed(STARTANIM, 100);
		                    }
		                }.start();
						try {
							mRecAudioFile = null;
							sdCardExit = dbUtil.isSDCardExist();
							if (!sdCardExit) {
								Toast.makeText(VisitRecordActivity.this,
										R.string.sound_record_no_sd_card,
										Toast.LENGTH_LONG).show();
							} else {
								// 判断SD卡空间是否不足
								if (DBUtils.isSDCardFull()) {
									Toast.makeText(mContext,
											R.string.sdcard_full,
											Toast.LENGTH_SHORT).show();
								} else {
									String soundPath = DBUtils
											.getUserDir() + "/" + "report_sounds";
									File file = new File(soundPath);
									if (!file.exists()) {
										file.mkdirs();
									}
									// Any recorder left from an earlier attempt is stopped and
									// released before a new one is created.
									closeMediaRecorder();
									mMediaRecorder = new MediaRecorder();
									mMediaRecorder
											.setAudioSource(MediaRecorder.AudioSource.MIC);
									mMediaRecorder
											.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
									mMediaRecorder
											.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
									// If the temp file cannot be created, the recorder is released
									// and nothing is recorded. mRecAudioFile stays null, so the
									// finish button uploads nothing.
									try {
										mRecAudioFile = File
												.createTempFile(strTempFile, ".amr", file);
									} catch (Exception e) {
										e.printStackTrace();
										mMediaRecorder.release();
										mMediaRecorder = null;
										return;
									}
									mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
									// The recorder stops on its own after 120000 ms, two minutes.
									mMediaRecorder.setMaxDuration(120000);//最大120s，2min
									mMediaRecorder.prepare();
									mMediaRecorder.start();
								}
								
							}
						} catch (IOException e) {
							// prepare can throw IOException. The recorder and the file reference
							// are dropped so that later closeMediaRecorder calls and upload checks
							// see no recording in progress.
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

	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes every group click, so the single group can be expanded but a
			// tap never collapses it. After expanding, the list height is recomputed from its
			// children.
			boolean isExpanded = parent.isGroupExpanded(groupPosition);
			if (!isExpanded) {
				nodeView.expandGroup(0);
				ExpndableListViewUtil sysUtil = new ExpndableListViewUtil();
				sysUtil.setListViewHeightBasedOnChildren(nodeView);
			}
			return true;
		}
	};
	private LinearLayout mNextTimeLyt;

	private ImageView imgNextContent;

	private ImageView imgInterest;

	private ImageView imgDisinterest;

	private ImageView imgNote;

	/**
	 * Uploads the recording just made. On success it appends a SpeechReport holding the server
	 * path and the local file to curSpeechReport.
	 */
	private class RocordUpTask extends AsyncTask< Void, Void, Void> {
		boolean isSuceess;
		SpeechReport newReport;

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
				// 上传录音到服务器的文件服务器，成功后拿到服务器路径后保存
				String url = MediaPlayUtil.soundUpload(
						mRecAudioFile, mEngine.getUser()
								.getCompanyModile(), mEngine.getUser()
								.getUserName());
				// An empty returned path counts as a failure, and no memo is added.
				if (StringUtil.isEmpty(url)) {
					isSuceess = false;
				} else {
					SpeechReport bean = new SpeechReport();
					// The path is first set to the local file and then replaced by the server
					// path. The saved path is therefore the uploaded one, while getFile still
					// points at the local copy for playback.
					bean.setPath(mRecAudioFile.getAbsolutePath());
					bean.setCreateTime(DateUtil.getDateTime());
					bean.setFile(mRecAudioFile);
					bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
					// Status 0 marks a memo added in this session. delete drops such memos without
					// listing them for the server.
					bean.setStatus((byte) 0);
					bean.setPath(url);
					int newLength = MediaPlayUtil.getSoundLength(
							mContext, mRecAudioFile);
					System.out.println("文件播放长度，秒:" + newLength);
					// Length is stored as a string of seconds; record parses it to schedule the
					// end of playback.
					bean.setDuringTime(String.valueOf(newLength));
					bean.setStatus((byte) 0);
					newReport = bean;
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
				curSpeechReport.add(newReport);
				// nodeView and adapter exist only once createNodeView has run, and refushNodeList
				// uses both, so the first memo builds the list and later ones only refresh it.
				if (curSpeechReport.size() == 1) { // 第一次上传语音成功，创建Node
													// List
					createNodeView(curSpeechReport);
				} else {
					refushNodeList();
				}
			} else {
				showToast(R.string.up_fail, mContext);
			}
		}
	}

	private void recordUp() { // 语音上传到服务器
		// A new upload starts only when isRunning reports the previous task no longer active.
		if (!isRunning(mRocordUpTask)) {
			mRocordUpTask = new RocordUpTask();
			mRocordUpTask.execute();
		}
	}

	private RocordUpTask mRocordUpTask;

	/**
	 * 创建节点数据信息
	 */
	private void createNodeView(List<SpeechReport> list) { // 创建录音列表
		// Builds the expandable list with one group holding every memo, adds it to
		// content_items_layout and expands it. This must run before any refushNodeList call,
		// because that method uses adapter and nodeView.
		nodeView = new ExpandableListView(mContext);
		// 去掉父节点默认的指示图标
		nodeView.setGroupIndicator(null);
		// 去掉子节点默认的指示图标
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
		if (type == VisitRecordActivity.TYPE_DETAIL) {
			adapter.setType(69912);
		} else {
			adapter.setType(69907);
		}
		nodeView.setAdapter(adapter);
		nodeView.expandGroup(0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Zero dp scaled by screen density, so the margins are 0 px.
		int margin2 = (int) (0 * Constants.SCREEN_DENSITY);
		params2.setMargins(margin2, margin2, margin2, margin2);
		content_items_layout.addView(nodeView, params2);
		ExpndableListViewUtil sysUtil = new ExpndableListViewUtil();
		sysUtil.setListViewHeightBasedOnChildren(nodeView);
		content_items_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops memo playback and finishes with RESULT_CANCELED before the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeMediaPlayer();
			Intent intent = new Intent();
			intent.putExtra("isfromPlan", false);
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏机会
	 */
	private void hideOpportunity() {
		visit_record_opportunity_layout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏签到
	 */
	private void hideToCheckIn() {
		// This method and showToCheckIn both keep the check-in button visible and the clear button
		// hidden. They differ only in whether the whole check-in section shows.
		toCheckIn.setVisibility(View.GONE);
		check_in_clear_layout.setVisibility(View.GONE);
		toCheckInBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示签到
	 */
	private void showToCheckIn() {
		toCheckIn.setVisibility(View.VISIBLE);
		check_in_clear_layout.setVisibility(View.GONE);
		toCheckInBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示机会
	 */
	private void showOpportunity() {
		visit_record_opportunity_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取拜访数据
	 */
	private void getVisit() {
		// Loads the record by visitId in the background; the fields are filled when it finishes.
		if (!isRunning(mLoadVisitTask)) {
			mLoadVisitTask = new LoadVisitTask();
			mLoadVisitTask.execute();
		}
	}

	/**
	 * 保存拜访数据
	 */
	private void saveVisit() {
		if (!isRunning(mSaveVisitTask)) {
			mSaveVisitTask = new SaveVisitTask();
			mSaveVisitTask.execute();
		}
	}

	/**
	 * 获取签到信息
	 */
	private void getCheckIn(long checkInId) {
		if (!isRunning(mLoadCheckTask)) {
			mLoadCheckTask = new LoadCheckTask();
			mLoadCheckTask.execute(checkInId);
		}
	}
	/**
	 * 获取可行性数据
	 */
	private void getChanceData() {
		if (!isRunning(mFeasibilityQueryTask)) {
			mFeasibilityQueryTask = new FeasibilityQueryTask();
			mFeasibilityQueryTask.execute();
		}
	}

	/**
	 * 获取阶段数据
	 */
	private void getStagesData() {
		if (!isRunning(mLoadStagesTask)) {
			mLoadStagesTask = new LoadStagesTask();
			mLoadStagesTask.execute();
		}
	}

	/**
	 * 拼接主题
	 */
	private void createSubject() { //XXX登记拜访了XXX,与XXX等见了面。
		// Builds the subject from the visit's date part, creator name, method label, a fixed
		// phrase and the first contact. With several contacts, only the first name is used,
		// followed by a suffix. For example, "2024-05-06 09:30:00" with contacts "Li,Wang" yields
		// "2024-05-06", the name, the method, the phrase, "Li", the suffix and the ending.
		StringBuffer buffer = new StringBuffer();
		String dateTime = visit.getDateTime();
		if (StringUtil.isEmpty(dateTime)) {
			buffer.append(DateUtil.getDate());
		} else {
			// Takes the text before the first space, which relies on the stored value separating
			// date and time with a space, as the picker's format does.
			String time = dateTime.substring(0, dateTime.indexOf(" "));
			buffer.append(time);
		}
		buffer.append(visit.getEmpName());
		// Method id n adds visitMethods[n-1]; an id of 0 or less adds no method label.
		if (visit.getMethId() > 0)
			buffer.append(visitMethods[visit.getMethId() - 1]);
		buffer.append(getString(R.string.visit_tag));
		String linkNames = visit.getLinkNames();
		if (StringUtil.isNotEmpty(linkNames)) {
			int index = linkNames.indexOf(",");
			// index > 0 means a comma follows the first name. A comma at position 0 falls to the
			// else branch, which appends the whole string.
			if (index > 0) {
				buffer.append(linkNames.subSequence(0, index));
				buffer.append(getString(R.string.product_deng));
			} else {
				buffer.append(visit.getLinkNames());
			}
		}
		buffer.append(getString(R.string.visit_record_subject_end));
		visit.setSubject(buffer.toString());
	}

	/**
	 * 保存文本信息到拜访记录
	 */
	private void saveEditData() {
		// Copies the dictated text fields into visit before any action that redraws the screen.
		// refreshUI writes visit's values back into those fields and would otherwise discard text
		// the user typed.
		if (visit != null && (type == TYPE_ADD || type == TYPE_EDIT)) {
			visit.setFlowTactics(evNextContent.getText().toString());
			visit.setInterest(evInterest.getText().toString());
			visit.setDifferent(evDisinterest.getText().toString());
			visit.setContent(evNote.getText().toString());
		}
		// contentTxt and evNote are looked up with the same view id, so both content assignments
		// read the same text.
		visit.setContent(contentTxt.getText().toString());
	}

	/**
	 * 刷新界面的信息
	 */
	private void refreshUI() {
		// Redraws every field from visit. Callers change visit first and then call this. It also
		// decides the check-in section: details shown for the on-site method with a loaded
		// check-in, only the button for on-site without one, and hidden for other methods. Detail
		// mode drops the buttons.
		if (visit != null) {
			// English titles use a smaller text size.
			if (Locale.getDefault().getLanguage().equals("en")) {
				titleTxt.setTextSize(15);
			}
			if (type == TYPE_ADD) {
				titleTxt.setText(R.string.add_visit_record);
			} else if (this.type == TYPE_DETAIL) {
				titleTxt.setText(R.string.visit_record_detail);
			} else {
				titleTxt.setText(R.string.crm_edit_record);
				if (Constants.LANGUAGE_TYPE == 1) {
					titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							16.0F);
				}
			}

			mRelateText.setText(visit.getpSubject());
			TextView tvTime = (TextView) time.findViewById(R.id.txt);
			tvTime.setText(visit.getDateTime());
			TextView tvBizName = (TextView) bizName.findViewById(R.id.txt);
			tvBizName.setText(visit.getBizName());
			TextView tvStage = (TextView) stage.findViewById(R.id.txt);
			tvStage.setText(visit.getPhaName());
			TextView tvStatus = (TextView) status.findViewById(R.id.txt);
			int staId = visit.getStaId();
			// A status label is shown only when 1 <= staId <= the array length. Anything else shows
			// blank.
			if (staId <= 0 || staId > getResources().getStringArray(R.array.sta).length)
				tvStatus.setText("");
			else
				tvStatus.setText(getResources().getStringArray(R.array.sta)[staId - 1]);
			TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
			tvFeasibility.setText(visit.getFeasName());
			TextView tvCustomer = (TextView) customer.findViewById(R.id.txt);
			tvCustomer.setText(visit.getcName());
			TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
			tvLinkman.setText(visit.getLinkNames());
			// A method id of 0 or less still shows the first method label.
			if (visit.getMethId() <= 0) {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
				tvVisitMethod.setText(visitMethods[0]);
			} else {
				TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
				tvVisitMethod.setText(visitMethods[visit.getMethId() - 1]);
			}
			TextView tvCreatorName = (TextView) creatorName.findViewById(R.id.txt);
			tvCreatorName.setText(visit.getEmpName());

			// An empty business name hides the opportunity block, and a non-empty one shows it
			// again.
			if (StringUtil.isEmpty(visit.getBizName())) { // 商机名称为空
				hideOpportunity();
			} else {
				showOpportunity();
			}
			// 感兴趣的点与不感兴趣的点
			evInterest.setText(visit.getInterest());
			evDisinterest.setText(visit.getDifferent());
			// 计划跟进策略
			evNextContent.setText(visit.getFlowTactics());
			// 下次拜访时间
			tvNextTime.setText(visit.getNextDateTime());
			// 拜访内容
			contentTxt.setText(visit.getContent());

			if (visit.getMethId() == 1) { // 上门拜访
				if (check != null) { // 有签到信息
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
					if (StringUtil.isEmpty(check.getImgUrl())) {// 图片URL为空
						check_in_img.setVisibility(View.GONE);
					} else {
						check_in_img.setVisibility(View.VISIBLE);
						ImageView checkImg = (ImageView) checkIn
								.findViewById(R.id.check_in_photo);
						// Each load makes a new BitmapManager; onDestroy clears the last one
						// created.
						bitmapManager = new BitmapManager();
						bitmapManager.loadBitmap(
								ImageUtil.getShrinkPhotoURL(check.getImgUrl()), checkImg);
					}

					TextView tvCheckInTime = (TextView) checkIn
							.findViewById(R.id.check_in_time);
					tvCheckInTime.setText(check.getTime());
					checkIn.setVisibility(View.VISIBLE);
					toCheckIn.setVisibility(View.VISIBLE);
					
					// The detail view shows the check-in without the pick and clear buttons; the
					// editable modes keep both.
					if (type == TYPE_DETAIL) { //详情
						check_in_clear_layout.setVisibility(View.GONE);
						toCheckInBtn.setVisibility(View.GONE);
					}else{
						toCheckInBtn.setVisibility(View.VISIBLE);
						check_in_clear_layout.setVisibility(View.VISIBLE);
					}
				} else { // 无签到信息
					checkIn.setVisibility(View.GONE);
					check_in_clear_layout.setVisibility(View.GONE);

					if (type == TYPE_DETAIL) { //详情
						toCheckInBtn.setVisibility(View.GONE);
					}else{
						toCheckInBtn.setVisibility(View.VISIBLE);
					}
					toCheckIn.setVisibility(View.VISIBLE);
				}
			} else { // 非上门拜访
				toCheckIn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSE_LINKMAN: {
				visit.setLinkIds(data
						.getStringExtra(AddSaleChooseLinkman.EXT_LINKMAN_ID));
				visit.setLinkNames(data
						.getStringExtra(AddSaleChooseLinkman.EXT_LINKMA_MANE));
				TextView tvLinkman = (TextView) linkman
						.findViewById(R.id.txt);
				tvLinkman.setText(data
						.getStringExtra(AddSaleChooseLinkman.EXT_LINKMA_MANE));
				// The subject names the first contact, so it is rebuilt whenever contacts change.
				createSubject();
				break;
			}
			case REQUEST_CODE_SELECT_CUSTOMER: {
				String cname = data.getStringExtra("cname");
				if (!StringUtil.isEmpty(visit.getcName())
						&& !cname.equals(visit.getcName())) { // 客户不为空并且变化的情况下，
																// 清空机会字段
					TextView tvBizName = (TextView) this.bizName
							.findViewById(R.id.txt);
					tvBizName.setText("");
					visit.setBizId(0);
					visit.setBizName("");
					hideOpportunity();
				}
				visit.setcId(data.getLongExtra("cid", 0));
				visit.setcName(data.getStringExtra("cname"));
				String backLinkIds = data.getStringExtra("linkIds");
				// Only the first contact from the customer picker is kept, as pId and as the link
				// id and name. For example, ids "12,15" and names "Li,Wang" become pId 12, linkIds
				// "12" and linkNames "Li".
				if (StringUtil.isNotEmpty(backLinkIds)) {
					String[] linkids = backLinkIds.split(",");
					if (linkids != null && linkids.length > 0) {
						visit.setpId(StringUtil.stringToLong(linkids[0])); // 获取到第一个联系人ID
						visit.setLinkIds(String.valueOf(visit.getpId()));
					}
				} else {
					visit.setpId(0);
					visit.setLinkIds("");
				}
				String backLinkNames = data.getStringExtra("linkNames");
				if (StringUtil.isNotEmpty(backLinkNames)) {
					String[] linkNames = backLinkNames.split(",");
					if (linkNames != null && linkNames.length > 0) {
						visit.setLinkNames(linkNames[0]); // 获取到第一个联系人
					}
				} else {
					visit.setLinkNames("");
				}
				TextView tvCustomer = (TextView) customer
						.findViewById(R.id.txt);
				tvCustomer.setText(visit.getcName());
				TextView tvLinkman = (TextView) linkman
						.findViewById(R.id.txt);
				tvLinkman.setText(visit.getLinkNames());
				createSubject();
				break;
			}
			case REQUEST_CODE_SELECT_CHECKIN:
				// -1 means no check-in was returned. Otherwise the check-in is loaded in the
				// background, and refreshUI runs again when it arrives.
				long checkInId = data.getLongExtra("id", -1);
				if (checkInId != -1) {
					visit.setCheckInId(checkInId);
					getCheckIn(checkInId);
				}
				refreshUI();
				break;
			// After a save, the user chose to add a plan. Whether that plan screen returns OK or
			// cancel, this screen finishes with isfromPlan true, and a check-in launch also opens
			// the CRM screen.
			case REQUEST_CODE_ADD_PLAN:
				Log.i("record", "VisitRecord finish!");
				Intent intent = new Intent();
				intent.putExtra("isfromPlan", true);
				setResult(RESULT_OK, intent);
				finish();
				if (fromType == FROM_TYPE_SELECT) {
					Log.i("record", "start CRM");
					Intent crmIntent = new Intent(VisitRecordActivity.this,
							CRMActivity.class);
					crmIntent.putExtra("CRM_TYPE", (byte) 18);
					crmIntent.putExtra("isfromPlan", true);
					startActivity(crmIntent);
				}
				break;
			case REQUEST_CODE_SELECT_BUSINESS:
				// The business picker sets the customer, stage, status, feasibility and contacts
				// in one step, then the first contact id becomes pId.
				visit.setBizId(data.getLongExtra("bid", 0));
				visit.setBizName(data.getStringExtra("subject"));
				visit.setcId(data.getLongExtra("cid", 0));
				visit.setcName(data.getStringExtra("cName"));
				visit.setPhaName(data.getStringExtra("stage"));
				visit.setPhaId(data.getStringExtra("stageId"));
				visit.setStaName(data.getStringExtra("status"));
				visit.setStaId(data.getIntExtra("statusId", -1));
				visit.setFeasId(data.getIntExtra("chance", 0));
				visit.setLinkIds(data.getStringExtra("linkIds"));
				visit.setLinkNames(data.getStringExtra("linkNames"));
				String[] linkIds = visit.getLinkIds().split(",");
				if (linkIds != null && linkIds.length > 0) {
					visit.setpId(StringUtil.stringToLong(linkIds[0])); // 获取到第一个联系人ID
				}
				this.refreshUI();
				break;

			case ACTIVITY_IMAGE_CAPTURE:
			case ACTIVITY_GET_IMAGE:
				// Both photo sources end here. The gallery delivers its Uri in data, while the
				// camera's Uri was set in takePhoto.
				ContentResolver resolver = getContentResolver();
				try {
					if (requestCode == ACTIVITY_GET_IMAGE) {
						originalUri = data.getData();
					}
					FileInputStream fileInput = (FileInputStream) resolver
							.openInputStream(
							Uri.parse(originalUri.toString()));
					// The type is read from the opened stream. Only png, jpg and bmp are accepted;
					// anything else shows a toast and adds no photo.
					String fileType = FileIntent.getFileType(fileInput);

					Log.i(TAG,
							"********************fileType= "
									+ fileType);
					/** 暂时只能上传png,jpg,bmp格式的图片 */
					if (StringUtil.isEmpty(fileType)
							|| (!"png".equals(fileType.toLowerCase())
									&& !"jpg".equals(fileType.toLowerCase()) && !"bmp"
										.equals(fileType.toLowerCase()))) {

						showToast(getResources().getString(
								R.string.img_send_type_require), mContext);
						fileInput.close();
						return;
					}
					// The first decode reads only the image bounds. The stream is then reopened
					// because that read consumed it, and the real decode uses inSampleSize 4, a
					// quarter of the width and height: a 4000x3000 image becomes 1000x750.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fileInput, null, options);

					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					fileInput.close();
					fileInput = (FileInputStream) resolver
							.openInputStream(Uri.parse(
									originalUri.toString()));
					bm = BitmapFactory.decodeStream(fileInput, null,options);
					fileInput.close();
					// Path, bitmap and count change together, so index i names the same photo in
					// all three.
					mPhotoPaths.add(originalUri.toString());

					/***************** 照片视图的添加 ****************/
					photoMap.put(mNum, bm);
					mNum++;
					// The strip is rebuilt from photoMap in key order 0..size-1 instead of being
					// appended to, so view positions match map keys.
					photoContentLay.removeAllViews();
					mView = new View(mContext);
					for (int i = 0; i < photoMap.size(); i++) {
						mView = getView(photoMap.get(i));
						photoContentLay.addView(mView, i);
					}
					mHandler.post(scrollRunnable);// 滚动到最后一页
					photoContentRLay.setVisibility(View.VISIBLE);
					// Keeps the title up to and including "(", inserts mNum, then keeps everything
					// from "/" on. A title shaped "X(n/5)" becomes "X(3/5)" when mNum is 3.
					photoTitleTextv.setText(imgTitleStr.substring(0,
							imgTitleStr.indexOf("(") + 1)
							+ mNum
							+ imgTitleStr.substring(imgTitleStr.indexOf("/")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_SELECT_PLAN:
				String planName = data.getStringExtra("planName");
				long planId = data.getLongExtra("planId", 0);
				String bizName = data.getStringExtra("bizName");
				String cName = data.getStringExtra("cName");
				String resLinkIds = data.getStringExtra("linkIds");
				String linkNames = data.getStringExtra("linkNames");
				
				//阶段
				String phaName = data.getStringExtra("phaName");
				String phaId = data.getStringExtra("phaId");
				//状态
				int staId = data.getIntExtra("staId", 0);
				//可行性
				long feasId = data.getLongExtra("feasId", 0);
				//可行性名称
				String feasName = data.getStringExtra("feasName");
				// Attaching a plan copies its customer, business, contacts, stage, status and
				// feasibility into the visit. doClickAble then locks business and customer.
				visit.setPlanId(planId);
				visit.setpSubject(planName); // 拜访主题
				visit.setBizName(bizName); // 商机
				visit.setcName(cName); // 客户
				visit.setLinkIds(resLinkIds); // 联系人ID
				visit.setLinkNames(linkNames); // 联系人
				visit.setPhaName(phaName);//阶段
				visit.setPhaId(phaId);//阶段ID
				visit.setStaId(staId);//状态
				visit.setFeasId(feasId);//可行度
				visit.setFeasName(feasName);//可行名
				refreshUI();
				doClickAble();
				break;
			}
		} else if (resultCode == 2 && (type == TYPE_ADD || type == TYPE_EDIT)) {
			// Result code 2 is the photo viewer's reply after photos were removed. The remaining
			// paths and count replace the local ones, and thumbnails are rebuilt: from the server
			// for http paths, and through the content resolver for local ones.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			photoMap.clear();
			
			mPhotoPaths = data.getStringArrayListExtra("photo");
			mNum = data.getIntExtra("sum", 0);
			if (mNum != 0) {

				for (int i = 0; i < mNum; i++) {
					try {
						Bitmap tmpBitMap = null;
						if (mPhotoPaths.get(i).indexOf("http://") > -1) {
							tmpBitMap = ImageUtil
									.loadSmallBitmap(ImageUtil
											.getShrinkPhotoURL(mPhotoPaths.get(i)));
						} else {
							FileInputStream localInput = (FileInputStream) getContentResolver()
									.openInputStream(Uri.parse(mPhotoPaths.get(i)));
							tmpBitMap = BitmapFactory
									.decodeStream(localInput, null, options);
							try {
								localInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// If a local file cannot be opened, the catch skips the put for that
						// index.
						photoMap.put(i, tmpBitMap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				photoContentLay.removeAllViews();
				mView = new View(mContext);
				for (int i = 0; i < photoMap.size(); i++) {
					mView = getView(photoMap.get(i));
					photoContentLay.addView(mView, i);
				}
				/*************************/
				photoTitleTextv.setText(imgTitleStr.substring(0,
						imgTitleStr.indexOf("(") + 1)
						+ mNum
						+ imgTitleStr.substring(imgTitleStr.indexOf("/")));

			} else {
				// No photos are left, so the strip is hidden and the title gets the resource text
				// unchanged.
				photoContentLay.removeAllViews();
				photoContentRLay.setVisibility(View.GONE);
				photoTitleTextv.setText(imgTitleStr);
			}
		} else if (resultCode == RESULT_CANCELED
				&& requestCode == REQUEST_CODE_ADD_PLAN) {
			Log.i("record", "VisitRecord cancel finish!");
			Intent intent = new Intent();
			intent.putExtra("isfromPlan", true);
			setResult(RESULT_OK, intent);
			finish();
			if (fromType == FROM_TYPE_SELECT) {
				Log.i("record", "start CRM");
				Intent crmIntent = new Intent(VisitRecordActivity.this,
						CRMActivity.class);
				crmIntent.putExtra("CRM_TYPE", (byte) 18);
				crmIntent.putExtra("isfromPlan", true);
				startActivity(crmIntent);
			}
		}
	}

	/**
	 * 可以进行点击
	 */
	private void doClickAble() {
		// Makes the time row active. Business and customer stay editable or get locked depending
		// on whether a plan is linked. Runs after a plan is attached and after a record loads.
		TextView timeTextView = (TextView) time.findViewById(R.id.txt);
		timeTextView.setText(visit.getDateTime());
		timeTextView.setTextColor(getResources().getColor(R.color.black));
		ImageView selectImage = (ImageView) time.findViewById(R.id.imageSelect);
		selectImage.setVisibility(View.VISIBLE);
		time.setClickable(true);
		// With no linked plan, business and customer stay selectable. With a plan they are greyed
		// out and locked, and the opportunity's own rows are hidden, because the plan sets them.
		if (StringUtil.isEmpty(visit.getpSubject())) {
			TextView bizNameTextView = (TextView) bizName.findViewById(R.id.txt);
			bizNameTextView.setText(visit.getBizName());
			bizNameTextView.setTextColor(getResources().getColor(R.color.black));
			ImageView bizSelectImage = (ImageView) bizName
					.findViewById(R.id.imageSelect);
			bizSelectImage.setVisibility(View.VISIBLE);
			bizName.setClickable(true);

			TextView customerTextView = (TextView) customer
					.findViewById(R.id.txt);
			customerTextView.setText(visit.getcName());
			customerTextView.setTextColor(getResources().getColor(R.color.black));
			ImageView cSelectImage = (ImageView) customer
					.findViewById(R.id.imageSelect);
			cSelectImage.setVisibility(View.VISIBLE);
			customer.setClickable(true);
		} else {
			TextView bizNameTextView = (TextView) bizName.findViewById(R.id.txt);
			bizNameTextView.setText(visit.getBizName());
			bizNameTextView.setHint("");
			bizNameTextView.setTextColor(getResources().getColor(R.color.gray));
			ImageView bizSelectImage = (ImageView) bizName
					.findViewById(R.id.imageSelect);
			bizSelectImage.setVisibility(View.GONE);
			bizName.setClickable(false);

			TextView customerTextView = (TextView) customer
					.findViewById(R.id.txt);
			customerTextView.setText(visit.getcName());
			customerTextView.setTextColor(getResources().getColor(R.color.gray));
			ImageView cSelectImage = (ImageView) customer
					.findViewById(R.id.imageSelect);
			cSelectImage.setVisibility(View.GONE);
			customer.setClickable(false);

			hideOpportunity();
		}
	}

	/**
	 * 详情模式下隐藏选择入口
	 */
	private void doViewVisiblity() {
		// Detail mode only. Hides every picker arrow and dictation icon and blanks the hints, so
		// the loaded values read as plain text. The time, contact, method and next-time rows also
		// stop taking clicks.
		ImageView imgTime = (ImageView) time.findViewById(R.id.imageSelect);
		imgTime.setVisibility(View.GONE);
		time.setClickable(false);
		ImageView imgLinkman = (ImageView) linkman.findViewById(R.id.imageSelect);
		imgLinkman.setVisibility(View.GONE);
		linkman.setClickable(false);
		ImageView imgVisitMethod = (ImageView) visitMethod.findViewById(R.id.imageSelect);
		imgVisitMethod.setVisibility(View.GONE);
		visitMethod.setClickable(false);
		
		//下个拜访时间，下次拜访计划，感兴趣的点，不感兴趣的点.	
		
		ImageView imgNextTime = (ImageView) mNextTimeLyt.findViewById(R.id.imageSelect);
		imgNextTime.setVisibility(View.GONE);
		mNextTimeLyt.setClickable(false);
		((TextView) mNextTimeLyt.findViewById(R.id.txt)).setHint("");
		evNextContent.setHint("");
		imgNextContent.setVisibility(View.GONE);
		evInterest.setHint("");
		imgInterest.setVisibility(View.GONE);
		evDisinterest.setHint("");
		imgDisinterest.setVisibility(View.GONE);
		evNote.setHint("");
		
		imgNote.setVisibility(View.GONE);
		ImageView imgStage = (ImageView) stage.findViewById(R.id.imageSelect);
		imgStage.setVisibility(View.GONE);
		ImageView imgStatus = (ImageView) status.findViewById(R.id.imageSelect);
		imgStatus.setVisibility(View.GONE);
		ImageView imgFeasibility = (ImageView) feasibility.findViewById(R.id.imageSelect);
		imgFeasibility.setVisibility(View.GONE);
	}

	/**
	 * 隐藏级联选择
	 */
	private void hideSelect() {
		imgNote.setVisibility(View.GONE);
	}

	/**
	 * 隐藏级联选择提示
	 */
	private void hideHint() {
		// Blank hints so empty fields in the detail view show nothing; showHint restores the
		// select prompt for editable modes.
		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(null);
		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
		tvVisitMethod.setHint(null);
		TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
		tvFeasibility.setHint(null);
	}

	/**
	 * 显示级联选择提示
	 */
	private void showHint() {
		TextView tvLinkman = (TextView) linkman.findViewById(R.id.txt);
		tvLinkman.setHint(R.string.hint_select);
		TextView tvVisitMethod = (TextView) visitMethod.findViewById(R.id.txt);
		tvVisitMethod.setHint(R.string.hint_select);
		TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
		tvFeasibility.setHint(R.string.hint_select);
	}

	private void showDateTimePicker(int title) {
		// StringToDate returns year, month, day, hour and minute in that order. Month is used
		// directly as the month wheel's position, and the day-count checks add 1 to get the
		// calendar month.
		int[] stime = Methods.StringToDate(mDateTime);
		final int year = stime[0]; // 年
		final int month = stime[1]; // 月
		final int day = stime[2]; // 日
		final int hour = stime[3]; // 时
		final int minute = stime[4]; // 分

		Constants.mMonth = year;
		Constants.mYear = month;
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		mTimeDialog = new Dialog(mContext);
		mTimeDialog.setTitle(title);
		View view = getLayoutInflater().inflate(R.layout.common_time_layout,
				null);
		// 年
		final WheelView wvYear = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapterYear = new NumericWheelAdapter(
				START_YEAR, END_YEAR);
		wvYear.setAdapter(numericWheelAdapterYear);
		wvYear.setCyclic(true);// 是否可循环滑动
		wvYear.setLabel(getString(R.string.time_year));// 添加文字
		// The wheel position is year - 1990, so 2024 sits at 34.
		wvYear.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(
				1, 12);
		wvMonth.setAdapter(numericWheelAdapterMonth);
		wvMonth.setCyclic(true);
		wvMonth.setLabel(getString(R.string.time_month));
		wvMonth.setCurrentItem(month);

		// 日
		final WheelView wvDay = (WheelView) view.findViewById(R.id.day);
		wvDay.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter numericWheelAdapterDay31 = new NumericWheelAdapter(
					1, 31);
			wvDay.setAdapter(numericWheelAdapterDay31);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			NumericWheelAdapter numericWheelAdapterDay30 = new NumericWheelAdapter(
					1, 30);
			wvDay.setAdapter(numericWheelAdapterDay30);
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wvDay.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wvDay.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wvDay.setLabel(getString(R.string.time_day));
		// day - 1 because the day wheel's first entry is 1.
		wvDay.setCurrentItem(day - 1);

		// 时
		final WheelView wvHours = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapterHour = new NumericWheelAdapter(0,
				23);
		wvHours.setAdapter(numericWheelAdapterHour);// 设置"时"的显示数据
		wvHours.setLabel(getString(R.string.time_hour));// 添加文字
		wvHours.setCyclic(true);// 可循环滚动
		wvHours.setCurrentItem(hour);// 初始化时显示的数据

		// 分
		final WheelView wvMins = (WheelView) view.findViewById(R.id.mins);
		NumericWheelAdapter numericWheelAdapterMinutes = new NumericWheelAdapter(
				0, 59, "%02d");
		wvMins.setAdapter(numericWheelAdapterMinutes);
		wvMins.setLabel(getString(R.string.time_minute));
		wvMins.setCyclic(true);
		wvMins.setCurrentItem(minute);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// Recomputes the day range from the new year and the month wheel's current position;
			// only February's length depends on the year.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				Constants.mYear = year_num;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wvMonth
						.getCurrentItem() + 1))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| (year_num % 400 == 0))
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel position plus 1 is the calendar month. The year comes from the year
				// wheel, so the leap-year test uses the currently shown year.
				int month_num = newValue + 1;
				Constants.mMonth = month_num;
				Constants.mYear = wvYear.getCurrentItem() + Constants.START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wvDay.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wvYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wvYear
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wvYear.getCurrentItem() + START_YEAR) % 400 == 0))
						wvDay.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wvDay.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wvYear.addChangingListener(wheelListener_year);
		wvMonth.addChangingListener(wheelListener_month);

		// 设置滚轮文字大小
		int textSize = (int) getResources().getDimension(
				R.dimen.font_size_14);
		wvDay.TEXT_SIZE = textSize;
		wvHours.TEXT_SIZE = textSize;
		wvMins.TEXT_SIZE = textSize;
		wvMonth.TEXT_SIZE = textSize;
		wvYear.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DecimalFormat decimal = new DecimalFormat("00");
				String dateText;
				// Builds "yyyy-MM-dd HH:mm:00" from the wheel positions. For example, positions
				// 34, 4, 5, 9 and 30 give "2024-05-06 09:30:00".
				dateText = wvYear.getCurrentItem() + START_YEAR
						+ "-"
						+ decimal.format(wvMonth.getCurrentItem() + 1)
						+ "-"
						+ decimal.format(wvDay.getCurrentItem() + 1)
						+ " "
						+ decimal.format(wvHours.getCurrentItem())
						+ ":"
						+ decimal.format(wvMins.getCurrentItem()) + ":00";
				// isBef stays false if parsing fails, and the check below then treats the value
				// like a time that is not in the past.
				boolean isBef = false;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date1 = df.parse(dateText);
					Date date2 = df.parse(DateUtil.getDateTime());
					isBef = date1.before(date2);
				} catch (ParseException e) {		
					e.printStackTrace();
				}
				// The visit time must be earlier than now. The next-visit time (timeType 1) has no
				// such limit.
				if (timeType == 0 && !isBef) {
					showToast(R.string.timebig, mContext);
				} else {
					mDateTime = dateText;
					if (timeType == 0) {
						int oldIndex = visit.getDateTime().indexOf(" ");
						int newIndex = dateText.indexOf(" ");
						// Compares only the date parts. If the calendar day changed, the check-in
						// section is reset for the current method and the loaded check-in is
						// dropped.
						if (StringUtil.isNotEmpty(mDateTime)
								&& StringUtil.isNotEmpty(visit.getDateTime())
								&& !mDateTime
										.substring(0, newIndex)
										.equals(visit.getDateTime().substring(0,
												oldIndex))) {
							if (visit.getMethId() == 1) {
								showToCheckIn();
							} else {
								hideToCheckIn();
							}
							// 日期变化了，取消原来的签到
							if (check != null) {
								check = null;
							}
						}
						visit.setDateTime(mDateTime);
					}
					if(timeType == 1) {
						visit.setNextDateTime(mDateTime);
					}

					mTimeDialog.dismiss();
					refreshUI();
				}
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel on the next-visit picker clears that time, which is the way to remove it.
				// Cancel on the visit-time picker changes nothing.
				if(timeType == 1) { //下次拜访时间清空
					visit.setNextDateTime("");
					tvNextTime.setText(visit.getNextDateTime());
				}
				mTimeDialog.dismiss();
			}
		});
		mTimeDialog.setContentView(view);
		mTimeDialog.show();// 显示对话框
	}

	/**
	 * Dispatches clicks for the title buttons, every picker row, the check-in controls, the
	 * post-save dialog buttons and the plan row. Rows that lead to another screen or dialog first
	 * call saveEditData so typed text survives the refreshUI that follows.
	 */
	public void onClick(View v) {
		if (v == returnBtn) {
			closeMediaPlayer();
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v == doneBtn) {
			saveEditData();
			if (isTheDoor) {
				Mofang.onEvent((VisitRecordActivity) mContext,"on-site(1-2-4-1)");
			}
			// A customer and a visit time are both required before anything is saved.
			if (visit.getcId() == 0) {
				showToast(R.string.sale_client_null, mContext);
			}
			else if (StringUtil.isEmpty(visit.getDateTime())) {
				showToast(R.string.time_can_not_be_null, mContext);
			}
			else {
				// 拼接主题
				createSubject();
				// 保存信息
				saveVisit();
			}
		}
		else if (v == callLogBtn) {
			showCallRecord();
		}
		else if (v == time) {
			saveEditData();
			timeType = 0;
			mDateTime = visit.getDateTime(); // 设置默认时间
			if (StringUtil.isEmpty(mDateTime)) {
				mDateTime = DateUtil.getDateTime();
			}
			showDateTimePicker(R.string.select_date_title);
		}
		else if(v == mNextTimeLyt){ //下次拜访计划
			saveEditData();
			timeType = 1;
			mDateTime = visit.getNextDateTime(); // 设置默认时间
			if (StringUtil.isEmpty(mDateTime)) {
				mDateTime = DateUtil.getDateTime();
			}
			showDateTimePicker(R.string.select_date_title);
		}
		else if (v == bizName) {
			// In edit mode, a linked plan fixes business, customer and contacts; tapping those
			// rows only shows a message.
			if(type == TYPE_EDIT && StringUtil.isNotEmpty(visit.getpSubject())){ //有关联拜访计划的拜访记录，点击商机名称，弹出toast
				showToast(R.string.crm_related_record_msg2, VisitRecordActivity.this);
			}else{
				saveEditData();
				Intent intent1 = new Intent(mContext,
						ChangeClientActivity.class);
				intent1.putExtra("select_type", 17);
				// Passing the current customer id limits the business list to that customer.
				if (visit.getcId() != 0) {
					intent1.putExtra("cusId", visit.getcId());
				}
				startActivityForResult(intent1, REQUEST_CODE_SELECT_BUSINESS);
			}
		}
		else if (v == customer) {
			if(type == TYPE_EDIT && StringUtil.isNotEmpty(visit.getpSubject())){ //有关联拜访计划的拜访记录，点击客户名称，弹出toast
				showToast(R.string.crm_related_record_msg1, VisitRecordActivity.this);
			}else{
				saveEditData();
				Intent intent = new Intent(mContext,
						ChangeClientActivity.class);
				intent.putExtra("select_type", 16);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
			}
		}
		else if (v == stage) {
			saveEditData();
			getStagesData();
		}
		else if (v == status) {
			saveEditData();
			int statusId = visit.getStaId();
			int checkedItem = -1;
			// Only status ids 1 to 4 preselect a row (index id-1); any other id opens the dialog
			// with nothing checked.
			if (statusId >= 1 && statusId < 5) {
				checkedItem = statusId - 1;
			}
			new AlertDialog.Builder(mContext).setTitle(R.string.select_status_title)
					.setSingleChoiceItems(statuses, checkedItem,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Each tap stores which + 1 in visit right away; OK then
									// redraws.
									visit.setStaId(which + 1);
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
		}
		else if (v == feasibility) {
			saveEditData();
			getChanceData();
		}
		else if (v == toCheckInBtn) {
			Mofang.onEvent((VisitRecordActivity) mContext,"check_in(1-2-4-1)");
			saveEditData();
			Intent intent = new Intent(mContext,
					SignInHistoryActivity.class);
			intent.putExtra("activity", "VisitRecordActivity");
			// Passes only the date part of mDateTime, the text before the first space.
			intent.putExtra("date", mDateTime.split(" ")[0]);
			startActivityForResult(intent,
					REQUEST_CODE_SELECT_CHECKIN);
		}
		else if (v == linkman) {
			if(type == TYPE_EDIT && StringUtil.isNotEmpty(visit.getpSubject())){ //有关联拜访计划的拜访记录，点击联系人，弹出toast
				showToast(R.string.crm_related_record_msg3, VisitRecordActivity.this);
			}else{
				saveEditData();
				// Contacts are chosen per customer, so a customer must be picked first.
				if (StringUtil.isEmpty(visit.getcName())) {
					showToast(R.string.please_select_customer_first, mContext);
				} else {
					Intent intent = new Intent(mContext,
							AddSaleChooseLinkman.class);
					intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_NAME, visit.getcName());
					intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_ID, visit.getcId());
					startActivityForResult(intent, REQUEST_CHOOSE_LINKMAN);
				}
			}
		}
		else if (v == visitMethod) {
			saveEditData();
			int methodId = visit.getMethId();
			int checkedItem;
			// Method id n preselects row n-1; an id of 0 or less opens the dialog with nothing
			// checked.
			if(methodId <= 0){
				checkedItem = -1;
			}else{
				checkedItem = methodId - 1;
			}
			new AlertDialog.Builder(mContext).setTitle(R.string.select_visit_type_title)
							.setSingleChoiceItems(visitMethods, checkedItem, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											visit.setMethId(which + 1);
										}
									}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Choosing on-site shows the check-in section. Any
											// other method hides it and drops the loaded check-in.
											if (visit.getMethId() == 1) {
												showToCheckIn();
												isTheDoor = true;
											} else {
												isTheDoor = false;
												hideToCheckIn();
												if (check != null) {
													check = null;
												}
											}
											refreshUI();
										}
									}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {}
									}).show();
		}
		else if (v == check_in_clear) { // 取消关联签到
			// Unlinks the check-in in both places: the model's id becomes 0 and the loaded object
			// is dropped.
			visit.setCheckInId(0);
			check = null;
			showToCheckIn();
			refreshUI();
		}

		else if (v == mBtnConfirm) { // 跳转至选择拜访页面
			// Post-save "yes": opens the plan editor filled in with this visit's business,
			// customer and contacts. Its result lands in the REQUEST_CODE_ADD_PLAN branch of
			// onActivityResult.
			mDialog.dismiss();
			Intent intent = new Intent(mContext, VisitPlanActivity.class);
			intent.putExtra(TYPE_TAG, TYPE_ADD);
			intent.putExtra("bisName", visit.getBizName());
			intent.putExtra("bisId", visit.getBizId());
			intent.putExtra("cName", visit.getcName());
			intent.putExtra("cid", visit.getcId());
			intent.putExtra("contacts", visit.getLinkNames());
			intent.putExtra("linkIds", visit.getLinkIds());
			intent.putExtra("pIds", visit.getpId());
			startActivityForResult(intent, REQUEST_CODE_ADD_PLAN);
			Log.v("record", "mBtnConfirm!");
		} else if (v == mBtnCancel) { // 跳转至拜访记录
			// Post-save "no". A check-in launch broadcasts check_data_update with recordTag 1 and
			// closes. A normal launch returns OK with isfromPlan false. Any other from-type
			// returns a plain OK.
			mDialog.dismiss();
			if (fromType == FROM_TYPE_SELECT || fromType == FROM_TYPE_NORMAL) {
				if (fromType == FROM_TYPE_SELECT) {
					Intent intent = new Intent("check_data_update");
					intent.putExtra("recordTag", 1);
					sendBroadcast(intent);
					finish();
				} else if (fromType == FROM_TYPE_NORMAL) {
					Intent intent = new Intent();
					intent.putExtra("isfromPlan", false);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				setResult(RESULT_OK);
				finish();
			}
			Log.v("record", "mBtnConfirm!");
		} else if (v == mSelcetPlanRyt) {// 关联拜访计划
			saveEditData();
			// Plan selection needs a customer. The owner id is the current user for a new record
			// and the record's creator otherwise.
			if (visit.getcId() <= 0) {
				showToast(getResources().getString(
						R.string.please_select_customer_first), mContext);
			} else {
				Intent intent = new Intent(mContext,
						SelectVisitPlanActivity.class);
				intent.putExtra("recordId", visitId);
				if (type == TYPE_ADD) {
					intent.putExtra("oaUserId", mEngine.getUser().getUserId());
				} else {
					intent.putExtra("oaUserId", visit.getEmpId()); 
				}
				intent.putExtra("cId", visit.getcId());
				intent.putExtra("bizId", visit.getBizId());
				startActivityForResult(intent, REQUEST_CODE_SELECT_PLAN);
			}
		}
	}

	/**
	 * 显示呼叫记录界面
	 */
	private void showCallRecord() {
		Mofang.onEvent((VisitRecordActivity) mContext,"call_record(1-2-4-2)");
		Intent intent = new Intent(mContext, CallRecordActivity.class);
		// The flag extra "1" tells the call-record screen it was opened from a visit; the contact
		// ids select whose calls are listed.
		intent.putExtra("flag", "1"); // 拜访跳转过去，呼叫记录隐藏“呼叫”按钮
		intent.putExtra("linkIds", visit.getLinkIds());
		intent.putExtra("recordsId", "0");
		startActivity(intent);
	}

	/**
	 * 联系人呼叫
	 */
	private void callLink(String linkids) {
		// Empty ids show a message. Otherwise linkids is parsed as one integer and compared with
		// the current user's id, so calling oneself is refused before the background call starts.
		if (linkids == null || "".equals(linkids)) {
			showToast(R.string.calling_subject, mContext);
		} else {
			if(mEngine.getUser().getVasUserId()==Integer.parseInt(linkids)){
				showToast(R.string.can_not_call_self, mContext);
			}else{
				if (!isRunning(mStartCallTask)) {
					mStartCallTask = new StartCallTask();
					mStartCallTask.execute(linkids);
				}
			}
		}
	}

	private class LoadCheckTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Long... params) {
			long checkId = params[0];
			check = mEngine.getSignInHistory(mEngine
					.getUser().getVasUserId(), checkId);
			if (check != null && type == TYPE_ADD
					&& fromType == FROM_TYPE_SELECT) { // /新增的拜访记录来自于签到历史，拜访时间和签到时间同步
				visit.setDateTime(check.getTime());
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

	private class LoadVisitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads the record and adds its memos to curSpeechReport. It fetches the check-in for the
		 * on-site method and takes the first contact id as pId. On success it fills and locks the
		 * fields, builds the memo list and loads server photos.
		 */
		boolean isNull = false;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			visit = mEngine.getVisitRecord(visitId);
			if (visit != null) {
				List<SpeechReport> voices = visit.getVoices();
				if (null != voices && voices.size() > 0) {
					curSpeechReport.addAll(voices);
				}
				// The id is written back onto the loaded object so later saves and unlinking send
				// it.
				visit.setId(visitId);
				long checkInId = visit.getCheckInId();
				if (visit.getMethId() == 1 && checkInId > 0) {
					check = mEngine.getSignInHistory(mEngine.getUser()
							.getVasUserId(), checkInId);
				}
				mDateTime = visit.getDateTime();
				// A record without linkIds is reported as empty data, and the fields are left
				// unfilled.
				if (visit.getLinkIds() == null) {
					isNull = true;
				} else {
					String[] linkIds = visit.getLinkIds().split(",");
					if (linkIds != null && linkIds.length > 0) {
						visit.setpId(StringUtil
								.stringToLong(linkIds[0]));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			if (!checkLoginState()) {
				showToast(R.string.load_visit_record_info_failed, mContext);
				refreshUI();
			} else if (isNull) {
				showToast(R.string.data_is_null, mContext);
			} else {
				refreshUI();
				doClickAble();
				if (type == TYPE_DETAIL) {
					doViewVisiblity();
				}
				if (curSpeechReport != null && curSpeechReport.size() > 0) {
					createNodeView(curSpeechReport);
				} else {
					content_items_layout.setVisibility(View.GONE);
				}
				if (visit != null && visit.getImgFilepaths() != null) {
					mLoadRocordImgTask = new LoadRocordImgTask();
					mLoadRocordImgTask.execute();
				}
			}
		}
	}

	/**
	 * Dials only the first id of a comma-separated list. A false result means the dial request
	 * failed.
	 */
	private class StartCallTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean called = false;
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
			} else if (result) {
				showToast(R.string.dialing_successful, mContext);
			} else {
				showToast(R.string.dialing_fail, mContext);
			}
		}
	}

	private class FeasibilityQueryTask extends
			AsyncTask<Integer, Void, List<BaseInfo>> {
		private String[] items;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected List<BaseInfo> doInBackground(Integer... params) {
			return mEngine.getDictList(32, 0);
		}

		@Override
		protected void onPostExecute(final List<BaseInfo> result) {
			closeLoading();
			if (result == null || result.size() < 1) {
				showToast(R.string.business_feasibility_null, mContext);
			} else {
				items = new String[result.size()];
				mChancePosition = -1;
				for (int i = 0; i < result.size(); i++) {
					items[i] = result.get(i).getName();
					// When no option's id equals the stored feasId, mChancePosition stays -1 and
					// the dialog opens with nothing checked.
					if (result.get(i).getId() == visit.getFeasId()) { // 找到了原来选择过的项，将其人为选中
						mChancePosition = i;
					}
				}
				new AlertDialog.Builder(mContext).setTitle(R.string.select_chance_title)
						.setSingleChoiceItems(items, mChancePosition,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mChancePosition = which;
									}
								}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TextView tvFeasibility = (TextView) feasibility.findViewById(R.id.txt);
										if (mChancePosition >= 0) {
											visit.setFeasId((int) result.get(mChancePosition).getId());
											visit.setFeasName(result.get(mChancePosition).getName());
											tvFeasibility.setText(items[mChancePosition]);
										} else {
											visit.setFeasId(-1);
											visit.setFeasName("");
											tvFeasibility.setText("");
										}
									}
								}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
		}
	}

	/**
	 * 
	 *获取阶段信息
	 */
	private class LoadStagesTask extends AsyncTask<Long, Void, Void> {

		private List<BaseInfo> mStageList;
		private String[] items;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Void doInBackground(Long... params) {
			if (mStart != 0) {
				mStageList.addAll(mEngine.getMomentList());
			} else {
				mStageList = mEngine.getMomentList();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();

			if (mStageList == null || mStageList.size() < 1) {
				showToast(R.string.business_moment_null, mContext);
			} else {
				final String phaId = visit.getPhaId();
				items = new String[mStageList.size()];
				perCheckedItem = -1;
				for (int i = 0; i < mStageList.size(); i++) {
					items[i] = mStageList.get(i).getName();
					// Ids are compared as strings because the visit keeps the stage id as text.
					if ((mStageList.get(i).getId() + "").equals(phaId)) { // 找到了原来选择过的项，将其人为选中
						perCheckedItem = i;
					}
				}
				new AlertDialog.Builder(mContext).setTitle(R.string.select_stage_title)
						.setSingleChoiceItems(items, perCheckedItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										perCheckedItem = which;
									}
						}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if (perCheckedItem >= 0) {
											visit.setPhaName(mStageList.get(perCheckedItem).getName());
											visit.setPhaId(String.valueOf(mStageList.get(perCheckedItem).getId()));
										} else {
											// With no selection only the stage name is cleared;
											// the stored stage id stays.
											visit.setPhaName("");
										}
										refreshUI();
									}
								}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {}
								}).show();
			}
		}
	}

	/**
	 * Uploads new local photos, builds the final image path list, attaches current and deleted
	 * memos, then saves the visit. A failed photo read or upload ends the task with false before
	 * the visit is sent.
	 */
	private class SaveVisitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (mNum > 0) {
				String[] loadUrl = new String[mNum];
				int index = 0;
				try {
					for (int i = 0; i < mNum; i++) {			
						// Photos already on the server are kept by their "file=" query part: a
						// path ending "...?file=abc.jpg" contributes "file=abc.jpg". Local photos
						// are uploaded as JPEG bytes named by position, such as 2.jpg.
						if (mPhotoPaths.get(i).indexOf("http://") > -1) {
							int indexMark = mPhotoPaths.get(i).indexOf("file=");
							if (indexMark > -1) {
								loadUrl[index++] = mPhotoPaths.get(i).substring(
										indexMark);
							} else {
								loadUrl[index++] = null;
							}
						} else {
							byte[] uploadBytes = ImageUtil.getJPEGImgBytesByUri(mContext,
									mPhotoPaths.get(i));
							if (uploadBytes == null) {
								return false;
							}
							loadUrl[index++] = MediaPlayUtil.fileUpload(uploadBytes, i
									+ ".jpg", mEngine.getUser()
									.getCompanyModile(), mEngine.getUser()
									.getUserName());
							Log.i("cx", loadUrl[index - 1]);
							if (loadUrl[index - 1] == null) {
								return false;
							}
						}
					}
				} catch (Exception e) {
					Log.e("cx", "upload image file is failure!", e);
					return false;
				}
				visit.setImgFilepaths(loadUrl);
			}

			List<SpeechReport> list = new ArrayList<SpeechReport>();
			// Current memos go first; removed server memos follow with status 1, and new memos
			// keep status 0.
			for (SpeechReport report : curSpeechReport) {
				list.add(report);
			}
			for (int i = 0; i < deleteSpeechReport.size(); i++) {
				deleteSpeechReport.get(i).setStatus((byte) 1);
				list.add(deleteSpeechReport.get(i));
			}
			visit.setVoices(list);
			return mEngine.saveVisitRecord(visit);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			// On success, the shared dialog asks whether to add a follow-up plan. Its two buttons
			// are handled in onClick.
			mEngine.setFromCard(true);
			if (!checkLoginState()) {
				showToast(R.string.add_visit_record_failed, mContext);
				setResult(RESULT_CANCELED);
				finish();
				refreshUI();
			} else if (!result) {
				showToast(R.string.add_visit_record_failed, mContext);
				refreshUI();
			} else {
				LinearLayout confirmLayout = (LinearLayout) ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.visit_record_dialog_view, null);
				mDialog.setTitle(R.string.visit_record_dialog_title);
				mDialog.setView(confirmLayout);
				mDialog.show();
				mBtnConfirm = (Button) confirmLayout
						.findViewById(R.id.record_yes); // 是
				mBtnCancel = (Button) confirmLayout.findViewById(R.id.record_cancel); // 否
				mBtnConfirm.setOnClickListener(VisitRecordActivity.this);
				mBtnCancel.setOnClickListener(VisitRecordActivity.this);
			}
		}
	}
	
	private View.OnClickListener mCancelRelatedClickListener = new View.OnClickListener() { //取消关联
		
		@Override
		public void onClick(View v) {
			// Only the record's creator, with a positive employee id, may unlink it from the plan;
			// anyone else gets a message.
			if(visit.getEmpId() > 0 && visit.getEmpId() == mEngine.getUser().getUserId()){
				OffRelateRecordTask();
			}else{
				showToast(getResources().getString(R.string.crm_visit_edit_cannot), mContext);
			}
		}
	};
	
	private void OffRelateRecordTask(){
		if (!isRunning(mOffRelateRecordTask)) {
			mOffRelateRecordTask = new OffRelateRecordTask();
			mOffRelateRecordTask.execute();
		}
	}

	/**
	 * 取消关联拜访计划
	 */
	private class OffRelateRecordTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the plan id from the intent, the creator id and the record id as a string.
			return mEngine.offRelateRecord(visitPlanId, visit.getEmpId(), "" + visit.getId());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				showToast(R.string.crm_off_related_success, mContext);
				setResult(RESULT_OK);
				finish();
			}else{
				showToast(R.string.crm_off_related_fail, mContext);
			}
		}
	}

	/**
	 * Downloads thumbnails for the record's stored image paths, appending each full URL to
	 * mPhotoPaths. It then shows them in order and resets mNum to their count.
	 */
	private class LoadRocordImgTask extends AsyncTask<Void, Void, Bitmap[]> {
		@Override
		protected Bitmap[] doInBackground(Void... params) {
			Bitmap[] imgBitmap = null;
			String[] imgPaths = visit.getImgFilepaths();
			if (imgPaths != null && imgPaths.length > 0) {
				imgBitmap = new Bitmap[imgPaths.length];
				int i = 0;
				for (String urlStr : imgPaths) {
					urlStr = ImageUtil.getPhotoURL(urlStr);
					Log.i("cx", "url=" + urlStr);
					Bitmap tmpbm = ImageUtil.loadSmallBitmap(
							ImageUtil.getShrinkPhotoURL(urlStr));
					// A photo that fails to load gets a placeholder instead of a gap. This keeps
					// bitmap positions aligned with the URLs added to mPhotoPaths.
					if (null == tmpbm) {
						Log.w("cx", "Load image is failure! url=" + urlStr);
						imgBitmap[i++] = BitmapFactory.decodeResource(mContext
								.getResources(), R.drawable.default_picture_failed);						
					} else {
						imgBitmap[i++] = tmpbm;
					}
					// One URL is added per image, whether or not it loaded, so mPhotoPaths gets
					// one entry per bitmap.
					mPhotoPaths.add(urlStr);
				}
			}
			return imgBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			if (null != result) {
				// mNum restarts at 0 and ends at result.length, matching the entries appended to
				// mPhotoPaths.
				mNum = 0;
				for (int i = 0; i < result.length; i++) {
					mView = getView(result[i]);
					photoMap.put(i, result[i]);
					photoContentLay.addView(mView, i);
					mNum++;
					mHandler.post(scrollRunnable); // 滚动到最后一页
				}

				photoContentRLay.setVisibility(View.VISIBLE);
				photoTitleTextv.setText(imgTitleStr.substring(0,
						imgTitleStr.indexOf("(") + 1)
						+ mNum
						+ imgTitleStr.substring(imgTitleStr.indexOf("/")));
			}
		}
	}


	/*************存储录音*************/

	/**
	 * 对应的点击事件，点击播放
	 */
	@Override
	public void record(int position) {

		// Toggles playback of the memo at position and stops every other memo, so at most one
		// plays. A memo without a local file is downloaded first; if that fails, a toast appears
		// and nothing changes. Starting playback schedules the handler message that marks the memo
		// stopped.
		for (int i = 0; i < curSpeechReport.size(); i++) {
			if (position == i) {
				// 判断当前语音录制是否存在
				if (curSpeechReport.get(i).getFile() == null) {
					// Server memos are fetched by appending their stored path to the download
					// query.
					String src = Constants.server("http://fileserver.example/download.do?")
							+ "type=amr&" + curSpeechReport.get(i).getPath();
					File tmpFile = mpUtil.getAndOpenAudioFile(mContext, src);
					if (tmpFile==null) {
						showToast(R.string.voice_download_fail, mContext);
						return;
					}
					curSpeechReport.get(i).setFile(tmpFile);
				}

				curSpeechReport.get(i).setPlaying(
						!(curSpeechReport.get(i).isPlaying()));
				if (curSpeechReport.get(i).isPlaying()) {
					mpUtil.openFile(mContext, curSpeechReport.get(i).getFile());
					// The duration string is in seconds, so "7" schedules the stop message at 7000
					// ms.
					handler.sendEmptyMessageDelayed(i, 1000 * Long.parseLong(curSpeechReport.get(i).getDuringTime()));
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

	// 停止所有正在播放的语音，释放服务
	private void closeMediaPlayer() {
		// Only memos flagged as playing are stopped, and their pending stop messages are removed.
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

	// 刷新
	private void refushNodeList() {
		// Uses adapter and nodeView, so createNodeView must already have run.
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(curSpeechReport);
		if (type == VisitRecordActivity.TYPE_DETAIL) {
			adapter.setType(69912);
		} else {
			adapter.setType(69907);
		}
		adapter.notifyDataSetChanged();
		ExpndableListViewUtil sysUtil = new ExpndableListViewUtil();
		sysUtil.setListViewHeightBasedOnChildren(nodeView);
	}

	/**
	 * 删除语音
	 */
	@Override
	public void delete(int location) {

		// Stops playback, then removes the memo at location. A memo from the server (status not 0)
		// is added to deleteSpeechReport so the save reports it.
		closeMediaPlayer();
		mpUtil.closeService(mContext, curSpeechReport.get(location).getFile());
		handler.removeMessages(location);

		int count = 0;
		for (SpeechReport report : curSpeechReport) {
			if (count == location) {
				if (report.getStatus() != 0) { // 状态0 表示新增的关联记录
					report.setStatus((byte) 1);
					deleteSpeechReport.add(report);
				}
			}
			count++;
		}
		curSpeechReport.remove(location);
		if (curSpeechReport.size() == 0) {
			// Removing the list view pairs with RocordUpTask, which builds a fresh list when the
			// count returns to 1.
			content_items_layout.removeAllViews(); // 移除所有的视图
		}
		refushNodeList();
		if (mLoadRocordImgTask != null && !mLoadRocordImgTask.isCancelled()) {
			mLoadRocordImgTask.cancel(true);
		}
	}

	/**
	 * Shows the recording dialog and starts the timer. Finish uploads the recording if a file
	 * exists. Cancel, or any key on the dialog, stops the recorder and timer without uploading.
	 */
	protected void showfileDialog(final  AnimationDrawable animation) {
		timerManager.startTimer();
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		((LinearLayout) textEntryView.findViewById(R.id.record_layout)).setVisibility(View.VISIBLE);
		((TextView) textEntryView.findViewById(R.id.timer_out_tv)).setVisibility(View.GONE);
		ImageView img = (ImageView) textEntryView.findViewById(R.id.chat_record_img);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		img.setImageDrawable(animation);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.say_finish),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Uploads only if a recording file was created. When there is no SD card
						// or it is full, mRecAudioFile is null.
						if (mRecAudioFile != null) {
							closeMediaRecorder();
							timerManager.cancelTimer();
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>(); // 当前采集的语音备忘录
							}
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}

				});
		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int i) {
						if (animation.isRunning()){
							animation.stop();
						}
						closeMediaRecorder();
						timerManager.cancelTimer();
					}
					
				});
		recordDialog = ad1.show();
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Any key event on the dialog, back included, ends the recording. Returning false
				// lets the dialog still handle the key.
				closeMediaRecorder();
				timerManager.cancelTimer();
				return false;
			}
		});
	}
	
	/**
	 * Shown after the time limit is reached. The recorder is already stopped, and OK uploads what
	 * was captured.
	 */
	protected void showTimerOut() {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.record_pop, null);
		((LinearLayout) textEntryView.findViewById(R.id.record_layout))
				.setVisibility(View.GONE);
		((TextView) textEntryView.findViewById(R.id.timer_out_tv))
				.setVisibility(View.VISIBLE);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						if (mRecAudioFile != null) {
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>(); // 当前采集的语音备忘录
							}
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

					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		recordDialog = ad1.show();
	}

	private void closeMediaRecorder() {

		if (mMediaRecorder != null) {
			try {
				// stop can throw RuntimeException, for example when called right after start. It
				// is caught so release still runs and the field is cleared.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	@Override
	public void timerOut() {
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		closeMediaRecorder();
		if (recordDialog.isShowing()){
			recordDialog.dismiss();
			recordDialog = null;
			showTimerOut();
		}
	}
	
	@Override  
	public void onEnd(SpeechError arg0) {  
	}  
	
	private int mType = 0; //听写按钮的编号,0:初始值，1：下次拜访计划、2：感兴趣的点、3：不感兴趣的点、4:此次拜访重点记录
	
	/**
     * 听写结果回调接口 (注：听写结果可能分多次回调，只有当isLast返回true时全部听写完成)
     *  @param  results 听写结果
     *  @param  isLast  是否说完了
     */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder ret = new StringBuilder(); 
		for (RecognizerResult recognizerResult : results) {  
			ret.append(recognizerResult.text); 
		}  
		
		
		// The recognized text is appended to the field's current text and written back. The plan
		// and interest fields pass 300 and the visit note passes 250.
		switch (mType) {
		case 1: //下次拜访计划
			ret.insert(0, evNextContent.getText().toString());
			refreshEditAfterRecord2(evNextContent, ret.toString(), 300);
			break;
		case 2: //感兴趣的点
			ret.insert(0, evInterest.getText().toString());
			refreshEditAfterRecord2(evInterest, ret.toString(), 300);
			break;
		case 3: //不感兴趣的点
			ret.insert(0, evDisinterest.getText().toString());
			refreshEditAfterRecord2(evDisinterest, ret.toString(), 300);
			break;
		case 4: //此次拜访重点记录
			ret.insert(0, evNote.getText().toString() );
			refreshEditAfterRecord2(evNote, ret.toString(), 250);
			break;

		default:
			break;
		}
	}
}
