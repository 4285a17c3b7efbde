/*
 * Holds the server-provided settings, a version string and the API URL, as a lazily built
 * singleton. On first access the built-in defaults compete with the copy saved in AppPreferences,
 * and later server replies overwrite and save them through update.
 */
package com.lanvidor.chatplay.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppSettings {

    private static final String LOG_TAG = AppSettings.class.getSimpleName();

    private static final String DEFAULT_API = "https://api.example/app-api/";

    private static AppSettings _instance = null;

    private String _version = "2020032600";

    private String _api = DEFAULT_API;

    private AppSettings()  {
    }

    public static AppSettings getInstance() {
        if (_instance == null) {
            _instance = new AppSettings();

            JSONObject appSettingsValue = AppPreferences.getInstance().getAppSettings();

            AppSettings savedSettings = new AppSettings();

            if (appSettingsValue != null) {
                savedSettings.fromJSON(appSettingsValue);
            }

            // Uses string comparison: saved settings replace the defaults only when their version
            // sorts after the built-in one. With nothing saved, both versions are equal and the
            // defaults stay.
            if (_instance.getVersion().compareTo(savedSettings.getVersion()) < 0) {
                _instance = savedSettings;
            }
        }

        return _instance;
    }

    public void update(JSONObject json) {
        this.fromJSON(json);
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.setAppSettings(this.toJSON());
    }

    private void fromJSON(JSONObject json) {
        if (json != null) {
            try {
                // A missing "version" becomes "" and a missing "api-url" falls back to the
                // default, so a partial update can clear the version.
                _version = json.optString("version", "");
                _api = json.optString("api-url", DEFAULT_API);
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // Empty values are left out, so a cleared version is saved without a "version" key and
            // reads back as "".
            if (!TextUtils.isEmpty(_version))
                json.put("version", _version);
            if (!TextUtils.isEmpty(_api))
                json.put("api-url", _api);
        } catch (Exception e) {
        }

        return json;
    }

    public String getVersion() {
        return _version;
    }

    public String getApiUrl() {
        return _api;
    }
}
