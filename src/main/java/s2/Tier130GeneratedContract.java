package s2;

/**
 * Fixes the asset count at 148 and passes every per-asset lookup to the static manifest, by index
 * for ids and by id and zoom for size, hash and dimensions.
 */
public final class Tier130GeneratedContract implements Tier130ResourceContract {
    public int assetCount() { return 148; }
    public int idAt(int index) { return Tier130ResourceManifest.idAt(index); }
    public int expectedBytes(int id, int zoom) {
        return Tier130ResourceManifest.expectedBytes(id, zoom);
    }
    public String expectedHash(int id, int zoom) {
        return Tier130ResourceManifest.expectedHash(id, zoom);
    }
    public int expectedWidth(int id, int zoom) {
        return Tier130ResourceManifest.expectedWidth(id, zoom);
    }
    public int expectedHeight(int id, int zoom) {
        return Tier130ResourceManifest.expectedHeight(id, zoom);
    }
}
