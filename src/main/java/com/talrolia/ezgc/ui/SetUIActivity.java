/*
 * Lets the user choose one of three interface styles from a grid of preview images. Each tap
 * stores the tapped item's id under setUI_id in the config store for Constants.markId, refreshes
 * the grid and applies the style at once through the inherited setUI. onResume applies the style
 * again whenever the screen comes back. ShowLocationActivity reads the same key and uses 0, 1 and
 * 2 to pick its three title-bar styles.
 */
package com.talrolia.ezgc.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.SetUiGridAdapter;
import com.talrolia.ezgc.utils.PreferencesUtil;

/**
 * 设置界面风格
 * 
 */
public class SetUIActivity extends BaseActivity {
	private GridView mGrid;
	private SetUiGridAdapter mAdapter;
	private Context mContext;
	
	private RelativeLayout mTitleRl;
	private TextView mTitle;
	private Button mBackButton;
	private ImageButton mHomeButton;
	private ImageButton mDownButton;
	
	private PreferencesUtil preferences;
	
	@Override
	protected void onResume() {
		super.onResume();
		// mContext is set in onCreate, which always runs before the first onResume.
		setUI(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		preferences = PreferencesUtil.getInstance(mContext);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.setting_set_ui);
		mTitleRl = (RelativeLayout) findViewById(R.id.common_head);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mBackButton.setVisibility(View.VISIBLE);

		mHomeButton = (ImageButton) this.findViewById(R.id.home_btn);
		mHomeButton.setVisibility(View.GONE);

		mDownButton = (ImageButton) findViewById(R.id.down_btn);
		mDownButton.setVisibility(View.GONE);

		mGrid = (GridView) findViewById(R.id.set_ui_grid);
		// A fully transparent color (ARGB 0) replaces the grid's default highlight behind a
		// pressed item.
		mGrid.setSelector(new ColorDrawable(0));
		// The three preview images (black, white and blue) and the values 0, 1 and 2 are given in
		// matching order.
		mAdapter = new SetUiGridAdapter(mContext,
				new int[] { R.drawable.set_ui_black_false,
						R.drawable.set_ui_white_false,
						R.drawable.set_ui_blue_false }, new int[] { 0, 1, 2 });
		mGrid.setAdapter(mAdapter);

		mBackButton.setOnClickListener(click);
		mGrid.setOnItemClickListener(itemClick);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackButton) {
				SetUIActivity.this.finish();
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			preferences.openXML(Constants.markId, "config");
			// The id saved here is the value that setUI_id readers, such as ShowLocationActivity's
			// onResume, switch on.
			preferences.putLong("setUI_id", id);
			// Redraws the grid items after the preference changes, so the grid can show the new
			// choice before the style is applied.
			mAdapter.notifyDataSetChanged();
			// 设置背景颜色
			setUI(mContext);
		}
	};

	private void initData() {
		mTitle.setText(R.string.setting_set_ui_title);
	}
}
