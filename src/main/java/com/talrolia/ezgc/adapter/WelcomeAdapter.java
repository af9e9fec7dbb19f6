/*
 * Serves a fixed list of ready-made views to a ViewPager, adding each page to the container when
 * the pager asks for it and removing it when the pager drops it.
 */
package com.talrolia.ezgc.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of a ViewPager, given as ready views (the intro pages, the home grid).
 */
public class WelcomeAdapter extends PagerAdapter {

	private List<View> mData;

	public void setData(List<View> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's key is the view itself, so identity is the right test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mData.get(position);
		// A view can have only one parent, so it is added here and removed in destroyItem before
		// it can be added again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets a later instantiateItem for the same position add it again.
		container.removeView((View) object);
	}
}
