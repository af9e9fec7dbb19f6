/*
 * Screen for creating, viewing, editing and deleting one sales opportunity record. onCreate reads
 * the record id, client id and launch type from the Intent. initView binds the views and the
 * shared click listener, and initData then picks add mode or, for a nonzero bizId, a read-only
 * view that CheckSaleTask fills. The edit button turns the view into an editable form and rebinds
 * the back and confirm buttons. Pickers fill shared fields such as mClientId, mLinkmanIds,
 * productIds, mMomentId and select_flag through child activities or dictionary-query tasks, and
 * AddSaleTask, AlterSaleTask and DeleteSaleTask send the form through the engine and finish with a
 * result.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to the speech-recognizer dialog: onResults writes dictated text into the field
 * chosen by mRecordType.
 */
public class AddSaleActivity extends BaseActivity implements RecognizerDialogListener {
	
	private Context mContext;
	
	private Dialog mTimeDialog;
	// 销售项目
	private EditText mSaleName,mSaleOffer,mSaleMetering,mSaleKnockdown,mSaleProject;
	private TextView mSaleNameTxt, mSaleDescribeTxt;
	// 描述
	private EditText mSaleDescribe;
	// 客户对象
    private TextView mSaleClient;
    // 客户简称
    private String clinet_shortName;
    
    /**
     * Product label used to build the subject: the single product name, or the first name plus the
     * product_deng string when several are chosen. It stays null until products are picked or edit
     * mode starts.
     */
    private String productName;
    // 产品
    private TextView mSaleFabric;
    // 进展状态
    private TextView mSaleMoment;
    // 销售状态
    private TextView mSaleState;
    // 联系人
    private TextView mSaleLinkman;
    //客户id
    private long mClientId;
    //联系人Ids
    private String  mLinkmanIds;
    // 预计成交日期
    private TextView mSaleSignDate, mSaleChance, mSaleSource;
    //销售项目标志
    private TextView mSaleNameMark,mSaleClientMark,mSaleFabricMark,mSaleMomentMark,mSaleDateMark,mSaleLinkmanMark;
    //按钮
    private Button mBackBtn,mAddBtn;
    private View mDeleteBtn;
    /**
     * Launch type from the Intent. 1 means an add started from the CRM screen, with client and
     * linkman supplied; it also makes AddSaleTask open CRMActivity instead of returning a result.
     */
    private int type;
    //更多
    private View mMoreBtn;
    // 显示当前时间
    private String mNowDate;
    private String mLinkmanName;
    // 产品ids
    private String productIds = "";
    /**
     * Numeric product ids that CheckSaleTask parses from the loaded record's comma-separated
     * productIds string.
     */
    private List<Long> ids;
   
    private TextView mNameText,mDescribeText,mLinkmanText,mClientText, mMomentText,mStateText;
    
    // 选择按钮
    private View mSaleClientBtn,mSourceBtn,mSaleFabricBtn;
    private View mSaleMomentBtn,mSaleStateBtn,mSaleLinkmanBtn,mSaleChanceBtn,mSaleSourceBtn;
    //选择类别icon
    private View mSaleClientIcon,mSaleFabricIcon,mSaleMomentIcon, mSaleStateIcon,mSaleChanceIcon,mSaleSourceIcon;
    //编辑按钮
    private LinearLayout mEditLlBtn;
    private  LinearLayout mEditBtn;
    private LinearLayout mStateView;
    //热线
    private View mCallBtn;
    // 报价、来源展开
    private View mOfferBtn,mOfferImg,mSourceImg;
    //录音
    private ImageView mRecordBtn,mRecordTwoBtn;
    // 报价、来源内容
    private LinearLayout mOfferContent,mSourceContent;
    // 热线标志
    private View mCallMark;
    private TextView mTitle;
    // 选中位置
    private int mLocation, mMomentPosition = -1,mStatePosition = -1,mChancePosition = -1;
    /**
     * Checked dialog positions; -1 means nothing is checked, so the single-choice dialogs open
     * with no item selected.
     */
    private int mSourcePosition = -1;
    /**
     * mMomentId holds the chosen progress id as text; add-mode validation requires it to be
     * non-empty.
     */
    private String mFabricId, mMomentId;
    /**
     * Dictionary ids for chance and source; they stay 0 until a choice is confirmed or the record
     * is loaded.
     */
    private int mSourceId, mChanceId;

    /**
     * Localized labels, seven for progress and four for state; CheckSaleTask shows mStateItems by
     * position.
     */
    private String[] mMomentItems,mStateItems;
    
    private CheckSaleTask mCheckSaleTask;
    private AddSaleTask mAddSaleTask;
    private AlterSaleTask mAlterSaleTask;
    private DeleteSaleTask mDeleteSaleTask;

    // 请求码
    private final int REQUESTCODE = 512;
    /**
     * These codes let onActivityResult tell the linkman and product picker results apart from the
     * client picker, which uses REQUESTCODE.
     */
    private final int REQUEST_CHOOSE_LINKMAN = 528;
    private final int REQUEST_CHOOSE_PROUDCT = 529;
    // 商机id
    private long bizId;
    /**
     * Checked index in the progress dialog built by MomentQueryTask. It is kept between openings,
     * so the dialog reopens on the last choice, and it is reset to -1 on cancel.
     */
    private int position = -1;

	 /** 查询进展列表任务 */
	private MomentQueryTask mMomentQueryTask;
	private DictQueryTask mDictQueryTask;
	private SourceQueryTask mSourceQueryTask;
	private StartCallTask mStartCallTask;
	
	private ImageButton mCallRecordBtn;
	/** 
	 * 语音输入目标：1为描述，其他为方案
	 */
	private int mRecordType = 0;
	
	/**
	 * The extras must be read before initView and initData, because initData branches on bizId and
	 * type; a bizId of 0 means a new record.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		bizId = intent.getLongExtra("bizId", 0);
		mClientId = intent.getLongExtra("clientId", 0);
		//type 0,修改，查看，1，从CRM添加商机
		type = intent.getIntExtra("type", 0);
	    initView();
        initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Applies the current theme, then styles the confirm and call-record buttons for each of the
	 * three values setUIType returns. Any other value leaves their styles as they are.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		setUI(mContext);
		 switch (setUIType()) {
	        case 0:
	        	mAddBtn.setBackgroundResource(R.drawable.title_btn);
	        	mAddBtn.setTextColor(getResources().getColor(R.color.white));
	        	
	        	mCallRecordBtn.setBackgroundResource(R.drawable.title_btn);
	        	mCallRecordBtn.setImageResource(R.drawable.crm_call_record_icon);
	        	
	  		    break;
	        case 1:
	        	mAddBtn.setBackgroundResource(R.drawable.title_btn_white);
	        	mAddBtn.setTextColor(getResources().getColor(R.color.black));
	        	
	        	mCallRecordBtn.setBackgroundResource(R.drawable.title_btn_white);
	        	mCallRecordBtn.setImageResource(R.drawable.crm_call_record_icon_white);
	  		    break;	
	        case 2:
	        	mAddBtn.setBackgroundResource(R.drawable.title_btn_blue);
	        	mAddBtn.setTextColor(getResources().getColor(R.color.white));
	        	
	        	mCallRecordBtn.setBackgroundResource(R.drawable.title_btn_blue);
	        	mCallRecordBtn.setImageResource(R.drawable.crm_call_record_icon);
	  		    break;	
	        }  
	}

	
	/**
	 * Closes the progress and loading dialogs, cancels running tasks and hides the keyboard before
	 * the superclass pause, then reports the pause to Mofang.
	 */
	@Override
	protected void onPause() {
		closeProgressDialog();
		close2Loading();
		closeLoading();
		
		cancelTask();
		hidesoft();
		super.onPause();
		Mofang.onPause(this);
	}
	

	/**
	 * Clears the client company stored on the engine before destruction; onActivityResult reads
	 * that stored value after the client picker returns.
	 */
	@Override
	protected void onDestroy() {
		mEngine.setClientCompany(null);
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard for each of the six editable text fields; onPause calls this.
	 */
	private void hidesoft(){
		hideSoftKeyWord(mSaleName);
		hideSoftKeyWord(mSaleDescribe);
		hideSoftKeyWord(mSaleOffer);
		hideSoftKeyWord(mSaleMetering);
		hideSoftKeyWord(mSaleKnockdown);
		hideSoftKeyWord(mSaleProject);
		
	}
	
	/**
	 * One listener serves every tappable view and dispatches by identity. The edit branch rebinds
	 * mBackBtn and mAddBtn to their own listeners, so the confirm branch here runs only before
	 * edit mode, and the back branch before edit mode and again after leaving it.
	 */
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				((Activity) mContext).finish();
			} else if(v == mAddBtn){
				// Add-mode checks run in this order: client id, linkman ids, product ids, subject,
				// progress id, then the two optional amounts. The amounts may be empty but
				// otherwise must pass checkDoubleNum. The first failing check shows its toast and
				// stops, and AddSaleTask starts only when every check passes.
				if (mClientId <= 0) {
					showToast(R.string.sale_client_null, mContext);
				} else if (StringUtil.isEmpty(mLinkmanIds)) {
					showToast(R.string.sale_linkman_null, mContext);
				} else if (StringUtil.isEmpty(productIds)) {
					showToast(R.string.business_fabric_not_null, mContext);
				} else if(mSaleName.getText().toString() == null || mSaleName.getText().toString().length() <1){
					showToast(R.string.sale_name_null, mContext);
				} else if (StringUtil.isEmpty(mMomentId)) {
					showToast(R.string.sale_moment_null, mContext);
				} else if (!StringUtil.isEmpty(mSaleKnockdown.getText().toString()) && !StringUtil.checkDoubleNum(mSaleKnockdown.getText().toString())) {
					showToast(R.string.sale_knockdown_error, mContext);
				} else if(!StringUtil.isEmpty(mSaleOffer.getText().toString()) && !StringUtil.checkDoubleNum(mSaleOffer.getText().toString()) ){
					showToast(R.string.sale_offer_error, mContext);
				} else {
					mAddSaleTask = new AddSaleTask();
					mAddSaleTask.execute();
				}
			} else if (v == mSaleClientBtn) {
				// The client picker starts with select_type 16, and the chosen client returns
				// through the engine rather than the result Intent. The linkman label and ids are
				// cleared as soon as the picker opens, so add-mode validation fails until linkmen
				// are chosen again or onActivityResult fills them from the engine's user info.
				Intent subIntent = new Intent(mContext,ChangeClientActivity.class);
				subIntent.putExtra("select_type",16);
				startActivityForResult(subIntent, REQUESTCODE);
				mSaleLinkman.setText(R.string.linkman_select);
				mLinkmanIds = "";
			} else if (v == mSaleMomentBtn) {
				getMomentData();
			} else if (v == mSaleLinkmanBtn) {
				// Linkmen are looked up by client, so this picker and the product picker both
				// refuse to open until mClientId is nonzero.
				if (mClientId == 0) {
					showToast(R.string.business_check_linkman_bad, mContext);
				} else {
				    getLinkManData(mClientId);
				}
			} else if (v == mSaleChanceBtn) {
				getChanceData();
			} else if (v == mSaleSourceBtn) {
				getSourceData();
			} else if(v == mSaleFabricBtn) {
				if (mClientId == 0) {
					showToast(R.string.business_check_linkman_bad, mContext);
				} else {
				    getFabricData(mClientId);
				}
			} else if(v == mOfferImg) {
				if (mOfferContent.getVisibility() != View.VISIBLE) {
					mOfferImg.setVisibility(View.GONE);
					mOfferContent.setVisibility(View.VISIBLE);
				}
			} else if(v == mSourceImg) {
				if (mSourceContent.getVisibility() != View.VISIBLE) {
					mSourceImg.setVisibility(View.GONE);
					mSourceContent.setVisibility(View.VISIBLE);
				}
			} else if(v == mSaleSignDate) {
				// Opens the date-time picker that writes into mSaleSignDate, starting from
				// mNowDate.
				DateUtil.showDateTimePicker(mContext, mSaleSignDate, mNowDate,getString(R.string.business_sign_date));
			} else if(v == mEditBtn) {
				Mofang.onResume((AddSaleActivity)mContext, "商机编辑页面(1-2-2-2-1)");
				Mofang.onEvent((AddSaleActivity)mContext, "edit(1-2-2-2)");
				
				// Edit mode treats client and product as already chosen, so a later picker result
				// can rebuild the subject at once.
				for (int i = 0; i < select_flag.length; i++) {
					select_flag[i] = true;
				}
				clinet_shortName = mSaleClient.getText().toString();
				// Same rule as the product picker result: "A,B" gives "A" plus product_deng, and
				// "A" alone stays "A".
				String[] fabricNames = mSaleFabric.getText().toString().split(",");
				if (fabricNames.length == 1) {
					productName = mSaleFabric.getText().toString();
				} else {
					productName = fabricNames[0] + getString(R.string.product_deng);
				}
				
				// Switches to edit mode. It hides the view-only controls, shows the required
				// marks, selector icons and voice buttons, enables every field and selector, and
				// restores the input hints.
				mTitle.setText(R.string.business_check_title);
				mMoreBtn.setVisibility(View.GONE);
				mEditLlBtn.setVisibility(View.GONE);
				mCallBtn.setVisibility(View.GONE);
				mCallMark.setVisibility(View.VISIBLE);
				mSaleClientIcon.setVisibility(View.VISIBLE);
				mSaleFabricIcon.setVisibility(View.VISIBLE);
				mSaleMomentIcon.setVisibility(View.VISIBLE);
				
				mSaleChanceIcon.setVisibility(View.VISIBLE);
				mSaleSourceIcon.setVisibility(View.VISIBLE);
				
				mRecordBtn.setVisibility(View.VISIBLE);
				mRecordTwoBtn.setVisibility(View.VISIBLE);
				
				mStateView.setVisibility(View.GONE);
				mSaleClientMark.setVisibility(View.VISIBLE);
				mSaleLinkmanMark.setVisibility(View.VISIBLE);
				mSaleFabricMark.setVisibility(View.VISIBLE);
				mSaleNameMark.setVisibility(View.VISIBLE);
				mSaleMomentMark.setVisibility(View.VISIBLE);
				mSaleDateMark.setVisibility(View.VISIBLE);
				
				mSaleName.setEnabled(true);
				mSaleDescribe.setEnabled(true);
				mSaleOffer.setEnabled(true);
				mSaleMetering.setEnabled(true);
				mSaleKnockdown.setEnabled(true);
				mSaleProject.setEnabled(true);
				
				mSaleClientBtn.setEnabled(true);
				mSaleMomentBtn.setEnabled(true);
				mSaleFabricBtn.setEnabled(true);
				mSaleLinkmanBtn.setEnabled(true);
				mSaleChanceBtn.setEnabled(true);
				mSaleSourceBtn.setEnabled(true);
				mSaleSignDate.setEnabled(true);
				
				mSaleDescribe.setHint(R.string.hint_enter);
				mSaleOffer.setHint(R.string.hint_enter);
				mSaleMetering.setHint(R.string.hint_enter);
				mSaleKnockdown.setHint(R.string.hint_enter);
				mSaleProject.setHint(R.string.hint_enter);
				mSaleSource.setHint(R.string.hint_select);
				if (mSaleChance.getText().length() < 1) {
					mSaleChance.setText("");
				}
				if (mSaleSource.getText().length() < 1) {
					mSaleSource.setText("");
				}
				mAddBtn.setVisibility(View.VISIBLE);
				mAddBtn.setText(R.string.linkman_ok_btn);
				mCallRecordBtn.setVisibility(View.GONE);
				// While editing, back does not finish the screen. It restores the read-only layout
				// and reloads the record with CheckSaleTask, which overwrites any unsaved edits on
				// screen.
				mBackBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTitle.setText(R.string.business_check_title_see);
						mAddBtn.setVisibility(View.GONE);
						
						mCallRecordBtn.setVisibility(View.VISIBLE);
						
						mMoreBtn.setVisibility(View.VISIBLE);
						mEditLlBtn.setVisibility(View.GONE);
						mCallBtn.setVisibility(View.VISIBLE);
						mCallMark.setVisibility(View.GONE);
						mSaleClientIcon.setVisibility(View.GONE);
						mSaleFabricIcon.setVisibility(View.GONE);
						mSaleMomentIcon.setVisibility(View.GONE);
						mSaleStateIcon.setVisibility(View.GONE);
						mSaleChanceIcon.setVisibility(View.GONE);
						mSaleSourceIcon.setVisibility(View.GONE);
						mSaleClientMark.setVisibility(View.GONE);
						mSaleLinkmanMark.setVisibility(View.GONE);
						mSaleFabricMark.setVisibility(View.GONE);
						mSaleNameMark.setVisibility(View.GONE);
						mSaleMomentMark.setVisibility(View.GONE);
						mSaleDateMark.setVisibility(View.GONE);
						
						mStateView.setVisibility(View.VISIBLE);
						
						mRecordBtn.setVisibility(View.GONE);
						mRecordTwoBtn.setVisibility(View.GONE);
						
						mOfferImg.setVisibility(View.GONE);
						mOfferContent.setVisibility(View.VISIBLE);
						mSourceImg.setVisibility(View.GONE);
						mSourceContent.setVisibility(View.VISIBLE);
						
						//修改项目
						mSaleName.setEnabled(false);
						mSaleDescribe.setEnabled(false);
						mSaleOffer.setEnabled(false);
						mSaleMetering.setEnabled(false);
						mSaleKnockdown.setEnabled(false);
						mSaleProject.setEnabled(false);
						
						//按钮 
						mSaleClientBtn.setEnabled(false);
						mSaleMomentBtn.setEnabled(false);
						mSaleFabricBtn.setEnabled(false);
						mSaleLinkmanBtn.setEnabled(false);
						mSaleChanceBtn.setEnabled(false);
						mSaleSourceBtn.setEnabled(false);
						mSaleSignDate.setEnabled(false);
						
						//hint
						mSaleDescribe.setHint("");
						mSaleOffer.setHint("");
						mSaleMetering.setHint("");
						mSaleKnockdown.setHint("");
						mSaleProject.setHint("");
						
						mCheckSaleTask = new CheckSaleTask();
					 	mCheckSaleTask.execute();
					 	
					 	// After leaving edit mode, the hidden confirm button opens the call-record
					 	// screen for the current linkman ids. Back returns to the shared listener,
					 	// so the next press finishes the screen.
					 	mAddBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Mofang.onEvent((AddSaleActivity)mContext, "call_record(1-2-2-2)");
								Intent intent_call_record = new Intent(mContext,CallRecordActivity.class);
								intent_call_record.putExtra("flag", "2");
								//联系人ids
								intent_call_record.putExtra("linkIds", mLinkmanIds);
								intent_call_record.putExtra("recordsId", "0");
								startActivity(intent_call_record);
							}
						});
					 	mBackBtn.setOnClickListener(click);
					}
				});
				// In edit mode, confirm checks the subject first. It then compares the client,
				// progress and linkman labels with the placeholder text rather than the stored
				// ids, then checks the optional amounts. AlterSaleTask runs only when all of these
				// pass.
				mAddBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mSaleName.getText().toString() == null || mSaleName.getText().toString().length() <1){
							showToast(R.string.sale_name_null, mContext);
						}  else if (mSaleClient.getText().toString().equals(getString(R.string.linkman_select))) {
							showToast(R.string.sale_client_null, mContext);
						} else if (mSaleMoment.getText().toString().equals(getString(R.string.linkman_select))) {
							showToast(R.string.sale_moment_null, mContext);
						} else if (mSaleLinkman.getText().toString().equals(getString(R.string.linkman_select))) {
							showToast(R.string.sale_linkman_null, mContext);
						} else if (!StringUtil.isEmpty(mSaleKnockdown.getText().toString()) && !StringUtil.checkDoubleNum(mSaleKnockdown.getText().toString())) {
							showToast(R.string.sale_knockdown_error, mContext);
						} else if(!StringUtil.isEmpty(mSaleOffer.getText().toString()) && !StringUtil.checkDoubleNum(mSaleOffer.getText().toString()) ){
							showToast(R.string.sale_offer_error, mContext);
						} else {
							mAlterSaleTask = new AlterSaleTask();
							mAlterSaleTask.execute();
						}
					}
				});
				
			} else if(v == mCallBtn) {
				Mofang.onEvent((AddSaleActivity)mContext, "call(1-2-2-2)");
				// A call needs at least one linkman id. A comma after the first character means
				// several ids: "12,34" opens the context menu to pick a name, while "12" starts
				// StartCallTask directly.
				if(!StringUtil.isEmpty(mLinkmanIds)){
					if (mLinkmanIds.indexOf(",") > 0) {
						String[] linkmanIds = mLinkmanIds.split(",");
						if (linkmanIds != null && linkmanIds.length > 0) {
							mCallBtn.showContextMenu();
						}
					} else {
						mStartCallTask = new StartCallTask();
						mStartCallTask.setCallClientId(mLinkmanIds);
						mStartCallTask.execute();
					}
				}
			} else if(v == mDeleteBtn) {
				// Deletion starts as soon as the button is tapped, with no confirmation step.
				mDeleteSaleTask = new DeleteSaleTask();
				mDeleteSaleTask.execute();
			} else if(v == mMoreBtn) {
				// The more button shows or hides the panel that holds the edit and delete buttons.
				if(mEditLlBtn.getVisibility() == View.GONE) {
					mEditLlBtn.setVisibility(View.VISIBLE);
				} else {
					mEditLlBtn.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// The layout must be set before any findViewById call below. mContext is set here too, and
		// every listener and task uses it.
		setContentView(R.layout.add_sale);
		mContext = AddSaleActivity.this;
		// Today's date is shown as the default expected signing date and is the date picker's
		// starting value.
		mNowDate = DateUtil.getDate();
		
		mBackBtn = (Button) this.findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		mMoreBtn = (ImageButton) this.findViewById(R.id.down_btn);
		mMoreBtn.setVisibility(View.GONE);
		
		mAddBtn = (Button) this.findViewById(R.id.attendance_btn);
		mAddBtn.setVisibility(View.VISIBLE);
		mAddBtn.setText(R.string.linkman_ok_btn);

		mCallRecordBtn = (ImageButton) this.findViewById(R.id.record_call_btn);
		mCallRecordBtn.setVisibility(View.GONE);
		
		mTitle = (TextView) findViewById(R.id.chat_name);
		mTitle.setText(R.string.add_business);
		
		
		mEditLlBtn = (LinearLayout) findViewById(R.id.edit_layout);
		mEditBtn = (LinearLayout) findViewById(R.id.edit_btn);
		mDeleteBtn = findViewById(R.id.delete_btn);
		mEditLlBtn.setVisibility(View.GONE);
		
		mNameText = (TextView) findViewById(R.id.sale_name);
		mClientText = (TextView) findViewById(R.id.sale_client_object);
		mMomentText = (TextView) findViewById(R.id.sale_moment);
		mStateText = (TextView) findViewById(R.id.sale_state);
		mLinkmanText = (TextView) findViewById(R.id.sale_linkman);
		mDescribeText = (TextView) findViewById(R.id.sale_describe);
		
		mSaleName = (EditText) findViewById(R.id.sale_name_edit);
		mSaleNameTxt = (TextView) findViewById(R.id.sale_name_txt);
		mSaleDescribe = (EditText) findViewById(R.id.sale_describe_edit);
		mSaleDescribeTxt = (TextView) findViewById(R.id.sale_describe_txt);
		mSaleOffer = (EditText) findViewById(R.id.sale_offer_edit);
		mSaleMetering = (EditText) findViewById(R.id.sale_metering_edit);
		mSaleKnockdown = (EditText) findViewById(R.id.sale_knockdown_edit);
		mSaleProject = (EditText) findViewById(R.id.sale_project_edit);
		// Both amount fields keep at most two decimal digits. For "12.345", the dot is at index 2
		// and three digits follow it, so the text is reset to "12.34" with a toast. setText
		// re-enters afterTextChanged, which then passes because only two digits remain.
		mSaleKnockdown.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			
			public void afterTextChanged(Editable s){
				if(s.toString().indexOf(".")>=0){
				    if(s.toString().substring(s.toString().indexOf(".")+1).length()>2){
				        mSaleKnockdown.setText(s.toString().substring(0,s.toString().indexOf(".")+3));
				        showToast(R.string.leave_two_decimals, mContext);
				    }
				}
			}
		});
		// Applies the same two-decimal limit to the offer price.
		mSaleOffer.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			
			public void afterTextChanged(Editable s){
				if(s.toString().indexOf(".")>=0){
				    if(s.toString().substring(s.toString().indexOf(".")+1).length()>2){
				    	mSaleOffer.setText(s.toString().substring(0,s.toString().indexOf(".")+3));
				        showToast(R.string.leave_two_decimals, mContext);
				    }
				}
			}
		});
		mSaleSignDate = (TextView) findViewById(R.id.sale_sign_date);
		mSaleSignDate.setText(mNowDate);
		
		mSaleClientBtn = findViewById(R.id.sale_client_object_select);
		mSaleMomentBtn = findViewById(R.id.sale_moment_select);
		mSaleStateBtn = findViewById(R.id.sale_state_select);
		mSaleLinkmanBtn = findViewById(R.id.sale_linkman_select);
		mSaleChanceBtn = findViewById(R.id.sale_chance_select);
		mSaleSourceBtn = findViewById(R.id.sale_source_select);
		mSaleFabricBtn = findViewById(R.id.sale_fabric_select);
		
		mSaleClient = (TextView) findViewById(R.id.sale_client_object_text);
		mSaleMoment = (TextView) findViewById(R.id.sale_moment_text);
		mSaleState = (TextView) findViewById(R.id.sale_state_text);
		mSaleLinkman = (TextView) findViewById(R.id.sale_linkman_text);
		mSaleChance = (TextView) findViewById(R.id.sale_chance_text);
		mSaleSource = (TextView) findViewById(R.id.sale_source_text);
		mSaleFabric = (TextView) findViewById(R.id.sale_fabric_text);
		
		mOfferBtn = findViewById(R.id.sale_offer_btn);
		mSourceBtn = findViewById(R.id.sale_source_btn);
		mOfferImg = (ImageView) findViewById(R.id.sale_offer_img);
		mSourceImg = (ImageView) findViewById(R.id.sale_source_img);
		
		mOfferContent = (LinearLayout) findViewById(R.id.sale_offer_content);
		mSourceContent = (LinearLayout) findViewById(R.id.sale_source_content);
		
		mCallMark = findViewById(R.id.call_mark);
		
		mCallBtn = findViewById(R.id.call_btn);
		mCallBtn.setVisibility(View.GONE);
		
		mSaleClientIcon = findViewById(R.id.sale_client_icon);
		mSaleFabricIcon = findViewById(R.id.sale_fabric_icon);
		mSaleMomentIcon = findViewById(R.id.sale_moment_icon);
		mSaleChanceIcon = findViewById(R.id.sale_chance_icon);
		mSaleSourceIcon = findViewById(R.id.sale_source_icon);
		mSaleStateIcon = findViewById(R.id.sale_state_icon);
		
		mSaleClientMark = (TextView) findViewById(R.id.sale_client_mark);
		mSaleLinkmanMark = (TextView) findViewById(R.id.sale_linkman_mark);
		mSaleFabricMark = (TextView) findViewById(R.id.sale_fabric_mark);
		mSaleNameMark = (TextView) findViewById(R.id.sale_name_mark);
		mSaleMomentMark = (TextView) findViewById(R.id.sale_moment_mark);
		mSaleDateMark = (TextView) findViewById(R.id.sale_date_mark);
		mStateView = (LinearLayout) findViewById(R.id.sale_state_view);
		
		mRecordBtn = (ImageView) findViewById(R.id.record_btn);
		// Each voice button stores its target field in mRecordType before opening the dictation
		// dialog, and onResults reads that value.
		mRecordBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Mofang.onEvent((AddSaleActivity)mContext, "vioce(1-2-2-1)");
				mRecordType = 1;
				showIatDialog(mSaleDescribe);
			}
		});
		
		mRecordTwoBtn = (ImageView) findViewById(R.id.record_btn_two);
		mRecordTwoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mRecordType = 2;
				showIatDialog(mSaleProject);
			}
		});
		
		mBackBtn.setOnClickListener(click);
		mMoreBtn.setOnClickListener(click);
		mAddBtn.setOnClickListener(click);
		mSaleClientBtn.setOnClickListener(click);
		mSaleMomentBtn.setOnClickListener(click);
		mSaleLinkmanBtn.setOnClickListener(click);
		mSaleChanceBtn.setOnClickListener(click);
		mSaleSourceBtn.setOnClickListener(click);
		mSaleFabricBtn.setOnClickListener(click);
		mOfferImg.setOnClickListener(click);
		mSourceImg.setOnClickListener(click);
		mSaleSignDate.setOnClickListener(click);
		mEditBtn.setOnClickListener(click);
		mCallBtn.setOnClickListener(click);
		mDeleteBtn.setOnClickListener(click);
		
		// The call button's context menu lists linkman names; the call branch opens it when there
		// are several ids.
		registerForContextMenu(mCallBtn);
	}

	/**
	 * Fills the label arrays, then sets the screen up either to view an existing record or to add
	 * a new one.
	 */
	private void initData() {
		ids = new ArrayList<Long>();
		
		mMomentItems = new String[7];
		mMomentItems[0] = mContext.getResources().getString(
				R.string.business_moment_one);
		mMomentItems[1] = mContext.getResources().getString(
				R.string.business_moment_two);
		mMomentItems[2] = mContext.getResources().getString(
				R.string.business_moment_three);
		mMomentItems[3] = mContext.getResources().getString(
				R.string.business_moment_four);
		mMomentItems[4] = mContext.getResources().getString(
				R.string.business_moment_five);
		mMomentItems[5] = mContext.getResources().getString(
				R.string.business_moment_six);
		mMomentItems[6] = mContext.getResources().getString(
				R.string.business_moment_seven);
		
		mStateItems = new String[4];
		mStateItems[0] = mContext.getResources().getString(
				R.string.business_state_one);
		mStateItems[1] = mContext.getResources().getString(
				R.string.business_state_two);
		mStateItems[2] = mContext.getResources().getString(
				R.string.business_state_three);
		mStateItems[3] = mContext.getResources().getString(
				R.string.business_state_four);
		
		// A nonzero bizId means an existing record: the screen opens read-only with the offer and
		// source sections expanded, and CheckSaleTask fills the fields.
		if(bizId != 0) {
			Mofang.onResume(AddSaleActivity.this, "查看商机页面(1-2-2-2)");
			mTitle.setText(R.string.business_check_title_see);
			mAddBtn.setVisibility(View.GONE);
			
			mCallRecordBtn.setVisibility(View.VISIBLE);
			
			mMoreBtn.setVisibility(View.VISIBLE);
			mEditLlBtn.setVisibility(View.GONE);
			mCallBtn.setVisibility(View.VISIBLE);
			mCallMark.setVisibility(View.GONE);
			mSaleClientIcon.setVisibility(View.GONE);
			mSaleFabricIcon.setVisibility(View.GONE);
			mSaleMomentIcon.setVisibility(View.GONE);
			mSaleStateIcon.setVisibility(View.GONE);
			mSaleChanceIcon.setVisibility(View.GONE);
			mSaleSourceIcon.setVisibility(View.GONE);
			mSaleClientMark.setVisibility(View.GONE);
			mSaleLinkmanMark.setVisibility(View.GONE);
			mSaleFabricMark.setVisibility(View.GONE);
			mSaleNameMark.setVisibility(View.GONE);
			mSaleMomentMark.setVisibility(View.GONE);
			mSaleDateMark.setVisibility(View.GONE);
			
			mStateView.setVisibility(View.VISIBLE);
			
			mRecordBtn.setVisibility(View.GONE);
			mRecordTwoBtn.setVisibility(View.GONE);
			//展开状态
			mOfferImg.setVisibility(View.GONE);
			mOfferContent.setVisibility(View.VISIBLE);
			mSourceImg.setVisibility(View.GONE);
			mSourceContent.setVisibility(View.VISIBLE);
			
			//修改项目
			mSaleName.setEnabled(false);
			mSaleDescribe.setEnabled(false);
			mSaleOffer.setEnabled(false);
			mSaleMetering.setEnabled(false);
			mSaleKnockdown.setEnabled(false);
			mSaleProject.setEnabled(false);
			
			//按钮 
			mSaleClientBtn.setEnabled(false);
			mSaleMomentBtn.setEnabled(false);
			mSaleFabricBtn.setEnabled(false);
			mSaleLinkmanBtn.setEnabled(false);
			mSaleChanceBtn.setEnabled(false);
			mSaleSourceBtn.setEnabled(false);
			mSaleSignDate.setEnabled(false);
			
			//hint
			mSaleDescribe.setHint("");
			mSaleOffer.setHint("");
			mSaleMetering.setHint("");
			mSaleKnockdown.setHint("");
			mSaleProject.setHint("");
			mSaleSource.setHint("");
			
			mCheckSaleTask = new CheckSaleTask();
		 	mCheckSaleTask.execute();
		 	
		 	// The call-record button reads mLinkmanIds when tapped, so it uses whatever
		 	// CheckSaleTask has loaded by then.
		 	mCallRecordBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Mofang.onEvent((AddSaleActivity)mContext, "call_record(1-2-2-2)");
					Intent intent_call_record = new Intent(mContext,CallRecordActivity.class);
					intent_call_record.putExtra("flag", "2");
					//联系人ids
					intent_call_record.putExtra("linkIds", mLinkmanIds);
					intent_call_record.putExtra("recordsId", "0");
					startActivity(intent_call_record);
				}
			});
		} else {
			Mofang.onResume(AddSaleActivity.this, "新增商机页面(1-2-2-1)");
			// When launched from the CRM screen, the client and linkman arrive in the Intent and
			// both subject flags are set. The client name becomes the short name unless it is
			// still the placeholder text.
			if (type == 1) {
				mRecordBtn.setVisibility(View.VISIBLE);
				mRecordTwoBtn.setVisibility(View.VISIBLE);
				mMoreBtn.setVisibility(View.GONE);
				mSaleClient.setText(getIntent().getStringExtra("clientName"));
				mSaleLinkman.setText(getIntent().getStringExtra("linkmanName"));				
				mClientId = getIntent().getLongExtra("clientId", 0);
				mLinkmanIds = getIntent().getStringExtra("linkmanId");
				for (int i = 0; i < select_flag.length; i++) {
					select_flag[i] = true;
				}
				if (!mSaleClient.getText().toString().equals(getString(R.string.linkman_select))) {
					clinet_shortName = mSaleClient.getText().toString();
				}
			} 
		}
	}
	
	/**
	 * Subject prefix built in onActivityResult from the client part plus productName; it is reset
	 * to "" before each rebuild.
	 */
	private String saleTheme = "";
	 /**
     * 长按 弹出联系人
     */
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        // Builds one menu item per linkman id, with item id i and the title names[i]. mLinkmanName
        // must therefore hold at least as many comma-separated names as mLinkmanIds holds ids, in
        // the same order.
        super.onCreateContextMenu(menu, v, menuInfo); 
        String[] linkmanIds = mLinkmanIds.split(",");
        String[] names = mLinkmanName.split(",");
        if (linkmanIds != null && linkmanIds.length > 0) {
        	if (names != null && names.length > 0) {
	        	for (int i = 0; i < linkmanIds.length; i++) {
	        		menu.add(0, i, 0, names[i]); 
	        	}
        	}
        }
    } 
    
    @Override 
    public boolean onContextItemSelected(MenuItem item) { 
    	// The menu item id is the index from onCreateContextMenu, so it selects the matching id
    	// from the same split; for example, item 1 of "12,34" calls "34".
    	String[] linkmanIds = mLinkmanIds.split(",");
    	mStartCallTask = new StartCallTask();
		mStartCallTask.setCallClientId(linkmanIds[item.getItemId()]);
		mStartCallTask.execute();
        return super.onContextItemSelected(item); 
    } 
    
	// 获取联络人数据
	private void getLinkManData(long id) {
		// The chosen linkman names and ids come back to onActivityResult under
		// REQUEST_CHOOSE_LINKMAN.
		Intent intent = new Intent(mContext,
				AddSaleChooseLinkman.class);
		intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_ID, id);
		intent.putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_NAME, mSaleClient.getText().toString());
		startActivityForResult(intent, REQUEST_CHOOSE_LINKMAN);
	}
	
	// 获取产品数据
	private void getFabricData(long id) {
		// Passes bizId as text ("0" for a new record) together with the client id; the chosen
		// names and ids return under REQUEST_CHOOSE_PROUDCT.
		String mBizId = bizId + "";
		Intent intent = new Intent(mContext, AddSaleChooseFabric.class);
		intent.putExtra(AddSaleChooseFabric.EXT_BIZ_ID, mBizId);
		intent.putExtra(AddSaleChooseFabric.EXT_CLIENT_ID, id + "");
		startActivityForResult(intent, REQUEST_CHOOSE_PROUDCT);
	}
	//进展数据
	private void getMomentData() {
		// isRunning guards each query, so repeated taps do not start a second task while one is
		// still loading.
		if (!isRunning(mMomentQueryTask)) {
			mMomentQueryTask = new MomentQueryTask();
			mMomentQueryTask.execute();
		}
	}
	//类型
	private void getChanceData() {
		if (!isRunning(mDictQueryTask)) {
			mDictQueryTask = new DictQueryTask();
			mDictQueryTask.execute();
		}
	}
	//来源
	private void getSourceData() {
		if (!isRunning(mSourceQueryTask)) {
			mSourceQueryTask = new SourceQueryTask();
			mSourceQueryTask.execute();
		}
	}
	/***
	 * 任务控制
	 */
	private void cancelTask() {
		// Cancels only the add, check, alter, progress and delete tasks, each only while RUNNING,
		// and nulls its field. The chance, source and call tasks are left to run.
		if (mAddSaleTask != null
				&& mAddSaleTask.getStatus() == AsyncTask.Status.RUNNING) {
		    mAddSaleTask.cancel(true);
		    mAddSaleTask = null;
		}
		if (mCheckSaleTask != null
				&& mCheckSaleTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckSaleTask.cancel(true);
			mCheckSaleTask = null;
		}
		if (mAlterSaleTask != null
				&& mAlterSaleTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAlterSaleTask.cancel(true);
			mAlterSaleTask = null;
		}
		if (mMomentQueryTask != null
				&& mMomentQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMomentQueryTask.cancel(true);
			mMomentQueryTask = null;
		}
		if (mDeleteSaleTask != null
				&& mDeleteSaleTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDeleteSaleTask.cancel(true);
			mDeleteSaleTask = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The client picker result is handled whatever the result code; linkman and product
		// results are handled only on RESULT_OK.
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		if (requestCode == REQUESTCODE) {
			TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			ClientCompany clientCompany = talkEngine.getClientCompanyData();
			// The client comes from the engine's stored client company; when none is stored,
			// nothing changes.
			if(clientCompany==null) {
				return;
			}
			// A company with no name leaves the client label empty and takes mClientId from the
			// "clientId" preference. A named company supplies both the label and the id.
			if ((clientCompany.getCusName()==null) || (clientCompany.getCusName().length()==0)){
				if ((preferences.getString("clientId", "")!=null) || (preferences.getString("clientId", "").length()>0)) {
					if (StringUtil.isNotEmpty(clientCompany.getCusName())) {
						mSaleClient.setText(clientCompany.getCusName());
						mClientId = StringUtil.stringToLong(preferences.getString("clientId", ""));
					} else {
						mSaleClient.setText("");
						mClientId = StringUtil.stringToLong(preferences.getString("clientId", ""));
					}
				}
			} else {
				mSaleClient.setText(clientCompany.getCusName());
				mClientId = clientCompany.getCusId();
			}
			// The linkman comes from the engine's user info when it has a name; this replaces the
			// ids that were cleared when the picker opened.
			if ((talkEngine.getUserInfo().getName()==null) || (talkEngine.getUserInfo().getName().length()==0)){
			} else {
				mSaleLinkman.setText(talkEngine.getUserInfo().getName());
				mLinkmanIds = talkEngine.getUserInfo().getId() + "";
			}
			// select_flag[0] records whether a client name is now shown.
			if ((mSaleClient.getText().toString() == null) || (mSaleClient.getText().toString().length()==0)){
				select_flag[0] = false;
			} else {
				select_flag[0] = true;
			}
			// Becomes true if either the client or the product is still unchosen.
			boolean hasUnselected = false;
			for (int i = 0; i < select_flag.length; i++) {
				if (!select_flag[i]) {
					hasUnselected = true;
				}
			}
			saleTheme = "";
			// The short name prefers the company's short name over its full name, followed by
			// product_about. When both flags are set and productName is known, the subject becomes
			// the short name, productName and about_sale joined.
			if (clientCompany.getShortName() == null || clientCompany.getShortName().length() == 0) {
				clinet_shortName = clientCompany.getCusName() + getResources().getString(R.string.product_about);
			} else {
				clinet_shortName = clientCompany.getShortName() + getResources().getString(R.string.product_about);
			}
			if (!hasUnselected && productName != null) {
				saleTheme = clinet_shortName+ productName ;
				mSaleName.setText(saleTheme + getString(R.string.about_sale));
			}
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_LINKMAN) {
				// When the picker returns no data, the label is cleared but mLinkmanIds keeps its
				// previous value.
				if (data == null) {
					mSaleLinkman.setText("");
				} else {
					mSaleLinkman.setText(data.getStringExtra(AddSaleChooseLinkman.EXT_LINKMA_MANE));
					mLinkmanIds = data.getStringExtra(AddSaleChooseLinkman.EXT_LINKMAN_ID);
				}
			} if (requestCode == REQUEST_CHOOSE_PROUDCT) {
				// Stores the product names and comma-separated ids, sets the product flag and
				// derives productName; "A,B" gives "A" plus product_deng.
				if (data == null) {
					mSaleFabric.setText("");
				} else {
					String fabricNames = data.getStringExtra(AddSaleChooseFabric.EXT_FABRIC_MANES);
					mSaleFabric.setText(fabricNames);
					productIds = data.getStringExtra(AddSaleChooseFabric.EXT_FABRIC_IDS);
					select_flag[1] = true;
					String[] splite = fabricNames.split(",");
					if (splite.length > 1) {
						productName = splite[0] + getString(R.string.product_deng);
					} else {
						productName = fabricNames;
					}
					boolean hasUnselected = false;
					for (int i = 0; i < select_flag.length; i++) {
						if (!select_flag[i]) {
							hasUnselected = true;
						}
					}
					saleTheme = "";
					// Here the subject uses the visible client label plus product_about, not the
					// company short name, followed by productName and about_sale.
					if (!hasUnselected) {
						clinet_shortName = mSaleClient.getText().toString() + getResources().getString(R.string.product_about);
						saleTheme = clinet_shortName+ productName ;
						mSaleName.setText(saleTheme + getString(R.string.about_sale));
					}
				}
			}
		}
	}
	/**
	 * Subject flags: index 0 is set when a client is shown and index 1 when products are chosen.
	 * The subject is generated only when both are true.
	 */
	private boolean[] select_flag = new boolean[2];
	/**
	 * Loads the record for bizId in the background, then copies its fields into the form on the
	 * main thread.
	 */
	class CheckSaleTask extends AsyncTask<Void, Void, Void> {
		  
		  Business mBusiness = new Business();
		  @Override
		  protected void onPreExecute() {
			 showProgressDialog(R.string.loading, mContext, this, true);
		  }
		  
		  @Override
		  protected void onCancelled() {
		   super.onCancelled();
		   mCheckSaleTask = null;
		  }
		  
		  @Override
		  protected Void doInBackground(Void... params) {
			  // bizId is narrowed to int for the engine call.
			  mBusiness = mEngine.getCheckBusiness((int)bizId);
			  return null;
		  }
		  
		  @Override
		  protected void onPostExecute(final Void result) {
		   closeProgressDialog();
		   if (checkLoginState()) {
	           // Fields are filled only while mCheckSaleTask still refers to a task; when it has
	           // been cleared, the failure toast appears instead.
	           if (mCheckSaleTask != null) {
	        	   mSaleName.setText(mBusiness.getSubject());
	        	   mSaleClient.setText(mBusiness.getCName());
	        	   mSaleFabric.setText(mBusiness.getProName());
	        	   // Also parses the comma-separated product ids into ids. "3,,x,5" adds 3 and 5,
	        	   // skips the empty entry and logs the NumberFormatException for "x".
	        	   productIds = mBusiness.getProductIds();
	        	   if (productIds != null && productIds.length() > 0) {
	        		   String[] splite = productIds.split(",");
	        		   for (int i = 0; i < splite.length; i++) {
		        		   if (StringUtil.isNotEmpty(splite[i])) {
								try {
									ids.add(Long.parseLong(splite[i]));
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								}
		        		   }
	        		   }
	        	   }
	        	   
	        	   mSaleMoment.setText(mBusiness.getPhaName());
	        	   mMomentId = mBusiness.getPhaStr();
	        	   // The stored state counts from 1 and mStatePosition from 0: "3" gives 2 and
	        	   // shows mStateItems[2], and any position below 1 shows the first label.
	        	   // AlterSaleTask adds 1 back, so "3" is sent back as "3".
	        	   mStatePosition = StringUtil.stringToInteger(mBusiness.getStaStr()) - 1;
	        	   if (mStatePosition < 1) {
	        		   mSaleState.setText(mStateItems[0]);
	        	   } else {
	        		   mSaleState.setText(mStateItems[mStatePosition]);
	        	   }
	        	   // An edit status of 0 hides the more button, which removes access to edit and
	        	   // delete.
	        	   if (mBusiness.getEditStatus() == 0) {
	        		   mMoreBtn.setVisibility(View.GONE);
	        	   } else {
	        		   mMoreBtn.setVisibility(View.VISIBLE);
	        	   }
	        	   mLinkmanIds = mBusiness.getLinkIds();
	        	   mLinkmanName = mBusiness.getLinkNames();
	        	   if (!StringUtil.isEmpty(mLinkmanName)) {
	        		   mSaleLinkman.setText(mLinkmanName);
	        	   }
	        	   // The call button is shown only when the record has linkman ids.
	        	   if (StringUtil.isEmpty(mLinkmanIds)) {
	        		   mCallBtn.setVisibility(View.GONE);
	        	   } else {
	        		   mCallBtn.setVisibility(View.VISIBLE);
	        	   }
	        	   mSaleDescribe.setText(mBusiness.getDescription());
	        	   mSaleChance.setText(mBusiness.getFeasibility());
	        	   mChanceId = mBusiness.getFeasibilityId();
	        	   // The offer is stored as "price/metering". "100/ton" fills both fields, "100"
	        	   // fills only the price, and "/ton" empties the price and fills the metering.
	        	   if (mBusiness.getOffer() != null && mBusiness.getOffer().length() > 0) {
	        		   if(mBusiness.getOffer().indexOf("/") > 0) {
	        			   mSaleOffer.setText(mBusiness.getOffer().substring(0,mBusiness.getOffer().indexOf("/")));
		        		   mSaleMetering.setText(mBusiness.getOffer().substring(mBusiness.getOffer().indexOf("/") + 1));
	        		   } else if(mBusiness.getOffer().indexOf("/")==-1) {
	        			   mSaleOffer.setText(mBusiness.getOffer());
	        		   } else if(mBusiness.getOffer().indexOf("/")==0) {
	        			   mSaleOffer.setText("");
	        			   mSaleMetering.setText(mBusiness.getOffer().substring(mBusiness.getOffer().indexOf("/") + 1));
	        		   } 
	        	   }
	        	   mSaleKnockdown.setText(mBusiness.getVolume());
	        	   mSourceId = mBusiness.getSourceId();
	        	   mSaleSource.setText(mBusiness.getSource());
	        	   mSaleProject.setText(mBusiness.getProgram());
	        	   mSaleSignDate.setText(mBusiness.getExpSD());
	               // Any source value other than "0", including null, hides the confirm button.
	               if (!"0".equals(mBusiness.getSource())) {
	        		   mAddBtn.setVisibility(View.GONE);
	               }
	           } else {
	               showToast(R.string.get_employee_fail, mContext);
	           }
		   }
		  }
	 }
	
	/**
	 * Builds a Business from the form on the background thread and saves it through
	 * TalkEngine.saveSale; the returned Boolean drives the follow-up.
	 */
	class AddSaleTask extends AsyncTask<Void, Void, Boolean> {
		  @Override
		  protected void onPreExecute() {
			  showProgressDialog(R.string.business_create_ing, mContext, this, true);
		  }
		  
		  @Override
		  protected Boolean doInBackground(Void... params) {
			  
			  Business business = new Business();
			  business.setSubject(mSaleName.getText().toString());
			  business.setCId(mClientId);
			  business.setCName(mSaleClient.getText().toString());
			  business.setProductIds(productIds);
			  // In add mode mStatePosition is never changed from -1, so this sends "1".
			  business.setStaStr(mStatePosition + 2 + "");
			  business.setPhaStr(mMomentId);
			  business.setLinkIds(mLinkmanIds);
			  business.setLinkNames(mSaleLinkman.getText().toString());
			  business.setDescription(mSaleDescribe.getText().toString());
			  business.setFeasibilityId(mChanceId);
			  business.setVolume(mSaleKnockdown.getText().toString());
			  business.setSourceId(mSourceId);
			  business.setProgram(mSaleProject.getText().toString());
			  business.setExpSD(mSaleSignDate.getText().toString());
			  business.setProductIds(productIds);
			  // Joins price and metering with "/"; "100" and "ton" give "100/ton", the format
			  // CheckSaleTask splits when loading.
			  if (mSaleOffer.getText().toString() == null && mSaleOffer.getText().toString().length() <= 0) {
				  business.setOffer("");
			  } else {
				  business.setOffer(mSaleOffer.getText().toString() + "/" + mSaleMetering.getText().toString());
			  }
			  TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			  return talkEngine.saveSale(business);
		  }
		  
		  @Override
		  protected void onPostExecute(final Boolean result) {
		   closeProgressDialog();
		   // From the CRM flow, opens CRMActivity with type "sale"; otherwise returns RESULT_OK
		   // with the save result under "result". In both cases the screen finishes, then shows a
		   // success toast or the failure text followed by the stored "cause" preference.
		   if (type == 1) {
			   Intent intent = new Intent(mContext,CRMActivity.class);
			   intent.putExtra("type", "sale");
			   startActivity(intent);
		   } else {
			   Intent intent = new Intent();
			   intent.putExtra("result", result.booleanValue());
			   setResult(RESULT_OK, intent);
		   }
		   mEngine.setFromCard(true);
		   finish();
		   if(mEngine.isFromCard()) {
			   if(result) {
				   showToast(R.string.add_business_success, mContext);
			   } else {
				   PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
				   String failed = getString(R.string.add_business_failed);
				   showToast(failed+preferences.getString("cause", ""), mContext);
			   }
		   }
		  }
	 }
	
	 /**
	  * Maps the form as AddSaleTask does, plus bizId, and sends it through alterSale. The result
	  * goes back to the caller under "result" and the screen finishes.
	  */
	 class AlterSaleTask extends AsyncTask<Void, Void, Boolean> {
		  @Override
		  protected void onPreExecute() {
			  showProgressDialog(R.string.business_create_ing, mContext, this, true);
		  }
		  
		  @Override
		  protected Boolean doInBackground(Void... params) {
			  
			  Business business = new Business();
			  business.setBizId(bizId);
			  business.setSubject(mSaleName.getText().toString());
			  business.setCId(mClientId);
			  business.setCName(mSaleClient.getText().toString());
			  business.setProductIds(productIds);
			  // Adding 1 undoes the -1 applied in CheckSaleTask.
			  business.setStaStr(mStatePosition + 1 + "");
			  business.setPhaStr(mMomentId);
			  business.setLinkIds(mLinkmanIds);
			  business.setLinkNames(mSaleLinkman.getText().toString());
			  business.setDescription(mSaleDescribe.getText().toString());
			  business.setFeasibilityId(mChanceId);
			  business.setVolume(mSaleKnockdown.getText().toString());
			  business.setSourceId(mSourceId);
			  business.setProgram(mSaleProject.getText().toString());
			  business.setExpSD(mSaleSignDate.getText().toString());
			  if (mSaleOffer.getText().toString() == null && mSaleOffer.getText().toString().length() <= 0) {
				  business.setOffer("");
			  } else {
				  business.setOffer(mSaleOffer.getText().toString() + "/" + mSaleMetering.getText().toString());
			  }
			  TalkEngine talkEngine = TalkEngine.getInstance(mContext);
			  return talkEngine.alterSale(business);
		  }
		  
		  @Override
		  protected void onPostExecute(final Boolean result) {
		   closeProgressDialog();
		   Intent intent = new Intent();
		   intent.putExtra("result", result.booleanValue());
		   setResult(RESULT_OK, intent);
		   finish();
		  }
	 }

	/**
	 * Deletes the record by bizId and client id, then returns "result" together with "isDelete"
	 * set to true, which the alter result does not carry.
	 */
	class DeleteSaleTask extends AsyncTask<Void, Void, Boolean> {
		  @Override
		  protected void onPreExecute() {
			  showProgressDialog(R.string.submitting, mContext, this, true);
		  }
		  
		  @Override
		  protected Boolean doInBackground(Void... params) {
			  return mEngine.deleteBusiness(bizId, mClientId);
		  }
		  
		  @Override
		  protected void onPostExecute(final Boolean result) {
		   closeProgressDialog();
		   Intent intent = new Intent();
		   intent.putExtra("result", result.booleanValue());
		   intent.putExtra("isDelete", true);
		   setResult(RESULT_OK, intent);
		   finish();
		  }
	 }
	
	/**
	 * Fetches dictionary list 32 and lets the user pick one entry as the chance value.
	 */
	private class DictQueryTask extends AsyncTask<Integer, Void, List<BaseInfo>> {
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
			// An empty or missing list shows the same no-data toast as the progress query.
			if (result == null || result.size() < 1) {
				showToast(R.string.business_moment_null, mContext);
			} else {
				items = new String[result.size()];
				for (int i = 0; i < result.size(); i++) {
					items[i] = result.get(i).getName();
				}
				// Tapping an item only stores its index. OK copies that label and its id into the
				// form, and cancel restores the placeholder and clears the index. The stored index
				// preselects the item the next time the dialog opens.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.select_chance_title)
						.setSingleChoiceItems(items, mChancePosition,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mChancePosition = which;
									}
								})
						.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Pressing OK with no item checked shows the placeholder
										// and leaves mChanceId unchanged.
										if (mChancePosition >= 0) {
											mSaleChance.setText(items[mChancePosition]);
											mChanceId = (int) result
													.get(mChancePosition)
													.getId();
										} else {
											mSaleChance.setText(R.string.linkman_select);
										}
									}
								})
						.setNegativeButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mSaleChance.setText(getString(R.string.linkman_select));
										mChancePosition = -1;
									}
								}).show();
			}
		}
	}
	
	 /**
	  * Fetches the progress list and lets the user pick the progress shown in mSaleMoment and
	  * stored in mMomentId.
	  */
	 private class MomentQueryTask extends AsyncTask<Long, Void, Void> {
			private String[] items;
			private List<BaseInfo> mMomentList;

			@Override
			protected void onPreExecute() {
				showLoading(this);
			}

			public Void doInBackground(Long... params) {
				// A nonzero mStart appends the fetched list to the one already held; otherwise the
				// list is replaced.
				if (mStart != 0) {
					mMomentList.addAll(mEngine.getMomentList());
				} else {
					mMomentList = mEngine.getMomentList();
				}
				return null;
			}

			@Override
			public void onPostExecute(final Void result) {
				super.onPostExecute(result);
				closeLoading();
				if (mMomentList == null || mMomentList.size() < 1) {
					showToast(R.string.business_moment_null, mContext);
				} else {
					items = new String[mMomentList.size()];
					for (int i = 0; i < mMomentList.size(); i++) {
						items[i] = mMomentList.get(i).getName();
					}
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.linkman_select)
							.setSingleChoiceItems(items, position,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											position = which;
										}
									})
							.setPositiveButton(R.string.ok_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Stores the id as text; for example, id 5 becomes
											// "5", which add-mode validation then accepts.
											if (position >= 0) {
												mSaleMoment.setText(items[position]);
												mMomentId = mMomentList
														.get(position)
														.getId() + "";
											} else {
												mSaleMoment.setText(R.string.linkman_select);
											}
										}
									})
							.setNegativeButton(R.string.cancel_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mSaleMoment.setText(getString(R.string.linkman_select));
											position = -1;
										}
									}).show();
				}
			}
	}
	
	/**
	 * Works like DictQueryTask but uses dictionary list 31, filling the source label and
	 * mSourceId.
	 */
	private class SourceQueryTask extends AsyncTask<Integer, Void, List<BaseInfo>> {
		private String[] items;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected List<BaseInfo> doInBackground(Integer... params) {
			return mEngine.getDictList(31, 0);
		}

		@Override
		protected void onPostExecute(final List<BaseInfo> result) {
			closeLoading();
			if (result == null || result.size() < 1) {
				showToast(R.string.business_moment_null, mContext);
			} else {
				items = new String[result.size()];
				for (int i = 0; i < result.size(); i++) {
					items[i] = result.get(i).getName();
				}
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.linkman_select)
						.setSingleChoiceItems(items, mSourcePosition,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mSourcePosition = which;
									}
								})
						.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Pressing OK with no item checked shows the placeholder
										// and leaves mSourceId unchanged.
										if (mSourcePosition >= 0) {
											mSaleSource.setText(items[mSourcePosition]);
											mSourceId = (int) result
													.get(mSourcePosition)
													.getId();
										} else {
											mSaleSource.setText(R.string.linkman_select);
										}
									}
								})
						.setNegativeButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mSaleSource.setText(getString(R.string.linkman_select));
										mSourcePosition = -1;
									}
								}).show();
			}
		}
	}
	/**
	 * Asks the engine to place a call to the single linkman id set before execute.
	 */
	private class StartCallTask extends AsyncTask<String,Void,Boolean>{
		private String callClientId;
		
		public void setCallClientId(String callClientId) {
			this.callClientId = callClientId;
		}

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}
		
		@Override
		public Boolean doInBackground(String... params) {
			return mEngine.callClient(callClientId);
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeLoading();
			// If the login check fails, dialing failure is reported even when the engine returned
			// true.
			if(!checkLoginState()){
				showToast(R.string.dialing_fail, mContext);
			} else if(result){
				showToast(R.string.dialing_successful, mContext);
			} else{
				showToast(R.string.dialing_fail, mContext);
			}
		}
	}

	// 听写UI

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of every recognizer chunk in this callback, in order. The text goes to
		// the description when mRecordType is 1, and to the solution field otherwise, including
		// the starting value 0.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		if(mRecordType == 1) {
			refreshEditAfterRecord(mSaleDescribe, builder.toString());
		} else {
			refreshEditAfterRecord(mSaleProject, builder.toString());
		}
	}
	  
	 /**
	  * Ignores the end of recognition and any error it reports.
	  */
	 @Override
	 public void onEnd(SpeechError error) {
	}
}
