/*
 * Group header for the voice list: it reuses jointlysign_item with its checkbox hidden and shows
 * the group text on a cleared background.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;

public class NoticeFeedbackTitleView extends LinearLayout{
	private  Context mContext;	
	private  View mView;
	private CheckBox mCheckBox;
	private TextView mText;
	public NoticeFeedbackTitleView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.jointlysign_item,
				null);
		mCheckBox = (CheckBox) mView.findViewById(R.id.instruction_checkbox);
		mCheckBox.setVisibility(View.GONE);
		mText = (TextView) mView.findViewById(R.id.text);
		addView(mView);
	}
	public void updateView(String parent, boolean isExpanded){
		mText.setText(parent);
		// Clearing the background on each update drops any drawable the row had before.
		setBackgroundDrawable(null);
	}
}
