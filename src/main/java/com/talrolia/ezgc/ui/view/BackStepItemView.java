/*
 * Shows a step that can be returned to as a list row. The row holds the node name, the names of
 * the node's checked users, and a checkbox that is ticked only for the row whose position equals
 * BackStepActivity.INDEX. The bound node is kept so that the caller can read it back through
 * getCurNodeItem.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.ui.BackStepActivity;

/**
 * FileName: BackStepItemView.java Description: 回退节点的自定义item View
 */
public class BackStepItemView extends BaseListItemView {

    private NodeItem mNodeItem;

    public BackStepItemView(Context context) {
        super(context);
    }

    @Override
    public void updateView(Object obj, int position) {
        TextView title_tv = (TextView) findSubItemViewById(R.id.back_process_name_tv);
        TextView name_tv = (TextView) findSubItemViewById(R.id.back_preson_name_tv);
        CheckBox checkbox = (CheckBox) findSubItemViewById(R.id.checkbox);

        mNodeItem = (NodeItem) obj;
        // obj must be a non-null NodeItem, because its name is read without a check.
        title_tv.setText(mNodeItem.name);
        // The selection lives in the activity's static INDEX and not in the node. Every bind
        // therefore recomputes the check, and the false branch clears a row that was ticked
        // before.
        if (position == BackStepActivity.INDEX) {
            checkbox.setChecked(true);
        }else{
        	checkbox.setChecked(false);
        }
        
        StringBuffer sb = new StringBuffer();
        // Names are joined with a trailing space, for example "A B ". With no users, name_tv is
        // cleared.
        if (!mNodeItem.isUserEmpty()) {
            for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
                sb.append(mNodeItem.checkedUserNodes.get(i).employeeName + " ");
                name_tv.setText(sb.toString());
            }
        }
        name_tv.setText(sb.toString());
    }

    public NodeItem getCurNodeItem() {
        return mNodeItem;
    }

    @Override
    public int getListItemViewLayoutRes() {

        return R.layout.back_step_item;
    }

    @Override
    protected boolean isItemFixedHeight() {

        return false;
    }

}
