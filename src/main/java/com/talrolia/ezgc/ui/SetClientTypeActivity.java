/*
 * Lets the user pick exactly one of three client types, shown as rows labelled business, client
 * and letter, each with its own check box. onCreate builds the views and ticks the box that
 * matches the value stored under srt_client_type_set, which defaults to letter, and then sets the
 * title. Taps on a row or on its check box all go to one shared listener. That listener ticks the
 * chosen box, clears the other two, saves the choice and copies it into the static
 * Constants.sSrtClientType for other code to read.
 */
package com.talrolia.ezgc.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PreferencesUtil;

public class SetClientTypeActivity extends BaseActivity {
	public static final String TAG = SetClientTypeActivity.class
			.getSimpleName();

	private Button mBackButton;
	private ImageButton mDownButton;
	private TextView mTitle;
	private RelativeLayout mBusinessLayout;
	private RelativeLayout mClientLayout;
	private RelativeLayout mLetterLayout;

	private CheckBox mBusinessCheck;
	private CheckBox mClientCheck;
	private CheckBox mLetterCheck;

	private PreferencesUtil preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The preferences helper has to exist before initView, because initView reads the saved
		// type from it.
		preferences = PreferencesUtil.getInstance(mContext);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.set_client_type);
		mTitle = (TextView) findViewById(R.id.chat_name);
		mBackButton = (Button) findViewById(R.id.back_btn);
		mDownButton = (ImageButton) findViewById(R.id.down_btn);
		mDownButton.setVisibility(View.GONE);

		mBackButton.setOnClickListener(onClickListener);

		mBusinessLayout = (RelativeLayout) this
				.findViewById(R.id.set_business_layout);
		mBusinessCheck = (CheckBox) this.findViewById(R.id.set_business_check);
		mClientLayout = (RelativeLayout) this
				.findViewById(R.id.set_client_layout);
		mClientCheck = (CheckBox) this.findViewById(R.id.set_client_check);
		mLetterLayout = (RelativeLayout) this
				.findViewById(R.id.set_letter_layout);
		mLetterCheck = (CheckBox) this.findViewById(R.id.set_letter_check);

		mBusinessLayout.setOnClickListener(directClickListener);
		mBusinessCheck.setOnClickListener(directClickListener);
		mClientLayout.setOnClickListener(directClickListener);
		mClientCheck.setOnClickListener(directClickListener);
		mLetterLayout.setOnClickListener(directClickListener);
		mLetterCheck.setOnClickListener(directClickListener);

		// Only an exact match ticks a box, so a stored value other than the three names leaves all
		// three unchecked until the user taps one.
		String symbol = preferences.getString("srt_client_type_set",
				"letter");
		if (symbol.equals("business")) {
			mBusinessCheck.setChecked(true);
		}
		if (symbol.equals("client")) {
			mClientCheck.setChecked(true);
		}
		if (symbol.equals("letter")) {
			mLetterCheck.setChecked(true);
		}
	}

	private void initData() {
		mContext = this;
		mTitle.setText(R.string.config_client_type_set_text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so mContext already refers to this activity when it is
		// passed to the inherited setUI.
		setUI(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackButton) {
				SetClientTypeActivity.this.finish();
			}
		}
	};

	/**
	 * The row and its check box share a case, so tapping either one has the same effect. The other
	 * two boxes are cleared by hand because separate CheckBoxes do not exclude each other. For
	 * example, tapping the client row ticks client, unticks business and letter, stores "client"
	 * and sets Constants.sSrtClientType to "client".
	 */
	View.OnClickListener directClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the config store for Constants.markId before every write, so the putString
			// below lands in that store.
			preferences.openXML(Constants.markId, "config");
			switch (v.getId()) {
			case R.id.set_business_layout:
			case R.id.set_business_check:
				mBusinessCheck.setChecked(true);
				mClientCheck.setChecked(false);
				mLetterCheck.setChecked(false);
				preferences.putString("srt_client_type_set",
						"business");
				Constants.sSrtClientType = "business";
				break;
			case R.id.set_client_layout:
			case R.id.set_client_check:
				mClientCheck.setChecked(true);
				mBusinessCheck.setChecked(false);
				mLetterCheck.setChecked(false);
				preferences.putString("srt_client_type_set",
						"client");
				Constants.sSrtClientType = "client";
				break;
			case R.id.set_letter_layout:
			case R.id.set_letter_check:
				mLetterCheck.setChecked(true);
				mBusinessCheck.setChecked(false);
				mClientCheck.setChecked(false);
				preferences.putString("srt_client_type_set",
						"letter");
				Constants.sSrtClientType = "letter";
				break;
			}
		}
	};
}
