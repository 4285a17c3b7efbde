/*
 * Checks AppPreferences round trips on the shared preferences Robolectric provides: a saved room
 * reads back, null clears it, and stored room JSON that cannot make a Room reads as null. It also
 * checks a boolean flag that defaults to false, a counter, and a network string whose empty value
 * reads as null.
 */
package com.lanvidor.chatplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvidor.chatplay.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class AppPreferencesTest extends AppTestCase {

    @Test
    public void roomRoundTrip() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setRoom(new Room(new JSONObject("{\"destination\":\"lobby\",\"name\":\"General\",\"maxId\":3}")));
        Room room = preferences.getRoom();
        assertEquals("lobby", room.getDestination());
        assertEquals("General", room.getName());
        assertEquals(3, room.getMaxId());

        preferences.setRoom(null);
        assertNull(preferences.getRoom());

        // Stored JSON without a destination is no room.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("room", "{\"name\":\"General\"}").commit();
        // getRoom reads the key written above from the preferences file named after the package,
        // and gives null instead of throwing when the Room cannot be built.
        assertNull(preferences.getRoom());
    }

    @Test
    public void flagsCountsAndNetworkString() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance();
        // Nothing set this flag, and the singleton was cleared before the test, so the default
        // false shows.
        assertFalse(preferences.getEncryptMessages());
        preferences.setEncryptMessages(true);
        assertTrue(preferences.getEncryptMessages());

        preferences.incrementSmsPermissionRequestCount();
        preferences.incrementSmsPermissionRequestCount();
        assertEquals(2, preferences.getSmsPermissionRequestCount());

        preferences.setNetworkString("{\"operator\":\"20801\"}");
        assertEquals("{\"operator\":\"20801\"}", preferences.getNetworkString());
        // An empty string reads back as null, so a caller comparing network strings sees no saved
        // network.
        preferences.setNetworkString("");
        assertNull(preferences.getNetworkString());
    }
}
