/*
 * Hosts a registration web page in a WebView with JavaScript turned on. onCreate builds the view
 * and loads the page, and onResume reapplies the theme to the header. The WebViewClient and
 * WebChromeClient keep page navigation and JavaScript alerts inside this activity. The back key
 * steps through the WebView history first and falls through to the default handling only when no
 * earlier page is left.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public class RegisterActivity extends BaseActivity {
	
	private Button mBackBtn;
	private WebView mHtmlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports the page name to Mofang on each resume, then themes the header; a setUIType()
	    // value other than 0, 1 or 2 leaves the header background unchanged.
	    Mofang.onResume(this, "手机注册页面");
	    setUI(this);
	    RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.register_common_head);
	    switch (setUIType()) {
        case 0:
            topLayout.setBackgroundResource(R.drawable.top);
            break;
        case 1:
            topLayout.setBackgroundResource(R.drawable.top_white);
            break;
        case 2:
            topLayout.setBackgroundResource(R.drawable.top_blue);
            break;
	    }
	}

	
	private void initView() {
		setContentView(R.layout.register_layout);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		mHtmlView = (WebView) findViewById(R.id.register_html);
		mHtmlView.setWebViewClient(mWebViewClient);
		mHtmlView.setWebChromeClient(mWebChromeClient);
	}

	private void initData() {
		WebSettings mWebSettings = mHtmlView.getSettings(); 
		// JavaScript is enabled before loadUrl so the first page already runs its scripts,
		// including the alerts handled by mWebChromeClient.
		mWebSettings.setJavaScriptEnabled(true); 
		String url = Constants.server("http://login.portal.example:7018/service/phone/reg.html");
		mHtmlView.loadUrl(url);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v==mBackBtn) {
				finish();
			}
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient(){  

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // tel: links are not loaded inside the page, they open the dialer
            if ("".equals(url) || !"tel".equals(url.substring(0, 3))) {
                view.loadUrl(url);
                return true;
            }
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;

        }  
    };
    
    private WebChromeClient mWebChromeClient = new WebChromeClient(){
         @Override
         public boolean onJsAlert(WebView view, String url, String message, 
                 final JsResult result) {
             
             // The dialog is not cancelable, so result.confirm() is reached only through OK, and
             // the page's script stays blocked on the alert until then.
             AlertDialog.Builder builder = new AlertDialog.Builder(
                     RegisterActivity.this);
             
             builder.setMessage(message);
             
             builder.setPositiveButton(android.R.string.ok, 
                 new DialogInterface.OnClickListener() {
             
                     @Override
                     public void onClick(DialogInterface dialog, int which) 
                     {
                         result.confirm();
                     }
             });
             
             builder.setCancelable(false);    
             builder.create();
             builder.show();
             
             return true;
         }
    };
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		// Returning true after the WebView goes back consumes the key so the activity stays open;
		// any other key, or back with no history, goes to the default handler.
		if((keyCode == KeyEvent.KEYCODE_BACK) && mHtmlView.canGoBack()) {
			mHtmlView.goBack();
			isFinish = true;
		}
		return isFinish || super.onKeyDown(keyCode, event);
	}

}
