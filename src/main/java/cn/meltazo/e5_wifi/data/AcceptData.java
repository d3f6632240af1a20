/*
 * Parses reply frames received as strings. Each method reads one reply type at fixed character
 * positions and either returns whether the reply reports success or fills an object or list the
 * caller passes in. Frames with an 11-character header are matched by comparing that header to a
 * literal, and the two-character result code right after it is then read. Most other replies are
 * read from index 37 onward. List parsers first strip every '#' and '*' and then slice fixed-width
 * fields, so field widths and record counts must line up exactly with the frame. getAddDevice also
 * updates a shared flag through GShare.
 */
package cn.meltazo.e5_wifi.data;

import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.entity.ChildData;
import cn.meltazo.e5_wifi.entity.NextTimingSwitch;
import cn.meltazo.e5_wifi.entity.ObjResult;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.GShare;

import java.util.List;

/**
 * 接受处理工具
 * 功能:专门处理接收到的数据帧
 *
 */
public class AcceptData {

	//接收到的数据帧登录处理
	public static boolean getLogin(String str) {
		//获取帧头
		String protocolHead = str.substring(0, 11);
		// The caller must pass at least 11 characters or substring throws; once a header matches,
		// two more characters are needed for the result code.
		String content = str.substring(11);
		if ("$SV00000102".equals(protocolHead)) {//登录的返回帧
			String result = content.substring(0, 2);
			// "00" is the only success code, e.g. "$SV0000010200" returns true and "$SV0000010201"
			// returns false.
			if ("00".equals(result)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	//接收到的数据帧查询设备是否被添加处理
	public static boolean getIdIsTrue(String str) {
		//获取帧头
		String protocolHead = str.substring(0, 11);
		String content = str.substring(11);
		if ("$SV00000302".equals(protocolHead)) {//查询设备的返回帧
			String result = content.substring(0, 2);//返回数据帧
			// Unlike login, add and delete, this reply counts as true only for code "10"; a "00"
			// here returns false.
			if ("10".equals(result)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	//接收到的数据帧添加设备处理
	public static boolean getAddDevice(String str) {
		//获取帧头
		String protocolHead = str.substring(0, 11);
		String content = str.substring(11);
		// Cleared before any check, so a non-matching or failed reply also leaves the flag null;
		// only a successful reply can set it.
		GShare.setNewDevice(CG.context, null);
		if ("$SV00000402".equals(protocolHead)) {//添加设备的返回帧
			String result = content.substring(0, 2);
			if ("00".equals(result)) {//成功添加
				String contentNum = content.substring(2);
				if (contentNum.length() > 0) {//新设备标记
					// The marker is read right after the result code, e.g. content "00#1#" sets
					// the flag, while a bare "00" still returns true without setting it.
					if ("#1#".equals(contentNum.substring(0, 3))) {
						GShare.setNewDevice(CG.context, "newDevice");
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	//接收到的数据帧删除设备处理
	public static boolean getDeleteDevice(String str) {
		//获取帧头
		String protocolHead = str.substring(0, 11);
		String content = str.substring(11);
		if ("$SV00000502".equals(protocolHead)) {//删除设备的返回帧
			String result = content.substring(0, 2);
			if ("00".equals(result)) {//成功删除
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	//接收到的数据帧异常处理
	public static boolean getException(String str, ObjResult obj) {
		// Only characters 0–2 and 5–10 are compared, so characters 3–4 may hold anything.
		String flag = str.substring(0, 3);
		String contentLength = str.substring(5, 11);
		String content = str.substring(11);
		if ("$SV".equals(flag) && "000702".equals(contentLength)) {//异常返回
			String con = content.substring(0, 2);
			// Codes "21" and "22" each pick their own message; every other code, including "99",
			// ends with R.string.weizhicuowu.
			if ("21".equals(con)) {
				obj.setResult(CG.context.getString(R.string.shebeibuzaixian));
			} else if ("22".equals(con)) {
				obj.setResult(CG.context.getString(R.string.shebeiweiyuappguanlian));
			} else if ("99".equals(con)) {
				obj.setResult(CG.context.getString(R.string.weizhicuowu));
			} else {
				obj.setResult(CG.context.getString(R.string.weizhicuowu));
			}
			// True means the frame was this error reply and obj now holds its message; on false
			// obj is left unchanged.
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的数据帧开关处理
	public static boolean getSwitch(String str) {
		// There is no header check: the result code is taken at fixed offsets 37–38. The caller
		// must already know this is the right reply and that it has at least 39 characters.
		String result = str.substring(37, 39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的数据帧获取定时列表处理
	public static boolean getListTiming(String str) {
		// Uses the same offset-37 result code as getSwitch; these methods differ only in which
		// reply the caller routes to them.
		String result = str.substring(37, 39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的数据帧设置定时处理
	public static boolean getTimingOne(String str) {
		String result = str.substring(37, 39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的设置时钟处理
	public static boolean getTimeSet(String str) {
		String result = str.substring(37, 39);
		String content = str.substring(39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的设置附属处理
	public static boolean getChildDevice(String str) {
		String result = str.substring(37, 39);
		String content = str.substring(39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接收到的获取开关状态下次定时信息处理
	public static void getNextStateTiming(String str, NextTimingSwitch n) {
		String content = str.substring(37);
		// Removing every '#' leaves 16 characters, read in order at widths 1,1,1,7,4,1,1. A
		// shorter payload makes substring throw partway, after some setters on n have already run.
		content = content.replace("#", "");
		// e.g. stripped "1011111100083010" gives onoff "1", nextNum "0", nextTimingOnoff "1",
		// nextWeek "1111100", nextTime "0830", nextStateOnoff "1" and nextZhouji "0".
		String nextOnoff = content.substring(0, 1);
		content = content.substring(1);
		n.setOnoff(nextOnoff);
		String nextNum = content.substring(0, 1);
		content = content.substring(1);
		n.setNextNum(nextNum);
		String nextTimingFlag = content.substring(0, 1);
		content = content.substring(1);
		n.setNextTimingOnoff(nextTimingFlag);
		String nextWeek = content.substring(0, 7);
		content = content.substring(7);
		n.setNextWeek(nextWeek);
		String nextTiming = content.substring(0, 4);
		content = content.substring(4);
		n.setNextTime(nextTiming);
		String nextSwitch = content.substring(0, 1);
		content = content.substring(1);
		n.setNextStateOnoff(nextSwitch);
		String nextSet = content.substring(0, 1);
		content = content.substring(1);
		n.setNextZhouji(nextSet);
	}
	
	
	//接收到的定时列表处理
	public static void getTimingSelectData(String str, List<Timing> list) {
		String content = str.substring(37);
		content = content.replace("#", "");
		content = content.replace("*", "");
		// Exactly six records of 14 characters (1+1+7+4+1) are read, so the stripped payload must
		// supply 84 characters. The list is not cleared, so a reused list keeps its earlier
		// entries.
		for (int i = 0; i < 6; i++) {
			Timing timing = new Timing();
			String num = content.substring(0, 1);
			content = content.substring(1);
			timing.setNum(num);
			String timingOnoff = content.substring(0, 1);
			content = content.substring(1);
			timing.setOnoff(timingOnoff);
			String repeat = content.substring(0, 7);
			content = content.substring(7);
			timing.setRepeat(repeat);
			String time = content.substring(0, 4);
			content = content.substring(4);
			timing.setTime(time);
			String stateOnoff = content.substring(0, 1);
			content = content.substring(1);
			timing.setStateOnoff(stateOnoff);
			list.add(timing);
			
		}
	}
	
	//接收到的查询附属开关状态处理
	public static void getChildSelectData(String str, List<ChildData> list) {
		// This reply's payload starts at index 43, six characters later than the other list
		// replies.
		String content = str.substring(43);
		content = content.replace("#", "");
		content = content.replace("*", "");
		// The list is cleared first. Exactly 15 two-character records (online flag, then on/off)
		// follow, so 30 characters are needed after stripping.
		list.clear();
		for (int i = 0; i < 15; i++) {
			ChildData child = new ChildData();
			String online = content.substring(0, 1);
			content = content.substring(1);
			child.setOnLine(online);
			String onoff = content.substring(0, 1);
			content = content.substring(1);
			child.setOnoff(onoff);
			list.add(child);
		}
	}
	
	//接收到的查询定时子开关信息处理
	public static void getSelectTimingChild(String str, int onOff, List<TimingChild> list) {
		// Any parse failure, such as a short payload or a non-hex number, ends parsing quietly;
		// records already appended stay in the list.
		try {
			String content = str.substring(37);
			content = content.replace("#", "");
			content = content.replace("*", "");
			// onOff 0 or 1 reads six records of 13 characters (1+1+1+2+4+4); any other value reads
			// three records with the same layout.
			if (onOff == 0 || onOff == 1) {
				for (int i = 0; i < 6; i++) {
					TimingChild child = new TimingChild();
					String tiNum = content.substring(0, 1);
					content = content.substring(1);
					// The number is hexadecimal, e.g. "a" becomes 10, which matches
					// SendData.getTimeChildSet writing it back with Integer.toHexString.
					child.setNum(Integer.parseInt(tiNum, 16));
					String timingOnSwitch = content.substring(0, 1);
					content = content.substring(1);
					child.setTimeOnSwitch(timingOnSwitch);
					String timingOffSwitch = content.substring(0, 1);
					content = content.substring(1);
					child.setTimeOffSwitch(timingOffSwitch);
					String timingRepeat = content.substring(0, 2);
					content = content.substring(2);
					// The two repeat characters go through CGF.getRepeatBit and then
					// CGF.getReverse; only the final string is stored.
					timingRepeat = CGF.getRepeatBit(timingRepeat);
					child.setRepeat(CGF.getReverse(timingRepeat));
					String timingTimeOn = content.substring(0, 4);
					content = content.substring(4);
					child.setTimeOn(timingTimeOn);
					String timingTimeOff = content.substring(0, 4);
					content = content.substring(4);
					child.setTimeOff(timingTimeOff);
					// disNum counts on from the list's current size because the list is not
					// cleared here, e.g. appending to a list of 6 gives the next record disNum 7.
					child.setDisNum(list.size() + 1);
					list.add(child);
				}
			} else {
				for (int i = 0; i < 3; i++) {
					TimingChild child = new TimingChild();
					String tiNum = content.substring(0, 1);
					content = content.substring(1);
					child.setNum(Integer.parseInt(tiNum, 16));
					String timingOnSwitch = content.substring(0, 1);
					content = content.substring(1);
					child.setTimeOnSwitch(timingOnSwitch);
					String timingOffSwitch = content.substring(0, 1);
					content = content.substring(1);
					child.setTimeOffSwitch(timingOffSwitch);
					String timingRepeat = content.substring(0, 2);
					content = content.substring(2);
					timingRepeat = CGF.getRepeatBit(timingRepeat);
					child.setRepeat(CGF.getReverse(timingRepeat));
					String timingTimeOn = content.substring(0, 4);
					content = content.substring(4);
					child.setTimeOn(timingTimeOn);
					String timingTimeOff = content.substring(0, 4);
					content = content.substring(4);
					child.setTimeOff(timingTimeOff);
					child.setDisNum(list.size() + 1);
					list.add(child);
				}
			}
		} catch (Exception e) {
			
		}
		
	}
	
	//接收到的定时子开关设置帧处理
	public static boolean getTimeChildSet(String str) {
		// Success is judged only by "00" at offsets 37–38, with no header check.
		String result = str.substring(37, 39);
		String content = str.substring(39);
		if ("00".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
}
