/*
 * Displays one incident: loadContent, run from onCreateView once the four text views are found,
 * reads the item stored as the "incidencia" extra on the host activity's intent and writes its id
 * and date, category and description, plus the signed-in user's MSISDN. The item is read again
 * each time the view is created, so it reflects whatever extra the activity holds at that moment.
 */
package com.ellalio.flashmobilecol.views.incidencias;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFIncidenciaItem;

public class MFIndicenciasDetalleFragment extends Fragment {

    private View view;
    private Activity context;

    private TextView tituloIncidencia;
    private TextView numeroFlashIncidencia;
    private TextView categoriaIncidencia;
    private TextView incidenciaTexto;

    private MFIncidenciaItem item;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.incidencia_detalle, container, false);
        context = getActivity();

        tituloIncidencia = (TextView)view.findViewById(R.id.titulo_incidencia);
        numeroFlashIncidencia = (TextView)view.findViewById(R.id.numero_flash_incidencia);
        categoriaIncidencia = (TextView)view.findViewById(R.id.categoria_incidencia);
        incidenciaTexto = (TextView)view.findViewById(R.id.incidencia_texto);

        loadContent();

        return view;
    }

    public void loadContent(){
        // Both the extra and getUser_2 must be non-null here, since their values are dereferenced
        // without checks.
        item = (MFIncidenciaItem)getActivity().getIntent().getSerializableExtra("incidencia");
        // The title shows the id and the creation date on separate lines; the number field shows
        // the signed-in user's number.
        tituloIncidencia.setText(item.getId() + "\n" + item.getCreationDate());
        numeroFlashIncidencia.setText(MiFlashApp.getInstance().getUser_2().getMSISDN());
        categoriaIncidencia.setText(item.getCategoryName());
        incidenciaTexto.setText(item.getDescription());
    }

}
