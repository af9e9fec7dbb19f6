/*
 * Grid cell showing an icon, a name and an optional count badge, centred in its parent. The
 * constructor inflates panel_gridview_item once. Each updateView call sets the name, icon and item
 * id and recolours the name from the saved UI style, and the four-argument form also updates the
 * badge.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PreferencesUtil;

import java.util.Locale;

public class PanelGridItemView extends RelativeLayout {
	private String mName;
	private int itemId;
	private TextView mNameView;
	private TextView mCountView;
	private ImageView mImageView;
	private LinearLayout mImageLinearLayout;
	private int mCount;
	private Context mContext;

	public PanelGridItemView(Context context, int id) {
		super(context);
		mContext = context;
		itemId = id;
		initialize();
	}

	private void setTextStyle(TextView tv) {
		TextPaint tp = tv.getPaint();
		String language = Locale.getDefault().getLanguage();
		// The name is drawn fake bold only when the default locale's language is Chinese.
		boolean isChinese = language.equals(Locale.CHINESE.getLanguage());
		if (isChinese) {
			tp.setFakeBoldText(true);
		}
	}

	private void initialize() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.panel_gridview_item, null);

		mNameView = (TextView) view.findViewById(R.id.task_item_name);
		setTextStyle(mNameView);
		mImageLinearLayout = (LinearLayout) view.findViewById(R.id.item_img_bg);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams mLayoutParams;
		// The image container's existing LinearLayout params are reused with centre gravity, so
		// the cast needs a LinearLayout parent in the inflated layout.
		mLayoutParams = (LinearLayout.LayoutParams) mImageLinearLayout
				.getLayoutParams();
		mLayoutParams.gravity = Gravity.CENTER;
		mImageLinearLayout.setLayoutParams(mLayoutParams);
		mImageView = (ImageView) view.findViewById(R.id.task_item_img);
		mCountView = (TextView) view.findViewById(R.id.task_item_count);
		addView(view, lp1);
	}

	public void updateView(String name, int iconId, int count, int id) {
		updateView(name, iconId, id);
		mCount = count;
		// The badge appears only for a positive count; zero or a negative count hides it and frees
		// its space.
		if (mCount > 0) {
			mCountView.setText(String.valueOf(mCount));
			mCountView.setVisibility(View.VISIBLE);
		} else {
			mCountView.setVisibility(View.GONE);
		}
	}

	public void updateView(String name, int iconId, int id) {
		mName = name;
		// Replaces the id given to the constructor.
		itemId = id;
		setTextColor();
		mNameView.setText(mName);
		mImageView.setBackgroundResource(iconId);
	}

	private void setTextColor() {
		PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
		preferences.openXML(Constants.markId, "config");
		// The stored style is read from the config preferences on every update, with SETUITYPEID
		// as the default: 0 gives white, 1 the people name colour and 2 the grid item colour,
		// while any other value leaves the current colour.
		switch ((int) preferences.getLong("setUI_id", Constants.SETUITYPEID)) {
		case 0:
			mNameView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mNameView.setTextColor(getResources().getColor(
					R.color.main_view_text_people_name));
			break;
		case 2:
			mNameView.setTextColor(getResources().getColor(
					R.color.main_view_text_grid_item));
			break;

		default:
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
