package s3;

/**
 * QUEST_FARM (NV 1-20): job {@link AutoScheduler#setBase base} mac dinh.
 *
 * <p>Farm bang {@link LootBehavior} va {@link HuntBehavior} tren map hien tai.
 * Neu cap/exp khong doi qua {@link #EXP_STALL_WARNING_MS}, job chi in canh bao;
 * job khong tu doi map.</p>
 */
public final class QuestFarmJob implements AutoJob {

    /**
     * The farm map is used as the map in the stall warning when there is no session or its map id
     * is negative.
     */
    public static final int MAP_QUEST_FARM = 30;
    public static final int TARGET_LEVEL   = 20;

    /** Canh bao neu cap/exp khong doi qua so mili giay nay. */
    static final long EXP_STALL_WARNING_MS = 60_000L;

    private final AutoWorld world;
    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);

    private AutoSession session;
    private boolean active;

    private int  lastLevel      = -1;
    private long lastExp        = -1L;
    private long lastProgressAt;
    private boolean warned;

    public QuestFarmJob() { this(new LiveAutoWorld()); }
    QuestFarmJob(AutoWorld world) { this.world = world; }

    public static int resolveFarmMap(int ctaskId, int clevel, int classId, int currentMapId) {
        return PostQuestFarmPolicy.resolveFarmMap(ctaskId, clevel, classId, currentMapId);
    }

    @Override public int id() { return 6; }
    /** La {@link AutoScheduler#setBase base} -> khong bao gio due/preempt nhu overlay. */
    @Override public int priority() { return 0; }

    /**
     * Never due, so it runs only when installed as the base job in enter.
     */
    @Override public boolean due(AutoClock clock, AutoLedger ledger, long now) { return false; }

    @Override public void enter(AutoWorld w, long now) {
        AutoScheduler.setBase(this);
        loot.reset();
        HuntSpec.active = spec;
        session = new AutoSession(w.mapId(), w.zoneId(), 0);
        active = true;
        lastLevel = -1;
        lastExp   = -1L;
        lastProgressAt = now;
        warned = false;
    }

    /**
     * This is never the work path; tick does the work and this only returns 1.
     */
    @Override public int step(AutoWorld w, AutoSession s, long now) {
        // Base scheduler goi tick() thay cho step().
        return 1;
    }

    @Override public void leave() {
        active = false;
        loot.reset();
        // Clear the shared spec only if it is still ours, so another job's spec is not wiped.
        if (HuntSpec.active == spec) HuntSpec.active = null;
        AutoScheduler.clearBase();
    }

    public boolean isActive() { return active; }

    /**
     * Goi moi loop. Tra ve chuoi canh bao neu exp dung lai qua lau, hoac null.
     */
    public String tick(long now, int clevel, long cExp) {
        if (!active) return null;
        // Set the spec again every tick so hunting uses this job's spec even if HuntSpec.active
        // was replaced after enter.
        HuntSpec.active = spec;
        world.beginTick();
        // Exp is still tracked while the world is not ready, so the stall timer keeps running.
        if (!world.ready()) return checkExpProgress(now, clevel, cExp);

        // Nhat do truoc; chi san quai khi khong con gi de nhat.
        if (world instanceof AutoLoot && loot.step(world, (AutoLoot) world, now)) {
            return checkExpProgress(now, clevel, cExp);
        }
        hunt.step(world, session, now);
        return checkExpProgress(now, clevel, cExp);
    }

    /**
     * Theo doi cap/exp. Neu ket lau, chi canh bao mot lan; khong tu doi map.
     */
    private String checkExpProgress(long now, int clevel, long cExp) {
        // Any change in level or exp, even a drop, counts as progress. The first call after enter
        // always counts because of the -1 sentinels.
        if (clevel != lastLevel || cExp != lastExp) {
            lastLevel = clevel;
            lastExp   = cExp;
            lastProgressAt = now;
            warned = false;
            return null;
        }
        // Warn at most once per stall until level or exp changes again. With progress at t=0, the
        // only warning comes on the first call at t>=60000.
        if (warned || (now - lastProgressAt) < EXP_STALL_WARNING_MS) return null;
        warned = true;
        int viewingMap = session != null && session.mapId >= 0 ? session.mapId : MAP_QUEST_FARM;
        return "[NV 1-20] Kh\u00f4ng th\u1ea5y kinh nghi\u1ec7m t\u0103ng \u1edf map " + viewingMap
                + " trong h\u01a1n 60 gi\u00e2y - qu\u00e1i \u1edf \u0111\u00e2y c\u00f3 th\u1ec3 l\u1ec7ch qu\u00e1 10 c\u1ea5p so v\u1edbi nh\u00e2n v\u1eadt (c\u1ea5p "
                + clevel
                + "). Auto kh\u00f4ng t\u1ef1 \u0111\u1ed5i map, h\u00e3y ki\u1ec3m tra l\u1ea1i n\u1ebfu c\u1ea7n.";
    }

}
