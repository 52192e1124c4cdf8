package com.ellalio.flashmobilecol.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.conns.MFConnectionResponse;
import com.ellalio.flashmobilecol.conns.MFConnector;
import com.ellalio.flashmobilecol.delegates.MFDelegate;
import com.ellalio.flashmobilecol.models.MFResponse;
import com.ellalio.flashmobilecol.models.MFUser;
import com.ellalio.flashmobilecol.parsers.MFUserParser;
import com.ellalio.flashmobilecol.utils.MFKeys;
import com.ellalio.flashmobilecol.utils.MFLog;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One server call. execute() sends it off the main thread through MFConnector and hands the
 * MFResponse, on the main thread, to the Fragment when one was given and is still added, or, when
 * none was given, to the Context when it is an MFDelegate. With auth on, a 401 renews the session once with the
 * stored refresh token (one renewal at a time) and repeats the request.
 */
public class MFTask {

    private Fragment fragment;
    private Context context;
    private String action;
    private JSONObject body;
    private String value;
    private String operation;
    private String method;
    private boolean auth = false;

    public MFTask(Context context, String action, JSONObject body, String operation, String method) {
        this(null, context, action, body, operation, method);
    }

    public MFTask(Context context, String action, String value, String operation, String method) {
        this(null, context, action, value, operation, method);
    }

    public MFTask(Fragment fragment, Context context, String action, JSONObject body, String operation, String method) {
        this.fragment = fragment;
        this.context = context;
        this.action = action;
        this.body = body;
        this.operation = operation;
        this.method = method;
    }

    public MFTask(Fragment fragment, Context context, String action, String value, String operation, String method) {
        this.fragment = fragment;
        this.context = context;
        this.action = action;
        this.value = value;
        this.operation = operation;
        this.method = method;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MFConnectionResponse connection;
                try {
                    String sentWith = auth ? accessToken() : null;
                    connection = send();
                    if (auth && connection.getCode() == 401 && renew(sentWith)) {
                        connection = send();
                    }
                } catch (Exception e) {
                    MFLog.e("Error - MFTask " + operation + ": " + e.toString());
                    connection = new MFConnectionResponse();
                    connection.setContent(e.toString());
                }
                final MFResponse response = toResponse(connection);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        }).start();
    }

    private MFConnectionResponse send() throws Exception {
        if (method.equals("GET")) {
            return MFConnector.callGet(action, suffix(), auth, context);
        } else if (method.equals("POST")) {
            return MFConnector.callPost(action, body, auth, context);
        } else if (method.equals("PUT")) {
            return MFConnector.callPut(action, body, auth, context);
        } else if (method.equals("DELETE")) {
            return MFConnector.callDelete(action, body, auth, context);
        }
        // PATCH always sends the bearer.
        return MFConnector.callPatch(action, body, context);
    }

    /**
     * A String value is appended as is; a JSON object becomes "?k=v&..." and an empty one adds
     * nothing.
     */
    private String suffix() throws Exception {
        if (value != null) {
            return value;
        }
        String query = "";
        if (body != null) {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                query += (query.isEmpty() ? "?" : "&") + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(body.optString(key), "UTF-8");
            }
        }
        return query;
    }

    private static String accessToken() {
        MFUser user = MiFlashApp.getInstance().getUser_2();
        return user == null ? null : user.getAccessToken();
    }

    /**
     * One renewal at a time: a request sent before another one renewed the token retries with the
     * new token instead of spending the refresh token again.
     */
    private boolean renew(String sentWith) {
        synchronized (MFTask.class) {
            return !TextUtils.equals(sentWith, accessToken()) || refresh();
        }
    }

    /**
     * POSTs the stored refresh token to the login action; MFUserParser.processRefreshToken stores
     * the new tokens. True only when a new access token came back.
     */
    private boolean refresh() {
        try {
            MFUser user = MiFlashApp.getInstance().getUser_2();
            String before = user.getAccessToken();
            JSONObject params = new JSONObject();
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", user.getRefreshToken());
            MFConnectionResponse renewed = MFConnector.callPost(MFKeys.actionLogin, params, false, context);
            if (renewed.getCode() != 200) {
                return false;
            }
            MFUserParser.processRefreshToken(renewed);
            return !TextUtils.equals(before, MiFlashApp.getInstance().getUser_2().getAccessToken());
        } catch (Exception e) {
            MFLog.e("Error - MFTask refresh: " + e.toString());
            return false;
        }
    }

    private MFResponse toResponse(MFConnectionResponse connection) {
        int code = connection.getCode();
        String content = connection.getContent() == null ? "" : connection.getContent();
        boolean ok = code == 200 || code == 201 || code == 202 || code == 204;

        MFResponse response = new MFResponse();
        response.setOperation(operation);
        response.setCode(code);
        response.setErrorCode(ok ? 0 : code);
        if (!ok || !content.isEmpty()) {
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            result.addProperty("result", content);
            response.setResult(result);
        }
        if (!ok) {
            // The server's short error key when the body is JSON, else the body text.
            String message = content;
            try {
                JSONObject error = new JSONObject(content);
                if (error.has("message")) {
                    message = error.optString("message");
                } else if (error.has("error")) {
                    message = error.optString("error");
                }
            } catch (Exception e) {
            }
            response.setErrorMessage(message);
        }
        return response;
    }

    private void deliver(MFResponse response) {
        if (fragment != null) {
            // A fragment that is no longer shown gets nothing: its views are gone.
            if (fragment.isAdded()) {
                ((MFDelegate) fragment).result(response);
            }
        } else if (context instanceof MFDelegate) {
            ((MFDelegate) context).result(response);
        }
    }
}
