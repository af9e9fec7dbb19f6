/*
 * Renders one chat message row inside a RelativeLayout. updateView first picks the "my" or "other"
 * half from isSend/isReceive, then switches on the message type to fill in the text, picture or
 * sound widgets of that half. A picture comes from the ImageCache in memory, then from a .jpg
 * under the user's msg_pictures directory, and otherwise from a LoadImgListener download that
 * starts when the user taps it; the download callback caches the bitmap and writes it to disk on a
 * background thread. Sound rows measure clip length with MediaPlayer, and openFile starts
 * PlayMusicService while a background thread cycles a three-frame animation through handler. The
 * Context must be a BaseActivity, and listener is taken from a ChatActivity or a RecordActivity
 * depending on the constructor type.
 */
package com.talrolia.ezgc.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.image.ImageCache;
import com.talrolia.ezgc.listener.ShowCopyListener;
import com.talrolia.ezgc.service.PlayMusicService;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.RecordActivity;
import com.talrolia.ezgc.utils.AsyncImageLoader;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.talrolia.ezgc.model.Message.MSG_TYPE_GROUP_RECIEVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_GROUP_SEND;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_PHOTO_AND_TEXT_RECEIVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_PHOTO_AND_TEXT_SEND;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_RECIEVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SEND;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SMS_RECEIVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SMS_SEND;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SOUND_RECEIVE;
import static com.talrolia.ezgc.model.Message.MSG_TYPE_SOUND_SEND;
import static com.talrolia.ezgc.model.Message.STATUS_READY_TO_SEND;
import static com.talrolia.ezgc.model.Message.STATUS_SENDING;
import static com.talrolia.ezgc.model.Message.STATUS_SEND_FAILED;
import static com.talrolia.ezgc.model.Message.STATUS_SEND_SUCCESS;

public class ChatContentItemView extends RelativeLayout {
	/**
	 * Kind codes passed to showCopyDialog: IMAGE_TYPE goes with a picture URL and TEXT_TYPE with
	 * message text.
	 */
	public static final int IMAGE_TYPE = 34;
	public static final int TEXT_TYPE = 33;
	
	LinearLayout otherSoundLayout;
	LinearLayout mySoundLayout;
	private View mView;
	private TextView mOther_time_text;
	private TextView mOther_name_text;
	private TextView mOther_message_text;

	private TextView mCauseText;

	private RelativeLayout mOtherPicture;
	
	private ProgressBar mOtherPicProgress;
	private LinearLayout mOhterPicBgLayout;

	private TextView mMy_time_text;
	private TextView mMy_name_text;
	private TextView mMy_message_text;
	
	private RelativeLayout mMyPicture;
	private ProgressBar mMyPicProgress;
	private LinearLayout mMyPicBgLayout;

	TextView my_sound_length;
	TextView other_sound_length;
	private ImageView my_sound_img;
	private ImageView other_sound_img;
	
	
	
	private LinearLayout mOther_layout;
	private LinearLayout mMy_layout;
	private LinearLayout mResendLayout;
	Context mContext;
	private BaseActivity mActivity;
	/**
	 * Date prefix rebuilt by every updateView call: either the localized "today" string or the
	 * message's chat day, each followed by a space, and then put in front of the sent time.
	 */
	private String mData;
	private PlayMusicService mPlayMusicService;
	private ShowCopyListener listener;
	private ImageCache imgCache;
	/**
	 * Holds the download listener created by the latest updateView call on a picture row; each
	 * such call replaces it.
	 */
	private LoadImgListener loadImgListener;
	/**
	 * what-codes understood by handler: 16 expects an UpdateObjs in obj, and 32 expects a
	 * RelativeLayout in obj with a drawable resource id in arg1.
	 */
	public static final int MSG_UPDATE_PICTURE_WITH_BITMAP = 16;
	public static final int MSG_UPDATE_PICTURE_WITH_BITMAP_RESOURCEID = 32;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this view, so Runnables
	 * and messages posted from the animation thread or from loaders run there and can touch
	 * widgets.
	 */
	Handler handler = new Handler(){		
	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.what == MSG_UPDATE_PICTURE_WITH_BITMAP) {
	    		UpdateObjs obj = (UpdateObjs)msg.obj;
		        if (obj != null) {
		        	// Sets the bitmap as the background of the carried layout; a null obj is
		        	// ignored.
		        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
		        }
	    	} else if (msg.what == MSG_UPDATE_PICTURE_WITH_BITMAP_RESOURCEID) {
	    		RelativeLayout img = (RelativeLayout)msg.obj;
	    		if (img != null) {
	    			// arg1 carries the drawable resource id to apply as the layout background.
	    			img.setBackgroundResource(msg.arg1);
	    		}
	    	}
	    	
	    }
	};	
	
	/**
	 * The cast to BaseActivity throws ClassCastException for any other Context. type 2 takes
	 * listener from a ChatActivity and type 1 from a RecordActivity; any other value leaves
	 * listener unset, and every long-press and ImgPop handler below calls it.
	 */
	public ChatContentItemView(Context c,int type) {
		super(c);
		this.mContext=c;
		mActivity = (BaseActivity) mContext;
		if (type == 2) {
			listener = (ChatActivity)mContext;
		} 
		else if (type == 1) {
			listener = (RecordActivity) mContext;
		}
		initialize();
	}

	/*
	 * init view
	 */
	private void initialize() {
		// Picture lookups in updateView check this cache before disk and add to it after a disk
		// read or a download.
		imgCache = ImageCache.from(mContext);
		// Inflated with no parent, so the row gets its layout params from lp1 when addView
		// attaches it below.
		mView = LayoutInflater.from(mContext).inflate(R.layout.chat_content_item, null);
		mOther_layout = (LinearLayout) mView.findViewById(R.id.other_layout);
		mMy_layout = (LinearLayout) mView.findViewById(R.id.my_layout);
		
		mOther_time_text = (TextView) mView.findViewById(R.id.show_otherTime);
		mOther_name_text = (TextView) mView.findViewById(R.id.show_otherName);
		mOther_message_text = (TextView) mView.findViewById(R.id.otherMessage);
		
		mCauseText = (TextView)mView.findViewById(R.id.resend_layout_error_cause);
		
		mOtherPicture = (RelativeLayout)mView.findViewById(R.id.other_img_layout);
		mOtherPicProgress= (ProgressBar)mView.findViewById(R.id.other_img_load_progress);
		mOhterPicBgLayout= (LinearLayout)mView.findViewById(R.id.other_img_layout_bg);
		
		otherSoundLayout=(LinearLayout)mView.findViewById(R.id.otherSoundLayout);
		
		my_sound_length = (TextView)mView.findViewById(R.id.my_sound_length);
		other_sound_length = (TextView)mView.findViewById(R.id.other_sound_length);
		mResendLayout = (LinearLayout) mView.findViewById(R.id.resend_layout);
		// The resend bar starts hidden; updateView shows it only for a sent message that is not
		// successful.
		mResendLayout.setVisibility(GONE);
		
		my_sound_img= (ImageView)mView.findViewById(R.id.my_sound_img);
		other_sound_img= (ImageView)mView.findViewById(R.id.other_sound_img);
		// A long press hands the visible text to the copy dialog as TEXT_TYPE. Returning false
		// reports the long press as not consumed.
		mOther_message_text.setOnLongClickListener( new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Log.v("tag", "mOther_message_text");
					listener.showCopyDialog(mOther_message_text.getText().toString(),TEXT_TYPE);
				return false;
			}

		});
		
		mMy_time_text = (TextView) mView.findViewById(R.id.show_time);
		mMy_name_text = (TextView) mView.findViewById(R.id.show_name);
		mMy_message_text = (TextView) mView.findViewById(R.id.message);
		
		mMyPicture= (RelativeLayout)mView.findViewById(R.id.my_img_layout);
		mMyPicProgress= (ProgressBar)mView.findViewById(R.id.my_img_load_progress);
		mMyPicBgLayout= (LinearLayout)mView.findViewById(R.id.my_img_layout_bg);
		
		mySoundLayout=(LinearLayout)mView.findViewById(R.id.mySoundLayout);
		mMy_message_text.setOnLongClickListener( new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Log.v("tag", "mMy_message_text");	
				listener.showCopyDialog(mMy_message_text.getText().toString(),TEXT_TYPE);
				return false;
			}			
		});
		// The inflated row fills this view and is centered in it.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp1.addRule(CENTER_IN_PARENT);
		addView(mView, lp1);
	}
	
	/**
	 * Returns null for an empty path, for a file that does not exist, or for one whose canonical
	 * path is not under userDir/msg_pictures. Otherwise it reads the whole file into memory and
	 * decodes it with ImageUtil.bytes2Bitmap2. IO errors propagate, and both callers catch them
	 * and show the failed-picture drawable.
	 */
	private Bitmap loadPictureFromSDPath(String filePath) throws Exception {
		Bitmap bitmap = null;
		if (StringUtil.isEmpty(filePath)) {
			return bitmap;
		}
		
		File file = new File(filePath);
		File pictureDir = new File(DBUtils.getUserDir()+"/"+"msg_pictures");
		if (file.exists() && isInsideDirectory(pictureDir, file)) {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// read returns -1 at end of file, and at least 1 otherwise, because the buffer is
				// 4096 bytes long, so a > 0 test ends the loop exactly at end of file.
				while ((len = fis.read(buffer)) > 0) {
					baos.write(buffer, 0, len);
				}
			} finally {
				// The stream is closed even when a read throws; baos is memory-only.
				fis.close();
			}
			byte[] img_data = baos.toByteArray();
			bitmap = ImageUtil.bytes2Bitmap2(img_data);
		}
		
		return bitmap;
	}
	
	/*
	 * update view for every item
	 */
	public void updateView(final com.talrolia.ezgc.model.Message msgInfo,final int position) {
		final int type = msgInfo.getType();
		// send message
		if (msgInfo.isSend()) {
			mOther_layout.setVisibility(GONE);
			mMy_layout.setVisibility(VISIBLE);
			// A failed send shows the resend bar. The cause text is replaced only when the message
			// carries a non-empty cause; otherwise it keeps whatever it held before.
			if (!msgInfo.isSuccess()) {
				mResendLayout.setVisibility(VISIBLE);
				
				if (msgInfo.getSmsErrorCause() != null && msgInfo.getSmsErrorCause().length() > 0) {
					mCauseText.setText(msgInfo.getSmsErrorCause());
				}
				mResendLayout.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						// Disabling the bar on the first tap keeps further taps from sending more
						// broadcasts for the same row.
						mResendLayout.setEnabled(false);
						Intent intent = new Intent();
						// Receivers of this action get the row position as the "index" extra,
						// which is how they find the message to send again.
						intent.setAction("com.talrolia.silktalk.RESEND_MSG");
						intent.putExtra("index", position);
						mContext.sendBroadcast(intent);
					}
				});
			} else {
				mResendLayout.setVisibility(GONE);
			}
		}
		// received message
		if (msgInfo.isReceive()) {
			mOther_layout.setVisibility(VISIBLE);
			mMy_layout.setVisibility(GONE);
		}

		// If the chat day equals DateUtil.getDate(), mData becomes "<today string> "; otherwise it
		// becomes "<chatday> ". In both cases the sent time is appended to it below.
		if (msgInfo.getChatday().equals(DateUtil.getDate())) {
			mData = getResources().getString(R.string.conversation_today)+" ";
		} else {
			mData = msgInfo.getChatday() + " ";
		}
		Log.v("tag", "type:"+type);
		// Unknown types fall to default and only get the layout visibility and mData set above.
		switch (type) {
		case MSG_TYPE_RECIEVE:
			mOther_message_text.setVisibility(View.VISIBLE);
			mOhterPicBgLayout.setVisibility(View.GONE);
			otherSoundLayout.setVisibility(View.GONE);

			mOther_time_text.setText(mData + msgInfo.getSenttime());
			mOther_name_text.setText(msgInfo.getFrom());
			// dealNull turns a null content into "" for received rows; the send cases below pass
			// the content through as it is.
			mOther_message_text.setText(StringUtil.dealNull(msgInfo.getContent(), ""));

			break;
		case MSG_TYPE_GROUP_RECIEVE:
			mOther_message_text.setVisibility(View.VISIBLE);
			mOhterPicBgLayout.setVisibility(View.GONE);
			otherSoundLayout.setVisibility(View.GONE);
			mOther_time_text.setText(mData + msgInfo.getSenttime());
			mOther_name_text.setText(msgInfo.getFrom());
			mOther_message_text.setText(StringUtil.dealNull(msgInfo.getContent(), ""));
			break;
		case MSG_TYPE_SMS_RECEIVE:
			mOther_message_text.setVisibility(View.VISIBLE);
			mOhterPicBgLayout.setVisibility(View.GONE);
			otherSoundLayout.setVisibility(View.GONE);
			mOther_time_text.setText(mData + msgInfo.getSenttime());
			mOther_name_text.setText(msgInfo.getFrom());
			// A received SMS gets an "(SMS)" prefix, while a sent SMS at the send case below gets
			// the same tag as a suffix.
			mOther_message_text.setText("(SMS)" + StringUtil.dealNull(msgInfo.getContent(), ""));
			break;	
		case MSG_TYPE_SEND:
			mMy_message_text.setVisibility(View.VISIBLE);
			mMyPicBgLayout.setVisibility(View.GONE);
			mySoundLayout.setVisibility(View.GONE);
			mMy_time_text.setText(mData + msgInfo.getSenttime());
			mMy_name_text.setText(msgInfo.getFrom());
			mMy_message_text.setText(msgInfo.getContent());
			break;
		case MSG_TYPE_GROUP_SEND:
			
			mMy_message_text.setVisibility(View.VISIBLE);
			mMyPicBgLayout.setVisibility(View.GONE);
			mySoundLayout.setVisibility(View.GONE);
			mMy_time_text.setText(mData + msgInfo.getSenttime());
			mMy_name_text.setText(msgInfo.getFrom());
			mMy_message_text.setText(msgInfo.getContent());
			break;
		case MSG_TYPE_SMS_SEND:
			mMy_message_text.setVisibility(View.VISIBLE);
			mMyPicBgLayout.setVisibility(View.GONE);
			mySoundLayout.setVisibility(View.GONE);
			mMy_time_text.setText(mData + msgInfo.getSenttime());
			mMy_name_text.setText(msgInfo.getFrom());
			mMy_message_text.setText(msgInfo.getContent()+"(SMS)");
			break;	
		case MSG_TYPE_PHOTO_AND_TEXT_SEND:
		{
			mMy_message_text.setVisibility(View.GONE);
			mMyPicBgLayout.setVisibility(View.VISIBLE);
			mySoundLayout.setVisibility(View.GONE);
			mMy_time_text.setText(mData + msgInfo.getSenttime());
			mMy_name_text.setText(msgInfo.getFrom());
			
			// The progress bar shows the upload percent only while the message asks for it;
			// otherwise it is reset to 0 and hidden.
			final int percent = msgInfo.getImgUploadPercent();
			boolean needShowPercent = msgInfo.isNeedShowImgUploadPercent();
			if (needShowPercent) {
				mMyPicProgress.setProgress(percent);
				mMyPicProgress.setVisibility(VISIBLE);
			} else {
				mMyPicProgress.setProgress(0);
				mMyPicProgress.setVisibility(View.GONE);
			}

			final Bitmap bitmap = msgInfo.getImgToSend();
			// Stored in a field, so the long-press listener reads copyImageUrl when the press
			// happens and gets the value from the most recent updateView call on this view.
			copyImageUrl = msgInfo.getPictureURL();
			mMyPicture.setOnLongClickListener( new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					Log.v("tag", "mMyPicture");
					listener.showCopyDialog(copyImageUrl, IMAGE_TYPE);
					return false;
				}			
			});

			// A bitmap still held by the message is shown directly. The failed-picture drawable
			// replaces it only when the send finished and did not succeed; both other states show
			// the bitmap and open ImgPop on tap.
			if (bitmap != null) { // use the bitmap being sent
				if (msgInfo.isImgSended()) {
					if (msgInfo.isImgSendSuccess()) {
						UpdateObjs obj = new UpdateObjs(mMyPicture, msgInfo.getImgToSend());
				        if (obj != null) {
				        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
				        	obj.img.setOnClickListener(new ImgPop(listener,copyImageUrl));
				        }
					} else {
						mMyPicture.setBackgroundResource(R.drawable.default_picture_failed);
					}
				} else {
					UpdateObjs obj = new UpdateObjs(mMyPicture, msgInfo.getImgToSend());
			        if (obj != null) {
			        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
			        	obj.img.setOnClickListener(new ImgPop(listener,copyImageUrl));
			        }
				}
			} else {			
				// No in-memory bitmap: lookup order is ImageCache, then the .jpg file on disk,
				// then a download on tap.
				final String url = msgInfo.getPictureURL();
				if (imgCache.containsKey(url)) {
					Bitmap cacheBitmap = imgCache.get(url);
					if (cacheBitmap != null) {
						UpdateObjs obj = new UpdateObjs(mMyPicture, cacheBitmap);
				        if (obj != null) {
				        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
				        	obj.img.setOnClickListener(new ImgPop(listener,url));
				        }
						// A cache hit with a non-null bitmap leaves the whole switch here,
						// skipping the disk lookup and the loader.
						break;
					}
				}
				// The file name is the text after "file=", trimmed. For example, "...?file=abc "
				// gives "abc". If "file=" is absent, indexOf is -1 and the substring starts at
				// index 4.
				final int fileNameIndex = url.indexOf("file=");
				final String fileName = url.substring(fileNameIndex+"file=".length()).trim();
				// This is the same <name>.jpg path that writePictureToSD uses, so a downloaded
				// picture is found on disk by later calls.
				final String filePath = DBUtils.getUserDir()+"/"+"msg_pictures" + "/" + fileName + ".jpg";
				File file = new File(filePath);
				if ( file.exists() ) {					
					try {
						// loadPictureFromSDPath checks again that the canonical path stays inside
						// msg_pictures; a null result shows the failed-picture drawable.
						Bitmap tempBitmap = loadPictureFromSDPath(filePath);
						if (tempBitmap != null) {
							UpdateObjs obj = new UpdateObjs(mMyPicture, tempBitmap);
					        if (obj != null) {
					        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
					        	obj.img.setOnClickListener(new ImgPop(listener,url));
					        }
							imgCache.put(url, tempBitmap);
						} else {
							mMyPicture.setBackgroundResource(R.drawable.default_picture_failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mMyPicture.setBackgroundResource(R.drawable.default_picture_failed);
					}						
				} else {
					// Loader callbacks: onStart shows the bar at 0 and onProgress moves it. Both
					// end callbacks hide the bar, reset it to 0 and clear the loader's callback. A
					// null bitmap or a failure shows the failed drawable and removes the click and
					// long-click handlers.
					AsyncImageLoader.ImageLoaderCallback callBack = new AsyncImageLoader.ImageLoaderCallback(){
						@Override
						public void onProgress(int percent) {
							mMyPicProgress.setProgress(percent);
						}
						@Override
						public void onImageLoadingEnded(final Bitmap bitmap) {
							mMyPicProgress.setProgress(100);
							mMyPicProgress.setVisibility(GONE);
							mMyPicProgress.setProgress(0);
							if (bitmap == null) {
								mMyPicture.setBackgroundResource(R.drawable.default_picture_failed);
								mMyPicture.setOnClickListener(null);
								mMyPicture.setOnLongClickListener(null);
							} else {
								imgCache.put(url, bitmap);
								mMyPicture.setBackgroundDrawable(new BitmapDrawable(bitmap));
								mMyPicture.setOnClickListener(new ImgPop(listener,url));
								
								// The disk write runs on its own thread so encoding and file IO
								// stay out of the callback; errors are only printed.
								new Thread(){
									public void run() {
										try {
											writePictureToSD(bitmap, fileName);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
							}
							
							// AsyncImageLoader.getInstance() holds one callback at a time, and
							// clearing it stops the loader from reporting to this row after the
							// load ends.
							AsyncImageLoader.getInstance().setCallBack(null);
							
							mMyPicProgress.setProgress(100);
							mMyPicProgress.setVisibility(GONE);
							mMyPicProgress.setProgress(0);
						}
						@Override
						public void onImageLoadFailed() {
							mMyPicture.setBackgroundResource(R.drawable.default_picture_failed);
							mMyPicture.setOnClickListener(null);
							mMyPicture.setOnLongClickListener(null);
							
							AsyncImageLoader.getInstance().setCallBack(null);
							
							mMyPicProgress.setProgress(100);
							mMyPicProgress.setVisibility(GONE);
							mMyPicProgress.setProgress(0);
						}
						@Override
						public void onStart() {
							mMyPicProgress.setProgress(0);
							mMyPicProgress.setVisibility(VISIBLE);
						}
					};
					// Nothing downloads yet: the loader starts only when the picture is tapped.
					// LoadImgListener gets handler, whose codes 16 and 32 set the picture
					// background.
					loadImgListener = new LoadImgListener(mContext,mMyPicture,msgInfo, callBack, handler);
					mMyPicture.setOnClickListener(loadImgListener);
				}
			}
			
			break;
		}
		case MSG_TYPE_PHOTO_AND_TEXT_RECEIVE:
		{
			mOther_time_text.setText(mData + msgInfo.getSenttime());
			mOther_name_text.setText(msgInfo.getFrom());
			
			// The default picture is set first, so it stays shown until a cached, disk or
			// downloaded bitmap replaces it.
			mOtherPicture.setBackgroundResource(R.drawable.default_picture);
			final String content = msgInfo.getContent();
			if (StringUtil.isNotEmpty(content)) {
				// Content that contains "<img " is treated as a picture; other non-empty content
				// is shown as plain text with the picture layout hidden. Empty or null content
				// only sets time, name and the default background.
				if (content.indexOf("<img ") >= 0) {
					mOther_message_text.setVisibility(View.GONE);
					mOhterPicBgLayout.setVisibility(View.VISIBLE);
					otherSoundLayout.setVisibility(View.GONE);
					// The long press offers the picture URL as IMAGE_TYPE, captured as a final
					// local rather than through copyImageUrl.
					final String url = msgInfo.getPictureURL();
					mOtherPicture.setOnLongClickListener( new OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							Log.v("tag", "mOtherPicture");
							listener.showCopyDialog(url, IMAGE_TYPE);
							return false;
						}			
					});
					if (imgCache.containsKey(url)) {
						Bitmap cacheBitmap = imgCache.get(url);
						if (cacheBitmap != null) {
							UpdateObjs obj = new UpdateObjs(mOtherPicture, cacheBitmap);
					        if (obj != null) {
					        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
					        	obj.img.setOnClickListener(new ImgPop(listener,url));
					        }
							// A cache hit leaves the switch here, like the send case.
							break;
						}
					}
					// Same file-name rule as the send side: the text after "file=", saved as
					// msg_pictures/<name>.jpg.
					final int fileNameIndex = url.indexOf("file=");
					final String fileName = url.substring(fileNameIndex+"file=".length()).trim();
					final String filePath = DBUtils.getUserDir()+"/"+"msg_pictures" + "/" + fileName + ".jpg";
					File file = new File(filePath);
					if ( file.exists() ) {					
						try {
							Bitmap tempBitmap = loadPictureFromSDPath(filePath);
							if (tempBitmap != null) {
								UpdateObjs obj = new UpdateObjs(mOtherPicture, tempBitmap);
						        if (obj != null) {
						        	obj.img.setBackgroundDrawable(new BitmapDrawable(obj.bitmap));
						        	obj.img.setOnClickListener(new ImgPop(listener,url));
						        }
								imgCache.put(url, tempBitmap);
							} else {
								mOtherPicture.setBackgroundResource(R.drawable.default_picture_failed);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mOtherPicture.setBackgroundResource(R.drawable.default_picture_failed);
						}			
					} else {
						// Same callback steps as the send side, but they drive mOtherPicProgress
						// and mOtherPicture.
						AsyncImageLoader.ImageLoaderCallback callBack = new AsyncImageLoader.ImageLoaderCallback(){
							@Override
							public void onProgress(int percent) {
								mOtherPicProgress.setProgress(percent);
							}
							@Override
							public void onImageLoadingEnded(final Bitmap bitmap) {
								
								if (bitmap == null) {
									mOtherPicture.setBackgroundResource(R.drawable.default_picture_failed);
									mOtherPicture.setOnClickListener(null);
									mOtherPicture.setOnLongClickListener(null);
								} else {
									imgCache.put(url, bitmap);
									mOtherPicture.setBackgroundDrawable(new BitmapDrawable(bitmap));
									mOtherPicture.setOnClickListener(new ImgPop(listener,url));
									
									new Thread(){
										public void run() {
											try {
												writePictureToSD(bitmap, fileName);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
								
								
								// Clears the shared loader callback before the progress bar is
								// hidden and reset.
								AsyncImageLoader.getInstance().setCallBack(null);
								
								mOtherPicProgress.setProgress(100);
								mOtherPicProgress.setVisibility(GONE);
								mOtherPicProgress.setProgress(0);
							}
							@Override
							public void onImageLoadFailed() {
								mOtherPicture.setBackgroundResource(R.drawable.default_picture_failed);
								mOtherPicture.setOnClickListener(null);
								mOtherPicture.setOnLongClickListener(null);
								
								AsyncImageLoader.getInstance().setCallBack(null);
								
								mOtherPicProgress.setProgress(100);
								mOtherPicProgress.setVisibility(GONE);
								mOtherPicProgress.setProgress(0);
							}
							@Override
							public void onStart() {
								mOtherPicProgress.setProgress(0);
								mOtherPicProgress.setVisibility(VISIBLE);
							}
						};
						// Replaces the listener created by any earlier call; the download waits
						// for a tap on the picture.
						loadImgListener = new LoadImgListener(mContext,mOtherPicture,msgInfo, callBack, handler);
						mOtherPicture.setOnClickListener(loadImgListener);
					}
				} else {
					mOther_message_text.setVisibility(View.VISIBLE);
					mOther_message_text.setText(content);
					mOtherPicture.setVisibility(GONE);
					otherSoundLayout.setVisibility(View.GONE);
				}
			}

			break;
		}
		case MSG_TYPE_SOUND_SEND:
		{
			mMy_message_text.setVisibility(View.GONE);
			mMyPicBgLayout.setVisibility(View.GONE);
			mySoundLayout.setVisibility(View.VISIBLE);
			my_sound_length.setText("");
			
			// A local file on the message means this device recorded the clip. Once it is sent,
			// its length is shown and tapping plays it; before that, the label shows the send
			// status instead.
			File localSoundFile = msgInfo.getSoundToSend();
			if (localSoundFile != null) {
				if (msgInfo.isSoundSended()) {
					int soundLength = getSoundLength(localSoundFile);
					// A length of 0, which getSoundLength also returns when prepare fails, is
					// shown as 1.
					if(soundLength == 0){
						soundLength = 1;
					}
					String soundLengthFormat = mContext.getString(R.string.sound_length);
					// The string resource holds a {sound_length} placeholder that is replaced with
					// the number of seconds; for example, 4 gives the template with "4".
					soundLengthFormat = soundLengthFormat.replace("{sound_length}", String.valueOf(soundLength));
					my_sound_length.setText(soundLengthFormat);
					mySoundLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The file is fetched again from the message at click time rather than
							// captured from localSoundFile.
							File file = msgInfo.getSoundToSend();
							openFile(file,type);
						}
					});
				} else {
					// A status outside these four constants leaves the label empty, as set above.
					switch(msgInfo.getMsgStatus()) {
					case STATUS_READY_TO_SEND:
						String readyToSendFormat = mContext.getString(R.string.sound_ready_to_send);
						// {percent} in the template is replaced with the message's convert status
						// value.
						readyToSendFormat = readyToSendFormat.replace("{percent}", String.valueOf(msgInfo.getConvertStatus()));
						my_sound_length.setText(readyToSendFormat);
						break;
					case STATUS_SENDING:
						my_sound_length.setText(R.string.sound_sending);
						break;
					case STATUS_SEND_SUCCESS:
						my_sound_length.setText(R.string.sound_send_success);
						break;
					case STATUS_SEND_FAILED:
						my_sound_length.setText(R.string.sound_send_failed);
						break;
					}
				}
			} else {
				// Without a local file, the clip is looked up as msg_sounds/<name>.amr, where the
				// name is the text after "file=" in the sound URL. The directory is created if it
				// is missing.
				final String url = msgInfo.getSoundURL();
				int index = url.indexOf("file=");
				String soundFileName = url.substring(index+"file=".length()).trim();
				String soudFileDir = DBUtils.getUserDir()+"/"+"msg_sounds";
	
				File path = new File(soudFileDir);
	    		if (!path.exists()) {
	    			path.mkdirs();
	    		}
	    		
	    		final File file = new File(soudFileDir, soundFileName+".amr");
				if(file.exists()){
					int soundLength = getSoundLength(file);
					if(soundLength == 0){
						soundLength = 1;
					}
					String soundLengthFormat = mContext.getString(R.string.sound_length);
					soundLengthFormat = soundLengthFormat.replace("{sound_length}", String.valueOf(soundLength));
					my_sound_length.setText(soundLengthFormat);
					mySoundLayout.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							openFile(file,type);
						}
						
					});
				}else{
					// load sound
					LoadSoundListener loadSoundListener = new LoadSoundListener(this,msgInfo);
					mySoundLayout.setOnClickListener(loadSoundListener);
					my_sound_length.setText("");
				}
			}
			
			
			mMy_time_text.setText(mData + msgInfo.getSenttime());
			mMy_name_text.setText(msgInfo.getFrom());
			break;
		}
		case MSG_TYPE_SOUND_RECEIVE: 
		{
			mOther_message_text.setVisibility(View.GONE);
			mOhterPicBgLayout.setVisibility(View.GONE);
			otherSoundLayout.setVisibility(View.VISIBLE);
			// Same file-name and directory rule as the sent case without a local file.
			final String url = msgInfo.getSoundURL();
			int index = url.indexOf("file=");
			String soundFileName = url.substring(index+"file=".length()).trim();
			String soudFileDir = DBUtils.getUserDir()+"/"+"msg_sounds";

			File path = new File(soudFileDir);
    		if (!path.exists()) {
    			path.mkdirs();
    		}
    		
    		final File file = new File(soudFileDir, soundFileName+".amr");
			if(file.exists()){
				// Unlike the send side, this case shows a length of 0 as 0.
				int soundLength = getSoundLength(file);
				String soundLengthFormat = mContext.getString(R.string.sound_length);
				soundLengthFormat = soundLengthFormat.replace("{sound_length}", String.valueOf(soundLength));
				other_sound_length.setText(soundLengthFormat);
				otherSoundLayout.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						openFile(file,type);
					}
					
				});
			}else{
				// load sound
				LoadSoundListener loadSoundListener = new LoadSoundListener(this,msgInfo);
				otherSoundLayout.setOnClickListener(loadSoundListener);
				other_sound_length.setText("");
			}
			
			mOther_time_text.setText(mData + msgInfo.getSenttime());
			mOther_name_text.setText(msgInfo.getFrom());
			break;
		}
		default:
			break;
		}
	}
	
	private void writePictureToSD(Bitmap bitmap,String fileName) throws Exception{
		File path = new File(DBUtils.getUserDir()+"/"+"msg_pictures"+"/");
		if (!path.exists()) {
			path.mkdirs();
		}
		File pictureFile = new File(path, fileName + ".jpg");
		if (!isInsideDirectory(path, pictureFile)) {
			return;
		}
		Uri originalUri = Uri.fromFile(pictureFile);
		ContentResolver resolver = mContext.getContentResolver();
		FileOutputStream fos = (FileOutputStream) resolver
				.openOutputStream(Uri.parse(originalUri.toString()));
		
		byte[] data = ImageUtil.bitmap2Bytes(bitmap);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Canonical paths resolve "." and "..", so a name like "../x" resolves outside base. Requiring
	 * base plus a separator as the prefix rejects the directory itself and sibling names: with
	 * base /u/msg_pictures, /u/msg_pictures2/a.jpg fails and /u/msg_pictures/a.jpg passes. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns the downsampling factor for BitmapFactory from the width alone. For example, width
	 * 1000 and reqWidth 300 give round(3.33) = 3, while a width at or below reqWidth gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // 源图片的宽度
        int width = options.outWidth;
        int inSampleSize = 1;
        if (width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
        	int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = widthRatio;
        }
        return inSampleSize;
    }
	
	
	/**
	 * <p>
	 * Description:点击录音按钮播放录音
	 * </p>
	 * */
	private volatile boolean isPlaying = false;
	/**
	 * Works as a toggle driven by isPlaying. While it is set, a tap calls pauseMusic and clears
	 * the flag, which also ends the animation loop. Otherwise the tap starts PlayMusicService with
	 * the absolute path in the "file" extra and runs the animation thread for the clip's length.
	 */
	void openFile(final File file,final int msgType) {
		mPlayMusicService=new PlayMusicService();
		if(isPlaying){
			mPlayMusicService.pauseMusic();
			isPlaying=false;
		}else{
			Intent intent = new Intent(mContext, PlayMusicService.class);
			Bundle b = new Bundle();
			b.putString("file", file.getAbsolutePath());
			intent.putExtras(b);
			mContext.startService(intent);
			isPlaying = true;
			final int length = getSoundLength(file);
			new Thread(){

				@Override
				public void run() {
					int recentSecondMS = 0;
					int index = 0;
					final int[] resources = new int[3];
					ImageView img;
					// Only MSG_TYPE_SOUND_SEND animates my_sound_img with the "my" frames; every
					// other type uses other_sound_img.
					if(msgType == MSG_TYPE_SOUND_SEND){
						resources[0] = R.drawable.my_sound_ani_1;
						resources[1] = R.drawable.my_sound_ani_2;
						resources[2] = R.drawable.my_sound_ani_3;
						img = my_sound_img;
						
					}else{
						resources[0] = R.drawable.other_sound_ani_1;
						resources[1] = R.drawable.other_sound_ani_2;
						resources[2] = R.drawable.other_sound_ani_3;
						img = other_sound_img;
					}
					final ImageView view = img;
					handler.post(new Runnable(){
						@Override
						public void run() {
							view.setImageResource(resources[0]);
						}	
					});
					// The loop ticks every 200 ms until length seconds pass or isPlaying is
					// cleared. For a 3-second clip that is 15 ticks, with frames 1, 2, 0, 1 and so
					// on.
					while(recentSecondMS < (length*1000) && isPlaying){
						try {
							Thread.sleep(200);
							recentSecondMS+=200;
							index++;
							final int resIndex = index%3;
							handler.post(new Runnable(){
								@Override
								public void run() {
									view.setImageResource(resources[resIndex]);
								}	
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Clearing the flag when the clip time runs out lets the next tap start
					// playback again. The last posted frame, resources[2], is the one left
					// showing.
					isPlaying = false;
					handler.post(new Runnable(){

						@Override
						public void run() {
							view.setImageResource(resources[2]);
						}
						
					});
				}
				
			}.start();
		}
	}
	
	/**
	 * Returns whole seconds rounded up from the MediaPlayer duration: 2500 ms gives 2 + 1 = 3, and
	 * 3000 ms gives 3. It returns 0 when setDataSource or prepare throws, and the player is
	 * released either way.
	 */
	int getSoundLength(File file){
		int soundLength = 0;
		MediaPlayer mp = new MediaPlayer();
		Uri uri = Uri.fromFile(file);
		try {
			mp.reset();
			mp.setDataSource(mContext, uri);
			mp.prepare();
			int length = mp.getDuration();
			soundLength = mp.getDuration()/1000;
			if(length%1000 != 0){
				soundLength+=1;
			}
			
			Log.d("SoundLength = ",soundLength+"");
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}
		return soundLength;
	}

	/**
	 * Written by the sent-picture case of updateView and read by that case's long-press listener.
	 */
	private String copyImageUrl;

}
