// A stand-in for the E5 cloud server and the E5 device, for tests and local runs (no rebuild of the real server).
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens on two ports of 127.0.0.1: the app port speaks the line protocol of the cloud server and
 * passes device commands to a simulated device; the AP port plays the device's own access point
 * (and the SmartLink stand-in), taking "CS#ssid#pwd#auth#encry#" and answering "SC#mac#".
 * Every answer is worked out from the state kept here; nothing is canned.
 *
 * Run alone: java stubs/server/E5Server.java appPort apPort [appId deviceId]
 */
public class E5Server {

	/** One host timing; its number is its index in Device.timings plus one. */
	public static class HostTiming {
		public String onoff = "0";          // "1" enabled
		public String repeat = "0000000";   // Monday first, '1' = that day
		public String time = "0000";        // HHMM
		public String state = "F";          // switch to "N" (on) or "F" (off)
	}

	/** One child timing; its number is its index in Device.childTimings plus one. */
	public static class ChildTiming {
		public String onSwitch = "0";
		public String offSwitch = "0";
		public String repeat = "0000000";   // Monday first
		public String onTime = "0000";
		public String offTime = "0000";
	}

	/** What one E5 device holds. Arrays are indexed from 0, so index 0 is timing or child 1. */
	public static class Device {
		public String mainSwitch = "0";
		public final HostTiming[] timings = new HostTiming[6];
		public final String[] childOnline = new String[15];   // "1" online
		public final String[] childOn = new String[15];       // "1" on
		public final ChildTiming[] childTimings = new ChildTiming[15];
		public String clock;                                  // as set by 0215, null if never set
		LocalDateTime clockBase;
		long clockSetNanos;

		Device() {
			for (int i = 0; i < 6; i++) timings[i] = new HostTiming();
			for (int i = 0; i < 15; i++) {
				childOnline[i] = "1";
				childOn[i] = "0";
				childTimings[i] = new ChildTiming();
			}
		}

		/** The device's current time: its set clock moved on by the time since, else the system clock. */
		public synchronized LocalDateTime now() {
			if (clockBase == null) return LocalDateTime.now();
			return clockBase.plusNanos(System.nanoTime() - clockSetNanos);
		}
	}

	public final int appPort;
	public final int apPort;
	public String mac = "ACCF23A1B2C3";
	public boolean twoWay = true;
	public boolean log = false;
	public final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());
	public final Set<String> appIds = Collections.synchronizedSet(new HashSet<String>());
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Last network settings sent to the AP port. */
	public volatile String ssid, pwd, auth, encry;

	private final Set<String> links = Collections.synchronizedSet(new HashSet<String>()); // "appId/deviceId"
	private final Map<String, Device> state = new HashMap<String, Device>();
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private ServerSocket appServer, apServer;
	private Thread appThread, apThread;

	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy.MM.dd-HH:mm:ss");

	public E5Server(int appPort, int apPort) {
		this.appPort = appPort;
		this.apPort = apPort;
	}

	/** Registers appId and links deviceId to it, as if the device had been added before. */
	public void link(String appId, String deviceId) {
		appIds.add(appId);
		links.add(appId + "/" + deviceId);
	}

	public boolean isLinked(String appId, String deviceId) {
		return links.contains(appId + "/" + deviceId);
	}

	/** The state of one device, made with defaults on first use. */
	public Device device(String deviceId) {
		synchronized (state) {
			Device d = state.get(deviceId);
			if (d == null) {
				d = new Device();
				state.put(deviceId, d);
			}
			return d;
		}
	}

	/** Binds both ports on 127.0.0.1 and returns once they listen. */
	public void start() throws IOException {
		appServer = listen(appPort);
		try {
			apServer = listen(apPort);
		} catch (IOException e) {
			appServer.close();
			throw e;
		}
		appThread = acceptLoop(appServer, true);
		apThread = acceptLoop(apServer, false);
	}

	/** Closes the listening sockets and every open connection; the ports are free when it returns. */
	public void stop() {
		closeQuietly(appServer);
		closeQuietly(apServer);
		synchronized (sockets) {
			for (Socket s : sockets) closeQuietly(s);
			sockets.clear();
		}
		// A listening socket closed under a blocked accept() is only really closed by that thread.
		try {
			if (appThread != null) appThread.join(2000);
			if (apThread != null) apThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return ss;
	}

	private Thread acceptLoop(final ServerSocket ss, final boolean app) {
		return daemon(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						sockets.add(s);
						daemon(new Runnable() {
							public void run() {
								serve(s, app);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void serve(Socket s, boolean app) {
		String loggedIn = null; // the app id this connection logged in with
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				if (log) System.out.println("<- " + line);
				String reply;
				if (app) {
					received.add(line);
					if (line.startsWith("$07000") && line.length() >= 9) {
						String cmd = line.substring(5, 9);
						if (cmd.equals("0001") && line.length() >= 26) loggedIn = line.substring(11, 23);
					}
					reply = answer(line);
				} else {
					reply = configure(line);
				}
				if (reply == null) continue;
				if (log) System.out.println("-> " + reply.trim() + (loggedIn != null ? "  (app " + loggedIn + ")" : ""));
				out.write(reply.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			sockets.remove(s);
			closeQuietly(s);
		}
	}

	/** AP port: "CS#ssid#pwd#auth#encry#" stores the settings, puts the device online and answers its MAC. */
	String configure(String line) {
		if (!line.startsWith("CS#")) return null;
		String[] f = line.split("#", -1);
		ssid = f.length > 1 ? f[1] : "";
		pwd = f.length > 2 ? f[2] : "";
		auth = f.length > 3 ? f[3] : "";
		encry = f.length > 4 ? f[4] : "";
		devices.add(mac);
		return "SC#" + mac + "#\r\n";
	}

	/** App port: one frame in, one reply frame (with checksum and line end) out, or null to ignore it. */
	String answer(String line) {
		if (line.length() < 3) return null;
		String body = line.substring(0, line.length() - 3); // drops the app's "XX&"
		if (body.startsWith("$07000") && body.length() >= 11) return serverCommand(body.substring(5, 9), body.substring(11));
		if (body.startsWith("@07") && body.length() >= 37) return deviceCommand(body);
		return null;
	}

	private String serverCommand(String cmd, String payload) {
		if (payload.length() < 12) return null;
		String appId = payload.substring(0, 12);
		String deviceId = payload.length() >= 24 ? payload.substring(12, 24) : null;
		if (cmd.equals("0003")) {
			return frame("$SV00000302" + (appIds.add(appId) ? "10" : "11"));
		} else if (cmd.equals("0001")) {
			return frame("$SV00000102" + (appIds.contains(appId) ? "00" : "01"));
		} else if (cmd.equals("0004") && deviceId != null) {
			if (!devices.contains(deviceId)) return frame("$SV00000402" + "01");
			links.add(appId + "/" + deviceId);
			return frame("$SV00000402" + "00" + (twoWay ? "#1#" : ""));
		} else if (cmd.equals("0005") && deviceId != null) {
			return frame("$SV00000502" + (links.remove(appId + "/" + deviceId) ? "00" : "01"));
		}
		return null;
	}

	private String deviceCommand(String body) {
		String child = body.substring(3, 5);
		String appId = body.substring(5, 17);
		String deviceId = body.substring(17, 29);
		String cmd = body.substring(29, 33);
		String payload = body.substring(37);
		if (!devices.contains(deviceId)) return frame("$SV00000702" + "21");
		if (!isLinked(appId, deviceId)) return frame("$SV00000702" + "22");
		Device d = device(deviceId);
		String result;
		synchronized (d) {
			result = run(d, cmd, child, payload);
		}
		if (result == null) return null;
		return frame("@0700" + appId + deviceId + cmd + String.format("%04x", result.length()) + result);
	}

	/** Carries out one device command on d and gives the reply payload, or null for an unknown command. */
	private String run(Device d, String cmd, String child, String p) {
		String[] f = p.replace("*", "").split("#", -1); // "#a#b#" -> "", a, b, ""
		switch (cmd) {
		case "0210":
			if (!p.equals("#1#") && !p.equals("#0#")) return "01";
			d.mainSwitch = f[1];
			return "00";
		case "0213": {
			int n = hex(child);
			if (n < 1 || n > 15 || (!p.equals("#1#") && !p.equals("#0#"))) return "01";
			if (!d.childOnline[n - 1].equals("1")) return "01";
			d.childOn[n - 1] = f[1];
			return "00";
		}
		case "0214": {
			if (!p.matches("#[1-6]#[01]#[01]{7}#\\d{4}#[NF]\\*") || !validTime(f[4])) return "01";
			HostTiming t = d.timings[Integer.parseInt(f[1]) - 1];
			t.onoff = f[2];
			t.repeat = f[3];
			t.time = f[4];
			t.state = f[5];
			return "00";
		}
		case "0215":
			if (f.length < 2) return "01";
			try {
				d.clockBase = LocalDateTime.parse(f[1].substring(0, Math.min(19, f[1].length())), CLOCK);
			} catch (RuntimeException e) {
				return "01";
			}
			d.clockSetNanos = System.nanoTime();
			d.clock = f[1];
			return "00";
		case "0217": {
			if (!p.matches("#[0-9a-fA-F]#[01]#[01]#[01]{7}#\\d{4}#\\d{4}\\*")) return "01";
			int n = hex(f[1]);
			if (n < 1 || !validTime(f[5]) || !validTime(f[6])) return "01";
			ChildTiming t = d.childTimings[n - 1];
			t.onSwitch = f[2];
			t.offSwitch = f[3];
			t.repeat = f[4];
			t.onTime = f[5];
			t.offTime = f[6];
			return "00";
		}
		case "0221": {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				HostTiming t = d.timings[i];
				sb.append("#").append(i + 1).append("#").append(t.onoff).append("#").append(t.repeat)
						.append("#").append(t.time).append("#").append(t.state).append("*");
			}
			return sb.toString();
		}
		case "0222": {
			StringBuilder sb = new StringBuilder("00#15#");
			for (int i = 0; i < 15; i++) sb.append("#").append(d.childOnline[i]).append("#").append(d.childOn[i]).append("*");
			return sb.toString();
		}
		case "0224":
			return "#" + d.mainSwitch + "#" + nextTiming(d) + "#";
		case "0226": {
			int page = f.length > 1 && f[1].matches("[012]") ? Integer.parseInt(f[1]) : -1;
			if (page < 0) return "01";
			StringBuilder sb = new StringBuilder();
			for (int i = page * 6; i < Math.min(page * 6 + 6, 15); i++) {
				ChildTiming t = d.childTimings[i];
				String repeat = String.format("%02x", Integer.parseInt(new StringBuilder(t.repeat).reverse().toString(), 2));
				sb.append("#").append(Integer.toHexString(i + 1)).append("#").append(t.onSwitch).append("#").append(t.offSwitch)
						.append("#").append(repeat).append("#").append(t.onTime).append("#").append(t.offTime).append("*");
			}
			return sb.toString();
		}
		default:
			return null;
		}
	}

	/**
	 * "nextNum#nextOnoff#week7#HHMM#N|F#weekday" of the enabled host timing due soonest strictly after
	 * the device's now; weekday 1 = Monday .. 7 = Sunday. All zeros (state "F") when none is enabled.
	 */
	static String nextTiming(Device d) {
		LocalDateTime now = d.now();
		LocalDateTime best = null;
		int bestIndex = -1;
		for (int i = 0; i < 6; i++) {
			HostTiming t = d.timings[i];
			if (!t.onoff.equals("1") || t.repeat.indexOf('1') < 0) continue;
			int hour = Integer.parseInt(t.time.substring(0, 2));
			int minute = Integer.parseInt(t.time.substring(2, 4));
			for (int days = 0; days <= 7; days++) {
				LocalDate day = now.toLocalDate().plusDays(days);
				if (t.repeat.charAt(day.getDayOfWeek().getValue() - 1) != '1') continue;
				LocalDateTime at = day.atTime(hour, minute);
				if (!at.isAfter(now)) continue;
				if (best == null || at.isBefore(best)) {
					best = at;
					bestIndex = i;
				}
				break;
			}
		}
		if (best == null) return "0#0#0000000#0000#F#0";
		HostTiming t = d.timings[bestIndex];
		return (bestIndex + 1) + "#" + t.onoff + "#" + t.repeat + "#" + t.time + "#" + t.state + "#" + best.getDayOfWeek().getValue();
	}

	private static boolean validTime(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) < 24 && Integer.parseInt(hhmm.substring(2, 4)) < 60;
	}

	private static int hex(String s) {
		try {
			return Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** body + 2 lower-case hex digits of the XOR of its chars + "&\r\n" (what CGF.isHe checks). */
	public static String frame(String body) {
		return body + checksum(body) + "&\r\n";
	}

	public static String checksum(String body) {
		char x = 0;
		for (int i = 0; i < body.length(); i++) x ^= body.charAt(i);
		String hex = Integer.toHexString(x);
		return hex.length() < 2 ? "0" + hex : hex;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: java stubs/server/E5Server.java appPort apPort [appId deviceId]");
			System.exit(2);
		}
		E5Server server = new E5Server(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		if (args.length == 4) {
			server.link(args[2], args[3]);
			server.devices.add(args[3]);
		}
		server.log = true;
		server.start();
		System.out.println("E5Server listening on 127.0.0.1: app port " + server.appPort + ", device AP port " + server.apPort
				+ (args.length == 4 ? ", app " + args[2] + " linked to device " + args[3] : ""));
		Thread.currentThread().join();
	}
}
