/*
 * Shows one visit in a selectable list with its subject, the employee name plus time, and a check
 * mark. The check mark comes from the visit's checked flag, which the row also keeps for
 * getCheckBox.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Visit;

public class SelectVisitRecordItemView extends BaseListItemView{
	
	private boolean isSelected;
	
	public SelectVisitRecordItemView(Context context) {
		super(context);
	}
	
	int listHeight = 52;

	/**
	 * Field initializers run after the superclass constructor returns, so these lookups see
	 * whatever views that constructor has already set up.
	 */
	private ImageView markImage = (ImageView) findViewById(R.id.img_mark);

	private TextView leftContent = (TextView) findViewById(R.id.tv_name);

	private TextView note = (TextView) findViewById(R.id.tv_note);

	@Override
	public void updateView(Object data, int position) {
		Visit info = (Visit) data;
		// 显示标记位
		if (info != null) {
			leftContent.setText(info.getSubject());
			note.setText(info.getEmpName()+" "+info.getDateTime());
			isSelected = info.isChecked();
			if (info.isChecked()) {
				markImage
						.setBackgroundResource(R.drawable.conference_checkbox_on);
			} else {
				markImage
						.setBackgroundResource(R.drawable.conference_checkbox_lose);
			}
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.select_visit_record_item;
	}
	
	@Override
	protected boolean isItemFixedHeight() {
		return true;
	}
	
	public boolean getCheckBox() {
		return isSelected;
	}
}
