package s1;

/**
 * Claims the daily cave ("hang động") reward at the scheduled time, or with a cave token
 * (job 2, above all other overlays).
 */
public final class CaveJob implements AutoJob {
    private static CaveJob instance;

    private CaveJob() {}

    public static synchronized CaveJob getInstance() {
        if (instance == null) instance = new CaveJob();
        return instance;
    }

    public void clearRetryCooldown() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** Go as soon as eligible (schedule hour -1). */
    public void requestManualAttempt() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public int id() {
        return 2;
    }

    @Override
    public int priority() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public void enter(AutoWorld world, long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public int step(AutoWorld world, AutoSession session, long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public void leave() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
