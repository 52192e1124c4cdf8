package com.ellalio.flashmobilecol.tasks;

import android.content.ContextWrapper;

import com.ellalio.flashmobilecol.AppTest;
import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.conns.MFRoute;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.parsers.MFUserResponse;
import com.ellalio.flashmobilecol.utils.MFKeys;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MFTask and MFConnector against the backend replacement. */
public class MFTaskTest extends AppTest {

    /** A Context that takes the answers, as MFRegistroActivity does. */
    static class Delegate extends ContextWrapper implements MFDelegate {
        final List<MFResponse> answers = new ArrayList<>();

        Delegate() {
            super(MiFlashApp.getInstance());
        }

        @Override
        public void result(MFResponse response) {
            answers.add(response);
        }
    }

    private final Delegate delegate = new Delegate();

    private MFResponse next(int count) throws Exception {
        waitFor(() -> delegate.answers.size() >= count);
        return delegate.answers.get(count - 1);
    }

    private void signIn() throws Exception {
        JSONObject login = new JSONObject();
        login.put("grant_type", "password");
        login.put("username", "juan");
        login.put("password", "Clave123");
        MFRoute.callLogin(delegate, login);
        MFUserResponse res = MFUserParser.processLogin(next(1), false, "juan", "Clave123");
        assertEquals(0, res.getError());
        MiFlashApp.getInstance().setUser(res.getUser());
    }

    @Test
    public void passwordLoginThenProfile() throws Exception {
        signIn();
        MFRoute.callPerfil(delegate, new JSONObject());
        MFResponse perfil = next(2);
        assertEquals("PERFIL", perfil.getOperation());
        assertEquals(0, perfil.getErrorCode());
        MFUser user = MFUserParser.processMe(perfil).getUser();
        assertEquals("3001234567", user.getMSISDN());
        assertEquals("Juan", user.getName());
        assertEquals("juan", user.getPortalAccount());
    }

    @Test
    public void emptyAnswerAndErrorAnswer() throws Exception {
        signIn();
        MFTask push = new MFTask(delegate, MFKeys.actionSetToken, new JSONObject().put("token", "tk-1"), "SET_TOKEN", "POST");
        push.setAuth(true);
        push.execute();
        MFResponse empty = next(2);
        assertEquals(0, empty.getErrorCode());
        assertNull(empty.getResult());
        assertEquals("tk-1", backend.accounts.profile("3001234567").pushToken);

        JSONObject wrong = new JSONObject().put("grant_type", "password").put("username", "juan").put("password", "bad");
        MFRoute.callLogin(delegate, wrong);
        MFResponse error = next(3);
        assertTrue(error.getErrorCode() != 0);
        assertEquals("invalid_credentials", error.getErrorMessage());
        assertEquals(-1, MFUserParser.processLogin(error, false, "juan", "bad").getError());
    }

    @Test
    public void expiredTokenIsRenewedOnceAndTheRequestRepeated() throws Exception {
        signIn();
        String oldToken = MiFlashApp.getInstance().getUser_2().getAccessToken();
        backend.expireAccessTokens();
        MFRoute.callPerfil(delegate, new JSONObject());
        MFResponse perfil = next(2);
        assertEquals(0, perfil.getErrorCode());
        assertTrue(!oldToken.equals(MiFlashApp.getInstance().getUser_2().getAccessToken()));
        assertEquals(2, backend.requests.stream().filter(r -> r.equals("GET user/me")).count());

        // A refresh token is good once: with it spent, the 401 is delivered.
        MiFlashApp.getInstance().getUser_2().setRefreshToken("spent");
        backend.expireAccessTokens();
        MFRoute.callPerfil(delegate, new JSONObject());
        assertEquals(401, next(3).getErrorCode());
    }
}
