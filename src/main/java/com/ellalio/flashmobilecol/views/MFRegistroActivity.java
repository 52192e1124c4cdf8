/*
 * Runs phone-number registration as a three-step exchange with the server: check the number, send
 * a one-time code by SMS, then check that code and load the user's profile. Taps go through
 * onClick to the check methods, which call MFRoute, and every reply comes back asynchronously
 * through result(), which dispatches on the operation name to one processResult method. Each
 * successful reply starts the next request, and the last one stores the user in MiFlashApp and
 * opens MFRegistroFormActivity. MODO and msisdn are the state shared across these steps, and
 * msisdn is captured from the input field only when the view switches to the code step.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

public class MFRegistroActivity extends FragmentActivity implements View.OnClickListener, MFDelegate {

    /**
     * Step codes held in MODO; the screen starts in GET_MSISDN, moves to INSERT_OTP when a code is
     * sent, and to VALIDATE_OTP once the server confirms the code went out.
     */
    private static int INSERT_OTP = 1;
    private static int VALIDATE_OTP = 2;
    private static int GET_MSISDN = 0;
    private int MODO = GET_MSISDN;
    private Button enviarButton;
    private TextInputLayout numeroWrapper,otpWrapper;
    private LinearLayout linearOTP, linearLogin;
    /**
     * Number as typed, without the 57 prefix; set by changeView(INSERT_OTP) and passed on to the
     * profile form.
     */
    private String msisdn = "";
    private TextView reenviarText,titleText;
    private Button reenviarButton,continuarButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registro);

        reenviarText = (TextView)findViewById(R.id.reenviar_text);
        titleText = (TextView)findViewById(R.id.title_text);
        linearLogin = (LinearLayout)findViewById(R.id.linear_login);
        linearOTP = (LinearLayout)findViewById(R.id.linear_otp);
        // The code panel is hidden, not removed, so its layout space stays reserved until
        // changeView shows it.
        linearOTP.setVisibility(View.INVISIBLE);
        reenviarButton = (Button)findViewById(R.id.reenviar_button);
        reenviarButton.setOnClickListener(this);

        continuarButton = (Button)findViewById(R.id.continuar_button);
        continuarButton.setOnClickListener(this);
        linearLogin.setOnClickListener(this);
        enviarButton = (Button) findViewById(R.id.enviar_button);
        enviarButton.setOnClickListener(this);
        numeroWrapper = (TextInputLayout) findViewById(R.id.registro_numero_wrapper);
        otpWrapper = (TextInputLayout) findViewById(R.id.registro_otp_wrapper);

        // The string resource contains HTML markup, so it is parsed rather than set as plain text.
        reenviarText.setText(Html.fromHtml(getString(R.string.reenviar_text)));

        listeners();
    }

    private void listeners() {
        // Clears the number field's error as soon as the user edits it, so a message from
        // checkValues does not outlive the input that caused it.
        numeroWrapper.getEditText().addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numeroWrapper.setErrorEnabled(false);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void callValidateRegister() {
        try {
            // The request sends the field text with 57 in front, e.g. 3001234567 becomes
            // 573001234567; exceptions are only logged, so nothing changes on screen.
            MFRoute.callValidateRegister(this, "57" + numeroWrapper.getEditText().getText().toString());
        } catch (Exception e) {
            MFLog.e("Error callValidateRegister: " + e.toString());
        }
    }

    private void callSendOTP() {
        try {
            // Switching the view first copies the current field text into msisdn, so the line
            // below, and any resend, uses the number as it is now.
            changeView(INSERT_OTP);
            JSONObject json = new JSONObject();
            json.put("msisdn", "57" + msisdn);
            MFRoute.callSendOTP(MFRegistroActivity.this, json);
        } catch (Exception e) {
            MFLog.e("Error callSendOTP: " + e.toString());
        }
    }

    private void callValidateOTP() {
        try {
            JSONObject json = new JSONObject();
            json.put("msisdn", "57" + msisdn);
            // Asks the server for an otp-type grant using the number and the code the user typed.
            json.put("grant_type", "otp");
            json.put("otp", otpWrapper.getEditText().getText().toString());
            MFRoute.callValidateOTP(MFRegistroActivity.this, json);
        } catch (Exception e) {
            MFLog.e("Error callValidate: " + e.toString());
        }
    }

    /**
     * Checks in order: empty field, then fewer than 10 characters (9 digits fail, 10 or more pass,
     * with no upper limit). Only a valid number reaches the network.
     */
    private void checkValues() {
        if (numeroWrapper.getEditText().getText().toString().isEmpty()) {
            numeroWrapper.setErrorEnabled(true);
            numeroWrapper.setError(getResources().getString(R.string.rellenar_todos_los_campos));
        } else if (numeroWrapper.getEditText().getText().toString().length() < 10) {
            numeroWrapper.setError(getString(R.string.longitud_minima));
            numeroWrapper.setErrorEnabled(true);
        } else {
            // In the first step the number is checked with the server; in either later mode this
            // button sends the code again instead.
            if (MODO == GET_MSISDN) {
                callValidateRegister();
            } else if (MODO == INSERT_OTP) {
                callSendOTP();
            } else if (MODO == VALIDATE_OTP) {
                callSendOTP();
            }
        }
    }
    /**
     * Only emptiness is checked here; the code's length and content are left to the server.
     */
    private void checkValuesOTP() {
        if (otpWrapper.getEditText().getText().toString().isEmpty()) {
            otpWrapper.setErrorEnabled(true);
            otpWrapper.setError(getResources().getString(R.string.rellenar_todos_los_campos));
        } else {
            callValidateOTP();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == enviarButton) {
            checkValues();
        } else if (view == continuarButton) {
            checkValuesOTP();
        }else if (view == linearLogin){
            finish();
        }else if (view==reenviarButton){
            callSendOTP();
        }
    }

    @Override
    public void result(MFResponse response) {
        // Replies are matched by operation name; a name not listed here is ignored.
        if (response.getOperation().equals("VALIDATE_MSISDN")) {
            processResult(response);
        }else if (response.getOperation().equals("OTP_SMS")) {
            processResultOTP(response);
        }else if (response.getOperation().equals("VALIDATE_OTP_SMS")) {
            processResultValidateOTP(response);
        } else if (response.getOperation().equals("PERFIL")) {
            processResultMe(response);
        }
    }

    /**
     * Last step: if the reply, the parsed error or the user is missing or nonzero, nothing happens
     * and no message is shown; otherwise the user is stored app-wide before the form opens, and
     * finish() takes this screen off the stack.
     */
    private void processResultMe(MFResponse response) {
        if (response.getErrorCode() == 0) {
            MFUserResponse me = MFUserParser.processMe(response);
            if (me.getError() == 0) {
                if (me.getUser() != null) {
                    MiFlashApp.getInstance().setUser(me.getUser());
                    Intent i = new Intent(this, MFRegistroFormActivity.class);
                    i.putExtra("msisdn",msisdn);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    private void processResultValidateOTP(MFResponse response) {
        if (response.getErrorCode() == 0) {
            // The parser returns an error text; an empty string means the code was accepted.
            String error = MFUserParser.processValidateOTP(response);
            if(error.isEmpty()){
                loadMe();
            }else{
                MFUtils.showMessage(this,error);
            }
        } else {
            MFUtils.showMessage(this,getString(R.string.error_al_procesar_la_operacion));
        }
    }

    public void loadMe() {
        try {
            MFRoute.callPerfil(MFRegistroActivity.this, new JSONObject());
        } catch (Exception e) {
            MFLog.e("Error loadMe: " + e.toString());
        }
    }

    private void processResultOTP(MFResponse response) {
        if (response.getErrorCode() == 0) {
            MFUserResponse otpResponse = MFUserParser.processOTP(response);
            // VALIDATE_OTP only updates MODO; the code panel is already visible from the send
            // call.
            if (otpResponse.getError() == 0) {
                changeView(VALIDATE_OTP);
            } else {
                MFUtils.showMessage(this,getString(R.string.error_al_procesar_la_operacion));
            }
        } else {
            MFUtils.showMessage(this,getString(R.string.error_al_procesar_la_operacion));
        }
    }

    /**
     * First step: on success, the code is sent at once. Two known server messages map to local
     * strings, and any other message is shown as received. After any of these parser errors,
     * MiFlashApp's content is cleared.
     */
    private void processResult(MFResponse response) {
        if (response.getErrorCode() == 0) {
            MFUserResponse userResponse = MFUserParser.processValidateMSISDN(response, false);
            if (userResponse.getError() == 0) {
                callSendOTP();
            } else {
                if(userResponse.getMessage().equals("msisdn_already_attached")){
                    MFUtils.showMessage(this,getString(R.string.error_msisdn_already_attached));
                }else if(userResponse.getMessage().equals("msisdn_not_active")){
                    MFUtils.showMessage(this,getString(R.string.msisdn_not_active));
                }else {
                    MFUtils.showMessage(this,userResponse.getMessage());
                }
                MiFlashApp.getInstance().clearContent();
            }
        } else {
            MFUtils.showMessage(this,getString(R.string.error_al_procesar_la_operacion));
        }
    }

    /**
     * Only INSERT_OTP changes the layout, swapping the send button for the code panel; other modes
     * just record the step.
     */
    private void changeView(int mode) {
        MODO = mode;
        if (MODO == INSERT_OTP) {
            msisdn = numeroWrapper.getEditText().getText().toString();
            enviarButton.setVisibility(View.GONE);
            linearOTP.setVisibility(View.VISIBLE);
        }
    }
}
