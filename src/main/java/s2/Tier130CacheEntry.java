/*
 * Mutable per-image state for one asset id at one zoom; only id and zoom are fixed at
 * construction.
 */
package s2;

import s2.javax.microedition.lcdui.Image;

final class Tier130CacheEntry {
    final int id;
    final int zoom;
    Image image;
    int decodedBytes;
    long lastUse;
    long nextRetry;
    long requestedAt;
    int generation;
    int retries;
    boolean pending;
    boolean loading;
    boolean terminal;

    Tier130CacheEntry(int id, int zoom) {
        this.id = id;
        this.zoom = zoom;
    }
}
