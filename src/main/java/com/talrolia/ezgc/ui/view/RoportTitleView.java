/*
 * Group header for the report voice list: jointlysign_item with its checkbox hidden, fixed at 47
 * density-independent units tall, and given a light gray background on each update.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public class RoportTitleView extends LinearLayout{
	private  Context mContext;	
	private  View mView;
	private CheckBox mCheckBox;
	private TextView mText;
	public RoportTitleView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.jointlysign_item,
				null);
		mCheckBox = (CheckBox) mView.findViewById(R.id.instruction_checkbox);
		mCheckBox.setVisibility(View.GONE);
		
		mText = (TextView) mView.findViewById(R.id.text);
		// At SCREEN_DENSITY 1.5 the height is 70 pixels, since the int cast truncates the product
		// 70.5.
		addView(mView, new LayoutParams(LayoutParams.FILL_PARENT, (int)(47*Constants.SCREEN_DENSITY)));
	}
	public void updateView(String parent, boolean isExpanded){
		mText.setText(parent);
		setBackgroundResource(R.color.lightgray);
	}
}
