package com.dorraria.conference.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorraria.base.activity.ActivityBase;
import com.dorraria.base.api.TBConfig;
import com.dorraria.base.application.CMobileApplication;
import com.dorraria.base.pdu.CDataManager;
import com.dorraria.base.pdu.IDataHandle;
import com.dorraria.base.pdu.ITBPduMacro;
import com.dorraria.base.pdu.TBPduBase;
import com.dorraria.base.pdu.TBPduImage;
import com.dorraria.base.util.BaseUtil;
import com.dorraria.base.util.Util;
import com.dorraria.conference.api.ApiConference;
import com.dorraria.conference.client.QueueManager;
import com.dorraria.conference.client.TBUserManager;
import com.dorraria.conference.dialog.ConfInfoDialog;
import com.dorraria.conference.gesture.MulitPointTouchListener;
import com.dorraria.conference.macro.TBConfMacro;
import com.dorraria.conference.media.CVideoPlayer;
import com.dorraria.conference.pdu.TBPduMobileSDType;
import com.dorraria.conference.pdu.TBPduMobileSendImg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Receives remote video frames as CVideoPlayer.ICallback, conference PDUs and events as
 * IDataHandle, and touches on both video views as View.OnTouchListener.
 */
public class ConferenceActivity extends ActivityBase implements
		CVideoPlayer.ICallback, IDataHandle, View.OnTouchListener {

	/**
	 * Each value is used twice: as the index of the matching entry in the picture-source dialog,
	 * and as the request code passed to startActivityForResult.
	 */
	private static final int SELECT_PIC = 0;
	private static final int SELECT_CAMERA = 1;
	private static final int SELECT_CANCEL = 2;
	private ApiConference mApiConference;
	public SurfaceView mViewLocalVideo;
	public ImageView mRemotevideoView;
	public ImageView mImgViewConfData;
	/**
	 * The split-window sizes are written by ReSizeLand whenever it lays out the three-split or
	 * share-data-only mode.
	 */
	public int m_threeSplitWindowWidth=0;
	public int m_threeSplitWindowHeigth=0;
	public int m_oneSplitWindowWidth=0;
	public int m_oneSplitWindowHeigth=0;
	/**
	 * Read once in _initialize; ReSizeLand reads the content top again on every call instead of
	 * using this value.
	 */
	public int m_contentTop;
	//最初将全屏显示的图像的Matrix;
	public Matrix m_threeInitValues=new Matrix();
	public Matrix m_oneInitValues=new Matrix();
	/**
	 * Current layout mode; changeView compares against it and only calls ReSizeLand when the
	 * requested mode differs.
	 */
	public int m_nSplitScreenMode=TBConfMacro.SPLIT_SCREEN_IN_SCREEN;
	/**
	 * Set when the options menu is prepared and cleared when it closes, so a screen tap can toggle
	 * the menu.
	 */
	private boolean mIsOptionMenuOn = false;
	/**
	 * Latest frame for the remote video view, written by the player callbacks and read by the
	 * HANDLER_UPDATE_REMOTEVIDEO message.
	 */
	Bitmap m_preview = null;
	Bitmap m_oldBitmap=null;
	public Matrix mLastMatrix=new Matrix();
	/**
	 * Last decoded photo to be sent; it is recycled before the next photo is decoded.
	 */
	private Bitmap mBitmap=null;
	/**
	 * Size of the previous shared-data bitmap; both stay 0 until initData sees its first non-null
	 * bitmap.
	 */
	int mLastBmpWidth=0;
	int mLastBmpHeigth=0;
	/**
	 * False only when the new shared-data bitmap has the same nonzero size as the previous one;
	 * passed on to the touch listener.
	 */
	boolean bitmapChanged=true;
	/**
	 * Placeholder background shown by setFullScreen; while it is non-null setFullScreen does
	 * nothing, and _recleDefaultBmp frees it.
	 */
	private Bitmap mDefultBmp=null;
	private ConfInfoDialog mConfDlg;
	private Display m_display;
	private MulitPointTouchListener m_mulitPointTouchListener;
	
	/**
	 * Message loop that performs view and camera work requested from callbacks, timers and
	 * background threads.
	 */
	public Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A queued frame is dropped when the conference API reports remote video as hidden, so
			// the placeholder set by handleEvent stays on screen.
			case TBConfMacro.HANDLER_UPDATE_REMOTEVIDEO:
				if (mApiConference.isRemoteVideoVisibe()) {
					mRemotevideoView.setImageBitmap(m_preview);
					mRemotevideoView.postInvalidate();
				}
				break;
			case TBConfMacro.HANDLER_UPDATE_LOCALVIDEO:
				_UpdateLocalVideo();
				break;
			// Second half of the stop/start pair around a relayout: ReSizeLand stops recording and
			// then posts this message.
			case TBConfMacro.HANDLER_RESET_CAMERA:
				Log.e("camera", "HANDLER_RESET_CAMERA");
				CMobileApplication.getInstance().mApiConference.m_videoRecorder.DelayStartRecording(true);
				break;
			case TBConfMacro.HANDLER_FINISH_CONF_ACTIVITY:
				finish();
				break;
			case TBConfMacro.HANDLER_EXIT_CONFERENCE://代表收到踢出
				Log.e("exitconference", "ActivityConference"+"-----"	+ "HANDLER_EXIT-用户踢出");
				BaseUtil.trc_log("/sdcard/mobile_log.txt","ActivityConference"+"-----"	+ "HANDLER_EXIT-用户踢出");
				// A kick-out ends the conference with the same ExitConference(true, true) call
				// that the exit dialog makes.
				CMobileApplication.getInstance().mApiConference.ExitConference(true, true);
				break;
			case TBConfMacro.HANDLER_AUDIO_OUT_LARGE_CHANEL:	
				CMobileApplication.getInstance().mDialogManager.ShowToast("语音通道已满！", Toast.LENGTH_LONG);
				break;
			case TBConfMacro.HANDLER_VIDEO_OUT_LARGE_CHANEL:
				CMobileApplication.getInstance().mDialogManager.ShowToast("视频通道已满！", Toast.LENGTH_LONG);
				break;
			case TBConfMacro.HANDLER_SHOW_EXIT_DIALOG:
				_ShowExitConfDialog();
				break;
			case TBConfMacro.HANDLER_CLOSE_MENU:
				closeOptionsMenu();
				break;	
			// Undoes what onPause did: makes the local surface visible again and resumes the
			// recorder.
			case TBConfMacro.HANDLER_START_CAMERA:
				mViewLocalVideo.setVisibility(View.VISIBLE);
				mApiConference.m_videoRecorder.onResume();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Handlers are registered before _initialize, so a PDU delivered during setup already
		// reaches this activity.
		super.onCreate(savedInstanceState);
		// Restores the camera output URI, so a photo taken while the activity was recreated can
		// still be found in onActivityResult.
		if (savedInstanceState != null) {
			imageFilePath = savedInstanceState.getParcelable("imageFilePath");
		}
	
		// 注册消息处理器
		CDataManager.getInstance().SetPduHandler(ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA, this);
		CDataManager.getInstance().SetPduHandler(ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA, this);
		CDataManager.getInstance().SetPduHandler(ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA, this);
		CDataManager.getInstance().SetPduHandler(ITBPduMacro.TB_PDU_MOBILE_SHARE_DATA_TYPE, this);
		
		// Remote-video show/hide events are delivered to handleEvent with param 0 or 1.
		CDataManager.getInstance().SetEventHandler(IDataHandle.EVENT_CONFERENCE_SHOW_REMOTE_VIDEO,this);
		
		// mApiConference is assigned inside _initialize, so nothing before this line may use it.
		_initialize();
		// Gives the conference API a reference to this activity; onDestroy hands it null again.
		mApiConference.UpdateActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the URI that the camera was told to write to, since the activity can be rebuilt
		// while the camera app runs.
		outState.putParcelable("imageFilePath", imageFilePath);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the local preview and pauses the recorder; onResume brings both back after a
		// delay.
		mViewLocalVideo.setVisibility(View.INVISIBLE);
		mApiConference.m_videoRecorder.OnPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Enables audio/video handling, then restores the camera after 1000 ms while the
		// local-video layout is updated at once.
		QueueManager.getInstants().EnableHandleAV(true);
		m_handler.sendEmptyMessageDelayed(TBConfMacro.HANDLER_START_CAMERA, 1000);
		m_handler.sendEmptyMessage(TBConfMacro.HANDLER_UPDATE_LOCALVIDEO);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Menu and item resource ids are looked up by name through getParm() instead of fixed R
		// constants.
		inflater.inflate(mApiConference.getParm().get("conference"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		mIsOptionMenuOn = false;
		super.onOptionsMenuClosed(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mIsOptionMenuOn = true;
		// Every time the menu opens, a timer closes it again after TBConfMacro.DEFAULT_MENU_TIME.
		m_handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				closeOptionsMenu();
			}
		}, TBConfMacro.DEFAULT_MENU_TIME);
		// In p2p mode only the exit item is shown and both hand items are hidden; otherwise exit
		// is hidden and the hand items follow the hand-up state.
		if (TBConfig.getInstance().getP2p()) {
			menu.findItem(mApiConference.getParm().get("menuExit"))
					.setVisible(true);
			menu.findItem(mApiConference.getParm().get("menuHandup"))
					.setVisible(false);
			menu.findItem(mApiConference.getParm().get("menuHanddown"))
					.setVisible(false);
		} else {
			menu.findItem(mApiConference.getParm().get("menuExit"))
					.setVisible(false);
			// When hand-up is allowed exactly one of up/down is visible depending on IsHandup();
			// when it is not, hand-down is shown disabled.
			if (mApiConference.IsHandupAllow()) {
				if (mApiConference.IsHandup()) {
					menu.findItem(mApiConference.getParm().get("menuHandup"))
					.setVisible(false);
					menu.findItem(mApiConference.getParm().get("menuHanddown"))
							.setVisible(true).setEnabled(true);
				}
				else
				{
					menu.findItem(mApiConference.getParm().get("menuHandup"))
					.setVisible(true);
					menu.findItem(mApiConference.getParm().get("menuHanddown"))
							.setVisible(false).setEnabled(true);
				}
			} else {
				menu.findItem(mApiConference.getParm().get("menuHanddown"))
						.setVisible(true).setEnabled(false);
				menu.findItem(mApiConference.getParm().get("menuHandup"))
						.setVisible(false);
			}
		}
		// With audio permission, a set 0x20 bit in the user operations shows "sound on", a clear
		// bit shows "sound off"; without permission "sound off" appears disabled.
		if (mApiConference.hasAudioPermission()) {
			if ((mApiConference.GetUserOperation() & 0x20) != 0) {
				menu.findItem(mApiConference.getParm().get("menuSoundOn"))
						.setVisible(true);
				menu.findItem(mApiConference.getParm().get("menuSoundOff"))
						.setVisible(false).setEnabled(true);
			} else {
				menu.findItem(mApiConference.getParm().get("menuSoundOn"))
						.setVisible(false);
				menu.findItem(mApiConference.getParm().get("menuSoundOff"))
						.setVisible(true).setEnabled(true);
			}
		} else {
			menu.findItem(mApiConference.getParm().get("menuSoundOff"))
					.setVisible(true).setEnabled(false);
			menu.findItem(mApiConference.getParm().get("menuSoundOn"))
					.setVisible(false);
		}
		// Same scheme as audio, using bit 0x40 and the video items.
		if (mApiConference.hasVideoPermission()) {
			if ((mApiConference.GetUserOperation() & 0x40) != 0) {
				menu.findItem(mApiConference.getParm().get("menuVideoOn"))
						.setVisible(true);
				menu.findItem(mApiConference.getParm().get("menuVideoOff"))
						.setVisible(false).setEnabled(true);
			} else {
				menu.findItem(mApiConference.getParm().get("menuVideoOn"))
						.setVisible(false);
				menu.findItem(mApiConference.getParm().get("menuVideoOff"))
						.setVisible(true).setEnabled(true);
			}
		} else {
			menu.findItem(mApiConference.getParm().get("menuVideoOff"))
					.setVisible(true).setEnabled(false);
			menu.findItem(mApiConference.getParm().get("menuVideoOn"))
					.setVisible(false);
		}
		//只有白板模式时才允许loadimage
		if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_WB_ACTIVE){
			// The camera item is always visible but enabled only while the whiteboard share is
			// active.
			menu.findItem(mApiConference.getParm().get("menuCamera"))
				.setVisible(true).setEnabled(true);
		}else{
			menu.findItem(mApiConference.getParm().get("menuCamera"))
			.setVisible(true).setEnabled(false);	
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * URI of the MediaStore entry the camera writes its photo to; set in _loadImage and saved
	 * across recreation.
	 */
	private Uri imageFilePath;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids are compared against the name-based ids; a selection that matches none falls
		// through to the base class.
		if (item.getItemId() == mApiConference.getParm().get("menuExit")) {
			_ExitConference();
		} else if (item.getItemId() == mApiConference.getParm().get("menuVideoOn")) {
			// The video and sound items pass the bit to SetUserOperation as the first or second
			// argument depending on the on/off direction.
			mApiConference.SetUserOperation(0, 0x40);
		} else if (item.getItemId() == mApiConference.getParm().get("menuVideoOff")) {
			mApiConference.SetUserOperation(0x40, 0);
		} else if (item.getItemId() == mApiConference.getParm().get("menuSoundOff")) {
			mApiConference.SetUserOperation(0x20, 0);
		} else if (item.getItemId() == mApiConference.getParm().get("menuSoundOn")) {
			mApiConference.SetUserOperation(0, 0x20);
		} else if (item.getItemId() == mApiConference.getParm().get("menuHandup")) {
			// Raises the hand with Handup(4, 0) and schedules Handup(0, 4) on m_handler two
			// minutes later.
			mApiConference.Handup(4, 0);
			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CMobileApplication.getInstance().mApiConference.Handup(0, 4);
				}
			}, 2 * 60 * 1000); // 两分钟内没有人批准举手，取消举手申请
		} else if (item.getItemId() == mApiConference.getParm().get("menuHanddown")) {
			mApiConference.Handup(0, 4);
		} else if (item.getItemId() == mApiConference.getParm().get("menuMore")) {
			// The info dialog is built on first use and reused; onDestroy drops the reference.
			if (mConfDlg == null)
				mConfDlg = new ConfInfoDialog(this);

			mConfDlg.show();
		} else if (item.getItemId() == mApiConference.getParm().get("menuCamera")) {
			_loadImage();
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void OnPlayCallback(Bitmap bmp) {
		// Stores the frame and posts a message, so the ImageView is updated on m_handler's thread
		// whichever thread delivers the frame.
		m_preview = bmp;
		m_handler.sendEmptyMessage(TBConfMacro.HANDLER_UPDATE_REMOTEVIDEO);
	}

	@Override
	public void OnVideoHd() {
		// Replaces the remote frame with the video_hd_bg resource through the same update message.
		m_preview = Util.readBitMap(this, mApiConference.getParm().get("video_hd_bg"));
		m_handler.sendEmptyMessage(TBConfMacro.HANDLER_UPDATE_REMOTEVIDEO);
	}
	
	@Override   
	protected void onActivityResult(int requestCode, int resultCode,     
			Intent data)   
	{     
		super.onActivityResult(requestCode, resultCode, data);    
		// Handles both gallery and camera results the same way; requestCode is not checked.
		if (resultCode == RESULT_OK)   
		{    
			Uri uri = null;
			if (data != null)
			{
				uri = data.getData();   
			}
			// When the result carries no URI, as can happen for a capture written to EXTRA_OUTPUT,
			// the URI prepared in _loadImage is used.
			if (uri == null)
			{
				uri = imageFilePath;
			}

			ContentResolver cr = this.getContentResolver();   
			try	   
			{   
				// Frees the previous photo before decoding the next one, so only one decoded photo
				// is held at a time.
				if (mBitmap != null)
				{
					if (!mBitmap.isRecycled()) 
					{ 
						mBitmap.recycle();  
					}
				}
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				// A sample size of 2 decodes at half width and half height, e.g. a 3264x2448 photo
				// becomes 1632x1224.
				opts.inSampleSize = 2; 
				InputStream in = cr.openInputStream(uri);
				mBitmap = BitmapFactory.decodeStream(in, null, opts); 
				in.close();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Re-encodes as JPEG at quality 80; the byte count, width and height of the
				// decoded bitmap go into the PDU with the bytes.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				byte[] tempBuf = out.toByteArray();
				Log.d("conferenceActivity--take phote--length",tempBuf.length+"");
				TBPduMobileSendImg pdu = new TBPduMobileSendImg();
				pdu.setuId(TBUserManager.getInstants().getCurrentUser().getUid());
				pdu.setDwDataSize(tempBuf.length);
				pdu.setDwWidth(mBitmap.getWidth());
				pdu.setDwHeight(mBitmap.getHeight());
				pdu.setPicData(tempBuf);

				mApiConference.SendPdu(pdu); 
			}     
			catch (Exception e)   
			{   
				Log.e("conferenceActivity", "send image failed", e);
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			}   
		}   
		else	   
		{ 
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}   
	}   
	/**
	 * <p>
	 * 显示提示对话框
	 * </p>
	 * 
	 */
	private void _loadImage() {
		// Item order must match SELECT_PIC, SELECT_CAMERA and SELECT_CANCEL; choosing cancel
		// starts nothing.
		final CharSequence[] items = { "相册", "相机", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						// 这里item是根据选择的方式， 在items数组里面定义了三种方式，本地选择、拍照、取消
						if (SELECT_PIC == item) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent,
									SELECT_PIC);
						} else if (SELECT_CAMERA == item) {
							// The local preview and recorder are paused before the camera app is
							// launched.
							mViewLocalVideo.setVisibility(View.INVISIBLE);
							mApiConference.m_videoRecorder.OnPause();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							ContentValues values = new ContentValues(3);
					        values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
					        values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
					        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					        // Creates an empty MediaStore image entry whose URI the camera fills;
					        // it is kept in imageFilePath for onActivityResult.
					        imageFilePath = getContentResolver().insert(
					        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
							startActivityForResult(intent,
									SELECT_CAMERA);	
						}
						
					}
				}).create();
		dlg.show();
	}
	
	private void _initialize() {
		// Locks the activity to landscape and fullscreen before inflating the name-looked-up
		// layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mApiConference = CMobileApplication.getInstance().mApiConference;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int layout = mApiConference.getParm().get("conference_conf");
		setContentView(layout);

		m_display=getWindowManager().getDefaultDisplay();
		// Publishes the display size to TBConfig for other code to use.
		TBConfig.getInstance().setScreenSize(m_display.getWidth(), m_display.getHeight());
		m_contentTop=this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

		// The recorder is initialised before it is added as the local surface's callback, so it is
		// ready when the surface is created.
		mApiConference.m_videoRecorder.Init(this,1);
		mViewLocalVideo = (SurfaceView) findViewById(mApiConference.getParm().get("surface_localvideo"));
		SurfaceHolder holder = mViewLocalVideo.getHolder();
		holder.addCallback(mApiConference.m_videoRecorder);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setSizeFromLayout();
		// Media-overlay Z-order lets the local camera surface draw above other surfaces in the
		// window.
		mViewLocalVideo.setZOrderMediaOverlay(true);
		mViewLocalVideo.setOnTouchListener(this);

		mRemotevideoView = (ImageView) findViewById(mApiConference.getParm().get("surface_remotevideo"));
		mApiConference.m_videoPlayer.SetCallback(this);
		mRemotevideoView.setImageBitmap(Util.readBitMap(this, mApiConference.getParm().get("video_bg")));
		mRemotevideoView.setOnTouchListener(this);

		mImgViewConfData=(ImageView)findViewById(mApiConference.getParm().get("imgview_conf_data"));
		// The shared-data view gets its own multi-touch listener, while both video views route
		// touches to onTouch for double-tap.
		m_mulitPointTouchListener=new MulitPointTouchListener(m_nSplitScreenMode, null,mImgViewConfData,this);
		mImgViewConfData.setOnTouchListener(m_mulitPointTouchListener);
		CMobileApplication.getInstance().mConferenceActivity=this;
		// Shows any shared bitmap stored before this activity existed; the following block may
		// then replace the layout mode it chose.
		_onFirstJoinConf();
		
		// Outside p2p mode the starting layout is chosen from what the conference API reports:
		// data plus video, video only (split by which side has video) or data only.
		if(!TBConfig.getInstance().getP2p()){
			if(mApiConference.showConfDataAndVideosData()){
				m_nSplitScreenMode=TBConfMacro.split_screen_three;
			}else if(mApiConference.showNoConfDataVideosData()){
				if(mApiConference.hasRemoteAndLocalVideoData()){
					m_nSplitScreenMode=TBConfMacro.SPLIT_SCREEN_IN_SCREEN;
				}else if(mApiConference.hasRemoteAndNoLocalVideoData()){
					m_nSplitScreenMode=TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO;
				}else if(mApiConference.hasLocalAndNoRemoteVideoData()){
					m_nSplitScreenMode=TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO;
				}
			}else if(mApiConference.showConfData()){
				m_nSplitScreenMode=TBConfMacro.SPLIT_SCREEN_ONE_SHARE_DATA;
			}
		}
		// The first layout is applied only when the display is already wider than tall; otherwise
		// onConfigurationChanged applies it on rotation to landscape.
		if(m_display.getWidth()>m_display.getHeight())ReSizeLand(m_nSplitScreenMode);
		// A kick-out that happened before this activity was created is handled through the normal
		// exit message.
		if(mApiConference.IsKickoff()) m_handler.sendEmptyMessage(TBConfMacro.HANDLER_EXIT_CONFERENCE);
	}
	/**
	 * 刚进入会议时有数据，则重绘
	 */
	private void _onFirstJoinConf(){
		// For each stored bitmap, it is shown only if its type is the current share state, but any
		// stored bitmap switches the mode to three-split.
		if(CMobileApplication.getInstance().dataShareBmp!=null){
			if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_AS_ACTIVE){
				initData(CMobileApplication.getInstance().dataShareBmp);
				Log.d("Data", "Init     dataShareBmp-------m_nSplitScreenMode = 1 = 1+++SD_TYPE_AS_ACTIVE");
			}
			m_nSplitScreenMode=TBConfMacro.split_screen_three;
			Log.d("Data", "dataShareBmp-------m_nSplitScreenMode = 1");
		}
		if(CMobileApplication.getInstance().deskShareBmp!=null){
			if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_DS_ACTIVE){
				initData(CMobileApplication.getInstance().deskShareBmp);
				Log.d("Data", "Init     deskShareBmp-------m_nSplitScreenMode = 1 = 1+++SD_TYPE_DS_ACTIVE");
			}
			m_nSplitScreenMode=TBConfMacro.split_screen_three;
			Log.d("Data", "deskShareBmp-------m_nSplitScreenMode = 1");
		}
		if(CMobileApplication.getInstance().whiteBoradBmp!=null){
			if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_WB_ACTIVE){
				initData(CMobileApplication.getInstance().whiteBoradBmp);
				Log.d("Data", "Init     whiteBoradBmp-------m_nSplitScreenMode = 1+++SD_TYPE_WB_ACTIVE");
			}
			m_nSplitScreenMode=TBConfMacro.split_screen_three;
			Log.d("Data", "whiteBoradBmp-------m_nSplitScreenMode = 1");
		}
		
	}
	
	/**
	 * Only posts a message from a new thread, so the dialog is built on m_handler's thread.
	 */
	private void _ExitConference() {
		new Thread() {
			@Override
			public void run() {
				m_handler.sendEmptyMessage(TBConfMacro.HANDLER_SHOW_EXIT_DIALOG);
			}
		}.start();
	}
	
	private void _ShowExitConfDialog() {

		// Confirming sets RESULT_OK and exits the conference; cancelling does nothing.
		CMobileApplication
				.getInstance()
				.mDialogManager
				.ShowConfirm(this, "您确定退出会议吗?", "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
								Log.e("exitconference", "ActivityConference"+"-----"	+ "主动退出会议");
								CMobileApplication.getInstance().mApiConference.ExitConference(true, true);
								BaseUtil.trc_log("/sdcard/mobile_log.txt","ActivityConference"+"-----"	+"主动退出会议");
							}
						}, "取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}, new DialogInterface.OnKeyListener() {
							// Returning true for the back key keeps the dialog open until a button
							// is chosen.
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									return true;
								}
								return false;
							}
						});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation instead of reaching the base class; all other keys go
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_ExitConference();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int or = newConfig.orientation;
		// Only a change to landscape triggers a relayout with the current mode.
		switch (or) {
		case Configuration.ORIENTATION_LANDSCAPE:
			ReSizeLand(m_nSplitScreenMode);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		BaseUtil.trc_log("/sdcard/mobile_log.txt","ActivityConference"+"-----"	+"onDestroy");
		// Clears the activity reference held by the conference API that onCreate set.
		mApiConference.UpdateActivity(null);
		mConfDlg = null;
	}	
	
	void SetBitmap(Bitmap bmp)
	{
		// Shared entry point for putting a bitmap (or null to clear) into the shared-data view.
		mImgViewConfData.setImageBitmap(bmp);
		mImgViewConfData.invalidate();
	}

	public void initData(Bitmap bitmap) 	{
		Log.d("Data", "initData  null   ----ActivityConference");
		// Null or recycled input is ignored, so the view keeps its previous content.
		if (bitmap != null && !bitmap.isRecycled() ) 	{
			Log.d("Data", "initData  ----ActivityConference");
			// E.g. two 1024x768 frames in a row give bitmapChanged false; a following 800x600
			// frame records the new size and sets it true.
			if(mLastBmpWidth!=0&&mLastBmpHeigth!=0)
			{
				if(mLastBmpWidth==bitmap.getWidth()&&mLastBmpHeigth==bitmap.getHeight())
				{
					bitmapChanged=false;
				}else
				{
					mLastBmpWidth=bitmap.getWidth();
					mLastBmpHeigth=bitmap.getHeight();
					bitmapChanged=true;
				}
			}else
			{
				mLastBmpWidth=bitmap.getWidth();
				mLastBmpHeigth=bitmap.getHeight();
				bitmapChanged=true;
			}

			// The padded copy, not the source, goes to the view and the touch listener.
			Bitmap bmp = _createBitmap(bitmap);
			SetBitmap(bmp);

			m_mulitPointTouchListener.setBmp(bmp,bitmapChanged);
			if (m_mulitPointTouchListener != null) 	{
				m_mulitPointTouchListener.setInitMatrix(bitmapChanged);
			}
		}
	}

	@Override
	public void handle(TBPduBase pdu) {
		// Each summary PDU replaces the matching application bitmap; share-type PDUs switch the
		// visible data and layout.
		switch (pdu.getType()) {
			case ITBPduMacro.TB_PDU_MOBILE_DS_SUMMARY_DATA:
				// 接收共享桌面
				Log.d("Data",
						"ActivityConference"
								+ "---------TB_PDU_MOBILE_DS_SUMMARY_DATA");
				// The previous bitmap of this type is recycled before it is replaced by the PDU's
				// image.
				if(CMobileApplication.getInstance().deskShareBmp!=null){
					if (!CMobileApplication.getInstance().deskShareBmp.isRecycled()) {
						CMobileApplication.getInstance().deskShareBmp.recycle();
						CMobileApplication.getInstance().deskShareBmp=null;
					}
				}
				CMobileApplication.getInstance().deskShareBmp=((TBPduImage) pdu).getDwData();		
				// A bitmap for a type that is not currently active is only stored; a later ACTIVE
				// share type shows it.
				if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_DS_ACTIVE){
					Log.d("Data",  "TB_PDU_MOBILE_DS_SUMMARY_DATA----------TBPduBase.SD_TYPE_DS_ACTIVE");
					initData(CMobileApplication.getInstance().deskShareBmp);
				}
				break;
			case ITBPduMacro.TB_PDU_MOBILE_AS_SUMMARY_DATA:
				Log.d("Data",
						"ActivityConference"
								+ "---------TB_PDU_MOBILE_AS_SUMMARY_DATA");
				
				if(CMobileApplication.getInstance().dataShareBmp!=null){
					if (!CMobileApplication.getInstance().dataShareBmp.isRecycled()) {
						CMobileApplication.getInstance().dataShareBmp.recycle();
						CMobileApplication.getInstance().dataShareBmp=null;
					}
				}
				CMobileApplication.getInstance().dataShareBmp=((TBPduImage) pdu).getDwData();
				if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_AS_ACTIVE){
					Log.d("Data",  "TB_PDU_MOBILE_AS_SUMMARY_DATA-------------TBPduBase.SD_TYPE_AS_ACTIVE");
					initData(CMobileApplication.getInstance().dataShareBmp);
				}
				
				break;
			case ITBPduMacro.TB_PDU_MOBILE_WB_SUMMARY_DATA:
				Log.d("Data",
						"ActivityConference"
								+ "---------TB_PDU_MOBILE_WB_SUMMARY_DATA");
				if(CMobileApplication.getInstance().whiteBoradBmp!=null){
					if (!CMobileApplication.getInstance().whiteBoradBmp.isRecycled()) {
						CMobileApplication.getInstance().whiteBoradBmp.recycle();
						CMobileApplication.getInstance().whiteBoradBmp=null;
					}
				}
				CMobileApplication.getInstance().whiteBoradBmp=((TBPduImage) pdu).getDwData();
				if(CMobileApplication.getInstance().m_stateShare==TBPduMobileSDType.SD_TYPE_WB_ACTIVE){
					Log.d("Data",  "TB_PDU_MOBILE_DS_SUMMARY_DATA----------TBPduBase.SD_TYPE_WB_ACTIVE");
					initData(CMobileApplication.getInstance().whiteBoradBmp);
				}
				
				break;
			case ITBPduMacro.TB_PDU_MOBILE_SHARE_DATA_TYPE:
				// 会议状态
				Log.d("Data",
						"ActivityConference"
								+ "---------TB_PDU_MOBILE_SHARE_DATA_TYPE");
				Log.d("Data",((TBPduMobileSDType) pdu).getSDType()+ "");			
				// Any share-type change closes the options menu first, as items such as the camera
				// entry depend on the share state.
				m_handler.sendEmptyMessage(TBConfMacro.HANDLER_CLOSE_MENU);
				
				// 根据会议数据的类型切换相应的视图
				switch (((TBPduMobileSDType) pdu).getSDType()) {
						case TBPduMobileSDType.SD_TYPE_NULL:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_NULL");
							// Clears every data type in one call without checking the current
							// share state.
							_OnRecvConfDataStop(28);
							break;
						case TBPduMobileSDType.SD_TYPE_AS_ACTIVE:
							// 展示电子表格数据
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_AS_ACTIVE");
							_OnRecvConfDataActive(8,TBPduMobileSDType.SD_TYPE_AS_ACTIVE,CMobileApplication.getInstance().dataShareBmp);
							break;
						case TBPduMobileSDType.SD_TYPE_DS_ACTIVE:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_DS_ACTIVE");
							_OnRecvConfDataActive(16,TBPduMobileSDType.SD_TYPE_DS_ACTIVE,CMobileApplication.getInstance().deskShareBmp);
							break;
						case TBPduMobileSDType.SD_TYPE_WB_ACTIVE:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_WB_ACTIVE");
							_OnRecvConfDataActive(4,TBPduMobileSDType.SD_TYPE_WB_ACTIVE,CMobileApplication.getInstance().whiteBoradBmp);
							break;
						case TBPduMobileSDType.SD_TYPE_AS_CREATE:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_AS_CREATE");
							// A newly created share empties the stored bitmap of that type and the
							// data view until its first summary PDU arrives.
							CMobileApplication.getInstance().dataShareBmp=null;
							SetBitmap(null);
							break;
						case TBPduMobileSDType.SD_TYPE_DS_CREATE:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_DS_CREATE");
							CMobileApplication.getInstance().deskShareBmp=null;
							SetBitmap(null);
							break;
						case TBPduMobileSDType.SD_TYPE_WB_CREATE:
							Log.d("Data",
									"ActivityConference"
											+ "---------SD_TYPE_WB_CREATE");
							CMobileApplication.getInstance().whiteBoradBmp=null;
							SetBitmap(null);
							break;
						case TBPduMobileSDType.SD_TYPE_AS_STOP:
							// 结束展示数据
							_OnRecvConfDataStop(8,TBPduMobileSDType.SD_TYPE_AS_ACTIVE,TBPduMobileSDType.SD_TYPE_AS_STOP);							
							break;
						case TBPduMobileSDType.SD_TYPE_DS_STOP:
							// 结束展示
							_OnRecvConfDataStop(16,TBPduMobileSDType.SD_TYPE_DS_ACTIVE,TBPduMobileSDType.SD_TYPE_DS_STOP);	
							break;
						case TBPduMobileSDType.SD_TYPE_WB_STOP:
							// 结束展示
							_OnRecvConfDataStop(4,TBPduMobileSDType.SD_TYPE_WB_ACTIVE,TBPduMobileSDType.SD_TYPE_WB_STOP);	
						break;
				}
				break;
			default:
				break;
		}

    }
	/**
	 * Entry point for all layout switches; asking for the current mode is a no-op.
	 */
	public void changeView(int nSplitScreenMode){
		Log.d("activity", "before--changeView--nSplitScreenMode"+nSplitScreenMode);
		if(nSplitScreenMode!=m_nSplitScreenMode){
			Log.d("activity", "changeView--nSplitScreenMode"+nSplitScreenMode);
			
			m_nSplitScreenMode=nSplitScreenMode;
			ReSizeLand(m_nSplitScreenMode);
		}
	}
	/**
	 * 横屏时的重绘
	 */
	 public void ReSizeLand(int nSplitScreenMode) {
		 // Unless the recorder is already in a delayed restart, recording is stopped here and
		 // restarted by a message at the end.
		 boolean isChangingCamera=mApiConference.m_videoRecorder.IsDelayRestartRecording();
		 mImgViewConfData.setEnabled(true);
		 if(!isChangingCamera)
		 mApiConference.m_videoRecorder.DelayStopRecording(true);
		 if (m_mulitPointTouchListener != null) {	
			 m_mulitPointTouchListener.setInitMatrix(true);
		 }
		 mImgViewConfData.setScaleType(ImageView.ScaleType.FIT_XY);
		 // Height available for layout is the display height minus the current content top.
		 int contentTop=this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			 int width=m_display.getWidth();
			 int heigth=m_display.getHeight()-contentTop;
			 switch(nSplitScreenMode)
			 {
				 case TBConfMacro.split_screen_three: {

					 float dataWidth;
					 // Data view is about two thirds of the width or 4:3 of the height, whichever
					 // fits; e.g. 1280x720 gives 2*720>1280, so dataWidth = 2560/3 = 853 in
					 // integer maths.
					 if(heigth*2>width)
					 {
						 dataWidth=width*2/3;
					 }else
					 {
						 dataWidth=heigth*4/3;
					 }
					 
					 if (mImgViewConfData != null) {
						mImgViewConfData.setVisibility(View.VISIBLE);
						AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mImgViewConfData
						.getLayoutParams();
						// Centres data plus half-width video column: for 1280x720, x =
						// (int)((1280-853-426.5)/2) = 0, y = (720-639)/2 = 40, size 853x639.
						previewParams.x = (int) (width - dataWidth - dataWidth/2)/2;
						previewParams.y = (heigth -(int)dataWidth*3/4)/2;
						previewParams.width = (int)dataWidth;
						previewParams.height = (int)dataWidth*3/4;
						mImgViewConfData.setLayoutParams(previewParams);
						m_threeSplitWindowHeigth=previewParams.height;
						m_threeSplitWindowWidth=previewParams.width;
						 if (m_mulitPointTouchListener != null) {	
							 m_mulitPointTouchListener.setInitMatrix(true);
						 }
					}
					 mRemotevideoView.setVisibility(View.VISIBLE);
					 AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mRemotevideoView
					 .getLayoutParams();
					 // The remote view sits one pixel right of the data view at half its size: x =
					 // 854, y = 40, 426x319 in the 1280x720 case.
					 previewParams.x = (int)(width - dataWidth-dataWidth/2)/2+(int)dataWidth+1;
					 previewParams.y = (heigth -(int)dataWidth*3/4)/2;
					 previewParams.width = (int)dataWidth/2;
					 previewParams.height = (int)dataWidth*3/4/2;
					 mRemotevideoView.setLayoutParams(previewParams);
					 
					 AbsoluteLayout.LayoutParams previewParams1 = (AbsoluteLayout.LayoutParams) mViewLocalVideo
					 .getLayoutParams();
					 previewParams1.x = (int)(width - dataWidth-dataWidth/2)/2+(int)dataWidth+1;
					 // The local view sits one pixel below the remote one: y = 40+1+319 = 360 for
					 // 1280x720.
					 previewParams1.y = (heigth -(int)dataWidth*3/4)/2+1+(int)dataWidth*3/4/2;
					 previewParams1.width = (int)dataWidth/2;
					 previewParams1.height = (int)dataWidth*3/4/2;
					mViewLocalVideo.setLayoutParams(previewParams1);	
					    break;
				 }
				 case TBConfMacro.SPLIT_SCREEN_ONE_SHARE_DATA: {
					 if (mImgViewConfData != null) {
							mImgViewConfData.setVisibility(View.VISIBLE);
							AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mImgViewConfData
							.getLayoutParams();
							// Data view fills the height at 4:3 and is centred: for 1280x720 it is
							// 960x720 at x = 160.
							previewParams.x = (width - heigth * 4/3) / 2;																	
							previewParams.y = 0;
							previewParams.width = heigth*4/3;
							previewParams.height = heigth;
							mImgViewConfData.setLayoutParams(previewParams);
							m_oneSplitWindowHeigth=previewParams.height;
							m_oneSplitWindowWidth=previewParams.width;
							 if (m_mulitPointTouchListener != null) {	
								 m_mulitPointTouchListener.setInitMatrix(true);
							 }
						}
					 	
						AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mViewLocalVideo
						 .getLayoutParams();
						// Zero-sized layout params take the local and remote views out of sight in
						// this mode.
						previewParams.x = 0;
						previewParams.y = 0;
						previewParams.width = 0;
						previewParams.height = 0;
						mViewLocalVideo.setLayoutParams(previewParams);

						AbsoluteLayout.LayoutParams previewParams1 = (AbsoluteLayout.LayoutParams) mRemotevideoView
						 .getLayoutParams();
						previewParams1.x = 0;
						previewParams1.y = 0;
						previewParams1.width = 0;
						previewParams1.height = 0;
						mRemotevideoView.setLayoutParams(previewParams1);
						//隐藏远端视频
						mRemotevideoView.setVisibility(View.INVISIBLE);
						break;
				 }
				 case TBConfMacro.SPLIT_SCREEN_IN_SCREEN: { if (mImgViewConfData != null) {
					 		mImgViewConfData.setVisibility(View.INVISIBLE);
					 	}
					 	//重置远端视频
						mRemotevideoView.setVisibility(View.VISIBLE);
						AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mRemotevideoView
						 .getLayoutParams();
						// Remote video fills the height at 4:3, centred, like the data view in
						// share-only mode.
						previewParams.x = (width - heigth * 4/3) / 2;
						previewParams.y = 0;
						previewParams.width = heigth*4/3;
						previewParams.height = heigth;
						mRemotevideoView.setLayoutParams(previewParams);
						
						AbsoluteLayout.LayoutParams previewParams1 = (AbsoluteLayout.LayoutParams) mViewLocalVideo
						 .getLayoutParams();
						// Local video is a bottom-left inset a third of the height tall at 4:3:
						// for 1280x720 it is 320x240 at (160, 480).
						previewParams1.x = (width - heigth * 4/3) / 2;
						previewParams1.y = heigth-heigth/3;
						previewParams1.width = heigth*4/9;
						previewParams1.height = heigth/3;
						mViewLocalVideo.setLayoutParams(previewParams1);
						mViewLocalVideo.setZOrderMediaOverlay(true);
						break;
				 }
				 case TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO: {if (mImgViewConfData != null) {
						mImgViewConfData.setVisibility(View.INVISIBLE);
						}
					 	AbsoluteLayout.LayoutParams previewParams11 = (AbsoluteLayout.LayoutParams) mRemotevideoView
						 .getLayoutParams();
						previewParams11.x = 0;
						previewParams11.y = 0;
						previewParams11.width = 0;
						previewParams11.height = 0;
						mRemotevideoView.setLayoutParams(previewParams11);
						mRemotevideoView.setVisibility(View.INVISIBLE);	
						
						AbsoluteLayout.LayoutParams previewParams111 = (AbsoluteLayout.LayoutParams) mViewLocalVideo
						 .getLayoutParams();
						// Local video takes the full centred 4:3 area while the remote view is
						// shrunk to zero and hidden.
						previewParams111.x = (width - heigth * 4/3) / 2;
						previewParams111.y = 0;
						previewParams111.width = heigth*4/3;
						previewParams111.height = heigth;
						mViewLocalVideo.setLayoutParams(previewParams111);
						mViewLocalVideo.setZOrderMediaOverlay(true);
						break;
				 }
				 case TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO: {if (mImgViewConfData != null) {
						mImgViewConfData.setVisibility(View.INVISIBLE);
				 	}
					AbsoluteLayout.LayoutParams previewParams2 = (AbsoluteLayout.LayoutParams) mViewLocalVideo
						 .getLayoutParams();
						previewParams2.x = 0;
						previewParams2.y = 0;
						previewParams2.width = 0;
						previewParams2.height = 0;
						mViewLocalVideo.setLayoutParams(previewParams2);
						
						AbsoluteLayout.LayoutParams previewParams21 = (AbsoluteLayout.LayoutParams) mRemotevideoView
						 .getLayoutParams();
						previewParams21.x = (width - heigth * 4/3) / 2;
						previewParams21.y = 0;
						previewParams21.width = heigth * 4/3;
						previewParams21.height = heigth;
						mRemotevideoView.setLayoutParams(previewParams21);
						mRemotevideoView.setVisibility(View.VISIBLE);
						break;
				 }
				 default: 
					 break;			
			 }
			 // Pairs with the stop at the top: restarts recording only if this call stopped it.
			 if(!isChangingCamera)
				 m_handler.sendEmptyMessage(TBConfMacro.HANDLER_RESET_CAMERA);
			 
	   }
	/**
	 * The data view is cleared before the placeholder is recycled, so the view no longer refers to
	 * it.
	 */
	private void _recleDefaultBmp(){
		if (mDefultBmp!= null) {
			if (!mDefultBmp.isRecycled()) {
				SetBitmap(null);
				mDefultBmp.recycle();
				mDefultBmp=null;
			}
		}
	}
	 /**
	  * Shows the full-display placeholder, hides both videos by zero size, and disables touch on
	  * the data view until ReSizeLand enables it again.
	  */
	 public void setFullScreen() {
		 
		 if(mDefultBmp==null){
			m_nSplitScreenMode=0;
			mImgViewConfData.setEnabled(false);
			mImgViewConfData.setVisibility(View.VISIBLE);
			AbsoluteLayout.LayoutParams previewParams = (AbsoluteLayout.LayoutParams) mImgViewConfData
			.getLayoutParams();
			previewParams.x = 0;
			previewParams.y = 0;
			previewParams.width = m_display.getWidth();
			previewParams.height = m_display.getHeight();
			mImgViewConfData.setLayoutParams(previewParams);
			// Decodes meeting_default_bg sampled to the display size.
			if(mDefultBmp==null){
				mDefultBmp=Util.decodeSampledBitmapFromResource(this.getResources(),mApiConference.getParm().get("meeting_default_bg"), m_display.getWidth(), m_display.getHeight());
			}	
			mImgViewConfData.setImageDrawable(new BitmapDrawable(mDefultBmp));	
			
			AbsoluteLayout.LayoutParams previewParams1 = (AbsoluteLayout.LayoutParams) mViewLocalVideo
			 .getLayoutParams();
			previewParams1.x = 0;
			previewParams1.y = 0;
			previewParams1.width = 0;
			previewParams1.height = 0;
			mViewLocalVideo.setLayoutParams(previewParams1);

			AbsoluteLayout.LayoutParams previewParams2 = (AbsoluteLayout.LayoutParams) mRemotevideoView
			 .getLayoutParams();
			previewParams2.x = 0;
			previewParams2.y = 0;
			previewParams2.width = 0;
			previewParams2.height = 0;
			mRemotevideoView.setLayoutParams(previewParams2);
			//隐藏远端视频
			mRemotevideoView.setVisibility(View.INVISIBLE);
		}												
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down on the activity toggles the options menu open or closed.
		if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN){
			if(mIsOptionMenuOn)
				closeOptionsMenu();
			else
				openOptionsMenu();
		}
		if(TBConfig.getInstance().getP2p()){
		}
		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Double-tap switching on the video views only works while both shared data and video are
		// shown.
		if (mApiConference.showConfDataAndVideosData()) {
			_doubleTap(event, v.getId());
		}
		return true;
	}
	
	@Override
	public void handleEvent(int event, int param) {
		switch (event) {
		case IDataHandle.EVENT_CONFERENCE_SHOW_REMOTE_VIDEO:
			// Param 0 hides remote video, stops the player and restores the placeholder; 1 shows
			// and plays; any other value is ignored.
			if(param == 0){
				mApiConference.setRemoteVideoVisibe(false);
				mApiConference.m_videoPlayer.Stop();
				mRemotevideoView.setImageBitmap(Util.readBitMap(this, mApiConference.getParm().get("video_bg")));
				mRemotevideoView.postInvalidate();
			}else if(param == 1){
				mApiConference.setRemoteVideoVisibe(true);
				mApiConference.m_videoPlayer.Play();
			}
			break;

		default:
			break;
		}
		
	}
	@Override
	public Display getDisplay(){
		return m_display;
	}
    
	private Bitmap mNewBmp=null;
	/**
	 * Pads the source onto a white 4:3 RGB_565 canvas, reusing mNewBmp, and caps the width at 1280
	 * or the height at 960.
	 */
	private Bitmap _createBitmap(final Bitmap src) {
		Log.d("createBitmap", "create a new bitmap");
		if (src == null)
			return null;
		// The previous output is recycled before a new one is allocated, so at most one padded
		// copy is held.
		if ( mNewBmp != null) {
			if (!mNewBmp.isRecycled()) {
				mNewBmp.recycle();
				mNewBmp=null;
			}
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// scrRect keeps the source's full size; w and h are changed below only to size the target.
		Rect scrRect=new Rect(0, 0, w, h);
		Rect desRect;
		
			///采用高宽比为4:3的规则
		if(0.75*w>h){
			// Wider than 4:3: e.g. 1920x1080 gives h = 1080*1280/1920 = 720, w = 1280, a 1280x960
			// canvas with the image in rows 120 to 840.
			if(w>1280){
				h=h*1280/w;
				w=1280;	
			}
			 desRect=new Rect(0, (int)((0.75*w-h)/2), w,(int)((0.75*w-h)/2)+h) ;	
			 // If the allocation throws, the activity is finished and the null check below returns
			 // null.
			 try{
				 mNewBmp = Bitmap.createBitmap(w,(int)(0.75*w), Bitmap.Config.RGB_565);
			 }catch(Throwable e){
				 Log.d("Data", "--OOM---------");
				 finish();
			 }
			
		}else{
			// Taller than 4:3: e.g. 800x1200 gives w = 800*960/1200 = 640, h = 960, a 1280x960
			// canvas with the image in columns 320 to 960.
			if(h>960){
				w=w*960/h;
				h=960;
			}
			 desRect=new Rect((h*4/3-w)/2,0, (h*4/3-w)/2+w,h) ;
			 try{
				 mNewBmp = Bitmap.createBitmap(h*4/3,h, Bitmap.Config.RGB_565);
			 }catch(Throwable e){
				 Log.d("Data", "--OOM---------");
				 finish();
			 }			
		}
		
		if (mNewBmp == null)
			return null;
		Canvas cv = new Canvas(mNewBmp);
		cv.drawColor(Color.WHITE);
		// A source recycled meanwhile leaves a plain white canvas.
		if (!src.isRecycled()) {
			cv.drawBitmap(src, scrRect, desRect, null);
		}
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		return mNewBmp;
	}
	
	private long mFirtTouch=0;
	private long msectTouch=0;
	private long mDuration=0;
	/**
	 * Two ACTION_DOWN events less than 500 ms apart toggle the tapped video between the
	 * three-split layout and that video alone.
	 */
	private void _doubleTap(MotionEvent event,int id) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mFirtTouch == 0) {
				mFirtTouch = System.currentTimeMillis();
			} else {
				if (msectTouch == 0) {
					msectTouch = System.currentTimeMillis();
					mDuration = msectTouch - mFirtTouch;

					// A zero or 500 ms-or-longer gap makes the second tap the new first tap, so
					// three slow taps can still form one double-tap.
					if (mDuration > 0 && mDuration < 500) {
						mFirtTouch = 0;
						msectTouch = 0;

						// 视频双击
						if (id == mApiConference.getParm().get("surface_localvideo")) {
							if(m_nSplitScreenMode==TBConfMacro.split_screen_three) changeView(TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO);
							else if(m_nSplitScreenMode==TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO) changeView(TBConfMacro.split_screen_three);
						} else if (id == mApiConference.getParm().get("surface_remotevideo")) {
							if(m_nSplitScreenMode==TBConfMacro.split_screen_three) changeView(TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO);
							else if(m_nSplitScreenMode==TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO) changeView(TBConfMacro.split_screen_three);
						}

					} else {
						mFirtTouch = System.currentTimeMillis();
						msectTouch = 0;
					}
				}
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * Frees the placeholder, shows the bitmap of the newly active type, then records the share
	 * state before updating the conference data flags.
	 */
	private void _OnRecvConfDataActive(int nDataType,byte bDataActive,Bitmap bmp){
		_recleDefaultBmp();
		initData(bmp);
		if(!CMobileApplication.getInstance().mFirstReciveMeetingData){
			CMobileApplication.getInstance().mFirstReciveMeetingData=true;
			changeView(m_nSplitScreenMode);
			Log.d("Data","CMobileApplication.getInstance().mFirstReciveMeetingData"+CMobileApplication.getInstance().mFirstReciveMeetingData);
		}
		
		CMobileApplication.getInstance().m_stateShare=bDataActive;
			
		// Marks this data type as present in the conference API, so showConfData and
		// showConfDataAndVideosData below reflect it.
		mApiConference.ModifyConferenceData(nDataType, 0);
        		
		// Data alone gives the share-only layout; data with video gives the three-split layout.
		if (mApiConference.showConfData()) {
			changeView(TBConfMacro.SPLIT_SCREEN_ONE_SHARE_DATA);
		}else if(mApiConference.showConfDataAndVideosData()){
			changeView(TBConfMacro.split_screen_three);
		}
		
	}
	private void _OnRecvConfDataStop(int nDataType,byte bDataActive,byte bDataStop){
		// Acts only when the stopped type is the one currently active, then resets the share state
		// to SD_TYPE_NULL.
		if(CMobileApplication.getInstance().m_stateShare==bDataActive){
			if(TBPduMobileSDType.SD_TYPE_AS_STOP==bDataStop)Log.d("Data",
					"ActivityConference"
							+ "---------SD_TYPE_AS_STOP");
			if(TBPduMobileSDType.SD_TYPE_DS_STOP==bDataStop)
				Log.d("Data",
					"ActivityConference"
							+ "---------SD_TYPE_DS_STOP");
			if(TBPduMobileSDType.SD_TYPE_WB_STOP==bDataStop)
				Log.d("Data",
					"ActivityConference"
							+ "---------SD_TYPE_WB_STOP");
			CMobileApplication.getInstance().m_stateShare=TBPduMobileSDType.SD_TYPE_NULL;
			_OnRecvConfDataStop(nDataType);
		}
		
	}	
	
	/**
	 * Clears the data-type flag, then shows the placeholder if nothing is left or a video-only
	 * layout matching which videos remain.
	 */
	private void _OnRecvConfDataStop(int nDataType){
		mApiConference.ModifyConferenceData(0, nDataType);

		if (mApiConference.showDefaultData()) {
			setFullScreen();
		}else if(mApiConference.showNoConfDataVideosData()){
			_recleDefaultBmp();
			if(mApiConference.hasLocalAndNoRemoteVideoData()){
				changeView(TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO);
			}else if(mApiConference.hasRemoteAndNoLocalVideoData()){
				changeView(TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO);
			}else if(mApiConference.hasRemoteAndLocalVideoData()){
				changeView(TBConfMacro.SPLIT_SCREEN_IN_SCREEN);
			}
		}
	}
	
	/**
	 * Local video counts as shown only with video permission and bit 0x40 set in the user
	 * operations.
	 */
	private boolean _isLocalVideoShow() {
		return mApiConference.hasVideoPermission() && (mApiConference.GetUserOperation() & 0x40) != 0;
	}
	/**
	 * Updates the local-video flag in the conference API and picks the layout that matches; in p2p
	 * mode only the background changes.
	 */
	private void _UpdateLocalVideo() {
		closeOptionsMenu();
		if (_isLocalVideoShow()) {
			mViewLocalVideo.setBackgroundColor(Color.TRANSPARENT);
			if(!TBConfig.getInstance().getP2p()){
				mApiConference.ModifyConferenceData(1, 0);
				// With local video on, no conference data gives picture-in-picture or local-only
				// depending on remote video; any data gives three-split.
				if (mApiConference.hasLocalVideoData() && mApiConference.hasConferenceData() == 0) {
					if(mApiConference.hasRemoteVideoData()){
						changeView(TBConfMacro.SPLIT_SCREEN_IN_SCREEN);			
					}else{
						changeView(TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO);
					}						
				}else if( mApiConference.hasLocalVideoData() && mApiConference.hasConferenceData()!=0){
					changeView(TBConfMacro.split_screen_three);
				}	
			}
		} else {

			// With local video off, the surface shows the video_bg resource and the layout is
			// chosen from the remaining data and remote video.
			mViewLocalVideo.setBackgroundResource(mApiConference.getParm().get("video_bg"));
			if(!TBConfig.getInstance().getP2p()){
				mApiConference.ModifyConferenceData(0, 1);
				if (mApiConference.showDefaultData()) {
					setFullScreen();
				} else if (mApiConference.showConfData()) {
					changeView(TBConfMacro.SPLIT_SCREEN_ONE_SHARE_DATA);
				} else if (mApiConference.showNoConfDataVideosData()) {
					if (mApiConference.hasLocalAndNoRemoteVideoData()) {
						changeView(TBConfMacro.SPLIT_SCREEN_ONE_LOCAL_VIDEO);
					} else if (mApiConference.hasRemoteAndNoLocalVideoData()) {
						changeView(TBConfMacro.SPLIT_SCREEN_ONE_REMOTE_VIDEO);
					} else if (mApiConference.hasRemoteAndLocalVideoData()) {
						changeView(TBConfMacro.SPLIT_SCREEN_IN_SCREEN);
					}
				} else if (mApiConference.showConfDataAndVideosData()) {
					changeView(TBConfMacro.split_screen_three);
				}
			}
		}
	}

}
