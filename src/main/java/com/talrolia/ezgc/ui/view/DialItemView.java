/*
 * Renders one dial search result with a contact photo, the department name, and a highlighted name
 * and number. updateView stores the DialInfo fields for the getters, resolves the department name
 * through TalkEngine from the super id, and sets up the photo view with its URL, scaling processor
 * and load listener. When a photo finishes loading, the listener saves its bytes in the engine's
 * database under the photo URL, company id and contact id.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.image.ColleagueHeadAsyncImageView;
import com.talrolia.ezgc.image.ImageProcessor;
import com.talrolia.ezgc.image.ScaleImageProcessor;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.SettingUtil;

public class DialItemView extends RelativeLayout {

	private Context mContext;
	private ColleagueHeadAsyncImageView mPhotoView;
	private TextView mDepartmentView;
	private TextView mNameView;
	private TextView mPhoneNumberView;
	private ImageProcessor mImageProcessor;
	
	private String mName;
	private String mNumber;
	private String mDepName;
	private byte mType;
	private long mID;
	private String mExtNumber;
	private DialInfo mDialInfo;
	private String mPhotoURL;
	private boolean isClientOtherNumber;

	public DialItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	private void initialize() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dial_item_view, null);
		mNameView = (TextView) view.findViewById(R.id.contact_name);
		mDepartmentView = (TextView) view.findViewById(R.id.contact_company);
		mPhoneNumberView = (TextView) view.findViewById(R.id.contact_number);
		mPhotoView = (ColleagueHeadAsyncImageView) view.findViewById(R.id.contact_photo);
		mPhotoView.setDefaultResId(R.drawable.colleagues_default_head);
		ImageView itemIcon = (ImageView) this.findViewById(R.id.contact_item_into_icon);
		this.addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// One processor is built per row and reused across binds; it scales photos to 100 by 100
		// with center crop.
		mImageProcessor = new ScaleImageProcessor(100, 100, ImageView.ScaleType.CENTER_CROP);
	}
	
	public void updateView(DialInfo dialInfo) {
		mDialInfo = dialInfo;
		mName = dialInfo.getName();
		mNumber = dialInfo.getMainNumber();
		mType = dialInfo.getType();
		mID = dialInfo.getVasId();
		mExtNumber = dialInfo.getExtNumber();
		// The department name comes from the engine by super id, not from the DialInfo itself.
		mDepName = TalkEngine.getInstance().getDeptNameById(
				dialInfo.getSuperId());
		setClientOtherNumber(dialInfo.isClientOtherNumber());
		// When the image-loading setting is off the photo view is paused; the URL, processor and
		// listener are still set in either case.
		if (SettingUtil.isLoadImage(mContext)) {
			mPhotoView.setPaused(false);
		} else {
			mPhotoView.setPaused(true);
		}
		// The raw photo URL goes through ImageUtil.getPhotoURL, and the result is both the load
		// URL and the database key used in onLoadingEnded.
		mPhotoURL = ImageUtil.getPhotoURL(mDialInfo.getPhotoURL());
		mPhotoView.setUserId(mDialInfo.getId());
		mPhotoView.setImageProcessor(mImageProcessor);
		mPhotoView.setUrl(mPhotoURL);
		mPhotoView.setOnImageViewLoadListener(loadListener);
		mDepartmentView.setText(mDepName);
		// Name and number are parsed as HTML, so the highlight markup from getHighName and
		// getHighNumber shows as styled text.
		mNameView.setText(Html.fromHtml(dialInfo.getHighName()));
		mPhoneNumberView.setText(Html.fromHtml(dialInfo.getHighNumber()));
		// The tag carries the entry type as a Byte on the photo view.
		mPhotoView.setTag(Byte.valueOf(dialInfo.getType()));
	}

	public String getName() {
		return this.mName;
	}

	public String getNumber() {
		return this.mNumber;
	}

	public byte getType() {
		return this.mType;
	}

	public long getMId() {
		return this.mID;
	}

	public String getExtNumber() {
		return mExtNumber;
	}

	public DialInfo getDialInfo() {
		return mDialInfo;
	}

	/**
	 * The listener reads mPhotoURL and mDialInfo when loading ends, so it stores the image under
	 * whichever entry the row holds at that moment.
	 */
	ColleagueHeadAsyncImageView.OnImageViewLoadListener loadListener = new ColleagueHeadAsyncImageView.OnImageViewLoadListener() {

		@Override
		public void onLoadingEnded(ColleagueHeadAsyncImageView iv, Bitmap image) {
			try {
				// Any exception from the conversion or the database is printed and swallowed, and
				// the row stays as displayed.
				TalkEngine.getInstance(mContext).getDB().addPhoto(mPhotoURL, ImageUtil.bitmap2Bytes(image), Constants.COMPANY_ID, mDialInfo.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onLoadingFailed(ColleagueHeadAsyncImageView iv, Throwable t) {
		}

		@Override
		public void onLoadingStarted(ColleagueHeadAsyncImageView iv) {
		}

	};

	public boolean isClientOtherNumber() {
		return isClientOtherNumber;
	}

	public void setClientOtherNumber(boolean isClientOtherNumber) {
		this.isClientOtherNumber = isClientOtherNumber;
	}
	
}
