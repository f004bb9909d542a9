package s1;

/** A behaviour advanced once per tick inside a job (the hunt loop is one). */
public interface AutoBehavior {
    /**
     * Advances one tick; now is the tick's time in milliseconds.
     */
    void step(AutoWorld world, AutoSession session, long now);
}
