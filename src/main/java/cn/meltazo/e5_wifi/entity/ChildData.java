/*
 * Holds a sub-device's online state and switch state as one-character strings, which the parser
 * fills in list order and which can be serialized.
 */
package cn.meltazo.e5_wifi.entity;

import java.io.Serializable;

/**
 * 子设备实体类
 */
public class ChildData implements Serializable {
	/**
	 * 是否在线
	 */		
	private String onLine;
	
	/**
	 * 开关
	 */		
	private String onoff;

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}

	public String getOnoff() {
		return onoff;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}
}
