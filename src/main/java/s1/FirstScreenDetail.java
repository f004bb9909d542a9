/*
 * Reads the details that the first-screen probe gathers each frame: whether the current dialog is
 * a plain one-button message, the typed or saved user name and password held by SelectServerScr,
 * the server list and the selected server, and a cached saved-token flag. Shared static state
 * keeps a call counter for the token refresh and a latch that limits the splash-time language
 * setup to once per run. When the first-screen mode is enabled, the language step stores language
 * index 0.
 */
package s1;

import s1.xyz.torravia.ui.first.FirstScreenKind;
import s1.xyz.torravia.ui.first.FirstScreenMode;

/** Per-frame detail readers used by FirstScreenGateProbe. */
final class FirstScreenDetail {
	private FirstScreenDetail() {
	}

	/**
	 * Returns null unless the dialog is a non-waiting MsgDlg with no left or right button and a
	 * center button whose action is PLAIN_OK; a null dialog fails the instanceof test.
	 */
	static String plainMessage(Dialog dialog) {
		if (!(dialog instanceof MsgDlg)) {
			return null;
		}
		MsgDlg box = (MsgDlg) dialog;
		if (box.isWait) {
			return null;
		}
		if (box.left != null || box.right != null) {
			return null;
		}
		if (box.center == null || box.center.idAction != PLAIN_OK) {
			return null;
		}
		return box.text();
	}

	/**
	 * A non-empty typed name wins over the saved one, and a null saved name becomes "", so callers
	 * never get null.
	 */
	static String savedUser() {
		String typed = SelectServerScr.unameChange;
		if (typed != null && typed.length() > 0) {
			return typed;
		}
		String saved = SelectServerScr.uname;
		return saved == null ? "" : saved;
	}

	static boolean hasSavedPassword() {
		String pass = SelectServerScr.pass;
		return pass != null && pass.length() > 0;
	}

	/**
	 * The counter advances only on unforced calls, because of short-circuiting. So the first
	 * unforced call (counter 0) refreshes, then every 30th one does, and forced calls refresh
	 * without moving the counter.
	 */
	static boolean hasToken(boolean force) {
		if (force || frames++ % TOKEN_REFRESH_FRAMES == 0) {
			token = CredentialLoginBridge.hasSavedToken();
		}
		return token;
	}

	static String[] serverNames() {
		return ServerList.list;
	}

	static int serverIndex() {
		// Falls back to 0 when there is no menu or the selection is outside the server list.
		int selected = GameCanvas.menu == null ? 0 : GameCanvas.menu.menuSelectedItem;
		return selected >= 0 && selected < ServerList.list.length ? selected : 0;
	}

	/**
	 * On the LANGUAGE screen, every call closes the dialog, stores index 0, reloads, purges packs
	 * when the policy allows the change from the previous language, and moves to the server
	 * screen. The previous language is the stored index if it is set, else "prevLanguage". On
	 * SPLASH it acts once, and only when no index is stored yet.
	 */
	static void ensureVietnamese(FirstScreenKind kind) {
		if (!FirstScreenMode.fromSystem().enabled()) {
			return;
		}
		if (kind == FirstScreenKind.LANGUAGE) {
			GameCanvas.currentDialog = null;
			int storedLanguage = mResources.loadInt("indLanguage");
			int previousLanguage = storedLanguage >= 0 ? storedLanguage : mResources.loadInt("prevLanguage");
			mResources.language = 0;
			mResources.saveInt("indLanguage", 0);
			mResources.loadLanguage();
			if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) {
				mResources.purgeResourcePacks();
			}
			mResources.deleteRecord("prevLanguage");
			GameCanvas.onLanguageChanged();
			GameCanvas.afselectsvScr.switchToMe();
			return;
		}
		if (languageHandled) {
			return;
		}
		if (kind == FirstScreenKind.SPLASH) {
			languageHandled = true;
			if (mResources.loadInt("indLanguage") < 0) {
				int previousLanguage = mResources.loadInt("prevLanguage");
				mResources.saveInt("indLanguage", 0);
				if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) {
					mResources.purgeResourcePacks();
				}
				mResources.deleteRecord("prevLanguage");
			}
		}
	}

	private static final int PLAIN_OK = 8882;
	private static final int TOKEN_REFRESH_FRAMES = 30;
	/**
	 * Counts unforced hasToken calls to pace the token refresh.
	 */
	private static int frames;
	private static boolean token;
	/**
	 * Set on the first SPLASH call; after that, only LANGUAGE calls do anything.
	 */
	private static boolean languageHandled;
}
