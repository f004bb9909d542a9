/*
 * Hunts in the map and zone where it was entered until the caller sees the target level. enter
 * records the level, resets looting, installs its own spec as the shared HuntSpec.active and opens
 * a session for the current map and zone. Each tick installs the spec again and starts the world's
 * tick; when the world is ready and supports AutoLoot, looting takes the tick if its step reports
 * true, otherwise hunting runs. leave clears the shared spec only while it is still this one.
 */
package s2;

/**
 * Hunts, looting first when the world supports it, in the map and zone it was
 * entered in until the character reaches a target level.
 */
public final class QuestLevelGrindStep {

    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    private final HuntSpec spec = new HuntSpec(-1, 1, false, false);
    private final AutoWorld world;
    private AutoSession session;
    private boolean running;
    private int targetLevel;

    public QuestLevelGrindStep() { this(new LiveAutoWorld()); }
    QuestLevelGrindStep(AutoWorld world) { this.world = world; }

    public void enter(long now, int targetLevel) {
        this.targetLevel = targetLevel;
        running = true;
        loot.reset();
        HuntSpec.active = spec;
        session = new AutoSession(world.mapId(), world.zoneId(), 0);
    }

    public boolean reachedTarget(int clevel) { return clevel >= targetLevel; }

    public void tick(long now) {
        if (!running) return;
        HuntSpec.active = spec;
        world.beginTick();
        if (world.ready()) {
            if (world instanceof AutoLoot) {
                AutoLoot session = (AutoLoot) world;
                if (loot.step(world, session, now)) return;
            }
            // Uses the session field, since the AutoLoot local declared above exists only inside
            // the if block.
            hunt.step(world, session, now);
        }
    }

    public boolean isRunning() { return running; }

    public void leave() {
        running = false;
        loot.reset();
        if (HuntSpec.active == spec) HuntSpec.active = null;
        session = null;
    }
}
