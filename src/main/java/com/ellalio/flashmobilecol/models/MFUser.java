/*
 * Keeps profile, contact, address and session fields as strings read and written through
 * accessors, with no logic of its own. Each field changes independently, so updating one, such as
 * a renewed access token, leaves every other field as it was.
 */
package com.ellalio.flashmobilecol.models;

/**
 * The signed-in user: profile and session tokens. Stored as Gson JSON by MiFlashApp, so it keeps
 * plain fields. City and state start empty, because the profile sets them only when present.
 */
public class MFUser {
	
	/**
	 * Has a getter but no setter, so its value comes only from what Gson restores into the field,
	 * or stays null.
	 */
	private String id;
	private String username;
	private String pass;
	private String type;
	private String customerId;
	private String name;
	private String surname;
	private String email;
	/**
	 * Reached through getMSISDN and setMSISDN. telefono is a separate field, so the two numbers
	 * can differ.
	 */
	private String msisdn;
	private String telefono;
	private String portalAccount;
	private String documentId;
	private String documentType;
	private String address1;
	private String address2;
	/**
	 * Readers can call equals on city and state without a null check, until setCity or setState
	 * passes null.
	 */
	private String city = "";
	private String district;
	private String state = "";
	private String country;
	private String postalCode;
	/**
	 * MFTask reads accessToken before sending and compares it after a 401 to tell whether another
	 * task already renewed it. It posts refreshToken to obtain a new one.
	 */
	private String accessToken;
	private String refreshToken;
	private String tokenType;
	
	public String getId() {
		return id;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMSISDN() {
		return msisdn;
	}
	public void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getPortalAccount() {
		return portalAccount;
	}
	public void setPortalAccount(String portalAccount) {
		this.portalAccount = portalAccount;
	}
	public String getDocumentId() {
		return documentId;
	}
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}
	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getAccessToken() {
		return accessToken;
	}
	/**
	 * Setting a new access token does not touch refreshToken, so a renewal that returns both
	 * tokens needs both setters called.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
	
}
