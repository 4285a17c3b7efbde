/*
 * Holds one chat room read from JSON and writes it back with the same three keys, so toJSON output
 * can be passed to the constructor again.
 */
package com.lanvidor.chatplay.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat room, found on the server by destination and name. maxId is the id of the newest chat
 * message the app holds, 0 when none.
 */
public class Room {
    private String _destination;
    private String _name;
    private long _maxId = 0;

    /**
     * Throws for JSON without destination or name.
     */
    public Room(JSONObject json) throws JSONException {
        _destination = json.getString("destination");
        _name = json.getString("name");
        // A missing maxId becomes 0.
        _maxId = json.optLong("maxId", 0);
    }

    public String getDestination() {
        return _destination;
    }

    public String getName() {
        return _name;
    }

    public long getMaxId() {
        return _maxId;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("destination", _destination);
            json.put("name", _name);
            json.put("maxId", _maxId);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
