/*
 * Serializable holder for one timing record, filled by AcceptData.getSelectTimingChild and sent by
 * SendData.getTimeChildSet.
 */
package cn.meltazo.e5_wifi.entity;

import java.io.Serializable;

public class TimingChild implements Serializable {
	/**
	 * A 1-based position taken from the list size at parse time; SendData.getTimeChildSet does not
	 * write it.
	 */
	private int disNum;
	/**
	 * Read from the frame as hex and written back with Integer.toHexString, e.g. "b" becomes 11
	 * and back.
	 */
	private int num;
	private String timeOn;
	private String timeOff;
	private String timeOnSwitch;
	private String timeOffSwitch;
	/**
	 * Holds the string after CGF.getRepeatBit and CGF.getReverse, not the two raw frame
	 * characters.
	 */
	private String repeat;
	
	public int getDisNum() {
		return disNum;
	}
	public void setDisNum(int disNum) {
		this.disNum = disNum;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getTimeOn() {
		return timeOn;
	}
	public void setTimeOn(String timeOn) {
		this.timeOn = timeOn;
	}
	public String getTimeOff() {
		return timeOff;
	}
	public void setTimeOff(String timeOff) {
		this.timeOff = timeOff;
	}
	public String getTimeOnSwitch() {
		return timeOnSwitch;
	}
	public void setTimeOnSwitch(String timeOnSwitch) {
		this.timeOnSwitch = timeOnSwitch;
	}
	public String getTimeOffSwitch() {
		return timeOffSwitch;
	}
	public void setTimeOffSwitch(String timeOffSwitch) {
		this.timeOffSwitch = timeOffSwitch;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
}
