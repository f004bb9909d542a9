/*
 * Automation job that restarts the host hunt: enter calls tanSat.start with the stored template,
 * map and zone. step always returns 1, id and priority are 0, due always returns false and leave
 * does nothing.
 */
package s2;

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

  @Override
  public int id() {
    return 0;
  }

  @Override
  public int priority() {
    return 0;
  }

  @Override
  public boolean due(AutoClock clock, AutoLedger ledger, long now) {
    return false;
  }

  @Override
  public void enter(AutoWorld world, long now) {
    tanSat.start(template, mapId, zoneId);
  }

  @Override
  public int step(AutoWorld world, AutoSession s, long now) {
    return 1;
  }

  @Override
  public void leave() {
  }
}
