/*
 * Shows an array of bitmaps in a grid as square ImageView cells, reusing cells and swapping only
 * their bitmap.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrolia.ezgc.Constants;

/**
 * Photos of a visit record, as square thumbnails in a grid.
 */
public class VisitImageAdapter extends BaseAdapter {

	private Context mContext;
	private Bitmap[] mData;

	public VisitImageAdapter(Context context) {
		mContext = context;
	}

	public void setData(Bitmap[] data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as empty; a null element still gets a cell, shown with no picture.
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// 70 density-independent pixels are converted to pixels; for example, density 2.0
			// gives 140, and the cast drops any fraction.
			int size = (int) (70 * Constants.SCREEN_DENSITY);
			// The layout params are set once at creation; recycled cells keep their size, so only
			// the bitmap changes.
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			// CENTER_CROP fills the square and trims the longer side, so pictures are not
			// stretched.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(mData[position]);
		return imageView;
	}
}
