package s3;

import java.io.InputStream;

/** Source for the tier-130 bundle and its assets. */
public interface Tier130ResourceSource {
    /**
     * Each call opens a new stream, and the caller closes it.
     */
    InputStream openBundle(int zoom) throws Exception;
    InputStream openAsset(int zoom, int id) throws Exception;
}
