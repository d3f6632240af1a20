package cn.meltazo.e5_wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;

/**
 * The README's start example, not a test: runs the app under Robolectric as the phone, lets the
 * splash end and prints the screen it lands on. -Dserver=host:port points it at a running
 * E5Server; -DappId and -DdeviceId store a paired device first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CG.context = app;
		// The AP address is set to loopback.
		CG.apAddress = "127.0.0.1";
		String server = System.getProperty("server");
		if (server != null) {
			// -Dserver must be host:port. A missing port throws ArrayIndexOutOfBoundsException,
			// and a non-number port throws NumberFormatException.
			CG.Yuming = server.split(":")[0];
			CG.portApp = Integer.parseInt(server.split(":")[1]);
		}
		// Only deviceId is checked. appId is stored as read, even when it is unset.
		if (System.getProperty("deviceId") != null) {
			GShare.setAppID(app, System.getProperty("appId"));
			GShare.setDeviceID(app, System.getProperty("deviceId"));
			PhotoTools.getInitPic();
		}
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 3.5 s of looper time lets the splash finish and start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> landed = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(landed, intent).setup().get();
		// Lets the server's replies arrive, as a person would wait a moment.
		for (int i = 0; i < 100 && server != null && HostShowActivity.next == null; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Landed on: " + landed.getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Prints visible TextViews depth-first, showing the text or else the hint in brackets. Hidden
	 * views and their children are skipped.
	 */
	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
