/*
 * Builds a contact row that serves both employees and clients on top of an async-photo base view.
 * The constructor inflates the row, sets a default photo, caches its text and image views and
 * hooks the head image to open client details. updateEmloyeeItemView binds an EmployeesInfo and
 * loads its photo, while updateClientView binds a ClientInfo, hiding the photo and state icons and
 * showing a fixed client head. The head click reads the client last bound, so it depends on
 * updateClientView having run for this row. The int type decides whether the head is hidden for
 * employees, and the string type picks which client screen opens.
 */
package com.talrolia.ezgc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.ClientInfoActivity;
import com.talrolia.ezgc.ui.ClientInfoDetailsActivity;

/**
 * 子类实例
 * @see CommonGroupItemView
 *
 */
public class CommonChildItemView extends AsycImageBaseView {

	private Context mContext;
	private ImageView mHead;
	private TextView mNameText;
	private TextView mNumText;
	private TextView mPositionText;
	private TextView mCompanyText;
	private View mView;
	private int type;
	private ClientInfo mClientInfo;
	
	private String mType;
	
	public CommonChildItemView(Context context,int type,String mType) {
		super(context);
		this.type = type;
		this.mType = mType;
		mContext = context;
		// Types 69, 70 and every other value inflate the same layout with the same default photo.
		switch (type) {
		case 69:
		case 70:
			mView = LayoutInflater.from(mContext).inflate(R.layout.colleague_child_item_view, null);
			mPhotoView = (AsyncImageView)mView.findViewById(R.id.contact_photo);
			mPhotoView.mDefaultResId = R.drawable.head_common;
			break;
		default:
			mView = LayoutInflater.from(mContext).inflate(R.layout.colleague_child_item_view, null);
			mPhotoView = (AsyncImageView)mView.findViewById(R.id.contact_photo);
			mPhotoView.mDefaultResId = R.drawable.head_common;
			break;
		}
		mCompanyText=(TextView) mView.findViewById(R.id.company_name);
		mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);
		mHead.setOnClickListener(viewClientInfoClick);
		mHeadState = (ImageView) mView.findViewById(R.id.colleague_item_state);
		mNameText = (TextView) mView.findViewById(R.id.child_name);
		mNumText = (TextView) mView.findViewById(R.id.child_num);
		mPositionText = (TextView) findViewById(R.id.child_position);
		addView(mView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT)); 

		setBackgroundResource(R.drawable.common_list_img_bg2);
	}

	/**
	 * 设置类型
	 * @param type
	 */
	public void setType(int type){
		this.type = type;
	}
	public void updateEmloyeeItemView(Object info) {
		// A type of 0 hides the head image for employee rows.
		if(type == 0){
			mHead.setVisibility(View.GONE);
		}
		mEmployeesInfo = (EmployeesInfo) info;
		mNameText.setText(mEmployeesInfo.getName());
		mNumText.setText("- " + mEmployeesInfo.getExtNumber());
		// A blank or "0" position leaves the position text empty; any other value is shown as is.
		if("".equals(mEmployeesInfo.getPosition())||"0".equals(mEmployeesInfo.getPosition())){
		}else{
			mPositionText = (TextView) findViewById(R.id.child_position);
			mPositionText.setText(mEmployeesInfo.getPosition());
		}
		if("".equals(mEmployeesInfo.getPosition())||"0".equals(mEmployeesInfo.getPosition())){
			mPositionText = (TextView) findViewById(R.id.child_position);
			mPositionText.setText("");
		}
		loadPhoto();
	}

	public EmployeesInfo getEmloyeesInfo() {
		return mEmployeesInfo;
	}
	
	/**
	 * 更新客户列表及电话簿中客户信息
	 */
	public void updateClientView(Object info){
		mClientInfo = (ClientInfo)info;
		mPhotoView.setVisibility(View.GONE);
		mHeadState.setVisibility(View.GONE);
		// Clears the previous background before the client head picture is set below.
		mHead.setBackgroundResource(0);
		switch (type) {
		default:
			mCompanyText.setVisibility(View.VISIBLE);
			// The client code is appended only when non-empty, e.g. "Lee" with code "C01" reads
			// "Lee-C01".
			if(mClientInfo.getClientCode()!=null&&mClientInfo.getClientCode().length()>=1){
				mNameText.setText(mClientInfo.getName()+"-"+mClientInfo.getClientCode());
			}else{
				mNameText.setText(mClientInfo.getName());
			}
			mCompanyText.setText(mClientInfo.getCusName());
			mHead.setBackgroundResource(R.drawable.dial_default_client_head);
			break;
		}
	}
	/**
	 * 获取客户信息
	 */
	public ClientInfo getClientInfo(){
		return mClientInfo;
	}
	/**
	 * 点击查看客户详情事件
	 */
	View.OnClickListener viewClientInfoClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Needs an Activity context for the analytics cast; "chat" opens the details screen
			// and any other string type opens the regular client screen.
			Mofang.onEvent((Activity) mContext, "photo(1-1-3)");
			Intent intent;
			if("chat".equals(mType)){
				intent = new Intent(mContext,ClientInfoDetailsActivity.class);
				intent.putExtra("id", mClientInfo.getId());
				mContext.startActivity(intent);
			}else{
				intent = new Intent(mContext, ClientInfoActivity.class);
				intent.putExtra("id", mClientInfo.getId());
				mContext.startActivity(intent);
			}
		}
	};

}
