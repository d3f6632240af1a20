package cn.meltazo.e5_wifi.net;

import android.os.Handler;
import android.os.Message;

import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.entity.ObjResult;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One TCP connection at a time, to the server or to the device's access point. Connecting and
 * sending run on one background thread, reading on another; every line read goes to the handler
 * that is current when it arrives: what 1 with the line, or what 2 with a message.
 */
public class Net {

	/**
	 * Read once per message, so replacing it sends later lines to the new handler; while it is
	 * null, messages are dropped.
	 */
	public static Handler handler;
	/** 收到数据帧时置为true */
	public static boolean boolAcceptData = false;

	/**
	 * Volatile so the sender and reader threads see the current socket; a reader that finds
	 * another socket here knows its own was replaced.
	 */
	private static volatile Socket socket;
	/**
	 * One thread runs connect, write and close in call order, so a send never overtakes an earlier
	 * close.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/** 新建到服务器的连接并发送 */
	public static void getStart(final String data) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Clearing socket before the old one closes keeps the old reader from reporting a
				// failure.
				close();
				if (open(CG.Yuming, CG.portApp, true)) {
					write(data);
				}
			}
		});
	}

	/** 在当前连接上发送，没有连接时先连接服务器 */
	public static void getSend(final String data) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Reuses a live connection; only when none is open does this connect to the server
				// first.
				if (socket != null || open(CG.Yuming, CG.portApp, true)) {
					write(data);
				}
			}
		});
	}

	/** 关闭连接 */
	public static void getClose() {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	/** 连接设备热点，发送配置，回复交给handler */
	public static void getStartConfig(final String ip, final int port, final String data) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				close();
				// Passing false turns off the checksum filter and the getException check, and
				// silences the failure message when the peer hangs up.
				if (open(ip, port, false)) {
					write(data);
				}
			}
		});
	}

	private static boolean open(String host, int port, final boolean server) {
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CG.outTime);
		} catch (IOException e) {
			fail();
			return false;
		}
		// Published only after connect succeeds, so a failed attempt leaves socket null.
		socket = s;
		// One reader thread per connection; it ends when the stream closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s, server);
			}
		}).start();
		return true;
	}

	private static void read(Socket s, boolean server) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Server frames end in their checksum and '&'; a frame whose checksum fails is
				// dropped.
				if (server && (line.length() < 11 || !CGF.isHe(line))) {
					continue;
				}
				// Set for every line handed on; nothing here ever clears it.
				boolAcceptData = true;
				ObjResult obj = new ObjResult();
				if (server && AcceptData.getException(line, obj)) {
					send(2, obj.getResult());
				} else {
					send(1, line);
				}
			}
		} catch (IOException e) {
			// Falls through: a connection closed by the other side or by getClose.
		}
		// Shares the lock with close(), so exactly one of them clears and closes a given socket.
		synchronized (Net.class) {
			// Only a server connection that ends by itself is a failure; the device's access
			// point may hang up once it has answered.
			if (socket == s) {
				socket = null;
				close(s);
				if (server) {
					fail();
				}
			}
		}
	}

	private static void write(String data) {
		try {
			// Relies on the caller having just opened or found a socket on the sender thread.
			OutputStream out = socket.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// Clearing socket first keeps the reader silent, so one write failure gives one
			// message.
			close();
			fail();
		}
	}

	private static void close() {
		Socket s;
		synchronized (Net.class) {
			s = socket;
			socket = null;
		}
		close(s);
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void fail() {
		// Needs CG.context to be set.
		send(2, CG.context.getString(R.string.lianjieshibai));
	}

	private static void send(int what, String obj) {
		Handler h = handler;
		if (h != null) {
			Message message = h.obtainMessage(what, obj);
			h.sendMessage(message);
		}
	}
}
