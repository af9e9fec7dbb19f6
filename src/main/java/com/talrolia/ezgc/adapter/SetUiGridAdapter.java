/*
 * Fills a grid of SetUiGridItemView cells from parallel image and id arrays. initialize clears and
 * refills both lists, so calling it again replaces the grid contents; ids must be at least as long
 * as images or indexing throws. getItem returns the image resource and getItemId the stored id
 * rather than the position.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.ui.view.SetUiGridItemView;

import java.util.ArrayList;
import java.util.List;

public class SetUiGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Integer> mImages;
	private List<Integer> mIds;

	public SetUiGridAdapter(Context context, int[] images, int[] ids) {
		mContext = context;
		mImages = new ArrayList<Integer>();
		mIds = new ArrayList<Integer>();
		initialize(images, ids);
	}

	public void initialize(int[] images, int[] ids) {
		mImages.clear();
		mIds.clear();
		for (int index = 0; index < images.length; ++index) {
			mImages.add(images[index]);
			mIds.add(ids[index]);
		}
	}

	@Override
	public int getCount() {
		return mIds.size();
	}

	@Override
	public Object getItem(int index) {
		return mImages.get(index);
	}

	@Override
	public long getItemId(int index) {
		return mIds.get(index);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// The constructor gets the id of the first position this view serves; updateView then
			// supplies the current id for every reuse.
			convertView = new SetUiGridItemView(mContext, mIds.get(index));
		}

		((SetUiGridItemView) convertView).updateView(mImages.get(index), mIds.get(index));
		return convertView;
	}
}
