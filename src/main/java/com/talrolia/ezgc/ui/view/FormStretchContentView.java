/*
 * Draws one child row of an expandable approval form. The row is either a name with a radio button
 * or checkbox, or, for person-part nodes, a plain name field. The NodeItem given at construction
 * decides the layout and stays fixed, and updateView later sets the text and checked state from a
 * NodeApplyChoice.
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
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;

public class FormStretchContentView extends LinearLayout {
	public final static int REQUESTCODE = 1;
	
	private Context mContext;
	private View mView;
	private TextView mText;
	private CheckBox mCheck;
	private NodeItem mNodeItem;	
			

	public FormStretchContentView(Context context, NodeApplyChoice data, NodeItem item) {
		super(context);
		mContext  = context;
		mNodeItem = item;
		
		// Only this branch finds a CheckBox; for person-part items mCheck stays null, so setCheck
		// may be called only on non-person rows.
		if (!item.isPersonPart()) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.include_form_stretch_content, null);
			mText = (TextView) mView.findViewById(R.id.text);
			mCheck = (CheckBox) mView.findViewById(R.id.checkbox);
		} else {
			mView = LayoutInflater.from(mContext).inflate(R.layout.include_form_stretch_anyperson, null);
			mText = (TextView) mView.findViewById(R.id.ask_content);
		}
			
		// The height is 47 density-independent units converted to pixels and truncated, so at
		// density 1.5 it is 70 px.
		addView(mView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (47 * Constants.SCREEN_DENSITY)));
	}
	
	public void updateView(NodeApplyChoice data, NodeItem parentData) {
		if (mNodeItem.isPersonPart()) {
			// Person rows show the name only when it is chosen; an unchecked choice clears the
			// text.
			if (data.isCheck) {
				mText.setText(data.employeeName);
			} else {
				mText.setText(null);
			}
		} else {
			mText.setText(data.employeeName);
			// Types 1 and 3 draw a radio button and type 2 a checkbox; any other type keeps the
			// previous drawable and checked state.
			switch (mNodeItem.conType) {
			case 1:
				mCheck.setButtonDrawable(R.drawable.btn_form_radio);
				mCheck.setChecked(data.isCheck);
				break;
			case 2:
				mCheck.setButtonDrawable(R.drawable.btn_form_checkbox);
				mCheck.setChecked(data.isCheck);
				break;
			case 3:
				mCheck.setButtonDrawable(R.drawable.btn_form_radio);
				mCheck.setChecked(data.isCheck);
			break;
			}
		}
	}
	
	public void setCheck(boolean isCheck) {
		mCheck.setChecked(isCheck);
	}
}
