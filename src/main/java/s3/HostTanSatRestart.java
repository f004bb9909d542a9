package s3;

/**
 * Job that restarts a parked tan-sat hunt. It is never due on its own; {@link #enter} starts the
 * host's tan-sat driver with the stored template, map and zone.
 */
public final class HostTanSatRestart implements AutoJob {

    private final HostTanSat tanSat;
    private final int template;
    private final int mapId;
    private final int zoneId;

    /**
     * @param template the hunt's template id
     * @param mapId    the map to start at
     * @param zoneId   the zone paired with {@code mapId}
     */
    public HostTanSatRestart(final HostTanSat tanSat, final int template, final int mapId,
            final int zoneId) {
        this.tanSat = tanSat;
        this.template = template;
        this.mapId = mapId;
        this.zoneId = zoneId;
    }

    @Override
    public int id() {
        // Id 0 is the same value HostResume checks on baseJobId before building this job.
        return 0;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean due(final AutoClock c, final AutoLedger ledger, final long now) {
        // Never due, so this job runs only when passed to AutoScheduler.hostRelease.
        return false;
    }

    @Override
    public void enter(final AutoWorld w, final long now) {
        // Starting the hunt happens once, on entry. Later steps do nothing further.
        tanSat.start(template, mapId, zoneId);
    }

    @Override
    public int step(final AutoWorld w, final AutoSession sess, final long now) {
        // Every step returns 1 and does no per-tick work.
        return 1;
    }

    @Override
    public void leave() {
    }
}
