package s3.xyz.torravia.ui.first.link;

/**
 * Immutable view of where the link is. Nothing mutates it in place; every change makes a new
 * snapshot.
 *
 * <p>{@link #run} identifies the attempt behind the snapshot.
 */
public final class DeviceLinkView {

    public enum Phase {
        /** Nothing created yet. */
        IDLE,
        /** Asking the server for a code. */
        CREATING,
        /** Showing the code, waiting for a web sign-in. */
        WAITING,
        /** The link survived a problem and is polling again. */
        RECONNECTING,
        /** Signed in on the web, logging into the game now. */
        SIGNING_IN,
        /**
         * The three phases after this one end the run with no failure code set; only failed()
         * records one.
         */
        DONE,
        EXPIRED,
        CANCELLED_ON_WEB,

        /** The host has linking switched off. */
        UNAVAILABLE,
        /**
         * Carries a reason in failureCode, which holds -1 in every other phase built by IDLE.
         */
        FAILED
    }

    public enum Remark {
        NONE,
        /** The code was renewed. */
        RENEWED
    }

    /** Before any link starts. */
    public static final DeviceLinkView IDLE =
            new DeviceLinkView(0, Phase.IDLE, "", 0, null, null, -1, Remark.NONE, false);

    /** Which attempt this snapshot belongs to. */
    public final long run;

    public final Phase phase;
    public final String code;
    public final long expiresAtMs;
    public final String email;
    public final String username;
    public final int failureCode;
    public final Remark remark;

    /** The system refused to open a browser. */
    public final boolean browserFailed;

    public DeviceLinkView(long run, Phase phase, String code, long expiresAtMs, String email,
            String username, int failureCode, Remark remark, boolean browserFailed) {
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

    /** A snapshot in another phase, code and expiry carried over. */
    public DeviceLinkView with(Phase next) {
        return new DeviceLinkView(
                run,
                next,
                code,
                expiresAtMs,
                email,
                username,
                failureCode,
                remark,
                browserFailed);
    }

    /**
     * Keeps the phase's code and expiry so a late countdown still reads the same deadline.
     */
    public DeviceLinkView withSigningIn(String email, String username) {
        return new DeviceLinkView(
                run,
                Phase.SIGNING_IN,
                code,
                expiresAtMs,
                email,
                username,
                failureCode,
                remark,
                browserFailed);
    }

    /**
     * reasonRes replaces failureCode; every other field, the run included, is kept, so a failure
     * stays tied to its attempt.
     */
    public DeviceLinkView failed(int reasonRes) {
        return new DeviceLinkView(
                run, Phase.FAILED, code, expiresAtMs, email, username, reasonRes, remark, browserFailed);
    }

    /** Records whether the system refused to open a browser. */
    DeviceLinkView withBrowser(boolean failed) {
        return new DeviceLinkView(run, phase, code, expiresAtMs, email, username, failureCode, remark, failed);
    }

    /**
     * True while an attempt is still in progress; IDLE and every end phase, FAILED among them,
     * return false.
     */
    public boolean live() {
        return phase == Phase.CREATING
                || phase == Phase.WAITING
                || phase == Phase.RECONNECTING
                || phase == Phase.SIGNING_IN;
    }

    @Override
    public String toString() {
        // Leaves out code, email and username, so a logged snapshot never shows them.
        return "DeviceLinkView{run=" + run + ", " + phase + ", failure=" + failureCode + "}";
    }
}
