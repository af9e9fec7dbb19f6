package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.DocListItemView;
import com.talrolia.ezgc.ui.view.OAListItemView;

/**
 * OA lists: documents (type 37) in DocListItemView rows, notices, flow types, flows and
 * pending items (36, 38 to 41) in OAListItemView rows.
 */
public class OAAdapter extends BaseListAdapter {

	private int mType;

	public OAAdapter(Context context, int type) {
		super(context);
		mType = type;
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row made for the other kind of list is not reused.
		if (convertView != null && (mType == 37) != (convertView instanceof DocListItemView)) {
			convertView = null;
		}
		if (convertView instanceof OAListItemView) {
			((OAListItemView) convertView).setType(mType);
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		if (mType == 37) {
			DocListItemView view = new DocListItemView(context);
			view.setType(mType);
			return view;
		}
		OAListItemView view = new OAListItemView(context);
		view.setType(mType);
		return view;
	}
}
