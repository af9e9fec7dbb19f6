/*
 * Row for a member already added to an invite list, showing a MeetingMember's name and number with
 * a delete button. A tap on delete calls InviteFriendActivity.updateView with the row's position,
 * so the activity does the removal. The constructor casts its context to InviteFriendActivity, so
 * it must be one.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.ui.InviteFriendActivity;

public class InviteFriendView extends AsycImageBaseView {
    private View mView;
    private Context mContext;
    private InviteFriendActivity activity;

    public InviteFriendView(Context context) {
        super(context);

        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.invite_friend_item, null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mView, rl);
        activity = (InviteFriendActivity) context;
    }

    private void updateData(int location) {
        activity.updateView(location);
    }

    public void updateView(Object data, int location) {
        // mMeetingMember is inherited from AsycImageBaseView; the data must be a MeetingMember, or
        // the cast throws.
        mMeetingMember = (MeetingMember) data;
        // The position is copied into a final local so the listener below can capture it; the
        // listener is replaced on each bind, so a recycled row reports its current position.
        final int index = location;
        ImageView btnDelete = (ImageView) mView.findViewById(R.id.delete_btn);
        TextView tvName = (TextView) mView.findViewById(R.id.name);
        tvName.setText(mMeetingMember.name);
        TextView tvNumber = (TextView) mView.findViewById(R.id.number);
        tvNumber.setText(mMeetingMember.number);

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateData(index);
            }
        });
    }

}
