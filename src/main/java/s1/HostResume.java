package s1;

public final class HostResume {
    private HostResume() {}

    /** Releases the scheduler's hold, restarting the host's hunt when the saved point has no baseline job. */
    public static boolean release(AutoWorld w, long now, boolean atSavedPoint, HostTanSat tanSat) {
        ResumePoint saved = AutoScheduler.resumePoint();
        AutoJob restart = null;
        // A restart is built only when the saved point has no baseline job.
        if (saved != null && saved.baseJobId == 0) {
            int kill = tanSat.huntTemplateId();
            // A template id of -2 skips the restart.
            if (kill != -2) {
                // Uses the saved map and zone when at the saved point, otherwise the world's
                // current ones.
                int onMap = atSavedPoint ? saved.mapId : w.mapId();
                int inZone = atSavedPoint ? saved.zoneId : w.zoneId();
                restart = new HostTanSatRestart(tanSat, kill, onMap, inZone);
            }
        }
        return AutoScheduler.hostRelease(w, now, atSavedPoint, restart);
    }
}
