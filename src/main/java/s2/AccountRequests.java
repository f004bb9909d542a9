package s2;

import java.io.IOException;

/**
 * Sends account-level requests (protection, login, relogin, character selection) over the session
 * passed in. The selection gate and its lock are shared by every caller in the process.
 */
public final class AccountRequests {

    // Decides when a roster selection may be sent; only this class resets it.
    private static final CharacterSelectionGate selectionGate = new CharacterSelectionGate();
    // Serializes check-and-send around the gate.
    private static final Object selectionLock = new Object();

    private AccountRequests() {
    }

    public static void activeAccProtect(ISession conn,int ID){
        Message ms = null;
        try {
            ms = MessageFactory.messageNotMap((byte)-105);
            ms.writer().writeInt(ID);
            conn.sendMessage(ms);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            ms.close();
        }
    }
    public static void clearAccProtect(ISession conn,int ID){
        Message ms = null;
        try {
            ms = MessageFactory.messageNotMap((byte)-102);
            ms.writer().writeInt(ID);
            conn.sendMessage(ms);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            ms.close();
        }
    }
    /**
     * Field order is the wire layout, so fields must not be reordered. The fixed zero byte and
     * zero int keep their slots. This runs before every login message.
     */
    public static void setClientType(ISession session){
        try {
        Message m = MessageFactory.messageNotLogin((byte)-125);
        m.writer().writeByte(GameMidlet.clientType);
        m.writer().writeByte(mGraphics.scale);
        m.writer().writeBoolean(GameCanvas.graphicsFlag);
        m.writer().writeInt(GameCanvas.screenWidth);
        m.writer().writeInt(GameCanvas.screenHeight);
        m.writer().writeBoolean(TField.inputFlag);
        m.writer().writeBoolean(GameCanvas.isTouch);
        m.writer().writeUTF(System.getProperty("microedition.platform"));
        m.writer().writeByte(0);
        m.writer().writeInt(0);
        m.writer().writeByte(mResources.language);
        m.writer().writeInt(GameMidlet.buildNumber);
        m.writer().writeUTF(GameMidlet.versionName);
        session.sendMessage(m);
        m.close();
        } catch (IOException ex) {
                    ex.printStackTrace();
        }
    }

    /** True when the last login attempt was refused by {@link LoginGate}. */
    public static boolean lastLoginDeniedByGate = false;

    /**
     * Refuses only when a hook is installed and it rejects the name. With no hook, every name
     * passes.
     */
    static boolean isDeniedByGate(String username) {
        return LoginGate.hook != null && !LoginGate.hook.allow(username);
    }

    /** Multi-account gate: username is charset-checked, and checked against the gate. */
    private static boolean usernameAccepted(String username) {
        // Null or empty is refused before the loop, so charAt never runs on an empty name.
        if (username == null || username.length() == 0) {
            GameCanvas.showMessage(mResources.usernameRequired);
            return false;
        }
        // Only ASCII a-z and 0-9 pass. "abc9" passes, while "Abc" or "ab c" fails at the first bad
        // character.
        for (int i = 0; i < username.length(); ++i) {
            char c = username.charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9')) {
                // "username only accepts [a-z0-9]"
                GameCanvas.showMessage("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 \u0111\u01b0\u1ee3c ch\u1ee9a k\u00fd t\u1ef1 th\u01b0\u1eddng v\u00e0 s\u1ed1 (a-z, 0-9).");
                return false;
            }
        }
        // The gate runs last, so lastLoginDeniedByGate is set only for a name that already passed
        // the charset check.
        if (isDeniedByGate(username)) {
            // refused by the login gate: the account is in use in another session
            lastLoginDeniedByGate = true;
            GameCanvas.showMessage("T\u00e0i kho\u1ea3n n\u00e0y \u0111ang \u0111\u0103ng nh\u1eadp \u1edf m\u1ed9t phi\u00ean kh\u00e1c.");
            return false;
        }
        return true;
    }

    public static boolean login(ISession session, String username, String pass, String ve) {
        // Both resets happen before validation, so a refused attempt leaves no flag or pending
        // selection from an earlier attempt.
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;
        clearPendingSelection();
        if (!usernameAccepted(username)) {
            return false;
        }
        if (pass == null || pass.length() == 0) {
            GameCanvas.showMessage(mResources.onbPasswordRequired);
            return false;
        }
        // The probes and client type go out before the login message on the same session, so they
        // always precede the credentials.
        Tier130ClientCapabilities.sendProbe(session);
        CaveClaimWire.sendProbe(session);
        DiagWire.sendProbe(session);
        setClientType(session);
        Message m = null;
        try {
            m = MessageFactory.messageNotLogin((byte)-127);
            m.writer().writeUTF(username);
            m.writer().writeUTF(pass);
            m.writer().writeUTF(ve);
            // These two empty strings hold fixed slots in the login layout.
            m.writer().writeUTF("");
            m.writer().writeUTF("");
            m.writer().writeUTF(mResources.text("random"));
            m.writer().writeByte(GameMidlet.serverLogin);
            session.sendMessage(m);
            m.close();
            // True means only that the request was sent, not that the server accepted it.
            return true;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return false;
        }
    }

    /**
     * Logs in with a one-time ticket (kind 1) or a saved token (kind 2).
     */
    public static boolean loginWithCredential(ISession session,
                                              int kind,
                                              String credential,
                                              boolean wantRemember,
                                              int platform,
                                              String expectedUsername) {
        // The public entry point is always interactive.
        return loginWithCredential(session, kind, credential, wantRemember, platform, expectedUsername, true);
    }

    /** {@code interactive} is false for the automatic relogin. */
    static boolean loginWithCredential(ISession session,
                                       int kind,
                                       String credential,
                                       boolean wantRemember,
                                       int platform,
                                       String expectedUsername,
                                       boolean interactive) {
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;
        clearPendingSelection();

        // Only kinds 1 and 2 with a well-formed credential get past here. Nothing is sent on this
        // path.
        if ((kind != 1 && kind != 2)
                || !CredentialLogin.isCredentialShape(credential)) {
            // Unknown kind or malformed credential: nothing is sent.
            CredentialLogin.sendFailed();
            // A malformed saved token is discarded.
            if (kind == 2) {
                CredentialLogin.forgetToken();
                GameCanvas.showMessage(mResources.onbSessionExpired);
            } else {
                GameCanvas.showMessage(mResources.onbTicketInvalid);
            }
            return false;
        }
        // The credential shape is checked before the username, so the message about a bad
        // credential takes precedence.
        if (!usernameAccepted(expectedUsername)) {
            CredentialLogin.sendFailed();
            return false;
        }

        Tier130ClientCapabilities.sendProbe(session);
        CaveClaimWire.sendProbe(session);
        DiagWire.sendProbe(session);
        setClientType(session);

        Message m = null;
        try {
            String bypass = mResources.text("random");
            m = CredentialLogin.loginRequest(kind, credential, SelectServerScr.version, bypass,
                    GameMidlet.serverLogin, wantRemember, platform);
            // Attempt state and retry data are recorded before the send, so they are in place
            // whenever the message leaves.
            CredentialLogin.begin(kind, expectedUsername, wantRemember, System.currentTimeMillis(), interactive);
            // remembered so resendCredentialLogin can rebuild the request
            CredentialLogin.armRetry(credential, platform, wantRemember);
            session.sendMessage(m);
            m.close();
            return true;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            CredentialLogin.sendFailed();
            // On a send failure the failure is reported and the screen returns to login.
            GameCanvas.resetToLogin();
            return false;
        }
    }

    /**
     * Re-sends the credential login armed by the last {@link #loginWithCredential};
     * does nothing when none is armed.
     */
    static void resendCredentialLogin(ISession session) {
        Message m = null;
        try {
            m = CredentialLogin.resendRequest(SelectServerScr.version, mResources.text("random"),
                    GameMidlet.serverLogin, System.currentTimeMillis());
            // A null request means no credential login is armed, so nothing is sent.
            if (m != null) {
                session.sendMessage(m);
                m.close();
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            CredentialLogin.sendFailed();
            GameCanvas.resetToLogin();
        }
    }

    /** Requests a device token for the given account. */
    public static void requestDeviceToken(ISession session, String username) {
        Message m = null;
        try {
            m = CredentialLogin.tokenRequest(CredentialLogin.platform());
            // The expected account and time are recorded before the request is sent.
            CredentialLogin.expectToken(username, System.currentTimeMillis());
            session.sendMessage(m);
            m.close();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Logs in again with the saved token, else with the saved password; otherwise reopens
     * the login form and returns false.
     */
    public static boolean relogin(ISession session) {
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;

        String account = SelectServerScr.uname;
        String savedToken = CredentialLogin.savedTokenFor(account);
        String savedTicket = CredentialLogin.savedAccount();
        // Tier 1 uses the saved token, tier 2 uses the saved password, and anything else falls
        // through to the form.
        int tier = CredentialLogin.pickCredential(account, savedTicket, savedToken, SelectServerScr.pass);

        if (tier == 1) {
            // The automatic relogin never asks to remember and runs non-interactively.
            return loginWithCredential(session, 2, savedToken,
                    false, CredentialLogin.platform(), account, false);
        }
        if (tier == 2) {
            return login(session, account, SelectServerScr.pass, SelectServerScr.version);
        }
        // The flag is set before the form opens, so reloginGivenUp() already reports true.
        lastLoginNeedsForm = true;
        openFormAfterLostConnection(account);
        return false;
    }

    /**
     * Puts the login form back after a session was lost, with an explanation.
     */
    static void openFormAfterLostConnection(String account) {
        GameCanvas.resetToLogin();
        GameCanvas.showMessage(mResources.onbConnectionLost);
        // reopen the form with the account name filled in
        GameCanvas.loginScr.openWithUser(account == null ? "" : account);
    }

    /**
     * Set when the last relogin found no usable credential and reopened the login form.
     */
    public static boolean lastLoginNeedsForm = false;

    /**
     * True when the last login was refused by the gate or ended on the login form.
     */
    public static boolean reloginGivenUp() {
        return lastLoginDeniedByGate || lastLoginNeedsForm;
    }

    public static void requestForgetPass(ISession conn,String uname){
        Message m = null;
        try {
            m = MessageFactory.messageNotLogin((byte)-122);
            m.writer().writeUTF(uname);
            conn.sendMessage(m);
            m.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void selectCharToPlay(ISession conn,String uname){
        // The generation is taken before the wait screen and the lock. The isGeneration check
        // under the lock drops the send if the gate's generation has moved since then.
        int generation = selectionGate.captureGeneration();
        boolean resourcesReady = DataUpdateMessages.isResourcesReady();
        if (!resourcesReady) {
            // resources still loading: show the wait screen
            GameCanvas.showWaitScreen();
        }
        synchronized (selectionLock) {
            // A null result means nothing is to be sent now.
            String unameAccepted = selectionGate.request(conn, uname, resourcesReady, generation);
            if (unameAccepted != null && selectionGate.isGeneration(generation)) {
                sendSelection(conn, unameAccepted, generation);
            }
        }
    }

    /**
     * Called once the character list is ready; sends a selection that was waiting for it.
     */
    static void characterListReady(ISession conn) {
        // Resource readiness is read outside the lock. The generation is taken inside it.
        boolean resourcesReady = DataUpdateMessages.isResourcesReady();
        synchronized (selectionLock) {
            int generation = selectionGate.captureGeneration();
            String unameAccepted = selectionGate.rosterReady(conn, resourcesReady);
            if (unameAccepted != null && selectionGate.isGeneration(generation)) {
                sendSelection(conn, unameAccepted, generation);
            }
        }
    }

    /** Drop a request that can no longer be honored. */
    static void clearPendingSelection() {
        // Reset takes the same lock as check-and-send, so it cannot land between a check and its
        // send.
        synchronized (selectionLock) {
            selectionGate.reset();
        }
    }

    /** Put this process back at "no connection yet" before the next server is dialed. */
    static void resetConnectionReadiness() {
        // Resource state is reset first, then any pending selection is dropped.
        DataUpdateMessages.resetForConnection();
        clearPendingSelection();
    }

    /**
     * Callers hold selectionLock. Command -28 with sub-command -126 selects a character, and -125
     * on the same command creates one.
     */
    private static void sendSelection(ISession conn, String uname, int generation) {
        Message m = new Message((byte)-28);
        try {
            m.writer().writeByte(-126);
            m.writer().writeUTF(uname);
            // Under the same lock, so no reset can land between this check and the send.
            if (selectionGate.isGeneration(generation)) {
                conn.sendMessage(m);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    public static void createChar(ISession conn,String uname,int gender,int hairId){
        Message m = new Message((byte)-28);
        try {
            m.writer().writeByte(-125);
            m.writer().writeUTF(uname);
            m.writer().writeByte(gender);
            m.writer().writeByte(hairId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        conn.sendMessage(m);
    }
}
