/*
 * Lists client companies grouped by first letter, with a delete callback on every row. A row shows
 * its letter header when its first letter differs from the row above. setData builds letterTag,
 * mapping each letter to the row where it starts, so callers can navigate by letter. Both the
 * headers and the map rely on the data being sorted by first letter.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.LetterItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字母导航的客户列表的适配器类
 */
public class LetterSpellAdapter extends BaseAdapter{
	private List<ClientCompany> mData;
	private Context mContext;
	private BaseListItemView.OnDeleteCRMCallback mCallback;
	private Map<String,Integer> letterTag;
	
	public LetterSpellAdapter(BaseListItemView.OnDeleteCRMCallback callback, Context context){
		mCallback = callback;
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
	 * letterTag is cleared first, so letters missing from the new data drop their old positions.
	 */
	public void setData(List<ClientCompany> data){
		mData = data;
		letterTag.clear();
		setLetterTagsMap();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new LetterItemView(mContext);
		}
		((LetterItemView)convertView).setCallback(mCallback);
		// Every bind calls showLetter or hideLetter, clearing any header left on a recycled view.
		if (position ==0) {
			((LetterItemView)convertView).showLetter();
		} else {
			String former = mData.get(position-1).getFirstLetter();
			String currentWorld = mData.get(position).getFirstLetter();
			if (!former.equals(currentWorld)) {
				((LetterItemView)convertView).showLetter();
			} else {
				((LetterItemView)convertView).hideLetter();
			}
		}
		((LetterItemView)convertView).updateView(mData.get(position), position);
		
		return convertView;
	}
	
	/**
	 * Returns the live map, not a copy, so its contents change when setData runs again.
	 */
	public Map<String,Integer> getLetterTag(){
		return letterTag;
	}
	
	//根据元素作为键设置其在ListView中的位置
	public void setLetterTagsMap() {
		// For first letters B, B, D, F the map becomes B to 0, D to 2, F to 3; null data gives a
		// count of 0 and leaves the map empty.
		for(int i = 0; i < this.getCount(); i++) {
			if(i == 0) {
				letterTag.put(mData.get(0).getFirstLetter(), i);
			}else {
				
				String former = mData.get(i-1).getFirstLetter();
				String currentWorld = mData.get(i).getFirstLetter();
				// equals is called on the previous row's letter, so a null first letter there
				// throws NullPointerException.
				if (!former.equals(currentWorld)) {
					letterTag.put(currentWorld, i);
				}
			}
		}
	}
}
