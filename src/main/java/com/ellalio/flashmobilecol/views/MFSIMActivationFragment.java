/*
 * Collects a SIM's ICCID, PUK and activation code, checks them and sends them to the server in one
 * activation request. The ICCID can be typed or filled in by a barcode scan, whose result comes
 * back through onActivityResult. The server reply is delivered to result(), which only writes a
 * log line.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

public class MFSIMActivationFragment extends Fragment implements View.OnClickListener, MFDelegate {
    /**
     * Saved when the view is created, so the scan callback has a Context for its toast.
     */
    private Activity context;
    private View view;
    private Button siguienteButton;
    private ImageView imageBarcode;
    private TextInputLayout iccidLayout, pukLayout, activationCodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_activar_sim_1, container, false);
        context = getActivity();
        imageBarcode = (ImageView) view.findViewById(R.id.image_barcode);
        imageBarcode.setOnClickListener(this);
        siguienteButton = (Button) view.findViewById(R.id.siguiente_button);
        siguienteButton.setOnClickListener(this);
        iccidLayout = (TextInputLayout) view.findViewById(R.id.iccid_layout);
        pukLayout = (TextInputLayout) view.findViewById(R.id.puk_layout);
        activationCodeLayout = (TextInputLayout) view.findViewById(R.id.activation_code_layout);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == siguienteButton) {
            String iccid = iccidLayout.getEditText().getText().toString();
            String puk = pukLayout.getEditText().getText().toString();
            String activationCode = activationCodeLayout.getEditText().getText().toString();
            // Checks stop at the first failure: any empty field, then an ICCID that is not exactly
            // 20 characters, then a PUK that is not exactly 8. For example, a 19-character ICCID
            // shows error_sim_bar_20 and sends nothing. The activation code's length is not
            // checked.
            if(iccid.isEmpty() || puk.isEmpty() || activationCode.isEmpty()){
                MFUtils.showMessage(getActivity(),getString(R.string.rellenar_todos_los_campos));
            }else{
                if (iccid.length() != 20) {
                    MFUtils.showMessage(getActivity(),getString(R.string.error_sim_bar_20));
                } else if(puk.length()!=8){
                    MFUtils.showMessage(getActivity(),getString(R.string.error_puk_8));
                } else {
                    callActivateSIM();
                }
            }
        } else if (view == imageBarcode) {
            // Built for this support fragment so the scan result is sent to this fragment's
            // onActivityResult, not only to the activity's.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setPrompt(getString(R.string.activacion_sim_scan));
            integrator.initiateScan();
        }
    }

    private void callActivateSIM() {
        try {
            JSONObject json = new JSONObject();
            // Values are read from the fields again rather than reused from onClick; no trimming
            // is done on either read.
            json.put("iccid", iccidLayout.getEditText().getText().toString());
            json.put("puk", pukLayout.getEditText().getText().toString());
            json.put("activationCode", activationCodeLayout.getEditText().getText().toString());
            // The fragment is passed as the delegate, so the reply is sent to this class's
            // result().
            MFRoute.callActivateSIM(this, getActivity(), json);
        } catch (Exception e) {
            MFLog.e("Error activateSIM: " + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner, and those go to the default
        // handling below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // A scan result with no contents means the user cancelled, so the field is left as it
            // was.
            if (scanResult.getContents() == null) {
                Toast.makeText(context, getString(R.string.iccid_scan_cancelled), Toast.LENGTH_LONG).show();
            } else {
                iccidLayout.getEditText().setText(scanResult.getContents().toString());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void result(MFResponse response) {
        // The reply's content is not read; only a fixed line is logged.
        Log.e("asdasdasd","asdasd");
    }
}
