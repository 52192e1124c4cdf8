/*
 * Turns service responses about plans, bundles and bundle activation into model objects. Each
 * response is read as a JSON object whose "result" field holds a string that is parsed a second
 * time, as an object or as an array. processPlan and the bundle loop both hand every includedQuota
 * element to processQuota, which keeps only the quotas it can build. Each method catches and logs
 * its own exceptions through MFLog, so callers get null, a shorter list or a partly filled object
 * instead of an exception.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFBundle;
import com.ellalio.flashmobilecol.models.MFPlan;
import com.ellalio.flashmobilecol.models.MFPlansBundleResponse;
import com.ellalio.flashmobilecol.models.MFQuota;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFPlanesPaquetesParser {
	/**
	 * Returns null when name, currencyId or unlimited is missing or has the wrong type; a bad or
	 * missing amount alone is ignored and the quota is kept without one.
	 */
	public static MFQuota processQuota(JSONObject quota) {
		MFQuota finalQuota = null;
		
		try {
			finalQuota = new MFQuota();
			
			// Amount arrives as a string, and the inner catch means a value like "abc" leaves
			// amount unset rather than dropping the whole quota.
			try {
				double amountValue = Double.parseDouble(quota.getString("amount"));
				
				finalQuota.setAmount(MFUtils.formatAmount(amountValue));				
			} catch(Exception e) { }
			
			String name = quota.getString("name");
			
			// The check is only a guard: replace changes every occurrence, so "Redes sociales 2GB"
			// becomes "Redes sociales (Facebook, WhatsApp, Twitter) 2GB".
			if(name.indexOf("Redes sociales") != -1)
				name = name.replace("Redes sociales", "Redes sociales (Facebook, WhatsApp, Twitter)");
			
			finalQuota.setName(name);
			finalQuota.setCurrencyId(quota.getString("currencyId"));
			finalQuota.setUnlimited(quota.getBoolean("unlimited"));
			
			if(quota.has("always")) {
				finalQuota.setAlways(quota.getBoolean("always"));
			}
		} catch(Exception e) {
			finalQuota = null;
			MFLog.e("E - process processQuota: " + e.toString());
		}
		
		return finalQuota;
	}
	
	public static MFPlan processPlan(JSONObject jsonPlan) {
		MFPlan finalPlan = null;
		
		try {
			// A body with either an error or a message key counts as a failure and yields null. An
			// exception after the plan is created is logged but does not reset it, so a plan
			// missing "name" comes back with only category and id set.
			if(!jsonPlan.has("error") && !jsonPlan.has("message")) {
				finalPlan = new MFPlan();
				finalPlan.setCategory(jsonPlan.getString("category"));
				finalPlan.setId(jsonPlan.getInt("id"));
				finalPlan.setName(jsonPlan.getString("name"));
				
				if(!jsonPlan.isNull("includedQuota")) {
					JSONArray arrayQuotas = jsonPlan.getJSONArray("includedQuota");
					ArrayList<MFQuota> quotas = new ArrayList<MFQuota>();
					
					for(int j = 0; j < arrayQuotas.length(); j++) {
						JSONObject quotaJson = arrayQuotas.getJSONObject(j);
						MFQuota quota = MFPlanesPaquetesParser.processQuota(quotaJson);
						
						if(quota != null)
							quotas.add(quota);
						
						// setQuotas runs once per element with the same list, so an empty
						// includedQuota array leaves the plan's quotas unset, while quotas that
						// processQuota rejects just shrink the list.
						finalPlan.setQuotas(quotas);
					}
				}
				
				if(!jsonPlan.isNull("periodicCycle")) {
					finalPlan.setPeriodicCyle(jsonPlan.getString("periodicCycle"));
				}
				
				if(jsonPlan.has("nextRenewalDate"))
					finalPlan.setNextReNewalDate(jsonPlan.getString("nextRenewalDate"));
				
				// The renewal period's interval and unit fill both the renewal and the expiry
				// fields; has alone is not enough, because an explicit JSON null would make
				// getJSONObject throw.
				if(jsonPlan.has("renewalPeriod") && !jsonPlan.isNull("renewalPeriod")) {
					JSONObject jsonRenewalPeriod = jsonPlan.getJSONObject("renewalPeriod");
					finalPlan.setRenewalPeriodInterval(jsonRenewalPeriod.getInt("interval"));
					finalPlan.setRenewalPeriodTIntervalUnit(jsonRenewalPeriod.getString("unit"));
					
					finalPlan.setExpiryInterval(jsonRenewalPeriod.getInt("interval"));
					finalPlan.setExpiryUnit(jsonRenewalPeriod.getString("unit"));
				}
				
				if(jsonPlan.has("cost"))
					finalPlan.setCost(jsonPlan.getDouble("cost"));
				
				if(jsonPlan.has("periodicCost"))
					finalPlan.setPeriodicCost(jsonPlan.getDouble("periodicCost"));
				
				if(jsonPlan.has("status") && !jsonPlan.isNull("status")) {
					finalPlan.setStatus(jsonPlan.getString("status"));
				}
			}
		} catch(Exception e) {
			MFLog.e("E - process processPlan: " + e.toString());
		}
		
		return finalPlan;
	}
	
	/**
	 * Returns null when the response carries an error or message key, or when either layer of
	 * parsing fails.
	 */
	public static MFPlan processActualPlan(MFResponse response) {
		MFPlan finalPlan = null;
		
		try {
			String jsonValue = response.getResult().toString();
			JSONObject jsonObject = new JSONObject(jsonValue);
			String jsonResultValue = jsonObject.getString("result");
			JSONObject jsonResult = new JSONObject(jsonResultValue);
			
			if(!jsonResult.has("error") && !jsonResult.has("message")) {
				finalPlan = MFPlanesPaquetesParser.processPlan(jsonResult);
			}
		} catch(Exception e) {
			MFLog.e("E - process processActualPlan: " + e.toString());
		}
		
		return finalPlan;
	}
	
	/**
	 * Error entries are dropped because processPlan returns null for them; an element that is not
	 * an object throws out of the loop, so earlier plans are kept and later ones are lost.
	 */
	public static ArrayList<MFPlan> processPlans(MFResponse response) {
		ArrayList<MFPlan> finalPlans = new ArrayList<MFPlan>();
		
		try {
			String jsonValue = response.getResult().toString();
			JSONObject jsonObject = new JSONObject(jsonValue);
			String jsonResultValue = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(jsonResultValue);
			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonPlan = jsonArray.getJSONObject(i);
				MFPlan plan = MFPlanesPaquetesParser.processPlan(jsonPlan);
				
				if(plan != null)
					finalPlans.add(plan);
			}
		} catch(Exception e) {
			MFLog.e("E - process processPlans: " + e.toString());
		}
		
		return finalPlans;
	}
	
	/**
	 * Each bundle needs bundleCode, category, group, name, type, cost and expiryPeriod; one entry
	 * lacking any of them ends the loop, keeping only the bundles before it. Description and
	 * includedQuota are optional.
	 */
	public static ArrayList<MFBundle> processBundles(MFResponse response) {
		ArrayList<MFBundle> finalBundles = new ArrayList<MFBundle>();
		
		try {
			String jsonValue = response.getResult().toString();
			JSONObject jsonObject = new JSONObject(jsonValue);
			String jsonResultValue = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(jsonResultValue);
			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonBundle = jsonArray.getJSONObject(i);
				MFBundle bundle = new MFBundle();
				bundle.setBundleCode(jsonBundle.getInt("bundleCode"));
				bundle.setCategory(jsonBundle.getString("category"));
				
				if(!jsonBundle.isNull("description")) {
					String description = jsonBundle.getString("description");
					
					if(description.indexOf("Redes sociales") != -1)
						description = description.replace("Redes sociales", "Redes sociales (Facebook, WhatsApp, Twitter)");
					
					bundle.setDescription(description);
				}
				
				bundle.setGroupCode(jsonBundle.getJSONObject("group").getInt("code"));
				bundle.setGroupName(jsonBundle.getJSONObject("group").getString("name"));
				bundle.setName(jsonBundle.getString("name"));
				bundle.setType(jsonBundle.getString("type"));
				bundle.setCost(jsonBundle.getLong("cost"));
				
				bundle.setExpiryInterval(jsonBundle.getJSONObject("expiryPeriod").getInt("interval"));
				bundle.setExpiryUnit(jsonBundle.getJSONObject("expiryPeriod").getString("unit"));
				
				// As with plans, quotas are set only once the array has at least one element.
				if(!jsonBundle.isNull("includedQuota")) {
					JSONArray arrayQuotas = jsonBundle.getJSONArray("includedQuota");
					ArrayList<MFQuota> quotas = new ArrayList<MFQuota>();
					
					for(int j = 0; j < arrayQuotas.length(); j++) {
						JSONObject quotaJson = arrayQuotas.getJSONObject(j);
						MFQuota quota = MFPlanesPaquetesParser.processQuota(quotaJson);
						
						if(quota != null)
							quotas.add(quota);
						
						bundle.setQuotas(quotas);
					}
				}
					
				finalBundles.add(bundle);
			}
		} catch(Exception e) {
			MFLog.e("E - process processBundles: " + e.toString());
		}
		
		return finalBundles;
	}
	
	/**
	 * Always returns an object; an empty error string marks success, and a message key fills both
	 * the raw message and the localized text from MFUserParser.fillErrorMessage. If parsing fails,
	 * the error fields keep whatever a new MFPlansBundleResponse starts with.
	 */
	public static MFPlansBundleResponse processActivateBundle(MFResponse response) {
		MFPlansBundleResponse returnResponse = new MFPlansBundleResponse();
		
		try { 
			JSONObject jsonValue = new JSONObject(response.getResult().toString());
			JSONObject jsonResult = new JSONObject(jsonValue.getString("result"));
			
			if(jsonResult.has("message")) {
				returnResponse.setError(jsonResult.getString("message"));
				returnResponse.setErrorLocalizedDescription(MFUserParser.fillErrorMessage(jsonResult));
				
				if(jsonResult.has("error_description"))
					returnResponse.setErrorDescription(jsonResult.getString("error_description"));
			} else {
				returnResponse.setError("");
			}
		} catch(Exception e) {
			MFLog.e("E - process processActivateBundle: " + e.toString());
		}
		
		return returnResponse;
	}
}
