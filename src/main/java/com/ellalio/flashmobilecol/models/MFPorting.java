/*
 * Records one portability request: the number and its replacement, donor and recipient carriers by
 * code and name, progress fields and an error message. All of these are set through setters, and
 * only some can be read back by getters.
 */
package com.ellalio.flashmobilecol.models;

/**
 * State of a number portability request.
 */
public class MFPorting {
	
	private String donorCode;
	private String donorName;
	private String errorMsg;
	private String health;
	private String msisdn;
	private String msisdnNew;
	/**
	 * nipCounter, portinRequestId and providerId are ints that stay 0 until set, so a real 0
	 * cannot be told apart from a value that was never set.
	 */
	private int nipCounter;
	private int portinRequestId;
	private int providerId;
	private String recipientCode;
	private String recipientName;
	/**
	 * state and type are free strings, so no set of allowed values is enforced here.
	 */
	private String state;
	private String type;
	
	public String getDonorCode() {
		return donorCode;
	}
	public void setDonorCode(String donorCode) {
		this.donorCode = donorCode;
	}
	public void setDonorName(String donorName) {
		this.donorName = donorName;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setHealth(String health) {
		this.health = health;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getMsisdnNew() {
		return msisdnNew;
	}
	public void setMsisdnNew(String msisdnNew) {
		this.msisdnNew = msisdnNew;
	}
	public void setNipCounter(int nipCounter) {
		this.nipCounter = nipCounter;
	}
	public void setPortinRequestId(int portinRequestId) {
		this.portinRequestId = portinRequestId;
	}
	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}
	public void setRecipientCode(String recipientCode) {
		this.recipientCode = recipientCode;
	}
	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
