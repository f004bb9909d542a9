/*
 * Reads one stored PNG for an id and zoom on whatever thread runs it, checks it against the cache
 * metadata and expected size, and decodes it into an Image. The result is only usable when
 * succeeded is true. Any failed check or thrown error leaves it false, and the generation passed
 * in is returned unchanged.
 */
package s1;

import s1.javax.microedition.lcdui.Image;

final class Tier130ResourceDecodeTask implements Runnable {
	private final Tier130ResourceStore store;
	private final int id;
	private final int zoom;
	private final int generation;
	private Image image;
	private int decodedBytes;
	private boolean success;

	Tier130ResourceDecodeTask(Tier130ResourceStore store, int id, int zoom, int generation) {
		this.store = store;
		this.id = id;
		this.zoom = zoom;
		this.generation = generation;
	}

	public void run() {
		try {
			byte[] png = store.read(zoom, id);
			if (!Tier130SkillCache.matchesMetadata(id, zoom, png)) return;
			int[] size = Tier130SkillCache.pngDimensions(png);
			if (size == null || size[0] != Tier130SkillCache.expectedWidth(id, zoom)
					|| size[1] != Tier130SkillCache.expectedHeight(id, zoom)) return;
			// The decoded size assumes 4 bytes per pixel. Example: 256 by 256 gives 262144 bytes,
			// well under the limit.
			long bytes = (long) size[0] * size[1] * 4L;
			// Refuse images that would decode to more than 4 MiB.
			if (bytes <= 0L || bytes > 4194304L) return;
			Image decoded = Image.createImage(png, 0, png.length);
			if (decoded == null || decoded.getWidth() != size[0] || decoded.getHeight() != size[1]) return;
			image = decoded;
			decodedBytes = (int) bytes;
			success = true;
		} catch (Throwable ignored) {
			success = false;
		}
	}

	int id() { return id; }
	int zoom() { return zoom; }
	int generation() { return generation; }
	boolean succeeded() { return success && image != null && decodedBytes > 0; }
	Image image() { return image; }
	int decodedBytes() { return decodedBytes; }
}
