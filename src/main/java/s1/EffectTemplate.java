/*
 * Describes one effect kind: its id, a type byte and an icon id.
 */
package s1;

public final class EffectTemplate {
    public byte id;
    public byte type;
    public int iconId;
}
