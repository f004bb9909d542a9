package s1;

/**
 * One automation job as the scheduler sees it. Overlay jobs (attendance, cave, Tà Thú, daily
 * quest, Tà Thú follow) are polled through {@link #due}; base jobs (main-quest farming, anchor
 * hunt, PvP) install themselves as the base in {@link #enter} and are never due.
 *
 * <p>{@link #step} results: {@code 0} running, {@code 1} finished, {@code 2} done for today,
 * {@code 3} failed or stopped (the job has armed its own cooldown).
 */
public interface AutoJob {
    int id();
    int priority();
    /**
     * Asked of overlay jobs only; base jobs always answer false.
     */
    boolean due(AutoClock clock, AutoLedger ledger, long now);
    void enter(AutoWorld world, long now);
    /**
     * Returns 0 to 3 as listed above; after a 3, the job has already armed its cooldown.
     */
    int step(AutoWorld world, AutoSession session, long now);
    void leave();
}
