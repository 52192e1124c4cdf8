package com.ellalio.flashmobilecol.conns;

/**
 * Status code and body text of one request. The code stays -1 when no status was read.
 */
public class MFConnectionResponse {
	
	private int code = -1;
	private String content;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
