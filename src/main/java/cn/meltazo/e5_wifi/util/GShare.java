/*
 * Persists three strings, the app ID, the device ID and a new-device marker, under separate keys
 * in one private SharedPreferences file, "E5_GPRS". Each call reopens that file, and writes use
 * commit(), which saves synchronously before returning. getClearShare wipes every key at once,
 * while getClearDeviceID removes only the device ID.
 */
package cn.meltazo.e5_wifi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GShare {

	/**
	 * 储存 /获取 ID
	 */
	public static void setAppID(Context context, String appid) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myShared.edit();
		editor.putString("id", appid);
		editor.commit();
	}

	public static String getAppID(Context context) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		// Returns null until setAppID has stored a value, and again after getClearShare.
		return myShared.getString("id", null);
	}
	
	/**
	 * 储存/获取 主机ID
	 */
	public static void setDeviceID(Context context, String deviceId) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myShared.edit();
		editor.putString("DeviceID", deviceId);
		editor.commit();
	}

	public static String getDeviceID(Context context) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		return myShared.getString("DeviceID", null);
	}
	
	public static void getClearDeviceID(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"E5_GPRS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Putting null removes the key, so getDeviceID returns null afterwards.
		editor.putString("DeviceID", null);
		editor.commit();
	}
	
	public static void getClearShare(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"E5_GPRS", Context.MODE_PRIVATE);
		mySharedPreferences.edit().clear().commit();
	}
	
	/**
	 * 储存/获取 新设备标记
	 */
	public static void setNewDevice(Context context, String newDevice) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myShared.edit();
		editor.putString("NewDevice", newDevice);
		editor.commit();
	}

	public static boolean getNewDevice(Context context) {
		SharedPreferences myShared = context.getSharedPreferences("E5_GPRS",
				Context.MODE_PRIVATE);
		// Any stored value counts as true, even "false"; only a missing key gives false.
		return myShared.getString("NewDevice", null) != null;
	}
	
}
