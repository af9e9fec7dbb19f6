/*
 * Collects a feedback entry for a notice: a chosen type, text with a live remaining-character
 * counter, an optional picture from the camera or gallery, and voice clips, with a new recording
 * refused once three clips are held. A recording goes to an AMR temp file under the user's
 * report_sounds directory and is uploaded by RocordUpTask. It then appears in an expandable list
 * whose row actions come back through record and delete. Submit checks type and text, then runs
 * ImgUploadTask first when a picture URI is set, and that task's success chains into
 * AddFeedbackTask; without a picture AddFeedbackTask runs directly. The state shared across these
 * steps lives in curSpeechReport, deleteSpeechReport, originalUri and picUrl, and one Handler both
 * starts the recording animation and clears a clip's playing flag when its time is up.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.NoticeFeedbackAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.manager.TimerManager;
import com.talrolia.ezgc.model.NoticeTypeInfo;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OAFeedbackActivity extends BaseActivity implements RecognizerDialogListener,RecordListener,RecordTimerOutListener {

	/**
	 * Read from the "url_param" extra in onCreate, -1 when the extra is absent, and sent unchanged
	 * to the engine on save.
	 */
	private long mNoticeId;
	private Context mContext;
	private Bitmap bm;
	private EditText mContentEdit;
	private TextView mContentNumText;
	private Button mBackButton;
	private Button mSubmitButton;
	private LinearLayout mTypeBtn;
	private TextView mTitle;
	private TextView mTypeText;
	private ImageButton mDownButton;
	private ImageView mRecordBtn;
	private TextView mNumText;
	private ImageView mImageView;
	private ImageView mImageBtn;
	private ImageView mVoiceBtn;
	private LinearLayout mVoiceLayout;
	private ImageView mSharpView;
	private MediaRecorder mMediaRecorder;

	/**
	 * Time of the last accepted click, shared by the submit debounce (2000 ms) and the record
	 * debounce (1000 ms), so a recent submit also delays starting a recording and the other way
	 * round.
	 */
	private long firstClick;
	private TypeQueryTask mTypeQueryTask;
	/**
	 * Id of the type picked in the type dialog; it stays 0 until the user confirms a choice.
	 */
	private long mTypeId;
	private ImgUploadTask mImgUploadTask;
	private AddFeedbackTask mAddFeedbackTask;
	private RocordUpTask mRocordUpTask;
	private AnimationDrawable animationDrawable;
	private Dialog recordDialog;
	
	/**
	 * Context menu item ids for the picture button, matched again in onContextItemSelected.
	 */
	private final int PHOTO = 0;
	private final int ALBUM = 1;

	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and picture-viewer results
	 * apart.
	 */
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	private int ACTIVITY_IMAGE_SEE = 2;

	private String MIME_TYPE_IMAGE = "image/jpeg";
	/**
	 * URI of the picked or about-to-be-captured picture; a non-null value makes submit upload the
	 * picture first and counts as unsaved input when leaving.
	 */
	private Uri originalUri;

	/**
	 * Temp file of the latest recording; it is kept after recording stops because RocordUpTask
	 * reads it for the upload.
	 */
	private File mRecAudioFile;
	private String strTempFile = "tempAudio";
	private static final int STARTANIM = 629145;
	private boolean isStopRecord;
	private int index;
	private ExpandableListView nodeView;
	private boolean sdCardExit;
	private TimerManager timerManager;
	
	/**
	 * Clips shown in the voice list, in display order; the positions passed to record and delete
	 * index straight into this list.
	 */
	private ArrayList<SpeechReport> curSpeechReport;
	/**
	 * Removed clips whose status was non-zero; AddFeedbackTask sets their status to 1 during
	 * submit.
	 */
	private ArrayList<SpeechReport> deleteSpeechReport;
	private NoticeFeedbackAdapter adapter;
	private MediaPlayUtil mpUtil;
	/**
	 * Selected row of the type dialog, -1 for none; it survives between openings, so the last
	 * confirmed row is preselected next time.
	 */
	private	int position=-1;
	private DBUtils dbUtil;

	/**
	 * Title colour follows the UI type reported after setUI: types 0 and 2 give white, 1 gives
	 * black, and any other value keeps the current colour.
	 */
	protected void onResume() {
		super.onResume();
		setUI(this);
		switch (setUIType()) {
		case 0:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mTitle.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mTitle.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	};

	@Override
	protected void onPause() {
		// Stopping the recorder and timer here releases the microphone if the screen is left in
		// the middle of a recording.
		closeMediaRecorder();
		timerManager.cancelTimer();
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		mNoticeId = intent.getLongExtra("url_param", -1);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.oa_feedback);
		mTitle = (TextView) findViewById(R.id.listType);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mDownButton = (ImageButton) findViewById(R.id.down_img_btn);
		// The header's image slot is hidden and its text button becomes the Submit button.
		mDownButton.setVisibility(View.GONE);
		mSubmitButton = (Button) findViewById(R.id.down_text_btn);
		mSubmitButton.setVisibility(View.VISIBLE);
		mSubmitButton.setText(getResources().getString(R.string.btn_submit));
		mTypeBtn = (LinearLayout) findViewById(R.id.oa_feedback_type_btn);
		mTypeText = (TextView) findViewById(R.id.oa_feedback_type_text);
		mContentEdit = (EditText) findViewById(R.id.oa_feedback_edit);
		mContentNumText = (TextView) findViewById(R.id.oa_feedback_edit_num);
		mRecordBtn = (ImageView)findViewById(R.id.record_btn);
		mImageView  = (ImageView) findViewById(R.id.oa_feedback_picture_view);
		mImageBtn  = (ImageView) findViewById(R.id.oa_feedback_picture_btn);
		mVoiceBtn  = (ImageView) findViewById(R.id.oa_feedback_voice_btn);
		mNumText = (TextView) findViewById(R.id.oa_feedback_voice_num_text);
		mVoiceLayout = (LinearLayout) findViewById(R.id.oa_feedback_voice_list);
		mSharpView = (ImageView) findViewById(R.id.oa_feedback_voice_bg_sharp);
		mBackButton.setOnClickListener(onClickListener);
		mSubmitButton.setOnClickListener(onClickListener);
		mTypeBtn.setOnClickListener(onClickListener);
		mRecordBtn.setOnClickListener(onClickListener);
		mImageView.setOnClickListener(onClickListener);
		mImageBtn.setOnClickListener(onClickListener);
		mVoiceBtn.setOnClickListener(onClickListener);
		// Registering here is what lets mImageBtn.showContextMenu build the photo/album menu in
		// onCreateContextMenu.
		registerForContextMenu(mImageBtn);
	}

	private void initData() {
		mTitle.setText(getResources().getString(R.string.oa_notice_feedback_title));
		timerManager = new TimerManager(mContext, 69909);
		curSpeechReport = new ArrayList<SpeechReport>();
		deleteSpeechReport = new ArrayList<SpeechReport>();
		dbUtil = mEngine.getDB();
		timerManager = new TimerManager(mContext, 69909);
		mpUtil = new MediaPlayUtil();
		mContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining characters out of 500, shown after every change; for example 120 typed
				// characters show 380.
				int num = 500 - s.toString().length();
				mContentNumText.setText(new StringBuilder().append(num).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Back leaves with RESULT_OK only when type, text, picture and clips are all empty;
			// any entered input asks for confirmation first.
			if (view == mBackButton) {
				if(mTypeText.getText().toString().length()<1&&mContentEdit.getText().toString().length()<1&&(originalUri == null || originalUri.toString().length()<1)&&(curSpeechReport == null || curSpeechReport.size() < 1)){
					setResult(RESULT_OK);
					finish();
				}else{
					openOutDialog();
				}
			} else if (view == mSubmitButton) {
				long secondClick = System.currentTimeMillis();
				// A submit click counts only when more than 2000 ms have passed since the last
				// accepted click; one at 1500 ms is ignored without a message.
				if (secondClick - firstClick > 2000L) {
					firstClick = System.currentTimeMillis();
					// The type is checked before the text, so with both empty only the
					// missing-type toast appears.
					if(mTypeText.getText().toString()==null||mTypeText.getText().toString().length()<1){
						showToast(getResources().getString(R.string.oa_notice_feedback_type_null), mContext);
						return;
					}
					if(mContentEdit.getText().toString()==null||mContentEdit.getText().toString().length()<1){
						showToast(getResources().getString(R.string.oa_notice_feedback_title_null), mContext);
						return;
					}
					// With a picture the save is not started here; ImgUploadTask calls
					// saveFeedback after a successful upload.
					if(originalUri!=null){
						startImgUpload(originalUri.toString());
						return;
					}else{
						saveFeedback();
					}
				}
			} else if (view == mTypeBtn) {
				getType();
			}else if(view == mRecordBtn){
				showIatDialog(mContentEdit);
			}else if(view == mImageView){
				// The viewer returns under ACTIVITY_IMAGE_SEE, where an empty "url" extra means
				// the picture was removed.
				Intent in = new Intent(mContext, OAFeedbackPictureActivity.class);
				in.putExtra("url", originalUri.toString());
				in.putExtra("type", OAFeedbackPictureActivity.ADD_FEEDBACK);
				startActivityForResult(in, ACTIVITY_IMAGE_SEE);
			}else if(view == mImageBtn){
				mImageBtn.showContextMenu();
			}else if(view == mVoiceBtn){
				// The limit counts uploaded clips only, because a clip joins curSpeechReport after
				// its upload succeeds.
				if(curSpeechReport!=null&&curSpeechReport.size()==3){
					showToast(getResources().getString(R.string.oa_notice_feedback_sound_full), mContext);
				}else{
					long secondClick = System.currentTimeMillis();
					if (secondClick - firstClick > 1000) {
						firstClick = System.currentTimeMillis();
						animationDrawable = getAnimationDrawable(OAFeedbackActivity.this);
						showfileDialog(animationDrawable);
						// The thread only posts a delayed STARTANIM message, so the animation is
						// started about 100 ms later by the handler after the dialog is on screen.
						new Thread() {
							public void run() {
								handler.sendEmptyMessageDelayed(STARTANIM, 100);				
							}
						}.start();
						try {

							// Storage is checked before any recorder is created; these returns
							// close the dialog and timer already started.
							sdCardExit = dbUtil.isSDCardExist();
							if (!sdCardExit) {
								Toast.makeText(OAFeedbackActivity.this, R.string.sound_record_no_sd_card,
										Toast.LENGTH_LONG).show();
								abortRecording();
								return;
							} else if (DBUtils.isSDCardFull()) {
								Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
								abortRecording();
								return;
							}
							// Recordings go into a report_sounds folder under the user directory,
							// which is created on first use.
							String soundPath = DBUtils.getUserDir() + "/" + "report_sounds";
							File dir = new File(soundPath);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// Any earlier recorder is stopped and released before a new one takes
							// the microphone.
							closeMediaRecorder();
							mMediaRecorder = new MediaRecorder();
							// MediaRecorder needs this order: source, output format, encoder,
							// output file, prepare, then start.
							mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
							mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							isStopRecord = false;
							try {
								// createTempFile gives a unique name that starts with "tempAudio"
								// and ends with ".amr" in the sound folder.
								mRecAudioFile = File.createTempFile(strTempFile, ".amr", dir);
							} catch (Exception e) {
								e.printStackTrace();
								abortRecording();
								return;
							}
							mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
							// The recorder stops by itself after 120000 ms, that is two minutes.
							mMediaRecorder.setMaxDuration(120000);
							mMediaRecorder.prepare();
							mMediaRecorder.start();
						} catch (IOException e) {
							e.printStackTrace();
							abortRecording();
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids PHOTO and ALBUM route the choice to takePhoto or pickAlbum.
		menu.add(0, PHOTO, 0, R.string.sign_in_img_take_photo);
		menu.add(0, ALBUM, 0, R.string.sign_in_img_gallery);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case PHOTO:
			takePhoto();
			break;
		case ALBUM:
			pickAlbum();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Needs mounted external storage with free space; otherwise only a toast is shown and
	 * originalUri is left unchanged.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()) {
				Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			} else {

				Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				File path = new File(DBUtils.getUserDir());
				if (!path.exists()) {
					path.mkdirs();
				}
				// The capture target is named from the current time in milliseconds, such as
				// "<millis>.jpg" in the user directory.
				File tmpFile = new File(path, System.currentTimeMillis() + ".jpg");
				// originalUri is set before the camera opens, so a cancelled capture must clear it
				// again in onActivityResult.
				originalUri = Uri.fromFile(tmpFile);
				mIntent.putExtra("output", originalUri);
				startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
			}
		} else {
			Toast.makeText(mContext, R.string.sign_in_img_no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	private void pickAlbum() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType(MIME_TYPE_IMAGE);
		startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A non-OK return from the viewer with an empty "url" means the picture was removed there,
		// so the preview and URI are cleared.
		if (resultCode != RESULT_OK && requestCode == ACTIVITY_IMAGE_SEE) {
			String url = data.getStringExtra("url");
			if(url.length()<1){
				mImageView.setVisibility(View.GONE);
				originalUri = null;
			}
			return;
		}

		// A cancelled capture drops the URI prepared in takePhoto and hides the preview.
		if (resultCode != RESULT_OK && requestCode == ACTIVITY_IMAGE_CAPTURE) {
			mImageView.setVisibility(View.GONE);
			originalUri = null;
			return;
		}

		ContentResolver resolver = getContentResolver();

		try {

			// Only gallery results replace originalUri; a camera result keeps the file URI set in
			// takePhoto.
			if (requestCode == ACTIVITY_GET_IMAGE) {
				originalUri = data.getData();
			}
			FileInputStream fileInput = (FileInputStream) resolver.openInputStream(Uri.parse(originalUri.toString()));

			// 首先读取图片的高和宽
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fileInput, null, options);
			// A sample size of 4 decodes at a quarter of the width and height, so a 2000x1600
			// photo becomes 500x400 with one sixteenth of the pixels.
			options.inSampleSize = 4;
			// 但是这一次decode的时候，设置解码选项的inJustDecodeBounds为false
			options.inJustDecodeBounds = false;
			// The first decode consumed the stream, so it is closed and opened again for the real
			// decode.
			fileInput.close();
			// 开始真正的aecode图片
			fileInput = (FileInputStream) resolver.openInputStream(Uri.parse(originalUri.toString()));
			bm = BitmapFactory.decodeStream(fileInput, null, options);
			fileInput.close();

			com.talrolia.ezgc.model.Message msg = new com.talrolia.ezgc.model.Message(mEngine.getCurrentUserTrueName(),
					"test", com.talrolia.ezgc.model.Message.MSG_TYPE_PHOTO_AND_TEXT_SEND);
			msg.setImgToSend(bm);
			msg.setImgSended(false);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageBitmap(bm);
			// Moves the indicator so it lines up with the voice button while a picture preview is
			// shown.
			mSharpView.setPadding(mVoiceBtn.getLeft()+90, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * 录音对话框
	 */
	protected void showfileDialog(AnimationDrawable animation) {
		// The timer starts before the dialog is built, so its limit counts from the moment
		// recording is requested.
		timerManager.startTimer();
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		LinearLayout linearLayout = (LinearLayout) textEntryView.findViewById(R.id.record_layout);
		linearLayout.setVisibility(View.VISIBLE);
		TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		tv.setVisibility(View.GONE);
		ImageView img = (ImageView) textEntryView.findViewById(R.id.chat_record_img);
		img.setImageDrawable(animation);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.say_finish),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Finishing uploads only when a temp file was created; recorder and timer
						// are stopped first so the file is complete before upload.
						if (mRecAudioFile != null) {
							closeMediaRecorder();
							timerManager.cancelTimer();
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>();
							}
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});
		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Cancel stops the animation, recorder and timer without uploading, so the
						// clip never enters curSpeechReport.
						if (animation.isRunning()) {
							animation.stop();
						}
						closeMediaRecorder();
						timerManager.cancelTimer();
					}
				});

		recordDialog= ad1.show();
		recordDialog.setCanceledOnTouchOutside(false);
		// Every key event on the dialog stops the recorder and timer; returning false still lets
		// the dialog handle the key, so back also dismisses it.
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				closeMediaRecorder();
				timerManager.cancelTimer();
				return false;
			}
		});

	}
	
	
	/**
	 * Builds the clip list view and adds it to mVoiceLayout; it runs when the list holds its first
	 * clip, while later changes go through refushNodeList.
	 */
	private void createNodeView(List<SpeechReport> list) {

		nodeView = new ExpandableListView(mContext);
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		// A fully transparent colour hides the divider between clip rows.
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#00000000")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundDrawable(null);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);
		nodeView.setOnGroupClickListener(groupClickListener);

		adapter = new NoticeFeedbackAdapter(mContext);
		adapter.setChildData(list);
		if(list.size()>0){
			mSharpView.setPadding(mVoiceBtn.getLeft()+10, 0, 0, 0); 
			mSharpView.setVisibility(View.VISIBLE);
			mVoiceLayout.setVisibility(View.VISIBLE);
			mVoiceBtn.setImageResource(R.drawable.oa_feedback_voice_view);
			mNumText.setVisibility(View.VISIBLE);
		}
		
		adapter.setType(69909);
		nodeView.setAdapter(adapter);
		// All clips sit under group 0, which is kept expanded.
		nodeView.expandGroup(0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin multiplies 0 by the density, so it is always 0.
		int margin2 = (int) (0 * Constants.SCREEN_DENSITY);
		params2.setMargins(margin2, margin2, margin2, margin2);
		mVoiceLayout.addView(nodeView,params2);

		ExpndableListViewUtil expLtUtil = new ExpndableListViewUtil();
		// Resizes the list view from its rows through the helper after the data is set.
		expLtUtil.setListViewHeightBasedOnChildren(nodeView);
	}
	
	/**
	 * Relies on createNodeView having set up adapter and nodeView; it pushes curSpeechReport again
	 * and updates the clip count text.
	 */
	private void refushNodeList() {

		adapter.setChildData(curSpeechReport);
		if(curSpeechReport.size()>0){
			mSharpView.setPadding(mVoiceBtn.getLeft()+10, 0, 0, 0); 
			mSharpView.setVisibility(View.VISIBLE);
			mVoiceLayout.setVisibility(View.VISIBLE);
			mVoiceBtn.setImageResource(R.drawable.oa_feedback_voice_view);
			mNumText.setVisibility(View.VISIBLE);
			mNumText.setText(new StringBuilder().append(curSpeechReport.size()).toString());
		}
		 
		adapter.setType(69909);
		adapter.notifyDataSetChanged();
	
		ExpndableListViewUtil expLtUtil = new ExpndableListViewUtil();
		expLtUtil.setListViewHeightBasedOnChildren(nodeView);
	}
	
	
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Group clicks are always consumed, so the group cannot be collapsed by a tap; a
			// collapsed group is expanded again and resized.
			boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
			if (!isGroupExpanded) {
				nodeView.expandGroup(0);
				ExpndableListViewUtil expLtUtil = new ExpndableListViewUtil();
				expLtUtil.setListViewHeightBasedOnChildren(nodeView);
			}
			return true;
		}
	};

	/**
	 * stop throws a RuntimeException when the recorder never started or captured nothing; catching
	 * it lets release still run, and setting null makes repeated calls do nothing.
	 */
	private void closeMediaRecorder() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Used by the early returns when starting a recording, so it expects recordDialog to be the
	 * dialog shown by showfileDialog.
	 */
	private void abortRecording() {
		closeMediaRecorder();
		timerManager.cancelTimer();
		recordDialog.dismiss();
	}

	/**
	 * A message whose what is STARTANIM starts the recording animation. Any other message carries
	 * in obj the item of curSpeechReport whose playback time has run out. STARTANIM is far above the
	 * three-recording limit, so the two never collide.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what== STARTANIM){
				animationDrawable.start();
			}else{
				((SpeechReport) msg.obj).setPlaying(false);
				refushNodeList();
			}

		};

	};



	/**
	 * Stops the animation and recorder, then swaps a still-open recording dialog for the timeout
	 * dialog; the timer is not cancelled here.
	 */
	public void timerOut() {
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		closeMediaRecorder();
		if (recordDialog.isShowing()) {
			recordDialog.dismiss();
			recordDialog = null;
			showTimerOut();
		}
	}

	/**
	 * Same layout as the recording dialog with the animation hidden and the timeout text shown; OK
	 * uploads the clip recorded so far, and cancel leaves it out.
	 */
	protected void showTimerOut() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.record_pop, null);
		LinearLayout linearLayout = (LinearLayout) textEntryView.findViewById(R.id.record_layout);
		linearLayout.setVisibility(View.GONE);
		TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
		tv.setVisibility(View.VISIBLE);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(R.string.say_content);
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(mContext.getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						if (mRecAudioFile != null) {
							if (curSpeechReport == null) {
								curSpeechReport = new ArrayList<SpeechReport>();
							}
							closeMediaRecorder();
							timerManager.cancelTimer();
							recordUp();
						}
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}
				});
		ad1.setNegativeButton(mContext.getResources().getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		recordDialog= ad1.show();
		recordDialog.setCanceledOnTouchOutside(false);		
	}

	@Override
	public void record(int position) {
		index = position;
		for (int i = 0; i < curSpeechReport.size(); i++) {
			if (index == i) {
				if (curSpeechReport.get(i).getFile() == null) {
					// A clip without a local file is fetched by appending its server path to the
					// download address.
					File file = mpUtil.getAndOpenAudioFile(mContext, Constants.server("http://fileserver.app.example/download.do?type=amr&") + curSpeechReport.get(i).getPath());
					// On a failed download the method returns at once, leaving later clips
					// untouched and the list unrefreshed.
					if (file == null) {
						showToast(R.string.voice_download_fail, mContext);
						return;
					}
					curSpeechReport.get(i).setFile(file);
				}
				curSpeechReport.get(i).setPlaying(!curSpeechReport.get(i).isPlaying());
				if(curSpeechReport.get(i).isPlaying()){
					mpUtil.openFile(mContext, curSpeechReport.get(i).getFile());
					// Schedules the reset of the playing flag for when the clip should end; a
					// duration of "7" gives 7000 ms. removeCallbacksAndMessages below cancels it when
					// playback is stopped early.
					handler.sendMessageDelayed(handler.obtainMessage(i, curSpeechReport.get(i)), Long.parseLong(curSpeechReport.get(i).getDuringTime())*1000);
				}else{
					mpUtil.closeFile(mContext, curSpeechReport.get(i).getFile());
					// Removing messages whose obj is this clip cancels the pending flag reset.
					handler.removeCallbacksAndMessages(curSpeechReport.get(i));
				}
			} else {
				curSpeechReport.get(i).setPlaying(false);
				mpUtil.closeFile(mContext, curSpeechReport.get(i).getFile());
				handler.removeCallbacksAndMessages(curSpeechReport.get(i));
			}
		}
		refushNodeList();
	}

	@Override
	public void delete(int index) {
		mpUtil.closeFile(mContext,curSpeechReport.get(index).getFile());
		handler.removeCallbacksAndMessages(curSpeechReport.get(index));
		int count = 0;
		for(SpeechReport sr :curSpeechReport){
			if(count==index){
				// Only the element at index with a non-zero status is remembered as deleted; clips
				// with status 0 are simply dropped.
				if(sr.getStatus()!=0){
					deleteSpeechReport.add(curSpeechReport.get(index));
				}
			}
			count++;
		}
		curSpeechReport.remove(index);
		// When the last clip goes, the list view is removed and the voice area returns to its
		// empty look; the next upload then builds a new list view.
		if(curSpeechReport.size()==0){
			mVoiceLayout.removeAllViews();
			mVoiceLayout.setVisibility(View.GONE);
			mSharpView.setVisibility(View.GONE);
			mVoiceBtn.setImageResource(R.drawable.oa_feedback_voice_btn);
			mNumText.setVisibility(View.GONE);
		}
		refushNodeList();	
	}
	
	
	/**
	 * Uploads mRecAudioFile in the background and, on success, appends a SpeechReport for it to
	 * curSpeechReport.
	 */
	private class RocordUpTask extends AsyncTask<Void, Void, Void> {

		boolean isSuceess;

		protected void onPreExecute() {
			// The progress dialog is given this task and true as its last argument.
			OAFeedbackActivity.this.showProgressDialog(R.string.up_ing, mContext, this, true);
		};

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// isSuceess starts true and is cleared by an empty upload path or any exception.
			isSuceess = true;
			try {

				String upPath = MediaPlayUtil.soundUpload(mRecAudioFile, mEngine.getUser().getCompanyModile(),
						mEngine.getUser().getUserName());

				if (StringUtil.isEmpty(upPath)) {
					isSuceess = false;
				} else {
					SpeechReport bean = new SpeechReport();
					bean.setPath(mRecAudioFile.getAbsolutePath());
					bean.setCreateTime(DateUtil.getDateTime());
					bean.setFile(mRecAudioFile);
					bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
					bean.setStatus((byte) 0);
					// The local path set above is replaced by the upload path, which record later
					// appends to the download address.
					bean.setPath(upPath);
					int newLength = MediaPlayUtil.getSoundLength(mContext, mRecAudioFile);
					// The length is kept as text because record reads it back with Long.parseLong
					// and multiplies it by 1000.
					bean.setDuringTime(String.valueOf(newLength));
					bean.setStatus((byte) 0);
					curSpeechReport.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuceess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			OAFeedbackActivity.this.closeProgressDialog();
			if (isSuceess) {
				// A size of 1 means the first clip, so the list view must be created; later clips
				// only refresh it.
				if (curSpeechReport.size() == 1) {
					createNodeView(curSpeechReport);
				}else{
					refushNodeList();
				}
			} else {
				showToast(R.string.up_fail, mContext);
			}
		}

	}



	private void recordUp() {
		// While an upload task runs, a new request is dropped rather than queued.
		if (!isRunning(mRocordUpTask)) {
			mRocordUpTask = new RocordUpTask();
			mRocordUpTask.execute();
		}
	}
	
	private void getType() {
		if (!isRunning(mTypeQueryTask)) {
			mTypeQueryTask = new TypeQueryTask();
			mTypeQueryTask.execute();
		}
	}

	/**
	 * Loads the notice types in the background and offers them as a single-choice dialog.
	 */
	private class TypeQueryTask extends AsyncTask<TextView, Void, Void> {

		private List<NoticeTypeInfo> mTypeList;

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Void doInBackground(TextView... params) {
			mTypeList = mEngine.getNoticeType();
			return null;
		}

		private String[] items;

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoading();
			// A null or empty type list shows the loading-failure toast and no dialog.
			if (mTypeList == null || mTypeList.size() < 1) {
				showToast(R.string.reimbursment_loading_failure, mContext);
				return;
			} else {
				items = new String[mTypeList.size()];
				for (int i = 0; i < mTypeList.size(); i++) {
					items[i] = mTypeList.get(i).getPmrname();
				}
				// A tap only stores the row in position; OK copies that row's name and id, and OK
				// with no row shows the missing-type toast.
				new AlertDialog.Builder(mContext).setTitle(R.string.linkman_select).setSingleChoiceItems(items, position,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								position = which;
							}
						}).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (position >= 0) {
							mTypeText.setText(items[position]);
							mTypeId = mTypeList.get(position).getId();
						} else {
							showToast(getResources().getString(R.string.oa_notice_feedback_type_null), mContext);
						}
					}
				}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel clears the selection, but a type already shown in mTypeText
						// stays.
						position = -1;
					}
				}).show();
			}

		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same empty-input test as the back button and is always consumed;
		// every other key goes to the default handling.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK /* 表示按返回键 时的操作 */) {

			if(mTypeText.getText().toString().length()<1&&mContentEdit.getText().toString().length()<1&&(originalUri == null || originalUri.toString().length()<1)&&(curSpeechReport == null || curSpeechReport.size() < 1)){
				setResult(RESULT_OK);
				finish();
			}else{
				openOutDialog();
			}
		
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	
	/**
	 * Confirming leaves the screen without setting a result, unlike leaving from an empty form.
	 */
	private void openOutDialog() {
		new AlertDialog.Builder(mContext).setMessage(R.string.quitedit).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void saveFeedback() {
		// A second submit while a save is running is ignored.
		if (!isRunning(mAddFeedbackTask)) {
			mAddFeedbackTask = new AddFeedbackTask();
			mAddFeedbackTask.execute();
		}
	}
	
	class AddFeedbackTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.submitting, mContext, this, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only status-0 clips, the ones uploaded on this screen, are sent with the feedback.
			List<SpeechReport> list = new ArrayList<SpeechReport>();
			for(SpeechReport sr:curSpeechReport){
				if(sr.getStatus()==0){
					list.add(sr);
				}
			}
			
			for(int i=0;i<deleteSpeechReport.size();i++){
				deleteSpeechReport.get(i).setStatus((byte) 1);
			}
			// picUrl is "" unless dataUpload stored an uploaded picture URL.
			return mEngine.saveFeedback(mNoticeId,mTypeId,mContentEdit.getText().toString(),picUrl,list);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeProgressDialog();
			// The screen closes only on success; on failure the input stays for another try.
			if (result) {
				showToast(getResources().getString(R.string.save_work_report_success), mContext);
				finish();
			} else {
				showToast(getResources().getString(R.string.save_work_report_failed), mContext);
			}
		}
	}
	
	/**
	 * 执行上传图片
	 */
	private class ImgUploadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// pictureUri holds the picture URI string given to startImgUpload. With none set, the task
			// reports success and the feedback is still saved.
			if (pictureUri != null && pictureUri.length() >= 1) {
				return dataUpload(pictureUri);
			}
			return true;
		}

		private String pictureUri;

		@Override
		protected void onPostExecute(Boolean result) {
			closeLoadingDialog();
			// Success here is what triggers the save, so the feedback is saved only after the
			// picture upload.
			if (result) {
				saveFeedback();
			} else {
				showToast(R.string.sign_in_img_load_fail, mContext);
			}
		}

		public void setPictureUri(String pictureUri) {
			this.pictureUri = pictureUri;
		}

	}

	private void startImgUpload(String pictureUri) {
		// A second upload request while one runs is dropped.
		if (!isRunning(mImgUploadTask)) {
			mImgUploadTask = new ImgUploadTask();
			mImgUploadTask.setPictureUri(pictureUri);
			mImgUploadTask.execute();
		}
	}

	/**
	 * Uploaded picture URL joined into one string, or "" when no picture was uploaded.
	 */
	private String picUrl = "";
	private String url = Constants.server("http://login.app.example/app/imgUpload.do?method=uploadImgFile");
	private String FORM_CONTENT_TYPE = "multipart/form-data";
	private String bitUrl = "";
	private String mBitmapName = "";
	private int num = 0;
	/**
	 * Reads the picture bytes for the URI, uploads them as "a.jpg", and stores the returned URL in
	 * bitUrl and picUrl; a null byte array, a null URL or any exception gives false.
	 */
	private boolean dataUpload(String pictureUri) {
		if (pictureUri != null && pictureUri.length() != 0) {
			StringBuilder tmpurl = new StringBuilder(512);
			int num = 1;
			try {
				byte[] imgbytes = ImageUtil.getWebJPEGImgBytesByUri(mContext, pictureUri);
				if (imgbytes == null) {
					return false;
				}
				bitUrl = MediaPlayUtil.fileUpload(imgbytes, "a.jpg", mEngine.getUser().getCompanyModile(),
						mEngine.getUser().getUserName());
				Log.i("cx", bitUrl);
				if (bitUrl == null) {
					return false;
				}

			} catch (Exception e) {
				Log.e("cx", "upload image file is failure!", e);
				return false;
			}
			// A ';' is added after the URL and then cut off, so "abc" becomes "abc;" and picUrl
			// ends as "abc".
			tmpurl.append(bitUrl).append(';');
			// mBitmapName grows by "a1.jpg;" on each successful upload.
			mBitmapName += "a" + num + ".jpg" + ";";
			picUrl = tmpurl.length() > 0 ? tmpurl.substring(0, tmpurl.length() - 1) : "";
		}
		return true;
	}

	@Override
	public void onEnd(SpeechError arg0) {
		
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		refreshEditAfterRecord(mContentEdit,builder.toString());
	}



}
