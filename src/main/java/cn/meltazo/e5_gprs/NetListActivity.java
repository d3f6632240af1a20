/*
 * Lists nearby Wi-Fi networks and passes the tapped one on to NetActivity. getAllNetWorkList scans
 * through WifiAdmin and joins the results' SSIDs and capability strings into two "#"-separated
 * buffers. onCreate splits these back into parallel name and security lists for WifiAdapter. A
 * background thread closes the scan progress dialog through the handler after one second, and back
 * returns to LoginActivity.
 */
package cn.meltazo.e5_gprs;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.LoginActivity;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class NetListActivity extends BaseActivity {
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private ListView listView;

	/**
	 * These are parallel lists: index i of listSafe holds the capabilities of the network named at
	 * index i of listName.
	 */
	private List<String> listName = new ArrayList<String>();
	private List<String> listSafe = new ArrayList<String>();
	private StringBuffer sb = new StringBuffer();
	private StringBuffer sb1 = new StringBuffer();
	String[] strs, strs1;
	private ScanResult mScanResult;

	// Wifi管理对象
	private WifiAdmin mWifiAdmin;

	// 扫描出的网络连接列表
	private List<ScanResult> listS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_list);
		findViews();
		listener();

		mWifiAdmin = new WifiAdmin(NetListActivity.this);
		getAllNetWorkList();
		// For SSIDs "A", "", "B", sb is "A##B#" and splits to ["A","","B"]. listName becomes [A,
		// B], and listSafe keeps capabilities 0 and 2.
		strs = sb.toString().split("#");
		strs1 = sb1.toString().split("#");
		for (int i = 0; i < strs.length; i++) {
			if (!strs[i].equals("")) {
				listName.add(strs[i]);
			}
		}
		for (int i = 0; i < strs1.length; i++) {
			// Tests the name at the same index, so a capability is kept only when its SSID was
			// kept and the two lists stay aligned.
			if (i < strs.length && !strs[i].equals("")) {
				listSafe.add(strs1[i]);
			}
		}
		WifiAdapter adapter = new WifiAdapter(NetListActivity.this, listName,
				listSafe);
		listView.setAdapter(adapter);

		// 一秒后关闭扫描进度框
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					MeltazoDialog.showUploading.close();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message m = new Message();
				m.what = 1;
				// Message 1 is sent after one second whatever the scan produced.
				handler.sendMessage(m);
			}
		}).start();
	}


	private Handler handler;
	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		listView = (ListView) findViewById(R.id.net_list_listView);
	}

	private void listener() {
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}

	/*-------------------------获取Wifi列表----------------------------------*/
	public void getAllNetWorkList() {
		// Fresh buffers, so a repeated call doesn't append onto earlier results.
		if (sb != null) {
			sb = new StringBuffer();
		}
		if (sb1 != null) {
			sb1 = new StringBuffer();
		}

		// 开始扫描
		mWifiAdmin.startScan();
		// 获取扫描结果
		listS = mWifiAdmin.getWifiList();
		// A null list shows a toast asking to turn on Wi-Fi, and no progress dialog is opened.
		if (listS != null) {
			MeltazoDialog.showUploading.show(CG.outTime);
			for (int i = 0; i < listS.size(); i++) {
				mScanResult = listS.get(i);
				// Every entry ends in "#"; split drops the trailing empty piece.
				sb = sb.append(mScanResult.SSID + "#");
				sb1 = sb1.append(mScanResult.capabilities + "#");
			}
		} else {
			Toast.makeText(NetListActivity.this, R.string.qingkaiqishoujiwifi,
					Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NetListActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class WifiAdapter extends BaseAdapter {
		private List<String> list;
		private LinearLayout adapter_netlist_linear;
		private TextView adapter_netlist_name;
		private LayoutInflater mInflater;
		private List<String> list1;

		public WifiAdapter(Context context, List<String> list,
				List<String> list1) {
			this.list = list;
			this.list1 = list1;
			System.out.println("--------->" + list1.size());
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call. The listener captures position and sends that row's
		 * name and raw capabilities to NetActivity, then closes this list.
		 */
		public View getView(final int position, View convertView, ViewGroup parent){
			convertView = mInflater.inflate(R.layout.adapter_netlist_listview, null);
			adapter_netlist_linear = (LinearLayout) convertView
					.findViewById(R.id.adapter_netlist_linear);
			adapter_netlist_name = (TextView) convertView
					.findViewById(R.id.adapter_netlist_name);

			adapter_netlist_linear
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NetListActivity.this,
									NetActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", list.get(position));
							bundle.putString("safe", list1.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					});
			adapter_netlist_name.setText(list.get(position));
			return convertView;
		}
	}

}
