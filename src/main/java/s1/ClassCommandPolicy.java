package s1;

/** Which classes may use class-bound automation commands. */
public final class ClassCommandPolicy {
    private ClassCommandPolicy() {}

    /** Remote revive (HSXA) is for the fan class ("Quạt") only. */
    public static boolean isQuatAllowed(int classId) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
