/*
 * Opens input streams for a bundle by index and for one asset by id and index.
 */
package s1;

import java.io.InputStream;

public interface Tier130ResourceSource {
    InputStream openBundle(int index) throws Exception;
    InputStream openAsset(int id, int index) throws Exception;
}
