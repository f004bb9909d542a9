/*
 * Maps the 148 asset ids 20000–20147 to dense positions and answers per-zoom size, SHA-256 hex,
 * width and height from the Tier130SkillData tables. Dense order puts frames first, skill icons
 * next and scroll icons last, and every lookup repeats that three-way split to pick the table and
 * row. indexOf assumes a dense position equals id minus FIRST_ID and confirms it through idAt, so
 * an id not stored at that position is rejected. Zoom 1–4 selects columns 0–3; any other zoom,
 * like an unknown id, yields -1 or null.
 */
package s2;

public final class Tier130ResourceManifest {
    public static final int MAGIC = 1412510512;
    public static final int BUNDLE_VERSION = 1;
    public static final int ASSET_COUNT = 148;
    public static final int FIRST_ID = 20000;
    public static final int LAST_ID = 20147;

    private Tier130ResourceManifest() {
    }

    // Dense indices cover frames first, then skill icons, then scroll icons.
    public static int idAt(int dense) {
        // Rejects positions outside 0..147; the last branch relies on this bound, since it indexes
        // the scroll table with whatever remains after the frame and skill counts are subtracted.
        if (dense < 0 || dense >= ASSET_COUNT) {
            return -1;
        }
        if (dense < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.FRAME_IDS[dense];
        }
        // Rebases into the skill-icon table; with F frames, dense F+2 becomes skill row 2.
        dense -= Tier130SkillData.FRAME_IDS.length;
        if (dense < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_IDS[dense];
        }
        // With F frames and S skill icons, dense F+S+1 lands here as scroll row 1.
        return Tier130SkillData.SCROLL_ICON_IDS[dense
                - Tier130SkillData.SKILL_ICON_IDS.length];
    }

    public static int indexOf(int id) {
        if (id < FIRST_ID || id > LAST_ID) {
            return -1;
        }
        int index = id - FIRST_ID;
        // Round-trip check: 20005 is accepted only if idAt(5) gives 20005 back.
        return idAt(index) == id ? index : -1;
    }

    public static boolean isKnown(int id) {
        return indexOf(id) >= 0;
    }

    public static int expectedBytes(int id, int zoom) {
        int z = zoomIndex(zoom);
        int idx = indexOf(id);
        // A bad zoom and an unknown id both give -1, so callers cannot tell them apart.
        if (z < 0 || idx < 0) {
            return -1;
        }
        if (idx < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.PNG_BYTES[idx][z];
        }
        idx -= Tier130SkillData.FRAME_IDS.length;
        if (idx < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_BYTES[idx][z];
        }
        return Tier130SkillData.SCROLL_ICON_BYTES[
                idx - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static String expectedHash(int id, int zoom) {
        int z = zoomIndex(zoom);
        int idx = indexOf(id);
        if (z < 0 || idx < 0) {
            // A null here makes any hash comparison against it fail rather than match.
            return null;
        }
        if (idx < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.PNG_SHA256[idx][z];
        }
        idx -= Tier130SkillData.FRAME_IDS.length;
        if (idx < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_SHA256[idx][z];
        }
        return Tier130SkillData.SCROLL_ICON_SHA256[
                idx - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedWidth(int id, int zoom) {
        int z = zoomIndex(zoom);
        int idx = indexOf(id);
        if (z < 0 || idx < 0) {
            return -1;
        }
        if (idx < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.WIDTHS[idx][z];
        }
        idx -= Tier130SkillData.FRAME_IDS.length;
        if (idx < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_WIDTHS[idx][z];
        }
        return Tier130SkillData.SCROLL_ICON_WIDTHS[
                idx - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int expectedHeight(int id, int zoom) {
        int z = zoomIndex(zoom);
        int idx = indexOf(id);
        if (z < 0 || idx < 0) {
            return -1;
        }
        if (idx < Tier130SkillData.FRAME_IDS.length) {
            return Tier130SkillData.HEIGHTS[idx][z];
        }
        idx -= Tier130SkillData.FRAME_IDS.length;
        if (idx < Tier130SkillData.SKILL_ICON_IDS.length) {
            return Tier130SkillData.SKILL_ICON_HEIGHTS[idx][z];
        }
        return Tier130SkillData.SCROLL_ICON_HEIGHTS[
                idx - Tier130SkillData.SKILL_ICON_IDS.length][z];
    }

    public static int normalizeZoom(int zoom) {
        // Clamps instead of rejecting: 0 becomes 1 and 7 becomes 4, while zoomIndex answers -1 for
        // both.
        return zoom < 1 ? 1 : zoom > 4 ? 4 : zoom;
    }

    private static int zoomIndex(int zoom) {
        // Converts zoom 1..4 to table column 0..3; zoom 3 reads column 2.
        return zoom < 1 || zoom > 4 ? -1 : zoom - 1;
    }
}
