/*
 * Feeds an expandable list where each ConditionInfo is a group, and the list at the same index of
 * the nested product list holds that group's SingleProductInfo children. Both lists are held as
 * given, so the outer product list must be either empty or line up index for index with the
 * conditions. Each group row has a control image whose visibility and icon come from the
 * condition's expand and save flags. Taps on that image are handed by group position to the
 * listener set through setOnImageViewClickListener, which must be set before any tap.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.SingleProductInfo;

import java.util.List;

/**
 * Product cargo list adapter.
 */
public class ProductCargoExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private List<ConditionInfo> mConditionList;

    /**
     * The outer index is the group position; an empty outer list stands for no children in any
     * group.
     */
    private List<List<SingleProductInfo>> mSingleProductList;

    /**
     * @param context Context.
     * @param condition Group data.
     * @param products Child data of each group.
     */
    public ProductCargoExpandableAdapter(Context context, List<ConditionInfo> condition, List<List<SingleProductInfo>> products) {
        this.mContext = context;
        this.mConditionList = condition;
        this.mSingleProductList = products;
    }

    @Override
    public int getGroupCount() {
        return mConditionList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mConditionList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty outer list yields zero children for every group, so the conditions can be
        // listed before any products are loaded; otherwise it must have an entry at groupPosition.
        return (mSingleProductList.size() == 0 ? 0 : (mSingleProductList.get(groupPosition).size()));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSingleProductList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; a recycled row keeps its layout, and only the label text,
            // padding and icon are reset below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_single_product_item, null);
        }

        TextView childLabel = (TextView) convertView.findViewById(R.id.fmcg_single_product_item_label);
        childLabel.setText(mSingleProductList.get(groupPosition).get(childPosition).getName());
        // Indents child labels by 30 pixels so they sit visibly under their group's label.
        childLabel.setPadding(30, 0, 0, 0);

        ImageView childControl = (ImageView) convertView.findViewById(R.id.fmcg_single_product_item_control);
        // Saved products get the fmcg_product_cargo_item_yes drawable, all others the
        // fmcg_product_cargo_compile drawable.
        if (mSingleProductList.get(groupPosition).get(childPosition).isSave()) {
            childControl.setImageResource(R.drawable.fmcg_product_cargo_item_yes);
        } else {
            childControl.setImageResource(R.drawable.fmcg_product_cargo_compile);
        }

        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fmcg_product_cargo_item, null);
        }

        TextView groupLable = (TextView) convertView.findViewById(R.id.fmcg_product_cargo_item_label);
        groupLable.setText(mConditionList.get(groupPosition).getName());

        ImageView groupControl = (ImageView) convertView.findViewById(R.id.fmcg_product_cargo_item_control);
        // Three cases: a condition not flagged by isCategoryExpand hides the control entirely;
        // otherwise the control is shown and its icon reflects whether the condition is saved.
        if (!mConditionList.get(groupPosition).isCategoryExpand()) {
            groupControl.setVisibility(View.GONE);
        } else if (mConditionList.get(groupPosition).isSave()) {
            groupControl.setVisibility(View.VISIBLE);
            groupControl.setImageResource(R.drawable.fmcg_product_cargo_item_yes);
        } else {
            groupControl.setVisibility(View.VISIBLE);
            groupControl.setImageResource(R.drawable.fmcg_product_cargo_compile);
        }

        // A new listener is attached on each bind, so the captured groupPosition always matches
        // the position the recycled row now shows.
        groupControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, not bind time, so a listener set after
                // the rows were built still receives the tap.
                mOnImageViewClickListener.onImageClick(groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callback for taps on a group's control image, given that group's position.
     */
    public interface OnImageViewClickListener {
        public void onImageClick(int groupPosition);
    }

    private OnImageViewClickListener mOnImageViewClickListener;

    public void setOnImageViewClickListener(OnImageViewClickListener mOnImageViewClickListener) {
        this.mOnImageViewClickListener = mOnImageViewClickListener;
    }
}
