/*
 * Lists search record results: each row shows the sender, the chat day joined with the send time,
 * and the display content rendered from HTML. setData must be called before the list asks for its
 * count, since getCount reads mDataList without a null check.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.SearchRecordActivity;

import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {
	private List<SearchRecordActivity.SearhRecordInfo> mDataList;
	private Context mContext;

	public SearchRecordAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<SearchRecordActivity.SearhRecordInfo> data) {
		this.mDataList = data;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.search_record_item_layout, null);
		}
		TextView user = (TextView) convertView.findViewById(R.id.record_user);
		user.setText(mDataList.get(position).getMessage().getFrom());

		TextView date = (TextView) convertView.findViewById(R.id.record_date);
		date.setText(mDataList.get(position).getMessage().getChatday() + " " 
				+ mDataList.get(position).getMessage().getSenttime());

		TextView content = (TextView) convertView
				.findViewById(R.id.record_content);
		// Html.fromHtml turns markup in the content into styled text instead of showing raw tags.
		content.setText(Html.fromHtml(mDataList.get(position).getShowContent()));
		return convertView;
	}

}
