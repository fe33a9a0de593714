/*
 * Stand-in for the guide-service API server, which can't be reached from here: a JDK-only HTTP
 * server on 127.0.0.1 answering the app's POSTs to /api, where the form field "do" picks the
 * call. Users, channels and programmes come from a data file (stubs/server/data.txt); logins get
 * a new random token, and every other call with an unknown token answers tokenok 0.
 *
 * Run: java stubs/server/stubserver/ApiServer.java PORT [DATAFILE]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private static final String NO_HLS = "\"hls\":\"\",\"adultcode\":\"\",\"chTitle\":\"\",\"chImgSmall\":\"\",\"chImgBig\":\"\"";

    /** identifier -> user|identifier|password|channel id:access,... */
    private final Map<String, String[]> users = new HashMap<>();
    /** id -> channel|id|name|theme|adult code|stream|small image|big image, in the file's order */
    private final Map<String, String[]> channels = new LinkedHashMap<>();
    /** prog|channel id|day|start|end|title */
    private final List<String[]> programmes = new ArrayList<>();
    /** token -> identifier */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public ApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user": users.put(f[1], f); break;
                case "channel": channels.put(f[1], f); break;
                case "prog": programmes.add(f); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(Map<String, String> form) {
        String call = form.getOrDefault("do", "");
        if (call.equals("userLogin")) {
            return login(form.getOrDefault("identifier", ""), form.getOrDefault("password", ""));
        }
        String[] user = users.get(tokens.getOrDefault(form.getOrDefault("token", ""), ""));
        switch (call) {
            case "getChannelsList": return channelsList(user);
            case "getTvGuide": return tvGuide(user, form.getOrDefault("day", "0"));
            case "getHls": return hls(user, form.getOrDefault("channelid", ""));
            default: return "{\"succes\":0,\"errormsg\":" + q("Ismeretlen hívás: " + call) + "}";
        }
    }

    private String login(String identifier, String password) {
        String[] user = users.get(identifier);
        if (user == null || !user[2].equals(password)) {
            return "{\"succes\":1,\"loginok\":0,\"newtoken\":\"\",\"errormsg\":"
                    + q("Hibás telefonszám vagy jelszó.") + "}";
        }
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, identifier);
        return "{\"succes\":1,\"loginok\":1,\"newtoken\":" + q(token) + ",\"errormsg\":\"\"}";
    }

    /** The user's channels in the file's order, each with the user's access flag. */
    private Map<String[], String> access(String[] user) {
        Map<String, String> flags = new HashMap<>();
        for (String entry : user[3].split(",")) {
            String[] idAccess = entry.split(":");
            flags.put(idAccess[0], idAccess[1]);
        }
        Map<String[], String> result = new LinkedHashMap<>();
        for (String[] channel : channels.values()) {
            if (flags.containsKey(channel[1])) result.put(channel, flags.get(channel[1]));
        }
        return result;
    }

    private String channelsList(String[] user) {
        if (user == null) return "{\"succes\":1,\"tokenok\":0,\"themes\":[],\"userchannels\":[]}";
        Map<String, StringJoiner> themes = new LinkedHashMap<>();
        StringJoiner userchannels = new StringJoiner(",", "[", "]");
        for (Map.Entry<String[], String> e : access(user).entrySet()) {
            String[] c = e.getKey();
            String item = "{\"id\":" + c[1] + ",\"name\":" + q(c[2]) + ",\"theme\":" + q(c[3])
                    + ",\"img\":" + q(c[6]) + ",\"access\":" + e.getValue() + "}";
            themes.computeIfAbsent(c[3], t -> new StringJoiner(",", "[", "]")).add(item);
            if (e.getValue().equals("1")) userchannels.add(item);
        }
        StringJoiner themeList = new StringJoiner(",", "[", "]");
        themes.forEach((theme, items) -> themeList.add("{\"theme\":" + q(theme) + ",\"channels\":" + items + "}"));
        return "{\"succes\":1,\"tokenok\":1,\"themes\":" + themeList + ",\"userchannels\":" + userchannels + "}";
    }

    private String tvGuide(String[] user, String day) {
        if (user == null) return "{\"succes\":1,\"tokenok\":0,\"tvguide\":[]}";
        StringJoiner guide = new StringJoiner(",", "[", "]");
        for (String[] c : access(user).keySet()) {
            StringJoiner programs = new StringJoiner(",", "[", "]");
            for (String[] p : programmes) {
                if (p[1].equals(c[1]) && p[2].equals(day)) {
                    programs.add("{\"title\":" + q(p[5]) + ",\"starttime\":" + q(p[3]) + ",\"endtime\":" + q(p[4]) + "}");
                }
            }
            guide.add("{\"channel\":" + q(c[2]) + ",\"programs\":" + programs + "}");
        }
        return "{\"succes\":1,\"tokenok\":1,\"tvguide\":" + guide + "}";
    }

    private String hls(String[] user, String channelId) {
        if (user == null) return "{\"succes\":1,\"tokenok\":0," + NO_HLS + "}";
        for (Map.Entry<String[], String> e : access(user).entrySet()) {
            String[] c = e.getKey();
            if (c[1].equals(channelId) && e.getValue().equals("1")) {
                return "{\"succes\":1,\"tokenok\":1,\"hls\":" + q(c[5]) + ",\"adultcode\":" + q(c[4])
                        + ",\"chTitle\":" + q(c[2]) + ",\"chImgSmall\":" + q(c[6]) + ",\"chImgBig\":" + q(c[7]) + "}";
            }
        }
        return "{\"succes\":1,\"tokenok\":1," + NO_HLS + "}";
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt");
        int port = new ApiServer(data).start(Integer.parseInt(args[0]));
        System.out.println("Stub API server on http://127.0.0.1:" + port + "/api");
    }
}
