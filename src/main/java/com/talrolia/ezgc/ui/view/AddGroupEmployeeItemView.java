/*
 * List row for picking employees in the group message dialog. The constructor inflates the row
 * layout, wires the name, extension, position, checkbox and photo views, and adds the layout to
 * itself. updateView fills those views from an EmployeesInfo, sets the checkbox state and then
 * loads the photo. Callers use getCheckBox to read or toggle the selection.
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

/**
 * 选择群发短信联系人对话框中显示联系人的ListView item项的布局文件
 */
public class AddGroupEmployeeItemView extends AsycImageBaseView {

	/** 上下文对象 */
	private Context mContext;

	/** 员工名字 */
	private TextView mNameText;

	/** 员工分机号 */
	private TextView mNumText;
	
	private TextView mPositionText;

	/** 布局对象 */
	private View mView;
	
	/**
	 * Takes effect on the next updateView call, which is where checkbox visibility is applied.
	 */
	public void setShowType(boolean isShow) {
		this.isShow = isShow;
	}
	
	/**
	 * Defaults to showing the checkbox.
	 */
	private boolean isShow = true;
	
	private CheckBox mCheckBox;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AddGroupEmployeeItemView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.group_members_edit_item,
				null);
		mPhotoView = (AsyncImageView) mView.findViewById(R.id.contact_photo);
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		mNameText = (TextView) mView.findViewById(R.id.group_members_edit_name);
		mNumText = (TextView) mView.findViewById(R.id.group_members_edit_num);
		mCheckBox = (CheckBox) mView.findViewById(R.id.group_members_edit_check);
		mPositionText = (TextView) mView.findViewById(R.id.group_members_edit_position);
		addView(mView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	/**
	 * 向item中添加员工信息
	 * 
	 * @param info
	 *            员工对象
	 */
	public void updateView(EmployeesInfo info, boolean isSelect) {
		if(isShow) {
			mCheckBox.setVisibility(View.VISIBLE);
		} else {
			mCheckBox.setVisibility(View.GONE);
		}
		mEmployeesInfo = info;
		mNameText.setText(info.getName());
		// The extension is shown after a dash, for example 8001 as -8001.
		mNumText.setText("-" + info.getExtNumber());
		// Position values of empty text or 0 both render as blank text; any other value is shown
		// as is.
		if ("".equals(mEmployeesInfo.getPosition()) || "0".equals(mEmployeesInfo.getPosition())) {
			mPositionText.setText("");
		} else {
			mPositionText.setText(mEmployeesInfo.getPosition());
		}
		mCheckBox.setChecked(isSelect);
		mPhotoView.setModeType(-1);
		loadPhoto();
	}
	
	public CheckBox getCheckBox(){
		return mCheckBox;
	}
}
