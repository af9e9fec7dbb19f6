/*
 * Shows a counter with minus and plus buttons around an EditText, and tempCount is the one value
 * the buttons, the typed text and the public getters and setters share. The TextWatcher copies
 * every text change back into tempCount. Button clicks and setCount therefore write through
 * setText, and the watcher re-parses the same number. All three controls start disabled, and only
 * setIsEnable turns them on.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrolia.ezgc.R;

/**
 * 数量加减控件
 */
public class CustomCountLayout extends LinearLayout implements View.OnClickListener{

	private Button mReduce_btn;
	private Button mAdd_btn;
	private EditText mResult_et;
	private int tempCount = 0;
	
	public CustomCountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fmcg_custom_count, this);
		   mReduce_btn = (Button)   findViewById(R.id.fmcg_reduce_btn);  
		   mReduce_btn.setOnClickListener(this);
		   mReduce_btn.setEnabled(false);
		   mAdd_btn = (Button)   findViewById(R.id.fmcg_add_btn);  
		   mAdd_btn.setOnClickListener(this);
		   mAdd_btn.setEnabled(false);
		   mResult_et = (EditText)   findViewById(R.id.fmcg_result_et);  
		   mResult_et.setText(tempCount+"");
		   mResult_et.setEnabled(false);
		   mResult_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text sets the count to 0 without rewriting the field, so
				// the field can still show that text while getCount returns 0.
				try {
					tempCount = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					// 输入为空或非数字时按0处理
					tempCount = 0;
				}
			}
		});
	}
	

	/**
	 * Delegates with null attributes so code-created instances get the same inflation and wiring.
	 */
	public CustomCountLayout(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		if (v == mReduce_btn) { // 减按钮
	            // The minus button stops at 0: from 1 it goes to 0, and from 0 it stays 0.
	            if (tempCount > 0) {  
	                tempCount--;  
	            }  
	        } else if (v == mAdd_btn) { // 加按钮  
	            tempCount++;  
	        }
		mResult_et.setText(tempCount+"");
	}


	/**
	 * 设置是否可点击
	 * 
	 * @param enabled
	 */
	public void setIsEnable(boolean enabled) {
		mReduce_btn.setEnabled(enabled);
		mAdd_btn.setEnabled(enabled);
		mResult_et.setEnabled(enabled);
		
	}
	
	/**
	 * 获取Et对象
	 */
	public EditText getEditText(){
		return mResult_et;
		
	}
	
	/**
	 * 获取Count对象
	 */
	public int getCount(){
		return tempCount;
		
	}
	
	/**
	 * 设置Count Ui数字
	 * 
	 * @param count
	 */
	public void setCount(int count){
		this.tempCount = count;
		mResult_et.setText(tempCount+"");
		postInvalidate();  
	}
	
	
}
