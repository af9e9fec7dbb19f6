package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Map with the place of a check-in. The check-in screens give its point as doubles of
 * millionths of a degree (extras interest_lat, interest_lon), which ShowLocationActivity reads
 * as ints.
 */
public class CheckInShowLocationActivity extends ShowLocationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null || !(extras.get("interest_lat") instanceof Integer)) {
			intent.putExtra("interest_lat", (int) intent.getDoubleExtra("interest_lat", -1));
			intent.putExtra("interest_lon", (int) intent.getDoubleExtra("interest_lon", -1));
		}
		super.onCreate(savedInstanceState);
	}
}
