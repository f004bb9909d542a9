/*
 * Tests ConfigSync against a TestWeb handler that keeps one config document with a revision.
 * ManualScheduler makes delayed pushes and retries run only when a test advances its time. The
 * handler answers GET with the stored document, or 404 when there is none. It answers any other
 * method with 422 if the document contains "refuse", with 409 and the current copy if baseRevision
 * differs, and otherwise it stores the document and bumps the revision. Applied remote configs and
 * every write body are recorded, so tests can check what ConfigSync took from the web and what it
 * sent.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigSyncTest {

    /** The web's copy: one document per account, its revision growing by one per save. */
    private long webRevision;
    /**
     * Null until a test sets it or a save is stored; while null, GET answers 404.
     */
    private String webDoc;
    private String webLabel;
    /**
     * The raw body of every non-GET request, including refused and conflicting ones.
     */
    private final List<String> saves = new ArrayList<>();
    /**
     * Each RemoteConfig that ConfigSync hands to its apply callback.
     */
    private final List<RemoteConfig> applied = new ArrayList<>();
    /**
     * Queued tasks run only inside advance() or when queued() counts them; it also serves as the
     * token's clock through nowMs.
     */
    private final ManualScheduler scheduler = new ManualScheduler();
    /**
     * Bound to dk_1 before each test so FleetAccessToken can sign its token request.
     */
    private DeviceKey key;

    @TempDir
    Path dir;

    @BeforeEach
    void linkedKey() throws Exception {
        key = DeviceKey.loadOrCreate(dir.resolve("device.key"));
        key.bindKeyId("dk_1");
    }

    private TestWeb web() throws IOException {
        // The token route grants "tok" to any request; these tests do not check signatures.
        return new TestWeb().on("/api/fleet/token", r -> new TestWeb.Reply(200, "{\"accessToken\":\"tok\"}"))
                .on(ConfigSync.PATH, r -> {
                    // Locked on the test instance because the handler runs on the server's thread
                    // while tests change the web fields inside synchronized(this).
                    synchronized (this) {
                        if (r.method.equals("GET")) {
                            return webDoc == null ? new TestWeb.Reply(404, "{}") : new TestWeb.Reply(200, current());
                        }
                        JsonValue put = r.json();
                        saves.add(r.body);
                        // Checked before the revision, so a refused document gets 422 even when
                        // its base is current.
                        if (put.getString("doc").contains("refuse")) {
                            return new TestWeb.Reply(422, "{}");
                        }
                        // A save must name the revision it was based on; any other base gets 409
                        // with the web's current copy, which ConfigSync turns into a conflict.
                        if (put.getLong("baseRevision") != webRevision) {
                            return new TestWeb.Reply(409, current());
                        }
                        webRevision++;
                        webDoc = put.getString("doc");
                        webLabel = put.getString("deviceLabel");
                        // A successful save answers with only the new revision and time, not the
                        // document.
                        return new TestWeb.Reply(200, "{\"revision\":" + webRevision + ",\"updatedAtMs\":5}");
                    }
                });
    }

    private String current() {
        // The label and document are quoted, so the document travels as a JSON string inside the
        // object.
        return "{\"revision\":" + webRevision + ",\"updatedAtMs\":5,\"deviceLabel\":" + LinkJson.quote(webLabel)
                + ",\"doc\":" + LinkJson.quote(webDoc) + "}";
    }

    private ConfigSync sync(LinkEndpoint endpoint, LinkHttp http) {
        // The token signs with the scheduler's clock, state goes to a file in the temp dir, and
        // "PC nhà" is the label saves carry.
        return new ConfigSync(endpoint, http, new FleetAccessToken(endpoint, http, key, scheduler::nowMs),
                scheduler, dir.resolve("config-sync.properties"), "PC nhà", applied::add);
    }

    @Test
    void saveOnAMovedWebStopsInConflictAndKeepMineOverwrites() throws Exception {
        webRevision = 1;
        webDoc = "{\"pools\":[\"A\"]}";
        webLabel = "Laptop";
        try (TestWeb web = web()) {
            ConfigSync sync = sync(web.endpoint(), new UrlConnectionLinkHttp());
            // A local change made before the first pull does not win: the device has no base, so
            // after the pull and the push delay it applies the web's document at revision 1 and
            // sends no save.
            sync.localChanged("{\"pools\":[]}");
            sync.pull();
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            // A device that never synced takes the web's document.
            assertEquals(1, applied.size());
            assertEquals(webDoc, applied.get(0).docJson());
            assertEquals(1, sync.current().revision());
            assertFalse(sync.current().pending());
            assertTrue(saves.isEmpty());

            // Moves the web to revision 2 behind the device, so its next save, based on revision
            // 1, gets 409.
            synchronized (this) {
                webRevision = 2;
                webDoc = "{\"pools\":[\"A\",\"B\"]}";
            }
            sync.localChanged("{\"pools\":[\"C\"]}");
            assertTrue(sync.current().pending());
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);

            // The conflict holds mine, the latest local document, and theirs, read from the 409
            // body with revision, document and label.
            ConfigConflict conflict = sync.conflict();
            assertTrue(sync.current().conflicted());
            assertEquals("{\"pools\":[\"C\"]}", conflict.mine());
            assertEquals(2, conflict.theirs().revision());
            assertEquals("{\"pools\":[\"A\",\"B\"]}", conflict.theirs().docJson());
            assertEquals("Laptop", conflict.theirs().deviceLabel());

            // Keeping mine resubmits at once on base 2, which advance(0) runs; the web reaches
            // revision 3 with this device's document and label.
            sync.resolve(true);
            scheduler.advance(0);
            assertNull(sync.conflict());
            assertEquals(3, sync.current().revision());
            assertFalse(sync.current().pending());
            assertEquals("{\"pools\":[\"C\"]}", webDoc);
            assertEquals("PC nhà", webLabel);
        }
    }

    @Test
    void firstSaveGoesToAnEmptyWebAndARestartKeepsItsBase() throws Exception {
        try (TestWeb web = web()) {
            ConfigSync sync = sync(web.endpoint(), new UrlConnectionLinkHttp());
            // The web starts empty (404), so the first save goes with baseRevision 0 and creates
            // revision 1.
            sync.localChanged("{\"v\":1}");
            sync.pull();
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            // A Request is built only to parse the recorded body.
            assertEquals(0, new TestWeb.Request("", "", null, saves.get(0)).json().getLong("baseRevision"));
            assertEquals(1, sync.current().revision());
            assertFalse(sync.current().pending());

            // A second ConfigSync on the same state file treats the same document as already
            // saved, so nothing is pending or queued; a new document then saves on base 1 to
            // revision 2, and nothing is applied.
            ConfigSync restarted = sync(web.endpoint(), new UrlConnectionLinkHttp());
            restarted.localChanged("{\"v\":1}");
            assertFalse(restarted.current().pending());
            assertEquals(0, scheduler.queued());
            restarted.localChanged("{\"v\":2}");
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            assertEquals(2, saves.size());
            assertEquals(2, webRevision);
            assertEquals("{\"v\":2}", webDoc);
            assertTrue(applied.isEmpty());
        }
    }

    @Test
    void unreachableWebIsOfflineAndRetriedButARefusedDocumentIsNot() throws Exception {
        webRevision = 1;
        webDoc = "{\"v\":1}";
        // An array so the lambda can see the flag flip.
        boolean[] down = {true};
        try (TestWeb web = web()) {
            UrlConnectionLinkHttp real = new UrlConnectionLinkHttp();
            LinkHttp http = (method, url, bearer, body) -> {
                if (down[0]) {
                    // While down, every call fails, the token request included.
                    throw new java.net.ConnectException("down");
                }
                return real.send(method, url, bearer, body);
            };
            ConfigSync sync = sync(web.endpoint(), http);
            sync.pull();
            // advance(0) runs the pull, which fails to connect and marks the state offline.
            scheduler.advance(0);
            assertTrue(sync.current().offline());

            down[0] = false;
            // After RETRY_MS the retried pull succeeds and picks up revision 1.
            scheduler.advance(ConfigSync.RETRY_MS);
            assertFalse(sync.current().offline());
            assertEquals(1, sync.current().revision());

            // A 422 refusal is not offline; the document stays pending and no retry is queued.
            sync.localChanged("{\"refuse\":1}");
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            assertFalse(sync.current().offline());
            assertTrue(sync.current().pending());
            assertEquals(0, scheduler.queued());
        }
    }

    @Test
    void takingTheirsHandsTheWebDocumentOverAndEditsDuringAConflictOnlyReplaceMine() throws Exception {
        webRevision = 1;
        webDoc = "{\"v\":1}";
        try (TestWeb web = web()) {
            ConfigSync sync = sync(web.endpoint(), new UrlConnectionLinkHttp());
            sync.pull();
            scheduler.advance(0);
            synchronized (this) {
                webRevision = 2;
                webDoc = "{\"v\":2}";
            }
            sync.localChanged("{\"v\":\"mine\"}");
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            assertTrue(sync.current().conflicted());

            // Edits made during a conflict only replace mine; no save is sent, so saves stays at
            // 1.
            sync.localChanged("{\"v\":\"mine2\"}");
            scheduler.advance(ConfigSync.PUSH_DELAY_MS);
            assertEquals("{\"v\":\"mine2\"}", sync.conflict().mine());
            assertEquals(1, saves.size());

            // Taking theirs applies the web document at revision 2 and clears pending without
            // sending anything.
            sync.resolve(false);
            scheduler.advance(0);
            assertNull(sync.conflict());
            assertEquals("{\"v\":2}", applied.get(applied.size() - 1).docJson());
            assertEquals(2, sync.current().revision());
            assertFalse(sync.current().pending());
            assertEquals(1, saves.size());
        }
    }
}
