/*
 * Shows clients in a flat list sorted by first letter, with a letter header at the start of each
 * run. setData stores the list and rebuilds letterTag, which maps each letter to the row where it
 * begins; getLetterTag exposes this map. getView compares each row's letter with the previous
 * row's to decide on the header, and passes a 1-based row number to the item view.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.ui.view.ClientBySpellItemView;
import com.talrolia.ezgc.utils.PinyinUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按首字母分组显示客户的ListAdapter
 */
public class ClitenByspellAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClientInfo> mData;
	
	/**
	 * Filled by setLetterTagsMap: for letters A, A, B, C, C it holds {A=0, B=2, C=3}. If a letter
	 * appears again after a different one, the later start overwrites the earlier one.
	 */
	private Map<String, Integer> letterTag;
	private String type;
	public ClitenByspellAdapter(Context con, String type) {
		this.mContext = con;
		this.type = type;
		letterTag = new HashMap<String, Integer>();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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

	public void setData(List<ClientInfo> data) {
		// The list is kept by reference and the letter map is rebuilt at once; null gives zero
		// rows and an empty map.
		this.mData = data;
		setLetterTagsMap();
	}
	/**
	 * Must run again after the list is changed in place, because getView does not update the map.
	 */
	public void setLetterTagsMap(){
		letterTag.clear();
		for(int i = 0; i < getCount(); i++){
			if(i == 0){
				letterTag.put(mData.get(0).getFirstLetter(), i);
			}else{
				String previewChar = mData.get(i-1).getFirstLetter();
				String currentChar = mData.get(i).getFirstLetter();
				if(!previewChar.equals(currentChar)){
					letterTag.put(currentChar, i);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new ClientBySpellItemView(mContext, type);
		}
		//判断是否要显示首字母的View
		//第一项需要始终显示首字母
		if(position == 0 ){
			((ClientBySpellItemView)convertView).showLetter();
		}else{
			String previewChar = mData.get(position-1).getFirstLetter();
			String currentChar = mData.get(position).getFirstLetter();
			// After row 0, entries whose first character is not a letter never get their own
			// header. First letters must be non-empty, or charAt throws.
			if(PinyinUtil.charIsNotLetter(currentChar.charAt(0))){
				((ClientBySpellItemView)convertView).hideLetter();
			}else if(!previewChar.equals(currentChar)){
				((ClientBySpellItemView)convertView).showLetter();
			}else{
				((ClientBySpellItemView)convertView).hideLetter();
			}
		}
		((ClientBySpellItemView)convertView).updateView(mData.get(position), position + 1);
		
		return convertView;
	}
	
	/**
	 * Returns the live map, so later setData calls change what a holder of it sees.
	 */
	public Map<String, Integer> getLetterTag(){
		return letterTag;
	}

}
