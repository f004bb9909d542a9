package xyz.torravia.multi.fleet;

/**
 * Một giá trị hiệu lực, kèm {@link ConfigLayer} đã cho ra nó và cờ cho biết giá trị
 * đã có trong game hay chưa.
 */
public final class EffectiveValue {

    private final Object value;
    private final ConfigLayer layer;
    private final boolean inGame;

    /**
     * Package-private, so instances are only built within this package; all fields are final.
     */
    EffectiveValue(Object value, ConfigLayer layer, boolean inGame) {
        this.value = value;
        this.layer = layer;
        this.inGame = inGame;
    }

    /** Giá trị thắng. */
    public Object value() {
        return value;
    }

    /** Hạng thắng. */
    public ConfigLayer layer() {
        return layer;
    }

    /** {@code true} khi giá trị đã có trong game. */
    public boolean inGame() {
        return inGame;
    }
}
