/*
 * Sends the "ping" request, which carries only the base app and network parameters, and tells a
 * listener whether the server accepted it. On success the base processResponse does the real work:
 * it records the ping, marks the network info as sent, and applies any settings or action in the
 * reply.
 */
package com.lanvidor.chatplay.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Ping extends ServerApi {
    private static final String API_NAME = "ping";

    private PingListener _listener = null;

    public interface PingListener {
        void onPingSuccess();
        void onPingError(String ecode, String message);
    }

    public Ping(PingListener listener) {
        super(API_NAME);
        _listener = listener;
    }

    public void start() {
        try {
            JSONObject params = getParams();

            startPost(params, new ServerApiListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Ping has no override, so this is the base check; success is reported
                        // only when it returns without throwing, meaning the result was "OK".
                        processResponse(response);

                        if (_listener != null)
                            _listener.onPingSuccess();
                    }
                    catch (ServerApiException apiException) {
                        if (_listener != null)
                            _listener.onPingError(apiException.getEcode(), apiException.getMessage());
                    }
                    catch (JSONException jsonException) {
                        if (_listener != null)
                            _listener.onPingError(ServerApiException.E_UNKNOWN, "Invalid API response");
                    }
                    catch (Exception e) {
                        if (_listener != null)
                            _listener.onPingError(ServerApiException.E_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onError(String ecode, String message) {
                    if (_listener != null)
                        _listener.onPingError(ecode, message);
                }
            });
        }
        catch (Exception e) {
            if (_listener != null)
                _listener.onPingError(ServerApiException.E_UNKNOWN, "Invalid parameters");
        }
    }
}
