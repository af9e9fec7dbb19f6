/*
 * Draws the header of one expandable approval-form group, choosing its layout and controls from
 * the conType and approval type passed at construction. conType 3 or approval types 2 to 4 get the
 * joint-sign checkbox layout, and every other approval type gets a title with an expand arrow.
 * updateView then sets the name, the checkbox look and state, and, depending on whether the group
 * is expanded, either the open or closed background or the arrow image.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;

import java.util.List;

public class FormStretchTitleView extends LinearLayout {
	private Context mContext;
	private View mView;
	private TextView mText;
	private ImageView mImg;
	private CheckBox mCheckBox;
	private int mConType;//3 联合签收
	private int mType;//审批方式
	

	public FormStretchTitleView(Context context, int conType, int type) {
		super(context);
		mContext = context;
		mType = type;
		mConType = conType;
		// mCheckBox exists only with the joint-sign layout and mImg only with the title layout.
		if(mConType == 3){
			mView = LayoutInflater.from(mContext).inflate(R.layout.jointlysign_item, null);
			mText = (TextView) mView.findViewById(R.id.text);
			mCheckBox = (CheckBox) mView.findViewById(R.id.instruction_checkbox);
		}else{
			switch (type) {
				case 2:
				case 3:
				case 4:
					mView = LayoutInflater.from(mContext).inflate(R.layout.jointlysign_item, null);
					mText = (TextView) mView.findViewById(R.id.text);
					mCheckBox = (CheckBox) mView.findViewById(R.id.instruction_checkbox);
					break;
				default:
					mView = LayoutInflater.from(mContext).inflate(R.layout.include_form_stretch_title, null);
					mText = (TextView) mView.findViewById(R.id.text);
					mImg = (ImageView) mView.findViewById(R.id.instruction);
					break;
			}
		}
		addView(mView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (47 * Constants.SCREEN_DENSITY)));
	}

	public void updateView(List<NodeApplyChoice> childData, NodeItem data, boolean isExpanded) {
		mText.setText(data.name);
		if(data.getConType() == 3){//联合签收
			// Drawable 0 removes the checkbox graphic, leaving the checked state without a visible
			// box.
			mCheckBox.setButtonDrawable(0);
			mCheckBox.setChecked(data.isCheck);
			setBackgroundResource(R.drawable.bg_form_stretch_title_close);
		}else{
			switch (mType) {
				case 2:
					mCheckBox.setButtonDrawable(R.drawable.btn_form_checkbox);
					mCheckBox.setChecked(data.isCheck);
					break;
				case 3:
					mCheckBox.setButtonDrawable(R.drawable.btn_form_check_unselect);
					mCheckBox.setChecked(data.isCheck);
					break;
				case 4:
					mCheckBox.setButtonDrawable(0);
					mCheckBox.setChecked(data.isCheck);
					break;
			}
			// Checkbox groups show the open background only when expanded and holding users; an
			// expanded group with an empty user list still looks closed.
			if (mType != 1) {
				if (isExpanded) {
					if(!data.isUserEmpty()){
						setBackgroundResource(R.drawable.bg_form_stretch_title_open);
					}else{
						setBackgroundResource(R.drawable.bg_form_stretch_title_close);
					}
				} else {
					setBackgroundResource(R.drawable.bg_form_stretch_title_close);
				}
			} else {
				// Type 1 never changes the background; only the arrow flips between shrink and
				// expand.
				if (isExpanded) {
					mImg.setImageResource(R.drawable.btn_more_shrink);
				} else {
					mImg.setImageResource(R.drawable.btn_more_expand);
				}
			}
		}
	}

}
