/*
 * Read-only detail view of one incident passed in as a Parcelable argument. newInstance is how to
 * create it, because onCreateView reads the "incidencia" argument without a null check. The view
 * shows the incident id as its title, along with the creation date, category and description. It
 * also shows the logged-in user's number, hiding that row when no user is stored. The click and
 * delegate callbacks do nothing.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFIncidencia;
import com.ellalio.flashmobilecol.models.MFResponse;

public class MFIncidenciaDetalleFragment extends Fragment implements View.OnClickListener, MFDelegate {
    private View view;
    private Activity context;
    private LinearLayout lcontentHead, linearNumeroFlash;
    private TextView fechaFlashText;
    private TextView tituloIncidencia, numeroFlashIncidencia, categoriaIncidencia, incidenciaTexto;

    private MFIncidencia incidencia;

    private TextView nameText;
    private TextInputLayout numeroWrapper,
                            pukWrapper;

    /**
     * Stores the incident under the "incidencia" key, the same key that onCreateView reads back.
     */
    public static MFIncidenciaDetalleFragment newInstance(MFIncidencia incidencia) {
        Bundle args = new Bundle();
        MFIncidenciaDetalleFragment fragment = new MFIncidenciaDetalleFragment();
        args.putParcelable("incidencia", incidencia);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_detalle_incidencia, container, false);


        context = getActivity();

        lcontentHead = (LinearLayout)view.findViewById(R.id.lcontent_head);
        linearNumeroFlash = (LinearLayout)view.findViewById(R.id.linear_numero_flash);
        numeroWrapper = (TextInputLayout)view.findViewById(R.id.numero_wrapper);
        pukWrapper = (TextInputLayout)view.findViewById(R.id.puk_wrapper);

        Bundle args = getArguments();
        // Requires arguments set through newInstance, because both args and the incident are
        // dereferenced without checks.
        incidencia = args.getParcelable("incidencia");

        fechaFlashText = (TextView)view.findViewById(R.id.fecha_incidencia);
        tituloIncidencia = (TextView)view.findViewById(R.id.titulo_incidencia);
        numeroFlashIncidencia = (TextView)view.findViewById(R.id.numero_flash_incidencia);
        categoriaIncidencia = (TextView)view.findViewById(R.id.categoria_incidencia);
        incidenciaTexto = (TextView)view.findViewById(R.id.incidencia_texto);

        // String.valueOf turns whatever getId returns into text, for example 42 into "42".
        tituloIncidencia.setText(String.valueOf(incidencia.getId()));
        fechaFlashText.setText(String.valueOf(incidencia.getCreationDate()));

        // When no user is stored, the whole number row is hidden instead of showing an empty
        // field.
        if(MiFlashApp.getInstance().getUser_2() != null) {
            numeroFlashIncidencia.setText(MiFlashApp.getInstance().getUser_2().getMSISDN());
        }else{
            linearNumeroFlash.setVisibility(View.GONE);
        }

        categoriaIncidencia.setText(incidencia.getCategoryName());
        incidenciaTexto.setText(incidencia.getDescription());

        return view;
    }

    /**
     * No views register this fragment as a listener, so the method does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * This fragment sends no requests, so nothing is handled.
     */
    @Override
    public void result(MFResponse response) {

    }
}
