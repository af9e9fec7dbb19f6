/*
 * Backs a selectable, letter-indexed list of either ClientInfo (type 2) or DialInfo (type 3).
 * setData stores the list, rebuilds the map from first letter to first index, and creates a fresh
 * selection map with every item id set to false; getView reads that map and decides whether each
 * row shows its letter header. The selection map is null until setData runs, so setData must come
 * before the list is shown. Any other type builds no letter map or selection entries.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.ui.view.SelectContactItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * First letter mapped to the index of the first item carrying it, exposed through
	 * getLetterTag.
	 */
	private Map<String, Integer> letterTag;
	private List<?> mData;
	private int type;
	/**
	 * Keyed by the item id as a string, false for every item right after setData.
	 */
	public HashMap<String, Boolean> isSelected;

	// type == 2 客户
	// type == 3 通讯录
	public SelectContactAdapter(Context mContext, int type) {
		this.type = type;
		this.mContext = mContext;
		letterTag = new HashMap<String, Integer>();
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 设置数据源
	 * 
	 * @param data
	 */
	public void setData(List<?> data) {
		this.mData = data;
		letterTag.clear();
		if (type == 2) {
			setClientLetterTagsMap();
		}
		if (type == 3) {
			setContactLetterTagsMap();
		}
		// init builds a new selection map, so any selections made before this call are dropped.
		init();
	}

	/**
	 * 客户姓名排序，取每个字母下第一个客户的字母和索引号
	 */
	public void setClientLetterTagsMap() {
		// Data is expected sorted by first letter. The map records the first index of each letter,
		// e.g. letters A,A,B,C,C give {A:0, B:2, C:3}. setData clears it before each rebuild, so
		// letters from an earlier data set do not stay.
		String previewChar = null;
		String currentChar = null;
		for (int i = 0; i < getCount(); i++) {
			if (i == 0) {
				letterTag.put(((ClientInfo) mData.get(0)).getFirstLetter(), i);
			} else {
				previewChar = ((ClientInfo) mData.get(i - 1)).getFirstLetter();
				currentChar = ((ClientInfo) mData.get(i)).getFirstLetter();
				if (!previewChar.equals(currentChar)) {
					letterTag.put(currentChar, i);
				}
			}
		}
	}

	/**
	 * 联系人姓名排序，取每个字母下第一个联系人的字母和索引号
	 */
	public void setContactLetterTagsMap() {
		// Same first-index rule as the client version, but reading DialInfo first letters.
		String previewChar = null;
		String currentChar = null;
		for (int i = 0; i < getCount(); i++) {
			if (i == 0) {
				letterTag.put(((DialInfo) mData.get(0)).getFirstLetter(), i);
			} else {
				previewChar = ((DialInfo) mData.get(i - 1)).getFirstLetter();
				currentChar = ((DialInfo) mData.get(i)).getFirstLetter();
				if (!previewChar.equals(currentChar)) {
					letterTag.put(currentChar, i);
				}
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = new SelectContactItemView(mContext);
		}
		// The header shows at position 0 and wherever the letter differs from the previous row,
		// e.g. A,A,B shows it at 0 and 2; hideLetter is called explicitly because recycled rows
		// may still show it.
		if (position == 0) {
			((SelectContactItemView) convertView).showLetter();
		} else {
			if (type == 2) {
				String previewChar = ((ClientInfo) mData.get(position - 1))
						.getFirstLetter();
				String currentChar = ((ClientInfo) mData.get(position))
						.getFirstLetter();
				if (!previewChar.equals(currentChar)) {
					((SelectContactItemView) convertView).showLetter();
				} else {
					((SelectContactItemView) convertView).hideLetter();
				}
			}
			if (type == 3) {
				String previewChar = ((DialInfo) mData.get(position - 1))
						.getFirstLetter();
				String currentChar = ((DialInfo) mData.get(position))
						.getFirstLetter();
				if (!previewChar.equals(currentChar)) {
					((SelectContactItemView) convertView).showLetter();
				} else {
					((SelectContactItemView) convertView).hideLetter();
				}
			}
		}

		if (type == 2) {
			String id = String.valueOf(((ClientInfo) mData.get(position))
					.getVasId());
			// For an id missing from the map the lookup gives null, which is passed on unchanged.
			Boolean isSelect = isSelected.get(id);
			((SelectContactItemView) convertView).updateClientView(
					(ClientInfo) mData.get(position), position + 1, isSelect);
		}
		if (type == 3) {
			String number = String.valueOf(((DialInfo) mData.get(position))
					.getId());
			Boolean isSelect = isSelected.get(number);
			((SelectContactItemView) convertView).updateContactView(
					(DialInfo) mData.get(position), position + 1, isSelect);
		}

		return convertView;
	}

	/**
	 * 获取字母表 map
	 * 
	 * @return
	 */
	public Map<String, Integer> getLetterTag() {
		return letterTag;
	}

	/**
	 * 获取选中状态表
	 * 
	 * @return
	 */
	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	private void init() {
		isSelected = new HashMap<String, Boolean>();
		if (type == 2) {
			for (int i = 0; i < mData.size(); i++) {
				// Items sharing an id share one selection entry, so the map can hold fewer entries
				// than the list has items.
				long id = ((ClientInfo) mData.get(i)).getVasId();
				isSelected.put(String.valueOf(id), false);
			}
		}
		if (type == 3) {
			for (int i = 0; i < mData.size(); i++) {
				isSelected.put(String.valueOf(((DialInfo) mData.get(i))
						.getId()), false);
			}
		}
	}
}
