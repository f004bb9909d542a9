package web;

import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the web site and device API the host talks to ({@code nso.web.base} and
 * {@code nso.api.base}); not the real service. One process on 127.0.0.1 serves both, with every
 * state in memory and every answer computed from the requests it has seen:
 * <ul>
 *   <li>device link batch sessions: {@code POST /api/game-link/batch-sessions}, poll
 *       {@code GET …/{id}}, {@code POST …/{id}/ack}, {@code POST …/{id}/cancel}; confirmed on the
 *       page {@code /bat-dau?ma=CODE} (the user types the verification code the device shows) or
 *       with {@code POST /admin/confirm {"code","verificationCode"[,"playerIds"]}};</li>
 *   <li>the game client's own link session, a batch of one without a device key or verification
 *       code: {@code POST /api/game-link/sessions {"platform","clientVersion"}}, poll
 *       {@code GET …/{id}} (adds {@code "ticket","username"} once confirmed for one account),
 *       {@code POST …/{id}/cancel[?reason=consumed]} (a confirmed session then reads
 *       {@code consumed}); confirmed the same ways, for exactly one account;</li>
 *   <li>{@code POST /api/fleet/token} (checks the device key's Ed25519 signature),
 *       {@code GET /api/fleet/status}, {@code POST /api/fleet/device-accounts},
 *       {@code GET/PUT /api/fleet/config} (revision, 409 on a stale base),
 *       {@code POST /api/fleet/diagnostics}, {@code GET /cdn-cgi/trace};</li>
 *   <li>the pages the client opens: {@code /bat-dau}, {@code /tai-khoan} (create game accounts,
 *       unlink them), {@code /slots} (slot packs are paid: this stand-in takes no payment, so
 *       every purchase answers unpaid);</li>
 *   <li>the client's Tier130 skill art under {@code /tier130} ({@code nso.tier130.base}), see
 *       {@link Tier130Assets};</li>
 * </ul>
 * One web user is signed in on the pages ({@code demo@example.test}).
 * Start: {@code java -cp target/classes web.WebStandIn [port [gamePort]]} (default 8790, or -Dweb.port; the
 * game-server stand-in {@code game.GameServer} on {@code gamePort}, default 14444, logs in against these accounts).
 */
public final class WebStandIn implements game.Accounts {

    static final int DEFAULT_PORT = 8790;
    static final long SESSION_LIFETIME_MS = 300_000L;
    static final long TICKET_LIFETIME_MS = 300_000L;
    static final long ACCESS_LIFETIME_SEC = 900L;
    static final long TOKEN_CLOCK_SKEW_MS = 300_000L;
    static final int MAX_BATCH = 36;
    static final int ACCOUNT_LIMIT = 36;
    static final int MAX_DIAGNOSTICS_BYTES = 240 * 1024;
    private static final String SIGNATURE_PREFIX = "nso-fleet-token\n";
    private static final String CODE_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    /** X.509 SubjectPublicKeyInfo prefix of a raw 32-byte Ed25519 key. */
    private static final byte[] ED25519_SPKI_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    // ---- state -------------------------------------------------------------------

    static final class WebUser {
        final String ref;
        final String email;
        WebUser(String ref, String email) { this.ref = ref; this.email = email; }
        String masked() {
            int at = email.indexOf('@');
            return email.charAt(0) + "***" + email.substring(at);
        }
    }

    static final class GameAccount {
        final int playerId;
        final String username;
        final String ownerRef;
        /** Game password set on the account page; null when the account has none. */
        String password;
        /** Label of the device the account was last linked to; null when unlinked. */
        String linkedDevice;
        /** Device tokens handed out for this account (through ticket redemption). */
        final Set<String> tokens = new HashSet<>();
        GameAccount(int playerId, String username, String ownerRef) {
            this.playerId = playerId; this.username = username; this.ownerRef = ownerRef;
        }
    }

    static final class Device {
        final String keyId;
        final PublicKey key;
        final String label;
        final String ownerRef;
        Device(String keyId, PublicKey key, String label, String ownerRef) {
            this.keyId = keyId; this.key = key; this.label = label; this.ownerRef = ownerRef;
        }
    }

    static final class Ticket {
        final String value;
        final GameAccount account;
        final long expiresAtMs;
        boolean used;
        Ticket(String value, GameAccount account, long expiresAtMs) {
            this.value = value; this.account = account; this.expiresAtMs = expiresAtMs;
        }
    }

    static final class LinkSession {
        final String id;
        final String code;
        final String secret;
        final String verificationCode;
        final String publicKey;
        final String deviceLabel;
        final String platform;
        final String clientVersion;
        final long expiresAtMs;
        /** pending, confirmed, cancelled or expired. */
        String status = "pending";
        boolean acked;
        String deviceKeyId;
        String ownerRef;
        final List<Ticket> tickets = new ArrayList<>();
        LinkSession(String id, String code, String secret, String verificationCode, String publicKey,
                    String deviceLabel, String platform, String clientVersion, long expiresAtMs) {
            this.id = id; this.code = code; this.secret = secret; this.verificationCode = verificationCode;
            this.publicKey = publicKey; this.deviceLabel = deviceLabel; this.platform = platform;
            this.clientVersion = clientVersion; this.expiresAtMs = expiresAtMs;
        }
        /** The game client's own session: one account, no device key. */
        boolean single() { return publicKey == null; }
    }

    static final class Access {
        final Device device;
        final long expiresAtMs;
        Access(Device device, long expiresAtMs) { this.device = device; this.expiresAtMs = expiresAtMs; }
    }

    static final class ConfigDoc {
        final long revision;
        final long updatedAtMs;
        final String deviceLabel;
        final String doc;
        ConfigDoc(long revision, long updatedAtMs, String deviceLabel, String doc) {
            this.revision = revision; this.updatedAtMs = updatedAtMs; this.deviceLabel = deviceLabel; this.doc = doc;
        }
    }

    static final class Report {
        final String reportId;
        final long receivedAtMs;
        final int bytes;
        final int events;
        final int logLines;
        final String deviceLabel;
        Report(String reportId, long receivedAtMs, int bytes, int events, int logLines, String deviceLabel) {
            this.reportId = reportId; this.receivedAtMs = receivedAtMs; this.bytes = bytes;
            this.events = events; this.logLines = logLines; this.deviceLabel = deviceLabel;
        }
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final WebUser user = new WebUser("wu_1", "demo@example.test");
    private final Map<Integer, GameAccount> accounts = new LinkedHashMap<>();
    private final Map<String, LinkSession> sessions = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Access> access = new HashMap<>();
    private final Set<String> usedNonces = new HashSet<>();
    private final Map<String, ConfigDoc> configs = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private int nextPlayerId = 1001;
    private long deviceSeq;
    /** The game stand-in this process started (main), for /admin/game/…; null when none. */
    private game.GameServer gameServer;
    private int gamePort;

    private final HttpServer server;
    private final ExecutorService pool;

    private WebStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "web-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.createContext(Tier130Assets.PATH, Tier130Assets::handle);
    }

    /** Starts serving on 127.0.0.1:{@code port}; 0 picks a free port. */
    public static WebStandIn start(int port) throws IOException {
        WebStandIn s = new WebStandIn(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL both {@code nso.web.base} and {@code nso.api.base} point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("web.port", DEFAULT_PORT);
        WebStandIn s = start(port);
        System.out.println("web/API stand-in on " + s.baseUrl()
                + "  (host: -Dnso.web.base=" + s.baseUrl() + " -Dnso.api.base=" + s.baseUrl() + ")");
        s.gameServer = game.GameServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 14444, s);
        s.gamePort = s.gameServer.port();
        System.out.println("game stand-in on 127.0.0.1:" + s.gamePort
                + "  (host: -Dnso.game.host=127.0.0.1 -Dnso.game.port=" + s.gamePort + ")");
    }

    // ---- routing -----------------------------------------------------------------

    private static final class Answer {
        final int status;
        final String type;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Answer(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", Json.write(value));
    }

    private static Answer error(int status, String reason) {
        return json(status, Json.obj("error", reason));
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            answer = route(ex);
        } catch (IllegalArgumentException bad) {
            answer = error(400, "bad_request");
        } catch (RuntimeException failure) {
            failure.printStackTrace();
            answer = error(500, "internal");
        }
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.getResponseHeaders().set("x-nso-env", "standin");
        for (Map.Entry<String, String> h : answer.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = readBody(ex.getRequestBody());
        long now = System.currentTimeMillis();
        for (String batch : new String[] {"/api/game-link/batch-sessions", "/api/game-link/sessions"}) {
            if (path.equals(batch) && method.equals("POST")) return createSession(body, now, !batch.contains("batch"));
            if (!path.startsWith(batch + "/")) continue;
            String[] parts = path.substring(batch.length() + 1).split("/");
            String bearer = bearer(ex);
            if (parts.length == 1 && method.equals("GET")) return pollSession(parts[0], bearer, now);
            if (parts.length == 2 && method.equals("POST") && parts[1].equals("ack")) return ackSession(parts[0], bearer, body);
            if (parts.length == 2 && method.equals("POST") && parts[1].equals("cancel")) {
                return cancelSession(parts[0], bearer, now, query(ex).get("reason"));
            }
        }
        if (path.equals("/api/fleet/token") && method.equals("POST")) return token(body, now);
        if (path.equals("/api/fleet/status") && method.equals("GET")) return fleetStatus(auth(ex, now));
        if (path.equals("/api/fleet/device-accounts") && method.equals("POST")) return deviceAccounts(auth(ex, now), body);
        if (path.equals("/api/fleet/config") && method.equals("GET")) return getConfig(auth(ex, now));
        if (path.equals("/api/fleet/config") && method.equals("PUT")) return putConfig(auth(ex, now), body, now);
        if (path.equals("/api/fleet/diagnostics") && method.equals("POST")) return diagnostics(ex, auth(ex, now), body, now);
        if (path.equals("/cdn-cgi/trace") && method.equals("GET")) return trace(ex, now);
        if (path.equals("/admin/confirm") && method.equals("POST")) return adminConfirm(body, now);
        if (path.equals("/admin/accounts") && method.equals("POST")) return adminAccount(body);
        if (path.equals("/admin/diagnostics") && method.equals("GET")) return adminReports();
        if (path.startsWith("/admin/game/") && method.equals("POST")) return adminGame(path.substring(12), body);
        if (path.equals("/") && method.equals("GET")) return indexPage();
        if (path.equals("/bat-dau")) return method.equals("POST") ? confirmForm(form(body), now) : confirmPage(query(ex), now);
        if (path.equals("/tai-khoan")) return method.equals("POST") ? accountForm(form(body)) : accountsPage(null);
        if (path.equals("/slots")) return slotsPage(method.equals("POST"));
        return error(404, "not_found");
    }

    // ---- device link sessions ----------------------------------------------------

    private Answer createSession(String body, long now, boolean single) {
        JsonValue req = Json.object(body);
        String publicKey = single ? null : Json.str(req, "devicePublicKey");
        String label = single ? "Ứng dụng game" : Json.str(req, "deviceLabel");
        if (!single && (publicKey == null || decodePublicKey(publicKey) == null || label == null || label.isEmpty())) {
            return error(422, "invalid_device");
        }
        LinkSession s;
        synchronized (lock) {
            String code;
            do {
                code = randomCode(6);
            } while (sessionByCode(code) != null);
            s = new LinkSession(randomToken(12), code, randomToken(32), single ? null : String.format("%04d", random.nextInt(10_000)),
                    publicKey, label, Json.str(req, "platform"), Json.str(req, "clientVersion"), now + SESSION_LIFETIME_MS);
            sessions.put(s.id, s);
        }
        return json(201, Json.obj("sessionId", s.id, "code", s.code, "secret", s.secret,
                "verificationCode", s.verificationCode, "pollAfterMs", 2000, "expiresInSec", SESSION_LIFETIME_MS / 1000));
    }

    private Answer pollSession(String id, String bearer, long now) {
        synchronized (lock) {
            LinkSession s = sessions.get(id);
            if (s == null) return error(404, "no_session");
            if (!s.secret.equals(bearer)) return error(401, "unauthorized");
            expireIfDue(s, now);
            Map<String, Object> out = Json.obj("status", s.status);
            if (s.status.equals("confirmed")) {
                List<Object> list = new ArrayList<>();
                for (Ticket t : s.tickets) {
                    list.add(Json.obj("playerId", t.account.playerId, "username", t.account.username, "ticket", t.value));
                }
                out.put("tickets", list);
                out.put("count", list.size());
                out.put("deviceKeyId", s.deviceKeyId);
                out.put("webEmailMasked", user.masked());
                if (s.single()) {
                    out.put("ticket", s.tickets.get(0).value);
                    out.put("username", s.tickets.get(0).account.username);
                }
            }
            return json(200, out);
        }
    }

    private Answer ackSession(String id, String bearer, String body) {
        JsonValue req = Json.object(body);
        JsonValue ids = Json.list(req, "playerIds");
        if (ids == null) return error(422, "no_player_ids");
        Set<Integer> asked = new HashSet<>();
        for (JsonValue o : ids) {
            if (!o.isNumber()) return error(422, "bad_player_id");
            asked.add(o.asInt());
        }
        synchronized (lock) {
            LinkSession s = sessions.get(id);
            if (s == null) return error(404, "no_session");
            if (!s.secret.equals(bearer)) return error(401, "unauthorized");
            if (!s.status.equals("confirmed")) return error(409, "not_confirmed");
            Set<Integer> batch = new HashSet<>();
            for (Ticket t : s.tickets) batch.add(t.account.playerId);
            if (!batch.equals(asked)) return error(422, "ids_do_not_match_batch");
            s.acked = true;
            return json(200, Json.obj("acked", batch.size()));
        }
    }

    private Answer cancelSession(String id, String bearer, long now, String reason) {
        synchronized (lock) {
            LinkSession s = sessions.get(id);
            if (s == null) return error(404, "no_session");
            if (!s.secret.equals(bearer)) return error(401, "unauthorized");
            expireIfDue(s, now);
            if (s.status.equals("pending")) s.status = "cancelled";
            // The game client reports that it logged in with the ticket.
            if (s.status.equals("confirmed") && "consumed".equals(reason)) s.status = "consumed";
            return json(200, Json.obj("status", s.status));
        }
    }

    /**
     * Confirms a pending session for the chosen accounts of the signed-in web user, when the
     * verification code typed on the web is the one the device shows. Under lock.
     */
    private String confirm(LinkSession s, String verificationCode, List<Integer> playerIds, long now) {
        expireIfDue(s, now);
        if (!s.status.equals("pending")) return "Phiên này đã " + statusText(s.status) + ".";
        if (s.verificationCode != null && (verificationCode == null || !s.verificationCode.equals(verificationCode.trim()))) {
            return "Mã kiểm chứng không khớp với mã trên ứng dụng.";
        }
        List<GameAccount> chosen = new ArrayList<>();
        for (int id : new LinkedHashSet<>(playerIds)) {
            GameAccount a = accounts.get(id);
            if (a == null || !a.ownerRef.equals(user.ref)) return "Tài khoản game #" + id + " không thuộc bạn.";
            chosen.add(a);
        }
        if (chosen.size() > MAX_BATCH) return "Mỗi lần liên kết tối đa " + MAX_BATCH + " tài khoản.";
        if (s.single() && chosen.size() != 1) return "Chọn đúng một tài khoản game.";
        PublicKey key = s.single() ? null : decodePublicKey(s.publicKey);
        Device device = null;
        for (Device d : devices.values()) {
            if (d.key.equals(key)) device = d;
        }
        if (device == null && key != null) {
            device = new Device("dk_" + (++deviceSeq) + "_" + randomToken(8), key, s.deviceLabel, user.ref);
            devices.put(device.keyId, device);
        }
        for (GameAccount a : chosen) {
            a.linkedDevice = s.deviceLabel;
            Ticket t = new Ticket(randomToken(32), a, now + TICKET_LIFETIME_MS);
            tickets.put(t.value, t);
            s.tickets.add(t);
        }
        s.deviceKeyId = device == null ? null : device.keyId;
        s.ownerRef = user.ref;
        s.status = "confirmed";
        return null;
    }

    private static void expireIfDue(LinkSession s, long now) {
        if (s.status.equals("pending") && now >= s.expiresAtMs) s.status = "expired";
    }

    private LinkSession sessionByCode(String code) {
        for (LinkSession s : sessions.values()) {
            if (s.code.equals(code)) return s;
        }
        return null;
    }

    private Answer adminConfirm(String body, long now) {
        JsonValue req = Json.object(body);
        String code = normalizeCode(Json.str(req, "code"));
        JsonValue ids = Json.list(req, "playerIds");
        synchronized (lock) {
            LinkSession s = code == null ? null : sessionByCode(code);
            if (s == null) return error(404, "no_session");
            List<Integer> chosen = new ArrayList<>();
            if (ids == null) {
                for (GameAccount a : accounts.values()) if (a.ownerRef.equals(user.ref)) chosen.add(a.playerId);
            } else {
                for (JsonValue o : ids) if (o.isNumber()) chosen.add(o.asInt());
            }
            String refused = confirm(s, Json.str(req, "verificationCode"), chosen, now);
            if (refused != null) return error(409, refused);
            return json(200, Json.obj("status", s.status, "count", s.tickets.size(), "deviceKeyId", s.deviceKeyId));
        }
    }

    // ---- fleet token and the bearer APIs -----------------------------------------

    private Answer token(String body, long now) {
        JsonValue req = Json.object(body);
        String keyId = Json.str(req, "deviceKeyId");
        long ts = Json.num(req, "timestampMs", -1L);
        String nonce = Json.str(req, "nonce");
        String signature = Json.str(req, "signature");
        if (keyId == null || nonce == null || signature == null || ts < 0) return error(400, "bad_request");
        synchronized (lock) {
            Device device = devices.get(keyId);
            if (device == null) return error(401, "unknown_device");
            if (Math.abs(now - ts) > TOKEN_CLOCK_SKEW_MS) return error(401, "stale_timestamp");
            if (usedNonces.contains(keyId + "\n" + nonce)) return error(401, "replayed_nonce");
            if (!verify(device.key, SIGNATURE_PREFIX + keyId + "\n" + ts + "\n" + nonce, signature)) {
                return error(401, "bad_signature");
            }
            usedNonces.add(keyId + "\n" + nonce);
            String value = randomToken(40);
            access.put(value, new Access(device, now + ACCESS_LIFETIME_SEC * 1000L));
            return json(200, Json.obj("accessToken", value, "expiresInSec", ACCESS_LIFETIME_SEC,
                    "scopes", List.of("fleet:status", "fleet:device-accounts", "fleet:config", "fleet:diagnostics")));
        }
    }

    /** The device behind a live access token, or null. */
    private Device auth(HttpExchange ex, long now) {
        String bearer = bearer(ex);
        synchronized (lock) {
            Access a = bearer == null ? null : access.get(bearer);
            if (a == null || now >= a.expiresAtMs) return null;
            return a.device;
        }
    }

    private Answer fleetStatus(Device device) {
        if (device == null) return error(401, "unauthorized");
        synchronized (lock) {
            int count = 0;
            for (GameAccount a : accounts.values()) if (a.ownerRef.equals(device.ownerRef)) count++;
            int devicesOfUser = 0;
            for (Device d : devices.values()) if (d.ownerRef.equals(device.ownerRef)) devicesOfUser++;
            // No slot pack can be bought here, so no account holds a slot.
            return json(200, Json.obj("emailMasked", user.masked(),
                    "accounts", Json.obj("count", count, "limit", ACCOUNT_LIMIT),
                    "slots", Json.obj("used", 0, "total", 0, "unassignedAccounts", count),
                    "packs", List.of(), "devices", devicesOfUser));
        }
    }

    private Answer deviceAccounts(Device device, String body) {
        if (device == null) return error(401, "unauthorized");
        JsonValue req = Json.object(body);
        JsonValue asked = Json.list(req, "accounts");
        if (asked == null) return error(422, "no_accounts");
        List<Object> out = new ArrayList<>();
        synchronized (lock) {
            for (JsonValue entry : asked) {
                if (!entry.isObject()) return error(422, "bad_entry");
                int playerId = (int) Json.num(entry, "playerId", -1L);
                String token = Json.str(entry, "token");
                GameAccount a = accounts.get(playerId);
                if (a == null) {
                    out.add(Json.obj("playerId", playerId, "link", "none", "proof", "invalid"));
                    continue;
                }
                boolean linked = a.linkedDevice != null;
                boolean proven = linked && token != null && a.tokens.contains(token);
                out.add(Json.obj("playerId", playerId, "link", linked ? "active" : "none",
                        "proof", proven ? "ok" : "invalid",
                        "slot", Json.obj("assigned", false, "expiresAtMs", 0),
                        "webUserRef", linked ? a.ownerRef : null, "deviceLabel", a.linkedDevice));
            }
        }
        // The one web user of this stand-in owns every account; it holds no slot pack.
        List<Object> webUsers = List.of(Json.obj("ref", user.ref, "emailMasked", user.masked(), "packs", List.of(),
                "slotsUsed", 0, "slotsTotal", 0, "freeSwapLeft", 0));
        return json(200, Json.obj("accounts", out, "webUsers", webUsers));
    }

    private Answer getConfig(Device device) {
        if (device == null) return error(401, "unauthorized");
        synchronized (lock) {
            ConfigDoc doc = configs.get(device.ownerRef);
            if (doc == null) return error(404, "no_config");
            return json(200, configJson(doc));
        }
    }

    private Answer putConfig(Device device, String body, long now) {
        if (device == null) return error(401, "unauthorized");
        JsonValue req = Json.object(body);
        String doc = Json.str(req, "doc");
        long base = Json.num(req, "baseRevision", -1L);
        if (doc == null || base < 0) return error(422, "bad_config");
        synchronized (lock) {
            ConfigDoc current = configs.get(device.ownerRef);
            // A save must rest on the revision the web holds; otherwise the web's copy is returned.
            if (current != null && current.revision != base) return json(409, configJson(current));
            String label = Json.str(req, "deviceLabel");
            ConfigDoc saved = new ConfigDoc(current == null ? 1 : current.revision + 1, now,
                    label != null ? label : device.label, doc);
            configs.put(device.ownerRef, saved);
            return json(200, Json.obj("revision", saved.revision, "updatedAtMs", saved.updatedAtMs));
        }
    }

    private static Map<String, Object> configJson(ConfigDoc doc) {
        return Json.obj("revision", doc.revision, "updatedAtMs", doc.updatedAtMs,
                "deviceLabel", doc.deviceLabel, "doc", doc.doc);
    }

    private Answer diagnostics(HttpExchange ex, Device device, String body, long now) {
        if (device == null) return error(401, "unauthorized");
        int bytes = body.getBytes(StandardCharsets.UTF_8).length;
        if (bytes > MAX_DIAGNOSTICS_BYTES) return error(413, "payload_too_large");
        JsonValue req = Json.object(body);
        String reportId = Json.str(req, "reportId");
        if (reportId == null || reportId.isEmpty()) return error(422, "no_report_id");
        JsonValue events = Json.list(req, "events");
        JsonValue lines = Json.list(req, "runLogTail");
        synchronized (lock) {
            reports.add(new Report(reportId, now, bytes, events == null ? 0 : events.size,
                    lines == null ? 0 : lines.size, device.label));
        }
        Answer a = json(200, Json.obj("reportId", reportId, "stored", true));
        // A real edge puts its own ray id and data-centre code in CF-Ray. Here the value is the
        // current time in hex, then eight random hex digits, then a fixed "-LOC" suffix.
        a.headers.put("CF-Ray", Long.toHexString(now) + randomHex(4) + "-LOC");
        String trace = traceIdOf(ex.getRequestHeaders().getFirst("traceparent"));
        if (trace != null) a.headers.put("x-trace-id", trace);
        return a;
    }

    private Answer adminReports() {
        List<Object> out = new ArrayList<>();
        synchronized (lock) {
            for (Report r : reports) {
                out.add(Json.obj("reportId", r.reportId, "receivedAtMs", r.receivedAtMs, "bytes", r.bytes,
                        "events", r.events, "runLogLines", r.logLines, "deviceLabel", r.deviceLabel));
            }
        }
        return json(200, Json.obj("reports", out));
    }

    private static Answer trace(HttpExchange ex, long now) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String ua = ex.getRequestHeaders().getFirst("User-Agent");
        // The edge trace this answer imitates reports the visitor's real country, data-centre
        // code, TLS version and similar details. Here colo, loc and the on/off switches are fixed
        // (LOC, ZZ, off, none). Only h, ip, ts, uag and http come from the request.
        String text = "fl=standin\n"
                + "h=" + (host != null ? host : "") + "\n"
                + "ip=" + ex.getRemoteAddress().getAddress().getHostAddress() + "\n"
                + "ts=" + (now / 1000) + "." + String.format("%03d", now % 1000) + "\n"
                + "visit_scheme=http\n"
                + "uag=" + (ua != null ? ua : "") + "\n"
                + "colo=LOC\n"
                + "sliver=none\n"
                + "http=" + ex.getProtocol().toLowerCase(Locale.ROOT) + "\n"
                + "loc=ZZ\n"
                + "tls=off\n"
                + "sni=off\n"
                + "warp=off\n"
                + "gateway=off\n"
                + "rbi=off\n"
                + "kex=none\n";
        return new Answer(200, "text/plain; charset=utf-8", text);
    }

    /**
     * The game stand-in of this process: {@code POST /admin/game/stop} and {@code /admin/game/start}
     * (same port; the characters stay); {@code POST /admin/game/level {"name","level"}} sets a
     * character's level (exp 0, hp and mp full).
     */
    private synchronized Answer adminGame(String action, String body) throws IOException {
        if (action.equals("level")) {
            JsonValue req = Json.object(body);
            gameServer.setLevel(Json.str(req, "name"), (int) Json.num(req, "level", -1L));
            return json(200, Json.obj("name", Json.str(req, "name"), "level", Json.num(req, "level", -1L)));
        }
        if (action.equals("stop")) {
            if (gameServer != null) gameServer.stop();
            gameServer = null;
            return json(200, Json.obj("running", false));
        }
        if (!action.equals("start")) return error(404, "not_found");
        if (gameServer == null) gameServer = game.GameServer.start(gamePort, this);
        return json(200, Json.obj("running", true, "port", gamePort));
    }

    // game.Accounts: the game-server stand-in in this process logs in against these accounts.

    @Override
    public boolean passwordMatches(String username, String password) {
        synchronized (lock) {
            GameAccount a = accountNamed(username);
            return a != null && a.password != null && a.password.equals(password);
        }
    }

    @Override
    public String redeemTicket(String ticket) {
        long now = System.currentTimeMillis();
        synchronized (lock) {
            Ticket t = ticket == null ? null : tickets.get(ticket);
            if (t == null || t.used || now >= t.expiresAtMs) return null;
            t.used = true;
            return t.account.username;
        }
    }

    @Override
    public String tokenOwner(String token) {
        synchronized (lock) {
            for (GameAccount a : accounts.values()) {
                if (a.tokens.contains(token)) return a.username;
            }
            return null;
        }
    }

    @Override
    public String issueToken(String username) {
        synchronized (lock) {
            GameAccount a = accountNamed(username);
            if (a == null) return null;
            String token = randomToken(32);
            a.tokens.add(token);
            return token;
        }
    }

    private GameAccount accountNamed(String username) {
        for (GameAccount a : accounts.values()) {
            if (a.username.equals(username)) return a;
        }
        return null;
    }

    // ---- game accounts -----------------------------------------------------------

    /** Creates a game account of the signed-in web user; returns null or why it was refused. */
    private String createAccount(String username, String password) {
        if (username == null || !username.matches("[a-z0-9]{3,20}")) {
            return "Tên tài khoản gồm 3–20 ký tự a-z hoặc 0-9.";
        }
        if (password != null && password.isEmpty()) password = null;
        synchronized (lock) {
            int owned = 0;
            for (GameAccount a : accounts.values()) {
                if (a.username.equals(username)) return "Tên \"" + username + "\" đã có người dùng.";
                if (a.ownerRef.equals(user.ref)) owned++;
            }
            if (owned >= ACCOUNT_LIMIT) return "Đã đủ " + ACCOUNT_LIMIT + " tài khoản game.";
            int id = nextPlayerId++;
            GameAccount a = new GameAccount(id, username, user.ref);
            a.password = password;
            accounts.put(id, a);
            return null;
        }
    }

    private Answer adminAccount(String body) {
        JsonValue req = Json.object(body);
        String username = Json.str(req, "username");
        String refused = createAccount(username, Json.str(req, "password"));
        if (refused != null) return error(409, refused);
        synchronized (lock) {
            for (GameAccount a : accounts.values()) {
                if (a.username.equals(username)) return json(201, Json.obj("playerId", a.playerId, "username", a.username));
            }
        }
        return error(500, "internal");
    }

    // ---- pages -------------------------------------------------------------------

    private Answer indexPage() {
        return page("Trang web (bản thay thế)", "<ul>"
                + "<li><a href=\"/bat-dau\">Bắt đầu: nhập mã liên kết thiết bị</a></li>"
                + "<li><a href=\"/tai-khoan\">Tài khoản game</a></li>"
                + "<li><a href=\"/slots\">Slot</a></li></ul>");
    }

    private Answer confirmPage(Map<String, String> query, long now) {
        String code = normalizeCode(query.get("ma"));
        if (code == null) {
            return page("Liên kết thiết bị", "<form method=\"get\" action=\"/bat-dau\">"
                    + "<label>Mã trên ứng dụng: <input name=\"ma\" autofocus></label> <button>Tiếp</button></form>");
        }
        StringBuilder html = new StringBuilder();
        synchronized (lock) {
            LinkSession s = sessionByCode(code);
            if (s == null) return page("Liên kết thiết bị", "<p>Không có phiên liên kết với mã <b>" + esc(code) + "</b>.</p>");
            expireIfDue(s, now);
            html.append("<p>Thiết bị <b>").append(esc(s.deviceLabel)).append("</b> (").append(esc(String.valueOf(s.platform)))
                    .append(", ").append(esc(String.valueOf(s.clientVersion))).append(") xin liên kết với <b>")
                    .append(esc(user.email)).append("</b>.</p>");
            if (!s.status.equals("pending")) {
                html.append("<p id=\"status\">Phiên này đã ").append(statusText(s.status)).append(".</p>");
                return page("Liên kết thiết bị", html.toString());
            }
            html.append("<form method=\"post\" action=\"/bat-dau\"><input type=\"hidden\" name=\"ma\" value=\"")
                    .append(esc(code)).append(s.single() ? "\"><p>Chọn tài khoản game đăng nhập trên ứng dụng:</p>"
                            : "\"><p>Chọn tài khoản game đưa vào máy này (tối đa " + MAX_BATCH + "):</p>");
            int n = 0;
            for (GameAccount a : accounts.values()) {
                if (!a.ownerRef.equals(user.ref)) continue;
                n++;
                html.append("<label><input type=\"").append(s.single() ? "radio" : "checkbox").append("\" name=\"playerId\" value=\"")
                        .append(a.playerId).append(s.single() && n > 1 ? "\"> #" : "\" checked> #").append(a.playerId)
                        .append(" ").append(esc(a.username)).append("</label><br>");
            }
            if (n == 0) html.append("<p>Bạn chưa có tài khoản game nào (<a href=\"/tai-khoan\">tạo ở đây</a>); "
                    + "vẫn có thể liên kết thiết bị.</p>");
            if (!s.single()) {
                html.append("<p><label>Mã kiểm chứng hiện trên ứng dụng: <input name=\"kiem\" size=\"")
                        .append(s.verificationCode.length()).append("\"></label></p>");
            }
            html.append("<p><button name=\"action\" value=\"confirm\" id=\"confirm\">Xác nhận</button> ")
                    .append("<button name=\"action\" value=\"cancel\">Huỷ</button></p></form>");
        }
        return page("Liên kết thiết bị", html.toString());
    }

    private Answer confirmForm(Map<String, List<String>> form, long now) {
        String code = normalizeCode(first(form, "ma"));
        String message;
        synchronized (lock) {
            LinkSession s = code == null ? null : sessionByCode(code);
            if (s == null) return page("Liên kết thiết bị", "<p>Không có phiên liên kết này.</p>");
            if ("cancel".equals(first(form, "action"))) {
                expireIfDue(s, now);
                if (s.status.equals("pending")) s.status = "cancelled";
                message = "Phiên này đã " + statusText(s.status) + ".";
            } else {
                List<Integer> ids = new ArrayList<>();
                for (String v : form.getOrDefault("playerId", List.of())) ids.add(Integer.parseInt(v.trim()));
                String refused = confirm(s, first(form, "kiem"), ids, now);
                message = refused != null ? refused
                        : "Đã xác nhận " + s.tickets.size() + " tài khoản cho thiết bị " + s.deviceLabel
                        + ". Quay lại ứng dụng để hoàn tất.";
            }
        }
        return page("Liên kết thiết bị", "<p id=\"status\">" + esc(message) + "</p>");
    }

    private Answer accountForm(Map<String, List<String>> form) {
        String unlink = first(form, "unlink");
        if (unlink != null) {
            synchronized (lock) {
                GameAccount a = accounts.get(Integer.parseInt(unlink.trim()));
                if (a != null && a.ownerRef.equals(user.ref)) {
                    // Unlinking revokes every device token of the account.
                    a.linkedDevice = null;
                    a.tokens.clear();
                }
            }
            return accountsPage("Đã gỡ liên kết tài khoản #" + unlink.trim() + ".");
        }
        String username = first(form, "username");
        String refused = createAccount(username == null ? null : username.trim(), first(form, "password"));
        return accountsPage(refused != null ? refused : "Đã tạo tài khoản " + username.trim() + ".");
    }

    private Answer accountsPage(String message) {
        StringBuilder html = new StringBuilder();
        if (message != null) html.append("<p id=\"status\">").append(esc(message)).append("</p>");
        html.append("<form method=\"post\" action=\"/tai-khoan\"><label>Tên tài khoản game mới: ")
                .append("<input name=\"username\"></label> <label>Mật khẩu game: <input name=\"password\" type=\"password\"></label> ")
                .append("<button>Tạo</button></form><table border=\"1\" cellpadding=\"4\">")
                .append("<tr><th>ID</th><th>Tên</th><th>Thiết bị</th><th>Slot</th><th></th></tr>");
        synchronized (lock) {
            for (GameAccount a : accounts.values()) {
                if (!a.ownerRef.equals(user.ref)) continue;
                html.append("<tr><td>").append(a.playerId).append("</td><td>").append(esc(a.username)).append("</td><td>")
                        .append(a.linkedDevice == null ? "—" : esc(a.linkedDevice)).append("</td><td>chưa có slot</td><td>");
                if (a.linkedDevice != null) {
                    html.append("<form method=\"post\" action=\"/tai-khoan\"><input type=\"hidden\" name=\"unlink\" value=\"")
                            .append(a.playerId).append("\"><button>Gỡ liên kết</button></form>");
                }
                html.append("</td></tr>");
            }
        }
        html.append("</table>");
        return page("Tài khoản game của " + user.email, html.toString());
    }

    private Answer slotsPage(boolean purchase) {
        StringBuilder html = new StringBuilder();
        if (purchase) {
            html.append("<p id=\"status\">Chưa thanh toán: bản thay thế này không nhận thanh toán, gói slot không được kích hoạt.</p>");
        }
        int count = 0;
        synchronized (lock) {
            for (GameAccount a : accounts.values()) if (a.ownerRef.equals(user.ref)) count++;
        }
        html.append("<p>Gói slot: chưa có. Đã gán 0/0 slot · ").append(count).append(" tài khoản chưa có slot.</p>")
                .append("<form method=\"post\" action=\"/slots\"><button>Mua gói slot</button></form>");
        return page("Slot", html.toString());
    }

    private static Answer page(String title, String body) {
        return new Answer(200, "text/html; charset=utf-8", "<!doctype html><html lang=\"vi\"><head><meta charset=\"utf-8\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                + "<hr><p><a href=\"/bat-dau\">Bắt đầu</a> · <a href=\"/tai-khoan\">Tài khoản</a> · <a href=\"/slots\">Slot</a>"
                + " — bản thay thế cục bộ của trang web</p></body></html>");
    }

    private static String statusText(String status) {
        switch (status) {
            case "confirmed": return "được xác nhận";
            case "consumed": return "được dùng để đăng nhập";
            case "cancelled": return "bị huỷ";
            case "expired": return "hết hạn";
            default: return "đang chờ";
        }
    }

    // ---- helpers -----------------------------------------------------------------

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > 2 * MAX_DIAGNOSTICS_BYTES) break;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, List<String>> e : form(ex.getRequestURI().getRawQuery()).entrySet()) {
            out.put(e.getKey(), e.getValue().get(0));
        }
        return out;
    }

    private static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Strips dashes and spaces and upper-cases; null unless 6 chars of A-Z/0-9 remain. */
    static String normalizeCode(String raw) {
        if (raw == null) return null;
        String code = raw.replace("-", "").replace(" ", "").toUpperCase(Locale.ROOT);
        return code.matches("[A-Z0-9]{6}") ? code : null;
    }

    static PublicKey decodePublicKey(String base64Url) {
        try {
            byte[] raw = Base64.getUrlDecoder().decode(base64Url);
            if (raw.length != 32) return null;
            byte[] spki = new byte[ED25519_SPKI_PREFIX.length + 32];
            System.arraycopy(ED25519_SPKI_PREFIX, 0, spki, 0, ED25519_SPKI_PREFIX.length);
            System.arraycopy(raw, 0, spki, ED25519_SPKI_PREFIX.length, 32);
            return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(spki));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    private static boolean verify(PublicKey key, String signed, String signatureB64Url) {
        try {
            Signature v = Signature.getInstance("Ed25519");
            v.initVerify(key);
            v.update(signed.getBytes(StandardCharsets.UTF_8));
            return v.verify(Base64.getUrlDecoder().decode(signatureB64Url));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    /** The trace id of a W3C traceparent header ({@code 00-<trace>-<span>-<flags>}), or null. */
    private static String traceIdOf(String traceparent) {
        if (traceparent == null) return null;
        String[] parts = traceparent.trim().split("-");
        return parts.length == 4 && parts[1].matches("[0-9a-f]{32}") ? parts[1] : null;
    }

    private String randomCode(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
        return sb.toString();
    }

    private String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
