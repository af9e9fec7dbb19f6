/*
 * Counts seconds on a Timer and, after 120 ticks, calls the screen's
 * RecordTimerOutListener.timerOut and stops. The constructor picks which activity the context is
 * cast to from the type code, and the handler runs the callback on the thread that created the
 * manager.
 */
package com.talrolia.ezgc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.ui.AddWorkReportActivity;
import com.talrolia.ezgc.ui.ApplyAfterSaleActivity;
import com.talrolia.ezgc.ui.OAFeedbackActivity;
import com.talrolia.ezgc.ui.VisitPlanActivity;
import com.talrolia.ezgc.ui.VisitRecordActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager extends BaseManager {

	private static final int tMax = 120;
	private Timer timer;
	private RecordTimerOutListener listener;
	private int tc;
	public final static int VISITRECORD = 69907;
	public final static int VISITPALY = 69908;
	public final static int NoticeFeed = 69909;
	public final static int ApplyAfter = 69910;
	public final static int ADDWORK= 17895697;
	public final static int WORKDETAIL= 1118482; //工作详情


	/**
	 * The context must be the activity matching the type, or the cast throws ClassCastException;
	 * WORKDETAIL and unknown codes leave listener null, so expiry then only stops the timer.
	 */
	public TimerManager(Context context, int type) {
		super(context);
		switch (type) {
		case VISITRECORD:
			listener = (VisitRecordActivity) context;
			break;
		case VISITPALY:
			listener = (VisitPlanActivity) context;
			break;
		case NoticeFeed:
			listener = (OAFeedbackActivity) context;
			break;
		case ApplyAfter:
			listener = (ApplyAfterSaleActivity) context;
			break;
		case ADDWORK:
			listener = (AddWorkReportActivity) context;
			break;
		default:
			break;
		}
	}

	public void startTimer() {
		// Cancelling first resets tc, so each start counts a fresh 120 seconds.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				tc++;
				if (tc == tMax)
					handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			tc = 0;
		}
	}

	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener != null)
				listener.timerOut();
			cancelTimer();
			handler.removeMessages(0);
		};
	};

};
