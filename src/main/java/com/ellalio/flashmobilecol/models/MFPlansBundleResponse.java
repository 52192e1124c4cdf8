package com.ellalio.flashmobilecol.models;

/**
 * Answer to a bundle or tariff activation. An empty error means success; until the parser
 * sets it, the error is not empty, so an unread answer counts as a failure.
 */
public class MFPlansBundleResponse {
	
	private String error = "UnknownError";
	private String errorDescription;
	private String errorLocalizedDescription = "Error";
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	public String getErrorLocalizedDescription() {
		return errorLocalizedDescription;
	}
	public void setErrorLocalizedDescription(String errorLocalizedDescription) {
		this.errorLocalizedDescription = errorLocalizedDescription;
	}
	
}
