/*
 * Releases the automation host, adding a hunt restart job when the saved resume point has base job
 * 0 and the template is not -2. The restart targets the saved map and zone when atSavedPoint, else
 * the world's current ones.
 */
package s2;

public final class HostResume {

  private HostResume() {}

  public static boolean release(AutoWorld w, long now, boolean atSavedPoint, HostTanSat tanSat) {
    ResumePoint saved = AutoScheduler.resumePoint();
    AutoJob restart = null;
    if (saved != null && saved.baseJobId == 0) {
      int template = tanSat.huntTemplateId();
      if (template != -2) {
        restart = new HostTanSatRestart(tanSat, template,
            atSavedPoint ? saved.mapId : w.mapId(),
            atSavedPoint ? saved.zoneId : w.zoneId());
      }
    }
    return AutoScheduler.hostRelease(w, now, atSavedPoint, restart);
  }
}
