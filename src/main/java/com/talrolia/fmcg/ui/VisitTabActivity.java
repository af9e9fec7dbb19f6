/*
 * Hosts a two-tab visit screen, with a download tab and a list tab, and overlays a draggable
 * floating badge showing upload state. On create it registers for two broadcasts and starts a
 * background task that fetches server time. When the task finishes, per-user preferences decide
 * which tab comes first, and the tabs are built. The badge is removed and rebuilt from three
 * database flags (need upload, uploading, failed) on resume, on focus gain and on some broadcasts,
 * and it is removed on pause and on focus loss. The fields wm, wmParams and mFolatView are the
 * shared state these paths check before adding or removing the overlay.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.util.FmcgDBUtils;

public class VisitTabActivity extends TabActivity {
    /**
     * Intent extra key under which the download tab receives whether records are waiting to be
     * uploaded.
     */
    public final static String ISNEEDUPLOAD = "isNeedUpload"  ;
    private TabHost tab;
    private  String TAG_DOWNLOAD = "download";
    private  String TAG_LIST = "list";
    private Context mContext ;
    private boolean isNeedUpload;
    private boolean isShowList;
    private FmcgDBUtils mFmcgDBUtils ;
    private WindowManager wm;
    private LayoutParams wmParams;
    private TextView mFolatView;
    /**
     * Upload state flags read from the database; popUploadView uses them to choose the badge
     * background and text.
     */
    private boolean isUploadFail;
    private boolean isUploading;
    private View mProgressLayout;
    /**
     * Server time in milliseconds last stored for the current user and group, used to decide
     * whether a day has passed.
     */
    private long mLastSysTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this ;
        registerReceiver();
        setContentView(R.layout.fmcg_visit_tab);
        tab=this.getTabHost();
        mProgressLayout = findViewById(R.id.progress_layout);
        mFmcgDBUtils = new FmcgDBUtils(mContext);
        // Tabs are not built here; they are added only after the task finishes, so the progress
        // layout is visible until then.
        mtask = new GetSysTimeTask();
        mtask.execute();
        
    }
    
    private GetSysTimeTask mtask;
    private class GetSysTimeTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected void onPreExecute() {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // Stays 0 when offline, and 0 is never a full day past a stored time of zero or more,
            // so offline launches keep the previous tab order.
            Long mSysTime = 0l;
            if (HttpUtil.isNetWorkConnected(mContext)) {
                FmcgEngine engine = FmcgEngine.getInstance(mContext);
                mSysTime = engine.getSysTime();
            }
            return mSysTime;
        }

        @Override
        protected void onPostExecute(Long result) {
            SharedPreferences sp = getSharedPreferences("silktalk_file_data", 0);
            // Keys include user name and group number, so each account keeps its own download flag
            // and time stamp.
            String downloadkey=  "DownloadSuccess."+sp.getString("username", "")+"."+sp.getString("groupno", "");
            isShowList = sp.getBoolean(downloadkey, false);
            String timekey = "sysTime."+sp.getString("username", "")+"."+sp.getString("groupno", "");
            mLastSysTime = sp.getLong(timekey, 0);
            // Once at least 24 hours (86,400,000 ms) have passed since the stored time, the
            // download flag is cleared and the new time is stored; for example, stored
            // 1,000,000,000 with result 1,086,400,000 triggers the reset.
            if (result >= mLastSysTime + 24 * 60 * 60 * 1000) {
                isShowList = false;
                sp.edit().putBoolean(downloadkey, false).commit();
                sp.edit().putLong(timekey, result).commit();
            }
            isNeedUpload = mFmcgDBUtils.isNeedUpload(Constants.userId);
            initView();
            mProgressLayout.setVisibility(View.GONE);
        }
        
    }
    

    /**
     * Tab order follows isShowList: after a successful download the list tab is added first and so
     * is the tab shown on open, otherwise the download tab is.
     */
    private void initView() {
        if(null!=tab){
        Intent intent = new Intent(mContext, DownloadActivity.class);
        intent.putExtra(ISNEEDUPLOAD, isNeedUpload);
        if (isShowList){
            tab.addTab(tab.newTabSpec(TAG_LIST).setIndicator("list").setContent(new Intent(mContext, VisitActivity.class)));
            tab.addTab(tab.newTabSpec(TAG_DOWNLOAD).setIndicator("download").setContent(intent));
        }else{
            tab.addTab(tab.newTabSpec(TAG_DOWNLOAD).setIndicator("download").setContent(intent));      
            tab.addTab(tab.newTabSpec(TAG_LIST).setIndicator("list").setContent(new Intent(mContext, VisitActivity.class)));
        }
        }
    }
    /**
     * Shows the floating badge only when records need uploading; otherwise it only drops the
     * window manager reference.
     */
    private void popUploadView(){
        if(!isNeedUpload) {
            wm = null;
        }else {
            if(wm == null) {
                wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);  
            }
            if(wmParams == null) {
                wmParams = new WindowManager.LayoutParams();
            }
            wmParams.type= LayoutParams.TYPE_PRIORITY_PHONE;
            wmParams.width=LayoutParams.WRAP_CONTENT;
            wmParams.height=LayoutParams.WRAP_CONTENT;  
            wmParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE| LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmParams.gravity=Gravity.TOP;   // 悬浮窗口靠上显示
            wmParams.alpha=80f;
            if(mFolatView == null) {
                mFolatView = new FloatUploadView(getApplicationContext());
            }
            // Failure takes precedence over uploading, which takes precedence over waiting, when
            // more than one flag is set.
            if(isUploadFail) {
                mFolatView.setBackgroundResource(R.drawable.fmcg_uploading);
                mFolatView.setText(R.string.fmcg_uploadfail);
            } else if(isUploading) {
                mFolatView.setBackgroundResource(R.drawable.fmcg_uploading);
                mFolatView.setText(R.string.fmcg_uploading);
            } else {
                mFolatView.setBackgroundResource(R.drawable.fmcg_wait_upload);
                mFolatView.setText(R.string.fmcg_upload_wait);
            }
            mFolatView.setPadding(15, 0, 15, 0);
            Drawable topDrawable = getApplicationContext().getResources().getDrawable( R.drawable.fmcg_upload_yun );  
            // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示  
            topDrawable.setBounds( 0, 0, topDrawable .getMinimumWidth(), topDrawable .getMinimumHeight());  
            mFolatView.setCompoundDrawables( topDrawable, null, null, null ); //设置左图标  
            mFolatView.setTextSize(14);
            mFolatView.setGravity(Gravity.CENTER_VERTICAL);
            mFolatView.setTextColor(0xFFFFFFFF);
            // Initial offset in pixels; updateViewPosition overwrites x and y while the badge is
            // dragged.
            wmParams.x=466;
            wmParams.y=70;
            wm.addView(mFolatView, wmParams);
        }
              
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPopUploadView();
    }
    
    /**
     * Re-reads the three upload flags from the database, removes any badge on screen and then
     * shows a new one, so the badge reflects the current database state.
     */
    private void  initPopUploadView() {    
        if(null != mFmcgDBUtils){
            isNeedUpload = mFmcgDBUtils.isNeedUpload(Constants.userId);
            isUploading = mFmcgDBUtils.isUploading();
            isUploadFail = mFmcgDBUtils.isUploadFail();
        }
        // Removal must happen before popUploadView, which adds a view; clearing both fields makes
        // the next call fetch the window manager and create the view again.
        if(wm!=null && mFolatView!=null) {
            wm.removeView(mFolatView);
            mFolatView=null;
            wm=null;
        }
        popUploadView();
    }
    
    /**
     * Badge text view that can be dragged around the screen and opens the upload list when tapped.
     */
    class FloatUploadView extends TextView{  
        private float x;  
        private float y;  
        private float mTouchStartX;  
        private float mTouchStartY; 
        private float mDownRawX;
        private float mDownRawY;
        public FloatUploadView(Context context) {
            super(context);  
        }  
        @Override  
        public boolean onTouchEvent(MotionEvent event) {  
  
            x = event.getRawX();  
            y = event.getRawY() - 25;   //25是系统状态栏的高度  
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                // Offset of the finger inside the view, kept so the view does not jump under the
                // finger while dragging.
                mTouchStartX =  event.getX();  
                mTouchStartY =  event.getY();  
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                break;  
            case MotionEvent.ACTION_MOVE:  
                // Dragging needs at least 5 px of movement on either axis.
                if(Math.abs(mDownRawX - event.getRawX()) >= 5 || Math.abs(mDownRawY - event.getRawY()) >= 5) {
                    updateViewPosition();
                }
                break;  
            case MotionEvent.ACTION_UP:  
                // A release counts as a tap when both axes moved less than 5 px.
                if(Math.abs(mDownRawX - event.getRawX()) < 5 && Math.abs(mDownRawY - event.getRawY()) < 5) {
                    Intent intent = new Intent(VisitTabActivity.this,UploadListActivity.class);
                    startActivity(intent);
                }
            break;  
            }  
            return false;    
        }  
       
        private void updateViewPosition(){
            // New top-left is the pointer position minus that offset; for example, a raw x of 300
            // with a touch at x 40 inside the view puts the badge at x 260.
            wmParams.x= (int) ( x - mTouchStartX);  
            wmParams.y= (int) ( y - mTouchStartY);  
            wm.updateViewLayout(this, wmParams);  
           
        }     
     }  
  
    /**
     * Handles the upload broadcasts by refreshing the flags and removing the badge. The badge is
     * shown again here only when the extra isXunDanTop is true and the current tab is the visit or
     * download activity; otherwise it stays hidden until the next resume or focus gain.
     */
    private BroadcastReceiver mUploadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context && null == intent){
                return;
            }
            
            if(mFmcgDBUtils != null){
                isNeedUpload = mFmcgDBUtils.isNeedUpload(Constants.userId);
                isUploading = mFmcgDBUtils.isUploading();
                isUploadFail = mFmcgDBUtils.isUploadFail();
            }
            if(wm!=null && mFolatView!=null) {
                wm.removeView(mFolatView);
                mFolatView=null;
                wm=null;
            }
            boolean isXundan = intent.getBooleanExtra("isXunDanTop", false);
            if (isXundan){
            // The current tab's activity is refreshed so its contents match the new upload state
            // before the badge is re-added.
            Activity currentActivity = getCurrentActivity();
            if(VisitActivity.class.isInstance(currentActivity)){
                VisitActivity visitActivity = (VisitActivity) currentActivity;
                visitActivity.refreshUI();
                popUploadView();
            }
            if(DownloadActivity.class.isInstance(currentActivity)){
                DownloadActivity downloadActivity = (DownloadActivity) currentActivity;
                downloadActivity.refreshUI();
                popUploadView();
            }
            }
        }
    };

    /**
     * Listens for both upload actions with the same receiver; onDestroy unregisters it.
     */
    private void registerReceiver(){
        registerReceiver(mUploadBroadcast, new IntentFilter("record_catalogs"));
        registerReceiver(mUploadBroadcast, new IntentFilter("fail_catalogs"));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }
    
    
    private void unRegisterReceiver(){
       unregisterReceiver(mUploadBroadcast);
    }
    
    /**
     * Callback contract with a single refreshUI method for screens that redraw after upload
     * changes.
     */
    public interface iRefreshUI{
        public void refreshUI();
       }
   
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reacts only when the current tab is one of these screens. The badge is a window manager
        // view, not part of this activity's layout, so it stays visible over other screens unless
        // removed on focus loss.
        if(VisitActivity.class.isInstance(getCurrentActivity()) || 
                DownloadActivity.class.isInstance(getCurrentActivity()) ||
                VisitTabActivity.class.isInstance(getCurrentActivity())){
            if(hasFocus){
                initPopUploadView();
                }
            else{
                if(wm!=null && mFolatView!=null) {
                    wm.removeView(mFolatView);
                    mFolatView=null;
                    wm=null;
                }
                
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Same removal as on focus loss, so the badge does not stay on screen after the activity
        // is paused.
        if(wm!=null && mFolatView!=null) {
            wm.removeView(mFolatView);
            mFolatView=null;
            wm=null;
        }
    }
    
}
