package com.ellalio.flashmobilecol;

import com.ellalio.flashmobilecol.utils.MFUtils;
import com.ellalio.flashmobilecol.views.MFMainActivity;
import com.ellalio.flashmobilecol.views.MFSaldoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: sign-in as the seeded subscriber, then the balance screen. Prints what shows. */
public class AppStartTest extends AppTest {

    @Test
    public void signInOpensTheBalanceOfTheSeededSubscriber() throws Exception {
        MFMainActivity main = signIn("juan", "Clave123");
        // The balance comes from a request answered on another thread, so the label starts with
        // "$" only once that answer has been applied on the main looper.
        waitFor(() -> text(main, R.id.cantidad_text).startsWith("$"));
        String name = text(main, R.id.name_text), number = text(main, R.id.numero_text),
                plan = text(main, R.id.plan_activo_text), balance = text(main, R.id.cantidad_text);
        System.out.println("First screen: " + text(main, R.id.title_section) + " | " + name + " | " + number
                + " | " + plan + " | " + text(main, R.id.vigencia_text) + " | " + balance);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MFSaldoFragment);
        assertTrue(name.contains("Juan"));
        assertEquals("3001234567", number);
        assertTrue(plan.contains("Plan Basico"));
        assertEquals("$" + MFUtils.formatAmount(backend.money.balance("3001234567")), balance);
    }
}
