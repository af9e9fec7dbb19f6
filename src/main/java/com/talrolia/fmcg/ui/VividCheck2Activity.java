/*
 * Shows the vivid-check items for one record and shop as rows, each a checkbox or a photo
 * thumbnail depending on the item's isPhoto value, and saves the results when the finish button is
 * pressed. onCreate builds the views and loads the items from FmcgDBUtils. Tapping a thumbnail
 * opens CameraActivity with the row index as request code, and onActivityResult stores the
 * returned URIs, joined with commas, in mSelectIdMap under the item id. On finish, checkbox states
 * are copied into the items, each item's image group is written, files no longer selected are
 * deleted, and the saved id is returned as the result.
 */
package com.talrolia.fmcg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.camera.CameraActivity;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类功能描述：活耀检查明细类
 */
public class VividCheck2Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the image category in every image database call and as a folder name in the photo
     * path, so both must agree.
     */
    public static final String mBaseUrl = "vividCheck";

    private Button mBackButton;
    private Button mDone;

    /**
     * Both ids come from the launching intent and default to -1 when the extra is absent.
     */
    private long mShopId;
    private long mRecordId;
    private LinearLayout mCheck_layout;
    private LinearLayout mFmcg_nodata_layout;

    /**
     * Both lists get one entry per item, in the order of list, so index i in either of them
     * matches list.get(i); the thumbnail click handler and onActivityResult depend on this.
     */
    private List<ImageView> lv_list = new ArrayList<ImageView>();
    private List<CheckBox>  cb_list = new ArrayList<CheckBox>();
    private List<VividCheckItemInfo> list;
    private FmcgDBUtils mDBUtils;
    /**
     * Item id of the photo row last sent to the camera; saved across recreation so that the
     * returned photos are stored under the right key.
     */
    private int mItemId = 0;
    /**
     * Maps item id to a comma-joined group of image URIs; an empty string means the user removed
     * every photo for that item.
     */
    private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
    /**
     * Holds the URIs passed to CameraActivity and, after it returns, the URIs it sent back.
     */
    private ArrayList<String> mUriList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // Restoring after initData lets saved selections replace, key by key, the groups that
        // loadData read from the database.
        if (savedInstanceState != null) {
            mItemId = savedInstanceState.getInt("state_item_id", mItemId);
            @SuppressWarnings("unchecked")
            Map<Integer, String> saved = (Map<Integer, String>) savedInstanceState.getSerializable("state_select_id_map");
            if (saved != null) {
                mSelectIdMap.putAll(saved);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_item_id", mItemId);
        // Copied into a HashMap so the value put into the Bundle is Serializable.
        outState.putSerializable("state_select_id_map", new HashMap<Integer, String>(mSelectIdMap));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 初始化UI
        LinearLayout rl = (LinearLayout) findViewById(R.id.ll_bg);
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.fmcg_vicid_head);
        TextView title = (TextView) findViewById(R.id.fmcg_vicid_tv_title);
        mDone.setBackgroundResource(R.drawable.fmcg_btn_finish);
        mDone.setPadding(15, -5, 15, -5);

        // setUIType selects the theme: 0 uses the default drawables with white text, 1 the white
        // drawables with black text, 2 the blue drawables with white text; any other value leaves
        // the layout's own drawables.
        switch (setUIType()) {
        case 0:
            rl.setBackgroundResource(R.drawable.main_bg);
            ll.setBackgroundResource(R.drawable.top);
            mDone.setTextColor(getResources().getColor(R.color.white));
            mBackButton.setBackgroundResource(R.drawable.fanhui_btn);
            mBackButton.setTextColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
            rl.setBackgroundResource(R.drawable.main_bg_white);
            ll.setBackgroundResource(R.drawable.top_white);
            mDone.setTextColor(getResources().getColor(R.color.black));
            mBackButton.setBackgroundResource(R.drawable.fanhui_btn_white);
            mBackButton.setTextColor(getResources().getColor(R.color.black));
            title.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            rl.setBackgroundResource(R.drawable.main_bg_blue);
            ll.setBackgroundResource(R.drawable.top_blue);
            mDone.setTextColor(getResources().getColor(R.color.white));
            mBackButton.setBackgroundResource(R.drawable.fanhui_btn_blue);
            mBackButton.setTextColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.white));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackButton) {
        	openOutDialog();
        } else if (v == mDone) {
        	
            // Photo rows also have a hidden checkbox, so their isCheck keeps whatever value
            // loadData read from the database.
            for (int i = 0; i < cb_list.size(); i++) {
                list.get(i).setIsCheck(cb_list.get(i).isChecked()?1:0);
            }
            
            // 插入图片信息
            Set<Integer> key = mSelectIdMap.keySet();
			Iterator<Integer> it = key.iterator();
			while (it.hasNext()) {
				int itemId = it.next();
				// The 0 argument matches the 0 used in getImageItemInfo and in the photo folder
				// path.
				mDBUtils.isInsertImageInfo(mRecordId, Constants.userId, mBaseUrl, 0, itemId, mSelectIdMap.get(itemId));
			}
			//清空多余图片
			clearSparePicture();
			
            long id = mDBUtils.insertOrUpdateVividCheckInfo(list, mRecordId);
            
            Intent intent = new Intent();
            intent.putExtra("parma_vicid_id", id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving always goes through the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openOutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before initData, because loadData uses mCheck_layout and mDone.
     */
    private void initView() {
    	
        setContentView(R.layout.fmcg_vivid_check2_layout);

        mBackButton = (Button) findViewById(R.id.fmcg_vicid_btn_back);
        mBackButton.setOnClickListener(this);

        mDone = (Button) findViewById(R.id.fmcg_finish_btn);
        mDone.setOnClickListener(this);
        mCheck_layout = (LinearLayout) findViewById(R.id.fmcg_vivid_info_layout);
        mFmcg_nodata_layout = (LinearLayout) findViewById(R.id.fmcg_nodata_layout);
    }

    /**
     * 初始化数据
     */
    private void initData() {
    	
        Intent intent = getIntent();
        if (intent != null) {
        	
        	mShopId = intent.getLongExtra("param_customer_id",-1);
        	mRecordId = intent.getLongExtra("param_record_id", -1);
        	mDBUtils = FmcgDBUtils.getInstance(mContext);
            // Items for this record and shop; loadData builds one row per item.
            list = mDBUtils.getShowVividCheckItemInfo(mRecordId,mShopId);
            loadData();
        }
        
    }
    
    /**
     * 加载数据
     */
    private void loadData(){
        /** 暂无数据 */
        TextView mNodata_tv;
        // With no items, the list area and finish button are hidden and only the no-data hint is
        // shown.
        if (CommonUtil.isEmpty(list)) {
        	mCheck_layout.setVisibility(View.GONE);
        	mDone.setVisibility(View.GONE);
            final LinearLayout mFmcg_layout = (LinearLayout) findViewById(R.id.fmcg_big_layout);
            mFmcg_layout.setVisibility(View.GONE);
        	mFmcg_nodata_layout.setVisibility(View.VISIBLE);
        	mNodata_tv = (TextView) findViewById(R.id.tv_hint);
        	mNodata_tv.setText(R.string.fmcg_nodata_vividcheck);
        } else {
            for (int i = 0; i < list.size(); i++) {
                VividCheckItemInfo v = list.get(i);
                LinearLayout linearLayout =  createInfoLayout(mContext, v.getItemName(), "", 1, false);
                CheckBox check = (CheckBox) linearLayout.findViewById(R.id.fmcg_check);
                check.setChecked(v.getIsCheck()!=0);
                cb_list.add(check);
                
                ImageView promotion_icon = (ImageView) linearLayout.findViewById(R.id.fmcg_promotion_icon);
                
                // 3: 需要拍照, 1: 只需勾选
                if(v.getIsPhoto() == 3){
	            	promotion_icon.setVisibility(View.VISIBLE);
	            	check.setVisibility(View.GONE);
	                // The stored group is put into mSelectIdMap so that finishing and reopening
	                // the camera both see photos taken earlier.
	                String url = mDBUtils.getImageItemInfo(mBaseUrl, mRecordId, Constants.userId, 0, v.getItemId());
	                if(StringUtil.isNotEmpty(url)){
	                	mSelectIdMap.put((int)v.getItemId(), url);
		                String[] str = url.split(",");
		                String imgUrl = "";
		                // Picks the first non-empty URI; for ",a,b" the split gives "", "a", "b"
		                // and the loop stops at "a". If every piece is empty, the placeholder
		                // image is shown.
		                for (int j = 0; j < str.length; j++) {
		                	imgUrl = str[j];
		                	if(!StringUtil.isEmpty(imgUrl)){
		                		break;
		                	}
						}
		                
		                if (!StringUtil.isEmpty(imgUrl)) {
		                    Bitmap bitmap = ImageUtil.getBitmap(mContext, Uri.parse(imgUrl), 20480);
		                    // If the bitmap could not be loaded, the placeholder image is shown
		                    // instead.
		                    if(CommonUtil.isNotEmpty(bitmap)){
		                    	promotion_icon.setImageBitmap(bitmap);
		                    }else{
		                    	promotion_icon.setImageResource(R.drawable.tack_photo);
		                    }
		                } else {
		                	promotion_icon.setImageResource(R.drawable.tack_photo);
		                }
	                }
	            }else if(v.getIsPhoto() == 1){
	            	promotion_icon.setVisibility(View.GONE);
	            	check.setVisibility(View.VISIBLE);
	            }
                lv_list.add(promotion_icon);
                promotion_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is found by identity in lv_list; its index becomes the
                        // request code so onActivityResult can update the same thumbnail.
                        for (int i = 0; i < lv_list.size(); i++) {
                            if (v == lv_list.get(i)) {
                                Log.v("tag","i======" +i);
                                // list.get(i) is the item of that row, since list and lv_list
                                // share the same index.
                                takePhoto(String.valueOf(mRecordId),(int)list.get(i).getItemId(),i);
                            }
                        }
                    }
                });
                
                // Only the row of the last item has its final child view removed before being
                // added.
                if (i == list.size() - 1) {
					int j = linearLayout.getChildCount();
					linearLayout.removeViewAt(j - 1);
				}
                mCheck_layout.addView(linearLayout);
            }
        }
    }
    
    /** 弹出是否退出该页面的对话框 */
    private void openOutDialog() {
        // Confirming calls finish without setResult, so the caller gets RESULT_CANCELED and
        // nothing on this screen is saved.
        new AlertDialog.Builder(mContext).setMessage(R.string.fmcg_quitedit)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
	 * 清除前一次的图片 存在多余的图片
	 */
	private void clearSparePicture() {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0 ; i < list.size(); i++) {
			if(list.get(i).getIsPhoto() == 3){
				String url = FileUtil.getFiles(DBUtils.getUserDir() + "/" + mRecordId + "/" + mBaseUrl
						+ "/" + 0 + "/" + list.get(i).getItemId());
				if (StringUtil.isNotEmpty(url)) {
					String urlGroup = mSelectIdMap.get((int) list.get(i).getItemId());
					if (!StringUtil.isEmpty(urlGroup)) {
						deletePicture(url, urlGroup);
					}
				}
			}
		}
	}
	
	/**
	 * 执行删除图片操作
	 * @param url
	 * @param urlGroup
	 */
	private void deletePicture(String url, String urlGroup) {
		String[] str = url.split(",");
		if (str == null) {
			return;
		}
		for (int j = 0; j < str.length; j++) {
			if(!urlGroup.contains(str[j])){
				try {
					File file = new File(Uri.parse(str[j]).getPath());
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 执行拍照操作
	 * @param recordId
	 * @param itemId
	 * @param position
	 */
	private void takePhoto(String recordId, int itemId, int position) {
		mItemId = itemId;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (DBUtils.isSDCardFull()){
            	Toast.makeText(mContext, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
        	}else{
				// Folder layout is user directory/record id/vividCheck/0/item id;
				// clearSparePicture reads the same path.
				File path = new File(DBUtils.getUserDir() + "/" + mRecordId + "/" + mBaseUrl+ "/" + 0 + "/" + itemId);
				if (!path.exists()) {
					path.mkdirs();
				}
        	
				Intent intent = new Intent();
				intent.putExtra("img_path", path.getPath());
				
				//查询该itemId已拍照图片信息
				getUriList(recordId, itemId);
				if (mUriList != null && mUriList.size() > 0) {
					// Photos already selected are passed on so the camera starts with them.
					intent.putStringArrayListExtra("pictures_uri", mUriList);
				}
    			
				intent.setClass(this, CameraActivity.class);
				startActivityForResult(intent, position);
        	}
		}
    }
	
	/**
	 * 将默认 && 已保存的图片信息添加中mUriList中
	 * @param recordId
	 * @param itemId
	 */
	private void getUriList(String recordId, int itemId) {
		if(mUriList != null){
			mUriList.clear();
		} else {
			mUriList = new ArrayList<String>();
		}
			
		//已选图片信息
		String url = mSelectIdMap.get(itemId);
		if (StringUtil.isNotEmpty(url)) {
			String[] s = url.split(",");
			for (int j = 0; j < s.length; j++) {
				if (StringUtil.isNotEmpty(s[j])) {
					System.out.println("file:  " + s[j]);
					mUriList.add(s[j]);
				}
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave the map and the thumbnail unchanged.
        if (resultCode == Activity.RESULT_OK) {
        	
        	if (mUriList != null) {
				mUriList.clear();
			}
        	
        	mUriList = data.getStringArrayListExtra("pictures_uri");
        	if (mUriList != null && mUriList.size() > 0) {
				// URIs are joined with commas, so a and b become "a,b", the format split again by
				// getUriList, loadData and deletePicture.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mUriList.size(); i++) {
					sb.append(mUriList.get(i));
					if(i!=mUriList.size()-1){
						sb.append(",");			
					}
				}
				String uriGroup = sb.toString();
				
				mSelectIdMap.put(mItemId,  uriGroup);
				
				Bitmap tempBitmap = null;
				try {
					// The thumbnail is decoded from the first returned URI; if this throws, the
					// bitmap is recycled and the thumbnail stays as it was.
					tempBitmap = ImageUtil.getBitmap(mContext, Uri.parse(mUriList.get(0)), 20480);
					lv_list.get(requestCode).setImageBitmap(tempBitmap);
				} catch (Exception e) {
					if (tempBitmap != null) {
						tempBitmap.recycle();
					}
				}
			}else{
				// An empty group is still stored, so the item stays in the map and an empty group
				// is written on finish.
				String uriGroup = "";
				mSelectIdMap.put(mItemId, uriGroup);
				lv_list.get(requestCode).setImageResource(R.drawable.tack_photo);
				
        	}
        }
    }
    
    /**
     * 整个详情的一个layout
     * @param context
     *            上下文结构
     * @param label
     *            标题
     * @param content
     *            内容
     * @param isType
     *            类型
     * @param isBackground
     * @return 布局对象
     */
    @Override
    protected LinearLayout createInfoLayout(Context context, String label, String content,
            int isType, boolean isBackground) {
        LinearLayout layout = null;
        if (isType == 0) {
        	layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_promotion_single_item, null);
        } else if (isType == 1) {
        	layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fmcg_check_single, null);
        }
        TextView title = (TextView) layout.findViewById(R.id.fmcg_promotion_theme);
        title.setText(label);
        TextView info = (TextView) layout.findViewById(R.id.fmcg_promotion_content);
        info.setText(StringUtil.dealNull(content, ""));
        return layout;
    }
    
}
