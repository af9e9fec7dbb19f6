/*
 * Row for picking a phone contact to invite, built from the invite_friend_item layout with its
 * delete button hidden. updateContactView shows the contact's name and main number and sets the
 * select image to the on or none drawable. It stores the DialInfo and the selection flag, so a
 * list can read them back later through getDialInfo and getCheckBox.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DialInfo;

public class InviteFriendAddContactItemView extends LinearLayout {
    private View mView;
    private Context mContext;
    private DialInfo mDialInfo;
    /**
     * Selection state as last passed to updateContactView; nothing in this view changes it on a
     * click.
     */
    private boolean isSelected;

    public InviteFriendAddContactItemView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    private void initialize() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.invite_friend_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mView, lp);
    }

    public void updateContactView(DialInfo dialInfo, int position,
            boolean isSelect) {
        mDialInfo = dialInfo;
        ImageView btnDelete = (ImageView) mView.findViewById(R.id.delete_btn);
        // The delete button from the shared layout is hidden for contact rows, and the select
        // image is shown instead.
        btnDelete.setVisibility(View.GONE);

        TextView tvName = (TextView) mView.findViewById(R.id.name);
        tvName.setText(dialInfo.getName());
        TextView tvNumber = (TextView) mView.findViewById(R.id.number);
        tvNumber.setText(dialInfo.getMainNumber());

        ImageView checkBoxImg = (ImageView) mView.findViewById(R.id.select_btn);
        checkBoxImg.setVisibility(View.VISIBLE);
        // One flag drives both the drawable and getCheckBox, so what is shown and what is reported
        // agree.
        isSelected = isSelect;
        if (isSelected) {
            checkBoxImg
                    .setImageResource(R.drawable.chk_invite_friend_add_member_on);
        } else {
            checkBoxImg
                    .setImageResource(R.drawable.chk_invite_friend_add_member_none);

        }

    }
    
    public DialInfo getDialInfo(){
        return mDialInfo;
    }
    /**
     * Returns the flag from the last updateContactView call, or false before any call.
     */
    public boolean getCheckBox(){
        return isSelected;
    }

}
