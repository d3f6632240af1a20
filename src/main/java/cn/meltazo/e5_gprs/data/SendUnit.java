package cn.meltazo.e5_gprs.data;

/**
 * 网络协议约定的单位
 */
public class SendUnit {
	/** 版本 */		
	public static final String DATABANBEN="";
	
	/** 发送协议头 */		
	public static final String ONE="$";
	
	/** 发送协议中的@ */		
	public static final String KONE="@";
	
	/** 发送协议中的00 */		
	public static final String THREE="00";
	
	/** 发送协议中的 06 */		
	public static final String TWO="06";
	
	/** 发送协议尾 */		
	public static final String WEI="&\r\n";
	
}
