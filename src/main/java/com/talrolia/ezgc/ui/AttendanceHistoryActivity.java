/*
 * Screen listing the user's past clock-in and clock-out records. initData starts one background
 * query, then creates the adapter and attaches it to the list. When the query finishes, its result
 * either fills the adapter or is replaced by an empty-data hint with the list hidden. Pause and
 * resume are reported to Mofang, and resume also calls setUI.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.AttendanceHistoryAdapter;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.ClientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到历史记录
 *
 */

public class AttendanceHistoryActivity extends BaseActivity implements  AbsListView.OnScrollListener{
    private AttendanceHistoryAdapter mAttendanceHistoryAdapter;
    private ListView mAttendanceHistoryListView;
    private Button mBack_btn;
    private Button mFinishBtn;
    private TextView mNoData_text;

    private List<ClientInfo> mAttendanceList;
    /**
     * Initialized here and again in initData, then replaced by the query result.
     */
    private List<AttendanceInfo> list =new ArrayList<AttendanceInfo>();

    private AttendanceHistoryQueryTask mAttendanceHistoryQueryTask;

    /** 按钮点击处理  */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the return button is handled; clicks on any other view do nothing.
            if (v == mBack_btn)
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mEngine = TalkEngine.getInstance(this.mContext);
        //布局
        initView();
        //初始化其他控件
        initData();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //停止魔方统计服务
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //记录魔方统计信息
        Mofang.onResume(this, "考勤查看页面");
        setUI(mContext);
    }

    /**
     * 初始化activity的 layout
     */
    private void initView() {
        setContentView(R.layout.attendance_history);
        mBack_btn = (Button) findViewById(R.id.btn_return);
        mNoData_text = (TextView) findViewById(R.id.no_data_text);

    mBack_btn.setOnClickListener(click);

        mAttendanceHistoryListView = (ListView) findViewById(R.id.history_list);
    }

    /**
     * 初始化activity的数据
     */
    private void initData(){
        list = new ArrayList<AttendanceInfo>();

        // The query starts before the adapter is created. This works because its result is applied
        // in onPostExecute, which runs on the main thread after initData has returned.
        getAttendanceHistory();
        mAttendanceHistoryAdapter = new AttendanceHistoryAdapter(mContext);
        mAttendanceHistoryListView.setAdapter(mAttendanceHistoryAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and reports the key as handled; other keys get the default
        // handling.
        boolean flag=true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
           finish();
           break;
        default:
          flag= super.onKeyDown(keyCode, event);
          break;
        }
        return flag;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 获取用户打卡历史记录
     */
    private void getAttendanceHistory() {
     // A new query is not started while one is still running.
     if (!isRunning(mAttendanceHistoryQueryTask)) {
        mAttendanceHistoryQueryTask = new AttendanceHistoryQueryTask();
        mAttendanceHistoryQueryTask.execute();
       }
       }


    private class AttendanceHistoryQueryTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            showLoading(this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Replaces the list on the background thread. A null result is handled in
            // onPostExecute the same way as an empty one.
            list = mEngine.getAttendanceHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            closeLoading();

            // On a null or empty result the list is hidden and the hint shown; otherwise the hint
            // is hidden and the adapter gets the new records.
            if (list == null || list.size() == 0) {
                mNoData_text.setVisibility(View.VISIBLE);
                mNoData_text.setHint(R.string.attendance_history_no_data);
                mAttendanceHistoryListView.setVisibility(View.GONE);
            } else {
                mNoData_text.setVisibility(View.GONE);
                mAttendanceHistoryAdapter.setData(list);
                mAttendanceHistoryAdapter.notifyDataSetChanged();
            }

        }
    }
}
