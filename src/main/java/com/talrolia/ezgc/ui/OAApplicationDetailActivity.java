/*
 * Collects a travel or leave application for one pending business flow and passes it on for
 * approval routing. The Intent's "selected_index" decides the mode: 40001004 gives the travel form
 * with a transport list and free-text destination, and 40001005 gives the leave form, where the
 * fifth row takes a numeric duration and the list holds leave types. The click listener sends
 * submit to transCommit or leaveCommit. Each commit method validates, writes into the shared
 * PendingBiz, stores it via mEngine and starts OAApplicationRegistryauthorityActivity for a
 * result. Speech recognition results are appended into the reason field.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.utils.DateTimePickerFactory;
import com.talrolia.ezgc.utils.Methods;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 出差/请假申请
 */
public class OAApplicationDetailActivity extends BaseActivity implements RecognizerDialogListener{
	LinearLayout mlayout;                   //大的线性布局
	private TextView mApplycant;            //申请人
	private TextView mTransport;            //交通工具
	private TextView mStartTime;            //开始时间
	private TextView mEndTime;              //结束时间
	private EditText mLocation;             //目的地
	private EditText mReason;   						//出差事由
	private ImageView mRecordBtn;						//语音识别启动按钮
	private Button mBackBtn;                //返回
	private Button mDownBtn;                //提交按钮
	/**
	 * Entry of mEngine.getLeaveFlows() at the Intent's "position" extra; the commit methods write
	 * their values into this same object before handing it back to mEngine.
	 */
	private PendingBiz mPendingBiz;
	private int mSelectId;                  //选中的申请类型
	private DateTimePickerFactory mTimePicker;
	private String[] mTripApplMenu;         //项目
	private String[] mTransArray;            //交通工具
	private String[] mLeaveMenu;						//请假
	private String[] mLeaveArray;						//请假
	/**
	 * Parallel to mLeaveArray: the entry at the chosen index is parsed as the integer leave type
	 * stored in applyType.
	 */
	private String[] mLeaveArrayData;
	/**
	 * Index chosen in the list dialog, shared by the transport list and the leave-type list; it
	 * starts at 0 to match the first item initView puts in mTransport.
	 */
	private int mTranPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//弹出键盘时不挤压输入框
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// initData must run first, because initView and initHeadView read mSelectId and
		// mPendingBiz.
		initData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
		// setUIType yields the theme chosen in setUI; values other than 0, 1 and 2 leave the
		// submit button's look as it is.
		switch (setUIType()) {
		case 0:
			mDownBtn.setBackgroundResource(R.drawable.title_btn);
			mDownBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mDownBtn.setBackgroundResource(R.drawable.title_btn_white);
			mDownBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mDownBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mDownBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	private void initView(){
		setContentView(R.layout.oa_application_detail);
		mlayout = (LinearLayout) findViewById(R.id.main_layout);
		// Index 0 puts the custom header above the children the layout already has.
		mlayout.addView(initHeadView(), 0);
		TextView title_begin=(TextView) findViewById(R.id.reimbursement_title);
		title_begin.setText(mPendingBiz.processBaseName);
		
		mTripApplMenu = getResources().getStringArray(R.array.tripApplMenu);
		mTransArray = getResources().getStringArray(R.array.trans);
		mLeaveMenu = getResources().getStringArray(R.array.leaveMenu);
		mLeaveArray = getResources().getStringArray(R.array.leave);
		mLeaveArrayData = getResources().getStringArray(R.array.leaveData);
		// Rows 2 to 6 get a red asterisk as required fields; row 1 is the applicant, which is
		// filled automatically and carries none.
		if(mSelectId == 40001004){
			((TextView)findViewById(R.id.item_1).findViewById(R.id.key)).setText(mTripApplMenu[0]);
			((TextView)findViewById(R.id.item_2).findViewById(R.id.key)).setText(addRequiredMark(mTripApplMenu[1]));
			((TextView)findViewById(R.id.item_3).findViewById(R.id.key)).setText(addRequiredMark(mTripApplMenu[2]));
			((TextView)findViewById(R.id.item_4).findViewById(R.id.key)).setText(addRequiredMark(mTripApplMenu[3]));
			((TextView)findViewById(R.id.item_5).findViewById(R.id.key)).setText(addRequiredMark(mTripApplMenu[4]));
			((TextView)findViewById(R.id.item_6).findViewById(R.id.key)).setText(addRequiredMark(mTripApplMenu[5]));
		}else if(mSelectId == 40001005){
			((TextView)findViewById(R.id.item_1).findViewById(R.id.key)).setText(mLeaveMenu[0]);
			((TextView)findViewById(R.id.item_2).findViewById(R.id.key)).setText(addRequiredMark(mLeaveMenu[1]));
			((TextView)findViewById(R.id.item_3).findViewById(R.id.key)).setText(addRequiredMark(mLeaveMenu[2]));
			((TextView)findViewById(R.id.item_4).findViewById(R.id.key)).setText(addRequiredMark(mLeaveMenu[3]));
			((TextView)findViewById(R.id.item_5).findViewById(R.id.key)).setText(addRequiredMark(mLeaveMenu[4]));
			((TextView)findViewById(R.id.item_6).findViewById(R.id.key)).setText(addRequiredMark(mLeaveMenu[6]));
		}
		mApplycant = (TextView)findViewById(R.id.item_1).findViewById(R.id.value);
		mTransport = (TextView)findViewById(R.id.item_2).findViewById(R.id.value);
		mStartTime = (TextView)findViewById(R.id.item_3).findViewById(R.id.value);
		mEndTime = (TextView)findViewById(R.id.item_4).findViewById(R.id.value);
		mLocation = (EditText)findViewById(R.id.item_5).findViewById(R.id.value);
		// In leave mode the fifth row holds the leave duration, so it is restricted to a decimal
		// number keyboard.
		if(mSelectId != 40001004 ){
			mLocation.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		mReason = (EditText)findViewById(R.id.item_6).findViewById(R.id.value);
		mReason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });// 设置长度为500
		mApplycant.setText(mEngine.getUser().getTrueName());
		if(mSelectId == 40001004){
			mTransport.setText(mTransArray[0]);
		}else{
			mTransport.setText(mLeaveArray[0]);
		}
		// Both time fields start at the current moment and are changed only through the date-time
		// picker.
		mStartTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", Calendar.getInstance()).toString());
		mEndTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", Calendar.getInstance()).toString());
		mLocation.setHint(R.string.hint_enter);
		mReason.setHint(R.string.hint_enter);
		mRecordBtn = (ImageView)findViewById(R.id.record_btn);
		mRecordBtn.setOnClickListener(click);
		mTransport.setOnClickListener(click);
		mStartTime.setOnClickListener(click);
		mEndTime.setOnClickListener(click);
	}
	
	/**
	 * Html.fromHtml turns the font tag into a red span, so "Reason" shows as a red "*" followed by
	 * the plain label.
	 */
	private Spanned addRequiredMark(String str) {
		return Html.fromHtml("<font color=#ff0000>*</font>" + str);
	}
	
	private void initData(){
		mContext = this;
		mTimePicker = new DateTimePickerFactory(mContext);
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		int position = getIntent().getIntExtra("position", -1);
		mPendingBiz = mEngine.getLeaveFlows().get(position);
		// The selected mode is stored on the flow so later screens see which kind of application
		// it is.
		mPendingBiz.taskType = mSelectId;
	}
	
	//自定义头部
	private View initHeadView(){
		// Hides the header's change_type and down_btn views and reuses attendance_btn as the
		// submit button.
		View head = LayoutInflater.from(mContext).inflate(R.layout.head, null);
		ImageView img = (ImageView)head.findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		mBackBtn = (Button)head.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(click);
		
		TextView title = (TextView)head.findViewById(R.id.chat_name);
		if(mSelectId == 40001004){
			title.setText(R.string.trip_application_title);
		}else if(mSelectId == 40001005){
			title.setText(R.string.ApplicationLeave);
		}

		View imgBtn = head.findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);
		mDownBtn = (Button)head.findViewById(R.id.attendance_btn);
		mDownBtn.setVisibility(View.VISIBLE);
		mDownBtn.setOnClickListener(click);
		mDownBtn.setText(R.string.btn_submit);
		return head;
	}
	
	/**
	 * One listener serves every clickable view, matching the clicked view by identity against the
	 * fields. The back button and the back key both show the same quit-edit confirmation.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mTransport){
				if(mSelectId == 40001004){
					showSpanner(mTripApplMenu[1], mTransArray);
				}else if(mSelectId == 40001005){
					showSpanner(mLeaveMenu[1], mLeaveArray);
				}
			}else if(v == mStartTime){
				// The picker is initialised again before each showing, so the start and end fields
				// each get a freshly built dialog.
				mTimePicker.initView();
				mTimePicker.showDateTimePicker(mTripApplMenu[2], startTimeListener);
			}else if(v == mEndTime){
				mTimePicker.initView();
				mTimePicker.showDateTimePicker(mTripApplMenu[3], endTimeListener);
			}else if(v == mBackBtn){
				openDialog(R.string.quitedit, mContext, true);
			}else if(v == mDownBtn){
				if(mSelectId == 40001004){
					transCommit();
				}else if(mSelectId == 40001005){
					leaveCommit();
				}
			}else if(v == mRecordBtn){
				showIatDialog(mReason);
			}
		}
	};
	/**
	 * Copies the picker's selection into the start field, then closes the picker dialog.
	 */
	View.OnClickListener startTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mStartTime.setText(mTimePicker.getSelectDateAndTimeString(false));
			mTimePicker.getTimeDialog().dismiss();
		}
	};
	View.OnClickListener endTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mEndTime.setText(mTimePicker.getSelectDateAndTimeString(false));
			mTimePicker.getTimeDialog().dismiss();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = true; 
		// Returning true consumes the back key, so the activity does not close until the
		// confirmation dialog decides.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			openDialog(R.string.quitedit, this, true);
		}else{
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}
	
	/**
	 * Tapping a row updates mTranPosition at once, while only OK copies the text into mTransport.
	 * A row tapped before Cancel therefore stays in mTranPosition, which the commit methods read.
	 */
	private void showSpanner(String title, final String[] item){
		new AlertDialog.Builder(mContext).setTitle(title)
		.setSingleChoiceItems(item, mTranPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTranPosition = which;
			}
		}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTransport.setText(item[mTranPosition]);
			}
		}).setNegativeButton(R.string.cancel_btn, null)
		.show();
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a message and focuses its field:
	 * start not after end, empty destination, empty reason, destination over 100, reason over 500.
	 * Only when all pass is the flow stored and forwarded.
	 */
	private void transCommit(){
		mPendingBiz.dateStart = mStartTime.getText().toString();// 作为出差开始时间
		mPendingBiz.dateEnd = mEndTime.getText().toString();// 作为出差结束时间
		// Stores the list index, not the displayed text; for example the third transport option
		// gives 2.
		mPendingBiz.vehicleType = mTranPosition;// 作为交通工具
		mPendingBiz.reason = mReason.getText().toString().trim();// 作为出差事由
		mPendingBiz.area = mLocation.getText().toString().trim();
		
		if(!Methods.dateCompare(mPendingBiz.dateStart, mPendingBiz.dateEnd)){
			showToast(R.string.later_starting, mContext);
		}else{
			if("".equals(mPendingBiz.area)){
				showToast(R.string.enterDestinationOfTrip, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(StringUtil.isEmpty(mPendingBiz.reason)){
				showToast(R.string.leave_reason, mContext);
				mReason.setFocusable(true);
				mReason.requestFocus();
			}else if(StringUtil.isRightLength(mPendingBiz.area, 100) !=0){
				String str = String.format(getString(R.string.TEXT_SIZE),100); 
				openDialog(str, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(StringUtil.isRightLength(mPendingBiz.reason, 500) !=0){
				String str = String.format(getString(R.string.TEXT_SIZE),500); 
				openDialog(str, mContext);
				mReason.setFocusable(true);
				mReason.requestFocus();
			}else{
				//转发
				mEngine.setPendingBiz(mPendingBiz);
				Intent intent = new Intent(mContext, OAApplicationRegistryauthorityActivity.class);
				intent.putExtra("selected_index", mSelectId);
				startActivityForResult(intent, 0);
			}
		}
		
	}
	
	/**
	 * Reuses the fifth row as the duration text (dateDura) and the list index as the leave type.
	 * Validation stops at the first failure: date order, the checkText code, a 10-character limit,
	 * empty reason, then a 500-character limit.
	 */
	private void leaveCommit(){
		mPendingBiz.dateDura = mLocation.getText().toString().trim();// 作为请假时间
		mPendingBiz.reason = mReason.getText().toString().trim();// 作为请假事由
		mPendingBiz.dateStart = mStartTime.getText().toString();// 作为请假时间（开始时间）
		mPendingBiz.dateEnd = mEndTime.getText().toString();// 作为请假时间（结束时间）
		// For example, mTranPosition 2 parses the third entry of mLeaveArrayData; Integer.parseInt
		// throws NumberFormatException if that entry is not an integer.
		mPendingBiz.applyType = Integer.parseInt(mLeaveArrayData[mTranPosition]);// 作为请假类型
		mPendingBiz.reason = mReason.getText().toString().trim();// 作为请假事由
		if (!Methods.dateCompare(mPendingBiz.dateStart, mPendingBiz.dateEnd)){
			showToast(R.string.later_starting, mContext);
			// The date-order failure leaves at once; every other branch ends the method on its
			// own.
			return;
		}else{
			// Codes 0 to 3 each map to a message (0 and 3 share one); any other code passes on to
			// the length check.
			int int_ret = StringUtil.checkText(mPendingBiz.dateDura);
			if(int_ret == 0){
				showToast(R.string.numerical_value, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(int_ret == 1){
				showToast(R.string.format_value, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(int_ret == 2){
				showToast(R.string.format_length_value, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(int_ret ==	3){
				showToast(R.string.numerical_value, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if(StringUtil.isRightLength(mPendingBiz.dateDura, 10) !=0){
				String str = String.format(getString(R.string.TEXT_SIZE),10); 
				showToast(str, mContext);
				mLocation.setFocusable(true);
				mLocation.requestFocus();
			}else if( mPendingBiz.reason == null || mPendingBiz.reason.trim().length() == 0 ){
				showToast(R.string.leave_reason, mContext);
			}else if(StringUtil.isRightLength(mPendingBiz.reason, 500) !=0){
				String str = String.format(getString(R.string.TEXT_SIZE),500); 
				openDialog(str, mContext);
				mReason.setFocusable(true);
				mReason.requestFocus();
			}else{
				//转发
				mEngine.setPendingBiz(mPendingBiz);
				Intent intent = new Intent(mContext, OAApplicationRegistryauthorityActivity.class);
				intent.putExtra("selected_index", mSelectId);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches both startActivityForResult calls; when the next screen returns
		// 1, this screen passes 1 back and closes too, so the caller sees the application as
		// finished.
		if(0 == requestCode && 1 == resultCode){
			this.setResult(1);
			this.finish();
		}
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder resultBuffer = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			resultBuffer.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mReason, resultBuffer.toString());
	}

	@Override
	public void onEnd(SpeechError error) {}

}
