/*
 * Binds a promotion row: the theme text is shown, and a check image appears only when the
 * promotion's save flag is 1; otherwise the image is set to GONE.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.fmcg.model.PromotionsInfo;

/**
 * 促销活动项视图
 */
public class PromotionItemView extends BaseListItemView {
	private TextView mTitle_view;
	private ImageView mCheck_imageView;
	public PromotionItemView(Context context) {
		super(context);
		
		mTitle_view = (TextView) mView.findViewById(R.id.fmcg_promotion_title);
		mCheck_imageView = (ImageView) mView.findViewById(R.id.fmcg_esale_check);
	}

	@Override
	public void updateView(Object data,int position) {
		// A null item skips binding, so the row keeps whatever text and check visibility it showed
		// before.
		if (data != null) {
			PromotionsInfo mPeomotionsInfo=(PromotionsInfo)data;
			mTitle_view.setText(mPeomotionsInfo.getmTheme());
			
			if(mPeomotionsInfo.getSave() == 1){
				mCheck_imageView.setVisibility(View.VISIBLE);
			}else{
				mCheck_imageView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.fmcg_promotion_itemview;
	}
}
