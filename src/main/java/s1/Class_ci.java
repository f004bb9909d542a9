package s1;

/**
 * Runs the connect step of a {@link NetworkInit} on its own thread.
 */
public class Class_ci implements Runnable {
    private final NetworkInit init;

    public Class_ci(NetworkInit init) {
        this.init = init;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("[net]");
    }
}
