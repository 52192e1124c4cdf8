/*
 * Asks for a device IMEI, requires the terms radio button to be checked, and then queries the
 * device's status through MFRoute. Clicking Search validates the input in order and calls
 * callStatus. The reply arrives later in result, which hands it to procesar. On success the status
 * string goes to MFMainActivity.showDeviceStatusInfo, so this fragment must be hosted by
 * MFMainActivity; on failure a message is shown. Tapping the terms text opens the policy link,
 * taken from string resources, in an external viewer.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFDevicesParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFDevicesAskFragment extends Fragment
        implements View.OnClickListener, MFDelegate {

    // Variables
    private View view;
    private Activity context;

    // Elementos UI
    private TextInputLayout imeiEdit;
    private Button buscarButton;
    private RadioButton radioTerminos;
    private TextView terminosText;

    // *****************************************************************

    public MFDevicesAskFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are needed; the empty bundle just means getArguments() is not null.
     */
    public static MFDevicesAskFragment newInstance() {
        Bundle args = new Bundle();
        MFDevicesAskFragment fragment = new MFDevicesAskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // *****************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_devices_ask, container, false);
        context = getActivity();

        // Widgets
        imeiEdit = (TextInputLayout) view.findViewById(R.id.imei_wrapper);
        buscarButton = (Button) view.findViewById(R.id.buscar_button);
        radioTerminos = (RadioButton) view.findViewById(R.id.radio_terminos);
        terminosText = (TextView) view.findViewById(R.id.terminos_text);

        // Botones
        buscarButton.setOnClickListener(this);

        // Links
        terminosText.setOnClickListener(this);

        return view;
    }

    // *****************************************************************

    @Override
    public void onClick(View view) {
        // The IMEI is checked before the terms. For example, an empty IMEI puts an error on that
        // field and focuses it even if the terms are also unchecked. A request is sent only when
        // both checks pass.
        if (view == buscarButton) {
            // Validar campos
            if (imeiEdit.getEditText().getText().toString().isEmpty()) {
                imeiEdit.getEditText().requestFocus();
                imeiEdit.setErrorEnabled(true);
                imeiEdit.setError(getString(R.string.rellenar_todos_los_campos));
            } else if (!radioTerminos.isChecked()) {
                MFUtils.showMessage(getActivity(), getString(R.string.accept_terms_and_conditions));
            } else {
                callStatus();
            }
        } else if (view == terminosText) {
            // ACTION_VIEW with the parsed URI lets the system pick the app that opens the link;
            // startActivity throws ActivityNotFoundException if no app can handle it.
            String url = getString(R.string.politica_general);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    // *****************************************************************

    private void callStatus() {
        try {
            // The IMEI text is sent exactly as typed. Exceptions thrown while starting the call
            // are only logged, so the user gets no feedback.
            MFRoute.callGetDeviceStatus(this, getActivity(), imeiEdit.getEditText().getText().toString());
        } catch (Exception e) {
            MFLog.e("Error callStatus: " + e.toString());
        }
    }

    // *****************************************************************

    @Override
    public void result(MFResponse response) {
        procesar(response);
    }

    // *****************************************************************

    private void procesar(MFResponse response) {
        // Every response is treated as a status reply, since no operation is checked. An error
        // code of 0 is success; any other code goes through processError for the message shown.
        if (response.getErrorCode() == 0) {
            // processStatus turns the reply into a status string. The cast below fails unless the
            // host is MFMainActivity.
            String deviceStatus = MFDevicesParser.processStatus(response);
            ((MFMainActivity) getActivity()).showDeviceStatusInfo(deviceStatus);
        } else {
            String error = MFDevicesParser.processError(response);
            MFUtils.showMessage(getActivity(), error);
        }
    }
}
