/*
 * Shows one pending approval item in detail and lets the current approver act on it. The calling
 * screen passes the approval type code and record id as intent extras. onCreate builds the fixed
 * widgets, then InitDocTask reloads the item in the background, and loadView picks an init builder
 * by type code and uses the item's operation flags to decide which ask, comment, approve, return
 * and reject controls appear. Taps check the comment length, fill in a default comment, then open
 * a follow-up screen or run a submit task whose success finishes this screen with result 1.
 * Images, attachments and voice notes load through their own tasks, which onPause cancels.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.AccessoryInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.ProductInfo;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.FileIntent;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 审批详细显示信息页面
 * 根据审批类型显示不同的内容，并根据当前节点返回的标记位控制询问、会签意见及审批操作按钮的显示
 */
public class ApprovalDetailActivity extends BaseActivity {	
	/** UI控件 */
	private LinearLayout mContentLinearLayout; // 主内容显示区域布局
	/**
	 * Second content area, made visible only by the contract review and change request builders,
	 * which append repeated blocks of rows to it.
	 */
	private LinearLayout mContentLinearLayoutTwo; //最大循环显示区域
	/**
	 * Set either by addAskLayToContainer or by initApplyAfterSale; loadView hides it when the item
	 * allows neither asking nor a comment.
	 */
	private LinearLayout mAskAndCommLay; //会签和询问选择区域布局
	private LinearLayout mAttachmentLinearLayout; //附件列表布局
	private LinearLayout mOpinionLiearLayout; //审批意见布局
	private TextView mReuturn_txt, mVedo_txt, mThrough_txt, mVedo_txt_record; //审批操作（回退，驳回，通过，驳回）
	/**
	 * mLi_veo appears only together with mLi_back, when both reject and return are allowed;
	 * mLi_veo_record appears when reject alone is allowed. Both reject rows run rejectTask.
	 */
	private LinearLayout mLi_through, mLi_back, mLi_veo,mLi_veo_record; //审批操作布局（通过，回退，驳回，驳回）
	private Button mBack_btn; // 返回按钮
	/**
	 * Taken from the applicant row of whichever builder ran, so it stays null until loadView has
	 * built the content; loadView wires its listener only after that.
	 */
	private ImageButton mCall_btn ; // 打电话按钮
	private Button mFind_Record_btn; // 查看会签工作流按钮
	private ImageButton mDown_btn ; // 向下按钮
	private TextView mTitleText; // 申请文本标题
	private  TextView mTitleName;//标题
	private RelativeLayout mTitle_layout;//标题布局
	private LinearLayout mImageLayout;// 存图片的layout
	private EditText mInfoEdit; // 我的意见
	/**
	 * Only the after-sale layout provides this view; for every other type it stays null, which is
	 * why loadView checks it before hiding it.
	 */
	private TextView mAskAndCommText = null;//询问和会签文字
	/**
	 * Both are filled in by addAskLayToContainer or initApplyAfterSale, and loadView changes their
	 * visibility without a null check, so each builder must set them.
	 */
	private LinearLayout mAsk_layout,mMyCommetLay; //询问布局
	private RelativeLayout ask_content_layout;
	private TextView ask_tv;
	private ImageView mLine;
	/**	询问同事选取的人*/
	private EmployeesInfo mEmloyeesInfo;
	
	/** 其它 */
	private int mSelectId; // 当前选择审批类型
	private String mSelectName; //当前选择审批名称
	private PendingBiz mPendingBiz; // 待办对象
	private List<NodeItem> mNodes;// 当前待办节点及人员
	/**
	 * Button labels from the comment string array: index 0 for return, 1 for both reject rows, 2
	 * for approve.
	 */
	private String [] mComment_str;
	
	/** 异步任务 */
	private ApplicationInstructionsTask mApplicationInstructions;
	private ImplementationInstructionsTask mImplementationInstructionsTask;
	private InitDocTask mInitDicTask;
	private UpgradeTask mUpgradeTask;
	private RejectTask mRejectTask;
	private LoadImageTask mLoadImageTask;
	/** 显示字符长度 */
	private final static int TEXT_500 = 500; 	//添加的评论意见与意见的字符长度
	/**
	 * Assigned in loadView before the builder runs, because the builder applies it as the comment
	 * editor's length filter; the click listener checks the typed comment against the same limit.
	 */
	private int mLength; 					 	//设置不同的审批设置不同的字符长度
	
	/**
	 * Record id read from the "pId" extra inside InitDocTask, defaulting to 0.
	 */
	private int mId;//当前待办主键id
	/**
	 * Request code for the colleague picker. Approval and return screens use request code 0, so
	 * onActivityResult can tell the two kinds of result apart.
	 */
	private final static int REQUESTCODE = 1;
	/** 标题集合 */
	private String[] mMenu;
	
	/**
	 * Decoded thumbnails keyed by their position in mImagePath. LoadImageTask fills it in the
	 * background, and onDestroy hands it to clearBitmapMap.
	 */
	private Map<Integer, Bitmap> bmMap;
	/**
	 * Full image URLs built by LoadImageTask and passed whole to the picture viewer, so the viewer
	 * can page through every image.
	 */
	private ArrayList<String> mImagePath = new ArrayList<String>();
	/**
	 * Starts at 1 and goes up by one for each thumbnail added, so mNum - 1 is the number of
	 * thumbnails shown.
	 */
	private int mNum = 1; //图片的数量
	/**语音*/
	private MediaPlayUtil mpUtil;
	private ImageView playImg;
	/**
	 * Running total text for after-sale part costs, starting at "0"; initApplyAfterSale adds each
	 * part's amount to it through add().
	 */
	private String mSum="0";
	/**
	 * Image section that only the reimbursement builder makes visible; LoadImageTask hides it
	 * again when no image path was found.
	 */
	private LinearLayout mShowImage;
	private TextView mShowImageTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes labels into views that initView looks
		// up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 背景 */
		setUI(mContext);
		/** 查看会签意见样式 */
		switch (setUIType()) {
		case 0:
			mFind_Record_btn.setBackgroundResource(R.drawable.title_btn);
			mFind_Record_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mFind_Record_btn.setBackgroundResource(R.drawable.title_btn_white);
			mFind_Record_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mFind_Record_btn.setBackgroundResource(R.drawable.title_btn_blue);
			mFind_Record_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		}	
		// A detail load cancelled on pause is started again here.
		if (mInitDicTask == null) {
			loadDocTask();
		}
	}
	
	@Override
	protected void onPause() {
		// Voice playback stops before the pause completes, then every task still running is
		// cancelled so no result arrives while the screen is paused.
		closeMediaPlayer();
		super.onPause();
		cancelTask(); // 取消异步任务
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Bitmap统一管理
		clearBitmapMap(bmMap);
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {		 
		/** 设置布局 */
		setContentView(R.layout.approval_detail_view);	
		/** 获得布局 */
		mTitle_layout = (RelativeLayout) findViewById(R.id.title_layout);
		mTitleText = (TextView) findViewById(R.id.report_title);
		mContentLinearLayout = (LinearLayout) findViewById(R.id.app_ll_content);
		mContentLinearLayoutTwo = (LinearLayout) findViewById(R.id.app_ll_big);
		mOpinionLiearLayout = (LinearLayout) findViewById(R.id.app_ll_opinion);
		mAttachmentLinearLayout = (LinearLayout) findViewById(R.id.app_ll_attachment);
		/** 拿到控件 */
		mReuturn_txt = (TextView) findViewById(R.id.tv_return);
		mVedo_txt = (TextView) findViewById(R.id.tv_vedo);
		mThrough_txt = (TextView) findViewById(R.id.tv_through);
		mVedo_txt_record = (TextView) findViewById(R.id.tv_vedo_record);
		/** 拿到布局 */
		mLi_through = (LinearLayout) findViewById(R.id.li_through);
		mLi_back = (LinearLayout) findViewById(R.id.li_back);
		mLi_veo = (LinearLayout) findViewById(R.id.li_vedo);
		mLi_veo_record = (LinearLayout) findViewById(R.id.li_vedo_record);
		/** 隐藏审批按钮（控制审批按钮显示） */
		mLi_through.setVisibility(View.GONE);
		mLi_back.setVisibility(View.GONE);
		mLi_veo.setVisibility(View.GONE);
		mLi_veo_record.setVisibility(View.GONE);
		/** 拿到按钮 */
		mBack_btn = (Button) findViewById(R.id.back_btn);
		mFind_Record_btn = (Button) findViewById(R.id.attendance_btn);
		mDown_btn = (ImageButton) findViewById(R.id.down_btn);
		mTitleName = (TextView) findViewById(R.id.chat_name);
		/** 能否看到按钮（控制按钮显示） */
		mDown_btn.setVisibility(View.GONE);
		// The title-bar button is relabelled as the record button; a tap opens
		// ApprovalIdeaActivity through the shared listener.
		mFind_Record_btn.setVisibility(View.VISIBLE);
		mFind_Record_btn.setText(R.string.record);
		/** 点击事件 */
		mLi_through.setOnClickListener(click);
		mLi_back.setOnClickListener(click);
		mLi_veo.setOnClickListener(click);
		mLi_veo_record.setOnClickListener(click);
		mBack_btn.setOnClickListener(click);
		mFind_Record_btn.setOnClickListener(click);
		// 图片界面初始化
		mShowImage = (LinearLayout) findViewById(R.id.approval_detail_img_show);
		mImageLayout = (LinearLayout) findViewById(R.id.approval_detail_img_layout_view);
		mShowImageTitle = (TextView) findViewById(R.id.approval_detail_img_show_title);
		// Keeps only the text before the first "(" of the image string resource; for example
		// "Images (up to 10)" would become "Images ".
		mShowImageTitle.setText(getResources().getString(R.string.reimbursment_img).substring(0,
				getResources().getString(R.string.reimbursment_img).indexOf("(")));
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		bmMap = new HashMap<Integer, Bitmap>();
		
		mpUtil = new MediaPlayUtil();
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		mSelectName = getIntent().getStringExtra("selected_name");
		mComment_str = getResources().getStringArray(R.array.comment);
		// The engine's cached item gets isBegin = 2 first; InitDocTask later passes this same
		// object back to the engine when it fetches the refreshed data.
		mPendingBiz = mEngine.getPendingBiz(); 
		mPendingBiz.isBegin = 2; 				//判断不同审批从不同start进来的
		mReuturn_txt.setText(mComment_str[0]);
		mVedo_txt.setText(mComment_str[1]);
		mThrough_txt.setText(mComment_str[2]);
		mVedo_txt_record.setText(mComment_str[1]);
		mTitleName.setText(mSelectName);
		// Starts the background reload; every dynamic view is built only after it returns.
		loadDocTask();
	}
	
	private void loadView() {
		/**	设置标题 */
		mTitle_layout.setVisibility(View.VISIBLE);							// 设置标题为可见
		mTitleText.setText(mPendingBiz.processBaseName);					// 设置标题为相应的待办名称：例如支出申请等
		
		/** 动态添加待办具体内容 */
		switch (mSelectId) { 												// 根据用户选择的待办类型初始化数据
			case 40001000:													// 支出申请
				mMenu = getResources().getStringArray(R.array.expenseMenu); // 界面标题控件
				mLength = TEXT_500;											// 根据审批设定输入编辑文字长度
				initCost();													// 界面内容布局
				break;
			case 40001002:													// 常规
				mMenu = getResources().getStringArray(R.array.generalHRMenu);
				mLength = TEXT_500;
				initGeneral();
				break;
			case 40001003:													// 申请售后
				mMenu = getResources().getStringArray(R.array.serverMenu);
				mLength = TEXT_500;
				initApplyAfterSale();
				break;				
			case 40001004:													// 弹性出差
				mMenu = getResources().getStringArray(R.array.tripApprMenu);
				mLength = TEXT_500;
				initHrTrip();
				break;
			case 40001005:													// 请假
				mMenu = getResources().getStringArray(R.array.leaveApprMenu);
				mLength = TEXT_500;
				initLeave();
				break;
			case 40001006:													// 辞职
				mMenu = getResources().getStringArray(R.array.dismissMenu);
				mLength = TEXT_500;
				initDismiss();
				break;		
			case 40001007:	  												// 报销
				mMenu = getResources().getStringArray(R.array.reimbMenu);
				mLength = TEXT_500;
				initRrim();
				break;
			case 40001008: 													// 短信群发
				mMenu = getResources().getStringArray(R.array.smmMenu);
				mLength = TEXT_500;
				initSMM();
				break;
			case 40001009: 													// 变更申请单申请
				mMenu = getResources().getStringArray(R.array.changeMenu);
				mLength = TEXT_500;
				initChangingRefunding();
				break;
			case 40001010:													// 合同评审表
				mMenu = getResources().getStringArray(R.array.contractMenu);
				mLength = TEXT_500;
				initContractApprove();
				break;
			case 40001011: 													// 公文管理
				mMenu = getResources().getStringArray(R.array.docMenu);
				mLength = TEXT_500;
				initDoc();
				break;
			case 40001012: 													// 回款申请
				mMenu = getResources().getStringArray(R.array.payRecordMenu);
				mLength = TEXT_500;
				initPayRecord();
				break;
			default:
				// An unknown type code, including the -1 default, shows a toast and closes the
				// screen before any flag handling.
				showToast(R.string.system_error, mContext);					// 没有匹配的待办类型时提示“系统繁忙”，并退出当前界面
				finish();			
				return;	
		}
		// 根据CurOper和CurOperable标记位控制询问、会签意见及审批操作按钮的显示
		// CurOperable：1 询问，128 会签意见，64 驳回，32 回退
		mPendingBiz.initCurOper();
		// Approve is always offered; the comment box, divider and ask area are hidden first and
		// then reopened by the flag tests below.
		mLi_through.setVisibility(View.VISIBLE);							// 审批按钮可见
		mMyCommetLay.setVisibility(View.GONE);	
		mLine.setVisibility(View.GONE);		
		mAsk_layout.setVisibility(View.GONE);	
		// When curOper is 2, only the comment box is reopened; return and reject stay hidden and
		// the ask area stays closed.
		if (mPendingBiz.curOper == 2) {
			mMyCommetLay.setVisibility(View.VISIBLE);						// 我的意见可见
			mLi_back.setVisibility(View.GONE);								// 回退按钮隐藏
			mLi_veo.setVisibility(View.GONE);								// 驳回按钮隐藏
		}else {
			// Example: curOperable 129 (1 + 128) opens the ask area, comment box and divider; 1
			// alone opens only asking; 128 alone opens only the comment; neither hides the whole
			// opinion block.
			if((mPendingBiz.curOperable & 1) > 0 && (mPendingBiz.curOperable & 128) > 0){//询问和会签意见都可用
				mMyCommetLay.setVisibility(View.VISIBLE);
				mLine.setVisibility(View.VISIBLE);		
				mAsk_layout.setVisibility(View.VISIBLE);
			}else if((mPendingBiz.curOperable & 1) > 0 ){
				mAsk_layout.setVisibility(View.VISIBLE);//询问
			}else if((mPendingBiz.curOperable & 128) > 0){
				mMyCommetLay.setVisibility(View.VISIBLE);//会签和意见
			}else{
				mAskAndCommLay.setVisibility(View.GONE);
				if(mAskAndCommText != null){
					mAskAndCommText.setVisibility(View.GONE);
				}				
			}
					
			// Example: curOperable 96 (64 + 32) shows both the reject and return rows; 64 alone
			// shows the separate mLi_veo_record row; 32 alone shows only return.
			if((mPendingBiz.curOperable & 64) > 0 && (mPendingBiz.curOperable & 32) > 0){
				mLi_veo.setVisibility(View.VISIBLE);
				mLi_back.setVisibility(View.VISIBLE);
			}else if((mPendingBiz.curOperable & 64) > 0 ){//驳回
				mLi_veo_record.setVisibility(View.VISIBLE);
			}else if( (mPendingBiz.curOperable & 32) > 0){//回退
				mLi_back.setVisibility(View.VISIBLE);
			}						
		}
		
		// 申请人电话拨号事件注册
		if (mCall_btn != null) {
			// The listener is attached here rather than in initView, because mCall_btn only exists
			// after the builder has run.
			mCall_btn.setOnClickListener(click);
		}
	}
	
	
	/** 审批类型=公文管理 */
	private void initDoc() {
		
		/** 主题 */
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0, false);
		mContentLinearLayout.addView(mLinearLayout_1);
		/** 紧急程度 */
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1],
				chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		// priorityLevel is used as an index into the urgentType array; an index past its end shows
		// an empty string.
		mContentLinearLayout.addView(mLinearLayout_2);

		/** 密级 */
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2],
				chanageArrayIndex(R.array.secretType, mPendingBiz.clearanceLevel), 0, false);
		mContentLinearLayout.addView(mLinearLayout_3);

		/** 拟文单位 */
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.creator,
				1, false);
		// Only rows built with mode 1 are searched for info_call_button; this row's button becomes
		// mCall_btn, and loadView links it to callTask.
		mCall_btn = (ImageButton) mLinearLayout_4.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_4);

		/** 发文号 */
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.recorder, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);

		/** 拟办意见*/
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5],  mPendingBiz == null ? "" : mPendingBiz.content, 0, false);
		mContentLinearLayout.addView(mLinearLayout_6);

		/** 意见列表 */
		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], "", 4, false);
		// The mode 4 row holds the comment editor and the ask picker. addAskLayToContainer keeps
		// its widgets in fields and adds it to the opinion area rather than the content area, and
		// loadView relies on those fields.
		addAskLayToContainer(mLinearLayout_7);
		
		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	
	/** 审批类型=请假 */
	private void initLeave() {
		// The subject row is shown first but takes its label from mMenu[9], the last label used on
		// this screen.
		LinearLayout mLinearLayout_sub = createInfoLayout(this, mMenu[9], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_sub);
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_1.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_1);

		// leaveData holds the numeric leave codes, and R.array.leave holds their labels at the
		// same positions.
		String[] mLeaveArrayData = getResources().getStringArray(R.array.leaveData);

		// Default label is leave[10], read before typeIndex is replaced, so an applyType with no
		// matching code keeps that label.
		int typeIndex = 10; // 默认为其他
		String type = getResources().getStringArray(R.array.leave)[typeIndex];
		if(mPendingBiz !=null)
			typeIndex = mPendingBiz.applyType;
		// Example: if leaveData[3] parses to the item's applyType, the label shown is leave[3].
		// The first match wins.
		for (int i = 0; i < mLeaveArrayData.length; i++) {
			if (typeIndex == Integer.parseInt(mLeaveArrayData[i])) {
				type = getResources().getStringArray(R.array.leave)[i];
				break;
			}
		}
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1], type, 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);
		String leaveDura = "";
		if (mPendingBiz != null) {
			// Example: leaveDay 2 and leaveHour 4 give "2", the day unit, "4", the hour unit, in
			// that order.
			leaveDura = mPendingBiz.leaveDay + getResources().getString(R.string.day_unit) + mPendingBiz.leaveHour + getResources().getString(R.string.hour_unit);
		}
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.dateStart, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_3);

		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.dateEnd, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_4);
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.dateDura, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_5);
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], leaveDura, 0, false);
		mContentLinearLayout.addView(mLinearLayout_6);
		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.reason, 0, false);
		mContentLinearLayout.addView(mLinearLayout_7);

		LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[7], mPendingBiz == null ? "" : mPendingBiz.content, 0, false);
		mContentLinearLayout.addView(mLinearLayout_8);
		LinearLayout mLinearLayout_9 = createInfoLayout(this, mMenu[8], "", 4, false);
		addAskLayToContainer(mLinearLayout_9);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	/** 审批类型=弹性出差 */
	private void initHrTrip() {
		// As with leave, the subject row uses the last label, mMenu[8], although it is shown
		// first.
		LinearLayout mLinearLayout_sub = createInfoLayout(this, mMenu[8], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_sub);
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_1.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_1);

		// vehicleType indexes the trans array, so out-of-range codes show an empty string.
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1],
				chanageArrayIndex(R.array.trans, mPendingBiz.vehicleType), 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.dateStart, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_3);
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.dateEnd, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_4);
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.area, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_5);

		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.reason, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_6);
		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.content, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_7);
		LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[7], "", 4, false);
		addAskLayToContainer(mLinearLayout_8);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}

	/** 审批类型=常规 */
	private void initGeneral() {
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_1);

		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1],
				chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);

		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_3.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_3);
		
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.depart, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_4);

		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.content, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);
		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[5], "", 4, false);
		addAskLayToContainer(mLinearLayout_7);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	/** 审批类型=离职 */
	private void initDismiss() {
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_1);

		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_2.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_2);

		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.depart, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_3);

		// The employee level is stored as text; stringToInteger converts it before it is used as
		// an index into employeeLevel.
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3],
				chanageArrayIndex(R.array.employeeLevel, StringUtil.stringToInteger(mPendingBiz.el)), 0, false);
		mContentLinearLayout.addView(mLinearLayout_4);

		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.st, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);

		// applyType indexes dismissType here, while the leave builder maps the same field through
		// a code table.
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5],
				chanageArrayIndex(R.array.dismissType, mPendingBiz.applyType), 0, false);
		mContentLinearLayout.addView(mLinearLayout_6);

		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.ls, 0, false);
		mContentLinearLayout.addView(mLinearLayout_7);

		LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[7], mPendingBiz == null ? "" : mPendingBiz.reason, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_8);

		LinearLayout mLinearLayout_9 = createInfoLayout(this, mMenu[8], mPendingBiz == null ? "" : mPendingBiz.rc, 0, false);
		mContentLinearLayout.addView(mLinearLayout_9);

		LinearLayout mLinearLayout_10 = createInfoLayout(this, mMenu[9], mPendingBiz == null ? "" : mPendingBiz.content, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_10);

		LinearLayout mLinearLayout_11 = createInfoLayout(this, mMenu[10], "", 4, false);
		addAskLayToContainer(mLinearLayout_11);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	/** 审批类型=支出申请 */
	private void initCost() {
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_1);

		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_2.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_2);

		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.applyDate, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_3);

		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.useDate, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_4);
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.sum, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);

		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.content, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_6);

		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], "", 4, false);
		addAskLayToContainer(mLinearLayout_7);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));

	}
	/**
	 * 审批类型=回款申请
	 */
	private void initPayRecord() {
		/** 主题 */
		LinearLayout mLinearLayout_0 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0, false);
		mContentLinearLayout.addView(mLinearLayout_0);
		/** 待办类型 */
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[13], mPendingBiz == null ? "" : mPendingBiz.processBaseName, 0, false);
		mContentLinearLayout.addView(mLinearLayout_1);
		
		/** 紧急程度 */
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1], chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);
		System.out.println();
		/** 申请人 */
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.creator, 1, false);
		mCall_btn = (ImageButton) mLinearLayout_3.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_3);
		
		/** 申请人部门	 */
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.depart, 0, false);
		mContentLinearLayout.addView(mLinearLayout_4);

		/** 合同编号 */
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.contractCode, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);
		
		/** 客户名称 */
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.cusName, 0, false);
		mContentLinearLayout.addView(mLinearLayout_6);
		
		/** 合同总金额 */
		LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.totalMoney, 0, false);
		mContentLinearLayout.addView(mLinearLayout_8);
		
		/** 付款时间 */
		LinearLayout mLinearLayout_9 = createInfoLayout(this, mMenu[7], mPendingBiz == null ? "" : mPendingBiz.payTime, 0, false);
		mContentLinearLayout.addView(mLinearLayout_9);
		/** 付款金额 */
		LinearLayout mLinearLayout_10 = createInfoLayout(this, mMenu[8], mPendingBiz == null ? "" : mPendingBiz.payMoney, 0, false);
		mContentLinearLayout.addView(mLinearLayout_10);
		
		/** 付款方式 */
		LinearLayout mLinearLayout_11 = createInfoLayout(this, mMenu[9], mPendingBiz == null ? "" : mPendingBiz.payMethod, 0, false);
		mContentLinearLayout.addView(mLinearLayout_11);
		// The invoice field is shown exactly as the item provides it.
		String invotice = mPendingBiz.isInvoticeName;
		/** 是否开具发票 */
		LinearLayout mLinearLayout_12 = createInfoLayout(this, mMenu[10], invotice, 0, false);
		mContentLinearLayout.addView(mLinearLayout_12);
		/** 内容摘要 */
		LinearLayout mLinearLayout_13 = createInfoLayout(this, mMenu[11],  mPendingBiz == null ? "" : mPendingBiz.content, 0, false);
		mContentLinearLayout.addView(mLinearLayout_13);

		/** 意见列表 */
		LinearLayout mLinearLayout_14 = createInfoLayout(this, mMenu[12], "", 4, false);
		addAskLayToContainer(mLinearLayout_14);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	/**
	 * 审批类型=合同评审表
	 */
	private void initContractApprove() {
		// Contract review uses both areas: process rows go into mContentLinearLayout, and contract
		// rows go into one block added to the second area.
		mContentLinearLayoutTwo.setVisibility(View.VISIBLE);
		LinearLayout mFrameLayout = createChangingLayout(mContext);
		// Rows for the contract block are added to this inner container, and the whole block is
		// attached once at the end.
		LinearLayout mAsynLayout = (LinearLayout) mFrameLayout.findViewById(R.id.app_ll_content2);
		/** 流程名称	 */
		LinearLayout mLinearLayout_0 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0, false);
		mContentLinearLayout.addView(mLinearLayout_0);
		/** 优先级 */
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[1], chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		mContentLinearLayout.addView(mLinearLayout_1);
		/** 部门 */
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.depart, 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);
		/** 申请人 */
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.creator, 1, false);
		mCall_btn = (ImageButton) mLinearLayout_3.findViewById(R.id.info_call_button);
		// A blank applicant name hides the call button, so no dial attempt can start from an empty
		// row.
		if(StringUtil.isEmpty(mPendingBiz.creator)) {
			mCall_btn.setVisibility(View.GONE);
		}
		mContentLinearLayout.addView(mLinearLayout_3);
		/** 执行状态  */
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.executingState, 0, false);
		mContentLinearLayout.addView(mLinearLayout_4);
		/** 执行情况说明 */
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.contentDescription, 0, false);
		// Drops the row's last child view, on the final row of the first area; the block's final
		// row below gets the same treatment.
		mLinearLayout_5.removeViewAt(mLinearLayout_5.getChildCount()-1);
		mContentLinearLayout.addView(mLinearLayout_5);
		
		/** 标题(合同主题) */
		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.contractSubject, 0, false);
		mAsynLayout.addView(mLinearLayout_6);
		/** 合同编号	 */
		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[7], mPendingBiz == null ? "" : mPendingBiz.contractNumber, 0, false);
		mAsynLayout.addView(mLinearLayout_7);
		/** 相对应商机	 */
		LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[8], mPendingBiz == null ? "" : mPendingBiz.CorrespondingBusiness, 0, false);
		mAsynLayout.addView(mLinearLayout_8);
		/** 相对应客户 */
		LinearLayout mLinearLayout_9 = createInfoLayout(this, mMenu[9], mPendingBiz == null ? "" : mPendingBiz.CorrespondingCustmer, 0, false);
		mAsynLayout.addView(mLinearLayout_9);
		/** 合同负责人	 */
		LinearLayout mLinearLayout_10 = createInfoLayout(this, mMenu[10], mPendingBiz == null ? "" : mPendingBiz.chownPerson, 0, false);
		mAsynLayout.addView(mLinearLayout_10);
		/** 合同类型 */
		LinearLayout mLinearLayout_11 = createInfoLayout(this, mMenu[11], mPendingBiz == null ? "" : mPendingBiz.type, 0, false);
		mAsynLayout.addView(mLinearLayout_11);
		/** 执行期限 */
		LinearLayout mLinearLayout_12 = createInfoLayout(this, mMenu[12], mPendingBiz == null ? "" : mPendingBiz.timeOfcontract, 0, false);
		mAsynLayout.addView(mLinearLayout_12);
		/** 对方联系人	 */
		LinearLayout mLinearLayout_13 = createInfoLayout(this, mMenu[13], mPendingBiz == null ? "" : mPendingBiz.custmerContractPerson, 0, false);
		mAsynLayout.addView(mLinearLayout_13);
		/** 我方联系人	 */
		LinearLayout mLinearLayout_14 = createInfoLayout(this, mMenu[14], mPendingBiz == null ? "" : mPendingBiz.myContractPerson, 0, false);
		mAsynLayout.addView(mLinearLayout_14);
		/** 发起时间  */
		LinearLayout mLinearLayout_15 = createInfoLayout(this, mMenu[15], mPendingBiz == null ? "" : mPendingBiz.startTime, 0, false);
		mAsynLayout.addView(mLinearLayout_15);
		/** 审批截止时间	 */
		LinearLayout mLinearLayout_16 = createInfoLayout(this, mMenu[16], mPendingBiz == null ? "" : mPendingBiz.endTime, 0, false);
		mAsynLayout.addView(mLinearLayout_16);
		/** 预计总金额	 */
		LinearLayout mLinearLayout_17 = createInfoLayout(this, mMenu[17],mPendingBiz == null ? "" : mPendingBiz.totalMoney, 0, false);
		mLinearLayout_17.removeViewAt(mLinearLayout_17.getChildCount()-1);
		mAsynLayout.addView(mLinearLayout_17);
		mContentLinearLayoutTwo.addView(mFrameLayout);

		/** 意见列表 */
		LinearLayout mLinearLayout_18 = createInfoLayout(this, mMenu[18], "", 4, false);
		addAskLayToContainer(mLinearLayout_18);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	
	/**
	 * 审批类型=变更申请单申请
	 */
	private void initChangingRefunding() {
		// Change requests repeat one block per product line in the second area.
		mContentLinearLayoutTwo.setVisibility(View.VISIBLE);
		/** 流程名称	 */
		LinearLayout mLinearLayout_0 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0, false);
		mContentLinearLayout.addView(mLinearLayout_0);
		/** 优先级 */
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[2], chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		mContentLinearLayout.addView(mLinearLayout_2);
		/** 执行情况说明 */
		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.contentDescription, 0, false);
		mContentLinearLayout.addView(mLinearLayout_3);
		/** 关于合同（变更关联合同） */
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.aboutcontract, 0, false);
		mLinearLayout_4.removeViewAt(mLinearLayout_4.getChildCount()-1);
		mContentLinearLayout.addView(mLinearLayout_4);
		
		/**外循环明细内容*/
		if(CommonUtil.isNotEmpty(mPendingBiz)){
			List<ProductInfo> list = mPendingBiz.mProductInfoList;
			if(CommonUtil.isNotEmpty(list)){
				for(int j = 0;j<list.size();j++){
					ProductInfo info = list.get(j);
					/**内循环*/
					LinearLayout smallLinerLayout = createChangingLayout(mContext);
					LinearLayout mAsynLayout = (LinearLayout) smallLinerLayout.findViewById(R.id.app_ll_content2);
					/** 购买日期	 */
					LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[5], info == null ? "" : info.getDate(), 0, false);
					mAsynLayout.addView(mLinearLayout_5);
					/** 类别	 */
					LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[6], info == null ? "" : info.getType(), 0, false);
					mAsynLayout.addView(mLinearLayout_6);
					/** 名称 */
					LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[7], info == null ? "" : info.getName(), 0, false);
					mAsynLayout.addView(mLinearLayout_7);
					/** 数量 */
					LinearLayout mLinearLayout_8 = createInfoLayout(this, mMenu[8], info == null ? "0" : info.getNum()+"", 0, false);
					mAsynLayout.addView(mLinearLayout_8);
					/** 金额	 */
					LinearLayout mLinearLayout_9 = createInfoLayout(this, mMenu[9], info == null ? "" : info.getMoney(), 0, false);
					// The last row of each product block drops its final child view, as the last
					// row of each section does elsewhere.
					mLinearLayout_9.removeViewAt(mLinearLayout_9.getChildCount()-1);
					mAsynLayout.addView(mLinearLayout_9);
					
					mContentLinearLayoutTwo.addView(smallLinerLayout);
			}
			}
		}

		/** 意见列表 */
		LinearLayout mLinearLayout_10 = createInfoLayout(this, mMenu[10], "", 4, false);
		addAskLayToContainer(mLinearLayout_10);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}

	/** 加入审批意见、询问人 */
	private void addAskLayToContainer(LinearLayout askLay) {
		// These fields are shared with loadView, the click listener and onActivityResult, so this
		// call must happen inside every row-based builder.
		mAskAndCommLay = askLay;
		mMyCommetLay = (LinearLayout) askLay.findViewById(R.id.my_comment_layout);
		mInfoEdit = (EditText) askLay.findViewById(R.id.info_content);
		// Applies mLength, which loadView set before the builder ran.
		mInfoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
		mAsk_layout = (LinearLayout) askLay.findViewById(R.id.ask_layout);
		mLine = (ImageView) askLay.findViewById(R.id.myOpinion_doc_line);
		
		ask_tv = (TextView) askLay.findViewById(R.id.ask_content);
		ask_content_layout = (RelativeLayout) askLay.findViewById(R.id.ask_content_layout);
		// Opens the colleague picker under REQUESTCODE; onActivityResult writes the chosen name
		// into ask_tv and the id into askingUserId.
		ask_content_layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,ChangeColleagueActivity.class);
				startActivityForResult(i, REQUESTCODE);
				
			}
		});
		mOpinionLiearLayout.addView(askLay);
	}
	
	/**
	 * 审批类型=申请售后
	 * 拿到申请售后界面
	 */
	private void initApplyAfterSale() {
		// After-sale uses one fixed layout instead of generated rows, and sets the shared opinion
		// fields itself further down.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.apply_after_sale_check, null);
		// 主题
		TextView subject = (TextView) layout
				.findViewById(R.id.apply_after_sale_subject_text);
		// 紧急程度
		TextView instancy = (TextView) layout
				.findViewById(R.id.apply_after_sale_instancy_text);
		// 申请人
		TextView applicant = (TextView) layout
				.findViewById(R.id.apply_after_sale_applicant_text);
		// 所在部门
		TextView department = (TextView) layout
				.findViewById(R.id.apply_after_sale_department_text);
		// 人员层级
		TextView employee_level = (TextView) layout
				.findViewById(R.id.apply_after_sale_employee_level_text);
		// 编号
		TextView num = (TextView) layout
				.findViewById(R.id.apply_after_sale_number_text);
		// 服务网点
		TextView service_unit = (TextView) layout
				.findViewById(R.id.apply_after_sale_service_unit_text);
		// 申请编号
		TextView apply_num = (TextView) layout
				.findViewById(R.id.apply_after_sale_apply_number_text);
		// 填写日期
		TextView write_date = (TextView) layout
				.findViewById(R.id.apply_after_sale_write_date_text);
		// 底盘
		TextView underpan = (TextView) layout
				.findViewById(R.id.apply_after_sale_underpan_text);
		// 客户单位
		TextView customer_unit = (TextView) layout
				.findViewById(R.id.apply_after_sale_customer_unit_text);
		// 联系地址
		TextView address = (TextView) layout
				.findViewById(R.id.apply_after_sale_address_text);
		// 联系电话
		TextView phone = (TextView) layout
				.findViewById(R.id.apply_after_sale_phone_number_text);
		// 车型
		TextView motorcycle = (TextView) layout
				.findViewById(R.id.apply_after_sale_motorcycle_type_text);
		// 发动机号码
		TextView engine_num = (TextView) layout
				.findViewById(R.id.apply_after_sale_engine_number_text);
		// 出厂日期
		TextView release_date = (TextView) layout
				.findViewById(R.id.apply_after_sale_release_date_text);
		// 车牌号码
		TextView plate_num = (TextView) layout
				.findViewById(R.id.apply_after_sale_plate_number_text);
		// 交强险编号
		TextView compulsory = (TextView) layout
				.findViewById(R.id.apply_after_sale_compulsory_insurance_text);
		// 保修卡编号
		TextView guarantee_num = (TextView) layout
				.findViewById(R.id.apply_after_sale_guarantee_number_text);
		// 行驶里程
		TextView road_haul = (TextView) layout
				.findViewById(R.id.apply_after_sale_road_haul_text);
		// 故障发生地点
		TextView fault_address = (TextView) layout
				.findViewById(R.id.apply_after_sale_fault_address_text);
		// 故障发生日期
		TextView fault_date = (TextView) layout
				.findViewById(R.id.apply_after_sale_fault_date_text);
		// 故障诊断
		TextView fault_diagnosis = (TextView) layout
				.findViewById(R.id.apply_after_sale_fault_diagnosis_text);
		// 故障原因
		TextView fault_cause = (TextView) layout
				.findViewById(R.id.apply_after_sale_fault_cause_text);
		// 计划施工日期
		TextView work_date = (TextView) layout
				.findViewById(R.id.apply_after_sale_work_date_text);
		// 配件总费用
		TextView parts_price = (TextView) layout
				.findViewById(R.id.apply_after_sale_parts_price_text);
		// 售后内容描述
		TextView content = (TextView) layout
				.findViewById(R.id.apply_after_sale_content_description_text);
		// 语音时间
		TextView speech_time = (TextView) layout
				.findViewById(R.id.apply_after_sale_speech_time_text);
		// 联系电话按钮
		mCall_btn = (ImageButton) layout
				.findViewById(R.id.info_call_button);
		// 语音播放按钮布局
		LinearLayout playBtn = (LinearLayout) layout
				.findViewById(R.id.apply_after_sale_speech_play_btn_layout);
		// 语音播放按钮
		playImg = (ImageView) layout
				.findViewById(R.id.apply_after_sale_speech_play_btn);

		// With no voice note, or a blank duration, the play icon is hidden, the time label is
		// cleared and the play area cannot be tapped.
		if (mPendingBiz.curSpeechReport == null
				|| mPendingBiz.curSpeechReport.getDuringTime() == null
				|| mPendingBiz.curSpeechReport.getDuringTime().length() < 1) {
			playImg.setVisibility(View.GONE);
			speech_time.setText("");
			playBtn.setEnabled(false);
		} else {
			// Example: a duration of "12" shows the voice-length label, then 12 and a double-quote
			// mark.
			speech_time.setText(getResources().getString(R.string.voice_length)
					+ mPendingBiz.curSpeechReport.getDuringTime() + '"');
		}
		subject.setText(mPendingBiz.subject);
		instancy.setText(chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel));
		applicant.setText(mPendingBiz.creator);
		department.setText(mPendingBiz.depart);
		employee_level.setText(chanageArrayIndex(R.array.employeeLevel, StringUtil.stringToInteger(mPendingBiz.el)));
		num.setText(mPendingBiz.num);
		service_unit.setText(mPendingBiz.serviceClass);
		apply_num.setText(mPendingBiz.applyNum);
		write_date.setText(mPendingBiz.writeDate);
		underpan.setText(mPendingBiz.underpan);
		customer_unit.setText(mPendingBiz.customerClass);
		address.setText(mPendingBiz.address);
		phone.setText(mPendingBiz.phone);
		motorcycle.setText(mPendingBiz.motorcycle);
		engine_num.setText(mPendingBiz.engineNum);
		release_date.setText(mPendingBiz.releaseDate);
		plate_num.setText(mPendingBiz.plateNum);
		compulsory.setText(mPendingBiz.compulsoryNum);
		guarantee_num.setText(mPendingBiz.guaranteeNum);
		road_haul.setText(mPendingBiz.roadHaul);
		fault_address.setText(mPendingBiz.faultAddress);
		fault_date.setText(mPendingBiz.faultDate);
		fault_diagnosis.setText(mPendingBiz.faultDiagnosis);
		fault_cause.setText(mPendingBiz.faultCause);
		work_date.setText(mPendingBiz.workDate);
		content.setText(mPendingBiz.afterContent);
		LinearLayout price_layout = (LinearLayout)layout
		.findViewById(R.id.apply_after_sale_parts_layout);
		// Each entry has the form "name-amount". Its row is added, and the amount after the first
		// "-" is added to mSum.
		if (mPendingBiz.partsPrice != null) {	
			if(mPendingBiz.partsPrice.size() > 1){	//多个费用明细
				for(int i = 0 ; i < mPendingBiz.partsPrice.size() ; i++){	//费用明细相加
					price_layout.addView(getAfterPriceView(mPendingBiz.partsPrice.get(i)));	
					// Example: entries "A-12.30" and "B-0.75": "0" plus "12.30" gives "12.30", and
					// adding "0.75" carries the fraction to give "13.05".
					mSum = add(mSum,mPendingBiz.partsPrice.get(i).substring(mPendingBiz.partsPrice.get(i).indexOf("-") + 1));
				}
			
				// Pads a single decimal digit to two.
				if((mSum.substring(mSum.indexOf(".") + 1)).length() < 2){	//费用总计小数点后的位数少于2时，小数点后就添至2位
					mSum = mSum + "0";
				}
				// Cuts the total to two decimal places, e.g. "13.059" becomes "13.05".
				if((mSum.substring(mSum.indexOf("."))).length() > 3){		//费用总计小数点后的位数多于2时，截断保留2位
					mSum = mSum.substring(0, (mSum.indexOf(".") + 3));
				}
			
					// Only the whole-number part is grouped, e.g. "1234.50" becomes "1,234.50".
					mSum = commaNumber(mSum.substring(0, mSum.indexOf("."))) + mSum.substring(mSum.indexOf("."));	//加逗号
					parts_price.setText(getResources().getString(R.string.apply_after_sale_parts_price) + mSum);  //设置数据
			}else if(mPendingBiz.partsPrice.size() == 1){				//只有一个费用明细时，直接显示
					price_layout.addView(getAfterPriceView(mPendingBiz.partsPrice.get(0)));
					// A single item is added to "0" with add(), which gives it a "." and at least
					// two decimals, so "80.5" becomes "80.50" and "80" becomes "80.00".
					mSum = add("0", mPendingBiz.partsPrice.get(0).substring(mPendingBiz.partsPrice.get(0).indexOf("-") + 1));
					if((mSum.substring(mSum.indexOf(".") + 1)).length() < 2){
						mSum = mSum + "0";
					}	 	
					mSum = commaNumber(mSum.substring(0, mSum.indexOf("."))) + mSum.substring(mSum.indexOf("."));
					parts_price.setText(getResources().getString(R.string.apply_after_sale_parts_price) + mSum);
			}
		}
		
		ImageView fault_photo = (ImageView) layout
				.findViewById(R.id.apply_after_sale_fault_photo_img);
		// Loads the fault photo in the background; LoadImageTask shows the first image in this
		// view, or hides it when there is none.
		applicationLoadImage(fault_photo);

		// The inflated layout provides its own background and spacing, so the container's are
		// removed.
		mContentLinearLayout.setBackgroundDrawable(null);
		mContentLinearLayout.setPadding(0, 0, 0, 0);
		mContentLinearLayout.addView(layout);
		
		// 我的意见和询问公用部分-----------------------------------------------------------
		// 意见反馈和意见总计
		TextView myOptionText = (TextView) layout.findViewById(R.id.my_option);
		TextView askInstructions = (TextView) layout.findViewById(R.id.ask_instructions);
		// This type's opinion labels come from positions 29 and 30 of its menu array.
		myOptionText.setText(mMenu[29]);
		askInstructions.setText(mMenu[30]);
		// 我的意见&询问人
		mAskAndCommText = (TextView) layout
				.findViewById(R.id.ask_comment_text);
		// 询问人和会签意见显示区域
		mAskAndCommLay = (LinearLayout) layout.findViewById(R.id.ask_comment_layout);
		// 我的会签意见区域
		mMyCommetLay = (LinearLayout) layout.findViewById(R.id.my_comment_layout);
		// 我的意见
		mInfoEdit = (EditText) layout.findViewById(R.id.info_content);
		mInfoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
		// 询问人显示区域
		mAsk_layout = (LinearLayout) layout.findViewById(R.id.ask_layout);
		// 加签和审批的分割线
		mLine = (ImageView) layout.findViewById(R.id.myOpinion_doc_line);
		// 询问同事
		ask_tv = (TextView) layout.findViewById(R.id.ask_content);
		ask_content_layout = (RelativeLayout) layout.findViewById(R.id.ask_content_layout);
		ask_content_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ChangeColleagueActivity.class);
				startActivityForResult(i, REQUESTCODE);
			}
		});

		// 点击图片事件
		fault_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets every image path, starts at page 0, and uses title resource
				// selector 2.
				Intent intent = new Intent(mContext, ReimbursmentPictureActivity.class);
				intent.putExtra("sum", mImagePath.size());
				intent.putExtra("page", 0);
				intent.putStringArrayListExtra("photo", mImagePath);
				intent.putExtra("type", 1);
				intent.putExtra("titleResId", 2); //设置title名称
				startActivity(intent);
			}
		});

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record(playImg);
			}
		});
		final LinearLayout mAccessoryLayout = (LinearLayout) layout
				.findViewById(R.id.apply_after_sale_accessory_layout);
		// Attachments are listed inside the after-sale layout, with the same link text and
		// download handling as addAttachmentView.
		if (mPendingBiz.accessoryList != null) {
			for (int i = 0; i < mPendingBiz.accessoryList.size(); i++) {
				final AccessoryInfo accessory = mPendingBiz.accessoryList
						.get(i);
				StringBuffer buffer = new StringBuffer();
				// Builds the link text: the file name underlined in red, then the size in grey
				// parentheses, added only when a size is present.
				buffer.append("<u><font color=\"#FF0000\">");
				buffer.append(accessory.getFileName());
				buffer.append("</font></u> <font color=\"#aaaaaa\">");
				if (StringUtil.isNotEmpty(accessory.getFileSize())) {
					buffer.append("(" + accessory.getFileSize() + ")");
				}
				buffer.append("</font>");

				TextView textView = new TextView(this);
				// 显示文件名
				textView.setText(Html.fromHtml(buffer.toString()));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String filePath = accessory.getFilePath();
						if (filePath != null && !"".equals(filePath)) {
							// 下载路径
							filePath = ImageUtil.getPhotoURL(filePath);
							// While a download task is running, further taps start nothing.
							if (!isRunning(mUpgradeTask)) {
								if (StringUtil.isEmpty(filePath)) {
									// 没有下载路径
									showToast(R.string.file_download_fail,
											mContext);
								} else {
									mUpgradeTask = new UpgradeTask();
									mUpgradeTask.execute(new String[] {
											filePath, accessory.getFileName() });
								}

							}
						} else {
							// 没有下载路径
							showToast(getString(R.string.not_found_file),
									ApprovalDetailActivity.this);
						}
					}
				});
				mAccessoryLayout.addView(textView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/** 审批类型=申请售后 */
	//获取费用明细
	private View getAfterPriceView(String content) {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.apply_after_sale_check_item, null);
		TextView mNameText = (TextView) linearLayout
				.findViewById(R.id.apply_after_sale_item_name);
		TextView mNumText = (TextView) linearLayout
				.findViewById(R.id.apply_after_sale_item_num);
		// Example: "Filter-80.5" shows "Filter" as the name and "￥80.5" as the amount; the split
		// happens at the first "-".
		mNameText.setText(content.substring(0,content.indexOf("-")));
		mNumText.setText("￥" + content.substring(content.indexOf("-") + 1));
		return linearLayout;
	}

	/**
	 * 为数字加千位分隔逗号
	 * @param src 数字字符串
	 */
	private static String commaNumber(String src) {
		boolean Negative = false;
		boolean syousuu = false;
		String srcleft = null;
		String srcright = null;
		if (src.indexOf(". ") > 0) {
			syousuu = true;
			srcleft = src.substring(0, src.indexOf(". "));
			srcright = src.substring(src.indexOf(". "), src.length());
		} else {
			srcleft = src;
		}
		if (srcleft.startsWith("- ")) {
			Negative = true;
			srcleft = srcleft.substring(1);
		}
		while (srcleft.startsWith("0 ") && 1 < srcleft.length()) {
			srcleft = srcleft.substring(1);
		}
		int len = srcleft.length();
		// Inserts a comma every three digits from the right: "1234567" (length 7) becomes
		// "1234,567" at i = 4, then "1,234,567" at i = 1. This screen passes only the digits
		// before the decimal point and adds the decimal part back itself.
		for (int i = len - 3; i > 0; i -= 3) {
			srcleft = srcleft.substring(0, i) + "," +
					srcleft.substring(i);
		}
		if (Negative) {
			srcleft = "- " + srcleft;
		}
		return syousuu ? srcleft + srcright : srcleft;
	}
	/**
	 * 字符串加法
	 * @param str1 加数1
	 * @param str2 加数2
	 * @return 两数相加的和   
	 */
	private String add(String str1, String str2) {
		String str = "";
		// Empty inputs count as "0", so a part with nothing after its "-" adds nothing.
		if (str1.length() == 0) {
			str1 = "0";
		}
		if (str2.length() == 0) {
			str2 = "0";
		}
		// Neither value has a decimal point: the whole numbers are added as longs, e.g. "80" +
		// "20" gives "100", padded below to "100.00".
		if (str1.indexOf(".") < 0 && str2.indexOf(".") < 0) {
			str = String.valueOf(Long.parseLong(str1) + Long.parseLong(str2));
		} else if (str1.indexOf(".") > 0 && str2.indexOf(".") < 0) {
			String str11 = str1.substring(0, str1.indexOf("."));
			String str12 = str1.substring(str1.indexOf("."));
			str11 = String.valueOf(Long.parseLong(str11)
					+ Long.parseLong(str2));
			str = str11 + str12;
		} else if (str1.indexOf(".") < 0 && str2.indexOf(".") > 0) {
			String str21 = str2.substring(0, str2.indexOf("."));
			String str22 = str2.substring(str2.indexOf("."));
			str21 = String.valueOf(Long.parseLong(str1)
					+ Long.parseLong(str21));
			str = str21 + str22;
		} else {
			// Both values have fractions: whole parts add as longs, fractions add as doubles, and
			// a fraction sum of 1 or more carries into the whole part, e.g. "12.30" + "0.75" gives
			// 12, then 1.05, so 13 and ".05", giving "13.05".
			String str11 = str1.substring(0, str1.indexOf("."));
			String str12 = str1.substring(str1.indexOf("."));
			String str21 = str2.substring(0, str2.indexOf("."));
			String str22 = str2.substring(str2.indexOf("."));
			str11 = String.valueOf(Long.parseLong(str11)
					+ Long.parseLong(str21));
			str12 = String.valueOf(Double.parseDouble("0" + str12)
					+ Double.parseDouble("0" + str22));
			if (str12.indexOf(".") > 0) {
				str11 = String.valueOf(Long.parseLong(str11)
						+ Long.parseLong(str12.substring(0, str12.indexOf("."))));
				str12 = str12.substring(str12.indexOf("."));
			}
			str = str11 + str12;
		}
		// Every result ends with a decimal point and at least two decimal digits.
		if (str.indexOf(".") < 0) {
			str = str + ".00";
		}
		if ((str.substring(str.indexOf("."))).length() < 3) {
			str = str + "0";
		}
		return str;
	}
	/** 播放或停止语音 */
	private void record(ImageView playBtn) {
		// The first play downloads the note through mpUtil, using a server download address plus
		// the report's path, and stores the file on the report so later taps reuse it. A failed
		// download stops here and leaves the playing state unchanged.
		if (mPendingBiz.curSpeechReport.getFile() == null) {
			File tmpFile = mpUtil.getAndOpenAudioFile(mContext,	Constants.server("http://files.example/download.do?type=amr&") + mPendingBiz.curSpeechReport.getPath());
			if (tmpFile == null) {
				showToast(R.string.voice_download_fail, mContext);
				return;
			}
			mPendingBiz.curSpeechReport.setFile(tmpFile);
		}
		mPendingBiz.curSpeechReport.setPlaying(!mPendingBiz.curSpeechReport.isPlaying());
		if (mPendingBiz.curSpeechReport.isPlaying()) {
			mpUtil.openFile(mContext, mPendingBiz.curSpeechReport.getFile());
			// The duration is in seconds; "12" schedules message 0 after 12000 ms, and the handler
			// then resets the state and icon.
			handler.sendEmptyMessageDelayed(0, 1000 * Long.parseLong(mPendingBiz.curSpeechReport.getDuringTime()));
			playBtn.setImageResource(R.drawable.oa_notice_feedback_voice_btn_stop);
		} else {
			mpUtil.closeFile(mContext, mPendingBiz.curSpeechReport.getFile());
			// Stopping by hand removes the pending message, so a later play is not reset early by
			// an old timer.
			handler.removeMessages(0);
			playBtn.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
		}
	}
	// 语音播放结束后恢复播放按钮
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPendingBiz.curSpeechReport.setPlaying(false);
			playImg.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
		}
	};
	private void closeMediaPlayer() {
		// Only a note that is playing is stopped; called from onPause and before every button
		// action except back.
		if (mPendingBiz != null && mPendingBiz.curSpeechReport != null
				&& mPendingBiz.curSpeechReport.isPlaying()) {
			mPendingBiz.curSpeechReport.setPlaying(false);
			mpUtil.closeFile(mContext, mPendingBiz.curSpeechReport.getFile());
		}
	}
	/**  下载后写入SD卡 */
	private String getDataSource(String strPath, String name) throws Exception {
		// Only network URLs are downloaded; anything else returns null, and UpgradeTask then opens
		// nothing.
		if (!URLUtil.isNetworkUrl(strPath)) {
			showToast(R.string.file_download_fail, mContext);
			return null;
		} else {
			URL myURL = new URL(strPath);
			// Files are stored in an "ezguan" folder on external storage under the attachment's
			// own name.
			String sdPath = Environment.getExternalStorageDirectory() + "/ezguan/";
			File myTempFile = new File(sdPath + name);
			// The file name comes from the attachment, so the resolved file must stay under the
			// download folder. When it does not, null is returned,
			// and onPostExecute then opens nothing.
			if (!isInsideFolder(new File(sdPath), myTempFile)) {
				return null;
			}
			String path = myTempFile.getAbsolutePath();
			// A file with the same name that already exists is returned without downloading again.
			if (!myTempFile.exists()) {
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				if (inputStream == null) {
					throw new RuntimeException("stream is null");
				}
				myTempFile.createNewFile();
				path = myTempFile.getAbsolutePath();
				// 将文件输出到SD卡中
				FileOutputStream fos = new FileOutputStream(myTempFile);
				try {
					// Copies the stream in 4096-byte chunks until read returns 0 or less.
					byte[] buf = new byte[4096];
					int numread = 0;
					while ((numread = inputStream.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				} catch (Exception ex) {
					// A copy failure deletes the partial file and returns null, so no half-written
					// file is opened or reused next time.
					if (myTempFile != null) {
						myTempFile.delete();
					}
					path = null;
					ex.printStackTrace();
				} finally {
					inputStream.close();
					fos.close();
				}
			}
			return path;
		}
	}
	/** 判断文件是否位于指定目录之内 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." parts, so a name like "../a.doc" lands outside and fails.
		// The separator is added so that a sibling folder such as ".../ezguan2" does not pass as
		// being inside ".../ezguan".
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	/** 添加附件 */
	private void addAttachmentView(List<AccessoryInfo> list, String label) {
		// A null or empty list adds nothing. Otherwise one titled block is added, with one
		// tappable row per attachment.
		if (list != null && list.size() > 0) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.approval_accessory, null);
			TextView title = (TextView) layout.findViewById(R.id.info_text);
			title.setText(label);
			LinearLayout info = (LinearLayout) layout.findViewById(R.id.path_content);
			for (int i = 0; i < list.size(); i++) {
				final AccessoryInfo accessory = list.get(i);
				StringBuffer buffer = new StringBuffer();
				buffer.append("<u><font color=\"#FF0000\">");
				buffer.append(accessory.getFileName());
				buffer.append("</font></u> <font color=\"#aaaaaa\">");
				if (StringUtil.isNotEmpty(accessory.getFileSize())) {
					buffer.append("(" + accessory.getFileSize() + ")");
				}
				buffer.append("</font>");

				TextView textView = new TextView(this);
				// 显示文件名
				textView.setText(Html.fromHtml(buffer.toString()));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String filePath = accessory.getFilePath();
						if (filePath != null && !"".equals(filePath)) {
							// 下载路径
							filePath = ImageUtil.getPhotoURL(filePath);
							if (!isRunning(mUpgradeTask)) {
								if (StringUtil.isEmpty(filePath)) {
									// 没有下载路径
									showToast(R.string.file_download_fail, mContext);
								} else {
									mUpgradeTask = new UpgradeTask();
									mUpgradeTask.execute(new String[] { filePath, accessory.getFileName() });
								}
							}
						} else {
							// 没有下载路径
							showToast(getString(R.string.not_found_file), ApprovalDetailActivity.this);
						}
					}
				});
				info.addView(textView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			mAttachmentLinearLayout.addView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/** 审批类型=报销单 */
	private void initRrim() {
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_1);
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[1], mPendingBiz == null ? "" : mPendingBiz.creator, 1,
				false);
		mCall_btn = (ImageButton) mLinearLayout_2.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(mLinearLayout_2);

		LinearLayout mLinearLayout_3 = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.useDate, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_3);
		LinearLayout mLinearLayout_4 = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.depart, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_4);
		LinearLayout mLinearLayout_5 = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.sum, 0, false);
		mContentLinearLayout.addView(mLinearLayout_5);

		LinearLayout mLinearLayout_6 = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.content, 0,
				false);
		mContentLinearLayout.addView(mLinearLayout_6);

		LinearLayout mLinearLayout_7 = createInfoLayout(this, mMenu[6], "", 4, false);
		addAskLayToContainer(mLinearLayout_7);
		// Reimbursement is the only row-based type that shows the image strip; images load after
		// the rows and attachments are in place.
		mShowImage.setVisibility(View.VISIBLE);
		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
		applicationLoadImage();
	}
	
	/**
	 * 说明：加载网络图片的缩略图，失败时返回默认图片
	 * url：图片地址
	 * @return bitmap
	 */
	public Bitmap getHttpBitmap(String url) {
		// Runs on LoadImageTask's background thread and fetches the shrunk version of the image. A
		// failed load falls back to a bundled picture, so every index still gets a bitmap.
		Bitmap bitmap = ImageUtil.loadSmallBitmap(ImageUtil.getShrinkPhotoURL(url));
		if (bitmap == null) {
			Log.w("cx", "Load image is failure! url=" + url);
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_picture_failed);
		}
		return bitmap;
	}
	
	/**
	 * 说明：得到图片视图
	 * bit：图片
	 * @return view
	 */
	public View getView(Bitmap bit) {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.reimbursement_img_item, null);
		ImageView mImage = (ImageView) linearLayout
				.findViewById(R.id.reimbursement_img_item_view);
		mImage.setImageBitmap(bit);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page passed to the viewer is the position of the tapped thumbnail among
				// mImageLayout's children, and mNum - 1 is the thumbnail count.
				for (int i = 0; i < mImageLayout.getChildCount(); i++) {
					if (v == mImageLayout.getChildAt(i)) {
						System.out.println("sum:" + mNum);
						Intent intent = new Intent(mContext, ReimbursmentPictureActivity.class);
						intent.putExtra("sum", mNum-1);
						intent.putExtra("page", i);
						intent.putStringArrayListExtra("photo", mImagePath);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			}
		});
		return linearLayout;
	}

	/** 审批类型=短信群发 */
	private void initSMM() {
		
		mContentLinearLayout.setFocusable(false);
		mContentLinearLayout.setScrollbarFadingEnabled(true);
		LinearLayout mLinearLayout_1 = createInfoLayout(this, mMenu[0], mPendingBiz == null ? "" : mPendingBiz.subject, 0, false);
		mContentLinearLayout.addView(mLinearLayout_1);

		// The applicant row uses mMenu[2] but is placed before the priority row, which uses
		// mMenu[1].
		LinearLayout name = createInfoLayout(this, mMenu[2], mPendingBiz == null ? "" : mPendingBiz.creator, 1, false);
		mCall_btn = (ImageButton) name.findViewById(R.id.info_call_button);
		mContentLinearLayout.addView(name);

		LinearLayout priorityLevel = createInfoLayout(this, mMenu[1],
				chanageArrayIndex(R.array.urgentType, mPendingBiz.priorityLevel), 0, false);
		mContentLinearLayout.addView(priorityLevel);
		
		LinearLayout applyDate = createInfoLayout(this, mMenu[3], mPendingBiz == null ? "" : mPendingBiz.applyDate, 0, false);
		mContentLinearLayout.addView(applyDate);
		/** 发送日期 */
		LinearLayout sendDate = createInfoLayout(this, mMenu[4], mPendingBiz == null ? "" : mPendingBiz.msgPlanSendDate, 0, false);
		mContentLinearLayout.addView(sendDate);
		
		LinearLayout content = createInfoLayout(this, mMenu[5], mPendingBiz == null ? "" : mPendingBiz.msgContent, 0, false);
		mContentLinearLayout.addView(content);

		LinearLayout contentSummery = createInfoLayout(this, mMenu[6], mPendingBiz == null ? "" : mPendingBiz.content, 0, false);
		mContentLinearLayout.addView(contentSummery);
		// The same "pId" record id is passed to the recipient list builder.
		int taskId = getIntent().getIntExtra("pId", -1);
		/** 接收人列表 */
		LinearLayout SmmPersonList = createSmmPersonListLayout(this, taskId, mMenu[7], false);
		mContentLinearLayout.addView(SmmPersonList);
		
		/** 意见列表 */
		LinearLayout mLinearLayout_2 = createInfoLayout(this, mMenu[8], "", 4, false);
		addAskLayToContainer(mLinearLayout_2);

		/** 附件列表 */
		addAttachmentView(mPendingBiz == null ? null : mPendingBiz.accessoryList, getString(R.string.accessory));
	}
	/**
	 * 判断指定时间是否不早于当前时间
	 * @param date 时间字符串
	 * @param pattern 时间格式，例如 "yyyy-MM-dd HH:mm:ss"
	 * @return 指定时间不在当前时间之前时返回true
	 */
	private boolean timeCheck(String date, String pattern) {
		// Leading and trailing spaces are trimmed before parsing with the given pattern.
		String s = date.trim();
		//当前时间
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(curDate.getTime());
		//定义时间类型
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);			
		Date sendTime = null;
		try {			
			sendTime = simpleDateFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar sendDate = Calendar.getInstance();
		//设置时间
		sendDate.setTime(sendTime);
		// Returns true when the parsed time is now or later; a time equal to the current moment
		// still counts as valid.
		return !sendDate.before(curDate);
	}
	/**
	 * 提交审批
	 */
	private void implementationInstructions() {
		if(!isRunning(mImplementationInstructionsTask)){
			mImplementationInstructionsTask = new ImplementationInstructionsTask();
			mImplementationInstructionsTask.execute();
		}
	}
	/**
	 * 审批流程onclick监听器
	 * 系统根据用户的选择进行审批的跳转流程
	 */
	private void approvalTask() {
		//判断是否超时
		if(mSelectId == 40001008){
			// Group SMS only: a blank planned send time, or one not yet passed, allows approval;
			// an earlier time shows the outdated toast.
			if(StringUtil.isEmptyAfterTrim(mPendingBiz.msgPlanSendDate) || timeCheck(mPendingBiz.msgPlanSendDate, "yyyy-MM-dd HH:mm:ss")){
					approvalTask1();
				}else{
					showToast(R.string.approval_outdated, mContext);
					return;
				}
		}else{
			approvalTask1();
		}
	}
	/**
	 * 审批流程
	 */
	private void approvalTask1(){

		// curOper 1 goes through the ask/sign branches; any other value submits the approval
		// directly through ImplementationInstructionsTask.
		if(mPendingBiz.curOper == 1){
			//无询问
			if((mPendingBiz.curOperable & 1) == 0){
				if((mPendingBiz.curOperable & 128) > 0 && mPendingBiz.mycomment.equals("")){//有会签意见但未填写 #默认审批意见#
					mPendingBiz.mycomment = getString(R.string.approv);
					mInfoEdit.setText(mPendingBiz.mycomment);
				}
				auditProcess();
			}else if(ask_tv.getText().toString().length() > 0){
				/** 询问同事不为空时  ── >询问同事**/
				if((mPendingBiz.curOperable & 128) > 0 && mPendingBiz.mycomment.equals("")){ //有会签意见和有询问 #询问意见#
					mPendingBiz.mycomment = getString(R.string.ask_person_text);
					mInfoEdit.setText(mPendingBiz.mycomment);
				}
				//询问同事
				applicationInstructions();			
			}else{																		  //有询问没有选人为审批。
				if((mPendingBiz.curOperable & 128) > 0 && mPendingBiz.mycomment.equals("")){ //有会签意见和有询问 #默认审批意见#
					mPendingBiz.mycomment = getString(R.string.approv);
				}
				mInfoEdit.setText(mPendingBiz.mycomment);
				auditProcess();
			}
		}else {
			if(mPendingBiz.mycomment.equals("")){
				mPendingBiz.mycomment = getString(R.string.approv);
			}
			mInfoEdit.setText(mPendingBiz.mycomment);
			implementationInstructions();
		}

	}


	/**
	 * 驳回
	 */
	private void rejectTask() {
		// A blank comment gets the default rejection text before the task sends the item.
		if(mPendingBiz.mycomment.equals("")){
			mPendingBiz.mycomment = getString(R.string.veto);				
		}
		if(!isRunning(mRejectTask)){
			mRejectTask = new RejectTask();
			mRejectTask.execute();
		}
	}
	/**
	 * 回退
	 */
	private void previousTask() {
		// A null or blank comment gets the default return text. The item goes into the engine so
		// BackStepActivity, started under request code 0, works on the same object.
		if(mPendingBiz.mycomment == null || mPendingBiz.mycomment.equals("")){				//#回退意见#
			mPendingBiz.mycomment = getString(R.string.back_return);	
		}
		mEngine.setPendingBiz(mPendingBiz);
		Intent intent = new Intent(mContext, BackStepActivity.class);
		intent.putExtra("selected_index", mSelectId); 						
		startActivityForResult(intent, 0);
	}
	/**
	 * 打电话
	 */
	private void callTask() {
		if(mPendingBiz != null && mPendingBiz.userNum != null){
			// Dialing is refused when the logged-in user's id equals the item's previous employee
			// id; otherwise a toast appears only if startCall reports success.
			if(mEngine.getUser().getVasUserId() == mPendingBiz.prevEmployeeId){
				showToast(R.string.call_yourself, mContext);
			}else{
				boolean flag = mEngine.startCall(mPendingBiz.userNum);
				if(flag){
					showToast(R.string.dialing_successful, mContext);
				}
			}
		}else{
			showToast(R.string.calling_subject, mContext);
		}
	}
	/**
	 * 进入会签审批页面
	 */
	private void auditProcess() {
		// The engine holds the item for JointlySignActivity; its result comes back under request
		// code 0.
		mEngine.setPendingBiz(mPendingBiz);
		Intent intent = new Intent(mContext, JointlySignActivity.class);
		intent.putExtra("selected_index", mSelectId);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	// 监听器
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action except back first stops voice playback, requires a loaded item and
			// copies the typed comment into the item.
			if(v != mBack_btn){
				closeMediaPlayer();
				if (mPendingBiz == null) {
					showToast(R.string.system_error, mContext); // 没有取到待办
					return;
				}
				mPendingBiz.mycomment = mInfoEdit.getText().toString();				
				// A non-zero result from isRightLength means the comment breaks the mLength limit;
				// a dialog names the limit and focus returns to the editor.
				if (StringUtil.isRightLength(mPendingBiz.mycomment, mLength) != 0) {// 意见长度不符合要求
					String text = String.format(getString(R.string.TEXT_SIZE),mLength);
					openDialog(text, mContext);
					mInfoEdit.setFocusable(true);
					mInfoEdit.requestFocus();
					return;
				}
			}
			if (v == mLi_through) {
				//审批流程
				approvalTask();
			} else if (v == mLi_back) {
				//回退流程
				previousTask();
			}else if (v == mLi_veo) {
				//驳回流程
				rejectTask();
			}else if (v == mLi_veo_record) {
				//驳回流程
				rejectTask();
			}else if (v == mBack_btn) {
				finish();
			}else if(v == mFind_Record_btn){
				Intent intent = new Intent(mContext, ApprovalIdeaActivity.class);
				intent.putExtra("selected_index", mSelectId);
				intent.putExtra("selected_name", mPendingBiz.processBaseName);
				startActivity(intent);
			}else if(v == mCall_btn){
				//拨打电话
				callTask();
			}
			// After any action the editor shows the item's comment, so a default text filled in by
			// the action becomes visible.
			mInfoEdit.setText(mPendingBiz == null ? "" : mPendingBiz.mycomment);			
		}
	};
	/**
	 * 初始化待办类型
	 */
	private void loadDocTask() {
		// Nothing new starts while isRunning reports the current load.
		if(!isRunning(mInitDicTask)){					// 判断异步任务是否运行
			mInitDicTask = new InitDocTask();
			mInitDicTask.execute();
		}
	}
	/** 询问同事 */
	private void applicationInstructions() {
		if(!isRunning(mApplicationInstructions)){					// 判断异步任务是否运行
			mApplicationInstructions = new ApplicationInstructionsTask();
			mApplicationInstructions.execute();
		}
	}
	
	/**
	 * 加载图片
	 */
	private void applicationLoadImage() {
		if(!isRunning(mLoadImageTask)){					// 判断异步任务是否运行
			mLoadImageTask = new LoadImageTask();
			mLoadImageTask.execute();
		}
	}
	
	/**
	 * 申请售后加载图片
	 */
	private void applicationLoadImage(ImageView imgView) {
		// Passing an ImageView sends the result to that view as well as the strip; only the
		// after-sale builder uses this form.
		if(!isRunning(mLoadImageTask)){					// 判断异步任务是否运行
			mLoadImageTask = new LoadImageTask();
			mLoadImageTask.setImg(imgView);
			mLoadImageTask.execute();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from JointlySignActivity or BackStepActivity: result 1 means the
		// action finished, so it is passed to the caller and this screen closes; result 2 clears
		// the comment.
		if (requestCode == 0 ) {
			if(resultCode == 1){
				setResult(1);
				finish();
			}else if(resultCode == 2){
				//回退
				mPendingBiz.mycomment = "";
				mInfoEdit.setText("");
			}
		}else if(requestCode == REQUESTCODE && resultCode == 1){
			//询问同事人
			mEmloyeesInfo = mEngine.getEmpl();
			mEmloyeesInfo.setCheck(false);
			ask_tv.setText(mEmloyeesInfo.getName());
			mPendingBiz.askingUserId = mEmloyeesInfo.getId()+"";
		}
	}

	/**
	 * 
	 * @param id  String 数组资源，需要取中文结果的资源id，例如R.array.leave
	 * @param index int 待转换索引
	 * @return 如果数组为空，或者index&gt;=arrays.length  返回空串
	 * 其他，返回arrays[index]
	 */
	private String chanageArrayIndex(int id, int index) {
		String ret = "";
		try {
			// An index past the end gives ""; a negative index throws and is caught, so for
			// example -1 also gives "" and a log entry.
			String[] array = getResources().getStringArray(id);
			if (array != null && array.length > index) {
				ret = array[index];
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
		}
		return ret;
	}

	/** 取消异步任务 */
	private void cancelTask() {
		// Only tasks still running are cancelled and nulled; finished tasks keep their reference,
		// which stops onResume from repeating a completed load.
		if(mInitDicTask != null && mInitDicTask.getStatus() == AsyncTask.Status.RUNNING){
			mInitDicTask.cancel(true);
			mInitDicTask = null;
		}
		if(mApplicationInstructions != null && mApplicationInstructions.getStatus() == AsyncTask.Status.RUNNING){
			mApplicationInstructions.cancel(true);
			mApplicationInstructions = null;
		}
		if(mImplementationInstructionsTask != null && mImplementationInstructionsTask.getStatus() == AsyncTask.Status.RUNNING){
			mImplementationInstructionsTask.cancel(true);
			mImplementationInstructionsTask = null;
		}
		if(mLoadImageTask != null && mLoadImageTask.getStatus() == AsyncTask.Status.RUNNING){
			mLoadImageTask.cancel(true);
			mLoadImageTask = null;
		}
		if(mUpgradeTask != null && mUpgradeTask.getStatus() == AsyncTask.Status.RUNNING){
			mUpgradeTask.cancel(true);
			mUpgradeTask = null;
		}
		if(mRejectTask != null && mRejectTask.getStatus() == AsyncTask.Status.RUNNING){
			mRejectTask.cancel(true);
			mRejectTask = null;
		}
	}	
		/** 更新详细记录 */
		private class InitDocTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(R.string.loading, mContext, this);		// 显示加载框
			}
			@Override
			protected Void doInBackground(Void... params) {
				// The record id defaults to 0 here, unlike the -1 default that initSMM uses for
				// the same extra.
				mId = getIntent().getIntExtra("pId", 0);					// 得到前一activity传递过来的记录id
				// The refreshed item replaces the cached one, both in this screen and in the
				// engine, before any view is built from it.
				mPendingBiz = mEngine.getPendingBiz(mSelectId, mId, mPendingBiz);// 得到更新后的审批数据
				mEngine.setPendingBiz(mPendingBiz);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				closeLoadingDialog();
				// A failed login check closes the screen before any data is shown.
				if(!checkLoginState()){ 									// 验证登陆
					finish();
				} else {
					if(mPendingBiz == null){ 								// 判断审批数据是否为空
						showToast(R.string.system_error, mContext);
						finish();
					} else
						loadView(); 										// 重新绘制界面
				}
			}
		}
		/** 询问人提交 */
		private class ApplicationInstructionsTask extends AsyncTask<Void, Void, Void> {
			boolean succeeded = false;
			@Override
			protected void onPreExecute() {
				showLoadingDialog(R.string.loading, mContext, this);		// 显示加载框
			}
			@Override
			protected Void doInBackground(Void... params) {					
				// The result is stored in a field and read in onPostExecute on the UI thread.
				succeeded = mEngine.askingWorkFlow(mPendingBiz);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				closeLoadingDialog();
				if(checkLoginState()){
					// On success, result 1 tells the calling screen that the item has been
					// handled.
					if (succeeded) 	{										// 提交成功
						showToast(getResources().getStringArray(R.array.warning)[0], mContext);
						setResult(1);
						finish();
						finish();
					}else{
						showToast(R.string.system_error, mContext);			// 提交失败
					}
				}
			}
		}
		/** 提交审批 */
		private class ImplementationInstructionsTask extends AsyncTask<Void, Void, Void> {
			boolean succeeded = false;
			@Override
			protected void onPreExecute() {
				showLoadingDialog(R.string.loading, mContext, this);		// 显示加载框
			}
			@Override
			protected Void doInBackground(Void... params) {	
				// optType is set to 2 on the item before it is sent.
				mPendingBiz.optType = 2;
				succeeded = mEngine.launchWorkFlow(mPendingBiz);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				closeLoadingDialog();
				if(checkLoginState()){
					if (succeeded) 	{										// 审批成功
						showToast(getResources().getStringArray(R.array.warning)[0], mContext);
						setResult(1);
						finish();
					} else {
						showToast(R.string.system_error, mContext);			// 审批失败
					}
				}
			}
		}
	/** 驳回 */
	private class RejectTask extends AsyncTask<Void, Void, Void> {
			boolean succeeded = false;
			@Override
			protected void onPreExecute() {
				showLoadingDialog(R.string.loading, mContext, this);				// 显示加载框
			}
			@Override
			protected Void doInBackground(Void... params) {	
				succeeded = mEngine.rejectTask(mPendingBiz);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				closeLoadingDialog();
				if(checkLoginState()){
					if (succeeded) 	{										// 驳回成功
						showToast(getResources().getStringArray(R.array.warning)[0], mContext);
						setResult(1);
						finish();
						finish();
					} else {
						// On failure the engine's own cause text is shown instead of the generic
						// error.
						showToast(mEngine.getCause(), mContext);			// 显示失败原因
					}
				}
			}
	}
	/** 下载任务 */
	private class UpgradeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
				showProgressDialog(R.string.download, mContext, this, true);
			}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets the next attachment tap start a new download.
			mUpgradeTask = null;
		}
		@Override
		protected String doInBackground(String... params) {
			String back = null;
			try {
				// Any download exception is printed and turned into a null result, so
				// onPostExecute opens nothing.
				back = getDataSource(params[0], params[1]);
			} catch (Exception e) {
					e.printStackTrace();
			}
			return back;
		}
		@Override
		protected void onPostExecute(String currentTempFilePath) {
				closeProgressDialog();
				if (StringUtil.isNotEmpty(currentTempFilePath)) {
					try {
						// The type is taken from the text after the last ".", in lower case.
						String fileEx = currentTempFilePath.substring(
								currentTempFilePath.lastIndexOf(".") + 1, currentTempFilePath.length()).toLowerCase();
						Intent intent = new Intent();
						boolean seeFlag = false;
						// Matching is by substring, so "docx", "xlsx" and "pptx" are covered. Each
						// test runs, and a later match replaces the intent chosen by an earlier
						// one.
						if (fileEx.indexOf("doc") > -1) {
							intent = FileIntent.getWordFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("xls") > -1) {
							intent = FileIntent.getExcelFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("pdf") > -1) {
							intent = FileIntent.getPdfFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("bmp") > -1 || fileEx.indexOf("jpg") > -1
								|| fileEx.indexOf("png") > -1||fileEx.indexOf("jpeg") > -1 || fileEx.indexOf("gif") > -1) {
							intent = FileIntent.getImageFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (fileEx.indexOf("txt") > -1) {
							intent = FileIntent.getTextFileIntent(currentTempFilePath, false);
							seeFlag = true;
						}
						if (fileEx.indexOf("ppt") > -1) {
							intent = FileIntent.getPptFileIntent(currentTempFilePath);
							seeFlag = true;
						}
						if (seeFlag) {
							// A known type opens in an external viewer; an unknown type shows the
							// wrong-type toast.
							startActivity(intent);
						} else {
							// 文件类型错误
							showToast(getResources().getString(R.string.office_type_error),
									mContext);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// If choosing or starting the viewer throws, including when no app can
						// open the file, a dialog offers to open a store page for an office
						// viewer.
						new AlertDialog.Builder(mContext)
								.setTitle("")
								.setMessage(
										getResources().getString(
												R.string.need_office))
								.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent intent = new Intent();
												intent.setData(Uri
														.parse("https://play.google.com/store/apps/details?id=cn.wps.moffice_eng"));
												intent.setAction(Intent.ACTION_VIEW);
												startActivity(intent);
											}
										})
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													dialog.dismiss();
												} catch (Exception e) {
												}
											}
										}).show();
					}
				}
		}
	}
	
	/**
	 * 获取图片
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Target view set only for the after-sale type; for other types it stays null and
		 * thumbnails go to the strip.
		 */
		private ImageView img;

		public void setImg(ImageView img) {
			this.img = img;
		}

		@Override
		protected void onPreExecute() {
			// 提示信息显示
			showLoadingDialog(R.string.reimbursment_loading_img, mContext, this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A missing item or empty path text leaves mImagePath empty, and onPostExecute then
			// hides the image section.
			if (mPendingBiz == null || mPendingBiz.showBitmap == null || mPendingBiz.showBitmap.length()==0) {
				return null;
			}
			String paths = mPendingBiz.showBitmap;
			
			System.out.println("编译前："+paths);
			// Backslashes become forward slashes before the paths are split and turned into URLs.
			paths = paths.replace('\\', '/');
			System.out.println("编译后："+paths);
			int i;
			// 图片路径以";"或","分隔，最多取10张
			for (i = 0; i < 10; i++) {
				if (paths == null || paths.length() <= 0) {
					break;
				} else if (paths.indexOf(";") > 0) {
					mImagePath.add(ImageUtil.getPhotoURL(paths.substring(0,
							paths.indexOf(";"))));
					paths = paths.substring(paths.indexOf(";") + 1);

				} else if (paths.indexOf(",") > 0) {
					mImagePath
							.add(ImageUtil.getPhotoURL(paths.substring(0, paths
									.indexOf(","))));
					paths = paths.substring(paths.indexOf(",") + 1);
				} else {
					mImagePath.add(ImageUtil.getPhotoURL(paths));
					paths = "";
				}
			}
			if (mImagePath != null && mImagePath.size() >= 1) {
				int imgSize = mImagePath.size();
				for (i = 0; i < 10; i++) {
					if (i == imgSize) {
						break;
					}
					if (mImagePath.get(i) == null && mImagePath.size() <= 0) {
						continue;
					}
					// Each path is decoded into bmMap under its own index, so thumbnail i matches
					// mImagePath entry i.
					bmMap.put(i, getHttpBitmap(mImagePath.get(i)));
					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// No path, or an empty first path, hides the image section and the after-sale photo.
			if (mImagePath == null || mImagePath.size() == 0
					|| "".equals(mImagePath.get(0))) {
				mShowImage.setVisibility(View.GONE);
				if(img!=null){
					img.setVisibility(View.GONE);
				}
				return;
			} else if(mSelectId == 40001003) {	//如果是售后界面，直接取第一张图片
				img.setImageBitmap(bmMap.get(0));
			}else{
				View mView = new View(mContext);
				// Each bitmap becomes a tappable thumbnail inserted at position i, and mNum counts
				// the thumbnails added for the viewer.
				for (int i = 0; i < bmMap.size(); i++) {
					if (bmMap.get(i) != null) {
						mView = getView(bmMap.get(i));
						mImageLayout.addView(mView,i);
						mNum ++; 
					}
				}
			}
		}
		
	}
}
