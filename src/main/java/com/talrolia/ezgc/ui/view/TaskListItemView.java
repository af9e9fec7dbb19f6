/*
 * Renders one task entry as a row with an icon, a name and a pending count. The layout is inflated
 * once in the constructor and refreshed from a TaskModel by updateView.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.TaskModel;

public class TaskListItemView extends RelativeLayout{
	
	private Context mContext;
	
	private TaskModel mTaskModel;
	private int mItemId = -1;
	
	private ImageView mIconImage;
	private TextView mNameText;
	private TextView mCountText;
	public TaskListItemView(Context context) {
		super(context);
		mContext = context;
		// The layout is inflated without a parent, then added with full width and the
		// list_item_height dimension as its height.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ezg_task_item_layout, null);
		mIconImage = (ImageView) view.findViewById(R.id.task_icon);
		mNameText = (TextView) view.findViewById(R.id.task_name);
		mCountText = (TextView) view.findViewById(R.id.task_count_icon);
		
		int height = (int)mContext.getResources().getDimension(R.dimen.list_item_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
		view.setBackgroundResource(R.drawable.common_list_img_bg2);
		addView(view, lp);
	}
	
	public void updateView(TaskModel taskModel){
		mTaskModel = taskModel;
		// Only positive ids set the icon, so a reused view keeps its previous icon when the id is
		// 0 or less.
		if(taskModel.getDrawbleId() > 0){
			mIconImage.setBackgroundResource(taskModel.getDrawbleId());
		}
		mNameText.setText(taskModel.getProdBussName());
		// INVISIBLE keeps the badge's space in the layout when the count is 0.
		if(taskModel.getCount() == 0){
			mCountText.setVisibility(View.INVISIBLE);
		}else{
			mCountText.setVisibility(View.VISIBLE);
			mCountText.setText(taskModel.getCount()+"");
		}
	}

	/**
	 * Must run after updateView, since it reads mTaskModel, which is null until then.
	 */
	public int getItemId() {
		mItemId = mTaskModel.getId();
		return mItemId;
	}
	
}
