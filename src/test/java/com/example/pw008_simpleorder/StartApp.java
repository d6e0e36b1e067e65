package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The start (README): the launcher screen on a new device, with the order server's stand-in
 * running; the screen it reaches is written to target/screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// start() returns only once port 4343 accepts connections, so the app's first request
		// finds the server listening.
		StubServer.start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Activity screen = startMain(null, null, 0);
			// A pending started activity means the launcher moved on to the login screen; with
			// none, the launcher itself is captured.
			if (shadowOf(screen).peekNextStartedActivity() != null) {
				final LoginPassword login = next(screen, LoginPassword.class);
				// Either the spinner showing or the info text beginning with "Проверьте" counts as
				// settled.
				until(() -> login.findViewById(R.id.spinnerLP).getVisibility() == View.VISIBLE
						|| text(login.getWindow().getDecorView(), R.id.tvLPinfo).startsWith("Проверьте"));
				screen = login;
			}
			View decor = screen.getWindow().getDecorView();
			// Bitmap.createBitmap throws if the decor view was laid out with zero width or height.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The target folder must already exist, since FileOutputStream does not create it.
			try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("Screen " + screen.getClass().getSimpleName() + " (target/screen.png):");
			print(decor);
		} finally {
			StubServer.stop();
		}
	}

	/**
	 * Walks depth-first and prints each non-empty TextView text; a view that is not VISIBLE is
	 * skipped along with all its children.
	 */
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
