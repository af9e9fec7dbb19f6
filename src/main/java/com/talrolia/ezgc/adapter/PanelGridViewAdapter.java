/*
 * Feeds a grid of PanelGridItemView cells from parallel arrays of labels, optional counts, image
 * resources and ids, keeping only positions whose permission flag is 1. The constructor and
 * initialize copy the arrays and then filter them by the permission array. setCount and setSkins
 * rebuild counts and images with the same filter, so they must see the same permission array as
 * the last initialize to keep every list aligned. getView uses the count-taking updateView only
 * when counts exist.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.ui.view.PanelGridItemView;

import java.util.ArrayList;
import java.util.List;

public class PanelGridViewAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<String> mValues;
	private List<Integer> mImages;	
	private List<Integer> mIds;
	private List<Integer> mCounts;
	
	// 0为禁用，1为启用
	private int[] mPermissions;
	
	public PanelGridViewAdapter(Context context, String[] values, int[] counts, int[] images,
			int[] permissions, int[] ids) {
		mContext = context;		
		
		// Must be set before initialize runs, because initialize reads mPermissions to decide
		// whether to filter at all.
		mPermissions = permissions;
		
		mValues = new ArrayList<String>();
		mCounts = new ArrayList<Integer>();
		mImages = new ArrayList<Integer>();
		mIds = new ArrayList<Integer>();
		initialize(values, counts, images, ids);
	}
	
	public void initialize(String[] values, int[] counts, int[] images, int[] ids) {
		
		// With null permissions only the labels are cleared, so getCount returns 0 and the grid
		// shows no cells.
		if(mPermissions != null){
			mValues.clear();
			mCounts.clear();
			mImages.clear();
			mIds.clear();
			// The loop runs to values.length, so counts (when given), images and ids must be at
			// least that long or indexing throws.
			for (int index = 0; index < values.length; ++index) {
				mValues.add(values[index]);
				
				if(counts != null) mCounts.add(counts[index]);
				
				mImages.add(images[index]);
				mIds.add(ids[index]);
			}
			
			List<String> temp_values = new ArrayList<String>();
			List<Integer> temp_counts = new ArrayList<Integer>();
			List<Integer> temp_Image = new ArrayList<Integer>();
			List<Integer> temp_mIds = new ArrayList<Integer>();
			
			// Example: permissions {1,0,1} over three entries keeps entries 0 and 2, giving two
			// cells; a permission array longer than values would throw in get.
			for(int i = 0; i < mPermissions.length; i ++){
				if(mPermissions[i] == 1){
					temp_values.add(mValues.get(i));
					if(counts != null) temp_counts.add(mCounts.get(i));
					temp_Image.add(mImages.get(i));
					temp_mIds.add(mIds.get(i));
				}
			}
			
			// The filtered lists replace the unfiltered copies, so adapter positions now count
			// only enabled entries.
			mValues = temp_values;
			mCounts = temp_counts;
			mImages = temp_Image;
			mIds = temp_mIds;
		}else{
			mValues.clear();
		}		
	}

	
	/**
	 * check count change content
	 * when update permission, may be count change also
	 * @param counts
	 */
	public void setCount(int[] counts){
		// Counts are indexed by original position and filtered like initialize; with null
		// permissions the list stays empty and getView falls back to the count-less update.
		mCounts.clear();
		for(int i = 0; mPermissions != null && i < mPermissions.length; i ++){
			if(mPermissions[i] == 1){
				mCounts.add(counts[i]);
			}
		}
	}
	
	public void setmPermissions(int[] permissions){
		mPermissions = permissions;
	}
	
	public void setSkins(int[] images){
		mImages.clear();
		for(int i = 0; i < images.length; i++){
			if(mPermissions == null || (i < mPermissions.length && mPermissions[i] == 1)){
				mImages.add(images[i]);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mValues.size();
	}
	
	@Override
	public Object getItem(int index) {
		return mValues.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		// The position doubles as the item id, so ids are not stable across filtering.
		return index;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		if (null == convertView) {	
			// The id passed here is that of the position the view is first built for; recycled
			// views get the current id through updateView.
			convertView = new PanelGridItemView(mContext, mIds.get(index));
		}
		
		// An empty count list means no counts were supplied, so the count-less updateView is used.
		if(mCounts.size() == 0){
			((PanelGridItemView)convertView).updateView(mValues.get(index), mImages.get(index), mIds.get(index));
		}
		else{
			((PanelGridItemView)convertView).updateView(mValues.get(index), mImages.get(index), mCounts.get(index),mIds.get(index));
		
		}
		return convertView;
	}
}
