package cn.meltazo.e5_wifi.entity;

import java.io.Serializable;

/**
 * 主机定时实体：序号、开关、周期(七位，周一在前)、时间(HHMM)、定时开或关(N/F)
 */
public class Timing implements Serializable {
	/**
	 * All five fields are unchecked strings; nothing here enforces the formats in the class
	 * comment.
	 */
	private String num;
	private String onoff;
	/**
	 * The same seven-character day mask that CGF.getWeekXingqi turns into day names.
	 */
	private String repeat;
	private String time;
	private String stateOnoff;

	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOnoff() {
		return onoff;
	}
	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getStateOnoff() {
		return stateOnoff;
	}
	public void setStateOnoff(String stateOnoff) {
		this.stateOnoff = stateOnoff;
	}
}
