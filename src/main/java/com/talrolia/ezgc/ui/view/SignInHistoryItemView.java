/*
 * Binds one sign-in history record to a list row. It shows the owner's head image and name, the
 * place, an optional photo, the text, the time, the comments and a comment-count footer. Clicks
 * open the colleague's details, a map of the location, a popup of the photo or a new visit record.
 * updateView stores the record, its position and its photo URL in fields. The click listeners
 * created once per row read those fields, so they act on the record bound most recently. The head
 * image loader saves each loaded bitmap to the database. The constructor requires the context to
 * be a SignInHistoryActivity.
 */
package com.talrolia.ezgc.ui.view;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.image.ColleagueHeadAsyncImageView;
import com.talrolia.ezgc.image.ImageProcessor;
import com.talrolia.ezgc.image.ScaleImageProcessor;
import com.talrolia.ezgc.model.CheckInComment;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.ui.CheckInShowLocationActivity;
import com.talrolia.ezgc.ui.ColleagueInfoDetailActivity;
import com.talrolia.ezgc.ui.SignInHistoryActivity;
import com.talrolia.ezgc.ui.VisitRecordActivity;
import com.talrolia.ezgc.utils.BitmapManager;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInHistoryItemView extends BaseListItemView {
	
	protected EmployeesInfo mEmployeesInfo;
	protected String mPhotoURL;
	private SignInHistoryActivity mActivity;
	private ColleagueHeadAsyncImageView mHead;
	private TextView mName;
	private TextView mLocation;
	private ImageButton mLocationBtn;
	private ImageButton mRecordBtn;
	private TextView mContent;
	private TextView mTime;
	private LinearLayout mComments;
	protected ImageProcessor mImageProcessor;
	private ListViewCommentsAdapter mAdapter;
	private Context mContext;
	private ImageView mImg;
	private String mImgUrl;
	private BitmapManager mBitmapManager;
	private SignInHistory mHistory;
	private int position;
	
	/**
	 * Shared by every bind of this row, so it reads mImgUrl when clicked and shows the photo of
	 * the current record. showPopWindow must run first, because vPopupWindow is read right after
	 * it. The progress bar is hidden before BitmapManager loads the photo into the popup image.
	 */
	View.OnClickListener imgPopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.showPopWindow(R.layout.popup_history_img, v);
			ImageView imgView = (ImageView) mActivity.vPopupWindow.findViewById(R.id.history_img);
			ProgressBar progressBar = (ProgressBar) mActivity.vPopupWindow.findViewById(R.id.history_progress);
			progressBar.setVisibility(View.GONE);
			mBitmapManager.loadBitmap(mImgUrl, imgView);
		}
	};

	/**
	 * The cast to SignInHistoryActivity throws if the row is built with any other context. The
	 * sub-views are looked up once here and reused on every updateView call. Head images are
	 * scaled to 100 by 100 with center crop.
	 */
	public SignInHistoryItemView(Context context) {
		super(context, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContext = context;
		mActivity = (SignInHistoryActivity) mContext;
		mHead = (ColleagueHeadAsyncImageView) findSubItemViewById(R.id.head);
		mHead.setDefaultResId(R.drawable.head_check_in);
		mName = (TextView) findSubItemViewById(R.id.name);
		mLocation = (TextView) findSubItemViewById(R.id.location);
		mLocationBtn = (ImageButton) findSubItemViewById(R.id.location_btn);
		mRecordBtn = (ImageButton) findSubItemViewById(R.id.record_btn);
		mContent = (TextView) findSubItemViewById(R.id.content);
		mImg = (ImageView) findSubItemViewById(R.id.img);
		mTime = (TextView) findSubItemViewById(R.id.date_time);
		mComments = (LinearLayout) findSubItemViewById(R.id.comments);
		mImageProcessor = new ScaleImageProcessor(100, 100, ImageView.ScaleType.CENTER_CROP);
		mBitmapManager = new BitmapManager();
		setPadding(15, 15, 15, 15);
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.sign_in_history_item;
	}

	@Override
	public void updateView(Object data, final int position) {
		final SignInHistory history = (SignInHistory) data;
		mHistory = history;
		EmployeesInfo belongsPerson = history.getBelongsPerson();
		mImgUrl = history.getImgUrl();
		this.position = position;
		
		// When the setting turns image loading off, the head view is paused instead of cleared.
		if(SettingUtil.isLoadImage(mContext)) {
			mHead.setPaused(false);
		} else {
			mHead.setPaused(true);
		}

		// With no owner, the click handler is removed and the default head is shown.
		// mEmployeesInfo and mPhotoURL keep their earlier values.
		if (belongsPerson != null) {
			mEmployeesInfo = belongsPerson;
			mHead.setUserId(belongsPerson.getId());
			mHead.setImageProcessor(mImageProcessor);
			mPhotoURL = belongsPerson.getPhotoUrl();
			mHead.setUrl(belongsPerson.getPhotoUrl());
			mHead.setOnImageViewLoadListener(loadListener);
			// The listener reads the mEmployeesInfo field when clicked and passes that person's
			// extension number with editing switched off.
			mHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent userIntent = new Intent(mContext, ColleagueInfoDetailActivity.class);
					userIntent.putExtra("user_info_ext", mEmployeesInfo.getExtNumber());
					userIntent.putExtra("edit_user_info_flag", false);
					mContext.startActivity(userIntent);
				}
			});
		} else {
			mHead.setOnClickListener(null);
			mHead.setImageResource(R.drawable.head_check_in);
		}
		
		// The old bitmap is cleared before the async load starts, so a reused row never shows the
		// previous record's photo while loading.
		mImg.setImageBitmap(null);
		if(mImgUrl != null && !mImgUrl.equals("")) {
			// The failure image is taken from a BitmapDrawable, so that resource must decode to a
			// bitmap drawable or the cast throws.
			Bitmap failBitmap = ((BitmapDrawable)mContext.getResources()
					.getDrawable(R.drawable.default_picture_failed)).getBitmap();
			mBitmapManager.loadBitmap(mImgUrl, mImg, failBitmap);
			
			mImg.setOnClickListener(imgPopListener);
			mImg.setVisibility(View.VISIBLE);
		} else {
			mImg.setVisibility(View.GONE);
		}
		
		if(belongsPerson != null) {
			mName.setText(belongsPerson.getName());
			String at = mContext.getString(R.string.sign_at);
			// Joins the sign_at string, two spaces and the history name.
			mLocation.setText(at + "  " + history.getName());
		} else {
			mName.setText("");
			mLocation.setText("");
		}

		if(history.getContent() != null && !history.getContent().equals("")) {
			mContent.setText(history.getContent());
			mContent.setVisibility(View.VISIBLE);
		} else {
			mContent.setVisibility(View.GONE);
		}
		// Captures the final history of this bind, not the mHistory field.
		mLocationBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CheckInShowLocationActivity.class);
				// Coordinates are multiplied by one million and passed as doubles. For example,
				// 31.5 becomes 31500000.0.
				intent.putExtra("interest_lat", history.getLat()*1E06);
				intent.putExtra("interest_lon", history.getLon()*1E06);
				intent.putExtra("interest_name", history.getName());
				intent.putExtra("interest_address", history.getAddress());
				mContext.startActivity(intent);
			}
			
		});
		// From VisitRecordActivity, only the button image changes; its visibility and click
		// handler are left as they were. In every other case the button is shown only for records
		// whose owner extension equals Constants.ext.
		if(mActivity.getFrom().equals("VisitRecordActivity")) {
			mRecordBtn.setImageResource(R.drawable.listarrow);
		} else {
			if(!history.getBelongsPersonExt().equals(Constants.ext)) {
				mRecordBtn.setVisibility(View.GONE);
			} else {
				mRecordBtn.setVisibility(View.VISIBLE);
			}
			// A record that is already linked gets the used background and is disabled, so it
			// cannot be clicked again.
			if(history.getIsLink()) {
				mRecordBtn.setBackgroundResource(R.drawable.btn_check_in_history_record_used);
				mRecordBtn.setEnabled(false);
			} else {
				mRecordBtn.setBackgroundResource(R.drawable.btn_check_in_history_record);
				mRecordBtn.setEnabled(true);
			}
			mRecordBtn.setOnClickListener(addPlanListener);
		}
		mTime.setText(history.getTime());
		// Old comment views are removed first, otherwise comments would pile up each time the row
		// is rebound.
		mComments.removeAllViews();
		List<CheckInComment> comments = history.getComments();
		
		for(CheckInComment checkInComment : comments) {
			ListViewCommentsView listViewCommentsView = new ListViewCommentsView(mContext);
			listViewCommentsView.updateCommentView(checkInComment);
			mComments.addView(listViewCommentsView);
		}
		
		// The footer layout's root must be a TextView for the cast. A new footer is added after
		// the comments on every bind. With a comment count of 3, the format string receives 3.
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View footView = inflate.inflate(R.layout.check_in_comment_text, null);
		TextView text = (TextView)footView;
		text.setText(mContext.getString(R.string.sign_info_comment_number, history.getCommentCount()));
		mComments.addView(footView);
	}
	
	/**
	 * Reads mHistory and position when clicked, so it uses the record bound last. SignInHistory
	 * must be Serializable or Parcelable to pass as the item extra.
	 */
	View.OnClickListener addPlanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends an event named by the string before the visit record screen opens.
			Mofang.onEvent((SignInHistoryActivity) mContext, "add_visitrecord(1-2-5-2)");
			
			Intent intent = new Intent(mContext, VisitRecordActivity.class);
			intent.putExtra("type", (byte) 16);
			intent.putExtra("from_type", (byte) 32);
			intent.putExtra("item", mHistory);
			intent.putExtra("position", position);
			mActivity.startActivity(intent);
		}
	};
	
	/**
	 * Only the end of a load acts. It saves the image to the database under mPhotoURL, the company
	 * id and the employee id read at that moment.
	 */
	ColleagueHeadAsyncImageView.OnImageViewLoadListener loadListener = new ColleagueHeadAsyncImageView.OnImageViewLoadListener() {

		@Override
		public void onLoadingStarted(ColleagueHeadAsyncImageView iv) {
		
		}

		@Override
		public void onLoadingEnded(ColleagueHeadAsyncImageView iv, Bitmap image) {
			try {
				TalkEngine talkEngine = TalkEngine.getInstance(mContext);
				byte[] bytes = ImageUtil.bitmap2Bytes(image);
				talkEngine.getDB().addPhoto(mPhotoURL, bytes, Constants.COMPANY_ID,
						mEmployeesInfo.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadingFailed(ColleagueHeadAsyncImageView iv, Throwable e) {
		
		}

	};

	/**
	 * Lists comments with a count footer. getItem returns null and getItemId returns 0, so callers
	 * can rely only on getView and getCount.
	 */
	public class ListViewCommentsAdapter extends BaseAdapter {

		private List<CheckInComment> listItems;
		private int count;
		private Context context;

		public ListViewCommentsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Null data becomes a list holding one empty CheckInComment, so one row still exists to
		 * carry the footer. For example, setData(null, 0) gives one row whose details are hidden
		 * and whose footer shows 0.
		 */
		public void setData(List<CheckInComment> data, int count) {
			if (data == null) {
				listItems = new ArrayList<CheckInComment>();
				listItems.add(new CheckInComment());
			} else {
				listItems = data;
			}

			this.count = count;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// New views get a holder stored as the tag; reused views take their holder back from
			// the tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.check_in_comment, null);
				listItemView = new ListItemView();

				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.date = (TextView) convertView.findViewById(R.id.date);
				listItemView.content = (TextView) convertView.findViewById(R.id.content);
				listItemView.line = convertView.findViewById(R.id.line);
				listItemView.line2 = convertView.findViewById(R.id.line_2);
				listItemView.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// The count, not the list size, decides visibility: any count above zero shows name,
			// date, content and both lines on every row.
			if (count > 0) {
				listItemView.name.setVisibility(View.VISIBLE);
				listItemView.date.setVisibility(View.VISIBLE);
				listItemView.content.setVisibility(View.VISIBLE);
				listItemView.line.setVisibility(View.VISIBLE);
				listItemView.line2.setVisibility(View.VISIBLE);
				listItemView.name.setText(listItems.get(position).getName());
				listItemView.date.setText(listItems.get(position).getTime());
				listItemView.content.setText(listItems.get(position).getContent());
			} else {

				listItemView.name.setVisibility(View.GONE);
				listItemView.date.setVisibility(View.GONE);
				listItemView.content.setVisibility(View.GONE);
				listItemView.line.setVisibility(View.GONE);
				listItemView.line2.setVisibility(View.GONE);
			}
			// Only the last row gets the count text, and every other row is cleared. With 3 items,
			// position 2 shows the total.
			if (listItems.size() > 0 && listItems.size() - 1 == position) {

				listItemView.count.setText("...共" + count + "条评论");
				return convertView;
			} else {
				listItemView.count.setText("");
				return convertView;
			}
		}

		class ListItemView {

			public TextView name;
			public TextView date;
			public TextView content;
			public TextView count;
			public View line;
			public View line2;
		}
	}

}
