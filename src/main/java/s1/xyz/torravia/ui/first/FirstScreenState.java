/*
 * Holds one immutable snapshot of the login front-end: which screen shows, whether a modal is up
 * and waiting, installer progress, the saved account and the server list. Two static snapshots
 * cover the starting splash and the no-screen case. The short constructor and the short matches
 * fill the dialog, account and server fields with the same defaults, so a state built short
 * matches a short query with the same six values. equals, hashCode and matches all compare the
 * server list by content, so two snapshots built from equal data compare equal.
 */
package s1.xyz.torravia.ui.first;

import java.util.Arrays;
import java.util.Objects;

/**
 * The whole login front-end as one value.
 */
public final class FirstScreenState {

    /**
     * Starting snapshot: splash screen, no modal, zero of zero installed, no account and an empty
     * server list.
     */
    public static final FirstScreenState INITIAL =
            new FirstScreenState(FirstScreenKind.SPLASH, false, false, 0, 0, false);

    /** No screen. */
    public static final FirstScreenState OUTSIDE =
            new FirstScreenState(FirstScreenKind.NONE, false, false, 0, 0, false);

    /**
     * Never null; the constructor rejects null with a NullPointerException whose message is
     * "kind".
     */
    public final FirstScreenKind kind;

    // ----- modal ---------------------------------------------------------------
    public final boolean dialogUp;
    public final boolean dialogWaiting;
    /**
     * May be null, and the short constructor leaves it null; comparisons use Objects.equals, so
     * null equals only null.
     */
    public final String dialogText;

    // ----- installer progress --------------------------------------------------
    public final int installDone;
    /**
     * Stored as given with no range check, so done may exceed total and total may be zero;
     * toString prints them as done/total.
     */
    public final int installTotal;
    public final boolean installFailed;

    // ----- the account behind this install, and the server list ---------------
    public final String savedUser;
    /**
     * Either this flag or a non-empty savedUser is enough for hasAccount to return true.
     */
    public final boolean hasToken;
    public final boolean hasSavedPassword;
    /** Server names; never null, empty when no list is known. */
    public final String[] serverNames;
    /**
     * Not checked against serverNames; serverName returns an empty string when the index falls
     * outside the list.
     */
    public final int serverIndex;

    /**
     * Shortcut for screens with no dialog text, account or servers: dialogText stays null,
     * savedUser becomes empty, both account flags are false, the server list is empty and the
     * index is 0.
     */
    public FirstScreenState(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                            int installDone, int installTotal, boolean installFailed) {
        this(kind, dialogUp, dialogWaiting, null, installDone, installTotal, installFailed,
                "", false, false, new String[0], 0);
    }

    public FirstScreenState(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                            String dialogText, int installDone, int installTotal,
                            boolean installFailed,
                            String savedUser, boolean hasToken, boolean hasSavedPassword,
                            String[] serverNames, int serverIndex) {
        this.kind = Objects.requireNonNull(kind, "kind");
        this.dialogUp = dialogUp;
        this.dialogWaiting = dialogWaiting;
        this.dialogText = dialogText;
        this.installDone = installDone;
        this.installTotal = installTotal;
        this.installFailed = installFailed;
        // Null becomes the empty string, so hasAccount and equals can call methods on savedUser
        // without a null check.
        this.savedUser = savedUser == null ? "" : savedUser;
        this.hasToken = hasToken;
        this.hasSavedPassword = hasSavedPassword;
        // Copied so later writes to the caller's array do not change this snapshot; null becomes
        // an empty array, keeping the field non-null.
        this.serverNames = serverNames == null ? new String[0] : serverNames.clone();
        this.serverIndex = serverIndex;
    }

    /**
     * Example: savedUser "" with hasToken false gives false; savedUser "" with hasToken true gives
     * true.
     */
    public boolean hasAccount() {
        return hasToken || !savedUser.isEmpty();
    }

    /** True on the screens from which a sign-in can be made. */
    public boolean canLogin() {
        // Only these three kinds return true; every other kind returns false, whatever the dialog
        // or install fields hold.
        return kind == FirstScreenKind.SELECT_SERVER || kind == FirstScreenKind.LOGIN
                || kind == FirstScreenKind.WEB_ACCOUNT;
    }

    /**
     * Example: names {A, B} with index 1 gives B; index 2 or -1 gives the empty string.
     */
    public String serverName() {
        return serverIndex >= 0 && serverIndex < serverNames.length
                ? serverNames[serverIndex] : "";
    }

    /**
     * Uses the same defaults as the short constructor, so a state built by that constructor with
     * these six values matches.
     */
    public boolean matches(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                           int installDone, int installTotal, boolean installFailed) {
        return matches(kind, dialogUp, dialogWaiting, null, installDone, installTotal,
                installFailed, "", false, false, null, 0);
    }

    public boolean matches(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                           String dialogText, int installDone, int installTotal,
                           boolean installFailed,
                           String savedUser, boolean hasToken, boolean hasSavedPassword,
                           String[] serverNames, int serverIndex) {
        // Null arguments are normalised as the constructor normalises them, so passing null for
        // the user or the list matches a state that was built with null there.
        String user = savedUser == null ? "" : savedUser;
        String[] names = serverNames == null ? NO_NAMES : serverNames;
        return this.kind == kind
                && this.dialogUp == dialogUp
                && this.dialogWaiting == dialogWaiting
                && Objects.equals(this.dialogText, dialogText)
                && this.installDone == installDone
                && this.installTotal == installTotal
                && this.installFailed == installFailed
                && this.savedUser.equals(user)
                && this.hasToken == hasToken
                && this.hasSavedPassword == hasSavedPassword
                && this.serverIndex == serverIndex
                && Arrays.equals(this.serverNames, names);
    }

    /** One shared empty list, so comparing against a null list allocates nothing. */
    private static final String[] NO_NAMES = new String[0];

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FirstScreenState)) return false;
        FirstScreenState s = (FirstScreenState) o;
        return kind == s.kind && dialogUp == s.dialogUp && dialogWaiting == s.dialogWaiting
                && Objects.equals(dialogText, s.dialogText)
                && installDone == s.installDone
                && installTotal == s.installTotal && installFailed == s.installFailed
                && savedUser.equals(s.savedUser) && hasToken == s.hasToken
                && hasSavedPassword == s.hasSavedPassword
                && serverIndex == s.serverIndex
                && Arrays.equals(serverNames, s.serverNames);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the list by content, in step with equals; passing the array to
        // Objects.hash would hash it by identity.
        return 31 * Objects.hash(kind, dialogUp, dialogWaiting, dialogText, installDone,
                installTotal, installFailed, savedUser, hasToken, hasSavedPassword, serverIndex)
                + Arrays.hashCode(serverNames);
    }

    @Override
    public String toString() {
        // A summary only: dialog text, user name, server list and index are left out, so two
        // unequal states can print the same text.
        return "FirstScreenState{" + kind
                + (dialogUp ? ", dialog" + (dialogWaiting ? "(wait)" : "") : "")
                + ", install " + installDone + "/" + installTotal
                + (installFailed ? " FAILED" : "")
                + (hasAccount() ? ", account" : "")
                + "}";
    }
}
