package com.ellalio.flashmobilecol.models;

/**
 * One row of a call, SMS, data or top-up history.
 */
public class MFHistoricalItem {
	
	private String datetime;
	private String min;
	private String number;
	private int type;
	/**
	 * Only top-up rows set it, so it starts empty rather than null.
	 */
	private String type2 = "";
	private boolean sender;
	private String targetMSISDN;
	
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getType2() {
		return type2;
	}
	public void setType2(String type2) {
		this.type2 = type2;
	}
	public boolean isSender() {
		return sender;
	}
	public void setSender(boolean sender) {
		this.sender = sender;
	}
	public void setTargetMSISDN(String targetMSISDN) {
		this.targetMSISDN = targetMSISDN;
	}
	
}
