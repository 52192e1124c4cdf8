/*
 * Describes one allowance, with amount and currency kept as strings, so no numeric parsing happens
 * here.
 */
package com.ellalio.flashmobilecol.models;

/**
 * An allowance included in a bundle. always stays false unless the answer carries it.
 */
public class MFQuota {
	
	private boolean always;
	private String amount;
	private String currencyId;
	private String name;
	/**
	 * unlimited is a separate flag from always, and both can be true at once.
	 */
	private boolean unlimited;
	
	/**
	 * Read through getAlways rather than the isX form used by isUnlimited.
	 */
	public boolean getAlways() {
		return always;
	}
	public void setAlways(boolean always) {
		this.always = always;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isUnlimited() {
		return unlimited;
	}
	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}
	
}
