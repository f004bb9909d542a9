package s2;

/** Live binding: delegates to NSOT_MOB's live hunt state. No owner state is duplicated
 *  here. */
public final class LiveHostTanSat implements HostTanSat {
    public static final LiveHostTanSat INSTANCE = new LiveHostTanSat();

    private LiveHostTanSat() {
    }

    public int huntTemplateId() {
        return NSOT_MOB.huntTemplateId();
    }

    public void start(int template, int mapId, int zoneId) {
        // The template, map and zone go straight to NSOT_MOB; nothing is stored here.
        NSOT_MOB.resumeHunt(template, mapId, zoneId);
    }
}
