/*
 * Runs one batch link through DeviceLinkClient against a TestWeb handler: create a session, poll
 * until confirmed, bind the key id, then ack. The create call needs no bearer, and every later
 * call must carry the session secret. The first poll answers pending and later polls answer
 * confirmed with two tickets. Listener callbacks come from the scheduler's thread, so they fill
 * atomic references and count down latches that the test waits on.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonValue;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceLinkClientTest {

    /**
     * Returned by the create call; later calls without it as bearer get 401.
     */
    private static final String SECRET = "secret-0123456789abcdef";

    @Test
    void batchLinkIsCreatedPolledConfirmedAndAcked(@TempDir Path dir) throws Exception {
        AtomicInteger polls = new AtomicInteger();
        try (TestWeb web = new TestWeb()) {
            web.on("/api/game-link/batch-sessions", r -> {
                // The handler is registered on the prefix and also receives the poll and ack
                // paths, so each branch checks the exact path and method.
                if (r.path.equals("/api/game-link/batch-sessions") && r.method.equals("POST")) {
                    return new TestWeb.Reply(200, "{\"sessionId\":\"sess_1\",\"code\":\"ab-c12d\",\"secret\":\""
                            + SECRET + "\",\"verificationCode\":\"42\",\"pollAfterMs\":500,\"expiresInSec\":60}");
                }
                if (!SECRET.equals(r.bearer)) {
                    return new TestWeb.Reply(401, "{}");
                }
                if (r.path.equals("/api/game-link/batch-sessions/sess_1") && r.method.equals("GET")) {
                    // The first poll answers pending, which makes the client poll at least twice.
                    return polls.incrementAndGet() == 1
                            ? new TestWeb.Reply(200, "{\"status\":\"pending\"}")
                            : new TestWeb.Reply(200, "{\"status\":\"confirmed\",\"count\":2,"
                            + "\"webEmailMasked\":\"a***@b.vn\",\"deviceKeyId\":\"dk_1\",\"tickets\":["
                            + "{\"playerId\":7,\"username\":\"alpha\",\"ticket\":\"T7\"},"
                            + "{\"playerId\":9,\"username\":\"beta\",\"ticket\":\"T9\"}]}");
                }
                if (r.path.equals("/api/game-link/batch-sessions/sess_1/ack") && r.method.equals("POST")) {
                    return new TestWeb.Reply(200, "{}");
                }
                return new TestWeb.Reply(404, "{}");
            });
            Path keyFile = dir.resolve("device.key");
            DeviceKey key = DeviceKey.loadOrCreate(keyFile);
            ThreadLinkScheduler scheduler = new ThreadLinkScheduler(1);
            // The platform and version given here must appear in the create body.
            DeviceLinkClient client = new DeviceLinkClient(web.endpoint(), new UrlConnectionLinkHttp(), key,
                    scheduler, null, new DeviceLinkClientInfo("linux", "1.2.3"));

            AtomicReference<DeviceLinkClient.Code> code = new AtomicReference<>();
            AtomicReference<DeviceLinkClient.Confirmation> confirmed = new AtomicReference<>();
            CountDownLatch confirmedLatch = new CountDownLatch(1);
            CountDownLatch acked = new CountDownLatch(1);
            // The label has surrounding spaces, which the create body must not keep.
            DeviceLinkClient.Session session = client.start("  Máy treo 1  ", new DeviceLinkClient.Listener() {
                @Override public void onCode(DeviceLinkClient.Code c) { code.set(c); }
                @Override public void onConfirmed(DeviceLinkClient.Confirmation c) {
                    confirmed.set(c);
                    confirmedLatch.countDown();
                }
                @Override public void onAcked() { acked.countDown(); }
            });
            assertTrue(confirmedLatch.await(10, TimeUnit.SECONDS));

            // The server's code "ab-c12d" is shown without the dash and in upper case.
            assertEquals("ABC12D", code.get().code());
            assertEquals(web.endpoint().webBase() + "/bat-dau?ma=ABC12D", code.get().confirmUrl());
            // Request 0 is the create call.
            JsonValue create = web.requests.get(0).json();
            assertEquals("linux", create.getString("platform"));
            assertEquals("1.2.3", create.getString("clientVersion"));
            assertEquals(key.publicKey(), create.getString("devicePublicKey"));
            assertEquals("Máy treo 1", create.getString("deviceLabel"));
            assertEquals(2, confirmed.get().count());
            // The key id is bound before the listener sees the batch, and it survives a restart.
            assertEquals("dk_1", key.keyId());
            assertEquals("dk_1", DeviceKey.loadOrCreate(keyFile).keyId());

            // An ack must cover every ticket in the batch, so a subset is rejected.
            assertThrows(IllegalArgumentException.class, () -> session.ack(new int[]{7}));
            // Order does not matter: the body lists the ids sorted.
            session.ack(new int[]{9, 7});
            assertTrue(acked.await(10, TimeUnit.SECONDS));
            assertEquals(DeviceLinkClient.State.DONE, session.state());
            TestWeb.Request ack = web.requests.get(web.requests.size() - 1);
            assertEquals("/api/game-link/batch-sessions/sess_1/ack", ack.path);
            assertEquals("{\"playerIds\":[7,9]}", ack.body);
            scheduler.shutdown();
        }
    }
}
