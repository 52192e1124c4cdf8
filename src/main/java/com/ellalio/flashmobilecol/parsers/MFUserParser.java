/*
 * Turns the server's user-account replies into values the app can use: yes/no flags,
 * MFUserResponse objects holding an error code (0 success, -1 failure) and a localized message,
 * error strings, or lists of cities, states and colonies. Most methods decode the reply twice,
 * because its "result" field holds JSON as a string. Most also treat an "error" or "message" key
 * as failure and turn it into text through fillErrorMessage. Exceptions are caught and logged
 * rather than thrown, and the method returns what it had built so far or a fallback.
 * processValidateOTP, processRefreshToken, processMe and processCustomerDocument also write tokens
 * or profile fields onto the user held by MiFlashApp, and processMe and processRefreshToken expect
 * that user to exist already.
 */
package com.ellalio.flashmobilecol.parsers;

import android.content.Context;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFConnectionResponse;
import com.ellalio.flashmobilecol.models.MFCity;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFState;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.utils.MFLocation;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFUserParser {
	
	/**
	 * Returns the "available" flag from the decoded reply, and false when the key is absent, the
	 * reply cannot be parsed or the value is not a boolean.
	 */
	public static boolean processCheckUsername(MFResponse resp){
		boolean validate_response = false;

		try {
			// The raw result is a JSON object whose "result" field holds another JSON document as
			// a string, so it is parsed twice; the methods below repeat this step.
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("available")){
				validate_response = content_object.getBoolean("available");
			}
		}catch(Exception e){MFLog.e("E - process processCheckUsername: " + e.toString());}

		return validate_response;
	}

	/**
	 * A "message" key marks failure (-1 with localized text) and any other object counts as
	 * success (0); on a parse exception the error code keeps MFUserResponse's default.
	 */
	public static MFUserResponse processForgotPassword(MFResponse resp, boolean forgot_response){
		MFUserResponse r = new MFUserResponse();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("message")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else{
				r.setError(0);
			}
		}catch(Exception e){MFLog.e("E - process processForgotPassword: " + e.toString());}

		return r;
	}

	/**
	 * Succeeds only when the reply holds the key named by forgot_response and it is true; for
	 * example, with key "valid", {"valid":false} gives -1 with an empty message.
	 */
	public static MFUserResponse processValidateMSISDN(MFResponse resp, String forgot_response){
		MFUserResponse r = new MFUserResponse();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			// Failure is preset, so any reply shape not explicitly accepted below, and any
			// exception after this line, returns -1.
			r.setError(-1);

			if(content_object.has("error")){
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has("message")){
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has(forgot_response)){
				
				if(content_object.getBoolean(forgot_response)){
					r.setError(0);
				}
			}
		}catch(Exception e){MFLog.e("E - process processValidateMSISDN: " + e.toString());}

		return r;
	}

	/**
	 * Accepts only a state exactly equal to "ACTIVE"; "active" or "SUSPENDED" both give -1 with no
	 * message.
	 */
	public static MFUserResponse processValidateMSISDN(MFResponse resp){
		MFUserResponse r = new MFUserResponse();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			r.setError(-1);

			if(content_object.has("message")){
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has("state")){
				
				if(content_object.getString("state").equals("ACTIVE")){
					r.setError(0);
				}
			}
		}catch(Exception e){MFLog.e("E - process processValidateMSISDN: " + e.toString());}

		return r;
	}

    /**
     * Succeeds only when canRegister equals "OK"; any other canRegister value is returned word for
     * word as the message, without going through fillErrorMessage.
     */
    public static MFUserResponse processValidateMSISDN(MFResponse resp, boolean porting){
		MFUserResponse r = new MFUserResponse();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			r.setError(-1);

			if(content_object.has("message")) {
                r.setMessage(fillErrorMessage(content_object));
                r.setUser(null);
			} else if(content_object.has("canRegister")) {

				if(content_object.getString("canRegister").equals("OK")){
					r.setError(0);
				} else {
					r.setMessage(content_object.getString("canRegister"));
                    r.setUser(null);
				}
			}
		}catch(Exception e){MFLog.e("E - process processValidateMSISDN: " + e.toString());}

		return r;
	}

	/**
	 * Unlike the overload above, the presence of canRegister alone means success, whatever its
	 * value.
	 */
	public static MFUserResponse processValidateForRecarga(MFResponse resp, boolean porting){
		MFUserResponse r = new MFUserResponse();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			r.setError(-1);

			if(content_object.has("message")) {
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			} else if(content_object.has("canRegister")) {
				r.setError(0);
			}
		}catch(Exception e){MFLog.e("E - process processValidateForRecarga: " + e.toString());}

		return r;
	}

	/**
	 * Returns error text for "error" or "message" replies, otherwise stores the tokens on the
	 * app's user and returns ""; a parse exception also yields "".
	 */
	public static String processValidateOTP(MFResponse resp){
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("error")){
				return fillErrorMessage(content_object);
			}else if(content_object.has("message")){
                return fillErrorMessage(content_object);
			}

			// Reuses the current user so its other fields are kept, and creates a new MFUser only
			// when none exists.
			MFUser user = MiFlashApp.getInstance().getUser_2();
			if(user == null){
				user = new MFUser();
			}

			// access_token and token_type are required, since getString throws when they are
			// missing, while refresh_token is optional and the earlier one is kept if it is
			// absent.
			user.setAccessToken(content_object.getString("access_token"));
			if (content_object.has("refresh_token")) {
				user.setRefreshToken(content_object.getString("refresh_token"));
			}
			user.setTokenType(content_object.getString("token_type"));

			MiFlashApp.getInstance().setUser(user);

		}catch(Exception e){MFLog.e("E - process processValidateOTP: " + e.toString());}

		return "";
	}

	/**
	 * A null result counts as success, so the reply is decoded only when a result exists.
	 */
	public static MFUserResponse processOTP(MFResponse resp){
		MFUserResponse r = new MFUserResponse();


		try {
			if (resp.getResult() == null) {
				r.setError(0);
			} else {

				String result = new JSONObject(resp.getResult().toString()).getString("result");
				JSONObject content_object = new JSONObject(result);
				if (content_object.has("error")) {
					r.setError(-1);
					r.setMessage(fillErrorMessage(content_object));
					r.setUser(null);
				} else if (content_object.has("message")) {
					r.setError(-1);
					r.setMessage(fillErrorMessage(content_object));
					r.setUser(null);
				} else {
					r.setError(0);
				}
			}
		}catch(Exception e){MFLog.e("E - process processValidateMSISDN: " + e.toString());}

		return r;
	}
	
	/**
	 * Copies profile fields onto the app's current user (getUser_2) and returns it; each field is
	 * written only when its key exists, so absent keys keep earlier values, and a missing current
	 * user ends in the catch.
	 */
	public static MFUserResponse processMe(MFResponse resp){
		MFUserResponse r = new MFUserResponse();
		
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("error")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has("message")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else{
				r.setError(0);
				MFUser user = MiFlashApp.getInstance().getUser_2();
				user.setPass(MiFlashApp.getInstance().getUser_2().getPass());
				
				if(content_object.has("type")){
					user.setType(content_object.getString("type"));
				}

				if(content_object.has("email")){
					user.setEmail(content_object.getString("email"));
				}
				if(content_object.has("givenName")){
					user.setName(content_object.getString("givenName"));
				}
				if(content_object.has("familyName")){
					user.setSurname(content_object.getString("familyName"));
				}
				if(content_object.has("msisdn")){
					user.setMSISDN(content_object.getString("msisdn"));
				}
				if(content_object.has("customerId")){
					user.setCustomerId(content_object.getString("customerId"));
				}
				
				// Only the outer key's presence is checked; if it holds a non-object,
				// getJSONObject throws and the whole parse fails.
				if(content_object.has("contacts")){
					if(content_object.getJSONObject("contacts").has("phone")){
						user.setTelefono(content_object.getJSONObject("contacts").getString("phone"));						
					}
					if(content_object.getJSONObject("contacts").has("portalAccount")) {
						user.setPortalAccount(content_object.getJSONObject("contacts").getString("portalAccount"));
					}
				}
				
				if(content_object.has("document")){
					if(content_object.getJSONObject("document").has("id")){
						user.setDocumentId(content_object.getJSONObject("document").getString("id"));
					}
					if(content_object.getJSONObject("document").has("type")){
						user.setDocumentType(content_object.getJSONObject("document").getString("type"));
					}
				}
				
				if(content_object.has("address")){
					if(content_object.getJSONObject("address").has("line1")){
						user.setAddress1(content_object.getJSONObject("address").getString("line1"));
					}
					if(content_object.getJSONObject("address").has("line2")){
						user.setAddress2(content_object.getJSONObject("address").getString("line2"));
					}
					if(content_object.getJSONObject("address").has("city")){
						user.setCity(content_object.getJSONObject("address").getString("city"));
					}
					if(content_object.getJSONObject("address").has("district")){
						user.setDistrict(content_object.getJSONObject("address").getString("district"));
					}
					if(content_object.getJSONObject("address").has("state")){
						user.setState(content_object.getJSONObject("address").getString("state"));
					}
					if(content_object.getJSONObject("address").has("country")){
						user.setCountry(content_object.getJSONObject("address").getString("country"));
					}
					if(content_object.getJSONObject("address").has("postcode")){
						user.setPostalCode(content_object.getJSONObject("address").getString("postcode"));
					}
				}

				r.setUser(user);
			}
			

			
		}catch(Exception e){
			// Any failure, including one after the error code was set to 0, is reported as -1 with
			// no user.
			MFLog.e("E - process processMe: " + e.toString());
			r.setError(-1);
			r.setUser(null);
		}
		
		return r;
	}
	
	/**
	 * Reads the connection content directly, without the "result" unwrapping; error or message
	 * replies leave the user unchanged, otherwise all three tokens are required and replace those
	 * on the current user.
	 */
	public static void processRefreshToken(MFConnectionResponse resp){
		
		try {
			JSONObject content_object = new JSONObject(resp.getContent().toString());
			if(content_object.has("error")){
				
			}else if(content_object.has("message")){
					
			}else{
				MFUser user = MiFlashApp.getInstance().getUser_2();
				user.setAccessToken(content_object.getString("access_token"));
				user.setRefreshToken(content_object.getString("refresh_token"));
				user.setTokenType(content_object.getString("token_type"));
				MiFlashApp.getInstance().setUser(user);
			}
			
			
		}catch(Exception e){MFLog.e("E - process processRefreshToken: " + e.toString());}

	}
	
	/**
	 * Builds a fresh MFUser holding the tokens plus the given credentials and returns it without
	 * storing it on the app; on an exception the message is the literal "Error".
	 */
	public static MFUserResponse processLogin(MFResponse resp, boolean error, String username, String password){
		MFUserResponse r = new MFUserResponse();
		
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("error")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has("message")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else{
				r.setError(0);
				MFUser user = new MFUser();
				user.setAccessToken(content_object.getString("access_token"));
				user.setRefreshToken(content_object.getString("refresh_token"));
				user.setTokenType(content_object.getString("token_type"));

				user.setPass(password);
				user.setUsername(username);
				r.setUser(user);
			}
			
		}catch(Exception e){
			r.setError(-1);
			r.setUser(null);
			r.setMessage("Error");
			MFLog.e("E - process processLogin: " + e.toString());
		}

		return r;
	}
	
	/**
	 * The result is a JSON array of {city, state}; a malformed item stops the loop, and the cities
	 * parsed before it are returned.
	 */
	public static ArrayList<MFCity> procesarCitiesByState(MFResponse resp){
		ArrayList<MFCity> cities = new ArrayList<MFCity>();
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONArray cities_array = new JSONArray(result);
			for(int i = 0; i < cities_array.length(); i++){
				JSONObject item = cities_array.getJSONObject(i);
				cities.add(new MFCity(item.getString("city"), item.getString("state")));
			}
		}catch(Exception e){MFLog.e("E - process procesarCitiesByState: " + e.toString());}

		return cities;
	}
	
	/**
	 * Same pattern as for cities, with each state needing an integer "id"; a bad item returns the
	 * partial list.
	 */
	public static ArrayList<MFState> procesarStates(MFResponse resp){
		ArrayList<MFState> states = new ArrayList<MFState>();
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONArray states_array = new JSONArray(result);
			for(int i = 0; i < states_array.length(); i++){
				JSONObject item = states_array.getJSONObject(i);
				states.add(new MFState(item.getInt("id"), item.getString("state")));
			}
		}catch(Exception e){MFLog.e("E - process procesarStates: " + e.toString());}

		return states;
	}
	
	/**
	 * Returns null for error or message replies and on parse failure, so callers must check for
	 * null; the Context is only read when just_valance_on is true.
	 */
	public static MFLocation processCitiesColonies(MFResponse resp, String zipcode, Context c, boolean just_valance_on){
		MFLocation location = null;
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject location_object = new JSONObject(result);
			if(location_object.has("error")){
				
			}else if(location_object.has("message")){
					
			}else{
				location = new MFLocation();
				location.setCity(location_object.getString("city"));
				location.setState(location_object.getString("state"));
				location.setZipcode(zipcode);
				
				ArrayList<String> colonies = new ArrayList<String>();
				JSONArray cities_array = location_object.getJSONArray("colonies");
				for(int i = 0; i < cities_array.length(); i++){
					colonies.add(cities_array.getString(i));
				}
				
				// For example, colonies ["A","B"] become [seleccione, "A", "B", others], with both
				// extra labels taken from string resources.
				if(just_valance_on){
					colonies.add(c.getString(R.string.others));
					colonies.add(0, c.getString(R.string.seleccione));
				}
				
				location.setColonies(colonies);
				
			}
		}catch(Exception e){MFLog.e("E - process processCitiesColonies: " + e.toString());}

		return location;
	}
	
	/**
	 * Reports only success or failure; no user is returned on success.
	 */
	public static MFUserResponse procesarRealRegister(MFResponse resp){
		MFUserResponse r = new MFUserResponse();
		
		
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("error")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else if(content_object.has("message")){
				r.setError(-1);
				r.setMessage(fillErrorMessage(content_object));
				r.setUser(null);
			}else{
				r.setError(0);
				new MFUser();
			}
			
		}catch(Exception e){MFLog.e("E - process procesarRealRegister: " + e.toString());}
		
		return r;
	}
	
	/**
	 * Prefers error_localized_description over message, passing either through
	 * MFUtils.processErrorMessage with the application context; returns "" when neither key exists
	 * or reading fails.
	 */
	public static String fillErrorMessage(JSONObject content_object){
		try{
			if(content_object.has("error_localized_description")){
				return MFUtils.processErrorMessage(MiFlashApp.getInstance().getApplicationContext(), content_object.getString("error_localized_description"));
			}
			
			if(content_object.has("message")){
				return MFUtils.processErrorMessage(MiFlashApp.getInstance().getApplicationContext(), content_object.getString("message"));
			}
		
		}catch(Exception e){MFLog.e("fillErrorMessage >" + e.toString());}
		
		return "";
	}
	
	/**
	 * On success it parses the same response again with processMe and stores that user on the app;
	 * if processMe fails, the null user it returns is what gets stored.
	 */
	public static String processCustomerDocument(MFResponse resp){
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("error")){
				return fillErrorMessage(content_object);
			}else if(content_object.has("message")){
				return fillErrorMessage(content_object);
			}else{
				MFUserResponse res_login = processMe(resp);
				MiFlashApp.getInstance().setUser(res_login.getUser());

			}
		}catch(Exception e){MFLog.e("E - process processCustomerDocument: " + e.toString());}
		
		return "";
	}
	
	/**
	 * Returns localized text only when a "message" key exists; any other reply, or a parse
	 * failure, gives "".
	 */
	public static String processActivateSIM(MFResponse resp){
		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
			JSONObject content_object = new JSONObject(result);
			if(content_object.has("message")){
				return fillErrorMessage(content_object);
			}
		}catch(Exception e){MFLog.e("E - process processActivateSIM: " + e.toString());}

		return "";
	}

    /**
     * Applies the same rule as processActivateSIM: text only for a "message" reply, "" otherwise.
     */
    public static String processCards(MFResponse resp){
        try {
            String result = new JSONObject(resp.getResult().toString()).getString("result");
            JSONObject content_object = new JSONObject(result);
            if(content_object.has("message")){
                return fillErrorMessage(content_object);
            }
        }catch(Exception e){MFLog.e("E - process processActivateSIM: " + e.toString());}

        return "";
    }


	public static void processPorting(MFResponse resp){
    }

}
