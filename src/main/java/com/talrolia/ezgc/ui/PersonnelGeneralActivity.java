/*
 * Collects the free-text reason for a pending personnel request and passes it on to the next step
 * of the application. initView takes the PendingBiz from the engine's leave flows by the
 * "position" extra and wires the buttons. initData, which needs the title view, then picks the
 * title text. Pressing done stores the typed text in that PendingBiz, hands it back to the engine,
 * and opens OAApplicationRegistryauthorityActivity for a result; a result code of 1 closes this
 * screen too. Speech recognition results reach the reason box through the RecognizerDialogListener
 * callbacks.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.PendingBiz;

import java.util.ArrayList;

/**
 * 人事通用申请界面
 *
 */

public class PersonnelGeneralActivity extends BaseActivity implements RecognizerDialogListener{

	private Button mDone_btn; // 申请按钮
	private ImageView mRecordBtn;//声音
	private TextView mTitle_txt; // 标题
	private EditText mValue_ed; // 具体理由
	private PendingBiz mPendingBiz; // 待处理业务
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// initView must run first because initData writes to mTitle_txt, which initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() { 
		super.onResume();
		//根据界面风格相应调整界面
		setUI(mContext);
		// Only the done button is restyled: 0 gives white text on the default button, 1 black on
		// white, 2 white on blue; other values change nothing.
		switch(setUIType()){

		case 0:
			mDone_btn.setBackgroundResource(R.drawable.title_btn);
			mDone_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mDone_btn.setBackgroundResource(R.drawable.title_btn_white);
			mDone_btn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mDone_btn.setBackgroundResource(R.drawable.title_btn_blue);
			mDone_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){

		setContentView(R.layout.oa_personnel_detail);

		//获取从首页传来的要进入的流程
		mSelectId = getIntent().getIntExtra("selected_index", -1);
		//要处理的业务在列表中的位置
		int position = getIntent().getIntExtra("position", -1);
		// position defaults to -1 when the extra is missing and is used directly as the index into
		// getLeaveFlows.
		mPendingBiz = mEngine.getLeaveFlows().get(position);
		
		//下拉选中分类的按钮隐藏掉
		ImageButton mDown_btn = (ImageButton)findViewById(R.id.down_btn);
		mDown_btn.setVisibility(View.GONE);
        
		//申请
		mDone_btn = (Button)findViewById(R.id.attendance_btn);

		// 标题
		mTitle_txt = (TextView)findViewById(R.id.chat_name);

		View content_layout = findViewById(R.id.content_layout);
		mValue_ed = (EditText)content_layout.findViewById(R.id.value);

		//限制输入框的长度
		InputFilter[] f = new InputFilter[1];
		// Caps the reason at 500 characters, whether typed or pasted.
		f[0] = new InputFilter.LengthFilter(500);
		mValue_ed.setFilters(f);

		//返回页面
		Button back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back asks for confirmation through openDialog instead of finishing directly.
				openDialog(R.string.quitedit, mContext, true);
			}

		});

		// 流程名称
		TextView title_begin = (TextView)findViewById(R.id.reimbursement_title);
		title_begin.setText(mPendingBiz.processBaseName);
		
		// 设置按钮 - 申请
		mDone_btn.setVisibility(View.VISIBLE);
		// 设置显示 - 标题
		mTitle_txt.setVisibility(View.VISIBLE);
		// 设置显示 - 完成
		mDone_btn.setText(R.string.done);

		//申请按钮事件实现
		mDone_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 如果 内容为空,则判断失败
				if(mValue_ed.getText() == null || mValue_ed.getText().toString().length() == 0){
					showToast(R.string.report_content_can_not_be_empty, mContext);
					return;
				}
				
				// 如果判断成功,就把内容存下,并跳转到下一页面
				mPendingBiz.content = mValue_ed.getText().toString();
				// The text travels in the PendingBiz stored on the engine; the intent carries only
				// selected_index.
				mEngine.setPendingBiz(mPendingBiz);
				
               // 页面跳转
				Intent intent = new Intent(mContext, OAApplicationRegistryauthorityActivity.class);
				intent.putExtra("selected_index", mSelectId);
				startActivityForResult(intent, 0);
			}

		});
		
		//录音
		mRecordBtn=(ImageView)findViewById(R.id.record_btn);
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIatDialog(mValue_ed);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is checked regardless of requestCode; result code 1 from the next screen closes
		// this one as well.
		if(resultCode == 1){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// 加载申请类型数组
		String[] applyTitle = getResources().getStringArray(R.array.applyClass);
		// One specific selected id takes title 6 of applyClass; every other id, including the -1
		// default, takes title 4.
		if(mSelectId == 40001011){
			mTitle_txt.setText(applyTitle[6]);
		}else{
			mTitle_txt.setText(applyTitle[4]);
		}

	}

	@Override 
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLast) {
		// All recognizer pieces in this batch are joined in order and handed to
		// refreshEditAfterRecord once; isLast is not consulted.
		StringBuilder builder=new StringBuilder();
		for(RecognizerResult result:results){
			builder.append(result.text);
		}
		refreshEditAfterRecord(mValue_ed,builder.toString());
		
	}
	@Override
	public void onEnd(SpeechError arg0) {
	}
}
