/*
 * A job that due never marks as ready, so it runs only when handed over directly, as HostResume
 * does. enter starts the hunt with the stored template, map and zone. step returns 1 on its first
 * call without doing any work.
 */
package s1;

/** One-shot job that restarts the host's hunt on the given map and zone, then finishes. */
public final class HostTanSatRestart implements AutoJob {

    private final HostTanSat tanSat;
    private final int template;
    private final int mapId;
    private final int zoneId;

    public HostTanSatRestart(HostTanSat tanSat, int template, int mapId, int zoneId) {
        this.tanSat = tanSat;
        this.template = template;
        this.mapId = mapId;
        this.zoneId = zoneId;
    }

    /**
     * Constant id and priority of 0, since the scheduler never picks this job on its own.
     */
    @Override public int id() { return 0; }
    @Override public int priority() { return 0; }
    @Override public boolean due(AutoClock clock, AutoLedger ledger, long nowMs) { return false; }

    @Override public void enter(AutoWorld world, long nowMs) {
        tanSat.start(template, mapId, zoneId);
    }

    @Override public int step(AutoWorld world, AutoSession session, long nowMs) {
        return 1;
    }

    @Override public void leave() { }
}
