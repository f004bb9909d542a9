/*
 * Mutable record for one skill image at one zoom: id and zoom are fixed, while its users update
 * the image, decoded size, timing, retry count, generation and state flags.
 */
package s3;

import s3.javax.microedition.lcdui.Image;

/**
 * Per-skill, per-zoom resource state.
 */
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
