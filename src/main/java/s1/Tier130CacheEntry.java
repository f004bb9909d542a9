/*
 * Holds an asset id and zoom fixed at construction, plus a mutable image, its byte count,
 * timestamps, counters and flags, with no logic of its own.
 */
package s1;

import s1.javax.microedition.lcdui.Image;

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
