package s1;

/** The maps the main quest grinds levels on before task 11. */
public final class LevelGrindMapPool {
    private LevelGrindMapPool() {}

    public static int resolve(int ctaskId, int clevel, int classId, int currentMapId) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
