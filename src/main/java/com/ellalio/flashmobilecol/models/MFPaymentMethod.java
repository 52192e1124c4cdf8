/*
 * Holds one payment method's identifiers, display names and card details. customerId is an int
 * while id and oppId are strings, and the security code and expiry are ints with no range checks.
 */
package com.ellalio.flashmobilecol.models;

/**
 * A payment method (card) of the user's payment profile.
 */
public class MFPaymentMethod {
	
	private int customerId;
	private int cvn;
	private int expiryMonth;
	private int expiryYear;
	private String id;
	private String name;
	private String nameType;
	private String oppId;
	/**
	 * truncatedNumber is the only card-number field here, so this class never holds a full number.
	 */
	private String truncatedNumber;
	
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public void setCvn(int cvn) {
		this.cvn = cvn;
	}
	public void setExpiryMonth(int expiryMonth) {
		this.expiryMonth = expiryMonth;
	}
	public void setExpiryYear(int expiryYear) {
		this.expiryYear = expiryYear;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameType() {
		return nameType;
	}
	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
	public String getOppId() {
		return oppId;
	}
	public void setOppId(String oppId) {
		this.oppId = oppId;
	}
	public String getTruncatedNumber() {
		return truncatedNumber;
	}
	public void setTruncatedNumber(String truncatedNumber) {
		this.truncatedNumber = truncatedNumber;
	}
	
}
