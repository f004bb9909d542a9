/*
 * Immutable snapshot of what the first-run screen shows: screen kind, dialog flags and text,
 * install progress, saved-account presence, and the server list with its selection. The short
 * constructor fills the account and server fields with empty defaults. matches compares a state
 * against raw values using the same normalizations the constructor applies, so a caller can test
 * for a change without allocating. equals and hashCode cover every field, including array
 * contents, and the derived getters read only stored fields.
 */
package s3.xyz.torravia.ui.first;

import java.util.Arrays;
import java.util.Objects;

/**
 * Everything the first-run screen draws, captured as a value.
 *
 * <p>{@link #equals} and {@link #matches} look at the exact same fields;
 * if they drift apart, a real change is silently missed.
 *
 * <p>Copies its server-name array so a caller changing its own array later
 * cannot leak into an already-built {@code FirstScreenState}.
 */
public final class FirstScreenState {

    /**
     * Splash screen with no dialog and zero install progress. It is built through the short
     * constructor, so it has no account and an empty server list.
     */
    public static final FirstScreenState INITIAL =
            new FirstScreenState(FirstScreenKind.SPLASH, false, false, 0, 0, false);

    /**
     * Same defaults as INITIAL, but with kind NONE.
     */
    public static final FirstScreenState OUTSIDE =
            new FirstScreenState(FirstScreenKind.NONE, false, false, 0, 0, false);

    public final FirstScreenKind kind;
    public final boolean dialogUp;
    public final boolean dialogWaiting;
    /** Explicit dialog detail text; null means the screen-owned default. */
    public final String dialogText;
    public final int installDone;
    public final int installTotal;
    public final boolean installFailed;
    public final String savedUser;
    public final boolean hasToken;
    public final boolean hasSavedPassword;
    public final String[] serverNames;
    /**
     * Not checked against serverNames.length; serverName() handles out-of-range values.
     */
    public final int serverIndex;

    public FirstScreenState(FirstScreenKind kind,
                            boolean dialogUp,
                            boolean dialogWaiting,
                            int installDone,
                            int installTotal,
                            boolean installFailed) {
        // Delegates with a null dialogText (the screen default), an empty user, no token or saved
        // password, an empty server array and index 0.
        this(kind, dialogUp, dialogWaiting, null,
                installDone, installTotal, installFailed,
                "", false, false, new String[0], 0);
    }

    public FirstScreenState(FirstScreenKind kind,
                            boolean dialogUp,
                            boolean dialogWaiting,
                            String dialogText,
                            int installDone,
                            int installTotal,
                            boolean installFailed,
                            String savedUser,
                            boolean hasToken,
                            boolean hasSavedPassword,
                            String[] serverNames,
                            int serverIndex) {
        // Only kind is required; a null kind throws NullPointerException with the message "kind".
        this.kind = Objects.requireNonNull(kind, "kind");
        this.dialogUp = dialogUp;
        this.dialogWaiting = dialogWaiting;
        this.dialogText = dialogText;
        this.installDone = installDone;
        this.installTotal = installTotal;
        this.installFailed = installFailed;
        // Null is stored as "", so hasAccount, equals and matches can call methods on savedUser
        // without a null check, and null and "" count as the same state.
        this.savedUser = savedUser == null ? "" : savedUser;
        this.hasToken = hasToken;
        this.hasSavedPassword = hasSavedPassword;
        // Null becomes an empty array, which keeps serverName and Arrays.equals free of null
        // cases.
        this.serverNames = serverNames == null ? new String[0] : serverNames.clone();
        this.serverIndex = serverIndex;
    }

    public boolean hasAccount() {
        // A non-empty saved user counts even without a token; savedUser is never null after
        // construction.
        return hasToken || !savedUser.isEmpty();
    }

    /** True for the screen kinds from which a login can be started. */
    public boolean canLogin() {
        return kind == FirstScreenKind.SELECT_SERVER
                || kind == FirstScreenKind.LOGIN
                || kind == FirstScreenKind.WEB_ACCOUNT;
    }

    /** Selected server name, or "" when none is available. */
    public String serverName() {
        // The bounds check covers both a negative index and a stale one past the end: with names
        // {"A","B"}, index 1 gives "B", while index 2 or -1 gives "".
        return serverIndex >= 0 && serverIndex < serverNames.length
                ? serverNames[serverIndex] : "";
    }

    /**
     * True iff every field matches the given raw values, compared directly
     * instead of building a throwaway state just to call equals.
     */
    public boolean matches(FirstScreenKind kind,
                           boolean dialogUp,
                           boolean dialogWaiting,
                           int installDone,
                           int installTotal,
                           boolean installFailed) {
        // Passes the same defaults as the short constructor, and null serverNames is normalized to
        // an empty array below, so a state built by the short constructor matches these arguments.
        return matches(kind, dialogUp, dialogWaiting, null,
                installDone, installTotal, installFailed,
                "", false, false, null, 0);
    }

    public boolean matches(FirstScreenKind kind,
                           boolean dialogUp,
                           boolean dialogWaiting,
                           String dialogText,
                           int installDone,
                           int installTotal,
                           boolean installFailed,
                           String savedUser,
                           boolean hasToken,
                           boolean hasSavedPassword,
                           String[] serverNames,
                           int serverIndex) {
        // Same null-to-empty mapping as the constructor; without it, a null argument would never
        // match a stored "" or empty array.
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
                && java.util.Arrays.equals(this.serverNames, names);
    }

    /**
     * Shared empty array for matches, so comparing against null names allocates nothing.
     */
    private static final String[] NO_NAMES = new String[0];

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FirstScreenState)) {
            return false;
        }
        FirstScreenState s = (FirstScreenState) o;
        return kind == s.kind
                && dialogUp == s.dialogUp
                && dialogWaiting == s.dialogWaiting
                && Objects.equals(dialogText, s.dialogText)
                && installDone == s.installDone
                && installTotal == s.installTotal
                && installFailed == s.installFailed
                && savedUser.equals(s.savedUser)
                && hasToken == s.hasToken
                && hasSavedPassword == s.hasSavedPassword
                && serverIndex == s.serverIndex
                && java.util.Arrays.equals(serverNames, s.serverNames);
    }

    @Override
    public int hashCode() {
        // The array is hashed separately with Arrays.hashCode because passing it to Objects.hash
        // would use its identity hash, giving equal states different hashes.
        return Objects.hash(kind, dialogUp, dialogWaiting, dialogText,
                installDone, installTotal, installFailed,
                savedUser, hasToken, hasSavedPassword, serverIndex)
                * 31 + java.util.Arrays.hashCode(serverNames);
    }

    @Override
    public String toString() {
        // Shows kind, dialog flags, install progress as done/total (for example 3/10), failure,
        // and whether an account exists; dialogText, the user name and the server fields are left
        // out.
        return "FirstScreenState{" + kind
                + (dialogUp ? ", dialog" + (dialogWaiting ? "(wait)" : "") : "")
                + ", install " + installDone + "/" + installTotal
                + (installFailed ? " FAILED" : "")
                + (hasAccount() ? ", account" : "") + "}";
    }
}
