/*
 * Answers the installer's contract queries by passing each one to the static
 * Tier130ResourceManifest tables, with the asset count fixed in code.
 */
package s3;

/**
 * Resource contract backed by the generated Tier130ResourceManifest tables.
 */
public final class Tier130GeneratedContract implements Tier130ResourceContract {
    @Override
    public int assetCount() {
        return 148;
    }

    @Override
    public int idAt(int index) {
        return Tier130ResourceManifest.idAt(index);
    }

    @Override
    public int expectedBytes(int id, int zoom) {
        return Tier130ResourceManifest.expectedBytes(id, zoom);
    }

    @Override
    public String expectedHash(int id, int zoom) {
        return Tier130ResourceManifest.expectedHash(id, zoom);
    }

    @Override
    public int expectedWidth(int id, int zoom) {
        return Tier130ResourceManifest.expectedWidth(id, zoom);
    }

    @Override
    public int expectedHeight(int id, int zoom) {
        return Tier130ResourceManifest.expectedHeight(id, zoom);
    }
}
