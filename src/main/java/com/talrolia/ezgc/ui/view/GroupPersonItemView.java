/*
 * Row view for one colleague in a member list, built on AsycImageBaseView, whose mPhotoView,
 * mHeadState and mEmployeesInfo fields it assigns but does not declare. The constructor inflates
 * colleague_child_item_view and finds the photo, head, name, extension number and position views.
 * updateView then binds an EmployeesInfo to those texts and calls loadPhoto to fetch the avatar.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.EmployeesInfo;

public class GroupPersonItemView extends AsycImageBaseView {
    private TextView mNameText;
    private TextView mNumText;
    private TextView mpositionText;
    private View mView;
    private CheckBox mCheckBox;
    private Context mContext;
    private ImageView mHead;

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public GroupPersonItemView(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_child_item_view, null);
        mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
        mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);
        mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
        mNameText = (TextView) mView.findViewById(R.id.child_name);
        mNumText = (TextView) mView.findViewById(R.id.child_num);
        mpositionText = (TextView) mView.findViewById(R.id.child_position);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mView, rl);
        // The background is set on this outer view, not on the inflated child.
        this.setBackgroundResource(R.drawable.common_list_img_bg2);

    }

    // 更新viewText
    public void updateView(EmployeesInfo emp, boolean temp) {

        // A null employee only sets the unknown name and the default head; mEmployeesInfo, the
        // number and the position keep their old values, and no photo is loaded.
        if (emp == null) {
            mNameText.setText(R.string.unknown);
            mPhotoView.setBackgroundResource(R.drawable.colleagues_default_head);
        } else {
            mEmployeesInfo = emp;
            if (emp.getName() != null) {
                mNameText.setText(emp.getName());
            } else {
                mNameText.setText(R.string.unknown);
            }
            // With no extension number the text is cleared, so a reused row does not show
            // the previous person's number.
            if (emp.getExtNumber() != null) {
                // The number is shown after a dash, so an extension "8021" displays as " - 8021".
                mNumText.setText(" - " + emp.getExtNumber());
            } else {
                mNumText.setText("");
            }
            mPhotoView.setModeType(-1);
            // A position that is null or the literal string "0" counts as absent and blanks the
            // text, so "0" is never shown.
            if (emp.getPosition() != null
                    && !emp.getPosition().equals("0") ) {
                mpositionText.setText(emp.getPosition());
            } else {
                mpositionText.setText("");
            }
            // Reached only for a non-null employee, after mEmployeesInfo and the mode type have
            // been set for it.
            loadPhoto();
        }

    }

}
