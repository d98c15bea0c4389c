// Replacement for the chatbot platform: in-memory HTTP server on loopback (init, token, session, licence).
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kd.ai.cbp.util.PropertiesUtil;
import kd.bos.util.StringUtils;

public class ChatbotPlatform {
    private static HttpServer server;
    /** accountId/tenantId → robot {appId, appSecret, robotId, robotName, clients} */
    private static final Map<String, JSONObject> ROBOTS = new ConcurrentHashMap<>();
    /** accountId/tenantId → the last init request (its thirdAppNumber, thirdAppSecret) */
    private static final Map<String, JSONObject> INITS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();

    /**
     * Binds loopback at the port of the cbp.server URL; a second call does nothing once started.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            int port = new URL(PropertiesUtil.getValue(ChatbotPlatform.class, "cbp.server")).getPort();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", ChatbotPlatform::handle);
            ThreadFactory daemon = r -> {
                Thread t = new Thread(r, "chatbot-platform");
                t.setDaemon(true);
                return t;
            };
            s.setExecutor(Executors.newCachedThreadPool(daemon));
            Thread starter = daemon.newThread(s::start); // its dispatcher thread inherits daemon
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        String path = "POST".equals(ex.getRequestMethod()) ? ex.getRequestURI().getPath() : "";
        JSONObject in = JSON.parseObject(ex.getRequestBody(), JSONObject.class);
        in = in == null ? new JSONObject() : in;
        switch (path) {
            case "/init": out = init(in); break;
            case "/token": out = token(in); break;
            case "/session": out = session(in); break;
            // The licence path always answers code 403, whatever the body.
            case "/licence": out = answer(403, "未获得对话平台许可", null); break;
            default: out = answer(404, "接口不存在：" + path, null);
        }
        byte[] body = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // Only code 404 sets the HTTP status; every other code, errors included, goes out as 200.
        ex.sendResponseHeaders(out.getIntValue("code") == 404 ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JSONObject init(JSONObject in) {
        String accountId = in.getString("accountId"), tenantId = in.getString("tenantId");
        if (StringUtils.isEmpty(accountId) || StringUtils.isEmpty(tenantId)) {
            return answer(400, "accountId和tenantId不能为空", null);
        }
        String key = accountId + "/" + tenantId;
        INITS.put(key, in);
        // The same account and tenant keep their first random robot; a repeated init only replaces
        // the stored request.
        JSONObject robot = ROBOTS.computeIfAbsent(key, k -> new JSONObject().fluentPut("appId", uuid().substring(0, 16))
                .fluentPut("appSecret", uuid()).fluentPut("robotId", uuid()).fluentPut("robotName", "小K").fluentPut("clients", "苍穹web端"));
        return answer(0, "初始化成功", robot);
    }

    private static JSONObject token(JSONObject in) {
        for (JSONObject robot : ROBOTS.values()) {
            if (robot.getString("appId").equals(in.getString("appId")) && robot.getString("appSecret").equals(in.getString("appSecret"))) {
                String token = uuid();
                // Tokens stay in memory and are never removed; each matching call adds another.
                TOKENS.put(token, robot);
                return answer(0, "成功", token);
            }
        }
        return answer(401, "appId或appSecret错误", null);
    }

    private static JSONObject session(JSONObject in) {
        JSONObject robot = TOKENS.get(String.valueOf(in.get("token")));
        if (robot == null) {
            return answer(401, "token无效或已过期", null);
        }
        return answer(0, "成功", new JSONObject().fluentPut("sessionId", uuid())
                .fluentPut("welcome", "你好，我是" + robot.getString("robotName") + "，有什么可以帮您？"));
    }

    private static JSONObject answer(int code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
