/*
 * Turns history replies into lists of MFHistoricalItem for display: each method unwraps the
 * string-encoded "result" field into a JSON array and builds one item per element. The same
 * setters carry different meanings per list: for voice/SMS "number" is the other party, for data
 * it is the formatted cost, and for top-ups and purchases it is a localized action label while
 * "min" holds the cost. The catch sits outside the loop, so a malformed element stops parsing and
 * the items built before it are still returned.
 */
package com.ellalio.flashmobilecol.parsers;

import android.content.Context;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFHistoricalItem;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFHistoricalParser {
	
	public static ArrayList<MFHistoricalItem> processVoiceSMS(MFResponse response){
		
		ArrayList<MFHistoricalItem> historicalItems = new ArrayList<MFHistoricalItem>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFHistoricalItem item= new MFHistoricalItem();		
				
				//-- Sent
				boolean isSent= false;
				if (!jsonObject.isNull("cdpa")){
					String number= jsonObject.getString("cdpa");
					if (!number.equals(MiFlashApp.getInstance().getUser_2().getMSISDN())){
						isSent= true;
						item.setNumber(number);
						item.setType(2);
					}
				}
				
				//-- Received
				if (!isSent){
					item.setNumber(jsonObject.getString("cgpa"));
					item.setType(1);
				}
				
				// "amount" is kept as the raw string here, with no number formatting.
				item.setMin(jsonObject.getString("amount"));
				item.setDatetime(jsonObject.getString("timestamp"));
				historicalItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processVoiceSMS: " + e.toString());
		}

		
		return historicalItems;
	}
	
	public static ArrayList<MFHistoricalItem> processData(MFResponse response){
		
		ArrayList<MFHistoricalItem> historicalItems = new ArrayList<MFHistoricalItem>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFHistoricalItem item= new MFHistoricalItem();		
				
				// String.format uses the default locale, so the decimal separator can differ by
				// device; with an English locale, cost 1.5 and currency "USD" become "1.50 USD".
				item.setNumber(String.format("%.2f", jsonObject.getDouble("cost")) + " " + jsonObject.getString("currency"));
				// The amount is shown with two decimals and a fixed unit, for example 12.5 becomes
				// "12.50 MB".
				item.setMin(String.format("%.2f", jsonObject.getDouble("amount")) + " MB");
				item.setDatetime(jsonObject.getString("timestamp"));
				historicalItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processData: " + e.toString());
		}

		
		return historicalItems;
	}
	
	public static ArrayList<MFHistoricalItem> processRecargas(MFResponse response, Context context){
		ArrayList<MFHistoricalItem> historicalItems = new ArrayList<MFHistoricalItem>();		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFHistoricalItem item= new MFHistoricalItem();
				
				item.setMin(String.format("%.2f", jsonObject.getDouble("cost")) + " " + jsonObject.getString("currency"));
				
				// The raw action code is stored through setType2 before it is replaced by a label,
				// so consumers can still branch on the server value.
				String stringValue= jsonObject.getString("action");
				item.setType2(stringValue);
				// Transfers also need the boolean "sender"; a missing one throws and ends the
				// list. After the relabel, stringValue no longer equals "TOPUP", so the next check
				// cannot match a transfer.
				if (stringValue.equals("CREDIT_TRANSFER")) {
					stringValue= context.getString(R.string.transferencia_de_saldo);
					item.setSender(jsonObject.getBoolean("sender"));
				}
				// Actions other than these two keep their raw code as the displayed text.
				if (stringValue.equals("TOPUP")) {
					stringValue= context.getString(R.string.recarga);
				}
				// "targetMsisdn" is optional; the has() check keeps its absence from ending the
				// list.
				if (jsonObject.has("targetMsisdn")) {
					item.setTargetMSISDN(jsonObject.getString("targetMsisdn"));
				}
				
				item.setNumber(stringValue);
				
				item.setDatetime(jsonObject.getString("timestamp"));
				historicalItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processRecargas: " + e.toString());
		}
		
		return historicalItems;
	}
	
	public static ArrayList<MFHistoricalItem> processCompras(MFResponse response, Context context){
		ArrayList<MFHistoricalItem> historicalItems = new ArrayList<MFHistoricalItem>();				
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFHistoricalItem item= new MFHistoricalItem();
				
				item.setMin(String.format("%.2f", jsonObject.getDouble("cost")) + " " + jsonObject.getString("currency"));
				
				// Seven action codes map to labels; any other code leaves the number unset and,
				// unlike processRecargas, keeps no raw action on the item.
				if (jsonObject.getString("action").equals("CREDIT_TRANSFER")) {
					item.setNumber(context.getString(R.string.transferencia_de_saldo));
				}
				else if (jsonObject.getString("action").equals("BUNDLE_RENEW")) {
					item.setNumber(context.getString(R.string.renovar_paquete));
				}
				else if (jsonObject.getString("action").equals("BUNDLE_ACTIVATE")) {
					item.setNumber(context.getString(R.string.activar_paquete));
				}
				else if (jsonObject.getString("action").equals("TOPUP_COMPENSATION")) {
					item.setNumber(context.getString(R.string.recarga_compensada));
				}
				else if (jsonObject.getString("action").equals("TARIFF_RENEW")) {
					item.setNumber(context.getString(R.string.renovar_plan));
				}
				else if (jsonObject.getString("action").equals("TARIFF_ACTIVATE")) {
					item.setNumber(context.getString(R.string.activar_plan));
				}
				else if (jsonObject.getString("action").equals("TARIFF_DEACTIVATE")) {
					item.setNumber(context.getString(R.string.desactivar_plan));
				}	

				item.setDatetime(jsonObject.getString("timestamp"));
				historicalItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processRecargas: " + e.toString());
		}
		
		return historicalItems;
	}

}
