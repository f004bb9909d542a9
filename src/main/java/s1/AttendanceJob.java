package s1;

/** Daily attendance ("điểm danh") at the admin NPC (job 1, toggle record {@code autodd}). */
public final class AttendanceJob implements AutoJob {
    private static AttendanceJob instance;

    private AttendanceJob() {}

    public static synchronized AttendanceJob getInstance() {
        if (instance == null) instance = new AttendanceJob();
        return instance;
    }

    public boolean isEnabled() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void setEnabled(boolean value) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    @Override
    public int id() {
        return 1;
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
