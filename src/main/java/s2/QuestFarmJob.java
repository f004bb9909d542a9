/*
 * Hunts and loots on each tick while active, and returns a single warning string when neither
 * level nor experience has changed for over 60 seconds. enter registers the job as the scheduler
 * base, publishes its hunt spec, opens a session on the world's current map and zone, and resets
 * progress tracking; leave reverses those steps. due always returns false and step always returns
 * 1, so the real work happens in tick, which does nothing until enter has run.
 */
package s2;

public final class QuestFarmJob implements AutoJob {

    private final AutoWorld world;
    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);
    private AutoSession session;
    private boolean active;
    public static int resolveFarmMap(int ctaskId, int clevel, int classId, int currentMapId) {
        return PostQuestFarmPolicy.resolveFarmMap(ctaskId, clevel, classId, currentMapId);
    }

    @Override public int id() { return 6; }
    @Override public int priority() { return 0; }
    /**
     * Never reports itself due, so the scheduler will not start this job on a timer.
     */
    @Override public boolean due(AutoClock clock, AutoLedger ledger, long now) { return false; }

    public static final int MAP_QUEST_FARM = 30;
    public static final int TARGET_LEVEL = 20;

    public QuestFarmJob() {
        this(new LiveAutoWorld());
    }

    QuestFarmJob(AutoWorld world) {
        this.world = world;
    }

    @Override
    public void enter(AutoWorld w, long now) {
        AutoScheduler.setBase(this);
        loot.reset();
        // HuntSpec.active is static and shared, so tick sets it again on every call in case other
        // code replaced it in between.
        HuntSpec.active = spec;
        // The session is built from the world passed to enter, not from the field, and starts with
        // the map and zone current at entry.
        session = new AutoSession(w.mapId(), w.zoneId(), 0);
        active = true;
        lastLevel = -1;
        lastExp = -1L;
        lastProgressAt = now;
        warned = false;
    }

    @Override
    public int step(AutoWorld world, AutoSession s, long now) {
        return 1;
    }

    @Override
    public void leave() {
        active = false;
        loot.reset();
        // Clears the shared spec only if it is still this job's, so a spec published by another
        // job stays in place.
        if (HuntSpec.active == spec) HuntSpec.active = null;
        AutoScheduler.clearBase();
    }

    public boolean isActive() { return active; }

    /**
     * The -1 starting values never equal a real level or experience, so the first checkExpProgress
     * call counts as progress and starts the stall timer.
     */
    private int lastLevel = -1;
    private long lastExp = -1;
    private long lastProgressAt;
    private boolean warned;
    static final long EXP_STALL_WARNING_MS = 60_000L;

    /** Nhặt đồ hoặc đánh quái; trả về cảnh báo khi kinh nghiệm không tăng, ngược lại null. */
    public String tick(long now, int clevel, long cExp) {
        if (!active) return null;
        HuntSpec.active = spec;
        world.beginTick();
        if (world.ready()) {
            if (world instanceof AutoLoot
                    && loot.step(world, (AutoLoot) world, now)) {
                return checkExpProgress(now, clevel, cExp);
            }
            hunt.step(world, session, now);
        }
        return checkExpProgress(now, clevel, cExp);
    }

    private String checkExpProgress(long now, int clevel, long cExp) {
        // Any change in level or experience, up or down, restarts the stall timer and re-arms the
        // warning.
        if (clevel != lastLevel || cExp != lastExp) {
            lastLevel = clevel;
            lastExp = cExp;
            lastProgressAt = now;
            warned = false;
            return null;
        }
        // Example: with lastProgressAt at 1000, now 60999 gives 59999, below 60000, so null; now
        // 61000 warns once, and it does not warn again until progress resets warned.
        if (warned || now - lastProgressAt < EXP_STALL_WARNING_MS) return null;
        warned = true;
        // Uses MAP_QUEST_FARM when there is no session or its map id is negative.
        int mapId = session != null && session.mapId >= 0 ? session.mapId : MAP_QUEST_FARM;
        return "[NV 1-" + TARGET_LEVEL + "] Không thấy kinh nghiệm tăng ở map " + mapId
                + " trong hơn 60 giây - quái ở đây có thể lệch quá 10 cấp so với nhân vật (cấp "
                + clevel + "). Auto không tự đổi map, hãy kiểm tra lại nếu cần.";
    }
}
