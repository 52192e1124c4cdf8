/*
 * Launch screen that either jumps to the main screen for a stored session or shows a sign-in form
 * with a drawer menu. Entering runs field checks, then posts a password grant as LOGIN. Its answer
 * stores the returned user so the next PERFIL request goes out with those tokens, and the PERFIL
 * answer replaces the user, is tracked, sends the push token and opens MFMainActivity. Both
 * answers come back through the one result() callback, routed by operation name. A failed profile
 * clears the stored session and shows an error.
 */
package com.ellalio.flashmobilecol.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.adapters.MFMenuAdapter;
import com.ellalio.flashmobilecol.components.MFDrawerLayout;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.delegates.MFListenerOnClick;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.ellalio.flashmobilecol.utils.MFUtils;
import com.ellalio.flashmobilecol.utils.MiniDrawerItemClickListener;

import org.json.JSONObject;

/**
 * The launcher. Signs in with user name and password: LOGIN, then PERFIL, then MFMainActivity.
 * A stored user who signed in here (access token and password) goes straight to MFMainActivity.
 */
public class MFLoginActivity extends AppCompatActivity implements View.OnClickListener, MFDelegate {

    private ImageView menuImage;
    private TextView titleSectionText;
    private MFDrawerLayout drawerLayout;
    private ListView drawer;
    private MFMenuAdapter adapter;
    private MFListenerOnClick listenerSubmenu;
    private TextInputLayout usuarioInput, contrasenaInput;
    private Button entrarButton;
    private TextView olvideText, registroText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MFUser user = MiFlashApp.getInstance().getUser_2();
        // Only a user who signed in here has a password stored; the tokens of the registration
        // and SIM-activation codes alone do not skip sign-in.
        if (user != null && user.getAccessToken() != null && !user.getAccessToken().isEmpty() && user.getPass() != null) {
            // The return skips setContentView, so none of the view fields are ever set on this
            // path, and showMain finishes this activity before it is shown.
            showMain();
            return;
        }

        setContentView(R.layout.activity_login);
        // The action bar is hidden because the layout draws its own title and menu icon.
        getSupportActionBar().hide();
        titleSectionText = (TextView) findViewById(R.id.title_section);
        menuImage = (ImageView) findViewById(R.id.menu_icon);
        menuImage.setOnClickListener(this);

        // The login menu has no sub-entries, so this listener is only there because the adapter
        // needs one.
        listenerSubmenu = new MFListenerOnClick() {
            @Override
            public void onClick(MFMenu menu) {
            }
        };
        drawerLayout = (MFDrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is locked closed, and onClick opens it from the menu icon.
        drawerLayout.setDrawerLockMode(MFDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        adapter = new MFMenuAdapter(this, MiFlashApp.getInstance().getMenuLogin(), listenerSubmenu);
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setAdapter(adapter);
        // Row taps go to MiniDrawerItemClickListener with the drawer and this activity, whereas
        // MFMainActivity handles its row taps itself.
        drawer.setOnItemClickListener(new MiniDrawerItemClickListener(drawerLayout, this));

        titleSectionText.setText(getString(R.string.iniciar_sesion).toUpperCase());

        usuarioInput = (TextInputLayout) findViewById(R.id.login_usuario_wrapper);
        contrasenaInput = (TextInputLayout) findViewById(R.id.login_contrasena_wrapper);
        entrarButton = (Button) findViewById(R.id.entrar_button);
        entrarButton.setOnClickListener(this);
        olvideText = (TextView) findViewById(R.id.olvide_text);
        olvideText.setOnClickListener(this);
        registroText = (TextView) findViewById(R.id.registro_text);
        registroText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == menuImage) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (v == entrarButton) {
            checkValues();
        } else if (v == olvideText) {
            startActivity(new Intent(this, MFForgotPasswordActivity.class));
        } else if (v == registroText) {
            startActivity(new Intent(this, MFRegistroActivity.class));
        }
    }

    /**
     * Both fields must be filled in; otherwise the empty one shows its error and nothing is sent.
     */
    private void checkValues() {
        // Old errors are cleared first so that a field filled since the last try stops showing its
        // message.
        usuarioInput.setErrorEnabled(false);
        contrasenaInput.setErrorEnabled(false);
        // The user name is checked before the password, so only one error shows at a time: with
        // both fields empty, only the user field is flagged.
        if (usuarioInput.getEditText().getText().toString().isEmpty()) {
            usuarioInput.setErrorEnabled(true);
            usuarioInput.setError(getString(R.string.rellenar_todos_los_campos));
        } else if (contrasenaInput.getEditText().getText().toString().isEmpty()) {
            contrasenaInput.setErrorEnabled(true);
            contrasenaInput.setError(getString(R.string.rellenar_todos_los_campos));
        } else {
            callLogin();
        }
    }

    /**
     * The field text is sent as typed, with no trimming, and any exception while building or
     * sending the request is only logged, leaving the form on screen.
     */
    private void callLogin() {
        try {
            JSONObject json = new JSONObject();
            json.put("grant_type", "password");
            json.put("username", usuarioInput.getEditText().getText().toString());
            json.put("password", contrasenaInput.getEditText().getText().toString());
            MFRoute.callLogin(this, json);
        } catch (Exception e) {
            MFLog.e("Error callLogin: " + e.toString());
        }
    }

    private void loadMe() {
        try {
            MFRoute.callPerfil(this, new JSONObject());
        } catch (Exception e) {
            MFLog.e("Error loadMe: " + e.toString());
        }
    }

    @Override
    public void result(MFResponse response) {
        // Any other operation name is ignored.
        if (response.getOperation().equals("LOGIN")) {
            processLogin(response);
        } else if (response.getOperation().equals("PERFIL")) {
            processResultMe(response);
        }
    }

    /**
     * The body is read whatever the status, so the server's own error reaches the popup.
     */
    private void processLogin(MFResponse response) {
        // The user name and password are read again when the answer arrives and are handed to the
        // parser with it; onCreate later relies on the stored user having a password.
        MFUserResponse login = MFUserParser.processLogin(response, false,
                usuarioInput.getEditText().getText().toString(), contrasenaInput.getEditText().getText().toString());
        if (login.getError() == 0) {
            // The tokens are stored first, because PERFIL is sent with them and processMe fills
            // the stored user.
            MiFlashApp.getInstance().setUser(login.getUser());
            loadMe();
        } else {
            MFUtils.showMessage(this, login.getMessage());
        }
    }

    private void processResultMe(MFResponse response) {
        // A non-zero error code and a parse failure both fall through to the same generic message
        // below.
        if (response.getErrorCode() == 0) {
            MFUserResponse me = MFUserParser.processMe(response);
            if (me.getError() == 0 && me.getUser() != null) {
                MiFlashApp.getInstance().setUser(me.getUser());
                MiFlashApp.getInstance().trackUser(me.getUser());
                // The push token goes out with no wait for its answer, and showMain runs right
                // after.
                sendPushToken();
                showMain();
                return;
            }
        }
        // Without a profile the session is dropped, so the next start asks for sign-in again.
        MiFlashApp.getInstance().clearContent();
        MFUtils.showMessage(this, getString(R.string.error_al_procesar_la_operacion));
    }

    private void sendPushToken() {
        String token = MiFlashApp.getInstance().getPushToken();
        // With no token, null or empty, nothing is sent and sign-in still goes on to the main
        // screen.
        if (token != null && !token.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                json.put("token", token);
                MFRoute.callSetPush(this, json);
            } catch (Exception e) {
                MFLog.e("Error callSetPush: " + e.toString());
            }
        }
    }

    /**
     * finish removes the login screen, so Back from the main screen does not return to it.
     */
    private void showMain() {
        startActivity(new Intent(this, MFMainActivity.class));
        finish();
    }
}
