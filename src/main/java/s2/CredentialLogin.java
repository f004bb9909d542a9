/*
 * Runs one login attempt at a time, using a ticket, a saved device token or a saved-password
 * fallback. It also keeps the saved account, token, password and remember flag in a replaceable
 * CredentialStore. begin opens an attempt and arms a response deadline. onResult and onAccepted
 * handle the server's answer, while tick, called periodically, turns expired deadlines into
 * resends or timeouts. onDeviceToken stores a token only inside a window opened by begin or
 * expectToken. All mutable state is changed under LOCK. state, lastResult, platform and
 * responseDeadline are volatile so that getters and tick's fast path can read them without
 * locking.
 */
package s2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class CredentialLogin
{
	private CredentialLogin() { }

	/**
	 * The KIND_* value is written as the first byte of the login request and is kept in
	 * pendingKind while the attempt is open.
	 */
	public static final int KIND_TICKET = 1;
	public static final int KIND_TOKEN = 2;

	public static final int PLATFORM_MACOS = 1;
	public static final int PLATFORM_WINDOWS = 2;
	public static final int PLATFORM_LINUX = 3;
	public static final int PLATFORM_ANDROID = 4;
	public static final int PLATFORM_J2ME = 5;

	/**
	 * Server result codes as passed to onResult. Only CODE_OK, CODE_TOKEN_INVALID and CODE_RETRY
	 * get special handling there; every other code simply ends the attempt as an error.
	 */
	public static final int CODE_OK = 0;
	public static final int CODE_TICKET_EXPIRED = 1;
	public static final int CODE_TOKEN_INVALID = 2;
	public static final int CODE_ELSEWHERE = 3;
	public static final int CODE_LOCKED = 4;
	public static final int CODE_MAINTENANCE = 5;
	public static final int CODE_RETRY = 6;
	public static final int CODE_TOO_MANY = 7;

	/**
	 * These are negative so they cannot collide with the server codes that lastResult also holds.
	 */
	public static final int RESULT_NONE = -1;
	public static final int RESULT_TIMEOUT = -2;

	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_WAITING_SERVER = 2;
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_ERROR = 4;

	/**
	 * Set by markPasswordFallback. onAccepted returns null for this kind and leaves the store
	 * untouched.
	 */
	static final int KIND_PASSWORD_FALLBACK = 3;

	/**
	 * Values returned by onResult and tick. tick also returns TICK_RESEND, which has the same
	 * value as ACTION_LOST_FORM, so callers of tick must read 3 as a resend.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_OPEN_FORM = 1;
	public static final int ACTION_RETRY_PASSWORD = 2;
	public static final int ACTION_LOST_FORM = 3;
	public static final int ACTION_RETRY_SCHEDULED = 4;
	public static final int ACTION_BUSY = 5;

	public static final int TICK_RESEND = 3;

	// A retry burst ends at RETRY_MAX attempts or after RETRY_BUDGET_MS,
	// whichever comes first.
	public static final int RETRY_MAX = 20;
	/**
	 * The budget is measured from the begin call: a retry arriving 6000 ms or more after begin
	 * ends the attempt even if fewer than 20 attempts were made.
	 */
	public static final long RETRY_BUDGET_MS = 6000L;
	public static final int RETRY_MIN_MS = 150;
	public static final int RETRY_MAX_MS = 400;

	public static final int PICK_NONE = 0;
	public static final int PICK_TOKEN = 1;
	public static final int PICK_PASSWORD = 2;

	/**
	 * The shorter timeout applies to interactive logins and the longer one to relogins. Both
	 * resendRequest and a disconnected tick reuse the same choice.
	 */
	public static final long RESPONSE_TIMEOUT_MS = 8000L;
	public static final long RELOGIN_TIMEOUT_MS = 12000L;
	public static final int TIMEOUT_NONE = 0;
	public static final int TIMEOUT_INTERACTIVE = 1;
	public static final int TIMEOUT_RELOGIN = 2;

	/**
	 * For a remembered ticket login the token window closes 8000 + 5000 = 13000 ms after begin.
	 */
	public static final long TOKEN_WAIT_MS = 5000L;
	static final long NOTICE_MS = 3000L;

	public static final int CREDENTIAL_LENGTH = 43;

	/**
	 * Store keys. KEY_CHECK holds a flag: 1 means remember, 2 means forget.
	 */
	static final String KEY_TOKEN = "token";
	static final String KEY_ACCOUNT = "acc";
	static final String KEY_PASSWORD = "pass";
	static final String KEY_CHECK = "check";

	/* Guards the login state, which is read and written from more than one
	 * thread.
	 */
	private static final Object LOCK = new Object();

	private static CredentialStore store;
	private static volatile int state = STATE_IDLE;
	private static volatile int lastResult = RESULT_NONE;
	private static volatile int platform = PLATFORM_J2ME;
	/* 0 = no deadline. Armed when a login goes out, cleared when its result
	 * arrives.
	 */
	private static volatile long responseDeadline;
	/* Kind of the credential in flight; 0 when no attempt is pending. */
	private static int pendingKind;
	/**
	 * pendingUser outlives the attempt: lastUser, passwordFallback and the token-invalid path of
	 * onResult still read it after pendingKind is cleared.
	 */
	private static boolean pendingInteractive;
	/**
	 * Records the kind of an attempt that timed out, so that passwordFallback can act on it once.
	 */
	private static int timedOutKind;
	private static String pendingUser;
	/**
	 * Becomes true when onAccepted erases the saved password, and false again on the next
	 * acceptance or reset.
	 */
	private static boolean passwordRetired;
	/* Window in which a device-token reply is accepted; null user = unarmed. */
	private static String tokenUser;
	private static long tokenDeadline;
	/* UI-only status, kept apart from lastResult. */
	private static String notice;
	/**
	 * When true, noticeOr returns null inside the notice window, hiding the server's message
	 * during a retry burst.
	 */
	private static boolean noticeSuppress;
	private static long noticeUntil;

	/**
	 * Resend data copied by armRetry. retryScheduled is set by onResult on CODE_RETRY and consumed
	 * when tick reports the resend and resendRequest builds it.
	 */
	private static int retryKind;
	private static String retryCredential;
	private static boolean retryRemember;
	private static int retryPlatform;
	private static int retryAttempts;
	private static long retryStartedAt;
	private static boolean retryScheduled;
	/**
	 * Supplies the jitter for the retry delay in the two-argument onResult.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Sub-command bytes for the login messages this class builds and reads.
	 */
	public static final byte SUB_LOGIN = (byte) -123;
	public static final byte SUB_REQUEST_TOKEN = (byte) -120;
	public static final byte SUB_RESULT = (byte) -119;
	public static final byte SUB_TOKEN = (byte) -121;

	/**
	 * Passing null makes store() build a new RmsCredentialStore on its next use.
	 */
	public static void setStore(CredentialStore replacement)
	{
		synchronized (LOCK) { store = replacement; }
	}

	private static CredentialStore store()
	{
		synchronized (LOCK)
		{
			// The default store is created lazily, under the lock, on first use.
			if (store == null) store = new RmsCredentialStore();
			return store;
		}
	}

	public static boolean isCredentialShape(String value)
	{
		// Accepts exactly 43 characters from letters, digits, '-' and '_'. A 42-character value,
		// or one containing '+', is rejected.
		if (value == null || value.length() != CREDENTIAL_LENGTH) return false;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9') || c == '-' || c == '_';
			if (!ok) return false;
		}
		return true;
	}

	public static String savedAccount() { return store().read(KEY_ACCOUNT); }

	public static String savedToken()
	{
		String token = store().read(KEY_TOKEN);
		// Stored values of the wrong shape are reported as no token, without erasing them.
		return isCredentialShape(token) ? token : null;
	}

	public static String savedTokenFor(String user)
	{
		String token = savedToken();
		// Returns the token only for a non-empty user that equals the saved account, so a token
		// never leaks to another account.
		if (token == null || user == null || user.length() == 0
			|| !user.equals(savedAccount())) return null;
		return token;
	}

	/* Returns the PICK_* the caller acts on. Takes the account already read
	 * from the store rather than reading it here.
	 */
	public static int pickCredential(String target, String savedAccount, String token, String password)
	{
		// For example, with target "a", saved account "a", no token and password "x", the result
		// is PICK_PASSWORD. A different target gives PICK_NONE even when a token is present.
		if (target == null || target.length() == 0 || !target.equals(savedAccount)) return PICK_NONE;
		if (token != null) return PICK_TOKEN;
		if (password != null && password.length() > 0) return PICK_PASSWORD;
		return PICK_NONE;
	}

	public static boolean keepMemoryPassword(String memoryUser, String acceptedUser, boolean passwordRetired)
	{
		// A null acceptedUser, or a password retired by a token login, gives false.
		return !passwordRetired && acceptedUser != null && acceptedUser.equals(memoryUser);
	}

	/* Drops the saved token unless the password login is remembered for the
	 * saved account.
	 */
	public static void adoptPasswordLogin(String user, boolean remember)
	{
		if (!remember || user == null || !user.equals(savedAccount())) forgetToken();
	}

	public static void forgetToken() { store().erase(KEY_TOKEN); }

	public static String savedPassword() { return store().read(KEY_PASSWORD); }

	/**
	 * commitPasswordLogin writes 2 when the login is not remembered and 1 when it is.
	 */
	public static boolean savedChoiceIsForget() { return store().readFlag(KEY_CHECK) == 2; }

	/* Persists the account and, when remembered, the password. */
	public static void commitPasswordLogin(String user, String password, boolean remember)
	{
		// This must run before the account is overwritten, because it compares the user with the
		// previously saved account; after the write the comparison would always match.
		adoptPasswordLogin(user, remember);
		CredentialStore s = store();
		s.write(KEY_ACCOUNT, user);
		if (remember)
		{
			s.writeFlag(KEY_CHECK, 1);
			s.write(KEY_PASSWORD, password);
		}
		else
		{
			s.writeFlag(KEY_CHECK, 2);
			s.erase(KEY_PASSWORD);
		}
	}

	/* Ignores codes outside the known platforms. */
	public static void setPlatform(int code)
	{
		// An out-of-range code such as 6 leaves the current value, which starts as J2ME.
		if (code >= PLATFORM_MACOS && code <= PLATFORM_J2ME) platform = code;
	}

	public static int platform() { return platform; }

	/* ---- Wire codec ---------------------------------------------------- */
	static Message loginRequest(int kind, String credential, String version, String random,
		int serverLogin, boolean wantRemember, int platform) throws IOException
	{
		// The field order here is the wire layout: kind, credential, version, random (null sent as
		// ""), server login, remember flag, platform. The byte fields keep only their low 8 bits.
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

	static Message tokenRequest(int platform) throws IOException
	{
		Message request = MessageFactory.messageNotLogin(SUB_REQUEST_TOKEN);
		request.writer().writeByte(platform);
		return request;
	}

	static int readResultCode(DataInputStream in) throws IOException
	{
		// The code is read as a signed byte; the string that follows it is read and discarded.
		int code = in.readByte();
		in.readUTF();
		return code;
	}

	static String readDeviceToken(DataInputStream in) throws IOException
	{
		String token = in.readUTF();
		// The second string is read only to consume it from the stream.
		in.readUTF();
		return token;
	}

	public static int state() { return state; }

	public static int lastResult() { return lastResult; }

	public static String lastUser()
	{
		synchronized (LOCK) { return pendingUser; }
	}

	public static boolean passwordRetired()
	{
		synchronized (LOCK) { return passwordRetired; }
	}

	/**
	 * Clears the previous result so that pollers do not see a stale outcome while connecting.
	 */
	public static void connecting()
	{
		synchronized (LOCK)
		{
			state = STATE_CONNECTING;
			lastResult = RESULT_NONE;
		}
	}

	/* Starts a login attempt and arms its response deadline. */
	public static void begin(int kind, String user, boolean remember, long now, boolean interactive)
	{
		synchronized (LOCK)
		{
			pendingKind = kind;
			pendingInteractive = interactive;
			// Any previous retry is discarded, and the retry budget starts counting from now.
			clearRetry();
			retryAttempts = 0;
			retryStartedAt = now;
			// Clearing timedOutKind means a fallback from an earlier timeout cannot be handed out
			// for this attempt.
			timedOutKind = 0;
			pendingUser = user;
			state = STATE_WAITING_SERVER;
			lastResult = RESULT_NONE;
			// For example, an interactive begin at now 1000 gives a deadline of 9000; a relogin
			// gives 13000.
			responseDeadline = now + (interactive
				? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
			/* A remembered ticket login may be answered with a device token;
			 * open a window for it that outlasts the response timeout.
			 */
			if (kind == KIND_TICKET && remember)
			{
				tokenUser = user;
				tokenDeadline = now + RESPONSE_TIMEOUT_MS + TOKEN_WAIT_MS;
			}
			else { tokenUser = null; tokenDeadline = 0; }
		}
	}

	/* Keeps what is needed to resend the pending login. */
	public static void armRetry(String credential, int platform, boolean remember)
	{
		synchronized (LOCK)
		{
			// Copies pendingKind, so this must follow begin. onResult only retries while
			// pendingKind still equals this kind.
			retryKind = pendingKind;
			retryCredential = credential;
			retryPlatform = platform;
			retryRemember = remember;
		}
	}

	/**
	 * Callers hold LOCK. The attempt counter and the start time are left alone, so a burst keeps
	 * counting across retries.
	 */
	private static void clearRetry()
	{
		retryKind = 0;
		retryCredential = null;
		retryScheduled = false;
	}

	/* A delay between RETRY_MIN_MS and RETRY_MAX_MS. */
	public static int retryDelayMs(int random)
	{
		// The mask makes the value non-negative, and the modulo by 251 gives 0 to 250. For
		// example, random 300 gives 49, so the delay is 199 ms.
		return RETRY_MIN_MS
			+ ((random & 0x7fffffff) % (RETRY_MAX_MS - RETRY_MIN_MS + 1));
	}

	/* Builds the scheduled resend, or null when none is due. */
	static Message resendRequest(String version, String random, int serverLogin, long now)
		throws IOException
	{
		synchronized (LOCK)
		{
			// Returns null unless a retry is scheduled. Clearing the flag makes each schedule
			// yield one resend, and the deadline is re-armed as a full response timeout.
			if (!retryScheduled || retryCredential == null) return null;
			retryScheduled = false;
			responseDeadline = now + (pendingInteractive
				? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
			return loginRequest(retryKind, retryCredential, version, random,
				serverLogin, retryRemember, retryPlatform);
		}
	}

	public static void abandon()
	{
		// Unlike sendFailed, this keeps lastResult and returns to idle rather than error.
		synchronized (LOCK)
		{
			clearRetry();
			pendingKind = 0;
			responseDeadline = 0;
			tokenUser = null; tokenDeadline = 0;
			state = STATE_IDLE;
		}
	}

	public static void sendFailed()
	{
		synchronized (LOCK)
		{
			clearRetry();
			pendingKind = 0;
			lastResult = RESULT_NONE;
			responseDeadline = 0;
			tokenUser = null; tokenDeadline = 0;
			state = STATE_ERROR;
		}
	}

	public static int onResult(int code)
	{
		return onResult(code, null);
	}

	public static int onResult(int code, String password)
	{
		// Uses the wall clock and the shared RANDOM for the retry jitter.
		return onResult(code, password, System.currentTimeMillis(), RANDOM.nextInt());
	}

	public static int onResult(int code, String password, long now, int random)
	{
		synchronized (LOCK)
		{
			// The retry path needs an armed retry for the same attempt kind. Otherwise CODE_RETRY
			// falls through to the general error path and yields ACTION_NONE.
			if (code == CODE_RETRY
				&& pendingKind != 0
				&& retryCredential != null
				&& pendingKind == retryKind)
			{
				// The first 20 CODE_RETRY replies each schedule a resend; the 21st ends the
				// attempt, unless the 6000 ms budget runs out first.
				if (retryAttempts < RETRY_MAX && now - retryStartedAt < RETRY_BUDGET_MS)
				{
					retryAttempts++;
					retryScheduled = true;
					// responseDeadline doubles as the retry timer here; tick sees retryScheduled
					// and returns TICK_RESEND once it expires.
					responseDeadline = now + retryDelayMs(random);
					noticeSuppress = true;
					notice = null;
					noticeUntil = now + NOTICE_MS;
					return ACTION_RETRY_SCHEDULED;
				}
				// Retry budget exhausted: the attempt ends as an error.
				boolean interactive = pendingInteractive;
				clearRetry();
				lastResult = code;
				responseDeadline = 0;
				pendingKind = 0;
				tokenUser = null;
				tokenDeadline = 0;
				state = STATE_ERROR;
				noticeSuppress = true;
				notice = null;
				noticeUntil = now + NOTICE_MS;
				// Only an interactive attempt reports ACTION_BUSY; a relogin ends silently.
				return interactive ? ACTION_BUSY : ACTION_NONE;
			}
			notice = null;
			noticeSuppress = false;
			lastResult = code;
			responseDeadline = 0;
			// CODE_OK only clears the deadline. pendingKind and state are kept so that onAccepted
			// can complete the attempt.
			if (code == CODE_OK) return ACTION_NONE;
			clearRetry();
			int kind = pendingKind;
			boolean interactive = pendingInteractive;
			pendingKind = 0;
			tokenUser = null;
			tokenDeadline = 0;
			state = STATE_ERROR;

			// Only a token attempt erases the saved token. A relogin then retries with the
			// password if pendingUser is the saved account and the password is non-empty, and
			// otherwise asks for the lost form.
			if (code == CODE_TOKEN_INVALID && kind == KIND_TOKEN)
			{
				store().erase(KEY_TOKEN);
				if (interactive) return ACTION_OPEN_FORM;
				return pickCredential(pendingUser, store().read(KEY_ACCOUNT),
					null, password) == PICK_PASSWORD
					? ACTION_RETRY_PASSWORD : ACTION_LOST_FORM;
			}
			return ACTION_NONE;
		}
	}

	/* Returns the account the server just accepted, or null when no attempt
	 * was in flight or the attempt was the password fallback.
	 */
	public static String onAccepted()
	{
		synchronized (LOCK)
		{
			// The deadline and retry are cleared even when no attempt is pending, so a late
			// acceptance cannot leave a timer running.
			responseDeadline = 0;
			clearRetry();
			if (pendingKind == 0) return null;
			int kind = pendingKind;
			pendingKind = 0;
			state = STATE_SUCCESS;
			passwordRetired = false;
			if (kind == KIND_PASSWORD_FALLBACK) return null;
			String user = pendingUser;
			CredentialStore s = store();
			// A null user takes the else branch: the token and password are erased, but no account
			// is written.
			if (user != null && user.equals(s.read(KEY_ACCOUNT)))
			{
				// A token login for the saved account retires the saved password.
				if (kind == KIND_TOKEN)
				{
					s.erase(KEY_PASSWORD);
					passwordRetired = true;
				}
			}
			else
			{
				// Another account: drop the old credentials and save the new account.
				s.erase(KEY_TOKEN);
				s.erase(KEY_PASSWORD);
				passwordRetired = true;
				if (user != null)
				{
					s.write(KEY_ACCOUNT, user);
					s.writeFlag(KEY_CHECK, 2);
				}
			}
			return user;
		}
	}

	/* Called periodically. Returns TICK_RESEND when a scheduled retry is due,
	 * 1 or 2 when the response timed out (interactive or relogin), else 0.
	 */
	public static int tick(long now, boolean connected)
	{
		// The volatile read lets most ticks skip the lock. The value is checked again under the
		// lock because another thread may have cleared it in between.
		long due = responseDeadline;
		if (due == 0 || now < due) return ACTION_NONE;
		synchronized (LOCK)
		{
			if (responseDeadline == 0 || now < responseDeadline) return ACTION_NONE;
			if (retryScheduled)
			{
				// While disconnected the retry waits instead of timing out.
				if (!connected)
				{
					// While disconnected, a due resend is re-checked every 150 ms.
					responseDeadline = now + RETRY_MIN_MS;
					return ACTION_NONE;
				}
				responseDeadline = 0;
				return TICK_RESEND;
			}
			if (!connected)
			{
				// Without a connection, a timeout is pushed back a full timeout period instead of
				// failing the attempt.
				responseDeadline = now
					+ (pendingInteractive ? RESPONSE_TIMEOUT_MS : RELOGIN_TIMEOUT_MS);
				return ACTION_NONE;
			}
			clearRetry();
			// An interactive timeout reports ACTION_OPEN_FORM (1) and a relogin reports
			// ACTION_RETRY_PASSWORD (2).
			int reported = pendingInteractive ? ACTION_OPEN_FORM : ACTION_RETRY_PASSWORD;
			responseDeadline = 0;
			// Kept so that passwordFallback can offer the saved password once after this timeout.
			timedOutKind = pendingKind;
			pendingKind = 0;
			tokenUser = null; tokenDeadline = 0;
			lastResult = RESULT_TIMEOUT;
			state = STATE_ERROR;
			return reported;
		}
	}

	/* One-shot: after a token login timed out, hands out the saved password
	 * of the same account, if any.
	 */
	public static String passwordFallback()
	{
		synchronized (LOCK)
		{
			int kind = timedOutKind;
			// Cleared before checking, so a second call returns null.
			timedOutKind = 0;
			if (kind != KIND_TOKEN) return null;
			String saved = store().read(KEY_PASSWORD);
			boolean ownAccount = pendingUser != null
				&& pendingUser.equals(store().read(KEY_ACCOUNT));
			return ownAccount && saved != null && saved.length() != 0 ? saved : null;
		}
	}

	public static void markPasswordFallback()
	{
		synchronized (LOCK)
		{
			// No deadline is armed here, so tick does not time this attempt out.
			pendingKind = KIND_PASSWORD_FALLBACK;
			state = STATE_WAITING_SERVER;
			lastResult = RESULT_NONE;
		}
	}

	/* ---- Device token --------------------------------------------------- */

	public static void expectToken(String user, long now)
	{
		synchronized (LOCK)
		{
			tokenUser = user;
			// Opens a 5000 ms window for a token reply, separately from begin.
			tokenDeadline = now + TOKEN_WAIT_MS;
		}
	}

	/* Returns whether the token was accepted and stored. */
	public static boolean onDeviceToken(String token, long now)
	{
		synchronized (LOCK)
		{
			// A token is accepted up to and including tokenDeadline, and only while a user is
			// armed.
			if (tokenUser == null || now > tokenDeadline) return false;
			if (!isCredentialShape(token)) return false;
			CredentialStore s = store();
			boolean accountChanged = !tokenUser.equals(s.read(KEY_ACCOUNT));
			// The password of a previous account is erased before this account overwrites the
			// saved one.
			if (accountChanged) s.erase(KEY_PASSWORD);
			s.write(KEY_ACCOUNT, tokenUser);
			s.write(KEY_TOKEN, token);
			// Read back; a failed write leaves no token behind.
			if (!token.equals(s.read(KEY_TOKEN)))
			{
				s.erase(KEY_TOKEN);
				tokenUser = null;
				tokenDeadline = 0;
				return false;
			}
			// The remember flag is written only after the read-back confirms the token was stored.
			s.writeFlag(KEY_CHECK, 1);
			tokenUser = null;
			tokenDeadline = 0;
			return true;
		}
	}

	/* ---- User-visible status -------------------------------------------- */

	public static void armNotice(String text, long now)
	{
		synchronized (LOCK)
		{
			// For example, after armNotice("x", 0), noticeOr("s", 1000) returns "x"; a call at
			// 3000 or later returns "s".
			notice = text;
			noticeSuppress = false;
			noticeUntil = now + NOTICE_MS;
		}
	}

	public static String noticeOr(String serverText, long now)
	{
		synchronized (LOCK)
		{
			String armed = notice;
			boolean swallow = noticeSuppress;
			// The armed notice is used at most once.
			notice = null;
			noticeSuppress = false;
			// The notice is consumed even when the window has already passed.
			if (now >= noticeUntil) return serverText;
			// Within the notice window the server text is replaced or suppressed.
			return swallow ? null : (armed != null ? armed : serverText);
		}
	}

	public static void reset()
	{
		// Returns every field to its start state; the store's contents are not touched.
		synchronized (LOCK)
		{
			clearRetry();
			noticeSuppress = false;
			pendingKind = 0;
			pendingInteractive = false;
			timedOutKind = 0;
			pendingUser = null;
			passwordRetired = false;
			responseDeadline = 0;
			tokenUser = null;
			tokenDeadline = 0;
			notice = null;
			state = STATE_IDLE;
			lastResult = RESULT_NONE;
		}
	}
}
