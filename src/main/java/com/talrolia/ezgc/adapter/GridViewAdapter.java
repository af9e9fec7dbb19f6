/*
 * Fills a grid with tiles built from parallel arrays of labels, counts, images and ids, keeping
 * only entries whose show flag is true. initialize copies the flagged entries into lists that
 * getView reads by position, so every array must be at least as long as values. Counts are
 * optional; when null, tiles are drawn without a count.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.ui.view.GridItemView;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<String> mValues;
	private List<Integer> mCounts;
	private List<Integer> mImages;
	private List<Integer> mIds;
	private Context mContext;
	
	/**
	 * Holds one flag for each input entry, so its size matches values rather than the filtered
	 * lists.
	 */
	private List<Boolean> mIsShowModel;

	public GridViewAdapter(Context context, String[] values, int[] counts,
			int[] images, int[] ids, boolean[] isInShowOrder) {
		mContext = context;

		mValues = new ArrayList<String>();
		mCounts = new ArrayList<Integer>();
		mImages = new ArrayList<Integer>();
		mIds = new ArrayList<Integer>();
		mIsShowModel = new ArrayList<Boolean>();
		
		initialize(values, counts, images, ids, isInShowOrder);
	}

	public void initialize(String[] values, int[] counts, int[] images,
			int[] ids, boolean[] isInShowOrder) {
		// Clearing first lets initialize be called again to replace the contents; the grid redraws
		// only after notifyDataSetChanged.
		mValues.clear();
		mCounts.clear();
		mImages.clear();
		mIds.clear();
		mIsShowModel.clear();
		for (int i = 0; i < values.length; i++) {
			mIsShowModel.add(isInShowOrder[i]);
			// Flags true, false, true keep input indexes 0 and 2, which land at positions 0 and 1.
			if (isInShowOrder[i]) {
				mValues.add(values[i]);
				if (counts != null) {
					mCounts.add(counts[i]);
				}
				mImages.add(images[i]);
				mIds.add(ids[i]);
			}
		}
	}

	public void setCount(int[] counts) {
	}

	public void setmPermissions(int[] mPermissions) {
	}

	public void setSkins(int[] skins) {
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The tile id is fixed when the view is created; a recycled view keeps it, and
			// updateView then receives the current position's id.
			convertView = new GridItemView(mContext, mIds.get(position));
		}
		// An empty count list means counts was null, which selects the updateView form without a
		// count.
		if (mCounts.size() == 0) {
			((GridItemView) convertView).updateView(mValues.get(position),
					mImages.get(position), mIds.get(position));
		} else {
			((GridItemView) convertView).updateView(mValues.get(position),
					mImages.get(position), mCounts.get(position), mIds.get(position));
		}
		return convertView;
	}

}
