package s3;

/**
 * Hunts and loots on the current map until the character reaches a target
 * level.
 */
public final class QuestLevelGrindStep {

    private final AutoWorld world;
    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);
    private AutoSession session;
    private boolean running;
    private int targetLevel;

    public QuestLevelGrindStep() {
        this(new LiveAutoWorld());
    }

    QuestLevelGrindStep(AutoWorld world) {
        this.world = world;
    }

    public void enter(long now, int targetLevel) {
        this.targetLevel = targetLevel;
        running = true;
        loot.reset();
        // HuntSpec.active is static, so this spec is installed here and again on every tick.
        HuntSpec.active = spec;
        // Start a fresh hunt session on the current map and zone.
        session = new AutoSession(
                world.mapId(), world.zoneId(), 0);
    }

    public boolean reachedTarget(int clevel) {
        return clevel >= targetLevel;
    }

    public void tick(long now) {
        if (!running) return;
        // Set again each tick in case something else replaced the active spec in between.
        HuntSpec.active = spec;
        world.beginTick();
        if (!world.ready()) return;
        // Looting goes first; hunting only runs when loot has nothing to do.
        if (world instanceof AutoLoot && loot.step(world, (AutoLoot) world, now)) {
            return;
        }
        hunt.step(world, session, now);
    }

    public boolean isRunning() { return running; }

    public void leave() {
        running = false;
        loot.reset();
        // Cleared only while it still holds this spec, so a spec installed by someone else is
        // kept.
        if (HuntSpec.active == spec) HuntSpec.active = null;
        session = null;
    }
}
