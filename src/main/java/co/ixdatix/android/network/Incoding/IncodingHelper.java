/*
 * Sends each request to the server's Dispatcher endpoint and keeps the session cookie across
 * calls. Execute builds the URL, attaches the stored cookie and, for authorized calls, the stoken,
 * reads the body whatever the status, and saves any new cookies. getQuery makes the URL-encoded
 * text used both as query string and as form body. Verify and errorState turn a failed answer or a
 * local exception into JsonModelStateData arrays for the listeners.
 */
package co.ixdatix.android.network.Incoding;

import android.content.Context;
import android.util.Base64;

import co.ixdatix.android.R;
import co.ixdatix.android.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncodingHelper {

    public static String url(Context context) {
        return context.getString(R.string.server_url) + "Dispatcher/";
    }

    // "Push" posts the parameters as a form, "Query" sends them in the query string; returns the body
    public static String Execute(Context context, boolean authorized, String strategy, HashMap<String, Object> params) throws IOException {
        Preferences preferences = Preferences.getInstance(context);
        // Any strategy other than "Push" (compared case-insensitively) goes out with
        // HttpURLConnection's default GET and carries its parameters in the URL.
        boolean push = strategy.equalsIgnoreCase("Push");
        String query = getQuery(params);

        // For "Query" the URL is server_url + "Dispatcher/Query?" + the encoded parameters; for
        // "Push" it ends at "Dispatcher/Push".
        HttpURLConnection connection = (HttpURLConnection) new URL(url(context) + strategy + (push ? "" : "?" + query)).openConnection();
        try {
            // The session cookie goes with every call, as a browser's would; authorized calls also carry the stoken
            if (preferences.getCookies().length() > 0)
                connection.setRequestProperty("Cookie", preferences.getCookies());
            if (authorized && preferences.getStoken().length() > 0)
                connection.setRequestProperty("stoken", preferences.getStoken());
            if (push) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }

            // Codes of 400 and up are read from the error stream so the server's JSON error body
            // still reaches Verify; that stream can be null, hence the check.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                in.close();
            }

            // Keep the session cookie the server sets, and the stored cookies it does not set again
            String cookies = "";
            // Header index 0 is the status line with a null key; the loop runs until no fields are
            // left and keeps only the name=value part of each Set-Cookie, so "sid=1; Path=/" gives
            // "sid=1".
            for (int i = 0; connection.getHeaderField(i) != null; i++) {
                if ("Set-Cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i)))
                    cookies += (cookies.length() > 0 ? "; " : "") + connection.getHeaderField(i).split(";")[0];
            }
            if (cookies.length() > 0) {
                // Stored "a=1; b=2" with new "a=3" becomes "a=3; b=2": a= is already in the new
                // set and b= is not, so only b is appended.
                for (String stored : preferences.getCookies().split("; "))
                    if (stored.contains("=") && !("; " + cookies).contains("; " + stored.substring(0, stored.indexOf('=') + 1)))
                        cookies += "; " + stored;
                preferences.setCookies(cookies);
            }

            return body.toString("UTF-8");
        } finally {
            // closes the streams left open by a failed write or read
            connection.disconnect();
        }
    }

    /**
     * Null values are dropped; byte arrays become NO_WRAP Base64 and other values use
     * String.valueOf. Keys and values are URL-encoded, so "[0].Body" becomes "%5B0%5D.Body" and a
     * space becomes "+". The order follows HashMap iteration.
     */
    public static String getQuery(HashMap<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;
            Object value = entry.getValue();
            String text = value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : String.valueOf(value);
            if (result.length() > 0)
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(text, "UTF-8"));
        }
        return result.toString();
    }

    // What a listener's Error gets when a call failed (e.g. no connection) or its answer could not be read
    public static JsonModelStateData[] errorState(Exception e) {
        // A single entry holding the exception's message, which may be null; its other fields keep
        // their defaults.
        JsonModelStateData[] state = { new JsonModelStateData() };
        state[0].errorMessage = e.getMessage();
        return state;
    }

    public static void Verify(JSONObject response) throws ModelStateException {
        if (response.optBoolean("success"))
            return;

        JSONArray data = response.optJSONArray("data");
        // When data is not an array, its text becomes the one error message, and optString gives
        // "" if it is missing.
        if (data == null) {
            JsonModelStateData error = new JsonModelStateData();
            error.errorMessage = response.optString("data");
            throw new ModelStateException(new JsonModelStateData[] { error });
        }

        JsonModelStateData[] state = new JsonModelStateData[data.length()];
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            state[i] = new JsonModelStateData();
            // Items that are not JSON objects still get an empty entry, so the state array stays
            // the same length as data.
            if (item != null) {
                state[i].name = item.optString("name");
                state[i].isValid = item.optBoolean("isValid");
                state[i].errorMessage = item.optString("errorMessage");
            }
        }
        throw new ModelStateException(state);
    }
}
