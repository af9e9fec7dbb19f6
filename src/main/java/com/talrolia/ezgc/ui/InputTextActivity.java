/*
 * Shows a single text field whose title, initial text, maximum length and purpose come from the
 * starting intent's extras. The "common_input_id" extra, held in inputId, decides what the
 * complete button does. Some ids hand the text straight back through setResult and finish. Two ids
 * save it on a background AsyncTask through mEngine and finish only when the reply is "1". onPause
 * cancels any running save task, and a custom InputFilter enforces the length limit with
 * StringUtil.getCharacterLength instead of plain character counts.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.SpecialCharacterEnum;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * 输入文字的Activity
 */
public class InputTextActivity extends BaseActivity {

	private static final String TAG = InputTextActivity.class.getSimpleName();
	/**
	 * 标题的TextView
	 */
	private TextView titleTextView;

	/**
	 * 输入框
	 */
	private EditText inputContentEditText;

	/**
	 * 输入类型的ID
	 */
	private int inputId;

	/**
	 * 完成按钮
	 */
	private Button completeBtn;

	/**
	 * 取消按钮
	 */
	private Button cancelBtn;

	/**
	 * Holds this activity itself, so anonymous listeners and the inner task classes can pass it
	 * where a Context is needed.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.single_input_text);
		initView();
		initData();
	}


    @Override
    protected void onResume() {
        super.onResume();
        setUI(mContext);
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.add_group_head);
        // The three known values each apply a header, button and text-colour set; any other value
        // keeps the layout's own drawables.
        switch (setUIType()) {
        case 0:
            titleRl.setBackgroundResource(R.drawable.top);
            cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
            cancelBtn.setTextColor(getResources().getColor(R.color.white));
            titleTextView.setTextColor(getResources().getColor(R.color.white));
            completeBtn.setBackgroundResource(R.drawable.title_btn);
            completeBtn.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
            titleRl.setBackgroundResource(R.drawable.top_white);
            cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
            cancelBtn.setTextColor(getResources().getColor(R.color.black));
            titleTextView.setTextColor(getResources().getColor(R.color.black));
            completeBtn.setBackgroundResource(R.drawable.title_btn_white);
            completeBtn.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            titleRl.setBackgroundResource(R.drawable.top_blue);
            cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
            cancelBtn.setTextColor(getResources().getColor(R.color.white));
            titleTextView.setTextColor(getResources().getColor(R.color.white));
            completeBtn.setBackgroundResource(R.drawable.title_btn_blue);
            completeBtn.setTextColor(getResources().getColor(R.color.white));
            break;
        default:
            break;
        }
    }
    
	@Override
	protected void onPause() {
		// Cancelling with interruption here means onCancelled runs instead of onPostExecute, so a
		// save that is still running cannot finish the activity after it has been paused.
		cancelTask();
		hideSoftKeyWord(inputContentEditText);
		super.onPause();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title);
		inputContentEditText = (EditText) findViewById(R.id.input_content);
		completeBtn = (Button) findViewById(R.id.add_group_complete);
		completeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids at positions 0 to 2 return the raw text with result code 1; the class set on
				// the intent does not route it, because the result always goes to whichever
				// activity started this one.
				if(inputId == Constants.COMMON_INPUT_ID_LIST[0] || inputId == Constants.COMMON_INPUT_ID_LIST[1] || inputId == Constants.COMMON_INPUT_ID_LIST[2]){
					//创建群的标题，内容
					Intent intent = new Intent(mContext,AddGroupActivity.class);
					intent.putExtra("common_input_id", inputId);
					intent.putExtra("common_input_content", inputContentEditText.getText().toString());
					setResult(1, intent);
					finish();
				}
				if(inputId == Constants.COMMON_INPUT_ID_LIST[3]) {
					// Repeated taps while a save is still in progress are ignored, so only one
					// request is sent at a time.
					if (isRunning(mSavePersonalSignTask)) {
			            return;
			        }
			        mSavePersonalSignTask = new SavePersonalSignTask();
			        mSavePersonalSignTask.execute();
				}
				// This starts a separate if/else-if chain, so its branches are checked after the
				// earlier ifs whatever they matched.
				if(inputId == Constants.COMMON_INPUT_ID_LIST[4]){
					if(!isRunning(mSaveBiographyTask)){
						mSaveBiographyTask = new SaveBiographyTask();
						mSaveBiographyTask.execute();
					}
				}else if (inputId == Constants.COMMON_INPUT_ID_LIST[5]) {
					Intent intent = new Intent();
					intent.putExtra("common_input_content", inputContentEditText.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}else if(inputId == Constants.COMMON_INPUT_ID_LIST[6]){
					Intent intent = new Intent(mContext, ApplyAfterSaleActivity.class);
					intent.putExtra("common_input_content", inputContentEditText.getText().toString());
					setResult(1, intent);
					finish();
				}
			}
		});
		cancelBtn = (Button) findViewById(R.id.add_group_return);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Missing extras default to -1 for both id and length, so no id branch in the click
		// handler needs to match.
		inputId = getIntent().getIntExtra("common_input_id", -1);
		int length = getIntent().getIntExtra("common_input_length", -1);
		String title = getIntent().getStringExtra("common_input_name");
		String content = getIntent().getStringExtra("common_input_content");
		titleTextView.setText(title);
		Log.v("tag","content:"+content);
		int inputMaxLine = 10;
		int inputLine = 10;
		// 每行约34个字符
		if(length / 34 > inputMaxLine){
			inputMaxLine = length / 34 + 1;
		}
		// Only densities 120, 160 and 240 change the visible line count, to 10, 12 or 23; any
		// other density keeps 10.
		if(Constants.SCREEN_DENSITYDPI == 120){
			inputLine = 10;
		}
		if(Constants.SCREEN_DENSITYDPI == 160){
			inputLine = 12;
		}
		if(Constants.SCREEN_DENSITYDPI == 240){
			inputLine = 23;
		}
		// The filter is installed before setText below, so the initial content also passes through
		// it. The error text is the max_input string with the numeric limit appended.
		lengthFilter(mContext, inputContentEditText, length, new StringBuilder(getResources().getString(R.string.max_input)).append(length).toString());
		inputContentEditText.setMaxLines(inputMaxLine);
		inputContentEditText.setLines(inputLine);
		inputContentEditText.setText(content);
	}

	/**
	 * 限制输入框中字符长度
	 * @param context
	 * @param editText
	 * @param max_length
	 * @param err_msg
	 */
	private void lengthFilter(final Context context, EditText editText, final int max_length, final String err_msg) {
		//过滤器

		InputFilter[] filters = { new InputFilter.LengthFilter(max_length){

			// This replaces LengthFilter's own truncation. The new length is the kept text outside
			// [dstart, dend) plus the inserted source. If that exceeds max_length, the whole
			// insertion is rejected rather than cut: with max 20, 18 kept and a 3-character paste,
			// 21 > 20 means nothing is inserted.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				//dest 输入框中原来的内容
				int destlen = StringUtil.getCharacterLength(dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString());
				//source输入的字符
				int inputlen = StringUtil.getCharacterLength(source.toString());
				//限定输入字节的长度
				if (destlen + inputlen > max_length) {
					showToast(err_msg, context);
					source = "";
				}
				return source;
			}
		}};

		//绑定过滤器
		editText.setFilters(filters);
	}

	/**
	 * 保存备忘录
	 */
	private SaveBiographyTask mSaveBiographyTask;
	/**
	 * Saves the text through mEngine.saveBiography and, on a "1" reply, stores it locally as the
	 * user's remark before finishing with result code 1.
	 */
	public class SaveBiographyTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Raw reply from the engine; only the string "1" counts as success, and null or any other
		 * value shows the failure toast.
		 */
		private String saveRemarkFlag;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the field lets the next tap create a fresh task, because an AsyncTask
			// instance can only be executed once.
			mSaveBiographyTask = null;
		}
		@Override
		protected Void doInBackground(Void... params) {
			String inputValue = inputContentEditText.getText().toString();
	        // Angle brackets are replaced with codes from SpecialCharacterEnum before sending.
	        // Only the outgoing value is changed, and onPostExecute stores the unreplaced text
	        // locally.
	        if (inputValue.indexOf("<") >= 0) {
	            inputValue = inputValue.replace("<", SpecialCharacterEnum.SC_XIOYUHAO_LESS.getCode());
	        }
	        if (inputValue.indexOf(">") >= 0) {
	        	inputValue = inputValue.replace(">", SpecialCharacterEnum.SC_DAYUHAO_MORE.getCode());
	        }
			saveRemarkFlag = (mEngine.saveBiography(Constants.COMPANY_NUMBER, Constants.USER_NAME_VALUE, inputValue));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			// When checkLoginState() returns false, the reply is not examined at all; only the
			// progress dialog is closed.
			if(checkLoginState()){
	        	if(saveRemarkFlag != null && "1".equals(saveRemarkFlag)){
	        		Log.i(TAG, "SaveBiographyTask success...");
	        		TalkEngine.getInstance(mContext).getUser().setRemark(inputContentEditText.getText().toString());
	        		
					Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
	        		setResult(1, intent);
					finish();
	        	}else{
		    		Log.i(TAG, "SaveBiographyTask fail...");
	        		showToast(R.string.save_employee_fail, mContext);
	        	}
			}
		}
	}
	
	/**
	 * 保存个性签名
	 */
	private SavePersonalSignTask mSavePersonalSignTask;
	/**
	 * Works the same way as SaveBiographyTask, but sends the text unchanged with the current
	 * user's id and, on success, stores it as the user's note.
	 */
	public class SavePersonalSignTask extends AsyncTask<Void, Void, Void>{
		private String mSaveSignFlag;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mSavePersonalSignTask = null;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Unlike the biography save, this call identifies the user by TalkEngine's current
			// user id rather than Constants.USER_NAME_VALUE.
			mSaveSignFlag = (mEngine.savePersonalSign(Constants.COMPANY_NUMBER, TalkEngine.getInstance(mContext).getUser().getUserId(), inputContentEditText.getText().toString()));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			closeProgressDialog();
			if(checkLoginState()){
	        	if(mSaveSignFlag != null && "1".equals(mSaveSignFlag)){
	        		Log.i(TAG, "SavePersonalSignTask success...");
	        		TalkEngine.getInstance(mContext).getUser().setNote(inputContentEditText.getText().toString());
	        		
					Intent intent = new Intent(mContext, UserInfoDetailActivity.class);
	        		setResult(1, intent);
					finish();
	        	}else{
		    		Log.i(TAG, "SavePersonalSignTask fail...");
	        		showToast(R.string.save_employee_fail, mContext);
	        	}
			}
		}
	}
	
	/**
	 * 取消正在运行的保存任务
	 */
	public void cancelTask(){
		// Only tasks whose status is RUNNING are cancelled; a pending or finished task and its
		// reference are left as they are.
		if(mSaveBiographyTask != null && mSaveBiographyTask.getStatus() == AsyncTask.Status.RUNNING){
			mSaveBiographyTask.cancel(true);
			mSaveBiographyTask = null;
		}
		if(mSavePersonalSignTask != null && mSavePersonalSignTask.getStatus() == AsyncTask.Status.RUNNING){
			mSavePersonalSignTask.cancel(true);
			mSavePersonalSignTask = null;
		}
	}
}
