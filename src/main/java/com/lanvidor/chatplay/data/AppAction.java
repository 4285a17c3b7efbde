/*
 * Represents a server-requested app action, such as showing a message or exiting, together with an
 * optional params object. Instances come from integer codes, from JSON whose "action" is an
 * integer or one of the strings "exit" and "showMessage", or from factory methods. Every
 * constructor path ends in validate, so a built action has a known code and, for show-message, a
 * non-null "message". Factory methods swallow failures and return null, while constructors throw.
 * The typed getParam overloads read params and fall back to a default.
 */
package com.lanvidor.chatplay.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAction {
    public interface AppActionPerformer {
        void performAppAction(AppAction appAction);
    }

    // Unknown action
    public static final int ACTION_NULL = 0;
    // Show an exit message in the app, no app params required
    public static final int ACTION_EXIT = 2;
    // Show a message in the app, message param required
    public static final int ACTION_SHOW_MESSAGE = 1;

    private static final String ACTION_STRING_SHOW_MESSAGE = "showMessage";
    private static final String ACTION_STRING_EXIT = "exit";

    private int _action;
    private JSONObject _params;

    public AppAction(int action, JSONObject params) throws Exception {
        _action = action;
        _params = params;
        validate();
    }

    /**
     * Unknown strings map to ACTION_NULL, which fromJSON then rejects as invalid input.
     */
    private int convertActionString(String actionString) {
        int action = ACTION_NULL;

        switch (actionString) {
            case ACTION_STRING_EXIT:
                action = ACTION_EXIT;
                break;
            case ACTION_STRING_SHOW_MESSAGE:
                action = ACTION_SHOW_MESSAGE;
                break;
        }

        return action;
    }

    /**
     * Returns false for every action.
     */
    public boolean shouldOverwrite() {
        return false;
    }

    /**
     * True for the exit and show-message codes, false for ACTION_NULL.
     */
    public boolean getIsUnique() {
        return (_action == ACTION_EXIT || _action == ACTION_SHOW_MESSAGE);
    }

    public static AppAction createAction(String actionJson) {
        if (!TextUtils.isEmpty(actionJson)) {
            try {
                return new AppAction(actionJson);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null message is dropped by JSONObject.put, so validate fails and null is returned.
     */
    public static AppAction createActionShowMessage(String message) {
        try {
            JSONObject params = new JSONObject();
            params.put("message", message);

            return new AppAction(ACTION_SHOW_MESSAGE, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty or null message leaves params null, which validate accepts for exit.
     */
    public static AppAction createActionExit(String message) {
        try {
            JSONObject params = null;
            if (!TextUtils.isEmpty(message)) {
                params = new JSONObject();
                params.put("message", message);
            }

            return new AppAction(ACTION_EXIT, params);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Malformed JSON text is reported as "Invalid action data"; validation errors pass through
     * with their own messages.
     */
    public AppAction(String actionJson) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(actionJson);
            fromJSON(jsonObject);
            validate();
        }
        catch (JSONException e) {
            throw new Exception("Invalid action data");
        }
    }

    public AppAction(JSONObject jsonObject) throws Exception {
        fromJSON(jsonObject);
        validate();
    }

    public int getAction() {
        return _action;
    }

    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();

        try {
            json.put("action", _action);
            if (_params != null) {
                json.put("params", _params);
            }
        }
        catch (JSONException e) {
            throw new Exception("Invalid action data");
        }

        return json;
    }

    /**
     * Tries "action" as an integer first and then as a string: {"action":2} gives ACTION_EXIT
     * directly, while {"action":"exit"} fails getInt and converts to 2. {"action":"jump"} converts
     * to ACTION_NULL and is rejected, but an integer 0 is accepted as ACTION_NULL.
     */
    public void fromJSON(JSONObject json) throws Exception {
        try {
            try {
                _action = json.getInt("action");
            } catch (JSONException e) {
                _action = convertActionString(json.getString("action"));
                if (_action == ACTION_NULL) {
                    throw new Exception("Invalid action data");
                }
            }
            // A missing or non-object "params" becomes null.
            _params = json.optJSONObject("params");
            validate();
        } catch (JSONException e) {
            throw new Exception("Invalid action data");
        }
    }

    /**
     * ACTION_NULL and exit need no params; show-message needs params with a non-null "message";
     * any other code, such as 7, is rejected.
     */
    private void validate() throws Exception {
        switch (_action) {
            case ACTION_NULL:
                break;
            case ACTION_SHOW_MESSAGE:
                if (_params == null)
                    throw new Exception("Invalid action");
                if (_params.isNull("message"))
                    throw new Exception("Invalid action");
                break;
            case ACTION_EXIT:
                break;
            default:
                throw new Exception("Invalid action");
        }
    }

    /**
     * Returns the default when there are no params, when the key is missing or null, or when the
     * value is not an object.
     */
    public JSONObject getParam(String name, JSONObject defaultValue) {
        JSONObject value = defaultValue;

        if (_params != null && !_params.isNull(name)) {
            try {
                value = _params.getJSONObject(name);
            } catch (JSONException e) {
            }
        }

        return value;
    }

    public int getParam(String name, int defaultValue) {
        int value = defaultValue;

        if (_params != null && !_params.isNull(name)) {
            // optInt converts numeric strings, so "5" gives 5; other non-numeric values give the
            // default.
            value = _params.optInt(name, defaultValue);
        }

        return value;
    }

    public String getParam(String name, String defaultValue) {
        String value = defaultValue;

        if (_params != null && !_params.isNull(name)) {
            // optString turns non-string values into text, so 5 becomes "5".
            value = _params.optString(name, defaultValue);
        }

        return value;
    }
}
