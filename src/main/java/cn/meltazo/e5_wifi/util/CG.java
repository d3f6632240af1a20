package cn.meltazo.e5_wifi.util;

import android.content.Context;

/**
 * Process-wide static settings; context must be set before CGF week helpers run, as they read
 * strings through it.
 */
public class CG {
	
	public  static Context context;
	public  static String ID;
	public  static String deviceID;
	public  static int outTime=10000;
	public  static String  Yuming1="dev-server.example";
	public  static String  Yuming="app-server.example";
	public  static String Yumingshengchan="production-server.example";
	public  static int portApp=40000;
	public  static int portDevice=40001;
	// Address of the device's own access point during AP config; runs and tests point it at 127.0.0.1.
	public  static String apAddress="192.168.1.1";
	
}
