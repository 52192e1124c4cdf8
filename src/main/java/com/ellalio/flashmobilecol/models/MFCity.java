package com.ellalio.flashmobilecol.models;

/**
 * A city and the state it belongs to.
 */
public class MFCity {

	private String name;
	private String state;

	public MFCity(String city, String state) {
		this.name = city;
		this.state = state;
	}

	public String getName() {
		return name;
	}

}
