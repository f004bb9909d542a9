/*
 * Tracks readiness with two boolean arrays indexed by the CATALOG_ constants (four catalogs) and
 * the TABLE_ constants (five tables). Callers mark each item as it finishes, and isComplete needs
 * every slot of both arrays to be true. reportCompletion turns that state into a one-shot signal
 * that stays spent until reset clears both arrays and the flag.
 */
package s1;

/**
 * 资源就绪状态追踪器
 *
 * <p>追踪4个目录（数据、地图、技能、物品）和5个表格（部件、图片、特效、箭矢、技能）。</p>
 *
 * <p>完全就绪条件：所有4个目录解析完成 + 所有5个表格初始化完成</p>
 */
public final class ResourceReadiness {

    // 目录类型常量
    public static final int CATALOG_DATA = 0;
    public static final int CATALOG_MAP = 1;
    public static final int CATALOG_SKILL = 2;
    public static final int CATALOG_ITEM = 3;

    // 表格类型常量
    public static final int TABLE_PART = 0;
    public static final int TABLE_IMAGE = 1;
    public static final int TABLE_EFFECT = 2;
    public static final int TABLE_ARROW = 3;
    public static final int TABLE_SKILL = 4;

    // 目录解析状态
    private final boolean[] catalogs = new boolean[4];

    // 表格初始化状态
    private final boolean[] tables = new boolean[5];

    // 完成通知标记
    private boolean completionReported;

    /**
     * 重置所有状态
     */
    public void reset() {
        for (int i = 0; i < catalogs.length; i++) {
            catalogs[i] = false;
        }
        for (int i = 0; i < tables.length; i++) {
            tables[i] = false;
        }
        completionReported = false;
    }

    /**
     * 检查目录是否已解析
     *
     * @param catalog 目录类型 (CATALOG_DATA, CATALOG_MAP, CATALOG_SKILL, CATALOG_ITEM)
     * @return 是否已解析
     */
    public boolean isCatalogParsed(int catalog) {
        // There is no range check: a catalog outside 0..3 throws ArrayIndexOutOfBoundsException.
        return catalogs[catalog];
    }

    /**
     * 标记目录已解析
     *
     * @param catalog 目录类型
     */
    public void catalogParsed(int catalog) {
        // Marking twice changes nothing, and only reset can clear a single catalog again.
        catalogs[catalog] = true;
    }

    /**
     * 标记表格已初始化
     *
     * @param table 表格类型 (TABLE_PART, TABLE_IMAGE, TABLE_EFFECT, TABLE_ARROW, TABLE_SKILL)
     */
    public void tableInitialized(int table) {
        // The index must be 0..4; TABLE_SKILL (4) and CATALOG_SKILL (2) are separate slots in
        // separate arrays.
        tables[table] = true;
    }

    /**
     * 检查是否所有资源完全就绪
     *
     * @return 是否完全就绪
     */
    public boolean isComplete() {
        // 检查所有4个目录是否已解析
        for (int i = 0; i < catalogs.length; i++) {
            // Returns at the first missing item without scanning the rest.
            if (!catalogs[i]) {
                return false;
            }
        }

        // 检查所有5个表格是否已初始化
        for (int i = 0; i < tables.length; i++) {
            if (!tables[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 报告完成状态（仅在第一次调用时返回true）
     *
     * @return 是否刚刚完成（首次检测到完成）
     */
    public boolean reportCompletion() {
        // Checking the flag first means that once all nine items are marked, the first call
        // returns true and later calls return false, until reset and re-marking allow one more
        // true.
        if (!completionReported && isComplete()) {
            completionReported = true;
            return true;
        }
        return false;
    }

}
