/*
 * Static helpers for hex-coded text: getHe writes an XOR checksum as uppercase hex digits and isHe
 * checks one, and the others turn string lengths into hex fields, pad, expand bits and reverse.
 * The rest resolve host names, build time-based IDs and timestamps, test for Wi-Fi and turn
 * weekday codes into text. getNextWeek and getWeekXingqi read string resources through the shared
 * CG.context, so it must be set before they run.
 */
package cn.meltazo.e5_wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.meltazo.e5_wifi.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CGF {
	
	/**
	 * 根据客户的指令字符串获取对应的校验码和
	 */
	public static String getHe(String strs){
		// Every character is XORed into one 16-bit char; for "AB", 0x41 ^ 0x42 = 0x03, returned as
		// "03", and a result above 0xFF gives more than two digits.
		char[] str=strs.toCharArray();
		char result=0;
		for (int i = 0; i <str.length; i++) {
			result=(char) (str[i]^result);
		}
		String value = Integer.toHexString(0xffff & result);
		if(value.length()<2)value="0"+value;
		return value.toUpperCase();
	}

	public static boolean isHe(String str){
		// The checksum must be the two characters before the last, which is ignored: "AB03#" gives
		// body "AB" and checksum "03". Input shorter than three characters throws
		// StringIndexOutOfBoundsException.
		String str1=str.substring(0, str.length()-3);
		String str2=str.substring(str.length()-3, str.length()-1);
		char[] s=str1.toCharArray();
		char result=0;
		for (int i = 0; i <s.length; i++) {
			result=(char) (s[i]^result);
		}
		String value = Integer.toHexString(0xffff & result);
		if(value.length()<2)value="0"+value;
		// The digits may come in either case: the server sends lowercase, getHe makes uppercase.
		return value.equalsIgnoreCase(str2);
	}
	
	/**
	 * 把字符串长度转换成十六进制
	 */
	public static String getShiToShiliu(String str){
		// A length of 10 gives "0A"; lengths over 255 give three or more digits.
		int len=str.length();
		String result =Integer.toHexString(len).toUpperCase();
		if(result.length()<2)result="0"+result;
		return result;
	}
	
	public static String getErLength(String str){
		// Strings of at most one character get a leading zero, so "5" becomes "05"; longer ones
		// pass unchanged.
		String result=str;
		if(str.length()<=1)result="0"+str;
		return result;
	}
	
	/**
	 * 把字符串长度转换成两个字节的十六进制
	 */
	public static String getDoubleShiToShiliu(String str) {
		int len = str.length();
		// Pads to four lowercase hex digits, unlike getShiToShiliu: a length of 26 gives "001a".
		// Each branch brings the result straight to four digits, so the later checks no longer
		// match.
		String result = Integer.toHexString(len);
		if (result.length() == 1) {
			result = "000" + result;
		}
		if (result.length() == 2) {
			result = "00" + result;
		}
		if (result.length() == 3) {
			result = "0" + result;
		}
		return result;
	}
	
	/**
	 * 域名转ip地址
	 */
	public static String getAddressIp(String yuming) {
		InetAddress x;
		String ip=null;
		// The lookup can block on DNS; an unknown host is only logged and null is returned.
		try {
			x = InetAddress.getByName(yuming);
			ip = x.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	public static String getRandomID(){

		// Twelve characters: "P", ten time digits in MMddHHmmss order and one random digit, so IDs
		// made in the same second differ at most in that last digit.
		Random s = new Random();
		int number = s.nextInt(10);
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		String temp = format.format(new Date());
		String id="P"+temp+number;
		return id;
	}
	
	public static String getNextWeek(String str){
		String week="";
		// Only the exact codes "1" to "7" match, each picking one resource with a trailing space;
		// null or any other value gives an empty string.
		if(str==null)return week;
		if(str.equals("1")){
			week+=CG.context.getString(R.string.zhouyi)+" ";
		}else if(str.equals("2")){
			week+=CG.context.getString(R.string.zhouer)+" ";
		}else if(str.equals("3")){
			week+=CG.context.getString(R.string.zhousan)+" ";
		}else if(str.equals("4")){
			week+=CG.context.getString(R.string.zhousi)+" ";
		}else if(str.equals("5")){
			week+=CG.context.getString(R.string.zhouwu)+" ";
		}else if(str.equals("6")){
			week+=CG.context.getString(R.string.zhouliu)+" ";
		}else if(str.equals("7")){
			week+=CG.context.getString(R.string.zhouri)+" ";
		}
		return week;
	}
	
	public static String getWeekXingqi(String str){
		String week="";
		if(str==null)return week;
		// These four whole patterns return one resource each. Otherwise a "1" at position i adds
		// the i-th of seven resources: "1010000" adds the first and third, each followed by a
		// space, and characters past the seventh are ignored.
		if(str.equals("1111111"))return CG.context.getString(R.string.meitian);
		if(str.equals("1111100"))return CG.context.getString(R.string.gongzuori);
		if(str.equals("0000011"))return CG.context.getString(R.string.zhoumo);
		if(str.equals("0000000"))return CG.context.getString(R.string.congbu);
		String temp=str;
		for (int i = 0; i < str.length(); i++) {
			String type=temp.substring(0, 1);
			temp=temp.substring(1);
			switch (i) {
			case 0:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhouyi)+" ";
				}
				break;
			case 1:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhouer)+" ";
				}
				break;
			case 2:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhousan)+" ";
				}
				break;
			case 3:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhousi)+" ";
				}
				break;
			case 4:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhouwu)+" ";
				}
				break;
			case 5:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhouliu)+" ";
				}
				break;
			case 6:
				if(type.equals("1")){
					week+=CG.context.getString(R.string.zhouri);
				}
				break;
			default:
				break;
			}
		}
		return week;
	}
	
	public static String getCurrDate(){
		SimpleDateFormat simple = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		String str = simple.format(new Date());
		// Calendar counts Sunday as 1, so the switch renumbers Monday 1 through Sunday 7; on a
		// Wednesday the result ends in "-3".
		int s=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int week=0;
		switch (s) {
		case 1:
			
			week=7;
			
			break;
		case 2:
			
			week=1;
			
			break;
		case 3:
			
			week=2;
			
			break;
		case 4:
			
			week=3;
			
			break;
		case 5:
			
			week=4;
			
			break;
		case 6:
			
			week=5;
			break;
		case 7:
			week=6;
			
			break;
		default:
			
			break;
		}
		System.out.println(str+week);
		return str+"-"+week;
	}
	
	/**
	 * 手机是否连接了wifi
	 */
	public static boolean getWifiConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
	
	/**
	 * Two hex digits to a seven-character binary string, zero-padded: "01" gives "0000001".
	 */
	public static String getRepeatBit(String str) {
		// Values above 0x7F keep all their bits: "FF" gives eight ones.
		String bit = Integer.toBinaryString(Integer.parseInt(str, 16));
		while (bit.length() < 7) {
			bit = "0" + bit;
		}
		return bit;
	}
	
	public static String getReverse(String str) {
		return new StringBuilder(str).reverse().toString();
	}
}
