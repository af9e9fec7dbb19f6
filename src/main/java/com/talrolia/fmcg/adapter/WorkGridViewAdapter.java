/*
 * Supplies a grid of labelled icons from parallel arrays of names and drawable ids, inflating the
 * caller's layout for each cell. initialize copies both arrays into lists and can be called again
 * to replace the grid's contents before notifying the view.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;

import java.util.ArrayList;
import java.util.List;

public class WorkGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayoutId;
	private List<String> mItemName;
	private List<Integer> mImages;
	private LayoutInflater mInflater;

	public WorkGridViewAdapter(Context context, int layoutId,
			String[] strItemName, int[] images) {
		this.mContext = context;
		this.mItemName = new ArrayList<String>();
		this.mImages = new ArrayList<Integer>();
		this.mInflater = LayoutInflater.from(context);
		this.mLayoutId = layoutId;
		this.initialize(strItemName, images);
	}

	public void initialize(String[] strItemName, int[] images) {
		this.mItemName.clear();
		this.mImages.clear();
		// Loops over the names, so images must be at least as long or an index exception is
		// thrown.
		for (int i = 0; i < strItemName.length; i++) {
			this.mItemName.add(strItemName[i]);
			this.mImages.add(images[i]);
		}
	}

	@Override
	public int getCount() {
		return mItemName == null ? 0 : mItemName.size();
	}

	@Override
	public Object getItem(int item) {
		// Returns the position itself; callers get no data object.
		return item;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_item_img);
		if(iv != null){
			iv.setBackgroundResource(mImages.get(position));
			// Only the first cell's image is enabled; every other cell's image is set disabled.
			iv.setEnabled(0 == position);
		}
		TextView tv = (TextView)convertView.findViewById(R.id.tv_item_name);
		if(tv != null){
			tv.setText(mItemName.get(position));
		}
		View view = convertView.findViewById(R.id.iv_item_check);
		if(view != null){
			// The check view is disabled on every cell.
			view.setEnabled(false);
		}

		return convertView;
	}

}
