package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Test helper: a small HTTP server on 127.0.0.1 with one handler per path prefix. */
final class TestWeb implements AutoCloseable {

    /** One request as the handler sees it. */
    static final class Request {
        final String method;
        final String path;
        final String bearer;
        final String body;

        Request(String method, String path, String bearer, String body) {
            this.method = method;
            this.path = path;
            this.bearer = bearer;
            this.body = body;
        }

        JsonValue json() {
            return new JsonReader().parse(body);
        }
    }

    /** An answer: status and JSON body. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    final List<Request> requests = new ArrayList<>();
    private final HttpServer server;

    TestWeb() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    TestWeb on(String prefix, Handler handler) {
        server.createContext(prefix, exchange -> serve(exchange, handler));
        return this;
    }

    LinkEndpoint endpoint() {
        return LinkEndpoint.of("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null,
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Reply reply;
        try {
            synchronized (requests) {
                requests.add(request);
            }
            reply = handler.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "{}");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Verifies an Ed25519 signature over {@code text} by a raw base64url public key. */
    static boolean verify(String publicKey, String text, String signature) throws Exception {
        byte[] raw = Base64.getUrlDecoder().decode(publicKey);
        // X.509 SubjectPublicKeyInfo prefix for a raw 32-byte Ed25519 key.
        byte[] spki = new byte[12 + raw.length];
        System.arraycopy(new byte[]{0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00},
                0, spki, 0, 12);
        System.arraycopy(raw, 0, spki, 12, raw.length);
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(spki)));
        verifier.update(text.getBytes(StandardCharsets.UTF_8));
        try {
            return verifier.verify(Base64.getUrlDecoder().decode(signature));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
