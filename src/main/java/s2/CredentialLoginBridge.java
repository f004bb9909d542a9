/*
 * A static facade over CredentialLogin, SelectServerScr and the current GameCanvas dialog. It
 * re-exports the login state constants so callers can start ticket, token or password logins, poll
 * state and lastResult, and read or dismiss the message dialog.
 */
package s2;

/** J2ME-facing wrapper for the authentication-credential login state machine. */
public final class CredentialLoginBridge
{
	private CredentialLoginBridge() { }

	public static final int STATE_IDLE = CredentialLogin.STATE_IDLE;
	public static final int STATE_CONNECTING = CredentialLogin.STATE_CONNECTING;
	public static final int STATE_WAITING_SERVER = CredentialLogin.STATE_WAITING_SERVER;
	public static final int STATE_SUCCESS = CredentialLogin.STATE_SUCCESS;
	public static final int STATE_ERROR = CredentialLogin.STATE_ERROR;
	public static final int RESULT_TIMEOUT = CredentialLogin.RESULT_TIMEOUT;
	public static final int RESULT_NONE = CredentialLogin.RESULT_NONE;

	public static void setPlatform(int platformCode)
	{
		CredentialLogin.setPlatform(platformCode);
	}

	public static boolean startTicketLogin(String ticket, String username, boolean wantRemember)
	{
		// Delegates the start of the attempt to SelectServerScr.startCredentialLogin, passing the
		// remember choice through.
		return SelectServerScr.startCredentialLogin(CredentialLogin.KIND_TICKET, ticket, username, wantRemember);
	}

	public static boolean startTokenLogin()
	{
		// The user comes from SelectServerScr, and the token is returned only if it belongs to
		// that saved account.
		String user = SelectServerScr.savedAccount();
		String token = CredentialLogin.savedTokenFor(user);
		if (token == null || user == null || user.length() == 0)
		{
			// sendFailed sets STATE_ERROR, so a caller polling state() sees the failure without a
			// server round trip.
			CredentialLogin.sendFailed();
			return false;
		}
		// Token logins are sent without the remember flag.
		return SelectServerScr.startCredentialLogin(CredentialLogin.KIND_TOKEN, token, user, false);
	}

	/* Sets the username for a saved-token login and clears the password fields. */
	public static void prepareSavedTokenLogin(String username)
	{
		// Rejects a null or empty name before any screen field is changed.
		if (username == null || username.length() == 0)
			throw new IllegalArgumentException("username is required");
		SelectServerScr.uname = username;
		SelectServerScr.pass = "";
		SelectServerScr.unameChange = "";
		SelectServerScr.passChange = "";
	}

	public static boolean hasSavedToken()
	{
		// True for any well-formed saved token, whichever account it belongs to.
		return CredentialLogin.savedToken() != null;
	}

	public static String savedUsername()
	{
		return CredentialLogin.savedAccount();
	}

	public static boolean startPasswordLogin(String username, String password, boolean remember)
	{
		return SelectServerScr.startLogin(username, password, remember);
	}

	public static String currentDialogText()
	{
		MsgDlg dialog = GameCanvas.msgdlg;
		// Returns text only while the message dialog is the current dialog; otherwise null.
		return dialog != null && GameCanvas.currentDialog == dialog ? dialog.text() : null;
	}

	public static boolean isWaitingDialog()
	{
		MsgDlg dialog = GameCanvas.msgdlg;
		// True only while the current dialog is the message dialog and isWait is set on it.
		return dialog != null && GameCanvas.currentDialog == dialog && dialog.isWait;
	}

	public static void dismissDialog()
	{
		GameCanvas.n();
	}

	public static int lastResult()
	{
		return CredentialLogin.lastResult();
	}

	public static int state()
	{
		return CredentialLogin.state();
	}
}
