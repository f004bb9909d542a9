package s1;

/** Picks up eligible ground items between hunt steps. */
public final class LootBehavior {
    /** True when it acted this tick (the hunt then skips the tick). */
    public boolean step(AutoWorld world, AutoLoot loot, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void reset() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
