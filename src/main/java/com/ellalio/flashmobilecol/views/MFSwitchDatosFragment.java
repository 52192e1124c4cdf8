/*
 * Lets the subscriber pick one of three data-switch modes, BALANCE, MB or SOCIAL, each shown as a
 * switch. On creation the current mode is requested, and result() applies it with
 * processSwitchData before attaching the switch listeners. Toggling a switch never changes it
 * directly: the listener restores the previous state and opens a confirmation dialog, and
 * accepting sends the chosen mode. That reply goes through processSwitchData again with the
 * listeners detached, so its setChecked calls open no dialogs. The policy text opens a URL taken
 * from string resources.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

public class MFSwitchDatosFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private Activity context;
    private View view;

    private TextView op1Text;
    private TextView op2Text;
    private TextView op3Text;
    private TextView politicaText;

    /**
     * Holds the mode last applied from the server or just chosen in the dialog; it is empty until
     * the first GET_DATA_SWITCH reply is applied.
     */
    private String switchActivo = "";

    private SwitchCompat op1Switch;
    private SwitchCompat op2Switch;
    private SwitchCompat op3Switch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_switch_datos, container, false);

        context = getActivity();

        getArguments();

        op1Text = (TextView) view.findViewById(R.id.op1_text);
        op2Text = (TextView) view.findViewById(R.id.op2_text);
        op3Text = (TextView) view.findViewById(R.id.op3_text);
        politicaText = (TextView) view.findViewById(R.id.politica_switch_text);

        op1Switch = (SwitchCompat) view.findViewById(R.id.op1_switch);
        op2Switch = (SwitchCompat) view.findViewById(R.id.op2_switch);
        op3Switch = (SwitchCompat) view.findViewById(R.id.op3_switch);

        //Textos con formato HTML
        op2Text.setText(Html.fromHtml(getString(R.string.switch_datos_2)));
        politicaText.setText(Html.fromHtml(getString(R.string.switch_politica)));

        politicaText.setOnClickListener(this);

        // result() handles the reply under GET_DATA_SWITCH.
        loadSwitch();

        return view;
    }

    private void loadSwitch(){

        try{
            MFRoute.callGetSwitchData(MFSwitchDatosFragment.this, getActivity());
        } catch (Exception ex){
            MFLog.e("Error callGetSwitchData: " + ex.toString());
        }

    }

    private void updateSwitchData(){

        try{

            JSONObject json = new JSONObject();
            // Sends the mode in switchActivo, which the dialog sets just before this call.
            json.put("state", switchActivo);

            MFRoute.callUpdateSwitchData(MFSwitchDatosFragment.this, getActivity(), json);

        } catch (Exception ex){
            MFLog.e("Error updateSwitchData: " + ex.toString());
        }

    }

    @Override
    public void onClick(View v) {

        if(v == politicaText){
            // The URL comes from the politica_switch string, and ACTION_VIEW hands it to whichever
            // app can open it.
            String url = getString(R.string.politica_switch);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

    }

    @Override
    public void result(MFResponse response) {
        // Listeners are detached around processSwitchData so its setChecked calls do not fire them
        // and open dialogs. On the initial GET_DATA_SWITCH they have not been attached yet, so
        // they are only added afterwards.
        if(response.getOperation().equals("UPDATE_DATA_SWITCH")){

            deactivateListeners();
            processSwitchData(response);
            activateListeners();

        } else if(response.getOperation().equals("GET_DATA_SWITCH")){

            processSwitchData(response);
            activateListeners();

        }
    }

    /**
     * A known mode leaves exactly one switch checked; for example, "MB" checks op2 and unchecks
     * op1 and op3. Any other value is shown as a message and leaves the switches and switchActivo
     * unchanged.
     */
    private void processSwitchData(MFResponse response){

        String data = MFOperationsParser.processSwitch(response);

        if (data.equals("BALANCE")) {

            op1Switch.setChecked(true);
            op2Switch.setChecked(false);
            op3Switch.setChecked(false);
            switchActivo = "BALANCE";

        } else if (data.equals("MB")) {

            op1Switch.setChecked(false);
            op2Switch.setChecked(true);
            op3Switch.setChecked(false);
            switchActivo = "MB";

        } else if (data.equals("SOCIAL")) {

            op1Switch.setChecked(false);
            op2Switch.setChecked(false);
            op3Switch.setChecked(true);
            switchActivo = "SOCIAL";

        } else {
            MFUtils.showMessage(getActivity(), data);
        }

    }

    /**
     * Cancel only closes the dialog. Accept stores tipoSwtich in switchActivo and sends the
     * update, so the switches change only when the reply is processed.
     */
    public void showDialog(String msg, final String tipoSwtich){

        final Dialog pop = new Dialog(getActivity(), R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        TextView textoPopup = (TextView) pop.findViewById(R.id.texto_popup);
        textoPopup.setText(msg);

        Button cancelarButton = (Button) pop.findViewById(R.id.cancelar_button);
        Button aceptarButton = (Button) pop.findViewById(R.id.aceptar_button);
        cancelarButton.setText(getString(R.string.cancelar));
        aceptarButton.setText(getString(R.string.aceptar));

        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });

        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchActivo = tipoSwtich;
                updateSwitchData();
                pop.dismiss();
            }
        });

        pop.show();

    }

    private void deactivateListeners(){
        op1Switch.setOnCheckedChangeListener(null);
        op2Switch.setOnCheckedChangeListener(null);
        op3Switch.setOnCheckedChangeListener(null);
    }

    private void activateListeners(){

        // Turning a switch on asks for confirmation and turns it straight back off. Turning the
        // checked one off turns it back on, so the user cannot leave every switch off. The nested
        // setChecked does not re-enter the listener, because CompoundButton skips listener calls
        // made during its own broadcast.
        op1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showDialog(getString(R.string.switch_ask_1), "BALANCE");
                    op1Switch.setChecked(false);
                } else {
                    op1Switch.setChecked(true);
                }

            }
        });

        op2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    showDialog(getString(R.string.switch_ask_2), "MB");
                    op2Switch.setChecked(false);
                } else {
                    op2Switch.setChecked(true);
                }

            }
        });

        op3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showDialog(getString(R.string.switch_ask_3), "SOCIAL");
                    op3Switch.setChecked(false);
                } else {
                    op3Switch.setChecked(true);
                }
            }
        });
    }

}
