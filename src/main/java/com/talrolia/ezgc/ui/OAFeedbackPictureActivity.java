/*
 * Shows one picture full screen, either a local image picked for a new feedback entry or a stored
 * one being viewed, and reports back which picture to keep. onCreate reads the "url" and "type"
 * extras before initView and initData run. ADD_FEEDBACK decodes the content URI and shows the
 * delete button, while SEE_FEEDBACK loads from a photo URL and hides it. Back returns the original
 * url and delete returns an empty one, both with result code ACTIVITY_IMAGE_SEE.
 */
package com.talrolia.ezgc.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.utils.ImageUtil;

import java.io.FileInputStream;

public class OAFeedbackPictureActivity extends BaseActivity {
	public static int ADD_FEEDBACK = 0;
	public static int SEE_FEEDBACK = 1;
	private Context mContext;
	private ImageButton mImgBtn;
	private TextView mTitle;
	private Button mBackBtn;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private LinearLayout mDelBtn;
	private ImageView mImgView;
	private Bitmap bm;
	private int ACTIVITY_IMAGE_SEE = 2;
	private String originalUri;
	private int mType;
	
	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		originalUri = getIntent().getStringExtra("url");
		// A missing extra gives 0, which equals ADD_FEEDBACK.
		mType = this.getIntent().getIntExtra("type",0);
		initView();
		initData();
	}
	
	private void initView(){
		setContentView(R.layout.reimbursement_picture_look);
		mContext = this;
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mImgBtn = (ImageButton) findViewById(R.id.add_img_btn);
		mImgBtn.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.chat_name);
		// Only one picture is shown, so the counter is fixed and the arrows are hidden.
		mTitle.setText("1/1");
		mLeftBtn = (ImageView) findViewById(R.id.reimbursement_picture_look_left);
		mRightBtn = (ImageView) findViewById(R.id.reimbursement_picture_look_right);
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);
		mImgView = (ImageView) findViewById(R.id.reimbursement_picture_look);
		mDelBtn = (LinearLayout) findViewById(R.id.reimbursement_picture_look_del_btn);
		
		mBackBtn.setOnClickListener(click);
		mDelBtn.setOnClickListener(click);
		
	}
	
	private void initData(){
		if(mType == ADD_FEEDBACK){
			mDelBtn.setVisibility(View.VISIBLE);
			try {
				ContentResolver cr = getContentResolver();
				FileInputStream fis = (FileInputStream) cr.openInputStream(Uri.parse(originalUri.toString()));
				BitmapFactory.Options opts = new BitmapFactory.Options();
	            // The first pass decodes only the bounds and consumes the stream, so the URI is
	            // opened again for the real decode. An inSampleSize of 4 divides each side by 4,
	            // so a 4000x3000 image becomes 1000x750.
	            opts.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(fis, null, opts);
	            opts.inSampleSize = 4;
	            opts.inJustDecodeBounds = false;
	            fis.close();
	            fis = (FileInputStream) cr.openInputStream(Uri.parse(originalUri.toString())); 
	            bm = BitmapFactory.decodeStream(fis, null, opts);
	            fis.close();
	            Message message = new Message(mEngine.getCurrentUserTrueName(), "test", Message.MSG_TYPE_PHOTO_AND_TEXT_SEND);
	    		message.setImgToSend(bm);
	    		message.setImgSended(false);
	    		mImgView.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mType == SEE_FEEDBACK){
			mDelBtn.setVisibility(View.GONE);
			try {
				bm = ImageUtil.loadSmallBitmap(ImageUtil.getPhotoURL(originalUri));
				mImgView.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mBackBtn){
				Intent i = new Intent();
				i.putExtra("url", originalUri);
				setResult(ACTIVITY_IMAGE_SEE, i);
				finish();
			}else if(v == mDelBtn){
				Intent i = new Intent();
				// Delete returns an empty url in place of the original, with the same result code
				// as back.
				i.putExtra("url", "");
				setResult(ACTIVITY_IMAGE_SEE, i);
				finish();
			}
		}
	};

}
