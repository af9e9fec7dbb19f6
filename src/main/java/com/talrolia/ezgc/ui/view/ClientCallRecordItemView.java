/*
 * Binds one call-record row for a client's call history: updateView decides from the record
 * whether the call was outgoing or incoming, shows the matching icon, name and number, and adds
 * the start time and a duration formatted by getCallTime.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.CallRecords;

/**
 * 
 * 客户通话记录列表ItemView
 *
 */
public class ClientCallRecordItemView extends BaseListItemView {

	public ClientCallRecordItemView(Context context) {
		super(context);
	}

	@Override
	public void updateView(Object data, int position) {
		ImageView callType = (ImageView)findSubItemViewById(R.id.client_call_type);
		TextView callName = (TextView)findSubItemViewById(R.id.call_name);
		TextView callNum = (TextView)findSubItemViewById(R.id.call_num);
		TextView callTime = (TextView)findSubItemViewById(R.id.call_time);
		TextView callDate = (TextView)findSubItemViewById(R.id.call_date);
		// 获取通话记录实体类
		CallRecords callRecords = (CallRecords)data;
		// A call counts as outgoing when the record's employee id equals its caller id; otherwise
		// the other party's name and number are shown.
		if(callRecords.getEmployeeId().equals(callRecords.getCallId())){ // 拨打
			callType.setImageResource(R.drawable.crm_call_out_icon);
			callName.setText(callRecords.getName());
			callNum.setText(callRecords.getMainNum());
		}else{ // 呼入
			callType.setImageResource(R.drawable.crm_call_in_icon);
			callName.setText(callRecords.getCallName());
			callNum.setText(callRecords.getCallNum());
		}
		
		// 通话时长
		callTime.setText(getCallTime(callRecords.getCallTime()));
		
		// 通话日期
		callDate.setText(callRecords.getStartTime());
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.crm_client_call_record_item_view;
	}

	@Override
	public boolean isItemFixedHeight() {
		return false;
	}
	
	/**
	 * 计算通话时长为标准格式
	 * @param callTime //单位为秒
	 */
	private String getCallTime(String callTime){
		// Builds hour, minute and second parts, skipping zero hours or minutes: 3725 seconds gives
		// 1 hour with 125 left, then 2 minutes and 5 seconds.
		StringBuffer callTimeBuffer = new StringBuffer();
		try {
			long time = Long.valueOf(callTime);
			if (time / 3600 > 0) {
				callTimeBuffer.append(time / 3600);
				callTimeBuffer.append(mContext.getResources().getString(
						R.string.hour));
				time = time % 3600;
			}
			if (time / 60 > 0) {
				callTimeBuffer.append(time / 60);
				callTimeBuffer.append(mContext.getResources().getString(
						R.string.minute));
			}
			time = time % 60;
			callTimeBuffer.append(time);
			callTimeBuffer.append(mContext.getResources().getString(
					R.string.second));
		} catch (Exception e) {
			e.printStackTrace();
			return "0"+mContext.getResources().getString(R.string.second);
		}

		return callTimeBuffer.toString();
	}

}
