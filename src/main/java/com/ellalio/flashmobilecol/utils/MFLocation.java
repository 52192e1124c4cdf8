package com.ellalio.flashmobilecol.utils;

import java.util.ArrayList;

/**
 * What a zipcode resolves to: city, state and the colonies in it.
 */
public class MFLocation {
	
	private String city;
	private String state;
	private String zipcode;
	private ArrayList<String> colonies;
	
	public void setCity(String city) {
		this.city = city;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public void setColonies(ArrayList<String> colonies) {
		this.colonies = colonies;
	}
	
}
