package s1;

/** Settings of the automatic switch to negative PK ("PK âm"). */
public final class PK_AM_PANEL {
    /**
     * No instances; only the static setting is used.
     */
    private PK_AM_PANEL() {}

    /** EXP percent at or above which PvP switches to negative PK. */
    public static long switchThreshold;
}
