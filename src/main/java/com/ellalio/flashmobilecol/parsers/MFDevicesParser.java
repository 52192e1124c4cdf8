/*
 * Static helpers that read a device-related reply whose top-level JSON holds a "result" field,
 * which is itself a JSON object encoded as a string; each method parses both layers and pulls one
 * string out of the inner object. Every method returns an empty string when the wanted key is
 * absent or any parse step throws, and the exception is only logged, so callers cannot tell a
 * parse failure from a reply with nothing to report.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;

import org.json.JSONObject;

public class MFDevicesParser {

	/**
	 * Returns the inner "status" value, or "" when that key is missing.
	 */
	public static String processStatus(MFResponse response){
		String message= "";
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("status")) {
				message = jsonObject.getString("status");
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processStatus: " + e.toString());
		}

		return message;
	}
	
public static String processError(MFResponse response){
		
		String message= "";
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			// Either an "error" or a "message" key marks a failure reply; the text comes from
			// MFOperationsParser.fillErrorMessage, which prefers "error_localized_description"
			// over "message".
			if (jsonObject.has("error") || jsonObject.has("message")) {
				message = MFOperationsParser.fillErrorMessage(jsonObject);
			}	
		}
		catch (Exception e) {
			MFLog.e("E - process processError: " + e.toString());
		}

		return message;
	}
	
	/**
	 * Parses exactly like processError, so "" here means the lock reply carried neither error key.
	 */
	public static String processLock(MFResponse response){
		String message= "";
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("error") || jsonObject.has("message")) {
				message = MFOperationsParser.fillErrorMessage(jsonObject);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processLock: " + e.toString());
		}
		
		return message;
	}
}
