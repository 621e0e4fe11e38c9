/*
 * Stand-in for the app's online score server (http://api.example/... and
 * http://scores.example/...), for running and testing the app on this machine.
 *
 * A small HTTP server on 127.0.0.1, JDK only, data kept in memory (each started server has
 * its own). The app reaches it through a JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so requests arrive with an absolute URI; every path is served
 * the same way and the form parameter `method` picks the action. Parameters come from the
 * form body (application/x-www-form-urlencoded, UTF-8) and from the query string.
 * Every answer is {"response": {"error_code": 0 or 1, "message": "...", ...}}.
 *
 * Run alone: java scoreserver.ScoreServer [port]   (default port 18080)
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** A registered user (one per email). */
    static class User {
        String email, password, username, firstName = "", lastName = "", email2 = "",
                address = "", city = "", state = "", country = "", zipCode = "",
                birthMonth = "", birthYear = "";
    }

    /** A submitted score; table is "practice", "quiz" or "mentalmath". */
    static class Record {
        String table, email, displayName, username, difficulty, createdAt;
        long time, mistakes, correct, grade;
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<Record> records = new ArrayList<>();

    /** Binds 127.0.0.1:port, starts serving and returns the server. */
    public static HttpServer start(int port) throws IOException {
        ScoreServer store = new ScoreServer();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", store::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Score server stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            answer = dispatch(p);
        } catch (RuntimeException e) {
            answer = error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("response", answer);
        byte[] body = toJson(root).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> dispatch(Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        String email = p.getOrDefault("email", "");
        User user = users.get(email);
        switch (method) {
            case "signUp": {
                if (user != null) return error("Email is already registered.");
                user = new User();
                user.email = email;
                user.password = p.getOrDefault("password", "");
                user.username = p.getOrDefault("username", "");
                setName(user, p.getOrDefault("name", ""));
                users.put(email, user);
                return ok("Registration successful.", user);
            }
            case "login":
                if (user == null || !user.password.equals(p.getOrDefault("password", "")))
                    return error("Incorrect email or password.");
                return ok("Login successful.", user);
            case "changePassword":
                if (user == null || !user.password.equals(p.getOrDefault("oldpw", "")))
                    return error("Old password is incorrect.");
                user.password = p.getOrDefault("newpw", "");
                return ok("Password changed.", user);
            case "updateProfile": {
                if (user == null) return error("Unknown email.");
                setName(user, p.getOrDefault("name", ""));
                user.email2 = p.getOrDefault("email2", "");
                user.address = p.getOrDefault("address", "");
                user.city = p.getOrDefault("city", "");
                user.state = p.getOrDefault("state", "");
                user.country = p.getOrDefault("country", "");
                user.zipCode = p.getOrDefault("zip_code", "");
                user.birthMonth = p.getOrDefault("birth_month", "");
                user.birthYear = p.getOrDefault("birth_year", "");
                return ok("Profile updated.", user);
            }
            case "insertRecordIntoPracticeTable":
                return insert("practice", p, user);
            case "insertRecordIntoQuizTable":
                return insert("quiz", p, user);
            case "insertRecordIntoMentalMathTable":
                return insert("mentalmath", p, user);
            case "queryTop50Practice":
                return top50("practice", p, Comparator.<Record>comparingLong(r -> r.time)
                        .thenComparingLong(r -> r.mistakes));
            case "queryTop50Quiz":
                return top50("quiz", p, Comparator.<Record>comparingLong(r -> -r.correct)
                        .thenComparingLong(r -> r.time));
            case "queryTop50MentalMath":
                return top50("mentalmath", p, Comparator.comparingLong(r -> -r.grade));
            default:
                return error("Unknown method: " + method);
        }
    }

    private Map<String, Object> insert(String table, Map<String, String> p, User user) {
        Record r = new Record();
        try {
            r.table = table;
            r.email = p.getOrDefault("email", "");
            r.displayName = p.getOrDefault("displayName", "");
            r.username = user != null ? user.username : "";
            r.createdAt = p.getOrDefault("created_at", "");
            if (table.equals("practice")) {
                r.difficulty = p.getOrDefault("difficulty", "");
                r.time = number(p, "time");
                r.mistakes = number(p, "mistakes");
            } else if (table.equals("quiz")) {
                r.time = number(p, "time");
                r.correct = number(p, "correct");
                r.mistakes = number(p, "mistakes");
            } else {
                r.grade = number(p, "grade");
            }
        } catch (IllegalArgumentException e) {
            // The app reads submit_count and submit_message before error_code.
            Map<String, Object> m = error(e.getMessage());
            m.put("submit_count", 0);
            m.put("submit_message", e.getMessage());
            return m;
        }
        records.add(r);
        long count = records.stream()
                .filter(x -> x.table.equals(table) && x.email.equals(r.email)).count();
        Map<String, Object> m = ok("Score submitted.", null);
        m.put("submit_count", count);
        m.put("submit_message", "Score submitted. You have submitted " + count
                + (count == 1 ? " score." : " scores."));
        return m;
    }

    private Map<String, Object> top50(String table, Map<String, String> p, Comparator<Record> order) {
        String date1 = p.getOrDefault("date1", ""), date2 = p.getOrDefault("date2", "");
        boolean daily = p.getOrDefault("duration", "").equals("daily");
        String difficulty = p.getOrDefault("difficulty", "");
        String email = p.getOrDefault("email", "");
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (!r.table.equals(table)) continue;
            if (table.equals("practice") && !r.difficulty.equals(difficulty)) continue;
            int end = r.createdAt.compareTo(date2);
            if (date1.compareTo(r.createdAt) <= 0 && (daily ? end < 0 : end <= 0)) list.add(r);
        }
        list.sort(order);   // stable: equal scores keep their submission order
        List<Object> data = new ArrayList<>();
        String rank = "-";
        for (int i = 0; i < list.size(); i++) {
            Record r = list.get(i);
            if (rank.equals("-") && r.email.equals(email)) rank = String.valueOf(i + 1);
            if (i >= 50) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("displayname", r.displayName);
            row.put("username", r.username);
            if (table.equals("mentalmath")) {
                row.put("grade", r.grade);
            } else {
                row.put("time", r.time);
                row.put("mistakes", r.mistakes);
                if (table.equals("quiz")) row.put("correct", r.correct);
            }
            data.add(row);
        }
        Map<String, Object> m = ok(list.size() + (list.size() == 1 ? " record found." : " records found."), null);
        m.put("data", data);
        m.put("rank", rank);
        return m;
    }

    // ---- helpers ----

    /** Splits a full name at its first space into first and last name. */
    private static void setName(User u, String name) {
        int space = name.indexOf(' ');
        u.firstName = space < 0 ? name : name.substring(0, space);
        u.lastName = space < 0 ? "" : name.substring(space + 1);
    }

    private static long number(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key).trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Missing or invalid number: " + key);
        }
    }

    private static Map<String, Object> ok(String message, User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", 0);
        m.put("message", message);
        if (user != null) m.put("data", userData(user));
        return m;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", 1);
        m.put("message", message);
        return m;
    }

    /** The keys DatabaseHelper.updateDataInUserTable reads. */
    private static Map<String, Object> userData(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("EMAIL", u.email);
        d.put("FIRST_NAME", u.firstName);
        d.put("LAST_NAME", u.lastName);
        d.put("EMAIL2", u.email2);
        d.put("ADDRESS", u.address);
        d.put("CITY", u.city);
        d.put("STATE", u.state);
        d.put("COUNTRY", u.country);
        d.put("ZIP_CODE", u.zipCode);
        d.put("BIRTH_MONTH", u.birthMonth);
        d.put("BIRTH_YEAR", u.birthYear);
        return d;
    }

    /** Adds the pairs of an url-encoded string (a query or a form body) to the map. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Writes maps, lists, strings and numbers as JSON. */
    @SuppressWarnings("unchecked")
    private static String toJson(Object o) {
        if (o instanceof Number) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<Object>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(item));
            }
            return sb.append(']').toString();
        }
        return o == null ? "null" : quote(o.toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
