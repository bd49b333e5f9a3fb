/*
 * Stand-in for the MRGS server (the game's backend, not reachable here): an in-process HTTP server
 * on a free loopback port that answers the SDK's JSON calls from what it is sent and set.
 */
package games.my.mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MRGSServerStandIn {
    private final HttpServer server;
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> emailStatuses = new ConcurrentHashMap<>();
    private volatile int agreementVersion = 1;
    private volatile String publisher = "MY.GAMES";

    private MRGSServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/transfer", exchange -> answer(exchange, this::transfer));
        server.createContext("/config", exchange -> answer(exchange, this::config));
        server.createContext("/gdpr/compliance", exchange -> answer(exchange, this::compliance));
        server.createContext("/coppa/email/create", exchange -> answer(exchange, this::createEmail));
        server.createContext("/coppa/email/check", exchange -> answer(exchange, this::checkEmails));
    }

    public static MRGSServerStandIn start() throws IOException {
        MRGSServerStandIn standIn = new MRGSServerStandIn();
        standIn.server.start();
        return standIn;
    }

    /**
     * The address to give MRGServiceParams.setHost.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setConfig(String appId, JSONObject config) {
        configs.put(appId, config);
    }

    /**
     * A product that payment receipts are checked against.
     */
    public void addProduct(String productId, String price, String currency) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("price", price).put("currency", currency));
    }

    public void setAppSecret(String appId, String secret) {
        secrets.put(appId, secret);
    }

    public void setAgreement(int version, String publisher) {
        agreementVersion = version;
        this.publisher = publisher;
    }

    /**
     * The parent's answer to the consent mail sent to this address.
     */
    public void parentAnswers(String email, boolean accepted) {
        emailStatuses.replace(email, accepted ? "accepted" : "declined");
    }

    private Object compliance(JSONObject request) throws JSONException {
        String country = request.optString("country");
        return new JSONObject()
            .put("coppa", "US".equals(country))
            .put("lgpd", "BR".equals(country))
            .put("pipa", "KR".equals(country))
            .put("agreementVersion", agreementVersion)
            .put("publisher", publisher);
    }

    private Object createEmail(JSONObject request) throws JSONException {
        checkSecret(request);
        String email = request.getString("email");
        if (!email.contains("@")) {
            throw new HttpError(400);
        }
        emailStatuses.putIfAbsent(email, "pending");
        return new JSONObject().put("email", email).put("status", emailStatuses.get(email));
    }

    private Object checkEmails(JSONObject request) throws JSONException {
        checkSecret(request);
        JSONArray emails = request.getJSONArray("emails");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < emails.length(); i++) {
            String email = emails.getString(i);
            answer.put(new JSONObject().put("email", email).put("status", emailStatuses.getOrDefault(email, "unknown")));
        }
        return answer;
    }

    private void checkSecret(JSONObject request) {
        String secret = secrets.get(request.optString("appId"));
        if (secret == null || !secret.equals(request.optString("secret"))) {
            throw new HttpError(403);
        }
    }

    private Object transfer(JSONObject request) throws JSONException {
        String action = request.getString("action");
        JSONObject message = new JSONObject().put("action", action);
        JSONObject receipt = request.optJSONObject("receipt");
        if (receipt != null) {
            JSONObject product = products.get(receipt.optString("productId"));
            boolean valid = product != null
                && product.getString("price").equals(receipt.optString("price"))
                && product.getString("currency").equals(receipt.optString("currency"));
            message.put("status", valid ? "ok" : "invalid")
                .put("productId", receipt.optString("productId"))
                .put("price", receipt.optString("price"))
                .put("currency", receipt.optString("currency"))
                .putOpt("store", request.opt("store"));
        } else if (!"online".equals(action)) {
            throw new HttpError(400);
        }
        return new JSONArray().put(message);
    }

    private Object config(JSONObject request) throws JSONException {
        JSONObject config = configs.get(request.getString("appId"));
        return config == null ? new JSONObject() : config;
    }

    private interface Handler {
        Object handle(JSONObject request) throws JSONException;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status) {
            this.status = status;
        }
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String body;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = handler.handle(new JSONObject(request)).toString();
        } catch (HttpError e) {
            status = e.status;
            body = "{}";
        } catch (JSONException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
