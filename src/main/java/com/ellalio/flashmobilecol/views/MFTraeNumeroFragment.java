/*
 * Runs the first screen for bringing a number over from another operator. On creation it asks the
 * server for any port-in already under way, and each server reply comes back through result, which
 * picks a handler by operation name. A recognised state sends the user straight to step two or
 * three through the hosting MFMainActivity; otherwise the form is shown and the operator list is
 * fetched. Submitting checks the two typed numbers and the chosen operator, then sends a NIP
 * request built from them, and a 201 reply moves on to step two. The operator index chosen in the
 * dialog is shared state that validation, the request body and the step-two hand-off all read.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFOperator;
import com.ellalio.flashmobilecol.models.MFPorting;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MFTraeNumeroFragment extends Fragment implements View.OnClickListener, MFDelegate {

    private Activity context;
    private View view;
    private ScrollView scrollView;
    private TextInputLayout numeroInput;
    private TextInputLayout numero2Input;
    private TextInputLayout contactInput;
    private TextInputLayout numeroFlashInput;
    private Button solicitarButton;
    private LinearLayout linearForm;
    private TextView infoText;
    private TextView pasosText;
    private TextView stateText;
    private TextInputLayout proveedorInput;
    /**
     * Display labels for the operator dialog, built from operatorsElements once the operators
     * reply arrives.
     */
    private CharSequence operadoresElements[];
    /**
     * One flag per label, with at most one set to true; the dialog reads it to preselect an item
     * and rewrites it on each pick.
     */
    private boolean[] operadoresSelected;
    /**
     * Index of the chosen operator into both operadoresElements and operatorsElements; -1 means
     * nothing is chosen, and validateForm stops there.
     */
    private int operadorSelected = -1;
    /**
     * Operators from the last operators reply, in the same order as the dialog labels, so one
     * index serves both lists.
     */
    private ArrayList<MFOperator> operatorsElements = new ArrayList<MFOperator>();
    /**
     * Last parsed port-in status, read by analyzeStatus.
     */
    private MFPorting portin;

    public MFTraeNumeroFragment(){

    }

    /**
     * Inflates the form with the form and steps text hidden, fills in the Flash number from the
     * app user, and wires the button and the operator field to onClick. It then starts the status
     * request, whose reply decides whether the form is ever shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_trae_numero, container, false);
        this.context = getActivity();
        this.getArguments();

        this.numeroFlashInput = (TextInputLayout) view.findViewById(R.id.flash_mobile_temp_wrapper);
        this.numeroFlashInput.getEditText().setText(MiFlashApp.getInstance().getUser_2().getMSISDN());

        this.numeroInput = (TextInputLayout) view.findViewById(R.id.telefono_portar_wrapper);
        this.numero2Input = (TextInputLayout) view.findViewById(R.id.telefono_portar_2_wrapper);
        this.contactInput = (TextInputLayout) view.findViewById(R.id.numero_telefono_wrapper);

        linearForm = (LinearLayout) view.findViewById(R.id.linear_form);
        // Stays hidden until the status reply leads to fillForm.
        linearForm.setVisibility(View.GONE);

        this.infoText = (TextView) view.findViewById(R.id.info);
        this.pasosText = (TextView) view.findViewById(R.id.pasos_text);
        this.pasosText.setVisibility(View.GONE);
        this.stateText = (TextView) view.findViewById(R.id.portin_state);
        this.proveedorInput = (TextInputLayout) view.findViewById(R.id.proveedor_wrapper);
        // Tapping the operator field opens the choice dialog instead of taking typed text.
        this.proveedorInput.getEditText().setOnClickListener(this);

        this.infoText.setText(Html.fromHtml(getString(R.string.portabilidad_solicitud_info)));

        this.scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        this.numeroInput = (TextInputLayout) view.findViewById(R.id.telefono_portar_wrapper);
        this.numero2Input = (TextInputLayout) view.findViewById(R.id.telefono_portar_2_wrapper);
        this.numeroFlashInput = (TextInputLayout) view.findViewById(R.id.numero_telefono_wrapper);
        this.solicitarButton = (Button) view.findViewById(R.id.entrar_button);
        this.solicitarButton.setOnClickListener(this);

        // The request is asynchronous; its answer arrives in result with operation
        // PORTIN_STATUS_NUMBER.
        statusPortIn();

        return view;
    }

    /**
     * Shows a single-choice list preselected from the flags. Picking item i clears every flag,
     * sets flag i, records i in operadorSelected, writes label i into the target view and closes
     * the dialog.
     */
    public void showDialog(final CharSequence[] options, final boolean[] selected, String title, final TextView view, final int indexSel){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                AlertDialog c = (AlertDialog) dialog;
                Button btn = c.getButton(index);
                btn.setVisibility(View.INVISIBLE);
            }
        });
        // When getSelected returns -1, the list opens with no item checked.
        builder.setSingleChoiceItems(options, getSelected(selected), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                resetSeleccionados(selected);
                selected[index] = true;
                operadorSelected = index;
                String value = options[index].toString();
                view.setText(value);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns the index of the first true flag, or -1 when the array is empty or no flag is set;
     * for example, {false, true, false} gives 1.
     */
    public int getSelected(boolean[]selected){
        for (int i = 0; i < selected.length; i++) {
            if(selected[i]){
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every flag in place, so the caller's array holds at most one true once the pick is
     * recorded.
     */
    public void resetSeleccionados(boolean[]selected){
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == solicitarButton){
            validateForm();
        }else if(v == proveedorInput.getEditText()){
            // The chosen label is written into the operator field itself, which later counts as
            // non-empty during validation.
            showDialog(operadoresElements, operadoresSelected, getResources().getString(R.string.selecciona_operador), proveedorInput.getEditText(), operadorSelected);
        }
    }

    /**
     * The scroll is posted to the scroll view's queue so it runs after pending layout, when the
     * field's bottom edge has its final value.
     */
    private final void focusOnView(final TextInputLayout textInputLayout) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, textInputLayout.getBottom());
            }
        });
    }

    /**
     * Returns false and puts an error on the field when it is empty or, with checkLen, shorter
     * than 10 characters: "300123456" has 9 and fails. On failure the field also takes focus and
     * is scrolled into view.
     */
    private boolean checkIsEmpty(TextInputLayout text, boolean checkLen){
        if (text.getEditText().getText().toString().isEmpty()) {
            text.setError(getString(R.string.campo_vacio));
            text.setErrorEnabled(true);
            text.getEditText().requestFocus();
            focusOnView(text);
            return false;
        }else{
            if(checkLen){
                if(text.getEditText().getText().toString().length() < 10){
                    text.setError(getString(R.string.longitud_minima));
                    text.setErrorEnabled(true);
                    text.getEditText().requestFocus();
                    focusOnView(text);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The checks run in order and stop at the first failure, so each press flags only one problem.
     * Both numbers must be non-empty with at least 10 characters, the operator field non-empty,
     * the two numbers equal and an operator index chosen; only then is the NIP request sent.
     */
    private void validateForm(){
        if(this.view != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard so the field errors and the scroll position can be seen.
            imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        }

        // Clears errors left by an earlier press before the new checks mark any.
        cleanInputs();

        if(!checkIsEmpty(numeroInput, true)){
            return;
        }

        if(!checkIsEmpty(numero2Input, true)){
            return;
        }

        if(!checkIsEmpty(proveedorInput, false)){
            return;
        }

        if(!numeroInput.getEditText().getText().toString().equals(numero2Input.getEditText().getText().toString())){
            numeroInput.setError(getString(R.string.no_equals));
            numeroInput.setErrorEnabled(true);
            numero2Input.setError(getString(R.string.no_equals));
            numero2Input.setErrorEnabled(true);
            return;
        }

        // The request reads this index, so it is checked on its own and not inferred from the
        // operator field's text.
        if(operadorSelected == -1){
            proveedorInput.setError(getString(R.string.selecciona_operador));
            proveedorInput.setErrorEnabled(true);
            return;
        }

        portinNIP();
    }

    private void cleanInputs(){
        cleanInput(numeroInput);
        cleanInput(numero2Input);
        cleanInput(proveedorInput);
        cleanInput(numeroFlashInput);
    }

    /**
     * Leaves the field with its error display turned off.
     */
    private void cleanInput(TextInputLayout view){
        view.setError(getString(R.string.no_equals));
        view.setErrorEnabled(false);
    }

    /**
     * Single entry point for every server reply to this fragment; the operation name picks the
     * handler, and unknown names are ignored.
     */
    @Override
    public void result(MFResponse result) {
        if(result.getOperation().equals("VALIDATE_MSISDN")){
            processValidate(result);
        }else if(result.getOperation().equals("PORTIN_STATUS_NUMBER")){
            processStatus(result);
        }else if(result.getOperation().equals("PORTIN_NIP_NUMBER")){
            processPortinNIP(result);
        }else if(result.getOperation().equals("PORTIN_OPERATORS_NUMBER")) {
            processOperators(result);
        }
    }

    /**
     * A non-empty reply rebuilds the labels and flags and resets the choice to -1, so an old index
     * cannot point into the new list.
     */
    private void processOperators(MFResponse result){
        operatorsElements = MFOperationsParser.processOperators(result);
        if(operatorsElements.size() > 0) {
            operadoresElements = MFUtils.prepareOperators(operatorsElements);
            operadoresSelected = new boolean[operadoresElements.length];
            operadorSelected = -1;
        }
    }

    /**
     * Code 201 means the NIP request went through, so the flow goes to step two with the form
     * values. Otherwise the parser's message is shown, or a generic error when that message is
     * empty.
     */
    private void processPortinNIP(MFResponse result){
        if(result.getCode() == 201){
            nextPortIn2();
        }else{
            String messageError = MFOperationsParser.processPortinNIP(result);
            if(!messageError.isEmpty()){
                MFUtils.showMessage(getActivity(), messageError);
            }else{
                MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
            }
        }
    }

    /**
     * Reads the "code" entry of the reply body, not getCode. With "200" the status is parsed and,
     * if present, analysed; any other code means there is no port-in to resume, so the form is
     * shown.
     */
    private void processStatus(MFResponse result){
        if(result.getResult().get("code").toString().equals("200")){
            portin = MFOperationsParser.processStatusPortIn(result);
            if(portin != null){
                analyzeStatus();
            }
        }else{
            fillForm();
        }
    }

    /**
     * Looks up a string resource named "portin_" plus the state: state NipSent gives
     * portin_NipSent. A missing resource gives id 0, which clears the state text and shows the
     * form.
     */
    private void analyzeStatus(){

        String state = "portin_" + portin.getState();
        int id = context.getResources().getIdentifier(state,"string", context.getPackageName());
        if(id > 0) {
            stateText.setText(getString(R.string.portabilidad_estado) + " " + context.getString(id));
            // Map the porting state to the step screen that handles it
            int step = 0;
            // The four states in the first group lead to step two, the nine after them to step
            // three, and any other state that has a resource goes back to the form as step 1.
            if(portin.getState().equals("NipRequestSent")){
                step = 2;
            }else if(portin.getState().equals("NipSent")){
                step = 2;
            }else if(portin.getState().equals("PortInAbdNipInvalid")){
                step = 2;
            }else if(portin.getState().equals("NipUnanswered")){
                step = 2;
            }else if(portin.getState().equals("PortReadyForExecution")){
                step = 3;
            }else if(portin.getState().equals("PortSuccessful")){
                step = 3;
            }else if(portin.getState().equals("PortInRequesting")){
                step = 3;
            }else if(portin.getState().equals("PortInRequested")){
                step = 3;
            }else if(portin.getState().equals("PortInAbdAccepted")){
                step = 3;
            }else if(portin.getState().equals("PortReadyForScheduling")){
                step = 3;
            }else if(portin.getState().equals("PortInSchedulePending")){
                step = 3;
            }else if(portin.getState().equals("PortInScheduleSent")){
                step = 3;
            }else if(portin.getState().equals("PortScheduled")){
                step = 3;
            }else{
                step = 1;
            }

            if(step == 1){
                fillForm();
            }else if(step == 2){
                // Step two gets the numbers and donor code from the stored status, because the
                // form was never filled.
                nextPortIn2(portin.getMsisdnNew(), portin.getMsisdn(), portin.getDonorCode(), context.getString(id));
            }else if(step == 3){
                nextPortIn3( context.getString(id));
            }
        }else{
            stateText.setText("");
            fillForm();
        }
    }

    /**
     * Shows the form and steps text and requests the operator list; that reply fills the dialog
     * choices.
     */
    private void fillForm(){
        pasosText.setVisibility(View.VISIBLE);
        linearForm.setVisibility(View.VISIBLE);
        getPrevCarrier();
    }
    /**
     * Sends the typed number and the code of the operator at operadorSelected, which validateForm
     * has checked is not -1. Errors while building or sending are only logged.
     */
    private void portinNIP(){

        try{
            JSONObject body = new JSONObject();
            // For example, 3001234567 typed in is sent as 573001234567.
            body.put("msisdnToPortIn", "57" + numeroInput.getEditText().getText().toString());
            body.put("operatorCode", operatorsElements.get(operadorSelected).getCode());
            MFRoute.callPortinNIP(this, getActivity(), body);
        }catch(Exception e){
            MFLog.e("Error portinNIP: " + e.toString());
        }
    }
    /**
     * The operators reply arrives in result; any error here is only logged.
     */
    private void getPrevCarrier(){
        try{
            MFRoute.callPortinOperators(this, getActivity());
        }catch(Exception e){
            MFLog.e("Error getPrevCarrier: " + e.toString());
        }
    }

    /**
     * The status reply arrives in result; any error here is only logged.
     */
    private void statusPortIn(){
        try{
            MFRoute.callPortinStatus(this, getActivity());
        }catch(Exception e){
            MFLog.e("Error statusPortIn: " + e.toString());
        }
    }

    /**
     * With error code 0 the reply goes to the parser under the key "canPortIn"; a parser error of
     * 0 goes on to step two, and any other error shows the parser's message.
     */
    private void processValidate(MFResponse result){
        if(result.getErrorCode() == 0){
            MFUserResponse response = MFUserParser.processValidateMSISDN(result, "canPortIn");
            if(response.getError() == 0){
                nextPortIn2();
            }else{
                MFUtils.showMessage(getActivity(), response.getMessage());
            }
        }else{
            MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
        }
    }

    /**
     * Hands the resumed request's numbers, donor code and localized state text to the step-two
     * screen; the host activity must be an MFMainActivity, or the cast throws.
     */
    private void nextPortIn2(String numberFlash, String numberOut, String operator, String state){
        ((MFMainActivity)getActivity()).showTraeNumero2(numberFlash, numberOut, operator, state);
    }

    /**
     * Passes the first typed number, the contact field, the chosen operator's code and an empty
     * state text; operadorSelected must be a valid index into operatorsElements.
     */
    private void nextPortIn2(){
        ((MFMainActivity)getActivity()).showTraeNumero2( numeroInput.getEditText().getText().toString()
                               , contactInput.getEditText().getText().toString()
                               , operatorsElements.get(operadorSelected).getCode(), "");
    }

    /**
     * Hands the localized state text to the step-three screen of the host activity.
     */
    private void nextPortIn3(String state){
        ((MFMainActivity)getActivity()).showTraeNumero3(state);
    }
}
