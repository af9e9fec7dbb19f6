/*
 * List row whose content depends on the type set by setType: one oa_list_item layout shows
 * notices, base info names, flow entries or pending items, and casts data to the model class for
 * that type. Until setType is called the type is 0, which matches no case, so nothing is set.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.utils.StringUtil;

public class OAListItemView extends BaseListItemView {
	private int mType;

	public OAListItemView(Context context) {
		super(context);
	}

	public void setType(int type){
		mType = type;
		
	}
	@Override
	public void updateView(Object data, int position) {

		TextView title = (TextView) findSubItemViewById(R.id.list_title);
		TextView time = (TextView) findSubItemViewById(R.id.list_time);
		switch (mType) {
		case 36:
			Notice notice = (Notice) data;
			String content = notice.getTitle();
			String timeStr = "";
			// 标题末尾带有时间时，拆分出时间并从标题中去掉
			if(StringUtil.isNotEmpty(content)&&content.length()>12){
			 // For a 20-character title the time is characters 9 to 18 and the title keeps
			 // characters 0 to 7, so the character before the time and the last character are
			 // dropped.
			 timeStr = content.substring(content.length()-11,content.length()-1);
			 content = content.substring(0,content.length()-12);
			}
			time.setText(timeStr);
			if(notice.getFlag()==0){// 0：未读
				String unreadPrefix=getResources().getString(R.string.notice_readable);
				content=unreadPrefix+content;
				SpannableStringBuilder style=new SpannableStringBuilder(content);  
				// Only the unread prefix is coloured dark red; the rest of the title keeps the
				// default colour.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)), 0,
				        unreadPrefix.length(),
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(style);
			}else{
				title.setText(content);
			}
			// The time view is made visible only for notices and flow entries; other types leave
			// its visibility as it was.
			time.setVisibility(View.VISIBLE);
			break;
		case 38:
			BaseInfo mBaseInfo = (BaseInfo) data;
			title.setText(mBaseInfo.getName());
			break;
		case 39:

			BaseInfo baseInfo = (BaseInfo) data;
			title.setText(baseInfo.getName());
			
			break;
		case 40:

			FlowViewInfo flowViewInfo = (FlowViewInfo) data;
			title.setText(flowViewInfo.getTitle());
			time.setText(flowViewInfo.getTime());
			time.setVisibility(View.VISIBLE);
			break;
		case 41:
			PendingBiz mPendingBiz = (PendingBiz) data;
			title.setText(mPendingBiz.processBaseName);
			break;

		}

	}

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.oa_list_item;
	}
}
