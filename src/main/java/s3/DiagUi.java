package s3;

/** Optional presentation sink for diagnostic status text. Absent by default. */
public interface DiagUi {
    /**
     * Called from show, which catches any exception from this method.
     */
    void show(String message);
}
