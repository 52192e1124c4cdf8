/*
 * Android fragment with a form that reports a device as lost or stolen and asks the server to
 * block it by IMEI, optionally updating the user's profile first. onCreateView binds the views,
 * fills the profile fields from the app's current user and starts a states request. Server replies
 * come back through result(), keyed by operation name, which chains states to cities and can
 * auto-select the user's saved state and city. Each choice dialog stores the picked index in its
 * field's tag, where -1 means nothing chosen, and validarForm and callLockDevice read those tags.
 * With habeas-data "yes" checked, submit sends the profile update first and sends the lock request
 * when the EDIT_PERFIL reply arrives; otherwise it sends the lock request directly.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClickButton;
import com.ellalio.flashmobilecol.models.MFCity;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFState;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFDevicesParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Acts as the click listener for every picker field and the accept button, and as the MFDelegate
 * passed to MFRoute so that asynchronous replies land in result().
 */
public class MFDevicesLockFragment extends Fragment implements View.OnClickListener, MFDelegate {
    private Activity                context;
    private View                    view;
    private TextInputLayout         imeiWrapper;
    private TextInputLayout         numeroWrapper;
    private TextInputLayout         tipoWrapper,armaWrapper;

    private Button                  aceptarButton,entrarButton;
    private CharSequence[]          tiposElements;
    private CharSequence[]          armasElements;
    private int                     tipoSelected            = -1;
    private int                     armaSelected            = -1;
    /**
     * One flag per report-type option, with at most one true at a time; showDialog reads it to
     * preselect the previous choice and rewrites it on each pick.
     */
    private boolean[]               tiposSelected;
    private boolean[]               armasSelected;
    private TextInputLayout         fechaWrapper;
    private DatePickerDialog.OnDateSetListener pDateSetListener;
    /**
     * Set only by the date picker listener and read by callLockDevice to build the event date;
     * each stays 0 until a date is picked.
     */
    private int                     dd,mm,yyyy;
    private LinearLayout            linearUserPass,linearSponsor,linearChecks;
    private TextInputLayout         nombreWrapper, apellidosWrapper,emailWrapper,telefonoWrapper,direccionWrapper,referenciaWrapper,emailVWrapper;
    private TextInputLayout         cityWrapper,paisWrapper,estadoWrapper,ciudadWrapper,docWrapper;
    private ImageView               tickTypedoc;
    private TextInputLayout         tipodocWrapper;
    /**
     * Profile values copied from the user by preloadContent before they are written into the form
     * fields.
     */
    private String                  name                    = "",docText= "",surname   = "",email    = "",telefono = "",direccion = "",referencia="",cp  = "", colonia = "",ciudad = "",usuario = "";
    /**
     * When true, the states and cities replies auto-select the user's saved state and city; every
     * assignment in this class sets it to true.
     */
    private boolean                 isModoSpinners          = false, automaticSelect = true;
    /**
     * typeDocIds and typeDoc come from parallel resource arrays, so index i pairs a document-type
     * key with its label.
     */
    private String[]                typeDocIds,typeDoc;
    private CharSequence[]          tipodocSequence;
    /**
     * Index into typeDocIds for the user's document type; it stays 0 if processDocType finds no
     * matching key.
     */
    private int                     docType;
    private ArrayList<MFState>      states                  = new ArrayList<>();
    private ArrayList<MFCity>       cities                  = new ArrayList<>();
    private MFState                 stateSelected;
    private MFCity                  citySelected;
    private LinearLayout            layoutProfile;
    private RadioButton             radioHabeasSi,radioHabeasNo,radioViolenciaSi,radioViolenciaNo,radioVictimaSi,radioVictimaNo;
    private MFUser                  user;
    public static MFDevicesLockFragment newInstance() {
        Bundle args = new Bundle();
        MFDevicesLockFragment fragment = new MFDevicesLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated first, because prepareFormUser and every findViewById below
        // search inside it.
        view = inflater.inflate(R.layout.fragment_devices_lock, container, false);
        context     = this.getActivity();

        imeiWrapper = (TextInputLayout) view.findViewById(R.id.imei_wrapper);
        numeroWrapper = (TextInputLayout) view.findViewById(R.id.numero_wrapper);
        tipoWrapper         = (TextInputLayout) view.findViewById(R.id.tipo_reporte_wrapper);
        tipoWrapper.getEditText().setOnClickListener(this);
        // A tag of -1 marks "no report type chosen"; showDialog replaces it with the picked index
        // and validarForm rejects -1.
        tipoWrapper.getEditText().setTag(-1);
        aceptarButton = (Button) view.findViewById(R.id.aceptar_button);
        aceptarButton.setOnClickListener(this);

        // The user is read before prepareFormUser and preloadContent, since callSearchStates needs
        // its country and preloadContent copies its fields.
        user = MiFlashApp.getInstance().getUser_2();

        // prepareFormUser must run before preloadContent, which writes into the wrappers it binds
        // and uses typeDocIds and tipodocSequence that it loads.
        prepareFormUser();
        preloadContent();
        layoutProfile = (LinearLayout) view.findViewById(R.id.layout_profile);
        // The profile section stays hidden until the habeas-data "yes" button is checked.
        layoutProfile.setVisibility(View.GONE);

        fechaWrapper = (TextInputLayout) view.findViewById(R.id.fecha_wrapper);
        fechaWrapper.getEditText().setOnClickListener(this);

        pDateSetListener = new DatePickerDialog.OnDateSetListener() {
            // date picker dialog
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is 0-based, so adding 1 gives 1 to 12; the modulo and the 0 check
                // send 12 to 0 and back to 12, e.g. 11 becomes 12, then 0, then 12.
                int displayM = monthOfYear + 1;
                displayM = displayM % 12;
                displayM = displayM == 0 ? 12 : displayM;

                yyyy = year;
                mm = displayM;
                dd = dayOfMonth;

                // Shown as day-month-year without zero padding, while yyyy, mm and dd keep the
                // numbers for callLockDevice.
                fechaWrapper.getEditText().setText(dayOfMonth + "-" + displayM + "-" + year);

            }
        };

        armaWrapper = (TextInputLayout) view.findViewById(R.id.arma_usada_wrapper);
        armaWrapper.getEditText().setOnClickListener(this);
        armaWrapper.getEditText().setTag(-1);

        emailVWrapper = (TextInputLayout) view.findViewById(R.id.email_victima_wrapper);

        // The phone-number field is prefilled with the user's MSISDN.
        numeroWrapper.getEditText().setText(user.getMSISDN());

        // Loads the option arrays and flag arrays that onClick passes to showDialog, so it has to
        // run before any tap on the report-type or weapon field.
        prepareDropdown();
        radioHabeasSi = (RadioButton) view.findViewById(R.id.habeis_si);
        radioHabeasNo = (RadioButton) view.findViewById(R.id.habeis_no);

        // The profile section tracks the checked state of the "yes" button: shown when checked,
        // hidden when unchecked.
        radioHabeasSi.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    layoutProfile.setVisibility(View.VISIBLE);
                }else{
                    layoutProfile.setVisibility(View.GONE);
                }
            }
        });

        radioViolenciaSi = (RadioButton) view.findViewById(R.id.violencia_si);
        radioViolenciaNo = (RadioButton) view.findViewById(R.id.violencia_no);

        radioVictimaSi = (RadioButton) view.findViewById(R.id.menor_si);
        radioVictimaNo = (RadioButton) view.findViewById(R.id.menor_no);

        return view;
    }

    /**
     * Copies the saved profile into fields and form inputs; the state and city inputs are filled
     * later by the states and cities replies.
     */
    private void preloadContent() {
        name            = user.getName();
        surname         = user.getSurname();
        email           = user.getEmail();
        telefono        = user.getTelefono();
        direccion       = user.getAddress1();
        referencia      = user.getAddress2();
        cp              = user.getPostalCode();
        ciudad          = user.getCity();

        colonia         = user.getDistrict();

        usuario         = user.getPortalAccount();

        docText    = user.getDocumentId();

        // docType has to be resolved here because the document-type label below is looked up by
        // that index.
        processDocType(user.getDocumentType());

        docWrapper.getEditText().setText(docText);

        // Only the text is set; the tag stays -1, so the document-type dialog opens with no item
        // checked.
        tipodocWrapper.getEditText().setText(tipodocSequence[docType]);

        nombreWrapper.getEditText().setText(name);
        apellidosWrapper.getEditText().setText(surname);
        emailWrapper.getEditText().setText(email);
        telefonoWrapper.getEditText().setText(telefono);
        direccionWrapper.getEditText().setText(direccion);
        // The reference input is filled with the district value rather than with referencia.
        referenciaWrapper.getEditText().setText(colonia);
        paisWrapper.getEditText().setText("Colombia");
    }

    /**
     * Hides the login, sponsor and checkbox sections and the enter button, so only the profile
     * inputs show, then binds those inputs and starts loading states.
     */
    private void prepareFormUser() {
        linearUserPass  = (LinearLayout) view.findViewById(R.id.linear_username_pass);
        linearSponsor   = (LinearLayout) view.findViewById(R.id.linear_sponsor);
        linearChecks    = (LinearLayout) view.findViewById(R.id.linear_checks);

        entrarButton    = (Button) view.findViewById(R.id.entrar_button);
        entrarButton.setVisibility(View.GONE);
        linearChecks.setVisibility(View.GONE);
        linearUserPass.setVisibility(View.GONE);
        linearSponsor.setVisibility(View.GONE);
        nombreWrapper   = (TextInputLayout) view.findViewById(R.id.nombre_wrapper);
        docWrapper      = (TextInputLayout) view.findViewById(R.id.doc_text_wrapper);
        apellidosWrapper= (TextInputLayout) view.findViewById(R.id.apellidos_wrapper);
        emailWrapper    = (TextInputLayout) view.findViewById(R.id.email_wrapper);
        telefonoWrapper = (TextInputLayout) view.findViewById(R.id.telefono_wrapper);
        direccionWrapper= (TextInputLayout) view.findViewById(R.id.direccion_wrapper);
        referenciaWrapper=(TextInputLayout) view.findViewById(R.id.referencia_wrapper);
        cityWrapper     = (TextInputLayout) view.findViewById(R.id.city_wrapper);
        paisWrapper     = (TextInputLayout) view.findViewById(R.id.pais_wrapper);
        estadoWrapper   = (TextInputLayout) view.findViewById(R.id.estado_wrapper);
        // The state and city tags start at -1, which showDialog2 passes on as "no item checked".
        estadoWrapper.getEditText().setTag(-1);
        ciudadWrapper   = (TextInputLayout) view.findViewById(R.id.ciudad_wrapper);
        ciudadWrapper.getEditText().setTag(-1);
        estadoWrapper.getEditText().setOnClickListener(this);
        ciudadWrapper.getEditText().setOnClickListener(this);
        tickTypedoc     = (ImageView) view.findViewById(R.id.tick_typedoc);
        tipodocWrapper= (TextInputLayout) view.findViewById(R.id.tipodoc_wrapper);
        tipodocWrapper.getEditText().setTag(-1);
        tipodocWrapper.getEditText().setOnClickListener(this);

        typeDocIds     = getResources().getStringArray(R.array.tipo_documento_identidad_key);
        typeDoc     = getResources().getStringArray(R.array.tipo_documento_identidad);
        // tipodocSequence holds the same labels as typeDoc and is the list the document-type
        // dialog shows.
        tipodocSequence     = getResources().getStringArray(R.array.tipo_documento_identidad);

        // Sends the request whose reply reaches result() and then procesarStates.
        callSearchStates();
    }

    private void prepareDropdown() {
        tiposElements   = getResources().getStringArray(R.array.report_type_array);
        armasElements   = getResources().getStringArray(R.array.armas_type_array);
        // New arrays start all false, so both pickers open with nothing preselected.
        tiposSelected   = new boolean[tiposElements.length];
        armasSelected   = new boolean[armasElements.length];
        tipoSelected    = -1;
        armaSelected    = -1;
    }

    @Override
    public void onClick(View view) {
        // Each branch matches the clicked view by identity and returns, so only one action runs
        // per click.
        if(view ==  tipoWrapper.getEditText()){
            showDialog(tiposElements,tiposSelected, getResources().getString(R.string.selecciona_tipo_reporte), tipoWrapper.getEditText());
            return;
        }
        if(view ==  armaWrapper.getEditText()){
            showDialog(armasElements,armasSelected, getResources().getString(R.string.selecciona), armaWrapper.getEditText());
            return;
        }
        if(view ==  tipodocWrapper.getEditText()){
            showDialog2(tipodocSequence, getResources().getString(R.string.document_type_not_valid), tipodocWrapper.getEditText());
            return;
        }
        if (view == estadoWrapper.getEditText()) {
            // Labels are built from whatever states list is held at tap time, which is empty until
            // the states reply has been processed.
            CharSequence[] states = MFUtils.getCSEstados(getActivity(), this.states);
            showDialog2(states, getResources().getString(R.string.selecciona), estadoWrapper.getEditText());
            return;
        }
        if(view ==  ciudadWrapper.getEditText()){
            CharSequence[] citiesCS = MFUtils.getCSCities(getActivity(), cities);
            showDialog2(citiesCS, getResources().getString(R.string.selecciona), ciudadWrapper.getEditText());
            return;
        }
        if(view ==  aceptarButton){
            validarForm();
            return;
        }
        if(view == fechaWrapper.getEditText()){
            hideKeyboard();
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), pDateSetListener, mYear, mMonth, mDay);
            c.set(Calendar.YEAR, mYear);
            dpd.getDatePicker().setMaxDate(c.getTime().getTime());
            dpd.show();
            return;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fechaWrapper.getEditText().getWindowToken(), 0);
    }

    /**
     * Checks run in order (IMEI not empty, report type chosen, weapon chosen) and stop at the
     * first failure; the date and the remaining fields are not checked here.
     */
    private void validarForm() {
        if(imeiWrapper.getEditText().getText().toString().isEmpty()){
            imeiWrapper.getEditText().requestFocus();
            return;
        }
        if((int)tipoWrapper.getEditText().getTag() == -1){
            MFUtils.showMessage(getActivity(), getString(R.string.selecciona_tipo_reporte));
            return;
        }
        if((int)armaWrapper.getEditText().getTag() == -1){
            MFUtils.showMessage(getActivity(), getString(R.string.selecciona_tipo_arma_usada));
            return;
        }
        // With habeas-data accepted, only the profile update is sent now, and result() sends the
        // lock once the EDIT_PERFIL reply arrives.
        if(radioHabeasSi.isChecked()){
            callUpdateProfile();
        }else{
            callLockDevice();
        }

    }

    /**
     * Maps picker indexes to server codes: report type index 1 gives THEFT_DEVICE and any other
     * gives LOST_DEVICE; weapon index 1 gives BLADE, 2 gives OTHER and any other gives FIREARM.
     */
    private void callLockDevice() {
        String reportType = "LOST_DEVICE";
        if((int)tipoWrapper.getEditText().getTag() == 1){
            reportType = "THEFT_DEVICE";
        }

        String weapon = "FIREARM";
        if((int)armaWrapper.getEditText().getTag() == 1){
            weapon = "BLADE";
        }else if((int)armaWrapper.getEditText().getTag() == 2){
            weapon = "OTHER";
        }

        // Built without padding, e.g. year 2020, month 3, day 5 gives "2020-3-5"; it is then
        // passed through MFUtils.processDate with the "yyyy-MM-dd" pattern and MFUtils.parseDate.
        String date = yyyy+"-"+mm+"-"+dd;
        String eventDate = MFUtils.parseDate(MFUtils.processDate(date, "yyyy-MM-dd"));
        try {
            JSONObject body = new JSONObject();
            // The body always asks for state BLOCKED and sends the three yes/no answers as the
            // checked states of their "yes" buttons.
            body.put("state","BLOCKED");
            body.put("eventDate",eventDate);
            body.put("reportType",reportType);
            body.put("habeasData",radioHabeasSi.isChecked());
            body.put("victimEmail",emailVWrapper.getEditText().getText().toString());
            body.put("victimMinor",radioVictimaSi.isChecked());
            body.put("violenceApplied",radioViolenciaSi.isChecked());
            body.put("weaponApplied",weapon);
            String imei = imeiWrapper.getEditText().getText().toString();
            // The IMEI is passed as its own argument beside the body, and the reply returns
            // through result().
            MFRoute.callUpdateDevice(this, getActivity(), body, imei);
        }catch (Exception ex){
            MFLog.e("Error callSearchStates: "+ex.toString());
        }
    }

    /**
     * Dispatches replies by operation name; any other operation is ignored.
     */
    @Override
    public void result(MFResponse response) {
        if(response.getOperation().equals("STATES")){
            procesarStates(response);
        }else if(response.getOperation().equals("CITIES")){
            procesarCitiesByStates(response);
        }else if(response.getOperation().equals("EDIT_PERFIL")){
            // The lock request goes out for every EDIT_PERFIL reply, before procesarResult looks
            // at its error code.
            callLockDevice();
            procesarResult(response);
        }else if(response.getOperation().equals("DEVICE_LOCK")){
            procesar(response);
        }
    }

    /**
     * An empty parser result means success and shows a message whose button returns to the
     * previous screen; "410" shows the generic unknown-error text, and any other string is shown
     * as it is.
     */
    private void procesar(MFResponse response) {
        String result = MFDevicesParser.processLock(response);
        if(result.isEmpty()){
            MFListenerOnClickButton listener = new MFListenerOnClickButton() {
                @Override
                public void onClick() {
                    MFMainActivity mainActivity = (MFMainActivity) getActivity();
                    mainActivity.onBackPressed();
                }
            };
            MFUtils.showMessageRedirect(getActivity(), getString(R.string.proceso_realizado_correctamente), getString(R.string.aceptar), listener,true);
        }else if (result.equals("410")) {
            MFUtils.showMessage(getActivity(), getString(R.string.error_UnknownError));
        }else{
            MFUtils.showMessage(getActivity(), result);
        }
    }

    /**
     * Single-choice picker backed by a flag array: it opens on the previously flagged item, and a
     * pick clears the flags, flags the item, writes its label and index into the target and closes
     * the dialog.
     */
    public void showDialog(final CharSequence[] valores, final boolean[] seleccionados, String title, final TextView destino){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // This OK handler only hides its own button; the choice itself is taken on item tap.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).getButton(which).setVisibility(View.INVISIBLE);
            }
        });
        builder.setSingleChoiceItems(valores, getSelected(seleccionados), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                resetSeleccionados(seleccionados);
                seleccionados[item] = true;
                String nombre = valores[item].toString();
                destino.setText(nombre);
                destino.setTag(item);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Returns the first flagged index, or -1 when none is flagged, which the dialog takes as "no
     * item checked".
     */
    public int getSelected(boolean[] seleccionados){
        for (int i = 0; i < seleccionados.length; i++) {
            if(seleccionados[i]){
                return i;
            }
        }
        return -1;
    }

    public void resetSeleccionados(boolean[] seleccionados){
        for (int i = 0; i < seleccionados.length; i++) {
            seleccionados[i] = false;
        }
    }

    /**
     * Resets the city input to "-" with tag -1 before asking for the new state's cities, so a city
     * from the old state cannot stay selected; a null state sends nothing.
     */
    private void callSearchCities(MFState state) {
        if(state != null){
            try {
                ciudadWrapper.getEditText().setTag(-1);
                ciudadWrapper.getEditText().setText("-");
                MFRoute.callSearchCities(this, getActivity(), state.getId());
            }catch (Exception ex){
                MFLog.e("Error callSearchCities: "+ex.toString());
            }
        }
    }

    private void callSearchStates() {
        try {
            JSONObject obj = new JSONObject();
            // The request body carries only the user's country under "pais".
            obj.put("pais",user.getCountry());
            MFRoute.callSearchStates(this, getActivity(),obj);
        }catch (Exception ex){
            MFLog.e("Error callSearchStates: "+ex.toString());
        }
    }

    /**
     * Replaces the cities list; with a non-empty list it selects the user's saved city, and an
     * empty saved city or any exception while selecting leaves the input as it is.
     */
    private void procesarCitiesByStates(MFResponse response) {
        cities = MFUserParser.procesarCitiesByState(response);
        if(cities.size()>0){
            if(automaticSelect){
                try {
                    if(!user.getCity().isEmpty()){
                        prepareCity(user.getCity());
                    }
                }catch(Exception ex){

                }
            }
        }
    }

    /**
     * Replaces the states list and, with a non-empty list, selects the user's saved state, which
     * in turn requests that state's cities.
     */
    private void procesarStates(MFResponse response) {
        states = MFUserParser.procesarStates(response);
        try {
            if(states.size() > 0){
        if(automaticSelect){
                try {
                    if(!user.getState().isEmpty()){
                        prepareState(user.getState());
                    }
                }catch(Exception ex){

                }
            }
        }
        }catch (Exception ex){
            MFLog.e("-"+ex.toString());
        }

    }

    /**
     * Exact-name search: the first match sets stateSelected and the tag. With no match,
     * stateSelected keeps its earlier value, and if that is still null the final line throws,
     * which procesarStates catches.
     */
    private void prepareState(String state) {
        for (int i = 0; i < states.size(); i++) {
            if(states.get(i).getName().equals(state)){
                stateSelected = states.get(i);
                estadoWrapper.getEditText().setTag(i);
                break;
            }
        }
        if(automaticSelect){
            callSearchCities(stateSelected);
        }
        estadoWrapper.getEditText().setText(stateSelected.getName());
    }
    /**
     * Same search for cities; the city text is set from citySelected, so with no match it shows
     * the previous selection.
     */
    private void prepareCity(String city) {
        for (int i = 0; i < cities.size(); i++) {
            if(cities.get(i).getName().equals(city)){
                citySelected = cities.get(i);
                ciudadWrapper.getEditText().setTag(i);
                break;
            }
        }
        ciudadWrapper.getEditText().setText(citySelected.getName());
    }

    /**
     * Single-choice picker whose preselected item is the index in the target's tag, so the tag
     * must always hold an integer, with -1 meaning none.
     */
    public void showDialog2(final CharSequence[] valores, String title, final EditText destino){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setSingleChoiceItems(valores, Integer.parseInt(destino.getTag().toString()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                destino.setTag(item);
                destino.setText(valores[item].toString());
                if(destino==estadoWrapper.getEditText()){
                    automaticSelect = true;
                    // Clearing the saved state and city stops the coming cities reply from
                    // auto-selecting the old city, since procesarCitiesByStates skips an empty
                    // saved city.
                    user.setState("");
                    user.setCity("");
                    // Looks the picked name up in states, which sets stateSelected and requests
                    // that state's cities.
                    prepareState(destino.getText().toString());
                }else if(destino==ciudadWrapper.getEditText()){
                    automaticSelect = true;
                    prepareCity(destino.getText().toString());
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stores the index of the first key equal to value; with no match docType is left unchanged.
     */
    private void processDocType(String value){
        for (int i = 0; i < typeDocIds.length; i++) {
            if(typeDocIds[i].equals(value)){
                docType = i;
                return;
            }
        }
    }
    /**
     * Checks the phone length and that a state and a city were chosen, then sends the profile as
     * {details: {type, familyName, givenName, email, contacts, document, address}}; a failed check
     * shows a message and sends nothing.
     */
    private void callUpdateProfile() {
        try {
            //obtenemos parametros
            JSONObject object = new JSONObject();
            // At least seven characters are required, e.g. a six-digit number is rejected and a
            // seven-digit one passes.
            if (telefonoWrapper.getEditText().getText().length() < 7) {
                MFUtils.showMessage(getActivity(), getString(R.string.error_telefono_min));
                return;
            }

            // "-" is the text callSearchCities writes as "none chosen".
            if (estadoWrapper.getEditText().getText().toString().equals("-")) {
                MFUtils.showMessage(getActivity(), getString(R.string.department_error));
                return;
            }

            if (ciudadWrapper.getEditText().getText().toString().equals("-")) {
                MFUtils.showMessage(getActivity(), getString(R.string.city_error));
                return;
            }
            JSONObject contacts = new JSONObject();
            contacts.put("portalAccount", user.getPortalAccount());
            contacts.put("phone",telefonoWrapper.getEditText().getText().toString());
            object.put("type","RESIDENTIAL");
            object.put("familyName",apellidosWrapper.getEditText().getText().toString());
            object.put("givenName",nombreWrapper.getEditText().getText().toString());
            object.put("email",emailWrapper.getEditText().getText().toString());
            object.put("contacts",contacts);

            JSONObject document = new JSONObject();
            document.put("id",docWrapper.getEditText().getText().toString());
            // The type key comes from docType, which only preloadContent sets; a pick in the
            // document-type dialog changes the input's tag and text but not docType.
            document.put("type",typeDocIds[docType].toString());
            object.put("document",document);
            //address
            JSONObject address = new JSONObject();
            address.put("line1",direccionWrapper.getEditText().getText().toString());
            address.put("line2",referenciaWrapper.getEditText().getText().toString());
            // Country is sent as the code "CO", while the visible country input holds the name.
            address.put("country","CO");

            if (!ciudadWrapper.getEditText().getText().toString().equals("-")) {
                address.put("city", ciudadWrapper.getEditText().getText().toString());
            }
            address.put("state",estadoWrapper.getEditText().getText().toString());
            object.put("address",address);
            JSONObject objectSend = new JSONObject();
            objectSend.put("details",object);
            MFRoute.callUpdatePerfil(this, getActivity(), objectSend);
        }catch (Exception ex){
            MFLog.e("Error callUpdatePerfil: "+ex.toString());
        }
    }
    /**
     * A non-zero error code shows the server message after MFUtils.processErrorMessage; zero makes
     * the main activity reload the user through loadMe.
     */
    private void procesarResult(MFResponse response) {
        if(response.getErrorCode()!=0){
            String mensaje = MFUtils.processErrorMessage(getActivity(), response.getErrorMessage());
            MFUtils.showMessage(getActivity(), mensaje);
        }else{
            ((MFMainActivity)getActivity()).loadMe();
        }
    }
}
