package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.sqlite.HeadPhoto;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.view.SlipButton;
import cn.meltazo.e5_wifi.view.wheel.WheelView;
import server.E5Server;

public class TimingTest extends AppTest {

	@Test
	public void timingTabOpensHostTimingsAndChildTimingsOnlyForANewDevice() {
		storeDevice();
		MainActivity main = timingTab();
		// Before any add-device reply has been handled, the child timing entry is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.chooseTimingLinearziji).getVisibility());
		main.findViewById(R.id.chooseTimingLinearzhuji).performClick();
		next(main, TimingAccount.class);
		// A 0004 success frame ending in "#1#", the form E5Server sends when twoWay is set, is
		// passed straight to AcceptData; a fresh MainActivity afterwards lets the child entry open
		// TimingChildActivity.
		assertTrue(AcceptData.getAddDevice(E5Server.frame("$SV00000402" + "00#1#").trim()));
		main = timingTab();
		main.findViewById(R.id.chooseTimingLinearziji).performClick();
		next(main, TimingChildActivity.class);
	}

	@Test
	public void hostTimingsShowTheDeviceTimingsAndASwitchSavesOne() {
		storeDevice();
		E5Server.HostTiming[] t = server.device(server.mac).timings;
		// Timing 1 is enabled on all seven days at 07:30, switching on; timing 4 keeps the default
		// repeat "0000000".
		t[0].onoff = "1";
		t[0].repeat = "1111111";
		t[0].time = "0730";
		t[0].state = "N";
		t[1].repeat = "1111100";
		t[2].repeat = "0000011";
		t[4].repeat = "1010000";
		t[4].time = "2359";
		ListView list = hostTimings().findViewById(R.id.timingListView);
		// Repeat text expected per row, Monday first: "1111111", "1111100", "0000011" and
		// "0000000" each map to one resource, and "1010000" lists the first and third day, each
		// followed by a space.
		String[] days = { s(R.string.meitian), s(R.string.gongzuori), s(R.string.zhoumo), s(R.string.congbu),
				s(R.string.zhouyi) + " " + s(R.string.zhousan) + " " };
		for (int i = 0; i < 5; i++) {
			assertEquals(days[i], text(list.getChildAt(i), R.id.adaptertimingTextRepeat));
		}
		assertEquals("07:30", text(list.getChildAt(0), R.id.adaptertimingTextTime));
		assertEquals("23:59", text(list.getChildAt(4), R.id.adaptertimingTextTime));
		// Only timing 1 has onoff "1", so only row 0 shows the on icon and starts with a checked
		// slip.
		assertEquals(R.drawable.timing_icon_on, shadowOf(list.getChildAt(0).findViewById(R.id.adaptertimingImageOnoff).getBackground()).getCreatedFromResId());
		assertTrue(slip(list, 0).getCheck());
		// Row 3 is off; the slide must reach the server, where only a 0214 command changes a host
		// timing's onoff.
		slideOn(slip(list, 3));
		waitFor("timing 4 on", () -> t[3].onoff.equals("1"));
		assertTrue(slip(list, 3).getCheck());
	}

	@Test
	public void hostTimingSwitchGoesBackWhenRefusedOrTimedOut() {
		storeDevice();
		ListView list = hostTimings().findViewById(R.id.timingListView);
		// With the MAC gone from devices, every device command is answered "$SV00000702" + "21",
		// which should roll the slip back and show shebeibuzaixian.
		server.devices.remove(server.mac);
		slideOn(slip(list, 0));
		waitFor("refusal", () -> !slip(list, 0).getCheck());
		assertEquals(s(R.string.shebeibuzaixian), lastMessage());
		server.devices.add(server.mac);
		// Holding the Device's lock stalls the server's synchronized run on its own thread, so no
		// reply arrives while 11 s of main-looper time pass and the app's timeout path runs
		// instead.
		synchronized (server.device(server.mac)) {
			slideOn(slip(list, 1));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		}
		assertFalse(slip(list, 1).getCheck());
		assertEquals(s(R.string.chaoshi), lastMessage());
	}

	/** On a short screen the rows scroll, so a row's view is not the one inflated at its position. */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void scrolledHostTimingSwitchGoesBackOnItsOwnRow() {
		storeDevice();
		lastRowGoesBack(hostTimings().findViewById(R.id.timingListView));
		// The older version's timing screen and timing fragment, which nothing opens, the same.
		server.devices.add(server.mac);
		Activity older = Robolectric.buildActivity(cn.meltazo.e5_gprs.TimingAccount.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor("older timings", () -> !wait.isShowing());
		lastRowGoesBack(older.findViewById(R.id.timingListView));
		// lastRowGoesBack took the device offline, so it is put back before the next screen loads
		// its timings.
		server.devices.add(server.mac);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new cn.meltazo.e5_gprs.fragment.TimingFragment()).commitNow();
		lastRowGoesBack(host.findViewById(R.id.timingListView));
	}

	private void lastRowGoesBack(ListView list) {
		// Fewer than 6 inflated rows proves the list scrolls and reuses row views.
		assertTrue(list.getChildCount() < 6);
		list.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Index of the last visible row among the children; for example, positions 2 to 5 visible
		// gives child 3.
		int row = list.getLastVisiblePosition() - list.getFirstVisiblePosition();
		server.devices.remove(server.mac);
		// Slides that row on while the device is offline; afterwards no visible row may stay
		// checked, so a rollback applied to the view inflated at the row's position would fail.
		slideOn(slip(list, row));
		waitFor("refusal", () -> !slip(list, row).getCheck());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(slip(list, i).getCheck());
		}
	}

	@Test
	public void olderChildTimingEditorClosesItsWaitWhenTheSaveIsRefused() {
		storeDevice();
		// An on time of 2500 matches the 0217 pattern but fails validTime, since 25 is not under
		// 24; E5Server answers "01", and the wait dialog must close with caozuoshibai.
		TimingChild bad = new TimingChild();
		bad.setNum(2);
		bad.setTimeOn("2500");
		bad.setTimeOff("2200");
		bad.setTimeOnSwitch("0");
		bad.setTimeOffSwitch("0");
		bad.setRepeat("0000000");
		Activity edit = Robolectric.buildActivity(cn.meltazo.e5_gprs.EditTimingChildActivity.class,
				new Intent(app, cn.meltazo.e5_gprs.EditTimingChildActivity.class).putExtra("TimingChild", bad)).setup().get();
		edit.findViewById(R.id.titleTextSave).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor("refusal", () -> !wait.isShowing());
		assertEquals(s(R.string.caozuoshibai), lastMessage());
	}

	@Test
	public void editingAHostTimingSetsTheClockThenSavesTheTiming() {
		storeDevice();
		E5Server.Device d = server.device(server.mac);
		// Timing 2 is set to Monday 06:45, so the editor's wheels must open at items 6 and 45.
		d.timings[1].repeat = "1000000";
		d.timings[1].time = "0645";
		TimingAccount timing = hostTimings();
		timing.findViewById(R.id.titleTextSave1).performClick();
		ListView list = timing.findViewById(R.id.timingListView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		EditTimingActivity edit = next(timing, EditTimingActivity.class);
		WheelView hour = edit.findViewById(R.id.timeHourWheel);
		WheelView minute = edit.findViewById(R.id.timeMinuteWheel);
		assertEquals(6, hour.getCurrentItem());
		assertEquals(45, minute.getCurrentItem());
		hour.setCurrentItem(21);
		minute.setCurrentItem(5);
		// Starting from "1000000", these clicks must give the "0000011" with state "N" asserted
		// below: button 1 clears the first day, and buttons 6 and 7 set the last two.
		for (int id : new int[] { R.id.edittimingBtn1, R.id.edittimingBtn6, R.id.edittimingBtn7, R.id.edittimingImageOn }) {
			edit.findViewById(id).performClick();
		}
		edit.findViewById(R.id.titleTextSave).performClick();
		// Saving sends 0215 first; the non-null d.clock below shows that frame was accepted before
		// the timing was stored.
		waitForFrame("0215");
		waitFor("saved", () -> shadowOf(edit).peekNextStartedActivity() != null);
		assertNotNull(d.clock);
		assertEquals("1/0000011/2105/N", d.timings[1].onoff + "/" + d.timings[1].repeat + "/" + d.timings[1].time + "/" + d.timings[1].state);
		MainActivity main = next(edit, MainActivity.class);
		assertTrue(main.findViewById(R.id.chooseTimingLinearzhuji).isShown());
		main.findViewById(R.id.chooseTimingLinearzhuji).performClick();
		ListView again = next(main, TimingAccount.class).findViewById(R.id.timingListView);
		// text returns null while row 1 is not yet laid out, so the wait polls until the reloaded
		// list shows 21:05.
		waitFor("reloaded", () -> "21:05".equals(text(again.getChildAt(1), R.id.adaptertimingTextTime)));
		assertEquals(s(R.string.zhoumo), text(again.getChildAt(1), R.id.adaptertimingTextRepeat));
	}

	@Test
	public void childTimingsLoadPageByPageAndReloadOnPullDown() {
		storeDevice();
		// The head photo at index 1 is renamed, and the test expects that name on timing row 1;
		// row 2 keeps the default label with its number, 3.
		HeadPhoto lamp = PhotoTools.getAllPic().get(1);
		lamp.setName("Lamp");
		PhotoTools.getUpdate(lamp);
		E5Server.ChildTiming c = server.device(server.mac).childTimings[0];
		c.onSwitch = "1";
		c.onTime = "0730";
		c.offTime = "2200";
		// E5Server sends repeat as two hex digits of the reversed bits: "1111100" reversed is
		// "0011111", which is 31, sent as "1f"; the row must still read gongzuori.
		c.repeat = "1111100";
		TimingChildActivity child = childTimings();
		PullToRefreshListView pull = child.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		assertEquals("07:30", text(row(list, 0), R.id.adaptertimingTextTime1));
		assertEquals("22:00", text(row(list, 0), R.id.adaptertimingTextTime2));
		assertEquals(s(R.string.gongzuori), text(row(list, 0), R.id.adaptertimingTextRepeat));
		assertEquals("Lamp", text(row(list, 1), R.id.adapterTimingChildText));
		assertEquals(s(R.string.ziji) + " 3", text(row(list, 2), R.id.adapterTimingChildText));
		// Fifteen child timings at six per page: pulling up adds page 1 (12 rows), then page 2
		// with only three more (15); pulling down reloads page 0 alone (6).
		pull(pull, true);
		waitFor("page 1", () -> rowCount(list) == 12);
		pull(pull, true);
		waitFor("page 2", () -> rowCount(list) == 15);
		pull(pull, false);
		waitFor("page 0 again", () -> rowCount(list) == 6);
		// Device frames hold their command at index 29 and their payload from index 37, so this
		// lists the page field of each 0226 that was sent.
		assertEquals(Arrays.asList("#0#", "#1#", "#2#", "#0#"), server.received.stream()
				.filter(f -> f.startsWith("0226", 29)).map(f -> f.substring(37, 40)).collect(Collectors.toList()));
	}

	@Test
	public void editingAChildTimingPicksTimesInTheWheelDialogAndSaves() {
		storeDevice();
		E5Server.ChildTiming c = server.device(server.mac).childTimings[0];
		c.onTime = "0730";
		c.offTime = "2200";
		c.repeat = "1000000";
		// Child 2 keeps an invalid stored on time, which the refusal check at the end relies on.
		server.device(server.mac).childTimings[1].onTime = "2500";
		TimingChildActivity child = childTimings();
		ListView list = rows(child);
		row(list, 0).performClick();
		EditTimingChildActivity edit = next(child, EditTimingChildActivity.class);
		// The on time is picked and saved as 08:15; the off pick of 23:00 is cancelled, leaving
		// 22:00.
		pickTime(edit, R.id.edittimingchildTextTime1, 8, 15, R.id.timeTextSave);
		pickTime(edit, R.id.edittimingchildTextTime2, 23, 0, R.id.timeTextQuxiao);
		assertEquals("08:15", text(edit.findViewById(android.R.id.content), R.id.edittimingchildTextTime1));
		assertEquals("22:00", text(edit.findViewById(android.R.id.content), R.id.edittimingchildTextTime2));
		// Button 2 adds the second day, turning "1000000" into "1100000"; the first slip sets the
		// on switch to "1", while the off switch stays "0".
		edit.findViewById(R.id.edittimingchildBtn2).performClick();
		slideOn(edit.findViewById(R.id.edittimingchildSlip1));
		edit.findViewById(R.id.titleTextSaveE5wifi).performClick();
		waitFor("saved", () -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals("1/0/1100000/0815/2200", c.onSwitch + "/" + c.offSwitch + "/" + c.repeat + "/" + c.onTime + "/" + c.offTime);
		child = next(edit, TimingChildActivity.class);
		ListView again = rows(child);
		waitFor("list again", () -> rowCount(again) == 6);
		assertEquals("08:15", text(row(again, 0), R.id.adaptertimingTextTime1));
		assertEquals(s(R.string.zhouyi) + " " + s(R.string.zhouer) + " ", text(row(again, 0), R.id.adaptertimingTextRepeat));
		// A time the device refuses (its own bad stored 25:00) fails with a message, and no timeout follows.
		row(again, 1).performClick();
		EditTimingChildActivity bad = next(child, EditTimingChildActivity.class);
		bad.findViewById(R.id.titleTextSaveE5wifi).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor("refusal", () -> !wait.isShowing());
		assertEquals(s(R.string.caozuoshibai), lastMessage());
		// Another 11 s of looper time must not replace the refusal message with a timeout or close
		// the editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(s(R.string.caozuoshibai), lastMessage());
		assertFalse(bad.isFinishing());
	}

	private MainActivity timingTab() {
		// Each call builds a new MainActivity with the extra "num" set to 1, which these tests use
		// to reach the two timing entries.
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("num", 1)).setup().get();
	}

	/**
	 * Opens the host list, then waits for the 0221 frame and for the wait dialog to close with
	 * rows inflated, so callers read server data through getChildAt.
	 */
	private TimingAccount hostTimings() {
		MainActivity main = timingTab();
		main.findViewById(R.id.chooseTimingLinearzhuji).performClick();
		TimingAccount timing = next(main, TimingAccount.class);
		ListView list = timing.findViewById(R.id.timingListView);
		waitForFrame("0221");
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor("timings", () -> !wait.isShowing() && list.getChildCount() > 0);
		return timing;
	}

	private TimingChildActivity childTimings() {
		// Feeds the 0004 success frame first, since the child entry is hidden until one is
		// handled.
		AcceptData.getAddDevice(E5Server.frame("$SV00000402" + "00#1#").trim());
		MainActivity main = timingTab();
		main.findViewById(R.id.chooseTimingLinearziji).performClick();
		TimingChildActivity child = next(main, TimingChildActivity.class);
		ListView list = rows(child);
		waitFor("page 0", () -> rowCount(list) == 6 && list.getChildCount() > 0);
		return child;
	}

	private static ListView rows(TimingChildActivity child) {
		return ((PullToRefreshListView) child.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The list's i-th timing row (the pull-to-refresh list holds a header view above them). */
	private static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private static int rowCount(ListView list) {
		// Counts the wrapped adapter, so the header and footer views the list adds are not counted
		// as timings.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void pickTime(Activity a, int textId, int h, int m, int buttonId) {
		// Clicking the time text opens the wheel dialog; both wheels are set, then buttonId
		// chooses save or cancel.
		a.findViewById(textId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.dialogtimeHourWheel)).setCurrentItem(h);
		((WheelView) dialog.findViewById(R.id.dialogtimeMinuteWheel)).setCurrentItem(m);
		dialog.findViewById(buttonId).performClick();
	}

	/** The user scrolls to the list's end (or start) and pulls on past it by 300px, in steps. */
	private void pull(PullToRefreshListView pull, boolean up) {
		ListView list = pull.getRefreshableView();
		// Up selects the last timing (header count plus rows minus one) and down selects the
		// header at position 0, so the pull starts from the matching end.
		list.setSelection(up ? list.getHeaderViewsCount() + rowCount(list) - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Fifteen moves of 20 px make up the 300 px; a negative step moves the finger up, pulling
		// past the bottom.
		int y = up ? -20 : 20;
		touch(pull, MotionEvent.ACTION_DOWN, 100, 200);
		for (int i = 1; i <= 15; i++) {
			touch(pull, MotionEvent.ACTION_MOVE, 100, 200 + i * y);
		}
		touch(pull, MotionEvent.ACTION_UP, 100, 200 + 15 * y);
	}

	private static SlipButton slip(ListView list, int row) {
		// row is a child index among the inflated views, not an adapter position.
		return list.getChildAt(row).findViewById(R.id.adaptertimingSlip);
	}

	private static void slideOn(View slip) {
		// A down at x 5 and an up at x 55, with no moves between, slide the button 50 px to the
		// right.
		touch(slip, MotionEvent.ACTION_DOWN, 5, 5);
		touch(slip, MotionEvent.ACTION_UP, 55, 5);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String text(View row, int id) {
		// A null row gives null rather than throwing, so waitFor conditions can poll before a row
		// exists.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private String s(int id) {
		return app.getString(id);
	}
}
