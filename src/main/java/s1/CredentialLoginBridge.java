package s1;

/** Integration surface for the credential login. */
public final class CredentialLoginBridge {
	public static final int STATE_IDLE = CredentialLogin.STATE_IDLE;
	public static final int STATE_CONNECTING = CredentialLogin.STATE_CONNECTING;
	public static final int STATE_WAITING_SERVER = CredentialLogin.STATE_WAITING_SERVER;
	public static final int STATE_SUCCESS = CredentialLogin.STATE_SUCCESS;
	public static final int STATE_ERROR = CredentialLogin.STATE_ERROR;

	public static final int RESULT_TIMEOUT = CredentialLogin.RESULT_TIMEOUT;
	public static final int RESULT_NONE = CredentialLogin.RESULT_NONE;

	private CredentialLoginBridge() {
	}

	public static void setPlatform(int platformCode) {
		CredentialLogin.setPlatform(platformCode);
	}

	/**
	 * Starts a ticket login. {@code ticket} is not retained by the bridge/store.
	 * Timeout never falls back to the ticket or any password.
	 */
	public static boolean startTicketLogin(String ticket, String username,
			boolean wantRemember) {
		return SelectServerScr.startCredentialLogin(
				CredentialLogin.KIND_TICKET, ticket, username, wantRemember);
	}

	public static boolean startTokenLogin() {
		String user = SelectServerScr.savedAccount();
		String token = CredentialLogin.savedTokenFor(user);
		// A token is returned only when it belongs to the saved account. If it is missing,
		// sendFailed still moves the state to STATE_ERROR even though nothing was sent, and false
		// is returned.
		if (token == null || user == null || user.length() == 0) {
			CredentialLogin.sendFailed();
			return false;
		}
		// remember is false because only ticket logins wait for a new device token.
		return SelectServerScr.startCredentialLogin(
				CredentialLogin.KIND_TOKEN, token, user, false);
	}

	/**
	 * Puts {@code username} into the login form and clears the password and
	 * change fields.
	 */
	public static void prepareSavedTokenLogin(String username) {
		if (username == null || username.length() == 0) {
			// Rejected up front so the form never receives an empty account.
			throw new IllegalArgumentException("username is required");
		}
		SelectServerScr.uname = username;
		SelectServerScr.pass = "";
		SelectServerScr.unameChange = "";
		SelectServerScr.passChange = "";
	}

	public static boolean hasSavedToken() {
		return CredentialLogin.savedToken() != null;
	}

	public static String savedUsername() {
		return CredentialLogin.savedAccount();
	}

	/** Password login path; the password is never written by the bridge. */
	public static boolean startPasswordLogin(String username, String password,
			boolean remember) {
		return SelectServerScr.startLogin(username, password, remember);
	}

	public static String currentDialogText() {
		MsgDlg dialog = GameCanvas.msgdlg;
		// Null unless the message dialog is the one on screen; any other active dialog does not
		// count.
		return dialog != null && GameCanvas.currentDialog == dialog
				? dialog.text() : null;
	}

	public static boolean isWaitingDialog() {
		MsgDlg dialog = GameCanvas.msgdlg;
		return dialog != null && GameCanvas.currentDialog == dialog
				&& dialog.isWait;
	}

	public static void dismissDialog() {
		GameCanvas.endDialog();
	}

	public static int lastResult() {
		return CredentialLogin.lastResult();
	}

	public static int state() {
		return CredentialLogin.state();
	}
}
