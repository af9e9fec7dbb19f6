/*
 * Binds a list of SignInHistory records into sign_in_history_item rows showing portrait, name,
 * place label, optional photo, text, time and a comment block. Each row keeps a ListItemView
 * holder in its tag, so recycled rows are rebound rather than looked up again. The click listeners
 * share no row state; each reads its record or person back from the clicked view's tag, which
 * getView sets on every bind. When mIsFromRecord is true, the record button and the comment block
 * are hidden.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.CheckInComment;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.CheckInShowLocationActivity;
import com.talrolia.ezgc.ui.ColleagueInfoDetailActivity;
import com.talrolia.ezgc.ui.SignInHistoryActivity;
import com.talrolia.ezgc.ui.VisitRecordActivity;
import com.talrolia.ezgc.ui.view.ListViewCommentsView;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<SignInHistory> listItems;
	/**
	 * Loads row thumbnails and popup photos; clear() resets it together with the list.
	 */
	private BitmapManager mBitmapManager;
	/**
	 * When true, every row hides its record button and its comment block.
	 */
	private boolean mIsFromRecord;

	public SignInHistoryAdapter(Context context, boolean isFromRecord) {
		mContext = context;
		mBitmapManager = new BitmapManager();
		mIsFromRecord = isFromRecord;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be attached to a list before setData is
		// called.
		return (listItems == null) ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setData(List<SignInHistory> srcData) {
		// Stores the caller's list itself rather than a copy, so clear() empties that same list.
		listItems = srcData;
	}

	public void clear() {
		if(listItems != null) {
			listItems.clear();
		}
		if(mBitmapManager != null) {
			mBitmapManager.clear();
		}
	}
	/**
	 * Stored as the row view's tag so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView {
		public ImageView mHead;
		public TextView mName;
		public TextView mLocation;
		public ImageButton mLocationBtn;
		public TextView mContent;
		public ImageView mImg;
		public TextView mTime;
		public ImageButton mRecordBtn;
		public LinearLayout mComments;
		public List<ListViewCommentsView> mCommentsItem;
		public TextView mCommentCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_in_history_item, null);
			listItemView = new ListItemView();
			listItemView.mHead = (ImageView) convertView.findViewById(R.id.head);
			listItemView.mName = (TextView) convertView.findViewById(R.id.name);
			listItemView.mLocation = (TextView) convertView.findViewById(R.id.location);
			listItemView.mLocationBtn = (ImageButton) convertView.findViewById(R.id.location_btn);
			listItemView.mRecordBtn = (ImageButton) convertView.findViewById(R.id.record_btn);
			listItemView.mContent = (TextView) convertView.findViewById(R.id.content);
			listItemView.mImg = (ImageView) convertView.findViewById(R.id.img);
			listItemView.mTime = (TextView) convertView.findViewById(R.id.date_time);
			listItemView.mComments = (LinearLayout) convertView.findViewById(R.id.comments);
			// reusable views for up to three comments per item
			listItemView.mCommentsItem = new ArrayList<ListViewCommentsView>();
			listItemView.mCommentsItem.add(new ListViewCommentsView(mContext));
			listItemView.mCommentsItem.add(new ListViewCommentsView(mContext));
			listItemView.mCommentsItem.add(new ListViewCommentsView(mContext));
			// The count label is inflated once per holder and appended after the comments on every
			// bind.
			listItemView.mCommentCount = (TextView)LayoutInflater.from(mContext).inflate(R.layout.check_in_comment_text, null);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final SignInHistory history = listItems.get(position);
		final EmployeesInfo belongsPerson = history.getBelongsPerson();
		// With image loading switched off, the portrait view is not touched at all, so it keeps
		// whatever the recycled row last showed.
		if(SettingUtil.isLoadImage(mContext)) {
			if(belongsPerson != null) {
				AsyncImageLoader.getInstance().loadPortraits(listItemView.mHead, TalkEngine.getInstance(mContext), belongsPerson.getId(),
						Constants.COMPANY_ID, ImageUtil.getPhotoURL(belongsPerson.getPhotoUrl()));
				// The tag carries the person to mHeadListener.
				listItemView.mHead.setTag(belongsPerson);
				listItemView.mHead.setOnClickListener(mHeadListener);
			} else {
				listItemView.mHead.setImageResource(R.drawable.head_check_in);
				// Clearing the tag and listener stops a recycled row from opening the previous
				// row's person.
				listItemView.mHead.setTag(null);
				listItemView.mHead.setOnClickListener(null);
			}
		}
		String mImgUrl = ImageUtil.getPhotoURL(history.getImgUrl());
		// A null or empty URL hides the photo entirely.
		if(mImgUrl != null && !"".equals(mImgUrl)) {
			Bitmap defaultBmp = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_picture)).getBitmap();
			Bitmap errorBmp = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_picture_failed)).getBitmap();
			// The shrunk URL is shown as a thumbnail, with defaultBmp until it arrives and
			// errorBmp on failure; the full URL goes into the tag for the popup.
			mBitmapManager.loadBitmap(ImageUtil.getShrinkPhotoURL(mImgUrl), listItemView.mImg, defaultBmp, errorBmp);
			listItemView.mImg.setTag(mImgUrl);
			listItemView.mImg.setOnClickListener(mImgPopListener);
			listItemView.mImg.setVisibility(View.VISIBLE);
		} else {
			listItemView.mImg.setVisibility(View.GONE);
		}
		if(belongsPerson != null) {
			listItemView.mName.setText(belongsPerson.getName());
			String location = mContext.getString(R.string.sign_at);
			// getName() must not be null. The location label is cleared when the name is
			// empty.
			if(history.getName().length() > 0) {
				// Builds the label as the sign_at text, two spaces, then the place name.
				location += "  " + history.getName();
				listItemView.mLocation.setText(location);
			} else {
				listItemView.mLocation.setText("");
			}
		} else {
			listItemView.mName.setText("");
			listItemView.mLocation.setText("");
		}
		if(history.getContent() != null && !history.getContent().equals("")) {
			listItemView.mContent.setText(history.getContent());
			listItemView.mContent.setVisibility(View.VISIBLE);
		} else {
			listItemView.mContent.setVisibility(View.GONE);
		}
		// A new listener is made on each bind so it captures this row's final history.
		listItemView.mLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mofang.onEvent((SignInHistoryActivity)mContext, "Locate_1_2_5_2");
				Intent intent = new Intent(mContext, CheckInShowLocationActivity.class);
				// Coordinates are scaled by one million and sent as doubles, e.g. a latitude of
				// 31.2304 becomes 31230400.0.
				intent.putExtra("interest_lat", history.getLat() * 1E6);
				intent.putExtra("interest_lon", history.getLon() * 1E6);
				intent.putExtra("interest_name", history.getName());
				intent.putExtra("interest_address", history.getAddress());
				mContext.startActivity(intent);
			}
		});
		// getBelongsPersonExt() must be non-null; the button shows only for records whose ext
		// equals Constants.ext outside record mode.
		if(history.getBelongsPersonExt().equals(Constants.ext) && !mIsFromRecord) {
			listItemView.mRecordBtn.setVisibility(View.VISIBLE);
		} else {
			listItemView.mRecordBtn.setVisibility(View.GONE);
		}
		// A linked record shows the used drawable and cannot be pressed; otherwise the button is
		// re-enabled, since a recycled row may have been disabled.
		if(history.getIsLink()) {
			listItemView.mRecordBtn.setBackgroundResource(R.drawable.btn_check_in_history_record_used);
			listItemView.mRecordBtn.setEnabled(false);
		}else{
			listItemView.mRecordBtn.setBackgroundResource(R.drawable.btn_check_in_history_record);
			listItemView.mRecordBtn.setEnabled(true);
		}
		// The tag hands this record to addPlanListener.
		listItemView.mRecordBtn.setTag(history);
		listItemView.mRecordBtn.setOnClickListener(addPlanListener);
		listItemView.mTime.setText(history.getTime());
		if(!mIsFromRecord) {
			// Emptying the container first is needed because the same comment views are re-added
			// on each bind, and Android rejects adding a view that already has a parent.
			listItemView.mComments.removeAllViews();
			List<CheckInComment> commentList = history.getComments();
			// Comment i uses the holder's i-th view, so a record may hold at most three comments.
			for(int i=0; i<commentList.size(); ++i) {
				ListViewCommentsView view = listItemView.mCommentsItem.get(i);
				view.updateCommentView(commentList.get(i));
				listItemView.mComments.addView(view);
			}
			// Formats getCommentCount() into sign_info_comment_number and always adds the label
			// after the comments.
			listItemView.mCommentCount.setText(mContext.getString(R.string.sign_info_comment_number, history.getCommentCount()));
			listItemView.mComments.addView(listItemView.mCommentCount);
		} else {
			listItemView.mComments.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Opens the person's detail screen in view-only mode; mContext must be a SignInHistoryActivity
	 * or the cast for the event report fails.
	 */
	View.OnClickListener mHeadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Mofang.onEvent((SignInHistoryActivity)mContext, "photo_1_2_5_2");
			EmployeesInfo mEmployessInfo = (EmployeesInfo) v.getTag();
			Intent mIntent = new Intent(mContext, ColleagueInfoDetailActivity.class);
			mIntent.putExtra("user_info_ext", mEmployessInfo.getExtNumber());
			mIntent.putExtra("edit_user_info_flag", false);
			mContext.startActivity(mIntent);
		}
	};

	/**
	 * Shows the full-size photo in a popup; showPopWindow must run first, because the image and
	 * progress views are looked up in the activity's vPopupWindow that it shows.
	 */
	View.OnClickListener mImgPopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			BaseActivity activity = (BaseActivity)mContext;
			activity.showPopWindow(R.layout.popup_history_img, v);
			ImageView imgView = (ImageView) activity.vPopupWindow.findViewById(R.id.history_img);
			ProgressBar progressBar = (ProgressBar) activity.vPopupWindow.findViewById(R.id.history_progress);
			progressBar.setVisibility(View.GONE);
			mBitmapManager.loadBitmap(ImageUtil.getPhotoURL(url), imgView);
		}
	};

	/**
	 * Opens VisitRecordActivity with the record from the button's tag plus the byte flags type and
	 * from_type.
	 */
	View.OnClickListener addPlanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SignInHistory item = (SignInHistory) v.getTag();
			Mofang.onEvent((SignInHistoryActivity)mContext, "add_visitrecord(1-2-5-2)");
			Intent it=new Intent(mContext,VisitRecordActivity.class);
			it.putExtra("type", (byte)0x10);
			it.putExtra("from_type", (byte)0x20);
			it.putExtra("item", item);
			mContext.startActivity(it);
		}
	};
}
