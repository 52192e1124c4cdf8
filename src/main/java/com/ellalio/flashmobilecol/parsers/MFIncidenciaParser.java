/*
 * Converts a ticket-list reply into MFIncidenciaItem objects, one for each element of the JSON
 * array encoded as a string in the top-level "result" field, reading every field as a string. All
 * seven keys are required: a missing one throws, parsing stops, and the items built before it are
 * returned after the error is logged.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFIncidenciaItem;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFIncidenciaParser {
	
	public static ArrayList<MFIncidenciaItem> processList(MFResponse response){
		
		ArrayList<MFIncidenciaItem> incidenciaItems = new ArrayList<MFIncidenciaItem>();
		
		try {
			JSONObject jsonData = new JSONObject(response.getResult().toString());
			String result= jsonData.getString("result");
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i= 0; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MFIncidenciaItem item= new MFIncidenciaItem();		
				
				// "id" and "categoryId" are kept as strings here, whereas MFIncidenciasParser
				// reads the matching fields as ints.
				item.setId(jsonObject.getString("id"));
				item.setTitle(jsonObject.getString("title"));
				item.setCreationDate(jsonObject.getString("creationDate"));
				item.setStatus(jsonObject.getString("status"));
				item.setDescription(jsonObject.getString("description"));
				item.setCategoryName(jsonObject.getString("categoryName"));
				item.setCategoryId(jsonObject.getString("categoryId"));
				
				incidenciaItems.add(item);
			}
		}
		catch (Exception e) {
			MFLog.e("E - process processList: " + e.toString());
		}

		
		return incidenciaItems;
	}

}
