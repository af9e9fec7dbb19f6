/*
 * Lists the daily inspection items for one attendance record and shop type, opens a detail screen
 * for a tapped item, and hands a completion id back to the caller. initData reads the intent
 * extras, loads the items through FmcgDBUtils and binds them with refushUI. A tapped item is
 * handed to FmcgEngine before DailyDetails starts with request code 1, and an OK result reloads
 * the list from the database. The save button creates a completion row only when some item is
 * saved and no completion id came in, then returns the id under "parma_dail_id".
 */
package com.talrolia.fmcg.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.adapter.DailyAdapter;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyInspectionActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{  
    /**
     * Shared by the adapter, the tap handler and isSave, so a row position indexes straight into
     * this list.
     */
    private List<DailyInfo> list = new ArrayList<DailyInfo>();
    private ListView mListView;
    private LinearLayout mNoDataLinear;
    private Button      mBack_btn;
    private FmcgDBUtils mFmcgDBUtils;
    private long mRecordId;//考勤ID
    private DailyAdapter adapter;
    private long mShopId;//门店ID
    private int shopType;//门店类型
    private Button mCommpent_btn; //完成按钮
    private FmcgEngine mFmcgEngine;
    /**
     * 0 or -1 means no completion row exists yet; the save button then inserts one and replaces
     * this value.
     */
    private long mComplentId;//完成ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        setUI(this);
        // Theme values 0 to 2 each pick a back button style; any other value keeps the layout's
        // default look.
        switch (setUIType()) {
        case 0:
            mBack_btn.setBackgroundResource(R.drawable.fanhui_btn);
            mBack_btn.setTextColor(getResources().getColor(R.color.white));
            break;
        case 1:
            mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_white);
            mBack_btn.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            mBack_btn.setBackgroundResource(R.drawable.fanhui_btn_blue);
            mBack_btn.setTextColor(getResources().getColor(R.color.white));
            break;
        default:
            break;
        }
       
    }
    private void initView(){
        setContentView(R.layout.daily_inspection_layout);
        mListView = (ListView) findViewById(R.id.fmcg_daily_listview);
        mNoDataLinear = (LinearLayout) findViewById(R.id.fmcg_no_product_linear);
        // The empty-state view starts hidden; initData switches it on only after loading finds no
        // items.
        mNoDataLinear.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        
        mBack_btn = (Button) findViewById(R.id.back_btn);
        mBack_btn.setOnClickListener(this);
        
        ImageButton downBtn = (ImageButton) findViewById(R.id.down_btn);
        downBtn.setVisibility(View.GONE);
        mCommpent_btn = (Button) findViewById(R.id.attendance_btn);
        mCommpent_btn.setVisibility(View.VISIBLE);
        mCommpent_btn.setBackgroundResource(R.drawable.fmcg_btn_finish);
        mCommpent_btn.setPadding(15,-5,15,-5);
        mCommpent_btn.setText(R.string.save_btn);
        mCommpent_btn.setOnClickListener(this);
        
        TextView chat_name = (TextView) findViewById(R.id.chat_name);
        chat_name.setText(R.string.fmcg_work_dail);
        
        TextView hintTextView = (TextView) findViewById(R.id.tv_hint);
        hintTextView.setText(getString(R.string.hint_data));
    }
    private void initData(){
        mFmcgEngine = FmcgEngine.getInstance(mContext);
        mFmcgDBUtils = FmcgDBUtils.getInstance(mContext);
        // A missing record extra gives -1 and a missing shop extra gives 0; the shop type used for
        // every load is looked up from that shop id.
        mRecordId = getIntent().getLongExtra("param_record_id", -1);
        mShopId = getIntent().getLongExtra("param_customer_id", 0);
        mComplentId = getIntent().getLongExtra("parma_dail_id", 0);
        shopType = mFmcgDBUtils.getShopTypeById(mShopId);
        list.addAll(mFmcgDBUtils.getAllDaily(mRecordId,shopType));
        adapter = new DailyAdapter(mContext);
        // Visibility is chosen only here, on the first load; the reload in onActivityResult does
        // not switch it again.
        if(CommonUtil.isEmpty(list)){
            mListView.setVisibility(View.GONE);
            mNoDataLinear.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mNoDataLinear.setVisibility(View.GONE);
        }
        // Sets the adapter again on every call, so each refresh rebinds the whole list.
        refushUI();
    }
    
    /**
     * Confirms before leaving; finishing without setResult gives the caller RESULT_CANCELED and no
     * completion id.
     */
    private void openOutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.fmcg_quitedit);// 设置内容
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    private void refushUI(){
        adapter.setData(list);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            openOutDialog();
            break;
        case R.id.attendance_btn:
        // With mComplentId 0 and one item whose save flag is 1, a new row is inserted and its id
        // returned; if an id such as 57 came in, it is kept as is.
        if(isSave()&&(mComplentId == 0||mComplentId == -1)){
            mComplentId = mFmcgDBUtils.insertDailComplete(mRecordId,Constants.userId);
        }
        Log.v("tag", "mComplentId:"+mComplentId);
        Intent intent = new Intent();
        // Returned even when still 0 or -1, which happens when no item was saved.
        intent.putExtra("parma_dail_id", mComplentId);
        setResult(RESULT_OK, intent);
        finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * True once any item has a save flag of 1; an empty list gives false.
     */
    private boolean isSave(){
        boolean isSave = false;
        for(DailyInfo mInfo:list){
            if(mInfo.getSave() == 1){
                isSave = true;
                break;
            }else{
                isSave = false;
            }
        }
        return isSave;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        startDailDetailsActivity(list.get(position));
    }
    private void startDailDetailsActivity(DailyInfo mDailyInfo){
        Intent intent = new Intent(DailyInspectionActivity.this,DailyDetails.class);
        // The item travels through the engine rather than as an intent extra, so it must be set
        // before the activity starts.
        mFmcgEngine.setDailyInfo(mDailyInfo);
        Log.v("tag", "存储:"+mDailyInfo);
        intent.putExtra("param_record_id", mRecordId);
        startActivityForResult(intent, 1);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from startDailDetailsActivity; reloading with the same record
        // and shop type picks up save flags changed on the detail screen.
        if(requestCode == 1&&resultCode == RESULT_OK){
            list.clear();
            list.addAll(mFmcgDBUtils.getAllDaily(mRecordId,shopType));
            refushUI();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
