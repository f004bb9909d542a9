package s1;

/** The auto-jump panel (record {@code nhaynhay}). */
public final class AutoNhayPanel {
    private AutoNhayPanel() {}

    /** Auto-jump is on. */
    public static boolean nhaynhay() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
