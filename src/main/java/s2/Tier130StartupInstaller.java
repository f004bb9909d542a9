/*
 * Installs the skill resource bundle on a background thread and exposes its state, progress,
 * attempt and error text as volatile fields for polling. start launches only from IDLE, and retry
 * launches again only from FAILED. run makes up to three install attempts, each under the shared
 * install lock. After a successful install it preloads the images and ends READY, otherwise it
 * ends FAILED. The instance also receives progress callbacks from the bundle installer.
 */
package s2;

public final class Tier130StartupInstaller implements Runnable, Tier130InstallListener {
    public static final int IDLE = 0;
    public static final int INSTALLING = 1;
    public static final int READY = 2;
    public static final int FAILED = 3;
    public static final int MAX_ATTEMPTS = 3;

    private static final Tier130StartupInstaller INSTANCE = new Tier130StartupInstaller();

    private volatile int state = IDLE;
    private volatile int progress;
    private volatile int attempt;
    private volatile int zoom = 1;
    private volatile String error = "";

    private Tier130StartupInstaller() {}

    public static void start() {
        INSTANCE.launch();
    }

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
        // The zoom is read once, so every attempt and the preload use the same zoom even if the
        // display zoom changes meanwhile.
        int activeZoom = Tier130ResourceManifest.normalizeZoom(mGraphics.zoom);
        zoom = activeZoom;
        for (int currentAttempt = 1; currentAttempt <= MAX_ATTEMPTS; currentAttempt++) {
            attempt = currentAttempt;
            progress = 0;
            int result;
            try {
                result = install(Tier130InstallLocks.get(), new Tier130BundleInstaller(
                        activeZoom, new Tier130RmsStore(), new Tier130HttpSource(),
                        this));
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                error = "Không tải được tài nguyên";
                state = FAILED;
                return;
            } catch (Throwable failure) {
                result = -1;
                error = "Lỗi cài tài nguyên";
            }

            // Result 1 means installed. A preload that fails or throws afterwards is final and is
            // not retried.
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
            // Maps -3 to out of memory and -2 to an invalid bundle; any other result is reported
            // as a download failure.
            if (result == -3) {
                error = "Không đủ bộ nhớ để cài tài nguyên";
            } else if (result == -2) {
                error = "Gói tài nguyên không hợp lệ";
            } else {
                error = "Không tải được tài nguyên";
            }
        }
        // Reached after the third failed attempt, keeping the error text of the last attempt.
        state = FAILED;
    }

    /**
     * With no lock it installs unguarded. If a lock exists but acquire returns false, it returns
     * -1 without installing. Only a lock actually acquired is released.
     */
    static int install(Tier130InstallLock lock, Tier130BundleInstaller installer)
            throws InterruptedException {
        boolean locked = lock != null && lock.acquire();
        try {
            return !locked && lock != null
                    ? -1
                    : installer.install();
        } finally {
            if (locked) lock.release();
        }
    }

    /**
     * Clamps to 0..totalCount, so (12, 10) stores 10; totalCount itself is not stored.
     */
    public void onProgress(int installedCount, int totalCount) {
        progress = installedCount < 0 ? 0
                : (installedCount > totalCount ? totalCount : installedCount);
    }

    /**
     * Synchronized with retryInternal, and it sets INSTALLING before the thread starts, so
     * repeated calls cannot start a second thread.
     */
    private synchronized void launch() {
        if (state != IDLE) return;
        state = INSTALLING;
        error = "";
        progress = 0;
        attempt = 0;
        Thread worker = new Thread(this);
        worker.start();
    }

    /**
     * Passes through IDLE so launch's guard lets the new run start.
     */
    private synchronized void retryInternal() {
        if (state != FAILED) return;
        state = IDLE;
        launch();
    }
}
