package s1;

/** The runner owner that kill-quota hunts hand to {@link Auto#setRunnerOwner}. */
public final class KillQuotaOwner {
    private static final KillQuotaOwner INSTANCE = new KillQuotaOwner();

    /**
     * A single shared instance; callers compare owners by identity.
     */
    private KillQuotaOwner() {}

    public static KillQuotaOwner instance() {
        return INSTANCE;
    }
}
