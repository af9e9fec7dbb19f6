/*
 * Shows a list of UserInfo contacts with an optional alphabetical header and a mark on selected
 * rows. The row layout and header logic match the fabric chooser. Each name's pinyin spelling from
 * PinyinUtil supplies a first letter, and a header appears at position 0 and wherever that letter
 * differs from the previous row's. Views are recycled, so visibility and icon are reset on every
 * bind.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.UserInfo;
import com.talrolia.ezgc.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseLinkmanListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private boolean mIsShowLetter;
	private PinyinUtil mPinyinUtil;

	public ChooseLinkmanListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mPinyinUtil = PinyinUtil.getInstance(mContext);
	}

	/**
	 * Turns on letter headers; call this before the list is drawn.
	 */
	public void isShowLetter(boolean flag) {
		mIsShowLetter = flag;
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

	public void setData(List<UserInfo> data) {
		// Null input leaves the old list in place; otherwise the caller's list is used directly,
		// without copying.
		if (data != null) {
			this.mData = data;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated once per recycled row; the findViewById lookups below are null-checked in case
		// the layout lacks a view.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.add_sale_choose_linkman_item, null);
		}

		final UserInfo info = mData.get(position);

		TextView title = (TextView) convertView.findViewById(R.id.tvHint);
		if (title != null) {

			if (this.mIsShowLetter) {
				// Example: contacts spelled an, bo, bai show A on row 0, B on row 1 and no header
				// on row 2.
				String curNamL = firstLetter(mPinyinUtil.getSpell(info.getName()));
				if (position == 0) {
					title.setVisibility(View.VISIBLE);
				} else {

					String perNam = mData.get(position - 1).getName();
					String perNamL = firstLetter(mPinyinUtil.getSpell(perNam));

					// equals compares the raw first characters, so an upper-case and a lower-case
					// spelling of the same letter would start a new header.
					if (perNamL.equals(curNamL)) {
						title.setVisibility(View.GONE);
					} else {
						title.setVisibility(View.VISIBLE);
					}
				}
				title.setText(curNamL.toUpperCase());
			} else {
				title.setVisibility(View.GONE);
			}
		}

		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		if (name != null) {
			name.setText(info.getName());
		}

		ImageView isSeletced = (ImageView) convertView
				.findViewById(R.id.ivArrow);
		if (isSeletced != null) {
			// Unselected rows get resource 0, which clears the background, so no mark is shown.
			isSeletced.setBackgroundResource(info.isSelected() ? R.drawable.crm_choosed_linkman
					: 0);
		}
		return convertView;
	}

	private String firstLetter(String spell) {
		// An empty spelling yields "", which matches another empty spelling and so hides the
		// header.
		return spell.length() > 0 ? spell.substring(0, 1) : "";
	}

}
