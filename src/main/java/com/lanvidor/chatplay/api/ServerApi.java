/*
 * Base class for server endpoints: it builds the common request parameters, sends a JSON request
 * through the app's Volley queue and interprets the shared fields of a reply. A subclass passes
 * its endpoint name to the constructor, calls getParams, adds its own fields and calls startPost
 * or startGet. In its response handler it calls processResponse, which throws on an error reply
 * and otherwise updates app-wide state before the subclass reads its own fields. Network failures
 * go to ServerApiListener.onError instead.
 */
package com.lanvidor.chatplay.api;

import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanvidor.chatplay.MyApp;
import com.lanvidor.chatplay.data.AppAction;
import com.lanvidor.chatplay.data.AppSettings;

import org.json.JSONObject;

public class ServerApi {

    public interface ServerApiListener {
        void onResponse(JSONObject response);
        void onError(String ecode, String message);
    }

    /**
     * Carries a server error id as ecode; a null id becomes E_UNKNOWN, while an empty id is kept
     * as an empty string.
     */
    public class ServerApiException extends Exception {
        public static final String E_TIMEOUT = "E_TIMEOUT";
        public static final String E_UNKNOWN = "E_UNKNOWN";
        public static final String E_INCORRECT_PASSWORD = "E_INCORRECT_PASSWORD";
        public static final String E_USER_TOKEN_EXPIRED = "E_USER_TOKEN_EXPIRED";

        private String _ecode = E_UNKNOWN;

        public ServerApiException(String ecode, String message) {
            super(message);
            _ecode = ecode != null ? ecode : E_UNKNOWN;
        }

        public String getEcode() {
            return _ecode;
        }
    }

    /**
     * Sent as the "api" query value; the no-argument constructor leaves it as "unknown".
     */
    protected String _apiName = "unknown";

    public static final String LOG_TAG = ServerApi.class.getSimpleName();

    public ServerApi() {
    }

    public ServerApi(String apiName) {
        _apiName = apiName;
    }

    /**
     * Any exception while collecting app info is rethrown wrapped in a plain Exception, which
     * callers report as invalid parameters.
     */
    protected JSONObject getParams() throws Exception {
        JSONObject res = new JSONObject();

        try {
            MyApp myApp = MyApp.getInstance();

            JSONObject appInfo = new JSONObject();
            appInfo.put("app", myApp.getPackageName());
            appInfo.put("os", "android");
            appInfo.put("installId", myApp.getInstallId());
            appInfo.put("version", myApp.getVersionCode());
            appInfo.put("api", Build.VERSION.SDK_INT);
            appInfo.put("countryCode", myApp.getDeviceCountryCode());
            appInfo.put("settings", AppSettings.getInstance().getVersion());

            res.put("app", appInfo);

            MyApp.Network network = myApp.getNetwork();

            // Network info is included only while it is flagged as needing an update;
            // processResponse clears that flag through setUpdated after an "OK" reply.
            if (network.needUpdate()) {
                res.put("network", network.toJSONObject());
            }

            return res;
        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }

    protected void startGet(final JSONObject query, final ServerApiListener listener) {
        start(query, null, listener);
    }

    protected void startPost(final JSONObject body, final ServerApiListener listener) {
        start(null, body, listener);
    }

    /**
     * Volley's JsonObjectRequest uses GET when the body is null and POST otherwise, so startGet
     * sends its query in the URL and startPost sends its body as JSON.
     */
    protected void start(final JSONObject get, final JSONObject post, final ServerApiListener listener) {
        String url = AppSettings.getInstance().getApiUrl() + "?api=" + _apiName;
        // The query's JSON text becomes the params value, giving a URL such as
        // base?api=ping&params={...}.
        if (get != null)
            url += "&params=" + get.toString();
        Log.d(LOG_TAG, "Request: " + url);

        JsonObjectRequest request = new JsonObjectRequest(url, post, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOG_TAG, "onResponse: " + response.toString());
                if (listener != null)
                    listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "onErrorResponse: " + error.toString());

                String ecode = ServerApiException.E_UNKNOWN;

                // Only timeouts get their own code; every other Volley failure, including HTTP
                // error statuses, maps to E_UNKNOWN with the error's text as the message.
                if (error instanceof TimeoutError) {
                    ecode = ServerApiException.E_TIMEOUT;
                }
                if (listener != null)
                    listener.onError(ecode, error.toString());
            }
        });
        // Allows 10000 ms for the single attempt, with zero retries, so a failure is reported
        // after one try.
        int timeout = 10000;
        // No retries
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApp.getInstance().addToApiRequestQueue(request);
    }

    protected void processResponse(JSONObject response) throws Exception {
        // Order matters: a server action is queued before the result is checked, so it is
        // delivered even with an "ERROR" reply, and an action that fails AppAction validation
        // throws here and turns the whole reply into an error.
        if (response.has("action")) {
            JSONObject appActionJson = response.getJSONObject("action");
            AppAction action = new AppAction(appActionJson);
            MyApp.getInstance().appActionQueuePush(action);
        }

        // A missing "result" throws JSONException, which subclasses report as "Invalid API
        // response".
        String result = response.getString("result");

        if ("OK".equals(result)) {
            // Do nothing;
        }
        else if ("ERROR".equals(result)) {
            if (response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                // optString gives "" when there is no id, so the ecode is then empty rather than
                // E_UNKNOWN.
                String errorId = error.optString("id");
                String message = error.getString("message");

                throw new ServerApiException(errorId, message);
            }
            else {
                throw new Exception("Unexpected API response");
            }
        }
        else {
            throw new Exception("Unexpected API response");
        }

        // Reached only for "OK": the ping is recorded, the network info is marked as sent, and any
        // new settings are applied and saved.
        MyApp myApp = MyApp.getInstance();

        myApp.donePing();
        myApp.getNetwork().setUpdated();

        if (response.has("settings")) {
            JSONObject settingsJson = response.getJSONObject("settings");
            AppSettings appSettings = AppSettings.getInstance();
            appSettings.update(settingsJson);
        }
    }

}
