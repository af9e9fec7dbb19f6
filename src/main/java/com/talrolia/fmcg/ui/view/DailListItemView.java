/*
 * Binds an inspection-type row: the name goes to the label, and the icon switches between two
 * drawables on the saved flag. The views come from the base class's inflated mView and are looked
 * up once in the constructor.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.DailyInfo;

/**
 * 检查类型项视图
 */
public class DailListItemView extends BaseListItemView {
	private TextView mTitle_view;
	private ImageView mCheck_imageView;

	public DailListItemView(Context context) {
		super(context);
		mTitle_view = (TextView) mView
				.findViewById(R.id.fmcg_product_cargo_item_label);
		mCheck_imageView = (ImageView) mView
				.findViewById(R.id.fmcg_product_cargo_item_control);
	}

	@Override
	public void updateView(Object data,int position) {
	
		// A null item leaves the row's previous text and icon unchanged.
		if (data != null) {
			DailyInfo mDailyInfo = (DailyInfo) data;
			Log.v("tag", "name:" + mDailyInfo.getInspectTypeName());
			mTitle_view.setText(mDailyInfo.getInspectTypeName());

			// Only a save value of exactly 1 shows the yes drawable; 0 or any other value shows
			// the compile drawable.
			if (mDailyInfo.getSave() == 1) {
				mCheck_imageView
						.setImageResource(R.drawable.fmcg_product_cargo_item_yes);
			} else {
				mCheck_imageView
						.setImageResource(R.drawable.fmcg_product_cargo_compile);
			}

		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_product_cargo_item;
	}
}
