/*
 * Binds one document row, showing its title, its time and a status label looked up by the
 * document's status code in a string array.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DocInfo;

public class DocListItemView extends BaseListItemView {
	
	private int mType;
	
	public DocListItemView(Context context) {
		super(context);
	}
	
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void updateView(Object data, int position) {
		TextView title = (TextView) findSubItemViewById(R.id.list_title);
		TextView time = (TextView) findSubItemViewById(R.id.list_time);
		TextView status = (TextView) findSubItemViewById(R.id.list_status);
		
		DocInfo doc = (DocInfo) data;
		title.setText(doc.getTitle());
		time.setText(doc.getTime());

		//根据文档状态码取对应的状态文字
			String statusText = "";
			// Codes map to array positions out of order: "1"→0, "5"→1, "4"→2, "3"→3, "2"→4, "6"→5,
			// "7"→6, "8"→7, so status "4" shows the third entry. Any other code, null included,
			// leaves the label empty, because the literal's equals returns false for it.
			if ("7".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[6] + "";
			} else if ("4".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[2] + "";
			} else if ("5".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[1] + "";
			} else if ("3".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[3] + "";
			} else if ("1".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[0] + "";
			} else if ("2".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[4] + "";
			} else if ("6".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[5] + "";
			} else if ("8".equals(doc.getStatus())) {
				statusText = getResources().getStringArray(R.array.eofficeStatus)[7] + "";
			}

			status.setText(statusText);

		}


		@Override
	public int getListItemViewLayoutRes() {
		return R.layout.oa_doc_item;

	}
}
