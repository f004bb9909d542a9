package s2.xyz.torravia.ui.first;

import s2.xyz.torravia.ui.first.link.DeviceLinkView;
import s2.xyz.torravia.ui.first.link.LinkControl;
import s2.xyz.torravia.ui.first.link.LinkUrls;

/**
 * The first screens, walked as a state machine rather than drawn.
 *
 * Each tick hands in a snapshot of what the client is doing, and the flow acts on the answers that
 * actually came instead of waiting a fixed time.
 *
 * The moves are the same ones the client's own buttons make, so the account still signs in the way
 * it always did.
 */
public final class FirstScreenFlow {

    /** Which of the local screens is on top. */
    public enum Page {
        /** The start page with its main buttons. */
        HOME,
        /** The manual username and password form. */
        LOGIN,
        /** The server-minted device link card. */
        LINK,
        /** Confirmed in the browser and signing in; a full-screen "wait" page. */
        LINKED
    }

    /** What the flow just asked the client to do, so the matching answer can be told apart. */
    private enum Action {
        NONE,
        /** Typed a username and password and sent them. */
        PASSWORD,
        /** Continued with the saved account. */
        SAVED
    }

    // ---- the view model: read from a snapshot ----
    private Page page = Page.HOME;

    /**
     * Set when {@link #tick} moved this screen by itself, because the client answered on its own,
     * not because the player asked for it. Cleared on read so it never fires twice.
     */
    private boolean automaticChange;
    private String notice;
    private String loginError;
    private String loginHint;

    /** The account name to put in the login form when it is next shown. */
    private String prefillUser = "";

    /** Whether focus should start on the password, and whether a prefill is still waiting to be taken. */
    private boolean focusPassword;
    private boolean prefillRequested;

    /**
     * Set on the first tick where the client can log in, so the later-session check below runs only
     * once.
     */
    private boolean startChecked;

    /** What the client is actually showing, read from the bridge every tick. */
    private FirstScreenState state = FirstScreenState.INITIAL;

    /** The client screen last acted on, so a tap on the client can be followed back here. */
    private FirstScreenKind lastKind = FirstScreenKind.NONE;

    // ---- what was just asked of the client ----
    private Action action = Action.NONE;

    /** Whether the dialog currently up has already been read and dismissed. */
    private boolean dialogHandled;

    /**
     * The dialog read last, and when. A failure that arrives shortly after it is explained by it;
     * an older one is told apart by age.
     */
    private String lastDialogText;
    /**
     * Zero until the first dialog, so watchUnsent treats "no dialog yet" as older than any submit
     * made at a positive time.
     */
    private long lastDialogAtMs;

    // ---- the device link ----
    private DeviceLinkView lastLink = DeviceLinkView.IDLE;

    /**
     * The time of the current tick; user actions between ticks stamp with the last tick's time.
     */
    private long nowMs;
    /** Set from the continue callback when nothing was started; applied on the next tick. */
    private volatile boolean pendingOnlyName;

    /** How long after an unsent login is reported before it is shown as an error. */
    private static final long UNSENT_GRACE_MS = 300L;

    /**
     * Set from the login callback when the request was not sent. A dialog that arrived after the
     * submit takes precedence over the generic error.
     */
    private volatile boolean unsentSeen;
    private long submittedAtMs;
    private long unsentDeadlineMs;

    // ---- injected ----
    private final Env env;
    /** A second exit request within this window is ignored. */
    private static final long EXIT_DEBOUNCE_MS = 1_000L;

    public FirstScreenFlow(Env env, String notice) {
        this(env, notice, 1, 1);
    }

    /**
     * @param sessionCount number of sessions, at least 1.
     * @param slot         this session's slot, 1-based; later slots without an account open the
     *                     login form on their own.
     */
    public FirstScreenFlow(Env env, String notice, int sessionCount, int slot) {
        // Rejects slot 0, negatives and a slot past the count, so slot is always within
        // 1..sessionCount.
        if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
        }
        this.env = env;
        this.notice = notice;
        this.sessionCount = sessionCount;
        this.slot = slot;
    }

    private final int sessionCount;
    private final int slot;

    // ---- what the screen may ask ----
    public Page page() {
        return page;
    }

    /** Read the flag left by an automatic move, and clear it. See {@link #automaticChange}. */
    public boolean consumeAutomaticChange() {
        boolean was = automaticChange;
        automaticChange = false;
        return was;
    }

    /** The same flag, without clearing it. */
    public boolean peekAutomaticChange() {
        return automaticChange;
    }

    /** Multi-account sessions move the login to the front. */
    public boolean loginIsMain() {
        return sessionCount > 1;
    }

    /** Whether the client has a saved account. */
    public boolean returning() {
        return state.hasAccount();
    }

    public String notice() {
        return notice;
    }

    public String loginError() {
        return loginError;
    }

    /** A hint shown on the login form, or null. */
    public String loginHint() {
        return loginHint;
    }

    /** The username to prefill, and whether focus should land on the password instead. */
    public String prefillUser() {
        return prefillUser;
    }

    public boolean focusPasswordFirst() {
        return focusPassword;
    }

    /** Takes the prefill once, so a re-displayed screen does not reset what the user typed. */
    public boolean consumePrefill() {
        boolean was = prefillRequested;
        prefillRequested = false;
        return was;
    }

    /** While up, the whole screen is one full-screen wait page. */
    public boolean busy() {
        return state.dialogWaiting || page == Page.LINKED;
    }

    public FirstScreenState state() {
        return state;
    }

    public DeviceLinkView link() {
        return env.link().view();
    }

    public String baseAddress() {
        return env.link().base();
    }

    public String confirmUrl() {
        return env.link().confirmUrl();
    }

    /** Time left on the current link code. */
    public long linkRemainingMs() {
        return env.link().remainingMs();
    }

    // ---- the keep-warm service's view of this flow ----

    /** Set as the app leaves and returns to the foreground. */
    private boolean backgrounded;

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /**
     * The one state worth taking the user back to the app for: the link is confirmed and the client
     * is signing in while the app is in the background.
     */
    public boolean needsForeground() {
        return backgrounded
                && page == Page.LINKED
                && env.link().view().phase == DeviceLinkView.Phase.SIGNING_IN;
    }

    /**
     * Why the code on screen may not be the one the user last saw, or null: the code expired and
     * a new one was made.
     */
    public String linkStatusRemark() {
        return env.link().view().remark == DeviceLinkView.Remark.RENEWED
                ? "Mã đã hết hạn, đã tạo mã mới" : null;
    }

    // ---- reading the client ----

    /**
     * One poll. Walks the machine forward without waiting for the client: the states the client
     * passes through on its own are what advance it.
     */
    public void tick(FirstScreenState s, long nowMs) {
        this.state = s;
        this.nowMs = nowMs;

        // Callback flags are applied first so the rest of this tick sees the page they chose.
        applyAsync();
        // Runs before readDialog, so a dialog arriving on this same tick is not yet counted
        // against the unsent error.
        watchUnsent();
        // The order matters: client-screen moves settle the page before dialogs are routed by page
        // and before link moves override it.
        followClientScreen(s);
        openLoginForLaterSession(s);
        readDialog(s);
        followLink();
        watchLoginAfterLink();
    }

    private void followClientScreen(FirstScreenState s) {
        // Acts only on a change of client screen, so a page the user left by hand is not forced
        // back each tick.
        if (s.kind == lastKind) {
            return;
        }
        FirstScreenKind was = lastKind;
        lastKind = s.kind;

        if (s.kind == FirstScreenKind.LOGIN && page == Page.HOME) {
            // The client reached its own login form; follow it there.
            moveTo(Page.LOGIN, true);
            // Focus goes to the password only when a saved name exists to fill the username.
            requestPrefill(s.savedUser, !s.savedUser.isEmpty());
        } else if ((was == FirstScreenKind.LOGIN || was == FirstScreenKind.WEB_ACCOUNT)
                && s.kind == FirstScreenKind.SELECT_SERVER
                && page == Page.LOGIN) {
            // The client went from login back to server select; follow it home.
            moveTo(Page.HOME, true);
        }
    }

    private void openLoginForLaterSession(FirstScreenState s) {
        // Waits until the client can log in, then decides once; later ticks never reopen the form
        // even if the user goes home.
        if (startChecked || !s.canLogin()) {
            return;
        }
        startChecked = true;
        // Only a later slot with no saved account, still on the home page, is moved.
        if (sessionCount <= 1 || slot < 2 || s.hasAccount() || page != Page.HOME) {
            return;
        }
        moveTo(Page.LOGIN, true);
        requestPrefill("", false);
    }

    /**
     * The client's dialog, read once each time one comes up and dismissed. Wait dialogs are left
     * alone. Its text goes to the login form or the home notice.
     */
    private void readDialog(FirstScreenState s) {
        // A waiting dialog is neither read nor dismissed, but it also does not reset
        // dialogHandled; only a tick with no dialog does.
        if (s.dialogText == null || s.dialogWaiting) {
            // Read the next one only after the dialog has gone away once.
            if (s.dialogText == null) {
                dialogHandled = false;
            }
            return;
        }
        if (dialogHandled) {
            return;
        }
        dialogHandled = true;

        lastDialogText = s.dialogText;
        lastDialogAtMs = nowMs;
        // Dismissed even on the link pages, so the client is never left stuck behind it.
        env.port().dismissDialog();

        if (page == Page.LINKED || page == Page.LINK) {
            // The link pages report their own outcome; the dialog is only kept for freshDialogLine.
            return;
        }

        String line = LoginMessages.forServerText(s.dialogText);
        if (page == Page.LOGIN) {
            loginError = line;
            loginHint = null;
        } else {
            notice = line;
        }
    }

    /**
     * Reacts to the link, and only when it changed.
     */
    private void followLink() {
        DeviceLinkView v = env.link().view();
        // Compared by reference: a new view object counts as a change even if its fields are
        // equal.
        if (v == lastLink) {
            return;
        }
        lastLink = v;

        // A user who left the link pages owns the screen from there.
        if (page != Page.LINK && page != Page.LINKED) {
            return;
        }

        switch (v.phase) {
            case SIGNING_IN:
            case DONE:
                if (page != Page.LINKED) {
                    moveTo(Page.LINKED, true);
                }
                break;
            case UNAVAILABLE:
                env.openUrl(LinkUrls.startPage(env.link().base()));
                moveTo(Page.LOGIN, true);
                requestPrefill("", false);
                loginError = null;
                loginHint = "Tạo tài khoản trên trang web vừa mở, rồi gõ tên tài khoản và mật khẩu ở đây.";
                break;
            case EXPIRED:
                moveTo(Page.HOME, true);
                notice = "Mã đã hết hạn. Bấm Tạo tài khoản để lấy mã mới.";
                break;
            case CANCELLED_ON_WEB:
                moveTo(Page.HOME, true);
                notice = "Yêu cầu đã bị huỷ trên trình duyệt.";
                break;
            case FAILED:
                failedByCode(v);
                break;
            case CREATING:
            case WAITING:
            case RECONNECTING:
                // The link is working on a code again; back to the link card.
                if (page == Page.LINKED) {
                    moveTo(Page.LINK, true);
                }
                break;
            default:
                break;
        }
    }

    /** Moves to the page and message that fit the link's failure code. */
    private void failedByCode(DeviceLinkView v) {
        int code = v.failureCode;

        // A dialog read in the last few seconds explains the failure better than the code.
        String fresh = freshDialogLine();

        switch (code) {
            case -2:
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
                // A dialog read within DIALOG_FRESH_MS replaces the code's generic text; at 5 000
                // ms, a dialog read at 10 000 is still used at 15 000 but not at 15 001.
                loginError = fresh != null ? fresh : LoginMessages.forCode(code);
                loginHint = null;
                break;
            case -1:
            case 4:
            case 5:
                moveTo(Page.HOME, true);
                notice = fresh != null ? fresh : LoginMessages.forCode(code);
                break;
            case 1:
                moveTo(Page.HOME, true);
                notice = "Mã đã hết hạn. Bấm Tạo tài khoản để lấy mã mới.";
                break;
            case 7:
                // Back to the login form with the username prefilled.
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
                // Unlike -2, this code always uses its own message even if a fresh dialog exists.
                loginError = LoginMessages.forCode(code);
                loginHint = null;
                break;
            default:
                moveTo(Page.HOME, true);
                notice = LoginMessages.forCode(code);
                break;
        }
    }

    /**
     * The dialog just read, but only while it is recent enough to belong to the current request.
     */
    private String freshDialogLine() {
        if (lastDialogText == null || nowMs - lastDialogAtMs > DIALOG_FRESH_MS) {
            return null;
        }
        return LoginMessages.forServerText(lastDialogText);
    }

    static final long DIALOG_FRESH_MS = 5_000L;

    /**
     * The account is linked now, but linking is not logging in. If the client's login then fails,
     * leave the wait page and say why.
     */
    private void watchLoginAfterLink() {
        if (page != Page.LINKED) {
            return;
        }
        // Only once the link is DONE; during SIGNING_IN a failed state is not acted on here.
        if (env.link().view().phase != DeviceLinkView.Phase.DONE) {
            return;
        }
        // 4: the client's login failed.
        if (env.port().loginState() == 4) {
            moveTo(Page.HOME, true);
            String line = freshDialogLine();
            notice = line != null ? line
                    : "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
        }
    }

    // ---- user actions ----

    /** "Tạo tài khoản" on the first screen: grab a code and show it. */
    public void createAccount() {
        clearMessages();
        env.link().start();
        // Taken right after start so the next tick does not treat the starting view as a change
        // and react to it.
        lastLink = env.link().view();
        moveTo(Page.LINK, false);
    }

    /** "Đăng nhập tài khoản khác": open the manual form without consuming a code. */
    public void openLogin() {
        clearMessages();
        moveTo(Page.LOGIN, false);
        requestPrefill("", false);
    }

    /**
     * "Chơi tiếp": continue with the saved account.
     *
     * This is not assumed to land anywhere: every tick after it looks at what the client reached
     * and moves this screen to match.
     */
    public void playOn() {
        // Ignored while the client cannot log in or is showing a wait dialog; no message is set in
        // either case.
        if (!state.canLogin()) {
            return;
        }
        if (state.dialogWaiting) {
            return;
        }
        clearMessages();
        action = Action.SAVED;

        // If the continue did not start, fall back to the login form on the next tick.
        env.port().continueSaved(started -> {
            // Null and false both count as not started.
            if (!Boolean.TRUE.equals(started)) {
                pendingOnlyName = true;
            }
        });
    }

    /** Applies what the callbacks flagged to the view model. */
    private void applyAsync() {
        if (pendingOnlyName) {
            pendingOnlyName = false;
            action = Action.NONE;
            moveTo(Page.LOGIN, false);
            requestPrefill(state.savedUser, !state.savedUser.isEmpty());
        }
    }

    /** Log in with a typed username and password. */
    public void submitLogin(String rawUser, String rawPass, boolean rememberMe) {
        String username = CredentialFilter.user(rawUser);
        String password = CredentialFilter.passwordToSend(rawPass);
        loginHint = null;
        // Checked after filtering, so input made only of disallowed characters or whitespace
        // counts as empty.
        if (username.isEmpty() || password.isEmpty()) {
            loginError = "Hãy nhập tên tài khoản và mật khẩu.";
            return;
        }
        if (!state.canLogin()) {
            // The client is not ready to log in yet; ask the user to wait.
            loginError = "Đang cài tài nguyên, xin chờ một chút…";
            return;
        }
        if (state.dialogWaiting) {
            return;
        }
        loginError = null;
        action = Action.PASSWORD;
        submittedAtMs = nowMs;

        // False means it was never sent; reported by watchUnsent.
        env.port().startPasswordLogin(username, password, rememberMe, started -> {
            if (!Boolean.TRUE.equals(started)) {
                unsentSeen = true;
            }
        });
    }

    /** Reports a login that was never sent, after a short grace period. */
    private void watchUnsent() {
        if (unsentSeen) {
            unsentSeen = false;
            // Grace runs from the tick that sees the flag: seen at 1 000 ms, the error is due from
            // 1 300 ms.
            unsentDeadlineMs = nowMs + UNSENT_GRACE_MS;
        }
        // Zero means no pending report; a deadline is cleared once handled so it fires once.
        if (unsentDeadlineMs == 0L || nowMs < unsentDeadlineMs) {
            return;
        }
        unsentDeadlineMs = 0L;

        // Only when no dialog has come since the submit; one that did explains it better.
        if (page == Page.LOGIN
                && loginError == null
                && lastDialogAtMs < submittedAtMs) {
            loginError = "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
        }
    }

    /** Back out of the login form or the link card. */
    public void back() {
        switch (page) {
            case LOGIN:
                if (state.dialogWaiting) {
                    return;
                }
                // The client is on its own login form; take it back too.
                if (state.kind == FirstScreenKind.LOGIN) {
                    env.port().backToHome();
                }
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            case LINK:
                env.link().cancel();
                // Refreshed after cancel so followLink does not react to the cancellation as a
                // link change.
                lastLink = env.link().view();
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            default:
                break;
        }
    }

    /**
     * "Đăng nhập tài khoản khác" on the link card: cancel the link and open the manual form.
     */
    public void manualLogin() {
        env.link().cancel();
        lastLink = env.link().view();
        openLogin();
    }

    /** Re-open the already-minted sign-in URL in the browser. */
    public void reopenBrowser() {
        env.link().reopenBrowser();
    }

    /** "Quên mật khẩu" opens the password-reset page. */
    public void forgotPassword() {
        env.openUrl(LinkUrls.forgotPasswordPage(env.link().base()));
    }

    /** Retry the install after a startup failure. */
    public void retryInstall() {
        env.port().retryInstall();
    }

    /** Pick a server on the server-select screen. */
    public void selectServer(int index) {
        env.port().selectServer(index);
    }

    /**
     * Close the app from the home screen's Thoát button. A repeat within the debounce window is
     * ignored.
     */
    private long exitAtMs = Long.MIN_VALUE;

    public void exitApp() {
        // MIN_VALUE marks "never pressed"; the check avoids overflow in the subtraction on the
        // first press.
        if (exitAtMs != Long.MIN_VALUE && nowMs - exitAtMs < EXIT_DEBOUNCE_MS) {
            return;
        }
        exitAtMs = nowMs;
        env.port().exitApp();
    }

    /** Called by the view model as the user edits: a fresh error should not linger next to it. */
    public void loginEdited() {
        loginError = null;
    }

    /** Called when this flow stops being needed; lets go of the link. */
    public void shutdown() {
        env.link().detach();
    }

    // ---- internals ----

    private void clearMessages() {
        notice = null;
        loginError = null;
        loginHint = null;
        action = Action.NONE;
    }

    private void requestPrefill(String user, boolean focusPassword) {
        this.prefillUser = user == null ? "" : user;
        this.focusPassword = focusPassword;
        this.prefillRequested = true;
    }

    private void moveTo(Page next, boolean automatic) {
        // Moving to the current page never sets the automatic flag.
        if (page != next) {
            page = next;
            if (automatic) {
                automaticChange = true;
            }
        }
    }

    void drainAsync() {
        applyAsync();
    }

    // ---- the ports this flow needs ----
    public interface Env {

        LinkControl link();

        LoginPort port();

        /** Open a URL in the platform browser, e.g. the password-reset page. */
        void openUrl(String url);
    }
}
