/*
 * Runs a local HTTP server that answers every request with HTTP 200 and a JSON body built from the
 * data object, where failures appear only as a result of "ERROR" with an error id. Each handled
 * request body is stored for getLastRequest, and the "api" query value selects the reply. Room
 * lookups match both destination and name, and chat replies keep only messages whose id exceeds
 * lastId. Settings are added when their version string sorts after the app's.
 */
package com.lanvidor.chatplay.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A stand-in of the app's API server, for running the app's API calls here. It answers the JSON
 * that ServerApi posts to "?api=NAME" from a data file of rooms with their chat messages, and
 * optionally the "settings" and an "action" to hand out.
 * Start it alone: ApiServer PORT DATA_FILE.
 */
public class ApiServer {
    private final HttpServer _server;
    private final JSONObject _data;
    private volatile JSONObject _lastRequest = null;

    public ApiServer(int port, JSONObject data) throws IOException {
        _data = data;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    /**
     * The body of the last request, null before the first.
     */
    public JSONObject getLastRequest() {
        return _lastRequest;
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            _lastRequest = request;
            reply = answer(apiName(exchange.getRequestURI().getRawQuery()), request).toString();
        } catch (Exception e) {
            reply = "{\"result\":\"ERROR\",\"error\":{\"id\":\"E_BAD_REQUEST\",\"message\":\"Bad request\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String apiName(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("api="))
                    return pair.substring(4);
            }
        }
        return "";
    }

    private JSONObject answer(String api, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject();
        if (_data.has("action"))
            reply.put("action", _data.get("action"));

        JSONObject app = request.optJSONObject("app");
        if (app == null)
            return error(reply, "E_NO_APP", "Missing app info");

        switch (api) {
            case "ping":
                break;
            case "get-room-info":
            case "get-room-chat": {
                JSONObject room = findRoom(request.optString("destination", null), request.optString("name", null));
                if (room == null)
                    return error(reply, "E_ROOM_NOT_FOUND", "Room not found");
                JSONArray messages = room.getJSONArray("chat");
                long maxId = 0;
                JSONArray chat = new JSONArray();
                long lastId = request.optLong("lastId", 0);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    maxId = Math.max(maxId, message.getLong("id"));
                    if (message.getLong("id") > lastId)
                        chat.put(message);
                }
                reply.put("room", new JSONObject().put("destination", room.getString("destination"))
                        .put("name", room.getString("name")).put("maxId", maxId));
                if (api.equals("get-room-chat"))
                    reply.put("chat", chat);
                break;
            }
            default:
                return error(reply, "E_UNKNOWN_API", "Unknown api " + api);
        }

        reply.put("result", "OK");
        JSONObject settings = _data.optJSONObject("settings");
        if (settings != null && settings.getString("version").compareTo(app.optString("settings")) > 0)
            reply.put("settings", settings);
        return reply;
    }

    private JSONObject findRoom(String destination, String name) throws Exception {
        JSONArray rooms = _data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (room.getString("destination").equals(destination) && room.getString("name").equals(name))
                return room;
        }
        return null;
    }

    private static JSONObject error(JSONObject reply, String id, String message) throws Exception {
        return reply.put("result", "ERROR").put("error", new JSONObject().put("id", id).put("message", message));
    }

    public static void main(String[] args) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), data);
        System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort() + "/app-api/");
    }
}
