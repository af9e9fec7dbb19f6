/*
 * Checks two behaviours of RegisterActivity's sign-up web page under Robolectric: a back key
 * pressed when the page has no history finishes the screen, and a phone link given to the page's
 * WebViewClient becomes a dial intent instead of loading.
 */
package com.talrolia.ezgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talrolia.ezgc.R;

/** Back on the sign-up page leaves it when the page has nothing to go back to; a phone link opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBackTest {
	@Test
	public void backWithNoPageHistoryClosesTheScreen() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Both the down and the up event are sent, as a real key press delivers them, so the
		// screen sees a full back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPhoneLinkOpensTheDialer() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		WebView page = (WebView) screen.findViewById(R.id.register_html);
		// True means the client took the URL itself rather than letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234"));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the link unchanged as its data.
		assertEquals("tel:4008001234", dial.getDataString());
	}
}
