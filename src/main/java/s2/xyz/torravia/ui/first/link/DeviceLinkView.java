package s2.xyz.torravia.ui.first.link;

/**
 * What the "link this device" screens render.
 *
 * <p>Immutable; every transition produces a fresh snapshot. {@link #run}
 * tells one attempt's snapshots from another's.
 */
public final class DeviceLinkView {
    /**
     * Ordered from not yet started, through the in-progress phases that live() reports, to the
     * terminal outcomes.
     */
    public enum Phase {
        IDLE,
        CREATING,
        WAITING,
        RECONNECTING,
        SIGNING_IN,
        DONE,
        EXPIRED,
        CANCELLED_ON_WEB,
        UNAVAILABLE,
        FAILED
    }

    /** Optional detail attached to a snapshot. */
    public enum Remark { NONE, RENEWED }

    /** Returned when no link attempt has been recorded yet, so rendering never branches on null. */
    public static final DeviceLinkView IDLE =
            new DeviceLinkView(0L, Phase.IDLE, "", 0L, null, null, -1, Remark.NONE, false);

    /** The attempt number this snapshot belongs to. */
    public final long run;
    /**
     * Which screen state to render; only CREATING, WAITING, RECONNECTING and SIGNING_IN count as
     * live.
     */
    public final Phase phase;
    public final String code;
    /**
     * Absolute expiry time of the current code in milliseconds; zero in the IDLE snapshot.
     */
    public final long expiresAtMs;
    public final String email;
    public final String username;
    /**
     * Minus one when no failure is recorded, as in the IDLE snapshot; set by failed.
     */
    public final int failureCode;
    public final Remark remark;
    /** True when opening the browser failed. */
    public final boolean browserFailed;

    public DeviceLinkView(long run, Phase phase, String code, long expiresAtMs,
                          String email, String username, int failureCode,
                          Remark remark, boolean browserFailed) {
        this.run = run;
        this.phase = phase;
        this.code = code;
        this.expiresAtMs = expiresAtMs;
        this.email = email;
        this.username = username;
        this.failureCode = failureCode;
        this.remark = remark;
        this.browserFailed = browserFailed;
    }

    /**
     * Keeps everything but the phase, including run, so the new snapshot still belongs to the same
     * attempt.
     */
    public DeviceLinkView with(Phase newPhase) {
        return new DeviceLinkView(run, newPhase, code, expiresAtMs, email, username,
                failureCode, remark, browserFailed);
    }

    /** Moves to {@link Phase#SIGNING_IN} with the account that is being signed in. */
    public DeviceLinkView withSigningIn(String newEmail, String newUsername) {
        return new DeviceLinkView(run, Phase.SIGNING_IN, code, expiresAtMs,
                newEmail, newUsername, failureCode, remark, browserFailed);
    }

    /**
     * Moves to FAILED and records the code; earlier fields such as the account are kept.
     */
    public DeviceLinkView failed(int newFailureCode) {
        return new DeviceLinkView(run, Phase.FAILED, code, expiresAtMs, email, username,
                newFailureCode, remark, browserFailed);
    }

    /** A copy with the browser-failure flag replaced. */
    DeviceLinkView withBrowser(boolean failed) {
        return new DeviceLinkView(run, phase, code, expiresAtMs, email, username,
                failureCode, remark, failed);
    }

    /** True while the attempt is still in progress. */
    public boolean live() {
        // Terminal phases and IDLE return false, so a caller can tell a finished attempt from a
        // running one.
        return phase == Phase.CREATING
                || phase == Phase.WAITING
                || phase == Phase.RECONNECTING
                || phase == Phase.SIGNING_IN;
    }

    @Override
    public String toString() {
        // Leaves out the code, email and username, so logs carry only the attempt, phase and
        // failure code.
        return "DeviceLinkView{run=" + run + ", " + phase + ", failure=" + failureCode + "}";
    }
}
