/*
 * Turns a double-encoded server reply, where a "result" string holds a JSON array, into MFVex5Item
 * entries carrying msisdn, name and plan.
 */
package com.ellalio.flashmobilecol.parsers;

import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFVex5Item;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFVex5Parser {
	
    /**
     * All three keys are required per item; the first malformed item ends the loop, and the items
     * parsed before it are returned.
     */
    public static ArrayList<MFVex5Item> processList(MFResponse resp){
		ArrayList<MFVex5Item> items = new ArrayList<>();

		try {
			String result = new JSONObject(resp.getResult().toString()).getString("result");
            JSONArray res_array = new JSONArray(result);
            for(int i = 0; i < res_array.length(); i++){
                JSONObject item = res_array.getJSONObject(i);
                MFVex5Item item_back = new MFVex5Item();
                item_back.setMsisdn(item.getString("msisdn"));
                item_back.setName(item.getString("name"));
                item_back.setPlan(item.getString("plan"));
                items.add(item_back);
            }

		}catch(Exception e){MFLog.e("E - process processList: " + e.toString());}

		return items;
	}
	
	
}
