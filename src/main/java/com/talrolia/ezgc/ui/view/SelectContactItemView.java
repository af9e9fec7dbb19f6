/*
 * Builds one row of a contact picker that shows either a client or a dialled contact. The row has
 * a first-letter header, a title, a secondary line and a check image. The caller picks
 * updateClientView or updateContactView for each row and passes in the selection state, which the
 * row keeps only so getCheckBox can report it. Only client rows attach a click on the head photo,
 * and that click opens the client details screen with the client's id.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.ClientInfoDetailsActivity;

public class SelectContactItemView extends LinearLayout {

	private Context mContext;
	private TextView mFirstHintText;
	private TextView mCompanyText;
	private TextView mTitleText;
	private ImageView mHeadImage;
	private View mView;
	private ClientInfo mClientInfo;
	private DialInfo mDialInfo;
	/**
	 * Set only from the isSelect argument of the update methods; nothing in the row flips it.
	 */
	private boolean isSelected;

	public SelectContactItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	private void initialize() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.conference_contact_item, null);
		mFirstHintText = (TextView) mView.findViewById(R.id.text_first_char_hint);
		mTitleText = (TextView) mView.findViewById(R.id.list_title);
		mCompanyText = (TextView) mView.findViewById(R.id.list_note);
		mHeadImage = (ImageView) mView.findViewById(R.id.photo_img);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mView.setBackgroundResource(R.drawable.common_list_img_bg2);
		addView(mView, lp);
	}

	
	public void updateClientView(ClientInfo client, int position,
			boolean isSelect) {
		mClientInfo = client;
		mFirstHintText.setText(client.getFirstLetter());
		// The code is appended only when it is non-empty. Name Li with code 42 shows Li-42, and an
		// empty or null code shows just Li.
		if (client.getClientCode() != null && client.getClientCode().length() >= 1) {
			mTitleText.setText(client.getName() + "-"
					+ client.getClientCode());
		} else {
			mTitleText.setText(client.getName());
		}
		mCompanyText.setText(client.getCusName());
		ImageView checkBoxImg = (ImageView) mView.findViewById(R.id.select_btn);
		isSelected = isSelect;
		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
		mHeadImage.setOnClickListener(viewClientInfoClick);
	}

	public void updateContactView(DialInfo dialInfo, int position,
			boolean isSelect) {
		mDialInfo = dialInfo;
		mFirstHintText.setText(dialInfo.getFirstLetter());
		mTitleText.setText(dialInfo.getName());
		// Contact rows show the main number in the secondary line and attach no head-photo click.
		mCompanyText.setText(dialInfo.getMainNumber());
		ImageView checkBoxImg = (ImageView) mView.findViewById(R.id.select_btn);
		isSelected = isSelect;
		if (isSelected) {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_on);
		} else {
			checkBoxImg.setImageResource(R.drawable.conference_checkbox_lose);
		}
	}

	/**
	 * The caller decides per row whether the header letter shows; neither update method changes
	 * its visibility.
	 */
	public void showLetter() {
		mFirstHintText.setVisibility(View.VISIBLE);
	}

	public void hideLetter() {
		mFirstHintText.setVisibility(View.GONE);
	}

	public ClientInfo getClientInfo() {
		return mClientInfo;
	}

	public DialInfo getDialInfo() {
		return mDialInfo;
	}

	public boolean getCheckBox() {
		return isSelected;
	}

	OnClickListener viewClientInfoClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("我要看客户明细");
			Intent intent = new Intent(mContext,
					ClientInfoDetailsActivity.class);
			// Passes the id under the key id, taken from the client stored by the last
			// updateClientView.
			intent.putExtra("id", mClientInfo.getId());
			mContext.startActivity(intent);
		}
	};
}
