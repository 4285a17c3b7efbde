/*
 * Fetches one room's info through the "get-room-info" endpoint and hands the "room" object to a
 * listener. start() posts the base parameters plus the room's destination and name. The reply is
 * checked by ServerApi.processResponse before "room" is read, and every failure is reported
 * through onGetRoomInfoError. Unlike GetRoomChat, a room is required.
 */
package com.lanvidor.chatplay.api;

import com.lanvidor.chatplay.data.Room;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomInfo extends ServerApi {
    private static final String API_NAME = "get-room-info";

    private GetRoomInfoListener _listener = null;

    public interface GetRoomInfoListener {
        void onGetRoomInfoSuccess(JSONObject roomInfo);
        void onGetRoomInfoError(String ecode, String message);
    }

    public GetRoomInfo(GetRoomInfoListener listener) {
        super(API_NAME);
        _listener = listener;
    }

    public void start(Room room) {
        try {
            JSONObject params = getParams();

            // room must not be null: a null room throws NullPointerException here, which the outer
            // catch reports as "Invalid parameters" without sending anything.
            params.put("destination", room.getDestination());
            params.put("name", room.getName());

            startPost(params, new ServerApiListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success is signalled from inside processResponse, so an exception thrown
                        // by onGetRoomInfoSuccess is caught below and reported as an error.
                        processResponse(response);
                    }
                    catch (ServerApiException apiException) {
                        if (_listener != null)
                            _listener.onGetRoomInfoError(apiException.getEcode(), apiException.getMessage());
                    }
                    catch (JSONException jsonException) {
                        if (_listener != null)
                            _listener.onGetRoomInfoError(ServerApiException.E_UNKNOWN, "Invalid API response");
                    }
                    catch (Exception e) {
                        if (_listener != null)
                            _listener.onGetRoomInfoError(ServerApiException.E_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onError(String ecode, String message) {
                    if (_listener != null)
                        _listener.onGetRoomInfoError(ecode, message);
                }
            });
        }
        catch (Exception e) {
            if (_listener != null)
                _listener.onGetRoomInfoError(ServerApiException.E_UNKNOWN, "Invalid parameters");
        }
    }

    protected void processResponse(JSONObject response) throws Exception {
        // The base check runs first, so an "ERROR" result or a missing "result" stops here before
        // "room" is looked at.
        super.processResponse(response);

        JSONObject roomInfo;

        // A missing "room" throws a plain exception whose message "Unexpected API response"
        // reaches the listener.
        if (response.has("room"))
            roomInfo = response.getJSONObject("room");
        else
            throw new Exception("Unexpected API response");

        if (_listener != null) {
            _listener.onGetRoomInfoSuccess(roomInfo);
        }
    }
}
