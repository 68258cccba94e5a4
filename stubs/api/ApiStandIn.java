// Stand-in for the In2Win REST API, for local runs and tests of the app (the real server is not
// available here). JDK 17 only, no dependencies; run straight from source:
//
//   java stubs/api/ApiStandIn.java --port 0 --min-version 2.0.0 --data stubs/api/promotions.json
//
// Listens on 127.0.0.1 only, prints "listening on http://127.0.0.1:PORT/" as its first stdout line,
// logs one line per request to stderr and keeps all data in memory until killed. Optional flags:
// --files DIR (served as files/<name>; default: the "files" folder next to the data file) and
// --zone ZONE (time zone of the DAY/WEEK/MONTH entry limits; default UTC).
//
// Endpoints (relative to the base URL), matching RestAPISetup and the activities that call them:
//   POST end-users        register {"endUser":{...}}           -> 200 {"token":{"id","value"}}
//   POST tokens           log in {"token":{...}}                -> 200 {"token":{"id","value"}}
//   DELETE token          log out (bearer)                      -> 200 {}
//   GET/PUT end-user      read / change the signed-in user      -> 200 {"endUser":{...}}
//   POST password-resets  {"endUser":{"email"}}                 -> 200 {}
//   GET promotions        (bearer)                              -> 200 {"promotions":[...]}
//   POST entries          {"entry":{...}} (bearer)              -> 200 {"entry":{...}}
//   GET entries           the signed-in user's entries as sent  -> 200 {"entries":[...]}
//   GET files/<name>      static files, no checks
// Errors carry {"error":{"code":N}}; a missing or dead bearer token gives 403 with an empty body.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {

    /** Promotion fields that only drive the server's rules; left out of GET promotions. */
    static final Set<String> INTERNAL_FIELDS = Set.of(
            "codes", "postcodes", "instantWinEvery", "instantWinPrizeWonMsg", "instantWinNotWinnerMsg");
    static final Pattern APP_AGENT = Pattern.compile("^\\s*INTOWIN/([^\\s;()]*)", Pattern.CASE_INSENSITIVE);
    static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

    // configuration
    static String base;
    static long[] minVersion;
    static Path filesDir;
    static ZoneId zone = ZoneOffset.UTC;
    static List<Map<String, Object>> promotions;

    // in-memory state, guarded by LOCK
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();      // token value -> user id
    static final List<StoredEntry> entries = new ArrayList<>();
    static final List<Map<String, Object>> passwordResets = new ArrayList<>();
    static long nextUserId = 1;
    static long nextEntryId = 1;

    static final class User {
        long id;
        String email = "", password = "", facebookId = "", facebookToken = "";
        String fullName = "", dob = "", gender = "", mobile = "", address = "", postcode = "";
        String deviceId = "", os = "";
        boolean notificationsEnabled;
    }

    static final class StoredEntry {
        long id;
        long userId;
        String promotionId;
        String duplicateKey;
        Instant created;
        Map<String, Object> body;
        boolean won;
    }

    /** An API error answer: status plus {"error":{"code":N}}, or an empty body when code is null. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Integer code;

        ApiError(int status, Integer code) {
            super(null, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    record Reply(int status, String contentType, byte[] body) {
    }

    // ------------------------------------------------------------------------------------ startup

    public static void main(String[] args) throws Exception {
        int port = -1;
        String minVersionText = "0";
        Path dataFile = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--port" -> port = portNumber(need(a, v));
                case "--min-version" -> minVersionText = need(a, v);
                case "--data" -> dataFile = Path.of(need(a, v));
                case "--files" -> filesDir = Path.of(need(a, v));
                case "--zone" -> zone = ZoneId.of(need(a, v));
                default -> usage("unknown argument: " + a);
            }
            i++;
        }
        if (port < 0 || port > 65535) usage("--port is required (0 = any free port)");
        if (dataFile == null) usage("--data is required");
        minVersion = parseVersion(minVersionText);
        if (filesDir == null) {
            Path parent = dataFile.toAbsolutePath().getParent();
            filesDir = parent.resolve("files");
        }

        Object data;
        try {
            data = Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        } catch (IOException | Json.JsonException e) {
            System.err.println("cannot read promotions from " + dataFile + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        List<Map<String, Object>> raw = promotionList(data);

        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            System.err.println("cannot listen on 127.0.0.1:" + port + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        promotions = new ArrayList<>();
        for (Map<String, Object> p : raw) {
            @SuppressWarnings("unchecked")
            Map<String, Object> withBase = (Map<String, Object>) replaceBase(p);
            promotions.add(withBase);
        }
        server.createContext("/", ApiStandIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("listening on " + base);
        System.out.flush();
    }

    static int portNumber(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            usage("--port needs a number");
            return -1;
        }
    }

    static String need(String flag, String value) {
        if (value == null) usage(flag + " needs a value");
        return value;
    }

    static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: java ApiStandIn.java --port N --data promotions.json"
                + " [--min-version X.Y.Z] [--files DIR] [--zone ZONE]");
        System.exit(2);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> promotionList(Object data) {
        Object list = data instanceof Map<?, ?> m ? m.get("promotions") : data;
        if (!(list instanceof List<?> l)) {
            System.err.println("data file must hold {\"promotions\": [...]}");
            System.exit(1);
            return null;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> ids = new java.util.HashSet<>();
        for (Object o : l) {
            if (!(o instanceof Map) || text(((Map<String, Object>) o).get("id")).isEmpty()) {
                System.err.println("every promotion must be an object with an \"id\"");
                System.exit(1);
            }
            Map<String, Object> p = (Map<String, Object>) o;
            if (!ids.add(text(p.get("id")))) {
                System.err.println("duplicate promotion id " + p.get("id"));
                System.exit(1);
            }
            out.add(p);
        }
        return out;
    }

    /** Deep copy with "{base}" in every string replaced by this server's base URL. */
    static Object replaceBase(Object v) {
        if (v instanceof String s) return s.replace("{base}", base);
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, val) -> out.put((String) k, replaceBase(val)));
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(replaceBase(o));
            return out;
        }
        return v;
    }

    // --------------------------------------------------------------------------- request handling

    static void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 500;
        try {
            Reply reply;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                String p = path.startsWith("/") ? path.substring(1) : path;
                if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
                if (p.startsWith("files/") || p.equals("files")) {
                    reply = serveFile(method, p.substring(Math.min(p.length(), 6)));
                } else {
                    synchronized (LOCK) {
                        reply = route(ex, method, p, new String(body, StandardCharsets.UTF_8));
                    }
                }
            } catch (ApiError e) {
                reply = e.code == null ? new Reply(e.status, null, null) : error(e.status, e.code);
            } catch (Json.JsonException e) {
                reply = error(400, 0);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(500, 500);
            }
            status = reply.status();
            send(ex, method, reply);
        } catch (IOException e) {
            System.err.println("I/O error answering " + method + " " + path + ": " + e);
        } finally {
            System.err.println(method + " " + path + " " + status);
            ex.close();
        }
    }

    static void send(HttpExchange ex, String method, Reply reply) throws IOException {
        byte[] body = reply.body();
        if (reply.contentType() != null) ex.getResponseHeaders().set("Content-Type", reply.contentType());
        if (body == null || body.length == 0 || method.equals("HEAD")) {
            if (body != null && method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            }
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            ex.sendResponseHeaders(reply.status(), body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static Reply route(HttpExchange ex, String method, String path, String body) {
        checkAppVersion(ex);
        switch (path) {
            case "end-users":
                if (method.equals("POST")) return register(object(body, "endUser"));
                break;
            case "tokens":
                if (method.equals("POST")) return login(object(body, "token"));
                break;
            case "token":
                if (method.equals("DELETE")) return logout(ex);
                break;
            case "end-user":
                if (method.equals("GET")) return ok(Map.of("endUser", view(signedIn(ex))));
                if (method.equals("PUT")) return updateProfile(signedIn(ex), object(body, "endUser"));
                break;
            case "password-resets":
                if (method.equals("POST")) return passwordReset(object(body, "endUser"));
                break;
            case "promotions":
                if (method.equals("GET")) return listPromotions(signedIn(ex));
                break;
            case "entries":
                if (method.equals("GET")) return listEntries(signedIn(ex));
                if (method.equals("POST")) {
                    User u = signedIn(ex);
                    return enter(u, object(body, "entry"));
                }
                break;
            default:
                break;
        }
        throw new ApiError(404, 404);
    }

    /** 403 code 2 when the app's User-Agent version is below --min-version; other agents pass. */
    static void checkAppVersion(HttpExchange ex) {
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        if (agent == null) return;
        Matcher m = APP_AGENT.matcher(agent);
        if (m.find() && compareVersions(parseVersion(m.group(1)), minVersion) < 0) {
            throw new ApiError(403, 2);
        }
    }

    static long[] parseVersion(String v) {
        String[] parts = v.trim().split("\\.", -1);
        long[] out = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Matcher m = Pattern.compile("^\\d+").matcher(parts[i]);
            out[i] = m.find() ? Long.parseLong(m.group().length() > 18 ? "999999999999999999" : m.group()) : 0;
        }
        return out;
    }

    static int compareVersions(long[] a, long[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) return Long.compare(x, y);
        }
        return 0;
    }

    /** The user behind "Authorization: Bearer <live token>", else 403 with an empty body. */
    static User signedIn(HttpExchange ex) {
        String value = bearer(ex);
        Long id = value == null ? null : sessions.get(value);
        User u = id == null ? null : users.get(id);
        if (u == null) throw new ApiError(403, null);
        return u;
    }

    static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        h = h.trim();
        if (h.length() <= 7 || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return h.substring(7).trim();
    }

    /** The body's JSON object under key (a one-element array around it is accepted too). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String body, String key) {
        Object v = Json.parse(body);
        if (v instanceof List<?> l && !l.isEmpty()) v = l.get(0);
        if (v instanceof Map<?, ?> m && m.get(key) instanceof Map<?, ?> inner) return (Map<String, Object>) inner;
        throw new ApiError(400, 0);
    }

    // ------------------------------------------------------------------------------ users, tokens

    static Reply register(Map<String, Object> in) {
        String facebookId = text(in.get("facebookId")).trim();
        String email = text(in.get("email")).trim();
        String password = text(in.get("password"));
        if (facebookId.isEmpty() && (email.isEmpty() || password.isEmpty())) throw new ApiError(400, 0);
        if (!email.isEmpty() && userByEmail(email) != null) throw new ApiError(400, -1);
        if (!facebookId.isEmpty() && userByFacebookId(facebookId) != null) throw new ApiError(400, -1);

        User u = new User();
        u.id = nextUserId++;
        u.facebookId = facebookId;
        u.facebookToken = text(in.get("facebookToken"));
        u.email = email;
        u.password = password;
        applyProfile(u, in);
        users.put(u.id, u);
        return ok(Map.of("token", newSession(u)));
    }

    static Reply login(Map<String, Object> in) {
        String facebookId = text(in.get("facebookId")).trim();
        User u = null;
        if (!facebookId.isEmpty()) {
            u = userByFacebookId(facebookId);
            if (u != null && !text(in.get("facebookToken")).isEmpty()) u.facebookToken = text(in.get("facebookToken"));
        } else {
            User candidate = userByEmail(text(in.get("email")).trim());
            String password = text(in.get("password"));
            if (candidate != null && !password.isEmpty() && password.equals(candidate.password)) u = candidate;
        }
        if (u == null) throw new ApiError(500, 1);
        if (!text(in.get("deviceId")).isEmpty()) u.deviceId = text(in.get("deviceId"));
        return ok(Map.of("token", newSession(u)));
    }

    static Reply logout(HttpExchange ex) {
        signedIn(ex);
        sessions.remove(bearer(ex));
        return ok(new LinkedHashMap<>());
    }

    static Reply updateProfile(User u, Map<String, Object> in) {
        String email = text(in.get("email")).trim();
        if (!email.isEmpty()) {
            User other = userByEmail(email);
            if (other != null && other != u) throw new ApiError(400, -1);
            u.email = email;
        }
        String password = text(in.get("password"));
        if (!password.isEmpty()) u.password = password;
        applyProfile(u, in);
        return ok(Map.of("endUser", view(u)));
    }

    static Reply passwordReset(Map<String, Object> in) {
        User u = userByEmail(text(in.get("email")).trim());
        if (u == null) throw new ApiError(404, 3);
        Map<String, Object> reset = new LinkedHashMap<>();
        reset.put("userId", u.id);
        reset.put("email", u.email);
        reset.put("requested", Instant.now().toString());
        passwordResets.add(reset);
        return ok(new LinkedHashMap<>());
    }

    /** Copies the profile fields present in the request onto the user. */
    static void applyProfile(User u, Map<String, Object> in) {
        if (in.containsKey("fullName")) u.fullName = text(in.get("fullName"));
        if (in.containsKey("dob")) u.dob = text(in.get("dob"));
        if (in.containsKey("gender")) u.gender = text(in.get("gender"));
        if (in.containsKey("mobile")) u.mobile = text(in.get("mobile"));
        if (in.containsKey("address")) u.address = text(in.get("address"));
        if (in.containsKey("postcode")) u.postcode = text(in.get("postcode"));
        if (in.containsKey("os")) u.os = text(in.get("os"));
        if (!text(in.get("deviceId")).isEmpty()) u.deviceId = text(in.get("deviceId"));
        if (in.containsKey("notificationsEnabled")) u.notificationsEnabled = truthy(in.get("notificationsEnabled"));
    }

    static Map<String, Object> view(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("fullName", u.fullName);
        m.put("email", u.email);
        m.put("mobile", u.mobile);
        m.put("dob", u.dob);
        m.put("address", u.address);
        m.put("gender", u.gender);
        m.put("postcode", u.postcode);
        m.put("notificationsEnabled", u.notificationsEnabled);
        m.put("deviceId", u.deviceId);
        return m;
    }

    static Map<String, Object> newSession(User u) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String value = HexFormat.of().formatHex(bytes);
        sessions.put(value, u.id);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("id", u.id);          // the app keeps this as its "user_id"
        token.put("value", value);
        return token;
    }

    static User userByEmail(String email) {
        if (email.isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    static User userByFacebookId(String facebookId) {
        for (User u : users.values()) if (!u.facebookId.isEmpty() && u.facebookId.equals(facebookId)) return u;
        return null;
    }

    // ------------------------------------------------------------------------ promotions, entries

    static Reply listPromotions(User u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : promotions) {
            Map<String, Object> copy = new LinkedHashMap<>(p);
            copy.keySet().removeAll(INTERNAL_FIELDS);
            out.add(copy);
        }
        return ok(Map.of("promotions", out));
    }

    /** The user's entries as they were sent, with their ids, oldest first. */
    static Reply listEntries(User u) {
        List<Object> out = new ArrayList<>();
        for (StoredEntry e : entries) {
            if (e.userId == u.id) {
                Map<String, Object> copy = new LinkedHashMap<>(e.body);
                copy.put("id", String.valueOf(e.id));
                out.add(copy);
            }
        }
        return ok(Map.of("entries", out));
    }

    static Reply enter(User u, Map<String, Object> in) {
        Instant now = Instant.now();
        String promotionId = text(in.get("parent")).trim();
        Map<String, Object> promo = null;
        for (Map<String, Object> p : promotions) if (text(p.get("id")).equals(promotionId)) promo = p;

        // -2: unknown, switched off, not started or ended
        if (promo == null || Boolean.FALSE.equals(promo.get("enable"))) throw new ApiError(400, -2);
        Instant start = instant(promo.get("start")), end = instant(promo.get("end"));
        if ((end != null && end.isBefore(now)) || (start != null && start.isAfter(now))) throw new ApiError(400, -2);

        // -3: a CODE promotion needs one of its codes (case-insensitive)
        String type = text(promo.get("type"));
        String data = text(in.get("data")).trim();
        if (type.equals("CODE") && !containsIgnoreCase(promo.get("codes"), data)) throw new ApiError(400, -3);

        // -6: a promotion with a postcode list only takes entries from those postcodes
        if (promo.get("postcodes") instanceof List<?> postcodes && !postcodes.isEmpty()
                && !containsIgnoreCase(postcodes, text(in.get("postcode")).trim())) {
            throw new ApiError(400, -6);
        }

        // -4: the same content by the same user to the same promotion
        String key = type.equals("CODE")
                ? "code:" + data.toUpperCase(Locale.ROOT)
                : "data:" + text(in.get("data")) + "\u0000target:" + text(in.get("targetName"))
                  + "\u0000pic:" + sha256(text(in.get("pic")));
        List<StoredEntry> mine = new ArrayList<>();
        for (StoredEntry e : entries) {
            if (e.userId == u.id && e.promotionId.equals(promotionId)) mine.add(e);
        }
        for (StoredEntry e : mine) if (e.duplicateKey.equals(key)) throw new ApiError(400, -4);

        // -5: countLimit entries within the limit period (PERIOD = ever, DAY/WEEK/MONTH = calendar)
        long limit = number(promo.get("countLimit"));
        if (limit > 0) {
            Instant from = periodStart(text(promo.get("limitType")), now);
            long count = mine.stream().filter(e -> !e.created.isBefore(from)).count();
            if (count >= limit) throw new ApiError(400, -5);
        }

        StoredEntry stored = new StoredEntry();
        stored.id = nextEntryId++;
        stored.userId = u.id;
        stored.promotionId = promotionId;
        stored.duplicateKey = key;
        stored.created = now;
        stored.body = new LinkedHashMap<>(in);
        entries.add(stored);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(stored.id));
        out.put("parent", promotionId);
        out.put("type", type);
        out.put("created", now.toString());
        long every = number(promo.get("instantWinEvery"));
        if (every > 0) {
            long received = entries.stream().filter(e -> e.promotionId.equals(promotionId)).count();
            stored.won = received % every == 0;
            if (stored.won) {
                out.put("instantWinMsg", textOr(promo.get("instantWinMsg"), "Congratulations, you are an instant winner!"));
                out.put("instantWinPrizeWonMsg", textOr(promo.get("instantWinPrizeWonMsg"), "You have won " + text(promo.get("prize")) + "."));
            } else {
                out.put("instantWinNotWinnerMsg", textOr(promo.get("instantWinNotWinnerMsg"), "Sorry, not a winner this time."));
            }
        }
        return ok(Map.of("entry", out));
    }

    static Instant periodStart(String limitType, Instant now) {
        LocalDate today = now.atZone(zone).toLocalDate();
        LocalDate first = switch (limitType.toUpperCase(Locale.ROOT)) {
            case "DAY" -> today;
            case "WEEK" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            case "MONTH" -> today.withDayOfMonth(1);
            default -> null;        // PERIOD (or anything else): the whole promotion
        };
        return first == null ? Instant.MIN : first.atStartOfDay(zone).toInstant();
    }

    static Instant instant(Object v) {
        String s = text(v).trim();
        if (s.isEmpty()) return null;
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    static boolean containsIgnoreCase(Object list, String value) {
        if (!(list instanceof List<?> l) || value.isEmpty()) return false;
        for (Object o : l) if (text(o).trim().equalsIgnoreCase(value)) return true;
        return false;
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----------------------------------------------------------------------------------- files

    static Reply serveFile(String method, String name) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) throw new ApiError(404, 404);
        if (!FILE_NAME.matcher(name).matches()) throw new ApiError(404, 404);
        Path file = filesDir.resolve(name);
        if (!Files.isRegularFile(file)) throw new ApiError(404, 404);
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    // --------------------------------------------------------------------------------- helpers

    static Reply ok(Object json) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, int code) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.write(Map.of("error", Map.of("code", code))).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON value as text: null gives "", numbers without a needless ".0". */
    static String text(Object v) {
        if (v == null) return "";
        if (v instanceof String s) return s;
        if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite() && Math.abs(d) < 1e15) {
            return String.valueOf(d.longValue());
        }
        if (v instanceof Map || v instanceof List) return Json.write(v);
        return String.valueOf(v);
    }

    static String textOr(Object v, String fallback) {
        String s = text(v);
        return s.isEmpty() ? fallback : s;
    }

    static long number(Object v) {
        if (v instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(text(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean truthy(Object v) {
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.doubleValue() != 0;
        String s = text(v).trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on") || s.equals("1") || s.equalsIgnoreCase("yes");
    }

    // ------------------------------------------------------------------------------------ JSON

    /** Tiny JSON reader/writer: objects (LinkedHashMap), arrays, strings, numbers, booleans, null. */
    static final class Json {
        static final class JsonException extends RuntimeException {
            JsonException(String message) {
                super(message);
            }
        }

        private final String s;
        private int i;
        private int depth;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skipSpace();
            Object v = p.value();
            p.skipSpace();
            if (p.i != text.length()) throw p.fail("unexpected text after the value");
            return v;
        }

        private JsonException fail(String what) {
            return new JsonException(what + " at offset " + i);
        }

        private void skipSpace() {
            while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '\n' || s.charAt(i) == '\r')) i++;
        }

        private Object value() {
            if (i >= s.length()) throw fail("value expected");
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return literal("true", Boolean.TRUE);
                case 'f': return literal("false", Boolean.FALSE);
                case 'n': return literal("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) return number();
                    throw fail("unexpected character '" + c + "'");
            }
        }

        private Object literal(String word, Object v) {
            if (!s.startsWith(word, i)) throw fail("bad literal");
            i += word.length();
            return v;
        }

        private Map<String, Object> object() {
            if (++depth > 200) throw fail("nested too deeply");
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            skipSpace();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                depth--;
                return m;
            }
            while (true) {
                skipSpace();
                if (i >= s.length() || s.charAt(i) != '"') throw fail("object key expected");
                String key = string();
                skipSpace();
                if (i >= s.length() || s.charAt(i) != ':') throw fail("':' expected");
                i++;
                skipSpace();
                m.put(key, value());
                skipSpace();
                if (i >= s.length()) throw fail("'}' expected");
                char c = s.charAt(i++);
                if (c == '}') break;
                if (c != ',') throw fail("',' or '}' expected");
            }
            depth--;
            return m;
        }

        private List<Object> array() {
            if (++depth > 200) throw fail("nested too deeply");
            List<Object> l = new ArrayList<>();
            i++;
            skipSpace();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                depth--;
                return l;
            }
            while (true) {
                skipSpace();
                l.add(value());
                skipSpace();
                if (i >= s.length()) throw fail("']' expected");
                char c = s.charAt(i++);
                if (c == ']') break;
                if (c != ',') throw fail("',' or ']' expected");
            }
            depth--;
            return l;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c < 0x20) throw fail("control character in string");
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) throw fail("unterminated escape");
                char e = s.charAt(i++);
                switch (e) {
                    case '"' -> b.append('"');
                    case '\\' -> b.append('\\');
                    case '/' -> b.append('/');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw fail("bad \\u escape");
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw fail("bad \\u escape");
                        }
                        i += 4;
                    }
                    default -> throw fail("bad escape");
                }
            }
        }

        private Object number() {
            int start = i;
            if (s.charAt(i) == '-') i++;
            if (i < s.length() && s.charAt(i) == '0') i++;
            else if (!digits()) throw fail("digit expected");
            boolean integral = true;
            if (i < s.length() && s.charAt(i) == '.') {
                i++;
                integral = false;
                if (!digits()) throw fail("digit expected");
            }
            if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                i++;
                integral = false;
                if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
                if (!digits()) throw fail("digit expected");
            }
            String n = s.substring(start, i);
            if (integral) {
                try {
                    return Long.parseLong(n);
                } catch (NumberFormatException tooBig) {
                    // falls through to a double
                }
            }
            return Double.parseDouble(n);
        }

        private boolean digits() {
            int start = i;
            while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') i++;
            return i > start;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String str) {
                quote(b, str);
            } else if (v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) b.append("null");
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d);
                else b.append(d);
            } else if (v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) b.append(',');
                    write(b, l.get(k));
                }
                b.append(']');
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String str) {
            b.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    case '\b' -> b.append("\\b");
                    case '\f' -> b.append("\\f");
                    default -> {
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                    }
                }
            }
            b.append('"');
        }
    }
}
