/*
 * Shows the call records selected by three intent extras, flag, linkIds and recordsId, which a
 * background task passes unchanged to the engine. The task shows loading before the query and
 * closes it after; when checkLoginState returns true the result is stored, and refreshUI then
 * shows either the list or an empty-data text. The title bar's image and done buttons are hidden,
 * leaving only the back button, which finishes the screen.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.CallRecordAdapter;
import com.talrolia.ezgc.model.CallRecords;

import java.util.List;
import java.util.Vector;

public class CallRecordActivity extends BaseActivity {

	private Button btn_return;
	private ListView call_record_list;
	private CallRecordTask callRecordTask;
	private TextView no_data_text;

	private CallRecordAdapter adapter;
	private List<CallRecords> mCallRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	private void initData() {
		adapter = new CallRecordAdapter(mContext);
		call_record_list.setAdapter(adapter);

		// getStringExtra returns null for an absent extra, and such a null reaches the engine
		// query unchanged.
		String flag = getIntent().getStringExtra("flag");
		String linkIds = getIntent().getStringExtra("linkIds");
		String recordsId = getIntent().getStringExtra("recordsId");
		queryCallRecors(flag, linkIds, recordsId);

	}

	private void queryCallRecors(String flag, String linkIds, String recordsId) {
		// A query starts only when no earlier task is reported running, so repeated calls do not
		// run it twice.
		if (!isRunning(callRecordTask)) {
			callRecordTask = new CallRecordTask(flag, linkIds, recordsId);
			callRecordTask.execute();
		}

	}

	private void initView() {
		setContentView(R.layout.call_record);

		btn_return = (Button) findViewById(R.id.back_btn);
		ImageView img = (ImageView) findViewById(R.id.change_type);
		img.setVisibility(View.GONE);
		ImageButton img_btn = (ImageButton) findViewById(R.id.down_btn);
		img_btn.setVisibility(View.GONE);
		Button doneBtn = (Button) findViewById(R.id.attendance_btn);
		doneBtn.setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.chat_name);
		tvTitle.setText(R.string.title_call_record);

		call_record_list = (ListView) findViewById(R.id.call_record_list);
		// A null divider removes the lines between rows.
		call_record_list.setDivider(null);

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		no_data_text = (TextView) findViewById(R.id.no_data_text);

	}

	/**
	 * A null or empty record list hides the list and shows the no-data text; otherwise the adapter
	 * gets the new data and is redrawn.
	 */
	public void refreshUI() {
		if (mCallRecords == null || mCallRecords.isEmpty()) {
			call_record_list.setVisibility(View.GONE);
			no_data_text.setVisibility(View.VISIBLE);
		} else {
			call_record_list.setVisibility(View.VISIBLE);
			no_data_text.setVisibility(View.GONE);
			adapter.setData(mCallRecords);
			adapter.notifyDataSetChanged();
		}

	}

	private class CallRecordTask extends
			AsyncTask<Void, Void, Vector<CallRecords>> {
		String callRecordType;

		/**
		 * These empty defaults are overwritten by the constructor, so they can end up null if the
		 * extras were missing.
		 */
		String linkIds = "";
		String recordsId = "";

		public CallRecordTask(String flag, String linkIds, String recordsId) {
			this.callRecordType = flag;
			this.linkIds = linkIds;
			this.recordsId = recordsId;

		}

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		public Vector<CallRecords> doInBackground(Void... params) {
			// Runs off the main thread, so the engine query does not block the UI.
			return mEngine.getCallRecordList(callRecordType, linkIds, recordsId);
		}

		@Override
		public void onPostExecute(Vector<CallRecords> result) {
			super.onPostExecute(result);
			closeLoading();
			// When checkLoginState is false, the result is dropped and refreshUI uses whatever
			// mCallRecords held before; on a first load that is null, so the no-data text appears.
			if (!checkLoginState()) {
				refreshUI();
			} else {
				// 成功
				mCallRecords = result;
				refreshUI();
			}
		}
	}
}
