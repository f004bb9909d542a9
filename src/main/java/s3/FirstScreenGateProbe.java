/*
 * Each run classifies the current screen into a FirstScreenKind and publishes a FirstScreenState
 * through the volatile snapshot field. The kind is recomputed only when the screen's class
 * changes, and a screen mapped to NONE sets the snapshot to OUTSIDE. For a first screen it
 * collects dialog state, splash progress, saved credentials and the server list through
 * FirstScreenDetail, which also applies the language reset, and it replaces the snapshot only when
 * matches reports a difference.
 */
package s3;

import s3.xyz.torravia.ui.first.FirstScreenKind;
import s3.xyz.torravia.ui.first.FirstScreenState;

final class FirstScreenGateProbe implements Runnable {
    static volatile FirstScreenState snapshot = FirstScreenState.INITIAL;
    private Class<?> lastClass;
    private FirstScreenKind lastKind = FirstScreenKind.NONE;
    private FirstScreenKind detailKind = FirstScreenKind.NONE;

    @Override
    public void run() {
        Object screen = GameCanvas.currentScreen;
        Class<?> screenClass = screen == null ? null : screen.getClass();
        // Compares Class objects by identity so the name-based mapping runs only when the screen
        // type changes; a null screen maps through a null name.
        if (screenClass != this.lastClass) {
            this.lastClass = screenClass;
            this.lastKind = FirstScreenKind.fromScreenClassName(screenClass == null ? null : screenClass.getSimpleName());
        }
        if (this.lastKind == FirstScreenKind.NONE) {
            // Clearing detailKind here makes the next first screen force a fresh token check.
            this.detailKind = FirstScreenKind.NONE;
            if (snapshot != FirstScreenState.OUTSIDE) snapshot = FirstScreenState.OUTSIDE;
            return;
        }
        FirstScreenKind kind = this.lastKind;
        Dialog dialog = GameCanvas.currentDialog;
        boolean waiting = dialog instanceof MsgDlg && ((MsgDlg) dialog).isWait;
        int done = 0;
        int total = 0;
        boolean failed = false;
        if (kind == FirstScreenKind.SPLASH) {
            done = Tier130StartupInstaller.progress();
            // Splash progress is reported against a fixed total of 148; other kinds leave done,
            // total and failed at 0, 0 and false.
            total = 148;
            failed = Tier130StartupInstaller.isFailed();
        }
        FirstScreenDetail.ensureVietnamese(kind);
        String text = FirstScreenDetail.plainMessage(dialog);
        String user = FirstScreenDetail.savedUser();
        // Forces the token lookup whenever the kind differs from the previous first-screen run.
        boolean token = FirstScreenDetail.hasToken(kind != this.detailKind);
        this.detailKind = kind;
        boolean password = FirstScreenDetail.hasSavedPassword();
        String[] servers = FirstScreenDetail.serverNames();
        int serverIndex = FirstScreenDetail.serverIndex();
        // Keeping the same object when nothing changed lets readers detect change by reference.
        if (!snapshot.matches(kind, dialog != null, waiting, text, done, total, failed, user, token, password, servers, serverIndex))
            snapshot = new FirstScreenState(kind, dialog != null, waiting, text, done, total, failed, user, token, password, servers, serverIndex);
    }
}
