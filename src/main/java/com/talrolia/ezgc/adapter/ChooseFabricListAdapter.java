/*
 * Shows a list of BaseInfo items, each with a selection icon and an optional alphabetical section
 * header. setData swaps in the caller's list, and isShowLetter turns headers on. getView converts
 * each name to its pinyin spelling through PinyinUtil and takes the first character. The header is
 * shown only where that character differs from the previous row's. Rows are inflated once and
 * reused through convertView, so every field is reset on each bind.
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
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseFabricListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<BaseInfo> mData = new ArrayList<BaseInfo>();
	private boolean mIsShowLetter;
	private PinyinUtil mPinyinUtil;

	public ChooseFabricListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mPinyinUtil = PinyinUtil.getInstance(mContext);
	}

	/**
	 * Set this before the list draws or before the next notifyDataSetChanged; when it is false,
	 * every header is hidden.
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

	public void setData(List<BaseInfo> data) {
		// A null list is ignored and the previous data stays. A non-null list is kept by
		// reference, so later changes to it appear after notifyDataSetChanged.
		if (data != null) {
			this.mData = data;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.add_sale_choose_linkman_item, null);
		}

		final BaseInfo info = mData.get(position);

		TextView title = (TextView) convertView.findViewById(R.id.tvHint);
		if (title != null) {

			if (this.mIsShowLetter) {
				// The header letter comes from the pinyin spelling; an empty spelling gives "" and
				// an empty header.
				String curNamL = firstLetter(mPinyinUtil.getSpell(info.getName()));
				if (position == 0) {
					title.setVisibility(View.VISIBLE);
				} else {

					String perNam = mData.get(position - 1).getName();
					String perNamL = firstLetter(mPinyinUtil.getSpell(perNam));

					// Headers mark the start of each letter run: names spelled li, liu, wang show
					// L on row 0, nothing on row 1 and W on row 2. The comparison is
					// case-sensitive and is made before upper-casing.
					if (perNamL.equals(curNamL)) {
						title.setVisibility(View.GONE);
					} else {
						title.setVisibility(View.VISIBLE);
					}
				}
				title.setText(curNamL.toUpperCase());
			} else {
				// Hidden explicitly because a recycled view may still show a header from an
				// earlier bind.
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
			// Both states set a background, so a recycled row never keeps the previous item's
			// icon.
			isSeletced
					.setBackgroundResource(info.isSelected() ? R.drawable.crm_choosed_linkman
							: R.drawable.crm_unchoosed_linkman);
		}
		return convertView;
	}

	private String firstLetter(String spell) {
		// Returns the first character, or an empty string when the spelling is empty, so substring
		// never runs past the end.
		return spell.length() > 0 ? spell.substring(0, 1) : "";
	}

}
