package s1;

/** Bounds a multi-map trip. */
public final class MapNavigationGuard {
    private MapNavigationGuard() {}

    /** True when {@code hops} map changes since {@code startedAt} exceed the trip's budget. */
    public static boolean hopBudgetExceeded(int hops, long startedAt, long now) {
        // A trip ends after 20 travel requests or two minutes, whichever comes first.
        return hops > MAX_HOPS || now - startedAt > MAX_TRIP_MS;
    }

    /**
     * Both limits are strict: 20 hops and exactly 120 000 ms still pass.
     */
    private static final int MAX_HOPS = 20;
    private static final long MAX_TRIP_MS = 120_000L;
}
