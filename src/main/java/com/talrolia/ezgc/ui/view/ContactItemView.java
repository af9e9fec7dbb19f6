/*
 * A list row for one DialInfo record whose text depends on the record's type. Type 3 shows the
 * name, joined with a client code when present, above a company line. Type 6 shows the name and
 * its main number, and any other type leaves the text from earlier binds. The avatar is decoded
 * from the record's bytes, with a default head used when it is absent or undecodable. Tapping the
 * photo opens ClientInfoActivity for type 3 or ContactInfoActivity for type 6, passing the record
 * id under "id".
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.ClientInfoActivity;
import com.talrolia.ezgc.ui.ContactInfoActivity;

public class ContactItemView extends RelativeLayout {

	private Context mContext;
	
	private View mView;
	private ImageView mHeadView;
	private TextView mNameView;
	private TextView mPhoneNumberView;
	private TextView mCompanyView;
	private DialInfo mDialInfo;
	private long mId;
	private int type;
	
	private String name;
	private String number;
	private String company;
	
	public ContactItemView(Context context,int type) {
		super(context);
		mContext = context;
		this.type = type;
		initialize();
	}
	
	private void initialize() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.dial_common_item_view, null);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mView, params);
		
		// These lookups go through this layout, so they must run after addView has attached the
		// inflated tree.
		mNameView = (TextView) findViewById(R.id.contact_name);
		mPhoneNumberView = (TextView) findViewById(R.id.contact_number);
		mHeadView = (ImageView) findViewById(R.id.contact_photo);
		mCompanyView = (TextView) findViewById(R.id.contact_company);
	}
	
	public void updateView(Object obj,int index) {
		mDialInfo = (DialInfo) obj;
		mId = mDialInfo.getId();
		// name, number and company are cached before the type switch, so getName and getNumber
		// work for every type.
		name = mDialInfo.getName();
		number = mDialInfo.getMainNumber();
		company = mDialInfo.getCompanyName();
		switch (mDialInfo.getType()) {
		case 3:
			// A null or empty code shows the name alone; otherwise, e.g. name "North" and code
			// "C7" show "North-C7".
			if (mDialInfo.getClinent_code() == null || mDialInfo.getClinent_code().length()<1) {
				mNameView.setText(mDialInfo.getName());
			}else{
				mNameView.setText(mDialInfo.getName()+"-"+mDialInfo.getClinent_code());
			}
			mCompanyView.setText(mDialInfo.getCursName());
			break;
		case 6:
			// Type 6 puts the main number on both the number line and the company line.
			mPhoneNumberView.setText(mDialInfo.getMainNumber());
			mCompanyView.setText(mDialInfo.getMainNumber());
			mNameView.setText(mDialInfo.getName());
			break;
		default:
			break;
		}
		if(mDialInfo.getAvatar()!=null){
            // decodeByteArray returns null for bytes it cannot decode, and that case gets the
            // default head too.
            Bitmap bitmap = BitmapFactory.decodeByteArray(mDialInfo.getAvatar(), 0, mDialInfo.getAvatar().length);
            if(bitmap != null){
                mHeadView.setImageBitmap(bitmap);
            }else{
                mHeadView.setImageResource(R.drawable.dial_default_client_head);
            }
        }else{
            mHeadView.setImageResource(R.drawable.dial_default_client_head);
        }
		
		// A new listener replaces the old one on every bind; it reads mDialInfo and mId when
		// clicked, so it follows the latest record, and types other than 3 and 6 do nothing.
		mHeadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent ;
				long clickId = -1;
				switch (mDialInfo.getType()) {
				case 3:
					clickId = mId;
					intent = new Intent(mContext, ClientInfoActivity.class);
					intent.putExtra("id", clickId);
					mContext.startActivity(intent);
					break;
				case 6:
					clickId = mId;
					intent = new Intent(mContext, ContactInfoActivity.class);
					intent.putExtra("id", clickId);
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The background goes on the inflated child, which covers this layout's area, not on this view
	 * itself.
	 */
	public void setBackground(int resId){
		mView.setBackgroundResource(resId);
	}
	
	public long getMId(){
		return mId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setmCompanyView(TextView mCompanyView) {
		this.mCompanyView = mCompanyView;
	}

	public TextView getmCompanyView() {
		return mCompanyView;
	}
}
