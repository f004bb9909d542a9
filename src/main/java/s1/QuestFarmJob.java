/*
 * Runs a hunting loop that is driven by outside tick calls, not by the scheduler's step method,
 * which returns 1 without doing any work. enter makes this job the scheduler base, publishes its
 * HuntSpec as the shared HuntSpec.active, and opens a session at the world's current map and zone.
 * leave reverses each of these. Each tick lets looting take the turn first, hunts otherwise, and
 * then compares level and experience with the last values seen, returning a one-time warning once
 * neither has changed for the stall window.
 */
package s1;

/**
 * 1-20 quest farm owner. Task maintenance accepts/opens quests;
 * this owner only hunts in resolved quest maps and never repairs quest state.
 */
public final class QuestFarmJob implements AutoJob {
    public static final int MAP_QUEST_FARM = 30;
    public static final int TARGET_LEVEL = 20;

    /**
     * Stall threshold in milliseconds; the warning text states the same 60 seconds as a literal,
     * so the two must be changed together.
     */
    static final long EXP_STALL_WARNING_MS = 60000L;

    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    /**
     * One spec instance is reused across enters and is written into the static HuntSpec.active, so
     * the hunting code reads this job's settings.
     */
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);
    private final AutoWorld world;
    private AutoSession session;
    private boolean active;
    /**
     * The -1 sentinels make the first progress check after enter always differ, so that check
     * records a baseline instead of counting toward a stall.
     */
    private int lastLevel = -1;
    private long lastExp = -1;
    private long lastProgressAt;
    private boolean warned;

    public QuestFarmJob() {
        this(new LiveAutoWorld());
    }

    QuestFarmJob(AutoWorld world) {
        this.world = world;
    }

    public static int resolveFarmMap(int ctaskId, int clevel, int classId, int currentMapId) {
        return PostQuestFarmPolicy.resolveFarmMap(ctaskId, clevel, classId, currentMapId);
    }

    @Override public int id() { return 6; }

    @Override public int priority() { return 0; }

    /**
     * Never becomes due by time; the job runs only when entered directly and ticked.
     */
    @Override public boolean due(AutoClock clock, AutoLedger ledger, long now) { return false; }

    @Override public void enter(AutoWorld w, long now) {
        AutoScheduler.setBase(this);
        loot.reset();
        HuntSpec.active = spec;
        // The session starts at whatever map and zone the world reports at entry.
        session = new AutoSession(w.mapId(), w.zoneId(), 0);
        active = true;
        lastLevel = -1;
        lastExp = -1;
        lastProgressAt = now;
        warned = false;
    }

    @Override public int step(AutoWorld world, AutoSession s, long now) { return 1; }

    @Override public void leave() {
        active = false;
        loot.reset();
        // The identity check leaves a spec that another owner installed afterwards in place.
        if (HuntSpec.active == spec) HuntSpec.active = null;
        AutoScheduler.clearBase();
    }

    public boolean isActive() { return active; }

    /**
     * Returns a warning string, or null when inactive or when there is nothing to report.
     */
    public String tick(long now, int clevel, long cExp) {
        if (!active) return null;
        // The spec is re-published every tick, so this tick hunts with this job's settings even if
        // another owner replaced the shared field.
        HuntSpec.active = spec;
        world.beginTick();
        if (world.ready()) {
            // When the world supports looting and loot.step returns true, the hunt step is skipped
            // for this tick.
            if (world instanceof AutoLoot && loot.step(world, (AutoLoot) world, now)) {
                return checkExpProgress(now, clevel, cExp);
            }
            hunt.step(world, session, now);
        }
        return checkExpProgress(now, clevel, cExp);
    }

    private String checkExpProgress(long now, int clevel, long cExp) {
        if (clevel == lastLevel && cExp == lastExp) {
            // warned latches, so the message is returned once per stall. For example, with the
            // last change at 0, a tick at 59999 returns null, a tick at 60000 returns the text,
            // and later ticks return null until level or experience moves.
            if (!warned && now - lastProgressAt >= EXP_STALL_WARNING_MS) {
                warned = true;
                // Falls back to MAP_QUEST_FARM when there is no session or the session map id is
                // negative.
                int mapId = session != null && session.mapId >= 0 ? session.mapId : MAP_QUEST_FARM;
                return "[NV 1-20] Không thấy kinh nghiệm tăng ở map " + mapId
                        + " trong hơn 60 giây - quái ở đây có thể lệch quá 10 cấp so với nhân vật (cấp "
                        + clevel + "). Auto không tự đổi map, hãy kiểm tra lại nếu cần.";
            }
            return null;
        }
        // Any change in level or experience resets the baseline, the stall clock and the latch.
        lastLevel = clevel;
        lastExp = cExp;
        lastProgressAt = now;
        warned = false;
        return null;
    }
}
