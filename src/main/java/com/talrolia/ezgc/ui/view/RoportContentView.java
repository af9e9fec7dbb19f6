/*
 * One row of a recorded voice list showing recording time, duration, size, a play/stop button and
 * a delete button. The constructor uses the type code to select the activity that handles clicks,
 * and hides delete in the view-only modes. updateView fills the texts, sets the play icon from
 * isPlaying and rebinds both buttons to the stored position. Unlike NoticeFeedbackContentView,
 * delete here acts at once without a confirmation dialog.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.ui.AddWorkReportActivity;
import com.talrolia.ezgc.ui.OAFeedbackActivity;
import com.talrolia.ezgc.ui.VisitPlanActivity;
import com.talrolia.ezgc.ui.VisitPlanCheckActivity;
import com.talrolia.ezgc.ui.VisitRecordActivity;
import com.talrolia.ezgc.ui.VisitRecordCheckActivity;
import com.talrolia.ezgc.ui.WorkReportDetailActivity;

public class RoportContentView extends LinearLayout {
	/**
	 * ADD_VISIT_RECORD, ADD_VISIT_PLAN, NoticeFeed, ADDWORK and WORKDETAIL share their values with
	 * NoticeFeedbackContentView's VISITRECORD, VISITPALY, NoticeFeed, ADDWORK and WORKDETAIL.
	 */
	public static final int ADD_VISIT_RECORD = 0x11113;
	public static final int ADD_VISIT_PLAN = 0x11114;
	public static final int VIEW_VISIT_PLAN = 0x11116;
	public static final int NoticeFeed = 0x11115;
	public static final int ADDWORK = 0x1111111;
	public static final int WORKDETAIL = 0x111112;
	public static final int VIEW_VISIT_RECORD = 0x11117;
	public static final int VIEW_VISIT_RECORD_IN_ADD = 0x11118;
	private Context mContext;
	private View mView;
	private TextView mTime;
	private TextView mDurTime;
	private TextView mLength;
	private ImageView do_record;
	private ImageView mDelete_btn;
	private RecordListener recordListener;
	private int mType;
	private int index;

	public RoportContentView(Context context, int type) {
		super(context);
		mContext = context;
		mType = type;
		// The context has to be the activity named for its type or the cast throws;
		// VIEW_VISIT_RECORD_IN_ADD also uses VisitRecordActivity, and an unknown type leaves the
		// listener null until setListener is called.
		switch (type) {
		case ADD_VISIT_PLAN:
			recordListener = (VisitPlanActivity) context;
			break;
		case ADD_VISIT_RECORD:
			recordListener = (VisitRecordActivity) context;
			break;
		case NoticeFeed:
			recordListener = (OAFeedbackActivity) context;
			break;
		case WORKDETAIL:
			recordListener = (WorkReportDetailActivity) context;
			break;
		case ADDWORK:
			recordListener = (AddWorkReportActivity) context;
			break;
		case VIEW_VISIT_PLAN:
			recordListener = (VisitPlanCheckActivity) context;
			break;
		case VIEW_VISIT_RECORD:
			recordListener = (VisitRecordCheckActivity) context;
			break;
		case VIEW_VISIT_RECORD_IN_ADD:
			recordListener = (VisitRecordActivity) context;
			break;
		default:
			break;
		}
		mView = LayoutInflater.from(mContext).inflate(R.layout.report_content,
				null);
		do_record = (ImageView) mView.findViewById(R.id.do_report);
		mTime = (TextView) mView.findViewById(R.id.record_time);
		mDurTime = (TextView) mView.findViewById(R.id.dur_time);
		mLength = (TextView) mView.findViewById(R.id.record_length);
		mDelete_btn = (ImageView) mView.findViewById(R.id.clear_rerord);
		// 查看拜访计划/拜访记录里面查看语音时隐藏删除按钮
		if (mType == VIEW_VISIT_RECORD || mType == VIEW_VISIT_PLAN
				|| mType == VIEW_VISIT_RECORD_IN_ADD) {
			mDelete_btn.setVisibility(View.GONE);
		}
		// The row height is 57 density-independent units scaled by SCREEN_DENSITY, so it is 171
		// pixels at density 3.0.
		addView(mView, new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (57 * Constants.SCREEN_DENSITY)));

	}

	public void updateView(SpeechReport data, int position) {
		index = position;
		mTime.setText(data.getVoiceTime());
		mDurTime
				.setText(getResources().getString(R.string.voice_length)
						+ data.getDuringTime() + "”");
		mLength.setText(getResources().getString(R.string.voice_size)
				+ ("0".equals(data.getSize()) ? "1" : data.getSize()) + "k");

		// 查看模式下状态为2的语音不显示删除按钮
		if (mType == VIEW_VISIT_PLAN || mType == VIEW_VISIT_RECORD
				|| mType == VIEW_VISIT_RECORD_IN_ADD) {
			// In the other modes visibility is not touched here, so the button stays as the layout
			// set it.
			if (data.getStatus() == 2) {
				mDelete_btn.setVisibility(View.GONE);
			} else {
				mDelete_btn.setVisibility(View.VISIBLE);
			}
		}
		if (data.isPlaying())
			do_record.setBackgroundResource(R.drawable.stop_record);
		else
			do_record.setBackgroundResource(R.drawable.do_record);
		do_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the index field at click time, so a reused row reports its latest
				// position.
				recordListener.record(index);
			}
		});
		mDelete_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordListener.delete(index);
			}
		});
	}

	public void setListener(RecordListener act) {
		recordListener = act;
	}
}
