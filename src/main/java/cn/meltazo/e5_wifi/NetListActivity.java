/*
 * Scans nearby Wi-Fi, lists the SSIDs and passes the tapped network's name and capabilities string
 * to NetActivity as the "name" and "safe" extras. getAllNetWorkList flattens the scan into two
 * '#'-joined buffers, and onCreate splits them back into the parallel lists listName and listSafe
 * that the adapter reads by position. A progress dialog opened during the scan is closed about one
 * second later by a background thread posting to the handler.
 */
package cn.meltazo.e5_wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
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

import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class NetListActivity extends BaseActivity{
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private ListView listView;
	/**手机wifi信息*/
	private WifiAdmin mWifiAdmin;
	/**手机wifi列表*/
	private List<ScanResult> listS;
	/**手机wifi*/
	private ScanResult mScanResult;
	/**手机wifi自动配置列表*/
	private List<WifiConfiguration> listConfiguration;
	/**wifi名字*/
	private List<String> listName = new ArrayList<String>();
	/**wifi加密方式*/
	private List<String> listSafe = new ArrayList<String>();
	/**
	 * SSIDs go to sb and capabilities to sb1 in the same scan order, each followed by '#', so
	 * index i in both splits refers to the same network.
	 */
	private StringBuffer sb = new StringBuffer();
	private StringBuffer sb1 = new StringBuffer();
	String[] strs;
	String[] strs1;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_list_e5wifi);
		
		findViews();
		listener();
		mWifiAdmin = new WifiAdmin(this);
		getAllNetWorkList();
		// Example: "Home##Lab#" splits to [Home, "", Lab] and
		// "[ESS]#[WPA2-PSK-CCMP]#[WPA-PSK-TKIP]#" to three entries; dropping index 1 from both
		// leaves [Home, Lab] and [[ESS], [WPA-PSK-TKIP]]. With no scan, "".split gives one empty
		// string, so no rows are added.
		strs = sb.toString().split("#");
		strs1 = sb1.toString().split("#");
		for (int i = 0; i < strs.length; i++) {
			if(!strs[i].equals("")){
				listName.add(strs[i]);
			}
		}
		for (int i = 0; i < strs1.length; i++) {
			// A capabilities entry is kept only where the name at the same index was kept.
			if(i < strs.length && !strs[i].equals("")){
				listSafe.add(strs1[i]);
			}
		}
		WifiAdapter adapter = new WifiAdapter(this, listName, listSafe);
		listView.setAdapter(adapter);
		
		// The handler is assigned before the thread starts, because the thread reads this field
		// when it posts message 1.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					MeltazoDialog.showUploading.close();
				}
			};
		};
		// After one second, message 1 closes the dialog shown in getAllNetWorkList.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void findViews() {
		titleImageBack = (ImageView) findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitleE5wifi);
		titleTextSave = (TextView) findViewById(R.id.titleTextSaveE5wifi);
		listView = (ListView) findViewById(R.id.net_list_listView);
	}

	private void listener() {
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to APDirectionsActivity, as the back key does.
				Intent intent=new Intent(NetListActivity.this, APDirectionsActivity.class);
				startActivity(intent);
				NetListActivity.this.finish();
			}
		});
	}

	
	/**
	 * 获取所有网络信息
	 */
	public void getAllNetWorkList(){
		// Both buffers are replaced so a repeat call does not append to an earlier scan.
		if(sb!=null){
			sb = new StringBuffer();
		}
		if(sb1!=null){
			sb1 = new StringBuffer();
		}
		/**扫描*/
		mWifiAdmin.startScan();
		/**扫描出来的wifi信息保存在listS*/
		listS = mWifiAdmin.getWifiList();
		/**获取wifi自动配置的信息*/
		listConfiguration= mWifiAdmin.getConfiguration();
		for (int i = 0; i < listConfiguration.size(); i++) {
		}
		if(listS != null){
			// The dialog opens only when a list came back, with CG.outTime as its timeout.
			MeltazoDialog.showUploading.show(CG.outTime);
			for (int i=0 ; i < listS.size() ; i++) {
				mScanResult = listS.get(i);
				sb = sb.append(mScanResult.SSID + "#");
				sb1 = sb1.append(mScanResult.capabilities + "#");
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
		if(keyCode==KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this, APDirectionsActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One position indexes both lists, so list and list1 must keep the order and length built in
	 * onCreate.
	 */
	class WifiAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private LinearLayout adapter_netlist_linear;
		private TextView adapter_netlist_name;
		private List<String> list;
		private List<String> list1;
		public WifiAdapter(Context context, List<String> list , List<String> list1) {
			this.list = list;
			this.list1 = list1;
			System.out.println("--------->" + list1.size());
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			View view = mInflater.inflate(R.layout.adapter_netlist_listview_e5wifi, null);
			adapter_netlist_linear = (LinearLayout) view.findViewById(R.id.adapter_netlist_linear);
			adapter_netlist_name = (TextView) view.findViewById(R.id.adapter_netlist_name);
			
			adapter_netlist_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extras use the keys that NetActivity.onCreate reads.
					Intent intent = new Intent(NetListActivity.this, NetActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("name", list.get(position));
					bundle.putString("safe", list1.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					NetListActivity.this.finish();
				}
			});
			adapter_netlist_name.setText(list.get(position));
			return view;
		}
	}
}
