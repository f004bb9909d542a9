/*
 * Installs skill resources on a background thread and publishes state, progress, attempt, zoom and
 * an error message through volatile fields that static getters read. start moves IDLE to
 * INSTALLING and starts the worker, and retry acts only from FAILED. The worker makes up to
 * MAX_ATTEMPTS install attempts under a shared install lock, then preloads the installed frames.
 * Success ends in READY; an interrupt, a failed preload or running out of attempts ends in FAILED.
 */
package s1;

/**
 * Launch-time Tier130 installer. A worker thread does the install work and
 * exposes a small state snapshot; failed attempts are retried without delay.
 */
public final class Tier130StartupInstaller implements Runnable, Tier130InstallListener {
    public static final int IDLE = 0;
    public static final int INSTALLING = 1;
    public static final int READY = 2;
    public static final int FAILED = 3;
    public static final int MAX_ATTEMPTS = 3;

    private static final Tier130StartupInstaller INSTANCE =
            new Tier130StartupInstaller();

    private volatile int state = IDLE;
    private volatile int progress;
    private volatile int attempt;
    private volatile int zoom = 1;
    private volatile String error = "";

    private Tier130StartupInstaller() {
    }

    /**
     * Idempotently start the installer.
     */
    public static void start() {
        INSTANCE.launch();
    }

    /** Retry only after a failed launch instead of beginning a second worker. */
    public static void retry() {
        INSTANCE.retryInternal();
    }

    public static int state() {
        return INSTANCE.state;
    }

    public static boolean isReady() {
        return INSTANCE.state == READY;
    }

    public static boolean isFailed() {
        return INSTANCE.state == FAILED;
    }

    public static int progress() {
        return INSTANCE.progress;
    }

    public static int attempt() {
        return INSTANCE.attempt;
    }

    public static int zoom() {
        return INSTANCE.zoom;
    }

    public static String error() {
        return INSTANCE.error;
    }

    public void run() {
        // Zoom is read once, so every attempt and the preload use the same zoom.
        int activeZoom = Tier130ResourceManifest.normalizeZoom(mGraphics.zoomLevel);
        zoom = activeZoom;
        for (int currentAttempt = 1; currentAttempt <= MAX_ATTEMPTS;
                currentAttempt++) {
            attempt = currentAttempt;
            progress = 0;
            int result;
            try {
                // A result of 1 means success. Results -3 and -2 select specific messages, and any
                // other value selects the generic one.
                result = install(Tier130InstallLocks.get(),
                        new Tier130BundleInstaller(activeZoom,
                                new Tier130RmsStore(), new Tier130HttpSource(),
                                this));
            } catch (InterruptedException e) {
                // Interruption restores the thread's interrupt flag and fails at once without
                // further attempts.
                Thread.currentThread().interrupt();
                error = "Không tải được tài nguyên";
                state = FAILED;
                return;
            } catch (Throwable unexpected) {
                // Unexpected failures count as a failed attempt.
                result = -1;
                error = "Lỗi cài tài nguyên";
            }
            // A failed or throwing preload ends in FAILED without another install attempt.
            if (result == 1) {
                try {
                    if (!Tier130SkillRenderer.preloadInstalled(activeZoom)) {
                        error = "Không giải mã được tài nguyên";
                        state = FAILED;
                        return;
                    }
                } catch (Throwable preloadFailure) {
                    error = "Không giải mã được tài nguyên";
                    state = FAILED;
                    return;
                }
                error = "";
                state = READY;
                return;
            }
            if (result == -3) {
                error = "Không đủ bộ nhớ để cài tài nguyên";
            } else if (result == -2) {
                error = "Gói tài nguyên không hợp lệ";
            } else {
                error = "Không tải được tài nguyên";
            }
            // The next attempt starts immediately, without sleeping.
        }
        state = FAILED;
    }

    static int install(Tier130InstallLock lock,
            Tier130BundleInstaller installer) throws InterruptedException {
        // With a null lock the install runs unguarded. If acquire returns false, -1 is returned
        // without installing, which counts as a failed attempt. Release happens only after a
        // successful acquire, even when install throws.
        boolean locked = lock != null && lock.acquire();
        try {
            return locked || lock == null
                    ? installer.install()
                    : -1;
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    public void onProgress(int completedAssets, int totalAssets) {
        // Clamps progress to 0..totalAssets, so the reported count never exceeds the total.
        progress = completedAssets < 0 ? 0
                : completedAssets > totalAssets ? totalAssets
                : completedAssets;
    }

    private synchronized void launch() {
        // Only IDLE launches, so repeated start calls while installing, ready or failed do
        // nothing.
        if (state != IDLE) {
            return;
        }
        state = INSTALLING;
        error = "";
        progress = 0;
        attempt = 0;
        Thread worker = new Thread(this);
        worker.start();
    }

    private synchronized void retryInternal() {
        // Resetting to IDLE lets launch proceed, and launch clears the attempt count, progress and
        // error again.
        if (state == FAILED) {
            state = IDLE;
            launch();
        }
    }
}
