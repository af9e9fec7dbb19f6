/*
 * Builds a fixed-height client row: the constructor inflates the shared child row layout and keeps
 * its name and number views, and updateView writes the client's name and its main number after a
 * dash.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientInfo;

public class ClientByClientItemView extends RelativeLayout{

	private Context mContext;
	private ImageView mHead;
	private TextView mNameText;
	private TextView mNumText;
	private View mView;
	private ClientInfo mClientInfo;
	private final float h = 78;
	public ClientByClientItemView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.colleague_child_item_view, null);
		mHead = (ImageView) mView.findViewById(R.id.colleague_item_img);	
		mNameText = (TextView) mView.findViewById(R.id.child_name);
		mNumText = (TextView) mView.findViewById(R.id.child_num);
		// Height is 78 scaled by Constants.SHEIGHT over 800, so a SHEIGHT of 1280 gives 1280 / 800
		// * 78 = 124.8, truncated to 124 pixels.
		addView(mView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (Constants.SHEIGHT / 800.0F * h))); 
	}
	
	public void updateView(ClientInfo info) {
		mClientInfo = info;
		mNameText.setText(info.getName());
		mNumText.setText("-" + info.getMainNumber());
	}

}
