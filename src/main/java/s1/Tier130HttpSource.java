/*
 * Supplies bundle and single-asset streams over HTTP below a base address, which is the built-in
 * constant unless a system property gives an acceptable one. Each open runs a Tier130HttpOpenTask
 * on a new thread and polls it every 25 ms for up to 15 seconds. On timeout or interruption the
 * task is cancelled and an IOException is thrown, and a failure reported by the task is rethrown
 * as is.
 */
package s1;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import s1.xyz.torravia.ui.first.link.LinkSettings;

public final class Tier130HttpSource implements Tier130ResourceSource {
	private static final long TIMEOUT_MS = 15000L;

	public static final String BASE_URL = "https://cdn.resources.example/assets/skills/tier130/game/ea5deca424a9eec6b202dd75be89e74b25c9e5dcfd7014c539d0077879ccab52";
	public static final String BASE_PROPERTY = "nso.tier130.base";

	public InputStream openBundle(int zoom) throws Exception {
		return open(base() + "/zoom-" + Tier130ResourceManifest.normalizeZoom(zoom) + ".bin");
	}

	public InputStream openAsset(int zoom, int id) throws Exception {
		// Example: with a zoom that normalizes to 2 and id 57, the asset is base/2/57.png, while
		// the bundle for that zoom is base/zoom-2.bin.
		return open(base() + "/" + Tier130ResourceManifest.normalizeZoom(zoom) + "/" + id + ".png");
	}

	/**
	 * The nso.tier130.base setting without trailing slashes, when its origin is https, or http on
	 * this machine, and it has no query or fragment; else BASE_URL.
	 */
	private static String base() {
		String raw = System.getProperty(BASE_PROPERTY);
		if (raw == null) return BASE_URL;
		String base = raw.trim();
		while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		try {
			URI uri = new URI(base);
			if (uri.getHost() == null || uri.getRawQuery() != null || uri.getRawFragment() != null) return BASE_URL;
			return LinkSettings.acceptableBase(uri.getScheme() + "://" + uri.getRawAuthority()) != null ? base : BASE_URL;
		} catch (Exception e) {
			return BASE_URL;
		}
	}

	private static InputStream open(String url) throws Exception {
		Tier130HttpOpenTask task = new Tier130HttpOpenTask(url);
		Thread worker = new Thread(task);
		worker.start();
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (!task.isDone() && System.currentTimeMillis() < deadline) {
			try { Thread.sleep(25L); }
			catch (InterruptedException e) { task.cancel(); throw new IOException("Tier130 HTTP interrupted"); }
		}
		if (!task.isDone()) { task.cancel(); throw new IOException("Tier130 HTTP timeout"); }
		if (task.failure() != null) throw task.failure();
		if (task.result() == null) throw new IOException("Tier130 HTTP closed");
		return task.result();
	}
}
