package s1;

/**
 * The template of a monster kind.
 */
public class MobTemplate {
    /**
     * A plain holder; the fields stay 0 until set.
     */
    public int mobTemplateId;
    public int typeFly;
}
