package com.ellalio.flashmobilecol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.ellalio.flashmobilecol.views.MFLoginActivity;
import com.ellalio.flashmobilecol.views.MFMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        System.setProperty("mf.base.url", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets the requests in flight answer (and any they start) and the screen settle. */
    protected void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = tasksRunning() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while an MFTask is sending a request on its own thread. */
    protected static boolean tasksRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.ellalio.flashmobilecol.tasks.MFTask")) return true;
            }
        }
        return false;
    }

    /** From the launcher: types the user name and password, signs in and opens the main screen it starts. */
    protected MFMainActivity signIn(String user, String password) throws Exception {
        MFLoginActivity login = Robolectric.buildActivity(MFLoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.login_usuario_wrapper)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.login_contrasena_wrapper)).getEditText().setText(password);
        login.findViewById(R.id.entrar_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MFMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MFMainActivity.class, next).setup().get();
    }

    /** The text of a TextView on the screen, "" when it is not there. */
    protected static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
