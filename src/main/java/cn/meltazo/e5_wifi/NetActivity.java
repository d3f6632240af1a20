/*
 * Walks the phone through handing a Wi-Fi network to a device reached at CG.apAddress, then
 * registering that device to the app. The user picks an SSID, either from the "name" and "safe"
 * extras or from the in-page scan list, and types a password. The config button then sends a "CS#"
 * command on port 60006 that carries auth and encry as set by getSafeData. An "SC#" reply yields
 * the device mac, closes Net and, 25 seconds later, registers connectionReceiver, which on Wi-Fi
 * connect sends an ID check or a login. The handler then chains replies 0003, 0001 and 0004 until
 * the device ID is saved and MainActivity opens, while a failed 0001 or 0004 clears stored device
 * data and closes Net.
 */
package cn.meltazo.e5_wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.meltazo.e5_wifi.util.WifiAdmin;

import java.util.List;

public class NetActivity extends BaseActivity{
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private TextView netTextWifi;
	private EditText netEditPass;
	private Button netBtnConfig;
	private ImageView netImageShowpass;
	private ListView netListView;
	private ImageView netImageSelect;
	/**手机wifi信息*/
	private WifiAdmin mWifiAdmin;
	/**手机wifi列表*/
	private List<ScanResult> listS;
	/**手机wifi*/
	private ScanResult mScanResult;
	/**下发设备的配置指令*/
	private String data = "";
	/**
	 * Filled from the "name" and "safe" extras; safe holds a scan capabilities string.
	 */
	String name = "";
	String safe = "";
	String[] safeString={
			"OPEN", "WEP64", "WEP128", 
			"WPA-PSK-TKIP", "WPA-PSK-CCMP", 
			"WPA2-PSK-TKIP", "WPA2-PSK-CCMP",
			"WPA-PSK-AES","WPA2-PSK-AES","WEP"};
	String sa = "";
	/**下发设备需要的wifi加密方式的一个值*/
	String auth = "F";
	/**下发设备需要的wifi加密方式的一个值*/
	String encry = "F";
    /**
     * Twelve characters cut from the device's "SC#" reply, copied into CG.deviceID after a
     * successful login.
     */
    String mac = "";
	/**连接广播是否已注册*/
	private boolean registered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_e5wifi);
		CG.context = this;
		// Net.handler is pointed at this activity's handler before any Net call can be made from
		// this screen.
		Net.handler = handler;
		findViews();
		listener();
		// NetListActivity hands on the chosen network's name and capabilities.
		if(getIntent().getExtras() != null){
			name = getIntent().getExtras().getString("name");
			safe = getIntent().getExtras().getString("safe");
			netTextWifi.setText(name);
			// Runs only when extras exist; otherwise auth and encry keep their "F" values until a
			// list row is tapped.
			getSafeData(safe);
		}
		
		mWifiAdmin = new WifiAdmin(this);
		getAllNetWorkList();
		WifiAdapter adapter = new WifiAdapter(this);
		netListView.setAdapter(adapter);
		// The scan list starts hidden; netImageSelect shows it, and tapping a row hides it again.
		netListView.setVisibility(View.GONE);
	}
	
	/***获取wifi加密方式*/
	private void getSafeData(String str){
		// First match wins. For example "[WPA2-PSK-CCMP][ESS]" lacks the text "WPA-PSK", so it
		// reaches the WPA2 branch and gives WPA2PSK; "[ESS]" alone gives OPEN; a string naming no
		// listed type falls back to WPAPSK.
		if(str.indexOf("WPA-PSK") >= 0){
			auth="WPAPSK";
		}else if(str.indexOf("WPA2-PSK") >= 0){
			auth="WPA2PSK";
		}else if(str.indexOf("OPEN") >= 0 || str.equals("[ESS]")){
			auth="OPEN";
		}else if(str.indexOf("SHARED") >= 0){
			auth="SHARED";
		}else{
			auth="WPAPSK";
		}
		
		// TKIP is sent only when that text appears; every other case, open networks included,
		// sends AES.
		if(str.indexOf("TKIP") >= 0){
			encry="TKIP";
		}else{
			encry="AES";
		}
	}

	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.appeizhi);
		titleTextSave = (TextView) findViewById(R.id.titleTextSaveE5wifi);
		netTextWifi = (TextView) findViewById(R.id.netTextWifi);
		netEditPass = (EditText) findViewById(R.id.netEditPass);
		netEditPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		netBtnConfig = (Button) findViewById(R.id.netBtnConfig);
		netImageShowpass = (ImageView) findViewById(R.id.netImageShowpass);
		// The tag records whether the password is shown (true) or masked (false); the eye-icon
		// listener flips it.
		netImageShowpass.setTag(false);
		netListView = (ListView) findViewById(R.id.netListView);
		netImageSelect = (ImageView) findViewById(R.id.netImageSelect);
	}

	private void listener() {
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as the hardware back key in onKeyDown: clears the device ID
				// through GShare, calls PhotoTools.getDeleteAll, closes Net, then returns to
				// APDirectionsActivity.
				GShare.getClearDeviceID(NetActivity.this);
				PhotoTools.getDeleteAll();
				Net.getClose();
				Intent intent=new Intent(NetActivity.this, APDirectionsActivity.class);
				startActivity(intent);
				NetActivity.this.finish();
			}
		});
		
		netBtnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = netTextWifi.getText().toString();
				String password = netEditPass.getText().toString();
				
				
				// Example: SSID Home, password abc123 and a WPA2 CCMP network give
				// "CS#Home#abc123#WPA2PSK#AES#\r\n".
				data = "CS#" + name + "#" + password + "#" + auth + "#" + encry +
						"#\r\n";
				/**显示进度框*/
				MeltazoDialog.showUploading.show(50000);
				/**进行wifi连接*/
				Net.getStartConfig(CG.apAddress,60006,data);
			}
		});
		
		netImageShowpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag decides the direction: shown switches to masked, masked switches to
				// shown.
				if((Boolean) netImageShowpass.getTag()){
					netImageShowpass.setBackgroundResource(R.drawable.show_pass_default);
					netImageShowpass.setTag(false);
					netEditPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					netImageShowpass.setBackgroundResource(R.drawable.show_pass_choose);
					netImageShowpass.setTag(true);
					netEditPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				CharSequence text = netEditPass.getText();  
		        if (text instanceof Spannable) {  
		            Spannable spanText = (Spannable) text;  
		            Selection.setSelection(spanText, text.length());  
		        }  
			}
		});
		
		netImageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netListView.setVisibility(View.VISIBLE);
			}
		});
	}

	/***
	 * 获取所有网络信息
	 */
	public void getAllNetWorkList(){
		/***开始扫描*/
		mWifiAdmin.startScan();
		/***如果不是wifi可用，打开它*/
		mWifiAdmin.openWifi();
		/***扫描出来的wifi信息保存在listS*/
		listS = mWifiAdmin.getWifiList();
		// A null list shows a toast instead of filtering.
		if(listS != null){
			for(int i=0 ; i < listS.size() ; i++){
				mScanResult = listS.get(i);
				// Blank SSIDs are removed in place; i steps back so the element that shifts into
				// slot i is not skipped.
				if(listS.get(i).SSID.trim().equals("")){
					listS.remove(i);
					i--;
				}
			}
		}else{
			Toast.makeText(this, R.string.qingkaiqishoujiwifi, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GShare.getClearDeviceID(this);
			PhotoTools.getDeleteAll();
			Net.getClose();
			startActivity(new Intent(this, APDirectionsActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending 25-second runnable and any queued message 10 are dropped so the receiver is
		// not registered after destruction; unregistering is guarded because unregisterReceiver
		// throws for a receiver that is not registered.
		handler.removeCallbacks(runnable);
		handler.removeMessages(10);
		if(registered){
			unregisterReceiver(connectionReceiver);
		}
	}
	
	/**
	 * Rows come straight from listS after blank SSIDs are removed; getCount returns 0 while listS
	 * is null.
	 */
	class WifiAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private LinearLayout adapter_wifiname_linear;
		private TextView adapter_wifiname_name;
		private ImageView adapter_wifiname_lock;
		private ImageView adapter_wifiname_wifi;
		
		public WifiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listS == null ? 0 : listS.size();
		}

		@Override
		public Object getItem(int position) {
			return listS.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is not reused; the view fields
			// only hold the row being built.
			View view = mInflater.inflate(R.layout.adapter_wifi_name_e5wifi, null);
			adapter_wifiname_linear = (LinearLayout) view.findViewById(R.id.adapter_wifiname_linear);
			adapter_wifiname_name = (TextView) view.findViewById(R.id.adapter_wifiname_name);
			adapter_wifiname_lock = (ImageView) view.findViewById(R.id.adapter_wifiname_lock);
			adapter_wifiname_wifi = (ImageView) view.findViewById(R.id.adapter_wifiname_wifi);
			
			adapter_wifiname_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a row copies its SSID and recomputes auth and encry from its
					// capabilities.
					netTextWifi.setText(listS.get(position).SSID);
					getSafeData(listS.get(position).capabilities);
					netListView.setVisibility(View.GONE);
				}
			});
			adapter_wifiname_name.setText(listS.get(position).SSID);
			// The lock icon is hidden only when capabilities is exactly "[ESS]".
			if(listS.get(position).capabilities.equals("[ESS]")){
				adapter_wifiname_lock.setVisibility(View.GONE);
			}else{
				adapter_wifiname_lock.setVisibility(View.VISIBLE);
			}
			// Bars come from the absolute level. For example, -72 gives 72, which is not above 80
			// but is above 60, so wifi_icon2; above 100 gives icon0 and 50 or less gives icon4.
			if(Math.abs(listS.get(position).level)>100){
				adapter_wifiname_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_icon0));
			}else if(Math.abs(listS.get(position).level)>80){
				adapter_wifiname_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_icon1));
			}else if(Math.abs(listS.get(position).level)>60){
				adapter_wifiname_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_icon2));
			}else if(Math.abs(listS.get(position).level)>50){
				adapter_wifiname_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_icon3));
			}else{
				adapter_wifiname_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_icon4));
			}
			/**最后一条*/
			if((position + 1) == listS.size()){
				// Only the last row gets this background.
				adapter_wifiname_linear.setBackgroundResource(R.drawable.wifi_3);
			}
			return view;
		}
	}
	
    /**
     * What 10 registers connectionReceiver, what 1 carries a device reply string, and what 2
     * closes the progress dialog and shows the text in msg.obj.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/**注册手机wifi状态广播*/
			case 10:
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				registerReceiver(connectionReceiver, filter);
				registered = true;
				break;
			case 1:
				String str = (String) msg.obj;
				/**配置密码mac返回*/
				if(("SC#").equals(str.substring(0, 3))){
					mac = str.substring(3, 15);
					Net.getClose();
					handler.postDelayed(runnable, 25000L);
					return;
				}
				Boolean bo;
				/**获取主要指令类型*/
				String zhuyao = str.substring(5, 9);
				if(zhuyao.equals("0003")){
					// 0003: if the ID is accepted, log in with it; otherwise make a new random ID,
					// store it and start over with another ID check.
					bo = AcceptData.getIdIsTrue(str);
					if(bo){
						Net.getSend(SendData.getLogin(CG.ID));
					}else{
						CG.ID = CGF.getRandomID();
						GShare.setAppID(NetActivity.this, CG.ID);
						PhotoTools.getInitPic();
						Net.getStart(SendData.getIdIsTrue(CG.ID));
					}
				}
				if(zhuyao.equals("0004")){
					// 0004: success saves CG.deviceID and opens MainActivity with SendLogin 2;
					// failure closes the dialog, clears stored data and closes Net.
					bo = AcceptData.getAddDevice(str);
					if(bo){
						GShare.setDeviceID(NetActivity.this, CG.deviceID);
						Intent intent = new Intent(NetActivity.this, MainActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("SendLogin", 2);
						intent.putExtras(bundle);
						startActivity(intent);
						NetActivity.this.finish();
					}else{
						MeltazoDialog.showUploading.close();
						GShare.getClearDeviceID(NetActivity.this);
						PhotoTools.getDeleteAll();
						Net.getClose();
						MeltazoDialog.showMessageDialog(R.string.tianjiashebeishibai);
					}
					return;
				}
				if(zhuyao.equals("0001")){
					// 0001: on failure the dialog closes and stored data is cleared, as in the
					// 0004 branch.
					bo = AcceptData.getLogin(str);
					/**登录成功*/
					if(bo){
						/**保存设备id*/
						CG.deviceID = mac;
						/**下发设备id*/
						Net.getSend(SendData.getAddDevice(CG.ID,CG.deviceID));
					}else{
						MeltazoDialog.showUploading.close();
						GShare.getClearDeviceID(NetActivity.this);
						PhotoTools.getDeleteAll();
						Net.getClose();
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				}
				break;
			case 2:
				MeltazoDialog.showUploading.close();
				MeltazoDialog.showMessageDialog((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	/**下发AP指令倒计时*/
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Registration goes through message 10 so it happens inside handleMessage;
			// removeCallbacks drops any other pending copy.
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);
			handler.removeCallbacks(runnable);
		}
	};
	/**手机wifi状态广播*/
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The Wi-Fi state is read from ConnectivityManager, not from the intent, so every
            // connectivity broadcast triggers this check.
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
            NetworkInfo info = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
            if(info != null){  
                if(info.getState() == NetworkInfo.State.CONNECTED){
                	Log.i("tag", "connect");
                	// A missing stored app ID leads to a new random ID that is saved and sent for
                	// checking; otherwise the stored ID is used to log in.
                	if(GShare.getAppID(NetActivity.this) == null){
        				CG.ID = CGF.getRandomID();
        				GShare.setAppID(NetActivity.this, CG.ID);
        				PhotoTools.getInitPic();
        				/**注冊id*/
        				Net.getStart(SendData.getIdIsTrue(CG.ID));
        			}else{
        				CG.ID = GShare.getAppID(NetActivity.this);
        				/**登陆*/
        			    Net.getStart(SendData.getLogin(CG.ID));
        		    }
                	// Unregistering after the first connect sends the ID check or login once per
                	// registration; registered is cleared so onDestroy does not unregister again.
                	if(connectionReceiver != null){  
                        unregisterReceiver(connectionReceiver);  
                        registered = false;
                    }
                }
                else
                	Log.i("tag", "unconnect");
            }  
        }  
    };  
}
