/*
 * Runs the second step of a number port-in. It fills identity and address fields from the app's
 * second stored user, and asks the server for available port dates and for the states of the
 * user's country. Plan type, date, state and city are picked through single-choice dialogs. Server
 * replies come back through result(), which sends each one on by its operation name. A states
 * reply can pick the stored state, which requests its cities and can then pick the stored city.
 * Submitting checks the form, sends a profile update, and only when that reply has error code 0
 * sends the port-in request; a 201 reply opens step three.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFCity;
import com.ellalio.flashmobilecol.models.MFDate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFState;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFOperationsParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MFTraeNumero2Fragment extends Fragment implements View.OnClickListener, MFDelegate {
    private Button solicitarButton;
    private TextInputLayout nombreWrapper, apellidosWrapper, telefonoWrapper, direccionWrapper,
            referenciaWrapper, tipodocWrapper, docWrapper, ciudadWrapper, estadoWrapper,
            dateWrapper, tipoPlanWrapper, direccion2Wrapper, nipWrapper;
    private View view;
    private Activity context;
    private ScrollView scrollView;
    /**
     * Port-in status text passed in by newInstance and shown in the header after the
     * portabilidad_estado label.
     */
    private String status;

    private String numeroPortin, numeroContact, operatorCode;
    private TextView stateText;

    // Select dialog
    private CharSequence operadoresTipoElements[];
    /**
     * Display labels for the document types; typeDocIds holds the matching keys in the same order,
     * so one index (docType) serves both.
     */
    private CharSequence tipodocSequence[];
    private String[] typeDocIds;
    /**
     * One flag per plan-type option. showDialog keeps at most one flag true, and validateForm
     * reads it into operadorTipoSelected.
     */
    private boolean operadoresTipoSelected[];
    /**
     * Stays -1 until validateForm finds a chosen plan type; portin sends POSTPAID for index 1 and
     * PREPAID for any other index.
     */
    private int operadorTipoSelected = -1;
    /**
     * Index into tipodocSequence and typeDocIds; stays at the int default 0 when the user's
     * document type matches no key.
     */
    private int docType;

    // Datos Usuario
    private String name ="", docText = "", surname = "", email = "", telefono = "", direccion = "", referencia = "", cp = "", colonia = "", ciudad = "", usuario = "";
    /**
     * When true, prepareState also requests the state's cities, and the cities reply selects the
     * user's stored city.
     */
    private boolean automaticSelect = true;

    private MFState stateSelected;
    private MFCity citySelected;
    private ArrayList<MFState> states = new ArrayList<>();
    private ArrayList<MFCity> cities = new ArrayList<>();

    /**
     * Filled by processDates. charDates holds the formatted labels in the same order,
     * datesSelected the dialog flags, and dateSelected the index that validateForm finds and
     * portin reads.
     */
    private ArrayList<MFDate> dates = new ArrayList<>();
    private CharSequence charDates[];
    private boolean datesSelected[];
    private int dateSelected;

    private MFUser user;

    /**
     * Stores the four values under the keys that onCreateView reads back.
     */
    public static MFTraeNumero2Fragment newInstance(String numero_portin, String numero_contact, String operator_code, String portin_status) {
        Bundle args = new Bundle();
        MFTraeNumero2Fragment fragment = new MFTraeNumero2Fragment();

        // Agregar argumentos
        args.putString("numeroportin", numero_portin);
        args.putString("numerocontact", numero_contact);
        args.putString("operatorcode", operator_code);
        args.putString("status", portin_status);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asociar interfaz
        view = inflater.inflate(R.layout.activity_trae_numero_2, container, false);
        context = getActivity();
        // Obtener argumentos anexados
        Bundle args = getArguments();
        // Keys missing from the bundle read as empty strings.
        if (args != null) {
            numeroPortin = args.getString("numeroportin", "");
            numeroContact = args.getString("numerocontact", "");
            operatorCode = args.getString("operatorcode", "");
            status = args.getString("status", "");
        }
        stateText = (TextView)view.findViewById(R.id.portin_state);
        stateText.setText(getString(R.string.portabilidad_estado)+" "+status);

        user = MiFlashApp.getInstance().getUser_2();

        // Asociar referencias
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        solicitarButton = (Button) view.findViewById(R.id.entrar_button);
        solicitarButton.setOnClickListener(this);

        tipoPlanWrapper = (TextInputLayout) view.findViewById(R.id.tipo_de_plan_wrapper);
        dateWrapper = (TextInputLayout) view.findViewById(R.id.fecha_portabilidad_wrapper);

        nombreWrapper = (TextInputLayout) view.findViewById(R.id.nombre_wrapper);
        tipodocWrapper = (TextInputLayout) view.findViewById(R.id.tipodoc_wrapper);
        docWrapper = (TextInputLayout) view.findViewById(R.id.doc_text_wrapper);
        apellidosWrapper = (TextInputLayout) view.findViewById(R.id.apellidos_wrapper);
        ciudadWrapper = (TextInputLayout) view.findViewById(R.id.ciudad_wrapper);
        estadoWrapper = (TextInputLayout) view.findViewById(R.id.estado_wrapper);
        telefonoWrapper = (TextInputLayout) view.findViewById(R.id.telefono_wrapper);
        direccionWrapper = (TextInputLayout) view.findViewById(R.id.direccion_wrapper);
        referenciaWrapper = (TextInputLayout) view.findViewById(R.id.barrio_wrapper);
        direccion2Wrapper = (TextInputLayout) view.findViewById(R.id.direccion2_wrapper);
        nipWrapper = (TextInputLayout) view.findViewById(R.id.nip_wrapper);

        tipodocSequence = getResources().getStringArray(R.array.tipo_documento_identidad);
        typeDocIds = getResources().getStringArray(R.array.tipo_documento_identidad_key);
        // A tag of -1 means nothing is chosen; the tag-based showDialog passes it as the checked
        // item, so no row starts checked.
        estadoWrapper.getEditText().setTag(-1);
        ciudadWrapper.getEditText().setTag(-1);
        
        // Establecer Cilck listeners
        estadoWrapper.getEditText().setOnClickListener(this);
        ciudadWrapper.getEditText().setOnClickListener(this);
        tipoPlanWrapper.getEditText().setOnClickListener(this);
        dateWrapper.getEditText().setOnClickListener(this);
        
        // Preparar formulario y dialogs
        prepareForm();
        callAvailableDates();
        prepareDialogData();
        callSearchStates();
        
        // Retornar la vista del   fragmento asociado
        return view;
    }

    /**
     * Copies the user's profile into fields and into the form. The document type is locked by
     * greying its text and removing its click listener, so only the stored type is sent.
     */
    private void prepareForm()
    {
        name = user.getName();
        surname = user.getSurname();
        email = user.getEmail();
        telefono = user.getTelefono();
        direccion = user.getAddress1();
        referencia = user.getAddress2();
        cp = user.getPostalCode();
        ciudad = user.getCity();
        colonia = user.getDistrict();
        usuario = user.getPortalAccount();

        docText = user.getDocumentId();
        processDocType(user.getDocumentType());
        docWrapper.getEditText().setText(docText);
        tipodocWrapper.getEditText().setText(tipodocSequence[docType]);
        tipodocWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
        tipodocWrapper.getEditText().setOnClickListener(null);
        nombreWrapper.getEditText().setText(name);
        apellidosWrapper.getEditText().setText(surname);
        telefonoWrapper.getEditText().setText(telefono);
        direccionWrapper.getEditText().setText(direccion);
        // The reference field is filled with the district, not with the second address line.
        referenciaWrapper.getEditText().setText(colonia);
    }

    /**
     * Linear search of the key array; on a match docType becomes its index, for example keys [a,
     * b, c] and type "c" give 2. With no match docType keeps its earlier value.
     */
    private void processDocType(String docType)
    {
        for(int i=0; i<typeDocIds.length; i++)
        {
            if(typeDocIds[i].equals(docType))
            {
                this.docType = i;
                break;
            }
        }
    }

    private void callAvailableDates()
    {
        try
        {
            MFRoute.callPortAvalDates(this, getActivity());
        }
        catch (Exception e)
        {
            MFLog.e("Error callAvailableDates: "+e.toString());
        }
    }

    /**
     * A null state does nothing. Otherwise the city tag goes back to -1 and the text to "-" before
     * the request, so a city from an earlier state cannot stay selected; callUpdateProfile rejects
     * that "-".
     */
    private void callSearchCities(MFState selectedState)
    {
        if(selectedState != null)
        {
            try
            {
                ciudadWrapper.getEditText().setTag(-1);
                ciudadWrapper.getEditText().setText("-");
                MFRoute.callSearchCities(this, getActivity(), selectedState.getId());
            }
            catch (Exception e)
            {
                MFLog.e("Error callSearchCities: "+e.toString());
            }
        }
    }

    private void callSearchStates()
    {
        try
        {
            JSONObject json = new JSONObject();
            // The states request is scoped by the stored user's country.
            json.put("pais", user.getCountry());
            MFRoute.callSearchStates(this, getActivity(), json);
        }
        catch (Exception e)
        {
            MFLog.e("Error callSearchStates: "+e.toString());
        }
    }

    /**
     * Loads the plan-type labels and a same-length flag array with every flag false.
     */
    private void prepareDialogData()
    {
        // Preparar datos dialog
        operadoresTipoElements = getResources().getStringArray(R.array.operador_type_array);
        operadoresTipoSelected = new boolean[operadoresTipoElements.length];

        // Prepare selected Data
        operadorTipoSelected = -1;
    }

    @Override
    public void onClick(View view) {
        // Sends each click on by view identity. Plan and date use the flag-array dialog; state and
        // city use the tag-based dialog, with labels built from the current lists at click time.
        if (view == solicitarButton) {
            validateForm();
        }
        else if(view == tipoPlanWrapper.getEditText())
        {
            showDialog(operadoresTipoElements, operadoresTipoSelected, getResources().getString(R.string.selecciona), tipoPlanWrapper.getEditText());
        }
        else if(view == dateWrapper.getEditText())
        {
            showDialog(charDates, datesSelected, getResources().getString(R.string.selecciona), dateWrapper.getEditText());
        }
        else if(view == estadoWrapper.getEditText())
        {
            showDialog(MFUtils.getCSEstados(getActivity(), states), getResources().getString(R.string.selecciona), estadoWrapper.getEditText());
        }
        else if(view == ciudadWrapper.getEditText())
        {
            showDialog(MFUtils.getCSCities(getActivity(), cities), getResources().getString(R.string.selecciona), ciudadWrapper.getEditText());
        }
    }

    /**
     * Single-choice dialog whose checked row comes from the EditText tag. Picking a row saves its
     * index in the tag and its label in the text. A state pick also looks up the state, and a city
     * pick looks up the city.
     */
    public void showDialog(final CharSequence[] valores, String title, final EditText destino)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // The tag holds an Integer, so it is read back through toString and parseInt.
        builder.setSingleChoiceItems(valores, Integer.parseInt(destino.getTag().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                destino.setTag(pos);
                destino.setText(valores[pos].toString());

                if(destino == estadoWrapper.getEditText())
                {
                    automaticSelect = true;
                    // Clearing the stored state and city stops procesarCitiesByStates from picking
                    // the old city for the newly chosen state.
                    user.setState("");
                    user.setCity("");
                    prepareState(destino.getText().toString());
                }
                else if(destino == ciudadWrapper.getEditText())
                {
                    automaticSelect = true;
                    prepareCity(destino.getText().toString());
                }
                dialogInterface.dismiss();
            }
        });

        // Mostrar el mensaje Alert
        builder.show();
    }

    /**
     * Validar y enviar formulario
     */
    private void validateForm() {
        // Ocultar el teclado al enviar la solicitud.
        if(view != null) {
            // Hides the soft keyboard before validation messages appear.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Validar campos nulos
        boolean fechaSeleccionada = false;
        boolean tipoSeleccionado = false;

        // Validar fechas
        for(int i=0; i<datesSelected.length; i++)
        {
            if(datesSelected[i])
            {
                dateSelected = i;
                fechaSeleccionada = true;
                break;
            }
        }

        // Validar operador tipo
        for(int i=0; i<operadoresTipoSelected.length; i++)
        {
            if(operadoresTipoSelected[i])
            {
                operadorTipoSelected = i;
                tipoSeleccionado = true;
                break;
            }
        }

        // Both a date and a plan type must be chosen, and then the NIP must be non-empty.
        if(!fechaSeleccionada || !tipoSeleccionado)
        {
            MFUtils.showMessage(getActivity(), getString(R.string.rellenar_todos_los_campos));
            return;
        }

        if(nipWrapper.getEditText().getText().toString().isEmpty()) {
            MFUtils.showMessage(getActivity(), getString(R.string.rellenar_todos_los_campos));
            return;
        }

        // Only the profile update is sent here; the port-in request waits for its successful reply
        // in procesarResult.
        callUpdateProfile();
    }

    /*
        Actualizar datos de perfil
    */
    private void callUpdateProfile()
    {
        try {
            JSONObject detailJson = new JSONObject();
            JSONObject contactosJson, documentoJson, direccionJson;

            // Counts raw characters, so "300123" (6) is rejected and "3001234" (7) passes.
            if(telefonoWrapper.getEditText().getText().length() < 7)
            {
                // Mostrar mensaje telefono minimo 7 digitos
                MFUtils.showMessage(getActivity(), getString(R.string.error_telefono_min));
                return;
            }
            // "-" is the placeholder that callSearchCities writes, so it means no state or city is
            // chosen.
            if(estadoWrapper.getEditText().getText().toString().equals("-"))
            {
                MFUtils.showMessage(getActivity(), getString(R.string.department_error));
                return;
            }
            if(ciudadWrapper.getEditText().getText().toString().equals("-"))
            {
                MFUtils.showMessage(getActivity(), getString(R.string.city_error));
                return;
            }

            // Telefono
            contactosJson = new JSONObject();
            contactosJson.put("portalAccount", user.getPortalAccount());
            contactosJson.put("phone", telefonoWrapper.getEditText().getText().toString());

            detailJson.put("type", "RESIDENTIAL");
            detailJson.put("familyName", apellidosWrapper.getEditText().getText().toString());
            detailJson.put("givenName", nombreWrapper.getEditText().getText().toString());
            detailJson.put("email", user.getEmail());
            detailJson.put("contacts", contactosJson);

            // Documentos
            documentoJson = new JSONObject();
            documentoJson.put("id", docWrapper.getEditText().getText().toString());
            // Sends the key that matches docType, not the displayed label.
            documentoJson.put("type", typeDocIds[docType].toString());
            detailJson.put("document", documentoJson);

            // Direccion / ciudad / estado
            direccionJson = new JSONObject();
            direccionJson.put("line1", direccionWrapper.getEditText().getText().toString());
            direccionJson.put("line2", referenciaWrapper.getEditText().getText().toString());
            // Country is fixed to "CO" here, while the states request used the user's country.
            direccionJson.put("country", "CO");
            if(!ciudadWrapper.getEditText().getText().toString().equals("-"))
            {
                direccionJson.put("city", ciudadWrapper.getEditText().getText().toString());
            }
            // The state is sent by its displayed name.
            direccionJson.put("state", estadoWrapper.getEditText().getText().toString());
            detailJson.put("address", direccionJson);

            JSONObject json = new JSONObject();
            json.put("details", detailJson);

            MFRoute.callUpdatePerfil(this, getActivity(), json);
        }
        catch (Exception e)
        {
            MFLog.e("Error callUpdatePerfil: "+e.toString());
        }
    }

    /**
     * Casts the host activity, so this fragment must be hosted by MFMainActivity.
     */
    private void nextPortIn3()
    {
        ((MFMainActivity) getActivity()).showTraeNumero3(status);
    }

    @Override
    public void result(MFResponse response) {
        // Operation names not matched here are ignored.
        if(response.getOperation().equals("PORTIN_DATES"))
        {
            processDates(response);
        }
        else if(response.getOperation().equals("STATES")) {
            procesarStates(response);
        }
        else if(response.getOperation().equals("CITIES")) {
            procesarCitiesByStates(response);
        }
        else if(response.getOperation().equals("EDIT_PERFIL")) {
            procesarResult(response);
        }
        else if(response.getOperation().equals("PORTIN"))
        {
            procesarPortin(response);
        }
    }

    private void procesarPortin(MFResponse response)
    {
        // Only code 201 moves to step three. Otherwise a generic message is shown, replaced by the
        // processed server message when one is present.
        if(response.getCode() == 201){
            nextPortIn3();
        }else {
            String errorMessage = getString(R.string.error_al_procesar_la_operacion);
            if (response.getErrorMessage() != null && !response.getErrorMessage().isEmpty()) {
                errorMessage = MFUtils.processErrorMessage(getActivity(), response.getErrorMessage());
            }
            // Mostrar mensaje de error
            MFUtils.showMessage(getActivity(), errorMessage);
        }
    }

    private void procesarResult(MFResponse response)
    {
        // An error code of 0 sends the port-in request; any other code shows the processed server
        // message.
        if(response.getErrorCode() == 0)
        {
            portin();
        }
        else
        {
            String mensaje = MFUtils.processErrorMessage(getActivity(), response.getErrorMessage());
            MFUtils.showMessage(getActivity(), mensaje);
        }
    }

    private void portin()
    {
        try {
            JSONObject json = new JSONObject();
            // Adds the 57 prefix unless the number starts with 57 and is longer than 10. For
            // example, "3001234567" becomes "573001234567", "573001234567" is kept, and
            // "5712345678" (length 10) becomes "575712345678".
            json.put("msisdnToPortIn", numeroPortin.startsWith("57") && numeroPortin.length() > 10 ? numeroPortin : ("57"+numeroPortin));
            json.put("operatorCode", operatorCode);
            json.put("NIP", nipWrapper.getEditText().getText().toString());
            // dateSelected was set in validateForm from the same dates list.
            json.put("portInDate", dates.get(dateSelected).getFecha());
            // The full name comes from the stored user and the document id from docText saved at
            // prefill, not from the edited fields. The address comes from the form.
            json.put("fullName", user.getName()+" "+user.getSurname());
            json.put("address", direccionWrapper.getEditText().getText().toString());
            json.put("documentId", docText);
            // Index 1 means POSTPAID, so this depends on the order of operador_type_array.
            json.put("serviceType", operadorTipoSelected == 1 ? "POSTPAID" : "PREPAID");

            MFRoute.callPortin(this, getActivity(), json);
        }
        catch (Exception e)
        {
            MFLog.e("Error portin: "+e.toString());
        }
    }

    private void procesarCitiesByStates(MFResponse response)
    {
        // Replaces the city list. When it is non-empty and auto-selection is on, the stored city
        // is picked by name. Any exception leaves the city field as callSearchCities reset it.
        cities = MFUserParser.procesarCitiesByState(response);
        if(cities.size() > 0 && automaticSelect)
        {
            try {
                if(!user.getCity().isEmpty()) {
                    prepareCity(user.getCity());
                }
            }catch (Exception e)
            {
                // Sin ciudad preseleccionada
            }
        }
    }

    private void procesarStates(MFResponse response)
    {
        // Replaces the state list and stops on an empty list. Otherwise, with auto-selection on,
        // it picks the user's stored state by name, which in turn requests that state's cities.
        states = MFUserParser.procesarStates(response);
        try {
            if (states.size() <= 0) {
                return;
            }
        }catch (Exception e)
        {
            MFLog.e("-"+e.toString());
            return;
        }
        try {
            if (automaticSelect && !user.getState().isEmpty()) {
                prepareState(user.getState());
            }
        }catch (Exception e)
        {
            // Sin estado preseleccionado
        }
    }

    private void processDates(MFResponse response)
    {
        dates = MFOperationsParser.processDates(response);
        // Labels are built from getLfecha with the date_format pattern. A new flag array also
        // clears any earlier date choice.
        charDates = new CharSequence[dates.size()];
        for(int i=0; i<dates.size(); i++)
        {
            charDates[i] = MFUtils.getDateFormatted(dates.get(i).getLfecha(), getString(R.string.date_format));
        }
        datesSelected = new boolean[charDates.length];
    }

    /**
     * Matches on state name even though the parameter says id, and stores the index as the tag.
     * Cities are requested, which resets the city field, before the label is set. With no match,
     * the label shows the earlier stateSelected.
     */
    private void prepareState(String stateId)
    {
        for(int i=0; i<states.size(); i++)
        {
            if(states.get(i).getName().equals(stateId))
            {
                stateSelected = states.get(i);
                estadoWrapper.getEditText().setTag(i);
                break;
            }
        }
        if(automaticSelect) {
            callSearchCities(stateSelected);
        }
        estadoWrapper.getEditText().setText(stateSelected.getName());
    }

    /**
     * Matches on city name, saves the row index as the tag, and sets the label from citySelected;
     * with no match the earlier selection stays.
     */
    private void prepareCity(String cityId)
    {
        for(int i=0; i<cities.size(); i++)
        {
            if(cities.get(i).getName().equals(cityId))
            {
                citySelected = cities.get(i);
                ciudadWrapper.getEditText().setTag(i);
                break;
            }
        }
        ciudadWrapper.getEditText().setText(citySelected.getName());
    }

    /**
     * Single-choice dialog backed by a flag array that the caller keeps. Each pick clears every
     * flag and then sets one, so at most one is true; validateForm reads this later. The OK button
     * hides itself when clicked.
     */
    public void showDialog(final CharSequence[] valores, final boolean[] seleccionados, String title, final TextView destino)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog)dialog).getButton(which).setVisibility(View.INVISIBLE);
            }
        });

        builder.setSingleChoiceItems(valores, getSelected(seleccionados), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                resetSeleccionados(seleccionados);
                seleccionados[pos] = true;
                String seleccion = valores[pos].toString();
                destino.setText(seleccion);
                dialogInterface.dismiss();
            }
        });

        // Mostrar el mensaje Alert
        builder.show();
    }

    /**
     * Returns the first true index, or -1 when none is true; for example [false, true, false]
     * gives 1.
     */
    public int getSelected(boolean [] seleccionados)
    {
        for(int i=0; i<seleccionados.length; i++)
        {
            if(seleccionados[i])
            {
                return i;
            }
        }
        return -1;
    }

    public void resetSeleccionados(boolean [] seleccionados)
    {
        for(int i=0; i<seleccionados.length; i++)
        {
            seleccionados[i] = false;
        }
    }
}
