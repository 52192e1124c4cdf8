/*
 * Inflates the incident-detail layout and keeps references to its header container, name label,
 * number and PUK input wrappers and incident text view, so later code can fill them. It registers
 * as both a click listener and an MFDelegate, the callback type that receives an MFResponse
 * through result.
 */
package com.ellalio.flashmobilecol.views.incidencias;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;

public class MFDetalleIncidenciaFragment extends Fragment implements View.OnClickListener, MFDelegate{


    private View view;
    private Activity context;
    private LinearLayout lcontentHead;
    private TextView nameText;
    private TextInputLayout numeroWrapper;
    private TextInputLayout pukWrapper;
    private TextView incidenciaTexto;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with attachToRoot false hands the view back to the fragment manager, which
        // attaches it to container itself; attaching it here as well would add it twice.
        view = inflater.inflate(R.layout.activity_detalle_incidencia, container, false);
        context = getActivity();
        lcontentHead = (LinearLayout) view.findViewById(R.id.lcontent_head);
        nameText = (TextView) view.findViewById(R.id.name_text);
        numeroWrapper = (TextInputLayout) view.findViewById(R.id.numero_wrapper);
        pukWrapper = (TextInputLayout) view.findViewById(R.id.puk_wrapper);
        incidenciaTexto = (TextView) view.findViewById(R.id.incidencia_texto);

        return view;
    }

    @Override
    public void result(MFResponse response) {

    }

    @Override
    public void onClick(View view) {

    }
}
