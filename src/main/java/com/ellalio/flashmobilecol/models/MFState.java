package com.ellalio.flashmobilecol.models;

/**
 * A state (department) of the country, as the states list gives it.
 */
public class MFState {

	private int id;
	private String name;

	public MFState(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}
