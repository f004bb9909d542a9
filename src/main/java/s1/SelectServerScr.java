package s1;

import java.util.Random;

import s1.xyz.torravia.ui.first.LinkCopy;
import s1.xyz.torravia.ui.first.LoginMessages;

/**
 * The server selection and login state: account, password and login start.
 *
 * <p>{@link #uname}/{@link #pass} hold the account and password of the login in use (loaded from
 * the saved credentials when the screen is built), {@link #unameChange}/{@link #passChange} what
 * the player is typing. A login opens the connection to the chosen server when it is not open yet
 * and sends its request once the connection is up ({@link #onConnectOK()}); the server answers
 * through {@link #onLoginResult(int)}, a notice, or the character list
 * ({@link SelectCharScr#setCharacters}), which accepts the login ({@link #onAccepted()}).
 *
 * <p>The native first screens draw over this screen; in the classic mode it draws the home page
 * itself from {@link HomeLayout}: sign in (or continue with the saved account), create an account
 * on the web, change account, and the server.
 */
public class SelectServerScr extends mScreen implements IActionListener {
    public static String pass;
    public static String passChange;
    public static String uname;
    public static String unameChange;
    public static String version;

    private static final int PENDING_NONE = 0;
    private static final int PENDING_PASSWORD = 1;
    private static final int PENDING_CREDENTIAL = 2;

    /** The login waiting for the connection, and the credential it carries until it is sent. */
    private static int pending;
    private static int pendingKind;
    private static String pendingCredential;
    private static boolean pendingRemember;
    /** A password login the player started: saved once the server accepts it. */
    private static boolean commitOnAccept;
    private static boolean commitRemember;
    /** The account the password in memory was entered or saved for. */
    private static String passUser;

    private static final int ACTION_PRIMARY = 1;
    private static final int ACTION_CREATE = 2;
    private static final int ACTION_OTHER_ACCOUNT = 3;
    private static final int ACTION_SERVERS = 4;
    private static final int ACTION_SERVER = 5;

    private final HomeLayout layout = new HomeLayout();
    private int layoutW = -1;
    private int layoutH = -1;
    private boolean layoutTouch;
    private int focus;
    private final Command1 cmdChoose = new Command1(mResources.ch, this, 0, null);

    public SelectServerScr() {
        version = GameMidlet.versionName;
        uname = CredentialLogin.savedAccount();
        // When the saved choice is to forget, no password is kept in memory, so continueSaved
        // needs a device token or else opens the form.
        pass = CredentialLogin.savedChoiceIsForget() ? null : CredentialLogin.savedPassword();
        // Ties the password in memory to the account it came with; onAccepted compares this with
        // the account the server accepted.
        passUser = uname;
        unameChange = "";
        passChange = "";
    }

    // ---- login ----

    /** Forgets the login in memory (logout); the saved credentials stay. */
    public static void clearCredentials() {
        uname = null;
        pass = null;
        passUser = null;
        unameChange = "";
        passChange = "";
        pending = PENDING_NONE;
        pendingCredential = null;
        commitOnAccept = false;
    }

    /** A fresh random device string, kept once in the record "random" and sent with each login. */
    public static String f() {
        Random random = new Random();
        StringBuilder s = new StringBuilder(16);
        // Each of the 16 characters is one radix-36 digit, 0-9 or a-z.
        for (int i = 0; i < 16; i++) {
            s.append(Character.forDigit(random.nextInt(36), 36));
        }
        return s.toString();
    }

    /** The account in the form (as prepared by the host), else the saved one. */
    public static String savedAccount() {
        // An empty account in the form counts as none.
        return uname != null && uname.length() > 0 ? uname : CredentialLogin.savedAccount();
    }

    /**
     * Starts a ticket or device-token login of {@code username}. True once the request is sent or
     * waits for the connection that is being opened.
     */
    public static boolean startCredentialLogin(int kind, String credential, String username, boolean remember) {
        uname = username;
        unameChange = "";
        // Only startLogin saves a login on acceptance; a ticket or token login is never committed
        // here.
        commitOnAccept = false;
        CredentialLogin.connecting();
        // The credential waits here until sendPending takes it; a second start before the
        // connection is up replaces it.
        pending = PENDING_CREDENTIAL;
        pendingKind = kind;
        pendingCredential = credential;
        pendingRemember = remember;
        return connect();
    }

    /**
     * Starts a password login. True once the request is sent or waits for the connection that is
     * being opened; a refusal comes back as a dialog.
     */
    public static boolean startLogin(String username, String password, boolean remember) {
        uname = username;
        pass = password;
        passUser = username;
        unameChange = "";
        passChange = "";
        commitOnAccept = true;
        commitRemember = remember;
        pending = PENDING_PASSWORD;
        return connect();
    }

    /** Shows the wait dialog and sends the pending login now, or once the connection is up. */
    private static boolean connect() {
        GameCanvas.startWaitDialog();
        Session_ME session = Session_ME.getInstance();
        // A connection still being opened counts as not up, since Session_ME drops frames sent
        // before it is connected; the request waits for onConnectOK.
        if (session.connected && !session.connecting) {
            return sendPending();
        }
        // Only one opening at a time. The result is true even though the open may still fail; that
        // failure comes back through onConnectFail.
        if (!session.connecting) {
            session.connect(GameMidlet.host, GameMidlet.port);
        }
        return true;
    }

    private static boolean sendPending() {
        // Taken and cleared before sending, so a second onConnectOK finds nothing and sends no
        // duplicate request.
        int what = pending;
        String credential = pendingCredential;
        pending = PENDING_NONE;
        pendingCredential = null;
        Session_ME session = Session_ME.getInstance();
        if (what == PENDING_PASSWORD) {
            // Sends the account and password as they are now, not as they were when the login
            // started.
            return AccountRequests.login(session, uname, pass, version);
        }
        if (what == PENDING_CREDENTIAL) {
            return AccountRequests.loginWithCredential(session, pendingKind, credential, pendingRemember,
                    CredentialLogin.platform(), uname);
        }
        return false;
    }

    /** The connection is up: the waiting login goes out. */
    public static void onConnectOK() {
        sendPending();
    }

    /** The connection could not be opened: the waiting login fails. */
    public static void onConnectFail() {
        // Only a credential login reports the failure to CredentialLogin; a password login just
        // shows the message.
        if (pending == PENDING_CREDENTIAL) {
            CredentialLogin.sendFailed();
        }
        pending = PENDING_NONE;
        pendingCredential = null;
        GameCanvas.showMessage(mResources.onbConnectionLost);
    }

    /** The server's answer to a ticket or token login (also code 0 before a password login's data). */
    public static void onLoginResult(int code) {
        Session_ME session = Session_ME.getInstance();
        // The action depends on the code and on whether a password is in memory to fall back to.
        switch (CredentialLogin.onResult(code, pass)) {
            case CredentialLogin.ACTION_RETRY_SCHEDULED:
                // tickLogin sends it again when its delay is over.
                return;
            case CredentialLogin.ACTION_OPEN_FORM:
                GameCanvas.loginScr.openWithUser(uname == null ? "" : uname);
                GameCanvas.showMessage(mResources.onbSessionExpired);
                return;
            case CredentialLogin.ACTION_RETRY_PASSWORD:
                passwordFallback(session, pass);
                return;
            case CredentialLogin.ACTION_LOST_FORM:
                AccountRequests.openFormAfterLostConnection(uname);
                return;
            case CredentialLogin.ACTION_BUSY:
                GameCanvas.showMessage(LoginMessages.forCode(CredentialLogin.CODE_RETRY));
                return;
            default:
                // An OK code shows nothing; the character list that follows completes the login
                // through onAccepted.
                if (code != CredentialLogin.CODE_OK) {
                    String text = LoginMessages.forCode(code);
                    // A code with no text of its own gets the invalid-ticket message.
                    GameCanvas.showMessage(text != null ? text : mResources.onbTicketInvalid);
                }
        }
    }

    /** Logs in again with the password after the token login failed; the saved account stays. */
    private static void passwordFallback(Session_ME session, String password) {
        CredentialLogin.markPasswordFallback();
        if (!AccountRequests.login(session, uname, password, version)) {
            CredentialLogin.sendFailed();
        }
    }

    /**
     * Runs the credential login's clock on the first screens: a scheduled retry goes out again,
     * and a login the server does not answer in time falls back to the saved password or ends
     * with the timeout message.
     */
    static void tickLogin() {
        Session_ME session = Session_ME.getInstance();
        // The clock is told the connection is up only once it is fully open.
        switch (CredentialLogin.tick(System.currentTimeMillis(), session.connected && !session.connecting)) {
            case CredentialLogin.TICK_RESEND:
                AccountRequests.resendCredentialLogin(session);
                break;
            case CredentialLogin.TIMEOUT_INTERACTIVE:
            case CredentialLogin.TIMEOUT_RELOGIN:
                // Both timeouts are handled alike: the saved password if there is one, else the
                // timeout message.
                String saved = CredentialLogin.passwordFallback();
                if (saved != null) {
                    passwordFallback(session, saved);
                } else {
                    GameCanvas.showMessage(LoginMessages.forCode(CredentialLogin.RESULT_TIMEOUT));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The character list came: the login is accepted. Applies the account policy, drops a password
     * that no longer belongs to the account, and saves a password login the player started (with a
     * device token asked for when it is to be remembered).
     */
    static void onAccepted() {
        String account = CredentialLogin.onAccepted();
        // A null account skips the check. Otherwise the password stays only while it belongs to
        // the accepted account.
        if (account != null && !CredentialLogin.keepMemoryPassword(passUser, account, CredentialLogin.passwordRetired())) {
            pass = null;
            passUser = null;
        }
        if (commitOnAccept) {
            // Cleared first, so a second character list does not save the login again.
            commitOnAccept = false;
            // Runs after the check above, so pass is null here when the account no longer keeps
            // that password.
            CredentialLogin.commitPasswordLogin(uname, pass, commitRemember);
            if (commitRemember) {
                AccountRequests.requestDeviceToken(Session_ME.getInstance(), uname);
            }
        }
    }

    // ---- server ----

    /** Takes server {@code index} of the server table into use and saves the choice. */
    private static void selectServer(int index) {
        // An index outside the table changes nothing and saves nothing.
        if (index < 0 || index >= GameMidlet.serverLoginList.length) return;
        applyServer(index);
        // Saves the server's id from serverLoginList, not its position; switchToMe searches the
        // table for it.
        mResources.saveInt("indServer", GameMidlet.serverLoginList[index]);
    }

    private static void applyServer(int index) {
        // The server tables are parallel and indexed by the same position.
        GameCanvas.menu.menuSelectedItem = GameMidlet.serverLoginList[index];
        GameMidlet.host = GameMidlet.nameServer[index];
        GameMidlet.port = GameMidlet.portList[index];
        GameMidlet.serverLogin = GameMidlet.language[index];
    }

    private static String serverName() {
        int index = GameCanvas.menu.menuSelectedItem;
        // A selection outside the name list shows the app name instead.
        return index >= 0 && index < ServerList.list.length ? ServerList.list[index] : LinkCopy.APP_NAME;
    }

    // ---- screen ----

    @Override
    public void switchToMe() {
        // The device string is made once; later entries keep the stored one.
        if (mResources.loadRecordString("random") == null) {
            mResources.saveRecordString("random", f());
        }
        // The saved server comes back on every entry, as the login screen renews the menu.
        int saved = mResources.loadInt("indServer");
        // A saved id that is not in the table leaves the current server as it is.
        for (int i = 0; i < GameMidlet.serverLoginList.length; i++) {
            if (GameMidlet.serverLoginList[i] == saved) {
                applyServer(i);
                break;
            }
        }
        // -1 makes the next paint rebuild the layout, since the account or server may have
        // changed.
        layoutW = -1;
        focus = HomeLayout.ACT_PRIMARY;
        super.switchToMe();
    }

    @Override
    public void update() {
        tickLogin();
        // Touch screens get no centre command; on a keypad it runs the focused action.
        center = GameCanvas.isTouch ? null : cmdChoose;
        cmdChoose.idAction = actionFor(focus);
    }

    private boolean returning() {
        return uname != null && uname.length() > 0;
    }

    private void ensureLayout() {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        boolean touch = GameCanvas.isTouch;
        // The layout is rebuilt only when the size or touch mode changes, or when layoutW was
        // reset to -1.
        if (w == layoutW && h == layoutH && touch == layoutTouch) return;
        HomeLayout l = layout;
        l.returning = returning();
        l.heading = LinkCopy.TAGLINE;
        l.primaryLabel = l.returning ? LinkCopy.CONTINUE : LinkCopy.LOGIN;
        l.primarySub = mResources.onbLoginHelper;
        l.secondaryLabel = l.returning ? LinkCopy.CREATE_ANOTHER : LinkCopy.CREATE_ACCOUNT;
        l.note = mResources.onbWebIntro;
        l.cardTitle = LinkCopy.WELCOME_BACK;
        l.cardUser = l.returning ? uname : "";
        l.cardServer = LinkCopy.SERVER_PREFIX + serverName();
        l.linkLabel = LinkCopy.CHANGE_ACCOUNT;
        l.serverLabel = LinkCopy.SERVER_PREFIX + serverName();
        l.version = OnboardingUi.versionText();
        l.brand = LinkCopy.APP_NAME;
        l.compute(OnboardingUi.METRICS, w, h, touch);
        layoutW = w;
        layoutH = h;
        layoutTouch = touch;
    }

    private static int actionFor(int act) {
        switch (act) {
            case HomeLayout.ACT_SECONDARY: return ACTION_CREATE;
            case HomeLayout.ACT_LINK: return ACTION_OTHER_ACCOUNT;
            case HomeLayout.ACT_SERVER: return ACTION_SERVERS;
            default: return ACTION_PRIMARY;
        }
    }

    @Override
    public void updateKey() {
        if (layoutW >= 0 && !OnboardingUi.inputBlocked()) {
            HomeLayout l = layout;
            // Up adds ACT_COUNT - 1, which is one step back modulo ACT_COUNT and keeps focus
            // non-negative; with five actions, focus 0 becomes 4.
            int step = GameCanvas.keyPressed[2] ? HomeLayout.ACT_COUNT - 1 : GameCanvas.keyPressed[8] ? 1 : 0;
            if (step != 0) {
                // Skips the actions this layout leaves off (the link for a new player).
                do {
                    focus = (focus + step) % HomeLayout.ACT_COUNT;
                } while (!l.aOn[focus]);
                // The key press is used up here.
                GameCanvas.clearKeyPressed();
            }
            for (int a = 0; a < HomeLayout.ACT_COUNT; a++) {
                if (l.aOn[a] && OnboardingUi.tapped(l.ax[a], l.ay[a], l.aw[a], l.ah[a])) {
                    // The click is cleared so the same tap is not handled again.
                    GameCanvas.isPointerClick = false;
                    focus = a;
                    perform(actionFor(a), null);
                    // Only the first tapped action runs.
                    break;
                }
            }
        }
        super.updateKey();
    }

    @Override
    public void perform(int idAction, Object p) {
        switch (idAction) {
            case ACTION_PRIMARY:
                // A returning player first tries the saved login. If it cannot start, the form
                // opens with the account filled in; a new player gets an empty form.
                if (!returning() || !continueSaved()) {
                    GameCanvas.loginScr.openWithUser(returning() ? uname : "");
                }
                break;
            case ACTION_CREATE:
                WebAccountScr.open(this);
                break;
            case ACTION_OTHER_ACCOUNT:
                GameCanvas.loginScr.openWithUser("");
                break;
            case ACTION_SERVERS: {
                MyVector servers = new MyVector();
                for (int i = 0; i < ServerList.list.length; i++) {
                    servers.addElement(new Command1(ServerList.list[i], this, ACTION_SERVER, i));
                }
                // An empty server list opens no menu.
                if (servers.size() > 0) GameCanvas.menu.startAt(servers);
                break;
            }
            case ACTION_SERVER:
                // p is the boxed position given to the command built in ACTION_SERVERS.
                selectServer((Integer) p);
                // The server label changes, so the layout is rebuilt.
                layoutW = -1;
                break;
            default:
                break;
        }
    }

    /** Continues with the saved account: its device token first, else its saved password. */
    private static boolean continueSaved() {
        // A token login that does not start falls through to the saved password.
        if (CredentialLoginBridge.hasSavedToken() && CredentialLoginBridge.startTokenLogin()) return true;
        // The remember flag follows the saved choice.
        return pass != null && pass.length() > 0 && startLogin(uname, pass, !CredentialLogin.savedChoiceIsForget());
    }

    @Override
    public void paint(mGraphics g) {
        ensureLayout();
        HomeLayout l = layout;
        int bw = l.border;
        boolean keypad = !GameCanvas.isTouch;
        int lineS = OnboardingLayout.line(OnboardingUi.METRICS, 0);
        int lineB = OnboardingLayout.line(OnboardingUi.METRICS, 1);

        OnboardingUi.fill(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, OnboardingUi.GROUND);
        if (l.logo > 0) OnboardingUi.drawImage(g, OnboardingUi.logo(l.logo), l.logoX, l.logoY);
        if (l.brandOn) OnboardingUi.spaced(g, 2, 2, l.brand, l.brandX, l.brandY, 2);
        OnboardingUi.panel(g, l.panelX, l.panelY, l.panelW, l.panelH, bw, l.shadow);

        if (l.returning) {
            // The card: who comes back, and to which server.
            OnboardingUi.fill(g, l.cardX, l.cardY, l.cardW, l.cardH, OnboardingUi.RAISED);
            int y = l.cardY + (l.cardH - 2 * lineS - lineB) / 2;
            OnboardingUi.text(g, 0, 1, l.cardTitle, l.cardX + l.pad, y, 0);
            OnboardingUi.text(g, 1, 0, OnboardingUi.fit(1, l.cardUser, l.cardW - 2 * l.pad), l.cardX + l.pad, y + lineS, 0);
            OnboardingUi.text(g, 0, 1, l.cardServer, l.cardX + l.pad, y + lineS + lineB, 0);
        } else {
            OnboardingUi.lines(g, 1, 0, l.headLines, l.headX, l.headY, 0);
        }

        int a = HomeLayout.ACT_PRIMARY;
        boolean held = OnboardingUi.held(l.ax[a], l.ay[a], l.aw[a], l.ah[a]);
        OnboardingUi.primary(g, l.ax[a], l.ay[a], l.aw[a], l.ah[a], bw, l.shadow, keypad && focus == a, held);
        // While held, the label moves by the shadow width along with the pressed button.
        int ps = held ? l.shadow : 0;
        int block = l.primaryLabelLines.length * lineB + l.primarySubLines.length * lineS;
        // Centres the label and sub-text block in the button height less its shadow.
        int ty = l.ay[a] + ps + (l.ah[a] - l.shadow - block) / 2;
        OnboardingUi.lines(g, 1, 3, l.primaryLabelLines, l.ax[a] + ps + bw + l.pad, ty, 0);
        OnboardingUi.lines(g, 0, 3, l.primarySubLines, l.ax[a] + ps + bw + l.pad, ty + l.primaryLabelLines.length * lineB, 0);

        a = HomeLayout.ACT_SECONDARY;
        OnboardingUi.secondary(g, l.ax[a], l.ay[a], l.aw[a], l.ah[a], bw, keypad && focus == a,
                OnboardingUi.held(l.ax[a], l.ay[a], l.aw[a], l.ah[a]));
        OnboardingUi.linesCentered(g, 1, 0, l.secondaryLines, l.ax[a] + bw + l.pad, l.ay[a], l.ah[a], 0);

        a = HomeLayout.ACT_LINK;
        if (l.aOn[a]) {
            if (keypad && focus == a) OnboardingUi.focusRing(g, l.ax[a], l.ay[a], l.aw[a], l.ah[a]);
            OnboardingUi.linesCentered(g, 1, 2, new String[] {l.linkLabel}, l.ax[a] + l.aw[a] / 2, l.ay[a], l.ah[a], 2);
        }
        if (l.noteOn) {
            // The divider spans the panel's inner width, less border and padding on both sides.
            OnboardingUi.fill(g, l.noteX, l.dividerY, l.panelW - 2 * (bw + l.pad), 1, OnboardingUi.DIVIDER);
            OnboardingUi.lines(g, 0, 1, l.noteLines, l.noteX, l.noteY, 0);
        }

        // Footer: the server on the left, the version on the right.
        a = HomeLayout.ACT_SERVER;
        if (keypad && focus == a) OnboardingUi.focusRing(g, l.ax[a], l.ay[a], l.aw[a], l.ah[a]);
        OnboardingUi.linesCentered(g, 0, 2, new String[] {l.serverLabel}, l.ax[a] + bw + l.pad, l.ay[a], l.ah[a], 0);
        OnboardingUi.text(g, 0, 1, l.version, l.verX, l.verY, 1);

        super.paint(g);
    }
}
