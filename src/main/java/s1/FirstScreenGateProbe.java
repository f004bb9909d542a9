/*
 * Runs each frame to classify the current screen and publish a snapshot of its state. The kind is
 * worked out again only when the screen's class object changes. Any screen that is not a first
 * screen publishes OUTSIDE. On a first screen it gathers dialog state, splash install progress,
 * credentials and servers through FirstScreenDetail. A new FirstScreenState is built only when
 * matches reports a difference, so readers keep the same instance while nothing changes.
 */
package s1;

import s1.xyz.torravia.ui.first.FirstScreenKind;
import s1.xyz.torravia.ui.first.FirstScreenState;

/**
 * Per-frame gather of the first-screen state into an immutable snapshot, replaced only when something
 * changed. Also forces the Vietnamese language on the first screens (see
 * {@link FirstScreenDetail#ensureVietnamese}).
 */
final class FirstScreenGateProbe implements Runnable {
	/**
	 * Volatile so threads other than the one running run() see each newly published instance.
	 */
	static volatile FirstScreenState snapshot = FirstScreenState.INITIAL;
	private Class<?> lastClass;
	private FirstScreenKind lastKind = FirstScreenKind.NONE;
	/**
	 * Kind from the previous first-screen frame; it is reset to NONE outside, so re-entering any
	 * first screen forces a token refresh.
	 */
	private FirstScreenKind detailKind = FirstScreenKind.NONE;

	@Override
	public void run() {
		Object screen = GameCanvas.currentScreen;
		Class<?> screenClass = screen == null ? null : screen.getClass();
		// Comparing class identity avoids a name lookup every frame.
		if (screenClass != lastClass) {
			lastClass = screenClass;
			lastKind = FirstScreenKind.fromScreenClassName(screenClass == null ? null : screenClass.getSimpleName());
		}
		if (lastKind == FirstScreenKind.NONE) {
			detailKind = FirstScreenKind.NONE;
			if (snapshot != FirstScreenState.OUTSIDE) {
				snapshot = FirstScreenState.OUTSIDE;
			}
			return;
		}
		FirstScreenKind kind = lastKind;
		Dialog dialog = GameCanvas.currentDialog;
		boolean waiting = dialog instanceof MsgDlg && ((MsgDlg) dialog).isWait;
		int done = 0;
		int total = 0;
		boolean failed = false;
		// Only the splash reports install progress; other kinds leave 0 of 0 and not failed.
		if (kind == FirstScreenKind.SPLASH) {
			done = Tier130StartupInstaller.progress();
			total = 148;
			failed = Tier130StartupInstaller.isFailed();
		}
		FirstScreenDetail.ensureVietnamese(kind);
		String text = FirstScreenDetail.plainMessage(dialog);
		String user = FirstScreenDetail.savedUser();
		// Forces a token refresh whenever the kind changed since the last frame, for example
		// SPLASH to another kind.
		boolean token = FirstScreenDetail.hasToken(kind != detailKind);
		detailKind = kind;
		boolean password = FirstScreenDetail.hasSavedPassword();
		String[] servers = FirstScreenDetail.serverNames();
		int serverIndex = FirstScreenDetail.serverIndex();
		if (!snapshot.matches(kind, dialog != null, waiting, text, done, total, failed, user, token, password, servers,
				serverIndex)) {
			snapshot = new FirstScreenState(kind, dialog != null, waiting, text, done, total, failed, user, token,
					password, servers, serverIndex);
		}
	}
}
