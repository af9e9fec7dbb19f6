/*
 * Shows one colleague row in the dial colleague list, with name, extension, position and an avatar
 * whose tap opens the colleague's detail screen. The constructor inflates
 * colleague_child_item_view and marks the photo view as a dial photo before any data arrives.
 * updateEmloyeeItemView binds an EmployeesInfo and then calls loadDial. The click handler casts
 * the context to DialColleagueActivity, so the view is meant to live in that activity.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.DialColleagueActivity;
import com.talrolia.ezgc.ui.DialUserDetailsActivity;

public class DialColleagueColleangueView extends AsycImageBaseView {

	private View mView;
	private Context mContext;
	private ImageView mHead;
	private TextView mNameText;
	private TextView mNumText;
	private TextView mPositionText;
	private TextView mCompanyText;
	private ClientInfo mClientInfo;

	public DialColleagueColleangueView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_child_item_view, null);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		mPhotoView.mDefaultResId = R.drawable.head_common;
		// isDial is set to 1 once here, before loadDial is ever called.
		mPhotoView.isDial = 1;
		mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		mNameText = (TextView) mView.findViewById(R.id.child_name);
		mNumText = (TextView) mView.findViewById(R.id.child_num);
		mPositionText = (TextView) mView.findViewById(R.id.child_position);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row takes full width and its height
		// comes from content.
		addView(mView, new RelativeLayout.LayoutParams(-1, -2));
		setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	public void updateEmloyeeItemView(Object info) {
		mEmployeesInfo = (EmployeesInfo) info;
		mNameText.setText(mEmployeesInfo.getName());
		mNumText.setText(mEmployeesInfo.getExtNumber());

		// The listener reads mEmployeesInfo when clicked, so it opens the employee bound most
		// recently; the details screen gets the extension and opens with editing off.
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				Mofang.onEvent(((DialColleagueActivity) mContext),
						"photo(1-4-2)");
				intent = new Intent(mContext, DialUserDetailsActivity.class);
				intent.putExtra("user_info_ext", mEmployeesInfo.getExtNumber());
				intent.putExtra("edit_user_info_flag", false);
				mContext.startActivity(intent);
			}
		});
		// Positions that are empty or "0" show as blank; a null position passes both checks and is
		// handed to setText unchanged.
		if (!"".equals(mEmployeesInfo.getPosition())
				&& !"0".equals(mEmployeesInfo.getPosition())) {
			mPositionText.setText(mEmployeesInfo.getPosition());
		} else {
			mPositionText.setText("");
		}
		loadDial();
	}

	/*---------------------------------getter and setter-----------------------------------*/
	public EmployeesInfo getEmloyeesInfo() {
		return mEmployeesInfo;
	}

}
