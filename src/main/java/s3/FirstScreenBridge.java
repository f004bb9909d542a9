/*
 * Implements LoginPort for the first screen by posting each action request through SafePoint.post
 * instead of running it directly. The login methods report through their callback from a finally
 * block, so the callback receives false if the login call throws or never starts. raiseWindow and
 * the state queries run directly on the caller.
 */
package s3;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import s3.xyz.torravia.gdx.SafePoint;
import s3.xyz.torravia.ui.first.LoginPort;

final class FirstScreenBridge implements LoginPort {

	private final Runnable exit;
	private final Runnable windowRaiser;

	FirstScreenBridge(Runnable exit, Runnable windowRaiser) {
		this.exit = exit;
		this.windowRaiser = windowRaiser;
	}

	/**
	 * wanted is checked when the posted task runs, so a request withdrawn in the meantime does
	 * nothing and reports false.
	 */
	@Override
	public void startTicketLogin(
			String ticket, String username, boolean wantRemember,
			BooleanSupplier wanted, Consumer<Boolean> sent) {
		SafePoint.post(() -> {
			boolean ok = false;
			try {
				if (wanted.getAsBoolean())
					ok = CredentialLoginBridge.startTicketLogin(ticket, username, wantRemember);
			} finally {
				if (sent != null)
					sent.accept(ok);
			}
		});
	}

	/**
	 * Tries the saved token first, then the saved password if there is no token or the token login
	 * did not start; remember stays on unless the stored "check" value is 2.
	 */
	@Override
	public void continueSaved(Consumer<Boolean> started) {
		SafePoint.post(() -> {
			boolean ok = false;
			try {
				String user = SelectServerScr.savedAccount();
				if (user != null && user.length() > 0) {
					if (CredentialLoginBridge.hasSavedToken())
						ok = CredentialLoginBridge.startTokenLogin();
					if (!ok && SelectServerScr.pass != null && SelectServerScr.pass.length() > 0) {
						boolean remember = mResources.loadRmsInt("check") != 2;
						ok = CredentialLoginBridge.startPasswordLogin(user, SelectServerScr.pass, remember);
					}
				}
			} finally {
				if (started != null)
					started.accept(ok);
			}
		});
	}

	@Override
	public void startPasswordLogin(
			String username, String password, boolean remember, Consumer<Boolean> started) {
		SafePoint.post(() -> {
			boolean ok = false;
			try {
				ok = CredentialLoginBridge.startPasswordLogin(username, password, remember);
			} finally {
				if (started != null)
					started.accept(ok);
			}
		});
	}

	/**
	 * Does nothing when no dialog is shown or while a waiting dialog is up.
	 */
	@Override
	public void dismissDialog() {
		SafePoint.post(() -> {
			if (CredentialLoginBridge.currentDialogText() == null)
				return;
			if (CredentialLoginBridge.isWaitingDialog())
				return;
			CredentialLoginBridge.dismissDialog();
		});
	}

	@Override
	public void backToHome() {
		SafePoint.post(() -> {
			if (GameCanvas.currentScreen != GameCanvas.afselectsvScr)
				GameCanvas.afselectsvScr.switchToMe();
		});
	}

	@Override
	public void retryInstall() {
		SafePoint.post(Tier130StartupInstaller::retry);
	}

	/**
	 * An index outside serverLoginList is ignored; otherwise four parallel arrays are read at the
	 * same index and the choice is saved under "indServer".
	 */
	@Override
	public void selectServer(int index) {
		SafePoint.post(() -> {
			if (index < 0 || index >= GameMidlet.serverLoginList.length) {
				return;
			}
			GameCanvas.menu.menuSelectedItem = GameMidlet.serverLoginList[index];
			GameMidlet.serverHost = GameMidlet.nameServer[index];
			GameMidlet.port = GameMidlet.portList[index];
			GameMidlet.serverLogin = GameMidlet.language[index];
			mResources.saveRmsInt("indServer", GameMidlet.serverLoginList[index]);
		});
	}

	@Override
	public void exitApp() {
		SafePoint.post(exit);
	}

	@Override
	public void raiseWindow() {
		windowRaiser.run();
	}

	@Override
	public int loginState() {
		return CredentialLoginBridge.state();
	}

	@Override
	public int lastResult() {
		return CredentialLoginBridge.lastResult();
	}

	@Override
	public boolean canLogin() {
		return FirstScreenGateProbe.snapshot.canLogin();
	}
}
