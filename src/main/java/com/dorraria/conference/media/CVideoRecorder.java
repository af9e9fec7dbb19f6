/*
 * Captures camera preview frames and sends each one, encoded as JPEG or H.264, as a
 * TBPduMobileVideo through the application's conference API. The camera's preview callback queues
 * raw frames in mPreviewFrameBuffer, but only while recording is on. VideoRecordThread drains that
 * queue, encodes each frame and posts it to mSendVideoDataHandler, which builds and sends the PDU.
 * StartThread must be running for any frame to be sent. StartRecording sets the state to INIT; the
 * thread then moves H.264 through INIT, INIT2, HEAD and SLICE, and JPEG straight to SLICE.
 * DelayStopRecording and DelayStartRecording bracket every camera reopen and remember whether
 * recording has to resume.
 */
package com.dorraria.conference.media;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorraria.base.application.CMobileApplication;
import com.dorraria.conference.camera.CameraHardwareException;
import com.dorraria.conference.camera.CameraHolder;
import com.dorraria.conference.camera.Util;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.pdu.TBPduMobileVideo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CVideoRecorder implements
		SurfaceHolder.Callback, MediaRecorder.OnInfoListener,
		MediaRecorder.OnErrorListener,
		Camera.PreviewCallback {
	/**
	 * Frame sizes picked by getCameraParams for CAMERASIZE_SMALL, MID and HIGH; the camera may
	 * replace them with its own.
	 */
	private static final int DEFAULT_VIDEOWIDTH_SD = 176;
	private static final int DEFAULT_VIDEOHEIGHT_SD = 144;
	private static final int DEFAULT_VIDEOWIDTH = 320;
	private static final int DEFAULT_VIDEOHEIGHT = 240;
	private static final int DEFAULT_VIDEOWIDTH_HD = 640;
	private static final int DEFAULT_VIDEOHEIGHT_HD = 480;
	/**
	 * Requested preview rate; setCameraParameters stores whatever rate the camera reports back.
	 */
	private static final int DEFAULT_FRAMERATE = 5;
	/**
	 * Size of the per-thread send buffer (409600 bytes), which holds start codes, SPS, PPS and one
	 * encoded slice.
	 */
	private final int MAXFRAMEBUFFER = 400 * 1024;
	private static final String TAG = "camera";
	/**
	 * Values of m_recordState, which StartRecording, StopRecording and the record thread all
	 * write.
	 */
	private static final int STATE_NULL = 0;
	private static final int STATE_INIT = 1;
	private static final int STATE_INIT2 = 2;
	private static final int STATE_HEAD = 3;
	private static final int STATE_SLICE = 4;
	private static final int ENCODER_H264 = 0;
	private static final int ENCODER_JPEG = 1;
	/**
	 * Read by the record thread on every state pass, so set it through EnableP2p before
	 * StartRecording.
	 */
	private int m_codec = ENCODER_JPEG;
	
	/**
	 * The only type the code assigns; any other value makes setPreviewDisplay clear the preview
	 * callback.
	 */
	public static final int TYPE_CAMERAPREVIEW = 2;

	public static final int CAMERASIZE_SMALL = 0;
	public static final int CAMERASIZE_MID = 1;
	public static final int CAMERASIZE_HIGH = 2;

	static final boolean mIsLog = false;

	/**
	 * JPEG quality passed to YuvImage.compressToJpeg, on its 0 to 100 scale.
	 */
	private int mEncoderJpegQuality = 50;

	private CVideoEncoder m_encoder = null;

	private int m_type = TYPE_CAMERAPREVIEW;

	private volatile boolean m_isThreadStart = false;

	/**
	 * Set by onPreviewFrame when the camera delivers a size other than m_videoWidth x
	 * m_videoHeight; getCameraParams uses the stored size once and then clears the flag.
	 */
	private boolean mIsUsePreviewSize = false;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	// Annex B start code
	private final byte[] head = { 0, 0, 0, 1 };

	/**
	 * Attaches the surface and registers this object so frames reach onPreviewFrame. On failure it
	 * closes the camera, leaving mCameraDevice null, and startPreview checks for that straight
	 * after this call.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCameraDevice.setPreviewDisplay(holder);
			switch (m_type) {
			case TYPE_CAMERAPREVIEW: {
				mCameraDevice.setPreviewCallback(this);
				break;
			}
			default: {
				mCameraDevice.setPreviewCallback(null);
				break;
			}
			}
		} catch (Throwable ex) {
			closeCamera();
		}
	}
	
	class VideoRecordThread extends Thread {
		VideoRecordThread() {
			super("VideoRecordThread");
		}

		public void run() {
			byte[] data = null;
			byte[] dataEnc = null;
			int dataSize = 0;
			// Allocated once per thread run and reused for every frame, which is why frames are
			// copied out before they are posted.
			byte[] sendBuffer = new byte[MAXFRAMEBUFFER];	
			int framecount = 0;
			// Codec headers live only for this thread run; both are fetched again whenever the
			// state goes back to INIT2.
			byte[] SPS = null;
			byte[] PPS = null;
			// Loop polls every 10 ms while recording is off, the state is NULL or the queue is
			// empty; StopThread ends it.
			while (m_isThreadStart == true) {
				if (!mMediaRecorderRecording) {
					Thread.yield();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				switch (m_type) {
				case TYPE_CAMERAPREVIEW: {
					switch (m_recordState) {
					case STATE_NULL: {
						Thread.yield();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					case STATE_INIT: {
						switch (m_codec) {
						case ENCODER_H264: {
							Log.e("kz", "STATE_INIT" + m_videoWidth + ","
									+ m_videoHeight);
							m_encoder.Begin(m_videoWidth, m_videoHeight,
									m_videoRate);
							m_recordState = STATE_INIT2;
							break;
						}
						case ENCODER_JPEG: {
							m_recordState = STATE_SLICE;
							break;
						}
						}
						break;
					}
					// EncodeHead is retried on each pass until it returns non-null. The first
					// result becomes SPS, and the next call in STATE_HEAD gives PPS.
					case STATE_INIT2: {
						if (SPS != null) {
							SPS = null;
						}
						SPS = m_encoder.EncodeHead();
						if (SPS != null)
							Log.e("video", "SPS=" + SPS.length);
						if (SPS != null) {
							m_recordState = STATE_HEAD;
						}
						break;
					}
					case STATE_HEAD: {
						if (PPS != null) {
							PPS = null;
						}
						PPS = m_encoder.EncodeHead();
						// Reset so the first slice gets timestamp 1000 / m_videoRate.
						m_timestamp=0;
						if (PPS != null)
							Log.e("video", "PPS=" + PPS.length);
						if (PPS != null) {
							m_recordState = STATE_SLICE;
						}
						break;
					}
					case STATE_SLICE: {
						// Unlocked check to avoid taking the lock on an empty queue; it is checked
						// again under the lock because onPreviewFrame or StopRecording may change
						// the list in between.
						if (mPreviewFrameBuffer.isEmpty()) {
							Thread.yield();
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}
						data = null;
						synchronized (mPreviewFrameBuffer) {
							try {
								if (!mPreviewFrameBuffer.isEmpty())
									data = mPreviewFrameBuffer.remove(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (data == null) {
							break;
						}
						switch (m_codec) {
						case ENCODER_H264: {							
							// Buffer layout: start code, then for IDR frames SPS, start code, PPS
							// and start code, then the slice. Example: SPS of 10 bytes, PPS of 4
							// bytes and a 2000-byte IDR slice give 4+10+4+4+4+2000 = 2026 bytes.
							dataSize = 0;
							System.arraycopy(head, 0, sendBuffer, dataSize,
									head.length);						
							dataSize += head.length;
							
							
							// Example: at 5 fps each frame adds 200, giving 200, 400, 600 and so
							// on after the reset in STATE_HEAD.
							m_timestamp += 1000 / m_videoRate;
							long localTime = System.currentTimeMillis();
							try {
								dataEnc = m_encoder.EncodeFrame(data, m_timestamp);
							} catch (Exception e) {
								dataEnc = null;
							}

							Log.d("Video", "localTime:" + localTime+"----system time:"+System.currentTimeMillis());
							
							// A status of 3, or a missing header, sends the state back to INIT2 so
							// the headers are fetched again; the current frame is dropped.
							int encodeStatus = m_encoder.getLastEncodeStatus();

							if (encodeStatus == 3 || SPS == null || PPS == null) {
								m_recordState = STATE_INIT2;
								break;
							}

							// Fall back to the mid size when the encoder fails at high resolution
							if (mCameraSize == CAMERASIZE_HIGH) {
								// ChangeCameraSize, run on the handler's thread, stops recording,
								// reopens the camera at 320x240 and sets the state back to INIT, so
								// Begin runs again at the new size.
								if ((encodeStatus != 0 && dataEnc == null) || (encodeStatus != 0 && dataEnc != null && dataEnc.length <= 0)) {
									// Posted rather than called, so the camera stop and reopen run
									// on the handler's thread; the break drops the current frame.
									// The condition above amounts to a nonzero status with no
									// usable output.
									mSendVideoDataHandler.post(new Runnable() {
										public void run() {
											ChangeCameraSize(CAMERASIZE_MID);
										}
									});
									break;
								}
							}

							// Only status 0 with non-empty output is sent; any other result drops
							// the frame.
							if(encodeStatus == 0 && dataEnc != null && dataEnc.length > 0 ) {
								// NAL type 5 (IDR): prepend SPS and PPS
								int len = dataEnc[0] & 0x1f;
								if(len == 5) {
									System.arraycopy(SPS, 0, sendBuffer,dataSize, SPS.length);								 
									dataSize += SPS.length;
									
									System.arraycopy(head, 0, sendBuffer,dataSize, head.length); 
									dataSize += head.length;
									 
									System.arraycopy(PPS, 0, sendBuffer,dataSize, PPS.length);
									dataSize += PPS.length; 
									
									System.arraycopy(head, 0, sendBuffer,  dataSize, head.length); 
									dataSize += head.length; 
								}
								System.arraycopy(dataEnc, 0, sendBuffer,dataSize, dataEnc.length);
								dataSize += dataEnc.length;							
								
								
								framecount++;
								Message msg = Message.obtain();
								Bundle bundle = new Bundle();
								bundle.putInt("framecount", framecount);
								bundle.putInt("dataSize", dataSize);
								// Copied because sendBuffer is overwritten by the next frame.
								bundle.putByteArray("data", Arrays.copyOf(sendBuffer, dataSize));
								// The first NAL byte travels with the frame so the handler can
								// mark IDR frames as key frames.
								bundle.putByte("data264", dataEnc[0]);
								msg.setData(bundle);
								msg.what = ENCODER_H264;
								mSendVideoDataHandler.sendMessage(msg);	
							
								try {
									// The 200 ms pause after each sent frame caps output near 5
									// fps; meanwhile onPreviewFrame keeps the queue short by
									// dropping it when it grows past 5.
									Thread.sleep(200);									 
									
								} catch (InterruptedException e) {
					 
									e.printStackTrace();
								}
							}							 
							break;
						}
						case ENCODER_JPEG: {
							framecount++;
							// Counter goes 1 to 999 and then 0, and frame 0 counts as a key frame
							// in the handler because 0 % 3 == 0.
							if (framecount == 1000) {
								framecount = 0;
							}
							// Treats the queued bytes as NV21, the Camera API's default preview
							// format, since no other format is set.
							YuvImage image = new YuvImage(data,
									ImageFormat.NV21, m_videoWidth, m_videoHeight, null);

							ByteArrayOutputStream outstr = new ByteArrayOutputStream();
							Rect rect = new Rect(0, 0, m_videoWidth, m_videoHeight);
							image.compressToJpeg(rect, mEncoderJpegQuality, outstr);
							Message msg = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putInt("framecount", framecount);
							bundle.putInt("dataSize", outstr.size());							
							bundle.putByteArray("data", outstr.toByteArray());
							msg.setData(bundle);
							msg.what = ENCODER_JPEG;
							mSendVideoDataHandler.sendMessage(msg);
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							
								e.printStackTrace();
							}						 
							break;
						}
						default:
							break;
						}
						break;
					}
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built this recorder. The PDU
	 * reads m_videoWidth and m_videoHeight at send time, not at encode time.
	 */
	Handler mSendVideoDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();			 
			long sendLocalTime = System.currentTimeMillis();
			int framecount = bundle.getInt("framecount");
			int dataSize = bundle.getInt("dataSize");	
			
			byte[] data = bundle.getByteArray("data");
			byte data264 = 0;
			if(bundle.containsKey("data264")) {
				data264 = bundle.getByte("data264");
			}
			// Every third JPEG frame has the byte at index 4 set to 0x07 and is flagged as a key
			// frame below.
			if (ENCODER_JPEG == msg.what) {
				if (framecount % 3 == 0) {
					data[4] = 0x07;
				}
			}
			TBPduMobileVideo pdu = new TBPduMobileVideo(TBUserManager
					.getInstants().getCurrentUser().getUid(), m_videoWidth,
					m_videoHeight, dataSize, data,framecount,sendLocalTime);
			switch(msg.what){
				case ENCODER_H264:
				if ((data264 & 0x1f) == 5) {
						pdu.SetKeyFrame();
				}
				
				break;
			case ENCODER_JPEG:
				if (framecount % 3 == 0) {
					pdu.SetKeyFrame();
				}		
				break;
			default:
				break;
			}
			CMobileApplication.getInstance().mApiConference.SendPdu(pdu, true);			
		}
	};

	private Camera mCameraDevice;
	private Camera.Parameters mParameters;

	private Activity m_activity = null;

	private int mNumberOfCameras = 0;

	private int mCameraId = 0;

	private SurfaceHolder mSurfaceHolder;

	private boolean mStartPreviewFail = false;

	/**
	 * True only after startPreview succeeded; closeCamera clears it so stopPreview is never called
	 * on a released device.
	 */
	boolean mPreviewing = false;

	/**
	 * Set when DelayStopRecording interrupts active recording, so the matching DelayStartRecording
	 * calls StartRecording again.
	 */
	private boolean mIsDelayRestartRecording = false;

	/**
	 * HIGH falls back to MID at run time when H.264 encoding fails at that size.
	 */
	private int mCameraSize = CAMERASIZE_MID;

	public CVideoRecorder() {
		m_encoder = new CVideoEncoder();
	}

	public int GetEncoderJpegQuality()
	{
		return  mEncoderJpegQuality;
	}
	public void SetEncoderJpegQuality(int EncoderJpegQuality)
	{
		 mEncoderJpegQuality =  EncoderJpegQuality;
	}

	public void EnableP2p(boolean isP2p) {
		if (isP2p == true) {
			m_codec = ENCODER_JPEG;
		} else {
			m_codec = ENCODER_H264;
		}
	}

	/**
	 * Releases through CameraHolder and nulls mCameraDevice, which makes the next startPreview
	 * open the camera again and recompute sizes.
	 */
	private void closeCamera() {
		Log.v(TAG, "closeCamera");
		if (mCameraDevice == null) {
			Log.d(TAG, "already stopped.");
			return;
		}
		mCameraDevice.lock();
		mCameraDevice.setPreviewCallback(null);
		
		CameraHolder.instance().release();
		mCameraDevice = null;
		mPreviewing = false;
	}

	private void showCameraErrorAndFinish() {
		Util.showFatalErrorAndFinish(m_activity, "相机故障",
				"无法连接到相机，请稍后重试。");
		Log.e("kz","无法连接到相机，请稍后重试。");
	}
	
	/**
	 * These hold the requested size first; setCameraParameters then overwrites them with the
	 * values the camera accepted.
	 */
	int m_videoWidth=DEFAULT_VIDEOWIDTH;
	int m_videoHeight=DEFAULT_VIDEOHEIGHT;
	int m_videoRate=DEFAULT_FRAMERATE;
	
	boolean mVideoQualityHigh = false;
	
	/**
	 * Set when StartRecording runs before Init; Init then starts recording and clears it.
	 */
	boolean isRecordingBeforeActivity = false;

	/**
	 * Picks the target size from mCameraSize, for example HIGH gives 640x480, unless
	 * onPreviewFrame flagged the camera's own size, which is used once. The rate is always reset
	 * to the default.
	 */
	private void getCameraParams()
	{
		mParameters = mCameraDevice.getParameters();
		Log.v(TAG, "getCameraParams:"+Build.MANUFACTURER+","+Build.MODEL);
		 
		switch (m_type) {
		case TYPE_CAMERAPREVIEW: {
			if (mIsUsePreviewSize == false) {
				switch (mCameraSize) {
				case CAMERASIZE_SMALL:
					m_videoWidth = DEFAULT_VIDEOWIDTH_SD;
					m_videoHeight = DEFAULT_VIDEOHEIGHT_SD;
					break;
				case CAMERASIZE_MID:
					m_videoWidth = DEFAULT_VIDEOWIDTH;
					m_videoHeight = DEFAULT_VIDEOHEIGHT;
					break;
				case CAMERASIZE_HIGH:
					m_videoWidth = DEFAULT_VIDEOWIDTH_HD;
					m_videoHeight = DEFAULT_VIDEOHEIGHT_HD;					 
					break;
				}
				m_videoRate = DEFAULT_FRAMERATE;
			} else {
				m_videoWidth = mPreviewWidth;
				m_videoHeight = mPreviewHeight;
				m_videoRate = DEFAULT_FRAMERATE;
				mIsUsePreviewSize = false;
			}
			Log.v(TAG, "camera ===="+m_videoWidth+","+m_videoHeight);			
			break;
		}
		}
	}

	/**
	 * A rejected setParameters is only logged; reading the values back keeps m_video* in line with
	 * the camera, so a 640x480 request on a camera that keeps 320x240 leaves 320x240.
	 */
	private void setCameraParameters() {
		mParameters.setPreviewSize(m_videoWidth, m_videoHeight);
		mParameters.setPreviewFrameRate(m_videoRate);
		try{
		   mCameraDevice.setParameters(mParameters);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Read back the values the camera actually accepted
		mParameters = mCameraDevice.getParameters();	
		m_videoWidth = mParameters.getPreviewSize().width;
	    m_videoHeight = mParameters.getPreviewSize().height;	
	    m_videoRate = mParameters.getPreviewFrameRate();
	    Log.v(TAG, "camera w="+mParameters.getPreviewSize().width+",h="+mParameters.getPreviewSize().height+",fps="+mParameters.getPreviewFrameRate());	

	} 
	
	public boolean IsDelayRestartRecording()
	{
		return mIsDelayRestartRecording;
	}

	/**
	 * Stops recording only if it is active and remembers that, so a later DelayStartRecording
	 * resumes it; it can also close the camera.
	 */
	public void DelayStopRecording(boolean isCloseCamera)
	{
		Log.e(TAG, "DelayStopRecording");		
				
		if(mMediaRecorderRecording){
		    mIsDelayRestartRecording = true;
		    StopRecording();
		}
		if(isCloseCamera){
		    closeCamera();
		}
	}
	
	/**
	 * Optionally reopens the preview first, because StartRecording needs frames from an open
	 * camera.
	 */
	public void DelayStartRecording(boolean isStartPreview)
	{
		Log.e(TAG, "DelayStartRecording");
		if(isStartPreview)
		   restartPreview();
		   
		if (mIsDelayRestartRecording) {
			mIsDelayRestartRecording = false;
			StartRecording();			
		}

	}
	
	public int GetCameraId()
	{
		return mCameraId;
	}

	/**
	 * Ignored while paused, below Gingerbread, for the same id or for an id not below the camera
	 * count; otherwise it closes the camera, switches id, reopens it and resumes any recording
	 * that was on.
	 */
	public void switchCameraId(int cameraId)
	{	
		if (mPausing == false)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (mCameraId != cameraId && cameraId < mNumberOfCameras) {
					DelayStopRecording(true);
					mCameraId = cameraId;
					DelayStartRecording(true);
				}
			}
		}
	}
	
	public int GetCameraSize()
	{
		return mCameraSize;
	}

	/**
	 * Closing and reopening the camera makes getCameraParams pick the new size, and StartRecording
	 * resets the state to INIT, so H.264 Begin runs again at that size.
	 */
	public void ChangeCameraSize(int cameraSize)
	{
		if (mPausing == false)
		{
			if (mCameraSize != cameraSize) {
				DelayStopRecording(true);
				mCameraSize = cameraSize;
				DelayStartRecording(true);
			}
		}
	}
	
	/**
	 * Reopens the camera at the current id and size, resuming recording if it was on; does nothing
	 * while paused.
	 */
	public void Reset()
	{
		if (mPausing == false)
		{
			DelayStopRecording(true);
			DelayStartRecording(true);
		}
	}	

	/**
	 * Up to two attempts. With count 2, a failed setPreviewDisplay or startPreview closes the
	 * camera and drops count to 1, and the next pass reopens it. After a second failure count is 0
	 * and the error is shown. A CameraHardwareException from open propagates to the caller.
	 */
	private void startPreview() throws CameraHardwareException {
		int count = 2;
		while (count > 0) {
			if (mCameraDevice == null) {
				mCameraDevice = CameraHolder.instance().open(mCameraId);
				getCameraParams();
				 
			}
			if (mPreviewing == true) {
				mCameraDevice.stopPreview();
				mPreviewing = false;
			}
			setPreviewDisplay(mSurfaceHolder);
			if (mCameraDevice == null) {
				count--;
				continue;
			}
			
			Util.setCameraDisplayOrientation(m_activity, mCameraId, mCameraDevice);
			setCameraParameters();
			count--;
			try {
				mCameraDevice.startPreview();
				mPreviewing = true;
				return;
			} catch (Throwable ex) {
				closeCamera();
			}
		}
		
		if (count == 0)
			showCameraErrorAndFinish();
		
	}
	
	/**
	 * Turns a hardware exception into the error dialog and returns false; other failures are
	 * handled inside startPreview.
	 */
	private boolean restartPreview() {
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			showCameraErrorAndFinish();
			return false;
		}
		return true;
	} 

	/**
	 * While true, camera switches, size changes, resets and surface changes do nothing; OnPause
	 * and onResume toggle it.
	 */
	private boolean mPausing = false;

	/**
	 * With fewer than two cameras, id 0 is forced. startPreview runs on a new thread that is
	 * joined at once, so Init blocks until the camera is open or has failed.
	 */
	public void Init(Activity act, int cameraId) {
		m_activity = act;
		CameraHolder.instance();
		mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();

		if (mNumberOfCameras < 2)
			mCameraId = 0;
		else
			mCameraId = cameraId;

		Thread startPreviewThread = new Thread(new Runnable() {
			public void run() {
				try {
					mStartPreviewFail = false;
					startPreview();
				} catch (CameraHardwareException e) {
					mStartPreviewFail = true;
				}
			}
		});
		startPreviewThread.start();

		try {
			startPreviewThread.join();
			if (mStartPreviewFail) {
				showCameraErrorAndFinish();
				return;
			}
		} catch (InterruptedException ex) {
			// ignore
		}
		
		if(isRecordingBeforeActivity) {
			StartRecording();
			isRecordingBeforeActivity = false;
		}
		
	}

	/**
	 * Written by StartRecording, StopRecording and the record thread, hence volatile.
	 */
	private volatile int m_recordState = STATE_NULL;
	VideoRecordThread m_handleThread = null;

	private volatile boolean mMediaRecorderRecording = false;

	/**
	 * Sets the loop flag before start so the new thread does not exit on its first check.
	 */
	public void StartThread() {
		if(m_handleThread != null)
		{
			m_handleThread = null;
		}
		m_handleThread = new VideoRecordThread();
		m_isThreadStart = true;
		m_handleThread.start();
	}
	
	/**
	 * The interrupt cuts short any 10 ms or 200 ms sleep; the exception is caught and the loop
	 * then sees the cleared flag.
	 */
	public void StopThread() {
		if(m_handleThread != null && m_handleThread.isAlive())
		{
			m_isThreadStart = false;
			m_handleThread.interrupt();
		}
	}

	/**
	 * Does nothing if already recording. The state is set before the flag, so once the thread sees
	 * recording on it reads INIT.
	 */
	public void StartRecording() {
		if (mMediaRecorderRecording == false) {			
									
			if (m_activity == null){
				isRecordingBeforeActivity = true;
				return;	
			}
			else {
				m_recordState = STATE_INIT;
				mMediaRecorderRecording = true;
			}
		}
	}

	DataInputStream dataInput = null;

	/**
	 * Clears the flag first so onPreviewFrame stops queueing, then empties the queue under its
	 * lock, then resets the state.
	 */
	public void StopRecording() {
		Log.v(TAG, "stopVideoRecording");
		switch (m_type) {
		case TYPE_CAMERAPREVIEW: {

			mMediaRecorderRecording = false;
			synchronized (mPreviewFrameBuffer) {
				mPreviewFrameBuffer.clear();
			}

			break;
		}
		}
		m_recordState = STATE_NULL;
	}

	public boolean isRecording() {
		return mMediaRecorderRecording;
	}

	/**
	 * Ignores a null surface. It opens the camera if closed, then sets the display on a new
	 * surface or restarts preview on an existing one, and finally resumes any pending recording.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}
		mSurfaceHolder = holder;
		if (mPausing == false) {
			if (mCameraDevice == null)
				DelayStartRecording(true);
			if (holder.isCreating()) {
				// Set preview display if the surface is being created.
				setPreviewDisplay(holder);
			} else {
				// Restart the preview.
				restartPreview();
			}
			DelayStartRecording(false);
			
			Log.v(TAG, "surfaceChanged");
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated");
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed");
		mSurfaceHolder = null;
	}

	/**
	 * Stops recording on a duration or file-size limit; other codes are ignored.
	 */
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			if (mMediaRecorderRecording) {
				StopRecording();
			}
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			if (mMediaRecorderRecording) {
				StopRecording();
			}
		}
	}

	public void onError(MediaRecorder mr, int what, int extra) {
	}

	/**
	 * Marks paused, then stops recording and closes the camera while remembering whether recording
	 * must resume in onResume.
	 */
	public void OnPause() {
		mPausing = true;
		DelayStopRecording(true);	
	}

	public void onResume() {
		mPausing = false;
		DelayStartRecording(true);
	}

	/**
	 * Shared by the camera callback and the record thread; every change happens under its own
	 * monitor.
	 */
	List<byte[]> mPreviewFrameBuffer = new ArrayList<byte[]>();

	/**
	 * While not recording, adopts the camera's actual preview size and flags it for the next
	 * getCameraParams. While recording, frames are queued; a queue of 6 is cleared before the add,
	 * leaving 1, so it never holds more than 6.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		switch (m_type) {
		case TYPE_CAMERAPREVIEW: {
			if (mMediaRecorderRecording == false) {
				mPreviewWidth = camera.getParameters().getPreviewSize().width;
				mPreviewHeight = camera.getParameters().getPreviewSize().height;
				if (mPreviewWidth != m_videoWidth
						|| mPreviewHeight != m_videoHeight) {
					m_videoWidth=mPreviewWidth;
					m_videoHeight=mPreviewHeight;
					mIsUsePreviewSize = true;
				}
			} else {
				synchronized (mPreviewFrameBuffer) {
					if (mPreviewFrameBuffer.size() > 5) {
						mPreviewFrameBuffer.clear();
					}
					mPreviewFrameBuffer.add(data);
				}
			}
		}
		default:
			break;
		}
	}
	/**
	 * Presentation time in milliseconds for H.264 frames: reset in STATE_HEAD and advanced once
	 * per encoded frame.
	 */
	private long m_timestamp = 0;
}
