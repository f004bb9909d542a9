package s1.xyz.torravia.ui.first;

import s1.xyz.torravia.ui.first.link.DeviceLinkView;
import s1.xyz.torravia.ui.first.link.LinkControl;
import s1.xyz.torravia.ui.first.link.LinkUrls;

/**
 * Điều khiển luồng và trạng thái của các màn đầu.
 *
 * <p>Người gọi bơm {@link #tick} mỗi vòng với bản chụp trạng thái mới nhất, rồi đọc các
 * trường vẽ. Kết quả của các lời gọi bất đồng bộ được áp ở nhịp kế tiếp.</p>
 */
public final class FirstScreenFlow {

    /** Lời hội thoại còn mới trong khoảng này mới được dùng làm lời lỗi. */
    static final long DIALOG_FRESH_MS = 5_000L;

    /** Điểm tiếp xúc với phần còn lại của ứng dụng. */
    public interface Env {
        LoginPort port();

        LinkControl link();

        void openUrl(String url);
    }

    public enum Page {
        HOME, LOGIN, LINK, LINKED
    }

    private enum Action {
        NONE, PASSWORD, SAVED
    }

    private final Env env;
    private final int sessionCount;
    private final int slot;

    /** Đã xét việc mở đăng nhập cho phiên sau chưa, để chỉ xét một lần. */
    private boolean startChecked;

    /*  trạng thái vẽ  */
    private Page page = Page.HOME;
    private boolean automaticChange;
    private String notice;
    private String loginError;
    private String loginHint;
    private String prefillUser = "";
    private boolean focusPassword;
    private boolean prefillRequested;

    /*  bản kế cận  */
    private FirstScreenState state = FirstScreenState.INITIAL;
    private FirstScreenKind lastKind = FirstScreenKind.NONE;
    private Action action = Action.NONE;
    private boolean dialogHandled;
    private String lastDialogText;
    private long lastDialogAtMs;
    private DeviceLinkView lastLink = DeviceLinkView.IDLE;
    private long nowMs;

    /** App đang ở dưới nền hay không. */
    private boolean backgrounded;

    /**
     * Written by the continueSaved callback, possibly off the tick thread, and applied only in
     * applyAsync.
     */
    private volatile boolean pendingOnlyName;

    /** Đợi một nhịp rồi mới báo là yêu cầu đăng nhập không gửi được. */
    private static final long UNSENT_GRACE_MS = 300L;
    /**
     * Set from the login callback, which may run on another thread; watchUnsent reads it on the
     * next tick.
     */
    private volatile boolean unsentSeen;
    private long submittedAtMs;
    private long unsentDeadlineMs;

    public FirstScreenFlow(Env env, String startNotice) {
        this(env, startNotice, 1, 1);
    }

    public FirstScreenFlow(Env env, String startNotice, int sessionCount, int slot) {
        if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount
                    + " sessions");
        }
        this.env = env;
        this.notice = startNotice;
        this.sessionCount = sessionCount;
        this.slot = slot;
    }

    /*  ---------- bản vẽ  ----------  */

    public Page page() {
        return page;
    }

    /** Xem cờ đổi trang do client tự đổi, không xóa cờ. */
    public boolean peekAutomaticChange() {
        return automaticChange;
    }

    /** Lấy rồi xóa cờ đổi trang do client tự đổi. */
    public boolean consumeAutomaticChange() {
        boolean was = automaticChange;
        automaticChange = false;
        return was;
    }

    /** Có từ hai phiên trở lên. */
    public boolean loginIsMain() {
        return sessionCount > 1;
    }

    /** Đã có tài khoản lưu, tức là quay lại chơi. */
    public boolean returning() {
        return state.hasAccount();
    }

    public String notice() {
        return notice;
    }

    public String loginError() {
        return loginError;
    }

    public String loginHint() {
        return loginHint;
    }

    public String prefillUser() {
        return prefillUser;
    }

    public boolean focusPasswordFirst() {
        return focusPassword;
    }

    /** Lấy rồi xóa cờ điền sẵn ô đăng nhập. */
    public boolean consumePrefill() {
        boolean was = prefillRequested;
        prefillRequested = false;
        return was;
    }

    /** Có việc đang chạy, để vẽ vòng xoay và chặn nút. */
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

    public long linkRemainingMs() {
        return env.link().remainingMs();
    }

    /* ---------- app lui vào nền ---------- */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /** App đang ở nền trong lúc đăng nhập sau liên kết, nên cần đưa lên trước. */
    public boolean needsForeground() {
        return backgrounded && page == Page.LINKED
                && env.link().view().phase == DeviceLinkView.Phase.SIGNING_IN;
    }

    /** Dòng nhỏ khi mã vừa hết hạn rồi được tạo mã mới, null thì không hiện gì cả. */
    public String linkStatusRemark() {
        return env.link().view().remark == DeviceLinkView.Remark.RENEWED
                ? "Mã đã hết hạn, đã tạo mã mới" : null;
    }

    /*  ---------- nhịp chính  ----------  */

    public void tick(FirstScreenState snapshot, long clockMs) {
        // The snapshot is stored before any step runs, so every step in this tick reads the same
        // state.
        this.state = snapshot;
        this.nowMs = clockMs;

        // Async results are applied first, so a page change they cause is visible to the steps
        // below in the same tick.
        applyAsync();
        watchUnsent();
        followClientScreen(snapshot);
        openLoginForLaterSession(snapshot);
        readDialog(snapshot);
        followLink();
        watchLoginAfterLink();
    }

    /*  ---------- client tự đổi màn  ----------  */

    /** Bám theo màn client đang hiện: vào màn đăng nhập thì mở trang đăng nhập, từ đăng
     *  nhập quay về chọn máy chủ thì về trang đầu. */
    private void followClientScreen(FirstScreenState s) {
        // Acts only on a change of client screen, so a user who leaves the login page is not
        // pulled back each tick.
        if (s.kind == lastKind) return;
        FirstScreenKind previous = lastKind;
        lastKind = s.kind;

        if (s.kind == FirstScreenKind.LOGIN && page == Page.HOME) {
            moveTo(Page.LOGIN, true);
            requestPrefill(s.savedUser, !s.savedUser.isEmpty());
        } else if ((previous == FirstScreenKind.LOGIN || previous == FirstScreenKind.WEB_ACCOUNT)
                && s.kind == FirstScreenKind.SELECT_SERVER && page == Page.LOGIN) {
            moveTo(Page.HOME, true);
        }
    }

    /**
     * Phiên sau chưa có tài khoản thì đưa thẳng tới trang đăng nhập. Chỉ xét một lần, khi
     * đã đăng nhập được, và chỉ khi đang ở trang đầu.
     */
    private void openLoginForLaterSession(FirstScreenState s) {
        // The flag is set only after canLogin is true, so a session that is still installing is
        // checked again on later ticks.
        if (startChecked) return;
        if (!s.canLogin()) return;
        startChecked = true;
        // Only slot 2 and later of a multi-session run, with no saved account, skip straight to
        // login.
        if (sessionCount <= 1 || slot < 2 || s.hasAccount()) return;
        if (page != Page.HOME) return;
        moveTo(Page.LOGIN, true);
        requestPrefill("", false);
    }

    /*  ---------- hội thoại của client  ----------  */

    /** Đóng hội thoại có chữ của client, một lần mỗi hội thoại, và hiện nghĩa của nó ở trang
     *  hiện tại. Trên các trang liên kết thì chỉ ghi lại chữ để dùng sau. */
    private void readDialog(FirstScreenState s) {
        if (s.dialogText != null && !s.dialogWaiting) {
            // One dismissal per dialog: the flag clears only once a tick sees no dialog text.
            if (dialogHandled) return;
            dialogHandled = true;
            lastDialogText = s.dialogText;
            lastDialogAtMs = nowMs;
            env.port().dismissDialog();

            // On link pages the text is only kept, for freshDialogLine to use if the link later
            // fails.
            if (page != Page.LINKED && page != Page.LINK) {
                String line = LoginMessages.forServerText(s.dialogText);
                if (page == Page.LOGIN) {
                    loginError = line;
                    loginHint = null;
                } else {
                    notice = line;
                }
            }
            return;
        }
        if (s.dialogText == null) dialogHandled = false;
    }

    /*  ---------- liên kết  ----------  */

    private void followLink() {
        DeviceLinkView v = env.link().view();
        // Compared by reference, so only a new view object counts as a change.
        if (v == lastLink) return;
        lastLink = v;

        // Link phases are ignored unless the user is on a link page, so a link finishing in the
        // background never moves the page.
        if (page != Page.LINK && page != Page.LINKED) return;

        switch (v.phase) {
            case SIGNING_IN:
            case DONE:
                if (page != Page.LINKED) moveTo(Page.LINKED, true);
                break;
            case UNAVAILABLE:
                // Không liên kết được: mở trang web và chuyển sang đăng nhập tay.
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
                // Liên kết quay lại bước chờ thì trở về trang liên kết.
                if (page == Page.LINKED) moveTo(Page.LINK, true);
                break;
            default:
                break;
        }
    }

    /** Rẽ theo mã lỗi của liên kết: một số mã về trang đăng nhập với tài khoản điền sẵn,
     *  còn lại về trang đầu với lời báo. */
    private void failedByCode(DeviceLinkView v) {
        int code = v.failureCode;
        String fresh = freshDialogLine();
        switch (code) {
            // Code -2 prefers a dialog line shown within DIALOG_FRESH_MS, like 4, 5 and -1; code 7
            // always uses its own message.
            case -2:
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
                loginError = fresh != null ? fresh : LoginMessages.forCode(code);
                loginHint = null;
                break;
            case 7:
                moveTo(Page.LOGIN, true);
                requestPrefill(v.username == null ? "" : v.username, v.username != null);
                loginError = LoginMessages.forCode(code);
                loginHint = null;
                break;
            case 1:
                moveTo(Page.HOME, true);
                notice = "Mã đã hết hạn. Bấm Tạo tài khoản để lấy mã mới.";
                break;
            case 4:
            case 5:
            case -1:
                moveTo(Page.HOME, true);
                notice = fresh != null ? fresh : LoginMessages.forCode(code);
                break;
            default:
                moveTo(Page.HOME, true);
                notice = LoginMessages.forCode(code);
                break;
        }
    }

    /** Lời hội thoại còn mới thì trả nghĩa của nó, chữ cũ thì bỏ. */
    private String freshDialogLine() {
        if (lastDialogText == null) return null;
        // With DIALOG_FRESH_MS at 5000, a dialog read at 10000 ms is used until 15000 ms and
        // dropped after.
        if (nowMs - lastDialogAtMs > DIALOG_FRESH_MS) return null;
        return LoginMessages.forServerText(lastDialogText);
    }

    /* ---------- đăng nhập sau khi liên kết ---------- */
    /** Liên kết xong mà đăng nhập báo trạng thái 4 thì về trang đầu với lời báo. */
    private void watchLoginAfterLink() {
        if (page != Page.LINKED) return;
        if (env.link().view().phase != DeviceLinkView.Phase.DONE) return;
        // Checked on every tick while LINKED and DONE; moving to HOME ends the checks.
        if (env.port().loginState() != 4) return;
        moveTo(Page.HOME, true);
        String line = freshDialogLine();
        notice = line != null ? line
                : "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    }

    /*  ---------- ý đồ của người dùng  ----------  */

    public void createAccount() {
        clearMessages();
        env.link().start();
        // Recording the view right after start keeps followLink from treating this start as a
        // change on the next tick.
        lastLink = env.link().view();
        moveTo(Page.LINK, false);
    }

    public void openLogin() {
        clearMessages();
        moveTo(Page.LOGIN, false);
        requestPrefill("", false);
    }

    /**
     * Tiếp tục với tài khoản đã lưu. Nếu không bắt đầu được thì ở nhịp sau chuyển sang
     * trang đăng nhập với tên đã lưu.
     */
    public void playOn() {
        // Ignored while installing or while a dialog is waiting, so no second request is sent
        // during one in flight.
        if (!state.canLogin() || state.dialogWaiting) return;
        clearMessages();
        action = Action.SAVED;
        env.port().continueSaved(started -> {
            // Anything but TRUE, null included, counts as not started.
            if (!Boolean.TRUE.equals(started)) pendingOnlyName = true;
        });
    }

    /** Áp kết quả của lời gọi bất đồng bộ, gọi từ {@link #tick} và {@link #drainAsync}. */
    private void applyAsync() {
        if (pendingOnlyName) {
            pendingOnlyName = false;
            action = Action.NONE;
            moveTo(Page.LOGIN, false);
            // A saved name focuses the password field; an empty one focuses the name field.
            requestPrefill(state.savedUser, !state.savedUser.isEmpty());
        }
    }

    /** Gửi đăng nhập bằng mật khẩu sau khi lọc tài khoản và mật khẩu. */
    public void submitLogin(String user, String password, boolean remember) {
        String name = CredentialFilter.user(user);
        String pass = CredentialFilter.passwordToSend(password);
        loginHint = null;
        if (name.isEmpty() || pass.isEmpty()) {
            loginError = "Hãy nhập tên tài khoản và mật khẩu.";
            return;
        }
        if (!state.canLogin()) {
            loginError = "Đang cài tài nguyên, xin chờ một chút…";
            return;
        }
        // Returns silently: the waiting dialog already shows progress, so no error replaces it.
        if (state.dialogWaiting) return;
        loginError = null;
        action = Action.PASSWORD;
        // Taken from the last tick's clock; watchUnsent compares it with the dialog time.
        submittedAtMs = nowMs;
        env.port().startPasswordLogin(name, pass, remember, started -> {
            // Null or FALSE marks the request as unsent; the error appears after UNSENT_GRACE_MS.
            if (!Boolean.TRUE.equals(started)) unsentSeen = true;
        });
    }

    public void back() {
        switch (page) {
            case LOGIN:
                // Back is refused while a dialog waits, so the page cannot leave a login that is
                // in progress.
                if (state.dialogWaiting) return;
                if (state.kind == FirstScreenKind.LOGIN) {
                    env.port().backToHome();
                }
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            case LINK:
                env.link().cancel();
                // Recorded after cancel so the cancelled phase is not acted on by followLink.
                lastLink = env.link().view();
                clearMessages();
                moveTo(Page.HOME, false);
                break;
            default:
                break;
        }
    }

    /** Huỷ liên kết và mở trang đăng nhập tay. */
    public void manualLogin() {
        env.link().cancel();
        lastLink = env.link().view();
        openLogin();
    }

    /** Mở lại trình duyệt của liên kết. */
    public void reopenBrowser() {
        env.link().reopenBrowser();
    }

    /** Mở trang quên mật khẩu. */
    public void forgotPassword() {
        env.openUrl(LinkUrls.forgotPasswordPage(env.link().base()));
    }

    public void retryInstall() {
        env.port().retryInstall();
    }

    /** Thoát game. Bấm lần hai trong vòng một giây sau lần trước thì bỏ qua. */
    private long exitAtMs = Long.MIN_VALUE;

    public void exitApp() {
        // Long.MIN_VALUE means never pressed; checking it first also avoids the subtraction
        // overflowing.
        if (exitAtMs != Long.MIN_VALUE && nowMs - exitAtMs < EXIT_DEBOUNCE_MS) return;
        exitAtMs = nowMs;
        env.port().exitApp();
    }

    private static final long EXIT_DEBOUNCE_MS = 1_000L;

    public void selectServer(int index) {
        env.port().selectServer(index);
    }

    /** Người dùng gõ lại, thì lời sai trước đó hết nghĩa. */
    public void loginEdited() {
        loginError = null;
    }

    /** Tách khỏi liên kết. */
    public void shutdown() {
        env.link().detach();
    }

    /** Báo cho người dùng khi yêu cầu đăng nhập không gửi được, sau một nhịp chờ. Không báo
     *  nếu đã có hội thoại từ lúc gửi, vì lời đó đã thay cho lời lỗi. */
    private void watchUnsent() {
        if (unsentSeen) {
            unsentSeen = false;
            // The deadline is counted from the first tick after the callback; e.g. seen at 1000
            // ms, the check fires at 1300 ms or later.
            unsentDeadlineMs = nowMs + UNSENT_GRACE_MS;
        }
        // Zero means no pending check.
        if (unsentDeadlineMs == 0L) return;
        if (nowMs < unsentDeadlineMs) return;
        unsentDeadlineMs = 0L;
        // An error already shown, or a page other than login, cancels the message.
        if (page != Page.LOGIN || loginError != null) return;
        // A dialog read at or after submission already explained the result.
        if (lastDialogAtMs >= submittedAtMs) return;
        loginError = "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    }

    /*  ---------- trong nước  ----------  */

    private void clearMessages() {
        notice = null;
        loginError = null;
        loginHint = null;
        action = Action.NONE;
    }

    private void requestPrefill(String user, boolean passwordFirst) {
        prefillUser = user == null ? "" : user;
        focusPassword = passwordFirst;
        prefillRequested = true;
    }

    private void moveTo(Page next, boolean byClient) {
        // No-op for the same page, so the automatic-change flag is not raised without a real
        // change.
        if (page == next) return;
        page = next;
        // Only client-driven moves raise the flag; moves the user asked for do not.
        if (byClient) automaticChange = true;
    }

    /** Áp ngay kết quả bất đồng bộ đang chờ, không đợi nhịp kế. */
    void drainAsync() {
        applyAsync();
    }
}
