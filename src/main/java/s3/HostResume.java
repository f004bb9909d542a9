package s3;

/**
 * Releases auto, restarting a parked tan-sat hunt through the host's {@link HostTanSat} port.
 */
public final class HostResume {

    private HostResume() {
    }

    /**
     * Releases auto, resuming a tan-sat hunt when one was parked.
     *
     * @param w        the live world
     * @param now      the current time
     * @param release  whether to restart at the saved map and zone rather than the current ones
     * @param tanSat   the host's tan-sat port
     * @return {@link AutoScheduler#hostRelease}'s outcome
     */
    public static boolean release(final AutoWorld w, final long now, final boolean release,
            final HostTanSat tanSat) {
        ResumePoint resume = AutoScheduler.resumePoint();
        AutoJob restart = null;
        // Only a resume point with baseJobId 0 is restarted through the tan-sat port. Otherwise
        // the restart stays null.
        if (resume != null && resume.baseJobId == 0) {
            // tanSat is dereferenced here, so it must be non-null whenever such a resume point
            // exists.
            final int tanSatTemplateId = tanSat.huntTemplateId();
            // -2: the host cannot restart the recorded hunt.
            if (tanSatTemplateId != -2) {
                // release restarts at the saved map and zone. Otherwise the world's current map
                // and zone are used.
                restart = new HostTanSatRestart(tanSat, tanSatTemplateId,
                        release ? resume.mapId : w.mapId(), release ? resume.zoneId : w.zoneId());
            }
        }
        return AutoScheduler.hostRelease(w, now, release, restart);
    }
}
