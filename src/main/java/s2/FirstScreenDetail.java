/*
 * Static helpers that read game UI and login state for the first-screen probe: the text of a plain
 * one-button message dialog, the typed or saved user name, whether a password or token is stored,
 * the server list, and a clamped server selection. They also run a language reset that writes
 * index 0 to the record store. The token check is cached and refreshed on a call counter. On the
 * splash screen the language reset runs at most once per class load, through a shared flag.
 */
package s2;

import s2.xyz.torravia.ui.first.FirstScreenKind;
import s2.xyz.torravia.ui.first.FirstScreenMode;

final class FirstScreenDetail {
    /**
     * Action id that a dialog's center command must carry for its text to be reported as a plain
     * message.
     */
    private static final int PLAIN_OK = 8882;
    /**
     * Number of hasToken calls between stored-token lookups when no refresh is forced.
     */
    private static final int TOKEN_REFRESH_FRAMES = 30;
    private static int frames;
    private static boolean token;
    /**
     * Set once the splash-screen language check has run; after that only the LANGUAGE kind still
     * acts in ensureVietnamese.
     */
    private static boolean languageHandled;

    private FirstScreenDetail() {}

    /**
     * Returns text only for a non-waiting MsgDlg with no left or right command and a center
     * command whose action is PLAIN_OK; any other dialog, including null, yields null.
     */
    static String plainMessage(Dialog dialog) {
        if (!(dialog instanceof MsgDlg)) return null;
        MsgDlg box = (MsgDlg) dialog;
        if (box.isWait) return null;
        if (box.left != null || box.right != null) return null;
        if (box.center != null && box.center.idAction == PLAIN_OK) return box.text();
        return null;
    }

    /**
     * Prefers the name being edited over the stored one, and never returns null: an absent name
     * becomes the empty string.
     */
    static String savedUser() {
        String typed = SelectServerScr.unameChange;
        if (typed != null && typed.length() > 0) return typed;
        String saved = SelectServerScr.uname;
        return saved != null ? saved : "";
    }

    static boolean hasSavedPassword() {
        String pass = SelectServerScr.pass;
        return pass != null && pass.length() > 0;
    }

    /**
     * Looks up the stored token when forced or on every 30th unforced call (counts 0, 30, 60...),
     * otherwise returns the cached value; the counter does not advance on forced calls because ||
     * short-circuits.
     */
    static boolean hasToken(boolean force) {
        if (force || frames++ % TOKEN_REFRESH_FRAMES == 0) token = CredentialLoginBridge.hasSavedToken();
        return token;
    }

    static String[] serverNames() {
        return ServerList.list;
    }

    /**
     * Falls back to 0 when no menu exists or the selection lies outside ServerList.list, e.g. -1
     * or an index past the end.
     */
    static int serverIndex() {
        int selected = GameCanvas.menu == null ? 0 : GameCanvas.menu.menuSelectedItem;
        return selected >= 0 && selected < ServerList.list.length ? selected : 0;
    }

    /**
     * Does nothing unless the system FirstScreenMode is enabled.
     */
    static void ensureVietnamese(FirstScreenKind kind) {
        if (!FirstScreenMode.fromSystem().enabled()) return;
        if (kind == FirstScreenKind.LANGUAGE) {
            GameCanvas.currentDialog = null;
            int storedLanguage = mResources.loadRecordInt("indLanguage");
            // Uses the stored language if it is non-negative, else the remembered previous one, so
            // the purge decision compares the actual prior language with 0.
            int previousLanguage = storedLanguage >= 0 ? storedLanguage : mResources.loadRecordInt("prevLanguage");
            mResources.languageIndex = 0;
            mResources.saveRecordInt("indLanguage", 0);
            mResources.reloadLanguage();
            if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) {
                mResources.purgeResourcePacks();
            }
            mResources.deleteRecord("prevLanguage");
            GameCanvas.applyLanguage();
            GameCanvas.afselectsvScr.switchToMe();
            return;
        }
        // Past this point the only work left is the one-time splash check.
        if (languageHandled) return;
        if (kind == FirstScreenKind.SPLASH) {
            languageHandled = true;
            // Writes index 0 only when no language was ever stored, so an existing saved choice
            // survives the splash.
            if (mResources.loadRecordInt("indLanguage") < 0) {
                int previousLanguage = mResources.loadRecordInt("prevLanguage");
                mResources.saveRecordInt("indLanguage", 0);
                if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previousLanguage, 0)) {
                    mResources.purgeResourcePacks();
                }
                mResources.deleteRecord("prevLanguage");
            }
        }
    }
}
