/*
 * Gathers the values a first-screen state snapshot needs from the game's static login, server and
 * menu fields, and resets the stored language index to 0 when the first-screen mode from the
 * system is enabled. Each getter reads globals such as SelectServerScr, ServerList and GameCanvas
 * directly, so its result is whatever those hold at the moment of the call. hasToken caches the
 * saved-token lookup between calls, and ensureVietnamese keeps a one-shot flag so its splash
 * branch runs at most once.
 */
package s3;

import s3.xyz.torravia.ui.first.FirstScreenKind;
import s3.xyz.torravia.ui.first.FirstScreenMode;

final class FirstScreenDetail {
    private static final int PLAIN_OK = 8882;
    private static final int TOKEN_REFRESH_FRAMES = 30;
    /**
     * Call counter for hasToken; the saved-token lookup reruns when this is a multiple of
     * TOKEN_REFRESH_FRAMES, so with 30 it runs on calls 0, 30, 60 and so on.
     */
    private static int frames;
    /**
     * Last result of the saved-token lookup, returned unchanged between refreshes.
     */
    private static boolean token;
    /**
     * Set once the splash branch of ensureVietnamese has run; nothing here resets it, and the
     * LANGUAGE branch ignores it.
     */
    private static boolean languageHandled;

    private FirstScreenDetail() {}

    /**
     * Yields text only for a message box that is not a wait box, has no left or right command, and
     * whose center command carries the PLAIN_OK action; any other dialog, including null, gives
     * null.
     */
    static String plainMessage(Dialog dialog) {
        if (!(dialog instanceof MsgDlg)) return null;
        MsgDlg box = (MsgDlg) dialog;
        if (box.isWait) return null;
        if (box.left == null && box.right == null) {
            if (box.center != null && box.center.idAction == PLAIN_OK) return box.text();
            return null;
        }
        return null;
    }

    static String savedUser() {
        String typed = SelectServerScr.unameChange;
        if (typed != null && typed.length() > 0) return typed;
        String saved = SelectServerScr.uname;
        return saved == null ? "" : saved;
    }

    static boolean hasSavedPassword() {
        String pass = SelectServerScr.pass;
        return pass != null && pass.length() > 0;
    }

    static boolean hasToken(boolean force) {
        // When force is true, short-circuit evaluation skips frames++, so a forced refresh does
        // not advance the counter.
        if (force || frames++ % TOKEN_REFRESH_FRAMES == 0) token = CredentialLoginBridge.hasSavedToken();
        return token;
    }

    static String[] serverNames() {
        return ServerList.list;
    }

    static int serverIndex() {
        int selected = GameCanvas.menu == null ? 0 : GameCanvas.menu.menuSelectedItem;
        // Falls back to 0 when there is no menu or the selection is outside the list, e.g. -1 or
        // an index past a shorter list.
        return selected >= 0 && selected < ServerList.list.length ? selected : 0;
    }

    static void ensureVietnamese(FirstScreenKind kind) {
        if (!FirstScreenMode.fromSystem().enabled()) return;
        if (kind == FirstScreenKind.LANGUAGE) {
            GameCanvas.currentDialog = null;
            int storedLanguage = mResources.loadRMSInt("indLanguage");
            // A negative stored index means none was saved, so the previous language comes from
            // the prevLanguage record for the purge check.
            int previousLanguage = storedLanguage >= 0 ? storedLanguage : mResources.loadRMSInt("prevLanguage");
            mResources.languageIndex = 0;
            mResources.saveRMSInt("indLanguage", 0);
            mResources.loadLanguage();
            // The purge runs only when the policy says the move from previousLanguage to 0 needs
            // it, after the new resources are loaded.
            if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) mResources.purgeResourcePacks();
            mResources.deleteRecord("prevLanguage");
            GameCanvas.onLanguageChanged();
            GameCanvas.afselectsvScr.switchToMe();
            return;
        }
        if (languageHandled) return;
        if (kind == FirstScreenKind.SPLASH) {
            languageHandled = true;
            // Writes index 0 only when no index is stored yet, leaving an existing choice alone.
            if (mResources.loadRMSInt("indLanguage") < 0) {
                int previousLanguage = mResources.loadRMSInt("prevLanguage");
                mResources.saveRMSInt("indLanguage", 0);
                if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) mResources.purgeResourcePacks();
                mResources.deleteRecord("prevLanguage");
            }
        }
    }
}
