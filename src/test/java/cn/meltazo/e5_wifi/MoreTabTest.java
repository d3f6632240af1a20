/*
 * Exercises the More tab of MainActivity: About and Help, the feedback mail, deleting the paired
 * device, and the older help screen's links. moreTab stores a device, builds MainActivity and
 * switches to the tab; the tests then click its rows and follow the started activity or the dialog
 * shown. Delete is checked both ways: confirmed, it must reach the server, clear stored data and
 * leave for login; cancelled or refused, nothing local may change.
 */
package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.meltazo.e5_gprs.HelpActivity;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;

public class MoreTabTest extends AppTest {

	private MainActivity moreTab() {
		storeDevice();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainTextMore).performClick();
		return main;
	}

	private String help() {
		MainActivity main = moreTab();
		main.findViewById(R.id.moreLinearBangzhu).performClick();
		HelpActivity1 help = next(main, HelpActivity1.class);
		// The URL last loaded into the help WebView tells which asset page opened for the locale.
		return shadowOf((WebView) help.findViewById(R.id.help1WebView)).getLastLoadedUrl();
	}

	@Test
	public void aboutAndHelpOpenInEnglish() {
		MainActivity main = moreTab();
		main.findViewById(R.id.moreLinearGuanyu).performClick();
		next(main, AboutActivity.class);
		// Default qualifiers give the English page.
		assertEquals("file:///android_asset/en.html", help());
	}

	@Test
	@Config(qualifiers = "zh")
	public void helpIsChineseOnAChineseSystem() {
		assertEquals("file:///android_asset/zh.html", help());
	}

	@Test
	public void feedbackAsksForTextThenHandsItToAMailApp() {
		MainActivity main = moreTab();
		main.findViewById(R.id.moreLinearFankui).performClick();
		FeedbackActivity feedback = next(main, FeedbackActivity.class);
		// Saving with no text only shows a message and starts nothing.
		feedback.findViewById(R.id.titleTextSave).performClick();
		assertEquals(app.getString(R.string.qingshurunindefankuiyijian), lastMessage());
		assertNull(shadowOf(feedback).getNextStartedActivity());

		((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("Timer 3 is late");
		feedback.findViewById(R.id.titleTextSave).performClick();
		// With text, the mail intent is wrapped in a chooser; subject comes from resources and the
		// body is the typed text.
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.yijianfankui), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Timer 3 is late", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private AlertDialog confirmDelete(MainActivity main) {
		main.findViewById(R.id.moreBtnDelete).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private long photoRows() {
		// Counts rows of the headphoto table in e5_wifi.db directly; the handle closes before
		// returning.
		SQLiteDatabase db = app.openOrCreateDatabase("e5_wifi.db", 0, null);
		long n = DatabaseUtils.queryNumEntries(db, "headphoto");
		db.close();
		return n;
	}

	@Test
	public void deleteDeviceClearsItAndGoesToLogin() throws Exception {
		MainActivity main = moreTab();
		confirmDelete(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete frame the server saw must equal what SendData builds for this app id and MAC,
		// without surrounding whitespace.
		assertEquals(SendData.getDeleteDevice(APP_ID, server.mac).trim(), waitForFrame("0005"));
		waitFor("login screen", () -> main.isFinishing());
		assertFalse(server.isLinked(APP_ID, server.mac));
		assertNull(GShare.getDeviceID(app));
		assertEquals(0, photoRows());
		next(main, LoginActivity.class);
		// Net keeps its connection in the private static field socket; reflection reads it until
		// it is null, so the wait ends once the connection is closed.
		final Field socket = Net.class.getDeclaredField("socket");
		socket.setAccessible(true);
		waitFor("connection closed", () -> {
			try {
				return socket.get(null) == null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void deleteDeviceCancelledOrRefusedKeepsIt() {
		MainActivity main = moreTab();
		// Cancelling first must send nothing: two dialogs below give a count of one delete frame.
		confirmDelete(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// An app id the server has not linked to this device: the server refuses the delete.
		CG.ID = "P34343434343";
		confirmDelete(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// ProgressDialog extends AlertDialog, so the wait skips a progress dialog and ends on the
		// message.
		waitFor("failure message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(app.getString(R.string.caozuoshibai), lastMessage());
		int deletes = 0;
		// Counts received frames with the delete frame's prefix; exactly one means the cancelled
		// dialog sent none.
		for (String f : server.received) {
			deletes += f.startsWith("$07000005") ? 1 : 0;
		}
		assertEquals(1, deletes);
		// Local data is untouched: the stored device id is still the server's MAC and headphoto
		// still has 15 rows.
		assertEquals(server.mac, GShare.getDeviceID(app));
		assertEquals(15, photoRows());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void olderHelpRowsOpenTheirPagesInTheBrowser() {
		// This is the e5_gprs HelpActivity; each of its four rows must start a VIEW intent for
		// base plus its page, and nothing more is started afterwards.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				new Intent(app, HelpActivity.class)).setup().get();
		String base = "http://www.vendor.example/english/";
		String[] pages = { "e5ins.asp?#m1", "e5inspage.asp", "e5ins.asp?#m3", "e5ins.asp?#m4" };
		int[] rows = { cn.meltazo.e5_gprs.R.id.helpLinear1, cn.meltazo.e5_gprs.R.id.helpLinear2,
				cn.meltazo.e5_gprs.R.id.helpLinear3, cn.meltazo.e5_gprs.R.id.helpLinear4 };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			Intent view = shadowOf(help).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(base + pages[i], view.getDataString());
		}
		assertNull(shadowOf(help).getNextStartedActivity());
	}
}
