package s1.xyz.torravia.ui.first.link;

/**
 * Immutable snapshot of one browser pairing; every change produces a new instance.
 */
public final class DeviceLinkView {

    /** Plain phase of the pairing; the failure reason is carried by {@link #failureCode}. */
    public enum Phase {
        /**
         * FAILED is the only phase that pairs with a real failureCode; the other phases keep
         * whatever code was last carried.
         */
        IDLE, CREATING, WAITING, RECONNECTING, SIGNING_IN, DONE, EXPIRED, CANCELLED_ON_WEB, UNAVAILABLE, FAILED
    }

    /** Extra remark attached to a pairing. */
    public enum Remark {
        NONE, RENEWED
    }

    /** Empty state before any pairing. */
    public static final DeviceLinkView IDLE = new DeviceLinkView(0, Phase.IDLE, "", 0, null, null, -1, Remark.NONE, false);

    public final long run;
    public final Phase phase;
    /** Link code, empty when idle. */
    public final String code;
    /** Expiry time, 0 when unknown. */
    public final long expiresAtMs;
    public final String email;
    public final String username;
    /** Code of the failure being shown, -1 otherwise. */
    public final int failureCode;
    public final Remark remark;
    /** Whether opening the browser failed. */
    public final boolean browserFailed;

    public DeviceLinkView(long run, Phase phase, String code, long expiresAtMs, String email, String username, int failureCode, Remark remark, boolean browserFailed) {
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
     * Keeps every other field, including a stale failureCode, so leaving FAILED through this
     * method does not reset the code to -1.
     */
    public DeviceLinkView with(Phase newPhase) {
        return new DeviceLinkView(run, newPhase, code, expiresAtMs, email, username, failureCode, remark, browserFailed);
    }

    public DeviceLinkView withSigningIn(String newEmail, String newUsername) {
        return new DeviceLinkView(run, Phase.SIGNING_IN, code, expiresAtMs, newEmail, newUsername, failureCode, remark, browserFailed);
    }

    /**
     * Only the phase and the failure code change; code, expiry and account stay so the failed
     * screen can still show them.
     */
    public DeviceLinkView failed(int failureCode) {
        return new DeviceLinkView(run, Phase.FAILED, code, expiresAtMs, email, username, failureCode, remark, browserFailed);
    }

    DeviceLinkView withBrowser(boolean failed) {
        return new DeviceLinkView(run, phase, code, expiresAtMs, email, username, failureCode, remark, failed);
    }

    /** Whether a pairing is in flight. */
    public boolean live() {
        // IDLE and the terminal phases (DONE, EXPIRED, CANCELLED_ON_WEB, UNAVAILABLE, FAILED) all
        // count as not live.
        return phase == Phase.CREATING || phase == Phase.WAITING || phase == Phase.RECONNECTING || phase == Phase.SIGNING_IN;
    }

    @Override
    public String toString() {
        return "DeviceLinkView{run=" + run + ", " + phase + ", failure=" + failureCode + "}";
    }
}
