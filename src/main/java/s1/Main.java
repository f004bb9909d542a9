package s1;

/**
 * Class-load hook: some classes call {@link #main(int)} from their static initialiser with a number
 * of their own before they set up their statics. This client has nothing to prepare at that point,
 * so the call only marks the order of class loading.
 */
public final class Main {

    private Main() {
    }

    /**
     * classId is ignored.
     */
    public static void main(int classId) {
        // Nothing to prepare before the caller's own static setup.
    }
}
