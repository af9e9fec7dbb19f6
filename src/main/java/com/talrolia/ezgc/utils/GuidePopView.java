/*
 * Shows a full-screen guide overlay once per key, with text chosen by the key set through
 * setShared. Callers set the key, then call initMentionPop with an anchor view; the key's flag
 * lives in private preferences, so a guide already shown stays hidden until those preferences are
 * cleared. A tap anywhere on the overlay dismisses it and drops the held views. Because
 * getInstance returns one shared object, the key and popup state are shared by all its callers.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * Description:(引导Pop)
 */
public class GuidePopView {
	private PopupWindow mMentionPopWin;
	private Context mContext;
	private View mParentView;
	private View mPopView;
	
	/**
	 * 首次使用聊天界面
	 */
	public static final String CHAT_FIRST_SIMILAR = "chat_first";
	public static final String RECORD_FIRST_SIMILAR = "record_first";
	private SharedPreferences mSharedPreferences;
	/**
	 * Preference key of the current guide, which also picks the text shown; null or empty means
	 * nothing is shown.
	 */
	private String mShared;

	/**
	 * One shared instance. Only the application context from the first call is kept, and later
	 * contexts are ignored.
	 */
	private static GuidePopView mGuidePopView;
	private View.OnClickListener mClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mClickListener = onClickListener;
	}
	
	public GuidePopView(Context context){
		this.mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(
				"silktalk_file_data", Context.MODE_PRIVATE);
	}
	
	public static GuidePopView getInstance(Context context){
		if(mGuidePopView == null){
			mGuidePopView = new GuidePopView(context.getApplicationContext());
		}
		return mGuidePopView;
	}
	
	public void setShared(String shared){
		this.mShared = shared;
	}

	public void initMentionPop(View parentView) {
		if(parentView == null){//无父容器直接不弹出
			return;
		}
		
		if(StringUtil.isEmpty(mShared)){//没有引导标识直接不弹出
			return;
		}
		
		// 每个引导只弹出一次
		boolean isShow = mSharedPreferences.getBoolean(mShared, true);
		if(isShow){
			this.mParentView = parentView;

			mPopView = getPopView();
			if (mPopView == null) {
				return;
			}
			// The flag is written false with commit() before the popup opens, so a later call with
			// the same key returns without showing.
			mSharedPreferences.edit().putBoolean(mShared, false).commit();
			// The false argument makes the window non-focusable; it fills the screen and is placed
			// at the top of the parent's window.
			mMentionPopWin = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			
			mPopView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissPopWin();
				}
			});
			
			mMentionPopWin.showAtLocation(parentView, Gravity.TOP, 0, 0);
		}
	}

	private View getPopView() {
		// Inflation uses the parent view's context, not the stored application context.
		LayoutInflater inflater = (LayoutInflater) mParentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.pop_guide_right, null);
		
		mPopView.findViewById(R.id.layout_right_top);
		TextView right = (TextView) mPopView.findViewById(R.id.tv_right);
		if(CHAT_FIRST_SIMILAR.equals(mShared)){
			right.setText(R.string.chat_quide_pop);
		}else if(RECORD_FIRST_SIMILAR.equals(mShared)){
			right.setText(R.string.record_guide_pop);
		}
		return mPopView;
	}
	
	public void setPopView(View popView){
		this.mPopView = popView;
	}
	
	public boolean isShowing(){
		return mMentionPopWin != null && mMentionPopWin.isShowing();
	}
	
	public void dismissPopWin() {
		if (mMentionPopWin != null && mMentionPopWin.isShowing()) {
			mMentionPopWin.dismiss();
            mMentionPopWin = null;
            mPopView = null;
            mParentView = null;
        }
	}
}
