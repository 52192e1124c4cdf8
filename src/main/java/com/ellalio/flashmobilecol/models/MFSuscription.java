/*
 * Gathers one subscription's identity, state, payment type, tariff and list of accounts through
 * setters. Getters expose the accounts, state and tariff.
 */
package com.ellalio.flashmobilecol.models;

import java.util.ArrayList;

/**
 * The user's subscription: number, SIM, tariff and balance accounts.
 */
public class MFSuscription {
	
	/**
	 * Null until setAccounts runs. The getter returns the held list itself, not a copy, so a
	 * caller's changes to it show up here.
	 */
	private ArrayList<MFAccount> accounts;
	private String activationDate;
	private String iccid;
	private int id;
	private String imsi;
	private String msidsn;
	private String paymentType;
	private String state;
	/**
	 * tariffId and tariffName are set separately, and nothing keeps the two consistent.
	 */
	private int tariffId;
	private String tariffName;
	
	public ArrayList<MFAccount> getAccounts() {
		return accounts;
	}
	public void setAccounts(ArrayList<MFAccount> accounts) {
		this.accounts = accounts;
	}
	public void setActivationDate(String activationDate) {
		this.activationDate = activationDate;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public void setMsidsn(String msidsn) {
		this.msidsn = msidsn;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getTariffId() {
		return tariffId;
	}
	public void setTariffId(int tariffId) {
		this.tariffId = tariffId;
	}
	public String getTariffName() {
		return tariffName;
	}
	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}
	
}
