/*
 * Requests a room's metadata and chat messages from the server through the "get-room-chat"
 * endpoint and reports the result to one listener. start() adds room fields to the base parameters
 * from getParams and posts them. The reply first goes through ServerApi.processResponse, which
 * checks the result and updates app state, and then this class pulls out "room" and "chat". Each
 * failure, from building parameters to parsing the reply, ends in onGetRoomChatError, so a request
 * leads to either the success callback or the error callback.
 */
package com.lanvidor.chatplay.api;

import com.lanvidor.chatplay.data.Room;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomChat extends ServerApi {

    private static final String API_NAME = "get-room-chat";

    private GetRoomChatListener _listener = null;

    /**
     * The ecode is E_TIMEOUT or E_UNKNOWN for transport failures, or the server-supplied error id
     * when the reply says "ERROR".
     */
    public interface GetRoomChatListener {
        void onGetRoomChatSuccess(JSONObject roomInfo, JSONArray roomChat);
        void onGetRoomChatError(String ecode, String message);
    }

    public GetRoomChat(GetRoomChatListener listener) {
        super(API_NAME);
        _listener = listener;
    }

    public void start(Room room) {
        try {
            JSONObject params = getParams();

            // A null room is allowed: the request then carries only the app and network info from
            // getParams, with no destination, name or lastId.
            if (room != null) {
                params.put("destination", room.getDestination());
                params.put("name", room.getName());
                params.put("lastId", room.getMaxId());
            }

            startPost(params, new ServerApiListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // processResponse calls the success callback itself, so an exception thrown
                    // inside that callback is also caught below and reported as an error.
                    try {
                        processResponse(response);
                    }
                    catch (ServerApiException apiException) {
                        if (_listener != null)
                            _listener.onGetRoomChatError(apiException.getEcode(), apiException.getMessage());
                    }
                    catch (JSONException jsonException) {
                        if (_listener != null)
                            _listener.onGetRoomChatError(ServerApiException.E_UNKNOWN, "Invalid API response");
                    }
                    catch (Exception e) {
                        if (_listener != null)
                            _listener.onGetRoomChatError(ServerApiException.E_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onError(String ecode, String message) {
                    if (_listener != null)
                        _listener.onGetRoomChatError(ecode, message);
                }
            });
        }
        catch (Exception e) {
            if (_listener != null)
                _listener.onGetRoomChatError(ServerApiException.E_UNKNOWN, "Invalid parameters");
        }
    }

    protected void processResponse(JSONObject response) throws Exception {
        super.processResponse(response);

        JSONObject roomInfo;
        JSONArray roomChat;

        // Both keys must be present; a missing one throws a plain exception, which start()
        // forwards with its message "Unexpected API response".
        if (response.has("room"))
            roomInfo = response.getJSONObject("room");
        else
            throw new Exception("Unexpected API response");

        if (response.has("chat"))
            roomChat = response.getJSONArray("chat");
        else
            throw new Exception("Unexpected API response");

        if (_listener != null) {
            _listener.onGetRoomChatSuccess(roomInfo, roomChat);
        }
    }
}
