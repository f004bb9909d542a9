/*
 * Tracks which of four catalogs and five tables have finished loading, and reports once when all
 * nine are ready. Loaders mark progress with catalogParsed and tableInitialized. reportCompletion
 * then returns true a single time, until reset clears every flag and the reported latch.
 */
package s2;

public final class ResourceReadiness {
    public static final int CATALOG_DATA = 0;
    public static final int CATALOG_MAP = 1;
    public static final int CATALOG_SKILL = 2;
    public static final int CATALOG_ITEM = 3;

    public static final int TABLE_PART = 0;
    public static final int TABLE_IMAGE = 1;
    public static final int TABLE_EFFECT = 2;
    public static final int TABLE_ARROW = 3;
    public static final int TABLE_SKILL = 4;

    private final boolean[] catalogs = new boolean[4];
    private final boolean[] tables = new boolean[5];
    private boolean completionReported;

    public void reset() {
        int i;
        for (i = 0; i < catalogs.length; i++) {
            catalogs[i] = false;
        }
        for (i = 0; i < tables.length; i++) {
            tables[i] = false;
        }
        completionReported = false;
    }

    /**
     * catalog must be a CATALOG_ constant from 0 to 3. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isCatalogParsed(int catalog) {
        return catalogs[catalog];
    }

    public void catalogParsed(int catalog) {
        catalogs[catalog] = true;
    }

    /**
     * table must be a TABLE_ constant from 0 to 4. Marking the same table again changes nothing.
     */
    public void tableInitialized(int table) {
        tables[table] = true;
    }

    public boolean isComplete() {
        int i;
        for (i = 0; i < catalogs.length; i++) {
            if (!catalogs[i]) return false;
        }
        for (i = 0; i < tables.length; i++) {
            if (!tables[i]) return false;
        }
        return true;
    }

    /** True only the first time everything is ready. */
    public boolean reportCompletion() {
        // The latch is set only after a full check passes, so early calls leave it unset and a
        // later call can still report.
        if (completionReported || !isComplete()) return false;
        completionReported = true;
        return true;
    }
}
