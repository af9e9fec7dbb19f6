/*
 * Draws a department header row in the dial colleague list, showing the department name and an
 * expand or collapse indicator.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;

public class DialColleagueDepartView extends RelativeLayout {
	private View mView;
	private Context mContext;
	private float mBasicHeight = 78;
	private TextView mNameText;
	private ImageView mIndicator;

	public DialColleagueDepartView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.common_item_view, null);
		mNameText = (TextView) mView.findViewById(R.id.group_name);
		mIndicator = (ImageView) mView.findViewById(R.id.colleague_item_img);
		// Row height is scaled from a 78-pixel design on an 800-pixel-tall screen: with
		// Constants.SHEIGHT of 1600 it becomes 1600 / 800 * 78 = 156, truncated to an int.
		addView(mView, new LayoutParams(-1,
				(int) (Constants.SHEIGHT / 800f * mBasicHeight)));
	}

	public void updateDepartmentView(DepartmentInfo info, boolean isExpand) {
		mNameText.setText(info.getName());
		// A collapsed group shows dial_shou_icon and an expanded one shows dial_cosp_icon.
		if (!isExpand) {
			mIndicator.setImageResource(R.drawable.dial_shou_icon);
		} else {
			mIndicator.setImageResource(R.drawable.dial_cosp_icon);
		}
	}
}
