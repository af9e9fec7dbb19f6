/*
 * Renders one row of the conversation list: the peer's avatar or icon, name, number or sender, a
 * preview of the last message, its time and a message-count badge. The constructor inflates
 * conversation_item once and keeps references to its children, so each updateView only rewrites
 * text and visibility. The conversation type selects the branch: 33 shows an employee with a photo
 * and state icon, 34 shows a group with its icon and last sender, and 35 shows a client with a
 * fixed head image. The two-argument updateView adds a date header on top of the same binding.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.Conversation;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.StringUtil;

public class ConversationItemView extends AsycImageBaseView {

	private View mView;
	private Context mContext;
	private ImageView mHead;
	private TextView mName;
	private TextView mNumber;
	private TextView mMessage;
	private TextView mTime;
	private TextView mAmount;
	private TextView mTopDate;
	private LinearLayout mTopLayout;

	public ConversationItemView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	private void initialize() {
		// Inflating with a null parent ignores the layout's root params; the view is attached
		// below with explicit match-parent params, centred.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.conversation_item, null);
		mHead = (ImageView) mView.findViewById(R.id.conversation_icon);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		mPhotoView.mDefaultResId = R.drawable.head_common;
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		// Photo and state icon start hidden; only the employee branch turns them on.
		mPhotoView.setVisibility(View.GONE);
		mHeadState.setVisibility(View.GONE);
		mName = (TextView) mView.findViewById(R.id.conversation_name);
		mNumber = (TextView) mView.findViewById(R.id.conversation_number);
		mAmount = (TextView) mView.findViewById(R.id.conversation_amount);
		mMessage = (TextView) mView.findViewById(R.id.conversation_message);
		mTime = (TextView) mView.findViewById(R.id.conversation_time);
		mTopLayout = (LinearLayout) mView.findViewById(R.id.conversation_top);
		mTopDate = (TextView) mView
				.findViewById(R.id.conversation_top_date);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setBackgroundResource(R.drawable.list_bg);
		addView(mView, lp);
	}

	public void updateView(Conversation mConversation) {
		Message msg = mConversation.getLastMessage();
		String msgStr = "";
		// Any other type leaves the name, number and head as they were from the previous bind and
		// shows an empty preview.
		switch (mConversation.getType()) {
		case 33:
			EmployeesInfo e = mConversation.getEmployee();
			String peerName = e.getName();
			// Names go through StringUtil.getSubString with a limit of 16 only when non-empty, so
			// null or empty names reach setText unchanged.
			if (StringUtil.isNotEmpty(peerName)) {
				peerName = StringUtil.getSubString(peerName, 16);
			}
			mName.setText(peerName);
			mNumber.setText(" - " + e.getExtNumber());
			if (msg != null) {
				// Picture and sound messages show a fixed label instead of their content; every
				// other message shows its text.
				if (msg.isPictureMsg()) {
					msgStr = mContext.getResources().getString(
							R.string.picture_and_text_msg);
				} else if (msg.isSoundMsg()) {
					msgStr = mContext.getResources().getString(
							R.string.sound_msg);
				} else {
					msgStr = msg.getContent();
				}
			}
			mPhotoView.mDefaultResId = R.drawable.head_common;
			mHead.setVisibility(View.GONE);
			mPhotoView.setVisibility(View.VISIBLE);
			mHeadState.setVisibility(View.VISIBLE);
			// mEmployeesInfo is set before loadPhoto is called, while the group and client
			// branches set it to null.
			mEmployeesInfo=e;
			loadPhoto();
			break;

		case 34:
			Group group = mConversation.getGroup();
			mHead.setBackgroundResource(group.getIconDrawable());
			peerName = group.getDisplayName();
			if (StringUtil.isNotEmpty(peerName)) {
				peerName = StringUtil.getSubString(peerName, 16);
			}
			mName.setText(peerName);
			mNumber.setText("");
			if (msg != null) {
				// In groups the number slot shows " - " plus the sender name shortened with a
				// limit of 6; without a sender it stays empty.
				if (StringUtil.isNotEmpty(msg.getFrom())) {
					String fromName= StringUtil.getSubString(msg.getFrom(), 6);
					mNumber.setText(" - " + fromName);
				}
				if (msg.isPictureMsg()) {
					msgStr = mContext.getResources().getString(
							R.string.picture_and_text_msg);
				} else if (msg.isSoundMsg()) {
					msgStr = mContext.getResources().getString(
							R.string.sound_msg);
				} else {
					msgStr = msg.getContent();
				}
			}
			mHead.setVisibility(View.VISIBLE);
			mPhotoView.setVisibility(View.GONE);
			mHeadState.setVisibility(View.GONE);
			mEmployeesInfo = null;
			break;
			
		case 35:
			ClientInfo client = mConversation.getClient();
			mHead.setBackgroundResource(R.drawable.customer_head);
			peerName = client.getName();
			if (StringUtil.isNotEmpty(peerName)) {
				peerName = StringUtil.getSubString(peerName, 16);
			}
			mName.setText(peerName);
			mNumber.setText("-"+client.getMainNumber());
			if (msg != null) {
				// Client messages always show their raw content, with no picture or sound label.
				msgStr = msg.getContent();
			}
			mHead.setVisibility(View.VISIBLE);
			mPhotoView.setVisibility(View.GONE);
			mHeadState.setVisibility(View.GONE);
			mEmployeesInfo = null;
			break;
			
		default:
			break;
		}
		mMessage.setText(msgStr);
		mTime.setText(mConversation.getLastMessageTime());
		// The date header is hidden here and only the two-argument overload shows it, which is why
		// that overload calls this method first.
		mTopLayout.setVisibility(View.GONE);
		setAmount(mConversation.getMessagesSize());
	}

	public void updateView(Conversation mConversation, String todayDate) {
		updateView(mConversation);
		mTopLayout.setVisibility(View.VISIBLE);
		mTopDate.setText(todayDate);
	}

	/**
	 * A count of 0 hides the badge, 1 to 49 show the number, and 50 or more show "50+"; for
	 * example 12 displays "12" and 75 displays "50+". Negative counts take the middle branch.
	 */
	private void setAmount(int count) {
		if (count == 0) {
			mAmount.setVisibility(View.GONE);
		} else if (count < 50) {
			mAmount.setVisibility(View.VISIBLE);
			mAmount.setText(count + "");
		} else {
			mAmount.setVisibility(View.VISIBLE);
			mAmount.setText("50+");
		}
	}

}
