/*
 * Checks both ways out of WelcomeActivity's splash after 3.5 s of main-looper time. A fresh
 * install requests a permission, starts LoginActivity and finishes. A stored device reaches
 * MainActivity, sets CG.ID and CG.deviceID, and the host page shows the server's main switch.
 */
package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.view.SlipButton;

public class StartTest extends AppTest {

	@Test
	public void freshInstallLandsOnLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(shadowOf(welcome).getLastRequestedPermission() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void storedDeviceLogsInAndShowsTheHostPage() {
		storeDevice();
		// The 0224 reply carries this main switch as its first field, so "1" should leave the host
		// page's slip checked.
		server.device(server.mac).mainSwitch = "1";
		// Cleared so the checks after the splash pass only if the welcome flow sets these fields
		// again.
		CG.ID = null;
		CG.deviceID = null;
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals(APP_ID, CG.ID);
		assertEquals(server.mac, CG.deviceID);
		assertTrue(waitForFrame("0001").contains(APP_ID));
		waitForFrame("0224");
		waitFor("host page", () -> HostShowActivity.next != null);
		SlipButton slip = (SlipButton) hostView(R.id.hostshowSlip);
		assertTrue(slip.getCheck());
	}
}
