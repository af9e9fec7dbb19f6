/*
 * One row of a recorded voice list, with a play/stop button, a duration label and a delete button
 * that asks for confirmation. The constructor uses the type code to pick the activity that
 * receives clicks. updateView fills the row and rebinds both buttons to the stored position, so
 * the same row can be reused for another item.
 */
package com.talrolia.ezgc.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talrolia.ezgc.ui.VisitRecordActivity;
import com.talrolia.ezgc.ui.WorkReportDetailActivity;

public class NoticeFeedbackContentView extends LinearLayout{
	/**
	 * Type codes that choose which activity acts as the RecordListener; the same values appear in
	 * RoportContentView, where 0x11113 also means a visit record.
	 */
	public static final int VISITRECORD = 0x11113;
	public static final int VISITPALY = 0x11114;
	public static final int NoticeFeed = 0x11115;
	public static final int ADDWORK = 0x1111111;
	public static final int WORKDETAIL = 0x111112;
	private  Context mContext;	
	private  View mView;
	private TextView mDurTime;
	private ImageView do_record;
	private ImageView mDelete_btn;
	private RecordListener recordListener;
	private int mType;
	private int index;

	public NoticeFeedbackContentView(Context context,int type) {
		super(context);
		mContext = context;
		mType = type;
		// The context is cast to the activity for its type, so it has to be that activity or a
		// ClassCastException is thrown; an unknown type leaves the listener null until setListener
		// is called.
		switch (type) {
		case VISITRECORD:
			recordListener = (VisitRecordActivity)context;
			break;
		case VISITPALY:
			recordListener = (VisitPlanActivity)context;
			break;
		case NoticeFeed:
			recordListener = (OAFeedbackActivity)context;
			break;
		case WORKDETAIL:
			recordListener = (WorkReportDetailActivity)context;
			break;
		case ADDWORK:
			recordListener = (AddWorkReportActivity)context;
			break;
		default:
			break;
		}
		mView = LayoutInflater.from(mContext).inflate(R.layout.oa_notice_feedback_sound_item,
				null);
		do_record = (ImageView) mView.findViewById(R.id.do_report);
		mDurTime = (TextView) mView.findViewById(R.id.dur_time);
		mDelete_btn = (ImageView) mView.findViewById(R.id.clear_rerord);
		// For VISITRECORD the button starts hidden, but updateView shows it again for any item
		// whose status is not 2.
		if(type==VISITRECORD)
			mDelete_btn.setVisibility(View.GONE);
		// The height is 57 density-independent units; at SCREEN_DENSITY 2.0 the row is 114 pixels
		// tall.
		addView(mView, new LayoutParams(
				LayoutParams.FILL_PARENT, (int) (57 * Constants.SCREEN_DENSITY)));
	
	}
	public void updateView(SpeechReport data,int position){
		index = position;
		mDurTime.setText(getResources().getString(R.string.voice_length)
				+ data.getDuringTime() + "”");
		if(mType==VISITRECORD||mType==VISITPALY){
			if(data.getStatus() == 2){
				mDelete_btn.setVisibility(View.GONE);
			}else{
				mDelete_btn.setVisibility(View.VISIBLE);
			}
		}
		if (data.isPlaying())
			do_record.setBackgroundResource(R.drawable.stop_record);
		else
			do_record.setBackgroundResource(R.drawable.do_record);
		// The click handlers read the index field when clicked, not when bound, so they report the
		// position from the latest updateView.
		do_record.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				recordListener.record(index);
			}
		});
		mDelete_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Deletion happens only after the positive button; the negative button just
				// dismisses the dialog.
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.delete_voice_list_item)
				.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								recordListener.delete(index);

							}
						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
			}
		});
	}
	public void setListener(RecordListener act) {
		recordListener = act;
	}
}
