/*
 * Draws one tile of a theme chooser grid. The constructor centres an inflated image inside the
 * tile. updateView shows a selected picture when the tile's id matches the id saved in preferences
 * under setUI_id, and the caller's image otherwise.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class SetUiGridItemView extends RelativeLayout {

	private Context mContext;
	private int itemId;
	private ImageView mImageView;
	PreferencesUtil preferences;

	public SetUiGridItemView(Context context, int id) {
		super(context);
		mContext = context;
		itemId = id;
		preferences = PreferencesUtil.getInstance(mContext);
		initialize();
	}

	private void initialize() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.setting_set_ui_item, null);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(CENTER_IN_PARENT);
		mImageView = (ImageView) view.findViewById(R.id.set_ui_item_img);

		addView(view, lp1);
	}

	public void updateView(int resId, int id) {
		// getItemId returns this value, so it follows the last updateView rather than the
		// constructor argument.
		itemId = id;
		// The int id is widened to long for the comparison, and the Constants default applies when
		// nothing is saved. For example, with 1 saved, id 1 shows the white selected image while
		// id 0 shows resId.
		if (id == preferences.getLong("setUI_id", Constants.SETUITYPEID.longValue())) {
			switch (id) {
			case 0:
				mImageView.setImageResource(R.drawable.set_ui_black_true);
				break;
			case 1:
				mImageView.setImageResource(R.drawable.set_ui_white_true);
				break;
			case 2:
				mImageView.setImageResource(R.drawable.set_ui_blue_true);
				break;
			}
		}else{
			// An id outside 0 to 2 sets no image on either branch.
			switch (id) {
			case 0:
				mImageView.setImageResource(resId);
				break;
			case 1:
				mImageView.setImageResource(resId);
				break;
			case 2:
				mImageView.setImageResource(resId);
				break;
			}
		}
	}

	public int getItemId() {
		return itemId;
	}
}
