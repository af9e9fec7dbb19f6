/*
 * Renders one comment under a sign-in record: the commenter's portrait, name, time and text. The
 * constructor looks up the child views once. updateView finds the commenter in TalkEngine by user
 * id and loads the portrait asynchronously when a photo URL exists, or shows the default check-in
 * head otherwise.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.ImageUtil;

public class SignCommentItemView extends BaseListItemView {

	private ImageView headimg;
	private TextView name;
	private TextView time;
	private TextView comment;
	
	public SignCommentItemView(Context context)
	{
		super(context);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		headimg = (ImageView)findViewById(R.id.head);
		name = (TextView)findSubItemViewById(R.id.name);
		time = (TextView)findSubItemViewById(R.id.time);
		comment = (TextView)findSubItemViewById(R.id.comment);
		setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void updateView(Object data,int position) 
	{
		SignInCommentInfo datatemp = (SignInCommentInfo)data;
		EmployeesInfo info = TalkEngine.getInstance(mContext).getEmployeeByVasId(datatemp.getComUserId());
		// An unknown employee, a null photo URL and an empty one all fall back to the default
		// image.
		if(info != null && info.getPhotoUrl() != null && !"".equals(info.getPhotoUrl()))
		{
			// The loader gets the employee id and company id together with the full URL that
			// ImageUtil builds from the stored photo path.
			AsyncImageLoader.getInstance().loadPortraits(headimg, 
					TalkEngine.getInstance(mContext), 
					info.getId(), 
					Constants.COMPANY_ID,
					ImageUtil.getPhotoURL(info.getPhotoUrl()));
		}else{
			headimg.setImageResource(R.drawable.head_check_in);
		}
		// The displayed name comes from the comment record itself, not from the looked-up
		// employee, so it shows even when no employee matches.
		name.setText(datatemp.getComName());
		time.setText(datatemp.getTime());
		comment.setText(datatemp.getContent());
	}

	@Override
	public int getListItemViewLayoutRes() 
	{
		return R.layout.comment_in_history_item;
	}

}
