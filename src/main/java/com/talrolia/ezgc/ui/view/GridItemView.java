/*
 * Renders one tile of a home-screen grid: an icon, a name and an optional count badge or notice
 * marker, with the name colour taken from a saved UI-style preference. The context must be a
 * BaseActivity, whose engine supplies the unread counts read by the three-argument updateView. The
 * four-argument updateView instead shows a count given by the caller, and only that overload sets
 * the value getCount returns.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class GridItemView extends RelativeLayout {
	
	private TextView mCountView, mNameView;
	private LinearLayout mImageLinearLayout;
	private ImageView mOACountView,mImageView;
	
	private Context mContext;
	private TalkEngine mEngine;
	
	private int mCount, itemId;// 显示的数量，item 的 id
	private String mName;
	
	public GridItemView(Context context, int id) {
		super(context);
		mContext = context;
		mEngine = ((BaseActivity)mContext).getEngine();
		itemId = id;
		
		initialize();
	}

	private void initialize() {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
		mNameView = (TextView) view.findViewById(R.id.task_item_name);
		
		// Language type 1 uses a smaller 14sp name; every other value uses 16sp.
		if (Constants.LANGUAGE_TYPE == 1) {
			mNameView.setTextSize(14.0F);
		}else{
			mNameView.setTextSize(16.0F);
		}
		
		mImageLinearLayout = (LinearLayout) view
				.findViewById(R.id.item_img_bg);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Centres the icon box inside its LinearLayout parent, which relies on the inflated layout
		// giving it LinearLayout params; the tile itself is centred in this RelativeLayout by lp1.
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mImageLinearLayout.getLayoutParams();
		mLayoutParams.gravity=Gravity.CENTER;
		mImageLinearLayout.setLayoutParams(mLayoutParams);
		
		mImageView = (ImageView) view.findViewById(R.id.task_item_img);
		mCountView = (TextView) view.findViewById(R.id.task_item_count);
		mOACountView= (ImageView) view.findViewById(R.id.task_oa_item_count);
		addView(view, lp1);
	}

	public void updateView(String name, int resId, int count, int id) {
		mCount = count;
		mName = name;
		itemId = id;
		setTextColor();
		mNameView.setText(mName);
		mImageView.setBackgroundResource(resId);
		// The caller's count is shown uncapped, and a zero or negative count hides the badge.
		if (mCount > 0) {
			mCountView.setText(mCount + "");
			mCountView.setVisibility(View.VISIBLE);
		} else {
			mCountView.setVisibility(View.GONE);
		}
	}
	
	public void updateView(String name, int resId, int id) {
		mName = name;
		itemId = id;
		setTextColor();
		mNameView.setText(mName);
		mImageView.setBackgroundResource(resId);
		// Id 16 shows the engine's conversation message count, capped at "99+": 42 shows "42" and
		// 150 shows "99+". Id 23 shows only the marker image, and only when the notice count is
		// above zero. Each of these two branches leaves the other badge as it was, while any other
		// id hides both.
		if (id == 16) {
			int messageSize = mEngine.getConversationMessageSize();
			if (messageSize > 0) {
				mCountView.setVisibility(View.VISIBLE);
				if(messageSize > 99) {
					mCountView.setText("99+");
				} else {
					mCountView.setText(messageSize + "");
				}			
			} else {
				mCountView.setVisibility(View.GONE);
			}
		} else if(id == 23) {
			int num = mEngine.getmNoticeNum();
			if (num > 0) {
				mOACountView.setVisibility(View.VISIBLE);
			} else {
				mOACountView.setVisibility(View.GONE);
			}
		} else {
			mCountView.setVisibility(View.GONE);
			mOACountView.setVisibility(View.GONE);
		}
	}
	
	// 设置grid文字颜色
	private void setTextColor() {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		preferences.openXML(Constants.markId, "config");
		// Reads the style id from the "config" preferences under Constants.markId, with
		// Constants.SETUITYPEID as the default; ids other than 0 to 2 keep the current colour.
		long setUI_id = preferences.getLong("setUI_id", Constants.SETUITYPEID);
		switch ((int) setUI_id) {
		case 0:
			mNameView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mNameView.setTextColor(getResources().getColor(R.color.main_view_text_people_name));
			break;
		case 2:
			mNameView.setTextColor(getResources().getColor(R.color.main_view_text_grid_item));
			break;
		}
	}
	
	public int getCount() {
		return mCount;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getItemId() {
		return itemId;
	}

}
