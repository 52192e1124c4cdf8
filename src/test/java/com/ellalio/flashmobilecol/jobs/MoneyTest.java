package com.ellalio.flashmobilecol.jobs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.components.MFAccountView;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.utils.MFUtils;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFSaldoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Balance, top-ups, plans and bundles, data switch and balance transfer, from the drawer. */
public class MoneyTest extends AppTest {

    static final String A = "3001234567", B = "3007654321";

    private MFMainActivity main;

    /** Signs in as juan, then taps the drawer entry with this menu id (a row, or a row's sub-entry). */
    private Fragment open(int id) throws Exception {
        if (main == null) main = signIn("juan", "Clave123");
        ListView drawer = main.findViewById(R.id.drawer);
        for (int p = 0; p < drawer.getAdapter().getCount(); p++) {
            MFMenu m = (MFMenu) drawer.getAdapter().getItem(p);
            if (m.getId() == id) drawer.performItemClick(null, p, p);
            for (int s = 0; m.isCanExpand() && s < m.getSubMenu().size(); s++) {
                if (m.getSubMenu().get(s).getId() != id) continue;
                drawer.performItemClick(null, p, p);
                int[] rows = {R.id.subtexto, R.id.subtexto_2, R.id.subtexto_3};
                drawer.getAdapter().getView(p, null, drawer).findViewById(rows[s]).performClick();
            }
        }
        settle();
        return top();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    /** Waits for a popup showing this text; taps its button with id button (0: leaves it open). */
    private void popup(String text, int button) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((TextView) d.findViewById(R.id.texto_popup)).getText().toString().contains(text);
        });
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
        assertEquals("$" + MFUtils.formatAmount(25000), text(R.id.cantidad_text));
        android.widget.LinearLayout accounts = view(R.id.linear_accounts);
        assertEquals(backend.money.accounts(A).size() - 1, accounts.getChildCount());
        assertTrue(accounts.getChildAt(0) instanceof MFAccountView);

        click(R.id.linear_bloquear_sim);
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
}
