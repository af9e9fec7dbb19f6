/*
 * Base activity for list screens that have an alphabetical index strip on the right edge. onCreate
 * loads the shared letter_view layout and adds a floating letter overlay through the
 * WindowManager. Because the strip cannot be sized before the first layout, a Timer posts a
 * message every 10 ms until the letter frame has a height; the strip of '#' and A–Z is then built.
 * Touching or dragging the strip shows the touched letter in the overlay and calls the subclass's
 * moveToSelection. Subclasses supply the header view, the scroll target for a letter, and the
 * letter for the first visible row.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在基类里封装好右侧字母的布局<br/>
 * 提升重复使用率
 * 
 */
public abstract class LetterActivity extends BaseActivity implements
		OnScrollListener {
	protected LinearLayout linearLayout;
	private TextView txtOverlay;
	private WindowManager windowManager;
	private DisapearThread disapearThread;
	private Handler handler; // Activity的主线程有Looper，所以Handler可以直接使用
	private List<String> letters;
	protected ListView mEnterpriseListView;
	protected LinearLayout spellLayout;
	protected FrameLayout spellFrame;
	protected ListView spellList;
	protected ListView mSearchListView;
	public String firstSpell;
	/**
	 * Last state passed to onScrollStateChanged; DisapearThread and onScroll read it to decide
	 * whether the overlay may be hidden or shown.
	 */
	private int scrollState;
	private Timer timer;
	protected View mHintView;
	private TextView mHintText;
	/**
	 * Labels of the strip from top to bottom; createQuickBar copies them into letters, whose
	 * indexes the touch handler maps finger positions to.
	 */
	private String[] fristChar = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * 在onCreate中还拿不到布局高度，等高度可用后再创建字母导航栏
	 */
	Handler updateUIhandler = new Handler() {
		// Runs on the main thread for each tick the timer posts; the first tick that sees a
		// non-zero frame height builds the strip, then stops the timer and drops queued ticks so
		// they do not build it again.
		public void handleMessage(Message msg) {
			if (spellFrame.getHeight() != 0) {
				createQuickBar();
				cancelTimer();
				updateUIhandler.removeMessages(0);
			}
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	/**
	 * 退出activity时必须移除悬浮的字母提示框
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling timer and any queued tick so handleMessage does not run after the
		// activity is gone.
		cancelTimer();
		updateUIhandler.removeMessages(0);
		txtOverlay.setVisibility(View.INVISIBLE);
		windowManager.removeView(txtOverlay);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any overlay letter still showing from before the activity was left.
		txtOverlay.setVisibility(View.GONE);
		setUI(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否创建quickbar
	 */
	private void isCrateQuickBar() {
		// Before the first layout pass the frame reports height 0, so polling starts; if a height
		// were already known here, nothing would be built.
		if (spellFrame.getHeight() == 0) {
			startTimer();
		}
	}

	/**
	 * 开启Timer
	 */
	private void startTimer() {
		cancelTimer();
		// TimerTask runs on the Timer's own thread, so it only posts message 0 and leaves the view
		// work to updateUIhandler on the main thread; the first tick fires at once, then every 10
		// ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				updateUIhandler.sendEmptyMessage(0);
			}
		}, 0, 10);
	}

	/**
	 * 取消Timer
	 */
	private void cancelTimer() {
		// Does nothing when no timer is running, so startTimer, handleMessage and onDestroy can
		// all call it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 初始化基本控件
	 */
	private void initView() {
		// 扩展布局view
		setContentView(R.layout.letter_view);
		mHintView = findViewById(R.id.hint_layout);
		mHintView.setVisibility(View.GONE);
		mHintText = (TextView) findViewById(R.id.tv_hint);
		mHintText.setText(R.string.hint_data);
		//加载弹出提示框
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.popup_char_hint, null);
		// The overlay starts invisible and is shown only while a letter is touched or the list
		// scrolls.
		txtOverlay.setVisibility(View.INVISIBLE);

		spellLayout = (LinearLayout) findViewById(R.id.letter_list_layout);
		spellFrame = (FrameLayout) findViewById(R.id.letter_list_frame);
		spellList = (ListView) findViewById(R.id.letter_list_view);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		mEnterpriseListView = (ListView) findViewById(R.id.enterprise_list_view);
		handler = new Handler();
		disapearThread = new DisapearThread();
		// The overlay window is neither focusable nor touchable, so key and touch events pass
		// through to the activity beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		// initHeadView is called once for the null check and again for the view that is inserted
		// at index 0, above the rest of spellLayout.
		if (initHeadView() != null) {
			spellLayout.addView(initHeadView(), 0);
		}
		isCrateQuickBar();

	}

	private void initData() {

	}

	/**
	 * 获得右侧快速字母显示文字号
	 * 
	 * @return
	 */
	private int getLetterSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Text size in sp by screen height in pixels: below 800 gives 8, 800 to 959 gives 10, 960
		// and above gives 14.
		if (metric.heightPixels < 800) {
			return 8;
		} else if (metric.heightPixels < 960) {
			return 10;
		}
		return 14;
	}

	/**
	 * 获得右侧字母显示行高
	 * 
	 * @param letterSize
	 * @return
	 */
	private int getLetterHeight(int letterSize) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Converts the size to pixels with the display density and adds 4 px of spacing; size 10
		// at density 1.5 gives round(15) + 4 = 19 px per row.
		return Math.round(letterSize * metric.density) + 4;
	}

	/**
	 * 仿IPhone的联系人右侧子母导航栏
	 */
	private void createQuickBar() {
		letters = new ArrayList<String>();
		for (int i = 0; i < fristChar.length; i++) {
			letters.add(fristChar[i]);
		}
		// The container is created and attached to the right centre of spellFrame only on the
		// first call; later calls add letters to the same container.
		if (linearLayout == null) {
			linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams viewGroupLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			viewGroupLp.gravity = Gravity.RIGHT | Gravity.CENTER;
			linearLayout.setPadding(10, 0, 10, 0);
			spellFrame.addView(linearLayout, viewGroupLp);
		}
		for (int i = 0; i < letters.size(); ++i) {
			final String str = letters.get(i);
			TextView textView = new TextView(this);
			textView.setTextColor(Color.BLACK);
			textView.setText(str);
			textView.setTextSize(getLetterSize());
			textView.setGravity(Gravity.CENTER);
			textView.setHeight(getLetterHeight(getLetterSize()));
			linearLayout.addView(textView);
			// Each letter view is tagged with its 1-based position.
			textView.setTag(i + 1);
		}
		linearLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// The slot height is integer-divided first, then the touch y is divided by it;
					// a 540 px strip with 27 letters gives 20 px slots, so y = 45 gives 2.25, cast
					// to 2, the letter 'B'.
					int letterIndex = (int) (event.getY() / (linearLayout.getHeight() / letters
							.size()));
					// Clamps to the first or last letter when a drag moves above or below the
					// strip.
					if (letterIndex < 0)
						letterIndex = 0;
					if (letterIndex > letters.size() - 1)
						letterIndex = letters.size() - 1;
					// cc为选择条目
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(letters.get(letterIndex).toString());
					// Restarts the 200 ms hide delay on every down or move event, so the overlay
					// stays up while the finger keeps moving.
					handler.removeCallbacks(disapearThread);
					handler.postDelayed(disapearThread, 200);
					linearLayout.setBackgroundColor(getResources().getColor(R.color.darkgrey));
					// 滚动条跳转到选定的条目
					moveToSelection(letters.get(letterIndex).toString());
					break;
				default:
					break;
				}
				// Consumes every event so the strip keeps getting the move events that follow the
				// down event.
				return true;
			}
		});

	}

	private class DisapearThread implements Runnable {
		public void run() {
			// While the list is still scrolling, the overlay and highlight are left in place;
			// onScrollStateChanged hides the overlay once scrolling goes idle.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
				linearLayout.setBackgroundColor(0);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			txtOverlay.setVisibility(View.GONE);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only finger scrolls and flings update the overlay; a null or blank letter from
		// showFirst, or a strip that is not visible, hides it instead.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			if (showFirst(firstVisibleItem) == null
					|| showFirst(firstVisibleItem).trim().length() == 0) {
				txtOverlay.setVisibility(View.GONE);
			} else {
				if (linearLayout.getVisibility() != View.VISIBLE) {
					txtOverlay.setVisibility(View.GONE);
				} else {
					txtOverlay.setVisibility(View.VISIBLE);
					txtOverlay.setText(showFirst(firstVisibleItem));
				}
			}
		}
	}

	/**
	 * 为listview设置HeaderView
	 * @return HeaderView
	 */
	public abstract View initHeadView();
	
	/**
	 * 默认显示listView滚动到哪个字母
	 * @param s 字符
	 */
	protected abstract void moveToSelection(String s);

	/**
	 * 根据滑动的listView 得到对于的item数据设置到prompt背景图
	 * @param firstVisibleItem 第一个可见的item下标
	 * @return 返回item存放的换字母String
	 */
	protected abstract String showFirst(int firstVisibleItem);
}
