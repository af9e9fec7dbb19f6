/*
 * Builds one selectable colleague row: the constructor inflates the row layout once and caches its
 * head image, name, extension number and check box, and updateView then fills those cached views
 * from an EmployeesInfo. The head picture is chosen from the employee's presence state by setHead.
 * The check box mirrors the info's check flag, so callers that toggle it through getCheckBox
 * should keep the info in step for later rebinds.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.EmployeesInfo;

public class ChangeColleagueItemView extends RelativeLayout {
	
	private Context mContext;
	private View mView;
	private ImageView mHead;
	private TextView mNameText;
	private TextView mNumText;
	private CheckBox mCheckBox;
	
	public ChangeColleagueItemView(Context context) {
		super(context);
		mContext = context;
		// Inflated without a parent so the row can be attached below with its own width and height
		// rules.
		mView = LayoutInflater.from(mContext).inflate(R.layout.change_colleauge_item, null);
		mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);
		mNameText = (TextView) mView.findViewById(R.id.group_members_edit_name);
		mNumText = (TextView) mView.findViewById(R.id.group_members_edit_num);
		mCheckBox = (CheckBox) mView.findViewById(R.id.group_members_edit_check);
		addView(mView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.common_list_img_bg2);
	}
	
	

	public void updateView(EmployeesInfo info) {
		setHead(info.getState());
		mNameText.setText(info.getName());
		// The extension is shown after a dash, so 8012 displays as "-8012".
		mNumText.setText("-" + info.getExtNumber());
		mCheckBox.setChecked(info.isCheck());
	}
	
	private void setHead(EmployeesInfo.EmpState state){
		switch (state) {
		case manAvailable:
			mHead.setBackgroundResource(R.drawable.head_man_available);
			break;
		case manAway:
			mHead.setBackgroundResource(R.drawable.head_man_away);
			break;
		case manDnd:
			mHead.setBackgroundResource(R.drawable.head_man_dnd);
			break;
		case manUnavailable:
			mHead.setBackgroundResource(R.drawable.head_man_unavailable);
			break;
		case womanAvailable:
			mHead.setBackgroundResource(R.drawable.head_woman_available);
			break;
		case womanAway:
			mHead.setBackgroundResource(R.drawable.head_woman_away);
			break;
		case womanDnd:
			mHead.setBackgroundResource(R.drawable.head_woman_dnd);
			break;
		case womanUnavailable:
			mHead.setBackgroundResource(R.drawable.head_woman_unavailable);
			break;
		// Any state not listed above falls back to the male unavailable picture.
		default:
			mHead.setBackgroundResource(R.drawable.head_man_unavailable);
		}
	}
	
	public CheckBox getCheckBox(){
		return mCheckBox;
	}
}
