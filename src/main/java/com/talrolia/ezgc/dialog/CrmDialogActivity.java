/*
 * Shows a bottom popup layout with buttons whose ids are btn_card, btn_photo and btn_cancel.
 * onCreate inflates the layout, then initView binds the buttons, then initData runs. Only the
 * cancel button gets a click handler, and it closes the activity.
 */
package com.talrolia.ezgc.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talrolia.ezgc.R;

public class CrmDialogActivity extends Activity {

	private Button mCrm_card; //名片扫描
	private Button mCrm_photo;//照片资料扫描
	private Button mCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_bottom_pup);
		initView();
		initData();
	}
	private void initView() {
		mCrm_card =(Button) findViewById(R.id.btn_card);
		mCrm_photo =(Button) findViewById(R.id.btn_photo);
		mCancel =(Button) findViewById(R.id.btn_cancel);
		//取消
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so this closing activity uses the push_up animation
				// pair instead of the default transition.
				overridePendingTransition(R.anim.push_up_out, R.anim.push_up_in);
			}
		});
	}
	
	private void initData() {
		
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
