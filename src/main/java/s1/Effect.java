/*
 * A timed effect instance. The constructor takes its template from the static effTemplates table
 * by id and stores the length divided by 1000, so 5500 becomes 5.
 */
package s1;

public final class Effect {

    public EffectTemplate template;
    public int timeStart;
    public int timeLenght;
    public short param;
    public static EffectTemplate[] effTemplates;

    static {
        Main.main(45);
        loadStatics();
    }

    /**
     * effTemplates must be filled before this is called, and effectId must index inside it.
     */
    public Effect(byte effectId, int start, int lenght, short p) {
        this.template = effTemplates[effectId];
        this.timeStart = start;
        this.timeLenght = lenght / 1000;
        this.param = p;
    }

    public static void loadStatics() {
    }

    public static void clearTemplates() {
        effTemplates = null;
    }
}
