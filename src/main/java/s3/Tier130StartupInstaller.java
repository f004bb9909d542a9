/*
 * Installs the skill resource bundle for the current zoom on a background thread as a single
 * instance, and exposes its state, progress, attempt and error text for callers to poll. start
 * launches only from IDLE, and retry only from FAILED. run makes up to MAX_ATTEMPTS install
 * attempts, each under the shared install lock. After a successful install it preloads the decoded
 * images before reporting READY. The fields are volatile so that readers on other threads see the
 * worker's latest writes.
 */
package s3;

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
        // The zoom is fixed once for the whole run, including every retry.
        int activeZoom = Tier130ResourceManifest.normalizeZoom(mGraphics.b);
        this.zoom = activeZoom;
        for (int currentAttempt = 1; currentAttempt <= MAX_ATTEMPTS; currentAttempt++) {
            this.attempt = currentAttempt;
            this.progress = 0;
            int result;
            try {
                result = install(Tier130InstallLocks.get(),
                        new Tier130BundleInstaller(activeZoom,
                                new Tier130RmsStore(),
                                new Tier130HttpSource(),
                                this));
            } catch (InterruptedException e) {
                // An interruption ends all attempts at once and sets the thread's interrupt flag
                // again.
                Thread.currentThread().interrupt();
                this.error = "Kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean";
                this.state = FAILED;
                return;
            } catch (Throwable t) {
                // Any other throwable counts as result -1, and the loop tries again while attempts
                // remain.
                result = -1;
                this.error = "L\u1ed7i c\u00e0i t\u00e0i nguy\u00ean";
            }
            // Result 1 means the install succeeded. Results -3 and -2 get their own error texts,
            // and any other result gets the generic one.
            if (result == 1) {
                try {
                    // A preload failure after a successful install is final, with no further
                    // attempt.
                    if (!Tier130SkillRenderer.preloadInstalled(activeZoom)) {
                        this.error = "Kh\u00f4ng gi\u1ea3i m\u00e3 \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean";
                        this.state = FAILED;
                        return;
                    }
                } catch (Throwable t) {
                    this.error = "Kh\u00f4ng gi\u1ea3i m\u00e3 \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean";
                    this.state = FAILED;
                    return;
                }
                this.error = "";
                this.state = READY;
                return;
            }
            if (result == -3) {
                this.error = "Kh\u00f4ng \u0111\u1ee7 b\u1ed9 nh\u1edb \u0111\u1ec3 c\u00e0i t\u00e0i nguy\u00ean";
            } else if (result == -2) {
                this.error = "G\u00f3i t\u00e0i nguy\u00ean kh\u00f4ng h\u1ee3p l\u1ec7";
            } else {
                this.error = "Kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean";
            }
        }
        // Reached only after every attempt failed; error holds the text from the last attempt.
        this.state = FAILED;
    }

    static int install(Tier130InstallLock lock, Tier130BundleInstaller installer)
            throws InterruptedException {
        // With a null lock the install runs unlocked. When a lock exists but acquire fails, the
        // result is -1 and nothing is installed. release runs only after a successful acquire.
        boolean locked = lock != null && lock.acquire();
        try {
            if (!locked && lock != null) {
                return -1;
            }
            return installer.install();
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    public void onProgress(int done, int total) {
        // done is clamped into 0..total.
        this.progress = done < 0 ? 0 : done > total ? total : done;
    }

    /**
     * Synchronized so that concurrent start calls spawn only one thread. The state becomes
     * INSTALLING before the thread starts.
     */
    private synchronized void launch() {
        if (this.state != IDLE) {
            return;
        }
        this.state = INSTALLING;
        this.error = "";
        this.progress = 0;
        this.attempt = 0;
        Thread thread = new Thread(this);
        thread.start();
    }

    private synchronized void retryInternal() {
        if (this.state == FAILED) {
            // Returning to IDLE lets launch pass its guard.
            this.state = IDLE;
            launch();
        }
    }
}
