package s3.xyz.torravia.ui.first;

import s3.xyz.torravia.ui.first.link.DeviceLinkView;
import s3.xyz.torravia.ui.first.link.LinkControl;
import s3.xyz.torravia.ui.first.link.LinkUrls;

/**
 * What the native welcome should show, when. It keeps its own page and follows the web
 * client's first screen, the device link and the server's dialogs.
 */
public final class FirstScreenFlow {

    public enum Page { HOME, LOGIN, LINK, LINKED }

    private enum Action { NONE, PASSWORD, SAVED }

    /** The calls this flow makes. */
    public interface Env {
        LoginPort port();
        LinkControl link();
        void openUrl(String url);
    }

    private final Env env;
    private final int sessionCount;
    private final int slot;
    private boolean startChecked;

    private Page page = Page.HOME;
    /** Set when the page was changed by the flow rather than by the user. */
    private boolean automaticChange;
    private String notice;
    private String loginError;
    private String loginHint;
    /** Pre-fill for the next login page: the user name, and whether the password gets focus. */
    private String prefillUser = "";
    private boolean focusPassword;
    /** Set when the prefill should be pushed into the page. */
    private boolean prefillRequested;
    private FirstScreenState state = FirstScreenState.INITIAL;
    private FirstScreenKind lastKind = FirstScreenKind.NONE;
    private Action action = Action.NONE;
    private boolean dialogHandled;
    private String lastDialogText;
    /** When the last dialog was read, on the clock passed to {@link #tick}. */
    private long lastDialogAtMs;
    private DeviceLinkView lastLink = DeviceLinkView.IDLE;
    private long nowMs;
    private boolean backgrounded;

    /** Set from the continueSaved callback; applied in {@link #tick}. */
    private volatile boolean pendingOnlyName;

    /** How long after a refused send the flow waits before reporting it as not sent. */
    private static final long UNSENT_GRACE_MS = 300;
    /** Set from the startPasswordLogin callback; applied in {@link #tick}. */
    private volatile boolean unsentSeen;
    private long submittedAtMs;
    /** When to report an unsent login; 0 means nothing is pending. */
    private long unsentDeadlineMs;

    /** A second exit press within this window is ignored. */
    private static final long EXIT_DEBOUNCE_MS = 1000L;

    public FirstScreenFlow(Env env, String noticeFromClient) {
        this(env, noticeFromClient, 1, 1);
    }

    /** {@code slot} is this window's place among {@code sessionCount} windows, counted from 1. */
    public FirstScreenFlow(Env env, String noticeFromClient, int sessionCount, int slot) {
        // Slots count from 1 up to sessionCount; anything else is rejected here instead of giving
        // wrong page choices.
        if (sessionCount < 1 || slot < 1 || slot > sessionCount)
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
        this.env = env;
        this.notice = noticeFromClient;
        this.sessionCount = sessionCount;
        this.slot = slot;
    }

    public Page page() { return page; }

    /** Reads the automatic-change flag without clearing it. */
    public boolean peekAutomaticChange() { return automaticChange; }

    /** Reads the automatic-change flag and clears it. */
    public boolean consumeAutomaticChange() {
        boolean traveling = automaticChange;
        automaticChange = false;
        return traveling;
    }

    /** More than one session window exists, so the login page is the main one. */
    public boolean loginIsMain() { return sessionCount > 1; }

    /** The client already knows an account for this user. */
    public boolean returning() { return state.hasAccount(); }

    public String notice() { return notice; }
    public String loginError() { return loginError; }
    public String loginHint() { return loginHint; }
    /** The name pre-filled when the login page next opens. */
    public String prefillUser() { return prefillUser; }
    /** True when the name was already filled in: put the cursor on the password. */
    public boolean focusPasswordFirst() { return focusPassword; }
    public boolean consumePrefill() { boolean p = prefillRequested; prefillRequested = false; return p; }

    /** Busy while a dialog is waiting or the device link is signing in. */
    public boolean busy() { return state.dialogWaiting || page == Page.LINKED; }

    public FirstScreenState state() { return state; }
    public DeviceLinkView link() { return env.link().view(); }
    public String baseAddress() { return env.link().base(); }
    /** The approval page address. */
    public String confirmUrl() { return env.link().confirmUrl(); }
    public long linkRemainingMs() { return env.link().remainingMs(); }

    public void setBackgrounded(boolean away) { backgrounded = away; }
    /** The window is in the background while the game is signing in after the link. */
    public boolean needsForeground() {
        return backgrounded && page == Page.LINKED
                && env.link().view().phase == DeviceLinkView.Phase.SIGNING_IN;
    }

    /** A remark for the link page when the code was renewed, or null. */
    public String linkStatusRemark() {
        return env.link().view().remark == DeviceLinkView.Remark.RENEWED
                ? "Mã đã hết hạn, đã tạo mã mới" : null;
    }

    /** Takes the latest client state and clock, and updates the page from them. */
    public void tick(FirstScreenState s, long nowMs) {
        this.state = s;
        this.nowMs = nowMs;
        applyAsync();
        watchUnsent();
        followClientScreen(s);
        openLoginForLaterSession(s);
        readDialog(s);
        followLink();
        watchLoginAfterLink();
    }

    /** Follows changes of the client's first screen: its login screen opens the login page,
     *  and a return from login or web account to server selection goes back home. */
    private void followClientScreen(FirstScreenState s) {
        // Only a change of kind acts, so a screen that stays put does not reopen login after the
        // user has left it.
        if (s.kind == lastKind) return;

        FirstScreenKind was = lastKind;
        lastKind = s.kind;
        if (s.kind == FirstScreenKind.LOGIN && page == Page.HOME) {
            moveTo(Page.LOGIN, true);
            // A non-empty saved name puts the cursor on the password; an empty one leaves it on
            // the name.
            requestPrefill(s.savedUser, !s.savedUser.isEmpty());
        } else if ((was == FirstScreenKind.LOGIN || was == FirstScreenKind.WEB_ACCOUNT)
                && s.kind == FirstScreenKind.SELECT_SERVER
                && page == Page.LOGIN) {
            moveTo(Page.HOME, true);
        }
    }

    /** Once, when login first becomes possible: a later session window without an account
     *  opens the login page directly. */
    private void openLoginForLaterSession(FirstScreenState s) {
        // startChecked is set only once login is possible, so the check waits for canLogin and
        // then runs exactly once.
        if (startChecked || !s.canLogin()) return;
        startChecked = true;
        // The first window, or a lone one, always stays on home.
        if (sessionCount <= 1 || slot < 2) return;
        if (s.hasAccount() || page != Page.HOME) return;
        moveTo(Page.LOGIN, true);
        requestPrefill("", false);
    }

    /** A finished dialog is dismissed once and its text shown as the login error or the
     *  notice; during the device link it is only remembered. */
    private void readDialog(FirstScreenState s) {
        // dialogHandled is reset only when the text disappears, so the same dialog text shown
        // twice in a row is handled once.
        if (s.dialogText == null || s.dialogWaiting) {
            if (s.dialogText == null) dialogHandled = false;
            return;
        }
        if (dialogHandled) return;
        dialogHandled = true;
        lastDialogText = s.dialogText;
        lastDialogAtMs = nowMs;
        env.port().dismissDialog();
        // During the link the text is kept for freshDialogLine instead of being shown.
        if (page == Page.LINKED || page == Page.LINK) return;

        String line = LoginMessages.forServerText(s.dialogText);
        if (page == Page.LOGIN) {
            loginError = line;
            loginHint = null;
        } else {
            notice = line;
        }
    }

    /** Moves the page when the device link changes phase. */
    private void followLink() {
        DeviceLinkView v = env.link().view();
        // Views are compared by reference, so only a new view object counts as a phase change.
        if (v == lastLink) return;
        lastLink = v;
        // Link phases move the page only while the user is on a link page.
        if (page != Page.LINK && page != Page.LINKED) return;

        switch (v.phase) {
            case SIGNING_IN:
            case DONE:
                if (page != Page.LINKED) moveTo(Page.LINKED, true);
                break;
            case UNAVAILABLE:
                // Linking is not available: open the web start page and sign in by hand.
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
                if (page == Page.LINKED) moveTo(Page.LINK, true);
                break;
            default:
                break;
        }
    }

    /** Takes a failed link to the page the user can act from, with the reason. */
    private void failedByCode(DeviceLinkView v) {
        // Codes -2 and 7 return to login with the linked name filled in; -1, 4 and 5 prefer a
        // recent server line; 1 is treated as expiry.
        int code = v.failureCode;
        // A fresh server dialog line, preferred over the generic message where it applies.
        String fresh = freshDialogLine();

        switch (code) {
            case -2:
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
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
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
                loginError = LoginMessages.forCode(code);
                loginHint = null;
                break;
            default:
                moveTo(Page.HOME, true);
                notice = LoginMessages.forCode(code);
                break;
        }
    }

    /** How recent a dialog must be to be reported for a link failure. */
    static final long DIALOG_FRESH_MS = 5_000L;

    /** The last dialog's message if it arrived within {@link #DIALOG_FRESH_MS}, else null. */
    private String freshDialogLine() {
        // With a dialog read at 10000 ms, a tick at 15000 still counts as fresh and one at 15001
        // does not.
        if (lastDialogText == null || nowMs - lastDialogAtMs > DIALOG_FRESH_MS) return null;
        return LoginMessages.forServerText(lastDialogText);
    }

    /** After a finished link, a login state of 4 sends the user home with the reason. */
    private void watchLoginAfterLink() {
        if (page != Page.LINKED) return;
        if (env.link().view().phase != DeviceLinkView.Phase.DONE) return;
        // State 4 is read as a refused login only while a finished link is on the signing-in page.
        if (env.port().loginState() != 4) return;

        moveTo(Page.HOME, true);
        String line = freshDialogLine();
        notice = line != null ? line
                : "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    }

    /** Starts the device link and shows its page. */
    public void createAccount() {
        clearMessages();
        env.link().start();
        // Taking the view now keeps followLink from treating the flow's own start as a phase
        // change.
        lastLink = env.link().view();
        moveTo(Page.LINK, false);
    }

    public void openLogin() {
        clearMessages();
        moveTo(Page.LOGIN, false);
        requestPrefill("", false);
    }

    /** Continues with the saved account, when login is possible and no dialog is waiting. */
    public void playOn() {
        if (!state.canLogin() || state.dialogWaiting) return;
        clearMessages();
        action = Action.SAVED;

        // If the saved login could not be started, fall back to the login page on the next tick.
        env.port().continueSaved(started -> {
            // This may run on another thread; only the volatile flag is set here, and the page
            // changes in the next tick or drainAsync.
            if (!Boolean.TRUE.equals(started)) pendingOnlyName = true;
        });
    }

    /** Applies what the continueSaved callback flagged. */
    private void applyAsync() {
        if (pendingOnlyName) {
            pendingOnlyName = false;
            action = Action.NONE;
            moveTo(Page.LOGIN, false);
            requestPrefill(state.savedUser, !state.savedUser.isEmpty());
        }
    }

    /** Filters and sends the username and password. */
    public void submitLogin(String user, String pass, boolean remember) {
        // The credential filters are applied here again, whatever the caller did.
        String u = CredentialFilter.user(user);
        String p = CredentialFilter.passwordToSend(pass);
        loginHint = null;
        if (u.isEmpty() || p.isEmpty()) {
            loginError = "Hãy nhập tên tài khoản và mật khẩu.";
            return;
        }
        if (!state.canLogin()) {
            loginError = "Đang cài tài nguyên, xin chờ một chút…";
            return;
        }
        // A waiting dialog drops the submit silently, and the earlier error is left as it was.
        if (state.dialogWaiting) return;

        loginError = null;
        action = Action.PASSWORD;
        // The send time lets watchUnsent ignore a refusal once a dialog has answered.
        submittedAtMs = nowMs;
        env.port().startPasswordLogin(u, p, remember, started -> {
            // A refused send is reported after UNSENT_GRACE_MS by watchUnsent.
            if (!Boolean.TRUE.equals(started)) unsentSeen = true;
        });
    }

    /** Reports a login that was not sent, unless an error or a newer dialog already did. */
    private void watchUnsent() {
        if (unsentSeen) {
            unsentSeen = false;
            // With a refusal seen at 1000 ms, the error is due at 1300 ms, giving a server dialog
            // time to arrive first.
            unsentDeadlineMs = nowMs + UNSENT_GRACE_MS;
        }
        // Zero marks "nothing pending", so a real deadline of 0 ms cannot be told apart from none.
        if (unsentDeadlineMs == 0 || nowMs < unsentDeadlineMs) return;
        unsentDeadlineMs = 0;
        if (page != Page.LOGIN || loginError != null) return;
        // A dialog read since the submission already answered it.
        if (lastDialogAtMs >= submittedAtMs) return;
        loginError = "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    }

    /** Returns to the home page. From login this also sends the client's login screen back,
     *  unless a dialog is waiting; from the link page it cancels the link. */
    public void back() {
        switch (page) {
            case LOGIN:
                // While a dialog waits, back does nothing, so the page and the client stay in
                // step.
                if (state.dialogWaiting) break;
                if (state.kind == FirstScreenKind.LOGIN) env.port().backToHome();
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            case LINK:
                env.link().cancel();
                // Refreshing lastLink keeps the cancelled view from triggering followLink after
                // the page is already home.
                lastLink = env.link().view();
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            default:
                break;
        }
    }

    /** Cancels the link and opens the login page. */
    public void manualLogin() {
        env.link().cancel();
        lastLink = env.link().view();
        openLogin();
    }

    /** Opens the browser on the approval page again. */
    public void reopenBrowser() {
        env.link().reopenBrowser();
    }

    /** Opens the web page for a forgotten password. */
    public void forgotPassword() { env.openUrl(LinkUrls.forgotPasswordPage(env.link().base())); }

    public void retryInstall() { env.port().retryInstall(); }

    public void selectServer(int index) { env.port().selectServer(index); }

    /** {@code Long.MIN_VALUE} means exit was never pressed. */
    private long exitAtMs = Long.MIN_VALUE;

    public void exitApp() {
        // MIN_VALUE is tested first so the subtraction cannot overflow on the first press.
        if (exitAtMs != Long.MIN_VALUE && nowMs - exitAtMs < EXIT_DEBOUNCE_MS) return;
        exitAtMs = nowMs;
        env.port().exitApp();
    }

    public void loginEdited() { loginError = null; }

    /** The window closed; detach from the link. */
    public void shutdown() { env.link().detach(); }

    private void clearMessages() { notice = null; loginError = null; loginHint = null; action = Action.NONE; }

    private void requestPrefill(String user, boolean focusPwd) {
        prefillUser = user == null ? "" : user;
        focusPassword = focusPwd;
        prefillRequested = true;
    }

    /** Changes the page; a change not made by the user sets the automatic-change flag. */
    private void moveTo(Page to, boolean byClient) {
        // Moving to the current page neither changes anything nor sets the automatic flag.
        if (page == to) return;
        page = to;
        if (byClient) automaticChange = true;
    }

    /** Applies pending asynchronous results outside a tick. */
    void drainAsync() { applyAsync(); }
}
