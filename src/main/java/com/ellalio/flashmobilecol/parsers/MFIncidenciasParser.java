/*
 * Parses support-ticket replies: processList builds MFIncidencia objects from the "result" array
 * and orders them newest first, and processCategories builds id and name pairs as
 * MFTicketCategory. Both unwrap the string-encoded "result" field, log any exception and return
 * whatever was collected before it.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFIncidencia;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFTicketCategory;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFIncidenciasParser {
	
	public static ArrayList<MFIncidencia> processList(MFResponse response){
		
		ArrayList<MFIncidencia> incidenciaItems = new ArrayList<MFIncidencia>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFIncidencia item= new MFIncidencia();		
				
				item.setId(jsonObject.getInt("ticketId"));
				item.setCreationDate(jsonObject.getString("creationDate"));
				item.setChannel(jsonObject.getString("channel"));
				item.setCategoryId(jsonObject.getInt("categoryId"));
				item.setCategoryName(jsonObject.getString("categoryName"));
				item.setTitle(jsonObject.getString("title"));
				item.setDescription(jsonObject.getString("description"));
				item.setStatus(jsonObject.getInt("status"));
				// The text date, in the form day.month.year, a space, then hours:minutes:seconds,
				// is also converted by MFUtils.processDate into the numeric value that the sort
				// below compares.
				item.setCreationDateL(MFUtils.processDate(item.getCreationDate(), "dd.MM.yyyy' 'HH:mm:ss"));
				
				incidenciaItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processList: " + e.toString());
		}
		
		// Sorting runs even after a parse failure, so a partial list still comes back ordered.
		Collections.sort(incidenciaItems, new Comparator<MFIncidencia>() {

			@Override
			public int compare(MFIncidencia lhs, MFIncidencia rhs) {
				if (lhs != null && rhs != null) {
					// The item with the larger creation value goes first, giving descending order;
					// for values 100 and 200 the 200 item is placed ahead. A null on either side
					// compares as 0.
					return lhs.getCreationDateL() < rhs.getCreationDateL() ? 1 : -1;					
				}			   
			    return 0;
			}
				
		});
		
		return incidenciaItems;
	}
	
	public static ArrayList<MFTicketCategory> processCategories(MFResponse response){
		
		ArrayList<MFTicketCategory> categories = new ArrayList<MFTicketCategory>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFTicketCategory item= new MFTicketCategory();	
				
				// Each category needs an int "id" and a "name"; an element lacking either ends the
				// list with the categories read so far.
				item.setId(jsonObject.getInt("id"));
				item.setName(jsonObject.getString("name"));
				
				categories.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processCategories: " + e.toString());
		}

		
		return categories;
	}

}
