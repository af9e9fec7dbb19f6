/*
 * Shows one notice on a simple screen. On creation it loads the notice layout, sets the title,
 * hides the back and down buttons, and fills the content view with the "content" string extra from
 * the launching intent. Mofang records an event when the view is set up, and onResume/onPause mark
 * the time the screen is visible.
 */
package cn.jpush.android.example;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;

public class ShowNoticeActivity extends BaseActivity {
	
	
	private Button mBackButton;
	private ImageButton mDownButton;
	private TextView mTitle;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	
	
	private void initView() {		
		setContentView(R.layout.show_notice);
		Mofang.onEvent(this, "messages(1)");  //收集消息中心信息
		mTitle = (TextView) findViewById(R.id.listType);
		mTitle.setText(R.string.jpush_notice);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mBackButton.setVisibility(View.GONE);
		mDownButton = (ImageButton) findViewById(R.id.down_img_btn);
		mDownButton.setVisibility(View.GONE);
		mContent = (TextView) findViewById(R.id.content_view);
		
		// If the launching intent carries no "content" extra, getStringExtra returns null.
		String content = getIntent().getStringExtra("content");
		mContent.setText(content);
				
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "\u6d88\u606f\u4e2d\u5fc3(1-11)");//消息中心页面
	}
}
