/*
 * Draws one attendance history record as a timeline row. Records of type 4 appear in the left
 * panel and records of type 5 in the right panel, and each panel's text and background are picked
 * by the record's status. showPoint and hidePoint toggle the centre dot independently of the
 * record.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.AttendanceInfo;

public class AttendanceHistoryItemView extends BaseListItemView {
	// 中心圆点
	private ImageView centerPoint = (ImageView) findViewById(R.id.center_point);

	// 左框布局
	private LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lyout);
	/**
	 * These initializers run after super(context) returns. By then the base constructor has added
	 * the inflated layout, so findViewById resolves the child views.
	 */
	private RelativeLayout leftLayoutBg = (RelativeLayout) findViewById(R.id.left_lyout_bg);
	// 左-日期
	private TextView leftDate = (TextView) findViewById(R.id.tv_date_l);
	// 左-内容
	private TextView leftContent = (TextView) findViewById(R.id.tv_content_l);
	// 右框布局
	private LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_lyout);
	private RelativeLayout rightLayoutBg = (RelativeLayout) findViewById(R.id.right_lyout_bg);
	// 右-日期
	private TextView rightDate = (TextView) findViewById(R.id.tv_date_r);
	// 右-内容
	private TextView rightContent = (TextView) findViewById(R.id.tv_content_r);

	public AttendanceHistoryItemView(Context context) {
		super(context);
	}

	@Override
	public void updateView(Object obj, int position) {
		AttendanceInfo model = (AttendanceInfo) obj;
		// A null record, or any type other than 4 or 5, leaves the row exactly as the previous
		// bind left it.
		if (model != null) {
			// 打卡记录图标 上班
			if (model.getType() == 4) {
				// Both panels are set on every bind so that a view rebound from a type 5 record
				// does not show both sides.
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				// 正常
				if (model.getStatus() == 1) {
					// Status 1 shows the time followed by entry 4 of attendanceStatus, status 2
					// uses entry 1, and status 0 shows entry 3 with no time. Any other status
					// keeps the text and background from the previous bind.
					leftContent.setText(model.getTime()
							+"  "+ getResources().getStringArray(
									R.array.attendanceStatus)[4]);
					leftLayoutBg.setBackgroundResource(R.drawable.attendance_yes_l);
				}
				// 异常
				if (model.getStatus() == 2) {
					leftContent.setText(model.getTime()+"  "
							+ getResources().getStringArray(
									R.array.attendanceStatus)[1]);
					leftLayoutBg.setBackgroundResource(R.drawable.attendance_no_l);
				}
				// 未打卡
				if (model.getStatus() == 0) {
					leftContent.setText(getResources().getStringArray(
							R.array.attendanceStatus)[3]);
					leftLayoutBg.setBackgroundResource(R.drawable.attendance_un_l);
				}
				leftDate.setText(model.getDate());
			}
			// 打卡记录图标 下班
			if (model.getType() == 5) {
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.VISIBLE);
				// 正常
				if (model.getStatus() == 1) {
					// Statuses on this side differ from type 4: 1 uses entry 5, 3 uses entry 2 and
					// 0 uses entry 6. A status of 2 therefore changes neither the text nor the
					// background here.
					rightContent.setText(model.getTime() +"  "
							+ getResources().getStringArray(
									R.array.attendanceStatus)[5]);
					rightLayoutBg.setBackgroundResource(R.drawable.attendance_yes_r);
				}
				// 异常
				if (model.getStatus() == 3) {
					rightContent.setText(model.getTime() +"  "
							+ getResources().getStringArray(
									R.array.attendanceStatus)[2]);
					rightLayoutBg.setBackgroundResource(R.drawable.attendance_no_r);
				}
				// 未打卡
				if (model.getStatus() == 0) {
					rightContent.setText(getResources().getStringArray(
							R.array.attendanceStatus)[6]);
					rightLayoutBg.setBackgroundResource(R.drawable.attendance_un_r);
				}
				rightDate.setText(model.getDate());
			}
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.attendance_history_item;
	}

	/**
	 * The item height wraps its content
	 */
	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}

	public void showPoint() {
		centerPoint.setVisibility(View.VISIBLE);
	}

	public void hidePoint() {
		centerPoint.setVisibility(View.GONE);
	}
}
