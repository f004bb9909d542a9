/*
 * Builds and sends account requests over an ISession: account-protection toggles, the client-type
 * handshake, password and credential logins, reconnects, password-reset requests, and character
 * selection or creation. Each login path starts the same way. It clears the two public flags and
 * any pending character selection, then checks the username locally. It then sends the capability
 * probes and the client-type message before the login request itself. Character selection goes
 * through one shared CharacterSelectionGate under selectionLock, and a generation number captured
 * from the gate lets a reset between capture and send drop a stale request.
 */
package s1;

import java.io.IOException;

public final class AccountRequests {
    /**
     * Shared by every selection path; its generation counter is what turns an in-flight selection
     * stale after clearPendingSelection.
     */
    private static final CharacterSelectionGate selectionGate = new CharacterSelectionGate();
    /**
     * Guards the gate's request, rosterReady and reset calls so they never interleave.
     */
    private static final Object selectionLock = new Object();
    /**
     * Set only when LoginGate denies a username; cleared at the start of every login path and
     * relogin.
     */
    public static boolean lastLoginDeniedByGate;
    /**
     * Set only by relogin's fallback branch, which opens the login form instead of sending
     * anything.
     */
    public static boolean lastLoginNeedsForm;

    private AccountRequests() {}

    /**
     * Sends the int as the only payload of a fixed command; an exception is printed, not rethrown.
     */
    public static void activeAccProtect(ISession conn, int i) {
        Message message = null;

        try {
            message = MessageFactory.messageNotMap((byte)-105);
            message.writer().writeInt(i);
            conn.sendMessage(message);
        } catch (Exception failure) {
            failure.printStackTrace();
        } finally {
            message.close();
        }
    }

    /**
     * Same one-int layout as activeAccProtect, under a different command byte.
     */
    public static void clearAccProtect(ISession conn, int i) {
        Message message = null;

        try {
            message = MessageFactory.messageNotMap((byte)-102);
            message.writer().writeInt(i);
            conn.sendMessage(message);
        } catch (Exception failure) {
            failure.printStackTrace();
        } finally {
            message.close();
        }
    }

    /**
     * The order of these writes is the message layout, so fields must not be reordered, added or
     * dropped in between; an IOException is printed and the message is not sent.
     */
    public static void setClientType(ISession conn) {
        try {
            Message message = MessageFactory.messageNotLogin((byte)-125);
            message.writer().writeByte(GameMidlet.clientType);
            message.writer().writeByte(mGraphics.zoomLevel);
            message.writer().writeBoolean(GameCanvas.isGprs);
            message.writer().writeInt(GameCanvas.screenWidth);
            message.writer().writeInt(GameCanvas.screenHeight);
            message.writer().writeBoolean(TField.isQwerty);
            message.writer().writeBoolean(GameCanvas.isTouch);
            message.writer().writeUTF(System.getProperty("microedition.platform"));
            // A constant zero byte and zero int keep their fixed places in the layout.
            message.writer().writeByte(0);
            message.writer().writeInt(0);
            message.writer().writeByte(mResources.h);
            message.writer().writeInt(GameMidlet.h);
            message.writer().writeUTF(GameMidlet.versionName);
            conn.sendMessage(message);
            message.close();
        } catch (IOException failure) {
            failure.printStackTrace();
        }

    }

    /**
     * False when no hook is installed; otherwise the inverse of the hook's allow result.
     */
    static boolean isDeniedByGate(java.lang.String username) {
        return LoginGate.hook != null && !LoginGate.hook.allow(username);
    }

    /**
     * Checks three things in order: null or empty names, then characters, then the gate. For
     * example "ab_1" fails at '_' (code 95), and "Ab1" fails at 'A' (65). Each failure shows its
     * own message and returns false.
     */
    private static boolean usernameAccepted(java.lang.String username) {
        if (username != null && username.length() != 0) {
            for (int i = 0; i < username.length(); ++i) {
                char c = username.charAt(i);
                // Accepts only codes 97–122 ('a'–'z') and 48–57 ('0'–'9').
                if ((c < 97 || c > 122) && (c < 48 || c > 57)) {
                    GameCanvas.showMessage("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 \u0111\u01b0\u1ee3c ch\u1ee9a k\u00fd t\u1ef1 th\u01b0\u1eddng v\u00e0 s\u1ed1 (a-z, 0-9).");
                    return false;
                }
            }

            // The gate is asked only after the character check, so a malformed name never reaches
            // the hook.
            if (isDeniedByGate(username)) {
                lastLoginDeniedByGate = true;
                GameCanvas.showMessage("T\u00e0i kho\u1ea3n n\u00e0y \u0111ang \u0111\u0103ng nh\u1eadp \u1edf m\u1ed9t phi\u00ean kh\u00e1c.");
                return false;
            } else {
                return true;
            }
        } else {
            GameCanvas.showMessage(mResources.ci);
            return false;
        }
    }

    /**
     * Returns true once the request has been handed to sendMessage, not when the server accepts
     * it; an empty password is rejected before anything is sent.
     */
    public static boolean login(ISession conn, java.lang.String username, java.lang.String pass, java.lang.String version) {
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;
        // Drops any character selection queued under an earlier login.
        clearPendingSelection();
        if (!usernameAccepted(username)) {
            return false;
        } else if (pass != null && pass.length() != 0) {
            // Probes and the client-type message go out first, so they precede the login request
            // on the connection.
            Tier130ClientCapabilities.sendProbe(conn);
            CaveClaimWire.sendProbe(conn);
            DiagWire.sendProbe(conn);
            setClientType(conn);

            try {
                Message request;
                (request = MessageFactory.messageNotLogin((byte)-127)).writer().writeUTF(username);
                request.writer().writeUTF(pass);
                request.writer().writeUTF(version);
                // Two empty strings fill fixed slots between the version and the stored "random"
                // record value.
                request.writer().writeUTF("");
                request.writer().writeUTF("");
                request.writer().writeUTF(mResources.loadRecordString("random"));
                request.writer().writeByte(GameMidlet.serverLogin);
                conn.sendMessage(request);
                request.close();
                return true;
            } catch (IOException failure) {
                failure.printStackTrace();
                return false;
            }
        } else {
            GameCanvas.showMessage(mResources.onbPasswordRequired);
            return false;
        }
    }

    /**
     * Public overload; marks the attempt as user-initiated.
     */
    public static boolean loginWithCredential(ISession session, int loginType, java.lang.String credential, boolean useNewCredential, int platform, java.lang.String username) {
        return loginWithCredential(session, loginType, credential, useNewCredential, platform, username, true);
    }

    static boolean loginWithCredential(ISession session, int loginType, java.lang.String credential, boolean useNewCredential, int platform, java.lang.String username, boolean fromUserAction) {
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;
        clearPendingSelection();
        // Only types 1 and 2 with a well-shaped credential pass. For example, type 3 with a
        // valid-looking credential still fails and shows the ticket-invalid message. For type 2,
        // the stored token is also forgotten.
        if ((loginType != 1 && loginType != 2 || !CredentialLogin.isCredentialShape(credential))) {
            CredentialLogin.sendFailed();
            if (loginType == 2) {
                CredentialLogin.forgetToken();
                GameCanvas.showMessage(mResources.onbSessionExpired);
            } else {
                GameCanvas.showMessage(mResources.onbTicketInvalid);
            }
            return false;
        } else if (!usernameAccepted(username)) {
            CredentialLogin.sendFailed();
            return false;
        } else {
            Tier130ClientCapabilities.sendProbe(session);
            CaveClaimWire.sendProbe(session);
            DiagWire.sendProbe(session);
            setClientType(session);
            java.lang.String randomToken = mResources.loadRecordString("random");

            try {
                Message credentialMessage = CredentialLogin.loginRequest(loginType, credential, SelectServerScr.version, randomToken, GameMidlet.serverLogin, useNewCredential, platform);
                // Pending-login and retry state are recorded before the request is sent.
                CredentialLogin.begin(loginType, username, useNewCredential, System.currentTimeMillis(), fromUserAction);
                CredentialLogin.armRetry(credential, platform, useNewCredential);
                session.sendMessage(credentialMessage);
                credentialMessage.close();
                return true;
            } catch (IOException failure) {
                failure.printStackTrace();
                CredentialLogin.sendFailed();
                GameCanvas.endDialog();
                return false;
            }
        }
    }

    /**
     * resendRequest may return null, in which case nothing is sent and no failure is reported.
     */
    static void resendCredentialLogin(ISession session) {
        try {
            Message retry = CredentialLogin.resendRequest(SelectServerScr.version, mResources.loadRecordString("random"), GameMidlet.serverLogin, System.currentTimeMillis());
            if (retry != null) {
                session.sendMessage(retry);
                retry.close();
            }
        } catch (IOException failure) {
            failure.printStackTrace();
            CredentialLogin.sendFailed();
            GameCanvas.endDialog();
        }
    }

    public static void requestDeviceToken(ISession session, java.lang.String username) {
        try {
            Message request;
            request = CredentialLogin.tokenRequest(CredentialLogin.platform());
            // The expected username and request time are recorded before the request is sent.
            CredentialLogin.expectToken(username, System.currentTimeMillis());
            session.sendMessage(request);
            request.close();
        } catch (IOException failure) {
            failure.printStackTrace();
        }

    }

    /**
     * Chooses how to reconnect with the saved username. Result 1 logs in with the saved token as
     * type 2 and is not marked user-initiated, result 2 resends the saved password, and anything
     * else falls back to the login form. Both login branches clear the pending selection
     * themselves; the fallback branch does not.
     */
    public static boolean relogin(ISession session) {
        lastLoginDeniedByGate = false;
        lastLoginNeedsForm = false;
        java.lang.String username = SelectServerScr.uname;
        java.lang.String savedToken = CredentialLogin.savedTokenFor(username);
        switch (CredentialLogin.pickCredential(username, CredentialLogin.savedAccount(), savedToken, SelectServerScr.pass)) {
            case 1:
                return loginWithCredential(session, 2, savedToken, false, CredentialLogin.platform(), username, false);
            case 2:
                return login(session, username, SelectServerScr.pass, SelectServerScr.version);
            default:
                // Set before the form opens, so reloginGivenUp reports true for this attempt.
                lastLoginNeedsForm = true;
                openFormAfterLostConnection(username);
                return false;
        }
    }

    static void openFormAfterLostConnection(java.lang.String username) {
        GameCanvas.endDialog();
        GameCanvas.showMessage(mResources.onbConnectionLost);
        // A null username is shown as an empty field.
        GameCanvas.loginScr.openWithUser(username == null ? "" : username);
    }

    public static boolean reloginGivenUp() {
        // True when the latest attempt was denied by the gate or fell back to the form.
        return lastLoginDeniedByGate || lastLoginNeedsForm;
    }

    public static void requestForgetPass(ISession conn, java.lang.String email) {
        try {
            Message request;
            (request = MessageFactory.messageNotLogin((byte)-122)).writer().writeUTF(email);
            conn.sendMessage(request);
            request.close();
        } catch (IOException failure) {
            failure.printStackTrace();
        }

    }

    public static void selectCharToPlay(ISession conn, java.lang.String charName) {
        // The generation is captured before the readiness check and GameCanvas.startWaitDialog(), so a reset in
        // between turns this request stale and it is not sent.
        int generation = selectionGate.captureGeneration();
        // Resource readiness is read outside the lock; only a not-ready state opens the wait
        // dialog.
        boolean resourcesReady = DataUpdateMessages.isResourcesReady();
        if (!resourcesReady) {
            GameCanvas.startWaitDialog();
        }

        synchronized (selectionLock) {
            // The name is sent only when the gate returns one and the captured generation still
            // matches under the lock. characterListReady is the other path that can send a name
            // the gate holds.
            java.lang.String name = selectionGate.request(conn, charName, resourcesReady, generation);
            if (name != null && selectionGate.isGeneration(generation)) {
                sendSelection(conn, name, generation);
            }
        }
    }

    /**
     * Unlike selectCharToPlay, captures the generation inside the lock, right before asking the
     * gate.
     */
    static void characterListReady(ISession conn) {
        boolean resourcesReady = DataUpdateMessages.isResourcesReady();
        synchronized (selectionLock) {
            int generation = selectionGate.captureGeneration();
            java.lang.String name = selectionGate.rosterReady(conn, resourcesReady);
            if (name != null && selectionGate.isGeneration(generation)) {
                sendSelection(conn, name, generation);
            }
        }
    }

    static void clearPendingSelection() {
        synchronized (selectionLock) {
            selectionGate.reset();
        }
    }

    /**
     * Resets data readiness and the pending selection together for a new connection.
     */
    static void resetConnectionReadiness() {
        DataUpdateMessages.resetForConnection();
        clearPendingSelection();
    }

    /**
     * Checks the generation a third time just before sendMessage, so a reset while the message is
     * being built still suppresses it.
     */
    private static void sendSelection(ISession conn, java.lang.String charName, int generation) {
        Message selectChar = new Message((byte)-28);

        try {
            selectChar.writer().writeByte(-126);
            selectChar.writer().writeUTF(charName);
            if (selectionGate.isGeneration(generation)) {
                conn.sendMessage(selectChar);
            }
        } catch (IOException failure) {
            failure.printStackTrace();
        }

    }

    public static void createChar(ISession conn, java.lang.String charName, int gender, int hair) {
        // Uses the same command byte as sendSelection with a different sub-byte, followed by name,
        // gender and hair.
        Message msg = new Message((byte)-28);

        try {
            msg.writer().writeByte(-125);
            msg.writer().writeUTF(charName);
            msg.writer().writeByte(gender);
            msg.writer().writeByte(hair);
        } catch (Exception failure) {
            failure.printStackTrace();
        }

        conn.sendMessage(msg);
    }
}
