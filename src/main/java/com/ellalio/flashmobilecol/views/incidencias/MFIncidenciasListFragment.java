package com.ellalio.flashmobilecol.views.incidencias;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFIncidenciaAdapter;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.models.MFIncidenciaItem;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.views.MFActivarSIMPaso1Fragment;
import com.ellalio.flashmobilecol.views.MFMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses MFActivarSIMPaso1Fragment, so the host activity's instanceof check treats it as that
 * type. It is also the delegate whose result() receives the list call.
 */
public class MFIncidenciasListFragment extends MFActivarSIMPaso1Fragment {

    private View view;
    private Activity context;
    private RecyclerView recyclerView;
    private ArrayList<MFIncidenciaItem> elements;
    private MFIncidenciaAdapter adapter;
    private Button siguienteButton;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.incidencias_list, container, false);
        context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Tells the RecyclerView that its size does not change with adapter content, so item
        // changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        siguienteButton = (Button) view.findViewById(R.id.siguiente_button);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries MFIncidenciasActivity first. The catch takes any Exception and retries the
                // host as MFMainActivity, so any other host type throws ClassCastException from
                // the catch.
                try {
                    ((MFIncidenciasActivity) getActivity()).showIncidenciasNueva();
                }catch (Exception e){
                    ((MFMainActivity) getActivity()).showIncidenciasNueva();
                }
            }
        });
        // A new request is sent on every onCreateView, and each response rebuilds the list.
        loadContent();
        return view;
    }

    public void loadContent(){

        try {
            JSONObject header = new JSONObject();
            // The call carries an empty header object. Its answer comes back through result().
            MFRoute.callIncidenciasList(MFIncidenciasListFragment.this, getActivity(), header);
        }catch (Exception e){
            // If the call throws, it is only logged and no adapter is set, so the list stays
            // empty.
            MFLog.e("Error calllogin: "+e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // The list is filled from fixed sample data, not from the response
        elements = new ArrayList<MFIncidenciaItem>();
        // On a JSONException, items parsed before the failing one stay in elements and are still
        // shown, because procesar runs after the catch.
        try {
            JSONArray incidencias = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"id\": \"5b4499cc74322278f565bfbd\",\n" +
                    "    \"title\": 0,\n" +
                    "    \"status\": \"5fad6d55-e49e-44d5-b60c-ddd38d427683\",\n" +
                    "    \"creationDate\": \"Thu Sep 27 1979 17:29:27 GMT+0000 (UTC)\",\n" +
                    "    \"description\": \"Nisi mollit reprehenderit elit excepteur sit consectetur et.\",\n" +
                    "    \"categoryName\": \"Uberlux\",\n" +
                    "    \"categoryId\": \"3ee3d3a1-e013-4970-a5cb-df2291caacde\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"id\": \"5b4499ccb58136b5fca68f77\",\n" +
                    "    \"title\": 1,\n" +
                    "    \"status\": \"f38b9c0f-53ab-4881-84b5-640bd8e04375\",\n" +
                    "    \"creationDate\": \"Wed Jan 14 1970 01:00:24 GMT+0000 (UTC)\",\n" +
                    "    \"description\": \"Nisi consequat sint excepteur do ad minim fugiat proident sit tempor.\",\n" +
                    "    \"categoryName\": \"Eyewax\",\n" +
                    "    \"categoryId\": \"71856de4-a359-44ed-9aa6-4e8ce7d672f5\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"id\": \"5b4499cc7a82ef58c3745fae\",\n" +
                    "    \"title\": 2,\n" +
                    "    \"status\": \"46ea6461-fd03-4f10-bb68-f287de8d31ac\",\n" +
                    "    \"creationDate\": \"Tue Sep 07 1982 11:08:11 GMT+0000 (UTC)\",\n" +
                    "    \"description\": \"Reprehenderit laborum officia dolor cupidatat est irure commodo qui incididunt do.\",\n" +
                    "    \"categoryName\": \"Perkle\",\n" +
                    "    \"categoryId\": \"df375a80-99af-44f5-a820-b29d600be30e\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"id\": \"5b4499cc04f2518d85908343\",\n" +
                    "    \"title\": 3,\n" +
                    "    \"status\": \"1076ca80-7411-45cb-a5ee-10b028213884\",\n" +
                    "    \"creationDate\": \"Sun Oct 19 1986 12:05:36 GMT+0000 (UTC)\",\n" +
                    "    \"description\": \"Officia do sint ea cillum sint velit aute ullamco mollit proident irure aliqua nostrud nulla.\",\n" +
                    "    \"categoryName\": \"Nurali\",\n" +
                    "    \"categoryId\": \"35a9c9fb-7e13-453d-8a85-62a64b50cdb2\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"id\": \"5b4499ccbda518de3b4d32b8\",\n" +
                    "    \"title\": 4,\n" +
                    "    \"status\": \"e26d1dc0-7774-47d1-a1b9-f4820b03eb8d\",\n" +
                    "    \"creationDate\": \"Fri Jan 19 1973 01:17:36 GMT+0000 (UTC)\",\n" +
                    "    \"description\": \"Incididunt pariatur velit non ad pariatur pariatur adipisicing culpa fugiat magna incididunt sunt dolore.\",\n" +
                    "    \"categoryName\": \"Qnekt\",\n" +
                    "    \"categoryId\": \"01920b7e-6bed-44a6-b01c-252e08ec702f\"\n" +
                    "  }\n" +
                    "]");

            // getString turns non-string values into text: "title": 0 gives "0". A missing key
            // throws and ends the loop at that item.
            for (int i=0; i<incidencias.length(); i++){
                JSONObject obj = incidencias.getJSONObject(i);
                MFIncidenciaItem item = new MFIncidenciaItem();
                item.setId(obj.getString("id"));
                item.setTitle(obj.getString("title"));
                item.setStatus(obj.getString("status"));
                item.setCreationDate(obj.getString("creationDate"));
                item.setDescription(obj.getString("description"));
                item.setCategoryName(obj.getString("categoryName"));
                item.setCategoryId(obj.getString("categoryId"));


                elements.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // elements is rebuilt on every result and the adapter recreated, so repeated results
        // replace the list instead of appending to it.
        procesar(response);

    }

    private void procesar(MFResponse r) {
        // recyclerView is only set in onCreateView, so a result arriving before that, or after the
        // view is gone, cannot be shown.
        adapter = new MFIncidenciaAdapter(elements, getActivity());
        recyclerView.setAdapter(adapter);
    }
}
