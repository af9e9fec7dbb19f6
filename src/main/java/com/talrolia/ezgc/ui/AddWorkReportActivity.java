/*
 * Screen for writing or editing one day's work report, made of timed text items and recorded voice
 * clips. Launch extras choose add or modify mode: an existing report is fetched by
 * LoadWorkReportTask, which fills report and curSpeechReport and then starts a review fetch, while
 * a new report starts out empty. Text rows write straight into their WorkReportContent objects.
 * Voice clips are recorded to a temp file, uploaded by RocordUpTask and shown in an expandable
 * list, and playback state is tracked on each SpeechReport through delayed handler messages.
 * Saving checks the items, merges kept and removed clips into the report and hands it to
 * SaveWorkReportTask, which closes the screen on success.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SpeechReportAdapter;
import com.talrolia.ezgc.listener.RecordListener;
import com.talrolia.ezgc.listener.RecordTimerOutListener;
import com.talrolia.ezgc.manager.TimerManager;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.ui.wheelview.NumericWheelAdapter;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加、修改日报页面
 */
public class AddWorkReportActivity extends BaseActivity implements
        OnClickListener, RecordListener, RecognizerDialogListener,
        RecordTimerOutListener {
    /**
     * Message code that starts the recording animation. The handler treats every other what value
     * as an index into curSpeechReport, so this value must never equal a clip position.
     */
    private static final int STARTANIM = 629145;
    /**
     * Values of the "type" launch extra; when the extra is missing the screen runs as TYPE_ADD.
     */
    public static final byte TYPE_ADD = 1;
    public static final byte TYPE_MODIFY = 2;

    private boolean sdCardExit;
    private MediaRecorder mMediaRecorder;
    private LoadWorkReportTask loadReportTask;
    private SaveWorkReportTask saveReportTask;

    private boolean isStopRecord;
    /**
     * Prefix for recording file names; File.createTempFile adds a unique middle part and the .amr
     * suffix.
     */
    private String strTempFile = "tempAudio";
    /**
     * File the current recording is written to. It is null when no recording was started, and the
     * finish buttons then skip the upload.
     */
    private File mRecAudioFile;
    private LinearLayout mReviewLayout, mReviewView;
    private ImageView mRefreshBtn;
    /**
     * mRecordEdit is the text box whose record button was tapped last, and it receives speech
     * results; mTempEdit is the box tapped last, used to hide the keyboard on save or pause.
     */
    private EditText mRecordEdit, mTempEdit;
    /**
     * Report id from the launch intent, 0 when absent; in add mode a non-zero id still causes the
     * report to be loaded.
     */
    private long reportId;
    private String date;

    /**
     * Latest review list, replaced by each review fetch.
     */
    private LoadWorkReportReviewTask mLoadWorkReportReviewTask;
    private List<WorkReportReview> mWorkReportReview;

    private LinearLayout content_items_layout, content_list_layout, mAddVioce_layout,
            mAddWork_layout;
    private TextView report_title, no_data_txt;
    private Button returnBtn, doneBtn;

    private AnimationDrawable animationDrawable;

    private byte type;

    /**
     * The report being edited. It is created empty or replaced by the loaded one, and the row
     * listeners change its contents list in place.
     */
    private WorkReport report;

    /**
     * Created by createNodeView when the first clip appears; null before that.
     */
    private ExpandableListView nodeView;

    /**
     * The open recording or timeout dialog; timerOut checks whether it is still showing.
     */
    private Dialog recordDialog;
    private MediaPlayUtil mpUtil;
    private SpeechReportAdapter adapter;
    private RocordUpTask mRocordUpTask;
    /**
     * Clips currently listed. Their positions are the indices used by record, delete and the
     * handler's stop messages.
     */
    private ArrayList<SpeechReport> curSpeechReport;
    /**
     * Loaded clips the user removed; on save they are sent with status 1.
     */
    private ArrayList<SpeechReport> deleteSpeechReport;
    private TimerManager timerManager;
    private int index;
    private DBUtils dbUtil;
    /**
     * Time of the last accepted voice button tap, used to ignore repeat taps within one second.
     */
    private long firstClick;

    /**
     * Returns true to consume every group click, so the single voice group is never collapsed by a
     * tap. If it is found collapsed, group 0 is expanded again and the list height is recomputed
     * from its children.
     */
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
            if (!isGroupExpanded) {
                nodeView.expandGroup(0);
                new ExpndableListViewUtil();
                ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initData, which edits the title text and may show the
        // empty-state text.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 日志统计（带参数）
        Mofang.onResume(this, "日报编辑页面(1-3-1-1)");
        setUI(mContext);
        // setUIType comes from the base class after setUI; 0, 1 and 2 pick the save button's
        // background and text colour, and any other value leaves the button as it is.
        switch (setUIType()) {
            case 0:
                doneBtn.setBackgroundResource(R.drawable.title_btn);
                doneBtn.setTextColor(this.getResources()
                        .getColor(R.color.white));
                break;
            case 1:
                doneBtn.setBackgroundResource(R.drawable.title_btn_white);
                doneBtn.setTextColor(this.getResources()
                        .getColor(R.color.black));
                break;
            case 2:
                doneBtn.setBackgroundResource(R.drawable.title_btn_blue);
                doneBtn.setTextColor(this.getResources()
                        .getColor(R.color.white));
                break;
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread. STARTANIM starts the
     * recording animation. Any other what value is a clip position whose playback time has run
     * out, so that clip's playing flag is cleared and the list redrawn. For example, record posts
     * what 2 after 12000 ms for a clip whose length is "12".
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == STARTANIM) {
                animationDrawable.start();
            } else {
                curSpeechReport.get(msg.what).setPlaying(false);
                refushNodeList();
            }
        }
    };

    @Override
    protected void onPause() {
        // Leaving the screen stops any playback, ends an active recording and cancels its time
        // limit timer.
        closeMediaPlayer();
        closeMediaRecorder();
        timerManager.cancelTimer();
        Mofang.onPause(this);
        hideSoftKeyWord(mTempEdit);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        this.setContentView(R.layout.work_report_add);
        content_items_layout = (LinearLayout) this
                .findViewById(R.id.content_items_layout);
        content_list_layout = (LinearLayout) this
                .findViewById(R.id.content_listview_layout);
        report_title = (TextView) this.findViewById(R.id.report_title);

        mAddWork_layout = (LinearLayout) findViewById(R.id.add_report_layout);
        mAddVioce_layout = (LinearLayout) findViewById(R.id.add_voice_layout);

        // Add Listeners
        mAddWork_layout.setOnClickListener(this);
        mAddVioce_layout.setOnClickListener(this);

        returnBtn = (Button) findViewById(R.id.back_btn);
        returnBtn.setOnClickListener(this);
        // The shared title bar's type switch and drop-down button are hidden on this screen.
        ImageView img = (ImageView) findViewById(R.id.change_type);
        img.setVisibility(View.GONE);
        ImageButton imgBtn = (ImageButton) findViewById(R.id.down_btn);
        imgBtn.setVisibility(View.GONE);

        // The title bar's right-hand button is reused as the save button.
        doneBtn = (Button) findViewById(R.id.attendance_btn);
        doneBtn.setText(R.string.save_btn);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.chat_name);
        tv.setText(R.string.work_report);
        no_data_txt = (TextView) findViewById(R.id.no_data_txt);

        mWorkReportReview = new ArrayList<WorkReportReview>();
        mReviewLayout = (LinearLayout) findViewById(R.id.content_review_layout);
        mReviewView = (LinearLayout) findViewById(R.id.content_review_content_layout);
        mRefreshBtn = (ImageView) findViewById(R.id.content_review_content_refresh_btn);

        // The guard inside loadReportReviewTask keeps repeated taps from starting a second fetch
        // while one is running.
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReportReviewTask();
            }
        });
    }

    private void initData() {
        type = this.getIntent().getByteExtra("type", AddWorkReportActivity.TYPE_ADD);
        // The timer is started when the recording dialog opens and cancelled on each way out of
        // recording: finish, cancel, key press and pause.
        timerManager = new TimerManager(mContext,
                17895697);

        curSpeechReport = new ArrayList<SpeechReport>();
        deleteSpeechReport = new ArrayList<SpeechReport>();
        mpUtil = new MediaPlayUtil();

        reportId = this.getIntent().getLongExtra("reportId", 0);

        // A missing date becomes an empty string, so the placeholder replacement below still
        // works; the same string is passed to the load call.
        date = this.getIntent().getStringExtra("date");
        if (date == null) {
            date = "";
        }

        // The layout's title text holds a {date} placeholder, which is replaced with the launch
        // date. The result also becomes the subject of a new report.
        String titleStr = report_title.getText().toString();
        titleStr = titleStr.replace("{date}", date);
        report_title.setText(titleStr);
        // Modify mode always loads from the server. Add mode loads only when an id was supplied;
        // otherwise it builds an empty report marked with opt type 1 and state 1.
        if (type == TYPE_MODIFY) {
            loadReport();
        } else if (type == TYPE_ADD) {
            if (reportId != 0) {
                loadReport();
            } else {
                no_data_txt.setVisibility(View.VISIBLE);
                report = new WorkReport();
                report.setOptType((byte) 1);
                report.setState(1);
                report.setDate(date);
                report.setSubject(titleStr);
                List<WorkReportContent> contents = new ArrayList<WorkReportContent>();
                report.setContents(contents);
                refreshUI();
            }
        }

        // dbUtil is used only by the voice button, for the storage check before recording.
        dbUtil = mEngine.getDB();
    }

    private void loadReport() {
        // isRunning prevents a second load while one is in progress. The review, save and upload
        // starters below use the same guard.
        if (!isRunning(loadReportTask)) {
            loadReportTask = new LoadWorkReportTask();
            loadReportTask.execute();
        }
    }

    private void loadReportReviewTask() {
        if (!isRunning(mLoadWorkReportReviewTask)) {
            mLoadWorkReportReviewTask = new LoadWorkReportReviewTask();
            mLoadWorkReportReviewTask.execute();
        }
    }

    private void saveReport() {
        if (!isRunning(saveReportTask)) {
            saveReportTask = new SaveWorkReportTask();
            saveReportTask.execute();
        }
    }

    /**
     * When any visible item exists, every text row is rebuilt from report: the full list is
     * walked, including items flagged as deleted, and those are skipped. With no visible item, the
     * empty state is shown only when there are also no voice clips; otherwise the rows area is
     * left as it was.
     */
    private void refreshUI() {
        if (report != null) {
            if (report.getContentItemCount() > 0) {
                content_items_layout.setVisibility(View.VISIBLE);
                no_data_txt.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
                content_items_layout.removeAllViews();
                int total = report.getTotalItemCount();
                for (int i = 0; i < total; i++) {
                    WorkReportContent temp = report.getContents().get(i);
                    if (!temp.isDeleted()) {
                        addContentItem(report.getContents().get(i), true);
                    }
                }
                return;
            }
            if (CommonUtil.isEmpty(curSpeechReport)) {
                content_items_layout.setVisibility(View.GONE);
                no_data_txt.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the voice clip list and adds it under content_list_layout. It runs when the clip
     * count goes from zero to one, after the first upload or after a load that returned clips.
     * refushNodeList relies on the adapter and nodeView set here. delete removes the view when the
     * last clip goes, so the next upload creates it again.
     */
    private void createNodeView(List<SpeechReport> list) {
        nodeView = new ExpandableListView(mContext);
        nodeView.setGroupIndicator(null); // 删除掉左边的指示器图标
        nodeView.setChildIndicator(null);
        nodeView.setChildDivider(new ColorDrawable(Color
                .parseColor("#CCCCCC"))); // 设置子条目分割线
        nodeView.setDividerHeight(1);
        nodeView.setBackgroundResource(R.drawable.rounded_border);
        nodeView.setSelector(android.R.color.transparent);
        nodeView.setCacheColorHint(0); // 防止拖动时闪烁
        nodeView.setOnGroupClickListener(groupClickListener);
        adapter = new SpeechReportAdapter(mContext);
        adapter.setParentData(mContext.getResources().getString(
                R.string.speech_report));
        adapter.setChildData(list);
        // A non-empty clip list is enough to allow saving, even with no text items.
        if (list.size() > 0) {
            doneBtn.setVisibility(View.VISIBLE);
        }
        adapter.setType(17895697);
        nodeView.setAdapter(adapter);

        nodeView.expandGroup(0); // 默认展开第一个

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin2 = (int) (0 * Constants.SCREEN_DENSITY);
        params2.setMargins(margin2, margin2, margin2, margin2);
        content_list_layout.addView(nodeView, params2);
        new ExpndableListViewUtil();
        // The height is recomputed from the children after every change to the list, here, in
        // refushNodeList and in the group click listener.
        ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
    }

    /**
     * Inflates one editable row bound to content and appends it to content_items_layout. The
     * delete handler maps a row's position in that layout to the item's position among visible
     * contents, which holds because refreshUI and the add button append rows in list order. The
     * time labels open the picker, the text box writes every change into content, and the record
     * button sends speech results into this row's box.
     */
    private void addContentItem(final WorkReportContent content,
                                boolean needShowDelete) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentItem = inflater.inflate(
                R.layout.work_report_add_content_item, null);
        TextView timeStart = (TextView) contentItem
                .findViewById(R.id.content_item_start_time);
        timeStart.setText(content.getStartTime());
        timeStart.setClickable(true);
        timeStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(R.string.pick_start_time, (TextView) v,
                        content, TYPE_PICK_START_TIME);
            }
        });
        TextView timeEnd = (TextView) contentItem
                .findViewById(R.id.content_item_end_time);
        timeEnd.setText(content.getEndTime());
        final EditText conText = (EditText) contentItem
                .findViewById(R.id.content_item_txt);
        conText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so that the keyboard can be hidden for this box on save or pause.
                mTempEdit = conText;
            }
        });
        final ImageView mRecordBtn = (ImageView) contentItem
                .findViewById(R.id.record_btn);
        timeEnd.setClickable(true);
        timeEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(R.string.pick_end_time, (TextView) v,
                        content, TYPE_PICK_END_TIME);
            }
        });

        mRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordEdit = conText;
                Mofang.onEvent((AddWorkReportActivity) mContext, "vioce(1-3-1-1)");
                showIatDialog(mRecordEdit);
            }
        });
        conText.setText(content.getContent());
        conText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke updates the model directly, so saving needs no separate read of
                // the rows.
                content.setContent(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageView delete = (ImageView) contentItem
                .findViewById(R.id.content_item_delete);
        if (!needShowDelete) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Deletion asks for confirmation first; cancel only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setMessage(R.string.report_content_delete_alert);
                    builder.setTitle(R.string.alter_title);
                    builder.setPositiveButton(R.string.ok_btn,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The view three levels above the delete icon is taken as the
                                    // row root, and its position in content_items_layout is used
                                    // as the item's index among visible contents.
                                    LinearLayout deleteImgRoot = (LinearLayout) v
                                            .getParent().getParent().getParent();
                                    int index = content_items_layout
                                            .indexOfChild(deleteImgRoot);
                                    WorkReportContent content = report
                                            .getVisiableContent(index);
                                    // An item that has a server id is flagged with opt type 3; an
                                    // item never saved is removed from the list outright.
                                    if (content.getId() > 0) {
                                        report.getContents().get(index)
                                                .setOptType((byte) 3);
                                    } else {
                                        report.getContents().remove(content);
                                    }
                                    // The contents list is then rebuilt from the visible items
                                    // minus the removed one, so the removed item leaves report in
                                    // both cases. For example, visible items A, B and C with B
                                    // deleted leave A and C.
                                    List<WorkReportContent> listContent = new ArrayList<WorkReportContent>();
                                    // A copy of the removed item, flagged with opt type 3, kept
                                    // for the existing-report case below.
                                    WorkReportContent mDeleWorkContent = new WorkReportContent();
                                    for (int i = 0; i < report
                                            .getContentItemCount(); i++) {
                                        if (report.getVisiableContent(i) != content) {
                                            listContent.add(report
                                                    .getVisiableContent(i));
                                        }
                                    }
                                    report.setContents(listContent);
                                    mDeleWorkContent.setContent(content
                                            .getContent());
                                    mDeleWorkContent.setCount(content
                                            .getCount());
                                    mDeleWorkContent.setCreateTime(content
                                            .getCreateTime());
                                    mDeleWorkContent
                                            .setEndTime(content.getEndTime());
                                    mDeleWorkContent.setId(content.getId());
                                    mDeleWorkContent
                                            .setOptType((byte) 3);
                                    mDeleWorkContent.setStartTime(content
                                            .getStartTime());
                                    content_items_layout
                                            .removeView(deleteImgRoot);
                                    // With no text items and no clips left, the screen goes back
                                    // to its empty state and saving is hidden.
                                    if (report.getContentItemCount() <= 0) {
                                        if (CommonUtil
                                                .isEmpty(curSpeechReport)) {
                                            no_data_txt
                                                    .setVisibility(View.VISIBLE);
                                            doneBtn.setVisibility(View.GONE);
                                            content_items_layout
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                    // For an existing report whose last text item was just removed
                                    // while clips remain, the contents become only the flagged
                                    // copy, so the report sent on save still carries that item
                                    // with opt type 3.
                                    if (reportId != 0) {
                                        if (report.getContentItemCount() <= 0) {
                                            if (!CommonUtil
                                                    .isEmpty(curSpeechReport)) {
                                                List<WorkReportContent> mDeleWorkList = new ArrayList<WorkReportContent>();
                                                mDeleWorkList
                                                        .add(mDeleWorkContent);
                                                report.setContents(mDeleWorkList);
                                            }
                                        }
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        }
        // Rows are appended in call order, which keeps their layout positions aligned with the
        // item order.
        content_items_layout.addView(contentItem);
        report.getContentItemCount();
    }

    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            // Back stops playback and returns RESULT_CANCELED without saving.
            closeMediaPlayer();
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == doneBtn) {
            // The save path runs three checks in order and shows the first failing one as a toast.
            hideSoftKeyWord(mTempEdit);
            // First check: there must be a report, and either isAllContentNotEmpty holds or at
            // least one clip exists.
            if (report == null
                    || !(report.isAllContentNotEmpty() || (curSpeechReport != null && curSpeechReport
                    .size() != 0))) {
                showToast(R.string.report_content_can_not_be_empty, mContext);
            } else if (report.getContents() != null
                    && !report.getContents().isEmpty()
                    && !report.checkContentTime()
                    && report.getContentItemCount() > 0) {
                // Second check, reached when there are content items and checkContentTime fails.
                showToast(R.string.start_time_must_befour_end_time, mContext);
            } else if (report.getContentItemCount() > 0
                    && !report.isAllContentNotEmpty()) {
                // Third check: when text items exist, isAllContentNotEmpty must hold even if clips
                // exist, since the first check lets clips stand in for text.
                showToast(R.string.report_content_can_not_be_empty, mContext);
            } else {
                // Builds the clip list sent with the report: clips in curSpeechReport with status
                // 0, plus every removed loaded clip re-marked with status 1. For example, two new
                // clips and one removed loaded clip give three entries. Listed clips with any
                // other status are not included.
                List<SpeechReport> list = new ArrayList<SpeechReport>();
                for (SpeechReport speechReport : curSpeechReport) {
                    if (speechReport.getStatus() == 0)
                        list.add(speechReport);
                }
                for (int i = 0; i < deleteSpeechReport.size(); i++) {
                    deleteSpeechReport.get(i).setStatus((byte) 1);
                }
                list.addAll(deleteSpeechReport);
                this.report.setVoices(list);

                saveReport();
            }
        } else if (v == mAddWork_layout) {
            Mofang.onEvent((AddWorkReportActivity) mContext, "add_report(1-3-1-1)");
            // The new item gets opt type 1; if there is no report, nothing is added.
            WorkReportContent content = new WorkReportContent();
            content.setOptType((byte) 1);
            if (report == null) {
                return;
            }
            // At most five visible items are allowed; a sixth tap only shows a toast.
            if (report.getContentItemCount() >= 5) {
                showToast(R.string.add_size, mContext);
            } else {
                if (report.getContentItemCount() > 0) {
                    // A following item starts at the last item's end time and lasts one hour. If
                    // the last end is "10:30", the new item runs 10:30 to 11:30; if the hour text
                    // "09" parses to 9, it runs 9:30 to 10:30, without a leading zero.
                    String endTime = report.getLastContentEndTime();
                    String[] endTime_arr = endTime.split(":");
                    if (endTime_arr != null && endTime_arr.length > 0) {
                        String hourStr = endTime_arr[0];
                        int hour = StringUtil.stringToInteger(hourStr);
                        content.setStartTime(""
                                + String.valueOf(hour) + ":" + endTime_arr[1]);
                        content.setEndTime(""
                                + String.valueOf(hour + 1) + ":" + endTime_arr[1]);
                    }

                    report.getContents().add(content);
                    addContentItem(content, true);
                } else {
                    // The first item defaults to 09:00 to 10:00, and the list is created first if
                    // the report has none.
                    if (report.getContents() == null) {
                        List<WorkReportContent> temp = new ArrayList<WorkReportContent>();
                        report.setContents(temp);
                    }
                    content.setStartTime("09:00");
                    content.setEndTime("10:00");
                    report.getContents().add(content);
                    addContentItem(content, true);
                }
                // Adding any item leaves the empty state and allows saving.
                no_data_txt.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
                content_items_layout.setVisibility(View.VISIBLE);
            }
        } else if (v == mAddVioce_layout) {
            Mofang.onEvent((AddWorkReportActivity) mContext, "audio_report(1-3-1-1)");
            // Recording is refused once five clips are listed.
            if (curSpeechReport != null && curSpeechReport.size() == 5) {
                showToast(R.string.report_size, mContext);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // Taps less than one second after the last accepted one are ignored, so a double
                // tap opens only one dialog and one recorder.
                if (currentTimeMillis - firstClick > 1000) {
                    firstClick = System.currentTimeMillis();
                    // The dialog and its timer start before the storage checks. With no card or a
                    // full card the dialog still appears, but mRecAudioFile stays null and
                    // finishing it uploads nothing.
                    animationDrawable = getAnimationDrawable(this);
                    // 显示录音界面
                    showfileDialog(animationDrawable);
                    // The start message is posted 100 ms later from a new thread; the handler runs
                    // it on the main thread, after the dialog has been shown.
                    new Thread() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessageDelayed(STARTANIM, 100);
                        }
                    }.start();
                    // Cleared so that a failed start leaves no earlier file for the finish button
                    // to upload.
                    mRecAudioFile = null;
                    try {
                        sdCardExit = dbUtil.isSDCardExist();
                        if (!sdCardExit) {
                            Toast.makeText(this,
                                    R.string.sound_record_no_sd_card,
                                    Toast.LENGTH_LONG).show();
                        } else if (DBUtils.isSDCardFull())// 是否SD内存已满
                        {
                            Toast.makeText(mContext, R.string.sdcard_full,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Clips are stored in report_sounds under the user directory, which is
                            // created on first use.
                            String soundPath = DBUtils.getUserDir() + "/"
                                    + "report_sounds";
                            File file = new File(soundPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Any earlier recorder is stopped and released before a new one is
                            // made.
                            closeMediaRecorder();
                            mMediaRecorder = new MediaRecorder();
                            // 此处顺序不能颠倒，否则会发生错误
                            mMediaRecorder
                                    .setAudioSource(MediaRecorder.AudioSource.MIC);
                            mMediaRecorder
                                    .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                            mMediaRecorder
                                    .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            isStopRecord = false;
                            try {
                                // If the file cannot be created, the recorder is released and
                                // mRecAudioFile stays null, so finishing the dialog uploads
                                // nothing.
                                mRecAudioFile = File.createTempFile(strTempFile,
                                        ".amr", file);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mMediaRecorder.release();
                                mMediaRecorder = null;
                                return;
                            }
                            // The output file and the 120000 ms limit, two minutes, must be set
                            // before prepare, and start must follow prepare.
                            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
                            mMediaRecorder.setMaxDuration(120000);
                            mMediaRecorder.prepare();
                            mMediaRecorder.start();
                        }
                    } catch (IOException e) {
                        // If prepare fails, the recorder is released and the file cleared, with
                        // the same effect as above.
                        e.printStackTrace();
                        if (mMediaRecorder != null) {
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                        }
                        mRecAudioFile = null;
                    }
                }
            }
        }

    }

    private Dialog mTimeDialog;

    /**
     * Opens an hour and minute wheel dialog preset from the label's current "HH:mm" text; the
     * label must contain a colon, because time[1] is read. Confirming writes the chosen time to
     * the label and to content; cancelling changes nothing.
     */
    private void showDateTimePicker(int titleId, final TextView timeTxt,
                                    final WorkReportContent content, final byte pickType) {
        String timeString = timeTxt.getText().toString();
        String[] time = timeString.split(":");

        int hour = StringUtil.stringToInteger(time[0]);
        int minute = StringUtil.stringToInteger(time[1]);

        mTimeDialog = new Dialog(mContext);
        mTimeDialog.setTitle(titleId);
        // 生成布局
        View view = this.getLayoutInflater().inflate(
                R.layout.time_picker_layout, null);
        // 获取小时列表
        final WheelView wvHours = (WheelView) view.findViewById(R.id.hour);
        // Wheel positions are used directly as values: hours 0 to 23, and minutes 0 to 59 shown
        // with two digits.
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setLabel(getString(R.string.time_hour));// 添加文字
        wvHours.setCyclic(true);// 是否可循环滑动
        wvHours.setCurrentItem(hour);// 初始化时显示的数据
        // 获取分钟列表
        final WheelView wvMins = (WheelView) view.findViewById(R.id.mins);
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setLabel(getString(R.string.time_minute));// 添加文字
        wvMins.setCyclic(true);
        wvMins.setCurrentItem(minute);
        // 修改字体大小
        int textSize = (int) this.getResources().getDimension(R.dimen.font_size_14);
        wvHours.TEXT_SIZE = textSize;
        wvMins.TEXT_SIZE = textSize;
        // 添加button监听
        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // DecimalFormat("00") pads each part to two digits, so hour 9 and minute 5 become
                // "09:05".
                String parten = "00";
                DecimalFormat decimal = new DecimalFormat(parten);
                String dateText = new StringBuilder()
                        .append(decimal.format(wvHours.getCurrentItem()))
                        .append(":")
                        .append(decimal.format(wvMins.getCurrentItem()))
                        .toString();
                timeTxt.setText(dateText);
                // 计算下一项
                String nextHourText = new StringBuilder()
                        .append(decimal.format(wvHours.getCurrentItem() + 1))
                        .append(":")
                        .append(decimal.format(wvMins.getCurrentItem()))
                        .toString();
                // Picking a start time also moves the end to one hour later and redraws every row,
                // so the end label shows the new value. Picking an end time only updates the
                // model, since the label was already set above.
                if (pickType == TYPE_PICK_START_TIME) {
                    content.setStartTime(dateText);
                    content.setEndTime(nextHourText);
                    refreshUI();
                } else if (pickType == TYPE_PICK_END_TIME) {
                    content.setEndTime(dateText);
                }

                mTimeDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeDialog.dismiss();
            }

        });

        mTimeDialog.setContentView(view);
        mTimeDialog.show();
    }

    /**
     * Private codes telling the confirm handler which of the item's two times to set.
     */
    private static final byte TYPE_PICK_START_TIME = 16, TYPE_PICK_END_TIME = 32;

    @Override
    public void record(int i) {
        Log.v("tag", "record:" + i);
        index = i;
        for (int j = 0; j < curSpeechReport.size(); j++) {
            if (index == j) {
                if (curSpeechReport.get(j).getFile() == null) {
                    File tmpFile = mpUtil
                            .getAndOpenAudioFile(
                                    mContext,
                                    Constants.server("http://files.example/download.do?type=amr&")
                                            + curSpeechReport.get(j).getPath());
                    if (tmpFile == null) {
                        showToast(R.string.voice_download_fail, mContext);
                        return;
                    } else {
                        curSpeechReport.get(j).setFile(tmpFile);
                    }
                }
                curSpeechReport.get(j).setPlaying(
                        !curSpeechReport.get(j).isPlaying());
                if (curSpeechReport.get(j).isPlaying()) {
                    mpUtil.openFile(mContext, curSpeechReport.get(j).getFile());
                    handler.sendEmptyMessageDelayed(j, 1000 * Long
                            .parseLong(curSpeechReport.get(j).getDuringTime()));
                } else {
                    mpUtil.closeFile(mContext, curSpeechReport.get(j).getFile());
                    handler.removeMessages(j);
                }
            } else {
                curSpeechReport.get(j).setPlaying(false);
                mpUtil.closeFile(mContext, curSpeechReport.get(j).getFile());
                handler.removeMessages(j);
            }
        }
        refushNodeList();
    }

    @Override
    public void delete(int i) {
        Log.v("tag", "delete:" + i);
        mpUtil.closeService(mContext, curSpeechReport.get(i).getFile());
        handler.removeMessages(i);
        // Only position i is examined. A clip whose status is not 0 is kept in deleteSpeechReport
        // so that saving reports its removal; uploads made here have status 0 and are simply
        // dropped.
        int count = 0;
        for (SpeechReport report : curSpeechReport) {
            if (count == i && report.getStatus() != 0) {
                deleteSpeechReport.add(curSpeechReport.get(i));
            }
            count++;
        }
        // Removing a clip shifts later clips down one place, so pending messages keyed by the old
        // positions would point at other clips; stopping all playback first clears them.
        closeMediaPlayer();
        curSpeechReport.remove(i);
        // When the last clip goes, the list view is removed so the next upload creates it again;
        // save stays visible only if text items remain.
        if (curSpeechReport.size() == 0) {
            content_list_layout.removeAllViews();
            if (report.getContentItemCount() == 0) {
                doneBtn.setVisibility(View.GONE);
            } else {
                doneBtn.setVisibility(View.VISIBLE);
            }
        }

        refushNodeList();
    }

    /**
     * Stops each playing clip and cancels its pending stop message; clips that are not playing are
     * left alone.
     */
    private void closeMediaPlayer() {
        if (curSpeechReport != null && curSpeechReport.size() > 0) {
            for (int j = 0; j < curSpeechReport.size(); j++) {

                if (curSpeechReport.get(j).isPlaying()) {
                    curSpeechReport.get(j).setPlaying(false);
                    mpUtil.closeFile(mContext, curSpeechReport.get(j).getFile());
                    handler.removeMessages(j);
                }
            }
        }
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        StringBuilder sb = new StringBuilder();

        for (RecognizerResult recognizerResult : results) {
            String text = recognizerResult.text;
            sb.append(text);
        }

        refreshEditAfterRecord(mRecordEdit, sb.toString());
    }

    @Override
    public void onEnd(SpeechError error) {
    }

    /**
     * Uploads mRecAudioFile in the background and, on success, appends a new clip to
     * curSpeechReport. The upload returns a URL string; an empty string or any exception counts as
     * failure, and the clip is then not listed.
     */
    private class RocordUpTask extends AsyncTask<Void, Void, Void> {
        boolean isSuceess;
        SpeechReport newBean;

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.up_ing, mContext, this, true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isSuceess = true;
            try {
                String url = MediaPlayUtil.soundUpload(mRecAudioFile, mEngine
                        .getUser().getCompanyModile(), mEngine.getUser()
                        .getUserName());
                if (StringUtil.isEmpty(url)) {
                    isSuceess = false;
                } else {

                    // The path first holds the local path and is then overwritten by the returned
                    // URL, while the file field keeps the local file so playback needs no
                    // download. Status 0 marks the clip as new for the save step.
                    SpeechReport bean = new SpeechReport();
                    bean.setPath(mRecAudioFile.getAbsolutePath());
                    bean.setCreateTime(DateUtil.getDateTime());
                    bean.setFile(mRecAudioFile);
                    bean.setSize(MediaPlayUtil.getFileSize(mRecAudioFile));
                    bean.setStatus((byte) 0);
                    bean.setPath(url);
                    // Length in seconds, stored as text; record later parses it to schedule the
                    // end of playback.
                    int newLength = MediaPlayUtil.getSoundLength(mContext,
                            mRecAudioFile);
                    System.out.println("文件播放长度，秒:" + newLength);
                    bean.setDuringTime(String.valueOf(newLength));
                    bean.setStatus((byte) 0);
                    newBean = bean;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuceess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            closeProgressDialog();
            if (isSuceess) {
                curSpeechReport.add(newBean);
                no_data_txt.setVisibility(View.GONE);
                if (curSpeechReport.size() == 1) {
                    createNodeView(curSpeechReport);
                } else {
                    refushNodeList();
                }
            } else {
                showToast(R.string.up_fail, mContext);
            }
        }
    }

    private void recordUp() {
        // The guard keeps a second tap on finish from starting a parallel upload.
        if (!isRunning(mRocordUpTask)) {
            mRocordUpTask = new RocordUpTask();
            mRocordUpTask.execute();
        }
    }

    /**
     * Pushes curSpeechReport into the existing adapter and resizes the list. It needs
     * createNodeView to have run, because adapter and nodeView are set only there.
     */
    private void refushNodeList() {
        adapter.setParentData(mContext.getResources().getString(
                R.string.speech_report));
        adapter.setChildData(curSpeechReport);
        if (curSpeechReport.size() > 0) {
            doneBtn.setVisibility(View.VISIBLE);
        }
        adapter.setType(17895697);
        adapter.notifyDataSetChanged();
        new ExpndableListViewUtil();
        ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
    }

    /**
     * Shows the recording dialog with the animation and starts the time limit timer. Finish stops
     * the recorder and timer and uploads the clip when a file was created; cancel stops the
     * animation, recorder and timer without uploading. Any key event while the dialog is open also
     * stops recording, and touching outside does not close it.
     */
    protected void showfileDialog(final AnimationDrawable animation) {
        timerManager.startTimer();
        LayoutInflater factoryView = LayoutInflater.from(this);
        View textEntryView = factoryView.inflate(R.layout.record_pop, null);
        LinearLayout linearLayout = (LinearLayout) textEntryView
                .findViewById(R.id.record_layout);
        linearLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
        tv.setVisibility(View.GONE);
        ImageView img = (ImageView) textEntryView
                .findViewById(R.id.chat_record_img);
        img.setImageDrawable(animation);
        AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
        ad1.setTitle(R.string.say_content);
        ad1.setIcon(android.R.drawable.ic_dialog_info);
        ad1.setView(textEntryView);
        ad1.setPositiveButton(
                mContext.getResources().getString(R.string.say_finish),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // 上传录音文件到服务端，之后添加到添加语音
                        if (mRecAudioFile != null) {
                            // The recorder is stopped before the upload so that the file is
                            // finished when RocordUpTask reads it.
                            closeMediaRecorder();
                            timerManager.cancelTimer();
                            if (curSpeechReport == null) {
                                curSpeechReport = new ArrayList<SpeechReport>();
                            }
                            recordUp();
                        }
                        // Uses the field animationDrawable, which onClick set to the same object
                        // that was passed in as animation.
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                    }
                });
        ad1.setNegativeButton(
                mContext.getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (animation.isRunning()) {
                            animation.stop();
                        }
                        closeMediaRecorder();
                        timerManager.cancelTimer();
                    }
                });
        recordDialog = ad1.show();
        recordDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                closeMediaRecorder();
                timerManager.cancelTimer();
                return false;
            }
        });
        recordDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown by timerOut in place of the recording dialog once the limit is reached, with the
     * timeout text instead of the animation. OK uploads what was recorded; cancel only closes the
     * dialog.
     */
    protected void showTimerOut() {
        LayoutInflater factoryView = LayoutInflater.from(this);
        View textEntryView = factoryView.inflate(R.layout.record_pop, null);
        LinearLayout linearLayout = (LinearLayout) textEntryView
                .findViewById(R.id.record_layout);
        linearLayout.setVisibility(View.GONE);
        TextView tv = (TextView) textEntryView.findViewById(R.id.timer_out_tv);
        tv.setVisibility(View.VISIBLE);
        AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
        ad1.setTitle(R.string.say_content);
        ad1.setIcon(android.R.drawable.ic_dialog_info);
        ad1.setView(textEntryView);
        ad1.setPositiveButton(
                mContext.getResources().getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // 上传录音文件到服务端，之后添加到添加语音
                        if (mRecAudioFile != null) {
                            if (curSpeechReport == null) {
                                curSpeechReport = new ArrayList<SpeechReport>();
                            }
                            closeMediaRecorder();
                            timerManager.cancelTimer();
                            recordUp();
                        }
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                    }
                });

        ad1.setNegativeButton(
                mContext.getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });
        recordDialog = ad1.show();
        recordDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * stop throws a RuntimeException when no valid audio was recorded, for example right after
     * start; it is caught so that release still runs and the field is cleared. With no recorder,
     * the call does nothing.
     */
    private void closeMediaRecorder() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        closeMediaRecorder();
        timerManager.cancelTimer();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void timerOut() {
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        closeMediaRecorder();
        if (recordDialog.isShowing()) {
            recordDialog.dismiss();
            recordDialog = null;
            showTimerOut();
        }
    }

    /**
     * Fetches reviews for reportId into mWorkReportReview in the background. When the login check
     * passes and at least one review exists, the review area is shown with one row per review; an
     * empty or null result leaves the area as it was.
     */
    private class LoadWorkReportReviewTask extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading(this);
        }

        @Override
        public Void doInBackground(Void... params) {
            mWorkReportReview = mEngine.loadWorkReportReview(reportId);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            closeLoading();
            if (checkLoginState() && mWorkReportReview != null
                    && mWorkReportReview.size() > 0) {
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewView.removeAllViews();
                for (int i = 0; i < mWorkReportReview.size(); i++) {
                    mReviewView.addView(getReview(mWorkReportReview.get(i)));
                }
            }
        }
    }

    /**
     * Builds a display row for one review from the feedback item layout; the parameter hides the
     * field of the same name.
     */
    private View getReview(WorkReportReview mWorkReportReview) {
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.oa_notice_feedback_item, null);
        linearLayout.setBackgroundDrawable(null);
        TextView mNameText = (TextView) linearLayout.findViewById(R.id.name);
        TextView mTimeText = (TextView) linearLayout.findViewById(R.id.time);
        TextView mCommentText = (TextView) linearLayout
                .findViewById(R.id.comment);
        mNameText.setText(mWorkReportReview.getUserName());
        mTimeText.setText(mWorkReportReview.getAddTime());
        mCommentText.setText(mWorkReportReview.getReviewContent());
        return linearLayout;
    }

    /**
     * Fetches reports for reportId and date and keeps only the first one. That report and each of
     * its items are marked with opt type 2, and its clips are appended to curSpeechReport, all
     * before the UI reads these fields. An empty result leaves report null, so no rows appear and
     * the add item button does nothing.
     */
    private class LoadWorkReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading(this);
        }

        @Override
        public Void doInBackground(Void... params) {
            List<WorkReport> reports = mEngine.getWorkReport(reportId, date);
            if (reports != null && !reports.isEmpty()) {
                report = reports.get(0);
                report.setOptType((byte) 2);
                List<WorkReportContent> contents = report.getContents();
                if (contents != null && !contents.isEmpty()) {
                    for (WorkReportContent content : contents) {
                        content.setOptType((byte) 2);
                    }
                }
                List<SpeechReport> voices = report.getVoices();
                if (voices != null && voices.size() > 0) {
                    curSpeechReport.addAll(voices);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            closeLoading();
            if (checkLoginState()) {
                refreshUI();
                if (curSpeechReport != null && curSpeechReport.size() > 0)
                    createNodeView(curSpeechReport);
                loadReportReviewTask();
            }
        }

    }

    /**
     * Sends report to the engine in the background. A true result returns RESULT_OK and closes the
     * screen; a false result or a failed login check shows a failure toast and keeps the screen
     * open so saving can be tried again.
     */
    private class SaveWorkReportTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.saving_work_report, mContext, this,
                    false);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return mEngine.saveWorkReport(report);
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            closeProgressDialog();
            if (!checkLoginState()) {
                showToast(R.string.save_work_report_failed, mContext);
            } else if (result) {
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(R.string.save_work_report_failed, mContext);
            }
        }

    }
}
