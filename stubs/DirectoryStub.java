/*
 * STAND-IN, not the real servers. A small replacement, for running and testing this service, of
 * three outside systems it talks to:
 *  - the user directory at workflow.envUrl (users, roles, users of a role), read from directory.txt;
 *  - the sign-in service: GET /token?userId=ID hands out a JWT with the claims Oauth2Realm reads;
 *  - the business system that receives callbacks: any POST is logged (stdout and callbacks.log)
 *    and answered with {"code":200}.
 * Run: java stubs/DirectoryStub.java [port, default 8090] [data file, default stubs/directory.txt]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DirectoryStub {

    private static final List<Map<String, String>> users = new ArrayList<>();
    private static final List<Map<String, String>> roles = new ArrayList<>();
    private static Path callbackLog;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/directory.txt");
        callbackLog = data.resolveSibling("callbacks.log");
        load(data);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", DirectoryStub::handle);
        server.start();
        System.out.println("Directory stand-in listening on port " + port + " with " + users.size() + " users");
    }

    private static void load(Path data) throws IOException {
        String[] userKeys = {"id", "userCode", "userName", "mobile", "gender", "postId", "postName", "email", "deptId", "roleIds"};
        String[] roleKeys = {"id", "roleCode", "roleName"};
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            String[] keys = "user".equals(parts[0]) ? userKeys : roleKeys;
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                row.put(keys[i], parts[i + 1]);
            }
            ("user".equals(parts[0]) ? users : roles).add(row);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        if ("POST".equals(exchange.getRequestMethod())) {
            String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("callback " + path + ": " + received);
            Files.writeString(callbackLog, received.replace('\n', ' ') + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = "{\"code\":200,\"msg\":\"received\"}";
        } else if (path.equals("/prod-api/system/user/pageUsersForProcess")) {
            body = page(users, query, contains("userName", query.get("userName")), u -> userJson(u));
        } else if (path.equals("/prod-api/system/role/pageRolesForProcess")) {
            body = page(roles, query, contains("roleName", query.get("roleName")),
                    r -> json(r, "id", "roleCode", "roleName"));
        } else if (path.equals("/prod-api/system/user/getUserByRoleId")) {
            String roleId = query.getOrDefault("roleId", "");
            body = "{\"code\":200,\"data\":[" + users.stream()
                    .filter(u -> List.of(u.get("roleIds").split(",")).contains(roleId))
                    .map(DirectoryStub::userJson).collect(Collectors.joining(",")) + "]}";
        } else if (path.equals("/token")) {
            Map<String, String> user = users.stream().filter(u -> u.get("id").equals(query.get("userId"))).findFirst().orElse(null);
            body = user == null ? "{\"code\":404,\"msg\":\"no such user\"}" : "{\"code\":200,\"data\":\"" + token(user) + "\"}";
        } else {
            body = "{\"code\":404,\"msg\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(List<Map<String, String>> rows, Map<String, String> query,
                               Predicate<Map<String, String>> filter, Function<Map<String, String>, String> toJson) {
        int pageNum = Integer.parseInt(query.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        List<Map<String, String>> matched = rows.stream().filter(filter).collect(Collectors.toList());
        String list = matched.stream().skip((long) (pageNum - 1) * pageSize).limit(pageSize)
                .map(toJson).collect(Collectors.joining(","));
        return "{\"code\":200,\"data\":{\"total\":" + matched.size() + ",\"list\":[" + list + "]}}";
    }

    private static Predicate<Map<String, String>> contains(String key, String value) {
        return row -> value == null || value.isEmpty() || row.get(key).contains(value);
    }

    private static String userJson(Map<String, String> user) {
        return json(user, "id", "userCode", "userName");
    }

    private static String json(Map<String, String> row, String... keys) {
        List<String> fields = new ArrayList<>();
        for (String key : keys) {
            fields.add("\"" + key + "\":\"" + escape(row.get(key)) + "\"");
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** An HS256 JWT carrying the user's claims under the names the service reads. */
    private static String token(Map<String, String> user) {
        Map<String, String> claims = new LinkedHashMap<>();
        claims.put("id", user.get("id"));
        claims.put("realName", user.get("userName"));
        claims.put("mobile", user.get("mobile"));
        claims.put("postId", user.get("postId"));
        claims.put("postName", user.get("postName"));
        claims.put("email", user.get("email"));
        claims.put("headUrl", "");
        claims.put("deptId", user.get("deptId"));
        String payload = json(claims, claims.keySet().toArray(new String[0]));
        payload = payload.substring(0, payload.length() - 1) + ",\"gender\":" + user.get("gender")
                + ",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("directory-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
