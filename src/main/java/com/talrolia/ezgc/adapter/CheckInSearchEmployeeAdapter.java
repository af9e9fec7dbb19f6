/*
 * Lists employee search results as single-choice rows for AddCheckInMembersActivity. The chosen
 * employee is kept in the activity's mCheckId field, not in the adapter. Each row's checkbox shows
 * whether its VAS id equals mCheckId. Tapping a row writes or clears that id and refreshes the
 * list, so every other row unchecks. Call setData and setSearchType before the list draws.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.AsyncImageView;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.AddCheckInMembersActivity;
import com.talrolia.ezgc.ui.view.DialColleagueColleangueView;

import java.util.List;

public class CheckInSearchEmployeeAdapter extends BaseAdapter{

	private Context mContext;
	private List<EmployeesInfo> mData;
	private AddCheckInMembersActivity mActivity;
	private int mSearchType;
	
	public CheckInSearchEmployeeAdapter(Context con){
		this.mContext = con;
		// The context must be an AddCheckInMembersActivity; any other context throws
		// ClassCastException here.
		this.mActivity = (AddCheckInMembersActivity)con;
	}
	
	public void setSearchType(int type){
		mSearchType = type;
	}
	
	public void setData(List<EmployeesInfo>mData){
		this.mData = mData;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, though getItem would still throw on it.
		return mData==null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the employee search type shows selectable rows
		if(mSearchType == 69905){
			// A fresh row is built each time, so the checkbox state and listener set below never
			// carry over from a recycled view.
			convertView = new DialColleagueColleangueView(mContext);
			((DialColleagueColleangueView)convertView).updateEmloyeeItemView(mData.get(position));
			((AsyncImageView)convertView.findViewById(R.id.contact_photo)).setClickable(false);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			checkBox.setVisibility(View.VISIBLE);
			if(mActivity.mCheckId == mData.get(position).getVasId()){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			// Because the checkbox is neither focusable nor clickable, taps reach the row's
			// listener and the checkbox only displays state.
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checkbox still shows the state from the last bind, so tapping an
					// unchecked row selects this employee and tapping a checked row clears the
					// selection to 0.
					if(!checkBox.isChecked()){
						mActivity.mCheckId = mData.get(position).getVasId();
					}else{
						mActivity.mCheckId = 0;
					}
					// Redraws all rows so the previously selected one reads the new mCheckId and
					// unchecks.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

}
