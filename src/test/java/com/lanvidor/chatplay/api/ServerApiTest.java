/*
 * Runs Ping, GetRoomInfo and GetRoomChat end to end against a local HTTP server that answers from
 * stubs/data.json. The saved app settings point the API URL at that server, and each listener
 * result is awaited by pumping the main looper. The tests check what the app sends, how server
 * errors and an unreachable server are reported, that newer settings are saved, and that an action
 * in any reply is queued.
 */
package com.lanvidor.chatplay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanvidor.chatplay.AppTestCase;
import com.lanvidor.chatplay.data.AppAction;
import com.lanvidor.chatplay.data.AppPreferences;
import com.lanvidor.chatplay.data.AppSettings;
import com.lanvidor.chatplay.data.Room;
import com.lanvidor.chatplay.stubs.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The API calls through Volley's request queue against the server stand-in on loopback, which the
 * saved app settings point the app at.
 */
public class ServerApiTest extends AppTestCase {
    /**
     * Sent as the app's settings version; the server includes its own settings only when their
     * version compares greater as text.
     */
    private static final String SETTINGS_VERSION = "2099010100";

    private JSONObject data;
    private ApiServer server;
    /**
     * One listener object is reused across calls, and await resets its result after each call.
     */
    private final Calls calls = new Calls();

    @Before
    public void startServer() throws Exception {
        // Read anew for each test, so a test can change data without affecting the others; the
        // path is relative to the working directory.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back through getPort.
        server = new ApiServer(0, data);
        // JUnit runs the superclass @Before first, so the singletons are already cleared and
        // AppSettings is later built from these saved settings.
        AppPreferences.getInstance().setAppSettings(new JSONObject()
                .put("version", SETTINGS_VERSION).put("api-url", apiUrl("app-api")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pingSendsAppInfoAndNetworkOnce() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("20801");
        // The country code set here comes back in the app info as countryCode.
        shadowOf(telephony).setNetworkCountryIso("fr");

        new Ping(calls).start();
        assertEquals("OK", calls.await());
        JSONObject request = server.getLastRequest();
        JSONObject appInfo = request.getJSONObject("app");
        assertEquals("com.lanvidor.chatplay", appInfo.getString("app"));
        assertEquals("android", appInfo.getString("os"));
        assertEquals(app.getInstallId(), appInfo.getString("installId"));
        assertEquals(1, appInfo.getInt("version"));
        assertEquals(35, appInfo.getInt("api"));
        assertEquals("fr", appInfo.getString("countryCode"));
        assertEquals(SETTINGS_VERSION, appInfo.getString("settings"));
        assertEquals("20801", request.getJSONObject("network").getString("operator"));
        // Only a successful ping stores the ping time.
        assertTrue(AppPreferences.getInstance().getPingTime() > 0);

        // The OK reply to the first ping cleared the network flag, so this request carries no
        // network.
        new Ping(calls).start();
        assertEquals("OK", calls.await());
        assertFalse(server.getLastRequest().has("network"));
    }

    @Test
    public void pingReportsServerErrorAndNoServer() throws Exception {
        Ping ping = new Ping(calls);
        // _apiName is reachable because this test is in Ping's package; the unknown name brings an
        // E_UNKNOWN_API reply, which the listener gets as ecode and message.
        ping._apiName = "no-such-api";
        ping.start();
        assertEquals("E_UNKNOWN_API: Unknown api no-such-api", calls.await());

        // With the server stopped the request fails without a reply and is reported as E_UNKNOWN
        // with some message; the ping time stays 0 because no ping in this test succeeded.
        server.stop();
        new Ping(calls).start();
        assertTrue(calls.await().startsWith(ServerApi.ServerApiException.E_UNKNOWN + ": "));
        assertEquals(0, AppPreferences.getInstance().getPingTime());
    }

    @Test
    public void getRoomInfoFindsKnownRoomOnly() throws Exception {
        // A null room fails before any request is sent, so the server has seen none.
        new GetRoomInfo(calls).start(null);
        assertEquals("E_UNKNOWN: Invalid parameters", calls.await());
        assertNull(server.getLastRequest());

        new GetRoomInfo(calls).start(room("lobby", "General", 0));
        assertEquals("OK", calls.await());
        // The server reports maxId as the highest message id in the room, here 3, whatever maxId
        // the app sent.
        assertEquals(3, calls.room.getInt("maxId"));

        new GetRoomInfo(calls).start(room("lobby", "Nowhere", 0));
        assertEquals("E_ROOM_NOT_FOUND: Room not found", calls.await());
    }

    @Test
    public void getRoomChatGivesMessagesAfterMaxId() throws Exception {
        // Only messages with ids above the sent maxId of 1 come back: two messages, starting at id
        // 2.
        new GetRoomChat(calls).start(room("lobby", "General", 1));
        assertEquals("OK", calls.await());
        assertEquals("General", calls.room.getString("name"));
        assertEquals(2, calls.chat.length());
        assertEquals(2, calls.chat.getJSONObject(0).getInt("id"));

        // Unlike GetRoomInfo, a null room is still sent, without a destination, and the server
        // answers room not found.
        new GetRoomChat(calls).start(null);
        assertEquals("E_ROOM_NOT_FOUND: Room not found", calls.await());
        assertFalse(server.getLastRequest().has("destination"));
    }

    @Test
    public void newerServerSettingsAreSavedAndUsedAtNextStart() throws Exception {
        // This version compares greater as text than SETTINGS_VERSION, so the server adds these
        // settings to its OK reply.
        data.put("settings", new JSONObject().put("version", "2099020100").put("api-url", apiUrl("v2")));

        new Ping(calls).start();
        assertEquals("OK", calls.await());
        assertEquals("2099020100", AppSettings.getInstance().getVersion());
        assertEquals("2099020100", AppPreferences.getInstance().getAppSettings().getString("version"));

        // Clearing the instance makes AppSettings reload from the saved preferences, which now
        // hold the v2 API URL.
        clear(AppSettings.class, "_instance");
        assertEquals(apiUrl("v2"), AppSettings.getInstance().getApiUrl());
    }

    @Test
    public void serverActionIsQueuedEvenOnErrorAndInvalidOneFails() throws Exception {
        data.put("action", new JSONObject("{\"action\":\"showMessage\",\"params\":{\"message\":\"Hello\"}}"));
        // The server puts the action into error replies too, so it is queued although the call
        // fails.
        new GetRoomInfo(calls).start(room("lobby", "Nowhere", 0));
        assertEquals("E_ROOM_NOT_FOUND: Room not found", calls.await());
        AppAction action = app.appActionQueuePop();
        assertEquals(AppAction.ACTION_SHOW_MESSAGE, action.getAction());
        assertEquals("Hello", action.getParam("message", ""));

        // An unknown action name fails parsing, which turns an otherwise OK ping into an error,
        // and nothing is queued.
        data.put("action", new JSONObject("{\"action\":\"jump\"}"));
        new Ping(calls).start();
        assertEquals("E_UNKNOWN: Invalid action data", calls.await());
        assertNull(app.appActionQueuePop());
    }

    private String apiUrl(String path) {
        // The URL uses the port the server was given, and ends with a slash.
        return "http://127.0.0.1:" + server.getPort() + "/" + path + "/";
    }

    private static Room room(String destination, String name, long maxId) throws Exception {
        return new Room(new JSONObject().put("destination", destination).put("name", name).put("maxId", maxId));
    }

    /** Records what a call reports: "OK", or "ECODE: message". */
    private static class Calls implements Ping.PingListener, GetRoomInfo.GetRoomInfoListener,
            GetRoomChat.GetRoomChatListener {
        String result;
        JSONObject room;
        JSONArray chat;

        /** Runs the main looper, where Volley delivers, until the call reports. */
        String await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 15000;
            while (result == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Clearing result lets the same listener wait for the next call.
            String reported = result;
            result = null;
            return reported;
        }

        public void onPingSuccess() { result = "OK"; }
        public void onPingError(String ecode, String message) { result = ecode + ": " + message; }
        public void onGetRoomInfoSuccess(JSONObject roomInfo) { room = roomInfo; result = "OK"; }
        public void onGetRoomInfoError(String ecode, String message) { result = ecode + ": " + message; }
        public void onGetRoomChatSuccess(JSONObject roomInfo, JSONArray roomChat) {
            room = roomInfo;
            chat = roomChat;
            result = "OK";
        }
        public void onGetRoomChatError(String ecode, String message) { result = ecode + ": " + message; }
    }
}
