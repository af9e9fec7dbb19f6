/*
 * Shows one checkable conference member row, mainly for a MeetingMember. It also offers client and
 * contact binders that take the checkbox state from the caller. It inflates the same
 * conference_selected_member_item layout as the search row. The member binder differs in two ways:
 * it ignores null data, and it draws the checkbox from the member's own isChecked field.
 * getCheckBox reports only the last isSelect passed to a binder.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.MeetingMember;

public class ConferenceSelectedMemberView extends AsycImageBaseView {

	private Context mContext;
	private View mView;
	private TextView mNameText;
	private TextView mNumText;
	private ImageView checkBoxImg;
	private ClientInfo mClientInfo;
	private DialInfo mDialInfo;
	private boolean isSelected;

	private ImageView mHead;

	public ConferenceSelectedMemberView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.conference_selected_member_item, null);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		// The default resource is set before any load so members without a photo fall back to
		// head_common.
		mPhotoView.mDefaultResId = R.drawable.head_common;
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		mNameText = (TextView) mView.findViewById(R.id.child_name);
		mNumText = (TextView) mView.findViewById(R.id.list_num);
		checkBoxImg = (ImageView) mView.findViewById(R.id.select_btn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mView, params);
		this.setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	public void updateEmloyeeItemView(Object data, boolean isSelect) {
		mMeetingMember = (MeetingMember) data;
		// A null member leaves the row showing whatever was bound before.
		if (mMeetingMember != null) {
			mNameText.setText(mMeetingMember.name);
			// Member types 2 and 3 show mainNumber, and every other type shows memberId; e.g. type
			// 1 with memberId 8001 shows "8001". Adding "" turns the value into text.
			if (mMeetingMember.memberType == 2
					|| mMeetingMember.memberType == 3) {
				mNumText.setText(mMeetingMember.mainNumber + "");
			} else {
				mNumText.setText(mMeetingMember.memberId + "");
			}
			// Mode -1 and tag 2 are set first so loadMeeting() runs with that state.
			mPhotoView
					.setModeType(-1);
			tag = 2;
			loadMeeting();
			// isSelected follows the isSelect argument while the checkbox image follows isChecked
			// == 1, so getCheckBox and the drawn state can differ.
			isSelected = isSelect;
			if (mMeetingMember.isChecked == 1) {
				checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
				System.out.println();
			} else {
				checkBoxImg
						.setImageResource(R.drawable.conference_checkbox_lose);
			}
		}
	}

	public EmployeesInfo getEmloyeesInfo() {
		return mEmployeesInfo;
	}

	/**
	 * data must be a ClientInfo; unlike the search row, no photo background or click listener is
	 * set.
	 */
	public void updateClientView(Object data, boolean isSelect) {
		mClientInfo = (ClientInfo) data;
		mNameText.setText(mClientInfo.getName());
		mNumText.setText(mClientInfo.getCusName());

		isSelected = isSelect;
		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
	}

	/**
	 * data must be a DialInfo; the second line shows its main number.
	 */
	public void updateContactView(Object data, boolean isSelect) {
		mDialInfo = (DialInfo) data;
		mNameText.setText(mDialInfo.getName());
		mNumText.setText(mDialInfo.getMainNumber());

		isSelected = isSelect;
		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
	}

	public boolean getCheckBox() {
		return isSelected;
	}

	public ClientInfo getClientInfo() {
		return mClientInfo;
	}

	public DialInfo getDialInfo() {
		return mDialInfo;
	}

	/**
	 * Maps each of the eight EmpState values to its head drawable, and any other value gets the
	 * male unavailable image.
	 */
	private void setHead(EmployeesInfo.EmpState state) {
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
		default:
			mHead.setBackgroundResource(R.drawable.head_man_unavailable);
		}
	}

}
