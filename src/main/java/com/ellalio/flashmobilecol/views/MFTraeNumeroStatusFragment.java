/*
 * Looks up how a number transfer stands. The user types a number, which after a length check is
 * sent with a "57" prefix, and the reply that comes back through result fills a hidden results
 * panel. Each value from the parsed status goes into its own text view, with the two timestamps
 * parsed and reformatted for display; a reply that does not parse shows a generic error.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFStatusPortabilidad;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.Date;

public class MFTraeNumeroStatusFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private Activity context;
    private View view;
    private Button buscarButton;
    private LinearLayout linearResultados;
    /**
     * The only input; it holds the number without the country prefix.
     */
    private TextInputLayout numeroTextInput;

    private TextView numeroPortarTitleText;
    private TextView numeroPortarValueText;
    private TextView numeroFlashTitleText;
    private TextView numeroFlashValueText;
    private TextView solicitudTitleText;
    private TextView solicitudValueText;
    private TextView portabilidadTitleText;
    private TextView portablidadValueText;
    private TextView procesoTitleText;
    private TextView procesoValueText;
    private TextView descTitleText;
    private TextView descValueText;

    public MFTraeNumeroStatusFragment(){

    }

    /**
     * Inflates the search form with the results panel hidden until a reply parses; the title views
     * are only looked up here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_status_traenumero, container, false);
        this.context = getActivity();
        this.buscarButton = (Button) view.findViewById(R.id.entrar_button);
        this.numeroTextInput = (TextInputLayout) view.findViewById(R.id.numero_wrapper);
        this.buscarButton.setOnClickListener(this);

        this.linearResultados = (LinearLayout) view.findViewById(R.id.linear_result);
        this.linearResultados.setVisibility(View.GONE);
        this.numeroPortarTitleText = (TextView) view.findViewById(R.id.num_portar_title_text);
        this.numeroPortarValueText = (TextView) view.findViewById(R.id.num_portar_value_text);
        this.numeroFlashTitleText = (TextView) view.findViewById(R.id.num_flash_title_text);
        this.numeroFlashValueText = (TextView) view.findViewById(R.id.num_flash_value_text);
        this.solicitudTitleText = (TextView) view.findViewById(R.id.solicitud_title_text);
        this.solicitudValueText = (TextView) view.findViewById(R.id.solicitud_value_text);
        this.portabilidadTitleText = (TextView) view.findViewById(R.id.portabilidad_title_text);
        this.portablidadValueText = (TextView) view.findViewById(R.id.portabilidad_value_text);
        this.procesoTitleText = (TextView) view.findViewById(R.id.proceso_title_text);
        this.procesoValueText = (TextView) view.findViewById(R.id.proceso_value_text);
        this.descTitleText = (TextView) view.findViewById(R.id.desc_title_text);
        this.descValueText = (TextView) view.findViewById(R.id.desc_value_text);


        return view;
    }

    @Override
    public void onClick(View v) {
        if(v == buscarButton){
            validateForm();
        }
    }

    /**
     * Fails with an error on the field when it is empty or shorter than 10 characters, such as a
     * 9-digit entry; unlike the port-in form, it does not move focus or scroll.
     */
    private boolean checkIsEmpty(TextInputLayout text){
        if (text.getEditText().getText().toString().isEmpty()) {
            text.setError(getString(R.string.campo_vacio));
            text.setErrorEnabled(true);
            return false;
        }else{
            if (text.getEditText().getText().toString().length() < 10) {
                text.setError(getString(R.string.longitud_minima));
                text.setErrorEnabled(true);
                return false;
            }
        }

        return true;
    }

    /**
     * A failed check returns here, and nothing is sent.
     */
    private void validateForm(){
        if(!checkIsEmpty(numeroTextInput)){
            return;
        }

        callStatusPortabilidad();

    }

    /**
     * A typed 3001234567 is queried as 573001234567; errors are only logged.
     */
    private void callStatusPortabilidad(){
        try{
            MFRoute.callStatusTransfer(this, getActivity(), "57" + numeroTextInput.getEditText().getText().toString());
        }catch(Exception e){
            MFLog.e("Error callStatusPortabilidad: " + e.toString());
        }
    }

    /**
     * Only STATUS_TRANSFER replies are handled; others are ignored.
     */
    @Override
    public void result(MFResponse result) {
        if(result.getOperation().equals("STATUS_TRANSFER")){
            processStatus(result);
        }
    }

    /**
     * The panel is made visible only when parsing succeeds, so a failed search after a good one
     * leaves the earlier values on screen.
     */
    private void processStatus(MFResponse result){
        MFStatusPortabilidad portabilidad = MFOperationsParser.processStatusPortabilidad(result);
        if(portabilidad != null){
            this.linearResultados.setVisibility(View.VISIBLE);

            this. numeroPortarValueText.setText(portabilidad.getPortarValue());
            this.numeroFlashValueText.setText(portabilidad.getFlashValue());

            // The request date and the portability date go through the same parse pattern to a
            // millisecond value, then to display text for the current activity.
            long d = MFUtils.processDate(portabilidad.getSolicitudValue(),"yyyy-MM-dd'T'HH:mm:ss'-'SS:SS");
            String date = MFUtils.getDateToStatus(d, getActivity());
            this.solicitudValueText.setText(date);

            d = MFUtils.processDate(portabilidad.getPortabilidadValue(),"yyyy-MM-dd'T'HH:mm:ss'-'SS:SS");
            date = MFUtils.getDateToStatus(d, getActivity());
            this.portablidadValueText.setText(date);

            this.procesoValueText.setText(portabilidad.getProcesoValue());
            this.descValueText.setText(portabilidad.getDescValue());


        }else{
            MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
        }
    }
}
