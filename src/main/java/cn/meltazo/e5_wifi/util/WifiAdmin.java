package cn.meltazo.e5_wifi.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机wifi管理：扫描、扫描结果、打开wifi、已保存的网络
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiManager.getConfiguredNetworks();
	}
}
