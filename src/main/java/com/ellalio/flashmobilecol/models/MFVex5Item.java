/*
 * Holds one listing line's number, name and plan as strings, through setters only; no getters are
 * defined.
 */
package com.ellalio.flashmobilecol.models;

/**
 * One line of a VEX5 listing.
 */
public class MFVex5Item {
	
	private String msisdn;
	private String name;
	private String plan;
	
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	
}
