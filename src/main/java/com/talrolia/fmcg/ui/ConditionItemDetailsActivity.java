/*
 * Android screen for editing the items of one condition record: typed and numeric values,
 * checkboxes, dictionary picks, per-item photos and a free-text note. onCreate calls initView to
 * wire the buttons, then initData loads the record by id and builds one row per item through
 * loadView and createInfoLayout. Each row's photo view, value field and checkbox go into lists
 * kept in the same order as mList. Photos are keyed by item id in mSelectIdMap, which the camera
 * result updates and which saving, or leaving after confirmation, uses to decide which files on
 * disk to keep. Save validates every row before it writes anything to the database.
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.talrolia.camera.CameraActivity;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.FileUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.ezgc.widget.SimpleAlertDialog;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.util.DigLengthFilter;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConditionItemDetailsActivity extends BaseActivity implements
        TextWatcher, RecognizerDialogListener {

    /**
     * Character limit for the note; afterTextChanged uses it for the counter and the save button
     * checks it before writing.
     */
    private static final int MAX_NOTES_ENTER_NUMBER = 200;

    // UI
    private EditText mContentEdit;
    /**
     * Shows how many note characters remain, or a negative overflow count in red.
     */
    private TextView mCountText;
    /**
     * Set when a dictionary row is tapped, so refreshUI knows which row's text to replace after
     * the dialog closes.
     */
    private TextView mCurItemValue;// 当前所选ITEM框
    private LinearLayout mBigLinearLayout;
    // Activity Data
    private FmcgEngine mFmcgEngine;
    /**
     * Items of the loaded condition; their positions are the indexes used by lv_list, et_list,
     * ch_list and the camera request codes.
     */
    private List<ProductItemInfo> mList;
    private ProductItemInfo mProductItemInfo;// 当前所选ITEM
    private SimilarManager mSimilarManager;
    /**
     * Maps an item id to a comma-separated string of picture URIs. It is filled from the database
     * in loadView and replaced by each camera result. Save writes it to the database, and
     * clearSparePicture keeps only the files it names.
     */
    private Map<Integer, String> mSelectIdMap = new HashMap<Integer, String>();
    /**
     * Parallel to mList, and may hold null where a row's layout has no such view, so every index
     * stays aligned.
     */
    private List<ImageView> lv_list = new ArrayList<ImageView>();
    private List<TextView> et_list = new ArrayList<TextView>();
    // DATA
    private ConditionInfo mConditionInfo;
    /**
     * Built from the tapped item's dictionary: row 0 holds the labels shown in the dialog, row 1
     * the values stored on the item at the same index.
     */
    private String[][] itemName = null;
    /**
     * Index of the chosen dictionary entry, or -1 when none matches.
     */
    private int currCheckItem = -1;// 当前所选项的索引
    /**
     * Position in mList of the row whose dictionary dialog is open.
     */
    private int mCurIndex = 0;// 当前所点击的位置
    private List<CheckBox> ch_list = new ArrayList<CheckBox>();
    /**
     * Folder name used in photo paths and the type key passed with every image database call.
     */
    public static final String BASEURL = "conditon";
    public static final int SUCESS = 1;

    /**
     * Item id of the row whose camera was last opened; onActivityResult stores the returned URIs
     * under this id.
     */
    private long mItemId;
    private long mRecordId;
    private FmcgDBUtils mDB;
    private ArrayList<String> mUriList;
    /**
     * One listener shared by every dictionary dialog; it remembers the tapped entry and commits it
     * only when OK is pressed.
     */
    private SimpleAlertDialog.DialogListenerAdapter dialogAdp = new SimpleAlertDialog.DialogListenerAdapter() {
        private int mWhich = -1;

        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            mWhich = which;
        }

        @Override
        public void onPositiveBtnClick(DialogInterface dialog, int which) {
            // A tap is required first; pressing OK with nothing tapped changes nothing.
            if (mWhich > -1) {
                currCheckItem = mWhich;
                // Stores the code from row 1, not the label, and only when the index fits that
                // row.
                if (itemName != null && mWhich < itemName[1].length) {
                    mList.get(mCurIndex).setValue(itemName[1][mWhich]);
                }
                refreshUI();
            }
            // Cleared so the next dialog does not inherit an old tap.
            mWhich = -1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取数据
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        setUI(mContext);
        super.onResume();
    }

    private void initView() {
        setContentView(R.layout.fmcg_product_cargo_detail_data);
        
        // Container that receives one inflated row per item in loadView.
        mBigLinearLayout = (LinearLayout) findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
        mContentEdit = (EditText) findViewById(R.id.fmcg_auction_manage_new_note);
        mCountText = (TextView) findViewById(R.id.fmcg_auction_manage_new_xiatextwenzi);

        // The note field drives the remaining-characters counter through afterTextChanged.
        mContentEdit.addTextChangedListener(this);
        Button mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOutDialog();
            }
        });
        ImageButton mImageButton = (ImageButton) findViewById(R.id.down_btn);
        mImageButton.setVisibility(View.GONE);
        Button done_btn = (Button) findViewById(R.id.attendance_btn);
        done_btn.setVisibility(View.VISIBLE);
        done_btn.setText(R.string.save_btn);
        done_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
        done_btn.setPadding(15, -5, 15, -5);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared outside the loop so that afterwards i equals mList.size() only if no
                // row failed validation.
                int i = 0;
                for (; i < mList.size(); i++) {

                    // Copies typed text into the model only when the field exists and is
                    // non-blank. Types 5 and 8 are skipped because their value is a dictionary
                    // code set by the dialog. A blank field keeps the item's earlier value.
                    if (CommonUtil.isNotEmpty(et_list.get(i))
                            && mList.get(i).getCheckType() != 5
                            && mList.get(i).getCheckType() != 8
                            && StringUtil.isNotEmpty(et_list.get(i).getText()
                                    .toString())) {
                        mList.get(i).setValue(et_list.get(i).getText().toString());
                        if (mList.get(i).getCheckType() == 6){
                            // Price rows must pass the price format check and must not be zero.
                            if (!StringUtil.checkPrice(mList.get(i).getValue().toString().trim())){
                                showToast(getString(R.string.fmcg_price_err_format), mContext);
                                et_list.get(i).setHint("￥0.00");
                                // Breaking leaves i below the list size, so nothing below is saved
                                // and the user stays on the screen.
                                break;
                            } else if (Integer.parseInt(mList.get(i).getValue().toString().trim().replace(".", "")) == 0){
                                String sInfoFormat = getResources().getString(R.string.fmcg_price_not_zero);
                                String sFinalInfo = String.format(sInfoFormat, mList.get(i).getName());
                                showToast(sFinalInfo, mContext);
                                et_list.get(i).setHint("￥0.00");
                                break;
                            }
                        }
                    }
                    // Checkbox state is stored as 1 or 0; rows without a checkbox hold null in
                    // ch_list and keep their old value.
                    if (ch_list.get(i) != null)
                        mList.get(i).setCheck(
                                ch_list.get(i).isChecked() ? 1 : 0);
                }

                if (i == mList.size()) {
                    // An over-long note blocks saving even when every row is valid.
                    if (mContentEdit.length() <= MAX_NOTES_ENTER_NUMBER){
                        if (StringUtil.isNotEmpty(mContentEdit.getText()
                                .toString()))
                        mConditionInfo.setmNote(mContentEdit.getText()
                                .toString());
                        else mConditionInfo.setmNote("");
                        // Each item's picture group is written to the database before stale files
                        // are removed and the condition itself is updated.
                        Set<Integer> key = mSelectIdMap.keySet();
                        Iterator<Integer> it = key.iterator();
                        while (it.hasNext()) {
                            final int itemId = it.next();
                            mDB.isInsertImageInfo(mRecordId, Constants.userId,
                                    BASEURL, mConditionInfo.getId(),
                                    itemId, mSelectIdMap.get(itemId));
                        }
                        // Runs after the groups are stored, deleting files in photo folders that
                        // the groups no longer name.
                        clearSparePicture();
                        mDB.updateConditionInfo(mConditionInfo, mRecordId);
                        // Tells the caller the record changed.
                        setResult(RESULT_OK);
                        hideSoftInput();
                        finish();
                    }else{
                        showToast(getResources().getString(
                                R.string.fmcg_remake_outsize,
                                MAX_NOTES_ENTER_NUMBER), ConditionItemDetailsActivity.this);
                    }
                }
            }
        });
        View mRecord = (View) findViewById(R.id.fmcg_record_btn);
        mRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Voice input targets the note field; onResults delivers the recognized text into
                // the same field.
                showIatDialog(mContentEdit);
            }
        });
    }

    // 获取产品目录指标详细的数据
    private void initData() {
        // The database helper and record id must be ready before the condition is loaded and
        // before loadView reads pictures by record.
        mDB = FmcgDBUtils.getInstance(mContext);
        // A missing extra gives -1 as the record id.
        mRecordId = getIntent().getLongExtra("param_record_id", -1);
        mFmcgEngine = FmcgEngine.getInstance(mContext);
        mConditionInfo = mFmcgEngine.getConditionInfo();
        // The engine's current condition is passed to the database, which returns it filled with
        // what is stored for this record.
        mConditionInfo = mDB.getConditionInfo(mRecordId, mConditionInfo);
        mList = mConditionInfo.getmList();
        mSimilarManager = new SimilarManager(mContext);
        TextView title = (TextView) findViewById(R.id.chat_name);
        title.setText(mConditionInfo.getName());
        // 动态加载UI布局
        loadView();

    }
    private void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
    }

    /**
     * Deletes photo files taken during this session that the current groups do not reference. Only
     * rows of type 3 are scanned, in the same folder takePhoto writes to.
     */
    private void clearSparePicture() {
        if (mList == null || mList.size() == 0) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCheckType() == 3) {
                // The folder listing is treated as a comma-separated string, the same format as
                // the groups.
                String url = FileUtil.getFiles(DBUtils.getUserDir() + "/"
                        + mRecordId + "/" + BASEURL + "/"
                        + mConditionInfo.getId() + "/" + mList.get(i).getItemId());
                if (StringUtil.isNotEmpty(url)) {
                    String urlGroup = mSelectIdMap.get(mList.get(i).getItemId());
                    // When no group is recorded for the item, its folder is left untouched.
                    if (StringUtil.isEmpty(urlGroup)) {
                        continue;
                    }
                    deletePicture(url, urlGroup);
                }
            }
        }
    }
    /**
     * Deletes every listed file whose URI does not occur in urlGroup. For example, with group
     * "a/1.jpg,a/2.jpg" and folder entries "a/1.jpg,a/3.jpg", only a/3.jpg is deleted. The check
     * is a substring test on the whole group string.
     */
    private void deletePicture(String url, String urlGroup) {
        String[] urls = url.split(",");
        if (urls != null) {
            for (int j = 0; j < urls.length; j++) {
                if (!urlGroup.contains(urls[j])) {
                    // A failure on one entry is ignored, so the remaining entries are still
                    // checked.
                    try {
                        File file = new File(Uri.parse(urls[j]).getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Back-button confirmation that discards unsaved edits.
     */
    private void openOutDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.fmcg_quitedit)
                .setPositiveButton(R.string.ok_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                hideSoftInput();
                                dialog.dismiss();
                                // Leaving without saving keeps the groups stored in the database.
                                for (int i = 0; i < mList.size(); i++) {
                                    // Resetting every group to what the database holds means
                                    // clearSparePicture then deletes pictures taken since the last
                                    // save.
                                    int itemId = mList.get(i).getItemId();
                                    mSelectIdMap.put(itemId, mDB.getImageItemInfo(BASEURL, mRecordId,
                                            Constants.userId, mConditionInfo.getId(), itemId));
                                }
                                clearSparePicture();
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    // 加载UI
    private void loadView() {
        // Setting the note fires afterTextChanged, so the counter is correct from the start.
        mContentEdit.setText(mConditionInfo.getmNote());
        for (int i = 0; i < mList.size(); i++) {
            ProductItemInfo info = mList.get(i);
            LinearLayout mLinearLayout = createInfoLayout(mContext, info.getName(), info.getValue(),
                    info.getCheckType(),false);
            ImageView photoView = (ImageView) mLinearLayout
                    .findViewById(R.id.im_photo);
            TextView mEditText = (TextView) mLinearLayout
                    .findViewById(R.id.tv_value);
            CheckBox mCheckBox = (CheckBox) mLinearLayout
                    .findViewById(R.id.fmcg_check);
            if (mCheckBox != null) {
                // Any non-zero stored check value shows as checked.
                mCheckBox.setChecked(info.getCheck() != 0 ? true : false);
            }

            if (photoView != null) {
                // Only rows whose layout has a photo view load their stored picture group.
                String url = mDB.getImageItemInfo(BASEURL,mRecordId, Constants.userId,mConditionInfo.getId(),info.getItemId());
                if (StringUtil.isNotEmpty(url)) {
                    // The group is kept so that save, discard and the camera screen all start from
                    // what is stored.
                    mSelectIdMap.put(info.getItemId(),url);//本地图片地址的保存
                    String[] urls = url.split(",");
                    String imgUrl = "";
                    // The first non-empty URI becomes the thumbnail; for ",b.jpg" the split gives
                    // "" and "b.jpg", so "b.jpg" is used.
                    for (int j = 0; j < urls.length; j++) {
                        imgUrl = urls[j];
                        if (!StringUtil.isEmpty(imgUrl)) {
                            break;
                        }
                    }
                    if (!StringUtil.isEmpty(imgUrl)) {
                        Bitmap bitmap = ImageUtil.getBitmap(mContext, Uri
                                .parse(imgUrl), 20480);
                        if (CommonUtil.isNotEmpty(bitmap)) {
                            // A URI that does not decode to a bitmap falls back to the take-photo
                            // placeholder.
                            photoView.setImageBitmap(bitmap);
                        } else {
                            photoView.setImageResource(R.drawable.tack_photo);
                        }
                    } else {
                        photoView.setImageResource(R.drawable.tack_photo);
                    }
                }
            }

            if (mEditText != null) {
                // Input restrictions depend on the item type; other types accept free text.
                switch (info.getCheckType()) {
                case 2:
                case 7:
                    mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });//5位整数
                    break;
                case 6:
                    mEditText.setFilters(new InputFilter[] { new DigLengthFilter(2, 8)});//限制小数点后两位, 整数位总数为8位
                    // The raw setter keeps the numeric keyboard without replacing the digit filter
                    // set just above.
                    mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 10:
                    mEditText.setFilters(new InputFilter[] { new DigLengthFilter(2, 8)});//限制小数点后两位, 整数位总数为8位
                    mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:// 字符串
                }
            }
            
            // Hints appear only when the item has no stored value.
            if (StringUtil.isEmpty(info.getValue()) && mEditText != null){
                switch (info.getCheckType()) {
                
                case 6:
                    mEditText.setHint("￥0.00");
                    break;
                case 2:
                    mEditText.setHint("0");
                    break;
                case 7:
                    mEditText.setHint("0");
                    break;
                }
            }

            // Added even when null so the lists stay index-aligned with mList.
            lv_list.add(photoView);
            et_list.add(mEditText);
            ch_list.add(mCheckBox);

            if (photoView != null) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is found by identity in lv_list, and its index becomes the
                        // camera request code.
                        for (int i = 0; i < lv_list.size(); i++) {
                            if (view == lv_list.get(i)) {
                                takePhoto(String.valueOf(mRecordId), mList.get(i).getItemId(), i);
                            }
                        }
                    }
                });
            }
            // Attaches the dictionary dialog for rows of type 5 and 8.
            setDynamicOnClick(mLinearLayout, info, i);
            // 删除最后一条链接线
            if (i == mList.size() - 1) {
                 // Assumes the row layout's last child is its separator view.
                 mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
            }
            mBigLinearLayout.addView(mLinearLayout);
        }
    }
    
    /**
     * 
     * 拍照设置
     * 
     * @param index
     *            来自某一个UI
     */
    private void takePhoto(String recordId, int itemId, int index) {
        // With external storage not mounted, nothing happens and no message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (DBUtils.isSDCardFull()) {
                showToast(R.string.sdcard_full, mContext);
                return;
            }
            // Photos go under user dir / record id / conditon / condition id / item id, the same
            // folder clearSparePicture scans.
            File path = new File(DBUtils.getUserDir() + "/" + mRecordId
                        + "/" + BASEURL + "/" + mConditionInfo.getId() + "/"
                        + itemId);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Stored because the camera result gives back only the row index, not the item id.
            mItemId = itemId;
            Intent intent = new Intent();
            intent.putExtra("img_path", path.getPath());
            // Pictures already in the item's group are passed along so the camera screen can show
            // them.
            getUriList(recordId, itemId);
            if (mUriList != null && mUriList.size() > 0) {
                intent.putStringArrayListExtra("pictures_uri", mUriList);
            }
            intent.setClass(mContext, CameraActivity.class);
            // The request code is the row index, which onActivityResult uses to update the
            // matching thumbnail.
            startActivityForResult(intent, index);
        }
    }

    /**
     * Refills the reused mUriList with the non-blank URIs of the item's current group, or leaves
     * it empty.
     */
    private void getUriList(String recordId, int itemId) {
        if (mUriList != null) {
            mUriList.clear();
        } else {
            mUriList = new ArrayList<String>();
        }
        String url = mSelectIdMap.get(itemId);
        if (StringUtil.isNotEmpty(url)) {
            String[] paths = url.split(",");
            for (int j = 0; j < paths.length; j++) {
                if (StringUtil.isNotEmpty(paths[j])) {
                    System.out.println("file:  " + paths[j]);
                    mUriList.add(paths[j]);
                }
            }
        }
    }
    /**
     * Returns the position of choiceCode in the label row, or -1. For labels {"Yes","No"} and text
     * "No" it returns 1. Because it matches labels, it receives the row's displayed text.
     */
    private int findChioceIndex(String choiceCode, String[][] choices) {
        if (choices == null || choiceCode == null || choices[0] == null) {
            return -1;
        }
        for (int i = 0; i < choices[0].length; i++) {
            if (choiceCode.equals(choices[0][i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only dictionary rows (types 5 and 8) that have a value view get a click handler, attached to
     * their ll_value container.
     */
    private void setDynamicOnClick(View linearLayout, final ProductItemInfo info,
            final int index) {
        if (linearLayout == null || info == null)
            return;
        final TextView tvValue = (TextView) linearLayout
                .findViewById(R.id.tv_value);
        LinearLayout llLayout = (LinearLayout) linearLayout
                .findViewById(R.id.ll_value);

        if (tvValue != null) {
            if (info.getCheckType() == 5
                    || info.getCheckType() == 8) {
                llLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("tag", "onClick...");
                        // Records which row, item and index the shared dialog listener and
                        // refreshUI will act on.
                        mCurItemValue = tvValue;
                        mProductItemInfo = info;
                        mCurIndex = index;
                        itemName = mSimilarManager
                                .changeDictListToArrays(info.getDictItem());
                        SimpleAlertDialog simpleDialog = new SimpleAlertDialog(
                                ConditionItemDetailsActivity.this, dialogAdp);
                        // Preselects the entry whose label matches the current text, or none.
                        currCheckItem = findChioceIndex(mCurItemValue
                                .getText().toString(), itemName);
                        simpleDialog.setTitle(R.string.fmcg_select);
                        simpleDialog.setNegativeButton(R.string.cancel_btn);
                        simpleDialog.setPositiveButton(R.string.ok_btn);
                        simpleDialog.setSingleChoiceItems(itemName[0], currCheckItem);
                        simpleDialog.show();
                    }
                });
                // Stored values are dictionary codes, so the label shown is looked up from the
                // database.
                if (!StringUtil.isEmpty(info.getValue())){
                    String tv_name = mDB.getDictNameById(info.getValue(), info.getDictItem());
                    tvValue.setText(tv_name);
                }
            }
        }
    }

    /**
     * Shows the chosen label in the current row, or clears it when nothing valid is chosen.
     */
    private void refreshUI() {
    	if (mProductItemInfo != null && currCheckItem != -1 && currCheckItem < itemName[0].length) {
    		mCurItemValue.setText(itemName[0][currCheckItem]);
    	} else {
    		mCurItemValue.setText("");
    	}
    }

    /**
     * Picks the row layout by item type: 1 checkbox, 2 and 6 number, 3 photo, 4 text, 5
     * dictionary, 7 photo with number, 8 dictionary with photo, 9 photo with checkbox, 10 checkbox
     * with number. It then fills the name and value views when the layout has them.
     */
    @Override
    protected LinearLayout createInfoLayout(Context context, String label,
            String content, int isType, boolean isBackground) {
        LinearLayout layout = null;
        
        if (isType == 4) {// 字符串
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_text_two, null);
        } else if (isType == 5) {// 字典
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_select_two, null);
        } else if (isType == 1) {// 选择框
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_check_two, null);
        } else if (isType == 2) {// 数字录入
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_num_two, null);
        } else if (isType == 3) {
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_photo_two, null);
        }else if (isType == 6) {// 金额
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_num_two, null);
        }else if (isType == 8) {// 字典图
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_dicphoto_two, null);
        }else if (isType == 7) {// 图片带数字录入2--图片|数字
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_numphoto_two, null);
        }else if (isType == 9) {// 图片带选择2--图片|选择
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_checkphoto_two, null);
        }else if (isType == 10) {// 选择和数字
            layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.fmcg_item_similar_checknum_two, null);
        }

        TextView title = (TextView) layout.findViewById(R.id.tv_name);
        if (title != null)
            title.setText(label);

        TextView info = (TextView) layout.findViewById(R.id.tv_value);
        if (info != null)
            info.setText(StringUtil.dealNull(content, ""));

        return layout;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera run or a missing result leaves the item's group as it was.
        if (resultCode == RESULT_OK && data != null) {
            if (mUriList != null) {
                mUriList.clear();
            }
            // The returned list replaces the reused one and is the item's full new picture set.
            mUriList = data.getStringArrayListExtra("pictures_uri");
            if (mUriList != null && mUriList.size() > 0) {
                // Joins the URIs with commas, for example ["a","b"] becomes "a,b", the format used
                // everywhere for groups.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mUriList.size(); i++) {
                    sb.append(mUriList.get(i));
                    if (i != mUriList.size() - 1) {
                        sb.append(",");
                    }
                }
                String uriGroup = sb.toString();
                mSelectIdMap.put((int) mItemId, uriGroup);
                Bitmap tempBitmap = null;
                try {
                    // The first returned picture becomes the row's thumbnail; if that throws, any
                    // decoded bitmap is recycled.
                    tempBitmap = ImageUtil.getBitmap(mContext, Uri.parse(mUriList.get(0)), 20480);
                    lv_list.get(requestCode).setImageBitmap(tempBitmap);
                } catch (Exception e) {
                    if (tempBitmap != null) {
                        tempBitmap.recycle();
                    }
                }
            } else {
                // An empty result means every picture was removed: the group becomes empty and the
                // placeholder image returns.
                String uriGroup = "";
                mSelectIdMap.put((int) mItemId, uriGroup);
                lv_list.get(requestCode).setImageResource(R.drawable.tack_photo);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.toString() != null) {
            int length = s.toString().length();
            // Remaining characters: 150 typed gives 50 in black, 205 typed gives -5 in red.
            int nubber = MAX_NOTES_ENTER_NUMBER - length;
            if (nubber >= 0) {
                mCountText.setText(String.valueOf(nubber));
            } else {
                mCountText.setText("-"
                        + (mContentEdit.length() - MAX_NOTES_ENTER_NUMBER));
                mCountText.setTextColor(Color.RED);
            }
            // Sets the colour again so the counter turns black once the text is back within the
            // limit.
            if (nubber >= 0) {
                mCountText.setTextColor(Color.BLACK);
            } else {
                mCountText.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void onEnd(SpeechError error) {
        
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // All result fragments of this callback are joined and handed to the base helper, which
        // updates the note field.
        StringBuilder builder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            builder.append(recognizerResult.text);
        }
        refreshEditAfterRecord(mContentEdit, builder.toString());
    }
}
