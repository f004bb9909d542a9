/*
 * Runnable that classifies the current screen into a FirstScreenKind and publishes a
 * FirstScreenState snapshot covering dialog, install progress, credential and server details. Each
 * run reads GameCanvas and the FirstScreenDetail helpers, and replaces the volatile snapshot only
 * when some value differs, so readers see a new instance only on change. When the screen is not a
 * recognised first screen, the snapshot becomes OUTSIDE.
 */
package s2;

import s2.xyz.torravia.ui.first.FirstScreenKind;
import s2.xyz.torravia.ui.first.FirstScreenState;

final class FirstScreenGateProbe implements Runnable {
    /**
     * Volatile so other threads see the latest published state; starts as INITIAL.
     */
    static volatile FirstScreenState snapshot = FirstScreenState.INITIAL;
    /**
     * Last screen class seen, so the name-based kind lookup reruns only when the screen changes
     * class.
     */
    private Class<?> lastClass;
    private FirstScreenKind lastKind = FirstScreenKind.NONE;
    /**
     * Kind from the previous run; a change forces a fresh token lookup.
     */
    private FirstScreenKind detailKind = FirstScreenKind.NONE;

    @Override public void run() {
        Object screen = GameCanvas.currentScreen;
        Class<?> screenClass = screen == null ? null : screen.getClass();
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
        // Install progress is reported only on the splash screen, against a fixed total of 148;
        // other kinds report 0 of 0.
        if (kind == FirstScreenKind.SPLASH) {
            done = Tier130StartupInstaller.progress();
            total = 148;
            failed = Tier130StartupInstaller.isFailed();
        }
        FirstScreenDetail.ensureVietnamese(kind);
        String text = FirstScreenDetail.plainMessage(dialog);
        String user = FirstScreenDetail.savedUser();
        // True on the first run in a new kind, so hasToken refreshes at once instead of waiting
        // for its call count.
        boolean token = FirstScreenDetail.hasToken(kind != detailKind);
        detailKind = kind;
        boolean password = FirstScreenDetail.hasSavedPassword();
        String[] servers = FirstScreenDetail.serverNames();
        int serverIndex = FirstScreenDetail.serverIndex();
        // Builds a new snapshot only when a field changed, avoiding an allocation on each run.
        if (!snapshot.matches(kind, dialog != null, waiting, text, done, total, failed, user, token, password, servers, serverIndex)) {
            snapshot = new FirstScreenState(kind, dialog != null, waiting, text, done, total, failed, user, token, password, servers, serverIndex);
        }
    }
}
