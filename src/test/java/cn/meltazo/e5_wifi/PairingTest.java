/*
 * Covers pairing from the login screen: smart config, which needs Wi-Fi and an answer, and AP
 * config through the directions and network screens, then how the app shows error frames and
 * treats checksums. wifi sets the connectivity state Robolectric reports, and wifiChanged also
 * broadcasts CONNECTIVITY_ACTION and drains the main looper so receivers run. apConfigured walks
 * the AP path until the device has sent its MAC, and two tests continue from there with the
 * network coming back. messages counts alert dialogs without progress dialogs, so waits can end on
 * the first error shown.
 */
package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.view.SlipButton;
import server.E5Server;

public class PairingTest extends AppTest {

	private void wifi(boolean connected) {
		// The same state drives the DetailedState of the same name and the NetworkInfo set for
		// TYPE_WIFI, marked available.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private int messages() {
		int n = 0;
		// ProgressDialog is an AlertDialog subclass, so it is left out to count only message
		// dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) n++;
		}
		return n;
	}

	@Test
	public void smartConfigPairsTheDeviceAndOpensMain() {
		wifi(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID Home set here must fill the login screen's Wi-Fi field.
		shadowOf(info).setSSID("Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		final LoginActivity login = login();
		assertEquals("Home", ((EditText) login.findViewById(R.id.loginEditWifi)).getText().toString());
		((EditText) login.findViewById(R.id.loginEditPass)).setText("secret");
		login.findViewById(R.id.loginBtnConfig).performClick();
		// Once paired the login screen finishes; the server must have the password, and frames
		// 0003, 0001 and 0004 must arrive, the last one holding the MAC.
		waitFor("main screen", () -> login.isFinishing());
		assertEquals("secret", server.pwd);
		waitForFrame("0003");
		waitForFrame("0001");
		assertTrue(waitForFrame("0004").contains(server.mac));
		MainActivity main = next(login, MainActivity.class);
		// MainActivity is started with SendLogin 2, and the device id and link are stored.
		assertEquals(2, main.getIntent().getIntExtra("SendLogin", 0));
		assertEquals(server.mac, GShare.getDeviceID(app));
		assertTrue(server.isLinked(GShare.getAppID(app), server.mac));
	}

	@Test
	public void smartConfigNeedsWifiAndAnAnswer() {
		LoginActivity login = login();
		// Without Wi-Fi the click only shows the connect message and sends nothing.
		login.findViewById(R.id.loginBtnConfig).performClick();
		assertEquals(login.getString(R.string.qingjiangshoujilianjieluyouqi), lastMessage());
		wifi(true);
		// With no answer, each of the two clicks must add exactly one toast, so the count goes 1
		// then 2, showing the button works again after a timeout.
		server.stop(); // no device answers
		for (int i = 1; i <= 2; i++) {
			login.findViewById(R.id.loginBtnConfig).performClick();
			final int toasts = i;
			waitFor("timeout toast " + i, () -> ShadowToast.shownToastCount() == toasts);
			assertEquals(login.getString(R.string.peizhishibaiqingchongxinpeizhi), ShadowToast.getTextOfLatestToast());
		}
	}

	/** Login -> AP -> NetActivity, picks "Office" from the scan, sends the password and waits the 25 s after the MAC. */
	private NetActivity apConfigured() {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Three scan results, one with an empty SSID; the list below shows 2 rows and row 1 is
		// Office.
		shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(ShadowScanResult.newInstance("", "00:00:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "[ESS]", -70, 2412),
				ShadowScanResult.newInstance("Office", "00:00:00:00:00:03", "[WPA2-PSK-TKIP][ESS]", -90, 2412))));
		LoginActivity login = login();
		login.findViewById(R.id.loginBtnAp).performClick();
		APDirectionsActivity directions = next(login, APDirectionsActivity.class);
		directions.findViewById(R.id.apdirectionBtn).performClick();
		final NetActivity net = next(directions, NetActivity.class);
		ListView list = (ListView) net.findViewById(R.id.netListView);
		net.findViewById(R.id.netImageSelect).performClick();
		// A ListView only creates its row views during layout, so it is measured and laid out at
		// 480 by 400 by hand before counting children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).findViewById(R.id.adapter_wifiname_linear).performClick();
		assertEquals("Office", ((TextView) net.findViewById(R.id.netTextWifi)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		((EditText) net.findViewById(R.id.netEditPass)).setText("pw1");
		net.findViewById(R.id.netBtnConfig).performClick();
		waitFor("device MAC", () -> server.mac.equals(net.mac));
		// The scan's [WPA2-PSK-TKIP][ESS] must reach the server as auth WPA2PSK and encryption
		// TKIP.
		assertEquals("Office/pw1/WPA2PSK/TKIP", server.ssid + "/" + server.pwd + "/" + server.auth + "/" + server.encry);
		// Moves the looper clock the 25 s named in the comment above, after the MAC has arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		return net;
	}

	@Test
	public void apConfigScreenOpensWithWifiOff() {
		// A null scan list is what Robolectric reports with Wi-Fi off; the list must stay empty
		// and a toast must ask to turn Wi-Fi on.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(null);
		NetActivity net = Robolectric.buildActivity(NetActivity.class).setup().get();
		assertEquals(0, ((ListView) net.findViewById(R.id.netListView)).getCount());
		assertEquals(net.getString(R.string.qingkaiqishoujiwifi), ShadowToast.getTextOfLatestToast());
	}

	/** This version's AP screen and the older one's: an open network is sent as OPEN, and leaving unregisters the Wi-Fi receiver. */
	@Test
	public void apScreensSendAnOpenNetworkAsOpenAndLeaveNoReceiver() {
		for (Class<? extends Activity> screen : Arrays.asList(NetActivity.class, cn.meltazo.e5_gprs.NetActivity.class)) {
			// Reset before each screen so the OPEN check cannot see the previous screen's value.
			server.auth = null;
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
					new Intent(app, screen).putExtra("name", "Cafe").putExtra("safe", "[ESS]")).setup();
			c.get().findViewById(R.id.netBtnConfig).performClick();
			waitFor("receiver after the MAC", () -> {
				// Each check moves the clock 5 s, until the screen registers its receiver.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				return !shadowOf(app).getRegisteredReceivers().isEmpty();
			});
			assertEquals("Cafe/OPEN", server.ssid + "/" + server.auth);
			// After pause, stop and destroy no receiver may remain registered on the application.
			c.pause().stop().destroy();
			assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		}
	}

	private void wifiChanged(boolean connected) {
		wifi(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void apConfigPairsTheDeviceOnceWifiIsBack() {
		final NetActivity net = apConfigured();
		// Losing Wi-Fi must not pair: no app id is stored yet.
		wifiChanged(false);
		assertNull(GShare.getAppID(app));
		wifiChanged(true);
		waitFor("main screen", () -> net.isFinishing());
		// The add frame must hold the new app id directly followed by the MAC.
		assertTrue(waitForFrame("0004").contains(GShare.getAppID(app) + server.mac));
		assertEquals(2, next(net, MainActivity.class).getIntent().getIntExtra("SendLogin", 0));
		assertEquals(server.mac, GShare.getDeviceID(app));
	}

	@Test
	public void apConfigRefusedAddClearsTheDevice() {
		NetActivity net = apConfigured();
		// With the device gone the server refuses the add; the device id stored beforehand must
		// then be cleared while the screen stays open.
		server.devices.remove(server.mac);
		GShare.setDeviceID(app, server.mac);
		wifiChanged(true);
		waitFor("failure message", () -> messages() > 0);
		assertEquals(net.getString(R.string.tianjiashebeishibai), lastMessage());
		assertNull(GShare.getDeviceID(app));
		assertFalse(net.isFinishing());
	}

	@Test
	public void exceptionFramesShowTheirMessage() {
		storeDevice();
		server.devices.remove(server.mac);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("SendLogin", 2)).setup().get();
		waitFor("offline message", () -> messages() == 1);
		assertEquals(main.getString(R.string.shebeibuzaixian), lastMessage());
		// A second MAC the server knows but has not linked to this app; pointing CG.deviceID at it
		// makes the next toggle get a not-linked error.
		server.devices.add("ACCF23000001");
		CG.deviceID = "ACCF23000001";
		SlipButton slip = (SlipButton) hostView(R.id.hostshowSlip);
		boolean on = slip.getCheck(); // the host page shows the last state received, also from before
		// Drags opposite to the current state: from on, press at x 55 and release at x 5.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, on ? 55 : 5, 5, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 5 : 55, 5, 0));
		// The button flips at once and goes back when the error frame arrives.
		assertEquals(!on, slip.getCheck());
		waitFor("not linked message", () -> messages() == 2);
		assertEquals(main.getString(R.string.shebeiweiyuappguanlian), lastMessage());
		assertEquals(on, slip.getCheck());
	}

	@Test
	public void badChecksumIsDroppedAndUpperCaseChecksumIsRead() throws Exception {
		storeDevice();
		// A one-off server on a free loopback port; CG.portApp points the app at it.
		final ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CG.portApp = fake.getLocalPort();
		new Thread(() -> {
			try (Socket conn = fake.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Reads the app's first line before answering.
				in.readLine();
				String bad = "$SV00000702" + "21";
				// An unknown error code whose checksum, 2e, is sent in upper case.
				String good = "$SV00000702" + "28" + "2E&\r\n";
				OutputStream out = conn.getOutputStream();
				// The bad frame gets a checksum that surely differs: 01 if the true one is 00,
				// else 00; both frames go out in one write, so the app has to split them.
				out.write((bad + (E5Server.checksum(bad).equals("00") ? "01" : "00") + "&\r\n" + good).getBytes());
				out.flush();
				// Keeps the connection open until the app closes it.
				while (in.readLine() != null) {
					// open until the app closes it
				}
			} catch (Exception e) {
				// test ended
			}
		}).start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("SendLogin", 2)).setup().get();
			waitFor("message", () -> messages() > 0);
			// Exactly one message: the bad frame is dropped and only the good frame's message
			// shows.
			assertEquals(1, messages());
			assertEquals(main.getString(R.string.weizhicuowu), lastMessage());
		} finally {
			fake.close();
		}
	}
}
