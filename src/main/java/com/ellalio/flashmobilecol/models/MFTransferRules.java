/*
 * Mutable holder for transfer rules: a charge and its currency, the transfer currency, maximum and
 * minimum transfer amounts, a minimum balance, and provider and tariff identifiers. Nothing here
 * checks how the fields relate, so minTransfer can exceed maxTransfer if it is set that way.
 * Numeric fields read as 0 until they are set.
 */
package com.ellalio.flashmobilecol.models;

public class MFTransferRules {
	
	/**
	 * charge is an int while the limits are longs, so a charge cannot hold values as large as the
	 * transfer limits can.
	 */
	private int charge;
	private String chargeCurrency;
	private String currency;
	private long maxTransfer;
	private long minTransfer;
	private long minBalance;
	private int providerId;
	private String providerName;
	private int tariffId;
	
	public int getCharge() {
		return charge;
	}
	public void setCharge(int charge) {
		this.charge = charge;
	}
	public String getChargeCurrency() {
		return chargeCurrency;
	}
	public void setChargeCurrency(String chargeCurrency) {
		this.chargeCurrency = chargeCurrency;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public long getMaxTransfer() {
		return maxTransfer;
	}
	public void setMaxTransfer(long maxTransfer) {
		this.maxTransfer = maxTransfer;
	}
	public long getMinTransfer() {
		return minTransfer;
	}
	public void setMinTransfer(long minTransfer) {
		this.minTransfer = minTransfer;
	}
	public long getMinBalance() {
		return minBalance;
	}
	public void setMinBalance(long minBalance) {
		this.minBalance = minBalance;
	}
	public int getProviderId() {
		return providerId;
	}
	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public int getTariffId() {
		return tariffId;
	}
	public void setTariffId(int tariffId) {
		this.tariffId = tariffId;
	}
	
}
