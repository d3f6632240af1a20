package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.meltazo.e5_wifi.fragment.HostFragment;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import server.E5Server;

/** Test helper: the server and device stand-in on 127.0.0.1, and waits that keep the main looper running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String APP_ID = "P12121212121";
	protected E5Server server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CG.context = app;
		CG.Yuming = "127.0.0.1";
		// A free port, so that it is no port the app's own connections already use.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			CG.portApp = free.getLocalPort();
		}
		CG.apAddress = "127.0.0.1";
		// The app keeps the last host state in statics; each test starts as a fresh process would.
		HostShowActivity.next = null;
		MainActivity.kongjianNum = 0;
		server = new E5Server(CG.portApp, 60006);
		server.start();
	}

	@After
	public void stopServer() {
		Net.handler = null;
		Net.getClose();
		MeltazoDialog.showUploading.close();
		server.stop();
	}

	/** A device already paired: stored in GShare, linked on the server, photo table made. */
	protected void storeDevice() {
		server.devices.add(server.mac);
		server.link(APP_ID, server.mac);
		GShare.setAppID(app, APP_ID);
		GShare.setDeviceID(app, server.mac);
		CG.ID = APP_ID;
		CG.deviceID = server.mac;
		PhotoTools.getInitPic();
	}

	protected void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the server has received a frame with this command, and returns it. */
	protected String waitForFrame(final String cmd) {
		final String[] found = new String[1];
		waitFor("frame " + cmd, new BooleanSupplier() {
			public boolean getAsBoolean() {
				synchronized (server.received) {
					for (String f : server.received) {
						String c = f.startsWith("$") ? f.substring(5, 9) : f.length() > 33 ? f.substring(29, 33) : "";
						if (c.equals(cmd)) {
							found[0] = f;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Starts the activity that this one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The message of the alert shown last (MeltazoDialog.showMessageDialog). */
	protected String lastMessage() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
				return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
			}
		}
		fail("no message dialog shown");
		return null;
	}

	/** A view of the host tab's pages (HostShowActivity, HostListActivity), which run embedded in the pager. */
	protected android.view.View hostView(int id) {
		for (int i = 0; i < HostFragment.pager.getChildCount(); i++) {
			android.view.View found = HostFragment.pager.getChildAt(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		fail("no host page view " + id);
		return null;
	}
}
