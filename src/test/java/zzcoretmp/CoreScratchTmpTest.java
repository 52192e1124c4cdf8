package zzcoretmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.tasks.MFTask;
import com.ellalio.flashmobilecol.utils.MFKeys;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CoreScratchTmpTest {
    static class D extends ContextWrapper implements MFDelegate {
        MFResponse last;
        D() { super(RuntimeEnvironment.getApplication()); }
        public void result(MFResponse r) { last = r; }
    }
    MFResponse run(D d, MFTask t) throws Exception {
        d.last = null;
        t.execute();
        for (int i = 0; i < 200 && d.last == null; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertNotNull(d.last);
        return d.last;
    }
    @Test
    public void all() throws Exception {
        BackendServer b = BackendServer.start();
        System.setProperty("mf.base.url", b.baseUrl());
        D d = new D();
        JSONObject bad = new JSONObject().put("grant_type", "password").put("username", "juan").put("password", "x");
        MFResponse r = run(d, new MFTask(d, MFKeys.actionLogin, bad, "LOGIN", "POST"));
        System.out.println("BAD " + r.getCode() + " " + r.getErrorCode() + " " + r.getErrorMessage() + " " + r.getResult());
        JSONObject ok = new JSONObject().put("grant_type", "password").put("username", "juan").put("password", "Clave123");
        r = run(d, new MFTask(d, MFKeys.actionLogin, ok, "LOGIN", "POST"));
        System.out.println("OK " + r.getCode() + " " + r.getErrorCode() + " " + r.getErrorMessage() + " " + r.getResult());
        MFUserResponse ur = MFUserParser.processLogin(r, false, "juan", "Clave123");
        assertEquals(0, ur.getError());
        MiFlashApp.getInstance().setUser(ur.getUser());
        b.expireAccessTokens();
        MFTask t = new MFTask(d, MFKeys.actionPerfil, new JSONObject(), "PERFIL", "GET");
        t.setAuth(true);
        r = run(d, t);
        System.out.println("PERFIL " + r.getCode() + " " + r.getErrorCode() + " " + r.getResult());
        System.out.println("REQS " + b.requests);
        MFUserResponse me = MFUserParser.processMe(r);
        System.out.println("ME " + me.getError() + " " + (me.getUser() == null ? null : me.getUser().getName() + " " + me.getUser().getCity()));
        t = new MFTask(d, MFKeys.actionStates, new JSONObject().put("pais", "CO"), "STATES", "GET");
        r = run(d, t);
        System.out.println("STATES " + r.getCode() + " " + r.getResult());
        System.out.println("STORED " + new com.mukesh.tinydb.TinyDB(RuntimeEnvironment.getApplication()).getString("user"));
        b.stop();
    }
}
