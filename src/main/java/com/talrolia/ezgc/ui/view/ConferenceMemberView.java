/*
 * Renders one conference participant row and hands its two actions to the hosting
 * ConferenceActivity. The speak button calls activity.updateView(index, byte) and the delete
 * button calls activity.updateView(index). The row shows the member bound by the latest updateView
 * call. It compares that member's memberId with the logged-in user name from the activity's engine
 * to mark and protect the user's own entry.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.ConferenceActivity;

public class ConferenceMemberView extends AsycImageBaseView {

	private Context mContext;
	private View mView;
	private ConferenceActivity activity;
	private ImageView nIcon;

	public ConferenceMemberView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.conference_member_item, null);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		nIcon = (ImageView) mView.findViewById(R.id.photo_img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mView, params);
		// The cast means this view works only when created with a ConferenceActivity as its
		// context; any other context throws ClassCastException here.
		activity = (ConferenceActivity) context;

	}

	// 交给Activity处理
	private void updateData(int location) {
		activity.updateView(location);
	}

	/**
	 * Each call rebinds the row and replaces both click listeners, which capture the position
	 * given here, so the row must be rebound whenever its list position changes.
	 */
	public void updateView(Object data, final int position) {
		mMeetingMember = (MeetingMember) data;
		final int index = position;

		TextView title = (TextView) mView.findViewById(R.id.list_title);
		title.setText(mMeetingMember.name);

		ImageButton btnSpeak = (ImageButton) mView
				.findViewById(R.id.speak_btn);

		// The own-entry check needs both memberType 1 and a memberId whose decimal string equals
		// the user name; e.g. memberId 8001 matches user name "8001".
		if (mMeetingMember.memberType == 1
				&& activity.getEngine().getUser().getUserName()
						.equals(String.valueOf(mMeetingMember.memberId))) {
			// 显示Icon，隐藏默认头像
			nIcon.setVisibility(View.VISIBLE);
			// Clearing the background with 0 leaves only the icon visible where the default photo
			// was.
			mPhotoView.setBackgroundResource(0);
		} else {
			nIcon.setVisibility(View.GONE);
		}

		// Mode -1 and tag 2 are set first so loadMeeting() runs with that state.
		mPhotoView.setModeType(-1);
		tag = 2;
		loadMeeting();

		btnSpeak.setVisibility(View.VISIBLE);
		if (mMeetingMember.status == 1) {
			// 发言
			btnSpeak.setImageResource(R.drawable.conference_speak);
		} else {
			// 静听
			btnSpeak.setImageResource(R.drawable.conference_listen);
		}

		btnSpeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read at click time, so the button sends the opposite of the current
				// value: 1 sends 0, and any other status sends 1.
				if (mMeetingMember.status == 1) {
					// 当前为发言，改成0
					activity.updateView(index, (byte) 0);
				} else {
					// 当前为静听，改成1
					activity.updateView(index, (byte) 1);
				}
			}
		});

		ImageView btnDelete = (ImageView) mView.findViewById(R.id.delete_btn);

		// The logged-in user gets no delete button (with its word) for their own entry. INVISIBLE
		// keeps its space so the row layout does not shift.
		if (activity.getEngine().getUser().getUserName()
				.equals(String.valueOf(mMeetingMember.memberId))) {
			((View) btnDelete.getParent()).setVisibility(View.INVISIBLE);
		} else {
			((View) btnDelete.getParent()).setVisibility(View.VISIBLE);
		}

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateData(index);
			}
		});
	}

}
