package com.ellalio.flashmobilecol.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFAccountView;
import com.ellalio.flashmobilecol.components.MFPlanPaqueteView;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.utils.MFUtils;
import com.ellalio.flashmobilecol.utils.MFKeys;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFPlanesPaquetesFragment;
import com.ellalio.flashmobilecol.views.MFRecargaFragment;
import com.ellalio.flashmobilecol.views.MFRecargaOkFragment;
import com.ellalio.flashmobilecol.views.MFRecargaRecurrenteFragment;
import com.ellalio.flashmobilecol.views.MFSaldoFragment;
import com.ellalio.flashmobilecol.views.MFSwitchDatosFragment;
import com.ellalio.flashmobilecol.views.MFTransferirDatosFragment;
import com.ellalio.flashmobilecol.views.MFWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance, top-ups, plans and bundles, data switch and balance transfer, from the drawer. */
public class MoneyTest extends AppTest {

    /**
     * Two seeded subscribers: A signs in and pays, B receives transfers.
     */
    static final String A = "3001234567", B = "3007654321";

    /**
     * Null until the first open(); later opens reuse this activity, so all screens of one test
     * share one session.
     */
    private MFMainActivity main;

    /** Signs in as juan, then taps the drawer entry with this menu id (a row, or a row's sub-entry). */
    private Fragment open(int id) throws Exception {
        if (main == null) main = signIn("juan", "Clave123");
        ListView drawer = main.findViewById(R.id.drawer);
        for (int p = 0; p < drawer.getAdapter().getCount(); p++) {
            MFMenu m = (MFMenu) drawer.getAdapter().getItem(p);
            // The loop does not stop on a match: a row equal to the id is clicked, and a matching
            // sub-entry clicks its parent row and then the sub-entry's line; null is passed as the
            // clicked view.
            if (m.getId() == id) drawer.performItemClick(null, p, p);
            for (int s = 0; m.isCanExpand() && s < m.getSubMenu().size(); s++) {
                if (m.getSubMenu().get(s).getId() != id) continue;
                drawer.performItemClick(null, p, p);
                int[] rows = {R.id.subtexto, R.id.subtexto_2, R.id.subtexto_3};
                // Sub-entry s is on the s-th of three lines of a newly built view of the parent
                // row.
                drawer.getAdapter().getView(p, null, drawer).findViewById(rows[s]).performClick();
            }
        }
        // Settling lets the screen's first requests answer, so the returned fragment already holds
        // its data.
        settle();
        return top();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong T fails only where the result is used.
        return (T) top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Every tap is followed by settle(), so the answers to requests it starts are applied
        // before the next step.
        view(id).performClick();
        settle();
    }

    /** Waits for a popup showing this text; taps its button with id button (0: leaves it open). */
    private void popup(String text, int button) throws Exception {
        // Matches by containment, so the text may be part of a longer message; waitFor fails the
        // test after 15 seconds without such a dialog.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((TextView) d.findViewById(R.id.texto_popup)).getText().toString().contains(text);
        });
        // Button 0 leaves the popup open, so the caller can inspect it or press a button itself.
        if (button != 0) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            settle();
        }
    }

    private String s(int id, Object... args) {
        return main.getString(id, args);
    }

    private void until(Callable<Boolean> c) throws Exception {
        waitFor(c);
    }

    // ---- 1. balance ----

    @Test
    public void balanceShowsTheSubscriptionLocksTheSimAndCancelsThePlan() throws Exception {
        assertTrue(open(1) instanceof MFSaldoFragment);
        until(() -> text(R.id.cantidad_text).startsWith("$"));
        assertTrue(text(R.id.name_text).contains("Juan"));
        assertEquals(A, text(R.id.numero_text));
        assertTrue(text(R.id.plan_activo_text).contains("Plan Basico"));
        assertTrue(text(R.id.vigencia_text).length() > 0);
        // The seeded balance of 25000 is compared through the app's own formatter, so the grouping
        // and decimal style need not be hard-coded.
        assertEquals("$" + MFUtils.formatAmount(25000), text(R.id.cantidad_text));
        android.widget.LinearLayout accounts = view(R.id.linear_accounts);
        assertEquals(backend.money.accounts(A).size() - 1, accounts.getChildCount());
        assertTrue(accounts.getChildAt(0) instanceof MFAccountView);

        click(R.id.linear_bloquear_sim);
        // The question is answered through its cancelar_button; the outcome popup then needs both
        // a text and a visible image before its accept button is pressed.
        popup(s(R.string.bloquear_sim_ask), R.id.cancelar_button);
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texto_popup)).getText().length() > 0
                && ShadowDialog.getLatestDialog().findViewById(R.id.imagen_popup).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_button).performClick();
        assertEquals(s(R.string.sim_bloqueada), text(R.id.bloquear_sim_text));
        assertEquals("BLOCKED", backend.money.subscriptionState(A));
        open(1);
        until(() -> text(R.id.bloquear_sim_text).equals(s(R.string.sim_bloqueada)));

        click(R.id.cancelar_plan_button);
        popup(s(R.string.cancelar_plan_ask), R.id.cancelar_button);
        popup(s(R.string.plan_cancelado), R.id.aceptar_button);
        until(() -> text(R.id.plan_activo_text).equals(s(R.string.no_plan_activo)));
        assertEquals(1, backend.money.tariffId(A));
    }

    private void type(int id, String value) {
        // Accepts either a TextInputLayout wrapper or a bare EditText under the same id.
        View v = view(id);
        (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v).setText(value);
    }

    /** Taps the radio of the payment method row at index in container. */
    private static void choose(LinearLayout container, int index) {
        // Each payment-method row carries its own radio; tapping it selects that method.
        container.getChildAt(index).findViewById(R.id.radio_item).performClick();
    }

    /**
     * The payment page the screen opened: the portal stand-in answers (paid only when told), the
     * answer reaches the WebView's client as the page's redirect, and the page's result goes back.
     */
    private String portal(boolean pay) throws Exception {
        // The app starts the payment screen for a result, and the intent's url extra is the page
        // address sent to the portal.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MFWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        MFWebViewActivity web = Robolectric.buildActivity(MFWebViewActivity.class, started.intent).setup().get();
        WebView page = web.findViewById(R.id.webview);
        String url = started.intent.getStringExtra("url");
        // payNext marks only the following answer as paid; without it the answer reports no
        // payment.
        if (pay) backend.money.portal().payNext();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, backend.money.portal().answer(url));
        assertTrue(web.isFinishing());
        // The web screen's result code and intent are delivered back to the main activity by hand
        // as the result of the original request.
        shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        settle();
        return url;
    }

    // ---- 2. one-time top-up ----

    @Test
    public void topUpPaysThroughThePortalAndShowsTheReceipt() throws Exception {
        assertTrue(open(21) instanceof MFRecargaFragment);
        LinearLayout methods = view(R.id.layout_method_payments);
        // Three stored methods are expected, and the first is a card whose label ends in 1111.
        until(() -> methods.getChildCount() == 3);
        assertTrue(((TextView) methods.getChildAt(0).findViewById(R.id.text_name)).getText().toString().endsWith("1111"));
        type(R.id.cantidad_text, "5000");
        choose(methods, 0);
        click(R.id.entrar_button);
        String url = portal(true);
        assertTrue(backend.requests.contains("GET " + MFKeys.actionValidateMSISDN + "57" + A));
        // The portal URL carries the TOPUP action and the oppId of the chosen stored method.
        assertTrue(url.contains("action=TOPUP") && url.contains("&oppId=opp-0001"));
        assertTrue(top() instanceof MFRecargaOkFragment);
        String tx = text(R.id.transaccion_text);
        assertTrue(tx.startsWith("TX") && text(R.id.fecha_text).length() > 0);
        assertEquals(A, text(R.id.numero_flash_text));
        assertEquals(s(R.string.cargo_total, "5000"), text(R.id.cargo_total_text));
        // 5000 topped up on 25000 gives 30000; the third argument is the delta for the double
        // comparison.
        assertEquals(30000, backend.money.balance(A), 0);
        assertEquals("TOPUP", backend.money.history(A, MFKeys.actionTopupHistory).get(0).getAsJsonObject().get("action").getAsString());

        click(R.id.compartir_button);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text combines the amount, the number and the transaction id shown on the
        // receipt.
        assertEquals(s(R.string.share_transaction, "5000", A, tx), share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.entrar_button);
        assertTrue(top() instanceof MFSaldoFragment);
        until(() -> text(R.id.cantidad_text).equals("$" + MFUtils.formatAmount(30000)));

        // The balance screen's own button opens the top-up too; this time the portal is not paid.
        click(R.id.recarga_button);
        // A fresh container is fetched because the earlier one belonged to the previous top-up
        // screen.
        LinearLayout again = view(R.id.layout_method_payments);
        until(() -> again.getChildCount() == 3);
        type(R.id.cantidad_text, "4000");
        choose(again, 2);
        click(R.id.entrar_button);
        // Row 2 sends a provider parameter in the URL; unpaid, it ends in the failure popup and
        // the balance stays at 30000.
        assertTrue(portal(false).contains("&provider=PSE"));
        popup(s(R.string.pago_failed_recarga), R.id.aceptar_button);
        assertEquals(30000, backend.money.balance(A), 0);
    }

    @Test
    public void topUpChecksTheFormAndShowsACardSavedOnThePortal() throws Exception {
        open(21);
        LinearLayout methods = view(R.id.layout_method_payments);
        until(() -> methods.getChildCount() == 3);
        // Form checks run in order: empty amount, amount below the minimum (2999 fails, 3000
        // passes), then no payment method chosen.
        click(R.id.entrar_button);
        popup(s(R.string.campo_vacio), R.id.aceptar_button);
        type(R.id.cantidad_text, "2999");
        click(R.id.entrar_button);
        popup(s(R.string.introduce_cantidad_validad_recarga), R.id.aceptar_button);
        type(R.id.cantidad_text, "3000");
        click(R.id.entrar_button);
        popup(s(R.string.selecciona_forma_pago), R.id.aceptar_button);

        click(R.id.linear_add_card);
        assertTrue(portal(true).contains("action=SAVE"));
        until(() -> methods.getChildCount() == 4);
        assertEquals(2, backend.money.cards(A).size());
    }

    // ---- 3. recurring top-up ----

    @Test
    public void recurringTopUpShowsSchedulesCancelsAndManagesCards() throws Exception {
        assertTrue(open(22) instanceof MFRecargaRecurrenteFragment);
        // Loading a stored schedule shows a note that must be closed before the form can be used.
        popupMessage();
        ListView cards = view(R.id.radioGroup);
        assertEquals(1, cards.getAdapter().getCount());
        assertTrue(((android.widget.RadioButton) cards.getAdapter().getView(0, null, cards).findViewById(R.id.radioButton)).isChecked());
        assertTrue(((SwitchCompat) view(R.id.recarga_programada_switch)).isChecked());
        assertEquals("20000", text(R.id.amount_recarga_recurrente));
        // The stored day comes back as entry 14 of the day display array.
        assertEquals(main.getResources().getStringArray(R.array.dias_array_to_show)[14], text(R.id.dia_text));

        click(R.id.linear_intervalos);
        // Interval item 1 is stored as INTERVALDAYS with interval 15, as the schedule check below
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(main.getResources().getStringArray(R.array.intervalos_array_to_show)[1], text(R.id.intervalo_text));
        type(R.id.amount_recarga_recurrente, "30000");
        ((android.widget.RadioButton) view(R.id.radio_terminos)).setChecked(true);
        click(R.id.confirmar_button);
        popup(s(R.string.recarga_programada_activada), R.id.aceptar_button);
        JsonObject sc = backend.money.schedule(A);
        assertEquals("INTERVALDAYS", sc.get("frequency").getAsString());
        assertEquals(15, sc.get("interval").getAsInt());
        assertEquals(30000, sc.get("amount").getAsInt());

        // Reopening reloads the stored schedule, so interval and amount come back as saved.
        open(22);
        popupMessage();
        assertEquals(main.getResources().getStringArray(R.array.intervalos_array_to_show)[1], text(R.id.intervalo_text));
        assertEquals("30000", text(R.id.amount_recarga_recurrente));
        ListView reloaded = view(R.id.radioGroup);
        ((SwitchCompat) view(R.id.recarga_programada_switch)).setChecked(false);
        ((android.widget.RadioButton) view(R.id.radio_terminos)).setChecked(true);
        click(R.id.confirmar_button);
        popup(s(R.string.recarga_programada_desactivada), R.id.aceptar_button);
        assertNull(backend.money.schedule(A));

        click(R.id.linear_add_card);
        assertTrue(portal(true).contains("action=SAVE"));
        // The list fetched after reopening is updated in place, first when a card is added and
        // then when one is removed.
        until(() -> reloaded.getAdapter().getCount() == 2);
        reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.eliminar_image).performClick();
        until(() -> reloaded.getAdapter().getCount() == 1);
        assertEquals(1, backend.money.cards(A).size());
        assertFalse(backend.money.cards(A).toString().contains("opp-0001"));
    }

    @Test
    public void recurringTopUpChecksPeriodAmountAndTerms() throws Exception {
        open(22);
        popupMessage();
        ((SwitchCompat) view(R.id.recarga_programada_switch)).setChecked(false);
        ((android.widget.RadioButton) view(R.id.radio_terminos)).setChecked(true);
        // Switching the schedule off first gives a state with no schedule, so each check that
        // follows starts from none.
        click(R.id.confirmar_button);
        popup(s(R.string.recarga_programada_desactivada), R.id.aceptar_button);

        open(22);
        ((SwitchCompat) view(R.id.recarga_programada_switch)).setChecked(true);
        // Checks run in order: period, amount, minimum amount, card and then terms; the schedule
        // stays null until all of them pass.
        click(R.id.confirmar_button);
        popup(s(R.string.selecciona_periodo_recarga), R.id.aceptar_button);
        click(R.id.linear_dias);
        // Day item 4 is stored as dayOfMonth 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        click(R.id.confirmar_button);
        popup(s(R.string.inserta_cantidad), R.id.aceptar_button);
        type(R.id.amount_recarga_recurrente, "2999");
        click(R.id.confirmar_button);
        popup(s(R.string.introduce_cantidad_validad_recarga), R.id.aceptar_button);
        type(R.id.amount_recarga_recurrente, "10000");
        ListView cards = view(R.id.radioGroup);
        cards.performItemClick(null, 0, 0);
        click(R.id.confirmar_button);
        popup(s(R.string.accept_terms_and_conditions), R.id.aceptar_button);
        assertNull(backend.money.schedule(A));
        ((android.widget.RadioButton) view(R.id.radio_terminos)).setChecked(true);
        click(R.id.confirmar_button);
        popup(s(R.string.recarga_programada_activada), R.id.aceptar_button);
        assertEquals(5, backend.money.schedule(A).get("dayOfMonth").getAsInt());
    }

    /** The full-screen note shown when a stored schedule is loaded. */
    private void popupMessage() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    // ---- 4. plans and bundles ----

    /** Taps a plan or bundle card, picks payment method row index in the dialog and accepts. */
    private void buy(LinearLayout cardsOf, int reference, int method) throws Exception {
        // Clicks each card with this reference; the payment dialog that click opens is then the
        // latest dialog.
        for (int i = 0; i < cardsOf.getChildCount(); i++)
            if (((MFPlanPaqueteView) cardsOf.getChildAt(i)).getReference() == reference) cardsOf.getChildAt(i).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // In these tests method row 0 pays from the balance, while rows 2 and 3 go through the
        // portal.
        choose((LinearLayout) d.findViewById(R.id.layout_cards), method);
        d.findViewById(R.id.aceptar_button).performClick();
        settle();
    }

    @Test
    public void plansAndBundlesAreBoughtWithBalanceOrThroughThePortal() throws Exception {
        assertTrue(open(3) instanceof MFPlanesPaquetesFragment);
        LinearLayout plans = view(R.id.linear_planes_content), bundles = view(R.id.linear_paquetes_content);
        until(() -> plans.getChildCount() == 3 && bundles.getChildCount() == 3);
        // The second wait makes sure the lists are still the ones already counted and the screen
        // is still on top before cards are read.
        until(() -> ((LinearLayout) view(R.id.linear_planes_content)) == plans && top() instanceof MFPlanesPaquetesFragment);
        // The subscriber's current plan is the first card and is marked active.
        assertTrue(((MFPlanPaqueteView) plans.getChildAt(0)).isActive());
        assertFalse(((MFPlanPaqueteView) plans.getChildAt(1)).isActive());
        int accounts = backend.money.accounts(A).size();

        buy(bundles, 201, 0);
        until(() -> top() instanceof MFSaldoFragment);
        // Bundle 201 paid from the balance costs 8000: 25000 - 8000 = 17000, and it adds one
        // account.
        assertEquals(25000 - 8000, backend.money.balance(A), 0);
        assertEquals(accounts + 1, backend.money.accounts(A).size());
        until(() -> text(R.id.cantidad_text).equals("$" + MFUtils.formatAmount(17000)));

        open(3);
        LinearLayout plans2 = view(R.id.linear_planes_content);
        until(() -> plans2.getChildCount() == 3);
        settle();
        buy(plans2, 3, 0);
        // Plan 3 paid from the balance fails for lack of funds, and the tariff stays at 2;
        // accepting the popup leads to the top-up screen.
        popup(s(R.string.error_InsufficientFunds), 0);
        assertEquals(2, backend.money.tariffId(A));
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_button).performClick();
        settle();
        assertTrue(top() instanceof MFRecargaFragment);

        open(3);
        LinearLayout plans3 = view(R.id.linear_planes_content);
        until(() -> plans3.getChildCount() == 3);
        settle();
        buy(plans3, 3, 3);
        String url = portal(true);
        assertTrue(url.contains("action=TARIFF") && url.contains("productId=3") && url.contains("oppId=opp-0001"));
        // Through the portal the same plan is bought without touching the balance, which stays at
        // 17000.
        assertEquals(3, backend.money.tariffId(A));
        assertEquals(17000, backend.money.balance(A), 0);

        open(3);
        LinearLayout bundles4 = view(R.id.linear_paquetes_content);
        // After the plan change two bundles are offered instead of three.
        until(() -> bundles4.getChildCount() == 2);
        settle();
        buy(bundles4, 302, 2);
        assertTrue(portal(false).contains("action=BUNDLE"));
        assertEquals(accounts + 1 - 3 + 4, backend.money.accounts(A).size());
    }

    // ---- 5. data switch ----

    @Test
    public void dataSwitchStoresTheConfirmedMode() throws Exception {
        assertTrue(open(5) instanceof MFSwitchDatosFragment);
        SwitchCompat balance = view(R.id.op1_switch), mb = view(R.id.op2_switch), social = view(R.id.op3_switch);
        // The balance mode starts checked and the other two unchecked.
        until(balance::isChecked);
        assertFalse(mb.isChecked() || social.isChecked());

        mb.performClick();
        popup(s(R.string.switch_ask_2), R.id.aceptar_button);
        until(mb::isChecked);
        assertFalse(balance.isChecked());
        assertEquals("MB", backend.money.dataSwitch(A));

        social.performClick();
        popup(s(R.string.switch_ask_3), R.id.cancelar_button);
        assertTrue(mb.isChecked() && !social.isChecked());
        assertEquals("MB", backend.money.dataSwitch(A));
    }

    // ---- 6. balance transfer ----

    private void transfer(String number, String again, String amount) throws Exception {
        type(R.id.numero_wrapper, number);
        type(R.id.confirma_numero_wrapper, again);
        type(R.id.cantidad_text, amount);
        click(R.id.entrar_button);
    }

    @Test
    public void transferMovesBalanceToAnotherSubscriber() throws Exception {
        assertTrue(open(7) instanceof MFTransferirDatosFragment);
        // The limit label contains "Max" once the transfer limits have loaded.
        until(() -> text(R.id.limite_text).contains("Max"));
        transfer(B, B, "5000");
        popup(s(R.string.se_ha_transferido), R.id.aceptar_button);
        // After a successful transfer both number fields are cleared.
        assertEquals("", ((TextInputLayout) view(R.id.numero_wrapper)).getEditText().getText().toString());
        assertEquals("", ((TextInputLayout) view(R.id.confirma_numero_wrapper)).getEditText().getText().toString());
        assertEquals(20000, backend.money.balance(A), 0);
        // 5000 moves from A (25000 to 20000) to B (8000 to 13000).
        assertEquals(13000, backend.money.balance(B), 0);
    }

    @Test
    public void transferRefusesUnequalNumbersBadAmountsUnknownNumbersAndMissingBalance() throws Exception {
        open(7);
        until(() -> text(R.id.limite_text).contains("Max"));
        transfer(B, "3007654322", "5000");
        // Mismatched numbers are flagged on the first number field, not on the confirmation field.
        assertEquals(s(R.string.no_equals), String.valueOf(((TextInputLayout) view(R.id.numero_wrapper)).getError()));
        transfer(B, B, "999");
        popup(s(R.string.introduce_cantidad_valida), R.id.aceptar_button);
        transfer("3011112222", "3011112222", "5000");
        popup(s(R.string.error_msisdn_not_found), R.id.aceptar_button);
        transfer(B, B, "30000");
        popup(s(R.string.error_InsufficientFunds), R.id.aceptar_button);
        assertEquals(25000, backend.money.balance(A), 0);
        assertEquals(8000, backend.money.balance(B), 0);
    }
}
