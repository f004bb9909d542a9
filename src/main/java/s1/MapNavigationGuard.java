package s1;

/** Bounds a multi-map trip. */
public final class MapNavigationGuard {
    private MapNavigationGuard() {}

    /** True when {@code hops} map changes since {@code startedAt} exceed the trip's budget. */
    public static boolean hopBudgetExceeded(int hops, long startedAt, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
