/*
 * Feeds a list of UploadInfo records into UploadListItemView rows grouped under date headers.
 * getView reuses or creates the row view and turns each record's update time into a label with
 * getTodayYesterdayOrBefore. That label is a localized today, yesterday or day-before string, or
 * else the raw time. The header shows only when the label differs from the label of the row above.
 * The list is held by reference, so after changing it a caller must call notifyDataSetChanged as
 * with any BaseAdapter.
 */
package com.talrolia.fmcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.fmcg.model.UploadInfo;
import com.talrolia.fmcg.ui.view.UploadListItemView;

import java.util.Calendar;
import java.util.List;

/**
 * 同步列表数据填充适配器类
 */
public class UploadAdapter extends BaseAdapter {
	private List<UploadInfo> mList;
	private Context mContext;

	/**
	 * Holds the date label of the row bound most recently. Rows are not always bound top to
	 * bottom, so each row is compared with the row above it in the list, not with this label.
	 */
	private String mTimeType = "";
	private UploadListItemView.OnUploadControlListener mUploadControl;

	public UploadAdapter(Context context, List<UploadInfo> list,
                         UploadListItemView.OnUploadControlListener uploadControl) {
		this.mContext = context;
		this.mList = list;
		this.mUploadControl = uploadControl;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row gets the control listener passed to the constructor; recycled rows keep
			// the one they were built with.
			convertView = new UploadListItemView(mContext, mUploadControl);
		}
		UploadInfo info = mList.get(position);
		if (info != null) {
			String strTime = info.getUpdateTime();
			String time = "";
			// A null update time becomes the label "", so two adjacent rows without times share
			// one header.
			if (strTime != null) {
				time = getTodayYesterdayOrBefore(info.getUpdateTime(), mContext);
			}

			if (position == 0) {
				mTimeType = time;
				((UploadListItemView) convertView).showDataTime(time);
			} else {
				UploadInfo prev = mList.get(position - 1);
				String prevTime = "";
				if (prev != null && prev.getUpdateTime() != null) {
					prevTime = getTodayYesterdayOrBefore(prev.getUpdateTime(), mContext);
				}
				// A null previous record always forces the header, even if both labels are "".
				if (prev != null && prevTime.equals(time)) {
					((UploadListItemView) convertView).hideDataTime();
				} else {
					mTimeType = time;
					((UploadListItemView) convertView).showDataTime(time);
				}
			}
			((UploadListItemView) convertView).updateView(mList.get(position),
					position);
		}
		return convertView;
	}

    /**
     * 获取今天，昨天或更早时间
     *
     * @param date
     * @param context
     * @return String
     */
    public static String getTodayYesterdayOrBefore(String date, Context context) {
        // Matching uses contains, so a record's time matches only if it embeds the text
        // DateUtil.getDate produces; today is tested first, and a time matching none of the three
        // days is returned unchanged.
        String today = DateUtil.getDate();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String yesterday = DateUtil.getDate(c);
        // Steps the same calendar back a second day, giving the day before yesterday.
        c.add(Calendar.DATE, -1);
        String beforeYesterday = DateUtil.getDate(c);

        if (date.contains(today)) {
            date = context.getString(R.string.conversation_today);
        } else if (date.contains(yesterday)) {
            date = context.getString(R.string.conversation_yestoday);
        } else if (date.contains(beforeYesterday)) {
            date = context.getString(R.string.conversation_before_yestoday);
        }

        return date;
    }

}
