/*
 * Holds an account's balances, validity dates, unit settings and flags as plain mutable fields.
 * Values are filled one setter at a time and read back by getters. There is no constructor logic
 * and no validation, so each value is exactly what the caller last set.
 */
package com.ellalio.flashmobilecol.models;

/**
 * One balance account of a subscription. Unset numbers read as 0, strings as null.
 */
public class MFAccount {
	
	/**
	 * activeFrom and expiryDate are kept as text, so comparing dates means parsing them first.
	 */
	private String activeFrom;
	private boolean always;
	/**
	 * Kept as a double, so fractional amounts survive. Nothing here checks balance against
	 * initialBalance, so a balance above the initial one is stored as given.
	 */
	private double balance;
	private String category;
	private int currencyId;
	private String expiryDate;
	private double initialBalance;
	private String name;
	private int unitCurrencyId;
	private int unitId;
	private int unitMantissa;
	private String unitName;
	private int unitRelation;
	private boolean unlimited;
	
	public void setActiveFrom(String activeFrom) {
		this.activeFrom = activeFrom;
	}
	public boolean isAlways() {
		return always;
	}
	public void setAlways(boolean always) {
		this.always = always;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public double getInitialBalance() {
		return initialBalance;
	}
	public void setInitialBalance(double initialBalance) {
		this.initialBalance = initialBalance;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUnitCurrencyId(int unitCurrencyId) {
		this.unitCurrencyId = unitCurrencyId;
	}
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	public void setUnitMantissa(int unitMantissa) {
		this.unitMantissa = unitMantissa;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public void setUnitRelation(int unitRelation) {
		this.unitRelation = unitRelation;
	}
	/**
	 * unlimited and always are independent flags, and no setter clears the other, so both can be
	 * true at once.
	 */
	public boolean isUnlimited() {
		return unlimited;
	}
	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}
	
}
