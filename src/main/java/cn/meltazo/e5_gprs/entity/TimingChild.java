/*
 * Serializable data holder for one timing entry: two int fields and five String fields for on and
 * off times, their switch values and a repeat value. Each field is read and written through a
 * plain getter and setter, with no checks or conversion.
 */
package cn.meltazo.e5_gprs.entity;

import java.io.Serializable;

/**
 * 子机定时APP
 *
 */
public class TimingChild implements Serializable {

	private int disNum;
	private int num;
	private String timeOn;
	private String timeOff;
	private String timeOnSwitch;
	private String timeOffSwitch;
	/**
	 * Kept as a raw string with no format enforced, so null or any text a caller sets comes back
	 * unchanged.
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
