package s1;

/** The maps the main quest grinds levels on before task 11. */
public final class LevelGrindMapPool {
    /**
     * Per band: the highest level it serves, then its maps (monsters a little below the band's
     * levels). The first map is the default; a map of the band that is the class's school field
     * map, or the map the character stands on, is kept instead so no travel is needed.
     */
    private static final int[][] BANDS = {
        {3, 1, 27, 10},
        {5, 27, 2, 25},
        {8, 2, 25},
        {11, 30, 72},
        {Integer.MAX_VALUE, 26, 3, 28}
    };

    private LevelGrindMapPool() {}

    public static int resolve(int ctaskId, int clevel, int classId, int currentMapId) {
        // A level above every bound would fall to the last band. Its bound is Integer.MAX_VALUE,
        // so the loop always finds a band anyway.
        int[] band = BANDS[BANDS.length - 1];
        for (int i = 0; i < BANDS.length; i++) {
            if (clevel <= BANDS[i][0]) {
                band = BANDS[i];
                break;
            }
        }
        int school = TaskTransitionTable.schoolMap(classId);
        int pick = band[1];
        // The current map returns at once, even when the school map comes later in the band. The
        // school map only replaces the default. For example, level 4 uses band {5, 27, 2, 25}:
        // standing on map 2 gives 2, a school map of 25 gives 25, and otherwise the result is 27.
        for (int i = 1; i < band.length; i++) {
            if (band[i] == currentMapId) {
                return currentMapId;
            }
            if (band[i] == school) {
                pick = school;
            }
        }
        return pick;
    }
}
