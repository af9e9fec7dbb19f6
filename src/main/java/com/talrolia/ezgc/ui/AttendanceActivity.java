/*
 * Screen for clocking in and out at a work site. On creation it starts a background query for the
 * sites and starts the location client. Each location fix stores the current coordinates in shared
 * Constants fields and, until the user picks a site by hand, re-selects the nearest eligible site.
 * Once sites arrive, the server time is paired with the phone clock and a one-second Handler loop
 * shows a running time built from both. The come and leave buttons stamp the selected site with a
 * type and a data-source flag, then send it through a second background task that reports the
 * outcome by toast.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.AttendanceAdapter;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到页面
 *
 */

public class AttendanceActivity extends BaseActivity implements  AbsListView.OnScrollListener{
    private AttendanceAdapter mAttendanceAdapter;
    private ListView mAttendanceListView;
    private Button mBackBtn;
    //查看历史记录
    private Button mHistoryBtn;
    //签到按钮
    private Button mComeBtn;
    //签退按钮
    private Button mLeaveBtn;

    private TextView mTimeText;
    private TextView mTimeSecondText;
    private TextView mNoData_text;
    private RelativeLayout mRltTime;
    private RelativeLayout mRltBottom;

    /**
     * Sites returned by the query task. The adapter, the nearest-site search and the item-click
     * handler all read and mark entries in this same list, and the query replaces it wholesale.
     */
    private List<AttendanceInfo> list;
    /**
     * Kept so the button handler and makeAttendance can refuse a second submission while one is
     * running, and so cancelTask can stop it.
     */
    private AttendanceTask mAttendanceTask;
    private AttendanceQueryTask mAttendanceQueryTask;
    //设置是否已用户选中了打卡地点
    private boolean hasSelected = false;
    /**
     * True when the latest fix came from GPS; read at submit time to choose data source 0 (GPS
     * fix) or 1 (any other fix).
     */
    private boolean hasAltitude = false;
    //经纬度定位SDK
    private LocationClient mLocClient;
    private MyLocationListenner mLocationListener = new MyLocationListenner();
    //执行定时器UI的Handler
    private Handler mHandler;
    //从服务端校对后的时间
    private Date markServerTime = null;
    //用来标识获取时间时的手机时间
    private long markTime;
    // 用户选中的打卡地点信息
    private AttendanceInfo curInfoBean = null;
    /**
     * 按钮点击处理
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackBtn){
                //返回键
                finish();
            }
            if (v == mHistoryBtn) {
                //跳转到“签到历史记录查看”页面
                Intent aIntent = new Intent(AttendanceActivity.this.mContext,
                        AttendanceHistoryActivity.class);
                startActivity(aIntent);
            }
            // Both buttons share this path and differ only in type, 4 for clock-in and 5 for
            // clock-out; the running check stops a double tap from submitting twice.
            if (v == mComeBtn && !isRunning(mAttendanceTask)) {
                if (curInfoBean != null) {
                    // 校正海拔数据来源
                    if (hasAltitude) {
                        // The flag is written onto the shared selected entry itself, so the list
                        // entry carries the same value.
                        curInfoBean.setDataFrom(0);
                    } else {
                        curInfoBean.setDataFrom(1);
                    }
                    // 签到
                    curInfoBean.setType(4);
                    makeAttendance();
                } else {
                    // 未选中打卡地点
                    showToast(getResources().getString(R.string.attendance_select_place)
                            , AttendanceActivity.this.mContext);
                }
            }
            if (v == mLeaveBtn && !isRunning(mAttendanceTask)) {
                if (curInfoBean != null) {
                    // 校正海拔数据来源
                    if (hasAltitude) {
                        curInfoBean.setDataFrom(0);
                    } else {
                        curInfoBean.setDataFrom(1);
                    }
                    // 签退
                    curInfoBean.setType(5);
                    makeAttendance();
                } else {
                    // 未选中打卡地点
                    showToast(getResources().getString(R.string.attendance_select_place)
                            , AttendanceActivity.this.mContext);
                }
            }
        }
    };

    /**
     * 初始化activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = AttendanceActivity.this;
        mEngine = TalkEngine.getInstance(mContext);
        //布局
        initView();
        //初始化其他控件
        initData();
        // 注册百度定位服务监听器
        mLocClient = new LocationClient(getApplicationContext());
        // The listener receives a fix about every 5 seconds, per the scan span set below, and each
        // fix may change the selected site.
        mLocClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置扫描间隔，单位毫秒，当<1000(1s)时，定时定位无效
        option.setScanSpan(5000);
        option.disableCache(true);
        mLocClient.setLocOption(option);
        // Started here and again in onResume, stopped in onPause and onDestroy, so fixes arrive
        // only while the screen is in the foreground.
        mLocClient.start();

        //创建时间定时器使用的Handler
        mHandler  = new Handler(mContext.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止百度定位服务
        if (mLocClient != null)
            mLocClient.stop();

        // Stops the one-second clock loop so it cannot repost itself after the screen is gone.
        mHandler.removeCallbacks(viewRunnable);

        cancelTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while paused and restart in onResume. The clock loop is removed
        // here too, so that onResume can post it again without running a second copy.
        if (mLocClient != null) {
            mLocClient.stop();
        }

        //移除定时器
        mHandler.removeCallbacks(viewRunnable);

        //停止魔方统计服务
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新启动定时器
        mHandler.post(viewRunnable);

        //记录魔方统计信息
        Mofang.onResume(this, "考勤页面");
        if (mLocClient != null) {
            mLocClient.start();
        }
        setUI(mContext);
    }

    /**
     * 初始化activity的 layout
     */
    private void initView() {
        setContentView(R.layout.attendance);
        mAttendanceListView = (ListView) findViewById(R.id.address_list);

        mBackBtn = (Button) findViewById(R.id.btn_return);
        mHistoryBtn = (Button) findViewById(R.id.btn_history);

        mTimeText = (TextView) findViewById(R.id.attendance_time);
        mTimeSecondText = (TextView) findViewById(R.id.attendance_time_s);
        mNoData_text = (TextView) findViewById(R.id.no_data_text);
        mRltTime = (RelativeLayout) findViewById(R.id.lyt_time);
        mRltBottom = (RelativeLayout) findViewById(R.id.lyt_bottom);

        mComeBtn = (Button) findViewById(R.id.btn_come);
        mLeaveBtn = (Button) findViewById(R.id.btn_leave);

      mBackBtn.setOnClickListener(click);
      mHistoryBtn.setOnClickListener(click);
      mComeBtn.setOnClickListener(click);
      mLeaveBtn.setOnClickListener(click);

      //默认隐藏
      mAttendanceListView.setVisibility(View.GONE);

      // The list, the bottom buttons and the clock stay hidden until the site query returns at
      // least one site.
      mRltBottom.setVisibility(View.GONE);
      mRltTime.setVisibility(View.GONE);
    }

    /**
     * 初始化activity的数据
     */
    private void initData(){
        // Empty placeholder until the query task replaces it.
        list = new ArrayList<AttendanceInfo>();
        // The query starts before the adapter exists. Its result is applied in onPostExecute on
        // the main thread, which can only run after initData returns, so the adapter is set by
        // then.
        getAttendancePlace();

        mAttendanceListView.setOnItemClickListener(onItemClick);
        mAttendanceAdapter = new AttendanceAdapter(this.mContext);
        mAttendanceListView.setAdapter(mAttendanceAdapter);
    }

    /**
     * 点击物理按键处理
     */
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
     * 开始查询 考勤地点
     */
    private void getAttendancePlace() {
     // A new query is not started while one is still running.
     if (!isRunning(mAttendanceQueryTask)) {
        mAttendanceQueryTask = new AttendanceQueryTask();
        mAttendanceQueryTask.execute();
       }
    }

    /**
     * 根据当前的位置，计算出最近的考勤地点
     */
    private void refreshSelected() {
        // Scans for the entry with the smallest distance, skipping entries whose latitude or
        // longitude is not positive; isFirst stays true when no entry qualifies. Example:
        // distances 120, 80 and 300 pick index 1. If that site forbids out-of-range clocking (0)
        // and has a check radius of 100, it is selected only because 80 < 100.
        int index = 0;
        double minDistance = 0;
        boolean isFirst = true;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AttendanceInfo tmpBean = list.get(i);
                if (tmpBean != null &&
                        tmpBean.getLat() > 0 && tmpBean.getLon() > 0) {
                    double distance = tmpBean.getDistance();

                    System.out.println("名称:" + tmpBean.getName()
                            + " 索引：" + i + " 距离：" + distance);
                    if (isFirst) {
                        minDistance = distance;
                        index = i;
                        isFirst = false;
                    }

                    // The comparison is strict, so on a tie the earlier entry keeps the selection.
                    if (distance < minDistance) {
                        index = i;
                        minDistance = distance;
                    }
                }
            }

            //判断打卡地点与中心设置点之间的差距
            double checkDinstance = list.get(index).getCheckDinstance();
            // When no entry qualified these come from index 0, but they are used only if isFirst
            // is false.
            int canBeOutSpace = list.get(index).getCanBeOutSpace();

            if (!isFirst) {
                // 可在范围外打卡，或不可在范围外打卡但距离在范围内
                if (canBeOutSpace == 1 ||
                        (canBeOutSpace == 0 &&
                                minDistance < checkDinstance)) {
                    // Clearing every flag first leaves exactly one entry checked.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }

                    //设置默认选中项
                    System.out.println("*******名称:" + list.get(index).getName() + " 索引："
                            + index);
                    list.get(index).setChecked(true);
                    // 解决当前输入焦点，使得list能正确的回到选中项
                    mAttendanceListView.requestFocusFromTouch();
                    mAttendanceListView.setSelection(index);
                    // Automatic selection sets the site the buttons will send but leaves
                    // hasSelected false, so the next fix can move it again.
                    curInfoBean = list.get(index);
                    mAttendanceAdapter.setData(list);
                    mAttendanceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 开始签到/签退操作
     */
    private void makeAttendance() {
        if (!isRunning(mAttendanceTask)) {
            mAttendanceTask = new AttendanceTask();
            mAttendanceTask.execute();
        }
    }

    /**
     * 取消签到/签退任务及考勤点获取任务
     */
    public void cancelTask() {
        //销毁签到/签退任务
        if (mAttendanceTask != null
                && AsyncTask.Status.RUNNING == mAttendanceTask.getStatus()) {
            // Only tasks in the RUNNING state are cancelled and cleared; a pending or finished
            // task keeps its reference.
            mAttendanceTask.cancel(true);
            mAttendanceTask = null;
        }

        //销毁考勤点获取任务
        if (mAttendanceQueryTask != null
                && AsyncTask.Status.RUNNING == mAttendanceQueryTask.getStatus()) {
            mAttendanceQueryTask.cancel(true);
            mAttendanceQueryTask = null;
        }
    }

    /**
     * 设置时间每隔1秒显示一次
     */
    private Runnable viewRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is drawn until the server time is known, but the loop keeps rescheduling
            // itself.
            if (markServerTime != null) {
                // The shown time is the server time plus the phone time elapsed since it was
                // fetched. A server time of 09:00:00, shown 65000 ms later by the phone clock,
                // gives 09:01:05.
                long delayTime = System.currentTimeMillis() - markTime;
                long showCurTime = markServerTime.getTime() + delayTime;
                String timeStr = DateUtil.millSecond2String(showCurTime);

                // In a string shaped like yyyy-MM-dd HH:mm:ss, characters 11–15 are HH:mm and
                // 16–18 are :ss, so the clock shows "09:01" and ":05".
                mTimeText.setText(timeStr.substring(11, 16));
                mTimeSecondText.setText(timeStr.substring(16, 19));
            }

            // The loop reposts itself every second until onPause or onDestroy removes it.
            mHandler.postDelayed(viewRunnable, 1000);
        }
    };

    /**
     * 异步任务，查询考勤地点
     */
    private class AttendanceQueryTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            //显示通用加载中图标
            showLoading(this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread and replaces the shared list outright. The views read it
            // only in onPostExecute.
            list = mEngine.getAttendancePlace();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            //关闭通用加载中图标
            closeLoading();

            if (list != null && list.size() != 0) {
                mNoData_text.setVisibility(View.GONE);
                mAttendanceListView.setVisibility(View.VISIBLE);
                mRltBottom.setVisibility(View.VISIBLE);
                mRltTime.setVisibility(View.VISIBLE);

                //获得服务器时间
                String timeStr = mEngine.geteServerTime();
                // The server time and the phone clock are sampled together here, on the main
                // thread. The clock loop adds their difference to the server time.
                markServerTime = DateUtil.strToDateLong(timeStr);
                markTime = System.currentTimeMillis();

                //启动时间定时器
                mHandler.post(viewRunnable);
                mAttendanceAdapter.setData(list);
                mAttendanceAdapter.notifyDataSetChanged();
            } else {
                // With no sites, the hint replaces the list, and the clock and buttons stay
                // hidden.
                mNoData_text.setVisibility(View.VISIBLE);
                mNoData_text.setHint(R.string.attendance_no_data);

                mAttendanceListView.setVisibility(View.GONE);
                mRltBottom.setVisibility(View.GONE);
                mRltTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 考勤点击事件
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
           // A site that forbids out-of-range clocking (0) is refused when its distance exceeds
           // its check radius or equals -1. For example, a distance of 150 against a radius of 100
           // shows the toast and keeps the old selection.
           int canBeOutSpace = list.get(position).getCanBeOutSpace();
           if (canBeOutSpace == 0 &&
                   (list.get(position).getDistance()
                           > list.get(position).getCheckDinstance() ||
                   list.get(position).getDistance() == -1)) {
            showToast(getResources().getString(R.string.attendance_max_distance)
                    , AttendanceActivity.this.mContext);

            return;
        } else {
            for (int i = 0; i < list.size(); i++) {
               list.get(i).setChecked(false);
            }
            list.get(position).setChecked(true);
            curInfoBean = list.get(position);
            mAttendanceAdapter.setData(list);
            // A manual choice sets hasSelected, so later fixes only redraw the list and no longer
            // reselect.
            mAttendanceAdapter.notifyDataSetChanged();

            //设置用户选中了工位
            hasSelected = true;
        }
      }
    };

    /* 异步任务，用户签到/签退*/
    private class AttendanceTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Captures the selection when the task is built. The entry sent is therefore the one
         * chosen at tap time, even if a later fix changes curInfoBean.
         */
        private final AttendanceInfo mInfo = curInfoBean;

        @Override
        protected void onPreExecute() {
            //显示通用加载中图标
            showLoading(this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return mEngine.makeAttendance(mInfo);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            //关闭通用加载中图标
            closeLoading();

            // Any result below 1, such as 0 or a negative code, is reported as a failure.
            if (result < 1) {
                showToast(getResources().getString(R.string.attendance_failed)
                        , AttendanceActivity.this.mContext);
            } else {
                showToast(getResources().getString(R.string.attendance_success)
                        , AttendanceActivity.this.mContext);
            }
        }
    }

    /* 获取实时定位监听类*/
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String strLog = String.format("您当前的位置:\r\n经度:%f\t纬度:%f",
                        location.getLongitude(), location.getLatitude());
                // show report
                System.out.println(strLog);

                // 记录当前定位点(全局变量)
                Constants.CURRENT_LAT = location.getLatitude();
                Constants.CURRENT_LON = location.getLongitude();

                // Only a GPS fix counts as having altitude. This decides the data source at the
                // next submission.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    hasAltitude = true;
                } else {
                    hasAltitude = false;
                }

                // After a manual pick, fixes only redraw the list; otherwise the nearest eligible
                // site is chosen again.
                if (hasSelected) {
                    mAttendanceAdapter.setData(list);
                    mAttendanceAdapter.notifyDataSetChanged();
                } else {
                    refreshSelected();
                }

            } else {
                // A null fix leaves the stored coordinates and the selection unchanged and only
                // shows a long toast.
                Toast.makeText(AttendanceActivity.this.mContext
                        , getResources().getString(R.string.get_location_error)
                        ,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
