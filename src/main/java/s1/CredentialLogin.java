package s1;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * State machine for the token/ticket credential login handshake and the
 * stored-credential policy behind it.
 */
public final class CredentialLogin {
	public static final int KIND_TICKET = 1;
	public static final int KIND_TOKEN = 2;

	public static final int PLATFORM_MACOS = 1;
	public static final int PLATFORM_WINDOWS = 2;
	public static final int PLATFORM_LINUX = 3;
	public static final int PLATFORM_ANDROID = 4;
	public static final int PLATFORM_J2ME = 5;
	static final int KIND_PASSWORD_FALLBACK = 3;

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

	public static final int ACTION_NONE = 0;
	public static final int ACTION_OPEN_FORM = 1;
	public static final int ACTION_RETRY_PASSWORD = 2;
	public static final int ACTION_LOST_FORM = 3;
	public static final int ACTION_RETRY_SCHEDULED = 4;
	public static final int ACTION_BUSY = 5;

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

	/**
	 * LOCK guards all the mutable fields below. state, lastResult, platform and responseDeadline
	 * are also volatile, so state(), lastResult() and the unlocked check in tick can read them
	 * without the lock.
	 */
	private static final Object LOCK = new Object();
	private static CredentialStore store;

	private static volatile int state = STATE_IDLE;
	private static volatile int lastResult = RESULT_NONE;
	private static volatile int platform = PLATFORM_J2ME;

	private static volatile long responseDeadline;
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

	private CredentialLogin() {
	}

	public static void setStore(CredentialStore replacement) {
		synchronized (LOCK) {
			store = replacement;
		}
	}

	/**
	 * Creates the record-store default on first use. After setStore(null), the next access creates
	 * a fresh default.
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
	 * A credential slot must hold a token-shaped string — 43 chars of URL-safe
	 * base64, no padding.
	 */
	public static boolean isCredentialShape(String value) {
		// 43 is the unpadded base64url length of 32 bytes: 256 bits need ceil(256 / 6) = 43
		// six-bit characters.
		if (value == null || value.length() != CREDENTIAL_LENGTH) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_';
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

	/** Returns the stored token only when it belongs to {@code user}. */
	public static String savedTokenFor(String user) {
		String token = savedToken();
		// A null or empty user yields null without consulting the saved account.
		if (token == null || user == null || user.length() == 0) {
			return null;
		}
		return user.equals(savedAccount()) ? token : null;
	}

	public static int pickCredential(String target, String savedAccount,
			String token, String password) {
		if (target == null || target.length() == 0 || !target.equals(savedAccount)) {
			return PICK_NONE;
		}
		// A saved token wins over a password, and an empty password counts as none.
		if (token != null) {
			return PICK_TOKEN;
		}
		if (password != null && password.length() > 0) {
			return PICK_PASSWORD;
		}
		return PICK_NONE;
	}

	/**
	 * In-memory fallback password is trusted only before retirement and only for
	 * the exact account it was earned with.
	 */
	public static boolean keepMemoryPassword(String memoryUser, String acceptedUser,
			boolean passwordRetired) {
		return !passwordRetired && acceptedUser != null && acceptedUser.equals(memoryUser);
	}

	/**
	 * After a password login, erases the saved device token unless remembering
	 * and the saved account is this user.
	 */
	public static void adoptPasswordLogin(String user, boolean remember) {
		if (!remember || user == null || !user.equals(savedAccount())) {
			store().erase(KEY_TOKEN);
		}
	}

	/** Drops the saved device token. */
	public static void forgetToken() {
		store().erase(KEY_TOKEN);
	}

	public static String savedPassword() {
		return store().read(KEY_PASSWORD);
	}

	/** True when the saved choice is the explicit "do not remember" mode (2). */
	public static boolean savedChoiceIsForget() {
		return store().readFlag(KEY_CHECK) == 2;
	}

	/**
	 * Single commit point for a password login the user initiated: saves the
	 * account and, depending on {@code remember}, the password and choice flag.
	 */
	public static void commitPasswordLogin(String user, String password, boolean remember) {
		// This must run before the account is written. It compares against the previously saved
		// account; writing first would make the comparison always match and keep a token issued to
		// another account.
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

	public static void setPlatform(int code) {
		// Codes outside 1..5 are ignored, so the previous platform stays (J2ME by default).
		if (code >= PLATFORM_MACOS && code <= PLATFORM_J2ME) {
			CredentialLogin.platform = code;
		}
	}

	public static int platform() {
		return platform;
	}

	public static final byte SUB_LOGIN = -123;
	public static final byte SUB_REQUEST_TOKEN = -120;
	public static final byte SUB_RESULT = -119;
	public static final byte SUB_TOKEN = -121;

	/** login request body: {@code byte kind, UTF credential, UTF version, UTF random, byte serverLogin, byte remember, byte platform}. */
	static Message loginRequest(int kind, String credential, String version,
			String random, int serverLogin, boolean wantRemember, int platform)
			throws IOException {
		Message request = MessageFactory.messageNotLogin(SUB_LOGIN);
		// The field order is the wire format and must stay in step with the server.
		request.writer().writeByte(kind);
		request.writer().writeUTF(credential);
		request.writer().writeUTF(version);
		request.writer().writeUTF(random == null ? "" : random);
		request.writer().writeByte(serverLogin);
		request.writer().writeByte(wantRemember ? 1 : 0);
		request.writer().writeByte(platform);
		return request;
	}

	/** request_token body: {@code byte platform}. */
	static Message tokenRequest(int platform) throws IOException {
		Message request = MessageFactory.messageNotLogin(SUB_REQUEST_TOKEN);
		request.writer().writeByte(platform);
		return request;
	}

	/** login_result body: {@code byte code, UTF text}; the text is skipped. */
	static int readResultCode(DataInputStream in) throws IOException {
		int code = in.readByte();
		// The text must still be consumed so the stream stays aligned. readByte is signed, so the
		// code ranges over -128..127.
		in.readUTF();
		return code;
	}

	/** device_token body: {@code UTF deviceToken, UTF text}; the text is skipped. */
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

	/** Transport phase: a connection is being established. */
	public static void connecting() {
		synchronized (LOCK) {
			state = STATE_CONNECTING;
			lastResult = RESULT_NONE;
		}
	}

	public static void begin(int kind, String user, boolean remember, long now,
			boolean interactive) {
		synchronized (LOCK) {
			pendingKind = kind;
			pendingInteractive = interactive;
			// A new attempt drops any armed retry, so armRetry has to be called after begin.
			clearRetry();
			retryAttempts = 0;
			retryStartedAt = now;
			timedOutKind = TIMEOUT_NONE;
			pendingUser = user;
			state = STATE_WAITING_SERVER;
			lastResult = RESULT_NONE;
			// Interactive logins wait 8000 ms for a reply; relogins wait 12000 ms.
			responseDeadline = now
					+ (interactive ? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
			// Only a remembered ticket login waits for a device token, until 8000 + 5000 = 13000
			// ms after the start.
			if (kind == KIND_TICKET && remember) {
				tokenUser = user;
				tokenDeadline = now + RESPONSE_TIMEOUT_MS + TOKEN_WAIT_MS;
			} else {
				tokenUser = null;
				tokenDeadline = 0L;
			}
		}
	}

	/** Arms the retry for the in-flight login. */
	public static void armRetry(String credential, int platform, boolean remember) {
		synchronized (LOCK) {
			// Captures the kind set by begin. onResult treats CODE_RETRY as retryable only while
			// this still equals pendingKind.
			retryKind = pendingKind;
			retryCredential = credential;
			retryPlatform = platform;
			retryRemember = remember;
		}
	}

	private static void clearRetry() {
		retryKind = 0;
		retryCredential = null;
		retryScheduled = false;
	}

	public static int retryDelayMs(int random) {
		// The mask clears the sign bit, so negative random values still give a delay of 150..400
		// ms inclusive. For example, random -1 gives 2147483647 % 251 = 186, which is 336 ms.
		return RETRY_MIN_MS + (random & 0x7fffffff) % (RETRY_MAX_MS - RETRY_MIN_MS + 1);
	}

	/** Builds the stored in-flight login as a fresh request, or null if not armed. */
	static Message resendRequest(String version, String random, int serverLogin,
			long now) throws IOException {
		synchronized (LOCK) {
			if (!retryScheduled || retryCredential == null) {
				return null;
			}
			// Cleared before building so a later tick cannot send the same retry twice. If
			// building throws, the retry stays consumed.
			retryScheduled = false;
			// The resent request gets the full response timeout again.
			responseDeadline = now + (pendingInteractive
					? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
			return loginRequest(retryKind, retryCredential, version, random,
					serverLogin, retryRemember, retryPlatform);
		}
	}

	/** The user left the restore path: stop any in-flight retry from sending. */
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

	/**
	 * The send threw before the request reached the server: the attempt, its
	 * result and its retry are dropped and the state becomes an error.
	 */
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
	 * Turns the matching in-flight CODE_RETRY into a bounded internal retry
	 * ({@link #ACTION_RETRY_SCHEDULED}) instead of showing text, within the
	 * attempt and time budget.
	 */
	public static int onResult(int code, String password, long now, int random) {
		synchronized (LOCK) {
			if (code == CODE_RETRY && pendingKind != 0
					&& retryCredential != null && pendingKind == retryKind) {
				// At most 20 retries are allowed, all within 6000 ms of begin, and resends do not
				// restart this budget. The deadline is reused as the resend time, which tick turns
				// into TICK_RESEND.
				if (retryAttempts < RETRY_MAX && now - retryStartedAt < RETRY_BUDGET_MS) {
					retryAttempts++;
					retryScheduled = true;
					responseDeadline = now + retryDelayMs(random);
					// Suppression makes noticeOr return null for the next 3000 ms, so an internal
					// retry shows no text.
					noticeSuppress = true;
					notice = null;
					noticeUntil = now + NOTICE_MS;
					return ACTION_RETRY_SCHEDULED;
				}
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
				// Exhausted retries surface as busy only for interactive logins; a relogin ends
				// silently.
				return interactive ? ACTION_BUSY : ACTION_NONE;
			}
			notice = null;
			noticeSuppress = false;
			lastResult = code;
			responseDeadline = 0L;
			// Success leaves pendingKind and state alone; onAccepted finishes the attempt.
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
			// Only a token login rejected as invalid erases the saved token. Other codes leave
			// storage untouched.
			if (code == CODE_TOKEN_INVALID && kind == KIND_TOKEN) {
				store().erase(KEY_TOKEN);
				if (interactive) {
					return ACTION_OPEN_FORM;
				}
				// Retry with the password only when one is given for the saved account.
				return pickCredential(pendingUser, store().read(KEY_ACCOUNT), null,
						password) == PICK_PASSWORD ? ACTION_RETRY_PASSWORD
						: ACTION_LOST_FORM;
			}
			return ACTION_NONE;
		}
	}

	/**
	 * Applies the account policy for an accepted login. Returns the account to
	 * persist, or null. A stored token belonging to another account never
	 * survives it.
	 */
	public static String onAccepted() {
		synchronized (LOCK) {
			responseDeadline = 0L;
			clearRetry();
			// Zero means no attempt is in flight (settled, abandoned or failed), so storage stays
			// as it is.
			if (pendingKind == 0) {
				return null;
			}
			int kind = pendingKind;
			pendingKind = 0;
			state = STATE_SUCCESS;
			passwordRetired = false;
			if (kind == KIND_PASSWORD_FALLBACK) {
				// A password fallback does not change the saved account.
				return null;
			}
			String user = pendingUser;
			CredentialStore s = store();
			// A different or unknown user clears both credentials of the old account and stores
			// the new account as not remembered (2).
			if (user == null || !user.equals(s.read(KEY_ACCOUNT))) {
				s.erase(KEY_TOKEN);
				s.erase(KEY_PASSWORD);
				passwordRetired = true;
				if (user != null) {
					s.write(KEY_ACCOUNT, user);
					s.writeFlag(KEY_CHECK, 2);
				}
			} else if (kind == KIND_TOKEN) {
				s.erase(KEY_PASSWORD);
				passwordRetired = true;
			}
			return user;
		}
	}

	/**
	 * Returns {@link #TICK_RESEND} when a scheduled retry is ready on an open
	 * connection, {@link #TIMEOUT_NONE} while nothing is due or the connection is
	 * down (the deadline is pushed back), or {@link #TIMEOUT_INTERACTIVE}/
	 * {@link #TIMEOUT_RELOGIN} when a whole-login response deadline expires over
	 * an open connection.
	 */
	public static int tick(long now, boolean connected) {
		long due = responseDeadline;
		// This is an unlocked fast path on the volatile deadline. It is rechecked under the lock
		// because onResult or abandon may change the deadline in between.
		if (due == 0L || now < due) {
			return TIMEOUT_NONE;
		}
		synchronized (LOCK) {
			if (responseDeadline == 0L || now < responseDeadline) {
				return TIMEOUT_NONE;
			}
			if (retryScheduled) {
				if (!connected) {
					// Nothing can be sent without a connection: check again shortly.
					responseDeadline = now + RETRY_MIN_MS;
					return TIMEOUT_NONE;
				}
				responseDeadline = 0L;
				return TICK_RESEND;
			}
			if (!connected) {
				// No connection: extend the deadline instead of timing out.
				responseDeadline = now + (pendingInteractive
						? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
				return TIMEOUT_NONE;
			}
			clearRetry();
			int reported = pendingInteractive ? TIMEOUT_INTERACTIVE : TIMEOUT_RELOGIN;
			responseDeadline = 0L;
			// Kept for a single passwordFallback call, which clears it.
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
	 * Returns the saved password only after a timed-out token login whose user
	 * is the saved account; otherwise null.
	 */
	public static String passwordFallback() {
		synchronized (LOCK) {
			int kind = timedOutKind;
			timedOutKind = TIMEOUT_NONE;
			if (kind != KIND_TOKEN) {
				return null;
			}
			String saved = store().read(KEY_PASSWORD);
			boolean ownAccount = pendingUser != null
					&& pendingUser.equals(store().read(KEY_ACCOUNT));
			// An empty saved password counts as none.
			return ownAccount && saved != null && saved.length() != 0 ? saved : null;
		}
	}

	/** Marks the pending login as the password fallback. */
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

	public static boolean onDeviceToken(String token, long now) {
		synchronized (LOCK) {
			// The deadline is inclusive: a token arriving exactly at tokenDeadline is accepted.
			if (tokenUser == null || now > tokenDeadline || !isCredentialShape(token)) {
				return false;
			}
			CredentialStore s = store();
			boolean accountChanged = !tokenUser.equals(s.read(KEY_ACCOUNT));
			// The stored password belonged to the previous account, so it is erased before the
			// account is replaced.
			if (accountChanged) {
				s.erase(KEY_PASSWORD);
			}
			s.write(KEY_ACCOUNT, tokenUser);
			s.write(KEY_TOKEN, token);
			// Read back and verify before CHECK claims a recoverable credential:
			// a failed write must never leave "1" + empty or corrupted storage.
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

	/** Returns the connection notice while it is still fresh, otherwise {@code serverText}. */
	public static String noticeOr(String serverText, long now) {
		synchronized (LOCK) {
			String armed = notice;
			boolean swallow = noticeSuppress;
			notice = null;
			noticeSuppress = false;
			// Both fields are consumed even when stale, so each notice is reported at most once.
			if (now >= noticeUntil) {
				return serverText;
			}
			// While the notice is fresh, suppression wins over an armed text, and an armed text
			// wins over serverText.
			return swallow ? null : armed != null ? armed : serverText;
		}
	}

	/**
	 * Clears the in-memory state only; stored credentials are untouched. retryAttempts is reset by
	 * begin instead.
	 */
	public static void reset() {
		synchronized (LOCK) {
			clearRetry();
			noticeSuppress = false;
			pendingKind = 0;
			pendingInteractive = false;
			timedOutKind = TIMEOUT_NONE;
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
