/*
 * Runs the client side of credential login (ticket, saved token, and a password fallback), keeping
 * account, token, password and a check flag in a CredentialStore. The expected order is
 * connecting, then begin, then armRetry, then onResult or tick, then onAccepted; when tick returns
 * TICK_RESEND, resendRequest builds the repeat message. All mutable state is static and guarded by
 * LOCK. The fields state, lastResult and responseDeadline are volatile so that tick and the
 * getters can read them without the lock. Device tokens and UI notices each have a short
 * acceptance window tracked beside the pending request.
 */
package s3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class CredentialLogin {

    public static final int KIND_TICKET = 0x01;
    public static final int KIND_TOKEN = 0x02;

    public static final int PLATFORM_MACOS = 0x01;
    public static final int PLATFORM_WINDOWS = 0x02;
    public static final int PLATFORM_LINUX = 0x03;
    public static final int PLATFORM_ANDROID = 0x04;
    public static final int PLATFORM_J2ME = 0x05;

    public static final int CODE_OK = 0;
    public static final int CODE_TICKET_EXPIRED = 1;
    public static final int CODE_TOKEN_INVALID = 2;
    public static final int CODE_ELSEWHERE = 3;
    public static final int CODE_LOCKED = 4;
    public static final int CODE_MAINTENANCE = 5;
    public static final int CODE_RETRY = 6;
    public static final int CODE_TOO_MANY = 7;
    public static final int RESULT_NONE = -1;
    public static final int RESULT_TIMEOUT = -2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_WAITING_SERVER = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_ERROR = 4;
    /**
     * Marks a request sent after a token timeout; onAccepted returns null for it and leaves the
     * store untouched.
     */
    static final int KIND_PASSWORD_FALLBACK = 3;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_OPEN_FORM = 1;
    public static final int ACTION_RETRY_PASSWORD = 2;
    public static final int ACTION_LOST_FORM = 3;
    public static final int ACTION_RETRY_SCHEDULED = 4;
    public static final int ACTION_BUSY = 5;

    /**
     * Returned by tick, next to the TIMEOUT_ values, to ask the caller to send resendRequest.
     */
    public static final int TICK_RESEND = 3;

    public static final int RETRY_MAX = 20;
    public static final long RETRY_BUDGET_MS = 6000L;
    public static final int RETRY_MIN_MS = 150;
    public static final int RETRY_MAX_MS = 400;
    public static final int PICK_NONE = 0;
    public static final int PICK_TOKEN = 1;
    public static final int PICK_PASSWORD = 2;

    public static final long RESPONSE_TIMEOUT_MS = 8000L;

    public static final long RELOGIN_TIMEOUT_MS = 12000L;

    public static final int TIMEOUT_NONE = 0;
    public static final int TIMEOUT_INTERACTIVE = 1;
    public static final int TIMEOUT_RELOGIN = 2;

    public static final long TOKEN_WAIT_MS = 5000L;

    static final long NOTICE_MS = 3000L;

    public static final int CREDENTIAL_LENGTH = 43;

    static final String KEY_TOKEN = "token";
    static final String KEY_ACCOUNT = "acc";
    static final String KEY_PASSWORD = "pass";
    static final String KEY_CHECK = "check";

    private static final Object LOCK = new Object();

    private static CredentialStore store;

    private static volatile int state = STATE_IDLE;
    private static volatile int lastResult = RESULT_NONE;
    private static volatile int platform = PLATFORM_J2ME;
    private static volatile long responseDeadline;
    /**
     * Zero means no request is outstanding; onResult, onAccepted and tick all test or clear it.
     */
    private static int pendingKind;
    private static boolean pendingInteractive;
    private static int timedOutKind;
    private static String pendingUser;
    private static boolean passwordRetired;

    private static String tokenUser;
    private static long tokenDeadline;
    private static String notice;
    private static boolean noticeSuppress;
    private static long noticeUntil;
    private static int retryKind;
    private static String retryCredential;
    private static boolean retryRemember;
    private static int retryPlatform;
    private static int retryAttempts;
    private static long retryStartedAt;
    private static boolean retryScheduled;

    private static final Random RANDOM = new Random();

    public static final byte SUB_LOGIN = (byte) 0x85;
    public static final byte SUB_REQUEST_TOKEN = (byte) 0x88;
    public static final byte SUB_RESULT = (byte) 0x89;
    public static final byte SUB_TOKEN = (byte) 0x87;

    private CredentialLogin() {
    }

    public static void setStore(CredentialStore replacement) {
        synchronized (LOCK) {
            store = replacement;
        }
    }

    /**
     * Creates an RmsCredentialStore on first use if setStore has not supplied one; setStore(null)
     * makes the next call create a fresh one.
     */
    private static CredentialStore store() {
        synchronized (LOCK) {
            if (store == null) {
                store = new RmsCredentialStore();
            }
            return store;
        }
    }

    /**
     * Accepts exactly 43 characters drawn only from letters, digits, '-' and '_'. Null or any
     * other length is rejected, so malformed stored values are treated as absent.
     */
    public static boolean isCredentialShape(String value) {
        if (value == null || value.length() != CREDENTIAL_LENGTH) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    || c == '-' || c == '_';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static String savedAccount() {
        return store().read(KEY_ACCOUNT);
    }

    public static String savedToken() {
        String token = store().read(KEY_TOKEN);
        return isCredentialShape(token) ? token : null;
    }

    /**
     * Returns the token only when user is non-empty and equals the saved account, so a token saved
     * for another account is never offered.
     */
    public static String savedTokenFor(String user) {
        String token = savedToken();
        return (token != null && user != null && user.length() > 0 && user.equals(savedAccount())) ? token : null;
    }

    /**
     * A saved token always takes precedence over a password. Example: target "a", saved "a", token
     * null, password "x" gives PICK_PASSWORD; with any mismatch of target and savedAccount the
     * result is PICK_NONE.
     */
    public static int pickCredential(String target, String savedAccount, String token,
            String password) {
        if (target == null || target.length() == 0 || !target.equals(savedAccount)) {
            return PICK_NONE;
        }
        if (token != null) {
            return PICK_TOKEN;
        }
        return (password != null && password.length() > 0) ? PICK_PASSWORD : PICK_NONE;
    }

    public static boolean keepMemoryPassword(String memoryUser, String acceptedUser,
            boolean passwordRetired) {
        return !passwordRetired && acceptedUser != null && acceptedUser.equals(memoryUser);
    }

    /**
     * The stored token survives only when remember is set and user is already the saved account.
     */
    public static void adoptPasswordLogin(String user, boolean remember) {
        if (!remember || user == null || !user.equals(savedAccount())) {
            store().erase(KEY_TOKEN);
        }
    }

    public static void forgetToken() {
        store().erase(KEY_TOKEN);
    }

    public static String savedPassword() {
        return store().read(KEY_PASSWORD);
    }

    public static boolean savedChoiceIsForget() {
        return store().readFlag(KEY_CHECK) == 2;
    }

    /**
     * adoptPasswordLogin must run before the account is written, because it compares user with the
     * previously saved account; if the write came first, the comparison would always match and the
     * old token would be kept. Flag 1 means remember and flag 2 means forget, which is what
     * savedChoiceIsForget tests.
     */
    public static void commitPasswordLogin(String user, String password, boolean remember) {
        adoptPasswordLogin(user, remember);
        CredentialStore s = store();
        s.write(KEY_ACCOUNT, user);
        if (remember) {
            s.writeFlag(KEY_CHECK, 1);
            s.write(KEY_PASSWORD, password);
        } else {
            s.writeFlag(KEY_CHECK, 2);
            s.erase(KEY_PASSWORD);
        }
    }

    /**
     * Codes outside 1 to 5 are ignored, and the previous platform (J2ME by default) is kept.
     */
    public static void setPlatform(int code) {
        if (code >= PLATFORM_MACOS && code <= PLATFORM_J2ME) {
            platform = code;
        }
    }

    public static int platform() {
        return platform;
    }

    /**
     * Fields are written in a fixed order: kind, credential, version, random (null becomes ""),
     * serverLogin, the remember byte and platform. Any reader must consume them in that order.
     */
    static Message loginRequest(int kind, String credential, String version, String random,
            int serverLogin, boolean wantRemember, int platform) throws IOException {
        Message request = MessageFactory.messageNotLogin(SUB_LOGIN);
        request.writer().writeByte(kind);
        request.writer().writeUTF(credential);
        request.writer().writeUTF(version);
        request.writer().writeUTF(random == null ? "" : random);
        request.writer().writeByte(serverLogin);
        request.writer().writeByte(wantRemember ? 1 : 0);
        request.writer().writeByte(platform);
        return request;
    }

    static Message tokenRequest(int platform) throws IOException {
        Message request = MessageFactory.messageNotLogin(SUB_REQUEST_TOKEN);
        request.writer().writeByte(platform);
        return request;
    }

    /**
     * The trailing string is read and discarded so the stream is left past the whole result
     * record. The code is a signed byte.
     */
    static int readResultCode(DataInputStream in) throws IOException {
        int code = in.readByte();
        in.readUTF();
        return code;
    }

    static String readDeviceToken(DataInputStream in) throws IOException {
        String token = in.readUTF();
        in.readUTF();
        return token;
    }

    public static int state() {
        return state;
    }

    public static int lastResult() {
        return lastResult;
    }

    public static String lastUser() {
        synchronized (LOCK) {
            return pendingUser;
        }
    }

    public static boolean passwordRetired() {
        synchronized (LOCK) {
            return passwordRetired;
        }
    }

    public static void connecting() {
        synchronized (LOCK) {
            state = STATE_CONNECTING;
            lastResult = RESULT_NONE;
        }
    }

    /**
     * Resets the retry counter and start time, so the retry budget is measured from this call. The
     * response deadline is 8000 ms for interactive logins and 12000 ms for relogins. A remembered
     * ticket login opens the token window until now + 13000; for example, now 1000 accepts a token
     * until 14000.
     */
    public static void begin(int kind, String user, boolean remember, long now,
            boolean interactive) {
        synchronized (LOCK) {
            pendingKind = kind;
            pendingInteractive = interactive;
            clearRetry();
            retryAttempts = 0;
            retryStartedAt = now;
            timedOutKind = 0;
            pendingUser = user;
            state = STATE_WAITING_SERVER;
            lastResult = RESULT_NONE;
            responseDeadline = now + (interactive ? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
            if (kind == KIND_TICKET && remember) {
                tokenUser = user;
                tokenDeadline = now + RESPONSE_TIMEOUT_MS + TOKEN_WAIT_MS;
            } else {
                tokenUser = null;
                tokenDeadline = 0L;
            }
        }
    }

    /**
     * Must follow begin, since begin clears retry data. retryKind copies pendingKind so that
     * onResult retries only while the same kind is still pending.
     */
    public static void armRetry(String credential, int platform, boolean remember) {
        synchronized (LOCK) {
            retryKind = pendingKind;
            retryCredential = credential;
            retryPlatform = platform;
            retryRemember = remember;
        }
    }

    /**
     * Callers hold LOCK. This leaves retryAttempts and retryStartedAt unchanged; only begin resets
     * those.
     */
    private static void clearRetry() {
        retryKind = 0;
        retryCredential = null;
        retryScheduled = false;
    }

    /**
     * The mask drops the sign bit and the modulus is 251, giving 150 to 400 ms. Example: random
     * 300 gives 300 % 251 = 49, so the delay is 199.
     */
    public static int retryDelayMs(int random) {
        return RETRY_MIN_MS + ((random & 0x7fffffff) % (RETRY_MAX_MS - RETRY_MIN_MS + 1));
    }

    /**
     * Returns null unless a retry is scheduled and a credential is kept. Clearing retryScheduled
     * makes each scheduled retry send only once, and the deadline goes back to the full response
     * timeout.
     */
    static Message resendRequest(String version, String random, int serverLogin, long now)
            throws IOException {
        synchronized (LOCK) {
            if (!retryScheduled || retryCredential == null) {
                return null;
            }
            retryScheduled = false;
            responseDeadline = now + (pendingInteractive ? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
            return loginRequest(retryKind, retryCredential, version, random, serverLogin,
                    retryRemember, retryPlatform);
        }
    }

    /**
     * Goes idle and keeps lastResult and pendingUser. sendFailed differs by ending in STATE_ERROR
     * and clearing lastResult.
     */
    public static void abandon() {
        synchronized (LOCK) {
            clearRetry();
            pendingKind = 0;
            responseDeadline = 0L;
            tokenUser = null;
            tokenDeadline = 0L;
            state = STATE_IDLE;
        }
    }

    public static void sendFailed() {
        synchronized (LOCK) {
            clearRetry();
            pendingKind = 0;
            lastResult = RESULT_NONE;
            responseDeadline = 0L;
            tokenUser = null;
            tokenDeadline = 0L;
            state = STATE_ERROR;
        }
    }

    public static int onResult(int code) {
        return onResult(code, null);
    }

    public static int onResult(int code, String password) {
        return onResult(code, password, System.currentTimeMillis(), RANDOM.nextInt());
    }

    /**
     * The CODE_RETRY branch gives up after 20 attempts or 6000 ms since begin; for example, a
     * start of 0 and now 6000 ends it. Otherwise it schedules a resend at a random 150 to 400 ms
     * deadline, keeps state unchanged, and sets the notice to be suppressed for 3000 ms, so
     * noticeOr swallows the server text. A CODE_RETRY arriving without an armed retry of the same
     * kind falls through to the error path.
     */
    public static int onResult(int code, String password, long now, int random) {
        synchronized (LOCK) {
        if (code == CODE_RETRY && pendingKind != 0 && retryCredential != null
                && pendingKind == retryKind) {
            if (retryAttempts >= RETRY_MAX
                    || now - retryStartedAt >= RETRY_BUDGET_MS) {
                boolean interactive = pendingInteractive;
                clearRetry();
                lastResult = code;
                responseDeadline = 0L;
                pendingKind = 0;
                tokenUser = null;
                tokenDeadline = 0L;
                state = STATE_ERROR;
                noticeSuppress = true;
                notice = null;
                noticeUntil = now + NOTICE_MS;
                return interactive ? ACTION_BUSY : ACTION_NONE;
            }
            retryAttempts++;
            retryScheduled = true;
            responseDeadline = now + retryDelayMs(random);
            noticeSuppress = true;
            notice = null;
            noticeUntil = now + NOTICE_MS;
            return ACTION_RETRY_SCHEDULED;
        }
        notice = null;
        noticeSuppress = false;
        lastResult = code;
        responseDeadline = 0L;
        // Success leaves pendingKind set so that onAccepted can finish the login.
        if (code == CODE_OK) {
            return ACTION_NONE;
        }
        clearRetry();
        int kind = pendingKind;
        boolean interactive = pendingInteractive;
        pendingKind = 0;
        tokenUser = null;
        tokenDeadline = 0L;
        state = STATE_ERROR;
        // An invalid token erases the stored token. An interactive login reopens the form. A
        // relogin retries with a password only if pendingUser is the saved account and a non-empty
        // password was passed in; otherwise it reports the form as lost.
        if (code == CODE_TOKEN_INVALID && kind == KIND_TOKEN) {
            store().erase(KEY_TOKEN);
            if (interactive) {
                return ACTION_OPEN_FORM;
            }
            return pickCredential(pendingUser, store().read(KEY_ACCOUNT), null,
                    password) == PICK_PASSWORD
                    ? ACTION_RETRY_PASSWORD : ACTION_LOST_FORM;
        }
        return ACTION_NONE;
        }
    }

    /**
     * With nothing pending, for example on a repeated call, it returns null and leaves state
     * unchanged. After a token login for the saved account the stored password is erased and
     * marked retired. A ticket login for that account keeps the password. A different account
     * wipes the token and password and saves the new account with the forget flag.
     */
    public static String onAccepted() {
        synchronized (LOCK) {
        responseDeadline = 0L;
        clearRetry();
        if (pendingKind == 0) {
            return null;
        }
        int kind = pendingKind;
        pendingKind = 0;
        state = STATE_SUCCESS;
        passwordRetired = false;
        if (kind == KIND_PASSWORD_FALLBACK) {
            return null;
        }
        String user = pendingUser;
        CredentialStore s = store();
        if (user != null && user.equals(s.read(KEY_ACCOUNT))) {
            if (kind == KIND_TOKEN) {
                s.erase(KEY_PASSWORD);
                passwordRetired = true;
            }
        } else {
            s.erase(KEY_TOKEN);
            s.erase(KEY_PASSWORD);
            passwordRetired = true;
            if (user != null) {
                s.write(KEY_ACCOUNT, user);
                s.writeFlag(KEY_CHECK, 2);
            }
        }
        return user;
        }
    }

    /**
     * Checks the volatile deadline first so that the common case takes no lock, then rechecks
     * under LOCK because another thread may have cleared it. While disconnected, a pending retry
     * is pushed back 150 ms and an ordinary wait is extended by a full timeout instead of failing.
     * A real timeout records timedOutKind for passwordFallback.
     */
    public static int tick(long now, boolean connected) {
        long due = responseDeadline;
        if (due == 0L || now < due) {
            return TIMEOUT_NONE;
        }
        synchronized (LOCK) {
            if (responseDeadline == 0L || now < responseDeadline) {
                return TIMEOUT_NONE;
            }
            if (retryScheduled) {
                if (!connected) {
                    responseDeadline = now + RETRY_MIN_MS;
                    return TIMEOUT_NONE;
                }
                responseDeadline = 0L;
                return TICK_RESEND;
            }
            if (!connected) {
                responseDeadline = now + (pendingInteractive ? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
                return TIMEOUT_NONE;
            }
            clearRetry();
            int reported = pendingInteractive ? TIMEOUT_INTERACTIVE : TIMEOUT_RELOGIN;
            responseDeadline = 0L;
            timedOutKind = pendingKind;
            pendingKind = 0;
            tokenUser = null;
            tokenDeadline = 0L;
            lastResult = RESULT_TIMEOUT;
            state = STATE_ERROR;
            return reported;
        }
    }

    /**
     * One-shot, because timedOutKind is cleared on every call. It returns the saved password only
     * after a token timeout for the saved account, and only when that password is non-empty.
     */
    public static String passwordFallback() {
        synchronized (LOCK) {
        int kind = timedOutKind;
        timedOutKind = 0;
        if (kind != KIND_TOKEN) {
            return null;
        }
        String saved = store().read(KEY_PASSWORD);
        boolean ownAccount = pendingUser != null
                && pendingUser.equals(store().read(KEY_ACCOUNT));
        return (ownAccount && saved != null && saved.length() != 0) ? saved : null;
        }
    }

    /**
     * No deadline is set here, so tick does not time this request out unless another call sets
     * one.
     */
    public static void markPasswordFallback() {
        synchronized (LOCK) {
        pendingKind = KIND_PASSWORD_FALLBACK;
        state = STATE_WAITING_SERVER;
        lastResult = RESULT_NONE;
        }
    }

    public static void expectToken(String user, long now) {
        synchronized (LOCK) {
        tokenUser = user;
        tokenDeadline = now + TOKEN_WAIT_MS;
        }
    }

    /**
     * Accepts a well-formed token only while the window is open; now equal to tokenDeadline still
     * counts. Switching to another account erases its password first. The token is read back after
     * writing, and on a mismatch it is erased. Either way the window closes, so at most one token
     * is stored per window.
     */
    public static boolean onDeviceToken(String token, long now) {
        synchronized (LOCK) {
        if (tokenUser == null || now > tokenDeadline || !isCredentialShape(token)) {
            return false;
        }
        CredentialStore s = store();
        boolean accountChanged = !tokenUser.equals(s.read(KEY_ACCOUNT));
        if (accountChanged) {
            s.erase(KEY_PASSWORD);
        }
        s.write(KEY_ACCOUNT, tokenUser);
        s.write(KEY_TOKEN, token);
        if (!token.equals(s.read(KEY_TOKEN))) {
            s.erase(KEY_TOKEN);
            tokenUser = null;
            tokenDeadline = 0L;
            return false;
        }
        s.writeFlag(KEY_CHECK, 1);
        tokenUser = null;
        tokenDeadline = 0L;
        return true;
        }
    }

    public static void armNotice(String text, long now) {
        synchronized (LOCK) {
        notice = text;
        noticeSuppress = false;
        noticeUntil = now + NOTICE_MS;
        }
    }

    /**
     * Consumes any armed notice on every call. Within 3000 ms of arming, suppression returns null
     * and an armed text replaces serverText. Example: armNotice at 1000, then a call at 2000
     * returns the armed text, and a second call at 2500 returns serverText.
     */
    public static String noticeOr(String serverText, long now) {
        synchronized (LOCK) {
        String armed = notice;
        boolean swallow = noticeSuppress;
        notice = null;
        noticeSuppress = false;
        if (now >= noticeUntil) {
            return serverText;
        }
        return swallow ? null : (armed != null ? armed : serverText);
        }
    }

    /**
     * Clears all in-memory login state including pendingUser; the store, the platform and
     * retryAttempts are left as they are.
     */
    public static void reset() {
        synchronized (LOCK) {
            clearRetry();
            noticeSuppress = false;
            pendingKind = 0;
            pendingInteractive = false;
            timedOutKind = 0;
            pendingUser = null;
            passwordRetired = false;
            responseDeadline = 0L;
            tokenUser = null;
            tokenDeadline = 0L;
            notice = null;
            state = STATE_IDLE;
            lastResult = RESULT_NONE;
        }
    }
}
