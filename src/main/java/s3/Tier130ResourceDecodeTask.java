/*
 * Loads one stored image for a given id, zoom and generation, and keeps the decoded Image only
 * when every check passes. The generation is carried through unchanged so the caller can match the
 * result to its request. Any failure leaves success false, and succeeded also requires an image
 * and a positive decoded size.
 */
package s3;

import s3.javax.microedition.lcdui.Image;

/**
 * Reads, validates and decodes one stored resource image; the outcome is
 * exposed through the accessors.
 */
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

    @Override
    public void run() {
        try {
            byte[] bytes = store.read(zoom, id);
            if (!Tier130SkillCache.matchesMetadata(id, zoom, bytes)) {
                return;
            }
            int[] dimensions = Tier130SkillCache.pngDimensions(bytes);
            if (dimensions == null
                    || dimensions[0] != Tier130SkillCache.expectedWidth(id, zoom)
                    || dimensions[1] != Tier130SkillCache.expectedHeight(id, zoom)) {
                return;
            }
            // Decoded size assumes 4 bytes per pixel and is computed in long to avoid overflow.
            // 512 x 512 gives 1,048,576 and is accepted, while anything above 4,194,304 (larger
            // than 1024 x 1024) is refused before decoding.
            long decodedLong = (long) dimensions[0] * (long) dimensions[1] * 4L;
            if (decodedLong <= 0L || decodedLong > 4194304L) {
                return;
            }
            Image decoded = Image.createImage(bytes, 0, bytes.length);
            // The decoded image must have the same size that the PNG header declared.
            if (decoded == null || decoded.getWidth() != dimensions[0]
                    || decoded.getHeight() != dimensions[1]) {
                return;
            }
            image = decoded;
            decodedBytes = (int) decodedLong;
            success = true;
        } catch (Throwable ignored) {
            success = false;
        }
    }

    int id() {
        return id;
    }

    int zoom() {
        return zoom;
    }

    int generation() {
        return generation;
    }

    boolean succeeded() {
        return success && image != null && decodedBytes > 0;
    }

    Image image() {
        return image;
    }

    int decodedBytes() {
        return decodedBytes;
    }
}
