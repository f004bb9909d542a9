package s1;

/**
 * The lucky card flip ("lật hình"): flips one card per server answer until the lucky tickets
 * run out or it is stopped; a standalone scheduler mode.
 */
public final class LuckySpinController {
    private static LuckySpinController instance;

    private LuckySpinController() {}

    public static synchronized LuckySpinController getInstance() {
        if (instance == null) instance = new LuckySpinController();
        return instance;
    }

    public boolean isActive() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void start(long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void stop(long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void toggle(long now) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
