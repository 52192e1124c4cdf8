/*
 * Sends JSON-over-HTTP requests to one configurable server and returns each result as an
 * MFConnectionResponse that holds a status code and the body text. GET, POST, PUT and DELETE use
 * HttpURLConnection with 30-second connect and read timeouts (30 * 1000 ms), a version header and
 * a language header, and they add a bearer token from the app's user when asked to. PATCH uses the
 * Apache HTTP client and always sends the token. Each call builds its URL from baseUrl() when it
 * runs, so a change to the property applies to the next request. Exceptions are caught and turned
 * into the returned code and content, and the request and response are logged.
 */
package com.ellalio.flashmobilecol.conns;

import android.content.Context;
import android.util.Log;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.utils.MFLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Has no fields, so calls are independent. They share only the system property and the user token
 * held by MiFlashApp.
 */
public class MFConnector {

	// The base URL is a setting (system property "mf.base.url"), read each time a URL is built.
	private static String baseUrl() {
		// The default applies only when the property is unset. A value that is set should end in a
		// slash, because every method appends its endpoint path directly after it.
		return System.getProperty("mf.base.url", "https://api.carrier-app.example/");
	}

	/**
	 * Appends method and params to the base URL with no separator, so params must carry its own
	 * leading '?' or '/' and already be URL-encoded. For example, "orders/" plus "?page=2" gives
	 * the base followed by "orders/?page=2".
	 */
	@SuppressWarnings("resource")
	public static MFConnectionResponse callGet(String method, String params, boolean usesBearer, Context context) {
		String ret = "";
		MFConnectionResponse response = new MFConnectionResponse();
		// -1 is the code reported when an exception stops the call before a status is read.
		int sCode = -1;
		try {
			URL url;
			url = new URL(baseUrl() + method + params);
			java.net.HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30 * 1000);
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("X-Http-App", "Android");
			connection.setRequestProperty("Accept-version", "v8");
			// The language comes from the context's string resource, so it follows whichever
			// resource variant that context resolves.
			connection.setRequestProperty("Accept-Language", context.getString(R.string.language));
			if (usesBearer) {
				// The token is read again on every call from the user held by the MiFlashApp
				// singleton. When usesBearer is false, no Authorization header is sent.
				connection.setRequestProperty("Authorization", "Bearer " + MiFlashApp.getInstance().getUser_2().getAccessToken());
			}
			connection.setDoInput(true);
			connection.connect();

			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			MFLog.e("LOG:::VALUES:" + url);
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			int responseCode = connection.getResponseCode();
			sCode = responseCode;
			response.setCode(sCode);
			// A status other than 200 is not thrown as an error. Its body is read from the error
			// stream, so the caller gets both the code and the server's error text.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = responseReader.readLine()) != null) {
					// Lines are joined with no separator, so line breaks in the body are dropped.
					// JSON still parses because they were only whitespace.
					ret += line;
				}
			} else {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
				String line;
				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}
			}
		} catch (Exception e) {
			sCode = -1;
			response.setCode(sCode);
			response.setContent(e.toString());
		}

		// Whatever was read before a failure replaces the exception text
		response.setContent(ret);
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		MFLog.e("LOG:::RESPONSE:" + response.getContent());
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		return response;
	}


    /**
     * Works in two stages: the first try sends the request and records the status, and the second
     * reads the body from the stream the first one obtained. If the first stage fails, inputStream
     * stays null, the reader in the second stage throws, the content ends up empty and the code is
     * never set. Unlike the other methods, it sends no language or X-Http-App header.
     */
    public static MFConnectionResponse callPatch(String method, JSONObject params, Context context) {

        InputStream inputStream = null;
        String result = "";
		MFConnectionResponse response = new MFConnectionResponse();
		int sCode;
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPatch httppatch = new HttpPatch(baseUrl() + method);
            // The JSON text is encoded as UTF-8. The content type set on the entity is what the
            // client sends as the request's Content-Type.
            StringEntity StrEntity = new StringEntity(params.toString(), "UTF-8");
            StrEntity.setContentType("application/json");
            httppatch.addHeader("Authorization", "Bearer " + MiFlashApp.getInstance().getUser_2().getAccessToken());
            httppatch.addHeader("Accept-Version", "v8");
            httppatch.setEntity(StrEntity);
            HttpResponse response2 = httpclient.execute(httppatch);
            HttpEntity httpEntity = response2.getEntity();
            inputStream = httpEntity.getContent();
			// The Apache client does not throw on 4xx or 5xx statuses, so those codes are recorded
			// here and their bodies are still read below.
			sCode = response2.getStatusLine().getStatusCode();
			response.setCode(sCode);

        } catch (Exception e) {
            Log.e("", "get data  slac: " + e.toString());
        }
        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

		response.setContent(result);
		Log.e("", "get data Return Data is: " + result);
		return response;
    }


	/**
	 * All headers are set before getOutputStream, because opening the output stream commits the
	 * request and later setRequestProperty calls would fail.
	 */
	@SuppressWarnings("resource")
	public static MFConnectionResponse callPost(String method, JSONObject params, boolean usesBearer, Context context) {
		String ret = "";
		MFConnectionResponse response = new MFConnectionResponse();
		int sCode = -1;
		try {
			URL url;
			url = new URL(baseUrl() + method);
			java.net.HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30 * 1000);
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("X-Http-App", "Android");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept-version", "v8");
			connection.setRequestProperty("Accept-Language", context.getString(R.string.language));
			if (usesBearer) {
				connection.setRequestProperty("Authorization", "Bearer " + MiFlashApp.getInstance().getUser_2().getAccessToken());
			}
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			MFLog.e("LOG:::VALUES:" + url + " - " + params.toString());
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// The JSON is written and the stream closed first. getResponseCode then completes the
			// exchange and blocks until the status arrives or the 30-second read timeout passes.
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.write(params.toString().getBytes());
			dos.flush();
			dos.close();
			String line;
			int responseCode = connection.getResponseCode();

			sCode = responseCode;
			response.setCode(sCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}

			} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_CREATED) {
			} else {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}
			}
			response.setContent(ret);

		} catch (Exception e) {
			// The code is -1 if the failure came before the status was read. Otherwise it is the
			// real status, for example 500 when reading its error body failed. Unlike in callPut
			// and callDelete, the content here is always empty rather than the exception text.
			response.setCode(sCode);
			response.setContent("");
		}

		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		MFLog.e("LOG:::RESPONSE:" + response.getContent());
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		return response;
	}


	/**
	 * Same flow as callPost, except that only 204 counts as a bodiless success. A 201 falls
	 * through to the error-stream branch.
	 */
	@SuppressWarnings("resource")
	public static MFConnectionResponse callPut(String method, JSONObject params, boolean usesBearer, Context context) {
		String ret = "";
		MFConnectionResponse response = new MFConnectionResponse();
		int sCode = -1;
		try {
			URL url;
			url = new URL(baseUrl() + method);
			java.net.HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30 * 1000);
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("PUT");
			connection.setRequestProperty("X-Http-App", "Android");
			connection.setRequestProperty("Accept-version", "v8");
			connection.setRequestProperty("Accept-Language", context.getString(R.string.language));
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			if (usesBearer) {
				connection.setRequestProperty("Authorization", "Bearer " + MiFlashApp.getInstance().getUser_2().getAccessToken());
			}
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			MFLog.e("LOG:::VALUES:" + params.toString());
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.write(params.toString().getBytes());
			dos.flush();
			dos.close();
			String line;
			int responseCode = connection.getResponseCode();
			sCode = responseCode;
			response.setCode(sCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}

			} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
			} else {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}
			}
			response.setContent(ret);
		} catch (Exception e) {
			// The exception text becomes the content through the setContent after the catch. On
			// success, that later call just sets the same ret again.
			sCode = -1;
			response.setCode(sCode);
			ret = e.toString();
		}
		response.setContent(ret);
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		MFLog.e("LOG:::RESPONSE:" + response.getContent());
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		return response;
	}

	/**
	 * Sends a JSON body with the DELETE and omits the X-Http-App header. The lower-case
	 * accept-version name still matches, because HTTP header names are case-insensitive.
	 */
	@SuppressWarnings("resource")
	public static MFConnectionResponse callDelete(String method, JSONObject params, boolean usesBearer, Context context) {
		String ret = "";
		MFConnectionResponse response = new MFConnectionResponse();
		int sCode = -1;
		try {
			URL url;
			url = new URL(baseUrl() + method);
			java.net.HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30 * 1000);
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("DELETE");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("accept-version", "v8");
			connection.setRequestProperty("Accept-Language", context.getString(R.string.language));
			if (usesBearer) {
				connection.setRequestProperty("Authorization", "Bearer " + MiFlashApp.getInstance().getUser_2().getAccessToken());
			}
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			MFLog.e("LOG:::VALUES:" + url + " - " + params.toString());
			MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.write(params.toString().getBytes());
			dos.flush();
			dos.close();
			String line;
			int responseCode = connection.getResponseCode();
			sCode = responseCode;
			response.setCode(sCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}

			} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
			} else {
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

				while ((line = responseReader.readLine()) != null) {
					ret += line;
				}
			}
			response.setContent(ret);
		} catch (Exception e) {
			// Unlike in callPut, the code is not reset. It keeps -1, or the status if that was
			// read before the failure, while the content becomes the exception text.
			response.setCode(sCode);
			ret = e.toString();
		}
		response.setContent(ret);
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		MFLog.e("LOG:::RESPONSE:" + response.getContent());
		MFLog.e("LOG:::------------------------------------------------------------------------------------------------------------");
		return response;
	}
}
