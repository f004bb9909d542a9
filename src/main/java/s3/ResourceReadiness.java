/*
 * Loaders mark catalogs and tables by index as each finishes, and a poller calls reportCompletion;
 * reset clears every flag and the latch to start a new load cycle.
 */
package s3;

/**
 * Tracks which game data catalogs have been parsed and which tables have been
 * initialized, and reports once when all of them are ready.
 */
public final class ResourceReadiness
{
    public static final int CATALOG_DATA = 0;
    public static final int CATALOG_MAP = 1;
    public static final int CATALOG_SKILL = 2;
    public static final int CATALOG_ITEM = 3;

    public static final int TABLE_PART = 0;
    public static final int TABLE_IMAGE = 1;
    public static final int TABLE_EFFECT = 2;
    public static final int TABLE_ARROW = 3;
    public static final int TABLE_SKILL = 4;

    /**
     * Sized to match the constants: catalog indices 0 to 3 and table indices 0 to 4; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private final boolean[] catalogs = new boolean[4];
    private final boolean[] tables = new boolean[5];
    /**
     * Latch that lets reportCompletion succeed once per cycle; only reset clears it.
     */
    private boolean completionReported;

    public void reset()
    {
        for (int catalog = 0; catalog < catalogs.length; catalog++)
        {
            catalogs[catalog] = false;
        }

        for (int table = 0; table < tables.length; table++)
        {
            tables[table] = false;
        }

        completionReported = false;
    }

    public boolean isCatalogParsed(int index)
    {
        return catalogs[index];
    }

    public void catalogParsed(int index)
    {
        catalogs[index] = true;
    }

    public void tableInitialized(int index)
    {
        tables[index] = true;
    }

    /**
     * Has no side effects, so it can be polled; it stops at the first unset flag.
     */
    public boolean isComplete()
    {
        for (int catalog = 0; catalog < catalogs.length; catalog++)
        {
            if (!catalogs[catalog])
            {
                return false;
            }
        }

        for (int table = 0; table < tables.length; table++)
        {
            if (!tables[table])
            {
                return false;
            }
        }

        return true;
    }

    public boolean reportCompletion()
    {
        // Example: with all nine flags set, the first call sets the latch and returns true, and a
        // second call returns false.
        if (completionReported || !isComplete())
        {
            return false;
        }

        completionReported = true;
        return true;
    }
}
