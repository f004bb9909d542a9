/*
 * Serves bundle and per-asset streams from fixed paths under BASE_URL with the zoom normalized in
 * each path, such as zoom-N.bin for the bundle and N/id.png for one asset.
 */
package s2;

import java.io.IOException;
import java.io.InputStream;

public final class Tier130HttpSource implements Tier130ResourceSource {
    private static final long TIMEOUT_MS = 15000L;
    public static final String BASE_URL =
            "https://cdn.example/assets/skills/tier130/game/ea5deca424a9eec6b202dd75be89e74b25c9e5dcfd7014c539d0077879ccab52";

    public InputStream openBundle(int zoom) throws Exception {
        return open(BASE_URL + "/zoom-"
                + Tier130ResourceManifest.normalizeZoom(zoom) + ".bin");
    }

    public InputStream openAsset(int zoom, int id) throws Exception {
        return open(BASE_URL + "/" + Tier130ResourceManifest.normalizeZoom(zoom)
                + "/" + id + ".png");
    }

    private static InputStream open(String url) throws Exception {
        Tier130HttpOpenTask task = new Tier130HttpOpenTask(url);
        Thread worker = new Thread(task);
        worker.start();

        // Polls every 25 ms for up to 15 seconds; on timeout or interruption it cancels the task
        // and throws IOException.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(25L);
            } catch (InterruptedException interrupted) {
                task.cancel();
                throw new IOException("Tier130 HTTP interrupted");
            }
        }
        if (!task.isDone()) {
            task.cancel();
            throw new IOException("Tier130 HTTP timeout");
        }
        if (task.failure() != null) throw task.failure();
        // A finished task with neither a result nor a failure was cancelled, and that is reported
        // as closed.
        if (task.result() == null) throw new IOException("Tier130 HTTP closed");
        return task.result();
    }

}
