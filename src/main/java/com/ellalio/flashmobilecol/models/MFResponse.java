package com.ellalio.flashmobilecol.models;

import com.google.gson.JsonObject;

/**
 * What MFTask hands to its delegate: the request's label, the HTTP status, an error code (0 for
 * 200, 201, 202 and 204), the server's error text when there is one, and the result
 * {"code": status, "result": body text}, which is null for a success without a body.
 */
public class MFResponse {

	private String operation;
	private int code;
	private int errorCode;
	private String errorMessage;
	private JsonObject result;

	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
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
	public JsonObject getResult() {
		return result;
	}
	public void setResult(JsonObject result) {
		this.result = result;
	}

}
