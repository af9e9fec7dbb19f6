/*
 * Builds a ready-to-show ExpandableListView holding a single speech-report group, whose title
 * comes from a string resource and whose children are the given reports.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.model.SpeechReport;

import java.util.List;

public class ExpandableListViewLayout {
	private Context mContext;
	
	public ExpandableListViewLayout(Context context) {
		mContext = context;
	}
	
	public ExpandableListView createNodeView(List<SpeechReport> list) {
		ExpandableListView nodeView = new ExpandableListView(mContext);
		// The indicators are removed and the selector and cache hint made transparent, so only the
		// rounded border background and the grey child dividers are drawn.
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundResource(R.drawable.rounded_border);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);
		SpeechReportAdapter adapter = new SpeechReportAdapter(mContext);
		nodeView.setAdapter(adapter);
		adapter.setParentData(mContext.getResources().getString(R.string.speech_report));
		adapter.setChildData(list);
		// The adapter gets its group data before this call, so group 0 exists and opens with all
		// reports visible.
		nodeView.expandGroup(0);
		return nodeView;
	}
}
