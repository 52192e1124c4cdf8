package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFUser;

/**
 * Outcome of a user parser: error 0 means success, otherwise message says why.
 */
public class MFUserResponse {
	
	private int error = 0;
	private String message;
	private MFUser user;
	
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public MFUser getUser() {
		return user;
	}
	public void setUser(MFUser user) {
		this.user = user;
	}
	
}
