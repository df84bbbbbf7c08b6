// Stand-in for the Capture service of the Companion app: the JSON-RPC server on http://localhost:18481/capture/v1/api that Capture clients and the SocketCam extension talk to.
package com.belvomex.companion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capture clients open with openclient, wait for events with waitforevent and get or set
 * properties of their client or of a device. A SocketCam extension opens a reverse client with
 * troyopenreverseclient for a client handle, waits for the property requests sent to it with
 * troywaitforrequest, answers them with troygetpropertyresponse / troysetpropertyresponse, opens
 * and closes its devices (troyopendevice, troyclose) and sends their events (troynotifyevent),
 * which reach every open client. Only the one registered application (app id, developer id, app
 * key) is let in; any other gets error -93.
 */
public final class CaptureService {
    public static final int DEFAULT_PORT = 18481;
    public static final String PATH = "/capture/v1/api";

    /** Event ids sent to clients. */
    public static final int EVENT_DEVICE_ARRIVAL = 1;
    public static final int EVENT_DEVICE_REMOVAL = 2;

    private static final long WAIT_MS = 500;
    private static final long RESPONSE_TIMEOUT_MS = 5000;

    private final HttpServer server;
    private final String appId;
    private final String developerId;
    private final String appKey;
    // Handles start at a random base, so a client of an earlier run of the service cannot use a handle of this one.
    private final AtomicInteger handles = new AtomicInteger(100 + new java.util.Random().nextInt(1000000) * 10);
    private final Map<Integer, BlockingQueue<JSONObject>> clientEvents = new ConcurrentHashMap<>();
    private final Map<Integer, Reverse> reverseClients = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> devices = new ConcurrentHashMap<>();
    private final List<String> methods = new CopyOnWriteArrayList<>();
    /** Client properties the service keeps itself (those no extension serves), by id. */
    private final Map<Integer, JSONObject> properties = new ConcurrentHashMap<>();

    private static final class Reverse {
        final int captureHandle;
        /** The client properties the extension serves. */
        final java.util.Set<Integer> propertyIds = new java.util.HashSet<>();
        final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> responses = new LinkedBlockingQueue<>();

        Reverse(int captureHandle) {
            this.captureHandle = captureHandle;
        }
    }

    private CaptureService(HttpServer server, String appId, String developerId, String appKey) {
        this.server = server;
        this.appId = appId;
        this.developerId = developerId;
        this.appKey = appKey;
    }

    /**
     * Starts the service on 127.0.0.1 at the given port (0 picks a free one) for the one
     * registered application.
     */
    public static CaptureService start(int port, String appId, String developerId, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CaptureService service = new CaptureService(server, appId, developerId, appKey);
        server.createContext(PATH, service::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "CaptureService");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return service;
    }

    /**
     * Starts the service on its default port for the application named by the system properties
     * capture.appId, capture.developerId and capture.appKey; without them no application is let in.
     */
    public static CaptureService startFromSystemProperties() throws IOException {
        return start(Integer.getInteger("capture.port", DEFAULT_PORT), System.getProperty("capture.appId", ""),
                System.getProperty("capture.developerId", ""), System.getProperty("capture.appKey", ""));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The methods called so far, oldest first. */
    public List<String> getMethods() {
        return new ArrayList<>(methods);
    }

    /** The Capture properties the service keeps, by id. */
    public Map<Integer, JSONObject> getProperties() {
        return new ConcurrentHashMap<>(properties);
    }

    /** The open devices: handle to {guid, type, name}. */
    public Map<Integer, JSONObject> getDevices() {
        return new ConcurrentHashMap<>(devices);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            methods.add(request.optString("method"));
            reply = dispatch(request).toString();
        } catch (JSONException e) {
            reply = "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32700,\"message\":\"Parse error\"}}";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply = "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32603,\"message\":\"Internal error\"}}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject dispatch(JSONObject request) throws JSONException, InterruptedException {
        Object id = request.opt("id");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        int handle = params.optInt("handle");
        switch (request.optString("method")) {
            case "openclient": {
                if (!registered(params.optString("appId"), params.optString("developerId"), params.optString("appKey"))) {
                    return error(id, -93, "Invalid app key");
                }
                int client = handles.incrementAndGet();
                clientEvents.put(client, new LinkedBlockingQueue<>());
                return result(id, new JSONObject().put("handle", client));
            }
            case "waitforevent": {
                BlockingQueue<JSONObject> events = clientEvents.get(handle);
                if (events == null) {
                    return error(id, -11, "Invalid handle");
                }
                JSONObject event = events.poll(WAIT_MS, TimeUnit.MILLISECONDS);
                return event == null ? error(id, 1, "Wait timeout") : result(id, event);
            }
            case "getproperty":
            case "setproperty":
                return forward(id, request.optString("method"), handle, params.optJSONObject("property"));
            case "close":
                if (clientEvents.remove(handle) != null) {
                    return result(id, new JSONObject());
                }
                if (reverseClients.remove(handle) != null) {
                    devices.values().removeIf(device -> device.optInt("reverse") == handle);
                    return result(id, new JSONObject());
                }
                return error(id, -11, "Invalid handle");
            case "troyopenreverseclient": {
                if (!registered(params.optString("appId"), params.optString("developerId"), params.optString("appkey"))) {
                    return error(id, -93, "Invalid app key");
                }
                int captureHandle = params.optInt("capturehandle");
                if (!clientEvents.containsKey(captureHandle)) {
                    return error(id, -32500, "Connection error");
                }
                int reverse = handles.incrementAndGet();
                Reverse opened = new Reverse(captureHandle);
                org.json.JSONArray ids = params.optJSONArray("propertyIDs");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    opened.propertyIds.add(ids.optInt(i));
                }
                reverseClients.put(reverse, opened);
                return result(id, new JSONObject().put("handle", reverse));
            }
            case "troywaitforrequest": {
                Reverse reverse = reverseClients.get(handle);
                if (reverse == null) {
                    return error(id, -11, "Invalid handle");
                }
                JSONObject next = reverse.requests.poll(WAIT_MS, TimeUnit.MILLISECONDS);
                return next == null ? error(id, 1, "Wait timeout") : result(id, next);
            }
            case "troygetpropertyresponse":
            case "troysetpropertyresponse": {
                Reverse reverse = reverseClients.get(handle);
                if (reverse == null && devices.containsKey(handle)) {
                    reverse = reverseClients.get(devices.get(handle).optInt("reverse"));
                }
                if (reverse != null) {
                    reverse.responses.put(params);
                }
                return result(id, new JSONObject());
            }
            case "troyopendevice": {
                if (!reverseClients.containsKey(handle)) {
                    return error(id, -11, "Invalid handle");
                }
                int device = handles.incrementAndGet();
                JSONObject info = new JSONObject().put("guid", params.optString("guid")).put("type", params.optInt("type"))
                        .put("name", params.optString("name")).put("reverse", handle);
                devices.put(device, info);
                notifyClients(reverseClients.get(handle).captureHandle,
                        new JSONObject().put("id", EVENT_DEVICE_ARRIVAL).put("type", 9).put("value",
                                new JSONObject().put("guid", info.get("guid")).put("type", info.get("type"))
                                        .put("name", info.get("name")).put("handle", device)));
                return result(id, new JSONObject().put("handle", device));
            }
            case "troyclose": {
                JSONObject info = devices.remove(handle);
                if (info == null) {
                    return error(id, -11, "Invalid handle");
                }
                Reverse reverse = reverseClients.get(info.optInt("reverse"));
                if (reverse != null) {
                    notifyClients(reverse.captureHandle, new JSONObject().put("id", EVENT_DEVICE_REMOVAL).put("type", 9)
                            .put("value", new JSONObject().put("guid", info.get("guid")).put("handle", handle)));
                }
                return result(id, new JSONObject());
            }
            case "troynotifyevent": {
                JSONObject info = devices.get(handle);
                if (info == null) {
                    return error(id, -11, "Invalid handle");
                }
                Reverse reverse = reverseClients.get(info.optInt("reverse"));
                if (reverse != null) {
                    notifyClients(reverse.captureHandle, params.optJSONObject("event"), handle);
                }
                return result(id, new JSONObject());
            }
            default:
                return error(id, -32601, "Method not found");
        }
    }

    /**
     * Sends a client's get/set property to the SocketCam extension that serves it (the reverse
     * client opened for that client, or the one that opened that device) and waits for its answer.
     */
    private JSONObject forward(Object id, String method, int handle, JSONObject property) throws JSONException, InterruptedException {
        Reverse target = null;
        if (devices.containsKey(handle)) {
            target = reverseClients.get(devices.get(handle).optInt("reverse"));
        } else if (clientEvents.containsKey(handle) && property != null) {
            int propertyId = property.optInt("id");
            boolean served = false;
            for (Reverse reverse : reverseClients.values()) {
                served |= reverse.captureHandle == handle && reverse.propertyIds.contains(propertyId);
            }
            if (!served) {
                // a property of Capture itself: kept here
                if (method.equals("setproperty")) {
                    properties.put(propertyId, property);
                    return result(id, new JSONObject().put("property", new JSONObject().put("id", propertyId).put("type", 0)));
                }
                JSONObject stored = properties.get(propertyId);
                return stored == null ? error(id, -15, "Property not supported") : result(id, new JSONObject().put("property", stored));
            }
            for (Map.Entry<Integer, Reverse> entry : reverseClients.entrySet()) {
                if (entry.getValue().captureHandle == handle && entry.getValue().propertyIds.contains(propertyId)) {
                    target = entry.getValue();
                    handle = entry.getKey();
                    break;
                }
            }
        }
        if (target == null || property == null) {
            return error(id, -11, "Invalid handle");
        }
        target.responses.clear();
        target.requests.put(new JSONObject().put("method", "troy" + method + "request")
                .put("params", new JSONObject().put("handle", handle).put("property", property)));
        JSONObject answer = target.responses.poll(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (answer == null) {
            return error(id, -32500, "Connection error");
        }
        JSONObject error = answer.optJSONObject("error");
        if (error != null) {
            return error(id, error.optInt("code"), error.optString("message"));
        }
        return result(id, new JSONObject().put("property", answer.optJSONObject("property")));
    }

    private boolean registered(String appId, String developerId, String appKey) {
        return !this.appKey.isEmpty() && this.appId.equals(appId) && this.developerId.equals(developerId)
                && this.appKey.equals(appKey);
    }

    private void notifyClients(int captureHandle, JSONObject event) throws JSONException, InterruptedException {
        notifyClients(captureHandle, event, captureHandle);
    }

    private void notifyClients(int captureHandle, JSONObject event, int handle) throws JSONException, InterruptedException {
        BlockingQueue<JSONObject> events = clientEvents.get(captureHandle);
        if (events != null && event != null) {
            events.put(new JSONObject().put("handle", handle).put("event", event));
        }
    }

    private static JSONObject result(Object id, JSONObject result) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id).put("result", result);
    }

    private static JSONObject error(Object id, int code, String message) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id)
                .put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
