/*
 * Drives MainActivity against the shared test server to check the host tab: which tab fragment is
 * shown and which one gets network replies, the host page's next timing and main switch, the pager
 * indicator, the child rows' switches and names, and picking a head photo. Each test starts the
 * activity through start, changes the server's device record or the views, then waits for the
 * app's frames or UI to catch up. The helpers slide, replied and noAnswer follow one pattern for a
 * switch: drag it, wait for the answer, then check both the server's record and the button. Many
 * checks read static fields of the app (MainActivity.kongjianNum, Net.handler, HostFragment.pager,
 * HostListActivity.list), so they only hold for the activity built in the same test.
 */
package cn.meltazo.e5_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import cn.meltazo.e5_wifi.fragment.ChooseTimingFragment;
import cn.meltazo.e5_wifi.fragment.HostFragment;
import cn.meltazo.e5_wifi.fragment.MoreFragment;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.pic.CropImageActivity;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.view.SlipButton;
import server.E5Server;

public class HostTabTest extends AppTest {

	/**
	 * Stores the paired device and clears the static HostShowActivity.next so nothing from an
	 * earlier test carries in; num and SendLogin go to MainActivity as intent extras, and setup()
	 * takes the activity through create, start and resume.
	 */
	private ActivityController<MainActivity> start(int num, int sendLogin) {
		storeDevice();
		HostShowActivity.next = null;
		Intent intent = new Intent(app, MainActivity.class).putExtra("num", num).putExtra("SendLogin", sendLogin);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Host timing 2: Wednesday 07:30, switch on. */
	private E5Server.HostTiming wednesday() {
		// timings[1] is the second entry, matching "Host timing 2"; the fields are set on the
		// server's own record, so the caller can later read back what the app saved into this same
		// object.
		E5Server.HostTiming timing = server.device(server.mac).timings[1];
		timing.onoff = "1";
		// Seven flags with only the third one set, which the comment above gives as Wednesday.
		timing.repeat = "0010000";
		timing.time = "0730";
		timing.state = "N";
		return timing;
	}

	private void slide(SlipButton slip, boolean on) {
		// For on, the press is at x 5 and the release at x 55, a drag to the right; for off the
		// two points swap.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, on ? 5 : 55, 5, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 55 : 5, 5, 0));
	}

	private void replied() {
		// Waits until MainActivity.kongjianNum reads 0; every toggle in these tests waits here
		// before checking the server's record and the button.
		waitFor("reply", () -> MainActivity.kongjianNum == 0);
	}

	/** Toggles with a server that takes the connection and never answers: after CG.outTime the switch is back (once). */
	private void noAnswer(SlipButton slip, boolean on) throws Exception {
		// Port 0 picks a free port and the backlog is 1; nothing ever calls accept, so the app's
		// connection can be queued but no byte ever comes back.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Comes before the port change, so the toggle below connects to the silent socket
			// instead of carrying on over the connection to the test server.
			Net.getClose();
			CG.portApp = silent.getLocalPort();
			slide(slip, on);
			// Moves the main looper's clock forward by exactly CG.outTime, so the app's timeout
			// runs within this call.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CG.outTime));
			// The button must be back at the opposite of what was asked, and the last message must
			// be the timeout text.
			assertEquals(on, !slip.getCheck());
			assertEquals(app.getString(R.string.chaoshi), lastMessage());
		}
	}

	private boolean opens(View menu) {
		menu.performClick();
		// The drawer slides by scrolling, so each pass moves the clock one 16 ms frame and calls
		// computeScroll by hand; 100 passes cap the wait at 1.6 s of looper time, after which the
		// state reached so far is returned.
		for (int i = 0; i < 100 && !MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			MainActivity.mDrawerLayout.computeScroll();
		}
		boolean open = MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		// Closing without animation leaves the drawer shut at once, so the next opens call starts
		// from a closed drawer.
		MainActivity.mDrawerLayout.closeDrawer(Gravity.LEFT, false);
		return open;
	}

	private String text(int id) {
		return ((TextView) hostView(id)).getText().toString();
	}

	private int background(View view) {
		// Gives the resource id the background drawable was created from, so tests compare against
		// R.drawable ids rather than bitmaps.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void shows(List<Fragment> tabs, int shown) {
		// Fragment transactions from a tab click commit later on the main thread, so pending work
		// runs before the hidden flags are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly three fragments are checked, in the order the fragment manager lists them: only
		// index shown may be visible.
		for (int i = 0; i < 3; i++) {
			assertEquals(i != shown, tabs.get(i).isHidden());
		}
	}

	@Test
	public void drawerShowsOneTabAtATime() {
		ActivityController<MainActivity> controller = start(1, 0);
		MainActivity main = controller.get();
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		shows(tabs, 1);
		// The visible tab's handle must be the one Net.handler points at, so replies reach the tab
		// on screen.
		assertSame(ChooseTimingFragment.handle, Net.handler);
		// Each tab has its own title menu image, and a click on it must open the left drawer.
		assertTrue(opens(tabs.get(1).getView().findViewById(R.id.titleImageBackE5wifi)));

		main.findViewById(R.id.mainTextMore).performClick();
		shows(tabs, 2);
		assertSame(MoreFragment.handle, Net.handler);
		assertTrue(opens(tabs.get(2).getView().findViewById(R.id.titleImageBackE5wifi)));

		main.findViewById(R.id.mainTextHost).performClick();
		shows(tabs, 0);
		// The host tab has a menu image on each of its two pager pages; both must open the drawer.
		assertTrue(opens(hostView(R.id.hostshowImageMenu)));
		assertTrue(opens(hostView(R.id.hostlistImageMenu)));

		// Another screen takes the replies while in front; back here, they reach the host tab again.
		controller.pause();
		// Clearing Net.handler while paused acts as another screen that took the replies; resume
		// must set it back.
		Net.handler = null;
		controller.resume();
		server.device(server.mac).mainSwitch = "1";
		// Leaving page 0 and coming back makes the host page ask again; the switch can only turn
		// on if that answer reaches the host tab.
		HostFragment.pager.setCurrentItem(1);
		HostFragment.pager.setCurrentItem(0);
		waitFor("host page", () -> ((SlipButton) hostView(R.id.hostshowSlip)).getCheck());
	}

	@Test
	public void hostPageShowsNextTimingAndSwitches() throws Exception {
		// Set before start, so the app's first request already gets this timing.
		wednesday();
		start(0, 2);
		// The pager test waits for the same frame when it returns to page 0.
		waitForFrame("0224");
		waitFor("next timing", () -> text(R.id.hostshowTextTime).equals("07:30"));
		// The day label ends with a space, and the on icon matches onoff "1" set in wednesday.
		assertEquals(app.getString(R.string.zhousan) + " ", text(R.id.hostshowTextWeek));
		assertEquals(R.drawable.timing_icon_on, background(hostView(R.id.hostshowImageOnoff)));

		SlipButton slip = (SlipButton) hostView(R.id.hostshowSlip);
		slide(slip, true);
		replied();
		assertEquals("1", server.device(server.mac).mainSwitch);
		assertTrue(slip.getCheck());

		// Refused: the device is offline.
		server.devices.remove(server.mac);
		slide(slip, false);
		replied();
		assertTrue(slip.getCheck());
		assertEquals(app.getString(R.string.shebeibuzaixian), lastMessage());

		// Runs last because it leaves CG.portApp on the port of a socket closed when noAnswer
		// returns.
		noAnswer(slip, false);
	}

	@Test
	public void editingTheNextTimingReturnsToTheHostTab() {
		E5Server.HostTiming timing = wednesday();
		MainActivity main = start(0, 2).get();
		waitFor("next timing", () -> text(R.id.hostshowTextTime).equals("07:30"));
		// Clicking the next-timing row opens EditTimingActivity for that timing.
		hostView(R.id.hostshowLinearNext).performClick();
		EditTimingActivity edit = next(main, EditTimingActivity.class);
		// Buttons 3 and 5 toggle those days, so repeat goes from "0010000" to "0000100"; ImageOff
		// turns the timing off before saving.
		edit.findViewById(R.id.edittimingBtn3).performClick();
		edit.findViewById(R.id.edittimingBtn5).performClick();
		edit.findViewById(R.id.edittimingImageOff).performClick();
		edit.findViewById(R.id.titleTextSave).performClick();
		// repeat is only read once the editor is finishing, since the save reaches the server's
		// record held in timing.
		waitFor("saved", () -> edit.isFinishing());
		assertEquals("0000100", timing.repeat);

		// Back on MainActivity, the host page must show the label R.string.zhouwu at the same
		// 07:30 with the off icon.
		next(edit, MainActivity.class);
		waitFor("new next timing", () -> text(R.id.hostshowTextWeek).equals(app.getString(R.string.zhouwu) + " "));
		assertEquals("07:30", text(R.id.hostshowTextTime));
		assertEquals(R.drawable.timing_icon_off, background(hostView(R.id.hostshowImageOnoff)));
	}

	@Test
	public void pagerAsksForItsPageAndMovesTheIndicator() {
		// dots holds one indicator view per pager page, in page order.
		ViewGroup dots = (ViewGroup) start(0, 0).get().findViewById(R.id.hostpageGroup);
		// Selecting page 1 must make the app ask for that page and swap the choose and default
		// drawables between the two dots.
		HostFragment.pager.setCurrentItem(1);
		waitForFrame("0222");
		assertEquals(R.drawable.page_indicator_choose, background(dots.getChildAt(1)));
		assertEquals(R.drawable.page_indicator_default, background(dots.getChildAt(0)));
		HostFragment.pager.setCurrentItem(0);
		waitForFrame("0224");
		assertEquals(R.drawable.page_indicator_choose, background(dots.getChildAt(0)));
	}

	@Test
	public void childRowsShowAndSwitch() throws Exception {
		E5Server.Device device = server.device(server.mac);
		// Arrays count from 0, so childOnline[2] is child 3 and childOn[4] child 5;
		// HostListActivity.list uses the same index.
		device.childOnline[2] = "0";
		device.childOn[4] = "1";
		start(0, 0);
		hostView(R.id.hostlistImageRefresh).performClick();
		// The wait ends when row 4 shows on, so the other rows are read after the same reply.
		waitFor("child list", () -> HostListActivity.list.get(4).slip.getCheck());
		// Row 2, set offline, shows itemChildLinearVisible; row 4 has it gone.
		assertEquals(View.VISIBLE, HostListActivity.list.get(2).itemChildLinearVisible.getVisibility());
		assertEquals(View.GONE, HostListActivity.list.get(4).itemChildLinearVisible.getVisibility());

		// Index 11 is the twelfth child, as the name row12 says.
		SlipButton row12 = HostListActivity.list.get(11).slip;
		slide(row12, true);
		replied();
		assertEquals("1", device.childOn[11]);
		assertTrue(row12.getCheck());

		// Refused: child 3 is offline.
		SlipButton row3 = HostListActivity.list.get(2).slip;
		// Child 3 is offline, so the server refuses: the button must stay off and the failure
		// message must show.
		slide(row3, true);
		replied();
		assertFalse(row3.getCheck());
		assertEquals(app.getString(R.string.caozuoshibai), lastMessage());

		// Last again, since noAnswer leaves CG.portApp on a closed port.
		noAnswer(row12, false);
	}

	private EditText name(int row) {
		// Rows are the children of listLinearZong in order, so row 2 is the third child row.
		return (EditText) ((ViewGroup) hostView(R.id.listLinearZong)).getChildAt(row).findViewById(R.id.itemEditName);
	}

	@Test
	public void childNameIsKeptAndShownInChildTimings() {
		start(0, 0);
		name(2).setText("Lamp");

		GShare.setNewDevice(app, "newDevice");
		// A second MainActivity built without extras must show the name typed into the first one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Lamp", name(2).getText().toString());

		main.findViewById(R.id.mainTextTiming).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.chooseTimingLinearziji).performClick();
		ListView list = (ListView) next(main, TimingChildActivity.class).findViewById(android.R.id.list);
		// Unwrapping the HeaderViewListAdapter leaves out header views, so row 2 here is the third
		// timing row.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The wait ends when the child timing list holds 6 rows.
		waitFor("child timings", () -> rows.getCount() == 6);
		View row = rows.getView(2, null, list);
		assertEquals("Lamp", ((TextView) row.findViewById(R.id.adapterTimingChildText)).getText().toString());
	}

	@Test
	public void headPhotoFromGalleryAndCameraIsCroppedShownAndStored() throws Exception {
		MainActivity main = start(0, 0).get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 40 by 20 bitmap; crop later expects a shown width of 20, not this picture's 40.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		File png = new File(app.getCacheDir(), "head.png");
		write(picture, png.getPath());

		HostListActivity.ViewHolder row = HostListActivity.list.get(1);
		// Robolectric hides the parent that LocalActivityManager gives the embedded page.
		shadowOf((Activity) row.image.getContext()).setParent(main);
		// Tapping the head image must show the photo panel; itemImagePhoto then starts the gallery
		// pick for a result.
		row.image.performClick();
		assertEquals(View.VISIBLE, row.itemLinearPhoto.getVisibility());
		row.itemImagePhoto.performClick();
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		// The gallery answer is the PNG's file Uri, which leads the app to the crop screen checked
		// in crop.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		crop(main, 1);

		// Stand-in for MediaStore, which scans the camera's file:// output (targetSdk 23) and gives its Uri.
		ContentProvider media = new ContentProvider() {
			// Answers a call with the file Uri of the path given in arg, under EXTRA_STREAM.
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app, info);
		// Registered under MediaStore.AUTHORITY so the app's content resolver reaches this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		HostListActivity.list.get(3).image.performClick();
		HostListActivity.list.get(3).itemImageShot.performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		// The camera intent names its output Uri; the picture is written there before RESULT_OK
		// comes back with no data, as a camera app does when EXTRA_OUTPUT is given.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(picture, output.getPath());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(main, 3);
	}

	private void write(Bitmap picture, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect; the stream closes before the
			// app reads the file.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void crop(MainActivity main, int index) {
		// The app's next activity started for a result must be CropImageActivity; it is then run
		// for real with the same intent, saved, and its result code and intent fed back to
		// MainActivity.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
		crop.findViewById(R.id.titleTextSaveE5wifi).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		HostListActivity.ViewHolder row = HostListActivity.list.get(index);
		// After the crop the photo panel is gone, the row shows a bitmap 20 wide, and PhotoTools
		// holds a photo at the same index.
		assertEquals(View.GONE, row.itemLinearPhoto.getVisibility());
		assertEquals(20, ((BitmapDrawable) row.image.getDrawable()).getBitmap().getWidth());
		assertNotNull(PhotoTools.getAllPic().get(index).getPhoto());
	}
}
