/*
 * Starts the backend, a conference server on port 444 and an ECP server on loopback, then opens
 * the activity named by the package's launch intent through Robolectric and checks that it is the
 * login screen. After three seconds of main-looper time, it lays the window out at 480 by 800,
 * prints its visible texts depth first and draws it into a PNG. The finally block stops the
 * servers in the reverse of their start order, even when an assertion fails.
 */
package com.talrolia.ezgc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import com.dorraria.conference.server.ConfServer;
import com.dorraria.conference.server.EcpServer;

/**
 * The start: the replacement servers of stubs/, then the launcher screen that the manifest names, opened
 * as Android opens it. Prints the texts that it shows and saves a picture of it as target/launcher.png.
 * README: mvn -B test -Dtest=LauncherTest. Without Conscrypt: the backend's XMPP server needs the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LauncherTest {

	@Test
	public void launcherOpens() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		Backend backend = Backend.start();
		ConfServer conference = ConfServer.start(444, backend.state);
		// The ECP port comes from the ezgc.port.ecp system property, or 8088 when it is unset. The
		// server is pointed at the conference server's loopback host and port 444.
		EcpServer ecp = EcpServer.start(Integer.getInteger("ezgc.port.ecp", 8088), backend.state, "127.0.0.1", 444);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// asSubclass lets buildActivity take the class, and throws ClassCastException if the
			// launcher component is not an Activity.
			Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
			assertEquals("com.talrolia.ezgc.ui.LoginActivity", activity.getClass().getName());
			// the logo stays three seconds, then the login form shows
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

			View root = activity.getWindow().getDecorView();
			// EXACTLY specs force the decor view to 480 by 800 whatever its content asks for.
			// Measure and layout must come before draw, or the views have no size to draw in.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("Launcher " + screen.getName() + " shows:");
			printTexts(root);
			Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			ecp.stop();
			conference.stop();
			backend.stop();
		}
	}

	/**
	 * Walks the tree depth first, and skips a view that is not VISIBLE together with all its
	 * children. A TextView with text prints the text, one with empty text prints its hint in
	 * brackets, and one with neither prints nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
