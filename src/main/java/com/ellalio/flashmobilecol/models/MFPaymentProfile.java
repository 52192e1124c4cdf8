/*
 * Mutable holder for a subscriber's profile fields (identifiers, language, provider, subscriber
 * state and type, time zone values) plus a list of MFCreditCard entries. Every field is read and
 * written through a plain accessor with no validation or conversion.
 */
package com.ellalio.flashmobilecol.models;

import java.util.ArrayList;

public class MFPaymentProfile {

	private String imsi;
	private String msisdn;
	private String langCode;
	/**
	 * The int and long fields read as 0 until they are set, so 0 cannot be told apart from a
	 * missing value.
	 */
	private int langId;
	private String langName;
	private int providerId;
	private String simType;
	private int subscriberId;
	private String subscriberState;
	private String subscriberType;
	/**
	 * The time zone numbers are stored exactly as given; this class does not interpret or convert
	 * them.
	 */
	private long timezoneDstSavings;
	private String timezoneId;
	private String timezoneDisplayName;
	private long timezoneRawOffset;
	/**
	 * Starts as an empty list, so getCreditCards returns a list rather than null until
	 * setCreditCards replaces it.
	 */
	private ArrayList<MFCreditCard> creditCards = new ArrayList<MFCreditCard>();

	
	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public int getLangId() {
		return langId;
	}

	public void setLangId(int langId) {
		this.langId = langId;
	}

	public String getLangName() {
		return langName;
	}

	public void setLangName(String langName) {
		this.langName = langName;
	}

	public int getProviderId() {
		return providerId;
	}

	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}

	public String getSimType() {
		return simType;
	}

	public void setSimType(String simType) {
		this.simType = simType;
	}

	public int getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(int subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getSubscriberState() {
		return subscriberState;
	}

	public void setSubscriberState(String subscriberState) {
		this.subscriberState = subscriberState;
	}

	public String getSubscriberType() {
		return subscriberType;
	}

	public void setSubscriberType(String subscriberType) {
		this.subscriberType = subscriberType;
	}

	public long getTimezoneDstSavings() {
		return timezoneDstSavings;
	}

	public void setTimezoneDstSavings(long timezoneDstSavings) {
		this.timezoneDstSavings = timezoneDstSavings;
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}

	public String getTimezoneDisplayName() {
		return timezoneDisplayName;
	}

	public void setTimezoneDisplayName(String timezoneDisplayName) {
		this.timezoneDisplayName = timezoneDisplayName;
	}

	public long getTimezoneRawOffset() {
		return timezoneRawOffset;
	}

	public void setTimezoneRawOffset(long timezoneRawOffset) {
		this.timezoneRawOffset = timezoneRawOffset;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from the result changes
	 * this profile.
	 */
	public ArrayList<MFCreditCard> getCreditCards() {
		return creditCards;
	}

	/**
	 * Stores the given list reference as it is; passing null makes getCreditCards return null
	 * afterwards.
	 */
	public void setCreditCards(ArrayList<MFCreditCard> creditCards) {
		this.creditCards = creditCards;
	}

}
