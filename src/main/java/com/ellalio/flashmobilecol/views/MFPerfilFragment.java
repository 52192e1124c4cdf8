/*
 * Shows and submits the signed-in user's profile in one of three modes chosen by the fragment
 * arguments: profile edit with saved payment cards, account registration, or the profile step of a
 * SIM activation. Every server call goes through MFRoute with this fragment as the delegate, and
 * each reply returns through result(), which dispatches on the operation name. Loading the
 * location pickers is a chain: the states reply can select the user's stored state, which requests
 * that state's cities, whose reply can select the stored city; the automaticSelect flag decides
 * whether these automatic selections happen. The avatar runs a separate chain: source dialog,
 * permission check, gallery or camera, crop, downscale, then a file whose path the app singleton
 * keeps for the next time the screen opens.
 */
package com.ellalio.flashmobilecol.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFPaymentsMethodView;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerPaymentOnClick;
import com.ellalio.flashmobilecol.models.MFCity;
import com.ellalio.flashmobilecol.models.MFPaymentMethod;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFState;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFRecargasParser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view it wires up, as the MFDelegate that receives
 * every network reply, and as a generic item-selected listener whose only effect is to turn off
 * automatic state and city selection.
 */
public class MFPerfilFragment extends Fragment implements View.OnClickListener, MFDelegate, AdapterView.OnItemSelectedListener{
    private View view;
    private AppCompatSpinner referSpinner;
    private Button guardarButton;
    private TextInputLayout nombreWrapper, apellidosWrapper, emailWrapper, telefonoWrapper, direccionWrapper, referenciaWrapper, tipodocWrapper, cityWrapper, docWrapper, userWrapper, passWrapper, pass2Wrapper, paisWrapper, estadoWrapper, ciudadWrapper;
    private LinearLayout linearDoc, linearUserPass, linearEdits, linearSpinners, linearSponsor, linearChecks;
    private EditText sponsorText, numDocumento;
    private RelativeLayout relativeImage;
    private ImageView imageEdit, tickTypedoc;
    private ScrollView scrollView;
    private CircleImageView avatarImage;
    private CharSequence[] mediaElements, tipodocSequence;
    private String typeDocIds[],typeDoc[];
    private Bitmap createdBitmap = null;
    /**
     * imageCaptureUri receives the crop output. fileUri is the camera target created in callCamera
     * and read back in onActivityResult, so it must hold its value between those two calls.
     */
    private Uri imageCaptureUri = null,fileUri;
    /**
     * onActivityResult tells results apart by these two codes, together with UCrop.REQUEST_CROP
     * and 100, the code used for the add-card web page.
     */
    private static final int REQUEST_SELECT_PICTURE = 1, REQUEST_CAMERA_PICTURE = 2;
    private CheckBox politicaRadio, terminosRadio;
    /**
     * These hold copies of the user's fields made in loadContent. referType stays empty until the
     * sponsor spinner picks position 1 or 2. msisdn comes from the arguments and is only sent by
     * callRegister.
     */
    private String name = "", surname = "", email = "", telefono = "", direccion = "", referencia = "", cp = "", colonia = "", ciudad = "", usuario = "", referType, msisdn = "";
    /**
     * These flags pick the mode. When both are false the fragment edits the profile. Reading
     * from_sim forces fromRegistro to false, so at most one flag is true.
     */
    private Boolean fromRegistro = false, fromSIM = false;
    private MFUser user;
    private TextView terminosText, politicaText, phoneText;
    private String docText;
    /**
     * docType is an index into both tipodocSequence (labels) and typeDocIds (codes), so those two
     * resource arrays must stay the same length and in the same order.
     */
    private int docType;
    /**
     * isModoSpinners is set to true in onCreateView, which sends callUpdateProfile down the picker
     * branch. automaticSelect is true while loaded state and city lists may select the user's
     * stored values. onItemSelected turns it off, and showDialog turns it back on.
     */
    private boolean isModoSpinners = false,automaticSelect = true;
    private Activity context;
    /**
     * Both lists are replaced whole by the parser results. Their positions match the integer tags
     * kept on the state and city fields and the items shown in showDialog.
     */
    private ArrayList<MFState>states = new ArrayList<>();
    private ArrayList<MFCity> cities = new ArrayList<>();
    private ArrayList<MFPaymentMethod>paymentsMethod = new ArrayList<>();
    private MFState stateSelected;
    private MFCity citySelected;
    /**
     * One flag for each entry of tipo_media. showDialogMedia sets at most one flag to true.
     */
    private boolean[] mediaSelected;
    private LinearLayout linearGlobalPayments, layoutPaymentsMethod, linearAddCard, layoutAppCompactSpinner;
    /**
     * Built in listeners() and handed to each MFPaymentsMethodView, so it must exist before any
     * payment list is drawn.
     */
    private MFListenerPaymentOnClick listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_perfil, container, false);

        context = getActivity();
        Bundle bundle  = getArguments();
        // With no arguments, both mode flags stay false and msisdn keeps its empty default.
        if (bundle != null) {
            fromRegistro = bundle.getBoolean("from_registro");
            msisdn = bundle.getString("msisdn");
            // The mere presence of from_sim switches to SIM mode, whatever its value. The document
            // type and number from the arguments are kept here, but loadContent later overwrites
            // them from the user.
            if(bundle.containsKey("from_sim")){
                docType = bundle.getInt("doc_type");
                docText = bundle.getString("doc");
                fromRegistro = false;
                fromSIM = true;
            }
        }

        referType = "";
        tipodocSequence = getResources().getStringArray(R.array.tipo_documento_identidad);

        linearGlobalPayments = (LinearLayout) view.findViewById(R.id.linear_global_payments);
        layoutPaymentsMethod = (LinearLayout) view.findViewById(R.id.layout_method_payments);
        linearAddCard = (LinearLayout) view.findViewById(R.id.linear_add_card);
        linearAddCard.setOnClickListener(this);
        phoneText = (TextView) view.findViewById(R.id.phone_text);
        linearChecks = (LinearLayout) view.findViewById(R.id.linear_checks);
        politicaRadio = (CheckBox) view.findViewById(R.id.radio_politica);
        terminosRadio = (CheckBox) view.findViewById(R.id.radio_terminos);
        politicaText = (TextView) view.findViewById(R.id.text_politica);
        terminosText = (TextView) view.findViewById(R.id.text_terminos);
        layoutAppCompactSpinner = (LinearLayout) view.findViewById(R.id.layout_app_compact_spinner);

        terminosText.setText(Html.fromHtml(getString(R.string.switch_condiciones)));
        politicaText.setText(Html.fromHtml(getString(R.string.switch_politica)));

        politicaText.setOnClickListener(this);
        terminosText.setOnClickListener(this);

        relativeImage = (RelativeLayout) view.findViewById(R.id.relative_image);
        linearSpinners = (LinearLayout) view.findViewById(R.id.layouts_spinners);
        linearEdits = (LinearLayout) view.findViewById(R.id.layouts_edits);
        linearSponsor = (LinearLayout) view.findViewById(R.id.linear_sponsor);
        linearDoc = (LinearLayout) view.findViewById(R.id.linear_doc_mode);
        linearDoc.setVisibility(View.GONE);
        linearUserPass = (LinearLayout) view.findViewById(R.id.linear_username_pass);
        imageEdit = (ImageView) view.findViewById(R.id.image_edit_image);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        avatarImage = (CircleImageView)view.findViewById(R.id.image_profile);
        nombreWrapper = (TextInputLayout) view.findViewById(R.id.nombre_wrapper);
        sponsorText = (EditText) view.findViewById(R.id.sponsor_text);
        docWrapper = (TextInputLayout) view.findViewById(R.id.doc_text_wrapper);
        apellidosWrapper= (TextInputLayout) view.findViewById(R.id.apellidos_wrapper);
        emailWrapper = (TextInputLayout) view.findViewById(R.id.email_wrapper);
        telefonoWrapper = (TextInputLayout) view.findViewById(R.id.telefono_wrapper);
        direccionWrapper = (TextInputLayout) view.findViewById(R.id.direccion_wrapper);
        referenciaWrapper = (TextInputLayout) view.findViewById(R.id.referencia_wrapper);
        cityWrapper = (TextInputLayout) view.findViewById(R.id.city_wrapper);
        userWrapper = (TextInputLayout) view.findViewById(R.id.nombreuser_wrapper);
        passWrapper = (TextInputLayout) view.findViewById(R.id.contrasena_wrapper);
        pass2Wrapper = (TextInputLayout) view.findViewById(R.id.contrasena2_wrapper);
        paisWrapper = (TextInputLayout) view.findViewById(R.id.pais_wrapper);
        estadoWrapper = (TextInputLayout) view.findViewById(R.id.estado_wrapper);
        // A tag of -1 means nothing is picked. showDialog parses the tag as the preselected row,
        // and -1 shows the list with no row checked.
        estadoWrapper.getEditText().setTag(-1);
        ciudadWrapper = (TextInputLayout) view.findViewById(R.id.ciudad_wrapper);
        ciudadWrapper.getEditText().setTag(-1);
        estadoWrapper.getEditText().setOnClickListener(this);
        ciudadWrapper.getEditText().setOnClickListener(this);
        tickTypedoc = (ImageView) view.findViewById(R.id.tick_typedoc);
        tipodocWrapper = (TextInputLayout) view.findViewById(R.id.tipodoc_wrapper);
        tipodocWrapper.getEditText().setTag(-1);
        tipodocWrapper.getEditText().setOnClickListener(this);
        referSpinner = (AppCompatSpinner) view.findViewById(R.id.sponsor_spinner);
        typeDocIds = getResources().getStringArray(R.array.tipo_documento_identidad_key);
        typeDoc = getResources().getStringArray(R.array.tipo_documento_identidad);
        numDocumento = (EditText)view.findViewById(R.id.numero_documento_et);

        // loadContent and callSearchStates read this user without a null check, so the app
        // singleton must already hold a user when this screen opens.
        user = MiFlashApp.getInstance().getUser_2();
        linearDoc.setVisibility(View.VISIBLE);
        linearSponsor.setVisibility(View.GONE);
        // This only turns off clicking on the six profile text fields. Focus and text entry are
        // set separately below, per mode.
        setEditable(false);
        guardarButton = (Button) view.findViewById(R.id.entrar_button);
        guardarButton.setOnClickListener(this);
        imageEdit.setOnClickListener(this);

        mediaElements = getResources().getStringArray(R.array.tipo_media);
        mediaSelected = new boolean[mediaElements.length];
        // The request is sent before the picker layouts are shown. Its reply arrives later through
        // result() and fills the state list.
        callSearchStates();
        isModoSpinners = true;
        linearSpinners.setVisibility(View.VISIBLE);
        linearEdits.setVisibility(View.GONE);
        linearUserPass.setVisibility(View.GONE);
        // The country is shown as fixed text. The update and register payloads send the country
        // code CO, not this field.
        paisWrapper.getEditText().setText("Colombia");
        isModoSpinners = true;
        linearSpinners.setVisibility(View.VISIBLE);
        linearEdits.setVisibility(View.GONE);

        // Profile edit and registration both lock name, surname and document as grey non-focusable
        // fields. SIM mode leaves them in the accent colour for the user to fill in.
        if (!fromSIM){
            nombreWrapper.getEditText().setFocusable(false);
            nombreWrapper.getEditText().setClickable(true);
            nombreWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
            nombreWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.gris_claro));

            apellidosWrapper.getEditText().setFocusable(false);
            apellidosWrapper.getEditText().setClickable(true);
            apellidosWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
            apellidosWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.gris_claro));

            docWrapper.getEditText().setText(docText);
            // This uses the docType index as it stands now: from the arguments, or 0. loadContent
            // runs after this block and sets the label again from the user's stored document type.
            tipodocWrapper.getEditText().setText(tipodocSequence[docType]);
            tipodocWrapper.setOnClickListener(null);

            docWrapper.getEditText().setFocusable(false);
            docWrapper.getEditText().setClickable(true);
            docWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
            docWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.gris_claro));

            emailWrapper.requestFocus();

            // Registration shows username and password and hides phone, address and location.
            // validateForm therefore checks the credentials in place of the phone in this mode.
            if (fromRegistro){
                linearUserPass.setVisibility(View.VISIBLE);
                telefonoWrapper.setVisibility(View.GONE);
                direccionWrapper.setVisibility(View.GONE);
                referenciaWrapper.setVisibility(View.GONE);
                cityWrapper.setVisibility(View.GONE);
                layoutAppCompactSpinner.setVisibility(View.GONE);
                linearEdits.setVisibility(View.GONE);
                linearSpinners.setVisibility(View.GONE);
                tickTypedoc.setVisibility(View.GONE);
                tipodocWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris));
                tipodocWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.gris));
                tipodocWrapper.getEditText().setOnClickListener(null);

                guardarButton.setText(getString(R.string.crear_cuenta));
            } else {
                // Only profile edit shows saved cards. The card list is filled when the
                // PAYMENT_PROFILE reply arrives.
                linearGlobalPayments.setVisibility(View.VISIBLE);
                callPaymentsMethod();
            }
        } else {
            // SIM mode shows the consent checkboxes and the sponsor block and hides the avatar.
            // The save button becomes the SIM activation action, and its submit path in
            // callUpdateProfile adds the consent and sponsor checks.
            nombreWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            nombreWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.colorAccent));

            apellidosWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            apellidosWrapper.getEditText().setHintTextColor(ContextCompat.getColor(context, R.color.colorAccent));

            linearChecks.setVisibility(View.VISIBLE);
            docWrapper.getEditText().setText(docText);
            tickTypedoc.setVisibility(View.GONE);
            tipodocWrapper.getEditText().setText(tipodocSequence[docType]);
            tipodocWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));

            tipodocWrapper.setOnClickListener(null);
            tipodocWrapper.getEditText().setOnClickListener(null);
            docWrapper.getEditText().setFocusable(false);
            docWrapper.getEditText().setClickable(true);
            docWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
            linearSponsor.setVisibility(View.VISIBLE);
            relativeImage.setVisibility(View.GONE);
            guardarButton.setText(getString(R.string.activar_sim_card));
            linearUserPass.setVisibility(View.GONE);
        }

        // loadContent must run after the mode setup because it refills the document fields from
        // the user. The text watchers are attached only afterwards, so loading the initial text
        // does not trigger them.
        loadContent();
        listeners();
        showImageSaved();

        return view;
    }

    private void callPaymentsMethod() {
        try{
            MFRoute.callGetPaymentProfile(this, getActivity());
        } catch (Exception e){
            MFLog.e("Error callGetPaymentProfile: " + e.toString());
        }
    }

    private void loadContent(){
        // The values are copied from the user object into fields. Only name, surname, email,
        // phone, address and district are put into text fields below.
        name = user.getName(); surname = user.getSurname(); email = user.getEmail(); telefono = user.getTelefono(); direccion = user.getAddress1(); referencia = user.getAddress2(); cp = user.getPostalCode(); ciudad = user.getCity(); colonia = user.getDistrict(); usuario = user.getPortalAccount();
        docText = user.getDocumentId();
        String doc = user.getDocumentType();
        // If the stored code matches no entry in typeDocIds, docType keeps its earlier value and
        // the label shown is the one at that index.
        processDocType(doc);
        String celular = user.getMSISDN();
        // getMSISDN must not return null here. Spaces are removed, so "300 123 4567" is shown as
        // "3001234567".
        celular = celular.replace(" ", "");
        String text = celular;
        phoneText.setText(text);
        docWrapper.getEditText().setText(docText);
        tipodocWrapper.getEditText().setText(tipodocSequence[docType]);
        tickTypedoc.setVisibility(View.GONE);
        tipodocWrapper.getEditText().setTextColor(ContextCompat.getColor(context, R.color.gris_claro));
        // Removing the click handler here disables the document type dialog in every mode,
        // including profile edit, where onCreateView had left it set.
        tipodocWrapper.getEditText().setOnClickListener(null);

        nombreWrapper.getEditText().setText(name);
        apellidosWrapper.getEditText().setText(surname);
        emailWrapper.getEditText().setText(email);
        telefonoWrapper.getEditText().setText(telefono);
        direccionWrapper.getEditText().setText(direccion);
        // The reference field shows the user's district. callUpdateProfile and callRegister later
        // send this field's text as address line2.
        referenciaWrapper.getEditText().setText(colonia);

    }

    /**
     * Reads the avatar from the path that saveImageToFile stored in the app singleton. If no file
     * exists at that path, the default image in the layout stays.
     */
    private void showImageSaved(){
        File file = new File(MiFlashApp.getInstance().getFileImage());
        if (file.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            avatarImage.setImageBitmap(bitmap);
        }
    }

    private void listeners(){

        // Position 0 is the prompt row. It only restores the generic hint and keeps any referType
        // chosen earlier. Position 1 sets the referral type to IBO and position 2 to Customer, and
        // callUpdateProfile checks the length of the sponsor value differently for these two.
        referSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0){
                    sponsorText.setHint(getString(R.string.sponsor_id));
                } else {
                    if(i == 1){
                        referType = "IBO";
                        sponsorText.setHint(getString(R.string.numero_identificacion));
                    } else {
                        if(i == 2){
                            referType = "Customer";
                            sponsorText.setHint(getString(R.string.numero_flash));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each watcher below clears its field's error as soon as the text changes, so an error set
        // by validateForm goes away on the user's next edit.
        nombreWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nombreWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        apellidosWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                apellidosWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        telefonoWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                telefonoWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        emailWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                emailWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        direccionWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                direccionWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        referenciaWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                referenciaWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pass2Wrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                pass2Wrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        userWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                userWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // With no key listener, the city field can't be typed into. Its watcher does nothing.
        cityWrapper.getEditText().setKeyListener(null);
        cityWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A tap on a card's control asks the server to remove that card. The card is kept in
        // paymentSelected so processRemoveCreditCard knows which entry to drop once the server
        // confirms.
        listener = new MFListenerPaymentOnClick() {
            @Override
            public void onClick(MFPaymentMethod paymentMethod) {
                paymentSelected = paymentMethod;
                callRemoveCreditcard(paymentMethod);
            }
        };

    }


    /**
     * The reply comes back through result() as REMOVE_CREDITCARD. Any exception from building the
     * call is only logged.
     */
    public void callRemoveCreditcard(MFPaymentMethod paymentMethod){
        try{
            MFRoute.callRemoveCreditcard(this, getActivity(), paymentMethod.getId());
        } catch (Exception e){
            MFLog.e("Error callRemoveCreditcard: " + e.toString());
        }
    }

    private void setEditable(boolean value){

        nombreWrapper.getEditText().setClickable(value);
        apellidosWrapper.getEditText().setClickable(value);
        emailWrapper.getEditText().setClickable(value);
        telefonoWrapper.getEditText().setClickable(value);
        direccionWrapper.getEditText().setClickable(value);
        referenciaWrapper.getEditText().setClickable(value);

    }

    /**
     * Linear search for the stored document code. For example, if xDoc equals typeDocIds[2],
     * docType becomes 2. A null or unknown code leaves docType unchanged, because equals(null) is
     * false.
     */
    private void processDocType(String xDoc){
        for (int i = 0; i < typeDocIds.length; i++){
            if(typeDocIds[i].equals(xDoc)){
                docType = i;
                break;
            }
        }
    }

    /**
     * Finds the state by exact name and stores its position in the field's tag, so the dialog
     * opens with that row checked.
     */
    private void prepareState(String nombre){

        for(int i = 0; i < states.size(); i++){
            if(states.get(i).getName().equals(nombre)){
                stateSelected = states.get(i);
                estadoWrapper.getEditText().setTag(i);
                break;
            }
        }

        // When automaticSelect is set, picking a state also requests its cities. A pick made in
        // showDialog always sets the flag first, so a manual pick always reloads the cities.
        if(automaticSelect){
            callSearchCities(stateSelected);
        }

        // A name that matches no state leaves stateSelected as it was. If nothing was ever
        // selected, this dereference throws, and procesarStates catches that.
        estadoWrapper.getEditText().setText(stateSelected.getName());

    }

    /**
     * The city counterpart of prepareState. It requests nothing further. The tag records the
     * city's position in the current cities list.
     */
    private void prepareCity(String nombre){

        for(int i = 0; i < cities.size(); i++){
            if(cities.get(i).getName().equals(nombre)){
                citySelected = cities.get(i);
                ciudadWrapper.getEditText().setTag(i);
                break;
            }
        }

        ciudadWrapper.getEditText().setText(citySelected.getName());

    }

    @Override
    public void onClick(View v) {

        // The handler dispatches on view identity. The field views are compared through
        // getEditText(), because the listeners were set on the inner EditText and not on the
        // wrapper.
        if(v == guardarButton){
            validateForm();
        } else {
            if(v == imageEdit){
                showDialogMedia();
            } else {
                // Both links open the address from a string resource in whatever app handles
                // ACTION_VIEW. The terms text opens politica_general and the policy text opens
                // politica_perfil.
                if(v == terminosText){
                    String url = getString(R.string.politica_general);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if(v == politicaText){
                    String url = getString(R.string.politica_perfil);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if(v == tipodocWrapper.getEditText()){
                    showDialog(tipodocSequence, getResources().getString(R.string.document_type_not_valid), tipodocWrapper.getEditText());
                } else if(v == estadoWrapper.getEditText()){
                    // The labels come from MFUtils in the same order as the states list, which the
                    // tag and index handling in showDialog rely on.
                    showDialog(MFUtils.getCSEstados(getActivity(), states), getResources().getString(R.string.selecciona), estadoWrapper.getEditText());
                } else if(v == ciudadWrapper.getEditText()){
                    showDialog(MFUtils.getCSCities(getActivity(), cities), getResources().getString(R.string.selecciona), ciudadWrapper.getEditText());
                } else if(v == linearAddCard){
                    loadWebNueva();
                }
            }
        }
    }

    /**
     * The page address is built from a fixed base, the app language in upper case and the user's
     * access token as a query parameter. It opens in MFWebViewActivity, and onActivityResult
     * reloads the cards without checking the result code.
     */
    private void loadWebNueva() {
        String cadena = "https://app.payments.example/";
        cadena = cadena + getString(R.string.language).toUpperCase() +  "/app/payment?action=SAVE&accessToken=" + MiFlashApp.getInstance().getUser_2().getAccessToken();
        Intent web = new Intent(getActivity(), MFWebViewActivity.class);
        web.putExtra("url", cadena);
        web.putExtra("title", getString(R.string.mi_perfil));
        startActivityForResult(web, 100);
    }

    /**
     * Shows a single-choice list preselected from the field's integer tag. A tap stores the chosen
     * position in the tag and its label in the field, then closes the dialog. OK only dismisses
     * it.
     */
    public void showDialog(CharSequence []elementos, String titulo, final EditText editText){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titulo);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The tag must hold an integer. The fields passed here start with -1 from onCreateView,
        // and callSearchCities resets the city tag to -1.
        builder.setSingleChoiceItems(elementos, Integer.parseInt(editText.getTag().toString()), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                editText.setTag(which);
                editText.setText(elementos[which].toString());

                if(editText == estadoWrapper.getEditText()){
                    automaticSelect = true;
                    // Clearing the stored state and city stops the next cities reply from
                    // selecting the old stored city. The city field then stays "-" until the user
                    // picks one.
                    user.setState("");
                    user.setCity("");
                    prepareState(editText.getText().toString());
                } else {
                    if(editText == ciudadWrapper.getEditText()){
                        automaticSelect = true;
                        prepareCity(editText.getText().toString());
                    }
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Returns true when the field has text. When it is empty, the method shows the empty-field
     * error, moves focus to the field and scrolls toward it before returning false.
     */
    private boolean checkIsEmpty(TextInputLayout editText){
        boolean result = true;
        if(editText.getEditText().getText().toString().isEmpty()){
            editText.setError(getString(R.string.campo_vacio));
            editText.setErrorEnabled(true);
            View focusView = editText.getEditText();
            focusView.requestFocus();
            focusOnView(editText);
            result = false;
        }
        return result;
    }

    /**
     * Fails only when both fields are empty, and then marks both fields. Focus goes to the first
     * field.
     */
    private boolean checkIsEmpty(TextInputLayout editText, TextInputLayout editText2){

        boolean result = true;
        View focusView = null;

        if(editText.getEditText().getText().toString().isEmpty() && editText2.getEditText().getText().toString().isEmpty()){

            editText.setError(getString(R.string.campo_vacio));
            editText.setErrorEnabled(true);

            editText2.setError(getString(R.string.campo_vacio));
            editText2.setErrorEnabled(true);

            focusView = editText.getEditText();

            focusView.requestFocus();
            focusOnView(editText);

            result = false;

        }

        return result;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time.
     */
    private void validateForm(){

        View view = nombreWrapper.getEditText();
        if (view != null) {
            // Hides the keyboard first so the error and the scroll target are not covered by it.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if(!checkIsEmpty(nombreWrapper)){
            MFUtils.showMessage(getActivity(), getString(R.string.name_error));
        } else {
            if(!checkIsEmpty(apellidosWrapper)){
                MFUtils.showMessage(getActivity(), getString(R.string.surname_error));
            } else {
                if(!checkIsEmpty(emailWrapper)){
                    MFUtils.showMessage(getActivity(), getString(R.string.email_error));
                } else {
                    // Registration checks username, password and confirmation. For example, "abc"
                    // and "abd" mark both password fields and stop before any network call. The
                    // other modes check the phone field, which registration hides.
                    if(fromRegistro){
                        if(!checkIsEmpty(userWrapper)){
                            return;
                        }

                        if(!checkIsEmpty(passWrapper)){
                            return;
                        }

                        if(!checkIsEmpty(pass2Wrapper)){
                            return;
                        }

                        if(!passWrapper.getEditText().getText().toString().equals(pass2Wrapper.getEditText().getText().toString())){
                            passWrapper.setError(getString(R.string.passwords_do_not_match));
                            passWrapper.setErrorEnabled(true);
                            pass2Wrapper.setError(getString(R.string.passwords_do_not_match));
                            pass2Wrapper.setErrorEnabled(true);
                            return;
                        }

                    } else {
                        if(!checkIsEmpty(telefonoWrapper)){
                            MFUtils.showMessage(getActivity(), getString(R.string.phone_error));
                            return;
                        }
                    }

                    // The email format is checked only after the mode-specific checks pass, so an
                    // empty password is reported before a malformed email.
                    if(!MFUtils.IsValidEmail(emailWrapper.getEditText().getText().toString())){
                        emailWrapper.setError(getString(R.string.email_no_valido));
                        emailWrapper.setErrorEnabled(true);
                        focusOnView(emailWrapper);
                        return;
                    }

                    if(fromRegistro){
                        callRegister();
                    } else
                        callUpdateProfile();
                }
            }
        }
    }

    /**
     * post() queues the scroll until the pending layout pass has run. getBottom() is measured
     * relative to the wrapper's parent layout.
     */
    private final void focusOnView(final TextInputLayout mview){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, mview.getBottom());
            }
        });
    }

    /**
     * Sends the profile as params.details, with contacts, document and address nested inside. Only
     * the SIM flow adds the consent and sponsor checks below before sending.
     */
    private void callUpdateProfile(){
        try{
            JSONObject params = new JSONObject();
            JSONObject details = new JSONObject();

            // The raw text length is checked. "123456" (6 characters) is rejected and "1234567"
            // passes.
            if (telefonoWrapper.getEditText().getText().length() < 7){
                MFUtils.showMessage(getActivity(), getString(R.string.error_telefono_min));
                return;
            }

            // "-" is the placeholder that callSearchCities writes, so either field still showing
            // it means no state or city was picked.
            if(estadoWrapper.getEditText().getText().toString().equals("-")) {
                MFUtils.showMessage(getActivity(), getString(R.string.department_error));
                return;
            }

            if(ciudadWrapper.getEditText().getText().toString().equals("-")){
                MFUtils.showMessage(getActivity(), getString(R.string.city_error));
                return;
            }

            JSONObject contactJSONObject = new JSONObject();

            contactJSONObject.put("portalAccount", user.getPortalAccount());
            contactJSONObject.put("phone", telefonoWrapper.getEditText().getText().toString());

            details.put("type", "RESIDENTIAL");

            details.put("familyName", apellidosWrapper.getEditText().getText().toString());
            details.put("givenName", nombreWrapper.getEditText().getText().toString());
            details.put("email", emailWrapper.getEditText().getText().toString());
            details.put("contacts", contactJSONObject);

            JSONObject document = new JSONObject();
            document.put("id", docWrapper.getEditText().getText().toString());
            // The type is sent as the code at typeDocIds[docType], not the label shown on screen.
            document.put("type", typeDocIds[docType].toString());
            details.put("document", document);

            JSONObject address = new JSONObject();
            address.put("line1", direccionWrapper.getEditText().getText().toString());
            address.put("line2", referenciaWrapper.getEditText().getText().toString());
            address.put("country", "CO");

            // The city is left out when the field still reads "-". The check above has already
            // returned in that case, so in practice both city and state are sent.
            if(isModoSpinners){
                if(!ciudadWrapper.getEditText().getText().toString().equals("-")){
                    address.put("city", ciudadWrapper.getEditText().getText().toString());
                }

                address.put("state", estadoWrapper.getEditText().getText().toString());
            } else {
                address.put("city", ciudadWrapper.getEditText().getText().toString());
                address.put("state", estadoWrapper.getEditText().getText().toString());
            }

            details.put("address", address);

            params.put("details", details);

            if(fromSIM){
                if(!politicaRadio.isChecked()){
                    MFUtils.showMessage(getActivity(), getString(R.string.accept_privacy_policy));
                } else {
                    if(!terminosRadio.isChecked()){
                        MFUtils.showMessage(getActivity(), getString(R.string.accept_terms_and_conditions));
                    } else {
                        // Position 0 of the sponsor spinner leaves referType empty, so a sponsor
                        // type must be chosen and a sponsor value typed in.
                        if(referType.isEmpty() || sponsorText.getText().toString().isEmpty()){
                            MFUtils.showMessage(getActivity(), getString(R.string.referral_type_cannot_be_empty));
                        } else {
                            // Customer sponsors need at least 10 characters, so "300123456" (9) is
                            // rejected. IBO values have no length rule here.
                            if(!referType.equals("IBO") && sponsorText.getText().toString().length() < 10){
                                MFUtils.showMessage(getActivity(), getString(R.string.sponsor_phone_not_valid));
                            } else {
                                // In the SIM flow, a successful EDIT_PERFIL reply leads
                                // procesarResult to call activateSIM, which sends the sponsor
                                // fields.
                                MFRoute.callUpdatePerfil(this, getActivity(), params);
                            }
                        }
                    }
                }
            } else {
                MFRoute.callUpdatePerfil(this, getActivity(), params);
            }

        } catch (Exception e){
            MFLog.e("Error callUpdatePerfil: " + e.toString());
        }
    }

    /**
     * Unlike the update payload, the address sits at the top level of params here, and the
     * password and phone number sit beside details.
     */
    private void callRegister(){

        try{

            JSONObject params = new JSONObject();
            JSONObject details = new JSONObject();
            JSONObject contacts = new JSONObject();
            if(fromRegistro){
                    params.put("password", passWrapper.getEditText().getText().toString());
                    // The country prefix 57 is added to the number from the arguments, so
                    // "3001234567" is sent as "573001234567". An absent msisdn argument sends
                    // "57null".
                    params.put("msisdn", "57" + msisdn);
                    contacts.put("portalAccount", userWrapper.getEditText().getText().toString());
            }

            JSONObject address = new JSONObject();
            address.put("line1", direccionWrapper.getEditText().getText().toString());
            address.put("line2", referenciaWrapper.getEditText().getText().toString());
            address.put("country", "CO");
            address.put("city", ciudadWrapper.getEditText().getText().toString());
            address.put("state", estadoWrapper.getEditText().getText().toString());

            params.put("address", address);
            // The phone field is hidden in registration, so this sends whatever loadContent put
            // into it from the stored user.
            contacts.put("phone", telefonoWrapper.getEditText().getText().toString());
            details.put("type", "RESIDENTIAL");
            details.put("familyName", apellidosWrapper.getEditText().getText().toString());
            details.put("givenName", nombreWrapper.getEditText().getText().toString());
            details.put("email", emailWrapper.getEditText().getText().toString());
            details.put("contacts", contacts);

            params.put("details", details);

            MFRoute.callRealRegister(this, getActivity(), params);

        } catch (Exception e){
            MFLog.e("Error callRegister: " + e.toString());
        }
    }

    /**
     * Replies whose operation is not one of these seven names are ignored.
     */
    @Override
    public void result(MFResponse result) {

        if (result.getOperation().equals("EDIT_PERFIL")) {
            procesarResult(result);
        } else{
            if(result.getOperation().equals("STATES")){
                procesarStates(result);
            } else {
                if(result.getOperation().equals("CITIES")){
                    procesarCitiesByStates(result);
                } else {
                    if(result.getOperation().equals("REGISTER_REAL")){
                        procesarRegisterResult(result);
                    } else {
                        if(result.getOperation().equals("ACTIVATE_SIM")){
                            processActivateSIM(result);
                        } else {
                            if (result.getOperation().equals("PAYMENT_PROFILE")){
                                processPaymentsMethod(result);
                            } else {
                                if (result.getOperation().equals("REMOVE_CREDITCARD")){
                                    processRemoveCreditCard(result);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * MFUserParser returns an empty message on success. The list then drops the remembered card
     * and redraws every remaining card.
     */
    private void processRemoveCreditCard(MFResponse result) {
        String message = MFUserParser.processCards(result);
        if (message.isEmpty()){
            paymentsMethod.remove(paymentSelected);

            layoutPaymentsMethod.removeAllViews();

            // When the last card is removed, the list area shows a centred empty-list text instead
            // of staying blank.
            if (paymentsMethod.size() == 0){
                TextView textView = new TextView(context);
                textView.setText(R.string.empty_content_card);
                textView.setGravity(Gravity.CENTER);
                layoutPaymentsMethod.addView(textView);
            }

            for (int i = 0; i < paymentsMethod.size(); i++){
                MFPaymentsMethodView methodView = new MFPaymentsMethodView(context);
                methodView.setContent2(paymentsMethod.get(i), listener);
                layoutPaymentsMethod.addView(methodView);
            }
        } else {
            MFUtils.showMessage(getActivity(), message);
        }
    }

    /**
     * Set by the card listener just before the removal call and read when the reply arrives. It is
     * null until a card is tapped.
     */
    private MFPaymentMethod paymentSelected = null;

    /**
     * A non-zero error code shows a generic message and keeps the current list. On success the
     * list is replaced with the parsed cards.
     */
    private void processPaymentsMethod(MFResponse result) {
        if (result.getErrorCode() == 0){
            paymentsMethod = MFRecargasParser.processPaymentsMethod(result);
            preparePaymentsMethod();
        } else {
            MFUtils.showMessage(getActivity(), "Error");
        }
    }

    /**
     * Old views are cleared only when cards arrived, so an empty reply leaves the list area as it
     * was. New views are appended in list order.
     */
    private void preparePaymentsMethod() {

        if (paymentsMethod.size() > 0){
            layoutPaymentsMethod.removeAllViews();
        }

        for (int i = 0; i < paymentsMethod.size(); i++){
            MFPaymentsMethodView methodView = new MFPaymentsMethodView(context);
            methodView.setContent2(paymentsMethod.get(i), listener);
            layoutPaymentsMethod.addView(methodView);
        }
    }

    /**
     * Both the transport error code and the parsed message must show success before the
     * activation-complete screen opens.
     */
    private void processActivateSIM(MFResponse result) {
        if (result.getErrorCode() == 0){
            String message = MFUserParser.processActivateSIM(result);
            if (message.isEmpty()){
                showMessageActivateOK();
            } else {
                MFUtils.showMessage(getActivity(), message);
            }
        } else {
            MFUtils.showMessage(getActivity(), getString(R.string.error_al_procesar_la_operacion));
        }
    }

    /**
     * This cast assumes the host is MFSIMActivationActivity, which is the host procesarResult
     * expects whenever it is not MFMainActivity.
     */
    private void showMessageActivateOK() {
        ((MFSIMActivationActivity)getActivity()).showActivacionOK();
    }

    /**
     * Replaces the city list. With automaticSelect on and a stored city present, that city is
     * selected by name. After a manual state pick, the stored city is empty, so nothing is
     * selected and the field keeps "-".
     */
    private void procesarCitiesByStates(MFResponse result) {

        cities = MFUserParser.procesarCitiesByState(result);

        if (cities.size() > 0){

           if (automaticSelect){
               // A null stored city, or a stored name that matches nothing, throws inside this
               // block. The exception is dropped without a log.
               try{
                   if (!user.getCity().isEmpty()){
                       prepareCity(user.getCity());
                   }
               } catch (Exception e){

               }
           }
        }
    }

    /**
     * Replaces the state list and, when allowed, selects the stored state, which in turn requests
     * its cities. Errors from a null or unmatched stored state are dropped by the inner catch.
     */
    private void procesarStates(MFResponse result){

        states = MFUserParser.procesarStates(result);

        try{
            if (states.size() > 0){

                if(automaticSelect){

                    try{
                    if(!user.getState().isEmpty()){
                        prepareState(user.getState());
                    }} catch (Exception e){

                    }

                }

            }
        } catch (Exception e){
            MFLog.e("-" + e.toString());
        }

    }

    /**
     * A reply with no result body counts as success. Otherwise the parsed error must be 0. Success
     * shows the popup whose button goes to login.
     */
    private void  procesarRegisterResult(MFResponse result){
        if (result.getResult() == null){
            showMessage(getString(R.string.registro_ok));
        } else {
            MFUserResponse response = MFUserParser.procesarRealRegister(result);
            if (response.getError() == 0){
                showMessage(getString(R.string.registro_ok));
            } else {
                MFUtils.showMessage(getActivity(), response.getMessage());
            }
        }
    }

    /**
     * A full-screen popup with one button. The button opens the login screen in a new, cleared
     * task and then dismisses the popup.
     */
    private void showMessage(String message) {
        final Dialog pop = new Dialog(context, R.style.theme_blanco);
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pop.setContentView(R.layout.popup);
        pop.setCancelable(true);

        // The popup's current window attributes are copied and widened to fill the screen. They
        // are applied only after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(pop.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageView imageView = (ImageView) pop.findViewById(R.id.imagen_popup);
        imageView.setVisibility(View.GONE);

        TextView text = (TextView) pop.findViewById(R.id.texto_popup);
        text.setText(message);

        Button button = (Button) pop.findViewById(R.id.cancelar_button);
        button.setVisibility(View.GONE);

        Button button1 = (Button)pop.findViewById(R.id.aceptar_button);
        button1.setText(context.getString(R.string.continuar));

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MFLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setAttributes(layoutParams);

    }

    /**
     * After a successful save, a MFMainActivity host reloads the user and confirms. Any other host
     * is treated as the SIM flow, so the save continues into activateSIM.
     */
    private void procesarResult(MFResponse response) {

        if(response.getErrorCode() == 0 ){
            if(getActivity() instanceof MFMainActivity){
                MFMainActivity activity = (MFMainActivity) getActivity();
                activity.loadMe();
                MFUtils.showMessage(getActivity(), getString(R.string.profile_saved));
            } else {
                activateSIM();
            }
        } else {
            String message = MFUtils.processErrorMessage(getActivity(), response.getErrorMessage());
            MFUtils.showMessage(getActivity(), message);
        }
    }

    /**
     * Sends the sponsor value and type that callUpdateProfile already checked. The reply arrives
     * as ACTIVATE_SIM.
     */
    private void activateSIM(){
        try{

            JSONObject params = new JSONObject();
            params.put("sponsorId", sponsorText.getText().toString());
            params.put("sponsorType", referType);

            MFRoute.callActivateSIM(this, getActivity(), params);

        } catch (Exception e){
            MFLog.e("Error activateSIM: " + e.toString());
        }
    }

    /**
     * resultCode is not checked in any branch. A cancelled gallery pick can arrive with null data,
     * and the exception is caught and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_SELECT_PICTURE) {
            try {
                if(data.getData() != null){
                    startCropActivity(data.getData());
                } else {
                    MFLog.e("TODO ERROR");
                }
            } catch (Exception e){
                MFLog.e("TODO ERROR");
            }
        } else {
            if(requestCode == REQUEST_CAMERA_PICTURE) {
                try{
                    // The camera result is read from fileUri, the output target set in callCamera,
                    // not from the returned intent.
                    startCropActivity(fileUri);
                } catch (Exception e){
                    MFLog.e("TODO ERROR");
                }
            }else{
                if(requestCode == UCrop.REQUEST_CROP){
                    handleCropResult(data);
                } else {
                    if (requestCode == 100){
                        callPaymentsMethod();
                    }
                }
            }
        }

    }

    /**
     * getPath() is used as a file path. This works for the crop output, which startCropActivity
     * writes as a file URI in the cache directory.
     */
    public void procesarImagen(Uri uri){

        try {
            createdBitmap = resizeBitmap(uri.getPath(), 200, 200);
            saveImageToFile();
            avatarImage.setImageBitmap(createdBitmap);
            avatarImage.invalidate();
        } catch (Exception e){
            MFLog.e( "Error al procesar la imagen.: " + e.toString());
        }
    }

    /**
     * Writes the avatar to a new temp file in the public Pictures directory. The path is stored in
     * the app singleton before the bitmap is written, so showImageSaved reads it next time. The
     * stream is closed in finally even if compress throws.
     */
    private void saveImageToFile(){
        String timeStamp;
        File image, storageDir = null;
        FileOutputStream out = null;
        try {
            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "miflash_" + timeStamp + "_";
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            out = new FileOutputStream(image);
            MiFlashApp.getInstance().setFileImage(image.getAbsolutePath());
            // PNG is lossless, so the quality value 10 does not change the output.
            createdBitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First reads only the image size, then decodes with a sample size. For example, an 800x600
     * crop with a 200x200 target gives min(800/200, 600/200) = 3. The decoder rounds that down to
     * 2, producing 400x300. An image smaller than the target gives 0, which the decoder treats as
     * 1.
     */
    public Bitmap resizeBitmap(String photoPath, int targetW, int targetH) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    /**
     * Runs for any UCrop reply. A missing output URI shows a short error toast, and the avatar is
     * left unchanged.
     */
    private void handleCropResult(@NonNull Intent result) {
        if (result != null) {
            imageCaptureUri = UCrop.getOutput(result);
            if (imageCaptureUri != null) {
                procesarImagen(imageCaptureUri);
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The crop output goes to a new file in the app cache, named with the current millisecond
     * time. The crop box is fixed at 4:3.
     */
    private void startCropActivity(@NonNull Uri uri) {
        String destinationFileName = "mf_tmp_" + System.currentTimeMillis() + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName))).withAspectRatio(800.0F, 600.0F);
        uCrop = advancedConfig(uCrop);
        uCrop.start(getActivity(), this, UCrop.REQUEST_CROP);
    }

    /**
     * Sets the cropper's output format (JPEG at quality 60) and its toolbar, status bar and widget
     * colours.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarTitle(getString(R.string.edit_image));
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.violeta));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.violeta));
        options.setCompressionQuality(60);
        return uCrop.withOptions(options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 10 comes from requestCamera and code 20 from requestGallery. Each needs both of
            // its two permissions granted before it continues to the camera or gallery.
            case 10: {
                if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        callCamera();
                    } else {
                        MFUtils.showMessage(getActivity(), getString(R.string.permisos_camara));
                    }
                } else {
                    MFUtils.showMessage(getActivity(), getString(R.string.permisos_camara));
                }
                return;
            }
            case 20:{
                if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        callGallery();
                    } else {
                        MFUtils.showMessage(getActivity(), getString(R.string.permisos_gallery));
                    }
                } else {
                    MFUtils.showMessage(getActivity(), getString(R.string.permisos_gallery));
                }
                return;
            }
        }
    }


    /**
     * Index 0 of tipo_media opens the gallery and index 1 the camera. Each tap clears the flags
     * first, so the checked choice is the one that opens.
     */
    public void showDialogMedia() {

        // A fresh flag array is created each time the dialog opens, so a choice from an earlier
        // dialog is not carried over. Pressing the positive button with no row checked does
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.nueva_imagen));
        mediaSelected = new boolean[mediaElements.length];

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mediaSelected[0]) {
                    requestGallery();
                } else {
                    if(mediaSelected[1]){
                        requestCamera();
                    }
                }
            }
        });

        builder.setSingleChoiceItems(mediaElements, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mediaSelected = new boolean[mediaElements.length];
                mediaSelected[which] = true;
            }
        });

        builder.show();
    }

    /**
     * Asks any app that can open images through ACTION_GET_CONTENT, shown in a chooser. The reply
     * carries REQUEST_SELECT_PICTURE.
     */
    public void callGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.nueva_imagen)), REQUEST_SELECT_PICTURE);
    }

    /**
     * Asks for read and write storage permission together under code 20 when either is missing.
     * Otherwise it opens the gallery at once.
     */
    public void requestGallery(){
        boolean hasPermissionR = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean hasPermissionW = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if ((!hasPermissionR) || (!hasPermissionW)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        } else {
            callGallery();
        }
    }

    /**
     * Asks for camera and write storage permission together under code 10 when either is missing.
     * Otherwise it opens the camera at once.
     */
    public void requestCamera(){
        boolean hasPermissionC = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        boolean hasPermissionW = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if ((!hasPermissionC) || (!hasPermissionW)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 10);
        } else {
            callCamera();
        }
    }

    /**
     * createTempFile appends a unique number and ".jpg" to the timestamped prefix, so two calls
     * within the same second still get different files.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "miflash_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    public void callCamera(){
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo = createImageFile();
            // The authority must match a FileProvider declared as the package name plus
            // ".provider". fileUri is stored so onActivityResult can send the photo to the
            // cropper.
            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return data", true);
            startActivityForResult(intent, REQUEST_CAMERA_PICTURE);
        } catch (Exception e){
            MFLog.e("Error call camera: " + e.toString());
        }
    }

    /**
     * Resets the city tag to -1 and its text to "-" before the request, so a city from the
     * previous state can't be submitted. callUpdateProfile rejects "-". A null state sends
     * nothing.
     */
    private void callSearchCities(MFState state){

        if(state != null){
            try{

                ciudadWrapper.getEditText().setTag(-1);
                ciudadWrapper.getEditText().setText("-");
                MFRoute.callSearchCities(this, getActivity(), state.getId());
            } catch (Exception e){
                MFLog.e("Error callSearchCities: " + e.toString());
            }
        }

    }

    /**
     * Sends the user's country under the key "pais". The reply arrives as STATES.
     */
    private void callSearchStates(){
        try{
            JSONObject params = new JSONObject();
            params.put("pais", user.getCountry());
            MFRoute.callSearchStates(this, getActivity(), params);
        } catch (Exception e){
            MFLog.e("Error callSearchStates: " + e.toString());
        }
    }

    /**
     * Any selection reported to this listener turns off automatic selection, so later state and
     * city replies keep the current choice instead of applying stored values.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        automaticSelect = false;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
