/*
 * Parses replies for account operations (subscription, SIM lock, plan cancel, dates, switching,
 * balance transfer, number porting and operators), each first reading the top-level JSON and then
 * the string-encoded "result" field as an object or array depending on the call. An "error" or
 * "message" key is the common failure shape, turned into display text either by fillErrorMessage
 * here or by MFUserParser.fillErrorMessage. processSuscriptions returns nothing and instead stores
 * its result in the MFSuscriptionManager singleton. Failures are logged and mapped to "", "Error",
 * null or a partial list depending on the method, so each caller must follow that method's own
 * convention.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.managers.MFSuscriptionManager;
import com.ellalio.flashmobilecol.models.MFAccount;
import com.ellalio.flashmobilecol.models.MFDate;
import com.ellalio.flashmobilecol.models.MFOperator;
import com.ellalio.flashmobilecol.models.MFPorting;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFStatusPortabilidad;
import com.ellalio.flashmobilecol.models.MFSuscription;
import com.ellalio.flashmobilecol.models.MFTransferRules;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MFOperationsParser {
	
	/**
	 * Only the first element of the "result" array is read; an empty array throws, and then
	 * nothing is stored in the manager. A first element carrying error keys is likewise skipped
	 * without storing anything.
	 */
	public static void processSuscriptions(MFResponse response){
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArraySuscription = new JSONArray(result);
			JSONObject jsonObjectSuscription = jsonArraySuscription.getJSONObject(0);
			if (!jsonObjectSuscription.has("error") && !jsonObjectSuscription.has("message")) {
				MFSuscription suscription= new MFSuscription();
				
				// Each scalar field is copied only when present, so absent keys leave whatever
				// values MFSuscription starts with.
				if (jsonObjectSuscription.has("id")) {
					suscription.setId(jsonObjectSuscription.getInt("id"));
				}
				
				if (jsonObjectSuscription.has("paymentType")) {
					suscription.setPaymentType(jsonObjectSuscription.getString("paymentType"));
				}
				
				if (jsonObjectSuscription.has("activationDate")) {
					suscription.setActivationDate(jsonObjectSuscription.getString("activationDate"));
				}
				
				if (jsonObjectSuscription.has("state")) {
					suscription.setState(jsonObjectSuscription.getString("state"));
				}
				
				if (jsonObjectSuscription.has("msisdn")) {
					suscription.setMsidsn(jsonObjectSuscription.getString("msisdn"));
				}
				
				if (jsonObjectSuscription.has("imsi")) {
					suscription.setImsi(jsonObjectSuscription.getString("imsi"));
				}
				
				if (jsonObjectSuscription.has("iccid")) {
					suscription.setIccid(jsonObjectSuscription.getString("iccid"));
				}
				
				// "tariff" is a nested object whose id and name are each optional.
				if (jsonObjectSuscription.has("tariff")) {
					if (jsonObjectSuscription.getJSONObject("tariff").has("tariffId")) {
						suscription.setTariffId(jsonObjectSuscription.getJSONObject("tariff").getInt("tariffId"));
					}
					if (jsonObjectSuscription.getJSONObject("tariff").has("tariffName")) {
						suscription.setTariffName(jsonObjectSuscription.getJSONObject("tariff").getString("tariffName"));
					}
				}
				
				// "accounts" is required: without it getJSONArray throws and the subscription is
				// dropped even though its fields were already filled.
				JSONArray jsonArrayAccounts = jsonObjectSuscription.getJSONArray("accounts");
				ArrayList<MFAccount> accounts = new ArrayList<MFAccount>();
				for (int i= 0; i< jsonArrayAccounts.length(); i++){
					JSONObject jsonObjectAccount = jsonArrayAccounts.getJSONObject(i);
					MFAccount account= new MFAccount();		
					
					// isNull skips both a missing key and an explicit JSON null, so a null balance
					// leaves the account's starting value.
					if (!jsonObjectAccount.isNull("initialBalance")) {
						account.setInitialBalance(jsonObjectAccount.getDouble("initialBalance"));
					}
					
					if (!jsonObjectAccount.isNull("balance")) {
						account.setBalance(jsonObjectAccount.getDouble("balance"));
					}
					
					if (jsonObjectAccount.has("unlimited")) {
						account.setUnlimited(jsonObjectAccount.getBoolean("unlimited"));
					}
					
					if (jsonObjectAccount.has("always")) {
						account.setAlways(jsonObjectAccount.getBoolean("always"));
					}
					
					if (jsonObjectAccount.has("activeFrom")) {
						account.setActiveFrom(jsonObjectAccount.getString("activeFrom"));
					}
					
					if (jsonObjectAccount.has("category")) {
						account.setCategory(jsonObjectAccount.getString("category"));
					}
					
					if (jsonObjectAccount.has("currencyId")) {
						account.setCurrencyId(jsonObjectAccount.getInt("currencyId"));
					}
					
					if (jsonObjectAccount.has("expiryDate")) {
						account.setExpiryDate(jsonObjectAccount.getString("expiryDate"));
					}
					
					if (jsonObjectAccount.has("name")) {
						account.setName(jsonObjectAccount.getString("name"));
					}
					
					// "unit" is a nested object; each of its five subfields is copied only when
					// present.
					if (jsonObjectAccount.has("unit")) {
						if (jsonObjectAccount.getJSONObject("unit").has("id")) {
							account.setUnitId(jsonObjectAccount.getJSONObject("unit").getInt("id"));
						}
						if (jsonObjectAccount.getJSONObject("unit").has("currencyId")) {
							account.setUnitCurrencyId(jsonObjectAccount.getJSONObject("unit").getInt("currencyId"));
						}
						if (jsonObjectAccount.getJSONObject("unit").has("mantissa")) {
							account.setUnitMantissa(jsonObjectAccount.getJSONObject("unit").getInt("mantissa"));
						}
						if (jsonObjectAccount.getJSONObject("unit").has("name")) {
							account.setUnitName(jsonObjectAccount.getJSONObject("unit").getString("name"));
						}
						if (jsonObjectAccount.getJSONObject("unit").has("relation")) {
							account.setUnitRelation(jsonObjectAccount.getJSONObject("unit").getInt("relation"));
						}
					}
					
					accounts.add(account);
				}
				suscription.setAccounts(accounts);
				// The subscription reaches the singleton only after every account has parsed; an
				// exception in any account leaves the previously stored subscription in place.
				MFSuscriptionManager.getInstance().setSuscription(suscription);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processSuscriptions: " + e.toString());
		}

	}
	
	/**
	 * An "operationId" key marks success and yields ""; error keys yield their message; any other
	 * reply, or a parse failure, yields "Error".
	 */
	public static String processLockSim(MFResponse response){
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObjectSuscription = new JSONObject(result);
			if (jsonObjectSuscription.has("operationId")) {
				return "";
			}
			else {
				if (jsonObjectSuscription.has("error") || jsonObjectSuscription.has("message")) {
					return MFUserParser.fillErrorMessage(jsonObjectSuscription);
				}
				else return "Error";	
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processLockSim: " + e.toString());
			return "Error";			
		}
	}
	
public static String processCancelPlan(MFResponse response){
		
		String message= "";
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObjectCancel = new JSONObject(result);
			// Returns "" when the cancel reply has neither error key, the error text when it has
			// one, and "Error" when the reply cannot be parsed.
			if (!jsonObjectCancel.has("error") && !jsonObjectCancel.has("message")) {
				message= "";
			}
			else {
				message= MFUserParser.fillErrorMessage(jsonObjectCancel);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processCancelPlan: " + e.toString());
			message= "Error";
		}

		
		return message;
	}
	
	public static ArrayList<MFDate> processDates(MFResponse response){
		
		ArrayList<MFDate> dates = new ArrayList<MFDate>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			// Each element is a timestamp string. It is kept both as text and as the value
			// MFUtils.processDate returns for the ISO pattern with milliseconds and a literal Z.
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				MFDate item= new MFDate(MFUtils.processDate(jsonArray.get(i).toString(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), 
						jsonArray.get(i).toString());
				
				dates.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processDates: " + e.toString());
		}

		
		return dates;
	}
	
	public static String processSwitch(MFResponse response){
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObjectSwitch= new JSONObject(result);
			// On success the "state" value is returned, so callers get either a state or an error
			// text in the same String, with "Error" marking a parse failure.
			if (!jsonObjectSwitch.has("error") && !jsonObjectSwitch.has("message")) {
				return jsonObjectSwitch.getString("state");
			}
			else {
	
				return MFUserParser.fillErrorMessage(jsonObjectSwitch);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processSwitch: " + e.toString());
			return "Error";
		}

	}
	
	public static MFTransferRules processTransferRules(MFResponse response){
		
		MFTransferRules rules= null;
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			// An error reply returns null; otherwise all nine keys are read, with "charge" and the
			// ids as ints and the transfer limits and minimum balance as longs.
			if (!jsonObject.has("error") && !jsonObject.has("message")) {
				rules= new MFTransferRules();
				
				rules.setCharge(jsonObject.getInt("charge"));
				rules.setChargeCurrency(jsonObject.getString("chargeCurrency"));
				rules.setCurrency(jsonObject.getString("currency"));
				rules.setMaxTransfer(jsonObject.getLong("maxTransferAmount"));
				rules.setMinTransfer(jsonObject.getLong("minTransferAmount"));
				rules.setProviderName(jsonObject.getString("providerName"));
				rules.setMinBalance(jsonObject.getLong("minBalance"));
				rules.setTariffId(jsonObject.getInt("tariffId"));
				rules.setProviderId(jsonObject.getInt("providerId"));
				
				return rules;
			}
			else {
	
				return null;
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processTransferRules: " + e.toString());
		}

		
		return rules;
	}
	
	public static String processTransfer(MFResponse response){
		String error= "";
		
		// A reply without a result is treated as success, and no parsing is attempted.
		if (response.getResult() == null){
			return "OK";
		}
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
			
			// JSONTokener peeks at the result to tell the object shape, which carries errors, from
			// the array shape, which carries a status code.
			Object json = new JSONTokener(result).nextValue();
	        if (json instanceof JSONObject){
	            //you have an object
	        	JSONObject jsonObject = new JSONObject(result);
				// For an object, only a "message" key produces error text; otherwise "" is
				// returned.
				if (jsonObject.has("message")) {
					error= MFUserParser.fillErrorMessage(jsonObject);
				}
	        }
	        else if (json instanceof JSONArray){
	            //you have an array
	        	JSONArray jsonArray= new JSONArray(result);
	        	JSONObject jsonObject= jsonArray.getJSONObject(0);
	        	// For an array, "OK" is returned only when the first element's "code" is exactly
	        	// "OK"; any other code, an empty array or a parse failure leaves "".
	        	if (jsonObject.has("code")) {
	        		if (jsonObject.getString("code").equals("OK")) {
	        			error= "OK";
	        		}
				}
	        }
		}
		catch (Exception e) {
			MFLog.e("E - process processTransferRules: " + e.toString());
		}
		
		return error;
	}
	
	public static MFStatusPortabilidad processStatusPortabilidad(MFResponse response){
		
		MFStatusPortabilidad portabilidad= null;
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			// A successful reply maps six required keys onto a new MFStatusPortabilidad.
			if (!jsonObject.has("error") && !jsonObject.has("message")) {
				portabilidad= new MFStatusPortabilidad();				
				portabilidad.setPortarValue(jsonObject.getString("numeroportado"));
				portabilidad.setFlashValue(jsonObject.getString("numerotemporal"));
				portabilidad.setSolicitudValue(jsonObject.getString("fecharequest"));
				portabilidad.setPortabilidadValue(jsonObject.getString("fechafvcsolicitada"));
				portabilidad.setProcesoValue(jsonObject.getString("status"));
				portabilidad.setDescValue(jsonObject.getString("descripcion"));
			}
			else {
				portabilidad.setMessage(fillErrorMessage(jsonObject));
				
				portabilidad= null;
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processStatusPortabilidad: " + e.toString());
		}

		
		return portabilidad;
	}
	
public static MFPorting processStatusPortIn(MFResponse response){
		
		MFPorting porting= null;
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONObject jsonObject = new JSONObject(result);
			// Among the porting fields only "errorMsg" is optional, and an error reply returns
			// null.
			if (!jsonObject.has("error") && !jsonObject.has("message")) {
				porting= new MFPorting();				
				porting.setDonorCode(jsonObject.getString("donorCode"));
				porting.setDonorName(jsonObject.getString("donorName"));
				if (jsonObject.has("errorMsg")) {
					porting.setErrorMsg(jsonObject.getString("errorMsg"));
				}
				porting.setHealth(jsonObject.getString("health"));
				porting.setMsisdn(jsonObject.getString("msisdn"));
				porting.setMsisdnNew(jsonObject.getString("newMsisdn"));
				porting.setNipCounter(jsonObject.getInt("nipCounter"));
				porting.setPortinRequestId(jsonObject.getInt("portingRequestID"));
				porting.setProviderId(jsonObject.getInt("providerId"));
				porting.setRecipientCode(jsonObject.getString("recipientCode"));
				porting.setRecipientName(jsonObject.getString("recipientName"));
				porting.setState(jsonObject.getString("state"));
				porting.setType(jsonObject.getString("type"));
				
				return porting;
			}
			else {
	
				return null;
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processStatusPortIn: " + e.toString());
		}

		
		return porting;
	}
	
	public static ArrayList<MFOperator> processOperators(MFResponse response){
		int i = 0;
		ArrayList<MFOperator> operators = new ArrayList<MFOperator>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
			
			// Each element needs "operatorCode" and "operatorName"; an element lacking either ends
			// the list with the operators parsed before it.
			JSONArray jsonArray= new JSONArray(result);
			for(i=0; i< jsonArray.length(); i++) {	
				MFOperator operator= new MFOperator();
				
				operator.setCode(jsonArray.getJSONObject(i).getString("operatorCode"));
				operator.setName(jsonArray.getJSONObject(i).getString("operatorName"));
				
				operators.add(operator);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processOperators: " + e.toString());
		}
	    
		return operators;
	}
	
	/**
	 * Prefers "error_localized_description" over "message", so when both are present the localized
	 * text is returned. Returns "" when neither key exists or reading fails.
	 */
	public static String fillErrorMessage(JSONObject jsonObject){
		try {
			if (jsonObject.has("error_localized_description")){
				return jsonObject.getString("error_localized_description");
			}
			else if (jsonObject.has("message")){
				return jsonObject.getString("message");
			}
			else {
				return "";
			}
		}
		catch(Exception e){
			MFLog.e("fillErrorMessage >" + e.toString());
			return "";
		}
	}
	
	public static String processPortinNIP(MFResponse response){
		String message= "";
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
			
			JSONObject jsonObject= new JSONObject(result);
			// "" means the NIP reply had no error key or could not be parsed; otherwise the error
			// text is returned.
			if (jsonObject.has("error") || jsonObject.has("message")) {
				message = fillErrorMessage(jsonObject);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processPortinNIP: " + e.toString());
		}	    
		return message;
	}
}
