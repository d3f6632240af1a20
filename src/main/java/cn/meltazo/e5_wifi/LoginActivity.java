/*
 * Configures the device's Wi-Fi by smart link and then registers the app with it over the network.
 * The config button sends the SSID and password through SnifferSmartLinker. onLinked stores the
 * device MAC as the device ID, and onCompleted posts message 30 to hand after ten seconds. hand
 * then saves the device ID, makes sure an app ID exists and starts the ID check. Replies from Net
 * arrive in hand as message 1 and step through ID check (0003), login (0001) and add device
 * (0004), ending either in MainActivity or in a cleanup with a failure toast.
 */
package cn.meltazo.e5_wifi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;

public class LoginActivity extends BaseActivity implements OnSmartLinkListener{

	private ImageView titleImageBackE5wifi,loginImageShowpass;
	private TextView titleTextTitleE5wifi,titleTextSaveE5wifi;
	private EditText loginEditWifi,loginEditPass;
	private Button loginBtnConfig,loginBtnAp;
	protected SnifferSmartLinker mSnifferSmartLinker;
	/**
	 * Blocks a second smart-link run while one is in progress; it is cleared on completion or
	 * timeout.
	 */
	boolean isConnecting = false;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_e5wifi);
		
		mSnifferSmartLinker = SnifferSmartLinker.getInstence();
		CG.context = this;
		// Network replies are delivered to hand, so this must be set before any request is sent.
		Net.handler = this.hand;
		findViews();
		listener();
	}
	private void findViews() {
		titleImageBackE5wifi = (ImageView)findViewById(R.id.titleImageBackE5wifi);
		titleTextTitleE5wifi = (TextView)findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitleE5wifi.setText(R.string.zhinengpeizhi);
		titleTextSaveE5wifi = (TextView)findViewById(R.id.titleTextSaveE5wifi);
		loginEditWifi = (EditText)findViewById(R.id.loginEditWifi);
		loginEditPass = (EditText)findViewById(R.id.loginEditPass);
		loginBtnConfig = (Button)findViewById(R.id.loginBtnConfig);
		loginBtnAp = (Button)findViewById(R.id.loginBtnAp);
		// The password starts hidden, matching the false tag on the show-password icon.
		loginEditPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		loginImageShowpass = (ImageView)findViewById(R.id.loginImageShowpass);
		loginImageShowpass.setTag(false);
		// The SSID is filled in only when the phone is on Wi-Fi; onResume repeats this, so it
		// refreshes each time the screen comes back.
		if (CGF.getWifiConnect(this)) {
			loginEditWifi.setText(""+getWifiSsid());
		}
		// Places the cursor after the filled-in text.
		loginEditWifi.setSelection(loginEditWifi.getText().toString().length());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (CGF.getWifiConnect(this)) {
			loginEditWifi.setText(""+getWifiSsid());
		}
	}

	private void listener() {
		titleImageBackE5wifi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginImageShowpass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds whether the password is visible; each tap flips the tag, the icon
				// and the transformation method together.
				if ((Boolean) loginImageShowpass.getTag()) {
					//隐藏passWord 图片改变
					loginImageShowpass.setBackgroundResource(R.drawable.show_pass_default);
					loginImageShowpass.setTag(false);
					loginEditPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					loginImageShowpass.setBackgroundResource(R.drawable.show_pass_choose);
					loginImageShowpass.setTag(true);
					loginEditPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				 // Moves the cursor to the end, since swapping the transformation method resets
				 // the selection.
				 CharSequence text = loginEditPass.getText();
		            if (text instanceof Spannable) {
		                Spannable spanText = (Spannable) text;
		                Selection.setSelection(spanText, text.length());
		            	}
			}
		});
		loginBtnConfig.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Smart link needs the phone on a Wi-Fi network; otherwise a message asks the user
				// to connect to the router.
				if (!CGF.getWifiConnect(LoginActivity.this)) {
					MeltazoDialog.showMessageDialog(R.string.qingjiangshoujilianjieluyouqi);
				}else if(!isConnecting){
					try {
						// The arguments go as password first, then SSID, both trimmed.
						mSnifferSmartLinker.setOnSmartLinkListener(LoginActivity.this);
						//Wifi 密码 Wifi名称
						mSnifferSmartLinker.start(getApplicationContext(),loginEditPass.getText().toString().trim(),loginEditWifi.getText().toString().trim());
						// Set only after start returns; if start throws, the exception is printed
						// and the flag stays false, so the user can try again.
						isConnecting = true;
						showProgressDialog(getString(R.string.qingdengdai));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		loginBtnAp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the AP-mode instructions and closes this screen.
				Intent intent=new Intent(LoginActivity.this, APDirectionsActivity.class);//加载网络配置环境Activity
				startActivity(intent);
				finish();
			}
		});
	}
	private String getWifiSsid() {
		String connectWifiSsid = "";
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// From API 17 on, getSSID wraps a UTF-8 name in double quotes, so the first and last
			// characters are cut when the length is over two; for example, the quoted Home (6
			// characters) becomes Home. Any exception gives an empty string.
			if (Build.VERSION.SDK_INT < 17) {
				connectWifiSsid = wifiInfo.getSSID();
			} else {
				connectWifiSsid = wifiInfo.getSSID();
				int length = connectWifiSsid.length();
				if (connectWifiSsid.length() > 2) {
					connectWifiSsid = connectWifiSsid.substring(1, length - 1);
				}
			}
		} catch (Exception e) {
			connectWifiSsid = "";
		}
		return connectWifiSsid;
	}
	/**
	 * 显示圆形的进度条Dialog
	 * @param msg
	 */
	public void showProgressDialog(String msg){
		// One dialog is created and then reused. It is indeterminate and not cancelable, so it
		// stays up until hideProgressDialog dismisses it.
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, "", msg, true, false);
		}else{
			if(progressDialog.isShowing()){
				progressDialog.setTitle("");
				progressDialog.setMessage(msg);
			}
		}
		progressDialog.show();
	}
	/**
	 * 隐藏圆形进度条Dialog
	 */
	public void hideProgressDialog(){
		if(progressDialog!=null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	//开始配置网络成功
	@Override
	public void onCompleted() {
		// Waits ten seconds on a background thread, then sends message 30 so that the follow-up
		// runs on the handler's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					Message message = new Message();
					message.what = 30;
					hand.sendMessage(message);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created as a field on the main thread, so its messages and posted runnables run on the main
	 * thread.
	 */
	Handler hand = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String cmd = (String) msg.obj;
				System.out.println("界面接收到数据："+cmd);
				// Characters 5 to 8 of the reply hold the command code, so the reply must be at
				// least nine characters long.
				String data0 = cmd.substring(5, 9);//获取第5位到第9位的指令数
				// A rejected ID is replaced by a new random one; the new ID is saved, the picture
				// store is reset and the check is sent again, so this repeats until an ID is
				// accepted.
				if (data0.equals("0003")) {
					//验证ID是否正确
					if (AcceptData.getIdIsTrue(cmd)) {
						Net.getSend(SendData.getLogin(CG.ID)); // 正确，进行登录操作
					} else {
						CG.ID = CGF.getRandomID();
						GShare.setAppID(LoginActivity.this, CG.ID);
						//初始化图片库
						PhotoTools.getInitPic();
						Net.getStart(SendData.getIdIsTrue(CG.ID)); // 重新验证新的ID
					}
				}
				if(data0.equals("0004")){
					// A successful add-device opens MainActivity with SendLogin set to 2 and
					// closes this screen. A failure closes the wait dialog, clears the saved
					// device ID and all photos, closes the connection and asks the user to
					// configure again.
					if(AcceptData.getAddDevice(cmd)){
						//进入主界面
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("SendLogin", 2);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}else{
						MeltazoDialog.showUploading.close();
						GShare.getClearDeviceID(LoginActivity.this);
						PhotoTools.getDeleteAll();
						Net.getClose();
						Toast.makeText(LoginActivity.this, ""+getString(R.string.peizhishibaiqingchongxinpeizhi), Toast.LENGTH_LONG).show();
					}
				}
				// A successful login sends the add-device request with the saved device ID, whose
				// reply is handled as 0004; a failure cleans up the same way as a failed 0004.
				if (data0.equals("0001")) {// 登录返回           
					if (AcceptData.getLogin(cmd)) {
						CG.deviceID = GShare.getDeviceID(LoginActivity.this);
						Net.getSend(SendData.getAddDevice(CG.ID, GShare.getDeviceID(LoginActivity.this)));
					} else {
						MeltazoDialog.showUploading.close();
						GShare.getClearDeviceID(LoginActivity.this);
						PhotoTools.getDeleteAll();
						Net.getClose();
						Toast.makeText(LoginActivity.this, ""+getString(R.string.peizhishibaiqingchongxinpeizhi), Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Message 2 carries a text, which is shown after the wait dialog is closed.
			case 2:
				MeltazoDialog.showUploading.close();
				String message2 = (String) msg.obj;
				MeltazoDialog.showMessageDialog(message2);
				break;
			// Case 20 falls through to 30: configuration is finished, so registration starts.
			case 20:
			case 30:
				hideProgressDialog();
				Toast.makeText(LoginActivity.this, getString(R.string.peizhiwangchen), Toast.LENGTH_SHORT).show();
				 isConnecting = false;
				 //跳转到ID验证
					MeltazoDialog.showUploading.show(30000);
					// Saves the device ID from onLinked. The stored app ID is reused if present;
					// otherwise a random one is created. In both cases the picture store is set up
					// and the ID check is started, which is answered as 0003.
					GShare.setDeviceID(LoginActivity.this, CG.deviceID);
					if (GShare.getAppID(LoginActivity.this) == null) {
						CG.ID = CGF.getRandomID();
						GShare.setAppID(LoginActivity.this, CG.ID);
						//初始化图片库
						PhotoTools.getInitPic();
						Net.getStart(SendData.getIdIsTrue(CG.ID)); // 重新验证新的ID
					} else {
						CG.ID = GShare.getAppID(LoginActivity.this);
						GShare.setAppID(LoginActivity.this, CG.ID);
						//初始化图片库
						PhotoTools.getInitPic();
						// 验证是否重复ID
						Net.getStart(SendData.getIdIsTrue(CG.ID));
					}
				break;
			case 10:
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onLinked(final SmartLinkedModule module) {
		// Posted to hand so the fields are set on its thread; the ID is kept only when a MAC is
		// reported.
		hand.post(new Runnable() {
			
			@Override
			public void run() {
				if (module.getMac() != null) {
					CG.deviceID = module.getMac();
					//gshare保存设备ID
					GShare.setDeviceID(LoginActivity.this, module.getMac());
				}
			}
		});
	}

	@Override
	public void onTimeOut() {
		// On timeout the dialog is hidden, a failure toast is shown and isConnecting is cleared so
		// the button works again.
		hand.post(new Runnable() {
			
			@Override
			public void run() {
				hideProgressDialog();
				Toast.makeText(LoginActivity.this, ""+getString(R.string.peizhishibaiqingchongxinpeizhi), Toast.LENGTH_SHORT).show();
				isConnecting = false;
			}
		});
	}
}
