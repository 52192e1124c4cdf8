/*
 * Robolectric tests drive the signed-in drawer and the login screen into the profile, card,
 * avatar, SIM activation, help and incident screens. They then check both the widgets and the
 * state held by the backend object inherited from AppTest. Each test opens its screen through menu
 * or openSimActivation and fills forms through the TextInputLayout helpers field, type and pick.
 * It advances pending work with waitFor and settle before asserting. Activities started for result
 * (camera, cropper, barcode scanner, payment portal) are answered by hand through the shadow's
 * receiveResult, after the test writes the files or extras the app reads back. popupShows both
 * matches a popup and closes it, so a popup check also clears the way for the next step.
 */
package com.ellalio.flashmobilecol.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.views.MFActivacionOkFragment;
import com.ellalio.flashmobilecol.views.MFAyudaFragment;
import com.ellalio.flashmobilecol.views.MFLoginActivity;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFPerfilFragment;
import com.ellalio.flashmobilecol.views.MFRegistroActivity;
import com.ellalio.flashmobilecol.views.MFSIMActivationActivity;
import com.ellalio.flashmobilecol.views.MFWebViewActivity;
import com.ellalio.flashmobilecol.views.incidencias.MDIncidenciasNuevaFragment;
import com.ellalio.flashmobilecol.views.incidencias.MFIncidenciasListFragment;
import com.ellalio.flashmobilecol.views.incidencias.MFIndicenciasDetalleFragment;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.backend.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: profile (with cards and avatar), SIM activation, help and incidents, each from its menu entry. */
public class ProfileSimIncidentsTest extends AppTest {

    // ------------------------------------------------------------------ profile

    @Test
    public void profileShowsTheStoredUserSavesEditsAndManagesCards() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 30);
        View p = top(main).getView();
        // The city field and the card list fill in only after loading, so the test waits for both;
        // asserting earlier would read empty fields and an empty card container.
        waitFor(() -> field(p, R.id.ciudad_wrapper).equals("Bogota") && cards(p).getChildCount() == 1);
        // The section title lives in the activity, not the fragment, so it is read through main
        // and compared with the upper-cased string resource.
        assertEquals(main.getString(R.string.mi_perfil).toUpperCase(), text(main, R.id.title_section));
        assertEquals("Juan", field(p, R.id.nombre_wrapper));
        assertEquals("Perez", field(p, R.id.apellidos_wrapper));
        assertEquals("juan@example.com", field(p, R.id.email_wrapper));
        assertEquals("Calle 10 # 5-20", field(p, R.id.direccion_wrapper));
        assertEquals("La Candelaria", field(p, R.id.referencia_wrapper));
        assertEquals("79123456", field(p, R.id.doc_text_wrapper));
        assertEquals("Bogota D.C.", field(p, R.id.estado_wrapper));
        // A card row's label joins the brand and the masked number; the account starts with
        // exactly one card.
        assertEquals("VISA - ************1111", ((TextView) cards(p).getChildAt(0).findViewById(R.id.text_name)).getText().toString());

        type(p, R.id.email_wrapper, "juan.perez@example.com");
        type(p, R.id.telefono_wrapper, "3109876543");
        type(p, R.id.direccion_wrapper, "Carrera 7 # 12-30");
        // Choosing a department makes the app request that department's cities. The test waits for
        // that request and settles so the city picker lists the new cities before one is chosen.
        pick(p, R.id.estado_wrapper, "Antioquia");
        waitFor(() -> backend.requests.contains("GET location/cities/5"));
        settle();
        pick(p, R.id.ciudad_wrapper, "Envigado");
        // On the profile screen entrar_button saves the form.
        p.findViewById(R.id.entrar_button).performClick();
        // popupShows closes the popup when it matches, so waitFor keeps polling until the
        // confirmation appears and is dismissed in one step.
        waitFor(() -> popupShows(main.getString(R.string.profile_saved)));
        // The app's stored user is updated after the save, possibly later than the popup, hence a
        // second wait before reading it.
        waitFor(() -> "Envigado".equals(MiFlashApp.getInstance().getUser_2().getCity()));
        // The server-side profile is looked up by the account's number, the same key used for
        // cards and incidents below.
        AccountRoutes.Profile saved = backend.accounts.profile("3001234567");
        assertEquals("juan.perez@example.com", saved.email);
        assertEquals("3109876543", saved.phone);
        assertEquals("Carrera 7 # 12-30", saved.address1);
        assertEquals("Antioquia", saved.state);
        assertEquals("Envigado", saved.city);
        assertEquals("juan.perez@example.com", MiFlashApp.getInstance().getUser_2().getEmail());

        // Cards: removing the only one leaves the empty text; adding one goes through the portal.
        cards(p).getChildAt(0).findViewById(R.id.remove_image).performClick();
        // With no cards left, the container's first child is a plain TextView holding the
        // empty-list message instead of a card row.
        waitFor(() -> cards(p).getChildAt(0) instanceof TextView
                && ((TextView) cards(p).getChildAt(0)).getText().toString().equals(main.getString(R.string.empty_content_card)));
        assertEquals(0, backend.money.cards("3001234567").size());
        // Adding a card opens the payment portal for result; payNext is set on the portal before
        // portalAnswers drives that page and returns its result to main.
        p.findViewById(R.id.linear_add_card).performClick();
        backend.money.portal().payNext();
        portalAnswers(main);
        // The wait ends once a real card row (one with text_name) has replaced the empty-message
        // TextView.
        waitFor(() -> cards(p).getChildAt(0).findViewById(R.id.text_name) != null);
        assertEquals(1, backend.money.cards("3001234567").size());
        assertTrue(((TextView) cards(p).getChildAt(0).findViewById(R.id.text_name)).getText().toString().startsWith("MASTERCARD"));
    }

    @Test
    public void profileChecksStopTheSave() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 30);
        View p = top(main).getView();
        waitFor(() -> field(p, R.id.ciudad_wrapper).equals("Bogota"));
        // Each case is wrapper id, bad value, expected error string; "-" is typed into the
        // department and city pickers, and "30012" is a phone number that is too short.
        Object[][] cases = {{R.id.nombre_wrapper, "", R.string.name_error}, {R.id.apellidos_wrapper, "", R.string.surname_error},
                {R.id.email_wrapper, "", R.string.email_error}, {R.id.telefono_wrapper, "30012", R.string.error_telefono_min},
                {R.id.estado_wrapper, "-", R.string.department_error}, {R.id.ciudad_wrapper, "-", R.string.city_error}};
        for (Object[] c : cases) {
            // The old value is kept so it can be restored, which leaves every later case failing
            // only on its own field.
            String old = field(p, (Integer) c[0]);
            type(p, (Integer) c[0], (String) c[1]);
            p.findViewById(R.id.entrar_button).performClick();
            settle();
            // The expected message doubles as the assertion label, so a failure names the check
            // that did not fire.
            assertTrue(main.getString((Integer) c[2]), popupShows(main.getString((Integer) c[2])));
            type(p, (Integer) c[0], old);
        }
        // No profile save request reached the backend in any of the six cases.
        assertTrue(!backend.requests.contains("PUT user/me"));
    }

    // ------------------------------------------------------------------ avatar

    @Test
    public void avatarFromTheCameraIsCroppedSavedAndShownOnTheHeaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting camera and storage permissions up front lets the camera flow start without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();   // a device has it, under its one external storage root
        // Pointing external storage at the parent of the pictures directory keeps the app's paths
        // and the test's files in the same place.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 30);
        View p = top(main).getView();
        // The edit icon opens the chooser dialog with gallery at position 0 and camera at position
        // 1.
        p.findViewById(R.id.image_edit_image).performClick();
        AlertDialog media = ShadowAlertDialog.getLatestAlertDialog();
        // Gallery tapped first, then camera: the checked choice (camera) opens.
        media.getListView().performItemClick(null, 0, 0);
        media.getListView().performItemClick(null, 1, 1);
        media.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The camera intent names its output file in EXTRA_OUTPUT; nothing writes it under
        // Robolectric, so the test writes a 640 by 480 JPEG there itself.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(pictures, photo.getLastPathSegment()), 640, 480);
        // A camera result carries no data intent, because the photo is already at the EXTRA_OUTPUT
        // location.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // A successful capture makes the app start the cropper with the photo as its input URI.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The cropped file is 400 by 300, and UCrop's result intent carries its output URI as the
        // app expects.
        writeImage(new File(out.getPath()), 400, 300);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();

        // The app records the saved avatar path; it must sit in the pictures directory and be
        // non-empty.
        File saved = new File(MiFlashApp.getInstance().getFileImage());
        assertTrue(saved.exists() && saved.getParentFile().equals(pictures) && saved.length() > 0);
        // The shown bitmap comes from the 400 pixel wide crop, so its width is positive and at
        // most 400 even if scaled down.
        int width = shown(p, R.id.image_profile);
        assertTrue(width > 0 && width <= 400);
        // Matching widths on the headers of two other drawer screens show they display the same
        // saved avatar.
        menu(main, 1);
        assertEquals(width, shown(top(main).getView(), R.id.image_avatar));
        menu(main, 6);
        assertEquals(width, shown(top(main).getView(), R.id.image_profile));
    }

    // ------------------------------------------------------------------ SIM activation

    @Test
    public void simActivationFromTheLoginDrawerActivatesTheSim() throws Exception {
        // SIM activation is reached from the login screen's drawer, so no sign-in comes first.
        MFSIMActivationActivity sim = openSimActivation();
        View step1 = top(sim).getView();
        // The barcode icon starts a scan intent; its SCAN_RESULT extra becomes the SIM number
        // field.
        step1.findViewById(R.id.image_barcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(sim).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(sim).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "89570110000000000025").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("89570110000000000025", field(step1, R.id.numero_wrapper));
        type(step1, R.id.puk_wrapper, "87654321");
        step1.findViewById(R.id.siguiente_button).performClick();
        // Step 2 replaces step 1 in the content container, so a different top view marks the move.
        waitFor(() -> top(sim).getView() != step1);

        View step2 = top(sim).getView();
        ((AppCompatSpinner) step2.findViewById(R.id.spinner_documento)).setSelection(1);
        // Settling lets the document-type selection take effect before the number is entered.
        settle();
        ((EditText) step2.findViewById(R.id.numero_documento_et)).setText("1020304050");
        type(step2, R.id.anio_exp_wrapper, "2012");
        step2.findViewById(R.id.siguiente_button).performClick();
        // The third step reuses the profile fragment in activation mode.
        waitFor(() -> top(sim) instanceof MFPerfilFragment);

        View p = top(sim).getView();
        // The form is prefilled from the backend's record for this document; the city arrives
        // last, so the test waits for it.
        waitFor(() -> field(p, R.id.ciudad_wrapper).equals("Cali"));
        assertEquals("Carlos", field(p, R.id.nombre_wrapper));
        assertEquals("Rodriguez", field(p, R.id.apellidos_wrapper));
        assertEquals("carlos@example.com", field(p, R.id.email_wrapper));
        assertEquals("Valle del Cauca", field(p, R.id.estado_wrapper));
        assertEquals("1020304050", field(p, R.id.doc_text_wrapper));
        // In activation mode the save button carries the activate-SIM label.
        assertEquals(sim.getString(R.string.activar_sim_card), ((TextView) p.findViewById(R.id.entrar_button)).getText().toString());
        type(p, R.id.telefono_wrapper, "3155550001");
        ((CheckBox) p.findViewById(R.id.radio_politica)).setChecked(true);
        ((CheckBox) p.findViewById(R.id.radio_terminos)).setChecked(true);
        ((AppCompatSpinner) p.findViewById(R.id.sponsor_spinner)).setSelection(2);
        // Settling after choosing sponsor type 2 lets the sponsor number field take input.
        settle();
        ((EditText) p.findViewById(R.id.sponsor_text)).setText("3001234567");
        p.findViewById(R.id.entrar_button).performClick();
        waitFor(() -> top(sim) instanceof MFActivacionOkFragment);

        // After activation the SIM record holds sponsor type "Customer" for spinner position 2 and
        // the typed sponsor number.
        AccountRoutes.Sim card = backend.accounts.sim("89570110000000000025");
        assertTrue(card.activated);
        assertEquals("Customer", card.sponsorType);
        assertEquals("3001234567", card.sponsorId);
        assertTrue(backend.accounts.isActive("3005550001"));
        assertEquals("3155550001", backend.accounts.profile("3005550001").phone);
        // The new line starts with a balance of exactly zero (delta 0) and tariff id 1.
        assertEquals(0, backend.money.balance("3005550001"), 0);
        assertEquals(1, backend.money.tariffId("3005550001"));
        // The success screen's registrar_button starts the registration activity.
        top(sim).getView().findViewById(R.id.registrar_button).performClick();
        assertEquals(MFRegistroActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simActivationChecks() throws Exception {
        MFSIMActivationActivity sim = openSimActivation();
        View step1 = top(sim).getView();
        type(step1, R.id.numero_wrapper, "89570110000000000025");
        type(step1, R.id.puk_wrapper, "8765432");
        step1.findViewById(R.id.siguiente_button).performClick();
        // A seven-digit PUK is rejected at once, without waitFor, so the check happens before any
        // request.
        assertTrue(popupShows(sim.getString(R.string.error_puk_8)));
        type(step1, R.id.puk_wrapper, "11111111");
        step1.findViewById(R.id.siguiente_button).performClick();
        // An eight-digit PUK that does not match is rejected only after the backend answers, hence
        // the wait.
        waitFor(() -> popupShows(sim.getString(R.string.error_invalid_puk)));
        type(step1, R.id.puk_wrapper, "87654321");
        step1.findViewById(R.id.siguiente_button).performClick();
        waitFor(() -> top(sim).getView() != step1);

        View step2 = top(sim).getView();
        AppCompatSpinner docType = step2.findViewById(R.id.spinner_documento);
        EditText number = step2.findViewById(R.id.numero_documento_et);
        // Each row is spinner position, number, expected inline error; these errors appear on the
        // EditText itself, not in a popup.
        Object[][] docs = {{2, "12345", R.string.entre_6_y_10_digitos}, {3, "AB-123", R.string.formato_no_valido_6_10_letters_digits},
                {4, "123456789", R.string.formato_no_valido_10_digits}};
        for (Object[] d : docs) {
            docType.setSelection((Integer) d[0]);
            settle();
            number.setText((String) d[1]);
            step2.findViewById(R.id.siguiente_button).performClick();
            // String.valueOf turns a missing error into the text "null", so no error fails the
            // comparison instead of throwing.
            assertEquals(sim.getString((Integer) d[2]), String.valueOf(number.getError()));
        }
        docType.setSelection(1);
        settle();
        number.setText("1020304050");
        type(step2, R.id.anio_exp_wrapper, "2012");
        step2.findViewById(R.id.siguiente_button).performClick();
        waitFor(() -> top(sim) instanceof MFPerfilFragment);

        View p = top(sim).getView();
        waitFor(() -> field(p, R.id.ciudad_wrapper).equals("Cali"));
        CheckBox policy = p.findViewById(R.id.radio_politica), terms = p.findViewById(R.id.radio_terminos);
        // With neither box checked, the privacy policy message comes first, then terms, then the
        // sponsor number check.
        p.findViewById(R.id.entrar_button).performClick();
        assertTrue(popupShows(sim.getString(R.string.accept_privacy_policy)));
        policy.setChecked(true);
        p.findViewById(R.id.entrar_button).performClick();
        assertTrue(popupShows(sim.getString(R.string.accept_terms_and_conditions)));
        terms.setChecked(true);
        ((AppCompatSpinner) p.findViewById(R.id.sponsor_spinner)).setSelection(2);
        settle();
        ((EditText) p.findViewById(R.id.sponsor_text)).setText("300123");
        p.findViewById(R.id.entrar_button).performClick();
        assertTrue(popupShows(sim.getString(R.string.sponsor_phone_not_valid)));
        settle();
        // After all three refusals nothing was saved and the SIM is still not activated.
        assertTrue(!backend.requests.contains("PUT user/me") && !backend.accounts.sim("89570110000000000025").activated);
    }

    // ------------------------------------------------------------------ help and incidents

    @Test
    public void helpShowsItsPage() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 92);
        assertTrue(top(main) instanceof MFAyudaFragment);
        assertEquals(main.getString(R.string.ayuda).toUpperCase(), text(main, R.id.title_section));
        // The help page's first text sits two levels into the fragment's root view.
        assertTrue(((TextView) ((ViewGroup) ((ViewGroup) top(main).getView()).getChildAt(0)).getChildAt(0)).getText().toString().contains("Ayuda"));
    }

    @Test
    public void incidentsListTheUsersTicketsAndANewOneShowsAfterSending() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 13);
        MFIncidenciasListFragment list = (MFIncidenciasListFragment) top(main);
        // The account starts with two incidents, listed in this order.
        waitFor(() -> rows(list).equals("Recarga no aplicada|Sin senal en casa|"));

        // On the list screen siguiente_button opens the new-incident form.
        list.getView().findViewById(R.id.siguiente_button).performClick();
        settle();
        MDIncidenciasNuevaFragment form = (MDIncidenciasNuevaFragment) top(main);
        View f = form.getView();
        ((TextInputLayout) f.findViewById(R.id.categoria_wrapper)).getEditText().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);   // Equipos
        type(f, R.id.titulo_incidencia_wrapper, "Equipo bloqueado");
        type(f, R.id.descripcion_incidencia_wrapper, "Mi equipo aparece bloqueado sin haberlo reportado.");
        f.findViewById(R.id.enviar_button).performClick();
        // After sending, the app shows the created popup and pops back to the very same list
        // fragment instance.
        waitFor(() -> popupShows(main.getString(R.string.incidencia_creada)));
        assertTrue(top(main) == list);
        // The new incident is listed first, above the older ones.
        waitFor(() -> rows(list).startsWith("Equipo bloqueado|Recarga no aplicada|"));
        AccountRoutes.Ticket t = backend.accounts.tickets("3001234567").get(0);
        assertEquals("Equipo bloqueado", t.title);
        // The category at list position 4 is stored as category id 5.
        assertEquals(5, t.categoryId);
    }

    @Test
    public void tappingAnIncidentOpensItsDetailAndBackReturnsToTheList() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        // The incident is created straight over HTTP with a bearer token issued for the account,
        // before the list is opened so it loads with it.
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "ticket/create").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + backend.issueTokens("3001234567").get("access_token").getAsString());
        post.getOutputStream().write("{\"categoryId\":\"5\",\"title\":\"Pantalla rota\",\"description\":\"Se cayo el equipo.\"}".getBytes("UTF-8"));
        // 201 means the backend created the incident.
        assertEquals(201, post.getResponseCode());
        menu(main, 13);
        MFIncidenciasListFragment list = (MFIncidenciasListFragment) top(main);
        waitFor(() -> rows(list).startsWith("Pantalla rota|"));
        View row = ((RecyclerView) list.getView().findViewById(R.id.list)).getChildAt(0);
        String date = ((TextView) row.findViewById(R.id.fecha_incidencia)).getText().toString();
        // The tap is sent as a touch-down then touch-up at the row's centre instead of
        // performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        }
        settle();
        View d = top(main).getView();
        assertTrue(top(main) instanceof MFIndicenciasDetalleFragment);
        // The detail title shows the incident id and, on the next line, the date read from the
        // list row.
        assertEquals(backend.accounts.tickets("3001234567").get(0).id + "\n" + date, ((TextView) d.findViewById(R.id.titulo_incidencia)).getText().toString());
        assertEquals("Equipos", ((TextView) d.findViewById(R.id.categoria_incidencia)).getText().toString());
        assertEquals("Se cayo el equipo.", ((TextView) d.findViewById(R.id.incidencia_texto)).getText().toString());
        assertEquals("3001234567", ((TextView) d.findViewById(R.id.numero_flash_incidencia)).getText().toString());
        assertEquals(main.getString(R.string.incidencias).toUpperCase(), text(main, R.id.title_section));
        // Back pops the detail and leaves the same list instance on top.
        main.onBackPressed();
        assertTrue(top(main) == list);
    }

    @Test
    public void newIncidentFormChecks() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        menu(main, 13);
        top(main).getView().findViewById(R.id.siguiente_button).performClick();
        settle();
        View f = top(main).getView();
        TextInputLayout cat = f.findViewById(R.id.categoria_wrapper), title = f.findViewById(R.id.titulo_incidencia_wrapper),
                text = f.findViewById(R.id.descripcion_incidencia_wrapper);
        // Each submit is followed by an assertion on the next field that is still unmet: category,
        // then title, then description.
        f.findViewById(R.id.enviar_button).performClick();
        assertEquals(main.getString(R.string.selecciona_categoria), String.valueOf(cat.getError()));
        cat.getEditText().performClick();
        // Position 0 picks the first category, which is enough to clear the category error.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        f.findViewById(R.id.enviar_button).performClick();
        assertEquals(main.getString(R.string.campo_vacio), String.valueOf(title.getError()));
        title.getEditText().setText("Sin saldo");
        f.findViewById(R.id.enviar_button).performClick();
        assertEquals(main.getString(R.string.campo_vacio), String.valueOf(text.getError()));
        settle();
        // The count stays at the two starting incidents, so no incomplete form was sent.
        assertEquals(2, backend.accounts.tickets("3001234567").size());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens an entry of the signed-in drawer as a tap does: its row, or the sub-entry under its group's row. */
    private void menu(MFMainActivity main, int id) throws Exception {
        ListView drawer = main.findViewById(R.id.drawer);
        @SuppressWarnings("unchecked") ArrayAdapter<MFMenu> rows = (ArrayAdapter<MFMenu>) drawer.getAdapter();
        // Sub-entry j is tapped through the j-th of these three views, so only sub-entries 0 to 2
        // have a view to tap.
        int[] subViews = {R.id.subtexto, R.id.subtexto_2, R.id.subtexto_3};
        for (int i = 0; i < rows.getCount(); i++) {
            MFMenu m = rows.getItem(i);
            if (m.getId() == id) {
                // The click goes to a row view freshly built by the adapter, not to a visible
                // child of the list.
                drawer.performItemClick(rows.getView(i, null, drawer), i, i);
                settle();
                return;
            }
            for (int j = 0; m.isCanExpand() && j < m.getSubMenu().size(); j++) {
                if (m.getSubMenu().get(j).getId() != id) continue;
                // A collapsed group is expanded first; the row is then rebuilt so its sub-entry
                // views reflect the expanded state.
                if (!m.isExpanded()) drawer.performItemClick(rows.getView(i, null, drawer), i, i);
                rows.getView(i, null, drawer).findViewById(subViews[j]).performClick();
                settle();
                return;
            }
        }
        // The test fails if no row or sub-entry has that id.
        fail("no menu entry " + id);
    }

    /** Launcher → login screen → its drawer's "Activación SIM" row → the SIM activation screen. */
    private MFSIMActivationActivity openSimActivation() throws Exception {
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        ListView drawer = login.findViewById(R.id.drawer);
        // Position 1 of the login drawer is the SIM activation row; the tap only records the
        // started intent.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MFSIMActivationActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the recorded intent keeps any extras the login screen put on
        // it.
        MFSIMActivationActivity sim = Robolectric.buildActivity(MFSIMActivationActivity.class, next).setup().get();
        settle();
        return sim;
    }

    /** The payment portal page opened for result: the stand-in answers it, and its redirect goes back to the app. */
    private void portalAnswers(FragmentActivity host) throws Exception {
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MFWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        MFWebViewActivity web = Robolectric.buildActivity(MFWebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The backend portal is given the URL the web view loaded and returns the redirect the
        // page would make.
        String redirect = backend.money.portal().answer(shadowOf(view).getLastLoadedUrl());
        // Passing that redirect to the web view's client is what makes the activity set its result
        // and finish.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
        assertTrue(web.isFinishing());
        // The web activity's result code and intent are sent back to the host, as the real return
        // would deliver them.
        shadowOf(host).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private static Fragment top(FragmentActivity a) {
        // The screens swap fragments in R.id.content; callers cast the result to the type they
        // expect.
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String field(View screen, int wrapper) {
        return ((TextInputLayout) screen.findViewById(wrapper)).getEditText().getText().toString();
    }

    private static void type(View screen, int wrapper, String value) {
        ((TextInputLayout) screen.findViewById(wrapper)).getEditText().setText(value);
    }

    private static ViewGroup cards(View profile) {
        return profile.findViewById(R.id.layout_method_payments);
    }

    /** Taps a picker field and the entry with that text in the list it opens. */
    private static void pick(View screen, int wrapper, String entry) {
        ((TextInputLayout) screen.findViewById(wrapper)).getEditText().performClick();
        // The picker opens as the latest alert dialog; items are matched by their exact toString
        // text.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // The test fails when no item matches.
        fail("no entry " + entry);
    }

    /** True when the popup on top shows this text; it is then closed with its Continuar button. */
    private static boolean popupShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, a hidden one, or one without texto_popup (such as a picker list) does not
        // count as the popup.
        if (d == null || !d.isShowing() || d.findViewById(R.id.texto_popup) == null) return false;
        if (!((TextView) d.findViewById(R.id.texto_popup)).getText().toString().equals(message)) return false;
        // Only an exact text match is closed through aceptar_button.
        d.findViewById(R.id.aceptar_button).performClick();
        return true;
    }

    /** The width of the bitmap an image view shows (0 for none). */
    private static int shown(View screen, int id) {
        ImageView v = screen.findViewById(id);
        // Any drawable that is not a BitmapDrawable counts as 0.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The titles of the incident rows on screen, each followed by "|". */
    private static String rows(MFIncidenciasListFragment list) {
        // RecyclerView children are only the laid-out rows, so rows off screen are not counted;
        // two rows give "A|B|".
        RecyclerView r = list.getView().findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) {
            b.append(((TextView) r.getChildAt(i).findViewById(R.id.id_incidencia)).getText()).append('|');
        }
        return b.toString();
    }

    /** A small JPEG photo, as a camera or the cropper would write it. */
    private static void writeImage(File file, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill is enough for a non-empty JPEG at quality 90.
        b.eraseColor(Color.rgb(90, 40, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The check that the file is non-empty keeps a failed write from surfacing later as a
        // confusing app error.
        assertTrue(file.length() > 0);
    }
}
