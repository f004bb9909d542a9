/*
 * Builds a four-map catalog blob in memory and checks what TileMap makes of it. The checks cover
 * tile lookups by pixel and by cell, refusal of bad blobs, and exit-based travel routing. They
 * also cover another character's falling and death, and the round trip of auto settings through
 * Char. TileMap and Char keep their state in statics shared by every test, so each test reads the
 * catalog and loads a map again before relying on it. HeadlessGl must be started before any map
 * loads, because loading draws a tileset.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules of the world model that the map catalog, travel and the auto settings rest on. */
class WorldModelTest {

    /** A loaded map draws a generated tileset, which wants libGDX's native pixmaps. */
    @BeforeAll
    static void natives() {
        HeadlessGl.start();
    }

    /** Maps 1, 2, 3 in a row (1 ↔ 2 ↔ 3) and 4 left of 1; each 10 × 5 cells, ground on row 4. */
    private static byte[] catalog(boolean truncate, boolean trailing) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Per map: id, the map through its left exit, the map through its right exit (-1 none).
        int[][] exits = {{1, 4, 2}, {2, 1, 3}, {3, 2, -1}, {4, -1, 1}};
        // The blob starts with the map count as a short, then one record per map in this order.
        out.writeShort(exits.length);
        for (int[] map : exits) {
            out.writeShort(map[0]);
            out.writeUTF("map " + map[0]);
            out.writeByte(15);
            // Map 4 writes 1 here where the others write 2; the first test expects map 4 to read
            // as a village map and map 1 as a farm map.
            out.writeByte(map[0] == 4 ? 1 : 2);
            out.writeByte(1);
            out.writeByte(0);
            // Width 10 and height 5 in cells; at 24 pixels a cell the map is 240 × 120 pixels.
            out.writeShort(10);
            out.writeShort(5);
            // First layer of 50 row-major cells: indices 40–49 are row 4, the only row set to 1.
            for (int i = 0; i < 50; i++) out.writeShort(i >= 40 ? 1 : 0);
            // A wall cell at column 5 of row 3, on the ground.
            for (int i = 0; i < 50; i++) out.writeShort(i >= 40 || i == 35 ? 14 : 0);
            // The exit count is 0, 1 or 2, and must match the records the loop below writes.
            out.writeByte((map[1] < 0 ? 0 : 1) + (map[2] < 0 ? 0 : 1));
            for (int k = 1; k < 3; k++) {
                if (map[k] < 0) continue;
                boolean right = k == 2;
                // Each exit is a pixel box x1, y1, x2, y2 and then its target map: the right exit
                // covers x 192–240 (the last two columns), the left 0–48.
                out.writeShort(right ? 192 : 0);
                out.writeShort(0);
                out.writeShort(right ? 240 : 48);
                out.writeShort(96);
                out.writeShort(map[k]);
            }
        }
        // One extra byte after the last map, which a strict reader must refuse.
        if (trailing) out.writeByte(0);
        byte[] data = bytes.toByteArray();
        // Cutting three bytes ends the blob inside map 4's last exit record.
        return truncate ? java.util.Arrays.copyOf(data, data.length - 3) : data;
    }

    @Test
    void theCatalogGivesTypesByPixelAndRejectsABadBlob() throws IOException {
        assertTrue(TileMap.readMapCatalog(catalog(false, false)));
        TileMap.loadMap(1);
        // 10 cells × 24 pixels.
        assertEquals(240, TileMap.pixelWidth);
        // Pixel (123, 95) falls in column 123 / 24 = 5 and row 95 / 24 = 3, the wall cell.
        assertEquals(14, TileMap.tileTypeAt(5 * 24 + 3, 3 * 24 + 23), "the wall cell under a pixel");
        assertEquals(14, TileMap.tileTypeAtCell(5, 3));
        // Pixel (119, 72) is column 4, row 3, which is air.
        assertEquals(0, TileMap.tileTypeAt(4 * 24 + 23, 3 * 24), "air beside it");
        assertEquals(0, TileMap.tileTypeAt(-1, 100), "outside the map");
        // Row 4 starts at y 96, so 96 hits the ground row and 95 is still row 3.
        assertTrue(TileMap.hasTileType(10, 96, 2) && !TileMap.hasTileType(10, 95, 2));
        // The ground's top edge under x 100 is row 4 × 24 = 96.
        assertEquals(96, TileMap.groundAt(100));
        assertTrue(TileMap.isFarmMap(1) && TileMap.isVillageMap(4) && !TileMap.isVillageMap(1));

        assertFalse(TileMap.readMapCatalog(catalog(true, false)), "truncated");
        assertFalse(TileMap.readMapCatalog(catalog(false, true)), "trailing byte");
        TileMap.loadMap(3);
        // Map 3 still loads after two refusals, so a failed read must leave the earlier catalog in
        // place.
        assertEquals(3, TileMap.mapID, "a refused blob keeps the catalog");
    }

    @Test
    void travelWalksToTheExitOfTheShortestRouteThenAsksForTheMap() throws IOException {
        assertTrue(TileMap.readMapCatalog(catalog(false, false)));
        TileMap.loadMap(1);
        Char me = Char.getMyChar();
        // The character stands alive on the ground at x 100, clear of both exits, so travel must
        // walk first.
        me.cHp = me.cMaxHp = 100;
        me.statusMe = 1;
        me.cx = 100;
        me.cy = 96;
        me.currentMovePoint = null;

        TileMap.travelTo(3);
        // Map 3 is reached only through map 2, so the walk target is inside the right exit box,
        // which starts at x 192.
        assertTrue(me.currentMovePoint != null && me.currentMovePoint.xEnd >= 192, "walks right, toward map 2");
        // No map change is asked while the character is still outside the exit.
        assertFalse(Char.flag);

        TileMap.travelTo(4);
        // The one route to map 4 is its left exit, whose box ends at x 48.
        assertTrue(me.currentMovePoint.xEnd <= 48, "map 4 lies left");

        // x 200 lies inside the right exit (192–240), so travelling now asks for the next map
        // instead of walking.
        me.cx = 200;
        TileMap.travelTo(3);
        assertTrue(Char.flag && Char.ischangingMap, "inside the exit the map change is asked once");
        TileMap.loadMap(2);
        assertFalse(Char.flag, "the new map ends the change");
        // Cleared because Char.getMyChar is shared with later tests.
        me.currentMovePoint = null;
    }

    @Test
    void anotherCharacterDiesWithItsHpAndStandsWhenRevived() throws IOException {
        assertTrue(TileMap.readMapCatalog(catalog(false, false)));
        TileMap.loadMap(1);
        // A fresh list of characters in the map, so others left over from earlier tests are not
        // updated with this one.
        GameScr.vCharInMap = new MyVector();
        Char other = new Char();
        other.cx = 60;
        other.cy = 96;
        other.cHp = other.cMaxHp = 50;
        other.statusMe = 6;
        other.cHp = 0;
        // Up to 40 updates give the fall time to end in state 14; the loop stops as soon as it
        // does.
        for (int i = 0; i < 40 && other.statusMe != 14; i++) other.update();
        assertEquals(14, other.statusMe, "fell and lies dead");
        // Restoring hp is all the revival there is; one update must then leave both the dead state
        // and state 5.
        other.cHp = 50;
        other.update();
        assertTrue(other.statusMe != 14 && other.statusMe != 5, "stands again");
    }

    @Test
    void anotherCharacterLeftInTheAirIsSetOnTheGroundBelow() throws IOException {
        assertTrue(TileMap.readMapCatalog(catalog(false, false)));
        TileMap.loadMap(1);
        Char other = new Char();
        other.cx = 60;
        // y 24 is the top of row 1, and the ground's top is 96, 72 pixels or three rows below.
        other.cy = 24;
        other.cHp = other.cMaxHp = 50;
        other.statusMe = 6;
        for (int i = 0; i < 10; i++) other.update();
        assertEquals(96, other.cy, "on the ground's top edge, three rows down");
    }

    @Test
    void autoSettingsComeBackAsApplied() {
        CharAutoSettingsBlob in = new CharAutoSettingsBlob();
        in.hpPercent = 40;
        in.isAHP = true;
        in.huntRemap = true;
        in.stoneLevel = 5;
        in.pickupTemplateIds = new short[] {3, 280};
        Char.applyAutoSettingsBlob(in);
        assertEquals(40, Char.autoHpPercent);
        // Changed after applying; the capture below still reads 3, so applying kept its own copy
        // of the list.
        in.pickupTemplateIds[0] = 9;

        // Set directly on Char after applying, and capture must report this value rather than the
        // applied 40.
        Char.autoHpPercent = 55;
        CharAutoSettingsBlob out = new CharAutoSettingsBlob();
        Char.captureAutoSettingsBlob(out);
        assertEquals(55, out.hpPercent, "an in-game change is captured");
        assertTrue(out.isAHP && out.huntRemap);
        assertEquals(5, out.stoneLevel);
        assertEquals(3, out.pickupTemplateIds[0], "the applied list is a copy");
    }
}
