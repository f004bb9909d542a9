/*
 * Checks that skill assets are installed for a zoom level from the HTTP server started in start(),
 * shared between save slots, fetched again one by one when damaged, and refused as a whole when a
 * digest differs. slot(n) roots the record stores in slot n's directory with shared routes. Each
 * test builds a Tier130BundleInstaller from a zoom, a Tier130RmsStore, a resource source and an
 * optional progress callback, then runs it through Tier130StartupInstaller under the shared
 * install lock or calls install directly.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;
import web.WebStandIn;
import xyz.torravia.multi.resources.SharedRecordRoutes;
import xyz.torravia.multi.resources.Tier130InstallCoordinators;

class Tier130InstallTest {

    private static WebStandIn web;

    @TempDir
    Path data;

    @BeforeAll
    static void start() throws IOException {
        web = WebStandIn.start(0);
        // Every Tier130HttpSource created in these tests is pointed at this server through the
        // property; stop clears it again.
        System.setProperty(Tier130HttpSource.BASE_PROPERTY, web.baseUrl() + "/tier130");
    }

    @AfterAll
    static void stop() {
        System.clearProperty(Tier130HttpSource.BASE_PROPERTY);
        web.stop();
    }

    /** Points the record stores at slot n's directory, with the records the slots share routed. */
    private void slot(int n) {
        // data is an instance @TempDir, so it is a fresh directory for each test, and each test
        // starts with empty stores.
        Path rms = data.resolve("x3").resolve("slot-" + n).resolve("rms");
        RecordStore.configureRoot(rms);
        // The shared routes send the records that slots have in common to one place, which is how
        // slot 2 finds what slot 1 installed.
        RecordStore.configureSharedRoutes(SharedRecordRoutes.forSlotRoot(rms, () -> 0));
    }

    @Test
    void installsFromTheStandInAndASecondSlotReusesIt() throws InterruptedException {
        slot(1);
        new HostTier130InstallBridge(Tier130InstallCoordinators.shared()).install(true);
        int[] done = new int[1];
        // The callback keeps only the latest completed count, so done ends at the last value
        // reported, 148.
        Tier130BundleInstaller installer = new Tier130BundleInstaller(2, new Tier130RmsStore(), new Tier130HttpSource(),
                (completed, total) -> done[0] = completed);
        assertEquals(Tier130BundleInstaller.READY, Tier130StartupInstaller.install(Tier130InstallLocks.get(), installer));
        assertEquals(148, done[0]);
        assertTrue(Tier130SkillRenderer.preloadInstalled(2), "the installed icons decode");
        for (int skill : Tier130SkillData.CLASS_SKILL_IDS) {
            assertEquals(Tier130SkillTimeline.TOTAL_MS, Tier130SkillTimeline.totalDuration(skill));
        }

        // The second slot finds every asset in the shared store and fetches nothing.
        slot(2);
        // Both methods fail, so READY from this installer means every asset came from the shared
        // store.
        Tier130ResourceSource offline = new Tier130ResourceSource() {
            public InputStream openBundle(int zoom) throws IOException { throw new IOException("offline"); }
            public InputStream openAsset(int zoom, int id) throws IOException { throw new IOException("offline"); }
        };
        Tier130RmsStore store = new Tier130RmsStore();
        installer = new Tier130BundleInstaller(2, store, offline, null);
        assertEquals(Tier130BundleInstaller.READY, Tier130StartupInstaller.install(Tier130InstallLocks.get(), installer));

        // A damaged asset is fetched again on its own.
        store.write(2, 20140, new byte[] {1});
        // A one-byte record now sits at asset 20140 for zoom 2; only that asset is fetched again,
        // after which its length matches the size in SKILL_ICON_BYTES.
        installer = new Tier130BundleInstaller(2, store, new Tier130HttpSource(), null);
        assertEquals(Tier130BundleInstaller.READY, Tier130StartupInstaller.install(Tier130InstallLocks.get(), installer));
        assertEquals(Tier130SkillData.SKILL_ICON_BYTES[4][1], store.read(2, 20140).length);
    }

    @Test
    void refusesAnAssetWhoseDigestDiffers() throws Exception {
        slot(1);
        byte[] bundle;
        try (InputStream in = new Tier130HttpSource().openBundle(1)) {
            bundle = in.readAllBytes();
        }
        // A pixel of the first asset: same length and dimensions, another digest.
        bundle[16 + 8 + 200] ^= 1;
        Tier130ResourceSource tampered = new Tier130ResourceSource() {
            public InputStream openBundle(int zoom) { return new ByteArrayInputStream(bundle); }
            // openAsset fails, so no single-asset fetch can make up for the refused bundle.
            public InputStream openAsset(int zoom, int id) throws IOException { throw new IOException("unused"); }
        };
        Tier130RmsStore store = new Tier130RmsStore();
        assertEquals(Tier130BundleInstaller.INVALID_BUNDLE, new Tier130BundleInstaller(1, store, tampered, null).install());
        // No record is written for asset 20000 at zoom 1 when the bundle is refused.
        assertNull(store.read(1, 20000));
    }
}
