/*
 * Parses top-up responses: recurring top-up results, the current automatic top-up schedule, the
 * stored credit card, saved payment methods and the automatic top-up settings. Each method unwraps
 * a JSON object whose "result" string is parsed again, then copies fields into a model. Failures
 * are caught inside each method, so callers see null or a shorter list rather than an exception,
 * and only some paths log them.
 */
package com.ellalio.flashmobilecol.parsers;

import android.util.Log;

import com.ellalio.flashmobilecol.models.MFAutoTopupSettings;
import com.ellalio.flashmobilecol.models.MFCreditCard;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFResponseAutotop;
import com.ellalio.flashmobilecol.models.MFResponseRecurrent;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFRecargasParser {
	
	/**
	 * Reduces the body to a status: code 1 with a message from MFUserParser.fillErrorMessage when
	 * error or message is present, otherwise code 0. Returns null if the outer or inner JSON
	 * cannot be parsed, since the object is built only after both succeed.
	 */
	public static MFResponseRecurrent procesarAutotop(MFResponse response) {
		MFResponseRecurrent returnValue = null;
		
		try { 
			JSONObject jsonObject = new JSONObject(response.getResult().toString());
			String jsonResultValue = jsonObject.getString("result");
			JSONObject jsonResult = new JSONObject(jsonResultValue);
			
			returnValue = new MFResponseRecurrent();
			
			if (jsonResult.has("error") || jsonResult.has("message")) {
				returnValue.setErrorMessage(MFUserParser.fillErrorMessage(jsonResult));
				returnValue.setErrorCode(1);
			} else {
				returnValue.setErrorCode(0);
			}
		} catch(Exception e) {
			MFLog.e("E - process procesarAutotop: " + e.toString());
		}
		
		return returnValue;
	}
	
	/**
	 * Returns null for an error body or a parse failure. When enabled is false, only that flag is
	 * set.
	 */
	public static MFResponseAutotop processAutotop(MFResponse response) {
		MFResponseAutotop returnValue = null;
		
		try { 
			JSONObject jsonObject = new JSONObject(response.getResult().toString());
			String jsonResultValue = jsonObject.getString("result");
			JSONObject jsonResult = new JSONObject(jsonResultValue);
			
			if (jsonResult.has("error") || jsonResult.has("message")) {
				returnValue = null;
			} else {
				returnValue = new MFResponseAutotop();
				
				returnValue.setEnabled(jsonResult.getBoolean("enabled"));
				
				if (returnValue.isEnabled()) {
					// Schedule fields use lowercase keys, and all but topupamount live under
					// schedule. A missing key stops parsing here, and the returned object keeps
					// the fields set before it.
					returnValue.setDayOfMonth(jsonResult.getJSONObject("schedule").getInt("dayofmonth"));
					
					returnValue.setDayOfWeek(jsonResult.getJSONObject("schedule").getString("dayofweek"));
					returnValue.setFrequency(jsonResult.getJSONObject("schedule").getString("frequency"));
					
					returnValue.setInterval(jsonResult.getJSONObject("schedule").getInt("interval"));
					returnValue.setTopupAmount(jsonResult.getInt("topupamount"));
					returnValue.setScheduleEndDate(jsonResult.getJSONObject("schedule").getString("scheduleenddate"));
					returnValue.setScheduleStartDate(jsonResult.getJSONObject("schedule").getString("schedulestartdate"));
				}
			}
		} catch(Exception e) {
			MFLog.e("E - process processAutotop: " + e.toString());
		}
		
		return returnValue;
	}
    
    public static ArrayList<MFCreditCard> procesarCreditCards(MFResponse response) {
    	ArrayList<MFCreditCard> finalCreditCards = new ArrayList<MFCreditCard>();
    	
    	try { 
    		JSONObject jsonObject = new JSONObject(response.getResult().toString());
            String jsonResultValue = jsonObject.getString("result");
            JSONObject jsonResult = new JSONObject(jsonResultValue);
            // Card fields sit under result.creditcard, and the error check applies to that nested
            // object rather than to result. The list holds at most one element and is empty if
            // parsing fails.
            JSONObject jsonCreditCard = jsonResult.getJSONObject("creditcard");
            MFCreditCard creditCard  = null;
            
            if (!jsonCreditCard.has("error") && !jsonCreditCard.has("message")) {
                creditCard = new MFCreditCard();
                
                creditCard.setCardholdername(jsonCreditCard.getString("cardholdername"));
                creditCard.setCardnumber(jsonCreditCard.getString("cardnumber"));
                creditCard.setCardtype(jsonCreditCard.getString("cardtype"));
                creditCard.setCvn(jsonCreditCard.getInt("cvn"));
                creditCard.setExpirymonth(jsonCreditCard.getInt("expirymonth"));
                creditCard.setExpiryyear(jsonCreditCard.getInt("expiryyear"));
                creditCard.setTruncatedcardnumber(jsonCreditCard.getString("truncatedcardnumber"));
            }
            
            // An error response still adds a null entry to the list
            finalCreditCards.add(creditCard);
    	} catch(Exception e) {
			MFLog.e("E - process procesarCreditCards: " + e.toString());
		}
    	
    	return finalCreditCards;
    }
	
	/**
	 * Each element needs customerId, name, oppId and a paymentMethodDetails object, and the card
	 * issuer is stored as the name type. Exceptions are swallowed without logging, so a bad
	 * element keeps only the methods parsed before it.
	 */
	public static ArrayList<MFPaymentMethod> processPaymentsMethod(MFResponse response) {
		ArrayList<MFPaymentMethod> finalMethods = new ArrayList<MFPaymentMethod>();
		
		try { 
			JSONObject jsonObject = new JSONObject(response.getResult().toString());
			String jsonResultValue = jsonObject.getString("result");
			JSONArray jsonResult = new JSONArray(jsonResultValue);
			
			for(int i = 0; i < jsonResult.length(); i++) {
				JSONObject jsonMethod = jsonResult.getJSONObject(i);
				MFPaymentMethod method = new MFPaymentMethod();
				method.setCustomerId(jsonMethod.getInt("customerId"));
				method.setName(jsonMethod.getString("name"));
				method.setCvn(jsonMethod.getJSONObject("paymentMethodDetails").getInt("cvn"));
				method.setExpiryMonth(jsonMethod.getJSONObject("paymentMethodDetails").getInt("expiryMonth"));
				method.setExpiryYear(jsonMethod.getJSONObject("paymentMethodDetails").getInt("expiryYear"));
				method.setId(jsonMethod.getJSONObject("paymentMethodDetails").getString("id"));
				method.setNameType(jsonMethod.getJSONObject("paymentMethodDetails").getString("issuer"));
				method.setTruncatedNumber(jsonMethod.getJSONObject("paymentMethodDetails").getString("truncatedNumber"));
				method.setOppId(jsonMethod.getString("oppId"));
				finalMethods.add(method);
			}
		} catch(Exception e) { }
		
		return finalMethods;
	}
	
	/**
	 * Returns null only when the outer or inner JSON fails to parse; every later section is
	 * optional, and all values are kept as strings.
	 */
	public static MFAutoTopupSettings procesarAutotopSettings(MFResponse response) {
		MFAutoTopupSettings settings = null;
		
		try {
			JSONObject jsonObject = new JSONObject(response.getResult().toString());
            String jsonResultValue = jsonObject.getString("result");
            JSONObject jsonResult = new JSONObject(jsonResultValue);
            settings = new MFAutoTopupSettings();
            
            if(!jsonResult.isNull("lowBalance"))
            	settings.setLowBalance(jsonResult.getString("lowBalance"));
            
            // Inside scheduled, autoTopup and its schedule may be null, but oppId is read without
            // a check. If oppId is missing, the exception is caught and the settings come back
            // with amount and schedule already set and no oppId.
            if(!jsonResult.isNull("scheduled")) {
            	if(!jsonResult.getJSONObject("scheduled").isNull("autoTopup")) {
            		settings.setAmount(jsonResult.getJSONObject("scheduled").getJSONObject("autoTopup").getString("topupAmount"));
            		
            		if(!jsonResult.getJSONObject("scheduled").getJSONObject("autoTopup").isNull("schedule")) {
            			settings.setFrecuency(jsonResult.getJSONObject("scheduled").getJSONObject("autoTopup").getJSONObject("schedule").getString("frequency"));
                		settings.setInterval(jsonResult.getJSONObject("scheduled").getJSONObject("autoTopup").getJSONObject("schedule").getString("interval"));
                		settings.setDayOfMonth(jsonResult.getJSONObject("scheduled").getJSONObject("autoTopup").getJSONObject("schedule").getString("dayOfMonth"));
            		}
            	}
            	
            	settings.setScheduleOppId(jsonResult.getJSONObject("scheduled").getString("oppId"));
            }
		} catch(Exception e) {
			Log.e("asd", "error");
		}
		
		return settings;
	}
}
