/*
 * Renders one row of a letter-indexed dial list: a first-letter header, a photo, a name and two
 * detail lines filled from a DialInfo. updateView must run before any tap on the photo, because
 * the photo's click listener reads the stored mInfo and opens a client or contact detail screen
 * depending on its type. showLetter and hideLetter let the owning list show the letter header only
 * where a new letter group begins.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.ClientInfoActivity;
import com.talrolia.ezgc.ui.ClientListActivity;
import com.talrolia.ezgc.ui.ContactInfoActivity;
import com.talrolia.ezgc.ui.ContactListActivity;

public class DialLetterItemView extends LinearLayout {

	private Context mContext;
	private View mView;
	
	private TextView mFirstHintText;
	
	private ImageView mPhoto;
	
	private TextView mName;
	private TextView mNumber;
	private TextView mCompany;
	private DialInfo mInfo;
	
	public DialLetterItemView(Context context) {
		super(context);
		mContext = context;
		
		initialize();
	}

	private void initialize() {
		// Inflated without a parent so the row can then be added with its own full-width,
		// wrap-height params.
		mView = LayoutInflater.from(mContext).inflate(R.layout.dial_letter_item_view, null);
		mFirstHintText = (TextView) mView.findViewById(R.id.text_first_char_hint);
		mPhoto = (ImageView) mView.findViewById(R.id.photo);
		mName = (TextView) mView.findViewById(R.id.name);
		mNumber = (TextView) mView.findViewById(R.id.number);
		mCompany = (TextView) mView.findViewById(R.id.company);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, lp);
	}
	
	public void updateView(DialInfo info) {
		mInfo = info;
		// The header shows the letter upper-cased whether or not it is visible, so "w" is shown as
		// "W".
		mFirstHintText.setText(info.getFirstLetter().toUpperCase());
		// Only types 3 and 6 fill the name, detail and photo fields; any other type leaves the
		// values from the previous bind in place.
		switch (info.getType()) {
		case 3:
			// A missing or empty client code shows the bare name; otherwise the code follows a
			// dash, so name "Name" with code "C01" shows "Name-C01".
			if (info.getClinent_code() == null || info.getClinent_code().length() < 1) {
				mName.setText(info.getName());				
			} else {
				mName.setText(info.getName() + "-" + info.getClinent_code());			
			}
			mNumber.setText(info.getCursName());
			mPhoto.setImageResource(R.drawable.dial_default_client_head);
			break;
		case 6:
			mNumber.setText(info.getMainNumber());
			mCompany.setText(info.getMainNumber());
			mName.setText(info.getName());
			if (info.getAvatar() != null) {
				// Avatar bytes that fail to decode fall back to the same default head image as a
				// missing avatar.
				Bitmap bitmap = BitmapFactory.decodeByteArray(info.getAvatar(), 0, info.getAvatar().length);
				if (bitmap != null) {
					mPhoto.setImageBitmap(bitmap);
				} else {
					mPhoto.setImageResource(R.drawable.dial_default_client_head);
				}
			} else {
				mPhoto.setImageResource(R.drawable.dial_default_client_head);
			}
			break;
		}
		
		// A new listener is attached on every bind, and it reads mInfo only when tapped, so it
		// acts on the latest bound item. Before logging the event, the context is cast to the list
		// activity that matches the type.
		mPhoto.setOnClickListener(new OnClickListener() {
			long clickId = -1L;
			Intent intent;
			@Override
			public void onClick(View v) {
				switch (mInfo.getType()) {
				case 3:
					Mofang.onEvent((ClientListActivity) mContext, "photo(1-4-3)");
					clickId = mInfo.getId();
					 intent = new Intent(mContext,ClientInfoActivity.class);
					intent.putExtra("id", clickId);
					mContext.startActivity(intent);
					break;
				case 6:
					Mofang.onEvent((ContactListActivity) mContext, "photo(1-4-4)");
					clickId = -1L;
		  			clickId = mInfo.getId();
					intent = new Intent(mContext, ContactInfoActivity.class);
					intent.putExtra("id", clickId);
					mContext.startActivity(intent);
					break;
				}
				
			}
		});
	}

	public void showLetter() {
		mFirstHintText.setVisibility(View.VISIBLE);
	}
	
	public void hideLetter() {
		mFirstHintText.setVisibility(View.GONE);
	}
}
