/*
 * Records a check-in at a place of interest on one screen. The place is either an existing one
 * fetched from TalkEngine by an intent index, or a new one typed in by name and address. On
 * submit, the fields and network are checked. If a photo bitmap is held, ImgUploadTask uploads it
 * first and on success starts SignInTask; otherwise SignInTask starts directly and sends a
 * SignInHistory through TalkEngine.doSignIn. The shared bitmap bm comes from the camera or gallery
 * through onActivityResult and is recycled on every exit path.
 */
package com.talrolia.ezgc.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.ui.layout.KeyboardLayout;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileIntent;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/*
 * 签到界面
 */
public class SignInAddActivity extends BaseActivity implements
		RecognizerDialogListener {
	private static final String TAG = SignInAddActivity.class.getSimpleName();
	private TextView titleTv;
	private Button cancelBtn;
	private Button signInBtn;
	private Button signInCompleteBtn;
	/**
	 * Root layout whose keyboard-state callback swaps which of the two submit buttons is visible.
	 */
	private KeyboardLayout sign_in_layout;
	
	//编辑模式
	private LinearLayout editLayout;
	/**
	 * Exactly one of editLayout and viewLayout is visible; the submit handler reads editLayout's
	 * visibility to choose which fields to validate.
	 */
	private LinearLayout viewLayout;
	private EditText nameEdit;
	private EditText addressEdit;
	
	//显示模式
	private TextView interestNameTv;
	private TextView interestAddressTv;
	private TextView enterCountTv;
	private ImageView interestMapImg;
	private EditText signInNotesEdt;
	/**
	 * Shared by the remaining-characters counter and by speech input, which truncates to this
	 * length.
	 */
	private final int MAX_NOTES_ENTER_NUMBER=140;
	private ImageView mRecordBtn;
	
	/**
	 * Stays null in add mode or when no valid index arrived; the submit check keeps SignInTask's
	 * non-add branch from running with it null.
	 */
	private InterestInfo curInterestInfo;
	/**
	 * Chooses edit mode versus view mode in initData and where SignInTask takes name, address and
	 * coordinates from.
	 */
	private boolean isToAddInterest;
	/**
	 * On a successful sign-in, true finishes quietly with one broadcast; false shows a toast and
	 * sends two broadcasts.
	 */
	private boolean isToShowHeadflag;
	protected TalkEngine mEngine;
	private SignInTask signInTask;
	
	/***添加图片**/
	private final int PHOTO = 0;
	private final int ALBUM = 1;
	private ImageView loadPhotoImg;
	/**
	 * Read once in onCreate and attached to every sign-in request.
	 */
	private String deviceImei;

	/**
	 * Camera output file or gallery pick; kept in instance state because the activity may be
	 * recreated while the camera app is in front.
	 */
	private Uri originalUri;
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	private String MIME_TYPE_IMAGE = "image/jpeg";
	/**
	 * Time of the last accepted photo tap, used to ignore taps closer than two seconds apart.
	 */
	private long firstClick;
	/**
	 * Decoded photo; when non-null, submit uploads it before signing in.
	 */
	private Bitmap bm;
	private CheckBox checkbox;

	private ImgUploadTask mImgUploadTask;
	/**
	 * Set by dataUpload and read by SignInTask; stays null until an upload succeeds.
	 */
	private String picUrl;
    private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera Uri so a capture result arriving after recreation can still
		// be read.
		if (savedInstanceState != null) {
			originalUri = savedInstanceState.getParcelable("originalUri");
		}
		mContext = SignInAddActivity.this;
		setContentView(R.layout.sign_in_add);
		initView();
		initData();
		     // 获取用于用户标识的IMEI串号
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
	    deviceImei = tm.getDeviceId();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("originalUri", originalUri);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the photo's pixel memory if no earlier exit path already did.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "签到详细页面(1-2-5-1)");
		setUI(mContext);
		RelativeLayout add_sign_in_head=(RelativeLayout)this.findViewById(R.id.add_sign_in_head);
		// The returned style value picks one of three header looks; any other value leaves the
		// header as the layout defines it.
		switch (setUIType()) {
		case 0:
			add_sign_in_head.setBackgroundResource(R.drawable.top);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn); 
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			signInCompleteBtn.setBackgroundResource(R.drawable.title_btn);
			signInCompleteBtn.setTextColor(getResources().getColor(R.color.white));			
			break;
		case 1:
			add_sign_in_head.setBackgroundResource(R.drawable.top_white);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white); 
			cancelBtn.setTextColor(getResources().getColor(R.color.black));
			titleTv.setTextColor(getResources().getColor(R.color.black));
			signInCompleteBtn.setBackgroundResource(R.drawable.title_btn_white);
			signInCompleteBtn.setTextColor(getResources().getColor(R.color.black));		
			break;
		case 2:
			add_sign_in_head.setBackgroundResource(R.drawable.top_blue);
			cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue); 
			cancelBtn.setTextColor(getResources().getColor(R.color.white));
			titleTv.setTextColor(getResources().getColor(R.color.white));
			signInCompleteBtn.setBackgroundResource(R.drawable.title_btn_blue);
			signInCompleteBtn.setTextColor(getResources().getColor(R.color.white));	
			break;
		default:
			break;
		}
	}
  
	private void initView() {
		titleTv=(TextView)findViewById(R.id.sign_in_title);
		// title
		sign_in_layout=(KeyboardLayout)findViewById(R.id.sign_in_layout);
		
		editLayout=(LinearLayout)findViewById(R.id.interest_edit_layout);
		viewLayout=(LinearLayout)findViewById(R.id.interest_view_layout);
		nameEdit=(EditText)findViewById(R.id.edt_interest_name);
		addressEdit=(EditText)findViewById(R.id.edt_interest_address);
		
		interestNameTv=(TextView)findViewById(R.id.interest_name);
		interestAddressTv=(TextView)findViewById(R.id.interest_address);
		enterCountTv=(TextView)findViewById(R.id.enter_count);
		signInNotesEdt=(EditText)findViewById(R.id.sign_in_notes);
		interestMapImg=(ImageView)findViewById(R.id.interest_map);

		checkbox=(CheckBox)findViewById(R.id.checkbox);
		checkbox.setChecked(false);
	
		// 地图显示
	    animationDrawable = new AnimationDrawable();
		// Frames are resolved by name at runtime, so all four drawables must exist in the package.
		int id01 =getResources().getIdentifier("img_map01", "drawable", mContext.getPackageName());
		int id02 =getResources().getIdentifier("img_map02", "drawable", mContext.getPackageName());
		int id03 =getResources().getIdentifier("img_map03", "drawable", mContext.getPackageName());
		int id04 =getResources().getIdentifier("img_map04", "drawable", mContext.getPackageName());
		// Nine frames of 100 ms each (900 ms total) play the sequence 1,2,3,2,1,2,4,2,1 once,
		// since the animation is one-shot.
		animationDrawable.addFrame(getResources().getDrawable(id01), 100);
		animationDrawable.addFrame(getResources().getDrawable(id02), 100);
		animationDrawable.addFrame(getResources().getDrawable(id03), 100);
		animationDrawable.addFrame(getResources().getDrawable(id02), 100);
		animationDrawable.addFrame(getResources().getDrawable(id01), 100);
		animationDrawable.addFrame(getResources().getDrawable(id02), 100);
        animationDrawable.addFrame(getResources().getDrawable(id04), 100);
		animationDrawable.addFrame(getResources().getDrawable(id02), 100);
		animationDrawable.addFrame(getResources().getDrawable(id01), 100);
		animationDrawable.setOneShot(true);
		interestMapImg.setImageDrawable(animationDrawable);
		// Tapping the animated map opens ShowLocationActivity.
		interestMapImg.setOnClickListener(click);
		  
		//photo
		loadPhotoImg=(ImageView)findViewById(R.id.load_photo);
		loadPhotoImg.setOnClickListener(click);

		cancelBtn=(Button)findViewById(R.id.sign_in_return);
		cancelBtn.setOnClickListener(click);
		
		// 签到按钮
		signInBtn=(Button)findViewById(R.id.sign_in_submit);
		signInBtn.setOnClickListener(click);

		signInCompleteBtn=(Button)findViewById(R.id.sign_in_complete);
		signInCompleteBtn.setOnClickListener(click);
			
		// State -3 shows the complete button and hides submit, -2 does the reverse, and other
		// states change nothing; both buttons run the same submit branch.
		sign_in_layout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {

				switch (state) {
				case -3:
					signInCompleteBtn.setVisibility(View.VISIBLE);
					signInBtn.setVisibility(View.INVISIBLE);
					break;
				case -2:
					signInCompleteBtn.setVisibility(View.INVISIBLE);
					signInBtn.setVisibility(View.VISIBLE);
					break;
				}	
			}	
		});
		
		signInNotesEdt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s!=null&&s.toString()!=null) {
					// Shows characters left, e.g. 30 typed leaves 110.
					int nubber=MAX_NOTES_ENTER_NUMBER-s.toString().length();
					enterCountTv.setText(String.valueOf(nubber));
				}
			}
		});
		// 语音录入按钮
		mRecordBtn=(ImageView)findViewById(R.id.record_btn);
		mRecordBtn.setOnClickListener(click);
	}

	private void initData() {
		String[] tabsTitleStrings=getResources().getStringArray(R.array.sale);
		// Title comes from entry 4 of the string array, so the array needs at least five items.
		titleTv.setText(tabsTitleStrings[4]);	
		mEngine=TalkEngine.getInstance(mContext);
		isToShowHeadflag=getIntent().getBooleanExtra("is_to_show_head_layout", false);
		isToAddInterest=getIntent().getBooleanExtra("is_to_add_interest", false);
		if (isToAddInterest) {
			viewLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			nameEdit.setText(getIntent().getStringExtra("add_interest_name"));
			addressEdit.setText(getIntent().getStringExtra("add_interest_address"));
		}else {
			viewLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			
			// A missing index defaults to -1, which leaves curInterestInfo null and the view
			// fields blank.
			int index=getIntent().getIntExtra("selected_index", -1);
			if (index!=-1) {
				 curInterestInfo=mEngine.getInterestByIndex(index);
				 if (curInterestInfo!=null) {
					 interestNameTv.setText(curInterestInfo.getName());
					 interestAddressTv.setText(curInterestInfo.getAddress());
					 enterCountTv.setText(String.valueOf(MAX_NOTES_ENTER_NUMBER));
				}
			}
		}	
		//照片
		registerForContextMenu(loadPhotoImg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Starts the map animation only once the window has focus, rather than in initView, and
		// stops it when focus is lost.
		if(hasFocus)
		{
			animationDrawable.start();
		}
		else
		{
			animationDrawable.stop();
		}
	};
	
	private void startDataSubmit() {
		// Skips launching while a previous sign-in task is still running, so repeated taps cannot
		// submit twice.
		if(!isRunning(signInTask))
		{   
			signInTask=new SignInTask();
			signInTask.execute();
		}
	}
			
	public void cancelTask()
	{
		// Only the sign-in task is cancelled here; a running image upload is left alone.
		if(signInTask!= null && signInTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			signInTask.cancel(true);
			signInTask = null;
		}
	}
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_in_return:
				// Returning always reports RESULT_OK, whether or not a sign-in happened.
				setResult(RESULT_OK);
				if (bm!=null&&!bm.isRecycled()) {
					bm.recycle();
				}
				finish();
				break;
			case R.id.record_btn:
				Mofang.onEvent((SignInAddActivity)mContext,"voice(1-2-5-1)");
				showIatDialog(signInNotesEdt);
				break;
			case R.id.sign_in_complete:
			case R.id.sign_in_submit:
				Mofang.onEvent((SignInAddActivity)mContext,"check_in(1-2-5-1)");
				// In edit mode an empty name or address stops with a toast; in view mode a missing
				// interest does. The break leaves the switch before any network work.
				if (editLayout.getVisibility()==View.VISIBLE ) {
					if (nameEdit.getText().toString()==null||nameEdit.getText().toString().length()<1) {
						showToast(getResources().getString(R.string.sign_in_add_name_edit_null),mContext);
						break;
					}
					if (addressEdit.getText().toString()==null||addressEdit.getText().toString().length()<1) {
						showToast(getResources().getString(R.string.sign_in_add_address_edit_null),mContext);
						break;
					}
				} else if (curInterestInfo==null) {
					showToast(getResources().getString(R.string.sign_in_data_null),mContext);
					break;
				}
				
				if (!HttpUtil.isNetWorkConnected(mContext)) {
					showToast(R.string.network_disconnected, mContext);
				} else {
					// With no photo the sign-in starts at once; otherwise the upload runs first
					// and chains into the sign-in.
					if (bm==null) {
						startDataSubmit();
					}else {
						startImgUpload();	
					}
				}
				break;
			case R.id.load_photo:
				long secondClick=System.currentTimeMillis();
				// For example, a tap at 0 ms opens the camera, a tap at 1500 ms is ignored, and a
				// tap at 2500 ms opens it again. The first tap always passes because firstClick
				// starts at 0.
				if (secondClick-firstClick>2*1000) {
					firstClick=System.currentTimeMillis();
					Mofang.onEvent((SignInAddActivity)mContext,"take_photo(1-2-5-1)");
					takePhoto();
				}
				break;
			case R.id.interest_map:
				Mofang.onEvent((SignInAddActivity)mContext,"map(1-2-5)");
				Intent intent=new Intent(mContext,ShowLocationActivity.class);
				intent.putExtra("is_to_add_interest", isToAddInterest);
				// Coordinates and name are passed only for an existing interest; in add mode only
				// the flag is sent.
				if (!isToAddInterest && curInterestInfo!=null) {
					intent.putExtra("interest_lat", curInterestInfo.getLatWD());
					intent.putExtra("interest_lon", curInterestInfo.getLonJD());
					intent.putExtra("interest_name",curInterestInfo.getName());	
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 签到
	 */
	class SignInTask extends AsyncTask<Void, Void, Boolean>  {

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.in_sign_in, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SignInHistory pram = new SignInHistory();
			// New places use the current coordinates held in Constants, while existing ones
			// convert the interest's stored integer coordinates to doubles.
			if (isToAddInterest) {
				pram.setAddress(addressEdit.getText().toString());
				pram.setName(nameEdit.getText().toString());
				pram.setLat(Constants.CURRENT_LAT);
				pram.setLon(Constants.CURRENT_LON);
			}else {
				pram.setAddress(interestAddressTv.getText().toString());
				pram.setName(interestNameTv.getText().toString());
				pram.setLat(StringUtil.dealIntegerToDouble(curInterestInfo.getLatWD()));
				pram.setLon(StringUtil.dealIntegerToDouble(curInterestInfo.getLonJD()));
			}
			
		    // The image URL is attached only after a successful upload has set it.
		    if (picUrl!=null&&!picUrl.equals("")) {
		    	
				 pram.setImgUrl(picUrl);
	        }
		    pram.setDeviceImei(deviceImei);
			pram.setContent(signInNotesEdt.getText().toString());
			// The checkbox state is sent as 1 when checked and 0 otherwise.
			pram.setFlag(checkbox.isChecked()?1:0);
			
			return mEngine.doSignIn(pram);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			closeProgressDialog();
			// On success the photo is freed and the screen finishes in both branches; on failure
			// it stays open so the user can retry.
			if (result) {
				
				if (bm!=null&&!bm.isRecycled()) {
					bm.recycle();
				}
			
				if (isToShowHeadflag) {
					sendBroadcast(new Intent("check_data_update"));
					setResult(RESULT_OK);
					finish();
				}else {
					showToast(getResources().getString(R.string.sign_in_success), mContext);		
					sendBroadcast(new Intent("006"));
					sendBroadcast(new Intent("check_data_update"));
					finish();
				}
					
			}else {
				showToast(getResources().getString(R.string.sign_in_failed), mContext);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}	
	}
	
	/*
     * 照片
     */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       // Item ids match the cases in onContextItemSelected; other ids fall through to the
       // superclass.
       menu.add(0, PHOTO, 0, R.string.sign_in_img_take_photo);
       menu.add(0, ALBUM, 0, R.string.sign_in_img_gallery);
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean rs = true;
        switch (item.getItemId()) {
        case PHOTO:
            takePhoto();
            break;
        case ALBUM:
            pickAlbum();
            break;
        default:
            rs = super.onContextItemSelected(item);
        }
        return rs;
    }
	
	private void takePhoto() {
        String status = Environment.getExternalStorageState();
        // Capture needs mounted external storage with free space; otherwise a toast is shown and
        // no camera is launched.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
                // 判断是否还有足够的空间
                if (DBUtils.isSDCardFull()) {
                    Toast.makeText(mContext,R.string.sdcard_full,            Toast.LENGTH_SHORT).show();
                } else {
                	Intent mIntent = new Intent(         MediaStore.ACTION_IMAGE_CAPTURE);
                	File path = new File(DBUtils.getUserDir());
            		if (!path.exists()) path.mkdirs();
            		 // A millisecond-timestamp name gives each capture its own file under the user
            		 // directory.
            		 File tmpFile=new File(path, System
            				.currentTimeMillis() + ".jpg");
                    // Stored before launch because onActivityResult reads the camera result from
                    // this Uri, not from the returned intent.
                    originalUri = Uri.fromFile(tmpFile);
                     mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
                     startActivityForResult(mIntent, ACTIVITY_IMAGE_CAPTURE);
                }
        } else { 
        	Toast.makeText(mContext,R.string.sign_in_img_no_sdcard, Toast.LENGTH_LONG).show();
        }
    }
	
	/**
     * 从相册中挑选照片
     */
    private void pickAlbum() {
            // Gallery pick limited to openable JPEG content; the chosen Uri comes back in
            // onActivityResult.
            Intent mIntent = new Intent( Intent.ACTION_GET_CONTENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mIntent.setType(MIME_TYPE_IMAGE);
            startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Cancelled or failed results are ignored and the current photo stays. A gallery result
          // replaces originalUri with the picked Uri; any other request reuses the stored camera
          // Uri.
          if (resultCode == RESULT_OK) {
                // 显示图片需要先从输入流中读取
                ContentResolver resolver = getContentResolver();
                FileInputStream fileInput = null;
                try {
                      if (requestCode == ACTIVITY_GET_IMAGE) {
                            originalUri = data.getData();
                      }
                      // Any exception in this block, including a failed cast or a null Uri, is
                      // caught below, printed and reported with a toast.
                      fileInput=(FileInputStream)resolver.openInputStream(Uri.parse(originalUri.toString()));
                      // The type is judged from the stream's content, not the name; only png, jpg
                      // or bmp, in any case, is accepted.
                      String fileType=FileIntent.getFileType(fileInput);
                      Log.i(TAG, "********************fileType= " + fileType); 
                      if (!StringUtil.isEmpty(fileType) && ("png".equals(fileType.toLowerCase())||"jpg".equals(fileType.toLowerCase())|| "bmp".equals(fileType.toLowerCase()))) { 
                    	  // The old bitmap is freed before being replaced so two decoded photos
                    	  // are not held at once.
                    	  if (bm!=null&&!bm.isRecycled()) {
                    		  bm.recycle();
                    	  }

                    	  try {
                    		  // Decodes again from the Uri through ImageUtil with the bounds 800
                    		  // and 480. On OutOfMemoryError bm becomes null, so a later submit
                    		  // skips the upload.
                    		  bm=ImageUtil.getBigBitmap(mContext,Uri.parse(originalUri.toString()),800, 480);
                    		  fileInput.close();	
                    		  loadPhotoImg.setImageBitmap(bm);
                    	  }catch (OutOfMemoryError err) {
                    		  err.printStackTrace();
                    		  bm = null;
                    		  loadPhotoImg.setImageBitmap(null);
                    	  }
                      }else{
                    	  showToast(getResources().getString(R.string.img_send_type_require), mContext);
                      }
                	}catch (Exception e) {
                		e.printStackTrace();
                		showToast(getResources().getString(R.string.sign_in_img_load_fail), mContext);
                	} finally {
                		// Runs after the inner close as well; a second close error is only
                		// printed.
                		if (fileInput!=null) {
                			try {
                				fileInput.close();
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                		}
                	}  
             }
    }
    
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // Raw width of image
        int width = options.outWidth;
        int inSampleSize = 1;
        // The width ratio is rounded, e.g. 2000/480 = 4.17 gives 4 and 700/480 = 1.46 gives 1;
        // widths at or below reqWidth give 1.
        if (width > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        return inSampleSize;
    }
    
    private boolean dataUpload() {
		boolean rs = false;
		try {
			// Compresses bm to bytes and uploads them as "a.jpg" with the user's company and user
			// name; any exception just returns false.
			byte[] imgbytes=com.talrolia.ezgc.utils.ImageUtil.bitmap2Bytes2(bm);
			if (imgbytes!=null) {
				picUrl=MediaPlayUtil.fileUpload(imgbytes, "a.jpg", mEngine.getUser().getCompanyModile(), mEngine.getUser().getUserName());
				if (picUrl!=null) {
					Log.i(TAG,picUrl);       
					rs=true;           
				}   
			}
		}catch (Exception e) {
			Log.e(TAG, "upload image file is failure!", e);
		}
		return rs;
	}
    
    private void startImgUpload() {
		// Like startDataSubmit, ignores taps while an upload is still running.
		if(!isRunning(mImgUploadTask)) {
			mImgUploadTask = new ImgUploadTask();
			mImgUploadTask.execute();
		}
	}
    
    private class ImgUploadTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Cleared in onCancelled so a cancelled upload does not chain into the sign-in.
		 */
		private boolean mNotInterrupt = true;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading, mContext, this, true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return dataUpload();
		}

		@Override
		protected void onPostExecute(Boolean rs) {
			closeProgressDialog();
			// Only a successful, uncancelled upload goes on to the sign-in; otherwise the user
			// gets a failure toast and can submit again.
			if (rs&&mNotInterrupt) {       
				startDataSubmit();       
			}else {
				Toast.makeText(mContext, R.string.sign_in_img_load_fail,Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mNotInterrupt = false;
		}
	}
    
    // 捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels a running sign-in, reports RESULT_OK, frees the photo and finishes, then
		// still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelTask();
			setResult(RESULT_OK);
			if (bm!=null&&!bm.isRecycled()) {
				bm.recycle();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Appends all recognized text to what is already typed, then cuts to the limit. For
		// example, 130 existing plus 20 recognized gives 150, trimmed to 140. setText fires the
		// watcher, so the counter shows 0, and the cursor moves to the end.
		StringBuilder builder = new StringBuilder();
		builder.append(signInNotesEdt.getText().toString());
		for (RecognizerResult recognizerResult : results) {
			
			builder.append(recognizerResult.text);			
    	}
		
		String edtStr = builder.toString();
		if (edtStr.length() > MAX_NOTES_ENTER_NUMBER) {			
			edtStr = edtStr.substring(0, MAX_NOTES_ENTER_NUMBER);			
		}
		
		signInNotesEdt.setText(edtStr);
		signInNotesEdt.setSelection(edtStr.length());
	}

	@Override
	public void onEnd(SpeechError error) {
	}
}
