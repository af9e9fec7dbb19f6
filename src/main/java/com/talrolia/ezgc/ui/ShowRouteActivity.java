package com.talrolia.ezgc.ui;

import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * Map with a customer's address (extras interest_lat, interest_lon in millionths of a degree)
 * and the user's own place, to find the way there.
 */
public class ShowRouteActivity extends ShowLocationActivity {

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.sign_in_title)).setText(R.string.show_location_route_title);
	}
}
