/*
 * One selectable row in a conference member search list that can show an employee, a client or a
 * phone contact. The caller picks the kind by calling updateEmloyeeItemView, updateClientView or
 * updateContactView with the matching object. Each binder fills the name and second text line and
 * draws the checkbox from isSelect, which getCheckBox then returns. Only the client binder makes
 * the photo clickable, opening ClientInfoDetailsActivity for that client. Binding one kind does
 * not clear objects stored by an earlier binding of another kind, so the getters return whatever
 * was last bound of each.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.talrolia.ezgc.ui.ClientInfoDetailsActivity;

public class ConferenceSearchItemView extends AsycImageBaseView {

	private Context mContext;
	private View mView;
	private TextView mNameText;
	private TextView mNumText;
	private TextView mPositionText;
	private ImageView checkBoxImg;
	private ClientInfo mClientInfo;
	private DialInfo mDialInfo;
	private boolean isSelected;

	private ImageView mHead;

	public ConferenceSearchItemView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.conference_selected_member_item, null);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		// The default resource is set before any load so a row without a photo falls back to
		// head_common.
		mPhotoView.mDefaultResId = R.drawable.head_common;
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		mNameText = (TextView) mView.findViewById(R.id.child_name);
		mNumText = (TextView) mView.findViewById(R.id.list_num);
		mPositionText = (TextView) mView.findViewById(R.id.child_position);
		checkBoxImg = (ImageView) mView.findViewById(R.id.select_btn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		addView(mView, params);
		this.setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	/**
	 * data must be an EmployeesInfo, or the cast throws ClassCastException; isSelect is only
	 * displayed and stored, never toggled here.
	 */
	public void updateEmloyeeItemView(Object data, boolean isSelect) {

		mEmployeesInfo = (EmployeesInfo) data;

		mNameText.setText(mEmployeesInfo.getName());
		mNumText.setText(mEmployeesInfo.getExtNumber());

		// Both an empty position and "0" count as no position and blank the line.
		if ("".equals(mEmployeesInfo.getPosition())
				|| "0".equals(mEmployeesInfo.getPosition())) {
			mPositionText.setText("");
		} else {
			mPositionText.setText(mEmployeesInfo.getPosition());
		}

		// Photo mode -1 is set before loadPhoto() so the load runs in that mode.
		mPhotoView.setModeType(-1);
		loadPhoto();

		isSelected = isSelect;

		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
			System.out.println();
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
	}

	public EmployeesInfo getEmloyeesInfo() {
		return mEmployeesInfo;
	}

	/**
	 * mClientInfo is read at click time, so the details screen opens for the client bound most
	 * recently, passing its id under the extra "id".
	 */
	View.OnClickListener viewClientInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			System.out.println("我要看客户明细");
			Intent intent = new Intent(mContext, ClientInfoDetailsActivity.class);
			intent.putExtra("id", mClientInfo.getId());
			mContext.startActivity(intent);
		}
	};

	/**
	 * The client default head is set as background before binding, and this is the only binder
	 * that attaches viewClientInfoClick to the photo.
	 */
	public void updateClientView(Object data, boolean isSelect) {
		mPhotoView.setBackgroundResource(R.drawable.dial_default_client_head);
		mClientInfo = (ClientInfo) data;
		mNameText.setText(mClientInfo.getName());
		// The second line shows getCusName() here rather than a phone number.
		mNumText.setText(mClientInfo.getCusName());
		Log.v("tag", "cus:" + mClientInfo.getCusName());
		isSelected = isSelect;

		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
		
		mPhotoView.setOnClickListener(viewClientInfoClick);
	}

	/**
	 * data must be a DialInfo; the second line shows its main number, and no click listener is
	 * attached.
	 */
	public void updateContactView(Object data, boolean isSelect) {
		mPhotoView.setBackgroundResource(R.drawable.dial_default_client_head);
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
