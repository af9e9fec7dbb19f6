/*
 * Shows one colleague in a selectable list. The constructor inflates the row once and keeps its
 * head image, name, number and checkbox. updateView then copies an EmployeesInfo into those views
 * each time the row is reused. The head picture is chosen from the employee's state, which
 * combines gender and presence, and an unlisted state shows the unavailable-man picture.
 */
package com.talrolia.ezgc.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.EmployeesInfo;

@SuppressLint("ViewConstructor")
public class SearchChangeColleagueItem extends AsycImageBaseView{

	private Context mContext;
	private View mView;
	private ImageView mHead;
	private CheckBox mCheckBox;
	private TextView mNameText;
	private TextView mNumText;
	
	public SearchChangeColleagueItem(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.change_colleauge_item, null);
		mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);
		mNameText = (TextView) mView.findViewById(R.id.group_members_edit_name);
		mNumText = (TextView) mView.findViewById(R.id.group_members_edit_num);
		mCheckBox = (CheckBox) mView.findViewById(R.id.group_members_edit_check);
		// The inflated row fills the parent's width and wraps its height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mView,lp);
		setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	public void updateView(EmployeesInfo item){
		setHead(item.getState());
		mNameText.setText(item.getName());
		// The extension gets a leading dash, so 201 is displayed as -201.
		mNumText.setText("-" + item.getExtNumber());
		// The checkbox only mirrors the model's flag; this row writes no change back to the
		// EmployeesInfo.
		mCheckBox.setChecked(item.isCheck());
	}
	
	 private void setHead(EmployeesInfo.EmpState statu){
		switch(statu){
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
		default:
			mHead.setBackgroundResource(R.drawable.head_man_unavailable);
			break;
		}
	}
	
}
