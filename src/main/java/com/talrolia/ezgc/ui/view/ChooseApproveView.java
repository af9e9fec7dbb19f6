/*
 * Shows one approval node as a collapsible list item. updateView reads a map holding a NodeItem
 * under "nodeItem" and a Vector of NodeApplyChoice under "nodechoice", sets the node name, and
 * installs a click handler on the department header. Each click flips a per-position flag in the
 * isExpand array, either expanding the header into a list of candidate people built by
 * createInfoLayout or collapsing it again. setSize must be called with the item count before any
 * header is clicked, since the flags array is only created there. Tapping a person row swaps its
 * radio button to the pressed picture.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;

import java.util.Map;
import java.util.Vector;

public class ChooseApproveView extends BaseListItemView {
	private Map<String, Object> map = null;
	private TextView mTextView;
	private RelativeLayout mLi_department_layout;
	private LinearLayout mLi_person;
	private boolean[] isExpand;
	private int mDepartPosition;
	private int mPersonPosition;
	private Context mContext;
	public ImageButton mIb_radio;
	public int mIndex;

	public ChooseApproveView(Context context) {
		super(context);
		mContext = context;
	}

	public int getListItemViewLayoutRes() {
		return R.layout.choose_approve_itemview;
	}

	protected boolean isItemFixedHeight() {
		return false;
	}

	public void updateView(Object data, int position) {
		// Captured so the click listener reads and flips the expand flag for this row's position.
		mDepartPosition = position;
		map = (Map<String, Object>) data;
		mTextView = (TextView) findSubItemViewById(R.id.tv_department);
		mLi_department_layout = (RelativeLayout) findSubItemViewById(R.id.li_department_layout);
		mLi_person = (LinearLayout) findSubItemViewById(R.id.li_person);

		NodeItem nodeItem = (NodeItem) map.get("nodeItem");
		mTextView.setText(nodeItem.getName());

		mLi_department_layout.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				if (!isExpand[mDepartPosition]) {
					mLi_department_layout
							.setBackgroundResource(R.drawable.lcsq_half_bg);
					mLi_department_layout.setPadding(0, 13, 0, 13);
					mLi_person.setVisibility(View.VISIBLE);

					Vector<NodeApplyChoice> nodechoice = (Vector<NodeApplyChoice>) map.get("nodechoice");
					// Person rows are rebuilt on every expand, so old ones are cleared first to
					// avoid duplicates.
					if (mLi_person.getChildCount() > 0) {
						mLi_person.removeAllViews();
					}
					if (nodechoice != null && nodechoice.size() != 0) {
						for (int i = 0; i < nodechoice.size(); i++) {
							LinearLayout mLi = createInfoLayout(mContext, nodechoice.get(i).employeeName, i);
							// The last person row drops its final child view, so it differs from
							// the rows above it.
							if (i == nodechoice.size() - 1) {
								int childCount = mLi.getChildCount();
								mLi.removeViewAt(childCount - 1);
							}
							mLi_person.addView(mLi);
						}
					}
					// Listeners are attached after all rows exist, pairing each child with its
					// index.
					for (int i = 0; i < mLi_person.getChildCount(); i++) {
						OnPersonClick onClick = new OnPersonClick(i);
						mLi_person.getChildAt(i).setOnClickListener(onClick);
					}
				} else {
					mLi_department_layout
							.setBackgroundResource(R.drawable.lcsq_title_bg);
					mLi_person.setVisibility(View.GONE);
				}
				// Flipped after either branch, so the next click takes the opposite path.
				isExpand[mDepartPosition] = !isExpand[mDepartPosition];

			}
		});
	}

	public void setSize(int size) {
		isExpand = new boolean[size];
	}

	protected LinearLayout createInfoLayout(Context context, String content,
			int position) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.choose_person_item, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_choose_person);
		title.setText(content);
		return layout;
	}

	class OnPersonClick implements View.OnClickListener {

		public OnPersonClick(int i) {
			mPersonPosition = i;
		}

		public void onClick(View v) {
			mIb_radio = (ImageButton) v.findViewById(R.id.rb_choose_person);
			mIb_radio.setBackgroundResource(R.drawable.radio_btn_icon_press);
		}

	}
}
