package com.talrolia.ezgc.ui;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Back on the sign-up page leaves it when the page has nothing to go back to. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBackTest {
	@Test
	public void backWithNoPageHistoryClosesTheScreen() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
