/*
 * Builds a group header row for expandable contact lists, either for a department with member
 * counts or for a client company group. Both update methods set the name and pick a collapsed or
 * expanded indicator icon; the department form also stores the department id, which getCid returns
 * afterwards. The row height is scaled from a base of 78 by Constants.SHEIGHT over 800.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.utils.PreferencesUtil;
import com.talrolia.ezgc.utils.StringUtil;

/**
 * 公共分组
 * @see CommonChildItemView
 *
 */
public class CommonGroupItemView extends RelativeLayout {

	private Context mContext;
	private ImageView mIndicator;
	private TextView mNameText;
	private TextView mCountText;
	private View mView;
	private long cId;
	private float mBasicHeight = 78;

	public CommonGroupItemView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.common_item_view, null);
		mNameText = (TextView) mView.findViewById(R.id.group_name);
		mCountText = (TextView) mView.findViewById(R.id.onLineCount);
		mIndicator = (ImageView) mView.findViewById(R.id.colleague_item_img);
		addView(mView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (Constants.SHEIGHT / 800.0F * mBasicHeight))); 

	}
	/**
	 * 更新部门界面
	 * @param info
	 * @param isExpanded
	 * @param AllCount
	 * @param OnlineCount
	 */
	public void updateDepartmentView(DepartmentInfo info, boolean isExpanded,
			int AllCount, int OnlineCount) {
		mNameText.setText(info.getName());
		// The online-people group shows only the total in brackets, e.g. "(12)"; other departments
		// show online over total, e.g. "3/10", both in grey.
		if(info.getName().equals(mContext.getResources().getString(R.string.online_people))){
			mCountText.setText(Html.fromHtml("(<font color=#afafaf>" +AllCount+ "</font>)"));
		}else{
			mCountText
			.setText(Html.fromHtml("<font color=#afafaf>" +OnlineCount+ 
						"</font><font color=#afafaf>/" + AllCount + "</font>"));
		}
		if (!isExpanded) {
			mIndicator.setImageResource(R.drawable.list_shou);
		} else {
			mIndicator.setImageResource(R.drawable.list_la);
		}
		cId = info.getId();
	}
	/**
	 * 打开客户根据公司分组
	 * @param company
	 * @param isExpanded
	 */
	public void updateClientByCompany(String company,boolean isExpanded){
		// An empty company name is labelled from the saved client grouping setting, defaulting to
		// "letter"; "business" and "letter" show the my-client label, "client" shows the ungrouped
		// label, and any other value leaves the previous text.
		if(StringUtil.isEmpty(company)){
			PreferencesUtil preferences = PreferencesUtil.getInstance(mContext);
			preferences.openXML(Constants.markId,"config");
			String symbol = preferences.getString("srt_client_type_set","letter");
			if(symbol.equals("business")){
				mNameText.setText(R.string.tab_btn_my_client);
			}else if (symbol.equals("client")) {
				mNameText.setText(R.string.unground);
			}else if(symbol.equals("letter")){
				mNameText.setText(R.string.tab_btn_my_client);
			}
		}else{
			mNameText.setText(company);
		}
		if(!isExpanded){
			mIndicator.setImageResource(R.drawable.list_shou);
		}else{
			mIndicator.setImageResource(R.drawable.list_la);
		}
	}
	
	/**
	 * 获取部门Id
	 */
	public long getCid(){
		return cId;
	}
	
}
