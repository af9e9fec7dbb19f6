/*
 * Binds a visit record into a list row, with the subject as the title and the employee name
 * followed by the date and time. A null item leaves both fields with their previous text.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Visit;

public class CrmRelatedVisitItemView extends BaseListItemView {
	public CrmRelatedVisitItemView(Context context) {
		super(context);
	}

	@Override
	public void updateView(Object data, int pos) {
		TextView title = (TextView) findSubItemViewById(R.id.esale_title);
		TextView time = (TextView) findSubItemViewById(R.id.esale_time);
		Visit visit = (Visit) data;
		if(visit!=null){
			title.setText(visit.getSubject());
			time.setText(visit.getEmpName()+" "+visit.getDateTime());
		}
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.esale_item;
	}

}
