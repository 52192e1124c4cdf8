package com.ellalio.flashmobilecol.models;

/**
 * A category an incident can be filed under.
 */
public class MFTicketCategory {
	
	private int id;
	private String name;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
