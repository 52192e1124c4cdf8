/*
 * Shows the third port-in step. It sets the header to the status passed in, fills three
 * informational texts from HTML string resources, and its button runs the host activity's back
 * action. It implements the delegate interface, but result ignores every response.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;

public class MFTraeNumero3Fragment extends Fragment implements View.OnClickListener, MFDelegate {
    private Button solicitarButton;
    private TextView texto3, texto4, texto5;
    private View view;
    private Activity context;
    private ScrollView scrollView;
    private TextView stateText;
    private String status;

    /**
     * Stores the status under the key that onCreateView reads back, where a missing key becomes an
     * empty string.
     */
    public static MFTraeNumero3Fragment newInstance(String portinStatus) {
        Bundle args = new Bundle();
        MFTraeNumero3Fragment fragment = new MFTraeNumero3Fragment();

        // Agregar argumentos
        args.putString("status", portinStatus);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asociar interfaz
        view = inflater.inflate(R.layout.activity_trae_numero_3, container, false);
        context = getActivity();
        // Obtener argumentos anexados
        Bundle args = getArguments();
        if (args != null) {
            status = args.getString("status", "");
        }
        stateText = (TextView)view.findViewById(R.id.portin_state);
        stateText.setText(getString(R.string.portabilidad_estado)+" "+status);

        // Asociar referencias
        texto3 = (TextView) view.findViewById(R.id.texto3);
        texto4 = (TextView) view.findViewById(R.id.texto4);
        texto5 = (TextView) view.findViewById(R.id.texto5);
        // Html.fromHtml turns the markup in each string resource into styled text.
        texto3.setText(Html.fromHtml(getString(R.string.portabilidad_solicitud_enviada_info1)));
        texto4.setText(Html.fromHtml(getString(R.string.portabilidad_solicitud_enviada_info2)));
        texto5.setText(Html.fromHtml(getString(R.string.portabilidad_solicitud_enviada_info3)));
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        solicitarButton = (Button) view.findViewById(R.id.entrar_button);
        solicitarButton.setOnClickListener(this);

        // Retornar la vista del   fragmento asociado
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Casts the host, so this fragment must be shown by MFMainActivity.
        if (view == solicitarButton) {
            ((MFMainActivity)getActivity()).onBackPressed();
        }
    }

    /**
     * No requests are made here, so responses are ignored.
     */
    @Override
    public void result(MFResponse response) { }
}
