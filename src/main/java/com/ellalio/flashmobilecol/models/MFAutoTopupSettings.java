/*
 * Mutable holder for the six string settings of an automatic top-up, with a getter and setter for
 * each field.
 */
package com.ellalio.flashmobilecol.models;

public class MFAutoTopupSettings {

	private String lowBalance;
	private String scheduleOppId;
	private String amount;
	private String frecuency;
	private String interval;
	private String dayOfMonth;
	

	public void setLowBalance(String lowBalance) {
		this.lowBalance = lowBalance;
	}

	public String getLowBalance() {
		return this.lowBalance;
	}

	public void setScheduleOppId(String scheduleOppId) {
		this.scheduleOppId = scheduleOppId;
	}

	/**
	 * Unlike the other getters, this returns an empty string instead of null when no id was set,
	 * so callers can use the result without checking for null.
	 */
	public String getScheduleOppId() {
		if (scheduleOppId == null) {
			return "";
		}
		return scheduleOppId;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return this.amount;
	}
	
	public void setFrecuency(String frecuency) {
		this.frecuency = frecuency;
	}

	public String getFrecuency() {
		return this.frecuency;
	}
	
	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getInterval() {
		return this.interval;
	}
	
	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public String getDayOfMonth() {
		return this.dayOfMonth;
	}

}
