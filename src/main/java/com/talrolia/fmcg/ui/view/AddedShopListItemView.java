/*
 * Renders one row for an added shop: name, address, the add time followed by a label, an approval
 * status and the approval time. The status string is parsed as a 1-based index into a string array
 * loaded in the constructor. The resulting text goes into one of two status TextViews while the
 * other is set to GONE, so exactly one of them shows on each bind.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.ShopInfo;

/**
 * 已添加门店信息项视图
 */
public class AddedShopListItemView extends BaseListItemView {
	
	String addtimeTitle = null;
	String[] approves = null;

	/**
	 * Resources are read once per view here, so updateView only indexes the cached label and
	 * status array on each bind.
	 */
	public AddedShopListItemView(Context context) {
		super(context);
		addtimeTitle = context.getResources().getString(
				R.string.fmcg_addedshop_addtime_label);
		
		approves = context.getResources().getStringArray(R.array.fmcgShopinfoApproves);
	}

	@Override
	public void updateView(Object data,int position) {
		
		ShopInfo shopInfo = (ShopInfo) data;
		
		TextView visitTime = (TextView) findSubItemViewById(R.id.fmcg_visittime_text);
		TextView title = (TextView) findSubItemViewById(R.id.fmcg_addedshop_itemtitle);
		TextView contant = (TextView) findSubItemViewById(R.id.fmcg_addedshop_itemcontant);
		TextView approveStatus = (TextView) findSubItemViewById(R.id.fmcg_approvestatus_text);
		TextView gapproveStatus = (TextView) findSubItemViewById(R.id.fmcg_approvestatus_gtext);
		TextView approveTime = (TextView) findSubItemViewById(R.id.fmcg_approvetime_text);
		title.setText(shopInfo.getShopName());
		contant.setText(shopInfo.getShopAddress());
		visitTime.setText(new StringBuilder(String.valueOf(shopInfo
				.getAddTime())).append(" ").append(addtimeTitle).toString());
		
		if(!StringUtil.isEmpty(shopInfo.getApproveStatus()) && approves != null) {
			try {
				int ai = Integer.parseInt(shopInfo.getApproveStatus());  //大于等于客户端最大状态为服务端状态显示，红色
				// Example with a five-entry array: status "2" is below 4 and shows approves[1] in
				// the normal view, while status "4" fails the test and shows approves[3] in the
				// other view.
				if(ai < approves.length - 1) {
					approveStatus.setText(approves[ai-1]);
					approveStatus.setVisibility(View.VISIBLE);
					gapproveStatus.setVisibility(View.GONE);
				} else {
					gapproveStatus.setText(approves[ai-1]);
					gapproveStatus.setVisibility(View.VISIBLE);
					approveStatus.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				approveStatus.setText(approves[1]);
				approveStatus.setVisibility(View.VISIBLE);
				gapproveStatus.setVisibility(View.GONE);
			}
		} else {
			approveStatus.setText(approves != null ? approves[1] : "");
			approveStatus.setVisibility(View.VISIBLE);
			gapproveStatus.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(shopInfo.getApproveTime())) {
			approveTime.setText(shopInfo.getApproveTime());
		} else {
			approveTime.setText("");
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_added_shopitem;
	}

	
	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}
}
