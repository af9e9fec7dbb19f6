/*
 * Shows toasts, one progress dialog and confirm dialogs. Each step is posted to the main looper
 * through one Handler, so callers on any thread get main-thread work, run in the order it was
 * called. Only one progress dialog is kept: ShowWaitting replaces any that is still open, and
 * CancelWaitting dismisses it and clears the field. Because both are posted, a cancel called after
 * a show runs after that show.
 */
package com.dorraria.base.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts and dialogs of the conference SDK. Callers may be network or media threads, so
 * everything is posted to the main looper.
 */
public class DialogManager
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mWaitting = null;

	public void ShowToast(final String msg, final int duration)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// The activity is read when the task runs, not when it is posted; with none
				// current, the toast is dropped.
				Activity activity = CMobileApplication.getInstance().m_currentActivity;
				if (activity != null)
				{
					Toast.makeText(activity.getApplicationContext(), msg, duration).show();
				}
			}
		});
	}

	/**
	 * Debug notices (user list changes) go to the log only.
	 */
	public void ShowToastDebug(String msg)
	{
		Log.d("DialogManager", msg);
	}

	public void ShowToastError(String msg)
	{
		ShowToast(msg, Toast.LENGTH_LONG);
	}

	public void ShowWaitting(final Activity activity, final String msg)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (mWaitting != null)
				{
					mWaitting.dismiss();
				}
				// Not cancelable, so back can't close it; only CancelWaitting or the next
				// ShowWaitting removes it.
				mWaitting = ProgressDialog.show(activity, null, msg, true, false);
			}
		});
	}

	public void CancelWaitting()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (mWaitting != null)
				{
					mWaitting.dismiss();
					mWaitting = null;
				}
			}
		});
	}

	public void ShowConfirm(final Activity activity, final String msg, final String okText,
			final DialogInterface.OnClickListener ok, final String cancelText,
			final DialogInterface.OnClickListener cancel, final DialogInterface.OnKeyListener keys)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(okText, ok)
						.setNegativeButton(cancelText, cancel).setOnKeyListener(keys)
						.setCancelable(false).show();
			}
		});
	}
}
