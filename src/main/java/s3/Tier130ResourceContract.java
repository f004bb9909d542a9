package s3;

/**
 * Expected identity of each Tier130 resource: count, ids, sizes, hashes and
 * dimensions.
 */
public interface Tier130ResourceContract {
    int assetCount();

    int idAt(int index);

    /**
     * Zero or less is treated by the installer as no such asset.
     */
    int expectedBytes(int id, int zoom);

    /**
     * Compared with lowercase-or-not hex exactly as produced by the hash helper, so case must
     * match.
     */
    String expectedHash(int id, int zoom);

    int expectedWidth(int id, int zoom);

    int expectedHeight(int id, int zoom);
}
