/*
 * Lists asset ids by index and each asset's expected size, hash and dimensions per zoom.
 */
package s2;

public interface Tier130ResourceContract {
    int assetCount();
    int idAt(int index);
    int expectedBytes(int id, int zoom);
    String expectedHash(int id, int zoom);
    int expectedWidth(int id, int zoom);
    int expectedHeight(int id, int zoom);
}
