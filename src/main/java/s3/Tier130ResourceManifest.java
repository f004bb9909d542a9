/*
 * Maps asset ids to a dense index and looks up each asset's expected byte length, SHA-256 hex,
 * width and height per zoom from the Tier130SkillData tables. The index space is the frame ids,
 * then the skill icon ids, then the scroll icon ids, laid end to end. idAt walks those three
 * segments, and indexOf inverts it by assuming id minus FIRST_ID is the index. Each expected*
 * lookup walks the same segments with a zoom column of zoom minus 1, and returns -1 or null when
 * the id or zoom is rejected.
 */
package s3;

/** Immutable bundle contract shared by the loader, cache, RMS store and tests. */
public final class Tier130ResourceManifest {
    public static final int MAGIC = 0x54313330;
    public static final int BUNDLE_VERSION = 1;
    /**
     * idAt relies on the three id arrays together holding this many entries, because any index
     * past the first two segments is read from the scroll icon array.
     */
    public static final int ASSET_COUNT = 148;
    public static final int FIRST_ID = 20000;
    public static final int LAST_ID = 20147;

    private Tier130ResourceManifest() {}

    /**
     * Subtracts each segment length in turn: if FRAME_IDS has f entries, index f maps to
     * SKILL_ICON_IDS[0] and index f plus the skill icon count maps to SCROLL_ICON_IDS[0].
     */
    public static int idAt(int index) {
        if (index < 0 || index >= ASSET_COUNT) return -1;
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.FRAME_IDS[index];
        }
        int offset = index - Tier130SkillData.FRAME_IDS.length;
        if (offset < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_IDS[offset];
        }
        offset -= Tier130SkillData.SKILL_ICON_IDS.length;
        return Tier130SkillData.SCROLL_ICON_IDS[offset];
    }

    /**
     * For example, 20005 gives candidate index 5, which is accepted only if idAt(5) returns 20005,
     * so an in-range id stored elsewhere in the tables or absent from them yields -1.
     */
    public static int indexOf(int id) {
        if (id < FIRST_ID || id > LAST_ID) return -1;
        int index = id - FIRST_ID;
        return idAt(index) == id ? index : -1;
    }

    public static boolean isKnown(int id) {
        return indexOf(id) >= 0;
    }

    /**
     * The row is relative to the segment the index falls in, and the column is zoomIndex, so zoom
     * 2 reads column 1 of the matching table.
     */
    public static int expectedBytes(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) return -1;
        if (index < Tier130SkillData.FRAME_IDS.length) return Tier130SkillData.PNG_BYTES[index][z];
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_BYTES[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_BYTES[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    /**
     * Same lookup as expectedBytes, but a rejected id or zoom gives null.
     */
    public static String expectedHash(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) return null;
        if (index < Tier130SkillData.FRAME_IDS.length) return Tier130SkillData.PNG_SHA256[index][z];
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_SHA256[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_SHA256[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedWidth(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) return -1;
        if (index < Tier130SkillData.FRAME_IDS.length) return Tier130SkillData.WIDTHS[index][z];
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_WIDTHS[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_WIDTHS[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedHeight(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) return -1;
        if (index < Tier130SkillData.FRAME_IDS.length) return Tier130SkillData.HEIGHTS[index][z];
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_HEIGHTS[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_HEIGHTS[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    /**
     * Clamps the zoom instead of rejecting it: 0 becomes 1 and 7 becomes 4, whereas zoomIndex
     * returns -1 for both.
     */
    public static int normalizeZoom(int zoom) {
        return zoom < 1 ? 1 : (zoom > 4 ? 4 : zoom);
    }

    private static int zoomIndex(int zoom) {
        return zoom < 1 || zoom > 4 ? -1 : zoom - 1;
    }
}
