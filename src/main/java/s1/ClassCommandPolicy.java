package s1;

/** Which classes may use class-bound automation commands. */
public final class ClassCommandPolicy {
    /**
     * No instances; the class holds only the static check.
     */
    private ClassCommandPolicy() {}

    /** Remote revive (HSXA) is for the fan class ("Quạt") only. */
    public static boolean isQuatAllowed(int classId) {
        // Class 6 is "Ninja Quạt", the class whose revive skill HSXA casts.
        return classId == QUAT_CLASS_ID;
    }

    private static final int QUAT_CLASS_ID = 6;
}
