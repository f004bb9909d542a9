/*
 * run fills image and decodedBytes only after every check passes, so a task that returns early or
 * throws leaves succeeded false. The id, zoom and generation it was built with are returned
 * unchanged.
 */
package s2;

import s2.javax.microedition.lcdui.Image;

/** Reads, validates and decodes one stored skill image.

The task validates dimensions before allocating pixels so an invalid or
adversarial header cannot cause an oversized allocation. */
final class Tier130ResourceDecodeTask implements Runnable {
    private final Tier130ResourceStore store;
    private final int id;
    private final int zoom;
    private final int generation;
    private Image image;
    private int decodedBytes;
    private boolean success;

    Tier130ResourceDecodeTask(Tier130ResourceStore store, int id, int zoom,
            int generation) {
        this.store = store;
        this.id = id;
        this.zoom = zoom;
        this.generation = generation;
    }

    public void run() {
        try {
            byte[] encoded = store.read(zoom, id);
            // The stored bytes must match the cached metadata before the header is parsed at all.
            if (!Tier130SkillCache.matchesMetadata(id, zoom, encoded)) return;

            int[] dimensions = Tier130SkillCache.pngDimensions(encoded);
            if (dimensions == null
                    || dimensions[0] != Tier130SkillCache.expectedWidth(id, zoom)
                    || dimensions[1] != Tier130SkillCache.expectedHeight(id, zoom)) {
                return;
            }

            // Decoded size at 4 bytes per pixel, capped at 4 MiB.
            long pixels = (long) dimensions[0] * dimensions[1] * 4L;
            // Example: a 64 by 64 image gives 16384 bytes and passes this check.
            if (pixels <= 0L || pixels > 4194304L) return;

            Image decoded = Image.createImage(encoded, 0, encoded.length);
            // The decoded image must have the size the header reported, or nothing is kept.
            if (decoded == null || decoded.getWidth() != dimensions[0]
                    || decoded.getHeight() != dimensions[1]) return;

            image = decoded;
            decodedBytes = (int) pixels;
            success = true;
        } catch (Throwable ignore) {
            success = false;
        }
    }

    int id() { return id; }
    int zoom() { return zoom; }
    int generation() { return generation; }
    /**
     * Success needs both the flag and a kept image with a positive decoded size.
     */
    boolean succeeded() { return success && image != null && decodedBytes > 0; }
    Image image() { return image; }
    int decodedBytes() { return decodedBytes; }
}
