/*
 * Builds a list row for a similar product from an inflated layout, with a letter hint, the product
 * name and the company name. updateView stores the item and fills the texts, and getCurSimilar
 * hands that item back and never returns null. showLetter and hideLetter toggle only the hint, so
 * the caller decides for each row whether the letter appears.
 */
package com.talrolia.fmcg.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PinyinUtil;
import com.talrolia.fmcg.model.SimilarInfo;

public class LetterItemSimilarView extends LinearLayout{

	private SimilarInfo mCurSimilarInfo;
	private TextView mFirstHintText;
	private Context mContext;
	private View mView;
	private TextView mName,mCompany;
	private View mDelet;
	
	
	public LetterItemSimilarView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}
	
	/**
	 * 初始化视图信息
	 */
	private void initialize() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_auction_manage_item, null);
		mFirstHintText = (TextView)mView.findViewById(R.id.text_first_char_hint);	
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
		mView.setBackgroundResource(R.drawable.list_bg);
		
		// This second lookup replaces the one above, so the hint TextView used from here on is
		// tvHint.
		mFirstHintText=(TextView) mView.findViewById(R.id.tvHint);
		mName=(TextView) mView.findViewById(R.id.tvProductName);
		mCompany=(TextView) mView.findViewById(R.id.tvCompanyName);
		
		mDelet=(ImageView) mView.findViewById(R.id.ivLeft);
		mDelet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// The layout was inflated without a parent, so it is attached here with full width and
		// content height.
		addView(mView, lp);
	}
	
	public void updateView(SimilarInfo info){
		PinyinUtil pinyin=PinyinUtil.getInstance(mContext);
		mCurSimilarInfo=info;
		mFirstHintText.setText(pinyin.minletterTomaxletter(info.getFirstLetter()));
		mName.setText(info.getSiminlar());
		mCompany.setText(info.getFactory());
		
	}
	
	/**
	 * 获取当前相似品信息
	 * @return
	 */
	public SimilarInfo getCurSimilar() {
		// If updateView has not run yet, this creates and keeps an empty SimilarInfo, and later
		// calls return that same object.
		if(mCurSimilarInfo == null) {
			mCurSimilarInfo = new SimilarInfo();
		}
		return mCurSimilarInfo;
	}
	

	/**
	 * 显示大写字母索引提示
	 */
	public void showLetter() {
		mFirstHintText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏大写字母索引提示
	 */
	public void hideLetter() {
		mFirstHintText.setVisibility(View.GONE);
	}
}
