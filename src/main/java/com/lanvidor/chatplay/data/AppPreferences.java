/*
 * Singleton wrapper around two SharedPreferences files: the app's main file, named after the
 * package, and a separate temp file that holds only the SMS permission request count. It stores
 * the ping time, the app settings JSON, the install id, the encryption flag, the current room as
 * JSON, and the network info with its update flag. Getters return fixed defaults (0, null or
 * false) when a key is absent. Several setters remove the key instead of storing an empty or false
 * value, so absence and the default read back the same.
 */
package com.lanvidor.chatplay.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvidor.chatplay.MyApp;

import org.json.JSONObject;

public class AppPreferences {
    private static AppPreferences _instance = null;

    private static final String PROPERTY_PING_TIME = "ping_time";
    private static final String PROPERTY_APP_SETTINGS = "app_settings";
    private static final String PROPERTY_APP_INSTALL_ID = "app_install_id";
    private static final String PROPERTY_ENCRYPT_MESSAGES = "encrypt_messages";
    private static final String PROPERTY_ROOM = "room";

    private static final String PROPERTY_NETWORK = "network";
    private static final String PROPERTY_NETWORK_UPDATE = "network_update";

    private static final String PROPERTY_SMS_PERMISSION_REQUEST_COUNT = "sms_permission_request_count";

    /**
     * These are static but assigned in the constructor, so they are set only once the first
     * instance exists, and every getter relies on that.
     */
    private static SharedPreferences _sharedPreferences = null;
    private static SharedPreferences _sharedPreferencesTemp = null;

    private AppPreferences(Context context) {
        _sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        _sharedPreferencesTemp = context.getSharedPreferences(
                "com.lanvidor.chatplay.temp", Context.MODE_PRIVATE);
    }

    /**
     * Lets startup code supply the Context. If getInstance is called first, it builds the instance
     * from MyApp instead, and later create calls do nothing.
     */
    public static void create(Context context) {
        if (_instance == null)
            _instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        if (_instance == null)
            _instance = new AppPreferences(MyApp.getInstance());
        return _instance;
    }

    public long getPingTime() {
        return _sharedPreferences.getLong(PROPERTY_PING_TIME, 0L);
    }

    public void setPingTime(long time) {
        final SharedPreferences.Editor editor =
                _sharedPreferences.edit();
        editor.putLong(PROPERTY_PING_TIME, time);
        // commit writes synchronously, unlike the other setters, which use apply and write in the
        // background.
        editor.commit();
    }

    public void setPingTimeNow() {
        setPingTime(System.currentTimeMillis());
    }

    public String getAppInstallId() {
        return _sharedPreferences.getString(PROPERTY_APP_INSTALL_ID, null);
    }

    public void setAppInstallId(String appInstallId) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(PROPERTY_APP_INSTALL_ID, appInstallId);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or when the stored text is not valid JSON.
     */
    public JSONObject getAppSettings() {
        JSONObject settings = null;
        try {
            String s = _sharedPreferences.getString(PROPERTY_APP_SETTINGS, null);

            if (!TextUtils.isEmpty(s)) {
                settings = new JSONObject(s);
            }
        }
        catch (Exception ignored) {
        }
        return settings;
    }

    public void setAppSettings(JSONObject settings) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        try {
            // Null or empty settings remove the key, so getAppSettings then returns null.
            if (settings == null || settings.length() == 0) {
                editor.remove(PROPERTY_APP_SETTINGS);
            } else {
                editor.putString(PROPERTY_APP_SETTINGS, settings.toString());
            }
            editor.apply();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * A stored value that fails to parse or that Room's constructor rejects yields null instead of
     * an exception.
     */
    public Room getRoom() {
        Room result = null;
        String roomJsonString = _sharedPreferences.getString(PROPERTY_ROOM, null);
        if (!TextUtils.isEmpty(roomJsonString)) {
            try {
                result = new Room(new JSONObject(roomJsonString));
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }
    public void setRoom(Room room) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        if (room == null) {
            editor.remove(PROPERTY_ROOM);
        }
        else {
            // The room is saved as its toJSON text and read back by getRoom through Room's
            // JSONObject constructor.
            editor.putString(PROPERTY_ROOM, room.toJSON().toString());
        }
        editor.apply();
    }

    public Boolean getEncryptMessages() {
        return _sharedPreferences.getBoolean(PROPERTY_ENCRYPT_MESSAGES, false);
    }

    public void setEncryptMessages(Boolean encryptMessages) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putBoolean(PROPERTY_ENCRYPT_MESSAGES, encryptMessages);
        editor.apply();
    }

    public int getSmsPermissionRequestCount() {
        return _sharedPreferencesTemp.getInt(PROPERTY_SMS_PERMISSION_REQUEST_COUNT, 0);
    }

    public void incrementSmsPermissionRequestCount() {
        SharedPreferences.Editor editor = _sharedPreferencesTemp.edit();
        // Reads the current count and writes count + 1; with no key stored, this writes 1.
        editor.putInt(PROPERTY_SMS_PERMISSION_REQUEST_COUNT, getSmsPermissionRequestCount() + 1);
        editor.apply();
    }


    public String getNetworkString() throws Exception {
        return _sharedPreferences.getString(PROPERTY_NETWORK, null);
    }

    public void setNetworkString(String networkString) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        // An empty or null string removes the key, so the getter then returns null.
        if (TextUtils.isEmpty(networkString)) {
            editor.remove(PROPERTY_NETWORK);
        }
        else {
            editor.putString(PROPERTY_NETWORK, networkString);
        }
        editor.apply();
    }

    public Boolean getNetworkUpdate() {
        return _sharedPreferences.getBoolean(PROPERTY_NETWORK_UPDATE, false);
    }

    public void setNetworkUpdate(Boolean networkUpdate) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        // false removes the key, which reads back as false through the getter's default.
        if (!networkUpdate) {
            editor.remove(PROPERTY_NETWORK_UPDATE);
        }
        else {
            editor.putBoolean(PROPERTY_NETWORK_UPDATE, networkUpdate);
        }
        editor.apply();
    }
}
