/*
 * Shows a notice page in a WebView and, below it, the feedback entries for that notice, each with
 * images, voice clips and file attachments. The page address comes straight from the intent, or,
 * when FROM_PARAM is 36, from NoticeViewTask, which fetches the Notice, loads its URL and then
 * starts QueryFeedbackTask. Any page load whose address differs from mHtmlUrl is treated as an
 * attachment and handed to DownLoadTask, which saves it through DownLoadManager and opens it with
 * a viewer intent picked by file extension. Voice playback state is shared by record, the delayed
 * handler messages and closeMediaPlayer through curSpeechReport, mPlayView and index, and onPause
 * and the back button stop it.
 */
package com.talrolia.ezgc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.manager.DownLoadManager;
import com.talrolia.ezgc.model.FeedbackFileInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.utils.FileIntent;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 公告查看界面
 */
public class OANoticeActivity extends BaseActivity {
    /**
     * Tag used for the attachment log lines written in onPageStarted.
     */
    public static final String TAG = OANoticeActivity.class.getSimpleName();
    /**
     * 链接地址参数
     */
    public static final String URL_PARAM = "url_param";
    /**
     * 标题参数
     */
    public static final String TITLE_PARAM = "title_param";
    /**
     * 标题名称参数
     */
    public static final String TITLE_NAME = "title_name";
    /**
     * 来源参数
     */
    public static final String FROM_PARAM = "from_param";
    /**
     * 是否可以评论
     */
    private boolean isCanCommnet;
    /**
     * 要下载的文件的地址
     */
    private URL mFileURL;
    /**
     * 返回Button
     */
    private Button mBackButton;
    /**
     * 下载Button
     */
    private ImageButton mDownButton;
    /**
     * webView
     */
    private WebView mWebView;
    /**
     * 下载类
     */
    private DownLoadManager mDownLoadManager;
    /**
     * sd卡路径
     */
    private String sdPath;
    /**
     * Html的链接地址
     */
    private String mHtmlUrl;
    /**
     * 公告实体
     */
    private Notice mNotice;
    /**
     * Created at the end of initData; record uses it to fetch clip files and to open and close
     * them for playback.
     */
    private MediaPlayUtil mpUtil;
    private TextView mTitle;
    private Button mReviewButton;
    private LinearLayout mFeedbackLayout;
    private LinearLayout mReviewLayout;
    /**
     * Icon of the clip started last; the handler switches it back to the play image when that
     * clip's timer fires.
     */
    private ImageView mPlayView;
    /**
     * Icon from the previous tap; record resets it to the play image when a different clip button
     * is tapped.
     */
    private ImageView mOldPlayView;
    /**
     * Position of the clip tapped last; record compares each list index against it to pick the
     * clip to toggle.
     */
    private int index;
    /**
     * Written by QueryFeedbackTask on its background thread and read in onPostExecute, which runs
     * after it.
     */
    private List<FeedbackInfo> feedbackList;
    private DownLoadTask mDownLoadTask;
    private QueryFeedbackTask mQueryFeedbackTask;
    private NoticeViewTask mNoticeViewTask;
    /**
     * Clip list of the feedback item whose playback the handler and closeMediaPlayer act on;
     * getReview points it at each new item's list while building rows, and the clip buttons point
     * it back at their own item.
     */
    private ArrayList<SpeechReport> curSpeechReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The download manager is created before the views, and initView runs before initData
        // because initData writes to mTitle and mWebView.
        super.onCreate(savedInstanceState);
        mContext = this;
        mDownLoadManager = new DownLoadManager(mContext);
        initView();
        initData();
    }

    /**
     * Wires the title, back and feedback buttons and the WebView; the feedback button shows only
     * when mEngine.isFeedback() returns true, and the download image button is always hidden.
     */
    private void initView() {
        setContentView(R.layout.html_webview);
        mTitle = (TextView) findViewById(R.id.listType);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mDownButton = (ImageButton) findViewById(R.id.down_img_btn);
        mDownButton.setVisibility(View.GONE);
        mReviewButton = (Button) findViewById(R.id.down_text_btn);
        mReviewButton.setVisibility(View.VISIBLE);
        mReviewButton.setText(getResources().getString(R.string.oa_notice_feedback));
        isCanCommnet = mEngine.isFeedback();
        if (!isCanCommnet) mReviewButton.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.webView);
        // Only defers to the default progress handling; no progress is shown.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load every link itself, so onPageStarted below
                // sees each attachment address and can start the download.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 非公告页面本身的地址视为附件，进行下载
                if (!mHtmlUrl.equals(url)) {
                    // Reports a download event through Mofang before the attachment is fetched.
                    Mofang.onEvent((OANoticeActivity) mContext, "download(1-3-2-1)");
                    mFileURL = null;
                    String fileName = null;
                    try {
                        mFileURL = new URL(url);
                        // The file name is everything after "&fileName=", whose 10 characters are
                        // skipped, URL-decoded as UTF-8; for "...?id=5&fileName=a%20b.doc" it
                        // gives "a b.doc". Without the marker the name stays null and
                        // getFileBaseName passes null on.
                        int indexName = url.indexOf("&fileName=");
                        if (indexName > 0) {
                            fileName = URLDecoder.decode(url.substring(indexName + 10), "UTF-8");
                            Log.d(TAG, "附件地址：" + url);
                            Log.d(TAG, "附件名：" + fileName);
                        }
                        downLoad(mFileURL, fileName);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading view for both the notice page and any attachment address.
                closeLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error shows the same toast resource, whichever URL failed.
                showToast(getResources().getString(R.string.no_advertisement), mContext);
            }
        });
        mBackButton.setOnClickListener(onClickListener);
        mReviewButton.setOnClickListener(onClickListener);
        mReviewLayout = (LinearLayout) findViewById(R.id.content_feedback_layout);
        mFeedbackLayout = (LinearLayout) findViewById(R.id.content_feedback_content_layout);

    }

    /**
     * Sets the title, turns on JavaScript before anything loads, then either starts NoticeViewTask
     * (source 36) or loads the URL string from the intent directly.
     */
    private void initData() {
        mContext = this;
        // Concatenating with "" turns the storage directory File into its path text, later passed
        // to DownLoadManager.
        sdPath = "" + Environment.getExternalStorageDirectory();
        String title = getIntent().getStringExtra(TITLE_PARAM);
        // Defaults to -1 when the caller sent no source, which takes the direct-URL branch.
        int activityId = getIntent().getIntExtra(FROM_PARAM, -1);
        mTitle.setText(title);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (36 == activityId) {
            // Returns without starting a second fetch while an earlier NoticeViewTask is reported
            // running.
            if (isRunning(mNoticeViewTask) || (mNoticeViewTask != null && mNoticeViewTask.getStatus() == AsyncTask.Status.RUNNING)) {
                return;
            }
            mNoticeViewTask = new NoticeViewTask();
            mNoticeViewTask.execute();
        } else {
            String url = getIntent().getStringExtra(URL_PARAM);
            // Stored before loading so onPageStarted can tell the page itself from attachment
            // links.
            mHtmlUrl = url;
            mWebView.loadUrl(url);
        }
        mpUtil = new MediaPlayUtil();
    }

    /**
     * 按钮点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackButton) {
                // Stops any playing clip and returns RESULT_OK to the caller before finishing.
                closeMediaPlayer();
                setResult(RESULT_OK);
                finish();
            } else if (v == mReviewButton) {
                Mofang.onEvent((OANoticeActivity) mContext, "Feedback_1_3_2_1");
                // Passes the long notice id on to OAFeedbackActivity under the same key.
                long noticeId = getIntent().getLongExtra(URL_PARAM, -1);
                Intent intent = new Intent(mContext, OAFeedbackActivity.class);
                intent.putExtra(URL_PARAM, noticeId);
                startActivity(intent);
            }

        }
    };

    /**
     * 下载
     *
     * @param u
     * @param fileName
     */
    private void downLoad(URL u, String fileName) {
        // At most one download runs at a time; while isRunning reports the last task active, a new
        // request is dropped, not queued.
        if (!isRunning(mDownLoadTask)) {
            mDownLoadTask = new DownLoadTask(u, getFileBaseName(fileName));
            mDownLoadTask.execute();
        }
    }

    /**
     * 取文件名中最后一段（去掉目录部分）
     */
    private static String getFileBaseName(String fileName) {
        // Keeps only the text after the last '/' or '\\'; "dir\\sub/a.pdf" gives "a.pdf", and a
        // name with neither separator (both indexes -1, so start 0) is kept whole. Null, empty,
        // "." and ".." results give null.
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    private void queryFeedback() {
        // Skips the query while the previous QueryFeedbackTask is reported running; onResume and
        // NoticeViewTask both call this.
        if (!isRunning(mQueryFeedbackTask)) {
            mQueryFeedbackTask = new QueryFeedbackTask();
            mQueryFeedbackTask.execute();
        }
    }

    private class QueryFeedbackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            show2Loading(QueryFeedbackTask.this, Constants.oaActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the notice id as a long, -1 if absent, and fetches the feedback on the
            // background thread.
            long noticeId = getIntent().getLongExtra(URL_PARAM, -1);
            feedbackList = mEngine.queryFeedback(noticeId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            close2Loading();
            // Rows are rebuilt only when checkLoginState() returns true; the old rows are removed
            // first, so the repeated query from each onResume does not duplicate them.
            if (checkLoginState()) {
                mFeedbackLayout.removeAllViews();
                // A null or empty list hides the whole feedback area; otherwise each row is
                // inserted at its list index, keeping the server order.
                if (feedbackList == null || feedbackList.size() < 1) {
                    mReviewLayout.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < feedbackList.size(); i++) {
                        mReviewLayout.setVisibility(View.VISIBLE);
                        mFeedbackLayout.addView(getReview(feedbackList.get(i)), i);
                    }
                }
            }
        }
    }

    /**
     * 公告查询任务
     * AsyncTask:表示异步任务
     * 参数:3
     * <p/>
     * 1.Void 启动任务执行的输入参数，比如HTTP请求的URL
     * 2.Void 后台任务执行的进度，，，一般是Integer或者Double
     * 3.Void 后台执行任务最终返回的结果，比如String
     */
    private class NoticeViewTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shows the loading view with no task attached while the notice is fetched.
         */
        @Override
        protected void onPreExecute() {
            showLoading(null);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Fetches the Notice for the long id from the intent on the background thread.
            long noticeId = getIntent().getLongExtra(URL_PARAM, -1);
            mNotice = mEngine.getNotice(noticeId);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null notice or empty URL only shows a toast; otherwise mHtmlUrl is set before
            // loadUrl, so onPageStarted does not treat the notice page as an attachment, and the
            // feedback is queried after it.
            if (checkLoginState()) {
                if (mNotice == null || StringUtil.isEmpty(mNotice.getUrl())) {
                    showToast(getResources().getString(R.string.no_advertisement), mContext);
                } else {
                    mHtmlUrl = mNotice.getUrl();
                    mWebView.loadUrl(mHtmlUrl);
                    queryFeedback();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any clip of the current item and cancels its timers.
        closeMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page view to Mofang on each resume.
        Mofang.onResume(this, "公告查看页面(1-3-2-1)");
        setUI(this);
        // The title colour follows the UI type: 1 gives black, 0 and 2 give white, and any other
        // value leaves it unchanged.
        switch (setUIType()) {
            case 0:
                mTitle.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                mTitle.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                mTitle.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        // Feedback is re-queried on every resume, so entries added on OAFeedbackActivity show
        // after returning here.
        queryFeedback();
    }

    /**
     * Builds one feedback row. Attachments are split by attType: "3" images, "2" voice clips and
     * "1" files, and each kind only makes its section visible when at least one such attachment
     * exists.
     */
    private View getReview(FeedbackInfo mFeedbackInfo) {
        final ArrayList<SpeechReport> itemSpeechReport = new ArrayList<SpeechReport>();
        // Points curSpeechReport at this row's new list so the voice loop below fills it; after
        // all rows are built it refers to the last row's list.
        curSpeechReport = itemSpeechReport;
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater
                .inflate(R.layout.oa_notice_feedback_item, null);
        linearLayout.setBackgroundDrawable(null);
        TextView mNameText = (TextView) linearLayout.findViewById(R.id.name);
        TextView mTimeText = (TextView) linearLayout.findViewById(R.id.time);
        TextView mCommentText = (TextView) linearLayout.findViewById(R.id.comment);
        mNameText.setText(mFeedbackInfo.getCommentType());
        mTimeText.setText(mFeedbackInfo.getCreateTime());
        mCommentText.setText(mFeedbackInfo.getContent());
        LinearLayout mImgLayout = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_img_layout);
        ImageView mImgView = (ImageView) linearLayout.findViewById(R.id.oa_notice_feedback_img_view);
        if (mFeedbackInfo.getmList() != null && mFeedbackInfo.getmList().size() > 0) {
            for (int i = 0; i < mFeedbackInfo.getmList().size(); i++) {
                // Each type "3" image is loaded into the same ImageView in turn, so the last one
                // that loads is shown; a failed load is only logged and leaves the view as it was.
                if ("3".equals(mFeedbackInfo.getmList().get(i).getAttType())) {
                    String photoURL = ImageUtil.getPhotoURL((mFeedbackInfo.getmList().get(i).getAttPath()));
                    Bitmap bm;
                    try {
                        bm = ImageUtil.loadSmallBitmap(ImageUtil.getShrinkPhotoURL((photoURL)));
                        mImgLayout.setVisibility(View.VISIBLE);
                        mImgView.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A tap starts one OAFeedbackPictureActivity per type "3" attachment, each given that
        // image's full photo URL.
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mFeedbackInfo.getmList().size(); i++) {
                    if ("3".equals(mFeedbackInfo.getmList().get(i).getAttType())) {
                        Intent intent = new Intent(mContext, OAFeedbackPictureActivity.class);
                        intent.putExtra("url", ImageUtil.getPhotoURL((mFeedbackInfo.getmList().get(i).getAttPath())));
                        intent.putExtra("type", OAFeedbackPictureActivity.SEE_FEEDBACK);
                        startActivity(intent);
                    }
                }
            }
        });
        LinearLayout mVoiceLayout = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_voice_layout);
        LinearLayout mVoiceOneBtn = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_voice_one_btn);
        LinearLayout mVoiceTwoBtn = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_voice_two_btn);
        LinearLayout mVoiceThreeBtn = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_voice_three_btn);
        TextView mVoiceOneTime = (TextView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_one_time);
        TextView mVoiceTwoTime = (TextView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_two_time);
        TextView mVoiceThreeTime = (TextView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_three_time);
        final ImageView mVoiceOneOperate = (ImageView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_one_operate);
        final ImageView mVoiceTwoOperate = (ImageView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_two_operate);
        final ImageView mVoiceThreeOperate = (ImageView) linearLayout.findViewById(R.id.oa_notice_feedback_voice_three_operate);
        if (mFeedbackInfo.getmList() != null && mFeedbackInfo.getmList().size() > 0) {
            for (int i = 0; i < mFeedbackInfo.getmList().size(); i++) {
                if ("2".equals(mFeedbackInfo.getmList().get(i).getAttType())) {
                    SpeechReport mSpeechReport = new SpeechReport();
                    mSpeechReport.setPath(mFeedbackInfo.getmList().get(i).getAttPath());
                    // The attachment size field is stored as the clip's duration text, which
                    // record later parses as seconds.
                    mSpeechReport.setDuringTime(mFeedbackInfo.getmList().get(i).getAttSize());
                    curSpeechReport.add(mSpeechReport);
                }
            }
        }
        // Up to three clip buttons are shown, one per clip in list order; a list of four or more
        // falls to default and shows the voice area with no buttons.
        if (curSpeechReport != null && curSpeechReport.size() > 0) {
            mVoiceLayout.setVisibility(View.VISIBLE);
            switch (curSpeechReport.size()) {
                case 1:
                    mVoiceOneBtn.setVisibility(View.VISIBLE);
                    // Each duration is shown followed by a closing quote mark, e.g. "5" becomes
                    // 5”.
                    mVoiceOneTime.setText(curSpeechReport.get(0).getDuringTime() + "”");
                    break;
                case 2:
                    mVoiceOneBtn.setVisibility(View.VISIBLE);
                    mVoiceTwoBtn.setVisibility(View.VISIBLE);
                    mVoiceOneTime.setText(curSpeechReport.get(0).getDuringTime() + "”");
                    mVoiceTwoTime.setText(curSpeechReport.get(1).getDuringTime() + "”");
                    break;
                case 3:
                    mVoiceOneBtn.setVisibility(View.VISIBLE);
                    mVoiceTwoBtn.setVisibility(View.VISIBLE);
                    mVoiceThreeBtn.setVisibility(View.VISIBLE);
                    mVoiceOneTime.setText(curSpeechReport.get(0).getDuringTime() + "”");
                    mVoiceTwoTime.setText(curSpeechReport.get(1).getDuringTime() + "”");
                    mVoiceThreeTime.setText(curSpeechReport.get(2).getDuringTime() + "”");
                    break;
                default:
                    break;
            }
        }
        mVoiceOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list built for this item is used on each tap, so playing state and files
                // are kept. That way the handler and closeMediaPlayer act on the clips of the
                // item being played. Clips of another item are stopped first.
                if (curSpeechReport != itemSpeechReport) {
                    closeMediaPlayer();
                }
                curSpeechReport = itemSpeechReport;
                record(0,curSpeechReport, mVoiceOneOperate);
            }
        });
        mVoiceTwoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as the first button, for the second clip at list position 1.
                if (curSpeechReport != itemSpeechReport) {
                    closeMediaPlayer();
                }
                curSpeechReport = itemSpeechReport;
                record(1,curSpeechReport, mVoiceTwoOperate);
            }
        });
        mVoiceThreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as the first button, for the third clip at list position 2.
                if (curSpeechReport != itemSpeechReport) {
                    closeMediaPlayer();
                }
                curSpeechReport = itemSpeechReport;
                record(2,curSpeechReport, mVoiceThreeOperate);
            }
        });
        // Each type "1" attachment becomes its own clickable row from getAffixView.
        LinearLayout mAffixLayout = (LinearLayout) linearLayout.findViewById(R.id.oa_notice_feedback_affix_layout);

        if (mFeedbackInfo.getmList() != null && mFeedbackInfo.getmList().size() > 0) {
            for (int i = 0; i < mFeedbackInfo.getmList().size(); i++) {
                if ("1".equals(mFeedbackInfo.getmList().get(i).getAttType())) {
                    mAffixLayout.addView(getAffixView(mFeedbackInfo.getmList().get(i)));
                    mAffixLayout.setVisibility(View.VISIBLE);
                }
            }

        }

        return linearLayout;
    }

    /**
     * Builds one attachment row showing the underlined name and the size in kilobytes; tapping it
     * downloads the file from the server address joined with its attPath.
     */
    private View getAffixView(final FeedbackFileInfo mFeedbackFileInfo) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater
                .inflate(R.layout.oa_notice_feedback_affix_item, null);
        linearLayout.setBackgroundDrawable(null);
        TextView mAffixName = (TextView) linearLayout.findViewById(R.id.oa_notice_feedback_affix_name);
        // The size text is parsed as a double, 0 when StringUtil cannot parse it, then divided by
        // 1024; "2048" shows as "2.00kb" through the "0.00" pattern.
        double size = (StringUtil.string2Double(mFeedbackFileInfo.getAttSize(), 0)) / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        String name = "<U>" + mFeedbackFileInfo.getAttName() + "</U>" + "  <font color=#afafaf>(" + df.format(size) + "kb)</font>";
        mAffixName.setText(Html.fromHtml(name));
        mAffixName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared field first, so if the URL cannot be built nothing is
                // downloaded and the error is only logged.
                mFileURL = null;
                try {
                    mFileURL = new URL(Constants.server("http://files.example/download.do?") + mFeedbackFileInfo.getAttPath());
                    String fileName = mFeedbackFileInfo.getAttName();
                    downLoad(mFileURL, fileName);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return linearLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK for the back key and lets the base class handle it; playback is stopped
        // by onPause when the activity leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载
     */
    private class DownLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * This field hides the activity's mFileURL, so a later tap can reset the activity field
         * without changing a download already under way.
         */
        private URL mFileURL;
        private String fileName;

        public DownLoadTask(URL url, String fileName) {
            mFileURL = url;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passes the task itself to showLoading.
            showLoading(DownLoadTask.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks the background thread until DownLoadManager finishes writing below sdPath.
            mDownLoadManager.downLoad(mFileURL, fileName, sdPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            closeLoading();
            // Nothing is opened unless checkDownLoad() returns true and the manager reports a
            // non-empty saved path.
            if (checkDownLoad()) {
                String currentTempFilePath = mDownLoadManager.getPath();
                if (StringUtil.isNotEmpty(currentTempFilePath)) {
                    try {
                        // The extension is the lowercased text after the last '.';
                        // "/sd/Report.DOCX" gives "docx". A path with no '.' makes lastIndexOf
                        // return -1, so the whole lowercased path is checked instead.
                        String fileEx = currentTempFilePath.substring(
                                currentTempFilePath.lastIndexOf(".") + 1,
                                currentTempFilePath.length()).toLowerCase();
                        Intent intent = new Intent();
                        boolean seeFlag = false;
                        // Each check looks for a substring, not an exact match, and runs in turn,
                        // so a later match replaces the intent chosen earlier; "docx" matches
                        // "doc" and "pptx" matches "ppt".
                        if (fileEx.indexOf("doc") > -1) {
                            intent = FileIntent.getWordFileIntent(currentTempFilePath);
                            seeFlag = true;
                        }
                        if (fileEx.indexOf("xls") > -1) {
                            intent = FileIntent.getExcelFileIntent(currentTempFilePath);
                            seeFlag = true;
                        }
                        if (fileEx.indexOf("pdf") > -1) {
                            intent = FileIntent.getPdfFileIntent(currentTempFilePath);
                            seeFlag = true;
                        }
                        if (fileEx.indexOf("jpg") > -1 || fileEx.indexOf("png") > -1 || fileEx.indexOf("jpeg") > -1 || fileEx.indexOf("gif") > -1) {
                            intent = FileIntent.getImageFileIntent(currentTempFilePath);
                            seeFlag = true;
                        }
                        if (fileEx.indexOf("txt") > -1) {
                            intent = FileIntent.getTextFileIntent(currentTempFilePath, false);
                            seeFlag = true;
                        }
                        if (fileEx.indexOf("ppt") > -1) {
                            intent = FileIntent.getPptFileIntent(currentTempFilePath);
                            seeFlag = true;
                        }
                        // Extensions that match none of the checks only show the unsupported-type
                        // toast.
                        if (seeFlag) {
                            startActivity(intent);
                        } else {
                            showToast(getResources().getString(R.string.office_type_error), mContext);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new AlertDialog.Builder(mContext)
                                .setTitle("")
                                .setMessage(getResources().getString(R.string.need_office))
                                .setPositiveButton(R.string.ok_btn,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                Intent intent = new Intent();
                                                intent.setData(Uri
                                                        .parse("https://play.google.com/store/apps/details?id=cn.wps.moffice_eng"));
                                                intent.setAction("android.intent.action.VIEW");
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Any exception from dismissing the dialog is
                                                // ignored.
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).show();
                    }

                }

            }

        }
    }

    /**
     * Empty; the WebViewClient set in initView has its own onPageFinished, which closes the
     * loading view.
     */
    public void onPageFinished(WebView view, String url) {
    }

    /**
     * Toggles the clip at position and stops every other clip in the same list, so at most one
     * clip of a list plays. A clip's file is fetched on first play and kept on its SpeechReport;
     * if that fetch fails, a toast is shown and nothing else changes.
     */
    private void record(int position, List<SpeechReport> list, ImageView imgView) {
        index = position;
        mPlayView = imgView;
        if (mOldPlayView != null && mOldPlayView != imgView) {
            mOldPlayView.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
        }
        for (int i = 0; i < list.size(); i++) {
            if (index == i) {
                if (list.get(i).getFile() == null) {
                    // Clip paths are joined to the server download address with type=amr, and the
                    // file comes back through mpUtil.
                    File tmpFile = mpUtil.getAndOpenAudioFile(mContext, Constants.server("http://files.example/download.do?type=amr&") + list.get(i).getPath());
                    if (tmpFile == null) {
                        showToast(R.string.voice_download_fail, mContext);
                        return;
                    }
                    list.get(i).setFile(tmpFile);
                }
                // Flips the playing flag: the first tap starts the clip, a second tap on the same
                // clip stops it.
                list.get(i).setPlaying(!list.get(i).isPlaying());
                if (list.get(i).isPlaying()) {
                    mpUtil.openFile(mContext, list.get(i).getFile());
                    // Schedules a message whose what is the position, after the duration in
                    // seconds: "5" gives 5000 ms. A non-numeric duration makes Long.parseLong
                    // throw NumberFormatException.
                    handler.sendEmptyMessageDelayed(position,
                            1000 * Long.parseLong(list.get(i).getDuringTime()));
                    imgView.setImageResource(R.drawable.oa_notice_feedback_voice_btn_stop);
                } else {
                    mpUtil.closeFile(mContext, list.get(i).getFile());
                    // Cancels the pending end-of-clip message so it cannot reset the icon after a
                    // manual stop.
                    handler.removeMessages(i);
                    imgView.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
                }
            } else {
                list.get(i).setPlaying(false);
                mpUtil.closeFile(mContext, list.get(i).getFile());
                handler.removeMessages(i);
            }

        }
        // Remembered so the next tap on another button can reset this icon.
        mOldPlayView = imgView;
    }

    /**
     * Fires when a clip's duration has passed: msg.what is the clip index in curSpeechReport,
     * which is marked stopped and its icon reset. closeMediaPlayer removes these messages before a
     * clip button switches curSpeechReport to another list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            curSpeechReport.get(msg.what).setPlaying(false);
            mPlayView.setImageResource(R.drawable.oa_notice_feedback_voice_btn_play);
        }
    };

    /**
     * Stops only clips flagged as playing in curSpeechReport and removes their timers; icons are
     * not reset here.
     */
    private void closeMediaPlayer() {
        if (curSpeechReport != null && curSpeechReport.size() > 0) {
            for (int i = 0; i < curSpeechReport.size(); i++) {
                if (curSpeechReport.get(i).isPlaying()) {
                    curSpeechReport.get(i).setPlaying(false);
                    mpUtil.closeFile(mContext, curSpeechReport.get(i).getFile());
                    handler.removeMessages(i);
                }
            }
        }
    }
}
