/*
 * Supplies bundle and asset streams by building a URL from the base path and the normalized zoom,
 * then opening it through a Tier130HttpOpenTask on a new thread.
 */
package s3;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens Tier130 resources over HTTP. Each open runs on a worker thread and is
 * abandoned after TIMEOUT_MS.
 */
public final class Tier130HttpSource implements Tier130ResourceSource {
    private static final long TIMEOUT_MS = 15000L;
    public static final String BASE_URL = "https://cdn.resources.example/assets/skills/tier130/game/ea5deca424a9eec6b202dd75be89e74b25c9e5dcfd7014c539d0077879ccab52";

    @Override
    public InputStream openBundle(int zoom) throws Exception {
        // The bundle is fetched as zoom-N.bin and a single asset as N/id.png, where N is the
        // normalized zoom.
        return open(BASE_URL + "/zoom-"
                + Tier130ResourceManifest.normalizeZoom(zoom) + ".bin");
    }

    @Override
    public InputStream openAsset(int zoom, int id) throws Exception {
        return open(BASE_URL + "/"
                + Tier130ResourceManifest.normalizeZoom(zoom) + "/" + id + ".png");
    }

    /**
     * Polls every 25 ms until the task is done or 15 seconds pass. On timeout or interrupt it
     * cancels the task and throws; a recorded failure is rethrown unchanged, and a finished task
     * with no stream, as after a cancel, is reported as closed. The worker thread is not joined.
     */
    private static InputStream open(String url) throws Exception {
        Tier130HttpOpenTask task = new Tier130HttpOpenTask(url);
        Thread worker = new Thread(task);
        worker.start();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException interrupted) {
                task.cancel();
                throw new IOException("Tier130 HTTP interrupted");
            }
        }
        if (!task.isDone()) {
            task.cancel();
            throw new IOException("Tier130 HTTP timeout");
        }
        if (task.failure() != null) {
            throw task.failure();
        }
        if (task.result() == null) {
            throw new IOException("Tier130 HTTP closed");
        }
        return task.result();
    }
}
