/*
 * Checks record persistence through mResources over RecordStore files, laid out like a host slot
 * with shared routes for server 3. Each test calls slotRoot first, and the routes are cleared
 * after each test so they cannot reach another test. The checks cover the round trip, where
 * per-character and pack records land, how absent or malformed records read, and what purging
 * removes.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;
import xyz.torravia.multi.resources.SharedRecordRoutes;

class mResourcesTest {

    @TempDir
    Path data;

    @AfterEach
    void unroute() {
        RecordStore.configureSharedRoutes(null);
    }

    /** A slot's record root as the host lays it out, with the shared routes of server 3. */
    private Path slotRoot() throws IOException {
        // The slot's record root is x3/slot-1/rms inside the temporary directory.
        Path rms = Files.createDirectories(data.resolve("x3").resolve("slot-1").resolve("rms"));
        RecordStore.configureRoot(rms);
        // The supplier gives server id 3, which names the shared character folder below.
        RecordStore.configureSharedRoutes(SharedRecordRoutes.forSlotRoot(rms, () -> 3));
        return rms;
    }

    @Test
    void recordsRoundTripUnderTheSlotRoot() throws IOException {
        Path rms = slotRoot();

        mResources.saveInt("indLanguage", 0);
        mResources.saveRecordString("acc", "ninja01");
        assertEquals(0, mResources.loadInt("indLanguage"));
        assertEquals("ninja01", mResources.loadRecordString("acc"));
        // A record lands in a folder named "nsoc" plus the store name, as record 1.
        assertTrue(Files.isRegularFile(rms.resolve("nsocindLanguage").resolve("1")));

        // A per-character store goes to the edition's shared place, under the server id.
        byte[] settings = {1, 2, 3, 4, 5};
        mResources.saveRecordBytes("CharAutoCfg0a1b2c3d", settings);
        assertArrayEquals(settings, mResources.loadRecordBytes("CharAutoCfg0a1b2c3d"));
        // Per-character stores go under x3/shared/characters/3, outside the slot.
        assertTrue(Files.isRegularFile(data.resolve("x3").resolve("shared").resolve("characters")
                .resolve("3").resolve("nsocCharAutoCfg0a1b2c3d").resolve("1")));
        // Nothing is written into the slot root for that store.
        assertFalse(Files.exists(rms.resolve("nsocCharAutoCfg0a1b2c3d").resolve("1")));

        // Saving again replaces the one record.
        mResources.saveInt("indLanguage", 7);
        assertEquals(7, mResources.loadInt("indLanguage"));
    }

    @Test
    void missingDeletedAndMalformedRecordsReadAsAbsent() throws IOException {
        slotRoot();
        // An int never saved reads as -1.
        assertEquals(-1, mResources.loadInt("prevLanguage"));
        assertNull(mResources.loadRecordString("token"));
        assertNull(mResources.loadRecordBytes("nj_part"));

        mResources.saveInt("prevLanguage", 1);
        mResources.deleteRecord("prevLanguage");
        assertEquals(-1, mResources.loadInt("prevLanguage"));
        // Deleting a record that is already gone must not throw.
        mResources.deleteRecord("prevLanguage");

        // An int record that is not four bytes is no int.
        mResources.saveRecordBytes("isSound", new byte[] {1});
        // One byte cannot be an int, so it reads as absent.
        assertEquals(-1, mResources.loadInt("isSound"));
    }

    @Test
    void purgeDropsTheResourcePacksOnly() throws IOException {
        slotRoot();
        mResources.saveRecordBytes("nj_part", new byte[] {9});
        mResources.saveRecordBytes("dataVersion", new byte[] {4});
        mResources.saveInt("indLanguage", 0);

        mResources.purgeResourcePacks();

        assertNull(mResources.loadRecordBytes("nj_part"));
        assertNull(mResources.loadRecordBytes("dataVersion"));
        // A plain setting survives the purge.
        assertEquals(0, mResources.loadInt("indLanguage"));
    }

    @Test
    void aPurgedPackIsNotAdoptedBackFromAnotherSlotsOldRecord() throws IOException {
        slotRoot();
        // A pack as a slot kept it before the slots shared their packs.
        Path old = Files.createDirectories(data.resolve("x3").resolve("slot-2").resolve("rms")
                .resolve("nsocdata"));
        Files.write(old.resolve("1"), new byte[] {4});
        // The first read finds and adopts it.
        assertArrayEquals(new byte[] {4}, mResources.loadRecordBytes("data"), "adopted into the shared place");

        mResources.purgeResourcePacks();

        // Purging removes it, and the old slot-2 record must not be adopted back.
        assertNull(mResources.loadRecordBytes("data"));
    }
}
