/*
 * A timed effect instance that resolves its template by index from the shared static effTemplates
 * array.
 */
package s2;

public final class Effect
{
    public static EffectTemplate[] effTemplates;
    public EffectTemplate template;
    public int timeStart;
    public int timeLenght;
    public short param;

    /**
     * effTemplates must be filled before this runs. The duration is cut to whole seconds, so 2500
     * gives 2.
     */
    public Effect(final byte templateIndex, final int timeStart, final int durationMs, final short param) {
        this.template = effTemplates[templateIndex];
        this.timeStart = timeStart;
        this.timeLenght = durationMs / 1000;
        this.param = param;
    }

    public static void init() {
    }

    public static void releaseTemplates() {
        Effect.effTemplates = null;
    }

    static {
        Main.main(45);
        init();
    }
}
