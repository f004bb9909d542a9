/*
 * Holds one unchangeable snapshot of the first screen: the screen kind, dialog flags and text,
 * install progress, saved-account facts, and the server list with its chosen index. Both
 * constructors turn a null user into an empty string and a null server list into an empty array,
 * and they copy the array. Because of this, equals, hashCode and matches can compare fields
 * directly. matches tests whether a set of values equals this snapshot without building a new
 * object, and it applies the same null handling. INITIAL and OUTSIDE are the two prebuilt
 * snapshots, built with the short constructor.
 */
package s2.xyz.torravia.ui.first;

import java.util.Arrays;
import java.util.Objects;

/** Immutable snapshot of what the first screen shows. */
public final class FirstScreenState {

    /**
     * Splash kind, no dialog, install 0/0 and no account, which are the defaults of the short
     * constructor.
     */
    public static final FirstScreenState INITIAL =
            new FirstScreenState(FirstScreenKind.SPLASH, false, false, 0, 0, false);
    /**
     * The same defaults as INITIAL, but with kind NONE.
     */
    public static final FirstScreenState OUTSIDE =
            new FirstScreenState(FirstScreenKind.NONE, false, false, 0, 0, false);

    public final FirstScreenKind kind;
    public final boolean dialogUp;
    public final boolean dialogWaiting;
    /** Dialog text; may be null. */
    public final String dialogText;
    /**
     * Neither install count is range-checked, so 0/0, as in both presets, is a valid value;
     * toString prints them as "done/total".
     */
    public final int installDone;
    public final int installTotal;
    public final boolean installFailed;

    /**
     * Never null after construction; an empty string means no saved user, and hasAccount relies on
     * that.
     */
    public final String savedUser;
    public final boolean hasToken;
    public final boolean hasSavedPassword;
    public final String[] serverNames;
    /**
     * Not range-checked here; serverName returns "" for any index outside serverNames.
     */
    public final int serverIndex;

    /**
     * Fills the remaining fields with null dialog text, an empty user, no token or saved password,
     * an empty server list and index 0.
     */
    public FirstScreenState(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                            int installDone, int installTotal, boolean installFailed) {
        this(kind, dialogUp, dialogWaiting, null, installDone, installTotal,
                installFailed, "", false, false, new String[0], 0);
    }

    public FirstScreenState(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                            String dialogText, int installDone, int installTotal,
                            boolean installFailed, String savedUser, boolean hasToken,
                            boolean hasSavedPassword, String[] serverNames, int serverIndex) {
        // kind is the only required argument; a null kind throws NullPointerException with the
        // message "kind".
        this.kind = Objects.requireNonNull(kind, "kind");
        this.dialogUp = dialogUp;
        this.dialogWaiting = dialogWaiting;
        this.dialogText = dialogText;
        this.installDone = installDone;
        this.installTotal = installTotal;
        this.installFailed = installFailed;
        this.savedUser = savedUser == null ? "" : savedUser;
        this.hasToken = hasToken;
        this.hasSavedPassword = hasSavedPassword;
        // Cloning means later writes to the caller's array do not change this snapshot.
        this.serverNames = serverNames == null ? new String[0] : serverNames.clone();
        this.serverIndex = serverIndex;
    }

    /**
     * True when either a token exists or a user name is saved; for example, hasToken false with
     * savedUser "" gives false.
     */
    public boolean hasAccount() {
        return hasToken || !savedUser.isEmpty();
    }

    /**
     * Only these three kinds count as login-capable; every other kind, including SPLASH and NONE,
     * returns false.
     */
    public boolean canLogin() {
        return kind == FirstScreenKind.SELECT_SERVER
                || kind == FirstScreenKind.LOGIN
                || kind == FirstScreenKind.WEB_ACCOUNT;
    }

    /**
     * Returns "" when the index is out of range, for example index 2 with two names, or index -1.
     */
    public String serverName() {
        return serverIndex >= 0 && serverIndex < serverNames.length
                ? serverNames[serverIndex] : "";
    }

    /**
     * Uses the same defaults as the short constructor, so it is true exactly when the snapshot
     * equals one built by that constructor from these arguments.
     */
    public boolean matches(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                           int installDone, int installTotal, boolean installFailed) {
        return matches(kind, dialogUp, dialogWaiting, null, installDone, installTotal,
                installFailed, "", false, false, null, 0);
    }

    public boolean matches(FirstScreenKind kind, boolean dialogUp, boolean dialogWaiting,
                           String dialogText, int installDone, int installTotal,
                           boolean installFailed, String savedUser, boolean hasToken,
                           boolean hasSavedPassword, String[] serverNames, int serverIndex) {
        // Normalises null exactly as the constructor does, so a null user matches a stored "" and
        // a null name list matches an empty array.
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

    /**
     * A shared empty array that matches uses for comparison only; it is never stored in a
     * snapshot.
     */
    private static final String[] NO_NAMES = new String[0];

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FirstScreenState)) return false;
        FirstScreenState s = (FirstScreenState) o;
        // Compares every field, including the contents of the server array rather than its
        // identity.
        return kind == s.kind && dialogUp == s.dialogUp && dialogWaiting == s.dialogWaiting
                && Objects.equals(dialogText, s.dialogText)
                && installDone == s.installDone && installTotal == s.installTotal
                && installFailed == s.installFailed
                && savedUser.equals(s.savedUser)
                && hasToken == s.hasToken
                && hasSavedPassword == s.hasSavedPassword
                && serverIndex == s.serverIndex
                && Arrays.equals(serverNames, s.serverNames);
    }

    @Override
    public int hashCode() {
        // The array is hashed separately with Arrays.hashCode because Objects.hash would use the
        // array's identity hash, and equal states could then hash differently.
        return Objects.hash(kind, dialogUp, dialogWaiting, dialogText, installDone,
                installTotal, installFailed, savedUser, hasToken, hasSavedPassword, serverIndex)
                * 31 + Arrays.hashCode(serverNames);
    }

    @Override
    public String toString() {
        // Leaves out dialog text, user and server fields. For example, LOGIN with a waiting
        // dialog, install 3/10 and no account prints "FirstScreenState{LOGIN, dialog(wait),
        // install 3/10}".
        return "FirstScreenState{" + kind
                + (dialogUp ? ", dialog" + (dialogWaiting ? "(wait)" : "") : "")
                + ", install " + installDone + "/" + installTotal
                + (installFailed ? " FAILED" : "")
                + (hasAccount() ? ", account" : "") + "}";
    }
}
