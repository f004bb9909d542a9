/*
 * Reads and writes per-character automation settings by string key, including boolean flags, ints,
 * int lists, times and anchor parts. It can also capture or apply a whole CharAutoSettingsBlob.
 */
package s2;

public interface HostAutoConfigBackend {

    String characterKey();

    void captureBlob(CharAutoSettingsBlob into);

    void applyBlob(CharAutoSettingsBlob blob);

    boolean getFlag(String key);

    String checkFlag(String key, boolean relaxToActive, boolean shipValue);

    String setFlag(String key, boolean on);

    int getInt(String key);

    void setInt(String key, int value);

    int listSize(String key);

    int listAt(String key, int index);

    void setList(String key, int[] values);

    int getTime(String key);

    void setTime(String key, int hhmm, int hhmmss);

    int anchorPart(int part);

    void setAnchor(int part, int x, int y, int range);
}
