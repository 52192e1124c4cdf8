/*
 * Drives the app's sign-in, session renewal, sign-out, password reset, registration, push and
 * drawer flows through Robolectric activities against the in-memory backend inherited from
 * AppTest. Each test types into the TextInputLayout fields, clicks buttons, then waits for the
 * app's background work before reading field errors, the latest dialog's text, the started
 * activity or the fragment in R.id.content. Backend checks read the recorded requests as "METHOD
 * path" strings and the account data the backend keeps, such as SMS codes, reset mails and
 * profiles. The expected texts follow from the seeded accounts: juan signs in with Clave123 on
 * 3001234567, 3007654321 is active but has no app account, and 3009999999 is inactive.
 */
package com.ellalio.flashmobilecol.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.MFFirebaseMessagingService;
import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.views.MFAyudaFragment;
import com.ellalio.flashmobilecol.views.MFDevicesAskFragment;
import com.ellalio.flashmobilecol.views.MFDevicesLockFragment;
import com.ellalio.flashmobilecol.views.MFForgotPasswordActivity;
import com.ellalio.flashmobilecol.views.MFForgotPasswordResultActivity;
import com.ellalio.flashmobilecol.views.MFHistorialFragment;
import com.ellalio.flashmobilecol.views.MFLoginActivity;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFPerfilFragment;
import com.ellalio.flashmobilecol.views.MFPlanesPaquetesFragment;
import com.ellalio.flashmobilecol.views.MFRecargaFragment;
import com.ellalio.flashmobilecol.views.MFRecargaRecurrenteFragment;
import com.ellalio.flashmobilecol.views.MFRegistroActivity;
import com.ellalio.flashmobilecol.views.MFRegistroFormActivity;
import com.ellalio.flashmobilecol.views.MFSIMActivationActivity;
import com.ellalio.flashmobilecol.views.MFSaldoFragment;
import com.ellalio.flashmobilecol.views.MFSwitchDatosFragment;
import com.ellalio.flashmobilecol.views.MFTraeNumeroFragment;
import com.ellalio.flashmobilecol.views.MFTraeNumeroStatusFragment;
import com.ellalio.flashmobilecol.views.MFTransferirDatosFragment;
import com.ellalio.flashmobilecol.views.incidencias.MFIncidenciasListFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: sign-in, session renewal, sign-out, forgot password, registration, push, menus. */
public class SessionTest extends AppTest {

    /**
     * Every input on these screens is looked up by its TextInputLayout wrapper: the inner EditText
     * takes the typed text and the wrapper holds the validation error.
     */
    private static TextInputLayout field(Activity a, int id) {
        return (TextInputLayout) a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        field(a, id).getEditText().setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field without an error never
     * equals an expected message.
     */
    private static String error(Activity a, int id) {
        return String.valueOf(field(a, id).getError());
    }

    /** The text of the popup on screen, "" when none shows. */
    private static String popup() {
        // Reads the latest dialog Robolectric recorded and treats a dismissed or hidden one as
        // none, so after a dismiss, waitFor(() -> !popup().isEmpty()) waits for the next popup.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.texto_popup)).getText().toString();
    }

    /** Waits for the activity `from` starts and opens it. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The activity is started from a background answer, so this polls until one is queued,
        // takes it off the queue, checks its class, and builds it from the same intent through
        // create, start and resume.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Matches the whole "METHOD path" string exactly, so "GET subscription" and "GET
     * subscription/tariff" are counted apart.
     */
    private long count(String request) {
        return backend.requests.stream().filter(r -> r.equals(request)).count();
    }

    /** A tap on the drawer row with that menu id, as the person would make it. */
    private static MFMenu tapRow(Activity a, int menuId) {
        // Both the login and the main activity have this drawer; rows are MFMenu items found by
        // id, not by position.
        ListView drawer = (ListView) a.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            MFMenu item = (MFMenu) drawer.getAdapter().getItem(i);
            if (item.getId() == menuId) {
                // getView builds a fresh row view for the click, and the position doubles as the
                // row id; reaching the end throws, so a missing menu fails the test instead of
                // tapping nothing.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return item;
            }
        }
        throw new AssertionError("no row " + menuId);
    }

    private static Fragment screen(MFMainActivity main) {
        // Read anew on each call, because a drawer tap replaces the fragment in R.id.content.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String balanceShown(MFMainActivity main) {
        // Empty while the fragment has no view yet; the tests take a "$" prefix as a loaded
        // balance.
        View v = screen(main).getView();
        return v == null ? "" : ((TextView) v.findViewById(R.id.cantidad_text)).getText().toString();
    }

    @Test
    public void signInErrors() throws Exception {
        // Only the user name is typed, so the client check flags the empty password field and no
        // request goes out.
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        type(login, R.id.login_usuario_wrapper, "juan");
        login.findViewById(R.id.entrar_button).performClick();
        settle();
        assertEquals(login.getString(R.string.rellenar_todos_los_campos), error(login, R.id.login_contrasena_wrapper));
        assertTrue(backend.requests.isEmpty());

        // "Mala123" does not match juan's stored password, so the password grant answers
        // invalid_credentials, shown as R.string.error_invalid_credentials; the app must stay on
        // the login screen and keep no user.
        type(login, R.id.login_contrasena_wrapper, "Mala123");
        login.findViewById(R.id.entrar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(login.getString(R.string.error_invalid_credentials), popup());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(MiFlashApp.getInstance().getUser_2());
    }

    @Test
    public void expiredSessionIsRenewedAndARefusedRenewalEndsAtAnError() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        waitFor(() -> balanceShown(main).startsWith("$"));
        // The refresh token in use right after sign-in is kept so it can be replayed once it has
        // been spent.
        String spent = MiFlashApp.getInstance().getUser_2().getRefreshToken();
        backend.expireAccessTokens();
        tapRow(main, 1);
        waitFor(() -> balanceShown(main).startsWith("$"));
        // Two token requests are expected, the sign-in and one renewal after the expiry, and the
        // renewal must leave a refresh token different from the spent one.
        assertEquals(2, count("POST oauth/token"));
        assertEquals(3, count("GET subscription"));
        assertFalse(spent.equals(MiFlashApp.getInstance().getUser_2().getRefreshToken()));

        // The plans screen asks for its tariff, then for tariffs and bundles at once. The token expires
        // after the first answer (held back by the backend's lock until the screen has opened) and
        // before those two go out: both are answered after one renewal.
        settle();
        // The tariff count before the tap shows when the plans screen's first request has gone
        // out.
        long asked = count("GET subscription/tariff");
        synchronized (backend) {
            tapRow(main, 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 15000;
        while ((count("GET subscription/tariff") == asked || tasksRunning()) && System.currentTimeMillis() < end) Thread.sleep(5);
        backend.expireAccessTokens();
        // Both lists must reach three entries while only one more token request, the third, serves
        // the two calls that met the expired token.
        waitFor(() -> screen(main) instanceof MFPlanesPaquetesFragment && screen(main).getView() != null
                && ((ViewGroup) screen(main).getView().findViewById(R.id.linear_planes_content)).getChildCount() == 3
                && ((ViewGroup) screen(main).getView().findViewById(R.id.linear_paquetes_content)).getChildCount() == 3);
        assertEquals(3, count("POST oauth/token"));
        settle();

        // The renewal is refused when the stored refresh token has already been used.
        MiFlashApp.getInstance().getUser_2().setRefreshToken(spent);
        // The refresh_token grant accepts only a token not yet used, so replaying spent gives
        // invalid_refresh_token; the app shows a bare "Error" popup, keeps the profile screen row
        // 30 opened, and this is the fourth token request.
        backend.expireAccessTokens();
        tapRow(main, 30);
        waitFor(() -> !popup().isEmpty());
        assertEquals("Error", popup());
        assertTrue(screen(main) instanceof MFPerfilFragment);
        assertFalse(main.isFinishing());
        assertEquals(4, count("POST oauth/token"));
    }

    @Test
    public void signOutClearsTheUserAndTheNextStartAsksForSignIn() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        // Row 10 signs out: the main activity finishes and starts the login screen with the user
        // cleared.
        tapRow(main, 10);
        assertTrue(main.isFinishing());
        MFLoginActivity login = next(main, MFLoginActivity.class);
        assertNull(MiFlashApp.getInstance().getUser_2());
        assertFalse(login.isFinishing());

        // With no user stored, a second login screen must start no other activity and must show
        // the sign-in title in upper case.
        MFLoginActivity again = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertEquals(again.getString(R.string.iniciar_sesion).toUpperCase(), text(again, R.id.title_section));
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        // The forgot link opens the form; the address of a registered account is recorded as one
        // reset mail, and the form finishes after opening the result screen.
        login.findViewById(R.id.olvide_text).performClick();
        MFForgotPasswordActivity forgot = next(login, MFForgotPasswordActivity.class);
        type(forgot, R.id.pass_mail_wrapper, "juan@example.com");
        forgot.findViewById(R.id.enviar_button).performClick();
        next(forgot, MFForgotPasswordResultActivity.class);
        assertTrue(forgot.isFinishing());
        assertEquals(Collections.singletonList("juan@example.com"), backend.accounts.passwordResetsSent());
    }

    @Test
    public void forgotPasswordErrors() throws Exception {
        MFForgotPasswordActivity forgot = Robolectric.buildActivity(MFForgotPasswordActivity.class).setup().get();
        // An empty address and one without @ fail the client check with different messages, and
        // neither reaches the backend.
        forgot.findViewById(R.id.enviar_button).performClick();
        assertEquals(forgot.getString(R.string.rellenar_todos_los_campos), error(forgot, R.id.pass_mail_wrapper));
        type(forgot, R.id.pass_mail_wrapper, "juan.example.com");
        forgot.findViewById(R.id.enviar_button).performClick();
        assertEquals(forgot.getString(R.string.mail_no_valido), error(forgot, R.id.pass_mail_wrapper));
        settle();
        assertTrue(backend.requests.isEmpty());

        // No registered account has this address, so the backend answers 200 with email_not_found,
        // shown as R.string.error_email_not_found, and records no mail.
        type(forgot, R.id.pass_mail_wrapper, "nadie@example.com");
        forgot.findViewById(R.id.enviar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(forgot.getString(R.string.error_email_not_found), popup());
        assertFalse(forgot.isFinishing());
        assertTrue(backend.accounts.passwordResetsSent().isEmpty());
    }

    @Test
    public void registrationCreatesAnAccountThatSignsIn() throws Exception {
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        login.findViewById(R.id.registro_text).performClick();
        MFRegistroActivity registro = next(login, MFRegistroActivity.class);
        // 3007654321 is active with no app account, so validation lets it through and a six-digit
        // code is stored; the OTP section only shows after that answer, hence the settle.
        type(registro, R.id.registro_numero_wrapper, "3007654321");
        registro.findViewById(R.id.enviar_button).performClick();
        waitFor(() -> backend.accounts.otpFor("3007654321") != null);
        settle();
        assertEquals(View.VISIBLE, registro.findViewById(R.id.linear_otp).getVisibility());
        // The code is read straight from the backend in place of the SMS, and the right code opens
        // the form.
        type(registro, R.id.registro_otp_wrapper, backend.accounts.otpFor("3007654321"));
        registro.findViewById(R.id.continuar_button).performClick();

        MFRegistroFormActivity form = next(registro, MFRegistroFormActivity.class);
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MFPerfilFragment);
        // The form reuses the profile fragment, with the user name and password rows visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.linear_username_pass).getVisibility());
        type(form, R.id.nombreuser_wrapper, "maria");
        type(form, R.id.contrasena_wrapper, "Clave456");
        type(form, R.id.contrasena2_wrapper, "Clave456");
        type(form, R.id.nombre_wrapper, "Maria");
        type(form, R.id.apellidos_wrapper, "Gomez");
        type(form, R.id.email_wrapper, "maria.gomez@example.com");
        form.findViewById(R.id.entrar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(form.getString(R.string.registro_ok), popup());
        // Registration stores the user name and e-mail on the line the code was sent to.
        assertEquals("maria", backend.accounts.profile("3007654321").username);
        assertEquals("maria.gomez@example.com", backend.accounts.profile("3007654321").email);

        // Accepting the success popup returns to the login screen, where the new account signs in
        // to 3007654321 and lands on the balance screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_button).performClick();
        MFLoginActivity signIn = next(form, MFLoginActivity.class);
        assertFalse(signIn.isFinishing());
        MFMainActivity main = signIn("maria", "Clave456");
        assertEquals("3007654321", MiFlashApp.getInstance().getUser_2().getMSISDN());
        assertTrue(screen(main) instanceof MFSaldoFragment);
    }

    @Test
    public void registrationErrors() throws Exception {
        MFRegistroActivity registro = Robolectric.buildActivity(MFRegistroActivity.class).setup().get();
        // Six digits fail the length check before any request goes out.
        type(registro, R.id.registro_numero_wrapper, "300123");
        registro.findViewById(R.id.enviar_button).performClick();
        assertEquals(registro.getString(R.string.longitud_minima), error(registro, R.id.registro_numero_wrapper));
        settle();
        assertTrue(backend.requests.isEmpty());

        // 3001234567 already carries juan's account and 3009999999 is inactive; each answer shows
        // as a popup, which is dismissed so the next wait sees a fresh one, and no SMS code is
        // ever requested.
        type(registro, R.id.registro_numero_wrapper, "3001234567");
        registro.findViewById(R.id.enviar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(registro.getString(R.string.error_msisdn_already_attached), popup());
        ShadowDialog.getLatestDialog().dismiss();
        type(registro, R.id.registro_numero_wrapper, "3009999999");
        registro.findViewById(R.id.enviar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(registro.getString(R.string.msisdn_not_active), popup());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(backend.requests.contains("POST otp/sms"));

        type(registro, R.id.registro_numero_wrapper, "3007654321");
        registro.findViewById(R.id.enviar_button).performClick();
        waitFor(() -> backend.accounts.otpFor("3007654321") != null);
        settle();
        String code = backend.accounts.otpFor("3007654321");
        // Picks a six-digit code that differs from the one sent, whatever that is; the otp grant
        // answers 200 with invalid_otp, and no activity starts.
        type(registro, R.id.registro_otp_wrapper, code.equals("000000") ? "111111" : "000000");
        registro.findViewById(R.id.continuar_button).performClick();
        waitFor(() -> !popup().isEmpty());
        assertEquals(registro.getString(R.string.error_invalid_otp), popup());
        assertNull(shadowOf(registro).peekNextStartedActivity());

        // The form is built directly, with the number as an extra and an app user holding only the
        // MSISDN.
        Intent toForm = new Intent(registro, MFRegistroFormActivity.class).putExtra("msisdn", "3007654321");
        MFUser holder = new MFUser();
        holder.setMSISDN("3007654321");
        MiFlashApp.getInstance().setUser(holder);
        MFRegistroFormActivity form = Robolectric.buildActivity(MFRegistroFormActivity.class, toForm).setup().get();
        type(form, R.id.nombre_wrapper, "Maria");
        type(form, R.id.apellidos_wrapper, "Gomez");
        type(form, R.id.email_wrapper, "maria@example.com");
        type(form, R.id.nombreuser_wrapper, "maria");
        type(form, R.id.contrasena_wrapper, "Clave456");
        // The passwords differ in one character, so the client check flags the confirmation, and
        // neither a register request nor a user name reaches the backend.
        type(form, R.id.contrasena2_wrapper, "Clave457");
        form.findViewById(R.id.entrar_button).performClick();
        assertEquals(form.getString(R.string.passwords_do_not_match), error(form, R.id.contrasena2_wrapper));
        settle();
        assertFalse(backend.requests.contains("POST user/register"));
        assertNull(backend.accounts.profile("3007654321").username);
    }

    @Test
    public void pushTokenIsSentAndAMessageBecomesANotification() throws Exception {
        MFFirebaseMessagingService service = Robolectric.setupService(MFFirebaseMessagingService.class);
        // The push token arrives before sign-in and must reach juan's line once he signs in.
        service.onNewToken("push-token-1");
        signIn("juan", "Clave123");
        waitFor(() -> "push-token-1".equals(backend.accounts.profile("3001234567").pushToken));

        Map<String, String> data = new HashMap<>();
        // A message whose data has a "default" entry becomes notification 1 on channel
        // my_channel_01, showing that text and opening the main activity.
        data.put("default", "Tu recarga fue aplicada");
        service.onMessageReceived(new RemoteMessage("sender", data, "cuerpo"));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("my_channel_01"));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("my_channel_01", n.getChannelId());
        assertEquals("Tu recarga fue aplicada", shadowOf(n).getContentText().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MFMainActivity.class.getName(), opens.getComponent().getClassName());

        // A message with no data shows its notification body and replaces notification 1 rather
        // than adding another.
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), "Solo notificacion"));
        assertEquals("Solo notificacion", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }

    @Test
    public void menusOpenTheirScreens() throws Exception {
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        // On the login drawer, row 12 opens SIM activation and finishes the login screen; row 11
        // starts the login screen again.
        tapRow(login, 12);
        assertTrue(login.isFinishing());
        assertEquals(MFSIMActivationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MFLoginActivity login2 = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        tapRow(login2, 11);
        assertEquals(MFLoginActivity.class.getName(), shadowOf(login2).getNextStartedActivity().getComponent().getClassName());

        MFMainActivity main = signIn("juan", "Clave123");
        // Maps each menu id to the fragment its row or sub-row must open; the table has 14
        // entries.
        Map<Integer, Class<?>> table = new HashMap<>();
        table.put(30, MFPerfilFragment.class); table.put(1, MFSaldoFragment.class);
        table.put(21, MFRecargaFragment.class); table.put(22, MFRecargaRecurrenteFragment.class);
        table.put(3, MFPlanesPaquetesFragment.class); table.put(5, MFSwitchDatosFragment.class);
        table.put(6, MFHistorialFragment.class); table.put(7, MFTransferirDatosFragment.class);
        table.put(41, MFTraeNumeroFragment.class); table.put(42, MFTraeNumeroStatusFragment.class); table.put(141, MFDevicesAskFragment.class);
        table.put(142, MFDevicesLockFragment.class); table.put(92, MFAyudaFragment.class);
        table.put(13, MFIncidenciasListFragment.class);
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        int opened = 0;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            MFMenu row = (MFMenu) drawer.getAdapter().getItem(i);
            // Row 10 signs out and would finish the activity, so it is skipped.
            if (row.getId() == 10) continue;
            if (!row.isCanExpand()) {
                tapRow(main, row.getId());
                settle();
                assertEquals("menu " + row.getId(), table.get(row.getId()), screen(main).getClass());
                opened++;
                continue;
            }
            // The first tap opens an expandable row and a last tap closes it; in between, each
            // sub-item is clicked through its own text view in a freshly built row view, and the
            // subs array allows at most three sub-items.
            tapRow(main, row.getId());
            assertTrue(row.isExpanded());
            int[] subs = {R.id.subtexto, R.id.subtexto_2, R.id.subtexto_3};
            for (int s = 0; s < row.getSubMenu().size(); s++) {
                MFMenu sub = row.getSubMenu().get(s);
                Fragment before = screen(main);
                drawer.getAdapter().getView(i, null, drawer).findViewById(subs[s]).performClick();
                settle();
                // A sub-item without a table entry must leave the same fragment instance in place.
                if (table.containsKey(sub.getId())) {
                    assertEquals("menu " + sub.getId(), table.get(sub.getId()), screen(main).getClass());
                    opened++;
                } else {
                    assertTrue("menu " + sub.getId(), before == screen(main));
                }
            }
            tapRow(main, row.getId());
            assertFalse(row.isExpanded());
        }
        // The number of screens opened must equal the 14 table entries.
        assertEquals(table.size(), opened);
        assertFalse(main.isFinishing());
    }
}
