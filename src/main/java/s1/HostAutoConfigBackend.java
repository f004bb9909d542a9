package s1;

/**
 * Engine-side bridge the cross-character auto settings copy reads from and
 * writes through.
 */
public interface HostAutoConfigBackend {
    /** @return key of the currently played character. */
    String characterKey();

    /** Snapshots the live settings into {@code blob}. */
    void captureBlob(CharAutoSettingsBlob blob);

    /** Writes the settings in {@code blob} into live state. */
    void applyBlob(CharAutoSettingsBlob blob);

    /**
     * The key strings here select the setting; getter and setter pairs share the same key.
     */
    boolean getFlag(String key);

    /** Preflight for a flag write. */
    String checkFlag(String key, boolean value, boolean standalone);

    /** Applies one top-level flag. */
    String setFlag(String key, boolean on);

    int getInt(String key);

    void setInt(String key, int value);

    int listSize(String key);

    int listAt(String key, int index);

    void setList(String key, int[] values);

    int getTime(String key);

    void setTime(String key, int h, int m);

    int anchorPart(int part);

    void setAnchor(int mapId, int zoneId, int x, int y);
}
