/*
 * Lets the user type the password for one Wi-Fi network chosen in NetListActivity, then runs a
 * multi-step device setup through Net. onCreate reduces the network's capability string to auth
 * and encryption values. The config button sends them with the SSID and password as a CS# line. An
 * SC# reply stores the device's 12-character mac and, 25 seconds later, registers a connectivity
 * receiver. When Wi-Fi reports CONNECTED the receiver starts an ID check or a login, and the
 * handler chains the replies 0003, 0001 and 0004 until the device is saved and MainActivity opens.
 */
package cn.meltazo.e5_gprs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

public class NetActivity extends BaseActivity{
	private ImageView titleImageBack;
	private TextView titleTextTitle, titleTextSave;
	private TextView netTextWifi;
	private EditText netEditPass;
	private ImageView netImageShowpass;
	private Button netBtnConfig;

	private String data = "";

	String name = "", safe = "";
	String[] safeString = { "OPEN", "WEP64", "WEP128", "WPA-PSK-TKIP",
			"WPA-PSK-CCMP", "WPA2-PSK-TKIP", "WPA2-PSK-CCMP", "WPA-PSK-AES",
			"WPA2-PSK-AES", "WEP" };
	String sa = "";
	/**
	 * auth and encry are set by getSafeData and go into the CS# line. mac is taken from the SC#
	 * reply and becomes CG.deviceID only once a 0001 login succeeds.
	 */
	String auth = "", encry = "AES", mac = "";
	/**连接广播是否已注册*/
	private boolean registered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		CG.context=this;
		// Net.handler is a shared static; anything Net posts through it reaches this activity's
		// handler until another screen replaces it.
		Net.handler = handler;
		findViews();
		listener();

		// Both extras come from the row click in NetListActivity; safe is the raw ScanResult
		// capabilities string.
		name = getIntent().getExtras().getString("name");
		safe = getIntent().getExtras().getString("safe");
		System.out.println("加密方式" + safe);

		netTextWifi.setText(name);

		// Keeps only the first bracket, cut at the first '+'. For example,
		// "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]" gives "WPA-PSK-CCMP", so getSafeData
		// picks WPAPSK and AES.
		int num = safe.indexOf("]");
		safe = safe.substring(1, num);
		num = safe.indexOf("+");
		if (num != -1) {
			safe = safe.substring(0, num);
		}
		getSafeData(safe);
	}

	/**
	 * Matches in order, so a string that contains "WPA-PSK" gets WPAPSK even if it also names
	 * WPA2. An open network's "[ESS]" arrives here as "ESS" and gets OPEN. Anything that doesn't
	 * match falls back to WPAPSK.
	 */
	private void getSafeData(String safe) {
		if (safe.indexOf("WPA-PSK") >= 0) {
			auth = "WPAPSK";
		} else if (safe.indexOf("WPA2-PSK") >= 0) {
			auth = "WPA2PSK";
		} else if (safe.indexOf("OPEN") >= 0 || safe.equals("ESS")) {
			auth = "OPEN";
		} else if (safe.indexOf("SHARED") >= 0) {
			auth = "SHARED";
		} else {
			auth = "WPAPSK";
		}
		// Any TKIP mention picks TKIP. Because onCreate drops everything after '+', a mixed
		// "CCMP+TKIP" cipher reaches here as CCMP only and gets AES.
		if (safe.indexOf("TKIP") >= 0) {
			encry = "TKIP";
		} else {
			encry = "AES";
		}

	}

	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		titleTextTitle.setText(R.string.appeizhi);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);

		netTextWifi = (TextView) findViewById(R.id.netTextWifi);
		netEditPass = (EditText) findViewById(R.id.netEditPass);
		// The password starts hidden, matching the false tag put on the eye icon below.
		netEditPass.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		netBtnConfig = (Button) findViewById(R.id.netBtnConfig);
		netImageShowpass = (ImageView) findViewById(R.id.netImageShowpass);
		// The tag holds the current visibility as a Boolean; the toggle listener reads and flips
		// it.
		netImageShowpass.setTag(false);
	}

	private void listener() {
		// Same cleanup as the back key: clear the device ID, call PhotoTools.getDeleteAll, close
		// Net and return to the network list.
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GShare.getClearDeviceID(NetActivity.this);
				PhotoTools.getDeleteAll();
				Net.getClose();
				Intent intent = new Intent(NetActivity.this,
						NetListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		netBtnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = netTextWifi.getText().toString();
				String pwd = netEditPass.getText().toString();
				System.out.println("用户名：" + name);
				// For SSID "Home", password "abc", WPA2PSK and AES, this builds
				// "CS#Home#abc#WPA2PSK#AES#\r\n".
				data = "CS#" + name + "#" + pwd + "#" + auth + "#" + encry
						+ "#\r\n";
				// The progress dialog times out after 50 seconds. The line goes to CG.apAddress on
				// port 60006.
				MeltazoDialog.showUploading.show(50*1000);
				Net.getStartConfig(CG.apAddress, 60006, data);
			}
		});
		netImageShowpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean b = (Boolean) netImageShowpass.getTag();
				if (b) {
					netImageShowpass
							.setBackgroundResource(R.drawable.show_pass_default);
					netImageShowpass.setTag(false);
					netEditPass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					netImageShowpass
							.setBackgroundResource(R.drawable.show_pass_choose);
					netImageShowpass.setTag(true);
					netEditPass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}
				// Changing the transformation method resets the cursor, so it is put back at the
				// end of the password.
				CharSequence text = netEditPass.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries a received text line in obj, what 2 carries an error text to show,
			// and what 10 comes from runnable.
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				String temp = data.substring(0, 3);
				if ("SC#".equals(temp)) {
					// Characters 3 to 14 of the SC# line are kept as mac. Net is then closed and
					// the receiver waits 25 seconds before being registered.
					mac = data.substring(3, 15);
					Net.getClose();
					handler.postDelayed(runnable, 25000);
					break;
				} else {
					System.out.println("界面接收到数据：" + data);
					// 截取第5到第8位的命令码
					String mingling = data.substring(5, 9);
					// 0003 answers the ID check. A match logs in with the same ID; otherwise a
					// fresh random ID is saved and the check is restarted through Net.getStart.
					if (mingling.equals("0003")) {
						// 如果是ID匹配，
						if (AcceptData.getIdIsTrue(data)) {
							Net.getSend(SendData.getLogin(CG.ID));
						} else {
							CG.ID = CGF.getRandomID();
							GShare.setAppID(NetActivity.this, CG.ID);
							PhotoTools.getInitPic();
							Net.getStart(SendData.getIdIsTrue(CG.ID));
						}
					}
					// 0004 answers the add-device request sent after login. Success persists
					// CG.deviceID and opens MainActivity with SendLogin set to 2; failure cleans
					// up and reports the error.
					if (mingling.equals("0004")) {
						// 如果是客户端添加设备
						if (AcceptData.getAddDevice(data)) {
							GShare.setDeviceID(NetActivity.this, CG.deviceID);
							Intent intent = new Intent(NetActivity.this,
									MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("SendLogin", 2);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							MeltazoDialog.showUploading.close();
							GShare.getClearDeviceID(NetActivity.this);
							PhotoTools.getDeleteAll();
							Net.getClose();
							MeltazoDialog.showMessageDialog(R.string.tianjiashebeishibai);
						}

					}

					// 0001 answers login. Success adopts the mac from the SC# reply as CG.deviceID
					// and asks to add the device, which leads to 0004.
					if (mingling.equals("0001")) {
						if (AcceptData.getLogin(data)) {
							CG.deviceID = mac;
							Net.getSend(SendData.getAddDevice(CG.ID,
									CG.deviceID));
						} else {
							MeltazoDialog.showUploading.close();
							GShare.getClearDeviceID(NetActivity.this);
							PhotoTools.getDeleteAll();
							Net.getClose();
							MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
						}
					}
					break;
				}

			// obj holds a ready-made message, so the dialog is closed and the text shown as is.
			case 2:
				MeltazoDialog.showUploading.close();
				String result = (String) msg.obj;
				MeltazoDialog.showMessageDialog(result);
				break;

			// Sent by runnable. The receiver unregisters itself on the first CONNECTED state,
			// which means it handles one connection only.
			case 10:
				IntentFilter intentFilter = new IntentFilter();
				intentFilter
						.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				registerReceiver(connectionReceiver, intentFilter);
				// onDestroy reads this flag to unregister only while the receiver is still
				// attached.
				registered = true;

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs 25 seconds after the SC# reply and only hands message 10 back to the handler, so
	 * registration happens on the handler's thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);
			handler.removeCallbacks(runnable);
		}
	};

	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				NetworkInfo.State wifi = mWiFiNetworkInfo.getState();
				if (wifi == NetworkInfo.State.CONNECTED) {
					Log.i("tag", "connect");
					// With no stored app ID, a random ID is created and saved,
					// PhotoTools.getInitPic is called, and the ID check (0003) is sent. Otherwise
					// the saved ID logs in directly and skips 0003.
					if (GShare.getAppID(NetActivity.this) == null) {
						System.out.println("-------------->没有APPID");
						CG.ID = CGF.getRandomID();
						GShare.setAppID(NetActivity.this, CG.ID);
						PhotoTools.getInitPic();
						Net.getStart(SendData.getIdIsTrue(CG.ID));
					} else {
						System.out.println("-------------->有APPID");
						CG.ID = GShare.getAppID(NetActivity.this);
						Net.getStart(SendData.getLogin(CG.ID));
					}
					if (connectionReceiver != null) {
						unregisterReceiver(connectionReceiver);
						registered = false;
					}
				} else
					Log.i("tag", "unconnect");
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending runnable and a queued message 10 so the receiver isn't registered after
		// the activity is gone.
		handler.removeCallbacks(runnable);
		handler.removeMessages(10);
		if (registered) {
			unregisterReceiver(connectionReceiver);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as the title back icon, then returns to NetListActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GShare.getClearDeviceID(NetActivity.this);
			PhotoTools.getDeleteAll();
			Net.getClose();
			Intent intent = new Intent(NetActivity.this, NetListActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
