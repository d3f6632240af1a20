// Stands in for the smart-config SDK: sends the Wi-Fi settings to the stand-in device over TCP.
package com.hiflying.smartlink.v3;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * start() connects to 127.0.0.1 on the port in system property "smartlink.port" (default 60006),
 * sends "CS#ssid#password#OPEN#AES#\r\n" and reads one line. "SC#" and a 12-character MAC gives
 * onLinked then onCompleted; anything else, or nothing within "smartlink.timeout" ms (default
 * 60000), gives onTimeOut. The listener is called on the background thread.
 */
public class SnifferSmartLinker {

	private static final String HOST = "127.0.0.1";
	private static final int DEFAULT_PORT = 60006;
	private static final int DEFAULT_TIMEOUT = 60000;

	private static SnifferSmartLinker instance;

	private volatile OnSmartLinkListener listener;

	private SnifferSmartLinker() {
	}

	public static synchronized SnifferSmartLinker getInstence() {
		if (instance == null) {
			instance = new SnifferSmartLinker();
		}
		return instance;
	}

	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener;
	}

	public void start(Context context, final String password, final String ssid) throws Exception {
		final OnSmartLinkListener target = listener;
		final int port = Integer.getInteger("smartlink.port", DEFAULT_PORT);
		final int timeout = Integer.getInteger("smartlink.timeout", DEFAULT_TIMEOUT);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String mac = askDevice(port, timeout, "CS#" + ssid + "#" + password + "#OPEN#AES#\r\n");
				if (target == null) {
					return;
				}
				if (mac != null) {
					target.onLinked(new SmartLinkedModule(mac));
					target.onCompleted();
				} else {
					target.onTimeOut();
				}
			}
		}, "SnifferSmartLinker");
		thread.setDaemon(true);
		thread.start();
	}

	/** Returns the MAC the device answered, or null on no answer, a failure or a bad answer. */
	private static String askDevice(int port, int timeout, String request) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(HOST, port), timeout);
			socket.setSoTimeout(timeout);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line = in.readLine();
			if (line == null || !line.startsWith("SC#") || line.length() < 15) {
				return null;
			}
			String mac = line.substring(3, 15);
			if (mac.indexOf('#') >= 0 || mac.trim().length() != 12) {
				return null;
			}
			return mac;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}
}
