package s1;

/**
 * Grinds monsters until a target level is reached, using {@link HuntBehavior} for hunting and
 * {@link LootBehavior} for a loot pass before each hunt step.
 */
public final class QuestLevelGrindStep {

    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    // hunt spec published through HuntSpec.active while this step runs, cleared on leave
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);

    private final AutoWorld world;

    private AutoSession session;
    private boolean running;
    private int targetLevel;

    public QuestLevelGrindStep() {
        this(new LiveAutoWorld());
    }

    QuestLevelGrindStep(AutoWorld world) {
        this.world = world;
    }

    /**
     * Does not call leave(); the loot state is reset and the spec and session are replaced
     * directly.
     */
    public void enter(long now, int targetLevel) {
        this.targetLevel = targetLevel;
        this.running = true;
        this.loot.reset();
        HuntSpec.active = spec;
        // fresh session for every entry
        session = new AutoSession(world.mapId(), world.zoneId(), 0);
    }

    public boolean reachedTarget(int clevel) {
        return clevel >= targetLevel;
    }

    public void tick(long now) {
        if (!running) {
            return;
        }
        // Other code may replace the static HuntSpec.active, so it is set again every tick.
        HuntSpec.active = spec; // re-assert in case something else replaced it
        world.beginTick();
        if (!world.ready()) {
            return;
        }
        // Looting goes first; when loot.step returns true, hunting is skipped for this tick.
        if (world instanceof AutoLoot && loot.step(world, (AutoLoot) world, now)) {
            return;
        }

        hunt.step(world, session, now);
    }

    public boolean isRunning() {
        return running;
    }

    public void leave() {
        running = false;
        loot.reset();
        // The active spec is cleared only if it is still this step's, so one set by other code is
        // kept.
        if (HuntSpec.active == spec) {
            HuntSpec.active = null;
        }
        session = null;
    }
}
