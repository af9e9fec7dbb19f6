package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.VideoConferenceInfo;

/**
 * Fills a video conference row with the topic, the display name, the planned time and a status
 * label from a string array. The row height follows its content.
 */
public class VideoConferenceItemView extends BaseListItemView {

	public VideoConferenceItemView(Context context) {
		super(context);
	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.video_conference_list_item;
	}

	@Override
	public void updateView(final Object data, final int position) {
		TextView tvTopic = (TextView) findSubItemViewById(R.id.tvTopic);
		TextView tvName = (TextView) findSubItemViewById(R.id.tvDisplayName);
		TextView tvTime = (TextView) findSubItemViewById(R.id.tvTime);
		TextView tvStatus = (TextView) findSubItemViewById(R.id.tvStatus);
		
		VideoConferenceInfo item = (VideoConferenceInfo) data;
		tvTopic.setText(item.getTopic());
		tvName.setText(item.getDisplayName());
		tvTime.setText(item.getPlanTime());
		String status = "";
		// Only status 1 or 2 indexes the videoConferenceStatus array, so entry 0 is never shown.
		// For example, status 2 reads element 2, while 0, 3 or a negative status leaves the label
		// empty.
		if(item.getStatus() > 0 && item.getStatus() < 3 ) {
			status = getResources().getStringArray(R.array.videoConferenceStatus)[item.getStatus()];
		} 
		tvStatus.setText(status);
	}

	@Override
	protected boolean isItemFixedHeight() {
		return false;
	}

}
