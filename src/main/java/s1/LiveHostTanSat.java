/*
 * Reads the current hunt template and restarts hunting with a given template, map and zone by
 * delegating to NSOT_MOB.
 */
package s1;

public final class LiveHostTanSat implements HostTanSat {
    public static final LiveHostTanSat INSTANCE = new LiveHostTanSat();

    private LiveHostTanSat() {}
    @Override
    public int huntTemplateId() { return NSOT_MOB.huntTemplateId(); }
    @Override
    public void start(int template, int mapId, int zoneId) { NSOT_MOB.resumeHunt(template, mapId, zoneId); }
}
