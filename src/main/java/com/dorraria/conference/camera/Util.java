package com.dorraria.conference.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera helpers of the conference screens.
 */
public class Util
{
	public static void Assert(boolean cond)
	{
		if (!cond)
		{
			throw new AssertionError();
		}
	}

	/**
	 * May be called off the UI thread: the dialog is built on it. OK finishes the activity.
	 */
	public static void showFatalErrorAndFinish(final Activity activity, final String title,
			final String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(activity).setCancelable(false).setTitle(title)
						.setMessage(message)
						.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								activity.finish();
							}
						}).show();
			}
		});
	}

	/**
	 * Turns the preview so that it stands upright on the display, mirrored for a front camera.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId,
			Camera camera)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation())
		{
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else
		{
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
