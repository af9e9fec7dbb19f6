/*
 * Binds a person's head photo into an AsyncImageView that is supplied through setPhotoView.
 * Callers set mEmployeesInfo or mMeetingMember and then call loadPhoto, loadMeeting or loadDial.
 * Each of these reads the load-image setting to pause or resume the view, resolves the photo URL
 * through ImageUtil, and hands the view the user id, state, processor, state icon and URL. When
 * the view reports a finished load, loadListener stores the image bytes in the TalkEngine database
 * under that URL and redraws the head, choosing the employee or meeting branch by the tag field.
 */
package com.talrolia.ezgc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.image.ImageProcessor;
import com.talrolia.ezgc.image.ScaleImageProcessor;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.ColleagueInfoDetailActivity;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.SettingUtil;

/**
 * Asycimage view
 */
public class AsycImageBaseView extends RelativeLayout {
	protected Context mContext;
	/**
	 * Must be supplied through setPhotoView before any load method is called, because those
	 * methods use it without a null check.
	 */
	protected AsyncImageView mPhotoView;
	protected EmployeesInfo mEmployeesInfo;
	protected MeetingMember mMeetingMember;
	protected String mPhotoURL;
	protected ImageProcessor mImageProcessor;
	protected ImageView mHeadState;
	/**
	 * Chooses the branch in loadListener.onLoadingEnded. A value of 1 treats the image as an
	 * employee head; any other value caches it under the meeting member's id. Subclasses can
	 * change it because it is protected.
	 */
	protected int tag = 1;

	public AsycImageBaseView(Context context) {
		super(context);
		mContext = context;
		// The default processor scales photos to 100 by 100 with center crop. setImageProcessor
		// can replace it before a load method passes it to the view.
		mImageProcessor = new ScaleImageProcessor(100, 100,
				ImageView.ScaleType.CENTER_CROP);
	}

	/** Load Photo */
	public void loadPhoto() {
		// Does nothing while no employee is set. Otherwise SettingUtil.isLoadImage decides whether
		// the view is paused or resumed before the URL is handed over.
		if (mEmployeesInfo != null) {
			if (SettingUtil.isLoadImage(mContext))
				mPhotoView.setPaused(false);
			else
				mPhotoView.setPaused(true);
			mPhotoURL = ImageUtil.getPhotoURL(mEmployeesInfo.getPhotoUrl());
			mPhotoView.setUserId(mEmployeesInfo.getId());
			mPhotoView.setEmpState(mEmployeesInfo.getState());
			mPhotoView.setImageProcessor(mImageProcessor);
			mPhotoView.setStateIcon(mHeadState);
			mPhotoView.setUrl(mPhotoURL);
			mPhotoView.setOnImageViewLoadListener(loadListener);
			// Only this employee variant attaches the click listener that opens the colleague
			// detail screen.
			mPhotoView.setOnClickListener(viewColleagueInfoClick);
		}
	}

	/** Load Photo for Meeting*/
	public void loadMeeting() {
		if (mMeetingMember != null) {
			if (SettingUtil.isLoadImage(mContext))
				mPhotoView.setPaused(false);
			else
				mPhotoView.setPaused(true);
			mPhotoURL = ImageUtil.getPhotoURL(mMeetingMember.photoUrl);
			mPhotoView.setUserId(mMeetingMember.id);
			// Meeting members supply no state here, so the view is always given the available
			// state.
			mPhotoView.setEmpState(EmployeesInfo.EmpState.manAvailable);
			mPhotoView.setImageProcessor(mImageProcessor);
			mPhotoView.setStateIcon(mHeadState);
			mPhotoView.setUrl(mPhotoURL);
			mPhotoView.setOnImageViewLoadListener(loadListener);
		}
	}
	/** Load Photo */
	public void loadDial() {
		if (mEmployeesInfo != null) {
			if (SettingUtil.isLoadImage(mContext))
				mPhotoView.setPaused(false);
			else
				mPhotoView.setPaused(true);
			mPhotoURL = ImageUtil.getPhotoURL(mEmployeesInfo.getPhotoUrl());
			mPhotoView.setUserId(mEmployeesInfo.getId());
			// Works like loadPhoto, except that the state is forced to available and no click
			// listener is attached.
			mPhotoView.setEmpState(EmployeesInfo.EmpState.manAvailable);
			mPhotoView.setImageProcessor(mImageProcessor);
			mPhotoView.setStateIcon(mHeadState);
			mPhotoView.setUrl(mPhotoURL);
			mPhotoView.setOnImageViewLoadListener(loadListener);
		}
	}

	OnClickListener viewColleagueInfoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast requires mContext to be an Activity. The event is reported before the
			// detail screen starts.
			Mofang.onEvent((Activity) mContext, "photo(1-1-1)");
			Intent userIntent = new Intent(mContext,
					ColleagueInfoDetailActivity.class);

			// The detail screen receives the employee's extension number under user_info_ext, and
			// edit_user_info_flag is passed as false.
			userIntent.putExtra("user_info_ext",
					mEmployeesInfo.getExtNumber());

			userIntent.putExtra("edit_user_info_flag", false);
			mContext.startActivity(userIntent);

		}
	};
	AsyncImageView.OnImageViewLoadListener loadListener = new AsyncImageView.OnImageViewLoadListener() {
		@Override
		public void onLoadingStarted(AsyncImageView view) {

		}

		@Override
		public void onLoadingFailed(AsyncImageView view, Throwable failure) {

		}

		@Override
		public void onLoadingEnded(AsyncImageView view, Bitmap image) {
			if (tag == 1) {
				try {
					// Caches the bytes against mPhotoURL and the employee id, then draws the head
					// with its state overlay, or a state-only head when the image is null. If the
					// database write throws, the head is not redrawn and the exception is only
					// printed.
					TalkEngine.getInstance(mContext).getDB()
							.addPhoto(mPhotoURL,
									ImageUtil.bitmap2Bytes(image),
									Constants.COMPANY_ID, mEmployeesInfo.getId());
					if (image != null) {
						mPhotoView.setHeadState(image, mEmployeesInfo.getState());
					} else {
						mPhotoView.setHead(mEmployeesInfo.getState());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Meeting branch: the cache row uses the meeting member's id, and a non-null
					// image is set directly with no state overlay.
					TalkEngine.getInstance(mContext).getDB()
							.addPhoto(mPhotoURL,
									ImageUtil.bitmap2Bytes(image),
									Constants.COMPANY_ID, mMeetingMember.id);
					if (image != null) {
						mPhotoView.setImageBitmap(image);
					} else {
						mPhotoView.setHead(mEmployeesInfo.getState());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public EmployeesInfo getEmployeesInfo() {
		return mEmployeesInfo;
	}

	public void setEmployeesInfo(EmployeesInfo employeesInfo) {
		mEmployeesInfo = employeesInfo;
	}

	/**
	 * Any load method recomputes mPhotoURL, so a value set here lasts only until the next load.
	 */
	public void setPhotoURL(String photoURL) {
		mPhotoURL = photoURL;
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	public void setPhotoView(AsyncImageView view) {
		mPhotoView = view;
	}
}
