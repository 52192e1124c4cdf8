package com.ellalio.flashmobilecol.models;

/**
 * A date offered by the server, both as milliseconds and as the text it was read from.
 */
public class MFDate {

	private long lfecha;
	private String fecha;

	public MFDate(long lfecha, String fecha) {
		this.lfecha = lfecha;
		this.fecha = fecha;
	}

	public long getLfecha() {
		return lfecha;
	}
	public String getFecha() {
		return fecha;
	}

}
