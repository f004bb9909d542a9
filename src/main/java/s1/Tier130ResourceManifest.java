/*
 * Maps asset ids to positions in one combined list made of Tier130SkillData's frame, skill-icon
 * and scroll-icon id arrays, in that order. For zoom levels 1 to 4 it looks up each asset's
 * expected byte length, SHA-256 string, width and height. indexOf turns an id into a position and
 * then confirms it through idAt. Every expected* method reuses the same three-way split of that
 * position to pick its table, and uses zoom minus one as the column. Ids or zooms out of range
 * give -1, or null for hashes, instead of an exception.
 */
package s1;

public final class Tier130ResourceManifest {
    public static final int MAGIC = 0x54313330; // "T130"
    public static final int BUNDLE_VERSION = 1;
    /**
     * Equals LAST_ID - FIRST_ID + 1 (20147 - 20000 + 1 = 148), so the id range has one position
     * per asset.
     */
    public static final int ASSET_COUNT = 148;
    public static final int FIRST_ID = 20000;
    public static final int LAST_ID = 20147;

    private Tier130ResourceManifest() {
    }

    /**
     * Positions below FRAME_IDS.length are frames. The next SKILL_ICON_IDS.length positions are
     * skill icons, rebased to zero by subtraction, and the rest are scroll icons.
     */
    public static int idAt(int index) {
        if (index < 0 || index >= ASSET_COUNT) {
            return -1;
        }
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.FRAME_IDS[index];
        }
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_IDS[index];
        }
        return Tier130SkillData.SCROLL_ICON_IDS[index - Tier130SkillData.SKILL_ICON_IDS.length];
    }

    public static int indexOf(int id) {
        if (id < FIRST_ID || id > LAST_ID) {
            return -1;
        }
        // Example: id 20003 gives position 3, which is accepted only if idAt(3) is 20003;
        // otherwise the result is -1.
        int index = id - FIRST_ID;
        return idAt(index) == id ? index : -1;
    }

    public static boolean isKnown(int id) {
        return indexOf(id) >= 0;
    }

    public static int expectedBytes(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) {
            return -1;
        }
        // Uses the same split as idAt: the rebased position picks a row of the matching table and
        // z picks the zoom column.
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.PNG_BYTES[index][z];
        }
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_BYTES[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_BYTES[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static String expectedHash(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) {
            return null;
        }
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.PNG_SHA256[index][z];
        }
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_SHA256[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_SHA256[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedWidth(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) {
            return -1;
        }
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.WIDTHS[index][z];
        }
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_WIDTHS[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_WIDTHS[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedHeight(int id, int zoom) {
        int z = zoomIndex(zoom);
        int index = indexOf(id);
        if (z < 0 || index < 0) {
            return -1;
        }
        if (index < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.HEIGHTS[index][z];
        }
        index -= Tier130SkillData.FRAME_IDS.length;
        if (index < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_HEIGHTS[index][z];
        }
        return Tier130SkillData.SCROLL_ICON_HEIGHTS[index - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    /**
     * Clamps into 1..4, so 0 becomes 1 and 7 becomes 4, whereas zoomIndex rejects such values with
     * -1.
     */
    public static int normalizeZoom(int zoom) {
        return zoom < 1 ? 1 : (zoom > 4 ? 4 : zoom);
    }

    private static int zoomIndex(int zoom) {
        return zoom < 1 || zoom > 4 ? -1 : zoom - 1;
    }
}
