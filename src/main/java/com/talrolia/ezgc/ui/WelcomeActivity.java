/*
 * Shows five intro images in a ViewPager, with a row of five dots marking the current page.
 * initData creates the adapter that initView fills, and initDots needs the layout that initView
 * sets. Selecting a page highlights its dot, and tapping the fifth image closes the screen.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.WelcomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity{
	private WelcomeAdapter mAdapter;
	private List<ImageView> mDotViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// initView hands mAdapter to the pager, so initData must run first.
		initView();
		// This needs the dots container from the layout set in initView.
		initDots();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		setContentView(R.layout.welcome);
		ViewPager viewPaper = (ViewPager) findViewById(R.id.vp_start_welcome);
		LayoutInflater inflater = getLayoutInflater();
		List<View> list = new ArrayList<View>();
		ImageView one = (ImageView) inflater.inflate(R.layout.welcome_item, null);
		one.setImageResource(R.drawable.welcome_one);
		list.add(one);
		ImageView two = (ImageView) inflater.inflate(R.layout.welcome_item, null);
		two.setImageResource(R.drawable.welcome_two);
		list.add(two);
		ImageView three = (ImageView) inflater.inflate(R.layout.welcome_item, null);
		three.setImageResource(R.drawable.welcome_three);
		list.add(three);
		ImageView four = (ImageView) inflater.inflate(R.layout.welcome_item, null);
		four.setImageResource(R.drawable.welcome_four);
		list.add(four);
		ImageView five = (ImageView) inflater.inflate(R.layout.welcome_item, null);
		five.setImageResource(R.drawable.welcome_five);
		// Only the last page closes the screen, which ends the intro.
		five.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		list.add(five);
		mAdapter.setData(list);
		viewPaper.setAdapter(mAdapter);
		viewPaper.setOnPageChangeListener(listener);
	}

	private void initDots() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.dots);
		mDotViews = new ArrayList<ImageView>();
		// The count of 5 matches the five pages added in initView. onPageSelected indexes these
		// dots by page position.
		for (int i = 0; i < 5; i++) {
			ImageView image = new ImageView(mContext);
			// The 8 is scaled by the screen density, giving 8 density-independent pixels of space
			// on each side.
			image.setPadding((int)(8*nowDensity), 0, (int)(8*nowDensity), 0);
			if (i == 0) {
				image.setImageResource(R.drawable.welcome_dot_press);
			} else {
				image.setImageResource(R.drawable.welcome_dot_normal);
			}
			mDotViews.add(image);
			layout.addView(image);
		}
	}

	private void initData() {
		mAdapter = new WelcomeAdapter();
	}
	
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot, the one at the selected position, shows as pressed; all others are
			// reset.
			for(int i=0; i<mDotViews.size(); i++){
				if(i==position){
					mDotViews.get(i).setImageResource(R.drawable.welcome_dot_press);
				}else{
					mDotViews.get(i).setImageResource(R.drawable.welcome_dot_normal);
				}
			}
		}
		
	};
}
