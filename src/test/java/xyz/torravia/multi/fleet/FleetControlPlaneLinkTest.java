/*
 * Checks the device link and account forgetting in FleetControlPlane, with a map-backed credential
 * vault and a scripted HTTP handler. In the first test the link session is created, then polled to
 * a confirmed batch of two tickets. That fills the player map and vault and starts both logins,
 * and the ack is sent only after both logins are in. Each step runs when the test drains
 * rig.linkScheduler. The second test seeds the vault with two accounts and checks that forgetting
 * one removes its every trace and leaves the other.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.LinkHttp;

class FleetControlPlaneLinkTest {

    @TempDir
    Path dir;

    /** The credential vault as a map. */
    static final class MapVault implements HostCredentialVault {
        /**
         * A concurrent map, since the control plane may use the vault from other threads.
         */
        final Map<String, String> entries = new ConcurrentHashMap<>();
        @Override public String load(String key) { return entries.get(key); }
        @Override public void store(String key, String value) { entries.put(key, value); }
        @Override public void remove(String key) { entries.remove(key); }
        /**
         * A copy of the keys, so callers cannot change the vault through it.
         */
        @Override public List<String> accountKeys() { return new ArrayList<>(entries.keySet()); }
    }

    @Test
    void aConfirmedBatchIsRememberedLoggedInAndAckedAfterItsLogins() throws Exception {
        MapVault vault = new MapVault();
        List<String> acks = new CopyOnWriteArrayList<>();
        // Answers creation and polling for session s1 with fixed bodies, records each ack body,
        // and gives 503 to anything else.
        LinkHttp web = (method, url, bearer, body) -> {
            if (url.endsWith("/api/game-link/batch-sessions") && method.equals("POST")) {
                return new LinkHttp.Response(200, "{\"sessionId\":\"s1\",\"code\":\"ABC123\","
                        + "\"secret\":\"0123456789abcdefXYZ\",\"verificationCode\":\"42\"}", 0);
            }
            if (url.endsWith("/api/game-link/batch-sessions/s1") && method.equals("GET")) {
                return new LinkHttp.Response(200, "{\"status\":\"confirmed\",\"webEmailMasked\":\"o***@mail.vn\","
                        + "\"deviceKeyId\":\"key-1\",\"tickets\":[{\"playerId\":11,\"username\":\"acc1\","
                        + "\"ticket\":\"t-one\"},{\"playerId\":12,\"username\":\"acc2\",\"ticket\":\"t-two\"}]}", 0);
            }
            if (url.endsWith("/ack")) {
                acks.add(body);
                return new LinkHttp.Response(200, "{}", 0);
            }
            return new LinkHttp.Response(503, "", 0);
        };
        try (FleetRig rig = new FleetRig(dir, vault, web)) {
            FleetControlPlane control = rig.control;
            List<String> seen = new CopyOnWriteArrayList<>();
            long identity = control.linkIdentityVersion();
            DeviceLinkClient.Session session = control.startLink("Máy test", new DeviceLinkClient.Listener() {
                @Override public void onConfirmed(DeviceLinkClient.Confirmation c) { seen.add("confirmed"); }
                @Override public void onAcked() { seen.add("acked"); }
            });
            // Each drain of the scheduler advances the link one step.
            rig.linkScheduler.runAll();           // create
            rig.linkScheduler.runAll();           // poll: confirmed

            assertEquals("acc1", control.accountOfPlayer(11));
            assertEquals(12, control.playerIdOf("acc2"));
            // The vault maps "name:" plus the account to the player id.
            assertEquals("11", vault.load("name:acc1"));
            assertEquals("o***@mail.vn", control.deviceOwnerEmail());
            // The confirmation must raise the identity version so observers see the new link.
            assertTrue(control.linkIdentityVersion() > identity);
            // The confirmation alone sends no ack.
            assertTrue(acks.isEmpty());

            // Drains the scheduler on each poll, since the ack is sent only from a scheduled step.
            FleetRig.await(() -> {
                rig.linkScheduler.runAll();       // the ack goes out once both logins are in
                return !acks.isEmpty();
            }, "both logins, then the ack");
            assertEquals("acc1", rig.game(control.slotOfAccount("acc1")).account);
            assertEquals("acc2", rig.game(control.slotOfAccount("acc2")).account);
            assertEquals(1, acks.size());
            // The one ack names both player ids.
            assertTrue(acks.get(0).contains("11") && acks.get(0).contains("12"), acks.get(0));
            assertEquals(DeviceLinkClient.State.DONE, session.state());
            // The listener heard the confirmation before the ack, once each.
            assertEquals(List.of("confirmed", "acked"), seen);
        }
    }

    @Test
    void aForgottenAccountLeavesTheVaultItsPoolAndThePlayerMap() {
        MapVault vault = new MapVault();
        // Seeded as the link leaves them: the name key gives the player id, and the id key gives
        // the token.
        vault.store("name:acc1", "11");
        vault.store("11", "token-of-acc1");
        vault.store("name:acc2", "12");
        vault.store("12", "token-of-acc2");
        // Every HTTP call fails, so only the seeded vault feeds the control plane.
        try (FleetRig rig = new FleetRig(dir, vault, (m, u, b, j) -> new LinkHttp.Response(503, "", 0))) {
            FleetControlPlane control = rig.control;
            assertEquals(2, control.tokens().size());
            control.topology().putPool(new FleetPool("p1", "Tổ 1", List.of(
                    new PoolSlot("acc1", PartyRole.LEADER), new PoolSlot("acc2", PartyRole.MEMBER)), null, null));

            control.forgetAccount("acc1");

            assertNull(control.accountOfPlayer(11));
            assertNull(vault.load("11"));
            assertNull(vault.load("name:acc1"));
            assertEquals(1, control.tokens().size());
            assertEquals(12, control.tokens().get(0).playerId());
            assertNull(control.topology().snapshot().poolOfAccount("acc1"));
            // The other account keeps its pool and its token.
            assertEquals("p1", control.topology().snapshot().poolOfAccount("acc2").id());
        }
    }
}
