/*
 * Screen that lists the call records for one customer and employee, taken from the intent extras
 * cusId and employeeId. onCreate starts QueryCallRecordTask once, and the task fetches the list
 * through mEngine in the background. Afterwards it shows either the records in
 * ClientCallRecordAdapter or the no-data text, never both.
 */
package com.talrolia.ezgc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.ClientCallRecordAdapter;
import com.talrolia.ezgc.model.CallRecords;
import java.util.List;

/**
 * Calls made with a customer's linkmen (extras cusId and employeeId), newest first as the
 * server gives them.
 */
public class ClientCallRecordActivity extends BaseActivity {

	private ListView mListView;
	private TextView mNoDataText;
	private ClientCallRecordAdapter mAdapter;
	private QueryCallRecordTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_client_call_record_layout);
		TextView title = (TextView) findViewById(R.id.chat_name);
		title.setText(R.string.title_call_record);
		Button back = (Button) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.call_record_list);
		mNoDataText = (TextView) findViewById(R.id.no_data_text);
		mAdapter = new ClientCallRecordAdapter(mContext);
		mListView.setAdapter(mAdapter);

		if (!isRunning(mTask)) {
			// Both extras default to -1 when absent and are passed to the query unchanged.
			mTask = new QueryCallRecordTask(getIntent().getLongExtra("cusId", -1L),
					getIntent().getLongExtra("employeeId", -1L));
			mTask.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	private class QueryCallRecordTask extends AsyncTask<Void, Void, List<CallRecords>> {
		private long cusId;
		private long employeeId;

		QueryCallRecordTask(long cusId, long employeeId) {
			this.cusId = cusId;
			this.employeeId = employeeId;
		}

		@Override
		protected void onPreExecute() {
			showLoading(this);
		}

		@Override
		protected List<CallRecords> doInBackground(Void... params) {
			// The second argument is 0 on every query. mStart and mEnd are read at the moment the
			// background work runs, not when the task is created.
			return mEngine.queryCallRecordList(cusId, 0, employeeId, mStart, mEnd);
		}

		@Override
		protected void onPostExecute(List<CallRecords> result) {
			closeLoading();
			// A failed login check, a null result and an empty list all lead to the no-data text,
			// so the list is shown only when there is at least one record.
			if (checkLoginState() && result != null && !result.isEmpty()) {
				mListView.setVisibility(View.VISIBLE);
				mNoDataText.setVisibility(View.GONE);
				mAdapter.setData(result);
				mAdapter.notifyDataSetChanged();
			} else {
				mListView.setVisibility(View.GONE);
				mNoDataText.setVisibility(View.VISIBLE);
			}
		}
	}
}
