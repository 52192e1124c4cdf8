/*
 * Collects a SIM serial (sent as the "iccid" field) and an 8-character PUK, logs in with them, and
 * on success hands both values to the hosting MFSIMActivationActivity, which then moves to the
 * next activation step. The serial can be typed or filled in from a barcode scan, and the scan
 * result comes back through onActivityResult. The Next button runs checkFields, which validates
 * the fields and then calls loginPUK. The server reply arrives later in result, which reads both
 * fields again and stores them on the activity. The fragment must be hosted by
 * MFSIMActivationActivity, because result casts getActivity() to that type.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFPrefixEditText;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFTransferRules;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

public class MFActivarSIMPaso1Fragment extends Fragment
        implements View.OnClickListener, MFDelegate
{
    // Variables
    private View view;
    /**
     * Set in onCreateView and used as the Context for the toast shown when a scan is cancelled.
     */
    private Activity context;
    MFTransferRules transferRules;

    private ScrollView scrollView;
    private TextInputLayout numeroTextInput;
    private TextInputLayout numero2TextInput;
    private MFPrefixEditText cantidadText;
    private TextView limiteText;
    private Button transfButton;
    private ImageView imageBarcode;

    private Button siguienteButton;

    // **************************************************************

    @Override
    public void onClick(View view)
    {
        // Views are matched by reference: siguienteButton validates and submits, while the barcode
        // image starts a ZXing scan instead.
        if (view == siguienteButton) {
            checkFields();
        } else if (view == imageBarcode) {
            // Scan barcode
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setPrompt(getString(R.string.activacion_sim_scan));
            integrator.initiateScan();

        }
    }

    // **************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, so other
        // results fall through to super. A scanner result with null contents means the user backed
        // out of the scan.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(context, getString(R.string.iccid_scan_cancelled), Toast.LENGTH_LONG).show();
            } else {
                // A successful scan replaces any serial the user had already typed.
                numeroTextInput.getEditText().setText(result.getContents().toString());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // **************************************************************
    //region Login con PUK

    private void checkFields() {
        String serie = numeroTextInput.getEditText().getText().toString();
        String puk = numero2TextInput.getEditText().getText().toString();

        // The checks run in order: empty fields first, then PUK length. For example, a filled
        // serial with a 7-character PUK shows error_puk_8, and nothing is sent.
        if (serie.isEmpty() || puk.isEmpty()) {
            MFUtils.showMessage(getActivity(), getString(R.string.rellenar_todos_los_campos));
        } else if (puk.length() != 8) {
            MFUtils.showMessage(getActivity(), getString(R.string.error_puk_8));
        } else {
            loginPUK(serie, puk);
        }
    }

    // **************************************************************

    private void loginPUK(String serial, String puk) {
        // Errors from building the JSON or from callLoginPUK are only logged, so the user sees no
        // message. When a reply does arrive, it comes back through result().
        try {
            JSONObject params = new JSONObject();
            params.put("iccid", serial);
            params.put("puk", puk);
            params.put("grant_type", "sim");
            MFRoute.callLoginPUK(this, getActivity(), params);
        } catch(Exception e) {
            MFLog.e("Error loginPUK: " + e.toString());
        }
    }

    // **************************************************************
    //region Accesos

    @Override
    public void result(MFResponse response)
    {
        // Only replies tagged LOGIN are handled; replies for any other operation are ignored
        // without a message.
        if (response.getOperation().equals("LOGIN")) {
            if (response.getErrorCode() == 0) {
                // An empty string from processValidateOTP means success; any other value is the
                // message to show.
                String error = MFUserParser.processValidateOTP(response);
                if (error.isEmpty()) {
                    // The fields are read again at reply time and stored on the activity before
                    // the next step is shown.
                    String iccid = numeroTextInput.getEditText().getText().toString();
                    String puk = numero2TextInput.getEditText().getText().toString();
                    // Set serialNumber variable
                    ((MFSIMActivationActivity)getActivity()).seriePIN = iccid;
                    // Set PUK variable
                    ((MFSIMActivationActivity)getActivity()).puk = puk;
                    // Show activar sim 1/2
                    ((MFSIMActivationActivity)getActivity()).showActivarSIM12();
                } else {
                    MFUtils.showMessage(getActivity(), error);
                }
            } else {
                // A non-zero error code shows a generic message rather than any text from the
                // server.
                MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
            }
        }
    }

    //**************************************************************
    //region Activity Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_activar_sim_1, container, false);
        context = getActivity();

        // Scaffolding
        scrollView = (ScrollView)view.findViewById(R.id.scrollview);

        // Widgets
        numeroTextInput = (TextInputLayout)view.findViewById(R.id.numero_wrapper);
        numero2TextInput = (TextInputLayout)view.findViewById(R.id.puk_wrapper);
        transfButton = (Button)view.findViewById(R.id.siguiente_button);
        transfButton.setOnClickListener(this);
        imageBarcode = (ImageView) view.findViewById(R.id.image_barcode);
        imageBarcode.setOnClickListener(this);

        // Botones
        siguienteButton = (Button)view.findViewById(R.id.siguiente_button);
        siguienteButton.setOnClickListener(this);

        return view;
    }
    // **************************************************************
    //endregion

}
