package com.ellalio.flashmobilecol.jobs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.utils.MFKeys;
import com.ellalio.flashmobilecol.views.MFDevicesAskFragment;
import com.ellalio.flashmobilecol.views.MFDevicesInfoFragment;
import com.ellalio.flashmobilecol.views.MFDevicesLockFragment;
import com.ellalio.flashmobilecol.views.MFHistorialDetalle;
import com.ellalio.flashmobilecol.views.MFHistorialFragment;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFTraeNumero2Fragment;
import com.ellalio.flashmobilecol.views.MFTraeNumero3Fragment;
import com.ellalio.flashmobilecol.views.MFTraeNumeroFragment;
import com.ellalio.flashmobilecol.views.MFTraeNumeroStatusFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History (menu 6), number portability (menu 4: 41 and 42) and devices (menu 14: 141 and 142). */
public class HistoryPortabilityDevicesTest extends AppTest {

    /**
     * Numbers are bare ten-digit strings as the screens show them; the status lookup path below
     * carries them with 57 in front.
     */
    static final String A = "3001234567", OTHER = "3101234567", IMEI = "356938035643809";

    /**
     * Null until start() runs; every helper dereferences it, so each test must call start() first.
     */
    private MFMainActivity main;

    private void start() throws Exception {
        main = signIn("juan", "Clave123");
        // Waiting for the balance label makes sure sign-in finished and the first screen loaded
        // before the drawer is touched.
        waitFor(() -> text(main, R.id.cantidad_text).startsWith("$"));
    }

    /** Taps a drawer entry: a row, or for a sub-entry its parent row and then the sub-entry's line. */
    private void menu(int id) {
        // Rows are scanned in adapter order, and the first row that either is the entry or is its
        // expandable parent wins; an id matched by neither fails the test with an AssertionError.
        ListView drawer = (ListView) main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            MFMenu item = (MFMenu) drawer.getAdapter().getItem(i);
            if (item.getId() == id) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
            // A sub-entry is reached through the expandable row whose id equals id / 10: for 142
            // that is the row with id 14, for 41 the row with id 4.
            if (item.isCanExpand() && item.getId() == id / 10) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                // A new row view is built after the click that expands the parent, and the
                // sub-entry's line is clicked on that view.
                View row = drawer.getAdapter().getView(i, null, drawer);
                // Sub-entry j is drawn on the j-th of these three lines, so a parent with more
                // than three sub-entries would index past this array.
                int[] lines = {R.id.subtexto, R.id.subtexto_2, R.id.subtexto_3};
                for (int j = 0; j < item.getSubMenu().size(); j++) {
                    if (item.getSubMenu().get(j).getId() == id) row.findViewById(lines[j]).performClick();
                }
                return;
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    /**
     * The fragment filling the content area; null while none is attached, which makes the view
     * helpers throw.
     */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    private String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private TextInputLayout field(int id) {
        return view(id);
    }

    private String value(int id) {
        return field(id).getEditText().getText().toString();
    }

    private void type(int id, String text) {
        field(id).getEditText().setText(text);
    }

    private String error(int id) {
        CharSequence e = field(id).getError();
        // Returns "" when no error is shown, so a test can compare against an expected message or
        // against "" the same way.
        return field(id).isErrorEnabled() && e != null ? e.toString() : "";
    }

    /** Taps a picker field and picks item index in its single-choice dialog. */
    private void pick(int id, int index) {
        // Tapping the field's edit text opens its single-choice dialog, which is then taken to be
        // the latest alert dialog.
        field(id).getEditText().performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(index);
        // A dialog still open after the pick is dismissed, so a later latest-dialog lookup does
        // not find it again.
        if (d.isShowing()) d.dismiss();
    }

    /** The text of the popup on screen (MFUtils.showMessage), which is closed with its button. */
    private String popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or the latest was already closed, so a missing message
        // fails on equality and does not throw.
        if (d == null || !d.isShowing()) return "";
        String msg = ((TextView) d.findViewById(R.id.texto_popup)).getText().toString();
        // The accept button closes the popup; dismiss follows only if the click left it showing.
        d.findViewById(R.id.aceptar_button).performClick();
        if (d.isShowing()) d.dismiss();
        return msg;
    }

    private String str(int id, Object... args) {
        // Expected texts are built from the app's own string resources with the same format
        // arguments, so they follow its locale and wording.
        return main.getString(id, args);
    }

    private int served(String request) {
        int n = 0;
        for (String r : backend.requests) if (r.equals(request)) n++;
        return n;
    }

    // ---------------------------------------------------------------- 1. history

    @Test
    public void historyShowsTheHeaderAndEveryListOfTheSubscriber() throws Exception {
        start();
        // Menu 6 opens the history summary, whose header repeats the subscriber data shown after
        // sign-in.
        menu(6);
        waitFor(() -> top() instanceof MFHistorialFragment);
        assertEquals("Juan Perez", shown(R.id.name_text));
        assertEquals(A, shown(R.id.numero_text));
        assertTrue(shown(R.id.plan_activo_text).contains("Plan Basico"));

        // The three arrays run in parallel: row i opens the detail list fed by paths[i], and the
        // third heading of that list is headers[i].
        int[] rows = {R.id.lllamadas, R.id.lnavegacion, R.id.lrecargas_transf, R.id.lmensajes, R.id.lcompras_planes_sis};
        String[] paths = {MFKeys.actionVoiceTraffic, MFKeys.actionDataTraffic, MFKeys.actionTopupHistory,
                MFKeys.actionSMSTraffic, MFKeys.actionAdminHistory};
        int[] headers = {R.string.minutos, R.string.uso, R.string.monto_transferir_balance, R.string.mensajes_sms, R.string.coste};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            waitFor(() -> top() instanceof MFHistorialDetalle
                    && ((RecyclerView) view(R.id.recyclerView)).getAdapter() != null);
            RecyclerView list = view(R.id.recyclerView);
            JsonArray records = backend.money.history(A, paths[i]);
            assertTrue(records.size() > 0);
            // The adapter holds one heading row before the records, so n stored records give n + 1
            // items; 4 records give 5.
            assertEquals(records.size() + 1, list.getAdapter().getItemCount());
            String[] head = row(list, 0), first = row(list, 1);
            assertEquals(str(R.string.fecha_hora), head[0]);
            assertEquals(str(headers[i]), head[2]);
            // A 1970 year is what formatting a zero epoch time shows, so its absence means the
            // record's time was read; the shown text is the failure message.
            assertFalse(first[0], first[0].isEmpty() || first[0].contains("1970"));
            assertFalse(first[1].isEmpty() || first[2].isEmpty());
            // Only the calls list (0) and the messages list (3) are checked field by field against
            // the first stored record.
            if (i == 0 || i == 3) {
                JsonObject r = records.get(0).getAsJsonObject();
                // The number column shows the other party: when the subscriber is the record's
                // cdpa the cgpa is shown, otherwise the cdpa.
                assertEquals(r.get(A.equals(r.get("cdpa").getAsString()) ? "cgpa" : "cdpa").getAsString(), first[1]);
                assertEquals(r.get("amount").getAsString(), first[2]);
            }
            // Only the top-up history (index 2) shows the status link; tapping it starts an intent
            // whose data is the link resource followed by the subscriber's number.
            assertEquals(i == 2, view(R.id.status_pse).getVisibility() == View.VISIBLE);
            if (i == 2) {
                view(R.id.status_pse).performClick();
                assertEquals(str(R.string.link_pse) + A, shadowOf(main).getNextStartedActivity().getDataString());
            }
            // Going back must land on the summary again before the next row can be tapped.
            main.onBackPressed();
            waitFor(() -> top() instanceof MFHistorialFragment);
        }
        // Across all five openings the admin history path was requested exactly once, so coming
        // back to the summary does not fetch it again.
        assertEquals(1, served("GET " + MFKeys.actionAdminHistory));
    }

    /** Date, number or action, amount or cost of one row, through the screen's own adapter. */
    @SuppressWarnings("unchecked")
    private static String[] row(RecyclerView list, int position) {
        // A fresh holder is created and bound outside the list's layout, so any position can be
        // read whether or not it is on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View v = holder.itemView;
        // Position 0 yields the three headings; later positions yield one record's date, party and
        // amount or cost.
        return new String[]{((TextView) v.findViewById(R.id.fecha_hora_text)).getText().toString(),
                ((TextView) v.findViewById(R.id.numero_text)).getText().toString(),
                ((TextView) v.findViewById(R.id.min_text)).getText().toString()};
    }

    // ---------------------------------------------------------------- 2. port-in

    /** Fills step 1 and waits for step 2 with its dates, states and the profile's city. */
    private void portinStep1(String number) throws Exception {
        menu(41);
        // The form is visible and the operator list has been requested before typing; settle()
        // then lets that answer arrive so the picker has entries.
        waitFor(() -> top() instanceof MFTraeNumeroFragment && view(R.id.linear_form).getVisibility() == View.VISIBLE
                && served("GET " + MFKeys.actionPortinOperators) > 0);
        settle();
        type(R.id.telefono_portar_wrapper, number);
        type(R.id.telefono_portar_2_wrapper, number);
        pick(R.id.proveedor_wrapper, 0);
        assertEquals("Claro", value(R.id.proveedor_wrapper));
        view(R.id.entrar_button).performClick();
        // Step 2 counts as ready only once its city field holds the profile's city; length > 1
        // skips the one-character "-" placeholder.
        waitFor(() -> top() instanceof MFTraeNumero2Fragment && value(R.id.ciudad_wrapper).length() > 1);
    }

    @Test
    public void portInSendsTheNipRequestThenTheProfileAndThePortIn() throws Exception {
        start();
        portinStep1(OTHER);
        AccountRoutes.PortRequest q = backend.accounts.portRequest(OTHER);
        assertEquals("NipSent", q.state);
        assertEquals("COMCEL", q.donorCode);
        assertEquals("Juan", value(R.id.nombre_wrapper));
        assertEquals("Bogota D.C.", value(R.id.estado_wrapper));

        // Picks index 1 in the date picker and in the plan-type picker; the plan choice comes back
        // below as the service type sent with the port-in.
        pick(R.id.fecha_portabilidad_wrapper, 1);
        pick(R.id.tipo_de_plan_wrapper, 1);
        pick(R.id.estado_wrapper, 0);
        // Picking a state resets the city to "-" and requests that state's cities with its id
        // appended to the path; the list must arrive before the city pick.
        waitFor(() -> served("GET " + MFKeys.actionCitiesByStates + "5") > 0 && value(R.id.ciudad_wrapper).equals("-"));
        settle();
        pick(R.id.ciudad_wrapper, 2);
        type(R.id.nip_wrapper, backend.accounts.nipFor(OTHER));
        view(R.id.entrar_button).performClick();
        waitFor(() -> top() instanceof MFTraeNumero3Fragment);

        assertEquals("PortInRequested", q.state);
        assertEquals("POSTPAID", q.serviceType);
        assertEquals("Juan Perez", q.fullName);
        assertEquals("Antioquia", backend.accounts.profile(A).state);
        assertEquals("Envigado", backend.accounts.profile(A).city);
        // The profile update must come before the port-in request in the log.
        assertTrue(backend.requests.indexOf("PUT " + MFKeys.actionPerfil) < backend.requests.indexOf("POST " + MFKeys.actionPortin));

        // With the request in progress the first screen forwards on its state: step 3, then step 2.
        menu(41);
        // The status count rises by one with each reopening (2 here, 3 below), so each forward
        // follows a fresh status answer.
        waitFor(() -> top() instanceof MFTraeNumero3Fragment && served("GET " + MFKeys.actionPortinStatus) == 2);
        assertEquals(str(R.string.portabilidad_estado) + " " + str(R.string.portin_PortInRequested), shown(R.id.portin_state));
        backend.accounts.setPortState(OTHER, "PortInAbdNipInvalid");
        menu(41);
        waitFor(() -> top() instanceof MFTraeNumero2Fragment && served("GET " + MFKeys.actionPortinStatus) == 3);
        assertEquals(str(R.string.portabilidad_estado) + " " + str(R.string.portin_PortInAbdNipInvalid), shown(R.id.portin_state));
    }

    @Test
    public void portInChecksItsFields() throws Exception {
        start();
        menu(41);
        waitFor(() -> top() instanceof MFTraeNumeroFragment && view(R.id.linear_form).getVisibility() == View.VISIBLE
                && served("GET " + MFKeys.actionPortinOperators) > 0);
        settle();
        // Step 1 checks run in a fixed order: empty number, then minimum length, then an empty
        // operator, then the two numbers must match.
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.campo_vacio), error(R.id.telefono_portar_wrapper));
        type(R.id.telefono_portar_wrapper, "310123");
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.longitud_minima), error(R.id.telefono_portar_wrapper));
        type(R.id.telefono_portar_wrapper, OTHER);
        type(R.id.telefono_portar_2_wrapper, "3101234568");
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.campo_vacio), error(R.id.proveedor_wrapper));
        pick(R.id.proveedor_wrapper, 0);
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.no_equals), error(R.id.telefono_portar_2_wrapper));
        // None of those failures reached the backend, because no NIP request was logged.
        assertEquals(0, served("POST " + MFKeys.actionPortinNIP));

        type(R.id.telefono_portar_wrapper, "3501234567");
        type(R.id.telefono_portar_2_wrapper, "3501234567");
        pick(R.id.proveedor_wrapper, 1);
        view(R.id.entrar_button).performClick();
        waitFor(() -> served("POST " + MFKeys.actionPortinNIP) == 1);
        settle();
        assertEquals("El numero 3501234567 no pertenece a Movistar", popup());

        type(R.id.telefono_portar_wrapper, OTHER);
        type(R.id.telefono_portar_2_wrapper, OTHER);
        pick(R.id.proveedor_wrapper, 0);
        view(R.id.entrar_button).performClick();
        waitFor(() -> top() instanceof MFTraeNumero2Fragment && value(R.id.ciudad_wrapper).length() > 1);
        settle();
        // With state and city already filled, step 2 still refuses to send until date, plan type
        // and NIP are all set, showing the same popup each time.
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.rellenar_todos_los_campos), popup());
        pick(R.id.fecha_portabilidad_wrapper, 0);
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.rellenar_todos_los_campos), popup());
        pick(R.id.tipo_de_plan_wrapper, 0);
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.rellenar_todos_los_campos), popup());
        // Picks whichever of two six-digit values differs from the issued NIP, so the NIP is
        // always wrong.
        type(R.id.nip_wrapper, "000000".equals(backend.accounts.nipFor(OTHER)) ? "111111" : "000000");
        view(R.id.entrar_button).performClick();
        waitFor(() -> served("POST " + MFKeys.actionPortin) == 1);
        settle();
        assertEquals(str(R.string.error_nip_not_valid), popup());
        // A wrong NIP leaves the request in the invalid-NIP state, and the profile was updated
        // exactly once before the port-in was refused.
        assertEquals("PortInAbdNipInvalid", backend.accounts.portRequest(OTHER).state);
        assertEquals(1, served("PUT " + MFKeys.actionPerfil));
    }

    // ---------------------------------------------------------------- 3. portability status

    @Test
    public void portabilityStatusShowsTheRequestOfANumber() throws Exception {
        start();
        backend.accounts.startPortin(A, OTHER, "COMCEL");
        menu(42);
        waitFor(() -> top() instanceof MFTraeNumeroStatusFragment);
        type(R.id.numero_wrapper, "310123");
        view(R.id.entrar_button).performClick();
        assertEquals(str(R.string.longitud_minima), error(R.id.numero_wrapper));

        type(R.id.numero_wrapper, "3151234567");
        view(R.id.entrar_button).performClick();
        // The lookup path carries the typed number with 57 in front; for a number with no request
        // the screen shows the generic processing error.
        waitFor(() -> served("GET " + MFKeys.actionStatusTransfer + "573151234567") == 1);
        settle();
        assertEquals(str(R.string.error_al_procesar_la_operacion), popup());

        type(R.id.numero_wrapper, OTHER);
        view(R.id.entrar_button).performClick();
        waitFor(() -> view(R.id.linear_result).getVisibility() == View.VISIBLE);
        assertEquals(OTHER, shown(R.id.num_portar_value_text));
        assertEquals(A, shown(R.id.num_flash_value_text));
        // The result fields come from the seeded request; its date must not be a zero time.
        assertFalse(shown(R.id.solicitud_value_text).contains("1970"));
        assertEquals("NipSent", shown(R.id.proceso_value_text));
        assertFalse(shown(R.id.desc_value_text).isEmpty());
    }

    // ---------------------------------------------------------------- 4. device status

    private void askStatus(String imei) {
        // Fills the IMEI and ticks the terms, both of which the search requires, then searches.
        type(R.id.imei_wrapper, imei);
        ((CompoundButton) view(R.id.radio_terminos)).setChecked(true);
        view(R.id.buscar_button).performClick();
    }

    @Test
    public void deviceStatusShowsTheStatusOfAnImei() throws Exception {
        start();
        menu(141);
        waitFor(() -> top() instanceof MFDevicesAskFragment);
        askStatus(IMEI);
        waitFor(() -> top() instanceof MFDevicesInfoFragment);
        assertEquals(str(R.string.estado_consulta, str(R.string.device_status_ACTIVE)), shown(R.id.content_text));
        // The info screen's button returns to the ask screen so another IMEI can be searched.
        view(R.id.registrar_button).performClick();
        waitFor(() -> top() instanceof MFDevicesAskFragment);

        // An empty IMEI is flagged on the field itself, while unticked terms are flagged by a
        // popup.
        type(R.id.imei_wrapper, "");
        view(R.id.buscar_button).performClick();
        assertEquals(str(R.string.rellenar_todos_los_campos), error(R.id.imei_wrapper));
        type(R.id.imei_wrapper, IMEI);
        ((CompoundButton) view(R.id.radio_terminos)).setChecked(false);
        view(R.id.buscar_button).performClick();
        assertEquals(str(R.string.accept_terms_and_conditions), popup());
        askStatus("111111111111111");
        waitFor(() -> served("GET " + MFKeys.actionDevice + "111111111111111") == 1);
        settle();
        assertEquals("El IMEI 111111111111111 no esta registrado", popup());
        assertTrue(top() instanceof MFDevicesAskFragment);
    }

    // ---------------------------------------------------------------- 5. device report and lock

    @Test
    public void deviceReportUpdatesTheProfileAndBlocksTheImei() throws Exception {
        start();
        menu(142);
        // The lock screen is ready once its city field holds the profile's city.
        waitFor(() -> top() instanceof MFDevicesLockFragment && value(R.id.ciudad_wrapper).equals("Bogota"));
        type(R.id.imei_wrapper, IMEI);
        // Required choices are checked in order, report type and then weapon, each with its own
        // popup, and no device request is sent while one is missing.
        view(R.id.aceptar_button).performClick();
        assertEquals(str(R.string.selecciona_tipo_reporte), popup());
        pick(R.id.tipo_reporte_wrapper, 1);
        view(R.id.aceptar_button).performClick();
        assertEquals(str(R.string.selecciona_tipo_arma_usada), popup());
        assertEquals(0, served("PATCH " + MFKeys.actionDevice + IMEI));

        pick(R.id.arma_usada_wrapper, 1);
        field(R.id.fecha_wrapper).getEditText().performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month index 4 shows as 5 in the field's
        // day-month-year text, with neither part zero-padded.
        date.updateDate(2024, 4, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("10-5-2024", value(R.id.fecha_wrapper));
        type(R.id.email_victima_wrapper, "victima@example.com");
        ((CompoundButton) view(R.id.habeis_si)).setChecked(true);
        // The phone typed here is saved to the profile by a PUT that must precede the device
        // PATCH, as checked below.
        type(R.id.telefono_wrapper, "3209876543");
        view(R.id.aceptar_button).performClick();
        waitFor(() -> served("PATCH " + MFKeys.actionDevice + IMEI) == 1);
        settle();
        assertEquals(str(R.string.proceso_realizado_correctamente), popup());
        // After the success popup the app returns to the balance screen.
        waitFor(() -> top() instanceof com.ellalio.flashmobilecol.views.MFSaldoFragment);

        assertEquals("BLOCKED", backend.accounts.deviceStatus(IMEI));
        assertEquals("3209876543", backend.accounts.profile(A).phone);
        assertTrue(backend.requests.indexOf("PUT " + MFKeys.actionPerfil) < backend.requests.indexOf("PATCH " + MFKeys.actionDevice + IMEI));
        menu(141);
        waitFor(() -> top() instanceof MFDevicesAskFragment);
        askStatus(IMEI);
        waitFor(() -> top() instanceof MFDevicesInfoFragment);
        assertEquals(str(R.string.estado_consulta, str(R.string.device_status_BLOCKED)), shown(R.id.content_text));
    }
}
