/*
 * Builds outgoing command frames as strings. Each method joins a fixed prefix, the payload, a
 * value from CGF.getHe computed over everything appended so far, and the terminator "&\r\n".
 * Frames starting with "$07" carry a command literal and a CGF.getShiToShiliu value computed from
 * the payload. Frames starting with "@07" put mId and own first, then a command literal and, for
 * most '#'-delimited bodies, a CGF.getDoubleShiToShiliu value computed from that exact body.
 */
package cn.meltazo.e5_wifi.data;

import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.util.CGF;

/**
 * 发送处理工具
 * 功能:专门发送需要用到的数据帧
 *
 */
public class SendData {

	//发送登录帧
		public static String getLogin(String mCheckCode) {
			String str = "$07000001";
			// strN and file hold the same text: the computed value comes from strN while file is
			// what gets appended, so both must change together.
			String strN = mCheckCode + "001ARD";
			String file = mCheckCode + "001ARD";
			str += CGF.getShiToShiliu(strN);
			str += file;
			// getHe must run after the payload is appended and before the terminator, because it
			// is computed from the whole string built up to that point.
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送指定设备是否被添加帧
		public static String getIdIsTrue(String mId) {
			String str = "$07000003";
			// The value computed from mId is placed before mId itself.
			str += CGF.getShiToShiliu(mId);
			str += mId;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送添加设备帧
		public static String getAddDevice(String mId, String mCheckCode) {
			String str = "$07000004";
			String strN = mId + mCheckCode;
			String file = mId + mCheckCode;
			str += CGF.getShiToShiliu(strN);
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送删除设备帧
		public static String getDeleteDevice(String mId, String mCheckCode) {
			String str = "$07000005";
			String strN = mId + mCheckCode;
			String file = mId + mCheckCode;
			str += CGF.getShiToShiliu(strN);
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送开关帧
		public static String getSwitch(String mId, String own, String ison) {
			String str = "@0700";
			// The literal and the '#'-wrapped ison are appended directly, with no
			// CGF.getDoubleShiToShiliu value.
			String file = mId + own + "02100003#" + ison + "#";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送设置定时命令帧
		public static String getTimingOne(String mId, String own, Timing timing) {
			String str = "@0700";
			// strN is built the same way as the body appended below, so the computed value matches
			// the text actually sent; changing the field order in only one of them makes them
			// disagree.
			String strN = "#" + timing.getNum() + "#" + timing.getOnoff() 
					+ "#" + timing.getRepeat() + "#" + timing.getTime() + "#" 
					+ timing.getStateOnoff() + "*";
			String file = mId + own + "0214" + CGF.getDoubleShiToShiliu(strN);
			file += "#" + timing.getNum() + "#" + timing.getOnoff() + "#" 
					+ timing.getRepeat() + "#" + timing.getTime() + "#" 
					+ timing.getStateOnoff() + "*";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送设置时钟帧
		public static String getTimeSet(String mId, String own, String date) {
			String str = "@0700";
			String file = mId + own + "0215" + CGF.getDoubleShiToShiliu("#" + date + "#")
					+ "#" + date + "#";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送设置附属设备帧
		public static String getChildDevice(String mId, String own, String childCount, String b) {
			// Unlike the other '@' frames, the prefix is only "@07" and childCount comes before
			// mId, e.g. childCount "00" gives the same start as "@0700".
			String str = "@07";
			String file = childCount + mId + own + "0213" + CGF.getDoubleShiToShiliu("#" + b + "#")
					+ "#" + b + "#";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//获取开关状态下次定时帧
		public static String getSwitchAndNextTiming(String mId, String own) {
			String str = "@0700";
			// Queries append one fixed literal after mId and own and carry no '#' body; the query
			// methods differ only in that literal.
			String file = mId + own + "02240000";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送查询定时列表帧
		public static String getSelectTiming(String mId, String own) {
			String str = "@0700";
			String file = mId + own + "02210000";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送查询附属设备帧
		public static String getSelectChildList(String mId, String own) {
			String str = "@0700";
			String file = mId + own + "02220000";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送查询定时子开关帧
		public static String getSelectTimingChild(String mId, String own, int a) {
			String str = "@0700";
			// a is written in decimal, e.g. 2 gives the body "#2#".
			String file = mId + own + "0226" + CGF.getDoubleShiToShiliu("#" + a + "#") + 
					"#" + a + "#";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
		
		//发送设置定时子开关帧
		public static String getTimeChildSet(String mId, String own, TimingChild child) {
			String str = "@0700";
			// num goes out as lower-case hex, e.g. 10 becomes "a", the form
			// AcceptData.getSelectTimingChild parses with radix 16. repeat is sent exactly as the
			// object holds it.
			String strN = "#" + Integer.toHexString(child.getNum())
					+ "#" + child.getTimeOnSwitch() + "#" + child.getTimeOffSwitch() + "#" 
					+ child.getRepeat() + "#" + child.getTimeOn() + "#" + child.getTimeOff() 
					+ "*";
			String file = mId + own + "0217" + CGF.getDoubleShiToShiliu(strN);
			file += "#" + Integer.toHexString(child.getNum()) + "#" + child.getTimeOnSwitch() 
					+ "#" + child.getTimeOffSwitch() + "#" + child.getRepeat() + "#" + child.getTimeOn() 
					+ "#" + child.getTimeOff() + "*";
			str += file;
			str += CGF.getHe(str);
			str += "&\r\n";
			return str;
		}
}
