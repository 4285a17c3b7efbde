/*
 * Checks that saved settings whose version is no newer than the built-in one, here the same
 * string, leave the built-in API URL in place.
 */
package com.lanvidor.chatplay.data;

import static org.junit.Assert.assertEquals;

import com.lanvidor.chatplay.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class AppSettingsTest extends AppTestCase {

    @Test
    public void savedSettingsNotNewerThanBuiltInAreIgnored() throws Exception {
        AppPreferences.getInstance().setAppSettings(new JSONObject()
                .put("version", "2020032600").put("api-url", "http://127.0.0.1:1/app-api/"));

        AppSettings settings = AppSettings.getInstance();
        assertEquals("2020032600", settings.getVersion());
        assertEquals("https://api.example/app-api/", settings.getApiUrl());
    }
}
