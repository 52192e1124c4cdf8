/*
 * Collects an email address, checks it on the device, and sends a password-recovery request,
 * moving to a confirmation screen when it succeeds. onClick sends the send button to checkValues,
 * which stops at the first failing check and otherwise calls callRecoveryPass to post a JSON body
 * through MFRoute. The reply comes back later to result, which filters by operation name and
 * passes it to processResult. A transport error and an error reported in the parsed body both show
 * a message and keep the screen open. Tapping the registration row replaces this screen with
 * registration.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;

import org.json.JSONObject;

/**
 * Passed as the MFDelegate to MFRoute, so the server reply reaches this screen through result.
 */
public class MFForgotPasswordActivity extends FragmentActivity implements View.OnClickListener, MFDelegate{

    //------------------------------------------------------------------------------------------------
    // #Region Vars
    //------------------------------------------------------------------------------------------------

    private LinearLayout registroLinear,
                            errorLinear;
    private TextInputLayout emailInput;
    private Button enviarBtn;
    private TextView titleText;

    //------------------------------------------------------------------------------------------------
    // #Region Override method
    //------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_pass);

        registroLinear = (LinearLayout) findViewById(R.id.linear_registro);
        errorLinear = (LinearLayout) findViewById(R.id.linear_error);
        emailInput = (TextInputLayout) findViewById(R.id.pass_mail_wrapper);
        enviarBtn = (Button) findViewById(R.id.enviar_button);
        titleText = (TextView) findViewById(R.id.title_text);

        registroLinear.setOnClickListener(this);
        enviarBtn.setOnClickListener(this);
        // The error row starts hidden, and a tap on the email field hides it again.
        errorLinear.setVisibility(View.GONE);

        emailInput.getEditText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, and a click from any other view
        // is ignored.
        if(v == enviarBtn){
            checkValues();
        }else if(v == registroLinear){
            Intent intent = new Intent(this, MFRegistroActivity.class);
            startActivity(intent);
            // Finishing here means Back from registration does not return to this screen.
            finish();
        }else if(v == emailInput.getEditText()){ errorLinear.setVisibility(View.GONE); }
    }

    //------------------------------------------------------------------------------------------------
    // #Region Methods
    //------------------------------------------------------------------------------------------------

    private void checkValues() {

        // The empty check runs first, so an empty field gets the fill-all-fields message and not
        // the invalid-mail one. A field holding only spaces is not empty and goes on to the format
        // check.
        if (emailInput.getEditText().getText().toString().isEmpty()) {
            emailInput.setErrorEnabled(true);
            emailInput.setError(getResources().getString(R.string.rellenar_todos_los_campos));
            return;
        }

        if (!MFUtils.IsValidEmail(emailInput.getEditText().getText().toString())) {
            emailInput.setErrorEnabled(true);
            emailInput.setError(getResources().getString(R.string.mail_no_valido));
            return;
        }

        // Reached only when both checks pass.
        callRecoveryPass();
    }

    //------------------------------------------------------------------------------------------------
    // #Region Access to delegate -- MFDelegate
    //------------------------------------------------------------------------------------------------

    private void callRecoveryPass(){
        try{
            JSONObject json = new JSONObject();
            json.put("email", emailInput.getEditText().getText().toString());

            // This activity is the delegate, so the reply arrives asynchronously in result and not
            // as a return value.
            MFRoute.callForgotPassword(this, json);

        }catch (Exception e){
            // Any exception, including a JSONException from put, is only logged and the user sees
            // no message.
            MFLog.e("Error callForgotPassword: " + e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // Replies for any other operation name are ignored.
        if(response.getOperation().equals("FORGOT_PASSWORD")){
            processResult(response);
        }
    }

    private void processResult(MFResponse response){
        // An error code of 0 means the call itself succeeded, and the parsed body carries its own
        // error field, which is checked next.
        if(response.getErrorCode() == 0){
            MFUserResponse resp = MFUserParser.processForgotPassword(response, false);
            if(resp.getError() == 0){

                Intent intent = new Intent(this, MFForgotPasswordResultActivity.class);
                startActivity(intent);
                // Finishing here means Back from the confirmation screen skips this form.
                finish();

            }else{ MFUtils.showMessage(this, resp.getMessage()); }
        }else{ MFUtils.showMessage(this, getString(R.string.error_al_procesar_la_operacion)); }
    }
}
