/*
 * Renders one list row for a business or visit record, where a long press reveals a delete panel
 * and the delete button asks for confirmation in a dialog. updateView stores the row's data and
 * position in fields that the shared click listener and showDelDialog read later. setType and
 * setCallback therefore need to be called before updateView and before any click. Row taps go to
 * OnItemClickCallback, panel taps hide the panel, and OK in the dialog calls OnDeleteCallback.
 */
package com.talrolia.ezgc.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.Visit;

public class SaleListItemView extends BaseListItemView{

	/**
	 * Chooses the cast in updateView and showDelDialog. Type 17 reads data as Business, 18 and 19
	 * read it as Visit, and 20 only clears the long-press listener.
	 */
	private int mType;
	private OnDeleteCRMCallback mCallback;
	private int mPosition;
	private Button mDeleteBtn;
	private LinearLayout mLinearLayout;
	private Object mObject;

	public SaleListItemView(Context context) {
		super(context);
		
	}

	public void setType(int type) {
		this.mType = type;
	}

	public void setCallback(OnDeleteCRMCallback callback) {
		this.mCallback = callback;
	}

	@Override 
	public void updateView(Object data, int position) {
		this.mPosition = position;
		this.mObject = data;
		TextView title = (TextView) findSubItemViewById(R.id.esale_title);
		TextView time = (TextView) findSubItemViewById(R.id.esale_time);
		mLinearLayout = (LinearLayout) findSubItemViewById(R.id.esale_delete_layout); 
		// Rows are recycled, so the delete panel is hidden on every bind; otherwise a panel opened
		// for an earlier item would stay visible.
		mLinearLayout.setVisibility(View.GONE);
		mLinearLayout.setOnClickListener(mOnClickListener);
		mDeleteBtn = (Button) findSubItemViewById(R.id.esale_delete_btn);
		mDeleteBtn.setOnClickListener(mOnClickListener);
		switch (mType) {
		case 17:
			
			Business business = (Business) data;
			if(business != null){
				title.setText(business.getSubject());
				time.setText(business.getCreDate());
			}
			
			//编辑商机属性
			TalkEngine engine = TalkEngine.getInstance(mContext);
			// Long press is removed only when the user is not the record's employee and edit
			// status is 0. For example, user 7 against owner 5 with status 0 gets no panel, while
			// status 1 keeps it.
			if(engine.getUser().getVasUserId() != business.getEmployeeId() && 
					business.getEditStatus() == 0)
			{
				mView.setOnLongClickListener(null);
			}else{
				mView.setOnLongClickListener(mOnLongClickListener);
			}
			mView.setOnClickListener(mOnClickListener);
			break;
		case 18:
		case 19:
			Visit visit = (Visit) data;
			if(visit != null){
				title.setText(visit.getSubject());
				time.setText(visit.getEmpName() + " " +visit.getDateTime());
			}
			mView.setOnLongClickListener(mOnLongClickListener);
			mView.setOnClickListener(mOnClickListener);
			break;
		case 20:
			mView.setOnLongClickListener(null);
			break;
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.esale_item;
	}
	
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
				mLinearLayout.setVisibility(View.VISIBLE);
				return true;
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no callback set, every tap is ignored, including the delete button and the
			// panel dismiss.
			if(mCallback != null){
				if(v == mDeleteBtn){
					showDelDialog();
				}else if(v == mView){
					mCallback.OnItemClickCallback(mObject, mPosition);
				}else if(v == mLinearLayout){
					mLinearLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
	private void showDelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.dialog_delete_message_title);
		switch (mType) {
		case 17:
			Business business = (Business) mObject;
			builder.setMessage(mContext.getString(R.string.crm_dialog_delete_msg, business.getSubject()));
			break;
		case 18:
			Visit quo = (Visit) mObject;
			builder.setMessage(mContext.getString(R.string.crm_dialog_delete_msg, quo.getEmpName()));
			break;
		case 19:
			Visit con = (Visit) mObject;
			builder.setMessage(mContext.getString(R.string.crm_dialog_delete_msg, con.getEmpName()));
			break;
		}
        builder.setPositiveButton(
                R.string.ok_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    		// Reads mObject and mPosition when OK is pressed, so it deletes
                    		// whatever item the row holds at that moment.
                    		mCallback.OnDeleteCallback(mObject,mPosition);
                            dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
	}
}
