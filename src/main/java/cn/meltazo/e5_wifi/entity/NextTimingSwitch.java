/*
 * Holds the master switch state and the next scheduled timing as string fields, which the reply
 * parser fills from consecutive slices of fixed width. Week is seven characters and time four, and
 * every other field is one character. Each field has a plain getter and setter with no checks. The
 * class implements Serializable so it can be passed inside Bundles or Intents.
 */
package cn.meltazo.e5_wifi.entity;

import java.io.Serializable;

/**
 * 总开关和下次定时实体
 */
public class NextTimingSwitch implements Serializable{
	
	/**下次定时开关状态*/		
	private String nextStateOnoff;
	public String getNextStateOnoff() {
		return nextStateOnoff;
	}
	public void setNextStateOnoff(String nextStateOnoff) {
		this.nextStateOnoff = nextStateOnoff;
	}

	/**下个定时序号*/		
	private String nextNum;
	public String getNextNum() {
		return nextNum;
	}
	public void setNextNum(String nextNum) {
		this.nextNum = nextNum;
	}

	/**下个定时开关*/		
	private String nextTimingOnoff;
	public String getNextTimingOnoff() {
		return nextTimingOnoff;
	}
	public void setNextTimingOnoff(String nextTimingOnoff) {
		this.nextTimingOnoff = nextTimingOnoff;
	}

	/**下个定时周期*/		
	private String nextWeek;
	public String getNextWeek() {
		return nextWeek;
	}
	public void setNextWeek(String nextWeek) {
		this.nextWeek = nextWeek;
	}

	/**下个定时时间*/		
	private String nextTime;
	public String getNextTime() {
		return nextTime;
	}
	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}

	/**总开关开或关*/		
	private String Onoff;
	public String getOnoff() {
		return Onoff;
	}
	/**
	 * Writes the capitalized field Onoff, which getOnoff reads back.
	 */
	public void setOnoff(String onoff) {
		Onoff = onoff;
	}
	
	
	/**下次定时周期类型*/		
	private String nextZhouji;

	public String getNextZhouji() {
		return nextZhouji;
	}

	public void setNextZhouji(String nextZhouji) {
		this.nextZhouji = nextZhouji;
	}
	
}
