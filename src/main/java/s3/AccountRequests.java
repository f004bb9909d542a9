/*
 * Builds and sends the account-level client messages: protection toggles, the client capability
 * report, password and credential logins, automatic relogin, forgot-password requests, and
 * character selection and creation. Each login path clears the two static outcome flags and any
 * pending character selection, checks its input locally, sends the capability probes and
 * client-type message, then sends the login message. Character selection goes through one shared
 * gate guarded by selectionLock. A name is sent only when the gate returns one and the generation
 * captured beforehand still matches, so a reset in between drops the stale request.
 */
package s3;

import java.io.IOException;

public final class AccountRequests
{
	/**
	 * Holds the pending character choice and its generation counter; it is read or changed under
	 * selectionLock, except for the generation captured at the start of selectCharToPlay.
	 */
	private static final CharacterSelectionGate selectionGate = new CharacterSelectionGate();
	private static final Object selectionLock = new Object();
	/**
	 * Set only when the login gate refused the username; cleared at the start of each login,
	 * credential login and relogin, and read through reloginGivenUp.
	 */
	public static boolean lastLoginDeniedByGate;
	/**
	 * Set when relogin found no usable saved credential and reopened the login form instead of
	 * sending anything.
	 */
	public static boolean lastLoginNeedsForm;
	private AccountRequests()
	{
	}
	/**
	 * Same single-int layout as clearAccProtect, differing only in the command byte.
	 */
	public static void activeAccProtect(ISession conn, int pid)
	{
		Message mss = null;
		try
		{
			mss = MessageFactory.messageNotMap((byte)(-105));
			mss.writer().writeInt(pid);
			conn.sendMessage(mss);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mss.close();
		}
	}
	public static void clearAccProtect(ISession conn, int pid)
	{
		Message mss = null;
		try
		{
			mss = MessageFactory.messageNotMap((byte)(-102));
			mss.writer().writeInt(pid);
			conn.sendMessage(mss);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mss.close();
		}
	}
	/**
	 * The write order is the wire layout, so reordering or inserting a write shifts every later
	 * field, including the fixed zero byte and zero int after the platform string.
	 */
	public static void setClientType(ISession session)
	{
		try
		{
			Message msg = MessageFactory.messageNotLogin((byte)(-125));
			msg.writer().writeByte(GameMidlet.clientType);
			msg.writer().writeByte(mGraphics.zoomLevel);
			msg.writer().writeBoolean(GameCanvas.clientFlag);
			msg.writer().writeInt(GameCanvas.screenWidth);
			msg.writer().writeInt(GameCanvas.screenHeight);
			msg.writer().writeBoolean(TField.isQwerty);
			msg.writer().writeBoolean(GameCanvas.isTouch);
			msg.writer().writeUTF(System.getProperty("microedition.platform"));
			msg.writer().writeByte(0);
			msg.writer().writeInt(0);
			msg.writer().writeByte(mResources.language);
			msg.writer().writeInt(GameMidlet.providerId);
			msg.writer().writeUTF(GameMidlet.clientAgent);
			session.sendMessage(msg);
			msg.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	static boolean isDeniedByGate(String username)
	{
		return LoginGate.hook != null && !LoginGate.hook.allow(username);
	}
	/**
	 * Checks run in order: non-empty, then only lowercase ASCII letters and digits ("abc123"
	 * passes, "Abc" or "a_b" fail), then the login gate. Each failure shows a message and returns
	 * false, and only the gate failure sets lastLoginDeniedByGate.
	 */
	private static boolean usernameAccepted(String username)
	{
		if (username == null || username.length() == 0)
		{
			GameCanvas.showMessage(mResources.usernameRequired);
			return false;
		}
		for (int i = 0; i < username.length(); i++)
		{
			char ch = username.charAt(i);
			if ((ch < 'a' || ch > 'z') && (ch < '0' || ch > '9'))
			{
				GameCanvas.showMessage("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 \u0111\u01b0\u1ee3c ch\u1ee9a k\u00fd t\u1ef1 th\u01b0\u1eddng v\u00e0 s\u1ed1 (a-z, 0-9).");
				return false;
			}
		}
		if (isDeniedByGate(username))
		{
			lastLoginDeniedByGate = true;
			GameCanvas.showMessage("T\u00e0i kho\u1ea3n n\u00e0y \u0111ang \u0111\u0103ng nh\u1eadp \u1edf m\u1ed9t phi\u00ean kh\u00e1c.");
			return false;
		}
		return true;
	}
	/**
	 * Returns true once the login message is sent; false means a local check failed or building or
	 * sending the message threw.
	 */
	public static boolean login(ISession session, String username, String pass, String version)
	{
		lastLoginDeniedByGate = false;
		lastLoginNeedsForm = false;
		// Drops any character choice queued under an earlier login so it cannot be sent for this
		// one.
		clearPendingSelection();
		if (!usernameAccepted(username))
		{
			return false;
		}
		if (pass == null || pass.length() == 0)
		{
			GameCanvas.showMessage(mResources.onbPasswordRequired);
			return false;
		}
		// The probes and client-type message go out before the login message, so they reach the
		// session first.
		Tier130ClientCapabilities.sendProbe(session);
		CaveClaimWire.sendProbe(session);
		DiagWire.sendProbe(session);
		setClientType(session);
		try
		{
			Message msg = MessageFactory.messageNotLogin((byte)(-127));
			msg.writer().writeUTF(username);
			msg.writer().writeUTF(pass);
			msg.writer().writeUTF(version);
			// Two empty strings fill fixed slots in the login layout.
			msg.writer().writeUTF("");
			msg.writer().writeUTF("");
			msg.writer().writeUTF(mResources.lookup("random"));
			msg.writer().writeByte(GameMidlet.serverLogin);
			session.sendMessage(msg);
			msg.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public static boolean loginWithCredential(ISession session, int kind, String credential, boolean remember, int platform, String expectedUsername)
	{
		return loginWithCredential(session, kind, credential, remember, platform, expectedUsername, true);
	}

	/**
	 * Accepts only kind 1 or 2 with a credential that passes isCredentialShape. A rejected kind-2
	 * credential also forgets the saved token and reports an expired session; any other rejection
	 * reports an invalid ticket, e.g. kind 3 with a well-shaped credential.
	 */
	static boolean loginWithCredential(ISession session, int kind, String credential, boolean remember, int platform, String expectedUsername, boolean interactive)
	{
		lastLoginDeniedByGate = false;
		lastLoginNeedsForm = false;
		clearPendingSelection();
		if (kind != 1 && kind != 2
			|| !CredentialLogin.isCredentialShape(credential))
		{
			CredentialLogin.sendFailed();
			if (kind == 2)
			{
				CredentialLogin.forgetToken();
				GameCanvas.showMessage(mResources.onbSessionExpired);
			}
			else
			{
				GameCanvas.showMessage(mResources.onbTicketInvalid);
			}
			return false;
		}
		// The expected username goes through the same checks as a password login, gate included.
		if (!usernameAccepted(expectedUsername))
		{
			CredentialLogin.sendFailed();
			return false;
		}
		Tier130ClientCapabilities.sendProbe(session);
		CaveClaimWire.sendProbe(session);
		DiagWire.sendProbe(session);
		setClientType(session);
		String random = mResources.lookup("random");
		try
		{
			Message msg = CredentialLogin.loginRequest(
				kind, credential, SelectServerScr.version, random,
				GameMidlet.serverLogin, remember, platform);
			// The attempt and its retry are recorded before sendMessage, so this state already
			// exists when a reply can arrive.
			CredentialLogin.begin(
				kind, expectedUsername, remember,
				System.currentTimeMillis(), interactive);
			CredentialLogin.armRetry(credential, platform, remember);
			session.sendMessage(msg);
			msg.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			CredentialLogin.sendFailed();
			GameCanvas.endWaitDialog();
			return false;
		}
		return true;
	}
	/**
	 * The request is rebuilt from state kept by CredentialLogin; a null message means nothing is
	 * sent.
	 */
	static void resendCredentialLogin(ISession session)
	{
		try
		{
			Message msg = CredentialLogin.resendRequest(
				SelectServerScr.version, mResources.lookup("random"),
				GameMidlet.serverLogin, System.currentTimeMillis());
			if (msg != null)
			{
				session.sendMessage(msg);
				msg.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			CredentialLogin.sendFailed();
			GameCanvas.endWaitDialog();
		}
	}
	public static void requestDeviceToken(ISession session, String username)
	{
		try
		{
			Message msg = CredentialLogin.tokenRequest(
				CredentialLogin.platform());
			// The expectation is stored before sending, so it is in place when the reply arrives.
			CredentialLogin.expectToken(
				username, System.currentTimeMillis());
			session.sendMessage(msg);
			msg.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * pickCredential returns 1 to reuse the saved token as a non-interactive kind-2 login, 2 to
	 * resend the saved password, and anything else gives up and reopens the form. The pending
	 * selection is cleared by whichever login call runs, not here.
	 */
	public static boolean relogin(ISession session)
	{
		lastLoginDeniedByGate = false;
		lastLoginNeedsForm = false;
		String user = SelectServerScr.uname;
		String tok = CredentialLogin.savedTokenFor(user);
		String sess = CredentialLogin.savedAccount();
		switch (CredentialLogin.pickCredential(
			user, sess, tok, SelectServerScr.pass))
		{
			case 1:
			return loginWithCredential(
				session, 2, tok, false,
				CredentialLogin.platform(), user, false);
			case 2:
			return login(
				session, user, SelectServerScr.pass, SelectServerScr.version);
			default:
			lastLoginNeedsForm = true;
			openFormAfterLostConnection(user);
			return false;
		}
	}
	static void openFormAfterLostConnection(String user)
	{
		GameCanvas.endWaitDialog();
		GameCanvas.showMessage(mResources.onbConnectionLost);
		// A null user opens the form with an empty name.
		GameCanvas.loginScr.openWithUser(user == null ? "" : user);
	}
	public static boolean reloginGivenUp()
	{
		return lastLoginDeniedByGate || lastLoginNeedsForm;
	}
	public static void requestForgetPass(ISession session, String username)
	{
		try
		{
			Message msg = MessageFactory.messageNotLogin((byte)(-122));
			msg.writer().writeUTF(username);
			session.sendMessage(msg);
			msg.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	public static void selectCharToPlay(ISession session, String namechar)
	{
		// Captured before the wait dialog and the lock, so a reset that runs while this thread
		// waits for the lock makes the request stale and it is not sent.
		int generation = selectionGate.captureGeneration();
		boolean resourcesReady = DataUpdateMessages.isResourcesReady();
		if (!resourcesReady)
		{
			GameCanvas.startWaitDialog();
		}
		synchronized (selectionLock)
		{
			String request = selectionGate.request(
				session, namechar, resourcesReady, generation);
			if (request != null && selectionGate.isGeneration(generation))
			{
				sendSelection(session, request, generation);
			}
		}
	}
	/**
	 * Generation is captured inside the lock here, so only a generation change during rosterReady
	 * or sendSelection stops the send.
	 */
	static void characterListReady(ISession session)
	{
		boolean resourcesReady = DataUpdateMessages.isResourcesReady();
		synchronized (selectionLock)
		{
			int generation = selectionGate.captureGeneration();
			String request = selectionGate.rosterReady(
				session, resourcesReady);
			if (request != null && selectionGate.isGeneration(generation))
			{
				sendSelection(session, request, generation);
			}
		}
	}
	static void clearPendingSelection()
	{
		synchronized (selectionLock)
		{
			selectionGate.reset();
		}
	}
	/**
	 * Readiness of downloaded resources and the pending selection are cleared together for a new
	 * connection.
	 */
	static void resetConnectionReadiness()
	{
		DataUpdateMessages.resetForConnection();
		clearPendingSelection();
	}
	/**
	 * Sub-command -126 inside message -28; createChar uses sub-command -125 in the same envelope.
	 */
	private static void sendSelection(ISession session, String namechar, int generation)
	{
		Message msg = new Message((byte)(-28));
		try
		{
			msg.writer().writeByte(-126);
			msg.writer().writeUTF(namechar);
			// A newer selection or reset may have happened while the message was built.
			if (selectionGate.isGeneration(generation))
			{
				session.sendMessage(msg);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Fields go in the order name, gender, hair id under sub-command -125 of message -28.
	 */
	public static void createChar(ISession session, String namechar, int gender, int hairID)
	{
		Message msg = new Message((byte)(-28));
		try
		{
			msg.writer().writeByte(-125);
			msg.writer().writeUTF(namechar);
			msg.writer().writeByte(gender);
			msg.writer().writeByte(hairID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		session.sendMessage(msg);
	}
}
