package com.ellalio.flashmobilecol.models;

/**
 * A carrier a number can be ported from.
 */
public class MFOperator {
	
	private String code;
	private String name;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
