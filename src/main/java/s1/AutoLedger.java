package s1;

/** Per-character record of which jobs are done for the day. */
public interface AutoLedger {
    void recordMapEntry(int dayKey);
    boolean rolloverConfirmed(int dayKey);
    /**
     * The day key comes from AutoClock.dayKey, so a day turns over at local midnight.
     */
    boolean markDoneToday(int jobId, int dayKey);
    boolean isDoneToday(int jobId, int dayKey);
}
