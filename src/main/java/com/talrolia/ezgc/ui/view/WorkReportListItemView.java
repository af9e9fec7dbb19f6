package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.WorkReport;

/**
 * Shows a work report row as one text line holding the subject and, in brackets, the employee's
 * name.
 */
public class WorkReportListItemView extends BaseListItemView {

	public WorkReportListItemView(Context context) {
		super(context);
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.work_report_list_item;
	}

	@Override
	public void updateView(Object data, int position) {
		WorkReport item = (WorkReport) data;
		TextView subjectTxt = (TextView) findSubItemViewById(R.id.report_txt);
		// For subject S and employee E the text reads "S(E)".
		subjectTxt.setText(item.getSubject() + "(" + item.getEmpName() + ")");
	}

}
