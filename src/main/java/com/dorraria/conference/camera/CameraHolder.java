/*
 * Process-wide owner of one android.hardware.Camera that can keep the device open across short
 * release/open cycles. open() must be called with no user holding the camera, and release() with
 * exactly one. keep() sets a 3 s deadline. A release before that deadline posts a delayed
 * RELEASE_CAMERA message to a background handler instead of closing the device. A later open()
 * cancels that message and reconnects the kept device. Camera count, facing and orientation are
 * read once, when the singleton is built.
 */
package com.dorraria.conference.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    /**
     * Message code for a deferred release, handled by MyHandler.
     */
    private static final int RELEASE_CAMERA = 1;

    private static CameraHolder sHolder;

    private Camera mCameraDevice;
    /**
     * Absolute wall-clock time in ms, where 0 means no hold. For example, keep() at 10000 sets
     * 13000, and release() at 11000 then delays the real release by 2000 ms.
     */
    private long mKeepBeforeTime = 0;
    private int mUsers = 0;  // number of open() - number of release()
    /**
     * Taken from the device on first open and applied again after each reconnect.
     */
    private Camera.Parameters mParameters;

    private int mNumberOfCameras = 0;
    /**
     * Holds -1 whenever no device is held.
     */
    private int mCameraId = -1;
    private CameraInfo mInfo [] = null;

    /**
     * Runs on its own HandlerThread, so delayed releases are not tied to the caller's thread.
     */
    private final Handler mHandler;

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RELEASE_CAMERA:
                // Locks the outer instance so this check cannot interleave with open() or
                // release().
                synchronized (CameraHolder.this) {
                    // Release only if nobody has opened the camera since the message was sent.
                    if (mUsers == 0) releaseCamera();
                }
                break;
            }
        }
    }

    private CameraHolder() {
        // The thread is started and never quit, so it lives as long as the singleton.
        HandlerThread ht = new HandlerThread("CameraHolder");
        ht.start();
        mHandler = new MyHandler(ht.getLooper());
        // Below API 9 there is no per-id camera query, so one back camera at orientation 90 is
        // assumed.
        if (Build.VERSION.SDK_INT >= 9) {
            mNumberOfCameras = Camera.getNumberOfCameras();
            mInfo = new CameraInfo[mNumberOfCameras];
            // One platform info object is reused for every index. Only facing and orientation are
            // copied out.
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < mNumberOfCameras; i++) {
            	mInfo[i] = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                mInfo[i].facing = cameraInfo.facing;
                mInfo[i].orientation = cameraInfo.orientation;
            }
        } else {
            mNumberOfCameras = 1;
            mInfo = new CameraInfo[mNumberOfCameras];
            mInfo[0] = new CameraInfo();
            mInfo[0].facing = CameraInfo.CAMERA_FACING_BACK;
            mInfo[0].orientation = 90;
        }
    }

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    /**
     * Returns the internal array itself, so changes made by one caller are seen by all later
     * callers.
     */
    public CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    // Open the camera. This method may block.
    public synchronized Camera open(int cameraId) throws CameraHardwareException {
        // Precondition: no current user.
        Util.Assert(mUsers == 0);
        // A held device for a different id is dropped, because a reconnect would give back the
        // wrong camera.
        if (Build.VERSION.SDK_INT >= 9 && mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        // Reuses a device kept by a delayed release and restores its saved parameters.
        if (mCameraDevice != null) {
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                Log.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }
            mCameraDevice.setParameters(mParameters);
        } else {
            try {
                Log.v(TAG, "open camera " + cameraId);
                if (Build.VERSION.SDK_INT >= 9) {
                    mCameraDevice = Camera.open(cameraId);
                    mCameraId = cameraId;
                } else {
                    mCameraDevice = Camera.open();
                    mCameraId = 0;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect Camera", e);
                // Camera.open failures come as RuntimeException. They are wrapped so callers
                // handle one checked type.
                throw new CameraHardwareException(e);
            }
            mParameters = mCameraDevice.getParameters();
        }
        ++mUsers;
        // Cancels any pending delayed release so it cannot close the device now in use. Resetting
        // the deadline means a new hold needs another keep().
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    public synchronized void release() {
        // Precondition: exactly one user.
        Util.Assert(mUsers == 1);
        -- mUsers;
        // Preview stops at once, even when the actual release is deferred.
        mCameraDevice.stopPreview();
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        Util.Assert(mUsers == 0);
        Util.Assert(mCameraDevice != null);
        long now = System.currentTimeMillis();
        // Before the deadline, the release is rescheduled for the remaining time. The handler
        // comes back here only if mUsers is still 0.
        if (now < mKeepBeforeTime) {
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    // We store the timestamp when keep() is called. In release(), if keep was called
    // less than 3000 milliseconds before, we will delay the camera
    // release. This prevents the redundant open-release calls in a short period.
    public synchronized void keep() {
        // May be called while the camera is open or after it has been released.
        Util.Assert(mUsers == 1 || mUsers == 0);
        mKeepBeforeTime = System.currentTimeMillis() + 3000;
    }

    @SuppressWarnings("deprecation")
	public static class CameraInfo {
        public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
        public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
        public int facing = 0;
        public int orientation = 0;
    }
}
