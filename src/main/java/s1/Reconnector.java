package s1;

import s1.xyz.torravia.gdx.SafePoint;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;

/**
 * The reconnect worker: waits on the gate, logs in again and selects the character.
 *
 * <p>A drop decides its route through {@link ReconnectPolicy#route}; on the worker route one
 * daemon thread makes up to {@link ReconnectPolicy#MAX_ATTEMPTS} attempts, each after its
 * {@link ReconnectPolicy#delayMs delay} and the host's admission ({@link ReconnectGates}), unless an
 * earlier admission still holds the slot. The login and the character selection run on the game
 * thread. The same worker logs in again after the online window's logout, its first attempt as
 * the window ends. A saved-token login of the host's (Rescue's) takes the place of a pending
 * attempt: the worker watches it, and goes on with its next attempt should it be refused.
 */
public class Reconnector {
    /** How long one attempt may take to be back in game. */
    private static final long ATTEMPT_MS = 60_000L;
    private static final long POLL_MS = 250L;

    /**
     * A single shared blob filled in place, hence the lock around filling and reading it.
     */
    private static final CharAutoSettingsBlob SETTINGS = new CharAutoSettingsBlob();
    /** The running worker and the account and character it logs in; guarded by Reconnector.class. */
    private static Thread worker;
    private static String workerAccount;
    private static String workerCharacter;

    /** True while a reconnect is scheduled or under way. */
    static synchronized boolean isPending() {
        return worker != null;
    }

    /** The connection dropped without the client asking: reconnect when the policy says so. */
    public static void onDisconnected() {
        Char me = Char.peekMyChar();
        boolean wasInGame = HostControlBridge.inGame();
        String account = HostControlBridge.account();
        // Used as is when the settings cannot be captured.
        boolean settingOn = ReconnectPolicy.defaultAutoReconnect();
        boolean autoArmed = false;
        try {
            synchronized (SETTINGS) {
                Char.captureAutoSettingsBlob(SETTINGS);
                settingOn = SETTINGS.autoReconnect;
                autoArmed = SETTINGS.autoLoginEnabled;
            }
        } catch (RuntimeException e) {
            // Settings that cannot be read leave the defaults.
        }
        // Captured before routing, because the route depends on whether the snapshot is pending.
        AutoReconnectSnapshot.capture(me);
        boolean hostManaged = HostControlHooks.isHostManaged();
        boolean snapshotPending = AutoReconnectSnapshot.isPending();
        int route = ReconnectPolicy.route(hostManaged, settingOn, autoArmed, snapshotPending, wasInGame);
        SessionTrace.record(ReconnectPolicy.routeTrace("drop", route, hostManaged, settingOn, autoArmed,
                snapshotPending, wasInGame));
        // With no account nothing is started, whatever the route.
        if (route == ReconnectPolicy.ROUTE_WORKER && account != null) {
            // The character is only kept when the drop came while in game. Otherwise null lets the
            // list's preferred one stand.
            start(account, me != null && wasInGame ? me.cName : null, false, 0L);
        }
    }

    /** The online window logged the account out: it logs in again once the window is over. */
    static void loginAfterWindow(String account, String character) {
        if (account != null) {
            start(account, character, true, 0L);
        }
    }

    /** A saved-token login of the host's starts now in place of the pending attempt. */
    static synchronized void yieldAttempt() {
        if (worker != null) {
            cancelReconnect();
            // cancelReconnect has cleared `worker`, so start does not return early. The new worker
            // reuses the account and character but is never an after-window one.
            start(workerAccount, workerCharacter, false, System.currentTimeMillis());
        }
    }

    /** {@code hostLoginSince}: when the host's login that is the first attempt started, else 0. */
    private static synchronized void start(String account, String character, boolean afterWindow,
                                           long hostLoginSince) {
        // One worker at a time: a drop during a reconnect leaves it to the running one.
        if (worker != null) {
            return;
        }
        workerAccount = account;
        workerCharacter = character;
        worker = new Thread(() -> run(account, character, afterWindow, hostLoginSince), "nso-reconnect");
        // A daemon, so a pending reconnect does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    private static synchronized boolean isCurrent() {
        return worker == Thread.currentThread();
    }

    public static void cancelReconnect() {
        Thread running;
        synchronized (Reconnector.class) {
            running = worker;
            worker = null;
        }
        // The worker cancelling itself is not interrupted, so its own interrupt flag stays clear.
        if (running != null && running != Thread.currentThread()) {
            running.interrupt();
        }
    }

    private static void run(String account, String character, boolean afterWindow, long hostLoginSince) {
        // An admission keeps the slot for the coordinator's hold: attempts within it need no other.
        long heldUntil = 0L;
        try {
            // The host's login is the first attempt: only watched, the host enters its character.
            int first = 1;
            // The host's login is only watched (no selection). If it gets in game, the worker is
            // done.
            if (hostLoginSince != 0L) {
                if (awaitInGame(hostLoginSince, false)) {
                    return;
                }
                // The watched host login used up attempt 1.
                first = 2;
            }
            for (int attempt = first; attempt <= ReconnectPolicy.MAX_ATTEMPTS; attempt++) {
                if (attempt == 1 && afterWindow) {
                    // After the window, the first attempt waits for the window to close instead of
                    // a delay.
                    while (UpkeepBehavior.inOnlineWindow()) {
                        Thread.sleep(POLL_MS);
                    }
                } else {
                    Thread.sleep(ReconnectPolicy.delayMs(attempt));
                }
                // heldUntil starts at 0, so the first attempt always goes through the gate.
                if (System.currentTimeMillis() >= heldUntil) {
                    try {
                        ReconnectGates.admit();
                    } catch (InterruptedException withdrawn) {
                        // Withdrawn by the host for a login of its own, which yieldAttempt hands over.
                        if (!isCurrent()) {
                            // A replaced worker leaves. The interrupt ends it and the new worker
                            // carries on.
                            throw withdrawn;
                        }
                        // Still the current worker: this attempt is skipped and the loop goes on
                        // to the next one's delay.
                        continue;
                    }
                    heldUntil = System.currentTimeMillis() + StaggeredLoginCoordinator.DEFAULT_RECONNECT_HOLD_MS;
                }
                SessionTrace.record("RECONNECT attempt " + attempt);
                long since = System.currentTimeMillis();
                // Login runs on the game thread. This thread only waits for the result.
                SafePoint.post(() -> login(account, character));
                if (awaitInGame(since, true)) {
                    SessionTrace.record("RECONNECT in game");
                    return;
                }
            }
        } catch (InterruptedException cancelled) {
            // Cancelled, or the host closed its admissions.
        } finally {
            synchronized (Reconnector.class) {
                // Only clears its own entry, so a replacement started by yieldAttempt stays
                // registered.
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }
    }

    /** On the game thread: logs the account in with its saved token, else its saved password. */
    private static void login(String account, String character) {
        // Set before the login so the coming character list selects this character.
        SelectCharScr.preferredName = character;
        CredentialLoginBridge.prepareSavedTokenLogin(account);
        if (!CredentialLoginBridge.startTokenLogin()) {
            String password = CredentialLogin.savedPassword();
            // The password is used only when it is saved for this same account.
            if (password != null && password.length() > 0 && account.equals(CredentialLogin.savedAccount())) {
                SelectServerScr.startLogin(account, password, true);
            }
        }
    }

    /**
     * Waits for the game screen, selecting the character when the list shows if {@code select};
     * false when the attempt ran out of time, or when the connection it opened after {@code since}
     * closed again (refused at once).
     */
    private static boolean awaitInGame(long since, boolean select) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ATTEMPT_MS;
        boolean selected = !select;
        Session_ME session = Session_ME.getInstance();
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(POLL_MS);
            // Only a connection opened at or after `since` counts. An earlier connection closing
            // does not fail this attempt.
            if (session.connectStartMs >= since && !session.connected && !session.connecting) {
                return false;
            }
            if (HostControlBridge.inGame()) {
                // Run on the game thread, with the character read there.
                SafePoint.post(() -> AutoReconnectSnapshot.rearmIfPending(Char.getMyChar()));
                return true;
            }
            if (!selected && GameCanvas.currentScreen instanceof SelectCharScr && SelectCharScr.gI().name != null) {
                // At most one selection per attempt, even if the list shows again.
                selected = true;
                // The host's own entry: the preferred character (set by login) else the first.
                SafePoint.post(() -> new HostLoginBridge(() -> { }).enterGame());
            }
        }
        return false;
    }
}
