/*
 * Fills a call-log row from one inflated layout. updateView switches on the call source to set the
 * name, info and time text, decide whether the head photo loads asynchronously, and tag the head
 * view with a byte. A second switch then picks the incoming, outgoing or missed icon. For source
 * 8, tapping the head reads that tag and opens the contacts insert screen with the number saved by
 * the last bind. When a source 2 photo finishes loading, loadListener writes its bytes to the
 * TalkEngine database under the photo URL and the linked person's id.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.image.ColleagueHeadAsyncImageView;
import com.talrolia.ezgc.image.ImageProcessor;
import com.talrolia.ezgc.image.ScaleImageProcessor;
import com.talrolia.ezgc.model.CallLogInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.SettingUtil;

public class CallLogItemView extends LinearLayout {


    private Context mContext;
    private View mView;

    private ImageView mCallTypeView;
    private ColleagueHeadAsyncImageView mHeadView;
    private TextView mNameView;
    private TextView mInfoView;
    private TextView mTimeView;
    private ImageView mAddContactView;
    
	/**
	 * Holds the linked person from the most recent bind; loadListener reads its id when a load
	 * finishes.
	 */
	private DialInfo mLinkMan;
	private String mPhotoURL;
    private ImageProcessor mImageProcessor;

    public CallLogItemView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    private void initialize(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.call_log_item_view, null);
		mNameView = (TextView) mView.findViewById(R.id.name);
		mHeadView = (ColleagueHeadAsyncImageView) mView.findViewById(R.id.photo);
		mHeadView.setDefaultResId(R.drawable.colleagues_default_head);
		mInfoView = (TextView) mView.findViewById(R.id.info);
		mCallTypeView = (ImageView) mView.findViewById(R.id.call_icon);
		mTimeView = (TextView) mView.findViewById(R.id.time);
		mAddContactView = (ImageView) mView.findViewById(R.id.photo_add);
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.common_list_img_bg2);
		mImageProcessor = new ScaleImageProcessor(100, 100,
				ImageView.ScaleType.CENTER_CROP);
    }
    /**
     * Holds the number from the last source 8 bind; onClickListener reads it when the head is
     * tapped.
     */
    private String number;
    public void updateView(Object obj) {
    	CallLogInfo c = (CallLogInfo ) obj;
    	// The load-image setting pauses or resumes the head view for every call source before the
    	// switch runs.
    	if (SettingUtil.isLoadImage(mContext))
			mHeadView.setPaused(false);
		else
			mHeadView.setPaused(true);
        // call source: 2 employee, 3 client, 6 contact, 8 stranger
        switch (c.getCallFromType()) {
            case 2:
            	mNameView.setText(c.getLabel()+" "+mContext.getString(R.string.call_log_employee_mark));
            	mTimeView.setText(c.getTime());
                mInfoView.setText("950000" + c.getNumber());
            	mAddContactView.setVisibility(View.GONE);
            	mLinkMan = c.getLinkPerson();
				// With no linked person, the default head is shown. The tag keeps whatever an
				// earlier bind set, and the click listener is cleared.
				if (mLinkMan != null) {
					mPhotoURL = ImageUtil.getPhotoURL(mLinkMan.getPhotoURL());
					mHeadView.setUserId(mLinkMan.getId());
					mHeadView.setImageProcessor(mImageProcessor);
					mHeadView.setUrl(mPhotoURL);
					mHeadView.setOnImageViewLoadListener(loadListener);
					// The tag records the call source on the head view. onClickListener acts only
					// on tag 8, so this tag triggers nothing there.
					mHeadView.setTag(Byte.valueOf((byte) 2));
				}else{
            		mHeadView.setImageResource(R.drawable.colleagues_default_head);
            		mHeadView.setOnClickListener(null);
            		mHeadView.setClickable(false);
				}
				break;
            case 3:
            	mNameView.setText(c.getLabel()+" "+mContext.getString(R.string.call_log_client_mark));
            	mTimeView.setText(c.getTime());
            	mInfoView.setText(c.getNumber());
            	mAddContactView.setVisibility(View.GONE);
            	// Client rows never load a photo. The default head is always set, and a linked
            	// person only changes the tag.
            	mHeadView.setImageResource(R.drawable.colleagues_default_head);
            	mLinkMan=c.getLinkPerson();
            	if(mLinkMan != null){
            		mHeadView.setTag(Byte.valueOf((byte) 3));
            	}else{
            		mHeadView.setOnClickListener(null);
            		mHeadView.setClickable(false);
            	}
                break;

            case 6:
            	mNameView.setText(c.getLabel()+" "+mContext.getString(R.string.call_log_contact_mark));
            	mTimeView.setText(c.getTime());
            	mInfoView.setText(c.getNumber());
            	// Contact rows show the default head and tag 6. No photo load starts, even though
            	// mLinkMan is still updated.
            	mHeadView.setImageResource(R.drawable.colleagues_default_head);
            	mAddContactView.setVisibility(View.GONE);
                mLinkMan=c.getLinkPerson();
                mHeadView.setTag(Byte.valueOf((byte) 6));
                break;

            case 8:
            	// Stranger rows show the raw number as the name. This is the only source that
            	// attaches onClickListener and makes the add-contact icon visible.
            	number = c.getNumber();
            	mNameView.setText(number);
            	mTimeView.setText(c.getTime());
            	mInfoView.setText("");
            	mHeadView.setImageResource(R.drawable.colleagues_default_head);
            	mHeadView.setTag(Byte.valueOf((byte) 8));
            	mHeadView.setOnClickListener(onClickListener);
            	mAddContactView.setVisibility(View.VISIBLE);
                break;

            // An unknown call source leaves every field as the previous bind left it.
            default:
            	
                break;
        }
        // call state: 1 incoming, 2 outgoing, 3 missed
        switch (c.getCallStateType()) {
            case 1:
            	mCallTypeView.setImageResource(R.drawable.log_call_in);
                break;

            case 2:
            	mCallTypeView.setImageResource(R.drawable.log_call_out);

                break;

            case 3:
            	mCallTypeView.setImageResource(R.drawable.log_call_miss);

                break;
            
        }
    }
	private OnClickListener onClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The Byte tag turns into text such as "8", and parseByte restores 8. The listener is
			// attached only after tag 8 is set.
			byte type=Byte.parseByte(v.getTag().toString());
			switch(type){
			case 8:
				Uri insertUri = android.provider.ContactsContract.Contacts.CONTENT_URI;
				Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
				// The number is passed in the phone extra of the insert intent, so the new contact
				// form opens with it filled in.
				intent.putExtra("phone", number);
				mContext.startActivity(intent);
				break;
			}
		}};

	ColleagueHeadAsyncImageView.OnImageViewLoadListener loadListener = new ColleagueHeadAsyncImageView.OnImageViewLoadListener() {
		@Override
		public void onLoadingStarted(ColleagueHeadAsyncImageView view) {

		}

		@Override
		public void onLoadingFailed(ColleagueHeadAsyncImageView view,
				Throwable failure) {

		}

		@Override
		public void onLoadingEnded(ColleagueHeadAsyncImageView view, Bitmap image) {
			try {
				// Stores the loaded bitmap as bytes keyed by URL, company id and the linked
				// person's id. Any exception, including one from a null mLinkMan, is only printed.
				TalkEngine.getInstance(mContext).getDB()
				.addPhoto(mPhotoURL, ImageUtil.bitmap2Bytes(image),Constants.COMPANY_ID, mLinkMan.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
