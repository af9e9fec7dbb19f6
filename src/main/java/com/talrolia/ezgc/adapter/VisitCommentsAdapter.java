/*
 * Shows SignInCommentInfo entries as rows of commenter name, time and text, from a list the
 * adapter owns and refills through setData.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.SignInCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class VisitCommentsAdapter extends BaseAdapter {

	private List<SignInCommentInfo> mCommentList = new ArrayList<SignInCommentInfo>();
	private Context mContext;
	
	public VisitCommentsAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the contents with a copy of newList's entries, so later edits to the caller's list
	 * are not seen; a null newList makes addAll throw a NullPointerException.
	 */
	public void setData(List<SignInCommentInfo> newList) {
		if (mCommentList != null) {
			mCommentList.clear();
		}
		mCommentList.addAll(newList);
	}
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A view is inflated only when none is recycled; with no holder, the three text views are
		// looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.visit_comment_item_layout, null);
		}
		
		TextView nameView = (TextView) convertView.findViewById(R.id.crm_comments_name);
		TextView timeView = (TextView) convertView.findViewById(R.id.crm_comments_time);
		TextView contentView = (TextView) convertView.findViewById(R.id.crm_comments_content);
		
		SignInCommentInfo info = mCommentList.get(position);
		nameView.setText(info.getComName());
		timeView.setText(info.getTime());
		contentView.setText(info.getContent());
		
		return convertView;
	}

}
