/*
 * Step of the SIM activation flow where the user picks an identity document type from a spinner
 * and types the number, plus the anioExp field for one type. Picking a type reconfigures the
 * number field's keyboard and length limit. Pressing next validates the input and calls the
 * customer-document service with this fragment as delegate. On a successful CUSTOMER_DOCUMENT
 * reply, result copies the type, number and anioExp text into the host MFSIMActivationActivity and
 * asks it to show the next step.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

public class MFActivarSIMPaso12Fragment extends Fragment implements View.OnClickListener, MFDelegate {

    private View view;
    private Activity context;

    private Button siguienteButton;
    private Button transfButton;
    private AppCompatSpinner spinnerDocumento;
    private EditText numDocumento;
    private TextInputLayout anioExp, auxWrapper;
    /**
     * Last spinner position chosen; 0 is the placeholder, which onClick rejects. The value also
     * indexes typeIds.
     */
    private int typeSelected = 0;
    /**
     * Server keys for document types, indexed by spinner position, so this array must be in the
     * same order as the spinner entries.
     */
    private String[] typeIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_activar_sim_12, container, false);
        context = getActivity();

        numDocumento = (EditText) view.findViewById(R.id.numero_documento_et);
        typeIds = getResources().getStringArray(R.array.tipo_documento_identidad_key);

        anioExp = (TextInputLayout) view.findViewById(R.id.anio_exp_wrapper);
        auxWrapper = (TextInputLayout) view.findViewById(R.id.aux_wrapper);

        transfButton = (Button) view.findViewById(R.id.siguiente_button);
        transfButton.setOnClickListener(this);

        spinnerDocumento = (AppCompatSpinner) view.findViewById(R.id.spinner_documento);
        spinnerDocumento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                typeSelected = position;
                // Position 1 is the only type that shows anioExp; its number takes digits, up to
                // 10 characters. Every branch moves focus to auxWrapper and keeps the soft
                // keyboard hidden.
                if (position == 1) {
                    auxWrapper.requestFocus();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    numDocumento.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    setMax(10);
                    anioExp.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps anioExp's space in the layout. Position 3 takes text up to
                    // 20 characters, while 2 and 4 take digits up to 10. Position 0 keeps whatever
                    // settings were last applied.
                    anioExp.setVisibility(View.INVISIBLE);
                    if (position == 2) {
                        auxWrapper.requestFocus();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        numDocumento.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        setMax(10);
                    } else if (position == 3) {
                        auxWrapper.requestFocus();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        numDocumento.setRawInputType(InputType.TYPE_CLASS_TEXT);
                        setMax(20);
                    } else if (position == 4) {
                        auxWrapper.requestFocus();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        numDocumento.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        setMax(10);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        siguienteButton = (Button) view.findViewById(R.id.siguiente_button);
        siguienteButton.setOnClickListener(this);

        return view;
    }

    /**
     * Replaces all of numDocumento's input filters with one length limit, so typing beyond size
     * characters is rejected.
     */
    private void setMax(int size){
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(size);
        numDocumento.setFilters(FilterArray);
    }

    @Override
    public void onClick(View v) {
        //region SIGUIENTE_BUTTON
        if (v == siguienteButton) {
            // For type 1, only anioExp is checked for emptiness here; the other types check that
            // the number is non-empty. In both paths, checkDocumento must pass before the service
            // is called.
            if (typeSelected >= 1) {
                if (typeSelected == 1) {
                    if (anioExp.getEditText().getText().toString().isEmpty()) {
                        MFUtils.showMessage(getActivity(), getString(R.string.error_fecha_expedicion_4));
                    } else {
                        if (checkDocumento()) {
                            customerByDocument();
                        }
                    }
                } else if (numDocumento.getText().toString().isEmpty()) {
                    MFUtils.showMessage(getActivity(), getString(R.string.document_number_not_valid));
                } else {
                    if (checkDocumento()) {
                        customerByDocument();
                    }
                }
            } else {
                MFUtils.showMessage(getActivity(), getString(R.string.document_type_not_valid));
            }
        }
        //endregion
    }

    @Override
    public void result(MFResponse response) {
        // Responses for any other operation are ignored.
        if (response.getOperation().equals("CUSTOMER_DOCUMENT")) {
            // An empty string from the parser means success; any other text is shown to the user
            // as the error.
            String error = MFUserParser.processCustomerDocument(response);
            // The host must be MFSIMActivationActivity. The values are stored on it before
            // showActivarSIM2 is called, so the next step can read them.
            if (error.isEmpty()) {
                ((MFSIMActivationActivity) getActivity()).tipoDocumento = typeSelected;
                ((MFSIMActivationActivity) getActivity()).numDocumento = numDocumento.getText().toString();
                ((MFSIMActivationActivity) getActivity()).expDocumento = anioExp.getEditText().getText().toString();
                ((MFSIMActivationActivity) getActivity()).showActivarSIM2();
            } else {
                MFUtils.showMessage(getActivity(), error);
            }
        }
    }

    /**
     * Sends the server key for the selected type, the number and the anioExp text, which is
     * whatever the field holds for types where it is hidden. The reply arrives in result. An
     * exception while starting the call is only logged.
     */
    private void customerByDocument() {
        try {
            MFRoute.callCustomerDocument(this, getActivity(), typeIds[typeSelected], numDocumento.getText().toString(), anioExp.getEditText().getText().toString());
        } catch (Exception e) {
            MFLog.e("Error customerByDocument: " + e.toString());
        }
    }

    /**
     * Validates against the spinner's current position and puts the error on the offending field;
     * any position without a case returns false.
     */
    private boolean checkDocumento() {
        switch (spinnerDocumento.getSelectedItemPosition()) {
            case 0:
                numDocumento.setError(getString(R.string.document_type_not_valid));
                return false;
            case 1:
                // Digits only, length above 5 and below 11, so 6 to 10: "12345" fails. anioExp
                // also needs at least 4 characters.
                if (numDocumento.getText().toString().matches("[0-9]+") && numDocumento.getText().toString().length() > 5 && numDocumento.getText().toString().length() < 11) {
                    if (anioExp.getEditText().getText().length() < 4) {
                        anioExp.setError(getString(R.string.error_fecha_expedicion_4));
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    numDocumento.setError(getString(R.string.entre_6_y_10_digitos));
                    return false;
                }
            case 2:
                if (numDocumento.getText().toString().matches("[0-9]+") && numDocumento.getText().toString().length() > 5 && numDocumento.getText().toString().length() < 11) {
                    return true;
                } else {
                    numDocumento.setError(getString(R.string.entre_6_y_10_digitos));
                    return false;
                }
            case 3:
                // Letters or digits, 6 to 10 characters.
                if (numDocumento.getText().toString().matches("[a-zA-Z0-9]+") && numDocumento.getText().toString().length() >= 6 && numDocumento.getText().toString().length() <= 10) {
                    return true;
                } else {
                    numDocumento.setError(getString(R.string.formato_no_valido_6_10_letters_digits));
                    return false;
                }
            case 4:
                // Exactly 10 digits.
                if (numDocumento.getText().toString().matches("[0-9]+") && numDocumento.getText().toString().length() == 10) {
                    return true;
                } else {
                    numDocumento.setError(getString(R.string.formato_no_valido_10_digits));
                    return false;
                }
        }
        return false;
    }

}
