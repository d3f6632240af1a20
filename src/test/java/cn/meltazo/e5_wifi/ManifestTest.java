/*
 * Opens every activity the app's manifest declares, one after another, each with the extras its
 * callers pass, and checks that none finishes itself during setup apart from the splash screen. A
 * shared Timing, a TimingChild and a small PNG give the editing and crop screens valid input, and
 * the Wi-Fi scan list is set to empty so screens that read it get a list.
 */
package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.entity.TimingChild;

public class ManifestTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredActivityOpensWithItsCallersExtras() throws Exception {
		storeDevice();
		Timing timing = new Timing();
		timing.setNum("1");
		timing.setOnoff("1");
		// Seven day flags, with the first and last set.
		timing.setRepeat("1000001");
		timing.setTime("0730");
		timing.setStateOnoff("N");
		TimingChild child = new TimingChild();
		child.setNum(1);
		child.setDisNum(1);
		child.setTimeOnSwitch("1");
		child.setTimeOffSwitch("0");
		child.setRepeat("1000001");
		child.setTimeOn("0730");
		child.setTimeOff("1800");
		File picture = new File(app.getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Keys are fully qualified class names as the manifest lists them; any activity without an
		// entry gets an empty intent.
		Map<String, Intent> extras = new HashMap<String, Intent>();
		extras.put("cn.meltazo.e5_wifi.MainActivity", new Intent().putExtra("num", 0).putExtra("SendLogin", 2));
		extras.put("cn.meltazo.e5_wifi.EditTimingActivity", new Intent().putExtra("Timing", timing).putExtra("entryNum", 1));
		extras.put("cn.meltazo.e5_wifi.EditTimingChildActivity", new Intent().putExtra("TimingChild", child));
		// The e5_gprs screens get the same extras as their e5_wifi namesakes.
		extras.put("cn.meltazo.e5_gprs.EditTimingChildActivity", new Intent().putExtra("TimingChild", child));
		extras.put("cn.meltazo.e5_wifi.NetActivity", new Intent().putExtra("name", "Home").putExtra("safe", "[WPA2-PSK-CCMP][ESS]"));
		extras.put("cn.meltazo.e5_gprs.NetActivity", new Intent().putExtra("name", "Home").putExtra("safe", "[WPA2-PSK-CCMP][ESS]"));
		extras.put("cn.meltazo.e5_wifi.pic.CropImageActivity", new Intent().putExtra("path", picture.getPath()));

		// Robolectric's scan list is null until set; a phone's is a list (here: no network in range).
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// At least 23 entries, so a shrunken manifest fails here instead of the loop passing over
		// too few screens.
		assertTrue(activities.length >= 23);
		for (ActivityInfo info : activities) {
			Intent intent = extras.containsKey(info.name) ? extras.get(info.name) : new Intent();
			// Class.forName loads each declared class; setClassName points the intent at it so
			// getIntent() in the activity looks like a real launch.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
			intent.setClassName(app, info.name);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// The splash screen's fade runs to its end in setup() and hands over to the next screen.
			assertTrue(info.name + " closed itself", cls == WelcomeActivity.class || !activity.isFinishing());
		}
	}
}
