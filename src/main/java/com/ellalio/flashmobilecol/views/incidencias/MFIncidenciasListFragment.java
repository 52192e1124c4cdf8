/*
 * Requests the incident list when its view is created and, when the MFResponse comes back through
 * result, parses it into items and binds them to a vertical RecyclerView through a new adapter.
 * Its button opens the new-incident screen on whichever host activity it sits in.
 */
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
import com.ellalio.flashmobilecol.parsers.MFIncidenciaParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.views.MFActivarSIMPaso1Fragment;
import com.ellalio.flashmobilecol.views.MFMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        // Fixed size tells the RecyclerView its own dimensions do not depend on the adapter's
        // contents, so item changes need no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        siguienteButton = (Button) view.findViewById(R.id.siguiente_button);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast to MFIncidenciasActivity throws when the fragment is hosted by
                // MFMainActivity instead; the catch then sends the same request to that activity.
                try {
                    ((MFIncidenciasActivity) getActivity()).showIncidenciasNueva();
                }catch (Exception e){
                    ((MFMainActivity) getActivity()).showIncidenciasNueva();
                }
            }
        });
        // The request starts only after recyclerView is assigned, because result writes the
        // adapter into it.
        loadContent();
        return view;
    }

    public void loadContent(){

        try {
            // The header is an empty JSON object; this fragment is passed as the delegate whose
            // result receives the reply.
            JSONObject header = new JSONObject();
            MFRoute.callIncidenciasList(MFIncidenciasListFragment.this, getActivity(), header);
        }catch (Exception e){
            MFLog.e("Error calllogin: "+e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // elements is replaced on each response, and procesar builds a fresh adapter from it
        // instead of updating the old one.
        elements = MFIncidenciaParser.processList(response);
        procesar(response);

    }

    private void procesar(MFResponse r) {
        adapter = new MFIncidenciaAdapter(elements, getActivity());
        recyclerView.setAdapter(adapter);
    }
}
