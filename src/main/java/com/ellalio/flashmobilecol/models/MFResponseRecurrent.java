package com.ellalio.flashmobilecol.models;

/**
 * Answer to a recurring top-up request; errorCode 0 means success.
 */
public class MFResponseRecurrent {
	
	private int errorCode;
	private String errorMessage;
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
}
