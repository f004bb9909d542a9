/*
 * Supplies input streams for a whole bundle or a single asset by dense position, at a given zoom.
 */
package s2;

import java.io.InputStream;

public interface Tier130ResourceSource {
    InputStream openBundle(int zoom) throws Exception;

    InputStream openAsset(int dense, int zoom) throws Exception;
}
