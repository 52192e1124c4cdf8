/*
 * Holds a recurring top-up schedule: whether it is on, its frequency and interval, a day of month
 * or weekday, start and end dates as text, and the amount. Only enabled can be read back.
 */
package com.ellalio.flashmobilecol.models;

/**
 * Recurring top-up schedule as the server reports it.
 */
public class MFResponseAutotop {
	
	private boolean enabled;
	private int dayOfMonth;
	private String dayOfWeek;
	private String frequency;
	private int interval;
	private String scheduleEndDate;
	private String scheduleStartDate;
	/**
	 * An int, so fractional top-up amounts cannot be stored.
	 */
	private int topupAmount;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setScheduleEndDate(String scheduleEndDate) {
		this.scheduleEndDate = scheduleEndDate;
	}
	public void setScheduleStartDate(String scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}
	public void setTopupAmount(int topupAmount) {
		this.topupAmount = topupAmount;
	}
	
}
