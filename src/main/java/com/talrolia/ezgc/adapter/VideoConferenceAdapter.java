/*
 * Plugs VideoConferenceItemView into BaseListAdapter as the view created for each new row; the
 * class adds nothing else.
 */
package com.talrolia.ezgc.adapter;

import android.content.Context;

import com.talrolia.ezgc.ui.view.BaseListItemView;
import com.talrolia.ezgc.ui.view.VideoConferenceItemView;

public class VideoConferenceAdapter extends BaseListAdapter {
	public VideoConferenceAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseListItemView newItemView(Context context) {
		return new VideoConferenceItemView(context);
	}

}
