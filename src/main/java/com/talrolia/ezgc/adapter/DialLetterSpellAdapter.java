/*
 * Lists dial entries grouped by first letter, showing a letter header on a row whenever its first
 * letter differs from the row above. setData also builds letterTag, mapping each letter to the
 * position of the first row in its run. getCharAt uses letterTag to find a letter's position and
 * returns -1 when the letter has no entry. The grouping expects data ordered by first letter; if a
 * letter appears in several runs, letterTag keeps the start of the last one.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.view.DialLetterItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialLetterSpellAdapter extends BaseAdapter{
	private List<DialInfo> mData;
	private Context mContext;
	private Map<String,Integer> letterTag;
	
	public DialLetterSpellAdapter(Context context){
    	mContext = context;
    	letterTag = new HashMap<String,Integer>();
    }	
	
	@Override
	public int getCount() {
		return mData ==null ? 0: mData.size();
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
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replacing the data rebuilds the letter index at once. letterTag is cleared first, so letters
	 * missing from the new data have no position.
	 */
	public void setData(List<DialInfo> data){
		mData = data;
		letterTag.clear();
		setLetterTagsMap();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, so every row calls showLetter or hideLetter to reset any
		// header left over.
		if (convertView == null) {
			convertView = new DialLetterItemView(mContext);
		}
		if (position ==0) {
			((DialLetterItemView)convertView).showLetter();
		} else {
			String former = mData.get(position-1).getFirstLetter();
			String currentWorld = mData.get(position).getFirstLetter();
			// The previous row's first letter must not be null, since equals is called on it.
			if (!former.equals(currentWorld)) {
				((DialLetterItemView)convertView).showLetter();
			} else {
				((DialLetterItemView)convertView).hideLetter();
			}
		}
		((DialLetterItemView)convertView).updateView(mData.get(position));
		
		return convertView;
	}
	
	/**
	 * 获取建立元素位置索引的集合
	 */
	public Map<String,Integer> getLetterTag(){
		return letterTag;
	}
	
	/**
	 * 根据元素作为键设置其在ListView中的位置
	 */
	public void setLetterTagsMap() {
		// For first letters A, A, B, C, C the map becomes A to 0, B to 2, C to 3; null data gives
		// a count of 0, so the loop does not run.
		for(int i = 0; i < this.getCount(); i++) {
			if(i == 0) {
				letterTag.put(mData.get(0).getFirstLetter(), i);
			}else {
				
				String former = mData.get(i-1).getFirstLetter();
				String currentLetter = mData.get(i).getFirstLetter();
				if (!former.equals(currentLetter)) {
					letterTag.put(currentLetter, i);
				}
			}
		}
	}
	
	public int getCharAt(String s) {
		Integer pos = this.getLetterTag().get(s);
		// Returns -1 for a letter with no entry, so callers must check for it before scrolling.
		return pos != null ? pos.intValue() : -1;
	}
}
