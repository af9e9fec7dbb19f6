/*
 * Binds one enterprise-customer search row and routes its taps to an OnDeleteCRMCallback. A long
 * press on the name reveals a delete layout, but only on rows the current user owns or whose
 * relation level is 3. A tap on the delete button reports a delete, a tap on the revealed layout
 * hides it again, and a tap on the name reports an item click. Each report carries the position
 * saved by updateView.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;

public class EnterpriseCustomersItemView extends BaseListItemView {
	private EnterpriseQueryInfo mEnterpriseQueryInfo;
	private OnDeleteCRMCallback mCallback;
	private LinearLayout mDeleteLayout;
	private Button mDeleteBtn;
	
	private int mPosition;
	
	/**
	 * Returning true consumes the long press, so the title's normal click does not also fire.
	 */
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			mDeleteLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setOnClickListener(mOnClickListener);
			return true;
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no callback set, every tap is ignored, including the one that would hide the
			// delete layout.
			if (mCallback != null) {
				if (v == mDeleteBtn) {
					mCallback.OnDeleteCallback(mEnterpriseQueryInfo, mPosition);				
				} else if (v == mDeleteLayout) {
					mDeleteLayout.setVisibility(View.GONE);
				} else {
					mCallback.OnItemClickCallback(mEnterpriseQueryInfo, mPosition);
				}
			}
		}
	};

	public EnterpriseCustomersItemView(Context context) {
		super(context);
	}
	
	public void updateView(Object data, int position) {
		mPosition = position;
		
		mDeleteLayout = (LinearLayout) findSubItemViewById(R.id.delete_btn_layout);
		// Hidden on every bind, so a delete layout revealed for a previous item does not carry
		// over to the new one.
		mDeleteLayout.setVisibility(View.GONE);
		TextView title = (TextView) findSubItemViewById(R.id.search_client_company_item);
		ImageView icon = (ImageView) findSubItemViewById(R.id.enterprise_only_icon);
		mDeleteBtn = (Button) findSubItemViewById(R.id.search_delete_btn);
		mDeleteBtn.setOnClickListener(mOnClickListener);
		
		EnterpriseQueryInfo mEnterprise = (EnterpriseQueryInfo) data;
		mEnterpriseQueryInfo = mEnterprise;
		
		title.setText(mEnterprise.getEnterpriseName());
		TalkEngine engine = TalkEngine.getInstance();
		// Rows whose employee id matches the logged-in user, or any row at relation level 3, can
		// be long-pressed for deletion; every other row shows the icon and loses the long press.
		if ((engine.getUser().getUserId() == mEnterprise.getEmployeeId() || mEnterprise.getRelLevel() == 3)) {	
			icon.setVisibility(View.GONE);
			title.setOnLongClickListener(mLongClickListener);
		} else {
			icon.setVisibility(View.VISIBLE);
			title.setOnLongClickListener(null);
		}
		title.setOnClickListener(mOnClickListener);
	}
	
	public EnterpriseQueryInfo getEnterpriseQueryInfo() {
		// Before any bind, callers get a new empty info rather than null, and that object stays
		// stored for later calls.
		if (mEnterpriseQueryInfo == null) {
			mEnterpriseQueryInfo = new EnterpriseQueryInfo();
		}
		return mEnterpriseQueryInfo;
	}
	
	public void setCallback(OnDeleteCRMCallback callback) {
		mCallback = callback;
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.search_clientcompany_item;
	}

}
