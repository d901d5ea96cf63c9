// Replacement of the maker's server (not to be had): a small HTTP server on loopback at the port of
// the app's customHost. It keeps accounts by the phead's deviceId and coins by user and coin type,
// reads its coin configs and mstatus flag from data.json beside it, and prints each request.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private static HttpServer server;
    /** Each request taken, in order: its uri and body. */
    public static final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private final JSONObject data;
    private final Map<String, JSONObject> accountsByDevice = new HashMap<>();
    private final Map<Long, Map<String, BigDecimal>> balances = new HashMap<>();
    private long lastUserId = 100000;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts the server at customHost's host and port, once. */
    public static synchronized void start(String customHost) throws IOException {
        if (server == null) {
            URI uri = URI.create(customHost);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", new StubServer()::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (body == null) {
            body = new JSONObject();
        }
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        requests.add(new JSONObject(true).fluentPut("uri", exchange.getRequestURI().toString()).fluentPut("body", body));
        int status = 200;
        Object answer;
        try {
            answer = answer(path, body);
            if (answer == null) {
                status = 404;
                answer = new JSONObject().fluentPut("msg", "no such path: " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = new JSONObject().fluentPut("msg", e.getMessage());
        }
        byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String path, JSONObject body) {
        JSONObject phead = body.getJSONObject("phead") == null ? new JSONObject() : body.getJSONObject("phead");
        JSONObject account = accountsByDevice.computeIfAbsent(String.valueOf(phead.getString("deviceId")), device ->
                new JSONObject(true).fluentPut("userId", ++lastUserId).fluentPut("countryCode", phead.getString("country")));
        if (path.endsWith("/extra/login") || path.endsWith("/api/account/getUserInfo")) {
            return loginAnswer(account);
        } else if (path.endsWith("/api/account/updateFields")) {
            account.put("digitalUnionId", body.getString("digitalUnionId"));
            return loginAnswer(account);
        } else if (path.endsWith("/api/appsflyer/uploadTransformInfo")) {
            account.put("conversionInfo", body.getString("conversionInfo"));
            return loginAnswer(account);
        } else if (path.endsWith("/api/coin/configList")) {
            return new JSONObject().fluentPut("list", data.getJSONArray("coinConfigs"));
        } else if (path.endsWith("/api/coin/config")) {
            return coinConfig(body.getString("code"));
        } else if (path.endsWith("/api/coin/userInfo")) {
            long userId = body.getLongValue("userId");
            return new JSONObject(true).fluentPut("userId", userId).fluentPut("coins", new TreeMap<>(balances(userId)));
        } else if (path.endsWith("/api/coin/generate")) {
            JSONObject config = coinConfig(body.getString("code"));
            return change(account.getLongValue("userId"), config.getIntValue("coinType"), body.getBigDecimal("coinCount"));
        } else if (path.endsWith("/api/coin/add")) {
            return change(body.getLongValue("userId"), body.getIntValue("coinType"), body.getBigDecimal("coinCount"));
        } else if (path.endsWith("/api/coin/subtract")) {
            return change(body.getLongValue("userId"), body.getIntValue("coinType"), body.getBigDecimal("coinCount").negate());
        } else if (path.endsWith("/api/track/event") || path.endsWith("/api/track/profile")) {
            return new JSONObject().fluentPut("ok", true);
        }
        return null;
    }

    private JSONObject loginAnswer(JSONObject account) {
        return new JSONObject(true).fluentPut("accountDto", account)
                .fluentPut("configDto", new JSONObject().fluentPut("mstatus", data.getBooleanValue("mstatus")));
    }

    private JSONObject coinConfig(String code) {
        for (Object config : data.getJSONArray("coinConfigs")) {
            if (((JSONObject) config).getString("code").equals(code)) {
                return (JSONObject) config;
            }
        }
        throw new IllegalArgumentException("unknown coin code: " + code);
    }

    private Map<String, BigDecimal> balances(long userId) {
        return balances.computeIfAbsent(userId, id -> new HashMap<>());
    }

    /** Adds a signed count to the user's balance of the coin type; no balance goes below zero. */
    private JSONObject change(long userId, int coinType, BigDecimal count) {
        Map<String, BigDecimal> userBalances = balances(userId);
        BigDecimal balance = userBalances.getOrDefault(String.valueOf(coinType), BigDecimal.ZERO).add(count);
        if (balance.signum() < 0) {
            throw new IllegalArgumentException("not enough coins of type " + coinType);
        }
        userBalances.put(String.valueOf(coinType), balance);
        return new JSONObject(true).fluentPut("userId", userId).fluentPut("coinType", coinType)
                .fluentPut("coinCount", count).fluentPut("balance", balance);
    }
}
