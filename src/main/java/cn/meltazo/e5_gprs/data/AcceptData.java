/*
 * Reads device reply strings by fixed character offsets, either to tell whether a reply reports
 * success or to fill entity objects. The boolean checks compare a slice of the reply with expected
 * literals: the first eleven characters and then the next two, or the two characters at offset 37.
 * The parsers cut a payload into fixed-width fields from the front, shortening a working string
 * after each field. Every method assumes the reply is long enough, and String.substring throws
 * StringIndexOutOfBoundsException on a shorter one.
 */
package cn.meltazo.e5_gprs.data;

import cn.meltazo.e5_gprs.R;
import cn.meltazo.e5_wifi.entity.ChildData;
import cn.meltazo.e5_wifi.entity.NextTimingSwitch;
import cn.meltazo.e5_wifi.entity.ObjResult;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.util.CG;

import java.util.List;

/**
 * 网络接收数据处理类
 */
public class AcceptData {
	/**
	 * 登录认证
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getLogin(String info){
		// Characters 0 to 10 act as the header; the two characters after it are only read when the
		// header matches, so a reply needs at least 13 characters to reach that check.
		String infoab=info.substring(0, 11);
		String he=info.substring(11, info.length());
		
		if("".equals(infoab)){
			infoab=he.substring(0,2);
			if("".equals(infoab)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 验证设备ID是否可用
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getIdIsTrue(String info){
		// Same header-then-code layout and result rule as the login check.
		String infoab=info.substring(0, 11);
		String he=info.substring(11, info.length());
		
		if("".equals(infoab)){
			infoab=he.substring(0,2);
			if("".equals(infoab)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 添加固定设备
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getAddDevice(String info){
		// Same header-then-code layout as the login check.
		String infoab=info.substring(0, 11);
		String he=info.substring(11, info.length());
		
		if("".equals(infoab)){
			infoab=he.substring(0,2);
			if("".equals(infoab)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 删除固定设备
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getDeleteDevice(String info){
		// Same header-then-code layout as the login check.
		String infoab=info.substring(0, 11);
		String he=info.substring(11, info.length());
		
		if("".equals(infoab)){
			infoab=he.substring(0,2);
			if("".equals(infoab)){
				return true;
			}
		}
		return false;
	}
	
	/** 异常
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getException(String info,ObjResult objResult){
		// Characters 3 and 4 are skipped, so only offsets 0 to 2 and 5 to 10 must match for the
		// reply to count as an exception report.
		String strHead=info.substring(0, 3);
		String strMiddle=info.substring(5, 11);
		String he=info.substring(11, info.length());
		
		if("".equals(strHead) && "".equals(strMiddle)){
			// The two-character code after the header picks the localized message, and any code
			// not matched falls to the last branch; CG.context must already be set or getString
			// cannot be reached.
			String strCode=he.substring(0, 2);
			if("".equals(strCode)){
				objResult.setResult(CG.context.getString(R.string.shebeibuzaixian));
			}else if("".equals(strCode)){
				objResult.setResult(CG.context.getString(R.string.shebeiweiyuappguanlian));
			}else if("".equals(strCode)){
				objResult.setResult(CG.context.getString(R.string.weizhicuowu));
			}else{
				objResult.setResult(CG.context.getString(R.string.weizhicuowu));
			}
			// Returns true whenever the header matched, with a message always written to
			// objResult; on false, objResult is left untouched.
			return true;
		}
		return false;
	}
	
	/**主界面获取总开关和下次定时内容
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getSwitch(String info){
		// Only the two characters at offsets 37 and 38 are checked, so the reply must be at least
		// 39 characters long.
		String infoab=info.substring(37, 39);
		if("".equals(infoab)){
			return true;
		}
		return false;
	}
	
	/**
	 *定时查询
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getListTiming(String info){
		String infoab=info.substring(37, 39);
		if("".equals(infoab)){
			return true;
		}
		return false;
	}
	
	/**
	 *定时设置单个修改
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getTimingOne(String info){
		String infoab=info.substring(37, 39);
		if("".equals(infoab)){
			return true;
		}
		return false;
	}
	
	/**修改时间信息
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getTimeSet(String info){
		String infoab=info.substring(37, 39);
		String he=info.substring(39, info.length());
		if("".equals(infoab)){
			return true;
		}
		return false;
	}
	
	
	/**添加子设备
	 *info 接收到的数据
	 *boolean 返回处理结果
	 */
	public static boolean getChildDevice(String info){
		String infoab=info.substring(37, 39);
		String he=info.substring(39, info.length());
		if("".equals(infoab)){
			return true;
		}
		return false;
	}
	
	
	
	/**定时查询下次即将发送的定时和总开关
	 *info 接收到的数据
	 *NextTimingSwitch 返回处理结果
	 */
	public static void getNextStateTiming(String info,NextTimingSwitch nextTimingSwitch){
		// Seven fields are consumed from offset 37 onward, 16 characters in all (1+1+1+7+4+1+1).
		// For example, a remainder 1311111100073012 gives onoff 1, nextNum 3, nextTimingOnoff 1,
		// week 1111100, time 0730, state 1, zhouji 2.
		String he=info.substring(37, info.length()).replace("", "");
		String strOnoff=he.substring(0, 1);
		String strnextStateTiming=he.substring(1, he.length());
		nextTimingSwitch.setOnoff(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 1);
		strnextStateTiming=strnextStateTiming.substring(1, strnextStateTiming.length());
		nextTimingSwitch.setNextNum(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 1);
		strnextStateTiming=strnextStateTiming.substring(1, strnextStateTiming.length());
		nextTimingSwitch.setNextTimingOnoff(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 7);
		strnextStateTiming=strnextStateTiming.substring(7, strnextStateTiming.length());
		nextTimingSwitch.setNextWeek(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 4);
		strnextStateTiming=strnextStateTiming.substring(4, strnextStateTiming.length());
		nextTimingSwitch.setNextTime(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 1);
		strnextStateTiming=strnextStateTiming.substring(1, strnextStateTiming.length());
		nextTimingSwitch.setNextStateOnoff(strOnoff);
		
		strOnoff=strnextStateTiming.substring(0, 1);
		strnextStateTiming=strnextStateTiming.substring(1, strnextStateTiming.length());
		nextTimingSwitch.setNextZhouji(strOnoff);
	}
	
	
	/**全部定时信息
	 *info 接收到的数据
	 *List<Timing> 返回处理结果
	 */
	public static void getTimingSelectData(String info,List<Timing> listTiming){
		// Six records of 14 characters each (num 1, onoff 1, repeat 7, time 4, state 1) are read,
		// so 84 characters are needed after offset 37.
		String he=info.substring(37, info.length()).replace("", "").replace("", "");
		String strOnoff="";
		for(int i=0;i<6;i++){
			Timing timing=new Timing();
			
			strOnoff=he.substring(0, 1);
			he=he.substring(1, he.length());
			timing.setNum(strOnoff);
			
			strOnoff=he.substring(0, 1);
			he=he.substring(1, he.length());
			System.out.println(""+strOnoff);
			timing.setOnoff(strOnoff);
			
			strOnoff=he.substring(0, 7);
			he=he.substring(7, he.length());
			timing.setRepeat(strOnoff);
			
			strOnoff=he.substring(0, 4);
			he=he.substring(4, he.length());
			timing.setTime(strOnoff);
			
			strOnoff=he.substring(0, 1);
			he=he.substring(1, he.length());
			timing.setStateOnoff(strOnoff);
			
			// Records are appended, not replacing earlier ones, so the caller must clear the list
			// first to avoid holding more than six.
			listTiming.add(timing);
		}
	}
	
	
	/**全部子设备信息
	 *info 接收到的数据
	 *List<ChildData> 返回处理结果
	 */
	public static void getChildSelectData(String info,List<ChildData> listChild){
		// The payload starts at offset 43 here, not 37, and holds 15 records of two characters
		// each, 30 in all.
		String he=info.substring(43, info.length()).replace("", "").replace("", "");
		String strOnoff="";
		// The list is cleared first, so after a successful call it holds exactly 15 entries.
		listChild.clear();
		for(int i=0;i<15;i++){
			ChildData childData=new ChildData();
			
			strOnoff=he.substring(0, 1);
			he=he.substring(1, he.length());
			childData.setOnLine(strOnoff);
			
			strOnoff=he.substring(0, 1);
			he=he.substring(1, he.length());
			childData.setOnoff(strOnoff);
			
			listChild.add(childData);
		}
	}
}
