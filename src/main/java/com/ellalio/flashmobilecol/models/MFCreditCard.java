/*
 * Collects one card's holder, full and truncated numbers, type, security code and expiry through
 * setters. The class itself exposes no getters.
 */
package com.ellalio.flashmobilecol.models;

/**
 * A stored credit card as the payment profile lists it.
 */
public class MFCreditCard {
	
	private String cardholdername;
	private String cardnumber;
	private String cardtype;
	private int cvn;
	/**
	 * Month and year are separate ints with no range check, so a month of 13 or a two-digit year
	 * is kept as given.
	 */
	private int expirymonth;
	private int expiryyear;
	private String truncatedcardnumber;
	
	public void setCardholdername(String cardholdername) {
		this.cardholdername = cardholdername;
	}
	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public void setCvn(int cvn) {
		this.cvn = cvn;
	}
	public void setExpirymonth(int expirymonth) {
		this.expirymonth = expirymonth;
	}
	public void setExpiryyear(int expiryyear) {
		this.expiryyear = expiryyear;
	}
	public void setTruncatedcardnumber(String truncatedcardnumber) {
		this.truncatedcardnumber = truncatedcardnumber;
	}
	
}
