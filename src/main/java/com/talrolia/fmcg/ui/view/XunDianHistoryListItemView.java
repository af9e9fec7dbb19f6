/*
 * Builds one row of a visit history list. The constructor inflates the row layout and keeps its
 * date text, and updateView fills the row from a XunDianHistory passed in as Object. Status 3
 * shows the incomplete icon and any other status the complete one, while enter flag 4 greys the
 * texts and hides the arrow. showRowDate and hideRowDate let a caller show or collapse the date
 * line on a row.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.XunDianHistory;

public class XunDianHistoryListItemView extends BaseListItemView {
	private TextView mRowDateText;
	
	public XunDianHistoryListItemView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_history_list_item, null);
		mRowDateText = (TextView)mView.findViewById(R.id.tv_date);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setBackgroundResource(R.drawable.list_bg);
		addView(mView, lp);
	}
	
	@Override
	public void updateView(Object obj, int position) {
		// Views are looked up again on each call. mRowDateText is reassigned, so showRowDate and
		// hideRowDate act on the same view that was just filled.
		mRowDateText = (TextView) findSubItemViewById(R.id.tv_date);
		TextView tv_customerName = (TextView) findSubItemViewById(R.id.list_title);
		TextView tv_address = (TextView) findSubItemViewById(R.id.tv_address);
		TextView tv_time = (TextView) findSubItemViewById(R.id.tv_time);
		ImageView iv_status = (ImageView) findSubItemViewById(R.id.iv_status);
		ImageView jiantou = (ImageView) findSubItemViewById(R.id.jiantou);
		
		// If obj is not a XunDianHistory, this cast throws ClassCastException.
		XunDianHistory history = ((XunDianHistory) obj);
		mRowDateText.setText(history.getVisitDate());
		tv_customerName.setText(history.getCustomerName());
		tv_time.setText(history.getVisitTime());
		tv_address.setText(history.getCustomerAddress());
		if (history.getStatus() == 3){
			iv_status.setBackgroundResource(R.drawable.fmcg_history_incomplete);
		}else {
			iv_status.setBackgroundResource(R.drawable.fmcg_history_complete);
		}
		// Each branch sets all three colors and the arrow's visibility, so a reused row never
		// keeps the grey state of an earlier item.
		if(history.getEnterFlag() == 4){
			tv_address.setTextColor(getResources().getColor(R.color.gray));
			tv_customerName.setTextColor(getResources().getColor(R.color.gray));
			tv_time.setTextColor(getResources().getColor(R.color.gray));
			jiantou.setVisibility(View.INVISIBLE);
		}else{
			tv_address.setTextColor(getResources().getColor(R.color.fmcg_title));
			tv_customerName.setTextColor(getResources().getColor(R.color.black));
			tv_time.setTextColor(getResources().getColor(R.color.fmcg_title));
			jiantou.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_history_list_item;
	}
	
	public void showRowDate() {
		mRowDateText.setVisibility(View.VISIBLE);
	}
	
	public void hideRowDate() {
		// GONE also frees the date line's space, which INVISIBLE would keep.
		mRowDateText.setVisibility(View.GONE);
	}
}
